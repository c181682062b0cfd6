/*
 * Shows one article with its pictures and vote control above a paged list of its comments, and
 * lets the user post a comment or a reply. The article arrives in the intent and fills a header
 * view placed above the list. LoadNetData then fetches page 0 and replaces both the comments and
 * the article with the server's copy, and LoadRemainData appends later pages as the list scrolls.
 * The loaders and the send and vote handlers share two things: the data list, which the adapter
 * renders, and currentArticle, which resetHeaderData draws. atComment holds the comment being
 * replied to and decides both the input hint and which publish call is made.
 */
package com.dravizo.ilovepet.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.base.NeedLoginListener;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.Comment;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.publish.PhotoActivity;
import com.dravizo.ilovepet.utils.DataUtils;
import com.dravizo.ilovepet.utils.SystemUtils;
import com.dravizo.ilovepet.utils.ui.loadmorelistview.PagingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on BaseActivity, whose EXTRA1 key, gson, waitingDialog and somethingNeedsLogin this
 * code relies on.
 */
public class CommentActivity extends BaseActivity{
    private PagingListView list_view;
    
    /**
     * Created in initViews over the same data list that the loaders and send handlers change, so
     * each change needs notifyDataSetChanged to appear.
     */
    private CommentAdapter adapter;
    
    /**
     * Rows of the picture grid inside the header: layout_1 holds image1 to image3, layout_2 holds
     * image4 to image6, and layout_3 holds image7 to image9.
     */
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
    
    ImageView image_view_avatar;
    TextView text_view_nickname;
    TextView text_view_time;
    TextView text_view_description;
    TextView text_view_vote;
    TextView text_view_comment_number;
    
    ImageView image_view_vote;
    
    private EditText edit_text_comment;
    
    /**
     * Holds the comments in list order, without the header, so list position p maps to data index
     * p - 1.
     */
    List<Comment> data = new ArrayList<Comment>();
    
    /**
     * Starts as the intent's article and is swapped for the server's copy on each LoadNetData
     * success. The vote handlers edit it in place.
     */
    Article currentArticle;
    
    /**
     * Comment being replied to, or null for a plain comment; it decides the publish call and the
     * input hint.
     */
    Comment atComment;
    
    public static void startInstance(Context context, Article article) {
        Intent intent = new Intent(context, CommentActivity.class);
        // The key EXTRA1 must match the one read in onCreate; getIntent below uses the same key.
        intent.putExtra(EXTRA1, article);
        context.startActivity(intent);
    }
    
