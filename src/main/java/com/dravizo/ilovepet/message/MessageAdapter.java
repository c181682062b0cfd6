/*
 * Binds cached Message objects to item_message rows, reusing inflated rows through a ViewHolder
 * kept in the view tag. Each row shows the sender's avatar, name, content, a time from TimeUtils
 * and an article thumbnail, then adjusts its text and views by message type: comment, announcement
 * and reply rows show text, while TYPE_UP rows show a heart image instead. Tapping a row opens the
 * comment screen for the message's article.
 */
package com.dravizo.ilovepet.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.comment.CommentActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.Message;
import com.dravizo.ilovepet.utils.TimeUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list, held by reference; MessageActivity refills it and then calls
     * notifyDataSetChanged.
     */
    List<Message> data;

    public MessageAdapter(Context context, List<Message> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder();

            holder.image_view_avatar = (ImageView) convertView
                    .findViewById(R.id.image_view_avatar);
            holder.image_view_thumb = (ImageView) convertView
                    .findViewById(R.id.image_view_thumb);
            holder.image_view_heart = (ImageView) convertView
                    .findViewById(R.id.image_view_heart);
            holder.text_view_name = (TextView) convertView
                    .findViewById(R.id.text_view_nickname);
            holder.text_view_content = (TextView) convertView
                    .findViewById(R.id.text_view_content);
            holder.text_view_time = (TextView) convertView
                    .findViewById(R.id.text_view_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Message item = data.get(position);
        // Avatars are decoded as RGB_565, two bytes per pixel instead of four, scaled down to the
        // exact view size, cached in memory and on disk, and drawn with corners of radius 1000
        // pixels.
        DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc()
                .cacheInMemory().displayer(new RoundedBitmapDisplayer(1000))
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(item.avatar, holder.image_view_avatar,
                avatarOptions);
        // These are defaults taken from the message; announcement and reply rows override the name
        // or content just below.
        holder.text_view_name.setText(item.login);
        holder.text_view_content.setText(item.content);
        holder.text_view_time
                .setText(TimeUtils.parseTime(item.created_at));
        // Announcements show a fixed sender label and the launcher icon in place of a user's name
        // and avatar.
        if (item.type == Message.TYPE_ANOUNCE) {
            holder.text_view_name.setText("系统通知");
            holder.image_view_avatar.setImageResource(R.drawable.ic_launcher);
        }
        imageLoader.displayImage(item.getThumb(), holder.image_view_thumb);
        // Each handled branch sets both the text and heart visibilities, because a recycled row
        // keeps whatever the previous message left.
        if (item.type == Message.TYPE_COMMENT) {
            holder.text_view_content.setVisibility(View.VISIBLE);
            holder.image_view_heart.setVisibility(View.GONE);
        } else if (item.type == Message.TYPE_UP) {
            holder.text_view_content.setVisibility(View.GONE);
            holder.image_view_heart.setVisibility(View.VISIBLE);
        } else if (item.type == Message.TYPE_ANOUNCE) {
            holder.text_view_content.setVisibility(View.VISIBLE);
            holder.image_view_heart.setVisibility(View.GONE);
        } else if (item.type == Message.TYPE_AT_COMMENT) {

            holder.text_view_content.setVisibility(View.VISIBLE);
            holder.image_view_heart.setVisibility(View.GONE);
            // Reply rows replace the content set above with a fixed prefix followed by the message
            // text.
            holder.text_view_content.setText("回复你："+item.content);
        }
        // The listener is rebound each time so that it captures this position's message on a
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id is set on the Article, so CommentActivity receives an otherwise default
                // object.
                Article article = new Article();
                article.id = item.article_id;
                CommentActivity.startInstance(context, article);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView image_view_avatar;
        ImageView image_view_thumb;
        ImageView image_view_heart;
        TextView text_view_name;
        TextView text_view_content;
        TextView text_view_time;
    }
}
