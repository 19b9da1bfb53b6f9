package com.taltanix.main.inbox.activitys;

import android.view.View;

/**
 * Lets a tap on a settings row flip its switch, so the change then reaches that switch's own
 * checked-change listener.
 */
public final class SettingToggleListener implements View.OnClickListener {
    public final int variant;
    public final SettingActivity.GetSettingListTask task;

    public SettingToggleListener(SettingActivity.GetSettingListTask task, int variant) {
        this.variant = variant;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        // 0 is email message, 1 is email vehicle offer, 2 is push message, and any other value is
        // the push vehicle offer switch.
        switch (variant) {
            case 0:
                SettingActivity.GetSettingListTask task = this.task;
                task.activity.getEmailMessageSwitch().setChecked(!task.activity.getEmailMessageSwitch().r);
                break;
            case 1:
                SettingActivity.GetSettingListTask task2 = this.task;
                task2.activity.getEmailVehicleOfferSwitch().setChecked(!task2.activity.getEmailVehicleOfferSwitch().r);
                break;
            case 2:
                SettingActivity.GetSettingListTask task3 = this.task;
                task3.activity.getPushMessageSwitch().setChecked(!task3.activity.getPushMessageSwitch().r);
                break;
            default:
                SettingActivity.GetSettingListTask task4 = this.task;
                task4.activity.getPushVehicleOfferSwitch().setChecked(!task4.activity.getPushVehicleOfferSwitch().r);
                break;
        }
    }
}
