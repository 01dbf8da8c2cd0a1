package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;

/**
 * Null implementation of the interface {@link RemoteDb}.<br>
 * All methods in this implementation do nothing.
 */
public class NullRemoteDb implements RemoteDb {

	@Override
	public void enable( boolean newValue ) { }

	@Override
	public void resetAll() { }

	@Override
	public void forceResync() { }

	@Override
	public long getModifsCount() { return 0; }

	/**
	 * Reporting inactive is what makes RemoteDbHelper skip forwarding every insert, update and
	 * delete to this instance.
	 */
	@Override
	public boolean isActive() { return false; }

	@Override
	public boolean isSynchInProgress() { return false; }

	@Override
	public void insert( EntityType entityType, RemoteVO vo ) { }

	@Override
	public void update( EntityType entityType, RemoteVO vo ) { }

	@Override
	public void delete( EntityType entityType, String remoteKey ) { }

	@Override
	public void deleteByCar( EntityType entityType, String remoteKey ) { }

	@Override
	public void deleteByEventCode( EntityType entityType, String remoteKey ) { }

}
