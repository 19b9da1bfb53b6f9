/*
 * Lets a click on a settings row flip one of four switches on the activity held by a
 * GetSettingListTask. Variant 0 flips the email message switch, 1 email offers, 2 push messages,
 * and any other value push offers.
 */
package com.taltanix.main.inbox.activitys;

import android.view.View;

public final class SettingToggleListener implements View.OnClickListener {
    public final int variant;
    public final SettingActivity.GetSettingListTask task;

    public SettingToggleListener(SettingActivity.GetSettingListTask task, int variant) {
        this.variant = variant;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                SettingActivity.GetSettingListTask task = this.task;
                // Reads the switch's current state and sets the opposite, so one click turns a
                // checked switch off and an unchecked one on.
                task.getActivity().getEmailMessageSwitch().setChecked(!task.getActivity().getEmailMessageSwitch().isChecked());
                break;
            case 1:
                SettingActivity.GetSettingListTask task2 = this.task;
                task2.getActivity().getEmailVehicleOfferSwitch().setChecked(!task2.getActivity().getEmailVehicleOfferSwitch().isChecked());
                break;
            case 2:
                SettingActivity.GetSettingListTask task3 = this.task;
                task3.getActivity().getPushMessageSwitch().setChecked(!task3.getActivity().getPushMessageSwitch().isChecked());
                break;
            // Every value outside 0 to 2 toggles the push offer switch, so a wrong variant still
            // flips some switch.
            default:
                SettingActivity.GetSettingListTask task4 = this.task;
                task4.getActivity().getPushVehicleOfferSwitch().setChecked(!task4.getActivity().getPushVehicleOfferSwitch().isChecked());
                break;
        }
    }
}
