/*
 * Builds the welcome dialog with a text line chosen by mode, a login button and a cancel button.
 * newInstance stores mode and actparam in the arguments bundle and onCreate reads them back, so
 * both survive recreation of the fragment. onAttach requires the host activity to implement the
 * listener, and onDetach drops it again. Login and cancel both close the dialog first.
 */
package userauthentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import androidx.fragment.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Welcome dialog for logged-out users. Mode 0 greets, mode 1 tells that the chosen feature needs
 * a login. The login button hands the choice and actparam to the host activity.
 */
public class WelcomeFragment extends DialogFragment {
    public OnFragmentInteractionListener listener;
    public int mode = 0;
    /**
     * Starts empty, but onCreate replaces it with the stored argument, which may be null.
     */
    public String actionParam = "";

    public interface OnFragmentInteractionListener {
        void onLoginChoice(String identity, String actparam);
    }

    /**
     * Arguments are read only in onCreate; setting the fields directly after this call would be
     * overwritten.
     */
    public static WelcomeFragment newInstance(int mode, String actparam) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putString("actparam", actparam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException unused) {
            // Rethrown with a message that names the activity, so a wrong host fails as soon as it
            // attaches.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so a late click after detach does not reach the old activity.
        this.listener = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.mode = getArguments().getInt("mode", 0);
            this.actionParam = getArguments().getString("actparam");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.fragment_welcome, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tvWelcomeText);
        // Any mode other than 1 shows the plain greeting.
        if (this.mode == 1) {
            textView.setText(getString(R.string.welcome_login_needed));
        } else {
            textView.setText(getString(R.string.welcome_text));
        }
        ((Button) inflate.findViewById(R.id.btnDealerLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without the exception a plain dismiss throws once the host has
                // saved its state.
                WelcomeFragment.this.dismissAllowingStateLoss();
                if (WelcomeFragment.this.listener != null) {
                    // The identity is always "LOGIN"; actionParam is handed through unchanged.
                    WelcomeFragment.this.listener.onLoginChoice("LOGIN", WelcomeFragment.this.actionParam);
                }
            }
        });
        builder.title(getString(R.string.welcome_title));
        builder.negativeAction(getString(R.string.cancelCaps));
        Dialog build = builder.build(getActivity());
        // Replaces the dialog body with the inflated layout that holds the text and the login
        // button.
        build.contentView(inflate);
        build.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WelcomeFragment.this.dismissAllowingStateLoss();
            }
        });
        return build;
    }
}
