/*
 * Operations to request a cloud backup, ask for a restore, and import restored data.
 */
package com.valbeno.android.mycar.backup;

import android.content.Context;

public interface OnlineBackupManager {

    public void backup(Context appCtx);

    public void requestRestore(Context appCtx);

    public void restore(Context appCtx);
}
