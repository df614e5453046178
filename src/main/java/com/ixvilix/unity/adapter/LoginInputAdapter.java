/*
 * Lets a ViewPager page through a fixed list of views that are already built. Each page's key
 * object is the view itself, so isViewFromObject is an identity check, and instantiating or
 * destroying a page just adds that view to the container or removes it.
 */
package com.ixvilix.unity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class LoginInputAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private Context context;
    public LoginInputAdapter(ArrayList<View> views, Context context) {
        super();
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so after it changes the adapter needs
        // notifyDataSetChanged.
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must have removed it before it is added
        // again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
