/*
 * Shows the saved reminders in a scrolling list, filtered by the car picked in a car spinner and
 * by a reminder-type spinner. A CursorLoader queries the reminders content provider with a where
 * clause built from the shared ItemsQuery, and the finished cursor is swapped into the nested
 * adapter. For each row the adapter makes further database lookups: the target's name, a frequency
 * summary, and one line per car with the next due date. Type changes, data-change callbacks, a
 * reminder-event broadcast and a successful delete all go through refreshData, which destroys and
 * re-creates the loader so the query is rebuilt with the current filters. Tapping a row opens the
 * editor, while a long press records the row id that the context menu's edit and delete items then
 * act on.
 */
package com.valbeno.android.mycar.activity.reminder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsRecyclerViewFragment;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.CursorRecyclerAdapter;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.content.RemindersContentProvider;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.SpannableMarker;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * List all Reminders
 */
public class RemindersListFragment extends MyCarsRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log tag, used only for the loader restart timing in refreshData.
     */
    private static final String TAG = "RemindersListFragment";

    /**
     * The same id is used by the first initLoader call and by the destroy/init pair in
     * refreshData, so a refresh replaces the existing loader instead of adding a second one.
     */
    private final static int LOADER_ID = MyCarsConstants.LOADER_REMINDER_LIST;

    /**
     * Root view inflated in onCreateView; initReminderTypes reads from it, so it must be assigned
     * before that call.
     */
    private View mView;

    /**
     * Created in onCreate and given the car spinner in onCreateView; its selected car name is
     * copied into mQuery each time a loader is created.
     */
    private CarSpinnerHelper mCarSpinnerHelper;
    private Spinner mReminderType;

    /**
     * Built in onCreate, before any view exists, so onCreateView can attach it; it also carries
     * the long-pressed row id that the context menu uses.
     */
    protected SimpleCursorRecyclerAdapter mAdapter;

    /**
     * Shared filter state: the type spinner and onCreateLoader write it, and it is read both when
     * building the loader's where clause and while binding rows to skip events for other cars.
     */
    private final ItemsQuery mQuery = new ItemsQuery(true);

    /**
     * Shown or hidden against mEmptyListView by hideShowRecycleView after each load.
     */
    private RecyclerView mRecyclerView;
    private View mEmptyListView;

    /**
     * Caches the row's child views; rowId is rewritten on every bind, so a recycled row always
     * opens the reminder it currently shows.
     */
    protected class ItemRecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected FrameLayout leftBorder;
        protected final TextView nameView;
        protected final ImageView typeView;
        protected final TextView frequencyMessageView;
        protected final TextView nextValueView;

        protected long rowId;

        public ItemRecordHolder(View v) {
            super(v);
            leftBorder = (FrameLayout) v.findViewById(R.id.left_border);
            nameView = (TextView) v.findViewById(R.id.name);
            typeView = (ImageView) v.findViewById(R.id.type);
            frequencyMessageView = (TextView) v.findViewById(R.id.frequencyMessage);
            nextValueView = (TextView) v.findViewById(R.id.nextValue);
            v.setOnClickListener(this);
            // Registering the fragment as the listener makes a long press on a row call the
            // fragment's onCreateContextMenu.
            v.setOnCreateContextMenuListener(RemindersListFragment.this);
        }

        @Override
        public void onClick(View view) {
            edit(rowId);
        }
    }

    /**
     * Binds one reminder per cursor row; each bind makes extra database reads for the target name,
     * the reminder's events and each event's car.
     */
    public class SimpleCursorRecyclerAdapter extends CursorRecyclerAdapter<ItemRecordHolder>
            implements FastScrollRecyclerView.SectionedAdapter {

        protected final int mLayout;
        private String currentDate;
        /**
         * Set by the row's long-click listener just before the context menu opens, then read by
         * onContextItemSelected.
         */
        private long selectedItemId;
        /**
         * Indexed by a frequency type's value in frequencyMessage, so the array order must follow
         * those values.
         */
        final String[] reminderFreqTypes = getResources().getStringArray(R.array.reminderFrequencyType);


        public SimpleCursorRecyclerAdapter(int layout) {
            // Starts with no cursor; onLoadFinished supplies one and onLoaderReset clears it
            // again.
            super(null);

            mLayout = layout;
        }

        @Override
        public void onBindViewHolder(final ItemRecordHolder vh, final Cursor c) {
            // Returning false leaves the long press unconsumed, so the context menu still opens
            // after this listener has stored the row id.
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedItemId = vh.rowId;
                    return false;
                }
            });

            ReminderVO ev = ReminderDao.parseReminder(c);
            vh.rowId = ev.getId();
            ReminderVO reminder = ev;

            // Service and bill reminders take their name from the linked category or bill type by
            // target id; when that lookup returns null the name text is left as it was.
            if (ReminderType.SERVICE == ev.getReminderType()) {
                ServiceCategoryVO s = ServicesDao.getServiceCategory(getDbHelper(), ev.getTargetId());
                if (s != null)
                    vh.nameView.setText(s.getName());
                vh.typeView.setImageResource(R.drawable.ic_action_gear_green_light);
                vh.leftBorder.setBackgroundColor(MyCarsIcons.getIconGreenColor(getContext()));

            } else if (ReminderType.BILL == ev.getReminderType()) {
                BillTypeVO b = BillsDao.getBillType(getDbHelper(), ev.getTargetId());
                if (b != null)
                    vh.nameView.setText(b.getName());
                vh.typeView.setImageResource(R.drawable.ic_action_creditcard_blue_light);
                vh.leftBorder.setBackgroundColor(MyCarsIcons.getIconBlueColor(getContext()));

            } else {
                // Reminders of any other type show their own free-text name and the orange style.
                vh.nameView.setText(ev.getOtherName());
                vh.typeView.setImageResource(R.drawable.ic_action_alarm);
                vh.leftBorder.setBackgroundColor(MyCarsIcons.getIconOrangeColor(getContext()));
            }

            frequencyMessage(reminderFreqTypes, vh, reminder);

            nextReminderMessage(vh, reminder);
        }


        @Override
        public ItemRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(mLayout, parent, false);

            return new ItemRecordHolder(itemView);
        }

        @Override
        public String getSectionName(int position) {
            return currentDate;
        }

        /**
         * Builds the frequency summary: a time part when frequency 1 is on, a distance part when
         * frequency 2 is on and the reminder is not a bill. With both parts the result reads
         * value, type entry, " / ", distance and unit; with only frequency 2 it is just distance
         * and unit. A null frequency 1 type leaves the value followed by a trailing space.
         */
        private void frequencyMessage(final String[] reminderFreqTypes, final ItemRecordHolder vh, final ReminderVO reminder) {

            StringBuilder frequencyMessage = new StringBuilder();
            if (reminder.isFrequency1Enabled()) {
                frequencyMessage.append(ConverterUtils.getFormattedInteger(reminder.getFreq1Value()));
                frequencyMessage.append(" ");
                if (reminder.getFreq1Type() != null) {
                    frequencyMessage.append(reminderFreqTypes[reminder.getFreq1Type().getValue()]);
                }
            }
            // The separator is added only when both parts are going to be written, so a lone part
            // never gets a dangling " / ".
            if (reminder.isFrequency1Enabled()
                    && reminder.isFrequency2Enabled()
                    && ReminderType.BILL != reminder.getReminderType()) {
                frequencyMessage.append(" / ");
            }
            if (reminder.isFrequency2Enabled()
                    && ReminderType.BILL != reminder.getReminderType()) {

                frequencyMessage.append(ConverterUtils.getFormattedDistance(reminder.getFreq2DistanceDB(), true));
                frequencyMessage.append(" ");
                frequencyMessage.append(PreferencesHelper.getInstance().getHolder().getDistanceUnitText());
            }
            vh.frequencyMessageView.setText(frequencyMessage.toString());
        }

        /**
         * Writes one entry per event of this reminder: the car name (or the "all" text for car id
         * 0), optional targets, then the next date. A null event list returns without touching the
         * text view.
         */
        private void nextReminderMessage(final ItemRecordHolder vh, final ReminderVO reminder) {
            List<ReminderEventVO> list = ReminderEventDao.getAllReminderEventsList(getDbHelper(), reminder.getId());
            if (list == null) {
                return;
            }

            List<SpannableMarker> markers = new ArrayList<>();
            StringBuilder nextReminderMessage = new StringBuilder();
            for (int i = 0, v = 0; i < list.size(); i++) {

                ReminderEventVO re = list.get(i);

                // While a car is selected, any event whose car id differs is skipped; this
                // includes car-id-0 events, unless the selected car's id is 0.
                if (mQuery.getCarName() != null
                        && mQuery.getCarId(getDbHelper()) != re.getCarId()) {
                    continue;
                }

                // v counts only the events actually written, so newlines go between shown entries
                // and never before the first one.
                if (v++ > 0) {
                    nextReminderMessage.append("\n");
                }
                if (0L != re.getCarId()) {
                    CarVO car = CarDao.getCar(getDbHelper(), re.getCarId());
                    if (car != null) {
                        nextReminderMessage.append(car.getName());
                    }
                } else {
                    nextReminderMessage.append(getText(R.string.all));
                }

                displayReminderTargets(reminder, nextReminderMessage, re);

                displayNextReminderDate(reminder, markers, nextReminderMessage, re);
            }

            // The text is set as spannable before the markers are applied, and marker offsets were
            // taken from this same builder, so they line up with the final string.
            vh.nextValueView.setText(nextReminderMessage.toString(), TextView.BufferType.SPANNABLE);
            SpannableMarker.applyMarkers(vh.nextValueView, markers);
        }

        /**
         * For non-bill reminders with frequency 2 on, the date goes on an indented second line
         * after an arrow, with "~" added when the next reminder date equals the event's next
         * distance date; otherwise it follows two spaces. Events with no next date show a
         * question-mark placeholder.
         */
        private void displayNextReminderDate(final ReminderVO reminder, final List<SpannableMarker> markers, final StringBuilder nextReminderMessage, final ReminderEventVO re) {
            if (re.getNextReminderDate() != null) {

                if (reminder.isFrequency2Enabled() && !reminder.getReminderType().equals(ReminderType.BILL)
                ) {
                    nextReminderMessage.append("\n\t\t-> ");
                    if (re.getNextReminderDate().equals(re.getNextDistanceDate())) {
                        nextReminderMessage.append("~");
                    }
                } else {
                    nextReminderMessage.append("  ");
                }

                SpannableString nd = new SpannableString(DateUtils.formatUserDate(re.getNextReminderDate(),
                        DateType.SHORT_DATE_FULL_YEAR));
                // Dates at most five days away are coloured: 1 to 5 days gets the low warning
                // colour, and 0 or less gets the high warning colour. For example, due in 3 days
                // gives low, and due yesterday gives -1, which is high.
                long daysTillReminder = DateUtils.daysBetween(DateUtils.getTodayStartOfDay(), re.getNextReminderDate());
                if (daysTillReminder <= 5) {
                    SpannableMarker ncdMarker = new SpannableMarker();
                    ncdMarker.what = daysTillReminder > 0 ?
                            new ForegroundColorSpan(MyCarsTheme.getWarningLowColor()) :
                            new ForegroundColorSpan(MyCarsTheme.getWarningHighColor());
                    // Start and end are taken before the date is appended, so the span covers
                    // exactly the date text.
                    ncdMarker.start = nextReminderMessage.length();
                    ncdMarker.end = nextReminderMessage.length() + nd.length();
                    markers.add(ncdMarker);
                }
                nextReminderMessage.append(nd);

                // A closed event gets the bracketed OK string right after its date.
                if (ReminderEventStatus.CLOSED.equals(re.getStatus())) {
                    nextReminderMessage.append('(');
                    nextReminderMessage.append(getString(R.string.OK));
                    nextReminderMessage.append(')');
                }
            } else {
                // DEFAULT
                nextReminderMessage.append("   ?     ");
            }
        }

        /**
         * Only for non-bill reminders with frequency 2 on: joins the event's next time date (when
         * frequency 1 is on) and its next distance (when above zero) with " | ", and adds them
         * after " : ". If neither part is present, nothing is appended.
         */
        private void displayReminderTargets(final ReminderVO reminder, final StringBuilder nextReminderMessage, final ReminderEventVO re) {
            if (!reminder.getReminderType().equals(ReminderType.BILL) && reminder.isFrequency2Enabled()) {
                StringBuilder targets = new StringBuilder();
                if (reminder.isFrequency1Enabled() && re.getNextTimeDate() != null) {
                    targets.append(DateUtils.formatUserDate(re.getNextTimeDate(), DateType.SHORT_DATE_FULL_YEAR));
                }

                if (reminder.isFrequency2Enabled() && re.getNextDistance() > 0) {

                    if (targets.length() > 0) {
                        targets.append(" | ");
                    }

                    targets.append(ConverterUtils.getFormattedDistance(re.getNextDistance(), true));
                    targets.append(" ");
                    targets.append(PreferencesHelper.getInstance().getHolder().getDistanceUnitText());
                }


                if (targets.length() > 0) {
                    nextReminderMessage.append(" : ");
                    nextReminderMessage.append(targets);
                }
            }
        }

    }


    /**
     * For now just simple pop up asking confirmation
     *
     * @param idx id item to delete
     */
    private void delete(final long idx) {
        // Asks for confirmation; on yes it opens its own writable database adapter, and only if
        // the delete succeeds does it refresh the list, show a toast and refresh notifications.
        // The finally block closes the adapter even when the delete throws.
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.are_you_sure);

        // The activity is captured while the dialog is built, and the button callback uses it
        // later for the database, the toast and the notification refresh.
        final Context CTX = getActivity();

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                MyCarDbAdapter myDb = new MyCarDbAdapter(CTX);
                try {
                    myDb.openWriteable();
                    if (ReminderDao.deleteReminder(myDb, idx)) {
                        refreshData();
                        Toast.makeText(CTX, R.string.deleted, Toast.LENGTH_LONG).show();
                        ReminderManager.refreshNotifications(CTX);
                    }
                } finally {
                    myDb.close();
                }
            }
        });

        // A null listener means "no" just dismisses the dialog.
        builder.setNegativeButton(R.string.no, null);

        builder.show();

    }

    /**
     * Start activity to edit reminder
     *
     * @param idx id of Reminder to edit
     */
    private void edit(long idx) {
        Intent intent = new Intent(getActivity(), ReminderActivity.class);
        // The reminder id is passed as the "_id" extra; the floating button starts the same
        // activity with no extra to add a reminder.
        intent.putExtra("_id", idx);
        startActivity(intent);
    }

    /**
     * Refreshes the list when a reminder event is broadcast
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            refreshData();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCarSpinnerHelper = new CarSpinnerHelper(getActivity());

        // Register for the particular broadcast based on ACTION string
        IntentFilter filter = new IntentFilter("com.valbeno.android.mycar.activity.services.ReminderService.REMINDER_EVENT");
        // Registered on the activity as not exported, so broadcasts from other apps are not
        // delivered; onDestroy unregisters it from that same activity.
        ContextCompat.registerReceiver(getActivity(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        initAdapter();
    }

    private void initAdapter() {

        // Creating the adapter here keeps one instance across view re-creation, and selectedItemId
        // survives with it.
        mAdapter = new SimpleCursorRecyclerAdapter(R.layout.reminders_list_row);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Starts the first query; the cursor arrives in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // Floating ACTION Button
        FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.button_fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                            /* Add new reminder */
                Intent intent = new Intent(getContext(), ReminderActivity.class);
                getContext().startActivity(intent);
            }
        });

    }

    @Override
    protected CarSpinnerHelper getCarSpinnerHelper() {
        return mCarSpinnerHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both use the activity as the context.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.reminders_list, container, false);

        // Needs mView to be set, since it looks up the type spinner inside it.
        initReminderTypes();

        //delegate event on car change
        Spinner spinner = (Spinner) mView.findViewById(R.id.car_filter);
        // The helper owns the car spinner and its selection handling.
        mCarSpinnerHelper.setSpinner(spinner);

        mRecyclerView = (RecyclerView) mView.findViewById(android.R.id.list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Shown instead of the list when the loaded cursor has no rows.
        mEmptyListView = mView.findViewById(R.id.listEmpty);
        return mView;
    }

    /**
     * Fills the type spinner and converts each selection into a type filter on mQuery, then
     * reloads.
     */
    private void initReminderTypes() {
        mReminderType = (Spinner) mView.findViewById(R.id.reminder_type);
        ArrayAdapter<CharSequence> adapter =
                MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(getActivity(), R.array.reminderTypeAll);

        mReminderType.setAdapter(adapter);
        mReminderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReminderType rt;
                // Each clause assigns rt and then compares, so the first match leaves rt set to
                // that type. Position p selects the type whose value is p - 1; for example, a type
                // with value 0 is picked at position 1. A position that matches no type clears the
                // type filter.
                if ((rt = ReminderType.SERVICE).getValue() + 1 == mReminderType.getSelectedItemPosition()
                        || (rt = ReminderType.BILL).getValue() + 1 == mReminderType.getSelectedItemPosition()
                        || (rt = ReminderType.OTHER).getValue() + 1 == mReminderType.getSelectedItemPosition()) {
                    mQuery.setReminderType(rt);
                } else {
                    mQuery.clearReminderTypes();
                }

                refreshData();
            }

            /* (non-Javadoc)
             * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections are offered to every fragment, so a fragment that is not visible
        // returns false and lets the event pass on.
        if (!this.getUserVisibleHint()) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Uses the id stored by the row's long-click listener, not the menu info.
                delete(mAdapter.selectedItemId);
                return true;
            case R.id.menu_edit:
                edit(mAdapter.selectedItemId);
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Create a context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The header and items come from resources; the selected action is handled in
        // onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.reminder);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Posted to the UI thread because the data-change callbacks may arrive on other threads.
        // Destroying first makes initLoader call onCreateLoader again with the current filters,
        // whereas initLoader alone would reuse the existing loader. The logged time covers only
        // the restart calls, because the query itself runs asynchronously.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                getLoaderManager().destroyLoader(LOADER_ID);
                getLoaderManager().initLoader(LOADER_ID, null, RemindersListFragment.this);
                Log.i(TAG, "Time to load reminder stats cursor: " + (System.currentTimeMillis() - startTime) + " ms");
            }
        });
    }

    @Override
    public void refreshData(MyCarDbAdapter myDb) {
        // Each data-change entry point ignores its argument and does a full reload.
        refreshData();
    }

    @Override
    public void onChange(DataChange dataChange) {
        refreshData();
    }

    @Override
    public void onChanges(Set<DataChange> dataChangeList) {
        refreshData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The car name is read when the loader is created, so each refresh picks up the spinner's
        // current car; binding reads the same value to filter events.
        mQuery.setCarName(mCarSpinnerHelper.getSelectedCarName());

        RemindersContentProvider.QueryElements qe = new RemindersContentProvider.QueryElements(mQuery);

        // No sort order is passed, so rows come in whatever order the provider returns.
        return new CursorLoader(getActivity(), RemindersContentProvider.CONTENT_URI,
                RemindersContentProvider.DEFAULT_PROJECTION, qe.getWhereClause(), qe.getWhereArgs(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the old one before the visibility check, so the item count
        // reflects the fresh data.
        mAdapter.swapCursor(data);

        hideShowRecycleView();
    }

    private void hideShowRecycleView() {
        // A count of zero hides the list and shows the empty view; any other count does the
        // reverse.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the adapter stops reading rows
        // from the old cursor.
        mAdapter.swapCursor(null);

    }

}
