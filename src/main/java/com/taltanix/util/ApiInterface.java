/*
 * Retrofit service declaration in which every call takes its full target URL and a header map as
 * arguments, so each caller supplies the address and headers per request. The methods differ in
 * HTTP verb, in how the body is encoded (JSON object, form fields, a multipart part or an
 * UploadRequest) and in the type the response is converted to: raw ResponseBody, JsonObject,
 * JsonArray, String, Object or Void.
 */
package com.taltanix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltanix.main.inbox.model.UploadRequest;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

public interface ApiInterface {
/**
 * Sends the JSON object as the body of a plain POST and returns the response body unconverted.
 */
@POST
Call<ResponseBody>uploadMultipart(
@retrofit2.http.Url String url,
@Body JsonObject requestJson,
@HeaderMap Map<String, String> headers
);

    /**
     * Multipart POST carrying exactly one part. The caller builds that MultipartBody.Part,
     * including its form name and content.
     */
    @Multipart
    @POST
    Call<ResponseBody> postImage(
            @retrofit2.http.Url String url,
            @Part MultipartBody.Part image,
            @HeaderMap Map<String, String> headers
    );

/**
 * Form-encoded PUT in which each map entry becomes one field=value pair in the body.
 */
@FormUrlEncoded
@PUT
    Call<JsonObject> allPutCall(@retrofit2.http.Url String url, @FieldMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @POST
    Call<JsonObject> allJPostCall(
            @retrofit2.http.Url String url,
            @Body JsonObject body,
            @HeaderMap Map<String, String> headers
    );

    /**
     * Form-encoded counterpart of allJPostCall, with the same URL and header handling.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> oldPostCall(
            @retrofit2.http.Url String url,
            @FieldMap Map<String, String> fields,
            @HeaderMap Map<String, String> headers
    );
    @POST
    Call<JsonObject> uploadChatImage(@retrofit2.http.Url String url,
                                     @Body UploadRequest requestData,
                                     @HeaderMap Map<String, String> headers
    );

    @GET
    Call<JsonArray> allJGetCall(
            @retrofit2.http.Url String url,
            @HeaderMap Map<String, String> headers
    );
    @GET
    Call<Object> allGeneralGetCall(
            @retrofit2.http.Url String url,
            @HeaderMap Map<String, String> headers
    );

    @GET
    Call<String> getSSLFromServer(@retrofit2.http.Url String url, @HeaderMap Map<String, String> headers);


    @GET
    Call<JsonObject> getJObjFromServer(@retrofit2.http.Url String url, @HeaderMap Map<String, String> headers);



    @PUT
    Call<JsonObject> allJPutCall(@retrofit2.http.Url String url, @Body JsonObject body, @HeaderMap Map<String, String> headers);

    @DELETE
    Call<JsonObject> removeItemfromServer(@retrofit2.http.Url String url, @HeaderMap Map<String, String> headers);

    /**
     * With a Void response only the status and headers are available, and the body is discarded.
     */
    @GET
    Call<Void> getCommonCounterCall(@retrofit2.http.Url String url, @HeaderMap Map<String, String> headers);

}
