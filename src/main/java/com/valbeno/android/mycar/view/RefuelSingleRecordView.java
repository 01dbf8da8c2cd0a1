/*
 * Fills four text rows from one CompoundRefuel: an optional note, the trip distance with its unit,
 * the from–till date range, and a quantity line that also names the station and fuel subtype when
 * present. initViews runs from both constructors and binds the fields; setRefuel then rewrites
 * every row on each call and expects a non-null refuel.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.CompoundRefuel;

public class RefuelSingleRecordView extends LinearLayout {

    private TextView mNote;
    private TextView mDate;
    private TextView mDistance;
    private TextView mLine3;

    public RefuelSingleRecordView(Context context) {
        super(context);
        initViews();
    }

    public RefuelSingleRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.refuel_single_record, this, true);

        mNote = (TextView) findViewById(R.id.note);
        mDate = (TextView) findViewById(R.id.date);
        mDistance = (TextView) findViewById(R.id.distance);
        mLine3 = (TextView) findViewById(R.id.line_3);
    }

    /**
     * Shows the note, distance, dates and quantity line of the given refuel.
     */
    public void setRefuel(CompoundRefuel refuel, Context context) {
        String note = ""; //$NON-NLS-1$
        // Only null hides the note; an empty note string still makes the row visible.
        if (refuel.getRefuelNote() != null) {
            note = refuel.getRefuelNote();
            mNote.setText(note);
            mNote.setVisibility(VISIBLE);
        } else {
            mNote.setVisibility(GONE);
        }

        StringBuilder sb = new StringBuilder();
        // Example: distance text 250 and unit text U give "250 U". The distance unit is read with
        // this view's context, the fuel unit further down with the context argument.
        sb.append(refuel.getTripDistanceUser()).append(" ").append(getContext().getString(refuel.getDistanceUnit().getTextId()));
        mDistance.setText(sb);

        sb = new StringBuilder();
        // A missing from date prints " ? ", giving " ?  - T" for a till date T.
        sb.append(refuel.getFromDate() != null ? refuel.getFromDateUser() : " ? "); //$NON-NLS-1$
        sb.append(" - ").append(refuel.getTillDateUser());
        mDate.setText(sb);

        sb = new StringBuilder();
        // Example: quantity 40, second quantity 5, unit U, station S and no subtype give "40 / 5 U
        // S "; a quantity of 0 or less prints "0", and the second quantity appears only when above
        // 0.
        String quantity = refuel.getQuantityUserNumber() > 0 ? refuel.getQuantityUser() : "0"; //$NON-NLS-1$
        sb.append(quantity);

        String quantity2 = ""; //$NON-NLS-1$
        if (refuel.getQuantity2UserNumber() > 0) {
            quantity2 = refuel.getQuantity2User();
            sb.append(" / ").append(quantity2);
        }
        sb.append(" ").append(context.getString(refuel.getFuelType().getQuantityUnitTextId())).append("    "); //$NON-NLS-1$ //$NON-NLS-2$

        if (refuel.getFuelStation() != null) {
            sb.append(refuel.getFuelStation()).append(" "); //$NON-NLS-1$
        }
        if (refuel.getFuelSubtype() != null) {
            sb.append(refuel.getFuelSubtype());
        }

        mLine3.setText(sb.toString());
    }
}
