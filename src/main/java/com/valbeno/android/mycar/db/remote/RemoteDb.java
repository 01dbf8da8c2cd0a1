package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;

/**
 * Interface that defines the features to be implemented for using a
 * remote database.<br>
 */
public interface RemoteDb {

	/**
	 * Enables or disables the data sync feature.
	 * 
	 * @param newValue enabled or disabled.
	 */
	public void enable( boolean newValue );
	
	/**
	 * Deletes all local and remote data.
	 */
	public void resetAll();
	
	/**
	 * Forces a synchronization.
	 */
	public void forceResync();
	
	/**
	 * Get the total number of modifications.
	 * 
	 * @return modifications count.
	 */
	public long getModifsCount();
	
	/**
	 * Checks if the remote sync feature is active.
	 * 
	 * @return true when the Sync is active or false if inactive.
	 */
	public boolean isActive();

	/**
	 * Checks if a synchronization is in progress.
	 * 
	 * @return true when the synchronization is in progress or false if not.
	 */
	public boolean isSynchInProgress();

	/**
	 * Inserts the entity VO.
	 * 
	 * @param entityType entity type
	 * @param vo entity value object
	 */
	public void insert( EntityType entityType, RemoteVO vo );
	
	/**
	 * Updates the entity VO.
	 * 
	 * @param entityType entity type
	 * @param vo entity value object
	 */
	public void update( EntityType entityType, RemoteVO vo );

	/**
	 * Deletes the entity.
	 * 
	 * @param entityType entity type
	 * @param remoteKey remote key
	 */
	public void delete( EntityType entityType, String remoteKey );
	
	/**
	 * Deletes all entities related to a car.
	 * 
	 * @param entityType entity type
	 * @param remoteCarKey remote car key
	 */
	public void deleteByCar(EntityType entityType, String remoteCarKey );
	
	/**
	 * Deletes calculated Reminder Events based on an event code.
	 * 
	 * @param entityType entity type
	 * @param eventCode event code
	 */
	public void deleteByEventCode(EntityType entityType, String eventCode );

}
