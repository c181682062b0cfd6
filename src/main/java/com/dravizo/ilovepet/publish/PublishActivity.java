/*
 * Builds a new post from a text and up to 9 pictures. The chosen paths live in the static photos
 * list, which PhotoActivity reads and deletes from, so onResume refreshes the grid. Tapping the
 * cell at index photos.size() opens the picker; any other cell opens that picture in
 * PhotoActivity. The right button checks the input, turns the paths into a JSON array and queues a
 * PublishCache entry for the background uploader. A global layout listener estimates the keyboard
 * height, toggles the toolbar above the keyboard and sends local broadcasts.
 */
package com.dravizo.ilovepet.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.Bimp;
import com.dravizo.ilovepet.models.PublishCache;

import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;

/**
 * 新版的发布文本图片内容
 */
public class PublishActivity extends BaseActivity {
    private TextView text_view_title; //标题
    private TextView button_nav_right; //发布button
    private EditText et_whatsup_input;//内容输入框
    private GridView gv_image_set; //图片布局

    private ReleaseSelectImageAdapter adapter;

    /**
     * The list is static, so it outlives this activity instance; it is emptied in onDestroy and
     * after a successful publish.
     */
    public static ArrayList<String> photos = new ArrayList<>();//存放选中的图片地址列表

    int REQUEST_CODE_PICK_IMAGE = 100;
    int REQUEST_CODE_PREVIEW_IMAGE = 101;

    private View layout_keyboard_top; //编辑键盘上方的布局
    private View layout_right;
    private ViewGroup rootLayout;

    /**
     * Runs on every layout pass of the root layout, so the show/hide calls and broadcasts repeat.
     * The keyboard space is the full root view height minus rootLayout's height. For example, 1920
     * minus 1100 is 820; with the content view starting at 60, the keyboard counts as shown with
     * height 760, sent as "KeyboardHeight".
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //get screen height
            int screenHeight = rootLayout.getRootView().getHeight();

            //get keyboard height
            int keypadHeight = screenHeight - rootLayout.getHeight();
            // The top offset of the content view is used as the status bar height, so any gap no
            // larger than it counts as no keyboard.
            int statusBarHeight = getWindow().findViewById(android.R.id.content).getTop();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PublishActivity.this);

            if (keypadHeight <= statusBarHeight) {
                onHideKeyboard();
                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = keypadHeight - statusBarHeight;
                onShowKeyboard(keyboardHeight);
                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };
    private boolean keyboardListenersAttached = false;


    public static void startInstance(Context context) {
        Intent starter = new Intent(context, PublishActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasetext);

        text_view_title = (TextView) findViewById(R.id.text_view_title);
        text_view_title.setText("发布状态");

        button_nav_right = (TextView) findViewById(R.id.text_view_right);
        button_nav_right.setVisibility(View.VISIBLE);
        button_nav_right.setTextColor(getResources().getColor(R.color.main_color));
        button_nav_right.setText("发布");

        layout_right = findViewById(R.id.layout_right);
        layout_right.setVisibility(View.VISIBLE);

        et_whatsup_input = (EditText) findViewById(R.id.et_whatsup_input);

        gv_image_set = (GridView) findViewById(R.id.gv_image_set);

        adapter = new ReleaseSelectImageAdapter(this);
        adapter.update();
        gv_image_set.setAdapter(adapter);

        layout_keyboard_top = findViewById(R.id.layout_keyboard_top);
        layout_keyboard_top.setVisibility(View.GONE);

        gv_image_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cell just after the last photo opens the picker and limits it to the
                // remaining slots, e.g. 4 chosen leaves 5.
                if (position == photos.size()) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(getContext());
                    intent.setPhotoCount(9 - photos.size());
                    intent.setShowCamera(true);
                    intent.setShowGif(false);
                    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);


                } else {
                    // No launch type is sent, so PhotoActivity uses TYPE_FILE and reads the shared
                    // photos list starting at this index.
                    Intent intent = new Intent(PublishActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        attachKeyboardListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PhotoActivity may have removed entries from photos, so the grid is redrawn on return.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch keys on the result code alone, so any child that returns RESULT_EXIT_FLAG
        // with exit_flag true clears Bimp and closes this screen.
        switch (resultCode) {
            case RESULT_EXIT_FLAG:
                boolean exit_flag = data.getBooleanExtra("exit_flag", false);  //获取bundle数据
                if (exit_flag == true) {
                    Bimp.cleanBimp();  //清空已选图片
                    finish();
                }
                break;
        }

        // The picker's paths are added after the existing ones, keeping earlier grid indexes
        // stable.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                photos.addAll(selectedPhotos);
                adapter.notifyDataSetChanged();
                LogD("");

            }
        } else if (requestCode == REQUEST_CODE_PREVIEW_IMAGE) {
            LogD("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static final int REQUEST_EXIT_FLAG = 1;
    public static final int RESULT_EXIT_FLAG = 2;

    protected void onShowKeyboard(int keyboardHeight) {
        //now know keyboardHeight, and there-fore show top layout
        layout_keyboard_top.setVisibility(View.VISIBLE);
    }

    protected void onHideKeyboard() {
        //hide top layout
        layout_keyboard_top.setVisibility(View.GONE);
    }

    //Call this in onCreate() to attach children keyboard listeners
    protected void attachKeyboardListeners() {
        // The flag stops the listener from being registered twice and tells onDestroy whether
        // there is anything to remove.
        if (keyboardListenersAttached) {
            return;
        }

        //register keypad listener
        // ContentView is the root view of the layout of this activity/fragment
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes the next composer start empty; PhotoActivity sees the
        // same empty list.
        photos.clear();
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * The text is checked before the photos, so an empty text shows its hint even when pictures
     * are missing too.
     */
    public void onClickRight(View v) {
        String description = et_whatsup_input.getText().toString().trim();
        if (description.length() == 0) {
            showShortToast("请写一些爱宠的新鲜事吧");
        } else {
            if (photos.size() == 0) {
                showShortToast("请上传爱宠的美图和大家分享");
            } else {
                //等待上传
                JSONArray images = new JSONArray();
                // Paths are kept in selection order; with two photos the stored string looks like
                // ["a.jpg","b.jpg"].
                for (int n = 0; n < photos.size(); n++) {
                    images.put(photos.get(n));
                }
                // This only queues the post; PublishManager later resizes, uploads and sends it.
                PublishCache item = new PublishCache(getContext(), description, images.toString());

                PublishCache.addToCache(getContext(), item);

                showShortToast("已经把您的作品添加到上传队列了，稍后您就可以看到啦");
                photos.clear();
                finish();
            }
        }
    }
}
