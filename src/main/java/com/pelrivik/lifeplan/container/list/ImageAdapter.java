/*
 * Supplies ViewPager pages, one for each entry in the int array, each a new DynamicImageView into
 * which Glide loads that entry; the page count is the array length.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelrivik.lifeplan.view.custom.DynamicImageView;

public class ImageAdapter extends PagerAdapter {
    Context mContext;
    private int[] imageList;

    public ImageAdapter(Context context, int[] list) {
        mContext = context;
        imageList = list;
    }

    @Override
    public int getCount() {
        return imageList.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        DynamicImageView img = new DynamicImageView(mContext, null);
        Glide.with(mContext).load(imageList[position]).into(img);
        // The image view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(img, 0);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final DynamicImageView img = (DynamicImageView) object;
        container.removeView(img);
        // Clearing the drawable on removal lets the image be released once the page leaves the
        // pager.
        img.setImageDrawable(null);
    }

}
