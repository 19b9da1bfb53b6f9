/*
 * Resizes the message box of ConversationDiscussionActivity as text changes; only afterTextChanged
 * acts, choosing a fixed or wrap-content height from the line count.
 */
package com.taltanix.main.inbox.activitys

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

class ActionbarTextWatcher(val activity: ConversationDiscussionActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // Caps the input height from four lines on and keeps it scrolled to the bottom.
    override fun afterTextChanged(s: Editable?) {
        val editText = activity.editTxtmessage
        if (editText.getLineCount() >= 4) {
            // Height is in pixels; at 3 lines the box wraps its content, at 4 it stops growing.
            editText.getLayoutParams().height = 150;
            editText.scrollTo(0, editText.getBottom());
        } else {
            editText.getLayoutParams().height = WRAP_CONTENT;
        }

        // Needed so the changed height takes effect.
        editText.requestLayout();
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
