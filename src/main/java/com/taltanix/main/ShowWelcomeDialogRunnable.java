/*
 * Runnable that passes any received consents to CMPconfig.handleConsents and then shows a
 * WelcomeFragment dialog in the local client's activity under the tag dialog.
 */
package com.taltanix.main;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelveria.CMPconfig;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import userauthentication.WelcomeFragment;

/** Käsittelee suostumukset ja näyttää tervetulodialogin. */
public final class ShowWelcomeDialogRunnable implements Runnable {
	public final Search.LocalClient localClient;
	public final SPConsents consents;

	public ShowWelcomeDialogRunnable(Search.LocalClient localClient, SPConsents consents) {
		this.localClient = localClient;
		this.consents = consents;
	}

	@Override
	public void run() { // Runnable
		FragmentActivity context = localClient.activity;

		// Null consents skip only the consent step. The welcome dialog is still shown.
		if (consents != null) {
			CMPconfig.handleConsents(context, consents);
		}

		DialogFragment dialogFragment = WelcomeFragment.newInstance(0, "WEL");
		try {
			dialogFragment.show(context.getSupportFragmentManager(), "dialog");
		} catch (IllegalStateException e) {
			// Dialogia ei voi näyttää, jos activityn tila on jo tallennettu
		}
	}
}
