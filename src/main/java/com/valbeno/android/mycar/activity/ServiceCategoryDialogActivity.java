/*
 * Shows every used service category with a non-empty name as a multiple-choice list, pre-checks
 * the categories whose ids came in the launching intent, and on OK returns the checked ones. The
 * list is rebuilt from the database on create and again whenever the category admin screen started
 * from the admin button returns, so edits made there show up here. OK walks mServices and the
 * list's checked positions in step, which relies on both being in the same order. It then puts a
 * newline-joined name string and a long[] of ids into the result intent.
 */
package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valbeno.android.mycar.activity.app.MyCarsListDialogActivity;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Services list activity
 */
public class ServiceCategoryDialogActivity extends MyCarsListDialogActivity
{
	/**
	 * Result extra key for the checked category names, joined by newlines.
	 */
	public static final String SELECTED_ITEM = "selectedItem";
	/**
	 * Extra key used in both directions: the caller passes the current ids under it, and the OK
	 * result carries the newly checked ids under it.
	 */
	public static final String SELECTED_ITEM_IDS = "selectedIds";
	/**
	 * Request code for the admin screen; onActivityResult does not test it and rebuilds the list
	 * for any returning activity.
	 */
	private static final int ACTIVITY_SERVICE_CATEGORY_LIST_DIALOG = 20000;

	/**
	 * Categories in the same order as the adapter rows, so list position i shows mServices.get(i).
	 */
	private List<ServiceCategoryVO> mServices = null;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, because categories may have been added, renamed or
		// deleted; checks are reset from the launching intent's ids, so ticks made before opening
		// admin are dropped.
		generateList();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_list_dialog);

		generateList();

		final Activity activity = this;

		final Button adminB = (Button) findViewById(R.id.admin);
		adminB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent startAdmin = new Intent(activity, ServiceCategoryListActivity.class);
				activity.startActivityForResult(startAdmin, ACTIVITY_SERVICE_CATEGORY_LIST_DIALOG);
			}
		});

		final Button okB = (Button) findViewById(R.id.OK);
		okB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final StringBuilder selectedItems = new StringBuilder();
				final List<Long> selectedIds = new ArrayList<Long>();
				final SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
				if (checkedItemPositions != null)
				{
					int i = 0;
					for (final ServiceCategoryVO serviceCategoryVO : mServices)
					{
						// i advances for every category, checked or not, so it stays equal to the
						// row position.
						if (checkedItemPositions.get(i++))
						{
							// Separator goes only between names: checking A and C gives "A\nC".
							if (selectedIds.size() >= 1)
							{
								selectedItems.append("\n");
							}
							selectedItems.append(serviceCategoryVO.getName());
							selectedIds.add(serviceCategoryVO.getId());
						}
					}
				}
				final Intent intent = new Intent();
				intent.putExtra(SELECTED_ITEM, selectedItems.toString());
				// Unboxed into a primitive array because callers read it with getLongArrayExtra.
				final long[] selectedIdsArray = new long[selectedIds.size()];
				int i = 0;
				for (final Long serviceId : selectedIds)
				{
					selectedIdsArray[i] = serviceId;
					i++;
				}
				intent.putExtra(SELECTED_ITEM_IDS, selectedIdsArray);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void generateList()
	{
		loadServicesList();

		// Check the selected ones.
		//
		final long[] selectedIdsArray = this.getIntent().getLongArrayExtra(SELECTED_ITEM_IDS);
		// A set makes each membership test in the check pass a constant-time lookup.
		final Set<Long> selectedIdsSet = new HashSet<Long>();
		for (final long selectedId : selectedIdsArray)
		{
			selectedIdsSet.add(selectedId);
		}

		final List<String> servicesNames = new ArrayList<String>();
		for (final ServiceCategoryVO vo : mServices)
		{
			servicesNames.add(vo.getName());
		}
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Rows come from servicesNames, built from mServices in order, which keeps row positions
		// aligned with category indices.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, servicesNames));

		int i = 0;
		for (final ServiceCategoryVO serviceCategoryVO : mServices)
		{
			if (selectedIdsSet.contains(serviceCategoryVO.getId()))
			{
				getListView().setItemChecked(i, true);
			}
			else
			{
				// Each position gets an explicit state from the id set, so the checks reflect the
				// ids and not whatever the row showed before.
				getListView().setItemChecked(i, false);
			}
			i++;
		}
	}

	private void loadServicesList()
	{
		final MyCarDbAdapter dbHelper = new MyCarDbAdapter(this);
		try
		{
			// Opened read-only and closed in finally, even if the query throws.
			dbHelper.openReadable();
			mServices = ServicesDao.getAllUsedServiceCategories(dbHelper);
			// Remove empty names
			final List<ServiceCategoryVO> services = new ArrayList<ServiceCategoryVO>();
			for (final ServiceCategoryVO serviceCategoryVO : mServices)
			{
				// Nameless categories are dropped here, so they can never be displayed, checked or
				// returned.
				if (StringUtils.isNotEmpty(serviceCategoryVO.getName()))
				{
					services.add(serviceCategoryVO);
				}
			}
			mServices = services;

		}
		finally
		{
			dbHelper.close();
		}
	}
}
