/*
 * Builds pie data of bill costs per bill type. execute reads all bills, sums each bill's amount
 * converted to the default currency under its type's display text, and passes the map to
 * ChartUtils.buildGraphData. A database exception propagates after the adapter is closed.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.utils.ChartUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class BillDetailPieChart extends PieChart {

    private static final long serialVersionUID = 1L;

    /**
     * Bills with an empty type share one slice labelled with the localized UNSPECIFIED string.
     */
    private String getCategoryDisplayText(Context context, String category) {
        if (StringUtils.isEmpty(category)) {
            return context.getResources().getString(R.string.UNSPECIFIED);
        } else {
            return category;
        }
    }

    @Override
    public GraphData execute(Context context) {
        GraphData result = new GraphPieData();
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            List<BillVO> billsList = BillsDao.getAllBills(dbAdapter, new ItemsQuery(true));
            HashMap<String, Double> billsMap = new HashMap<>();
            for (BillVO billVO : billsList) {
                Double totalPartial;
                String categoryName = getCategoryDisplayText(context, billVO.getBillType());
                Double amountByCategory = billsMap.get(categoryName);
                if (amountByCategory == null) {
                    totalPartial = billVO.getCostAmount().getValueDefCurrencyNumber() ;
                } else {
                    totalPartial = amountByCategory + billVO.getCostAmount().getValueDefCurrencyNumber();
                }
                // A running total is stored only while positive: bills of 30 then -50 leave the
                // slice at 30, and a first bill of 0 adds no slice.
                if (totalPartial > 0) {
                    billsMap.put(categoryName, totalPartial);
                }
            }
            result = ChartUtils.buildGraphData(context, billsMap);
        } finally {
            dbAdapter.close();
        }
        return result;
    }

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.bill);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.bill);
    }

    @Override
    public String getXUnit(Context context) {
        // The unit is the user's default currency, matching the converted amounts summed above.
        return  PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }
}
