/*
 * Shows the cars as a grid of cards filled from a CursorLoader over the car statistics content
 * provider, sorted by display rank and then name. Binding each card re-reads the full car by name
 * from the database, computes the primary and secondary fuel efficiency, and loads the car image
 * with Glide. Tapping a card opens the car details screen; a long press stores the car's id in the
 * adapter so the edit/delete context menu acts on that car. refreshData(), and notices that cars
 * changed, restart the loader on the UI thread, and the loader callbacks swap the new cursor into
 * the adapter. An empty database, or the floating action button, opens the details screen so a car
 * can be added.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.CarDetailsActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsDataListenerFragment;
import com.valbeno.android.mycar.activity.helper.CarItemClickListener;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.content.CarStatsContentProvider;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.clans.fab.FloatingActionButton;

import androidx.documentfile.provider.DocumentFile;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Set;

public class CarListFragment extends MyCarsDataListenerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    final static private String TAG = "CarListFragment";

    /**
     * Loader id shared between the first initLoader and the destroy/init pair in refreshData().
     */
    private static final int LOADER_ID = MyCarsConstants.LOADER_CAR_LIST;

    private RecyclerView mRecyclerView;

    private RecordAdapter mAdapter;

    private View mView;

    private CarSpinnerHelper mCarSpinnerHelper;

    /**
     * Registers the options menu from construction, before any lifecycle callback runs.
     */
    public CarListFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Shows the confirm delete dialog.
     *
     * @param id
     *            Database ID of the car to delete
     */
    private void deleteCar(final long id) {
        // The activity is captured now so the dialog's click handler can open the database and
        // show the toast with it.
        final Context context = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.are_you_sure);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
                try {
                    myCarDbAdapter.openWriteable();

                    // The delete runs on a writeable adapter closed in finally. refreshData() then
                    // restarts the loader so the card disappears.
                    CarDao.deleteCar(myCarDbAdapter, id);
                } finally {
                    myCarDbAdapter.close();
                }

                refreshData();
                int displayTime = Toast.LENGTH_LONG;
                Toast.makeText(context, R.string.deleted, displayTime).show();
            }

        });
        // A null listener means "no" only dismisses the dialog.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * Start the Activity to edit of the selected car.
     *
     * @param carId
     *            Database id of the Car to edit
     */
    private void editCar(final long carId) {
        Intent i = new Intent(getActivity(), CarDetailsActivity.class);
        // The car is passed to the details screen under the BaseColumns._ID extra key.
        i.putExtra(BaseColumns._ID, carId);
        startActivity(i);
    }

    /** {@inheritDoc} */
    @Override
    protected CarSpinnerHelper getCarSpinnerHelper() {
        return this.mCarSpinnerHelper;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        // Starts the car list query; the results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // The floating action button is part of the activity's layout, so it is looked up through
        // the activity rather than this fragment's view.
        FloatingActionButton b = (FloatingActionButton) this.getActivity().findViewById(R.id.button_fab);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike editCar, no _ID extra is added here, so the details screen opens without
                // a car id.
                Intent i = new Intent(getContext(), CarDetailsActivity.class);
                getContext().startActivity(i);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onChange(DataChange dataChange) {
        if (DataChangeHelper.hasCarChanged(dataChange)) {
            refreshData();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onChanges(Set<DataChange> dataChanges) {
        if (DataChangeHelper.hasCarChanged(dataChanges)) {
            refreshData();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections are offered to every fragment of the activity, so only the
        // fragment visible to the user handles them.
        if (getUserVisibleHint()) {
            switch (item.getItemId()) {
            case R.id.menu_car_delete:
                // getPosition() returns the id of the last long-pressed car (set in
                // onBindViewHolder), not a list position, so it serves directly as the database
                // id.
                deleteCar(mAdapter.getPosition());
                return true;
            case R.id.menu_car_edit:
                editCar(mAdapter.getPosition());
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Called for any row view, since onCreateViewHolder registers this fragment as each row's
        // context menu listener.
        getActivity().getMenuInflater().inflate(R.menu.carlist_menu, menu);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView, which gives the helper its spinner.
        mCarSpinnerHelper = new CarSpinnerHelper(getActivity());

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Load the statistics of the cars
        ItemsQuery itemQuery = new ItemsQuery(true);
        // The where clause and its arguments both come from QueryElements built on the ItemsQuery,
        // and rows are sorted by display_rank and then name.
        CarStatsContentProvider.QueryElements qElements = new CarStatsContentProvider.QueryElements(itemQuery);

        return new CursorLoader(getActivity(), CarStatsContentProvider.CONTENT_URI,
                CarStatsContentProvider.DEFAULT_PROJECTION, qElements.getWhereClause(),
                qElements.getWhereArgs(), "display_rank,name");
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.car_list, container, false);


        // Check if there are no cars
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(this.getContext());
        try {
            // The car count is checked on every view creation; with no cars at all the user is
            // sent straight to the details screen.
            myCarDbAdapter.open();
            int carCount = CarDao.getCarsCount(myCarDbAdapter);
            if (carCount == 0) {
                startActivity(new Intent(getActivity(), CarDetailsActivity.class));
            }
        } finally {
            myCarDbAdapter.close();
        }


        // The selection of the car
        Spinner carSpinner = (Spinner) mView.findViewById(R.id.car);
        mCarSpinnerHelper.setSpinner(carSpinner);


        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        // The column count comes from a resource, so it can differ between device configurations.
        int columns = getResources().getInteger(R.integer.carlist_grid_span_count);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns);
        mRecyclerView.setLayoutManager(gridLayoutManager);


        CarItemClickListener listener = new CarItemClickListener() {
            @Override
            public void onCarSelected(String name) {
                // Resolves the tapped card's name to its database id before opening the editor.
                MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(getContext());
                try {
                    myCarDbAdapter.open();
                    long carId = CarDao.getCarIdByName(myCarDbAdapter, name);
                    editCar(carId);
                } finally {
                    myCarDbAdapter.close();
                }
            }
        };
        // The adapter starts with no cursor and so shows 0 items until the first load finishes.
        mAdapter = new RecordAdapter(this.getActivity(), null, listener);
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The old cursor returned by swapCursor is ignored here.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset stops the adapter from reading it; the item count becomes
        // 0.
        mAdapter.swapCursor(null);
    }

    /** {@inheritDoc} */
    @Override
    public void refreshData() {
        // Posting to the UI thread makes the loader calls run there whichever thread calls
        // refreshData(). Destroying before init makes initLoader run a new query instead of
        // handing back the existing loader's data.
        super.refreshData();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                long timeTrack = System.currentTimeMillis();
                getLoaderManager().destroyLoader(LOADER_ID);
                getLoaderManager().initLoader(LOADER_ID, null, CarListFragment.this);
                timeTrack = System.currentTimeMillis() - timeTrack;
                Log.v(TAG, "Time to load car list ecords cursor: " + timeTrack + " ms");

            }
        });

    }

    /** {@inheritDoc} */
    @Override
    public void refreshData(MyCarDbAdapter myCarDbAdapter) {
        // The given adapter is not used; the reload always goes through the loader.
        refreshData();
    }

    /**
     * Binds rows of the statistics cursor to car cards. It keeps the id of the last long-pressed
     * car for the context menu.
     */
    public class RecordAdapter extends RecyclerView.Adapter<CarItemHolder> {
        final Context context;
        final CarItemClickListener mListener;

        Cursor dataCursor;

        /**
         * Holds a car id set by the long-click listener, despite its name.
         */
        private int position;

        public RecordAdapter(Activity context, Cursor dataCursor, CarItemClickListener listener) {
            super();
            this.dataCursor = dataCursor;
            this.context = context;
            this.mListener = listener;
        }

        /** {@inheritDoc} */
        @Override
        public int getItemCount() {
             // A null cursor, as before the first load or after a reset, means an empty grid.
             return dataCursor == null ? 0 : dataCursor.getCount();
        }

        public int getPosition() {
            return position;
        }

        /**
         * Writes "<fuel type>: <efficiency> <unit>" into the view for one fuel type, using a
         * short-lived database adapter. A null type leaves the builder empty, so setText clears
         * whatever a recycled holder showed. It always returns true.
         */
        private boolean manageFuelEfficiency(final CarVO car, TextView view, final FuelTypeE fuelTypeE) {
            StringBuilder efficiencyText = new StringBuilder();

            if (fuelTypeE != null) {
                double fuelEfficiency;

                MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(CarListFragment.this.getContext());
                try {
                    myCarDbAdapter.open();
                    fuelEfficiency = RefuelDao.getCarFuelEfficiency(myCarDbAdapter, car, new FuelTypeE[]{fuelTypeE});
                } finally {
                    myCarDbAdapter.close();
                }

                efficiencyText.append(getString(fuelTypeE.getTextId()));
                efficiencyText.append(": ");
                // A non-positive efficiency, for example 0 when there is nothing to compute, is
                // shown as blank padding, which gives "<fuel type>:        <unit>".
                efficiencyText.append(fuelEfficiency > 0 ? ConverterUtils.formatFieldType(fuelEfficiency, FieldType.FUEL_EFFICIENCY, true) : "      ");
                efficiencyText.append(' ');
                efficiencyText.append(fuelTypeE.getFuelEfficiencyUnitText(context, car.getDistanceUnit()));
            }
            view.setText(efficiencyText);

            return true;
        }

        /** {@inheritDoc} */
        @Override
        public void onBindViewHolder(CarItemHolder viewHolder, int position) {
            // Positions the shared cursor on this row before its columns are read.
            dataCursor.moveToPosition(position);

            int nameIndex = this.dataCursor.getColumnIndex("name");
            int mileageIndex = this.dataCursor.getColumnIndex("mileage");

            //Get associated car
            CarVO car;
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(CarListFragment.this.getContext());
            try {
                myCarDbAdapter.open();
                // The cursor supplies only name and mileage; the full car is re-read by name for
                // the fields used below.
                car = CarDao.getCarByName(myCarDbAdapter, this.dataCursor.getString(nameIndex));
            } finally {
                myCarDbAdapter.close();
            }

            if (car == null) {
                // With no matching car the holder is left as it was, views and listeners
                // unchanged.
                return;
            }

            //Name
            viewHolder.carNameView.setText(car.getName());

            //Milleage
            double mileage = this.dataCursor.getDouble(mileageIndex);
            // A mileage of exactly 0 in the statistics row falls back to the car's initial
            // mileage.
            if (0D == mileage) {
                mileage = car.getInitMileageDb();
            }
            StringBuilder mileageText = new StringBuilder();
            mileageText.append(ConverterUtils.getFormattedDistance(mileage, car.getDistanceUnit(), true));
            // An empty formatted distance is shown as "0", so the unit never appears alone.
            if (mileageText.length() == 0) {
                mileageText.append('0');
            }
            mileageText.append(' ');
            mileageText.append(getString(car.getDistanceUnit().getTextId()));
            viewHolder.carMileageView.setText(mileageText);

            //Efficiency
            manageFuelEfficiency(car, viewHolder.carPrimaryEfficiencyView, car.getFuelType().getPrimaryFuelTypeE());
            // getSecondaryFuelTypeE() may be null, in which case manageFuelEfficiency clears the
            // secondary line.
            manageFuelEfficiency(car, viewHolder.carSecondaryEfficiencyView, car.getFuelType().getSecondaryFuelTypeE());

            //Image
            DocumentFile imageFile = MemoryAccess.getImageFile(car.getImageName());
            RequestBuilder<Drawable> requestBuilder;
            // Without an image file, or if it does not exist, the default drawable is loaded with
            // disk caching. Otherwise the file is loaded from its Uri, cropped to a circle, with
            // the default drawable as placeholder.
            if (imageFile == null || !imageFile.exists()) {
                requestBuilder = Glide
                        .with(CarListFragment.this.getActivity())

                        .load(R.drawable.mycars_v3)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop();
            } else {
                //Crop Circle
                requestBuilder = Glide
                        .with(CarListFragment.this.getActivity())
                        .load(imageFile.getUri())
                        .centerCrop()
                        .placeholder(R.drawable.mycars_v3)
                        .transform(new CropCircleTransformation());

            }

            requestBuilder.into(viewHolder.carImageView);
            final long carId = car.getId();
            // The long press stores the car id for onContextItemSelected. Returning false leaves
            // the long click unconsumed, so the view goes on to show its context menu.
            viewHolder.itemView.setOnLongClickListener(v -> { RecordAdapter.this.position = (int) carId; return false; });

        }
        /** {@inheritDoc} */
        @Override
        public CarItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.car_list_row, parent, false);

            // Return a new holder instance
            final CarItemHolder viewHolder = new CarItemHolder(contactView);

            // Attach a click listener to the entire row view
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The car is identified by the name text shown in the card; onCarSelected
                    // resolves it to an id.
                    mListener.onCarSelected(viewHolder.carNameView.getText().toString());
                }
            });
            // Makes a long press open carlist_menu through this fragment's onCreateContextMenu.
            contactView.setOnCreateContextMenuListener(CarListFragment.this);

            return viewHolder;
        }

        /**
         * Swap in a new Cursor, returning the old Cursor. The returned old
         * Cursor is <em>not</em> closed.
         *
         * @param newCursor The new cursor to be used.
         * @return Returns the previously set Cursor, or null if there was not one.
         * If the given new Cursor is the same instance is the previously set
         * Cursor, null is also returned.
         */
        public Cursor swapCursor(Cursor newCursor) {
            // Swapping in the same cursor does nothing and skips the rebind.
            if (dataCursor == newCursor) {
                return null;
            }
            Cursor oldCursor = dataCursor;
            dataCursor = newCursor;
            // Every visible card is rebound against the new cursor, each bind reading the database
            // again.
            this.notifyDataSetChanged();
            return oldCursor;
        }
    }

    /**
     * Caches the card's views, looked up once when the holder is created.
     */
    private class CarItemHolder extends RecyclerView.ViewHolder {
        // direct references to the views
        private final TextView carNameView;
        private final TextView carMileageView;
        private final TextView carPrimaryEfficiencyView;
        private final TextView carSecondaryEfficiencyView;
        private final ImageView carImageView;


        public CarItemHolder(View itemView) {
            super(itemView);

            this.carNameView = (TextView) itemView.findViewById(R.id.name);
            this.carMileageView = (TextView) itemView.findViewById(R.id.car_mileage);
            this.carPrimaryEfficiencyView = (TextView) itemView.findViewById(R.id.car_primary_efficiency);
            this.carSecondaryEfficiencyView = (TextView) itemView.findViewById(R.id.car_secondary_efficiency);
            this.carImageView = (ImageView) itemView.findViewById(R.id.car_image);

        }
    }
}
