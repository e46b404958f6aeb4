/*
 * Hosts two swipeable pages, downloaded at index 0 and downloading at index 1, with tab buttons,
 * an underline indicator, a storage summary and an edit mode. Page changes update currentIndex and
 * currentPosition, and these choose which fragment's static edit and selectAll methods are called.
 * Entering edit mode locks swiping, shows select-all and hides the back button and storage text;
 * cancelling reverses this. Each fragment receives an onDeleteBack callback that restores the
 * non-edit layout after a delete. The storage text is recomputed on every onResume.
 */
package com.torranor.banktl.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.fragment.DownloadSuccessFragment;
import com.torranor.banktl.fragment.DownloadingFragment;
import com.torranor.banktl.fragment.FragmentAdapter;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 已下载
 */
@ContentView(R.layout.tl_user_my_download_activity)
public class MyDownloadActivity extends AppCompatActivity {

    /**
     * The fragments are kept in fields so their delete callbacks can be attached before they are
     * handed to the adapter.
     */
    private DownloadingFragment downloadingFragment;
    private DownloadSuccessFragment downloadSuccessFragment;
    private FragmentAdapter mFragmentAdapter;
    /**
     * The order in which fragments are added sets the page indices that onPageSelected, changeUI
     * and viewOnClick switch on.
     */
    private List<Fragment> mFragmentList = null;
    private int num = 2;
    /**
     * Index of the shown page, starting at 0; it decides whether select-all and edit go to the
     * downloaded or the downloading fragment.
     */
    private int currentPosition = 0;
    /**
     * Set together with currentPosition in onPageSelected; changeUI reads this one.
     */
    private int currentIndex;
    /**
     * True while edit mode is on; the edit button toggles it.
     */
    private boolean isEdit=false;

    @ViewInject(R.id.vp_download_view_pager)
    private MyViewPager vp_download_view_pager;
    //切换正在下载和已下载的线
    @ViewInject(R.id.line2)
    private View line2;
    @ViewInject(R.id.line1)
    private View line1;
    //已下载
    @ViewInject(R.id.tv_isdownloaded)
    private TextView tv_isdownloaded;
    //下载中
    @ViewInject(R.id.tv_isdownloading)
    private TextView tv_isdownloading;
    //返回
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    //已下载按钮
    @ViewInject(R.id.ll_btn_isdownloaded)
    private LinearLayout ll_btn_isdownloaded;
    //下载中按钮
    @ViewInject(R.id.ll_btn_isdownloading)
    private LinearLayout ll_btn_isdownloading;
    //内存情况
    @ViewInject(R.id.tv_sd)
    private TextView tv_sd;
    //全选按钮
    @ViewInject(R.id.tv_btn_all)
    private TextView tv_btn_all;
    //编辑
    @ViewInject(R.id.tv_download_edit)
    private TextView tv_download_edit;

