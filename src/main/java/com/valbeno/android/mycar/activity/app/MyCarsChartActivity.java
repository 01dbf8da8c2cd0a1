/*
 * Base activity for chart screens. Subclasses supply the layout and the data loading, while this
 * class picks the chart, wires the date-range toggles and the filter search to the shared
 * GlobalFilter, and reloads data on start and after filter or preference changes. The chart comes
 * either from a class name in the detailPieChartType extra or from a position in ChartList. Each
 * reload opens a readable MyCarDbAdapter and passes it to the subclass's
 * refreshData(MyCarDbAdapter). The menu steps to the previous or next chart by finishing this
 * activity and starting the other one.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.valbeno.android.mycar.activity.ChartsPreferencesActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.filter.FilterActivity;
import com.valbeno.android.mycar.activity.helper.ActivitySnapshot;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.DateRange;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.chart.AbstractChart;
import com.valbeno.android.mycar.chart.ChartList;
import com.valbeno.android.mycar.chart.IChart;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public abstract class MyCarsChartActivity extends AppCompatActivity implements Refresheable {

	/**
	 * Request code for FilterActivity. It must differ from PREFERENCES_ID so that onActivityResult
	 * can tell the two results apart.
	 */
	private static final int SEARCH_FILTER_ACTIVITY_ID = 1;
	private static final int PREFERENCES_ID = MyCarsConstants.CHART_PREFX_ACTIVITY;
	
	/**
	 * One colored span: the style plus its start offset and its end offset in the built label
	 * text.
	 */
	public static class ColorText {
		public CharacterStyle color;
		public int startIndex;
		public int endIndex;
	}
	
	/**
	 * Theme resource applied in onCreate. onResume compares it with the current charts theme to
	 * detect a change.
	 */
	private int mCurrentTheme;
	
	private ImageButton mSearchButton;
	
	/**
	 * The three range toggles behave like a radio group: each click sets its range on GlobalFilter
	 * and unchecks the other two. Any of them may be absent from a layout, which is why every use
	 * checks for null.
	 */
	private ToggleButton mLast3MonthsButton;
	private ToggleButton mLast6MonthsButton;
	private ToggleButton mAllDatesButton;
	
	/**
	 * Chart being shown. It is chosen in onCreate from the intent extras and is also the starting
	 * point for previous/next navigation.
	 */
	protected AbstractChart mChart;
	
	/** Global access to activity graph line labels view */
	protected TextView mLineLabels;
	
	private Toolbar mToolbar;
	
	/**
	 * Layout given to setContentView. The toolbar, search button, toggles, line_labels and
	 * main_view are all looked up by id and treated as optional where checked.
	 */
	protected abstract int getLayoutResId();
	
	/**
	 * Instead of calling the superclass, this only reloads the data.
	 */
	@Override
	public void finishActivity(int requestCode) {
		refreshData();
	}
	
	/**
	 * Subclasses with a car spinner return its helper. With null, refreshData skips syncing the
	 * spinner to the global filter.
	 */
	protected CarSpinnerHelper getCarSpinnerHelper() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only an OK result from the filter screen re-syncs the toggles and reloads. Any result
		// from the preferences screen reloads, whatever its result code.
		final int changed = Activity.RESULT_OK;
		if (resultCode == changed && requestCode == SEARCH_FILTER_ACTIVITY_ID) {
			// Sync toggle buttons with the filter's date range
			final GlobalFilter globalFilter = GlobalFilter.getInstance();
			if (mLast3MonthsButton != null) {
				if (globalFilter.isLast3M()) {
					mLast3MonthsButton.setChecked( true );
				} else {
					mLast3MonthsButton.setChecked( false );
				}
			}
			if (mLast6MonthsButton != null) {
				if (globalFilter.isLast6M()) {
					mLast6MonthsButton.setChecked( true );
				} else {
					mLast6MonthsButton.setChecked( false );
				}
			}
			if (mAllDatesButton != null) {
				if (globalFilter.isAllDates()) {
					mAllDatesButton.setChecked( true );
				} else {
					mAllDatesButton.setChecked( false );
				}
			}
			
			refreshData();
		} else if (requestCode == PREFERENCES_ID) {
			refreshData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView to apply to the inflated
		// views. The value is kept for the check in onResume.
		mCurrentTheme = MyCarsAbstractTheme.getChartsTheme();
		setTheme( mCurrentTheme );
		super.onCreate(savedInstanceState);
		
		MyCarsLocale.useLocale( this );

		setContentView(getLayoutResId());
		
		setToolbar();
		
		// The launching intent must carry extras, because they are read below without a check.
		Bundle extras = this.getIntent().getExtras();
		
		// A non-empty class name takes precedence over the chart position. Because newInstance is
		// used, the class needs a public no-argument constructor.
		final String chartTypeClassName = extras.getString( "detailPieChartType" );
		if ( StringUtils.isNotEmpty(chartTypeClassName) ) {
			try {
				mChart = (AbstractChart) Class.forName( chartTypeClassName ).newInstance();
			}
			catch (Exception e) {
				Log.e("MyCarsChartActivity", e.getMessage(), e );
			}
		} else {
			// Without the extra, getInt returns 0, so the first chart of ChartList is shown.
			final int currentChartPosition = extras.getInt( "chart" );
			mChart = (AbstractChart) ChartList.getCharts( this )[ currentChartPosition ];
		}
		
		mSearchButton = (ImageButton) findViewById(R.id.search);
		if (mSearchButton != null) {
			// Captured so that the anonymous listener can pass the activity as the Intent context.
			final Activity activity = this;
			mSearchButton.setOnClickListener( new View.OnClickListener() {
	            public void onClick(View view) {
	            	Intent intent = new Intent( activity, FilterActivity.class );
	        		// Its result comes back to onActivityResult under SEARCH_FILTER_ACTIVITY_ID.
	        		MyCarsChartActivity.this.startActivityForResult( intent, SEARCH_FILTER_ACTIVITY_ID );
	            }                
	        });
		}
		
		// Must run after setContentView, because it finds the toggles by id and sets their initial
		// checked state from GlobalFilter.
		initDateWidgets();
		
		mLineLabels = (TextView) findViewById(R.id.line_labels);
		
		// Uses the action bar installed by setToolbar or supplied by the theme. The title is taken
		// from the chosen chart.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(mChart.getName(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The PREVIOUS_CHART and NEXT_CHART items are added in code before chart_menu is inflated.
		// Their ids are the ones matched in onOptionsItemSelected.
		MenuItemCompat.setShowAsAction(menu.add( 0, MyCarsConstants.PREVIOUS_CHART, 0, null ).setIcon( 
        		MyCarsIcons.getIconPreviousItem( true /* Always use light icon sets for chart menu */ ) 
        		).setTitle( R.string.previous ), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(menu.add( 0, MyCarsConstants.NEXT_CHART, 0, null ).setIcon( 
        		MyCarsIcons.getIconNextItem( true /* Always use light icon sets for chart menu */ ) 
        		).setTitle( R.string.next ), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		final MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.chart_menu, menu);
        
        return true;
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	case MyCarsConstants.NEXT_CHART:
	    		nextGraph( this );
	    		return true;
	    		
	    	case MyCarsConstants.PREVIOUS_CHART:
	    		previousGraph( this );
	    		return true;
	    	
	    	case R.id.menu_preferences:
	    		// General automatic preferences
	    		editPreferences();
	    		return true;
	    	
	    	// The three export items share one path. Only cloud print first requires the pro
	    	// check, and it reports the item as handled even when that check fails.
	    	case R.id.export_image:
            case R.id.export_send_image:
            case R.id.google_cloud_print:
                if (item.getItemId() == R.id.google_cloud_print && !MyCarsState.checkProRequired(this, getMainView())) {
                    return true;
                }
    			final View mainView = getMainView();
        		// The item counts as handled only when main_view exists and the snapshot helper
        		// returns true.
        		return ( mainView != null && ActivitySnapshot
        			.processChartSnapshot( item, this, mainView, mChart ) );
	    	
	    	case android.R.id.home:
	        	// app icon in action bar clicked; close the chart
	            finish();
	    		return true;
	    		
	       default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/** Shows the series labels, each in its color, in {@link #mLineLabels}. */
	protected void setLineLabels(List<String> labels, List<Integer> colors) {
		// labels and colors are read by the same index, so colors needs at least as many entries
		// as labels.
		if (mLineLabels == null) {
			return;
		}
		final SpannableStringBuilder text = new SpannableStringBuilder();
		for (int i = 0; i < labels.size(); i++) {
			final ColorText colorText = new ColorText();
			colorText.color = new ForegroundColorSpan(colors.get(i));
			colorText.startIndex = text.length();
			// Each entry is a square glyph, the label (null shown as empty) and three spaces, and
			// the span covers the whole entry. For example, labels A and B span offsets 0 to 6 for
			// the first entry ("■ A   " is six characters) and 6 to 12 for the second.
			text.append("\u25A0 ").append(labels.get(i) == null ? "" : labels.get(i)).append("   ");
			colorText.endIndex = text.length();
			text.setSpan(colorText.color, colorText.startIndex, colorText.endIndex, 0);
		}
		mLineLabels.setText(text);
	}

	/** Shows the labels of the non-empty series, colored as the chart views draw them. */
	protected void setLineLabels(RawData<?>[] data) {
		// The color index is labels.size(), which counts only the non-empty series so far, not the
		// array index. With series sizes 5, 0 and 3, the two labels get colors 0 and 1.
		final List<String> labels = new ArrayList<>();
		final List<Integer> colors = new ArrayList<>();
		for (RawData<?> series : data) {
			if (series.getSize() > 0) {
				colors.add(MyCarsTheme.getGraphLineColor(labels.size()));
				labels.add(series.getLabel());
			}
		}
		setLineLabels(labels, colors);
	}

	/**
	 * Returns null when the layout has no main_view, and in that case the snapshot export reports
	 * the item as not handled.
	 */
	View getMainView() {
		return findViewById( R.id.main_view );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// ApplicationCloseProbe is told about every pause and resume, as the dialog base activity
		// also does.
		ApplicationCloseProbe.notifyOnPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationCloseProbe.notifyOnResume();

		// Check if we need to change theme for the charts
		if (mCurrentTheme != MyCarsAbstractTheme.getChartsTheme()) {
			// The charts theme may have changed while this activity was not in the foreground. The
			// field is updated before the orientation calls below.
			mCurrentTheme = MyCarsAbstractTheme.getChartsTheme();
			// Change orientation manually to force xml recreation
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		}
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart( this );
		
		// Data is reloaded on every start, so returning from another screen shows the current
		// filter state.
		refreshData();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop( this );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.Refresheable#refreshData()
	 */
	public void refreshData() {
		Log.d( "ChartActivity", "refreshData" );
		
		// A new adapter is created for each refresh, and the finally block closes it even if the
		// subclass's refreshData throws.
		final MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter( this );
		
		try {
			myCarDbAdapter.openReadable();
			
			refreshData( myCarDbAdapter );
			
			if (getCarSpinnerHelper() != null) {
				// Runs after the data load and points the spinner at the car held in GlobalFilter.
				getCarSpinnerHelper().setCarFromGlobalFilter();
			}
		} finally {
			myCarDbAdapter.close();
		}
	}
	
	private void editPreferences() {
		final Intent myIntent = new Intent(this, ChartsPreferencesActivity.class);
		this.startActivityForResult( myIntent, PREFERENCES_ID );
	}
	
	/**
	 * For each toggle found in the layout, a click listener is installed and the initial checked
	 * state is derived from GlobalFilter.
	 */
	private void initDateWidgets() {
		mLast3MonthsButton = (ToggleButton) findViewById(R.id.last3Months);
		if (mLast3MonthsButton != null) {
		
			mLast3MonthsButton.setOnClickListener( new View.OnClickListener() {
	            public void onClick(View view) {
	            	final GlobalFilter globalFilter = GlobalFilter.getInstance();
	            	globalFilter.setLast3Months();
	            	
	            	mLast3MonthsButton.setChecked( true );
	            	if (mLast6MonthsButton != null) {
	            		mLast6MonthsButton.setChecked( false );
	            	}
	            	if (mAllDatesButton != null) {
	            		mAllDatesButton.setChecked( false );
	            	}
	            	
	            	refreshData();
	            }                
	        });
			
			final GlobalFilter globalFilter = GlobalFilter.getInstance();
			// Checked only when the filter exactly equals the last-3-months start and ends today
			// at end of day. Any other range, even a close one, leaves it unchecked.
			if (DateUtils.getDateLast3Months().equals( globalFilter.getFromDate() ) && 
					globalFilter.getTillDate().equals( DateUtils.getTodayEndOfDay() )) {
				mLast3MonthsButton.setChecked( true );
			} else {
				mLast3MonthsButton.setChecked( false );
			}
		}
		
		mLast6MonthsButton = (ToggleButton) findViewById(R.id.last6Months);
		if (mLast6MonthsButton != null) {
		
			mLast6MonthsButton.setOnClickListener( new View.OnClickListener() {
	            public void onClick(View view) {
	            	final GlobalFilter globalFilter = GlobalFilter.getInstance();
	            	globalFilter.setLast6Months();
	            	
	            	mLast6MonthsButton.setChecked( true );
	            	if (mLast3MonthsButton != null) {
	            		mLast3MonthsButton.setChecked( false );
	            	}
	            	if (mAllDatesButton != null) {
	            		mAllDatesButton.setChecked( false );
	            	}
		            
	            	refreshData();
	            }                
	        });
			
			final GlobalFilter globalFilter = GlobalFilter.getInstance();
			if (DateUtils.getDateLast6Months().equals( globalFilter.getFromDate() ) && 
					globalFilter.getTillDate().equals( DateUtils.getTodayEndOfDay() )) {
				mLast6MonthsButton.setChecked( true );
			} else {
				mLast6MonthsButton.setChecked( false );
			}
		}
		
		mAllDatesButton = (ToggleButton) findViewById(R.id.allDates);
		if (mAllDatesButton != null) {
		
			mAllDatesButton.setOnClickListener( new View.OnClickListener() {
	            public void onClick(View view) {
	            	final GlobalFilter globalFilter = GlobalFilter.getInstance();
	            	// All dates means no bounds: the initial check below treats null from and till
	            	// dates as this range.
	            	globalFilter.setDateRange( DateRange.getAll() );
	            	
	            	mAllDatesButton.setChecked( true );
	            	if (mLast3MonthsButton != null) {
	            		mLast3MonthsButton.setChecked( false );
	            	}
	            	if (mLast6MonthsButton != null) {
	            		mLast6MonthsButton.setChecked( false );
	            	}
		            
	            	refreshData();
	            }                
	        });
			
			final GlobalFilter globalFilter = GlobalFilter.getInstance();
			if (globalFilter.getFromDate() == null &&
					globalFilter.getTillDate() == null) {
				mAllDatesButton.setChecked( true );
			} else {
				mAllDatesButton.setChecked( false );
			}
		}
	}
	
    
    /**********************************************************/
    /**********************************************************/
    /** Shortcut for previous/next charts                     */
	/**********************************************************/
    /**********************************************************/
    
    private void previousGraph(Activity activity) {
    	// The target activity class comes from the neighbouring chart, while the position put in
    	// the chart extra comes from mChart. This activity finishes before the new one starts, so
    	// only one chart stays on the back stack.
    	final IChart previousChart = ChartList.getPreviousChart( mChart );
		
    	final Intent detailChart = new Intent( activity, previousChart.getChartActivityClass() );
		// Only the position is passed, so the target's onCreate takes the ChartList branch, not
		// the class-name branch.
		final int previousPosition = mChart.getPreviousChartPosition();
		detailChart.putExtra("chart", previousPosition );
		finish();
		startActivity( detailChart );
	}

	/**
	 * Same steps as previousGraph, in the other direction.
	 */
	private void nextGraph(Activity activity) {
		final IChart nextChart = ChartList.getNextChart(mChart);
		
		final Intent detailChart = new Intent( activity, nextChart.getChartActivityClass() );
		final int nextPosition = mChart.getNextChartPosition();
		detailChart.putExtra("chart", nextPosition );
		finish();
        startActivity( detailChart );
	}

    private void setToolbar() {
        // When the layout has a toolbar, it becomes the support action bar. Otherwise onCreate
        // relies on the action bar from the theme.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
}
