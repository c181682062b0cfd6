/*
 * Lets the user edit a pet's profile. It fetches the pet from the server into two separate
 * objects: an edited copy that the form writes into, and a baseline that changed() compares
 * against. Gender choices, birthday picks and avatar uploads through AvatarUtils write into the
 * edited copy. Saving checks avatar, name, gender and birthday in that order, posts the profile
 * and broadcasts a user refresh. Leaving by the back key or the back button with unsaved changes
 * asks whether to save first.
 */
package com.dravizo.ilovepet.user;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.Pet;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.utils.AvatarChangeListener;
import com.dravizo.ilovepet.utils.AvatarUtils;
import com.dravizo.ilovepet.utils.DialogUtils;

import java.util.Calendar;

public class SetProfileActivity extends BaseActivity {

	public static void startInstance(Context context) {
		Intent intent = new Intent(context, SetProfileActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Working copy that the gender, birthday and avatar handlers write into; the name field is
	 * read directly at save time instead.
	 */
	Pet pet = new Pet();
	/**
	 * Baseline for changed(); it is parsed separately from pet so edits to pet never touch it.
	 */
	Pet oldPet = new Pet();

	/**
	 * Compares the live name text, gender and birthday with the baseline; avatar changes are not
	 * counted here. TextUtils.equals treats two nulls as equal.
	 */
	boolean changed() {
		return !edit_text_name.getText().toString().equals(oldPet.nickname)
				|| pet.gender != oldPet.gender
				|| !TextUtils.equals(pet.born, oldPet.born);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile);

		// load the first pet
		PetClient.get_first_pet(getContext(), new PerfectAsyncHandler() {
			@Override
			public void onGetSuccess(String result) {
				pet = gson.fromJson(result, Pet.class);
				// Parsing the JSON a second time yields an independent object instead of a shared
				// reference.
				oldPet = gson.fromJson(result, Pet.class);
				resetView();
				// resetView never touches the name field, so later resetView calls from the gender
				// picker keep whatever the user typed.
				edit_text_name.setText(pet.nickname);
			}

			@Override
			public void onGetFailure(String errorCause) {

			}
		});

		initView();

		// preUploading shows the local image under a visible mask; onChanged stores the cloud path
		// that onClickRight checks; onError only hides the mask and leaves pet.avatar unchanged.
		avatarUtils = new AvatarUtils(getContext(), new AvatarChangeListener() {
			@Override
			public void onError(String local_path) {
				layout_mask.setVisibility(View.GONE);
			}

			@Override
			public void onChanged(String cloud_path, String local_path) {
				Bitmap bitmap = BitmapFactory.decodeFile(local_path);
				image_view_avatar.setImageBitmap(bitmap);
				pet.avatar = cloud_path;
				layout_mask.setVisibility(View.GONE);
			}

			@Override
			public void preUploading(String cloud_path, String local_path) {
				Bitmap bitmap = BitmapFactory.decodeFile(local_path);
				image_view_avatar.setImageBitmap(bitmap);
				layout_mask.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Redraws every field except the name from pet; gender 0 shows male and any other value,
	 * including -1, shows female.
	 */
	void resetView() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(pet.avatar, image_view_avatar);
		if (pet.gender == 0) {
			edit_text_gender.setText("男");
		} else {
			edit_text_gender.setText("女");
		}
		edit_text_birthday.setText(pet.born);
		edit_text_category.setText(pet.species);
		edit_text_race.setText(pet.breed);
	}

	private AvatarUtils avatarUtils;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Passes results on so the avatar flow opened by tapping the image can complete.
		avatarUtils.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes the back key, so the activity stays open while the save prompt
		// is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && changed()) {
			DialogUtils.showAlertDialog2(getContext(), "", "要保存更改吗？",
					"保存", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The view argument is unused by onClickRight, so null is safe to
							// pass.
							onClickRight(null);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private EditText edit_text_name;
	private EditText edit_text_gender;
	private EditText edit_text_birthday;
	private EditText edit_text_race;
	private EditText edit_text_category;
	private View layout_mask;

	@SuppressWarnings("deprecation")
	void initView() {
		edit_text_name = (EditText) findViewById(R.id.edit_text_name);
		edit_text_gender = (EditText) findViewById(R.id.edit_text_gender);
		edit_text_birthday = (EditText) findViewById(R.id.edit_text_birthday);
		edit_text_race = (EditText) findViewById(R.id.edit_text_race);
		edit_text_category = (EditText) findViewById(R.id.edit_text_category);
		layout_mask = findViewById(R.id.layout_mask);
		image_view_avatar = (ImageView) findViewById(R.id.image_view_avatar);

		image_view_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarUtils.showChangeAvatarDialog();
			}
		});

		View layout_right = findViewById(R.id.layout_right);
		TextView text_view_right = (TextView) findViewById(R.id.text_view_right);
		layout_right.setVisibility(View.VISIBLE);
		text_view_right.setText("保存");

		// The picker opens on today's date until the user picks one.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dialog = new DatePickerDialog(getContext(),
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence +1, and parts are not zero-padded, so
						// month index 0 with day 9 gives "-1-9".
						edit_text_birthday.setText(year + "-"
								+ (monthOfYear + 1) + "-" + dayOfMonth);
						pet.born = edit_text_birthday.getText().toString();
					}
				}, year, month, day);
	}

	private DatePickerDialog dialog;
	private ImageView image_view_avatar;

	public void onClickNavRight(View v) {
		finish();
	}

	public void onClickGender(View v) {
		// Titles and listeners pair by index; entry 0 is a heading whose listener does nothing.
		String titles[] = { "请选择性别", "男", "女" };
		OnClickListener listeners[] = { new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				pet.gender = 0;
				resetView();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				pet.gender = 1;
				resetView();
			}
		} };
		DialogUtils.showDialog(this, titles, listeners);
	}

	public void onClickBirthday(View v) {
		dialog.show();
	}

	public void onClickRace(View v) {
		startActivity(new Intent(getContext(), BreedActivity.class));
	}

	public void onClickCategory(View v) {
	}

	public void onClickRight(View v) {
		// A missing avatar returns early; the remaining checks are chained so only the first
		// failing one shows a toast.
		if (pet.avatar == null || pet.avatar.length() == 0) {
			showShortToast("请选择爱宠的美图作为您的头像");
			return;
		}
		String nickname = edit_text_name.getText().toString().trim();
		if (nickname.length() == 0) {
			showShortToast("请填写爱宠的名字");
		} else if (pet.gender == -1) {
			showShortToast("请选择爱宠的性别");
		} else if (pet.born == null || pet.born.length() == 0) {
			showShortToast("请选择爱宠的生日");
		} else {

			// Species and breed are sent empty whatever values were loaded.
			pet.species = "";
			pet.breed = "";

			// The dialog is dismissed in onFinish, so it closes after both success and failure.
			waitingDialog.show();
			PetClient.set_profile_and_pet(getContext(), nickname, pet.gender,
					pet.avatar, pet.born, pet.species, pet.breed,
					new PerfectAsyncHandler() {
						@Override
						public void onGetSuccess(String result) {
							// Notifies other screens to reload user data before closing.
							MyActivity.sendRefreshUserBroadcast(getContext());
							finish();
						}

						@Override
						public void onGetFailure(String errorCause) {
							showShortToast(errorCause);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							waitingDialog.dismiss();
						}
					});

		}
	}

	@Override
	public void onClickBack(View v) {
		// Same prompt as the hardware back key; with no changes the screen closes directly.
		if (changed()) {
			DialogUtils.showAlertDialog2(getContext(), "", "要保存更改吗？",
					"保存", new OnClickListener() {

						@Override
						public void onClick(View v) {
							onClickRight(null);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else {
			finish();
		}
	}

	@Override
	public String getTitleText() {
		return "宠物资料";
	}
}
