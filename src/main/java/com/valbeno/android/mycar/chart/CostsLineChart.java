/*
 * Builds line-chart series of single cost records, one series per car name. Each point has the
 * record date, its cost in the default currency, and its record id and type. execute reads rows
 * from GlobalStatsDao.getAllCosts and starts a new series whenever the car name differs from the
 * previous row, so rows of one car must be adjacent. The static getAllCosts here builds a query
 * over COSTS_QUERY sorted by name and date, with filters. Cursor and adapter are closed in
 * finally.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.chart.view.RawDataItem;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Running costs line chart
 */
public class CostsLineChart extends GraphLineChart {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Joins refuels (type 1, only rows with a nonzero cost), service records (2), bills (3) and
	 * trips (4, using their start date) with their car names into the columns _id, record_type,
	 * name, date and cost_def_curr. The filters and ORDER BY in getAllCosts use these column
	 * names.
	 */
	private static final String COSTS_QUERY = "SELECT _id, record_type, name, date, cost_def_curr FROM "
		+ "(SELECT r._id as _id, 1 as record_type, c.name, r.refuelDate as date,r.cost_def_curr as cost_def_curr FROM items r JOIN cars c ON r.car_id=c._id WHERE cost_def_curr <>0 UNION ALL "
		+ "SELECT r._id as _id, 2, c.name, r.date, r.cost_def_curr FROM services_records r JOIN cars c ON r.car_id=c._id UNION ALL "
		+ "SELECT r._id as _id, 3, c.name, r.date, r.cost_def_curr FROM bills r JOIN cars c ON r.car_id=c._id UNION ALL "
		+ "SELECT r._id as _id, 4, c.name, r.date_start, r.cost_def_curr FROM trips r JOIN cars c ON r.car_id=c._id "
		+ ") ";

    @Override
    public boolean averageSupport() {
        return true;
    }

    @Override
	public GraphData execute(Context activity) {
		MyCarDbAdapter mDbAdapter = new MyCarDbAdapter(activity);
		mDbAdapter.openReadable();
        Cursor cur = null;
		try {
			// Cursor columns read below: 0 id, 1 record type, 2 car name, 3 date string, 4 cost in
			// default currency.
			cur = GlobalStatsDao.getAllCosts(mDbAdapter, new ItemsQuery(true));
			List<RawData> r = new ArrayList<>();

			// A null or empty cursor gives a result with no series.
			if (cur != null && cur.getCount() > 0) {
                RawData rd = new RawData();
				String label = null;
				String prevLabel = null;
				while(cur.moveToNext()) {
					label = cur.getString(2);
					// A series is closed only when the name changes, so unsorted rows would split
					// one car into several series. Names A, A, B give two series of two and one
					// points.
					if (prevLabel != null && !prevLabel.equals(label)) {
						// change label => reset RawData
                        rd.sortItems();
						r.add(rd);
                        rd = new RawData();
					}
                    RawDataItem item = new RawDataItem();
					// Set on every row, but the value stays the same inside one series.
					rd.setLabel(label);
                    item.mId = cur.getLong(0);
                    item.mRecordType = cur.getInt(1);
                    item.mXValue = DateUtils.parseDBDate(cur.getString(3));
                    item.mYValue = (float) cur.getDouble(4);
					rd.addItem(item);
					prevLabel = label;
				}
                // The loop only closes a series on a name change, so the last one is sorted and
                // added here.
                rd.sortItems();
				r.add(rd);

                GraphRawData result = new GraphRawData(r.toArray(new RawData[r.size()]),
                        getName(activity), getXUnit(activity), false);
                // Marks the points as record-typed, using the mRecordType stored on each item.
                result.setChartEntity(ChartEntityE.RECORD_TYPE);
				return result;
			} else {
				return new GraphRawData(new RawData[0], getName(activity),
                        getXUnit(activity), false);
			}
		} finally {
            if (cur != null) {
                cur.close();
            }
			mDbAdapter.close();
		}
	}

	@Override
	public String getDesc(Context activity) {
		return activity.getString(R.string.chart_running_costs_desc);
	}

	@Override
	public String getName(Context activity) {
		return activity.getString(R.string.chart_running_costs);		
	}

	@Override
	public String getXUnit(Context activity) {
		return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
	}

    @Override
    public boolean isWithItemFilter() {
        return true;
    }

    /**
     * Adds filters only when itemsQuery reports a where clause. "WHERE 1=1" lets every condition
     * start with AND. Car name and dates are bound as arguments, with dates in their DB string
     * form. The item type is an int appended directly, and 0 means no type filter, matching the
     * record_type codes 1 to 4 above.
     */
    public static Cursor getAllCosts(final MyCarDbAdapter mDbAdapter, final ItemsQuery itemsQuery) {
        List<String> argList = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(COSTS_QUERY);

        if (itemsQuery.hasWhereClause()) {
            sql.append(" WHERE 1=1 ");
            if (itemsQuery.getCarName() != null) {
                sql.append(" AND name=?");
                argList.add(itemsQuery.getCarName());
            }
            if (itemsQuery.getFromDate() != null) {
                sql.append(" AND date>=?");
                argList.add(itemsQuery.getDBFromDate());
            }
            if (itemsQuery.getTillDate() != null) {
                sql.append(" AND date<=?");
                argList.add(itemsQuery.getDBTillDate());
            }
            if (itemsQuery.getItemType() != 0) {
                sql.append(" AND record_type=").append(itemsQuery.getItemType());
            }
        }

        // Sorting by name keeps each car's rows adjacent, which the grouping in execute needs.
        sql.append(" ORDER BY name, date");
        return mDbAdapter.getMDb().rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));
    }
}
