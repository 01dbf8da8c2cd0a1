/*
 * Base for edit screens that delegates all cost handling (field watchers, copying the form into an
 * Amount, defaults, date changes and widget setup) to a CostEditManager. The manager is created in
 * one of the two onCreate variants. Every delegating method needs onCreate to have run first,
 * because the field is null before that.
 */
package com.valbeno.android.mycar.activity.app;

import android.os.Bundle;
import android.widget.TextView;

import com.valbeno.android.mycar.rate.Amount;

import java.util.Date;

public abstract class MyCarsCostEditActivity extends MyCarsEditActivity {

	private CostEditManager mCostEditManager;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.app.MyCarsEditActivity#addWidgetWatchers()
	 */
	@Override
	protected void addWidgetWatchers() {
		mCostEditManager.addWidgetWatchers();
	}
	
	protected void fillVoFromForm(Amount vo) {
		mCostEditManager.fillVoFromForm( vo );
	}
	
	public CostEditManager getCostEditManager() {
		return mCostEditManager;
	}
	
	protected void initCostStuff(Amount vo) {
		mCostEditManager.initCostStuff( vo );
	}

	protected void initDefaultValues(Date initDate) {
		mCostEditManager.initDefaultValues( initDate );
	}

	/**
	 * Negative costs are allowed on every screen that uses this setup.
	 */
	protected void initWidgets(TextView dateView) {
		mCostEditManager.initWidgets();
		mCostEditManager.allowNegativeCost( true	);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.app.MyCarsEditActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCostEditManager = new CostEditManager( this );
		mCostEditManager.onCreate( savedInstanceState );
	}
	
	/**
	 * Variant for subclasses that supply their own manager. Call one onCreate or the other, not
	 * both, since each calls super.onCreate.
	 */
	public void onCreate(Bundle savedInstanceState, CostEditManager costEditManager) {
		super.onCreate(savedInstanceState);

		this.mCostEditManager = costEditManager;
		mCostEditManager.onCreate( savedInstanceState );
	}
	
	protected void onDateSet(Date date, int id) {
		mCostEditManager.onDateSet( date, id );
	}

	protected void voToWidget(Amount vo, Date rateDate) {
		mCostEditManager.voToWidget( vo, rateDate );
	}
}
