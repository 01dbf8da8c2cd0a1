/*
 * Supplies the launcher-widget icon gallery. Each position maps to the same index in IconsHelper's
 * icon list. Each view is a 200x200 ImageView stretched to fit, drawn over the gallery item
 * background read from the AppIconsGallery styleable.
 */
package com.valbeno.android.mycar.activity.appwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valbeno.android.mycar.activity.R;

/**
 * Custom gallery with the app icons
 * 
 */
class IconImageAdapter extends BaseAdapter {

    public IconImageAdapter(Context c) {
        mContext = c;

        TypedArray a = c.obtainStyledAttributes(R.styleable.AppIconsGallery);
        // first attribute of the styleable: the gallery item background
        mGalleryItemBackground = a.getResourceId(0, 0);
        // Recycling returns the TypedArray after the resource id has been copied out.
        a.recycle();
    }

    @Override
    public int getCount() {
        return IconsHelper.getCount();
    }

    public Object getItem(int position) {
        // The position itself serves as both item and id, matching IconsHelper's index-based
        // lookups.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a fresh ImageView.
        ImageView imageView = new ImageView(mContext);

        imageView.setImageResource(IconsHelper.getIconImage(position));
        imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(mGalleryItemBackground);

        return imageView;
    }

    private Context mContext;
    private int mGalleryItemBackground;
}
