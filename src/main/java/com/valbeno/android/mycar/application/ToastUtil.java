package com.valbeno.android.mycar.application;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsApplication;

/**
 * Shows a custom-layout toast for an activity.
 */
public class ToastUtil {
    /**
     * Show a long custom Toast with the message
     *
     * @param activity     the current activity
     * @param message      the message to display
     * @param rootResId    the id of the root view
     */
    public static void showCustomToast(final Activity activity,
                                       final String message,
                                       final int rootResId) {
        // Getting the toast layout
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) activity.findViewById(rootResId));
        // Setting the message
        final TextView textView = (TextView) layout.findViewById(R.id.custom_toast_message);
        textView.setText(message);

        // Show the toast
        final Toast toast = new Toast(MyCarsApplication.getAppContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
