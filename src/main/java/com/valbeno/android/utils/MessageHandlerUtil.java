package com.valbeno.android.utils;

import android.os.Handler;
import android.os.Message;

public class MessageHandlerUtil {

    public static final int MSG_INFO = 202;

    /** Sends <code>obj</code> with the code <code>what</code> to the handler; does nothing without handler. */
    public static void pushMessage(Handler handler, Object obj, int what) {
        if (handler != null) {
            // obtainMessage takes a pooled Message with obj as msg.obj. sendToTarget queues it on
            // the handler's own thread.
            Message msg = handler.obtainMessage(what, obj);
            msg.sendToTarget();
        }
    }

    public static void pushMessageInfo(Handler handler, String info) {
        pushMessage(handler, info, MSG_INFO);
    }
}
