/*
 * Spinner adapter whose rows show an icon, read from the "Icon" key of each data map as an
 * ImageData holding either a bitmap or a drawable resource id. The view binder handles the
 * drop-down rows that SimpleAdapter builds, while the overridden getView inflates
 * icon_spinner_view for the closed spinner. Both prefer the bitmap and fall back to the resource
 * id.
 */
package com.valbeno.android.mycar.activity.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.valbeno.android.mycar.activity.R;

import java.util.List;
import java.util.Map;

public class ImageSpinnerAdapter extends SimpleAdapter {

    private LayoutInflater mInflater;
    /**
     * Same list handed to SimpleAdapter, kept so that ImageData can be read by position.
     */
    private List<Map<String, ImageData>> dataReceived;

    public ImageSpinnerAdapter(Context context, List<Map<String, ImageData>> data,
                               int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        dataReceived = data;
        mInflater = LayoutInflater.from(context);
        // Every bound value is cast to ImageData and every target view to ImageView, so the
        // from/to mapping must pair only ImageData values with ImageViews; returning true skips
        // SimpleAdapter's default binding.
        setViewBinder(new ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                ImageData image = (ImageData) data;
                Bitmap bm = image.image;
                ImageView v = (ImageView) view;
                if (bm != null) {
                    v.setImageBitmap(bm);
                } else {
                    v.setImageResource(image.iconImageId);
                }
                return true;
            }
        });

    }

    /**
     * Get the image data.
     */
    public ImageData getImageData(int position) {
        // A position past the end yields an empty ImageData with a null bitmap, id 0 and a null
        // name. For example, size 3 and position 3 fails 3 >= 4.
        if (dataReceived.size() >= (position + 1)) {
            return dataReceived.get(position).get("Icon");
        }
        return new ImageData();
    }

    /**
     * Shows the icon of the item at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; only a null convertView is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.icon_spinner_view, null);
        }

        ImageData image = dataReceived.get(position).get("Icon");
        if (image.image != null) {
            ImageView v = (ImageView) convertView.findViewById(R.id.image);
            v.setImageBitmap(image.image);
        } else {
            ImageView v = (ImageView) convertView.findViewById(R.id.image);
            v.setImageResource(image.iconImageId);
        }

        return convertView;
    }

    /**
     * Picture for one row: the bitmap when set, otherwise iconImageId; carName is not read in this
     * adapter.
     */
    static public class ImageData {
        public Bitmap image;
        public int iconImageId;
        public String carName;
    }
}
