package com.valbeno.android.mycar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.valbeno.android.mycar.activity.app.ApplicationCloseProbe;
import com.valbeno.android.mycar.activity.app.notification.RatingCommentManager;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.mycar.model.StatisticsVO;
import com.valbeno.android.mycar.preferences.PrefsConstants;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Main Activity for MyCars
 * <p>
 * The first tab is the application statistics
 * The second tab is the list of records
 * The third tab is the list of cars
 * The fourth tab is the best and worst performers
 * The fifth tab are the charts
 * <p>
 */
public class MainActivity extends TabActivity implements PrefsConstants {
	
	/**
	 * Static, so it keeps the time of the most recent onCreate of any instance.
	 */
	protected static long lastCreateTime;
	
	private int mCurrentTheme;
	/**
	 * Shared by all instances. It is set on the first onResume and cleared in onDestroy, so the
	 * first resume after creation never triggers the refresh.
	 */
	private static boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The probe is notified before super.onCreate.
		ApplicationCloseProbe.notifyOnResume();

		lastCreateTime = Calendar.getInstance().getTimeInMillis();

		// The theme must be applied before super.onCreate and before any view is inflated, or it
		// has no effect.
		mCurrentTheme = MyCarsTheme.getTheme();
		setTheme(mCurrentTheme);
        super.onCreate(savedInstanceState);
		MyCarsLocale.useLocale(this);

    	//Start the usage tracker
    	MyCarTracker tracker = MyCarTracker.getInstance();
		// The tracker is initialised only once per process and stopped in onDestroy.
		if (!MyCarTracker.isTrackerStarted()){
			tracker.init(getApplicationContext());
		}


    	//Update the visit statistics and show the about dialog after a version change
    	boolean showAbout = false;
        MyCarDbAdapter dbHelper = new MyCarDbAdapter(this);
        try{
        	dbHelper.openWriteable();
        	StatisticsVO statisticsVO = dbHelper.getStatisticsVO();
        	if (statisticsVO != null){
        		String now = DateUtils.getNowSystem();
        		// A visit is counted only when today's date string differs from the stored last
        		// date. Repeated launches with the same date count once.
        		if (statisticsVO.getStartDate() == null ||
        				!now.equals(statisticsVO.getLastDate())){
        			statisticsVO.setVisitCount(statisticsVO.getVisitCount()+1);
        			statisticsVO.setLastDate(now);
        			
        			if (statisticsVO.getStartDate() == null){
        				statisticsVO.setStartDate(now);
        			}
        			
        			// The event value is the visit count after the increment.
        			tracker.trackEvent("Application", "Visit", "use_"+statisticsVO.getAppVersion(), statisticsVO.getVisitCount());
        			
        			dbHelper.updateStatisticsVO(statisticsVO);
        			
        			// The rating check runs only on a counted visit.
        			checkRatingNotification(statisticsVO);
        		}
        		
        		// The about dialog appears once per app version. aboutVersion is saved at once, so
        		// the dialog is not shown again for that version even if the user dismisses it.
        		// getAppVersion must not be null.
        		if (!statisticsVO.getAppVersion().equals(statisticsVO.getAboutVersion())){
        			showAbout = true;
        			statisticsVO.setAboutVersion(statisticsVO.getAppVersion());
        			dbHelper.updateStatisticsVO(statisticsVO);
        		}
        	}
        	
		}finally{
			if (dbHelper != null){
				dbHelper.close();
			}
		}
        
        // Tabs are drawn after the database is closed, and the about dialog opens on top of them.
        drawTabs();
        
