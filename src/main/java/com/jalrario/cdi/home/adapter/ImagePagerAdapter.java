/*
 * Feeds a ViewPager with one ImageView per drawable resource id. instantiateItem builds the view,
 * loads the bitmap through ImageUtils and adds it to the container, and destroyItem removes it.
 * The view itself serves as the page key, which isViewFromObject matches by identity.
 */
package com.jalrario.cdi.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.solrito.common.utils.ImageUtils;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private int[] imageIds;

    public ImagePagerAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        try {
            // Positions run from 0 to getCount()-1, so the modulo leaves them unchanged; with
            // three ids, position 2 reads index 2.
            int resId = imageIds[position % imageIds.length];
            iv.setImageBitmap(ImageUtils.readBitMap(context, resId));
        } catch (Exception e) {
        }

        container.addView(iv, 0);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
