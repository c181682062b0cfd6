/*
 * Shows the pictures chosen for a post as a grid, with an add cell after them. The pictures are
 * file paths held in the shared static list PublishActivity.photos. This adapter reads that list
 * on every call and keeps no copy of it, so the caller changes the list and then calls update.
 */
package com.dravizo.ilovepet.publish;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.ilovepet.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The grid of PublishActivity.photos, followed by the cell that adds pictures.
 */
public class ReleaseSelectImageAdapter extends BaseAdapter {

    private final Context context;

    public ReleaseSelectImageAdapter(Context context) {
        this.context = context;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell, so an empty list still shows one cell.
        return PublishActivity.photos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so it returns null.
        return position < PublishActivity.photos.size() ? PublishActivity.photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 photos, positions 0 to 2 are type 0 (picture) and position 3 is type 1 (add).
        return position == PublishActivity.photos.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both cell kinds are squares 80 dp on a side, converted to pixels for this screen.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                TextView add = new TextView(context);
                add.setLayoutParams(new AbsListView.LayoutParams(size, size));
                add.setGravity(Gravity.CENTER);
                add.setBackgroundResource(R.color.main_color_light2);
                add.setText("+ 添加");
                convertView = add;
            }
            return convertView;
        }
        // The cast holds because the list only passes back a recycled view of the same view type,
        // so a picture position never receives the add cell's TextView.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Sets a placeholder first, so that a recycled cell does not show its old picture while
        // the new one loads.
        image.setImageResource(R.drawable.ic_launcher);
        ImageLoader.getInstance().displayImage(
                Uri.fromFile(new File(PublishActivity.photos.get(position))).toString(), image);
        return image;
    }
}
