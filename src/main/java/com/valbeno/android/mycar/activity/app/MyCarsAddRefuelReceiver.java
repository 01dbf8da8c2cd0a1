/*
 * Turns a broadcast carrying fuel details into a launch of RefuelItemActivity. The four extras
 * fuel_station, fuel_price, fuel_type and fuel_subtype are read from the incoming intent and
 * copied one to one onto the launch intent. When the broadcast has no extras at all, the error is
 * logged and no activity is started.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valbeno.android.mycar.activity.RefuelItemActivity;

public class MyCarsAddRefuelReceiver extends BroadcastReceiver {
	private static final String TAG = "MyCarsAddRefuelReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Add Refuel Receiver");
		Intent intentLaunch = new Intent(context, RefuelItemActivity.class);
		// A receiver's context is not an activity, so startActivity from here needs the new-task
		// flag.
		intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle b = intent.getExtras();
		if (b == null) {
			Log.e(TAG, "No intent extras to read!");
		} else {
			String fuelStation = b.getString("fuel_station");
			// A missing price becomes 0. Missing strings come back as null and are forwarded as
			// null.
			double fuelPrice = b.getDouble("fuel_price", 0);
			String fuelType = b.getString("fuel_type");
			String fuelSubtype = b.getString("fuel_subtype");

			Log.i(TAG, "Fuel station: " + fuelStation);
			Log.i(TAG, "Fuel price: " + fuelPrice);
			Log.i(TAG, "Fuel type: " + fuelType);
			Log.i(TAG, "Fuel subtype: " + fuelSubtype);
			
			intentLaunch.putExtra("fuel_station", fuelStation);
			intentLaunch.putExtra("fuel_price", fuelPrice);
			intentLaunch.putExtra("fuel_type", fuelType);
			intentLaunch.putExtra("fuel_subtype", fuelSubtype);
			
			context.startActivity(intentLaunch);
		}
	}
}
