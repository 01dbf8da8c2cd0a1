/*
 * Fills a payment-method spinner from the stored "PaymentMethod" enum values, with an empty entry
 * placed first. It can also wire a button that opens the enum list screen for a result. The
 * overload that takes a value fills the adapter before it selects that value, because selecting
 * needs the entries to be present.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.valbeno.android.mycar.activity.EnumListActivity;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.utils.SpinnerUtils;

public class PaymentMethodHelper {

    /**
     * Request code used when the enum list is launched; the caller's result handling must match
     * this value to tell the payment-method result apart from others.
     */
    public static final int PAYMENT_METHOD_DIALOG_ID = 5800;

    public static void initPaymentMethodSpinner(final Activity ctx, final View view, MyCarsSpinner spinner, ImageButton button) {
        final ArrayAdapter myAdap = MyCarsSpinnerAdapterFactory.createArrayAdapter(ctx, EnumDao.getEnumsStringWithEmptyValue(ctx, "PaymentMethod"));
        spinner.setAdapter(myAdap);

        // The button is optional: with null, only the spinner is filled and nothing can open the
        // enum editor.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    EnumListActivity.startActivityForResult(ctx, view, EnumListActivity.ListEnumType.PAYMENT_METHOD, PAYMENT_METHOD_DIALOG_ID);
                }
            });
        }
    }

    public static void initPaymentMethodSpinner(final Activity ctx, final View view, MyCarsSpinner spinner, ImageButton button, String value) {
        initPaymentMethodSpinner(ctx, view, spinner, button);
        SpinnerUtils.setSpinnerPosition(ctx, value, spinner, "PaymentMethod");
    }

    /**
     * Selects an entry on a spinner that is already filled; it uses the same "PaymentMethod" key
     * as the fill step.
     */
    public static void setSpinnerPosition(Context context, String value, MyCarsSpinner spinner) {
        SpinnerUtils.setSpinnerPosition(context, value, spinner, "PaymentMethod");
    }
}
