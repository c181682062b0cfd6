/*
 * Shows one user's profile page: a list of timeline articles under a header with avatar, nickname,
 * gender icon, a description line and a crossfading banner of article images. onCreate builds the
 * views, registers a receiver for user-refresh and message-count broadcasts, then loads the
 * timeline through PetClient.get_time_line, whose callbacks fill the article list, the banner
 * image list and the header. Subclasses supply getUserId; when it equals the stored logged-in id,
 * the header is drawn from Contants.getCurrentUser(), tapping the avatar opens profile editing and
 * the unread-message badge can appear. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.dravizo.ilovepet.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.message.MessageActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.TotalUser;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.setting.SettingActivity;
import com.dravizo.ilovepet.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProfileActivity extends BaseActivity {

    /**
     * Built in initViews over data; its user field is filled later, when onGetSuccessTotal parses
     * a user.
     */
    private UserAdapter adapter;

    /**
     * Timeline articles backing the list; each successful load clears and refills it, then
     * notifies the adapter.
     */
    List<Article> data = new ArrayList<Article>();

    /**
     * A user-refresh broadcast redraws the avatar and name through resetView; a message-number
     * broadcast updates the badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MyActivity.ACTION_REFRESH_USER_COMPLETED)) {
                resetView();
            } else if (intent.getAction().equals(MessageActivity.ACTION_REFRESH_MESSAGE_NUMBER)) {
                resetNotificationNum();
            }
        }
    };

    private ImageView image_view_1;
    private ImageView image_view_2;
    private ImageView image_view_gender;
    private ImageView image_view_avatar;

    private TextView text_view_nickname;
    private TextView text_view_description;

    /**
     * The badge views come from the activity layout, not the list header, so onCreate looks them
     * up after initViews.
     */
    private View layout_notification_num;
    private TextView text_view_notification_num;

    /**
     * Every image URL of every loaded article in order, plus the avatar appended when a user
     * arrives; startAnimation walks it by index through currentImage.
     */
    List<String> bannerImages = new ArrayList<String>();
    int currentImage = 0;

    /**
     * Value of the "total" field, shown in the header description.
     */
    private int total;
    /**
     * Stays null until onGetSuccessTotal finds a "user" object, which is why onResume and
     * resetView check it first.
     */
    TotalUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Views are bound before the receiver is registered, so a broadcast never reaches
        // resetView with null views.
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(MyActivity.ACTION_REFRESH_USER_COMPLETED);
        filter.addAction(MessageActivity.ACTION_REFRESH_MESSAGE_NUMBER);
        registerReceiver(receiver, filter);

        layout_notification_num = findViewById(R.id.layout_notification_num);
        text_view_notification_num = (TextView) findViewById(R.id.text_view_notification_num);

        reloadNetData();
    }

    /**
     * Compared with Contants.getUserID throughout to decide whether this is the logged-in user's
     * own profile.
     */
    public abstract int getUserId();

    /**
     * Subclasses may return false to skip the network load entirely.
     */
    public boolean needLoadData() {
        return true;
    }

    void reloadNetData() {
        if (needLoadData()) {
            PetClient.get_time_line(getContext(), getUserId(), new PerfectAsyncHandler() {
                @Override
                public void onGetSuccess(String content) {
                    // Clearing first makes a reload replace the list instead of appending
                    // duplicates.
                    data.clear();
                    data.addAll(
                            gson.fromJson(content, new TypeToken<List<Article>>(){}.getType()));
                    bannerImages.clear();

                    // Flattens all articles' image lists into one banner sequence; with articles
                    // holding 2 and 1 images, bannerImages gets 3 entries.
                    for (int i = 0; i < data.size(); ++i) {
                        Article a = data.get(i);
                        for (int j = 0; j < a.getImages().size(); ++j) {
                            bannerImages.add(a.getImages().get(j));
                        }
                    }

                    // startAnimation reads bannerImages.get(0), so the banner starts only when at
                    // least one image exists.
                    if (bannerImages.size() > 0) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        currentImage = 0;
                        imageLoader.displayImage(bannerImages.get(currentImage), image_view_1);
                        image_view_1.clearAnimation();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 5000);
                        startAnimation();
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onGetSuccessTotal(String content) {
                    super.onGetSuccessTotal(content);
                    try {
                        JSONObject json = new JSONObject(content);
                        total = json.optInt("total");
                        int subscribe = json.optInt("guanzhu");
                        int fans = json.optInt("fensi");
                        if (json.optJSONObject("user") != null) {
                            user = gson.fromJson(json.optJSONObject("user").toString(), TotalUser.class);
                            adapter.user = user;
                            // The avatar joins the end of the banner rotation.
                            bannerImages.add(user.avatar);
                            resetHeaderView();
                        }
                        LogD(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGetFailure(String cause) {
                }
            });
        }
    }

    /**
     * Fills the nickname, the description from the account creation time and total, and the gender
     * icon (0 gives the male drawable, anything else female), then resetView loads the avatar.
     */
    private void resetHeaderView() {
        text_view_nickname.setText(user.nickname);
        text_view_description.setText("已记录" + DataUtils.getBornDescriptionText(user.created_at) + " 共" + total + "个瞬间");
        if (user.gender == 0) {
            image_view_gender.setImageResource(R.drawable.male);
        } else {
            image_view_gender.setImageResource(R.drawable.female);
        }
        resetView();
    }

    /**
     * The badge appears only on the user's own profile with a positive count; counts 1 to 5 show
     * as digits and larger ones as "n", so 3 shows "3" and 8 shows "n".
     */
    void resetNotificationNum() {
        if (getUserId() == Contants.getUserID(getContext())) {
            int number = MessageActivity.getMessageNumber(getContext());
            if (number > 0) {
                layout_notification_num.setVisibility(View.VISIBLE);
                if (number <= 5) {
                    text_view_notification_num.setText(number + "");
                } else {
                    text_view_notification_num.setText("n");
                }
            } else {
                layout_notification_num.setVisibility(View.GONE);
            }
        } else {
            layout_notification_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        // Redraws the header only once a user with an avatar is loaded, and always re-reads the
        // message count so it is current after returning from another screen.
        super.onResume();
        if (user != null && user.avatar != null) {
            resetView();
        }
        resetNotificationNum();
    }

    void initViews() {
        ImageView imagebtn_back = (ImageView) findViewById(R.id.imagebtn_back);
        // The left title button becomes a settings button (back opens SettingActivity) and the
        // right one opens messages.
        imagebtn_back.setImageResource(R.drawable.icon_setting);

        ImageView imagebtn_right = (ImageView) findViewById(R.id.imagebtn_right);
        imagebtn_right.setImageResource(R.drawable.icon_message);
        imagebtn_right.setVisibility(View.VISIBLE);

        imagebtn_back.setVisibility(View.VISIBLE);

        ListView list_view = (ListView) findViewById(R.id.list_view);
        // user is still null here; the adapter receives it later through adapter.user.
        adapter = new UserAdapter(this, data, user);

        View header = View.inflate(getContext(), R.layout.header_user, null);
        image_view_1 = (ImageView) header.findViewById(R.id.image_view_1);
        image_view_2 = (ImageView) header.findViewById(R.id.image_view_2);
        image_view_gender = (ImageView) header.findViewById(R.id.image_view_gender);
        image_view_avatar = (ImageView) header.findViewById(R.id.image_view_avatar);
        text_view_nickname = (TextView) header.findViewById(R.id.text_view_nickname);
        text_view_description = (TextView) header.findViewById(R.id.text_view_description);
        if (getUserId() == Contants.getUserID(getContext())) {
            image_view_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetProfileActivity.startInstance(getContext());
                }
            });
        }
        // The header is added before setAdapter, which older ListView versions required.
        list_view.addHeaderView(header);
        list_view.setAdapter(adapter);
    }

    void resetView() {
        // The own profile reads avatar, nickname and gender from the stored current user; for
        // other users only the avatar comes from user, and nickname and gender come from
        // resetHeaderView.
        if (getUserId() == Contants.getUserID(getContext())) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(Contants.getCurrentUser().avatar, image_view_avatar);
            text_view_nickname.setText(Contants.getCurrentUser().nickname);
            if (Contants.getCurrentUser().gender == 0) {
                image_view_gender.setImageResource(R.drawable.male);
            } else {
                image_view_gender.setImageResource(R.drawable.female);
            }
        } else if (user != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(user.avatar, image_view_avatar);
        }
    }

    @Override
    public String getTitleText() {
        // The title depends on whether this is the logged-in user's profile.
        return getUserId() == Contants.getUserID(getContext()) ? "我" : "时光机";
    }

    public void onClickRight(View view) {
        MessageActivity.startInstance(getContext());
    }

    @Override
    public void back(View view) {
        SettingActivity.startInstance(getContext());
    }

    /**
     * Two stacked views make the crossfade: image_view_1 holds the current image and image_view_2
     * the next one; 5 s later image_view_1 fades from opaque to clear over 1 s, and fillAfter
     * keeps it clear so the next image shows through. The index wraps, so with 3 images current 2
     * leads to next 0, and with one image both views show it.
     */
    private void startAnimation() {
        int nextImage = 0;
        if (currentImage < bannerImages.size() - 1) {
            nextImage = currentImage + 1;
        }

        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(bannerImages.get(currentImage), image_view_1);
        imageLoader.displayImage(bannerImages.get(nextImage), image_view_2);

        Animation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(1000);
        animation.setFillAfter(true);

        final int finalNextImage = nextImage;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end the index advances, image_view_1 takes the image now showing beneath it,
                // and clearAnimation makes it opaque again before the next cycle is scheduled.
                currentImage = finalNextImage;
                imageLoader.displayImage(bannerImages.get(currentImage), image_view_1);
                image_view_1.clearAnimation();
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                image_view_1.startAnimation(animation);
            }
        }, 5000);
    }
}
