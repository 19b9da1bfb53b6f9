/*
 * Routes an activity result to one of two handlers chosen by kind. Kind 0 treats the host as an
 * AdNewPostActivity and, on RESULT_OK with data, copies the returned modelTypeName extra into its
 * form data, submits it and shows it. Any other kind treats the host as UserOptions and starts a
 * GetConversationListTask with that activity's conversation list listener. The kind must match the
 * activity passed in, because each branch casts the activity without checking.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.main.inbox.GetConversationListTask;

import java.util.ArrayList;

import org.json.JSONObject;

/** Activity Result -takaisinkytkös: mallityypin valinnan tallennus tai keskustelulistan päivitys. */
public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final AppCompatActivity activity;
    /**
     * Selects the branch in onActivityResult: 0 handles the model type result, and every other
     * value reloads the conversation list.
     */
    public final int kind;

    public ActivityResultDispatcher(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        AppCompatActivity activity = this.activity;
        int kind = this.kind;
        ActivityResult activityResult = (ActivityResult) result;

        switch (kind) {
            case 0: {
                ArrayList itemList = AdNewPostActivity.itemList;
                AdNewPostActivity adNewPostActivity = (AdNewPostActivity) activity;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent result_intent = activityResult.getData();
                    String modelVal = null;
                    // A result other than RESULT_OK, or one without an Intent, leaves the form,
                    // the submission and the label untouched.
                    if (result_intent != null) {
                        try {
                            modelVal = result_intent.getStringExtra("modelTypeName");
                            JSONObject object = new JSONObject();
                            // The value goes both into the activity's form data and into a new
                            // one-key JSON object that is passed to submitPost.
                            adNewPostActivity.formData.put("modelTypeName", modelVal);
                            object.put("modelTypeName", modelVal);
                            adNewPostActivity.submitPost(object);

                            // The label is set only when the view exists. An exception thrown
                            // earlier in this block skips the label update and is only printed.
                            if (adNewPostActivity.modelTypeView != null) {
                                adNewPostActivity.modelTypeView.setText(modelVal);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                return;
            }
            default: {
                UserOptions userOptions = (UserOptions) activity;
                GetConversationListTask conversationTask = new GetConversationListTask(
                        userOptions,
                        userOptions.conversationListListener
                );

                conversationTask.execute();
                return;
            }
        }
    }
}
