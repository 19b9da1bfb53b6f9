/*
 * Dialog button handler whose kind picks the close call. Kind 0 cancels the dialog, which also
 * fires its cancel listener, while every other kind only dismisses it.
 */
package com.taltanix.main;

import android.content.DialogInterface;

import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity;
import com.taltanix.main.inbox.activitys.ConversationListActivity;

/** Peruuttaa tai sulkee dialogin ilman muita toimintoja. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public CancelClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		switch (kind) {
			case 0: {
					int flag = SearchMap.DEFAULT_FLAG;
				dialog.cancel();
				return;
			}
			case 1: {
					int noneCode = ConversationDiscussionActivity.NONE_CODE;
				dialog.dismiss();
				return;
			}
			default: {
					int code = ConversationListActivity.NONE_CODE;
				dialog.dismiss();
				return;
			}
		}
	}
}
