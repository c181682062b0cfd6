/*
 * Shows a list of Article posts in an Android adapter view, one row per post: the author's avatar,
 * nickname and time, the description, comment and vote counts, and up to nine pictures in a
 * three-by-three grid. getView inflates or reuses a row and caches its child views in a ViewHolder
 * stored as the row's tag. It then fills the text fields and passes the picture grid to
 * processImageView, which sets visibility by picture count, resets every slot and loads the URLs
 * through the shared ImageLoader. The Article objects in the caller's list are read on every bind
 * and changed in place by the vote toggle, which calls notifyDataSetChanged so rows are drawn
 * again from the new values. Taps open the profile, comment and photo screens through their static
 * start methods.
 */
package com.dravizo.ilovepet.square;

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
import com.dravizo.ilovepet.comment.CommentActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.publish.PhotoActivity;
import com.dravizo.ilovepet.user.ProfileActivity;
import com.dravizo.ilovepet.utils.DataUtils;

import java.util.List;

public class SquareAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so later changes the caller makes to the list are seen by
	 * getCount and getView on their next call; every bind indexes it by position.
	 */
	List<Article> data;
	/**
	 * Used to inflate rows, read colors and format times, and as the launch context for the
	 * profile, comment and photo screens.
	 */
	Context context;

	public SquareAdapter(Context context, List<Article> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0 for every row; the bindings below
	 * never use these and read data by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds or reuses one row for data.get(position). Every field, visibility and listener is set
	 * again on each call, because a reused convertView still holds the values and click targets of
	 * the post it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its children
		// are looked up once; later binds of that view get the same holder back from the tag and
		// skip the findViewById calls.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_square, null);

			holder = new ViewHolder();
			holder.layout_1 = convertView.findViewById(R.id.layout_1);
			holder.layout_2 = convertView.findViewById(R.id.layout_2);
			holder.layout_3 = convertView.findViewById(R.id.layout_3);
			holder.layout_like = convertView.findViewById(R.id.layout_like);

			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
			holder.image5 = (ImageView) convertView.findViewById(R.id.image5);
			holder.image6 = (ImageView) convertView.findViewById(R.id.image6);
			holder.image7 = (ImageView) convertView.findViewById(R.id.image7);
			holder.image8 = (ImageView) convertView.findViewById(R.id.image8);
			holder.image9 = (ImageView) convertView.findViewById(R.id.image9);

			holder.seperator1 = convertView.findViewById(R.id.seperator1);
			holder.seperator2 = convertView.findViewById(R.id.seperator2);
			holder.seperator3 = convertView.findViewById(R.id.seperator3);
			holder.seperator4 = convertView.findViewById(R.id.seperator4);
			holder.seperator5 = convertView.findViewById(R.id.seperator5);
			holder.seperator6 = convertView.findViewById(R.id.seperator6);

			holder.text_view_comment_1 = (TextView) convertView
					.findViewById(R.id.text_view_comment_1);

			holder.image_view_avatar = (ImageView) convertView
					.findViewById(R.id.image_view_avatar);
			holder.text_view_nickname = (TextView) convertView
					.findViewById(R.id.text_view_nickname);
			holder.text_view_time = (TextView) convertView
					.findViewById(R.id.text_view_time);
			holder.text_view_description = (TextView) convertView
					.findViewById(R.id.text_view_description);
			holder.text_view_vote = (TextView) convertView
					.findViewById(R.id.text_view_vote);

			holder.text_view_comment_number = (TextView) convertView
					.findViewById(R.id.text_view_comment_number);
			
			holder.image_view_vote = (ImageView) convertView
					.findViewById(R.id.image_view_vote);

			// The else branch relies on this tag; any view that reaches it must have come from
			// this adapter carrying a ViewHolder, or the cast fails.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The same fixed text is set on every row, whatever the post. SPAN_EXCLUSIVE_EXCLUSIVE
		// ranges stop before their end index, so 0 to 2 colors the first two characters and 4 to 6
		// colors the fifth and sixth.
		Spannable wordtoSpan = new SpannableString("小小回复大大：我是小小，你好");
		wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_active_text)), 0,
                2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_active_text)), 4,
                6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.text_view_comment_1.setText(wordtoSpan);

		// The vote handlers below change this object's fields directly, and it is the same object
		// that data holds, so the change persists across later binds.
		final Article item = data.get(position);
		// Captures this bind's item; when the view is reused, the next setOnClickListener replaces
		// this listener, so a tap always follows the post shown now.
		holder.image_view_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileActivity.startInstance(getContext(), item.user.id);
			}
		});
		holder.text_view_comment_number.setText(item.comment_number+"");
		holder.text_view_nickname.setText(item.user.nickname);
		holder.text_view_time.setText(DataUtils.getDisplayedTime(context,
				item.created_at));
		holder.text_view_description.setText(item.description);

		// The default drawable goes in first so a reused row does not keep the previous author's
		// avatar until displayImage replaces it.
		holder.image_view_avatar.setImageResource(R.drawable.ic_launcher);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(item.user.avatar, holder.image_view_avatar);

		// Touches only the picture grid and its listeners, so it can run between the text fields
		// and the vote state.
		processImageView(position, holder);
		
		// Only voted == 1 counts as voted, here and in the toggle below; any other value shows the
		// empty heart, and a tap sends up.
		if( item.voted == 1 ){
			holder.image_view_vote.setImageResource( R.drawable.dongtai_heart_active );
		}else{
			holder.image_view_vote.setImageResource( R.drawable.dongtai_heart );
		}
		// Appending to an empty string hands setText the digits as text; the int overload of
		// setText reads its argument as a resource id.
		holder.text_view_vote.setText(item.vote+"");

		// Clicking toggles the vote. The count and flag change locally right away, without waiting
		// for the server reply, and a failed request puts them back. voted is read when the click
		// happens, so a second click sends the opposite request.
		holder.layout_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if( item.voted == 1 ){
					PetClient.cancel_up(getContext(), item.id, new PerfectAsyncHandler() {
						@Override
						public void onGetSuccess(String content) {

						}

						@Override
						public void onGetFailure(String errorCause) {
							item.vote++;
							item.voted = 1;
							notifyDataSetChanged();
						}
					});
					// Worked case: vote 5 and voted 1 become 4 and 0 here, and the failure handler
					// above turns them back into 5 and 1. notifyDataSetChanged makes the shown
					// rows redraw the heart and count from item.
					item.vote--;
					item.voted = 0;
					notifyDataSetChanged();
				}else{
					PetClient.up(getContext(), item.id, new PerfectAsyncHandler() {
						@Override
						public void onGetSuccess(String content) {

						}

						@Override
						public void onGetFailure(String errorCause) {
							item.vote--;
							item.voted = 0;
							notifyDataSetChanged();
						}
					});
					// Mirror of the cancel branch: vote 5 and voted 0 become 6 and 1, and a failed
					// up puts back 5 and 0.
					item.vote++;
					item.voted = 1;
					notifyDataSetChanged();
				}
			}
		});
		
		// Unlike the avatar listener, this one reads data.get(position) only when tapped, so it
		// opens whatever post sits at that position at that moment.
		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentActivity.startInstance(context, data.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Number of picture URLs for the post at position; processImageView switches on it.
	 */
	int getImageCount(int position) {
		return data.get(position).getImages().size();
	}

	/**
	 * Lays out the grid in three steps: visibility by count, a reset of all nine slots to the
	 * default drawable, then loading each URL into its slot and wiring the taps. The reset must
	 * come before loading, or it would overwrite an image displayImage had already placed.
	 */
	private void processImageView(int position, ViewHolder holder) {
		int size = getImageCount(position);

		// Picks the grid shape from the image count. Rows fill three at a time: 1 to 3 images use
		// only layout_1, 4 to 6 add layout_2, and 7 to 9 add layout_3. INVISIBLE keeps an empty
		// cell's width so the shown images line up with full rows, while GONE lets the row close
		// up. No images hide all three rows. Only nine slots exist, so more than nine show as nine
		// and images past the ninth are never shown.
		switch (size) {
		case 0:
			holder.layout_1.setVisibility(View.GONE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);
			break;
		// Each case from 1 to 9 sets every separator and every image in the rows it shows, so a
		// reused row never keeps an earlier post's slot state. Slots in rows left GONE keep their
		// old state but are not drawn.
		case 1:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);

			holder.seperator1.setVisibility(View.GONE);
			holder.seperator2.setVisibility(View.GONE);
			holder.seperator3.setVisibility(View.GONE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		case 2:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.GONE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.GONE);
			holder.seperator3.setVisibility(View.GONE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		case 3:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.GONE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		// Four pictures form two rows of two: image3 and image6 are GONE rather than INVISIBLE, so
		// each row shrinks to two cells instead of lining up with a row of three.
		case 4:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.GONE);

			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.GONE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.GONE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		// Five pictures fill the first row and the first two cells of the second.
		case 5:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.INVISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);

			break;
		case 6:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.GONE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.VISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.VISIBLE);
			holder.seperator6.setVisibility(View.VISIBLE);
			break;
		case 7:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.VISIBLE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.VISIBLE);

			holder.image7.setVisibility(View.VISIBLE);
			holder.image8.setVisibility(View.INVISIBLE);
			holder.image9.setVisibility(View.INVISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.VISIBLE);
			holder.seperator6.setVisibility(View.VISIBLE);
			break;
		case 8:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.VISIBLE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.VISIBLE);

			holder.image7.setVisibility(View.VISIBLE);
			holder.image8.setVisibility(View.VISIBLE);
			holder.image9.setVisibility(View.INVISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.VISIBLE);
			holder.seperator6.setVisibility(View.VISIBLE);
			break;
		case 9:
		default:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.VISIBLE);

			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.VISIBLE);

			holder.image7.setVisibility(View.VISIBLE);
			holder.image8.setVisibility(View.VISIBLE);
			holder.image9.setVisibility(View.VISIBLE);

			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.VISIBLE);
			holder.seperator6.setVisibility(View.VISIBLE);
			break;
		}

		// All nine slots are reset, hidden ones included, so a reused row shows the default
		// drawable instead of the previous post's picture while the new ones load.
		holder.image1.setImageResource(R.drawable.ic_launcher);
		holder.image2.setImageResource(R.drawable.ic_launcher);
		holder.image3.setImageResource(R.drawable.ic_launcher);
		holder.image4.setImageResource(R.drawable.ic_launcher);
		holder.image5.setImageResource(R.drawable.ic_launcher);
		holder.image6.setImageResource(R.drawable.ic_launcher);
		holder.image7.setImageResource(R.drawable.ic_launcher);
		holder.image8.setImageResource(R.drawable.ic_launcher);
		holder.image9.setImageResource(R.drawable.ic_launcher);

		ImageLoader imageLoader = ImageLoader.getInstance();
		final Article item = data.get(position);
		// Each guard loads picture i into slot i+1 only when the list has more than i entries.
		// Short lists are therefore never read past their end, and a tenth or later picture is
		// never read.
		if (item.getImages().size() > 0) {
			imageLoader.displayImage(item.getImages().get(0), holder.image1);
		}
		if (item.getImages().size() > 1) {
			imageLoader.displayImage(item.getImages().get(1), holder.image2);
		}
		if (item.getImages().size() > 2) {
			imageLoader.displayImage(item.getImages().get(2), holder.image3);
		}
		// With exactly four pictures this puts the fourth into image4, and the size == 4 block
		// below then loads the third over it.
		if (item.getImages().size() > 3) {
			imageLoader.displayImage(item.getImages().get(3), holder.image4);
		}
		if (item.getImages().size() > 4) {
			imageLoader.displayImage(item.getImages().get(4), holder.image5);
		}
		if (item.getImages().size() > 5) {
			imageLoader.displayImage(item.getImages().get(5), holder.image6);
		}
		if (item.getImages().size() > 6) {
			imageLoader.displayImage(item.getImages().get(6), holder.image7);
		}
		if (item.getImages().size() > 7) {
			imageLoader.displayImage(item.getImages().get(7), holder.image8);
		}
		if (item.getImages().size() > 8) {
			imageLoader.displayImage(item.getImages().get(8), holder.image9);
		}
		if (item.getImages().size() == 4) { // two rows of two: the third and fourth go to image4 and image5
			imageLoader.displayImage(item.getImages().get(2), holder.image4);
			imageLoader.displayImage(item.getImages().get(3), holder.image5);
		}
		
		// Each slot opens the viewer at the index of the picture it shows, 0 for image1 up to 8 for
		// image9 (2 and 3 for image4 and image5 of four pictures). imageArr
		// is fetched once per bind and shared by all nine listeners.
		final String[] imageArr = item.getImageArr();
		// Listeners are attached to all nine slots whatever the count; GONE and INVISIBLE views
		// receive no taps, so only the shown slots open the viewer.
		holder.image1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 0);
			}
		});
		
		holder.image2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 1);
			}
		});
		
		holder.image3.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 2);
			}
		});
		
		holder.image4.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, imageArr.length == 4 ? 2 : 3);
			}
		});
		
		holder.image5.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, imageArr.length == 4 ? 3 : 4);
			}
		});
		
		holder.image6.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 5);
			}
		});
		
		holder.image7.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 6);
			}
		});
		
		holder.image8.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 7);
			}
		});
		
		holder.image9.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoActivity.startInstanceForOnLine(getContext(),
						imageArr, 8);
			}
		});
	}
	
	/**
	 * The listeners start activities from the Context passed to the constructor.
	 */
	public Context getContext(){
		return context;
	}

	/**
	 * Holds the child views found once per inflated row: three picture rows of three slots, six
	 * separators, the like area, and the text and avatar views. getView keeps one per row view as
	 * its tag.
	 */
	public static class ViewHolder {
		View layout_1;
		View layout_2;
		View layout_3;
		View layout_like;

		ImageView image1;
		ImageView image2;
		ImageView image3;

		ImageView image4;
		ImageView image5;
		ImageView image6;

		ImageView image7;
		ImageView image8;
		ImageView image9;

		View seperator1;
		View seperator2;
		View seperator3;
		View seperator4;
		View seperator5;
		View seperator6;

		/**
		 * Receives the fixed colored text built in getView.
		 */
		TextView text_view_comment_1;

		ImageView image_view_avatar;

		TextView text_view_vote;
		TextView text_view_comment_number;
		ImageView image_view_vote;

		TextView text_view_nickname;
		TextView text_view_time;
		TextView text_view_description;
	}
}
