/*
 * Builds a pie chart of service costs grouped by category label. It walks the service-record
 * cursor, fetches each record's categories, and turns them into one label: the category name if
 * there is exactly one, else the unspecified or multiple text. It sums cost per label in a map,
 * which is passed to ChartUtils.buildGraphData.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.utils.ChartUtils;

import java.util.HashMap;
import java.util.List;

public class ServiceDetailPieChart extends PieChart {

    private static final long serialVersionUID = 1L;

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.service);
    }

    @Override
    public GraphData execute(Context context) {
        GraphPieData graphData = new GraphPieData();
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        GlobalFilter globalFilter = GlobalFilter.getInstance();
        if (globalFilter.getItemType() == 2) {
            globalFilter.getItemSubtype();
        }
        Cursor cursor = null;

        try {
            dbAdapter.openReadable();
            ServicesDao.ServiceRecordResult serviceRecordResult = ServicesDao.getAllServiceRecords(dbAdapter, new ItemsQuery(true));
            // The cursor belongs to this method and is closed in finally; parse() takes no
            // argument, so it reads whatever row moveToNext just moved to.
            cursor = serviceRecordResult.c;

            if (cursor != null) {
                HashMap<String, Double> costSplitDown = new HashMap<String, Double>();

                while (cursor.moveToNext()) {
                    ServiceRecordVO service = serviceRecordResult.parse();

                    // One extra category query is made for each service record.
                    List<ServiceCategoryVO> categories = ServicesDao.getServiceCategoriesByServiceRecordId(dbAdapter, service.getId());

                    String text = getCategoryDisplayText(context, categories);

                    // Costs add up per label, e.g. two records labelled with the same single
                    // category costing 30 and 20 give a slice of 50.
                    Double cost = costSplitDown.get(text);
                    if (cost == null) {
                        cost = service.getCostAmount().getValueDefCurrencyNumber();
                    } else {
                        cost += service.getCostAmount().getValueDefCurrencyNumber();
                    }

                    // A label is written only while its running total is positive; a non-positive
                    // total leaves any earlier stored value as it was.
                    if (cost > 0) {
                        costSplitDown.put(text, cost);
                    }
                }

                graphData = ChartUtils.buildGraphData(context, costSplitDown);
            }
        } finally {
            // Both resources are released even if a query throws; the adapter is closed first,
            // then the cursor.
            dbAdapter.close();

            if (cursor != null) {
                cursor.close();
            }
        }
        return graphData;
    }

    private String getCategoryDisplayText(Context context, List<ServiceCategoryVO> categories) {
        // Records with no category share the unspecified slice, and all multi-category records
        // share one multiple slice whatever categories they hold.
        if (categories.size() == 0) {
            return context.getString(R.string.UNSPECIFIED);
        } else if (categories.size() == 1) {
            return categories.get(0).getName();
        } else {
            return context.getString(R.string.MULTIPLE);
        }
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.service);
    }
}
