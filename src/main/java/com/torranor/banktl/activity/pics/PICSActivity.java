/*
 * Full-screen picture viewer: it takes a list of image URLs and a starting index from the intent
 * and pages through them with a ViewPager. An ImageView is built for each page on demand and
 * loaded by xUtils image binding. The pager removes it when the page is dropped. A "n/total"
 * counter follows the selected page, and tapping any picture closes the viewer.
 */
package com.torranor.banktl.activity.pics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Full-screen pager over the image URLs in extra "pics", opened at extra "page", with a "n/total"
 * counter; tapping a picture or back closes it.
 */
@ContentView(R.layout.tl_pics_activity)
public class PICSActivity extends Activity {
    @ViewInject(R.id.vp_pics)
    private ViewPager vp_pics;
    @ViewInject(R.id.tv_pics_page)
    private TextView tv_pics_page;

    private ArrayList<String> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class extends plain Activity, not BaseActivity, so it injects its own views here,
        // before vp_pics is first used.
        x.view().inject(this);
        pics = getIntent().getStringArrayListExtra("pics");
        int page = getIntent().getIntExtra("page", 0);
        vp_pics.setAdapter(new PicsAdapter());
        vp_pics.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Setting the item that is already current, such as page 0, does not fire onPageSelected,
        // so the counter is also set directly. For page 2 of 5 pictures it reads "3/5".
        vp_pics.setCurrentItem(page);
        showPage(page);
    }

    private void showPage(int position) {
        // The counter is 1-based: position 0 shows "1/total".
        tv_pics_page.setText((position + 1) + "/" + pics.size());
    }

    class PicsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(PICSActivity.this);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            x.image().bind(iv, pics.get(position));
            // The view fills the page.
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