        if (showAbout) {
        	DefaultMenuOptionsHandler.aboutMyCar(this);
		}
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) { 
        // The tab index is restored in onRestoreInstanceState, so it depends on the tab order that
        // drawTabs sets up.
        outState.putInt("mCurrentTab", getTabHost().getCurrentTab());
        super.onSaveInstanceState(outState); 
      
    } 
      
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) { 
        super.onRestoreInstanceState(savedInstanceState); 
      
        getTabHost().setCurrentTab(savedInstanceState.getInt("mCurrentTab"));         
    }

    /**
     * This method checks if the notification for rating the app shall be displayed:
     * only for supported languages and after more than 10 visits
     * @param vo
     */
    private void checkRatingNotification(StatisticsVO vo){
    	//negative -> never notify
    	if (vo.getNextVisitNotif() >= 0){
    		if (java.util.Locale.getDefault() != null && 
    			(Locale.getDefault().getLanguage().equals("fr") || 
    			Locale.getDefault().getLanguage().equals("en") || 
    			Locale.getDefault().getLanguage().equals("it") || 
    			Locale.getDefault().getLanguage().equals("ru") || 
    			Locale.getDefault().getLanguage().equals("pl") || 
    			Locale.getDefault().getLanguage().equals("cs") || 
    			Locale.getDefault().getLanguage().equals("de") || 
    			Locale.getDefault().getLanguage().equals("es"))
    			){
    		
    			// Requires more than 10 visits, and a next-visit mark of 0 or below the count.
    			// With the mark at 0 the notification comes from visit 11; with 15 it comes from
    			// visit 16.
    			if (vo.getVisitCount()>10 
    					&& (vo.getNextVisitNotif() == 0 || vo.getNextVisitNotif() < vo.getVisitCount())){
    				RatingCommentManager.createRatingCommentNotification(this);
    			}    		
    		}
    	}
    }    
    
    private void drawTabs(){
        Random r = new Random();
        
        /* Create the tabs and setup their indicators and content. */
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabs = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
 
        //Statistics
        String idSummary = "one"+r.nextInt();
        // Each tag gets a random suffix, so tags differ on every call to drawTabs. The tabs are
        // added in this order: statistics, refuels, cars, best/worst, charts.
        spec = tabs.newTabSpec(idSummary); // Create a new TabSpec using tab host
        spec.setIndicator(getString(R.string.menu_summary), res.getDrawable(R.drawable.menu_stats));
        intent = new Intent(this, GlobalStatsActivity.class);       
        spec.setContent(intent);
        tabs.addTab(spec);
        


        //Refuels
        String idRefuels = "three"+r.nextInt();
        spec = tabs.newTabSpec(idRefuels); // Create a new TabSpec using tab host
        spec.setIndicator(getString(R.string.menu_refuel_list), res.getDrawable(R.drawable.menu_items));
        intent = new Intent(this, CarRecordsActivity.class);
        spec.setContent(intent);
        tabs.addTab(spec);
        
        
        //Cars
        String idCars = "two"+r.nextInt();
        spec = tabs.newTabSpec(idCars); // Create a new TabSpec using tab host
        spec.setIndicator(getString(R.string.menu_car), res.getDrawable(R.drawable.menu_cars));
        intent = new Intent(this, CarListActivity.class);
        spec.setContent(intent);
        tabs.addTab(spec); 
        
        //Best and Worst
        String idBestWorst = "best_worst"+r.nextInt();
        spec = tabs.newTabSpec(idBestWorst); // Create a new TabSpec using tab host
        spec.setIndicator(getString(R.string.menu_performers), res.getDrawable(R.drawable.menu_records));
        intent = new Intent(this, BestWorstActivity.class);
        spec.setContent(intent);
        tabs.addTab(spec); 
        

        //Charts
        String idCharts = "graphics"+r.nextInt();
        spec = tabs.newTabSpec(idCharts); // Create a new TabSpec using tab host
        spec.setIndicator(getString(R.string.menu_charts), res.getDrawable(R.drawable.menu_charts));
        intent = new Intent(this, MyCarsChartsListActivity.class);
        spec.setContent(intent);
        tabs.addTab(spec);        	        


    }

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationCloseProbe.notifyOnResume();
		boolean hasChanged = MyCarsLocale.useLocale(this);
		// The new theme is stored before the orientation toggle, so the next resume compares
		// against it.
		if (created && (mCurrentTheme != MyCarsTheme.getTheme() || hasChanged)){
			mCurrentTheme = MyCarsTheme.getTheme();
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if (!created){
			created = true;	
		}
	}	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	MyCarTracker.getInstance().stopTracker();
    	// Reset so that the next instance's first onResume skips the refresh.
    	created = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationCloseProbe.notifyOnPause();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only for configuration changes the activity handles itself. drawTabs runs again,
		// with new random tags.
		drawTabs();
	}
}
