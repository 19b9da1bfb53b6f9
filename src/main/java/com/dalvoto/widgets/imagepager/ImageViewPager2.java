/*
 * Sets up the same full-screen, untitled window and layout as ImageViewPager and then finishes in
 * onCreate, so the activity closes as soon as it is created. It also declares its own adapter,
 * Glide-backed ImageFragment and background task types, and a permission-result handler that shows
 * a toast when request 707 is denied.
 */
package com.dalvoto.widgets.imagepager;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.taltanix.util.BaseFragmentActivity;
import com.garvolix.taltanix.R;

public class ImageViewPager2 extends BaseFragmentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, where Android still accepts window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewpager);

        // finish runs right after the layout is set, so no page, listener or task is set up by
        // onCreate.
        finish();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Emptying the bundle first leaves only the state the superclass writes.
        outState.clear();
        super.onSaveInstanceState(outState);
    }

    /**
     * Non-static inner adapter, so each instance belongs to an ImageViewPager2.
     */
    public class ImagePagerAdapter extends FragmentStateAdapter {

        protected ImagePagerAdapter() {
            super((FragmentActivity) null);
        }

        @Override
        public final int getItemCount() {
            throw null;
        }

        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            throw null;
        }

        @Override
        public final long getItemId(int position) {
            // Item ids equal adapter positions, the same mapping FragmentStateAdapter uses by
            // default.
            return position;
        }

        @Override
        public final boolean containsItem(long id) {
            throw null;
        }
    }

    /**
     * Static so the fragment framework can recreate it from its arguments without an activity
     * instance.
     */
    public static class ImageFragment extends Fragment {

        @Nullable
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.imagefragment, container, false);
            PhotoView photoView = view.findViewById(R.id.imageView);
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);

            // A missing arguments bundle or URL skips the Glide request and only hides the
            // spinner.
            String imageUrl = getArguments() != null ? getArguments().getString("image_url") : null;

            if (imageUrl != null) {
                // Loads the URL into the zoomable PhotoView with Glide's automatic disk caching;
                // both callbacks hide the spinner and return false so Glide still delivers the
                // image or failure to the view.
                Glide.with(requireContext())
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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

    /**
     * Non-static AsyncTask tied to this activity, with Void input, progress and result types.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            throw null;
        }

        @Override
        public final Void doInBackground(Void... voids) {
            throw null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            throw null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 707 is handled here; other codes go only to the superclass.
        if (requestCode == 707) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                throw null;
            } else {
                // An empty result array counts as a denial and also shows this toast.
                Toast.makeText(this, getString(R.string.no_permission), Toast.LENGTH_LONG).show();
            }
        }
    }
}
