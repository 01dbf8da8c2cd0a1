/*
 * Shows one chart point at a time in a dialog and loads the record behind it (refuel, service,
 * bill or trip) from the database by the point's id. The caller passes a RawData list, a start
 * index and a chart entity. The next and previous buttons move mIndex around that list with
 * wraparound. displayEntity uses getEntity to pick the record kind and dispatches to one display
 * method. Each display method opens a readable adapter, fills a shared set of text views, hides
 * the views it does not use and closes the adapter in a finally block. onResume redraws the point,
 * so edits made on the launched edit screen show up on return.
 */
package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.MyCarsDialogActivity;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.chart.ChartEntityE;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.StringUtils;

import java.util.List;

public class GraphZoomItemActivity extends MyCarsDialogActivity{
	
	/**
	 * Extra keys shared with the launching screen; ID_INDEX is both read at start and returned in
	 * the result.
	 */
	public static final String IDS_TABLE = "idsTable";
	public static final String ID_INDEX = "idIndex";
	public static final String CHART_ENTITY = "chartEntity";
	// Edit screens by ChartEntityE: refuel, service, bill, trip
	private static final Class<?>[] EDIT_ACTIVITIES = {RefuelItemActivity.class, ServiceItemActivity.class,
			BillEditActivity.class, TripEditActivity.class};