    /**
     * Builds the same intent as startInstance without starting it, for callers that launch it
     * themselves.
     */
    public static Intent getIntent(Context context, Article article) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA1, article);
        return intent;
    }
    
    /**
     * Updated by the layout listener in onCreate and read by the scroll listener to decide whether
     * to hide the keyboard.
     */
    private boolean isKeyboardShowing = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The Article arrives as a Serializable extra under EXTRA1. Both the header and the
        // requests need it non-null.
        currentArticle = (Article) getIntent().getSerializableExtra(EXTRA1);
        // initViews runs before LoadNetData because the network callbacks use list_view, adapter
        // and the header views that it looks up.
        this.initViews();
        this.LoadNetData();
        final View activityRootView = findViewById(R.id.layout_root);
        // Runs on every layout pass, so the flag follows the keyboard opening and closing for the
        // life of the screen.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view keeps the full window height while the content shrinks when the
                // keyboard opens. With a root of 1920 and content of 1100 the gap is 820, over
                // 100, so the keyboard counts as showing.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    isKeyboardShowing = true;
                } else {
                    isKeyboardShowing = false;
                }
            }
        });
    }
    
    /**
     * Index of the last comment page requested; LoadNetData sets it to 0 and LoadRemainData raises
     * it by one per request.
     */
    int page = 0;
    
    /**
     * Called by the list's paging listener while hasMoreItems is true, to append the next page to
     * data.
     */
    void LoadRemainData() {
        // The page number is advanced before the request goes out; the failure handler steps it
        // back.
        page++;
        PetClient.get_comment(getContext(), currentArticle.id, page, new
                PerfectAsyncHandler() {
                    @Override
                    public void onGetSuccess(String result) {
                    
                    }
                    
                    @Override
                    public void onGetSuccessTotal(String totalResult) {
                        super.onGetSuccessTotal(totalResult);
                        try {
                            JSONObject resultObject = new JSONObject(totalResult);
                            int oldCount = data.size();
                            // Appends rather than replaces, so comments from earlier pages stay in
                            // place.
                            data.addAll(gson.fromJson(resultObject.optJSONArray("data").toString(),
                                    new TypeToken<List<Comment>>() {
                                    }.getType()));
                            // A page is taken to hold 20 comments, so exactly 20 new items keeps
                            // paging on. If oldCount is 20 and the page adds 7, the list reaches
                            // 27 and paging stops.
                            if (data.size() - oldCount == 20) {
                                list_view.onFinishLoading(true, null);
                            } else {
                                list_view.onFinishLoading(false, null);
                            }
                            adapter.notifyDataSetChanged();
                            // Redraws the header as well, although this request leaves
                            // currentArticle unchanged.
                            resetHeaderData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetFailure(String errorCause) {
                        // Undoes the increment so the next scroll asks for the same page again,
                        // and keeps paging enabled.
                        page--;
                        list_view.onFinishLoading(true, null);
                    }
				});
    }
    
    /**
     * Reloads from the first page, replacing both the comment list and the article. It runs on
     * creation and after every successful send.
     */
    void LoadNetData() {
        page = 0;
        PetClient.get_comment(getContext(), currentArticle.id, page, new
                PerfectAsyncHandler() {
                    @Override
                    public void onGetSuccess(String result) {
                    
                    }
                    
                    @Override
                    public void onGetSuccessTotal(String totalResult) {
                        super.onGetSuccessTotal(totalResult);
                        try {
                            JSONObject resultObject = new JSONObject(totalResult);
                            // Clearing here drops any comment the send handler inserted locally,
                            // so the server's list is what remains.
                            data.clear();
                            data.addAll(gson.fromJson(resultObject.optJSONArray("data").toString(),
                                    new TypeToken<List<Comment>>() {
                                    }.getType()));
                            // Same 20-per-page test as LoadRemainData, applied to the whole list
                            // because it has just been refilled from page 0.
                            if (data.size() == 20) {
                                list_view.onFinishLoading(true, null);
                            } else {
                                list_view.onFinishLoading(false, null);
                            }
                            // The server's article replaces the intent's copy, so vote count,
                            // voted flag and comment number come from the response.
                            currentArticle = gson.fromJson(resultObject.optJSONObject("article").toString(), Article
                                    .class);
                            adapter.notifyDataSetChanged();
                            resetHeaderData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetFailure(String errorCause) {

                    }
				});
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When MyActivity.isRunning is false, closing this screen starts a new MyActivity.
        if (!MyActivity.isRunning) {
            Intent intent = new Intent(getContext(), MyActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Draws the header from currentArticle. It is called after each load, after each vote change,
     * and once from initViews with the intent's article.
     */
    private void resetHeaderData() {
        Article item = currentArticle;
        // The comment count is set before the user check, so it updates even when the article
        // carries no user.
        text_view_comment_number.setText("" + item.comment_number);
        // With no user the nickname, time, text, pictures and vote views keep whatever they showed
        // before.
        if (item.user == null) {
            return;
        }
        text_view_nickname.setText(item.user.nickname);
        text_view_time.setText(DataUtils.getDisplayedTime(getContext(), item.created_at));
        text_view_description.setText(item.description);
        // The launcher icon is set first so the avatar slot never keeps an earlier picture while
        // the new one loads.
        image_view_avatar.setImageResource(R.drawable.ic_launcher);
        ImageLoader.getInstance().displayImage(item.user.avatar, image_view_avatar);
        processImageView();
        // voted is 1 when the current user has voted; any other value shows the inactive heart.
        if (item.voted == 1) {
            image_view_vote.setImageResource(R.drawable.dongtai_heart_active);
        } else {
            image_view_vote.setImageResource(R.drawable.dongtai_heart);
        }
        text_view_vote.setText("" + item.vote);
    }
    
    /**
     * Click handler for the send button, presumably bound from the layout since nothing here
     * registers it. Empty text only shows a toast and sends nothing.
     */
    public void onClickSendComment(View v) {
        if (edit_text_comment.getText().toString().length() == 0) {
            showShortToast("请输入评论内容");
        } else {
            // The dialog stays up until the request finishes, since each handler's onFinish
            // dismisses it on success and on failure alike.
            this.waitingDialog.show();
            // With no reply target this sends a plain comment; otherwise the reply path passes the
            // target's id.
            if (atComment == null) {
                PetClient.publish_comment(getContext(), currentArticle.id, edit_text_comment.getText().toString(),
                        new PerfectAsyncHandler() {
                            @Override
                            public void onGetSuccess(String result) {
                                showShortToast("评论成功");
                                Comment item = new Comment();
                                // The text is read before setText("") below clears the box, so the
                                // local copy carries what was sent.
                                item.content = edit_text_comment.getText().toString();
                                item.article_id = currentArticle.id;
                                // Seconds since the epoch, cast to int, matching the created_at
                                // field.
                                item.created_at = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                                item.user = Contants.getCurrentUser();
                                // Inserted at the top so it shows at once; the LoadNetData call
                                // that follows replaces the list with the server's version.
                                data.add(0, item);
                                adapter.notifyDataSetChanged();
                                LoadNetData();
                                edit_text_comment.setText("");
                                // Clearing the target and resetting the hint returns the box to
                                // plain-comment mode for the next send.
                                atComment = null;
                                resetReplyView();
                                SystemUtils.hideSoftKeyboard(getContext());
                            }
                            
                            @Override
                            public void onGetFailure(String errorCause) {
                            
                            }
                            
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                waitingDialog.dismiss();
                            }
				});
            } else {
                // Reply path: sends the target comment's id along with the article id and text.
                PetClient.publish_at_comment(getContext(), currentArticle.id, atComment.id, edit_text_comment
						.getText().toString(), new PerfectAsyncHandler() {
							@Override
                            public void onGetSuccess(String result) {
                                showShortToast("评论成功");
                                Comment item = new Comment();
                                item.content = edit_text_comment.getText().toString();
                                item.article_id = currentArticle.id;
                                item.created_at = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                                item.user = Contants.getCurrentUser();
                                // Copies the target's user onto the local item before atComment is
                                // cleared a few lines below.
                                item.at_user = atComment.user;
                                data.add(0, item);
                                adapter.notifyDataSetChanged();
                                LoadNetData();
                                edit_text_comment.setText("");
                                atComment = null;
                                resetReplyView();
                                SystemUtils.hideSoftKeyboard(getContext());
                            }
                            
                            @Override
                            public void onGetFailure(String errorCause) {
                            
                            }
                            
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                waitingDialog.dismiss();
                            }
				});
            }
        }
    }
    
    /**
     * Looks up the views, builds the list header and wires every listener. It must run before
     * anything calls resetHeaderData or touches list_view.
     */
    void initViews() {
        edit_text_comment = (EditText) findViewById(R.id.edit_text_comment);
        edit_text_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Each gain of focus, including the one resetReplyView requests, goes through
                    // somethingNeedsLogin. The listener's pass does nothing, so only whatever
                    // somethingNeedsLogin itself does takes effect.
                    somethingNeedsLogin(new NeedLoginListener() {
                        @Override
                        public void pass() {
                        }
                    });
                }
            }
        });
        edit_text_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                // The same login check runs after every edit of the text, including the
                // setText("") done after a send.
                somethingNeedsLogin(new NeedLoginListener() {
                    @Override
                    public void pass() {
                    }
                });
            }
        });
        list_view = (PagingListView) findViewById(R.id.list_view);
        // Paging starts enabled, and the load results then switch it through onFinishLoading.
        list_view.setHasMoreItems(true);
        list_view.setLoadingPosition(10);
        list_view.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Loads more only while the list still reports more items; otherwise it just
                // closes the loading state.
                if (list_view.hasMoreItems()) {
                    LoadRemainData();
                } else {
                    list_view.onFinishLoading(false, null);
                }
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header added below, so only comment rows start a reply.
                // Tapping position 3 targets data.get(2).
                if (i > 0) {
                    atComment = data.get(i - 1);
                    resetReplyView();
                    SystemUtils.showSoftKeyboard(getContext());
                }
            }
        });
        // Inflated without a parent, then added to the list with addHeaderView further down.
        View headerView = View.inflate(getContext(), R.layout.header_comment, null);
        layout_1 = headerView.findViewById(R.id.layout_1);
        layout_2 = headerView.findViewById(R.id.layout_2);
        layout_3 = headerView.findViewById(R.id.layout_3);
        
        layout_like = headerView.findViewById(R.id.layout_like);
        
        image1 = (ImageView) headerView.findViewById(R.id.image1);
        image2 = (ImageView) headerView.findViewById(R.id.image2);
        image3 = (ImageView) headerView.findViewById(R.id.image3);
        image4 = (ImageView) headerView.findViewById(R.id.image4);
        image5 = (ImageView) headerView.findViewById(R.id.image5);
        image6 = (ImageView) headerView.findViewById(R.id.image6);
        image7 = (ImageView) headerView.findViewById(R.id.image7);
        image8 = (ImageView) headerView.findViewById(R.id.image8);
        image9 = (ImageView) headerView.findViewById(R.id.image9);
        
        seperator1 = headerView.findViewById(R.id.seperator1);
        seperator2 = headerView.findViewById(R.id.seperator2);
        seperator3 = headerView.findViewById(R.id.seperator3);
        seperator4 = headerView.findViewById(R.id.seperator4);
        seperator5 = headerView.findViewById(R.id.seperator5);
        seperator6 = headerView.findViewById(R.id.seperator6);
        
        image_view_avatar = (ImageView) headerView.findViewById(R.id.image_view_avatar);
        text_view_nickname = (TextView) headerView.findViewById(R.id.text_view_nickname);
        text_view_time = (TextView) headerView.findViewById(R.id.text_view_time);
        text_view_description = (TextView) headerView.findViewById(R.id.text_view_description);
        text_view_vote = (TextView) headerView.findViewById(R.id.text_view_vote);
        text_view_comment_number = (TextView) headerView.findViewById(R.id.text_view_comment_number);
        
        image_view_vote = (ImageView) headerView.findViewById(R.id.image_view_vote);
        // Tapping the like area toggles the vote on currentArticle, picking the request from its
        // voted flag.
        layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentArticle.voted == 1) {
                    PetClient.cancel_up(getContext(), currentArticle.id, new PerfectAsyncHandler() {
                        @Override
                        public void onGetSuccess(String result) {
                        
                        }
                        
                        @Override
                        public void onGetFailure(String errorCause) {
                            // Reverses the local cancel if the server rejects it, restoring the
                            // count and the flag.
                            currentArticle.vote++;
                            currentArticle.voted = 1;
                            resetHeaderData();
                        }
                    });
                    // The count and flag change at once without waiting for the server, and a
                    // failed request puts them back. Repeated taps alternate between cancel_up
                    // and up.
                    currentArticle.vote--;
                    currentArticle.voted = 0;
                    resetHeaderData();
                } else {
                    PetClient.up(getContext(), currentArticle.id, new PerfectAsyncHandler() {
                        @Override
                        public void onGetSuccess(String result) {
                        
                        }
                        
                        @Override
                        public void onGetFailure(String errorCause) {
                            // Reverses the local vote if the server rejects it.
                            currentArticle.vote--;
                            currentArticle.voted = 0;
                            resetHeaderData();
                        }
                    });
                    currentArticle.vote++;
                    currentArticle.voted = 1;
                    resetHeaderData();
                }
            }
        });
        // The header is added before setAdapter, and the position offset in the item click handler
        // depends on it.
        list_view.addHeaderView(headerView);
        adapter = new CommentAdapter(getContext(), data);
        list_view.setAdapter(adapter);
        // Draws the header from the intent's article straight away, before the network copy
        // arrives.
        resetHeaderData();
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only drags by the user's finger act here; a fling or coming to rest does
                // nothing.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (isKeyboardShowing) {
                        SystemUtils.hideSoftKeyboard(getContext());
                    }
                    // A reply target is dropped on scroll only while the box is blank or
                    // whitespace, so a reply being typed keeps its target.
                    if (edit_text_comment.getText().toString().trim().length() == 0) {
                        atComment = null;
                        resetReplyView();
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            
            }
        });
    }
    
    /**
     * Shows the plain hint with no target, or the hint with the target's nickname. Focusing the
     * box in reply mode also fires the focus listener's login check.
     */
    private void resetReplyView() {
        if (atComment == null) {
            edit_text_comment.setHint("回复");
        } else {
            edit_text_comment.setHint("回复: " + atComment.user.nickname);
            edit_text_comment.requestFocus();
        }
    }
    
    @Override
    public String getTitleText() {
        return "正文";
    }
    
    /**
     * Lays out the picture grid for the article's image count, then loads each picture and wires
     * taps to open the full viewer.
     */
    private void processImageView() {
        int imageCount = currentArticle.getImages().size();
        // Counts 1 to 9 each have a case. For 0 or more than 9 no case matches and every row,
        // image and separator keeps its previous visibility.
        switch (imageCount) {
            case 1:
                // Cases 1 to 3 use only the first row. Hiding layout_2 and layout_3 hides image4
                // to image9 without setting them one by one.
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.GONE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
    
                seperator1.setVisibility(View.GONE);
                seperator2.setVisibility(View.GONE);
                seperator3.setVisibility(View.GONE);
                seperator4.setVisibility(View.GONE);
                seperator5.setVisibility(View.GONE);
                seperator6.setVisibility(View.GONE);
                break;
            case 2:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.GONE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.GONE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.GONE);
                seperator3.setVisibility(View.GONE);
                seperator4.setVisibility(View.GONE);
                seperator5.setVisibility(View.GONE);
                seperator6.setVisibility(View.GONE);
                break;
            case 3:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.GONE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.GONE);
                seperator4.setVisibility(View.GONE);
                seperator5.setVisibility(View.GONE);
                seperator6.setVisibility(View.GONE);
                break;
            case 4:
                // Four pictures form two rows of two: image3 is hidden, and image4 and image5 show
                // the third and fourth pictures, as the remap further down does.
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.GONE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                image6.setVisibility(View.GONE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.GONE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.GONE);
                seperator5.setVisibility(View.GONE);
                seperator6.setVisibility(View.GONE);
                break;
            case 5:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the empty slot's width, so image4 and image5
                // stay the same size and line up with the row above. The same holds for image8 and
                // image9 in cases 7 and 8.
                image6.setVisibility(View.INVISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.VISIBLE);
                seperator5.setVisibility(View.GONE);
                seperator6.setVisibility(View.GONE);
    
                break;
            case 6:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.GONE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                image6.setVisibility(View.VISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.VISIBLE);
                seperator5.setVisibility(View.VISIBLE);
                seperator6.setVisibility(View.VISIBLE);
    
                break;
            case 7:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.VISIBLE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                image6.setVisibility(View.VISIBLE);
    
                image7.setVisibility(View.VISIBLE);
                image8.setVisibility(View.INVISIBLE);
                image9.setVisibility(View.INVISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.VISIBLE);
                seperator5.setVisibility(View.VISIBLE);
                seperator6.setVisibility(View.VISIBLE);
    
                break;
            case 8:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.VISIBLE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                image6.setVisibility(View.VISIBLE);
    
                image7.setVisibility(View.VISIBLE);
                image8.setVisibility(View.VISIBLE);
                image9.setVisibility(View.INVISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.VISIBLE);
                seperator5.setVisibility(View.VISIBLE);
                seperator6.setVisibility(View.VISIBLE);
    
    
                break;
            case 9:
                layout_1.setVisibility(View.VISIBLE);
                layout_2.setVisibility(View.VISIBLE);
                layout_3.setVisibility(View.VISIBLE);
    
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
    
                image4.setVisibility(View.VISIBLE);
                image5.setVisibility(View.VISIBLE);
                image6.setVisibility(View.VISIBLE);
    
                image7.setVisibility(View.VISIBLE);
                image8.setVisibility(View.VISIBLE);
                image9.setVisibility(View.VISIBLE);
    
                seperator1.setVisibility(View.VISIBLE);
                seperator2.setVisibility(View.VISIBLE);
                seperator3.setVisibility(View.VISIBLE);
                seperator4.setVisibility(View.VISIBLE);
                seperator5.setVisibility(View.VISIBLE);
                seperator6.setVisibility(View.VISIBLE);
    
                break;
        }
        
        // Every slot is reset to the launcher icon before loading, so a slot never shows an
        // earlier article's picture while its new one loads.
        image1.setImageResource(R.drawable.ic_launcher);
        image2.setImageResource(R.drawable.ic_launcher);
        image3.setImageResource(R.drawable.ic_launcher);
        image4.setImageResource(R.drawable.ic_launcher);
        image5.setImageResource(R.drawable.ic_launcher);
        image6.setImageResource(R.drawable.ic_launcher);
        image7.setImageResource(R.drawable.ic_launcher);
        image8.setImageResource(R.drawable.ic_launcher);
        image9.setImageResource(R.drawable.ic_launcher);
        
        ImageLoader imageLoader = ImageLoader.getInstance();
    
        Article item = currentArticle;
    
        // Picture i goes to slot i + 1, and only as many slots are filled as there are pictures.
        if (item.getImages().size() > 0) {
            imageLoader.displayImage(item.getImages().get(0), image1);
        }
        if (item.getImages().size() > 1) {
            imageLoader.displayImage(item.getImages().get(1), image2);
        }
        if (item.getImages().size() > 2) {
            imageLoader.displayImage(item.getImages().get(2), image3);
        }
        if (item.getImages().size() > 3) {
            imageLoader.displayImage(item.getImages().get(3), image4);
        }
        if (item.getImages().size() > 4) {
            imageLoader.displayImage(item.getImages().get(4), image5);
        }
        if (item.getImages().size() > 5) {
            imageLoader.displayImage(item.getImages().get(5), image6);
        }
        if (item.getImages().size() > 6) {
            imageLoader.displayImage(item.getImages().get(6), image7);
        }
        if (item.getImages().size() > 7) {
            imageLoader.displayImage(item.getImages().get(7), image8);
        }
        if (item.getImages().size() > 8) {
            imageLoader.displayImage(item.getImages().get(8), image9);
        }
        // With four pictures, the loop above has put picture 2 in the hidden image3 and picture 3
        // in image4. These two calls move them to image4 and image5.
        if (item.getImages().size() == 4) { // two rows of two: the third and fourth go to image4 and image5
            imageLoader.displayImage(item.getImages().get(2), image4);
            imageLoader.displayImage(item.getImages().get(3), image5);
        }

            // One array is shared by all nine tap handlers; each passes the index of the picture
            // its slot shows.
            final String[] imageArr = item.getImageArr();
        image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 0);
                }
            });
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 1);
                }
            });
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 2);
                }
            });
            image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Matches the four-picture remap: image4 shows picture 2, and otherwise
                    // picture 3.
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, imageArr.length == 4 ? 2 : 3);
                }
            });
            image5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Under the same remap image5 opens picture 3 with four pictures, and picture
                    // 4 otherwise. With four pictures, tapping image5 opens index 3.
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, imageArr.length == 4 ? 3 : 4);
                }
            });
            image6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // image6 to image9 never take part in the remap, so their indices are fixed.
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 5);
                }
            });
            image7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 6);
                }
            });
            image8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 7);
                }
            });
            image9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoActivity.startInstanceForOnLine(getContext(), imageArr, 8);
                }
            });
            
    }
}
