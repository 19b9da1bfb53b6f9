/*
 * Handles one of four notification switches on the settings screen. It logs a "button_clicks"
 * analytics event saying which switch changed and its new state, then starts an
 * UpdateSettingListTask for the activity held by the given GetSettingListTask. The variant passed
 * at construction picks the switch: 0 is email messages, 1 email offers, 2 push messages and any
 * other value push offers.
 */
package com.taltanix.main.inbox.activitys;

import android.os.Bundle;

import com.taltanix.main.MyApplication;
import com.rey.material.widget.Switch;

public final class NotificationSwitchListener implements Switch.OnCheckedChangeListener {
    /**
     * Fixed at construction; it decides both the event's content_location and the prefix of its
     * content_name.
     */
    public final int variant;
    /**
     * Only its getActivity() result is used; it is handed to a new update task on each change.
     */
    public final SettingActivity.GetSettingListTask task;

    public NotificationSwitchListener(SettingActivity.GetSettingListTask task, int variant) {
        this.variant = variant;
        this.task = task;
    }

    @Override
    public final void onCheckedChanged(Switch s, boolean isChecked) {
        switch (variant) {
            case 0: {
                Bundle bundle = new Bundle();
                // Each event bundle carries content_location, content_type and content_name. For
                // example, variant 0 switched off gives email_notifications, inbox_settings and
                // message_email_notifications_off.
                bundle.putString("content_location", "email_notifications");
                bundle.putString("content_type", "inbox_settings");
                if (isChecked) {
                    bundle.putString("content_name", "message_email_notifications_on");
                } else {
                    bundle.putString("content_name", "message_email_notifications_off");
                }
                new MyApplication();
                MyApplication.getAnalytics().logEvent("button_clicks", bundle);
                // The task starts whichever way the switch moved, and it receives only the
                // activity, not isChecked.
                new SettingActivity.UpdateSettingListTask(this.task.getActivity()).execute();
                break;
            }
            case 1: {
                Bundle bundle2 = new Bundle();
                bundle2.putString("content_location", "email_notifications");
                bundle2.putString("content_type", "inbox_settings");
                if (isChecked) {
                    bundle2.putString("content_name", "offer_email_notifications_on");
                } else {
                    bundle2.putString("content_name", "offer_email_notifications_off");
                }
                new MyApplication();
                MyApplication.getAnalytics().logEvent("button_clicks", bundle2);
                new SettingActivity.UpdateSettingListTask(this.task.getActivity()).execute();
                break;
            }
            case 2: {
                Bundle bundle3 = new Bundle();
                bundle3.putString("content_location", "push_notifications");
                bundle3.putString("content_type", "inbox_settings");
                if (isChecked) {
                    bundle3.putString("content_name", "message_push_notifications_on");
                } else {
                    bundle3.putString("content_name", "message_push_notifications_off");
                }
                new MyApplication();
                MyApplication.getAnalytics().logEvent("button_clicks", bundle3);
                new SettingActivity.UpdateSettingListTask(this.task.getActivity()).execute();
                break;
            }
            // Any variant other than 0, 1 or 2 ends up here, negative values included, and is
            // logged as the push offers switch.
            default: {
                Bundle bundle4 = new Bundle();
                bundle4.putString("content_location", "push_notifications");
                bundle4.putString("content_type", "inbox_settings");
                if (isChecked) {
                    bundle4.putString("content_name", "offer_push_notifications_on");
                } else {
                    bundle4.putString("content_name", "offer_push_notifications_off");
                }
                new MyApplication();
                MyApplication.getAnalytics().logEvent("button_clicks", bundle4);
                new SettingActivity.UpdateSettingListTask(this.task.getActivity()).execute();
                break;
            }
        }
    }
}
