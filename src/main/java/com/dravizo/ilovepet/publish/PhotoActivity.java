/*
 * Shows a swipeable full-screen viewer for a list of pictures. onCreate reads the launch type and
 * image list from the Intent, builds one ImageView per picture, hands that list to MyPageAdapter
 * and opens the pager at the "ID" extra. In file mode the pictures come from the static
 * PublishActivity.photos list, and the right button deletes the current picture from both that
 * list and the pager. In online mode the pictures come from the "images" array extra, and the
 * right button does nothing. currentPosition follows the pager through the page-change listener
 * and drives the "n/total" title.
 */
package com.dravizo.ilovepet.publish;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.utils.dialog.CustomBaseDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能:查看大图界面
 * 注意:图片地址可能是网络url，也可能是本地文件路径，
 * 由启动方式launch_type决定读取方式
 */
public class PhotoActivity extends BaseActivity {
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static int TYPE_ONLINE = 100;  //启动方式，从网上读取图片
    public static int TYPE_FILE = 101;//启动方式，从本地读取文件

    private TextView text_view_title; //标题
    private TextView button_nav_right; //删除button

    private ArrayList<View> views = null;//存放图片view列表

    private ViewPager pager;
    private MyPageAdapter adapter;//适配器
    private CustomBaseDialog customBaseDialog;

    private int currentPosition = 0;

    String[] images;

    /**
     * TYPE_FILE is also the fallback in onCreate, so an Intent without a launch type, like the one
     * PublishActivity sends, opens the shared local photo list.
     */
    int launchType = TYPE_FILE;//设置默认启动方式为TYPE_FILE


