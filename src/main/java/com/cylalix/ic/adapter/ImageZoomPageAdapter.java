/*
 * Provides one zoom-fragment page per String[] in the given list, via FragmentStatePagerAdapter,
 * which may destroy and recreate off-screen fragments.
 */
package com.cylalix.ic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cylalix.ic.ImageZoomFragmentActivity;

import java.util.ArrayList;

public class ImageZoomPageAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ImageZoomPageAdapter";

    private ArrayList<String[]> urlArray;

    //构造方法，参数是图片的 URL 的 ArrayList
    public ImageZoomPageAdapter(FragmentManager fm, ArrayList<String[]> mUrlArray) {
        super(fm);
        this.urlArray = mUrlArray;
    }

    @Override
    public Fragment getItem(int i) {
        // The page at index i gets the i-th array unchanged.
        return ImageZoomFragmentActivity.ImageZoomFragment.newInstance(urlArray.get(i));
    }

    @Override
    public int getCount() {
        return urlArray.size();
    }
}
