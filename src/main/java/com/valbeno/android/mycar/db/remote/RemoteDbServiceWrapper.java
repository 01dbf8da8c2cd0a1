/*
 * Implements RemoteDb by sending intents to RemoteDbService. Construction sends the init request
 * and enable sends the enable request with the flag. Every other method does nothing, reports zero
 * modifications, and reports inactive and not syncing.
 */
package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;

public class RemoteDbServiceWrapper implements RemoteDb {

    public RemoteDbServiceWrapper() {
        // Each construction sends a start request; the service's handler sleeps five seconds on
        // its background thread, then obtains the Firestore instance.
        RemoteDbService.init(MyCarsApplication.getAppContext());
    }

    @Override
    public void delete(EntityType entityType, String remoteKey) {

    }

    @Override
    public void deleteByCar(EntityType entityType, String remoteCarKey) {

    }

    @Override
    public void deleteByEventCode(EntityType entityType, String eventCode) {

    }

    @Override
    public void enable(boolean newValue) {
        RemoteDbService.enable(MyCarsApplication.getAppContext(), newValue);
    }

    @Override
    public void resetAll() {

    }

    @Override
    public void forceResync() {

    }

    @Override
    public long getModifsCount() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false ;
    }

    @Override
    public boolean isSynchInProgress() {
        return false;
    }

    @Override
    public void insert(EntityType entityType, RemoteVO vo) {

    }

    @Override
    public void update(EntityType entityType, RemoteVO vo) {

    }

}
