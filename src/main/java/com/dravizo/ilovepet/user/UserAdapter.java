/*
 * Feeds a profile timeline list with one row per Article in the data list, followed by one last
 * row showing the pet's own profile and birth date from TotalUser. getView inflates a layout and a
 * cached view holder once per new row, then binds either the profile row or an article row.
 * Article rows place up to nine pictures in a three-by-three grid through processImageView.
 * Tapping an article opens its comment screen, and a long press offers deletion; on success the
 * entry is removed from the shared list and the rows are refreshed. No rows at all are reported
 * while user is null.
 */
package com.dravizo.ilovepet.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.comment.CommentActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.TotalUser;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.utils.DataUtils;
import com.dravizo.ilovepet.utils.DialogUtils;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	/**
	 * Host activity, used to inflate layouts, read colours, launch the comment screen and show its
	 * waitingDialog during a deletion.
	 */
	BaseProfileActivity context;  
	final private ImageLoader imageLoader ;  
	/**
	 * Kept as the same list object the caller passed in, so the removal after a successful delete
	 * also changes the caller's list.
	 */
	List<Article> data;
	/**
	 * Public and read only at bind time; getCount reports zero while it is null. Assigning it does
	 * not refresh the list by itself, so rows appear on the next notifyDataSetChanged or
	 * re-layout.
	 */
	public TotalUser user;
	/**
	 * Row type values must stay within 0 to getViewTypeCount() minus 1, because the list uses them
	 * to keep separate pools of recycled views.
	 */
	public final int TYPE_BORN = 0;
	public final int TYPE_ARTICLE = 1;
	
	/**
	 * Child views of the item_born row, looked up once when the row is inflated and stored as its
	 * tag.
	 */
	public static class ViewHolderBorn{
		ImageView image_view_labrador;
		public TextView text_view_day;
		public TextView text_view_month;
		public TextView text_view_year;
		public TextView text_view_born;
		public TextView text_view_breed;
		public TextView text_view_nickname;
		public TextView text_view_species;
		public ImageView image_view_avatar;
	} 
	
	/**
	 * Child views of an article row. processImageView treats image1-3 with seperator1-2 as
	 * layout_1, image4-6 with seperator3-4 as layout_2, and image7-9 with seperator5-6 as
	 * layout_3.
	 */
	public static class ViewHolderArticle{
		View line1; 
		TextView text_view_day;
		ImageView image_view_labrador;
		TextView text_view_month;
		TextView text_view_content;
		TextView text_view_year;
		
		View layout_1; 
		View layout_2; 
		View layout_3;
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
	}

	public UserAdapter(BaseProfileActivity context, List<Article> data, TotalUser user) {
		super();
		this.context = context;
		this.data = data;
		this.user = user;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getViewTypeCount() {
		// Two types, TYPE_BORN and TYPE_ARTICLE, so any recycled convertView handed to getView was
		// built for the same type, and the tag casts in getView hold.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The profile row comes after the last article: with 3 articles, positions 0 to 2 are
		// articles and position 3 is TYPE_BORN.
		if (position == data.size()) {
			return TYPE_BORN;
		}
		return TYPE_ARTICLE;
	}
	
	@Override
	public int getCount() {
		// One extra row for the profile. With an empty article list and a user set, the count is 1
		// and only the profile row shows.
		return user == null ? 0 : data.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// The type picks both the layout to inflate and the holder class to read from the tag, so
		// it must match what getItemViewType returned when the recycled view was built.
		final int type = getItemViewType(position);
		// Looking up child views is done only for a new row. A recycled row already carries its
		// holder in the tag, which saves a findViewById pass on every scroll.
		if (convertView == null) { 
			switch (type) {
			case TYPE_BORN:
				ViewHolderBorn holderBorn = new ViewHolderBorn();
				convertView = View.inflate(context, R.layout.item_born, null);
				holderBorn.image_view_avatar = (ImageView) convertView.findViewById(R.id.image_view_avatar);
				holderBorn.image_view_labrador = (ImageView) convertView.findViewById(R.id.image_view_labrador);

				holderBorn.text_view_day  = (TextView) convertView.findViewById(R.id.text_view_day);
				holderBorn.text_view_month  = (TextView) convertView.findViewById(R.id.text_view_month);
				holderBorn.text_view_born  = (TextView) convertView.findViewById(R.id.text_view_born);
				holderBorn.text_view_year  = (TextView) convertView.findViewById(R.id.text_view_year);
				
				holderBorn.text_view_breed  = (TextView) convertView.findViewById(R.id.text_view_breed);
				holderBorn.text_view_nickname  = (TextView) convertView.findViewById(R.id.text_view_nickname);
				holderBorn.text_view_species  = (TextView) convertView.findViewById(R.id.text_view_species);

				convertView.setTag(holderBorn);
				break;
			case TYPE_ARTICLE:
				ViewHolderArticle holderArticle = new ViewHolderArticle();
				convertView = View.inflate(context, R.layout.item_timeline_article, null);
				holderArticle.line1 = convertView.findViewById(R.id.line1);
				holderArticle.text_view_day  = (TextView) convertView.findViewById(R.id.text_view_day);
				holderArticle.image_view_labrador = (ImageView) convertView.findViewById(R.id.image_view_labrador);
				holderArticle.text_view_month  = (TextView) convertView.findViewById(R.id.text_view_month);
				holderArticle.text_view_content  = (TextView) convertView.findViewById(R.id.text_view_content);
				holderArticle.text_view_year  = (TextView) convertView.findViewById(R.id.text_view_year);
				
				holderArticle.layout_1 = convertView.findViewById(R.id.layout_1); 
				holderArticle.layout_2 = convertView.findViewById(R.id.layout_2); 
				holderArticle.layout_3 = convertView.findViewById(R.id.layout_3); 
				holderArticle.image1 = (ImageView) convertView.findViewById(R.id.image1); 
				holderArticle.image2 = (ImageView) convertView.findViewById(R.id.image2); 
				holderArticle.image3 = (ImageView) convertView.findViewById(R.id.image3); 
				holderArticle.image4 = (ImageView) convertView.findViewById(R.id.image4); 
				holderArticle.image5 = (ImageView) convertView.findViewById(R.id.image5); 
				holderArticle.image6 = (ImageView) convertView.findViewById(R.id.image6); 
				holderArticle.image7 = (ImageView) convertView.findViewById(R.id.image7); 
				holderArticle.image8 = (ImageView) convertView.findViewById(R.id.image8); 
				holderArticle.image9 = (ImageView) convertView.findViewById(R.id.image9); 
				holderArticle.seperator1 = convertView.findViewById(R.id.seperator1);
				holderArticle.seperator2 = convertView.findViewById(R.id.seperator2);
				holderArticle.seperator3 = convertView.findViewById(R.id.seperator3);
				holderArticle.seperator4 = convertView.findViewById(R.id.seperator4);
				holderArticle.seperator5 = convertView.findViewById(R.id.seperator5);
				holderArticle.seperator6 = convertView.findViewById(R.id.seperator6);
				
				convertView.setTag(holderArticle);
				break;
			}
		}
		switch (type) {
		case TYPE_BORN: {
			ViewHolderBorn holder = (ViewHolderBorn) convertView.getTag();
			// The tint is applied again on every bind, so a recycled row never relies on state
			// left from its first bind.
			DataUtils.setFilterColorIfNeed(holder.image_view_labrador, context.getResources().getColor(R.color.main_color_light2));
			imageLoader.displayImage(user.avatar, holder.image_view_avatar);
			holder.text_view_nickname.setText(user.nickname);
			holder.text_view_breed.setText(user.breed);
			
			holder.text_view_day.setText(user.getDayText());
			holder.text_view_month.setText(user.getMonthText());
			holder.text_view_year.setText(user.getYearText());
			holder.text_view_born.setText(user.getBornDateText());
			holder.text_view_species.setText(user.species);
			break;
		}
		case TYPE_ARTICLE: {
			final ViewHolderArticle holder = (ViewHolderArticle) convertView.getTag();
			// Position 0 is the top article, whose line1 is hidden. The else branch must show it
			// again, because a recycled row may come from position 0.
			if (position == 0) {
				holder.line1.setVisibility(View.INVISIBLE);
			} else {
				holder.line1.setVisibility(View.VISIBLE);
			}
			// Article positions run from 0 to data.size() minus 1, so this get never receives the
			// profile row's position.
			final Article item = data.get(position);
			DataUtils.setFilterColorIfNeed(holder.image_view_labrador, context.getResources().getColor(R.color.main_color_light2));
			holder.text_view_day.setText(item.getDayText());
			holder.text_view_month.setText(item.getMonthText());
			holder.text_view_year.setText(item.getYearText());
			
			holder.text_view_content.setText(item.description);
			
			processImageView(item, holder);
			// Listeners are replaced on every bind, so a recycled row's click opens the article it
			// shows now, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentActivity.startInstance(context, item);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The titles read "please choose" and "delete this record". The listeners
					// below are built in the same order, and the first does nothing.
					String[] titiles = {"请选择", "删除该条记录"};
					View.OnClickListener[] listeners = new View.OnClickListener[]
							{new View.OnClickListener() {
								
								@Override
								public void onClick(View v) { }
							},
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Asks for confirmation first. Only the first listener passed
									// here starts the delete; the last one does nothing.
									DialogUtils.showAlertDialog(context, "确定要删除该条记录吗？", new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// The waiting dialog opens before the request and
											// closes in onFinish below.
											context.waitingDialog.show();
											PetClient.remove_article(context, item.id, new PerfectAsyncHandler() {
												
												@Override
												public void onGetSuccess(String result) {
													// Removes by index, using the position captured when
													// this row was last bound. notifyDataSetChanged then
													// rebinds every row, so the rows below move up one
													// and their listeners capture the new positions.
													data.remove(position);
													notifyDataSetChanged();
												}
												

												@Override
												public void onGetFailure(String errorCause) {
													// The handler's error text is shown as a short
													// toast, and the list is left unchanged.
													Toast.makeText(context, errorCause, Toast.LENGTH_SHORT).show();
												}
												
												@Override
												public void onFinish() {
													super.onFinish();
													context.waitingDialog.dismiss();
												}
											});
										}
									}, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
										}
									});
								}
							}};
					DialogUtils.showDialog(context, true, titiles, listeners);
					// Returning true consumes the long press, so the plain click listener does not
					// also open the comment screen.
					return true;
				}
			});
			break;
		}
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * 三张一排时，其余l两排显示与否
	 * 两张一排时，其余两排显示与否以及第三排布局显示与否
	 */
	private void processImageView(Article item, ViewHolderArticle holder) {
		// Counts from 1 to 9 each have a case, 0 hides all rows and more than 9 show as 9. Whole
		// rows are hidden with GONE, so images in a hidden row are left as they are: for 6 images,
		// layout_3 is GONE and image7 to image9 are not touched.
		int imageCount = item.getImages().size();
		// Each case sets the rows and every slot and separator in its visible rows. A recycled
		// holder keeps the visibility it had for its previous article, so a case that skipped a
		// visible slot would show stale state.
		switch (imageCount) {
		case 0:
			holder.layout_1.setVisibility(View.GONE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);
			break;
		case 9:
		default:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.VISIBLE);
			
			// Counts of 9 and above show every row, slot and separator.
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
			// With 8 images, image9 is INVISIBLE rather than GONE, so its slot keeps its space and
			// image7 and image8 line up with the full rows above.
			holder.image9.setVisibility(View.INVISIBLE); 
			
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
			// With 7 images, only image7 shows in the last row. The two empty slots stay
			// INVISIBLE, so the grid columns do not shift.
			holder.image8.setVisibility(View.INVISIBLE); 
			holder.image9.setVisibility(View.INVISIBLE); 
			
			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.VISIBLE);
			holder.seperator6.setVisibility(View.VISIBLE);
			break;
		case 6:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			// Six images fill two rows exactly, so the third row is removed with GONE.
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
		case 5:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.GONE);
			
			holder.image1.setVisibility(View.VISIBLE); 
			holder.image2.setVisibility(View.VISIBLE); 
			holder.image3.setVisibility(View.VISIBLE); 
			holder.image4.setVisibility(View.VISIBLE); 
			holder.image5.setVisibility(View.VISIBLE); 
			// With 5 images, image6 keeps its space as INVISIBLE, so image4 and image5 stay in the
			// first two columns of the second row.
			holder.image6.setVisibility(View.INVISIBLE); 
			
			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.VISIBLE);
			holder.seperator3.setVisibility(View.VISIBLE);
			holder.seperator4.setVisibility(View.VISIBLE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		case 4:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.GONE);
			
			holder.image1.setVisibility(View.VISIBLE); 
			holder.image2.setVisibility(View.VISIBLE); 
			// Four images are laid out as two rows of two: image3 and image6 are GONE, and
			// seperator2 and seperator4, the second separator in each row, are hidden with them.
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
		case 3:
			holder.layout_1.setVisibility(View.VISIBLE);
			// One to three images fit in the first row only, so layout_2 and layout_3 are GONE.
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
		case 2:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);
			
			holder.image1.setVisibility(View.VISIBLE); 
			holder.image2.setVisibility(View.VISIBLE); 
			// With 2 images, image3 is removed, and seperator1 is the only separator left between
			// the two shown slots.
			holder.image3.setVisibility(View.GONE); 
			
			holder.seperator1.setVisibility(View.VISIBLE);
			holder.seperator2.setVisibility(View.GONE);
			holder.seperator3.setVisibility(View.GONE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		case 1:
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.GONE);
			holder.layout_3.setVisibility(View.GONE);
			
			holder.image1.setVisibility(View.VISIBLE); 
			// A single image shows alone, with no separators.
			holder.image2.setVisibility(View.GONE); 
			holder.image3.setVisibility(View.GONE); 
			
			holder.seperator1.setVisibility(View.GONE);
			holder.seperator2.setVisibility(View.GONE);
			holder.seperator3.setVisibility(View.GONE);
			holder.seperator4.setVisibility(View.GONE);
			holder.seperator5.setVisibility(View.GONE);
			holder.seperator6.setVisibility(View.GONE);
			break;
		}
		//清空图片
		holder.image1.setImageResource(R.drawable.ic_launcher); 
		// Every slot, visible or not, gets the placeholder before any load starts.
		holder.image2.setImageResource(R.drawable.ic_launcher);  
		holder.image3.setImageResource(R.drawable.ic_launcher);  
		holder.image4.setImageResource(R.drawable.ic_launcher); 
		holder.image5.setImageResource(R.drawable.ic_launcher); 
		holder.image6.setImageResource(R.drawable.ic_launcher); 
		holder.image7.setImageResource(R.drawable.ic_launcher); 
		holder.image8.setImageResource(R.drawable.ic_launcher); 
		holder.image9.setImageResource(R.drawable.ic_launcher); 
		//重填图片
		// Each check adds one more image: image N shows list entry N minus 1, except with 4 images
		// (below). Entries past index 8 are never shown.
		if (item.getImages().size() > 0) {
			// Each load replaces the placeholder set above. Without that reset, a recycled row
			// could show pictures from the article it held before until the new loads finish.
			imageLoader.displayImage(item.getImages().get(0), holder.image1);
		}
		if (item.getImages().size() > 1) {
			imageLoader.displayImage(item.getImages().get(1), holder.image2);
		}
		if (item.getImages().size() > 2) {
			imageLoader.displayImage(item.getImages().get(2), holder.image3);
		}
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
			// Trace for 4 entries: the checks above load entries 0 to 3 into image1 to image4, and
			// image3 is GONE. These two calls then give image4 entry 2 and image5 entry 3, so the
			// rows show entries 0 and 1, then 2 and 3.
			imageLoader.displayImage(item.getImages().get(2), holder.image4);
			imageLoader.displayImage(item.getImages().get(3), holder.image5);
		}
	}
}
