/*
 * Focus listener for the video URL, which it reads from priceEditText. On losing focus it
 * validates the trimmed text, records it in formData and submits it. An empty field clears the
 * video, and an invalid URL is flagged with a toast and a highlighted section.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.Toast;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import org.json.JSONObject;

/**
 * On losing focus, checks priceEditText's text as a video URL and submits only the "video" change;
 * an invalid URL submits nothing.
 */
class AdNewPostActivity$6 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$6(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        JSONObject changes = new JSONObject();
        AdNewPostActivity activity = this.activity;
        // isDraftSaved is raised on every focus change, gaining focus included, before the
        // hasFocus check.
        activity.isDraftSaved = true;
        if (!hasFocus) {

            try {
                String videoUrl = activity.priceEditText.getText().toString().trim();
                if (videoUrl.length() > 0) {
                    if (Utility.isVideoUrl(videoUrl)) {
                        activity.formData.put("video", videoUrl);
                        changes.put("video", videoUrl);
                        activity.submitPost(changes);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_invalid_videourl), Toast.LENGTH_SHORT).show();
                        view = activity.detailsLayout2.findViewById(R.id.llonlyvideosection);
                        // The highlight goes on the llonlyvideosection view inside detailsLayout2
                        // and is not cleared here.
                        view.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                    }
                } else {
                    // Whitespace-only input trims to empty, so e.g. "   " removes the video and
                    // submits it as JSON null.
                    activity.formData.remove("video");
                    changes.put("video", JSONObject.NULL);
                    activity.submitPost(changes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
