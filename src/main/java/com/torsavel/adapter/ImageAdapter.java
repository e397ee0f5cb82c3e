/*
 * Shows a category's images as a RecyclerView grid, read from an in-memory list. Each cell loads
 * its URL with Picasso, and a tap opens ImageGallery with the whole list, the tapped index and the
 * category id. onCreateViewHolder and onBindViewHolder delegate to the public helpers
 * createImageViewHolder and bindViewHolder.
 */
package com.torsavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.torsavel.ImageGallery;
import com.torsavel.R;
import com.torsavel.model.BeanImages;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter
{
    private final int layoutId;
    private final Context context;
    /**
     * The caller's list is kept as given; getItemCount reads its size, so changes by the caller
     * appear after a notify call.
     */
    private ArrayList<BeanImages.Detail> images = new ArrayList<>();
    private final String catId;

    public ImageAdapter(Context context, int layoutId, ArrayList<BeanImages.Detail> images, String catId)
    {
        this.context = context;
        this.layoutId = layoutId;
        this.images = images;
        this.catId = catId;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnail;
        ProgressBar progressBar;

        public ImageViewHolder(View v, int ViewType)
        {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.imgCardImages);
            progressBar = (ProgressBar) v.findViewById(R.id.progressCardImages);
        }
    }

    @Override
    public int getItemCount()
    {
        return images.size();
    }

    /**
     * The view is inflated without attaching it, and the layout must contain imgCardImages and
     * progressCardImages.
     */
    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new ImageViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    public void bindViewHolder(ImageViewHolder viewHolder, final int position)
    {
        final ImageView imgCardImages = viewHolder.thumbnail;
        final ProgressBar progressBar = viewHolder.progressBar;

        // A null image string throws here. An empty one cancels any pending load for a recycled
        // view, clears the old bitmap and shows the spinner, which then stays, since no load will
        // hide it.
        if (!images.get(position).getImage().equals(""))
        {
            // The spinner is hidden on success and on error alike, leaving the placeholder when
            // the load fails.
            Picasso.with(context)
                    .load(images.get(position).getImage())
                    .placeholder(R.drawable.demo)
                    .into(imgCardImages, new com.squareup.picasso.Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError()
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            Picasso.with(context).cancelRequest(imgCardImages);
            imgCardImages.setImageDrawable(null);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The listener keeps the position from this bind. The list goes as a Serializable extra,
        // so every element must be serializable or starting the Activity fails.
        imgCardImages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ImageGallery.class);
                intent.putExtra("list", images);
                intent.putExtra("current_pos", position);
                intent.putExtra("cat_id", catId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createImageViewHolder(parent, viewType);
    }
}
