package com.torranor.banktl.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows a fixed list of fragments as pages. Each fragment is added to the FragmentManager once,
 * without a container, and its view is put into the pager as the page; pages leaving the pager
 * only lose their view, so the fragments keep their state. Page changes pause the old fragment
 * and resume the new one.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final List<Fragment> fragments;
    private final FragmentManager fragmentManager;
    private int currentPageIndex = 0;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        // Registers itself on the pager, so the caller only has to construct it.
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commit();
            // Runs the add now, so getView() below returns the fragment's created view.
            fragmentManager.executePendingTransactions();
        }
        View view = fragment.getView();
        // A page view still in the pager is not added twice; addView refuses a view that already
        // has a parent.
        if (view.getParent() == null) {
            container.addView(view);
        }
        // The view itself is the page key, which is what isViewFromObject compares.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view leaves; the fragment stays added and keeps its state.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPageIndex starts at 0, so the first page is taken as the one shown.
        fragments.get(currentPageIndex).onPause();
        // A page that was never instantiated has no added fragment and is not resumed.
        if (fragments.get(position).isAdded()) {
            fragments.get(position).onResume();
        }
        currentPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
