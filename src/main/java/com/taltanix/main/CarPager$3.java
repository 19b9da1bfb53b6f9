/*
 * Long-press handler on the phone number text that marks the long press on the pager and copies
 * the number to the clipboard.
 */
package com.taltanix.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

class CarPager$3 implements View.OnLongClickListener {
    public final CarPager pager;

    public CarPager$3(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The flag is set before anything else, even when nothing ends up copied.
        this.pager.phoneLongClicked = true;
        String text = ((TextView)view).getText().toString();
        ClipboardManager clipboard = (ClipboardManager)this.pager.getActivity().getSystemService("clipboard");
        // Copy the number that follows the "Puh. " label
        String number = text.substring(text.indexOf("Puh. ") + 5, text.length()).trim();
        // When the label is missing, indexOf gives -1, so the copy starts at index 4 and drops the
        // first four characters.
        if(number != null && number.trim().length() > 0) {
            ClipData clip = ClipData.newPlainText("copied_text", number);
            clipboard.setPrimaryClip(clip);
        }

        // Returning false leaves the long click unconsumed, so other long-click handling on the
        // view can still run.
        return false;
    }
}
