/*
 * Shows a fixed list of ready-built views as pages of a ViewPager, with titles from a second list
 * at the same index. Each page view is itself the key the pager tracks: instantiateItem attaches
 * and returns it, isViewFromObject matches by identity, and destroyItem detaches it. getCount
 * follows pages, so pageTitles needs at least as many entries.
 */
package com.zaldalix.weatherforecastuk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ForecastPagerAdapter extends PagerAdapter {

    private final List<ViewGroup> pages;
    private final List<String> pageTitles;

    public ForecastPagerAdapter(List<ViewGroup> pages, List<String> pageTitles){
        this.pages = pages;
        this.pageTitles = pageTitles;
    }
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container,
                            int position,
                            @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
