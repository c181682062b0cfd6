/*
 * Binds Comment objects to item_comment rows for a ListView, reusing each inflated row through a
 * ViewHolder kept in its tag. A row shows the author's nickname, an avatar from the shared
 * ImageLoader, a time text from DataUtils and the content, which for a reply gains a prefix and
 * the coloured target nickname. Tapping the avatar opens that author's profile.
 */
package com.dravizo.ilovepet.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.Comment;
import com.dravizo.ilovepet.user.ProfileActivity;
import com.dravizo.ilovepet.utils.DataUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list, held by reference rather than copied, so getCount and getView always read
     * its current contents.
     */
    List<Comment> data;

    public CommentAdapter(Context context, List<Comment> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflate and look up child views only for a new row; a recycled row already carries its
        // ViewHolder in its tag, which saves repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder();

            holder.layout_like = convertView.findViewById(R.id.layout_like);
            holder.image_view_avatar = (ImageView) convertView
                    .findViewById(R.id.image_view_avatar);
            holder.text_view_nickname = (TextView) convertView
                    .findViewById(R.id.text_view_nickname);
            holder.text_view_time = (TextView) convertView
                    .findViewById(R.id.text_view_time);
            holder.text_view_content = (TextView) convertView
                    .findViewById(R.id.text_view_content);
            holder.text_view_vote = (TextView) convertView
                    .findViewById(R.id.text_view_vote);
            holder.image_view_vote = (ImageView) convertView
                    .findViewById(R.id.image_view_vote);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment item = data.get(position);
        // The listener is replaced on every bind so it captures this position's comment; a
        // recycled row would otherwise open the profile of the comment it showed before.
        holder.image_view_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.startInstance(context, item.user.id);
            }
        });
        holder.text_view_nickname.setText(item.user.nickname);
        holder.image_view_avatar.setImageResource(R.drawable.ic_launcher);

        holder.text_view_time.setText(DataUtils.getDisplayedTime(context,
                item.created_at));
        // Plain content is set first so a recycled row that last showed a reply loses its styled
        // text when this comment has no at_user.
        holder.text_view_content.setText(item.content);
        if (item.at_user != null) {
            // Example: nickname Tom and content hi build the prefix, Tom, a space, the full-width
            // colon and hi; the span runs from index 2 to 5, exclusive, which is exactly Tom.
            Spannable wordtoSpan = new SpannableString("回复"
                    + item.at_user.nickname + " ：" + item.content);

            // Highlight the replied-to nickname, which follows the two-character prefix
            wordtoSpan.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_active_text)), 2,
                    2 + item.at_user.nickname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text_view_content.setText(wordtoSpan);
        }
        holder.image_view_avatar.setImageResource(R.drawable.ic_launcher);

        ImageLoader image_loader = ImageLoader.getInstance();
        // The shared ImageLoader fetches the author's avatar from its URL into the view.
        image_loader.displayImage(item.user.avatar, holder.image_view_avatar);
        return convertView;
    }

    public static class ViewHolder {
        ImageView image_view_avatar;
        TextView text_view_nickname;
        TextView text_view_time;
        View layout_like;
        TextView text_view_vote;
        ImageView image_view_vote;
        TextView text_view_content;
    }
}
