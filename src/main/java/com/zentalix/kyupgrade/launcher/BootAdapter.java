/*
 * Hands a fixed set of pre-built page views to a ViewPager. The page count comes from the image-id
 * array, while each position attaches the matching view from the view list to the container and
 * detaches it again when destroyed.
 */
package com.zentalix.kyupgrade.launcher;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 引导页adapter
 */
public class BootAdapter extends PagerAdapter {
    public int[] imageIds;
    public ArrayList<View> pageViews;

    public BootAdapter(int[] imageIds, ArrayList<View> pageViews) {
        this.imageIds = imageIds;
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == object;
    }

    //创建一个view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 3 gives index 3. The modulus only changes positions of 10 or more, so pageViews
        // must hold at least getCount() views.
        int index = position % 10;
        View view = pageViews.get(index);
        container.addView(view);
        return view;
    }

    //销毁一个view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
