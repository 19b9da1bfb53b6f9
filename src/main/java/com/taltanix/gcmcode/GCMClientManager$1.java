package com.taltanix.gcmcode;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltanix.main.MyApplication;
import com.taltanix.util.Utility;

import java.util.Objects;

/**
 * Completion callback for a messaging token request. On failure it reports the task's exception
 * text to the handler's onError. On success it stores the token in the manager's registrationId
 * and in default shared preferences under "registration_id", then passes it to onRegistered. An
 * exception while storing is printed and reported as the generic "Error".
 */
class GCMClientManager$1 implements OnCompleteListener<String> {
    public final GCMClientManager.RegistrationCompletedHandler handler;
    public final GCMClientManager manager;

    public GCMClientManager$1(GCMClientManager manager, GCMClientManager.RegistrationCompletedHandler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Objects.toString(task.getException());
            handler.onError("Error :" + task.getException());
            return;
        }
        try {
            String token = manager.registrationId = task.getResult();
            // touches Utility so that its static initialization runs first
            int state = Utility.state;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.context).edit();
            editor.putString("registration_id", token);
            // Commit writes synchronously, so the saved id is in place before onRegistered runs.
            editor.commit();
            handler.onRegistered(manager.registrationId);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onError("Error");
        }
    }
}
