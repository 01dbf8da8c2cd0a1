package com.valbeno.android.mycar.db.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valbeno.android.mycar.db.remote.firestore.FirestoreDb;

public class RemoteDbService extends Service {
    private static final String ACTION_INIT = "com.valbeno.android.mycar.db.remote.action.INIT";
    private static final String ACTION_ENABLE = "com.valbeno.android.mycar.db.remote.action.ENABLE";


    public static void enable(Context context, boolean newValue) {
        Intent intent = new Intent(context, RemoteDbService.class);
        intent.setAction(ACTION_ENABLE);
        intent.putExtra("enableDataSync", newValue);
        context.startService(intent);
    }

    public static void init(Context context) {
        Intent intent = new Intent(context, RemoteDbService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Waits 5 seconds, then initializes the Firestore instance and applies an enable request.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // ignored
            }

            FirestoreDb remoteDb = FirestoreDb.getInstance();
            Intent intent = (Intent) msg.obj;
            if (intent != null && ACTION_ENABLE.equals(intent.getAction())) {
                remoteDb.enable(intent.getBooleanExtra("enableDataSync", false));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("RemoteDbService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "service done", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();

        // For each start request, send a message carrying the start ID
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }
}
