/*
 * List adapter that shows one row per gallery folder: the folder's name and picture count, plus a
 * thumbnail loaded with Glide. Rows are recycled through a ViewHolder kept in the view tag. Every
 * row needs ImageLoadTask.instance and its handler to be set first, because the handler's context
 * drives the first image request.
 */
package obdanex.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garvolix.taltanix.R;

import java.util.List;

import obdanex.model.GalleryListModel;
import obdanex.task.DefaultImageLoadHandler;
import obdanex.task.ImageLoadTask;

public class GalleryChooseAdapter extends BaseAdapter {

    public Context context;
    /**
     * Folder entries, one per row. When this is null, getCount reports 0 rows.
     */
    public List<GalleryListModel> models;

    @Override
    public final int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public final Object getItem(int position) {
        return models == null ? null : models.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = this.context;
        // A new row is inflated and its child views are looked up only when the list offers no
        // recycled view. A recycled row reuses the holder stored in its tag, so findViewById does
        // not run on every scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the layout parameters on the item layout's
            // root are not applied.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.listview_gallery_choose_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.pi_gallery_choose_item_name);
            holder.image = (ImageView) convertView.findViewById(R.id.pi_gallery_choose_item_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryListModel model = models == null ? null : models.get(position);
        TextView name = holder.name;

        String folder = model.path;
        if (!TextUtils.isEmpty(folder)) {
            // The character code 47 is '/', so the label keeps only the last path segment. For
            // example, "/storage/DCIM/Camera" becomes "Camera", and a path with no '/' stays
            // whole.
            int i = folder.lastIndexOf(47);
            if (i != -1) {
                folder = folder.substring(i + 1, folder.length());
            }
        }
        // The label is the folder name followed by the count in parentheses, for example
        // "Camera(12)". A null path appears as "null(12)" because StringBuilder appends null as
        // text.
        name.setText(new StringBuilder().append(folder).append("(").append(model.count).append(")").toString());

        ImageLoadTask task = ImageLoadTask.instance;
        // Every getView call throws until ImageLoadTask.instance has been assigned.
        if (task == null) {
            throw new ExceptionInInitializerError("ImageLoadTask is not initialize!");
        }
        String url = "file://" + model.thumbnail;
        DefaultImageLoadHandler handler = task.imageLoadHandler;
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.placeholder(new ColorDrawable(-3789568));
        options.error(R.drawable.pd_empty_picture);
        // This request is tied to the handler's context, not the adapter's, and uses a solid color
        // placeholder while loading.
        Glide.with(handler.context).load(url).apply(options).into(holder.image);

        BaseRequestOptions<RequestOptions> thumbOptions = new RequestOptions();
        thumbOptions.error(R.drawable.pd_empty_picture);
        thumbOptions.override(100, 100);
        // Glide clears any earlier request on the same ImageView, so this 100x100 load, tied to
        // the adapter's context, takes the place of the request above.
        Glide.with(context).load("file://" + model.thumbnail).apply(thumbOptions).into(holder.image);

        return convertView;
    }

    /**
     * Child views of one row, cached on the row through setTag.
     */
    public static class ViewHolder {
        public ImageView image;
        public TextView name;
    }
}