	/**
	 * One layout serves every record kind, so these views are reused: for services and costs,
	 * mDistance holds an odometer or bill type and mFuelQuantity holds the cost.
	 */
	private TextView mDate, mCarName, mDistance, mFuelQuantity, mFuelPrice, mFuelQuantity2, mFuelPrice2, mFuelEfficiency, mNote;	
	/**
	 * Position of the shown point inside mRawData; it is kept within 0 to size-1 by the navigation
	 * buttons.
	 */
	private int mIndex;
	private RawData mRawData;
	/**
	 * Static, so when a launch has no extras the value left by an earlier instance, or REFUEL at
	 * first, stays in effect.
	 */
	private static ChartEntityE mChartEntity = ChartEntityE.REFUEL;
	private PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_zoom_refuel_item);
		
		MyCarTracker.getInstance().trackPageView("/graphRefuelZoom");

        mDate = (TextView) findViewById(R.id.date);
        mCarName = (TextView) findViewById(R.id.name);
        mDistance = (TextView) findViewById(R.id.distance);
        mFuelQuantity = (TextView) findViewById(R.id.fuelQuantity);
        mFuelPrice = (TextView) findViewById(R.id.fuelPrice);
        mFuelQuantity2 = (TextView) findViewById(R.id.fuelQuantity2);
        mFuelPrice2 = (TextView) findViewById(R.id.fuelPrice2);
        mFuelEfficiency = (TextView) findViewById(R.id.fuelEfficiency);        
        mNote = (TextView) findViewById(R.id.note);        
        
        // Without extras, mIndex stays 0 and mRawData stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {      	
        	mIndex = extras.getInt(ID_INDEX);
        	mRawData = (RawData) extras.getSerializable(IDS_TABLE);
        	mChartEntity = (ChartEntityE) extras.getSerializable(CHART_ENTITY);
        }

        Button button = (Button) findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Intent i = new Intent();
            	i.putExtra(ID_INDEX, mIndex);
            	// Result code 100 carries the index of the last shown point back to the caller, so
            	// it can follow the navigation done here.
            	setResult(100, i);
      	        finish();		        	        	
            }
        });
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Wraps forward: with 5 items, index 4 goes to 0.
            	if (mIndex == mRawData.getSize()-1){
            		mIndex = 0;
            	}
            	else{
            		mIndex++;
            	}
            	displayEntity();
            }
        });      
        
        ImageButton previousButton = (ImageButton) findViewById(R.id.previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Wraps backward: with 5 items, index 0 goes to 4.
            	if (mIndex == 0){
            		mIndex = mRawData.getSize()-1;
            	}
            	else{
            		mIndex--;
            	}
            	
            	displayEntity();
            }
        });
        
		Button editButton = (Button) findViewById(R.id.edit);
		final Activity activity = this;
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The edit screen is picked by the ordinal of the resolved entity, so a mixed
				// RECORD_TYPE chart opens the right editor for each point.
				Intent i = new Intent(activity, EDIT_ACTIVITIES[getEntity().ordinal()]);
				i.putExtra(BaseColumns._ID, mRawData.getItem(mIndex).getId());
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws on every resume, not only in onCreate, so values changed on the edit screen are
		// reloaded from the database.
		displayEntity();
	}
	
	/**
	 * For a RECORD_TYPE chart the kind is read from the current point; a point with mRecordType 3
	 * gives values()[2].
	 */
	private ChartEntityE getEntity() {
		// RECORD_TYPE charts tell each point's type: 1 refuel, 2 service, 3 bill, 4 trip
		return ChartEntityE.RECORD_TYPE.equals(mChartEntity)
				? ChartEntityE.values()[mRawData.getItem(mIndex).mRecordType - 1] : mChartEntity;
	}

	private void displayEntity(){
		ChartEntityE entity = getEntity();
		// SERVICE gets its own view and BILL and TRIP share the cost view; any other kind, REFUEL
		// included, falls to the refuel view.
		if (ChartEntityE.SERVICE.equals(entity)){
			displayService();
		}
		else if (ChartEntityE.BILL.equals(entity) || ChartEntityE.TRIP.equals(entity)){
			displayCost(entity);
		}
		else{
			displayRefuel();
		}
	}

	private void displayCost(ChartEntityE entity) {
		MyCarDbAdapter db = new MyCarDbAdapter(this);
		try {
			db.openReadable();
			long id = mRawData.getItem(mIndex).getId();
			// A trip lookup is made whenever no bill was loaded, with the same id, so a BILL point
			// whose bill is missing tries the trips table.
			BillVO bill = ChartEntityE.BILL.equals(entity) ? BillsDao.getBill(db, id) : null;
			Trip trip = bill == null ? TripDao.getTrip(db, id) : null;
			if (bill == null && trip == null) {
				// When nothing is found the views keep the previous point's values; the finally
				// block still closes the adapter.
				return;
			}
			mDate.setText(bill != null ? bill.getDateUser() : trip.getStartDateUser());
			mCarName.setText(bill != null ? bill.getCarName(db) : trip.getCarName(db));
			// For a trip this becomes an odometer range such as "1200 - 1350".
			mDistance.setText(bill != null ? bill.getBillType() : trip.getStartOdometerUser() + " - " + trip.getEndOdometerUser());
			Amount cost = bill != null ? bill.getCostAmount() : trip.getCostAmount();
			mFuelQuantity.setText(cost.getValueDefCurrencyNumber() + " " + prefsHolder.getDefaultCurrency());
			String note = bill != null ? bill.getNote() : trip.getNote();
			mNote.setText(note);
			mNote.setVisibility(StringUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
			mFuelEfficiency.setText("");
			// Views that have no meaning for a cost are hidden; the refuel and service views set
			// their own visibility again when shown.
			for (int view : new int[]{R.id.fuelPrice, R.id.fuelQuantity2, R.id.fuelPrice2, R.id.fuelStation}) {
				findViewById(view).setVisibility(View.GONE);
			}
		} finally {
			db.close();
		}
	}

	private void displayRefuel() {
		MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(this);
		try{
            myCarDbAdapter.openReadable();
            
            RefuelItemVO r = RefuelDao.getRefuel(myCarDbAdapter, mRawData.getItem(mIndex).getId());
            
            if (r != null){
            	String distanceUnit = PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
				mDate.setText(r.getRefuelDateUser());
				mCarName.setText(r.getCarName());
				
				StringBuilder msg = new StringBuilder();
				msg.append(r.getDistanceUser()); msg.append(' ');msg.append(distanceUnit);
				mDistance.setText(msg.toString());					
				
				// This text is replaced or hidden by the next displayWidgetWithUnit call.
				mFuelQuantity.setText(msg.toString());
				String quantityUnit = getString(r.getFuelType().getQuantityUnitShortTextId());
				String priceUnit = r.getFuelType().getFuelPriceUnitText(this);
				// Each optional value is shown with its unit only when present, so a refuel
				// without a second quantity or price hides those rows.
				displayWidgetWithUnit(r.getQuantityUser(), quantityUnit, mFuelQuantity);
				displayWidgetWithUnit(r.getQuantity2User(), quantityUnit, mFuelQuantity2);
				displayWidgetWithUnit(r.getPrice(), priceUnit, mFuelPrice);
				displayWidgetWithUnit(r.getPrice2(), priceUnit, mFuelPrice2);				
				
				// refuel type 0 shows the fuel efficiency, other types show their name
				if (r.getRefuelTypeValue() == 0){
					if (!StringUtils.isEmpty(r.getFuelEfficiencyUser())){
						String fuelEfficiencyUser = r.getFuelEfficiencyUser();
						String fuelEfficiencyUnitText = r.getFuelType().getFuelEfficiencyUnitText(this, r.getCarDistanceUnit());
						mFuelEfficiency.setText(fuelEfficiencyUser+" "+fuelEfficiencyUnitText);
						mFuelEfficiency.setVisibility(View.VISIBLE);
						
					}else{
						mFuelEfficiency.setVisibility(View.GONE);
					}
				}
				else{
					String[] strings = getResources().getStringArray(R.array.refuelType);
					// For a non-zero refuel type, its value indexes the refuelType string array
					// directly.
					String refuelType = strings[r.getRefuelTypeValue()];
					mFuelEfficiency.setText(""+refuelType);
					mFuelEfficiency.setVisibility(View.VISIBLE);
				}
            	
				
				if (!StringUtils.isEmpty(r.getNote())){
					mNote.setText(r.getNote());
					mNote.setVisibility(View.VISIBLE);
				}
				else{
					mNote.setVisibility(View.GONE);
				}
				
				TextView fuelStation = (TextView) findViewById(R.id.fuelStation);
				StringBuilder fuelStationMsg = new StringBuilder();
				// Station and subtype are joined as "station / subtype"; with only one of them
				// set, no separator is added, and with neither the row is hidden.
				if (!StringUtils.isEmpty(r.getFuelStation())){
					fuelStationMsg.append(r.getFuelStation());
				}
				if (!StringUtils.isEmpty(r.getFuelSubtype())){
					if (fuelStationMsg.length() > 0){
						fuelStationMsg.append(" / ");
					}
					fuelStationMsg.append(r.getFuelSubtype());
				}
				fuelStation.setText(fuelStationMsg);
				if (fuelStation.getText().length() == 0){
					fuelStation.setVisibility(View.GONE);
				}
				else{
					fuelStation.setVisibility(View.VISIBLE);
				}
				
			}
		}finally{
			myCarDbAdapter.close();
		}
	}

	/**
	 * Shows value and unit joined by a space, for example "42.5" and "l" give "42.5 l"; an empty
	 * value hides the widget instead.
	 */
	private void displayWidgetWithUnit(String value, String valueUnit, TextView widget) {
		if (!StringUtils.isEmpty(value)){
			widget.setText(value+" "+valueUnit);
			widget.setVisibility(View.VISIBLE);
		}
		else{
			widget.setVisibility(View.GONE);
		}
	}

	private void displayService() {
		MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(this);
		try{
            myCarDbAdapter.openReadable();
            
            // Uses the same adapter for the car name and the category query below, so all reads
            // happen before the finally block closes it.
            ServiceRecordVO r = ServicesDao.getServiceRecord(myCarDbAdapter, mRawData.getItem(mIndex).getId());
            
            if (r != null){
            	String distanceUnit = PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
				mDate.setText(r.getDateUser());
				mCarName.setText(r.getCarName(myCarDbAdapter));
				
				String odometerUser = r.getOdometerUser();
				mDistance.setText(odometerUser + " " + distanceUnit);
				
				// The cost is shown as a number in the user's default currency.
				double dbCost = r.getCostAmount().getValueDefCurrencyNumber();
				String defaultCurrency = prefsHolder.getDefaultCurrency();
				mFuelQuantity.setText(dbCost + " " + defaultCurrency);
				
				
				if (!StringUtils.isEmpty(r.getNote())){
					mNote.setText(r.getNote());
					mNote.setVisibility(View.VISIBLE);
				}
				else{
					mNote.setVisibility(View.GONE);
				}
				
				// Services have no price or second quantity, so these rows are hidden.
				mFuelPrice.setVisibility(View.GONE);
				mFuelQuantity2.setVisibility(View.GONE);
				mFuelPrice2.setVisibility(View.GONE);
				
				StringBuilder msg = new StringBuilder();
				List<ServiceCategoryVO> categs = ServicesDao.getServiceCategoriesByServiceRecordId(myCarDbAdapter, r.getId());
				// Each category name goes on its own line, and a newline follows the last one too;
				// the fuel efficiency view shows this list.
				for (ServiceCategoryVO serviceCategoryVO : categs) {
					msg.append(serviceCategoryVO.getName());
					msg.append('\n');
				}
				mFuelEfficiency.setText(msg.toString());
				mFuelEfficiency.setVisibility(View.VISIBLE);
          	
				
				
				// The station view shows the garage here and is hidden when no garage is set.
				TextView fuelStation = (TextView) findViewById(R.id.fuelStation);
				StringBuilder garageMsg = new StringBuilder();
				if (!StringUtils.isEmpty(r.getGarage())){
					garageMsg.append(r.getGarage());
				}
				fuelStation.setText(garageMsg);
				if (fuelStation.getText().length() == 0){
					fuelStation.setVisibility(View.GONE);
				}
				else{
					fuelStation.setVisibility(View.VISIBLE);
				}
				
			}
		}finally{
			myCarDbAdapter.close();
		}    	
	}
}
