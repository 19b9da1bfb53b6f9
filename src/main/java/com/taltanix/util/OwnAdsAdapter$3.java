/*
 * Switch listener that mirrors the switch state into the shared MarkAdInfo.visible flag: on sets
 * visible to true, off sets it to false.
 */
package com.taltanix.util;

import com.taltanix.models.MarkAdInfo;
import com.rey.material.widget.Switch;

class OwnAdsAdapter$3 implements Switch.OnCheckedChangeListener {
    public final MarkAdInfo info;

    public OwnAdsAdapter$3(MarkAdInfo markAdInfo) {
        this.info = markAdInfo;
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        if (checked) {
            info.visible = true;
        } else {
            info.visible = false;
        }
    }
}
