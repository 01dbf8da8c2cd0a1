/*
 * Lists open reminders, filtered by reminder type and by car, and lets the user add, edit or
 * delete them. The filter lives in mQuery. The type spinner and the car spinner helper update it,
 * then refreshData re-queries and installs a fresh cursor adapter. A read-only database
 * connection, opened in onCreate and closed in onDestroy, serves both the query and the per-row
 * lookups done while binding. Deletion opens its own writable connection. While the screen is
 * resumed, a broadcast receiver refreshes the list whenever a reminder event is announced.
 */
package com.valbeno.android.mycar.activity.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.app.MyCarsListActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.ReminderHelper;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.SpannableMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindersListActivity extends MyCarsListActivity implements Refresheable {

    private final static String TAG = "RemindersListActivity"; 
    /**
     * Replaced on each refresh; its lifecycle is handed to the activity with startManagingCursor.
     */
    private Cursor mAllRemindersCursor;
    /**
     * Read-only connection shared by the list query and every bindView lookup; it must stay open
     * until onDestroy.
     */
    private MyCarDbAdapter mDbHelper;
    private Spinner mReminderType;
    private CarSpinnerHelper mCarSpinnerHelper;

    /**
     * Holds the current filters: the selected car name and an optional reminder type.
     */
    private ItemsQuery mQuery = new ItemsQuery();


    /**
     * Row view holder stored as the row's tag in newView, so bindView avoids repeated findViewById
     * calls.
     */
    private static final class ListItemCache {
        public TextView nameView;
        public TextView nextValueView;
        public TextView frequencyMessageView;
        public ImageView typeView;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyCarTracker.getInstance().trackPageView("/remindersList");
        setContentView(R.layout.reminders_list);
        registerForContextMenu(getListView());
        // A transparent cache colour hint keeps list rows from flashing a solid background while
        // scrolling.
        getListView().setCacheColorHint(0);

        // The selection callback calls refreshData, which needs mCarSpinnerHelper and mDbHelper,
        // both set below; the spinner delivers its first selection during layout, after onCreate
        // returns.
        initReminderTypes();
        Spinner carSpinner = (Spinner)findViewById(R.id.car_filter);
        mCarSpinnerHelper = new CarSpinnerHelper(this, carSpinner, this);

        mDbHelper = new MyCarDbAdapter(this);
        // Read-only is enough here, because deletes use a separate writable connection.
        mDbHelper.openReadable();

        final Activity activity = this;

        Button addButton = (Button)findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReminderHelper.addReminder(activity);

            }
        });

        Button okButton = (Button)findViewById(R.id.OK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initReminderTypes(){

        mReminderType = (Spinner)findViewById(R.id.reminder_type);
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this,
                R.array.reminderTypeAll, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReminderType.setAdapter(adapter);

        mReminderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Spinner position 0 is the "all" entry, so a type whose value is v sits at
                // position v + 1; for example, a type with value 0 is at position 1. Any other
                // position clears the type filter.
                if(ReminderType.SERVICE.getValue()+1 == mReminderType.getSelectedItemPosition()){
                    mQuery.setReminderType(ReminderType.SERVICE);
                }else if(ReminderType.BILL.getValue()+1 == mReminderType.getSelectedItemPosition()){
                    mQuery.setReminderType(ReminderType.BILL);
                }else if(ReminderType.OTHER.getValue()+1 == mReminderType.getSelectedItemPosition()){
                    mQuery.setReminderType(ReminderType.OTHER);
                }else{
                    mQuery.clearReminderTypes();
                }
                // Runs for the initial selection too, so the list is also loaded from here.
                refreshData();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made in ReminderActivity.
        refreshData();
        // The receiver is registered only while resumed; events sent while paused are covered by
        // the refresh above.
        registerReceiver(mReceiver, new IntentFilter("com.valbeno.android.mycar.activity.services.ReminderService.REMINDER_EVENT"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver); 
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    @Override
    public void onCreateContextMenu( ContextMenu menu , View v , ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        menu.setHeaderTitle(R.string.reminder);
        inflater.inflate(R.menu.list_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handler = false;
        // For a cursor-backed list, info.id is the row's _id value, which is the reminder id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch(item.getItemId()){
        case R.id.menu_edit:
            // Context-menu edit, like a plain list tap, opens the reminder by id.
            edit(info.id);
            handler = true;
            break;
        case R.id.menu_delete:
            delete(info.id);
            handler = true;
            break;
        default:
            // Items that are not handled here go to the superclass so its result is returned.
            handler = super.onContextItemSelected(item);
        }

        return handler;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        edit(id);
    }

    /**
     * Asks for confirmation first; "No" does nothing. On "Yes" it deletes through its own writable
     * connection, and only a reported success refreshes the list and shows the toast.
     */
    private void delete(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure);
        final Context activity = this;
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyCarDbAdapter dbHelper = new MyCarDbAdapter(activity);
                try{
                    dbHelper.openWriteable();

                    boolean isDeleted = ReminderDao.deleteReminder(dbHelper, id);
                    if(isDeleted){
                        refreshData();
                        Toast.makeText(activity, R.string.deleted, Toast.LENGTH_LONG).show();
                    }

                }finally{
                    // The connection is closed even if the delete throws.
                    if(dbHelper != null){
                        dbHelper.close();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }	
    private void edit(final long id) {
        Intent i = new Intent(this, ReminderActivity.class);
        // ReminderActivity receives the reminder id as a long extra named "_id".
        i.putExtra("_id", id);
        startActivity(i);
    }

    @Override
    public void refreshData() {
        // Start time for the load duration logged at the end.
        long time1 = System.currentTimeMillis();

        // The car filter is read fresh from the car spinner on every refresh.
        mQuery.setCarName(mCarSpinnerHelper.getSelectedCarName());

        // Each refresh creates a new cursor with the current filters.
        mAllRemindersCursor = ReminderDao.getAllOpenRemindersCursor(mDbHelper, mQuery);
        startManagingCursor(mAllRemindersCursor);
        // Frequency labels are indexed by the frequency type's value in frequencyMessage.
        final String[] reminderFreqTypes = getResources().getStringArray(R.array.reminderFrequencyType);
        ResourceCursorAdapter items =
            new ResourceCursorAdapter(this, R.layout.reminders_list_row, mAllRemindersCursor){
            final Context activity = RemindersListActivity.this;

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Set in newView, so every view reaching bindView carries a cache.
                final ListItemCache cache = (ListItemCache)view.getTag();

                // Builds the reminder from the cursor's current row.
                final ReminderVO reminder = ReminderDao.parseReminder(cursor);

                // Service and bill reminders show the name of their target record, found by an
                // extra lookup per row; if the lookup returns null, the name view is not set.
                if(ReminderType.SERVICE == reminder.getReminderType()){
                    ServiceCategoryVO service = ServicesDao.getServiceCategory(mDbHelper, reminder.getTargetId());
                    if(service != null){
                        cache.nameView.setText(service.getName());
                    }
                    cache.typeView.setImageResource(R.drawable.add_service);
                }else if(ReminderType.BILL == reminder.getReminderType()){
                    BillTypeVO billType = BillsDao.getBillType(mDbHelper, reminder.getTargetId());
                    if(billType != null){
                        cache.nameView.setText(billType.getName());
                    }
                    cache.typeView.setImageResource(R.drawable.add_bill);
                }else{
                    cache.nameView.setText(reminder.getOtherName());
                    cache.typeView.setImageResource(R.drawable.reminder_other);
                }
                frequencyMessage(reminderFreqTypes, cache, reminder);
                nextReminderMessage(activity, cache, reminder);

            }                

            private void nextReminderMessage(final Context activity, final ListItemCache cache, 
                    final ReminderVO reminder) {
                // Reminder events of this reminder; each carries a car id, where 0 stands for all
                // cars.
                List<ReminderEventVO> carReminders = ReminderEventDao.getAllCurrentReminderEventsList(mDbHelper, reminder.getId());
                if(carReminders!=null){

                    List<SpannableMarker> markers = new ArrayList<SpannableMarker>();
                    StringBuilder msg = new StringBuilder();
                    for(int i=0, carRemindersCount=0; i< carReminders.size(); i++){
                        final ReminderEventVO carReminder = carReminders.get(i);
                        // With no car selected, every event is shown; otherwise only events whose
                        // car id equals the selected car's id are shown.
                        if(mQuery.getCarName() == null 
                                || mQuery.getCarId(mDbHelper) == carReminder.getCarId()){

                            // The counter only advances for shown events, so a newline goes
                            // between entries but never before the first.
                            if(carRemindersCount++ > 0){
                                msg.append("\n");
                            }
                            // "~" marks an event whose date reminder and distance-based estimate
                            // fall on the same day; otherwise two spaces keep the columns aligned.
                            if(carReminder.getNextReminderDate()!=null 
                                    && carReminder.getNextDistanceDate()!=null
                                    && carReminder.getNextReminderDate().equals(carReminder.getNextDistanceDate())){
                                msg.append("~");
                            }else{
                                msg.append("  ");
                            }
                            if(carReminder.getNextReminderDate() != null){
                                SpannableString content = new SpannableString(DateUtils.formatUserDate(carReminder.getNextReminderDate(), DateType.SHORT_DATE_FULL_YEAR));
                                // Dates less than 15 days away are bolded; for example, a date 10
                                // days ahead gives 10, which is under 15.
                                if(15 > DateUtils.daysBetween(new Date(), carReminder.getNextReminderDate())){
                                    SpannableMarker marker = new SpannableMarker();
                                    marker.what = new StyleSpan(Typeface.BOLD);
                                    // Start is taken before the date is appended, so the bold span
                                    // covers exactly the date text.
                                    marker.start = msg.length();
                                    marker.end = msg.length() + content.length();
                                    markers.add(marker);
                                }
                                msg.append(content);
                            }else{
                                // An event with no date shows a padded "?" instead.
                                msg.append("   ") 
                                .append("?").append("     ");
                            }

                            msg.append(" - ");
                            // Car id 0 means the event applies to every car, so the "all" label is
                            // shown instead of a car name.
                            if(0 != carReminder.getCarId()){
                                CarVO car = CarDao.getCar(mDbHelper, carReminder.getCarId());
                                if(car!=null){
                                    msg.append(car.getName());
                                }
                            }else{
                                msg.append(getText(R.string.all));
                            }
                        }
                    }
                    // The markers can only be applied once the text is set as spannable.
                    cache.nextValueView.setText(msg.toString(), TextView.BufferType.SPANNABLE);
                    SpannableMarker.applyMarkers(cache.nextValueView, markers);

                }

            }

            // Builds text such as "6 " plus the label at index 1, then " / 10000 " plus the
            // distance unit. The distance part never appears for bills, and the separator appears
            // only when both frequencies are shown.
            private void frequencyMessage(final String[] reminderFreqTypes,
                    final ListItemCache cache, final ReminderVO reminder) {
                final StringBuilder freqMsg = new StringBuilder();
                if(reminder.isFrequency1Enabled()){
                    freqMsg.append(Integer.toString(reminder.getFreq1Value()));
                    freqMsg.append(" ");
                    if(reminder.getFreq1Type() != null){
                        freqMsg.append(reminderFreqTypes[reminder.getFreq1Type().getValue()]);
                    }
                }
                if(reminder.isFrequency1Enabled() && reminder.isFrequency2Enabled() 
                        && ReminderType.BILL != reminder.getReminderType()){
                    freqMsg.append(" / ");
                }
                if(reminder.isFrequency2Enabled() && ReminderType.BILL != reminder.getReminderType()){
                    freqMsg.append(reminder.getFreq2DistanceUser());
                    freqMsg.append(" ").append(PreferencesHelper.getInstance().getHolder().getDistanceUnitText());
                }
                cache.frequencyMessageView.setText(freqMsg.toString());
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // The superclass inflates reminders_list_row; only the holder is added here.
                View v = super.newView(context, cursor, parent);
                ListItemCache cache = new ListItemCache();

                cache.nameView = (TextView)v.findViewById(R.id.name);
                cache.typeView = (ImageView)v.findViewById(R.id.type);
                cache.frequencyMessageView = (TextView)v.findViewById(R.id.frequencyMessage);
                cache.nextValueView = (TextView)v.findViewById(R.id.nextValue);

                v.setTag(cache);
                return v;
            }                
        };

        // Replaces the previous adapter, so the list shows the new cursor.
        setListAdapter(items);
        long time2 = System.currentTimeMillis();
        // Logs how long the query and adapter setup took.
        Log.i(TAG, "Time to load services cursor: " + (time2 - time1) + " ms");

    }

    @Override
    public void refreshData(MyCarDbAdapter mDbHelper) {
        refreshData();
    }

}
