/*
 * Shows a cost breakdown taken from any CostParser: a label, a unit, one table row per cost
 * category and a total. voToWidget hides the whole view when the total cost string is empty and
 * otherwise makes it visible again, so the same view can be refilled with other statistics. Each
 * category value goes to ViewSetterHelper.setTextValue together with its TableRow, while the total
 * is set directly. All views are looked up once in the constructor and kept in final fields.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.utils.StringUtils;

public class StatsCostsView extends LinearLayout {

    private final TextView mCostLabel;
    private final TextView mRefuelsCost;
    private final TextView mServicesCost;
    private final TextView mBillsCost;
    private final TextView mCarPurchaseCost;
    private final TextView mCarSaleCost;
    private final TextView mOtherCost;
    private final TextView mTripsCost;
    private final TextView mTotalCost;
    private final TextView mCostUnit;
    private final TableRow mRefuelsCostRow;
    private final TableRow mServicesCostRow;
    private final TableRow mBillsCostRow;
    private final TableRow mCarPurchaseCostRow;
    private final TableRow mCarSaleCostRow;
    private final TableRow mOtherCostRow;
    private final TableRow mTripsCostRow;

    public StatsCostsView(Context context) {
        this(context, null);
    }

    public StatsCostsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        // attachToRoot true puts the inflated table inside this view so the final fields can be
        // bound right after.
        li.inflate(R.layout.stats_costs_view, this, true);

        mCostLabel = (TextView) findViewById(R.id.cost_label);
        mRefuelsCost = (TextView) findViewById(R.id.refuels_cost);
        mServicesCost = (TextView) findViewById(R.id.services_cost);
        mBillsCost = (TextView) findViewById(R.id.bills_cost);
        mCarPurchaseCost = (TextView) findViewById(R.id.purchase_cost);
        mCarSaleCost = (TextView) findViewById(R.id.sale_cost);
        mOtherCost = (TextView) findViewById(R.id.other_cost);
        mTripsCost = (TextView) findViewById(R.id.trips_cost);
        mTotalCost = (TextView) findViewById(R.id.total_cost);
        mCarPurchaseCostRow = (TableRow) findViewById(R.id.purchase_cost_row);
        mCarSaleCostRow = (TableRow) findViewById(R.id.sale_cost_row);
        mBillsCostRow = (TableRow) findViewById(R.id.bills_cost_row);
        mOtherCostRow = (TableRow) findViewById(R.id.other_cost_row);
        mServicesCostRow = (TableRow) findViewById(R.id.services_cost_row);
        mRefuelsCostRow = (TableRow) findViewById(R.id.refuels_cost_row);
        mTripsCostRow = (TableRow) findViewById(R.id.trips_cost_row);

        mCostUnit = (TextView) findViewById(R.id.cost_unit);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * Shows the given costs; the view is hidden when there is no total cost.
     *
     * @param stats
     */
    public void voToWidget(CostParser stats) {
        // Null stats leave text and visibility unchanged.
        if (stats == null) {
            return;
        }

        // An empty total hides the view before any text is written, so the category rows keep
        // their earlier values while hidden.
        if (StringUtils.isEmpty(stats.getTotalCost())) {
            this.setVisibility(View.GONE);
            return;
        }

        // Visibility is restored here because an earlier call may have hidden the view.
        this.setVisibility(View.VISIBLE);
        this.mCostLabel.setText(stats.getCostLabel());
        this.mCostUnit.setText(stats.getCostUnit());

        final TextView otherCostLabel = (TextView) findViewById(R.id.other_cost_label);
        // The label's current text is lower-cased with the default locale on every call; repeating
        // it changes nothing further.
        otherCostLabel.setText(otherCostLabel.getText().toString().toLowerCase());

        ViewSetterHelper.setTextValue(mRefuelsCost, mRefuelsCostRow, stats.getRefuelCost());
        ViewSetterHelper.setTextValue(mServicesCost, mServicesCostRow, stats.getServiceCost());
        ViewSetterHelper.setTextValue(mBillsCost, mBillsCostRow, stats.getBillCost());
        ViewSetterHelper.setTextValue(mCarPurchaseCost, mCarPurchaseCostRow, stats.getCarPurchaseCost());
        ViewSetterHelper.setTextValue(mCarSaleCost, mCarSaleCostRow, stats.getCarSaleCost());
        // The row labelled as other cost is filled from getCarInitCost.
        ViewSetterHelper.setTextValue(mOtherCost, mOtherCostRow, stats.getCarInitCost());
        ViewSetterHelper.setTextValue(mTripsCost, mTripsCostRow, stats.getTripCost());
        mTotalCost.setText(stats.getTotalCost());
    }

    /**
     * Supplies every value as a ready-to-show string; the view does no number formatting itself,
     * and getTotalCost alone decides whether anything is shown.
     */
    public interface CostParser {

        String getBillCost();

        String getCarInitCost();

        String getCarPurchaseCost();

        String getCarSaleCost();

        String getCostLabel();

        String getCostUnit();

        String getRefuelCost();

        String getServiceCost();

        String getTotalCost();

        String getTripCost();
    }

}