    /**
     * position is the 0-based page to open first and travels under the "ID" key, the same key
     * PublishActivity uses.
     */
    public static void startInstanceForOnLine(Context context, String[] images, int position) {
        Intent starter = new Intent(context, PhotoActivity.class);
        starter.putExtra(EXTRA_LAUNCH_TYPE, TYPE_ONLINE);
        starter.putExtra(EXTRA_IMAGES, images);
        starter.putExtra("ID", position);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // images is only read in online mode; in file mode it may be null.
        images = getIntent().getStringArrayExtra(EXTRA_IMAGES);
        launchType = getIntent().getIntExtra(EXTRA_LAUNCH_TYPE, TYPE_FILE);

        text_view_title = (TextView) findViewById(R.id.text_view_title);
        text_view_title.setText("");

        button_nav_right = (TextView) findViewById(R.id.text_view_right);
        View layout_right = findViewById(R.id.layout_right);
        // The right container is hidden first and shown only for file mode, so in online mode the
        // "保存" label set below stays out of sight.
        layout_right.setVisibility(View.GONE);

        if (launchType == TYPE_FILE) {
            layout_right.setVisibility(View.VISIBLE);
            button_nav_right.setVisibility(View.VISIBLE);
        }

        button_nav_right.setTextColor(getResources().getColor(R.color.main_color));
        if (launchType == TYPE_FILE) {
            button_nav_right.setText("删除");
        } else {
            button_nav_right.setText("保存");
        }
        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only file mode reacts to the click; the confirm dialog guards the delete.
                if (launchType == TYPE_FILE) {
                    customBaseDialog = new CustomBaseDialog(PhotoActivity.this);
                    customBaseDialog.setTitle(getResources().getString(
                            R.string.app_name));
                    customBaseDialog.setMessage("要删除这张照片吗?");

                    customBaseDialog.setPositiveButton("确定",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    customBaseDialog.dismiss();
                                    // Deleting the last remaining picture clears the shared list
                                    // and closes the viewer instead of leaving an empty pager.
                                    if (views.size() == 1) {
                                        PublishActivity.photos.clear();
                                        finish();
                                    } else {
                                        // The same index is removed from PublishActivity.photos
                                        // and from views, which keeps page i showing photo i.
                                        // removeAllViews detaches every page, and because
                                        // getItemPosition returns POSITION_NONE the pager rebuilds
                                        // them from the new list. For example, with 3 photos and
                                        // page index 1 deleted, both lists shrink to 2,
                                        // currentPosition stays 1 and the title reads "2/2".
                                        PublishActivity.photos.remove(currentPosition);
                                        pager.removeAllViews();
                                        views.remove(currentPosition);
                                        adapter.setListViews(views);
                                        adapter.notifyDataSetChanged();
                                        refreshTitleNum();
                                    }
                                }

                            });
                    customBaseDialog.setNeutralButton("取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    customBaseDialog.dismiss();
                                }

                            });
                    // Not cancelable, so only the two buttons close the dialog.
                    customBaseDialog.setCancelable(false);
                    customBaseDialog.show();

                }
            }
        });

        pager = (ViewPager) findViewById(R.id.viewpager);

        // Views are added in source-list order, so a page index equals the list index that the
        // delete logic removes.
        if (launchType == TYPE_FILE) {
            for (int i = 0; i < PublishActivity.photos.size(); i++) {
                initListViews(PublishActivity.photos.get(i));
            }
        } else {
            for (int i = 0; i < images.length; i++) {
                initURLImages(images[i]);
            }
        }

        // With an empty source list, views stays null and the adapter's size is 0.
        adapter = new MyPageAdapter(views);

        pager.setAdapter(adapter);

        // currentPosition is set here by hand because the page-change listener is only registered
        // afterwards and will not report this first page.
        int id = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(id);
        currentPosition = id;

        refreshTitleNum();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                refreshTitleNum();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void refreshTitleNum() {
        // For example, page index 0 of 4 pages shows "1/4".
        text_view_title.setText((currentPosition + 1) + "/" + adapter.getCount());    }

    //添加本地图片
    private void initListViews(String path) {
        // initListViews and initURLImages share this lazily created list.
        if (views == null) {
            views = new ArrayList<>();
        }
        ImageView img = new ImageView(this);
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        img.setBackgroundResource(R.color.basic_color_gray_6);
         String decodedImgUri = Uri.fromFile(new File(path)).toString();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(decodedImgUri, img);

        views.add(img);
    }

    //ImageLoader加载网络图片
    private void initURLImages(String url) {
        if (views == null) {
            views = new ArrayList<>();
        }
        ImageView img = new ImageView(this);
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        img.setBackgroundResource(R.color.basic_color_gray_6);


        ImageLoader imageLoader = ImageLoader.getInstance();
        // The url string goes to ImageLoader unchanged.
        imageLoader.displayImage(url, img);

        views.add(img);
    }

    //ViewPager 适配器
    class MyPageAdapter extends PagerAdapter {
        private ArrayList<View> listViews;// content

        private int size;// 页数

        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            this.listViews = listViews;
            this.size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
            this.listViews = listViews;
            this.size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {// 返回数量
            return size;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-create every page, which a deletion
         * needs because it shifts the indexes.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The pager only asks for positions below getCount, so position % size leaves the index
         * unchanged, e.g. 2 % 3 = 2.
         */
        public void destroyItem(View container, int position, Object object) {// 销毁view对象
            ((ViewPager) container).removeView(listViews.get(position % size));
        }

        public void finishUpdate(View container) {
        }

        public Object instantiateItem(View container, int position) {// 返回view对象
            // Each page view is inserted at child index 0. Any exception from addView, for example
            // when the view still has a parent, is ignored, and the same view is returned as the
            // page key.
            try {
                ((ViewPager) container).addView(listViews.get(position % size), 0);

            } catch (Exception e) {
            }
            return listViews.get(position % size);
        }

        /**
         * instantiateItem returns the view itself as the key, so an identity check is enough.
         */
        public boolean isViewFromObject(View view, Object object) {// 是否等于
            return view == object;
        }
    }
}
