/*
 * Shows a paged wall of posts for one typeId, with a header block above the list that holds either
 * a video player or an image. Pull-to-refresh reloads page 1 (plus the header until the first
 * successful list load), and scrolling to the bottom fetches the next page. requestData posts the
 * page request, getTeacherData turns the JSON rows into TeacherDayM models, and the models are
 * added to teacherDatas, which the inner VideoListAdapter renders. The adapter also runs the like,
 * delete and share actions (QQ, WeChat, clipboard) against that same list. Because the header sits
 * at ListView position 0, click positions are one higher than list indexes. The static
 * isNeedRefresh flag decides whether onStart triggers a reload.
 */
package com.torranor.banktl.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.TeacherDayM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.MyJCVideoPlayerStandard;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_teacher_express_wall)
public class TeacherExpressWallActivity extends AppCompatActivity {
    /**
     * Kept so anonymous callbacks and the inner adapter can use the activity as a Context without
     * qualifying this.
     */
    private TeacherExpressWallActivity mActivity;
    @ViewInject(R.id.ll_teacherday_list_back)
    private RelativeLayout ll_teacherday_list_back;
    /**
     * Inflated on its own and added as a ListView header, so it scrolls with the posts and
     * occupies position 0 in item clicks.
     */
    private View headView;
    @ViewInject(R.id.videoList)
    private ListView videoList;
    private VideoListAdapter mAdapter;
    private MyJCVideoPlayerStandard teacherday_videoplayer;
    private ImageView iv_teacherday_img;
    private TextView tv_iv_teacherday_title, tv_iv_teacherday_ms;
    /**
     * Backing list shared by requestData, the adapter, onActivityResult, toggleLove and
     * deleteTeacherDay; adapter positions index it directly, while ListView click positions are
     * one higher because of the header.
     */
    private List<TeacherDayM> teacherDatas;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * While true, requestData(false) returns without sending a request; a refresh clears it, and
     * so does a failed load-more.
     */
    private boolean hasNoMore;
    /**
     * Page number sent to the server: a refresh sets it to 1 and each load-more raises it before
     * the request, and a failed load-more lowers it again so the same page is asked for next time.
     */
    private int start = 0;
    @ViewInject(R.id.load_more_list_view_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.iv_add)
    private ImageView iv_add;
    /**
     * Sent with every header and list request, passed on to the detail and add screens, and used
     * to pick a share title for posts that have no title.
     */
    private String typeId;
    private ShareDialog sharedialog;
    /**
     * shareTitle, shareMsgId and shareImgUrl are set by a row's share button just before the
     * dialog opens, so every share target sends the most recently tapped post.
     */
    private String shareTitle, shareContent, shareMsgId, shareImgUrl;
    private Tencent mTencent;
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /**
     * One bundle reused for every QQ share; doShareToQQ overwrites each key before each share.
     */
    final Bundle qqshare_params = new Bundle();
    /**
     * ListView position (header counted) of the last post opened; onActivityResult subtracts one
     * to find it in teacherDatas.
     */
    private int clickPosition;
    @ViewInject(R.id.teacherday_headView)
    private LinearLayout teacherday_headView;
    /**
     * Static and public, so it lives beyond a single instance of this screen. When it is true,
     * onStart auto-refreshes. A successful page load sets it to false, and an expired login or
     * onDestroy sets it back to true.
     */
    public static boolean isNeedRefresh = true;
    /**
     * The header request is sent with a refresh only until a list page has loaded successfully
     * once.
     */
    private boolean isFirstLoad = true;
    /**
     * Both request objects are created once per activity and reused for every header and list
     * request.
     */
    RequestParams headParams = new RequestParams("https://api.wall.example/campus/app/index.php?c=TeacherdayMessage&a=getPlatformVideoAction");
    RequestParams listParams = new RequestParams("https://api.wall.example/campus/app/index.php?c=TeacherdayMessage&a=getListAction");
    /**
     * Avatar image options: circular, no memory cache, and the default head drawable when loading
     * fails.
     */
    ImageOptions options = new ImageOptions.Builder().setFailureDrawableId(R.mipmap.tl_user_default_head_img).setUseMemCache(false).setCircular(true).setIgnoreGif(false).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        x.view().inject(mActivity);
        // With no "typeId" extra, "85" is used, and that same value also selects the share-title
        // fallback in the adapter.
        typeId = getIntent().hasExtra("typeId") ? getIntent().getStringExtra("typeId") : "85";
        headView = getLayoutInflater().inflate(R.layout.teacherday_headview, null);
        teacherday_headView = headView.findViewById(R.id.teacherday_headView);
        // The header is added here, before setAdapter later in this method; older Android versions
        // require that order for header views.
        videoList.addHeaderView(headView);
        teacherday_videoplayer = headView.findViewById(R.id.teacherday_videoplayer);
        iv_teacherday_img = headView.findViewById(R.id.iv_teacherday_img);
        tv_iv_teacherday_title = headView.findViewById(R.id.tv_iv_teacherday_title);
        tv_iv_teacherday_ms = headView.findViewById(R.id.tv_iv_teacherday_ms);
        teacherDatas = new ArrayList<>();
        iv_add.setVisibility(View.VISIBLE);
        // Keeps the refresh indicator visible for at least 1000 ms, even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, videoList, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Waits 500 ms before sending the requests. The header is requested only while
                // isFirstLoad is still true, and the list always restarts from page 1.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirstLoad == true) {
                            requestHeadData();
                        }
                        requestData(true);
                    }
                }, 500);
            }
        });
        // Reaching the bottom of the list calls onLoadMore by itself, without a tap on the footer.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        // init footer view
        final LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        loadMoreFooterView.setLoadStr("暂无视频哦，还不赶紧上传！");
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Waits 400 ms before asking for the next page; requestData(false) does nothing
                // while hasNoMore is true.
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(false);
                    }
                }, 400);
            }
        });
        mAdapter = new VideoListAdapter(mActivity);
        videoList.setAdapter(mAdapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view. A post at position p is teacherDatas[p - 1], so
                // tapping the first post gives position 1 and index 0. Request code 1001 is
                // matched in onActivityResult to write back that post's counts.
                if (position > 0) {
                    clickPosition = position;
                    Intent intent = new Intent(mActivity, TeacherDetailActivity.class);
                    intent.putExtra("msgId", teacherDatas.get(position - 1).getId());
                    intent.putExtra("typeId", typeId);
                    startActivityForResult(intent, 1001);
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag starts as true, so the first start always loads. autoRefresh(true) runs
        // onRefreshBegin, which in turn calls requestData(true).
        if (isNeedRefresh == true) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(true);
                }
            }, 400);
        }
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the video player consumed the key itself; only otherwise
        // does the screen handle back normally.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static flag so that the next instance of this screen refreshes when it
        // starts.
        isNeedRefresh = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the QQ SDK first, so a QQ share result reaches the adapter's
        // qqShareListener before the request-code switch runs.
        Tencent.onActivityResultData(requestCode, resultCode, data, mAdapter.qqShareListener);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // The detail screen returns updated counts for the post at clickPosition - 1,
                    // and any missing extra becomes 0. isLove arrives as an int and is stored as a
                    // string, the form the server sends.
                    teacherDatas.get(clickPosition - 1).setLove_num(data.getIntExtra("loveNum", 0));
                    teacherDatas.get(clickPosition - 1).setComment_num(data.getIntExtra("commentNum", 0));
                    teacherDatas.get(clickPosition - 1).setIs_love(data.getIntExtra("isLove", 0) + "");
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    /**
     * 头部数据
     */
    public void requestHeadData() {
        // The token falls back to an empty string when none is saved.
        headParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        headParams.addParameter("typeid", typeId);
        x.http().post(headParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only the success and error codes are handled; any other code, and any JSON
                    // failure, leaves the header unchanged.
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject row = obj.getJSONObject("data").getJSONObject("row");
                        tv_iv_teacherday_title.setText(row.getString("title"));
                        tv_iv_teacherday_ms.setText(row.getString("sub_title"));
                        // optString yields "" when "video" is missing or empty, and then the image
                        // is shown instead of the player. Either view is sized to the full screen
                        // width with half that height, so a 1080 px wide screen gives 540 px.
                        if (row.optString("video").equals("")) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_teacherday_img.getLayoutParams();
                            layoutParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
                            layoutParams.height = layoutParams.width / 2;
                            iv_teacherday_img.setLayoutParams(layoutParams);
                            teacherday_videoplayer.setVisibility(View.GONE);
                            iv_teacherday_img.setVisibility(View.VISIBLE);
                            x.image().bind(iv_teacherday_img, row.optString("pic"), Constant.thumb_options);
                        } else {
                            iv_teacherday_img.setVisibility(View.GONE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) teacherday_videoplayer.getLayoutParams();
                            layoutParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
                            layoutParams.height = layoutParams.width / 2;
                            teacherday_videoplayer.setLayoutParams(layoutParams);
                            teacherday_videoplayer.setVisibility(View.VISIBLE);
                            // Loads the video URL in normal (non-fullscreen) window mode with an
                            // empty title, and uses the "pic" image as its thumbnail.
                            teacherday_videoplayer.setUp(row.optString("video"), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                            x.image().bind(teacherday_videoplayer.thumbImageView, row.optString("pic"), Constant.thumb_options);
                        }
                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        // Header errors use the top-level "msg", unlike list errors, which read
                        // data.msg.
                        Toast.makeText(mActivity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 列表数据
     */
    public void requestData(final boolean isRefresh) {
        // Page trace: a refresh sends page 1 and two load-mores send pages 2 and 3. If page 3
        // fails, start drops back to 2, so the next load-more asks for 3 again.
        if (isRefresh == true) {
            start = 1;
            hasNoMore = false;
        } else {
            if (hasNoMore == true) {
                return;
            } else {
                start++;
            }
        }
        // The same listParams object is used for every call, with the current token, type and page
        // added each time.
        listParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        listParams.addParameter("typeid", typeId);
        listParams.addParameter("page", "" + start);
        listParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        x.http().post(listParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        // The header stays hidden until a list page loads successfully.
                        teacherday_headView.setVisibility(View.VISIBLE);
                        // Parsing happens before the old rows are cleared, so a JSONException from
                        // getTeacherData leaves the previous list in place.
                        List<TeacherDayM> dataList = getTeacherData(obj.getJSONArray("data"), isRefresh);
                        if (isRefresh) {
                            // On a refresh the indicator stops and the new page replaces the old
                            // rows; on a load-more the rows are appended.
                            mPtrFrameLayout.refreshComplete();
                            teacherDatas.clear();
                        }
                        teacherDatas.addAll(dataList);
                        mAdapter.notifyDataSetChanged();
                        // A short page means the server has no more posts. If REQUEST_PAGE_SIZE
                        // were 10, seven returned rows would give loadMoreFinish(false, false) and
                        // end paging, while ten rows would keep load-more enabled.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        // A list that has loaded successfully is not reloaded by onStart, and the
                        // header is not requested again by later refreshes.
                        isNeedRefresh = false;
                        isFirstLoad = false;

                    } else if (obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Undoes the page step or stops the refresh, then sets isNeedRefresh so
                        // the list reloads when this screen starts again after the login screen.
                        if (isRefresh) {
                            mPtrFrameLayout.refreshComplete();
                        } else {
                            start--;
                            mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        }
                        isNeedRefresh = true;
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        if (isRefresh) {
                            mPtrFrameLayout.refreshComplete();
                        } else {
                            start--;
                            mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        }
                        // List errors read their message from data.msg, not from the top-level
                        // msg.
                        SimpleHUD.showErrorMessage(mActivity, obj.getJSONObject("data").getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more rolls the page back and shows a footer error that can be
                // tapped to retry; a failed refresh only stops the indicator.
                if (!isRefresh) {
                    start--;
                    mPtrFrameLayout.refreshComplete();
                    mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                    hasNoMore = false;
                } else {
                    mPtrFrameLayout.refreshComplete();
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * 处理数据
     *
     * @param array
     * @return
     * @throws JSONException
     */
    public List<TeacherDayM> getTeacherData(JSONArray array, boolean isfirst) throws JSONException {
        // optString and optInt fields fall back to "" or 0 when missing. A missing field read with
        // getString, or a missing "pic" or "video" array, throws and aborts the whole page. Only
        // the first picture and the first video are kept. The video flag is set only when a
        // picture exists; otherwise the model keeps its default for isVideo.
        List<TeacherDayM> modelList = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.getJSONObject(i);
            TeacherDayM ho = new TeacherDayM();
            ho.setId(object.optString("id"));
            ho.setU_avater(object.optString("u_avater"));
            ho.setU_userid(object.getString("u_userid"));
            ho.setU_nickname(object.getString("u_nickname"));
            ho.setAddtime(object.getString("addtime"));
            ho.setTitle(object.getString("title"));
            ho.setIs_delete(object.optString("is_delete"));
            if (!(object.getJSONArray("pic").length() > 0)) {
                ho.setPic("");
            } else {
                ho.setPic(object.getJSONArray("pic").optString(0));
                if (object.getJSONArray("video").length() > 0) {
                    ho.setVideo(true);
                    ho.setVideoUrl(object.getJSONArray("video").getString(0));
                } else {
                    ho.setVideo(false);
                }
            }
            ho.setContent(object.optString("content"));
            ho.setIs_love(object.optString("is_love"));
            // optInt gives 0 for a missing or non-numeric count.
            ho.setLove_num(object.optInt("love_num"));
            ho.setComment_num(object.optInt("comment_num"));
            modelList.add(ho);
        }
        return modelList;
    }


    /**
     * Renders teacherDatas by direct index (the ListView accounts for the header itself) and runs
     * the per-post like, delete and share requests that update that same list.
     */
    public class VideoListAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        Context context;
        /**
         * Both request objects are recreated on every like or delete, so parameters from an
         * earlier action are never carried over.
         */
        RequestParams requestParams, deleteParams;

        public VideoListAdapter(Context mContext) {
            context = mContext;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return teacherDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder imageViewHolder;
            // View-holder pattern: the row is inflated and its views looked up once, then cached
            // in the tag for recycled rows. Because rows are reused, every visibility has to be
            // set on each bind.
            if (convertView == null) {
                imageViewHolder = new ImageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tl_teacher_day_item, null);
                imageViewHolder.ll_teacher_headView = convertView.findViewById(R.id.ll_teacher_headView);
                imageViewHolder.fl_img = convertView.findViewById(R.id.fl_img);
                imageViewHolder.imageView = convertView.findViewById(R.id.image_view);
                imageViewHolder.image_video = convertView.findViewById(R.id.image_video);
                imageViewHolder.civ_iv_teacher_head = convertView.findViewById(R.id.civ_iv_teacher_head);
                imageViewHolder.tv_iv_teacher_userName = convertView.findViewById(R.id.tv_iv_teacher_userName);
                imageViewHolder.tv_iv_teacher_addTime = convertView.findViewById(R.id.tv_iv_teacher_addTime);
                imageViewHolder.tv_iv_teacher_content = convertView.findViewById(R.id.tv_iv_teacher_content);
                imageViewHolder.tv_iv_teacher_title = convertView.findViewById(R.id.tv_iv_teacher_title);
                imageViewHolder.tv_iv_teacher_content2 = convertView.findViewById(R.id.tv_iv_teacher_content2);
                imageViewHolder.tv_iv_teacherday_delete = convertView.findViewById(R.id.tv_iv_teacherday_delete);
                imageViewHolder.tv_iv_teacher_love_account = convertView.findViewById(R.id.tv_iv_teacher_love_account);
                imageViewHolder.tv_iv_teacher_comment_account = convertView.findViewById(R.id.tv_iv_teacher_comment_account);
                imageViewHolder.iv_iv_teacher_share = convertView.findViewById(R.id.iv_iv_teacher_share);
                imageViewHolder.iv_iv_teacher_love = convertView.findViewById(R.id.iv_iv_teacher_love);
                convertView.setTag(imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) convertView.getTag();
            }
            imageViewHolder.ll_teacher_headView.setVisibility(View.VISIBLE);
            final TeacherDayM teacherM = teacherDatas.get(position);
            x.image().bind(imageViewHolder.civ_iv_teacher_head, teacherM.getU_avater(), options);
            imageViewHolder.tv_iv_teacher_userName.setText(teacherM.getU_nickname());
            imageViewHolder.tv_iv_teacher_addTime.setText(teacherM.getAddtime());
            imageViewHolder.tv_iv_teacher_content.setText(teacherM.getContent());

            // An empty title selects the single-text layout (content2 only); otherwise the title
            // and the content views are shown and content2 is hidden.
            if (teacherM.getTitle().equals("")) {
                imageViewHolder.tv_iv_teacher_title.setVisibility(View.GONE);
                imageViewHolder.tv_iv_teacher_content.setVisibility(View.GONE);
                imageViewHolder.tv_iv_teacher_content2.setVisibility(View.VISIBLE);
                imageViewHolder.tv_iv_teacher_content2.setText(teacherM.getContent());
            } else {
                imageViewHolder.tv_iv_teacher_title.setVisibility(View.VISIBLE);
                imageViewHolder.tv_iv_teacher_content.setVisibility(View.VISIBLE);
                imageViewHolder.tv_iv_teacher_content2.setVisibility(View.GONE);
                imageViewHolder.tv_iv_teacher_content.setText(teacherM.getContent());
                imageViewHolder.tv_iv_teacher_title.setText(teacherM.getTitle());
            }
            imageViewHolder.tv_iv_teacher_love_account.setText(teacherM.getLove_num() + "");
            imageViewHolder.tv_iv_teacher_comment_account.setText(teacherM.getComment_num() + "");
            // The like icon follows the model's like state on each bind, so a recycled row never
            // keeps another post's icon.
            if (teacherM.getIs_love()) {
                imageViewHolder.iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_like);
            } else {
                imageViewHolder.iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_unlike);
            }
            // The delete button appears only on posts the model marks as deletable.
            if (teacherM.is_delete()) {
                imageViewHolder.tv_iv_teacherday_delete.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.tv_iv_teacherday_delete.setVisibility(View.GONE);
            }

            // Posts with no picture hide the whole image frame. Otherwise a video badge marks
            // video posts, and the image is sized to the full screen width with a 5:7 height, so
            // 1080 px gives 1080 * 5 / 7 = 771 px after integer division.
            if (teacherDatas.get(position).getPic().equals("")) {
                imageViewHolder.fl_img.setVisibility(View.GONE);
            } else {
                imageViewHolder.fl_img.setVisibility(View.VISIBLE);
                if (teacherM.isVideo()) {//有视频
                    imageViewHolder.image_video.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.image_video.setVisibility(View.GONE);
                    imageViewHolder.imageView.setVisibility(View.VISIBLE);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViewHolder.imageView.getLayoutParams();
                layoutParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
                layoutParams.height = layoutParams.width * 5 / 7;
                imageViewHolder.imageView.setLayoutParams(layoutParams);
                x.image().bind(imageViewHolder.imageView, teacherM.getPic(), Constant.thumb_options);

            }
            // Opens a centered profile dialog for the author of this row.
            imageViewHolder.civ_iv_teacher_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoDialog dialog = new UserInfoDialog(mActivity, teacherM.getU_userid());
                    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    dialog.show();
                }
            });
            // Copies this row's id, title and picture into the activity's share fields before the
            // dialog opens. With an empty title, the fallback title depends on whether typeId is
            // "85".
            imageViewHolder.iv_iv_teacher_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareMsgId = teacherM.getId();
                    if (teacherM.getTitle().equals("")) {
                        if (typeId.equals("85")) {
                            shareTitle = "瞧！我们明远人 “三誉三感”小视频";
                        } else {
                            shareTitle = "明远学院教师节表白墙";
                        }
                    } else {
                        shareTitle = teacherM.getTitle();
                    }
                    shareImgUrl = teacherM.getPic();
                    showShareDialog();
                }
            });
            imageViewHolder.iv_iv_teacher_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // findViewById on v returns v itself, because its id matches, so toggleLove
                    // receives the tapped like icon to update directly.
                    toggleLove(position, teacherM.getId(), (ImageView) v.findViewById(R.id.iv_iv_teacher_love));
                }
            });
            imageViewHolder.tv_iv_teacherday_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this row was bound with, and deleteTeacherDay later
                    // removes that index.
                    showDeleteDialog(position, teacherM.getId());
                }
            });
            return convertView;
        }

        /**
         * 删除确认弹窗
         *
         * @param position
         * @param id
         */
        private void showDeleteDialog(final int position, final String id) {
            // Hides the keyboard, then shows a full-width popup at the bottom of the screen and
            // dims the window to half opacity. The freshly inflated layout is only the anchor
            // passed to showAtLocation.
            AppUtil.closeSoftInput(mActivity);
            View view = LayoutInflater.from(context).inflate(R.layout.tl_teacher_day_delete_pop, null);
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            popupWindow.setOutsideTouchable(true);
            View parent = LayoutInflater.from(context).inflate(R.layout.tl_teacher_day_msg_add, null);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal path, whether a button or a touch outside, so the
                    // window's full opacity is always restored.
                    params.alpha = 1;
                    getWindow().setAttributes(params);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.btn_teacherday_pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the delete request and closes the popup right away; the list changes
                    // only when the server reports success.
                    deleteTeacherDay(position, id);
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.btn_teacherday_pop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        }

        /**
         * 显示分享对话框
         */
        private void showShareDialog() {
            // The dialog and its listeners are built lazily. closeShareDialog drops the reference
            // afterwards, so the next share builds a fresh dialog.
            if (sharedialog == null) {
                sharedialog = new ShareDialog(mActivity);
                //QQ分享
                sharedialog.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {
                    @Override
                    public void onShareQQClick() {
                        // The QQ branch leaves the dialog open; qqShareListener closes it once QQ
                        // reports the result.
                        share(0);
                    }
                });

                //微信分享
                sharedialog.setShareWechatListener(new ShareDialog.onShareWechatOnclickListener() {
                    @Override
                    public void onWechatClick() {
                        share(1);
                        closeShareDialog();
                    }
                });

                //微信朋友圈分享
                sharedialog.setShareMomentListener(new ShareDialog.onShareMomentOnclickListener() {
                    @Override
                    public void onShareMomentClick() {
                        share(2);
                        closeShareDialog();
                    }
                });

                //复制连接分享
                sharedialog.setShareCopyListener(new ShareDialog.onShareCopyOnclickListener() {
                    @Override
                    public void onShareCopyClick() {
                        // Copies the post's share link, built from shareMsgId, to the clipboard
                        // and confirms with a message.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText("http://api.wall.example/campus/share/index.php?module=teacherdaydetail&id=" + shareMsgId);
                        SimpleHUD.showSuccessMessage(mActivity, "复制链接成功");
                        closeShareDialog();
                    }
                });

                //取消分享
                sharedialog.setCancleListener(new ShareDialog.onCancleDialogOnclickListener() {
                    @Override
                    public void onCancleClick() {
                        closeShareDialog();
                    }
                });
            }
            sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            sharedialog.show();
        }

        /**
         * 0 shares to QQ, 1 to a WeChat chat and 2 to the WeChat timeline; any other value does
         * nothing. The Tencent instance is created on the first QQ share and reused after that.
         */
        private void share(int target) {
            switch (target) {
                case 0:
                    if (mTencent == null) {
                        //注册APPID
                        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
                    }
                    doShareToQQ();
                    break;
                case 1:
                case 2:
                    doShareToWx(target);
                    break;
            }
        }

        /**
         * 分享到微信
         */
        private void doShareToWx(int wx) {
            //初始化一个WXWebpageObject对象
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            // The link points to the share page of the post whose share button was tapped last.
            wxWebpageObject.webpageUrl = "http://api.wall.example/campus/share/index.php?module=teacherdaydetail&id=" + shareMsgId;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = shareTitle;
            msg.description = shareContent;
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current time in milliseconds, so
            // repeated shares get different ids.
            req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
            req.message = msg;
            if (wx == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;   //分享给好友
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;  //分享给朋友圈
            }
            // Sends the request through the application-wide WeChat API object held by
            // TLApplication.
            TLApplication.iwxapi.sendReq(req);
        }

        /**
         * 作用是唯一标识一个请求
         */
        private String buildTransaction(final String type) {
            // A null type gives only the millisecond timestamp.
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }

        /**
         * 分享到qq
         */
        private void doShareToQQ() {
            qqshare_params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://api.wall.example/campus/share/index.php?module=teacherdaydetail&id=" + shareMsgId);
            qqshare_params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            qqshare_params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImgUrl);
            qqshare_params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
            qqshare_params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "明远学院");
            qqshare_params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
            // The share call is posted to the main thread, and the null check skips it if no
            // Tencent instance exists.
            ThreadManager.getMainHandler().post(new Runnable() { //这里需要注意，要放到主线程刷新
                @Override
                public void run() {
                    if (null != mTencent) {
                        mTencent.shareToQQ(mActivity, qqshare_params, qqShareListener);
                    }
                }
            });
        }

        /**
         * Used both by shareToQQ and by onActivityResult. Every outcome shows a message and closes
         * the share dialog.
         */
        IUiListener qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
                SimpleHUD.showSuccessMessage(mActivity, "分享失败");
                closeShareDialog();
            }

            @Override
            public void onComplete(Object response) {
                SimpleHUD.showSuccessMessage(mActivity, "分享成功");
                closeShareDialog();
            }

            @Override
            public void onError(UiError e) {
                SimpleHUD.showSuccessMessage(mActivity, "分享失败");
                closeShareDialog();
            }
        };

        private void closeShareDialog() {
            // Dismisses only a dialog that is showing and whose context is still valid, but always
            // clears the reference.
            if (sharedialog != null && sharedialog.isContextValid() && sharedialog.isShowing()) {
                sharedialog.dismiss();
            }
            sharedialog = null;
        }

        /**
         * 点赞
         *
         * @param position
         * @param id
         */
        public void toggleLove(final int position, String id, final ImageView iv_iv_teacher_love) {
            // The server returns the new like state. "0" means unliked and lowers the count; any
            // other value raises it. For example, love_num 5 with is_love "1" becomes 6. The icon
            // is changed directly, then notifyDataSetChanged rebinds the rows from the model.
            SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
            requestParams = new RequestParams("https://api.wall.example/campus/app/index.php?c=TeacherdayMessage&a=loveAction");
            requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            requestParams.addParameter("teacherday_message_id", id);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    SimpleHUD.dismiss();
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.getString("code");
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            int num = teacherDatas.get(position).getLove_num();
                            if (obj.getJSONObject("data").optString("is_love").equals("0")) {
                                num--;
                                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_unlike);
                            } else {
                                num++;
                                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_like);
                            }
                            teacherDatas.get(position).setIs_love(obj.getJSONObject("data").optString("is_love"));
                            teacherDatas.get(position).setLove_num(num);
                            mAdapter.notifyDataSetChanged();
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    SimpleHUD.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

        /**
         * 删除留言
         *
         * @param position
         * @param id
         */
        public void deleteTeacherDay(final int position, String id) {
            // On success the post is removed at the position captured when the row was bound, and
            // the list is redrawn.
            SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
            deleteParams = new RequestParams("https://api.wall.example/campus/app/index.php?c=TeacherdayMessage&a=delTeacherdayMessageAction");
            deleteParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            deleteParams.addParameter("id", id);
            x.http().post(deleteParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    SimpleHUD.dismiss();
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.getString("code");
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            teacherDatas.remove(position);
                            mAdapter.notifyDataSetChanged();
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure only hides the loading indicator, and the post stays in
                    // the list.
                    SimpleHUD.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }

        /**
         * Caches a row's child views so getView skips repeated findViewById calls on recycled
         * rows.
         */
        class ImageViewHolder {
            LinearLayout ll_teacher_headView;
            FrameLayout fl_img;
            ImageView imageView;
            ImageView image_video, iv_iv_teacher_love, iv_iv_teacher_share;
            MyCircleImageView civ_iv_teacher_head;
            TextView tv_iv_teacher_userName, tv_iv_teacher_addTime, tv_iv_teacher_content, tv_iv_teacher_title, tv_iv_teacher_content2,
                    tv_iv_teacherday_delete, tv_iv_teacher_love_account, tv_iv_teacher_comment_account;
        }

    }

    /**
     * Bound by the xUtils injection in onCreate. Back closes the screen, and the add button opens
     * the post-creation screen with the same typeId.
     */
    @Event(value = {R.id.ll_teacherday_list_back, R.id.iv_add})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.ll_teacherday_list_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(mActivity, TeacherDayMsgAddTitleActivity.class);
                intent.putExtra("typeId", typeId);
                startActivity(intent);
                break;
        }
    }
}
