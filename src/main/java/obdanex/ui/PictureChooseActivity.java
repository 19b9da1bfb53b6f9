/*
 * Lets the user pick up to a set number of pictures: it first loads recent pictures from
 * PictureTask into the grid, and the left text button opens GalleryChooseActivity so a chosen
 * folder's pictures can replace them. Taps toggle a cell's selection in the adapter, whose
 * selected list holds grid positions, and the title bar shows the count while the right button
 * appears once anything is selected. Pressing that button turns positions into paths and returns
 * them with result code 200.
 */
package obdanex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.taltanix.R;

import java.util.ArrayList;
import java.util.List;

import obdanex.PictureFrom;
import obdanex.adapter.PictureChooseAdapter;
import obdanex.rx.ResponseHandler;
import obdanex.task.PictureTask;

public class PictureChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public GridView gridView;
    public ArrayList items;
    public PictureChooseAdapter adapter;
    /**
     * Upper bound on selections, taken from the max_picture_count extra, with 1 when the extra is
     * absent.
     */
    public int maxCount;
    public int maxImageLimit;

    public int titleBarBackground = 0xff16c2dd;

    @SuppressWarnings("unchecked")
    public static void setPictures(PictureChooseActivity activity, List<String> response) {
        activity.items.clear();
        activity.setupRightBar(PictureFrom.GALLERY);

        if (response != null) {
            activity.items.addAll(response);
            activity.adapter.selected.clear();
            activity.titleView.setText(R.string.ps_picture_choose);
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_choose);

        if (getIntent() != null) {
            maxCount = getIntent().getIntExtra("max_picture_count", 1);
            titleBarBackground = getIntent().getIntExtra("title_bar_background", titleBarBackground);
        }

        gridView = (GridView) findViewById(R.id.pi_picture_choose_grid);

        int title = R.string.ps_picture_choose;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.pi_title_bar_title);
        }

        titleView.setText(title);

        // CAMERA mode shows the left text button, labelled with the gallery string, which leads to
        // onLeftTextClick.
        setupLeftBar(PictureFrom.CAMERA, R.string.ps_gallery);
        setupRightBar(PictureFrom.GALLERY);

        items = new ArrayList();
        adapter = new PictureChooseAdapter();
        adapter.context = this;
        adapter.paths = items;
        adapter.selected = new ArrayList<>();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        maxImageLimit = preferences.getInt("maxImageLimit", 30); // default 30

        PictureTask.observeRecentPictures(getContentResolver())
                .subscribe(new ResponseHandler<List<String>>() {
                    @Override
                    public final void onSuccess(List<String> response) {
                        setPictures(PictureChooseActivity.this, response);
                    }

                    @Override
                    public final void onFailure() {
                        Toast.makeText(getApplicationContext(), R.string.ps_load_image_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // selected holds boxed positions, so contains(i) matches by value.
        if (adapter.selected.contains(i)) {
            adapter.deselect(view, i);
        } else {
            // Selecting past the limit is refused with a toast; e.g. with maxCount 3 and three
            // picked, a fourth tap returns here without changing the title.
            if (adapter.selected.size() >= maxCount) {
                Toast.makeText(this,
                        getString(R.string.ps_select_up_count, maxCount + ""),
                        Toast.LENGTH_LONG)
                        .show();

                return;
            }

            adapter.select(i, view);
        }

        // Title and confirm button follow the selection size: empty resets both, otherwise the
        // title shows a count such as 2/9 and the right button becomes visible.
        if (adapter.selected.size() == 0) {
            String title = getString(R.string.ps_picture_choose);

            if (titleView == null) {
                titleView = (TextView) findViewById(R.id.pi_title_bar_title);
            }

            titleView.setText(title);
            setupRightBar(PictureFrom.GALLERY);
        } else {
            String title = getString(R.string.ps_picture_choose_count,
                    adapter.selected.size() + "/" + maxCount);

            if (titleView == null) {
                titleView = (TextView) findViewById(R.id.pi_title_bar_title);
            }

            titleView.setText(title);
            setupRightBar(PictureFrom.CAMERA);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 50011 result with data from the gallery request loads a folder; any other result,
        // such as 50012 from backing out of the gallery, finishes this screen too.
        if (requestCode == 1023
                && resultCode == 50011
                && data != null) {
            String folderName = data.getStringExtra("gallery_choose_path");

            // An empty or missing path does nothing, leaving the current grid in place.
            if (!TextUtils.isEmpty(folderName)) {
                PictureTask.observePicturesInFolder(getContentResolver(), folderName)
                        .subscribe(new ResponseHandler<List<String>>() {
                            @Override
                            public final void onSuccess(List<String> response) {
                                setPictures(PictureChooseActivity.this, response);
                            }

                            @Override
                            public final void onFailure() {
                                Toast.makeText(getApplicationContext(), R.string.ps_load_image_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            finish();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records the cancel code before super handles back.
            setResult(1022);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onImageClick(View view) {
        ArrayList<String> paths = new ArrayList<>();
        // Paths come in selection order, e.g. positions [4, 1] give the path at 4 first, then the
        // one at 1.
        for (Integer position : (ArrayList<Integer>) adapter.selected) {
            List list = adapter.paths;
            paths.add(list == null ? null : (String) list.get(position));
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picture_choose_list", paths);
        setResult(200, intent);
        finish();
    }

    @Override
    public final void onLeftTextClick() {
        Intent intent = new Intent(this, GalleryChooseActivity.class);
        intent.putExtra("title_bar_background", titleBarBackground);
        startActivityForResult(intent, 1023);
    }
}
