/*
 * Returns no series. It wraps the global statistics for the current ItemsQuery in a
 * GraphReportData, and the caller reads them through statsVO. The adapter is opened before the try
 * and closed in finally. The unit text is the preferred distance unit.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.model.MyCarStatsVO;

/**
 * Fuel efficiency report
 */
public class FuelEfficiencyReport extends GraphReport {

    private static final long serialVersionUID = 1L;

    @Override
    public GraphData execute(Context activity) {
        MyCarDbAdapter mDbAdapter = new MyCarDbAdapter(activity);
        mDbAdapter.openReadable();
        try {
            MyCarStatsVO statsVO = GlobalStatsDao.getGlobalStatsByQuery(mDbAdapter, new ItemsQuery(true));

            GraphReportData data = new GraphReportData();

            // The stats object is stored as returned by the DAO, with no copy or check.
            data.statsVO = statsVO;
            return data;
        } finally {
            mDbAdapter.close();
        }
    }

    @Override
    public String getDesc(Context activity) {
        return activity.getString(R.string.report_fuel_efficiency_stats_desc);
    }

    @Override
    public String getName(Context activity) {
        return activity.getString(R.string.report_fuel_efficiency_stats);
    }

    @Override
    public String getXUnit(Context activity) {
        return PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
    }
}
