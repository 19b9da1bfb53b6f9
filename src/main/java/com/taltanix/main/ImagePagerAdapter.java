/*
 * RecyclerView adapter that shows one zoomable PhotoView page per ImageItem, loading the item's
 * full imageUrl with Glide. onCreateViewHolder inflates the page layout and stores the PhotoView
 * and ProgressBar in the holder. onBindViewHolder shows the progress bar and starts a Glide load
 * whose listener (ImagePagerAdapter$1) hides it when the load ends. The adapter keeps the caller's
 * list object, so any later change to that list must be followed by the matching notify call.
 */
package com.taltanix.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.garvolix.taltanix.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ViewHolder> {
    private List<ImageItem> imageList;
    private Context context;

    public ImagePagerAdapter(Context context, List<ImageItem> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @NonNull
    @Override
    public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.imagefragment, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's view fields are filled here rather than in the ViewHolder constructor, so
        // holders are only usable when created by this method.
        PhotoView photoView = viewHolder.photoView = view.findViewById(R.id.imageView);
        ProgressBar progressBar = viewHolder.progressBar = view.findViewById(R.id.progress_bar);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Load the image using Glide with the RequestListener
        holder.progressBar.setVisibility(View.VISIBLE);
        // Glide.with(context) ties the request to the context's lifecycle. into() on a recycled
        // PhotoView cancels that view's earlier request, so a slow old image cannot land on a new
        // page.
        Glide.with(context)
                .load(imageList.get(position).imageUrl)
                .listener(new ImagePagerAdapter$1(holder))
                .into(holder.photoView);

    }

    @Override
    public final int getItemCount() {
        // Page count equals the list size; an empty list shows no pages.
        return imageList.size();
    }

    /**
     * Its fields are package-private and set by the adapter; the constructor only passes the item
     * view to the superclass.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        PhotoView photoView;
        ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
