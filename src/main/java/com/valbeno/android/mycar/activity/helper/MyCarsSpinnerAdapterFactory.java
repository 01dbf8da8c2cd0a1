/*
 * Creates ArrayAdapters for spinners from a list, an array, a string-array resource or business
 * keys. All of them share one item layout and the drop-down layout supplied by the API manager.
 */
package com.valbeno.android.mycar.activity.helper;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.model.BusinessKey;

import java.util.ArrayList;
import java.util.List;

public class MyCarsSpinnerAdapterFactory {

    public static <T> ArrayAdapter<T> createArrayAdapter(Context context, List<T> strings) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, getTextViewResourceId(), strings);
        adapter.setDropDownViewResource(getDropDownViewResource());
        return adapter;
    }

    public static ArrayAdapter<CharSequence> createArrayAdapter(Context context, CharSequence[] strings) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, getTextViewResourceId(), strings);
        adapter.setDropDownViewResource(getDropDownViewResource());
        return adapter;
    }

    /**
     * A blank string takes position 0, followed by each item's business key, so the item at list
     * index n appears at spinner position n+1.
     */
    public static ArrayAdapter<String> createArrayAdapterFromBK(Context context, List<? extends BusinessKey> businessKeyItems) {
        List<String> desc = new ArrayList<>();
        desc.add("");
        for (BusinessKey item : businessKeyItems) {
            desc.add(item.getBK());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, getTextViewResourceId(), desc);
        adapter.setDropDownViewResource(getDropDownViewResource());
        return adapter;
    }

    public static ArrayAdapter<CharSequence> createArrayAdapterFromResource(Context context, int res) {
        // Items come from the string-array resource res.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, res, getTextViewResourceId());
        adapter.setDropDownViewResource(getDropDownViewResource());
        return adapter;
    }

    /**
     * Requested from the API manager on every call rather than stored.
     */
    private static int getDropDownViewResource() {
        return AndroidAPIManagerFactory.getAPIManager().getDropDownViewResource();
    }

    /**
     * The drop-down item layout also serves as the closed spinner's view.
     */
    private static int getTextViewResourceId() {
        return R.layout.support_simple_spinner_dropdown_item;
    }
}
