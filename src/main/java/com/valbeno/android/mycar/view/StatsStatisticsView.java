package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.utils.SpannableMarker;

/**
 * Module that show the Statistics information.
 *
 */
public class StatsStatisticsView extends LinearLayout {

    /**
     * Label, unit, min, average and max are always written; the other values sit in rows that are
     * hidden when they have nothing to show.
     */
    private final TextView mLabel;
    private final TextView mUnit;
    private final TextView mTotal;
    private final TextView mMin;
    private final TextView mAvg;
    private final TextView mMax;
    private final TextView mLast;
    private final TextView mLast3M;
    private final TextView mCount;

    private final View mLastRow;
    private final View mLast3MRow;
    private final View mTotalRow;
    private final View mCountRow;

    /**
     * False means a higher value is the better one; set true when lower is better, which flips how
     * the last values are marked against the average.
     */
    private boolean isInverted = false;

    /**
     * Create the view.
     *
     * @param context The {@link Context} context
     */
    public StatsStatisticsView(Context context) {

        this(context, null);
    }

    /**
     * Create the view.
     *
     * @param context The {@link Context} context
     * @param attrs   The attribute set
     */
    public StatsStatisticsView(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.stats_statistics_view, this, true);

        mLabel = findViewById(R.id.label);
        mUnit = findViewById(R.id.unit);
        mTotal = findViewById(R.id.total);
        mMin = findViewById(R.id.min);
        mAvg = findViewById(R.id.average);
        mMax = findViewById(R.id.max);
        mLast = findViewById(R.id.last);
        mLast3M = findViewById(R.id.last_3M);
        mCount = findViewById(R.id.count);

        mLastRow = findViewById(R.id.last_row);
        mLast3MRow = findViewById(R.id.last_3M_row);
        mTotalRow = findViewById(R.id.total_row);
        mCountRow = findViewById(R.id.count_row);
    }

    /**
     * Always reports false, so code guarded by isInEditMode behaves the same in layout previews as
     * at runtime.
     */
    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * Set the statistic to be inverted.
     * When it's inverted, the best is the best scenario (for example lower is better), otherwise
     * the highest value is the better one.
     *
     * @param isInverted If the statistic is inverted or not
     */
    public void setInverted(boolean isInverted) {
        this.isInverted = isInverted;
    }

    /**
     * Transfer information from the value object to the view.
     *
     * @param parser The parser of data
     */
    public void voToWidget(DataParser parser) {

        // A null parser leaves every field as it was.
        if (parser == null) {
            return;
        }

        mLabel.setText(parser.getLabel());
        mUnit.setText(parser.getLabelUnit());
        mMin.setText(parser.getMin());
        mAvg.setText(parser.getAvg());
        mMax.setText(parser.getMax());

        // isValueSet is true for an empty, "0" or "-0" value, so the row is hidden in those cases
        // and only shown for a real value.
        if (ViewSetterHelper.isValueSet(parser.getLast())) {
            mLastRow.setVisibility(View.GONE);
        } else {
            mLastRow.setVisibility(View.VISIBLE);
            // SPANNABLE buffer type is needed so the marker can add spans to this text afterwards.
            mLast.setText(parser.getLast(), TextView.BufferType.SPANNABLE);
            SpannableMarker marker = new SpannableMarker();
            // The marker is chosen by comparing the last value with the average, with isInverted
            // deciding which direction counts as better.
            SpannableMarker.applyAverageMarkersWHat(marker, parser.getAvgNumber(), parser
                    .getLastNumber(), isInverted);
            // The marker covers the whole text, from 0 to its length.
            marker.start = 0;
            marker.end = mLast.length();
            SpannableMarker.applyMarkers(mLast, marker);
        }

        if (ViewSetterHelper.isValueSet(parser.getLast3M())) {
            mLast3MRow.setVisibility(View.GONE);
        } else {
            mLast3MRow.setVisibility(View.VISIBLE);
            mLast3M.setText(parser.getLast3M(), TextView.BufferType.SPANNABLE);
            SpannableMarker marker = new SpannableMarker();
            SpannableMarker.applyAverageMarkersWHat(marker, parser.getAvgNumber(), parser
                    .getLast3MNumber(), isInverted);
            marker.start = 0;
            marker.end = mLast3M.length();
            SpannableMarker.applyMarkers(mLast3M, marker);
        }

        // Total is hidden when empty or zero, and count is hidden when it is zero or negative.
        ViewSetterHelper.setTextValue(mTotal, mTotalRow, parser.getTotal());
        ViewSetterHelper.setTextValue(mCount, mCountRow, parser.getCount());
    }


    /**
     * Class to get prepared data from the module and set them on the views.
     *
     */
    public interface DataParser {

        String getLabel();

        String getLabelUnit();

        String getMin();

        String getAvg();

        String getMax();

        double getAvgNumber();

        String getLast();

        double getLastNumber();

        String getLast3M();

        double getLast3MNumber();

        String getTotal();

        double getTotalNumber();

        int getCount();

    }

}
