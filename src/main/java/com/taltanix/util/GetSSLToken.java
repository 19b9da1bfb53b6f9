package com.taltanix.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Opens a page of the web site in the browser already signed in: a one-time token for the site at
 * baseUrl is fetched with the user's access token (Url.sslTokenUrl) and added to targetUrl as
 * sso_token. Without a token the page opens as it is.
 */
public class GetSSLToken extends AsyncTask<String, Void, String> {

    public final Context context;
    public final String targetUrl;
    public final String baseUrl;

    public GetSSLToken(Context context, String targetUrl, String baseUrl) {
        this.context = context;
        this.targetUrl = targetUrl;
        this.baseUrl = baseUrl;
    }

    @Override
    public final String doInBackground(String... params) {
        String requestUrl = Url.sslTokenUrl + "?site=" + Utility.urlEncode(baseUrl);
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                RestClient client = new RestClient(requestUrl);
                ApiInterface api = client.retrofit.create(ApiInterface.class);
                Call<String> call = api.getSSLFromServer(requestUrl, client.headers);
                Response<String> response = call.execute();
                if (response.code() == 200) {
                    return response.body();
                }
                // One token refresh on 401, then the request is made again.
                if (response.code() != 401 || !client.refreshAccessToken()) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(String token) {
        super.onPostExecute(token);
        String url = targetUrl;
        if (token != null && token.length() > 0) {
            url = Uri.parse(targetUrl).buildUpon().appendQueryParameter("sso_token", token).build().toString();
        }
        Utility.openUrlInBrowser(context, url);
    }
}
