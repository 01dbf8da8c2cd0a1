package com.valbeno.android.mycar.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.location.LocationAddress;
import com.valbeno.android.mycar.location.LocationProvider;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.utils.ConverterUtils;

/**
 * Location details and support of location update.
 */
public class LocationView extends LinearLayout {

   private final TextView mAccuracy;

   private final TextView mAddressView;

   private final TextView mAltitude;

   private Activity mActivity;

   private View mAltitudeRow;

   private Address mAddress;

   private LocationImpl mLocation;

   private final TextView mLatLong;

   private boolean mLocationPermissionOK = false;

   private final ImageButton mUpdateLocationButton;

   private final ImageButton mUpdateAddressButton;

   // Handler of incoming messages.
   private final Handler mLocationHandler = new Handler(Looper.getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 1) {
            Bundle bundle = msg.getData();
            String addressString = bundle.getString("address");
            mAddressView.setText(addressString);
         }
      }
   };

   /**
    * Constructor.
    * 
    * @param context
    *           Context for this view.
    */
   public LocationView(final Context context) {
      this(context, null);
   }

   /**
    * Constructor.
    * 
    * @param context
    *           Context for this view.
    * @param attrs
    *           Attributes of the view.
    */
   public LocationView(final Context context, final AttributeSet attrs) {
      super(context, attrs);

      LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mInflater.inflate(R.layout.location_view, this, true);

      mAddressView = (TextView) findViewById(R.id.address);
      mAccuracy = (TextView) findViewById(R.id.accuracy);
      mAltitude = (TextView) findViewById(R.id.altitude);
      mLatLong = (TextView) findViewById(R.id.latlng);
      mUpdateLocationButton = (ImageButton) findViewById(R.id.find_location);
      mUpdateAddressButton = (ImageButton) findViewById(R.id.find_address);
      mAltitudeRow = findViewById(R.id.altitude_row);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isInEditMode() {
      // Always false, so this view inflates and binds its children even where a layout tool would
      // report edit mode.
      return false;
   }

   /**
    * Checks for location permission.
    */
   private void checkPermissions() {
      // mActivity must already be set by addWidgetWatchers; the result is stored and read by the
      // click listeners.
      mLocationPermissionOK = PermissionManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mActivity,
            MyCarsConstants.REQUEST_ACCESS_FINE_LOCATION);
   }

   /**
    * Add textviews to widgetwacher of this activity.
    * 
    * @param editActivity
    *           Edit activity.
    */
   public void addWidgetWatchers(final MyCarsEditActivity editActivity) {
      editActivity.addWidgetWatcher(mAddressView);
      editActivity.addWidgetWatcher(mAccuracy);
      editActivity.addWidgetWatcher(mAltitude);
      editActivity.addWidgetWatcher(mLatLong);
      // The activity is kept for the permission check made on each button click.
      mActivity = editActivity;
   }

   /**
    * Shows or hides the location block and the address row.
    * 
    * @param valid
    *           Set to true to show the location block.
    * @param parsingAddress
    *           Set to true to show the address row.
    */
   public void enableDetails(final boolean valid, final boolean parsingAddress) {

      View locationBlock = findViewById(R.id.location_block);
      if (valid) {
         locationBlock.setVisibility(View.VISIBLE);
      } else {
         locationBlock.setVisibility(View.GONE);
      }

      View addressBlock = findViewById(R.id.address_row);
      if (parsingAddress) {
         addressBlock.setVisibility(View.VISIBLE);
      } else {
         addressBlock.setVisibility(View.GONE);
      }
   }

   /**
    * Enables update by updating the enabling state of the update buttons.
    * 
    * @param isEnabled
    *           {@code boolean} true for enabling
    */
   public void enableLocationUpdate(final boolean isEnabled) {
      mUpdateLocationButton.setEnabled(isEnabled);
      mUpdateAddressButton.setEnabled(isEnabled);
   }

   /**
    * @return Button updating address.
    */
   public ImageButton getAddressUpdateButton() {
      return mUpdateAddressButton;
   }

   public double getLatitude() {
      // Returns 0.0 when no location is held, which cannot be told apart from a real latitude of
      // 0.
      return mLocation != null ? mLocation.getLatitude() : 0.0;
   }

   /**
    * @return Address view.
    */
   public TextView getLocationAddressTextView() {
      return mAddressView;
   }

   /**
    * @return Button getting location.
    */
   public ImageButton getLocationUpdateButton() {
      return mUpdateLocationButton;
   }

   public double getLongitude() {
      // Returns 0.0 when no location is held.
      return mLocation != null ? mLocation.getLongitude() : 0.0;
   }

   /**
    * Initializes onclick listener.
    * 
    * @param locationProvider
    *           Location provider.
    */
   public void initUpdateLocationListener(final LocationProvider locationProvider) {
      mUpdateLocationButton.setOnClickListener(view -> {
         // check permissions at this time
         checkPermissions();
         if (mLocationPermissionOK) {
            locationProvider.updateLocation(LocationView.this);
         }
      });

      mUpdateAddressButton.setOnClickListener(view -> {
         // check permissions at this time
         checkPermissions();
         if (mLocationPermissionOK) {
            locationProvider.updateLocationAndAddress(LocationView.this);
         }
      });
   }

   /**
    * Fills address fields with details. Must be called in UI thread.
    * 
    * @param locationAddress
    *           Location address got from geocoader.
    * @param context
    *           Context.
    */
   public void updateAddress(final LocationAddress locationAddress, final Context context) {
      // Without an address the view and the button states stay unchanged.
      if (locationAddress == null || locationAddress.getAddress() == null) {
         return;
      }
      // set address
      mAddress = locationAddress.getAddress();

      // The address text goes through the handler so the address view is set on the main looper.
      Message message = Message.obtain();
      message.setTarget(mLocationHandler);
      if (locationAddress.getAddress() != null) {
         message.what = 1;
         Bundle bundle = new Bundle();
         bundle.putString("address", locationAddress.getAddressText(context));
         message.setData(bundle);
      } else {
         message.what = 0;
      }
      message.sendToTarget();

      // Requires a location set earlier by updateLocation or voToWidget; with mLocation null this
      // throws NullPointerException.
      mLocation.setCountry(mAddress.getCountryName());
      mLocation.setStreet(locationAddress.getStreet());
      mLocation.setLocality(locationAddress.getLocalityFull());
      enableLocationUpdate(true);
   }

   /**
    * Fills location fields with details. Must be called in UI thread.
    * 
    * @param location
    *           New location from location provider.
    */
   public void updateLocation(final Location location) {
      // Created on first use; later updates reuse the same instance rather than replacing it.
      if (mLocation == null) {
         mLocation = new LocationImpl();
      }
      LocationImpl.parseAndroidLocation(mLocation, location);
      // Shown as the raw float string, unlike voToWidget, which formats it with
      // formatUserAccuracy.
      mAccuracy.setText(Float.valueOf(location.getAccuracy()).toString());

      // Shown whenever the fix reports an altitude, including 0 or negative values.
      if (location.hasAltitude()) {
         mAltitudeRow.setVisibility(VISIBLE);
         mAltitude.setText(ConverterUtils.formatUserAltitude(location.getAltitude(), true));
      } else {
         mAltitudeRow.setVisibility(GONE);
      }
      mLatLong.setText(location.getLatitude() + "/" + location.getLongitude());
      enableLocationUpdate(true);
   }

   /**
    * Fills location fields with details. Must be called in UI thread.
    * 
    * @param location
    *           Location data.
    * @param context
    *           Context required for formatting.
    */
   public void voToWidget(final LocationImpl location, final Context context) {
      if (location == null) {
         return;
      }
      // Replaces any location held from an earlier update.
      mLocation = new LocationImpl(location);
      mAccuracy.setText(ConverterUtils.formatUserAccuracy(location.getAccuracy(), true));
      mLatLong.setText(location.getLatitude() + "/" + location.getLongitude());

      // A stored altitude of 0 or less hides the row, unlike updateLocation, which uses
      // hasAltitude.
      if (location.getAltitude() > 0) {
         mAltitudeRow.setVisibility(VISIBLE);
         mAltitude.setText(ConverterUtils.formatUserAltitude(location.getAltitude(), true));
      } else {
         mAltitudeRow.setVisibility(GONE);
      }
      mAddressView.setText(location.getAddressText(context));
   }

   /**
    * Sets the widget values into the location vo.
    * 
    * @param location
    *           Location data.
    */
   public void widgetToVo(final LocationImpl location) {
      // Without a held location the target gets zeros and nulls, including id 0.
      location.setAccuracy(mLocation == null ? 0 : mLocation.getAccuracy());
      location.setLatitude(mLocation == null ? 0 : mLocation.getLatitude());
      location.setLongitude(mLocation == null ? 0 : mLocation.getLongitude());
      location.setAltitude(mLocation == null ? 0 : mLocation.getAltitude());
      location.setCountry(mLocation == null ? null : mLocation.getCountry());
      location.setLocality(mLocation == null ? null : mLocation.getLocality());
      location.setStreet(mLocation == null ? null : mLocation.getStreet());
      location.setId(mLocation == null ? 0 : mLocation.getId());
   }
}