    /**
     * The download folder, created on first use by setTv_sd.
     */
    File downfile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        x.view().inject(this);
        initData();
    }

    private void initData() {
        mFragmentList = new ArrayList<>();
        downloadingFragment = new  DownloadingFragment();
        downloadSuccessFragment = new DownloadSuccessFragment();
        // Runs when the downloading fragment reports a finished delete, and resets the activity's
        // edit-mode UI and flag.
        downloadingFragment.setOnDeleteBack(new onDeleteBack() {
            @Override
            public void onDeleteBack() {
                vp_download_view_pager.setNoScroll(false);
                tv_download_edit.setText("编辑");
                isEdit=false;
                tv_btn_all.setVisibility(View.GONE);

                tv_sd.setVisibility(View.VISIBLE);
                rl_title_back.setVisibility(View.VISIBLE);
            }
        });
        // The same reset for the downloaded fragment, so a delete on either page leaves edit mode.
        downloadSuccessFragment.setOnDeleteBack(new onDeleteBack() {
            @Override
            public void onDeleteBack() {
                vp_download_view_pager.setNoScroll(false);
                tv_download_edit.setText("编辑");
                isEdit=false;

                tv_sd.setVisibility(View.VISIBLE);
                 tv_btn_all.setVisibility(View.GONE);
                rl_title_back.setVisibility(View.VISIBLE);
            }
        });
        // Downloaded comes first, so it is index 0 and the initial page; downloading is index 1.
        mFragmentList.add(downloadSuccessFragment);
        mFragmentList.add(downloadingFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);

        vp_download_view_pager.setAdapter(mFragmentAdapter);
        vp_download_view_pager.setCurrentItem(currentPosition);
        vp_download_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both indices are updated before changeUI runs, because changeUI reads
                // currentIndex.
                currentIndex = position;
                currentPosition = position;
                switch (position) {
                    case 0:
                        // The downloaded list is reloaded each time its page is selected;
                        // selecting the downloading page triggers no reload here.
                        DownloadSuccessFragment.loadData();
                        break;
                    case 1:

                        break;
                }
                changeUI();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTv_sd();
    }

    private void setTv_sd() {

        // The folder lies under the external storage root; mkdirs also creates any missing parent
        // folders, so the size query below always has a folder to measure.
        if (downfile==null)
            downfile=new File(Environment.getExternalStorageDirectory()+"/TLXueYuan/download");
        if (!downfile.exists())
            downfile.mkdirs();

        // Shows the size of the download folder and the free space reported by AppUtil.readSDCard,
        // both formatted by AppUtil.getFormatSize.
        tv_sd.setText("缓存占用"+ AppUtil.getFormatSize(AppUtil.getFolderSize(downfile))+
                "，剩余空间"+AppUtil.getFormatSize(AppUtil.readSDCard()));
    }

    /**
     * 改变UI
     */
    private void changeUI() {
        // The selected tab is bold and the other normal; line2 marks the downloaded tab and line1
        // the downloading tab.
        switch (currentIndex) {
            case 0:
                tv_isdownloaded.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_isdownloading.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_isdownloading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_isdownloaded.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Event(value={
            R.id.ll_btn_isdownloaded,
            R.id.ll_btn_isdownloading,
            R.id.rl_title_back,
            R.id.tv_btn_all,
            R.id.tv_download_edit
    })
    private void viewOnClick(View view){
        switch (view.getId()) {
            case R.id.ll_btn_isdownloaded:
                // When the tab buttons change the page, onPageSelected fires, and that listener
                // updates the indices and the tab styling.
                vp_download_view_pager.setCurrentItem(0);
                break;
            case R.id.ll_btn_isdownloading:
                vp_download_view_pager.setCurrentItem(1);
                break;
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.tv_btn_all:
                // Select-all goes to the fragment of the page currently shown.
                if (currentPosition==0)
                    DownloadSuccessFragment.selectAll();
                else
                    DownloadingFragment.selectAll();
                break;
            case R.id.tv_download_edit:
                // When already editing, this restores swiping, the label, the storage text and the
                // back button, then tells the current fragment that edit mode is off.
                if (isEdit){
                    vp_download_view_pager.setNoScroll(false);
                    tv_download_edit.setText("编辑");
                    isEdit=false;

                    tv_btn_all.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    rl_title_back.setVisibility(View.VISIBLE);
                    if (currentPosition==0)
                        DownloadSuccessFragment.edit(isEdit);
                    else
                        DownloadingFragment.edit(isEdit);
                }else{
                    tv_btn_all.setVisibility(View.VISIBLE);
                    rl_title_back.setVisibility(View.GONE);

                    // Swiping stays locked while editing, so the page that receives edit and
                    // select-all calls cannot change until edit mode ends.
                    vp_download_view_pager.setNoScroll(true);
                    tv_download_edit.setText("取消");
                    tv_sd.setVisibility(View.GONE);
                    isEdit=true;
                    if (currentPosition==0)
                        DownloadSuccessFragment.edit(isEdit);
                    else
                        DownloadingFragment.edit(isEdit);
                }
                break;
        }
    }

    /**
     * 删除成功后 回编辑状态变成非编辑
     */
    public interface onDeleteBack{
        /**
         * Called by a download fragment after a delete; the implementations in initData take the
         * activity out of edit mode.
         */
        public void onDeleteBack();
    }
}
