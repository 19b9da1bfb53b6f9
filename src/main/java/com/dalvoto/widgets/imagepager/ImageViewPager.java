/*
 * Full-screen activity that pages endlessly through image URLs passed in its intent. onCreate
 * reads the URLs and start index, finds the views and attaches ButtonClickListener objects, then
 * LoadImagesTask attaches an ImagePagerAdapter whose ImageFragment pages each load one URL with
 * Glide. The pager reports Integer.MAX_VALUE pages, and every position is reduced modulo
 * imageCount, both in the adapter and in updatePageCounter, which PageSelectedCallback calls on
 * each page change. The counter update also stores the current URL in the share button's tag for
 * ShareImageTask.
 */
package com.dalvoto.widgets.imagepager;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.taltanix.main.MyApplication;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

public class ImageViewPager extends BaseFragmentActivity {

    public static final int DEFAULT_ACTION = 0;

    public TextView counterView, doneButton;
    public ViewPager2 viewPager;
    public ImageButton prevButton, nextButton;
    public ImageView shareImageView;

    public int imageCount, startIndex;
    public String[] imageUrls;
    public ImagePagerAdapter adapter;

    public ImageViewPager() {
        new Handler(Looper.getMainLooper());
    }

    // --- Toiminnot ---

    // Päivittää sivulaskurin ja tallentaa jaettavan kuvan osoitteen jakopainikkeen tagiin.
    public static void updatePageCounter(final ImageViewPager pager, int position) {
        // Positions are huge because the pager starts near Integer.MAX_VALUE / 2; with 3 images,
        // position 1073741825 gives index 2 and the text 3 / 3.
        int index = position % pager.imageCount;
        pager.counterView.setText(Html.fromHtml("<b>" + (index + 1) + "</b> / <b>" + pager.imageCount + "</b>"));
        pager.counterView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
        pager.shareImageView.setTag(pager.imageUrls[index]);
    }

    // --- Elinkaari ---

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewpager);

        // A missing extra defaults to the first image.
        startIndex = getIntent().getIntExtra("currentimage",0);
        imageUrls = getIntent().getStringArrayExtra("imgUrls");

        // A failure in screen-view logging is swallowed so the viewer still opens.
        try {
            if (getIntent().hasExtra("isFromInbox"))
            {
                MyApplication.logScreenView("ConversationFilePreview","ConversationFilePreviewVC");
            }
        } catch (Exception e) {}

        // Closing here when no URLs arrive keeps imageCount from being zero, which would make
        // every modulo in this class throw ArithmeticException.
        if (imageUrls == null || imageUrls.length == 0) { finish(); return; }
        imageCount = imageUrls.length;

        if(getIntent().getStringExtra("imagesFrom") != null) {
            getIntent().getStringExtra("imagesFrom");
        }

        viewPager = findViewById(R.id.viewPager);
        doneButton = findViewById(R.id.valmis);
        counterView = findViewById(R.id.imagecounter);
        prevButton = findViewById(R.id.imagePrev);
        nextButton = findViewById(R.id.imageNext);
        shareImageView = findViewById(R.id.ivShrImage);

        doneButton.setTypeface(Utility.fontTypeface, Typeface.BOLD);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Toiminnot: 0 = jaa, 1 = edellinen, 2 = seuraava, muu = sulje
        doneButton.setOnClickListener(new ButtonClickListener(this, 3));

        // The adapter is attached only in onPostExecute, so until this task finishes the pager has
        // no pages.
        new LoadImagesTask().execute();

        prevButton.setOnClickListener(new ButtonClickListener(this, 1));

        nextButton.setOnClickListener(new ButtonClickListener(this, 2));

        shareImageView.setOnClickListener(new ButtonClickListener(this, 0));
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Emptying the bundle before the superclass writes to it means the bundle keeps only what
        // the superclass adds.
        outState.clear();
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the adapter in doInBackground and, back on the main thread in onPostExecute, attaches
     * it, jumps to the start page and hooks the counter to page changes.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public final Void doInBackground(Void... voids) {
            adapter = new ImagePagerAdapter(ImageViewPager.this, imageUrls);
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(1);
            // Aloitetaan keskeltä, jotta selaus toimii loputtomasti molempiin suuntiin.
            int base = Integer.MAX_VALUE / 2;
            // Rounding base down to a multiple of imageCount makes base + startIndex map back to
            // startIndex; with 3 images, 1073741823 is already a multiple, so startIndex 1 opens
            // position 1073741824 and shows 2 / 3.
            base -= (base % imageCount);
            viewPager.setCurrentItem(base + startIndex, false);
            // The callback is registered after the jump, so it does not see it, and the initial
            // counter is set by the explicit call below.
            viewPager.registerOnPageChangeCallback(new PageSelectedCallback(ImageViewPager.this));
            updatePageCounter(ImageViewPager.this, base + startIndex);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 707 is handled; a grant shares the current image as the share button
        // does, and a denial or empty result shows a toast.
        if (requestCode == 707) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String currentImageUrl = (String) shareImageView.getTag();
                new ShareImageTask(this, currentImageUrl).execute();
            } else {
                Toast.makeText(this, getString(R.string.no_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Supplies one ImageFragment per position over Integer.MAX_VALUE positions, cycling through
     * the URL array so the same URLs repeat along the whole range.
     */
    public class ImagePagerAdapter extends FragmentStateAdapter {
        public final String[] imageUrls;

        public ImagePagerAdapter(@NonNull FragmentActivity fragmentActivity, String[] imageUrls) {
            super(fragmentActivity);
            this.imageUrls = imageUrls;
        }

        @NonNull @Override
        public final Fragment createFragment(int position) {
            // With 3 URLs, positions 4, 5 and 6 map to indexes 1, 2 and 0.
            String imageUrl = imageUrls[position % imageUrls.length];
            Fragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // The URL travels in the arguments bundle, which the fragment framework keeps when it
            // recreates the fragment through its no-argument constructor.
            args.putString("image_url", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public final int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    public static class ImageFragment extends Fragment {
        @Nullable @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.imagefragment, container, false);
            PhotoView photoView = view.findViewById(R.id.imageView);
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            // Without arguments or a URL the page stays empty and only the spinner is hidden.
            String imageUrl = (getArguments() != null) ? getArguments().getString("image_url") : null;

            if (imageUrl != null) {
                // Both listener callbacks hide the spinner and return false, which lets Glide go
                // on to set the loaded image or handle the failure on the PhotoView target itself.
                Glide.with(requireContext()).load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .listener(new RequestListener<Drawable>() {
                            @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                            @Override public boolean onResourceReady(Drawable res, Object model, Target<Drawable> target, DataSource src, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(photoView);
            } else { 
                progressBar.setVisibility(View.GONE); 
            }
            return view;
        }
    }
}
