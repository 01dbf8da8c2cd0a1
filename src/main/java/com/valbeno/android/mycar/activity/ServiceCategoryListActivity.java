/*
 * Admin list of service categories backed by a database cursor. One writable adapter stays open
 * from onCreate until onDestroy, and every resume queries a fresh cursor and builds a new row
 * adapter, so changes made in the edit screen appear on return. Tapping a row or choosing edit in
 * the long-press menu opens ServiceCategoryActivity with the row id under "_id". The add item in
 * the options menu opens it with no id. Delete asks for confirmation, deletes through ServicesDao
 * and refreshes the list.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.valbeno.android.mycar.activity.app.MyCarsListActivity;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.locale.MyCarsIcons;

/**
 * Services List activity
 */
public class ServiceCategoryListActivity extends MyCarsListActivity implements Refresheable
{
	private static final String TAG = "ServicesListActivity";

	/**
	 * List item cached views saved in the tag
	 */
	private static final class ListItemCache
	{
		public TextView nameView;
		public TextView descView;
	}

	/**
	 * Opened writable in onCreate and closed in onDestroy; every query and delete here goes
	 * through it.
	 */
	private MyCarDbAdapter mDbHelper;
	/**
	 * Replaced on each refresh and registered with startManagingCursor, so the activity handles
	 * its lifecycle.
	 */
	private Cursor mAllServicesCursor;

	private void deleteServiceCategory(final long id)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.are_you_sure);
		final Context CTX = this;
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// The list is refreshed whether or not the delete succeeded; the toast appears
				// only when the DAO reports success.
				final boolean ret = ServicesDao.deleteServiceCategory(mDbHelper, id);
				refreshData();
				if (ret)
				{
					Toast.makeText(CTX, R.string.deleted, Toast.LENGTH_LONG).show();
				}
			}
		});
		// A null listener makes No simply dismiss the dialog.
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	private void editServiceCategory(final long id)
	{
		// Edit
		final Intent i = new Intent(this, ServiceCategoryActivity.class);
		i.putExtra("_id", id);
		startActivity(i);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		// info.id is the id that the cursor adapter reports for the long-pressed row, taken from
		// the cursor's _id column.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId())
		{
			case R.id.menu_edit:
			{
				editServiceCategory(info.id);
				return true;
			}
			case R.id.menu_delete:
			{
				deleteServiceCategory(info.id);
				return true;
			}
			default:
			{
				return super.onContextItemSelected(item);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_category_list);
		registerForContextMenu(getListView());
		// A transparent cache color hint lets the row background show through while the list
		// scrolls.
		getListView().setCacheColorHint(0);
		mDbHelper = new MyCarDbAdapter(this);
		mDbHelper.openWriteable();
		getSupportActionBar().setTitle(R.string.menu_admin_services);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu_admin_services);
		final android.view.MenuInflater inflater2 = getMenuInflater();
		inflater2.inflate(R.menu.list_context_menu, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The item id MENU_ADD_SERVICE_CATEGORY is what onOptionsItemSelected matches to start the
		// add screen.
		final MenuItem item = menu.add(0, MyCarsConstants.MENU_ADD_SERVICE_CATEGORY, 0, R.string.add_service_category).setIcon(
				MyCarsIcons.getIconAdd());
		// Show as action if room
		MenuItemCompat.setShowAsAction(item, 1);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Guards the close for the case where onCreate never reached the point of creating the
		// helper.
		if (mDbHelper != null)
		{
			mDbHelper.close();
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		super.onListItemClick(l, v, position, id);

		// Edit
		final Intent i = new Intent(this, ServiceCategoryActivity.class);
		// id is the _id value of the tapped cursor row, which the edit screen receives under
		// "_id".
		i.putExtra("_id", id);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{

		switch (item.getItemId())
		{
			case MyCarsConstants.MENU_ADD_SERVICE_CATEGORY:
			{
				// Add
				final Intent myIntent = new Intent(this, ServiceCategoryActivity.class);
				startActivity(myIntent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including the first one after onCreate and each return from the
		// edit screen.
		refreshData();
	}

	@Override
	public void refreshData()
	{
		final long t1 = System.currentTimeMillis();
		// Each refresh queries a new cursor through the shared open helper.
		mAllServicesCursor = ServicesDao.getAllServicesLocalCursor(mDbHelper);
		startManagingCursor(mAllServicesCursor);

		final ResourceCursorAdapter services = new ResourceCursorAdapter(this, R.layout.service_category_list_row,
				mAllServicesCursor)
		{

			@Override
			public void bindView(final View view, final Context context, final Cursor cursor)
			{
				final ListItemCache cache = (ListItemCache) view.getTag();
				// Columns are read by position (3 for the description, 4 for the name), so this
				// depends on the column order of the DAO's query.
				cache.descView.setText(cursor.getString(3));
				cache.nameView.setText(cursor.getString(4));
			}

			@Override
			public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
			{
				// The superclass inflates service_category_list_row; the cache is attached once
				// per inflated row.
				final View view = super.newView(context, cursor, parent);

				final ListItemCache cache = new ListItemCache();
				cache.nameView = (TextView) view.findViewById(R.id.name);
				cache.descView = (TextView) view.findViewById(R.id.desc);
				view.setTag(cache);

				return view;
			}
		};

		setListAdapter(services);
		// Logs the milliseconds spent on the query and the adapter setup.
		Log.i(TAG, "Time to load services cursor: " + (System.currentTimeMillis() - t1) + " ms");
	}

	@Override
	public void refreshData(final MyCarDbAdapter mDbHelper)
	{
		// The parameter is ignored; refreshData() keeps using the mDbHelper field that this
		// parameter shadows.
		refreshData();
	}
}
