/*
 * Uploads all local data to the remote database on a worker thread while a blocking progress
 * dialog is shown. When the upload finishes, it dismisses the dialog and broadcasts a data change
 * so screens reload.
 */
package com.valbeno.android.mycar.db.remote;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.impl.CarDataChange;

/**
 * Asynchronous task to push all local data to the remote database.
 */
public class PushAllLocalTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog dialog;
	private final Context ctx;

	public PushAllLocalTask( Context ctx ) {
		this.ctx = ctx;
	}

    @Override
    protected Void doInBackground(Void... args) {
    	// Runs off the UI thread; RemoteDbUtil opens and closes its own writable adapter built
    	// from ctx.
    	RemoteDbUtil.pushAllLocalData(ctx);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (null != dialog) {
        	dialog.dismiss();
        }
        // force reload
        MyCarDbAdapter.notifyDataChange(new CarDataChange(0));
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it before the
        // push ends.
        dialog = ProgressDialog.show(ctx, null, ctx.getText(R.string.data_sync), true, false);
    }

}
