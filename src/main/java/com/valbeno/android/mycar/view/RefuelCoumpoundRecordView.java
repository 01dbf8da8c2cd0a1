/*
 * Renders one CompoundRefuel as a compound record: car name, fuel efficiency with its unit, a rank
 * set separately through setRefuelRank, and up to three RefuelSingleRecordView rows. The first row
 * shows the refuel itself, and the other two show its first two child refuels, each hidden when
 * that child is absent. Both constructors call initViews, which inflates the layout and looks up
 * every child view, so the fields are ready before setRefuel runs.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.CompoundRefuel;

public class RefuelCoumpoundRecordView extends LinearLayout {

    private TextView mRank;
    private TextView mCar;
    private TextView mFuelConsumptionUnit;
    private TextView mFuelConsumption;
    private RefuelSingleRecordView mMainSingle;
    private RefuelSingleRecordView mSingle2;
    private RefuelSingleRecordView mSingle3;

    public RefuelCoumpoundRecordView(Context context) {
        super(context);
        initViews();
    }

    public RefuelCoumpoundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Inflates with attachToRoot true so the lookups below search this view's own children; the
     * three row ids must be RefuelSingleRecordView in the layout or the casts throw
     * ClassCastException.
     */
    void initViews() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.refuel_compound_record, this, true);

        mRank = (TextView) findViewById(R.id.rank);
        mCar = (TextView) findViewById(R.id.car);
        mFuelConsumptionUnit = (TextView) findViewById(R.id.refuel_consumption_unit);
        mFuelConsumption = (TextView) findViewById(R.id.refuel_consumption);

        mMainSingle = (RefuelSingleRecordView)findViewById(R.id.mainSingle);
        mSingle2 = (RefuelSingleRecordView)findViewById(R.id.single_2);
        mSingle3 = (RefuelSingleRecordView)findViewById(R.id.single_3);
    }

    /**
     * Shows the given refuel and up to two of its child refuels.
     */
    public void setRefuel(CompoundRefuel refuel, Context activity) {

        // A null refuel leaves every field as the previous call set it.
        if (refuel == null) {
            return;
        }

        mCar.setText(refuel.getCarName());
        mFuelConsumption.setText(refuel.getFuelEfficiencyUser());
        // The efficiency unit depends on both the fuel type and the refuel's distance unit, and is
        // resolved with this view's own context.
        mFuelConsumptionUnit.setText(refuel.getFuelType().getFuelEfficiencyUnitText(getContext(), refuel.getDistanceUnit()));

        String fromDate;
        if (refuel.getFromDate() != null) {
            fromDate = refuel.getFromDateUser();
        } else {
            fromDate = "?"; //$NON-NLS-1$
        }

        String tillDate = refuel.getTillDateUser();
        String quantity = ""; //$NON-NLS-1$
        String unit = ""; //$NON-NLS-1$
        if (refuel.getQuantityUserNumber() > 0) {
            quantity = refuel.getQuantityUser();
            unit = activity.getString(refuel.getFuelType().getQuantityUnitTextId());
        }

        String quantity2 = ""; //$NON-NLS-1$
        String unit2 = ""; //$NON-NLS-1$
        if (refuel.getQuantity2UserNumber() > 0) {
            quantity2 = refuel.getQuantity2User();
            unit2 = activity.getString(refuel.getFuelType().getQuantityUnitTextId());
        }

        String fuelStation = ""; //$NON-NLS-1$
        if (refuel.getFuelStation() != null) {
            fuelStation = refuel.getFuelStation();
        }

        String fuelSubType = ""; //$NON-NLS-1$
        if (refuel.getFuelSubtype() != null) {
            fuelSubType = refuel.getFuelSubtype();
        }

        // The main row receives the compound refuel itself, while the other rows receive entries
        // of getChildrenRefuels.
        mMainSingle.setRefuel(refuel, getContext());

        // Visibility is set on both branches so a view filled earlier with more children hides
        // rows left over from that refuel. Example: one child shows child 0 in mSingle2 and hides
        // mSingle3; no children hide both; with three or more, children past index 1 are not
        // shown.
        if (refuel.getChildrenRefuels().size() >= 1) {
            mSingle2.setRefuel(refuel.getChildrenRefuels().get(0), getContext());
            mSingle2.setVisibility(View.VISIBLE);
        } else {
            mSingle2.setVisibility(View.GONE);
        }

        if (refuel.getChildrenRefuels().size() >= 2) {
            mSingle3.setRefuel(refuel.getChildrenRefuels().get(1), getContext());
            mSingle3.setVisibility(View.VISIBLE);
        } else {
            mSingle3.setVisibility(View.GONE);
        }
    }

    public void setRefuelRank(String s) {
        mRank.setText(s);
    }
}
