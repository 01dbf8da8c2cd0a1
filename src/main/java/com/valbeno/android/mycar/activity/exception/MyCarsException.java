package com.valbeno.android.mycar.activity.exception;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;

import java.util.Arrays;

/**
 * Business error whose message is a string resource formatted with arguments.
 */
public class MyCarsException extends Exception {

    private final int messageId;
    private final Object[] args;

    /**
     * The args fill the placeholders of string messageId, in order.
     */
    public MyCarsException(int messageId, Object... args) {
        this.messageId = messageId;
        this.args = args;
    }

    public String getMessage(Context context) {
        return context.getString(messageId, args);
    }

    @Override
    public String getMessage() {
        // Without an application context, the message falls back to class name plus args, e.g.
        // NoRefuelDateException[myCar].
        Context context = MyCarsApplication.getAppContext();
        return context != null ? getMessage(context) : getClass().getSimpleName() + Arrays.toString(args);
    }

    /**
     * Shows the message as a toast and, when given, focuses the field and flags it with the message.
     */
    public void toast(Context context, TextView field) {
        String message = getMessage(context);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        if (field != null) {
            field.requestFocus();
            field.setError(message);
        }
    }
}
