/*
 * Pager adapter that shows one full-size image for each drawable resource id in the list. It
 * creates each ImageView when the pager asks for that page and removes it when the page is
 * destroyed. Only the last page's image is clickable, and a tap calls the listener given at
 * construction.
 */
package com.ixsario.qcgy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class PictureAdapter extends PagerAdapter {
    private Context context;
    private OnClickPictureListener listener;
    private List<Integer> list;

    public interface OnClickPictureListener {
        void pictureAction();
    }

    public PictureAdapter(Context context, OnClickPictureListener listener, List<Integer> list) {
        this.context = context;
        this.listener = listener;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(list.get(position));
        // Example: with three images, only position 2 gets the handler.
        if (position == list.size() - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.pictureAction();
                }
            });
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the ImageView returned by instantiateItem, hence the cast.
        container.removeView((View) object);
    }
}
