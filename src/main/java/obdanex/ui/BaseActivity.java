/*
 * Shared base for the picture-picking screens: it wires the title bar's left and right buttons to
 * one click handler, chooses which left button shows and whether the right one shows, and forwards
 * clicks to two hooks that subclasses override. It also sets the slide animations used when a
 * screen opens and when it finishes.
 */
package obdanex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.taltanix.R;

import obdanex.PictureFrom;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView titleView;
    public Button leftTextButton;
    public ImageView leftImageButton;
    public ImageView rightImageButton;

    // Camera mode shows a text button on the left, gallery mode an image button.
    public final void setupLeftBar(PictureFrom from, int text) {
        // Both left views are looked up again on every call; a value other than CAMERA or GALLERY
        // leaves their visibilities unchanged.
        leftTextButton = (Button) findViewById(R.id.pi_title_bar_left);
        leftImageButton = (ImageView) findViewById(R.id.img_pi_title_bar_left);

        leftTextButton.setOnClickListener(this);
        leftImageButton.setOnClickListener(this);

        if (from == PictureFrom.CAMERA) {
            leftTextButton.setText(text);
            leftTextButton.setVisibility(View.VISIBLE);
            leftImageButton.setVisibility(View.GONE);
        } else if (from == PictureFrom.GALLERY) {
            leftTextButton.setVisibility(View.GONE);
            leftImageButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setupRightBar(PictureFrom from) {
        // The right button is looked up and given the listener only once, so repeated calls just
        // toggle it: GALLERY hides it, any other value, including null, shows it.
        if (rightImageButton == null) {
            rightImageButton = (ImageView) findViewById(R.id.pi_title_bar_right);
            rightImageButton.setOnClickListener(this);
        }

        if (from == PictureFrom.GALLERY) {
            rightImageButton.setVisibility(View.GONE);
        } else {
            rightImageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Both image buttons go to onImageClick, so an override tells them apart by the view
        // passed in; the text button goes to onLeftTextClick.
        if (view == leftImageButton) {
            onImageClick(view);
        } else if (view == leftTextButton) {
            onLeftTextClick();
        } else if (view == rightImageButton) {
            onImageClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pa_slide_left_enter, R.anim.pa_slide_right_exit);
    }

    public void onImageClick(View view) {
    }

    public void onLeftTextClick() {
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the reverse slide replaces the default closing animation.
        overridePendingTransition(R.anim.pa_slide_right_back_in, R.anim.pa_slide_left_back_out);
    }
}
