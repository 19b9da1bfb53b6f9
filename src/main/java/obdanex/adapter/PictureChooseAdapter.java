/*
 * Grid or list adapter that shows pictures from file paths at 100x100 with Glide and shows a
 * selection mark on chosen positions. Selection state lives in the selected list, not in the
 * views, so getView can restore the mark on recycled rows. select and deselect work only on views
 * built here, since they read the ViewHolder tag.
 */
package obdanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garvolix.taltanix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureChooseAdapter extends BaseAdapter{

    public Context context;

    /**
     * Chosen positions stored as boxed Integers. select adds a position without checking for it
     * first, so selecting the same position twice stores it twice.
     */
    public ArrayList selected;

    /**
     * Picture file paths as strings, one per row.
     */
    public List paths;

    /**
     * Views without a ViewHolder tag are ignored. The int position is autoboxed before it is
     * added.
     */
    public final void select(int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            this.selected.add(position);
            holder.selectMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is an Integer, so remove(Object) deletes that value rather than removing by
     * index. Only the first matching entry is removed.
     */
    public final void deselect(View view, Integer position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            selected.remove(position);
            holder.selectMark.setVisibility(View.GONE);
        }
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return paths == null ? null : paths.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View view2;
        Context context = this.context;
        if (view == null) {
            holder = new ViewHolder();
            view2 = LayoutInflater.from(context).inflate(R.layout.listview_picture_choose_item, null);
            holder.image = (ImageView) view2.findViewById(R.id.pi_picture_choose_item_image);
            holder.selectMark = (FrameLayout) view2.findViewById(R.id.pi_picture_choose_item_select);
            view2.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            view2 = view;
        }


        String str = paths == null ? null : (String) paths.get(i);

        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.error(R.drawable.pd_empty_picture);
        options.override(100,100);
        // The picture is loaded straight from the file and resized to 100x100. On a failed load,
        // the empty-picture drawable is shown.
        Glide.with(context).load(new File(str)).apply(options).into(holder.image);

        // A recycled row still has the previous row's mark, so visibility is reset here for every
        // position. contains autoboxes i so it matches the stored Integers.
        if (selected.contains(i)) {
            if (holder.selectMark.getVisibility() != View.VISIBLE) {
                holder.selectMark.setVisibility(View.VISIBLE);
            }
        } else if (holder.selectMark.getVisibility() != View.GONE) {
            holder.selectMark.setVisibility(View.GONE);
        }
        return view2;
    }

    public static class ViewHolder {
        public ImageView image;
        public FrameLayout selectMark;
    }
}
