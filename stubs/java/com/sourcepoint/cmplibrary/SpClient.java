// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the app's callbacks
// for the consent flow.
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {

    void onUIReady(View view);

    void onUIFinished(View view);

    ConsentAction onAction(View view, ConsentAction consentAction);

    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);

    void onError(Throwable error);

    void onConsentReady(SPConsents consent);

    void onSpFinished(SPConsents sPConsents);

    void onNoIntentActivitiesFound(String url);

    void onMessageReady(JSONObject message);
}
