/*
 * Single-choice wizard page whose title is a string resource resolved through the given context,
 * which the page also keeps.
 */
package com.valbeno.android.mycar.wizard.model;

import android.content.Context;

import com.valbeno.android.mycar.model.CarVO;

class CarSettingsChoicePage extends SingleFixedChoicePage {

    protected CarVO Car;
    private Context mContext;

    public CarSettingsChoicePage(Context context, ModelCallbacks callbacks, int title) {
        super(callbacks, context.getString(title));
        mContext = context;
    }

}
