/*
 * Lets the user pick one picture folder: on creation it asks GalleryTask for the device's folders,
 * appends them to the list backing the grid adapter, and on a tap returns the chosen folder's path
 * to the caller with result code 50011. Back and the title bar's image buttons also end the screen
 * with a result code. Load failures only show a short toast.
 */
package obdanex.ui;

import android.content.Intent;
import android.os.Bundle;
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
import obdanex.adapter.GalleryChooseAdapter;
import obdanex.model.GalleryListModel;
import obdanex.rx.ResponseHandler;
import obdanex.task.GalleryTask;

public class GalleryChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int NO_VALUE = 0;

    public GridView gridView;
    public ArrayList items;
    public GalleryChooseAdapter adapter;

    /**
     * Opaque ARGB default; a caller may override it with the title_bar_background extra.
     */
    public int titleBarBackground = 0xff16c2dd;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_choose);
        gridView = (GridView) findViewById(R.id.pi_gallery_choose_grid);

        if (getIntent() != null) {
            titleBarBackground = getIntent().getIntExtra("title_bar_background", titleBarBackground);
        }

        // GALLERY shows the left image button and hides the text button, so the string passed here
        // is not displayed.
        setupLeftBar(PictureFrom.GALLERY, R.string.ps_cancel);

        int title = R.string.ps_gallery_choose;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.pi_title_bar_title);
        }

        titleView.setText(title);

        // The right button stays hidden on this screen.
        setupRightBar(PictureFrom.GALLERY);

        items = new ArrayList();
        adapter = new GalleryChooseAdapter();
        adapter.context = this;
        adapter.models = items;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        GalleryTask.observeGalleryFolders(getContentResolver())
                .subscribe(new ResponseHandler<List<GalleryListModel>>() {
                    @Override
                    public final void onSuccess(List<GalleryListModel> response) {
                        // A null response leaves the grid empty; items is the same list the
                        // adapter holds, so adding to it and then notifying refreshes the grid.
                        if (response != null) {
                            items.addAll(response);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public final void onFailure() {
                        Toast.makeText(getApplicationContext(), R.string.ps_load_image_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        List list = adapter.models;
        // The grid position indexes straight into the adapter's list, e.g. tapping the third cell
        // reads models.get(2).
        GalleryListModel galleryListModel = list == null ? null : (GalleryListModel) list.get(i);

        if (galleryListModel != null) {
            Intent intent = new Intent();
            intent.putExtra("gallery_choose_path", galleryListModel.path);
            setResult(50011, intent);
            finish();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the cancel code; super.onKeyDown still performs the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(50012);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onImageClick(View view) {
        if (view.getId() == R.id.img_pi_title_bar_left) {
            setResult(50011);
            finish();
        } else {
            setResult(50012);
            finish();
        }
    }
}
