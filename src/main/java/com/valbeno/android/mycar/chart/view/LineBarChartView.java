package com.valbeno.android.mycar.chart.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.valbeno.android.mycar.activity.GraphZoomItemActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.chart.GraphRawData;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bar/Line view. Provides its own visualization using Canvas
 */
public class LineBarChartView extends ChartView {

    private static final String TAG = "LineBarChartView";

    public static final String ID_INDEX = "idIndex";
    public static final int ID_INDEX_SELECTED = 100;

    // Maximum point touch margin error
    private static final int MAX_POINT_MARGIN_ERROR = 20;

    /**
     * mGraphType is true for bar charts, so mGraphType != LINE means bar throughout this class.
     */
    public static final boolean LINE = false;

    // Padding right
    private static final float RIGHT_BORDER = 10;
    // Padding top
    private static final float TOP_BORDER = 20;
    // Text margin in character size
    private static final float TEXT_MARGIN = 8;

    // Graph data to be plot
    private GraphRawData<Date> mData;

    // Chart type: true for bar, false for line
    private boolean mGraphType;

    // Number of points to display in x axis
    private int NUMBER_HORIZONTAL_LABELS;
    // Number of points to display in y axis
    private int NUMBER_VERTICAL_LABELS;

    // Painting configuration
    private Paint mPaint;

    // Points maps
    private PointMap[] mPointMap;
    /**
     * Slot in mPointMap for the next touchable point. Points are stored in draw order across all
     * series, so mSelectedPoint is a slot number here, not an item index.
     */
    private int mPointMapIndex = 0;
    private float mCircleRadius;

    private int mSelectedPoint = -1;


    /**
     * Point mapping wrapper
     */
    private static class PointMap {
        float x;
        float y;
        int lineIndex;
        int itemIndex;
        int recordType;
    }

    public LineBarChartView(Context context) {
        super(context);
        initConstants();
    }

    public LineBarChartView(Context context, AttributeSet att) {
        super(context, att);
        initConstants();
    }

    public LineBarChartView(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
        initConstants();
    }

    private void initConstants() {
        Resources res = getResources();
        NUMBER_HORIZONTAL_LABELS = res.getInteger(R.integer.chart_number_of_x_legends);
        NUMBER_VERTICAL_LABELS = res.getInteger(R.integer.chart_number_of_y_legends);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Graph data setter
     *
     * @param data graph data
     */
    public void setGraphData(GraphRawData<Date> data) {
        mData = data;
        mGraphType = mData.isBar();
        mPointMap = new PointMap[mData.getNumberOfPoints()];
    }

    public void setSelectedItem(int idIds) {
        mSelectedPoint = idIds;
    }

    /**
     * Views onDraw method invoked by the parent (should reuse by inheritance)
     *
     * @param canvas Canvas model where paint components (lines, numbers, labels, etc).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on every draw so the map is refilled from slot 0. Otherwise the index would stay
        // at the end and addPointMap would drop every point on redraw.
        mPointMapIndex = 0;

        int color = MyCarsTheme.getGraphLegendColor();
        int axisColor = MyCarsTheme.getGraphAxisColor();

        float height = getHeight();
        float width = getWidth() - 1;
        Log.i(TAG, String.format("View height/width=[%f,%f]", height, width));

        float yAxisMaxValue = getComputedMaxValue();
        float yAxisMinValue = getComputedMinValue();
        // Equal bounds would give a zero range. Widening by 20% each way turns 50..50 into 40..60.
        // If both are 0 they stay equal, and drawValues then skips every series.
        if (yAxisMaxValue == yAxisMinValue) {
            // Special case: all values are the same
            yAxisMinValue *= 0.80f;
            yAxisMaxValue *= 1.20f;
        }

        long xAxisMinValue = getMinDateValue();
        long xAxisMaxValue = getMaxDateValue();
        // One shared date would make rangeX zero and divide by zero below. Moving one calendar
        // month to each side gives a span of about two months.
        if (xAxisMinValue == xAxisMaxValue) {
            // Special case: one data and the same date: increase distance to 2 months
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(xAxisMinValue));
            calendar.add(Calendar.MONTH, -1);
            xAxisMinValue = calendar.getTimeInMillis();
            calendar.setTime(new Date(xAxisMaxValue));
            calendar.add(Calendar.MONTH, 1);
            xAxisMaxValue = calendar.getTimeInMillis();
        }

        // The point radius scales with the view: 400 px wide gives 2 px. The touch tolerance in
        // getPointId is a multiple of it.
        mCircleRadius = width / 200;

        mPaint.setTextSize(MyCarsTheme.getSmallTextSize(getContext()));
        mPaint.setTextAlign(Paint.Align.LEFT);

        // Get values to be shown in graph
        int countX = NUMBER_VERTICAL_LABELS;
        float rangeY = yAxisMaxValue - yAxisMinValue;
        long rangeX = xAxisMaxValue - xAxisMinValue;
        float xStep = (float) rangeX / (float) (NUMBER_HORIZONTAL_LABELS - 1);

        Locale locale = Locale.getDefault();
        String[] labelsY = getAxisYLabels(yAxisMinValue, rangeY / (countX - 1), countX, locale);
        String[] labelsX = getAxisXLabels(xAxisMinValue, xStep, NUMBER_HORIZONTAL_LABELS);

        // Compute graph limits
        TextDimensions textDimensionsY = getTextHeight(labelsY, mPaint);
        TextDimensions textDimensionsX = getTextHeight(labelsX, mPaint);
        Log.i(TAG, "XLabels max sizes(height/width): " + textDimensionsX.maxHeight + "/" + textDimensionsX.maxWidth);
        Log.i(TAG, "YLabels max sizes(height/width): " + textDimensionsY.maxHeight + "/" + textDimensionsY.maxWidth);
        float legendWidth = TEXT_MARGIN * 2 + textDimensionsY.maxWidth;
        float bottomTextOffset = TEXT_MARGIN * 2 + textDimensionsX.maxHeight;
        float textHeight = TOP_BORDER + textDimensionsY.maxHeight;

        // Compute graph height as a fraction of the total height
        float graphHeight = height - (textHeight + bottomTextOffset);
        Log.i(TAG, "Graph height=" + graphHeight);
        for (int i = 0; i < countX; i++) {
            // Y Line
            float y = height - graphHeight / (countX - 1) * i - bottomTextOffset;
            mPaint.setColor(axisColor);
            canvas.drawLine(legendWidth, y, width - RIGHT_BORDER, y, mPaint);
            // Y Legend
            mPaint.setColor(color);
            // Shifting the baseline down by half the text height roughly centers each label on its
            // grid line.
            canvas.drawText(labelsY[i], TEXT_MARGIN, y + textDimensionsY.maxHeight / 2, mPaint);
        }

        float legendSpace = width - (legendWidth + RIGHT_BORDER);
        int countHorizontal = NUMBER_HORIZONTAL_LABELS;
        for (int i = 0; i < countHorizontal; i++) {
            // X Line
            float x = (legendSpace / (countHorizontal - 1)) * i + legendWidth;
            mPaint.setColor(axisColor);
            canvas.drawLine(x, height - bottomTextOffset, x, textHeight, mPaint);

            // X Label
            mPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : (i == (countHorizontal - 1) ? Paint.Align.RIGHT : Paint.Align.CENTER));
            mPaint.setColor(color);
            canvas.drawText(labelsX[i], x, height - TEXT_MARGIN, mPaint);
        }

        // Draw values
        int lineIndex = 0;
        // The series index i, not lineIndex, is what gets stored in each PointMap, so touches
        // resolve to mData.getRawData()[i]. lineIndex only advances for painted series, so empty
        // series don't use up a theme color.
        for (int i = 0; i < mData.getRawData().length; i++) {
            int lineColor = MyCarsTheme.getGraphLineColor(lineIndex);
            if (drawValues(canvas, height, yAxisMaxValue, yAxisMinValue, xAxisMinValue, rangeY, rangeX, graphHeight, legendSpace,
                    mData.getRawData()[i], i, legendWidth, bottomTextOffset, lineColor)) {
                lineIndex++;
            }
        }
    }

    /**
     * Line/Bar values representation
     *
     * @param canvas          Canvas model where paint components (lines, numbers, labels, etc).
     * @param height          View height dimension
     * @param yAxisMaxValue   Y Axis maximum value
     * @param yAxisMinValue   Y Axis minimum value
     * @param xAxisMinValue   X Axis minimum value
     * @param rangeY          Y Axis range
     * @param rangeX          X Axis range
     * @param graphHeight     Graph height dimension
     * @param legendSpace     Horizontal space available for the graph
     * @param rawData         Raw data to be represented
     * @param lineIndex       Dataset line index used for point mapping
     * @param legendWidth     Legend width
     * @param bottomTextOffset Text offset painted in bottom section
     * @param color           Color to be used for values painting
     * @return true if the series has been painted, fasle if it was not painted (empty or limit/limit)
     */
    private boolean drawValues(Canvas canvas, float height, float yAxisMaxValue, float yAxisMinValue, long xAxisMinValue,
                               float rangeY, long rangeX, float graphHeight, float legendSpace, RawData<Date> rawData,
                               int lineIndex, float legendWidth, float bottomTextOffset, int color) {


        boolean response = false;

        // Check if the values should be represented
        if ((yAxisMaxValue != yAxisMinValue) && (rawData.getSize() > 0)) {

            // Set the series color
            mPaint.setColor(color);

            if (mGraphType != LineBarChartView.LINE) {

                // Paint BAR
                float prev = 0;
                // Each bar spans from the previous point's x to the current one, using the current
                // value as its height. The first item only sets prev, so a series with a single
                // item draws no bar. The 1 px insets leave a gap between bars.
                for (int i = 0; i < rawData.getSize(); i++) {

                    RawDataItem<Date> point = rawData.getItem(i);
                    // Value 75 with a minimum of 50, a range of 50 and a graphHeight of 200 gives
                    // a bar 100 px tall.
                    float yNormalizedY = ((point.mYValue - yAxisMinValue) / rangeY) * graphHeight;
                    float xNormalized = (legendSpace * ((point.mXValue.getTime() - xAxisMinValue) / (float) rangeX));
                    if (i > 0) {
                        canvas.drawRect(legendWidth + prev + 1f, height - yNormalizedY - bottomTextOffset, legendWidth + xNormalized - 1f,
                                height - bottomTextOffset + 1f, mPaint);
                    }
                    prev = xNormalized;
                }
            } else {

                // Prepare painting object: Dotted line
                Paint dotted = setupDotPaint(color);
                Path path = new Path();

                float origX = legendWidth;
                int origRectype = 0;
                float origY = 0;
                float origYAvg = 0;

                // Paint LINE
                float prev = 0;
                float total = 0;
                for (int i = 0; i < rawData.getSize(); i++) {

                    // Current point
                    RawDataItem<Date> point = rawData.getItem(i);
                    float yNormalizedY = graphHeight * ((point.mYValue - yAxisMinValue) / rangeY);
                    total += point.mYValue;
                    // Without custom averages this is the running mean of the items so far. For
                    // values 10, 20 and 30 it gives 10, 15 and 20.
                    float yAvg = mData.isCustomAverage() ? point.mYAvgValue : total / (i + 1);
                    float yNormalizedYAvg = graphHeight * ((yAvg - yAxisMinValue) / rangeY);
                    float xNormalizedX = legendSpace * ((point.mXValue.getTime() - xAxisMinValue) / (float) rangeX);

                    // A lone point has no segment to join, so it is drawn as a dot and mapped on
                    // its own.
                    if (1 == rawData.getSize()) {
                        float x = legendWidth + xNormalizedX;
                        float y = height - yNormalizedY - bottomTextOffset;
                        mPaint.setStyle(Paint.Style.FILL);
                        if (mData.isDisplayData()) {
                            // A zero-length line draws a single dot with the series paint.
                            canvas.drawLine(x, y, x, y, mPaint);
                        }
                        if (mData.isDisplayEdit()) {
                            canvas.drawCircle(x, y, mCircleRadius, mPaint);
                            canvas.drawCircle(x, y, mCircleRadius, mPaint);

                            // Create point mapping for later point recovery
                            PointMap pointMap = new PointMap();
                            pointMap.x = x;
                            pointMap.y = y;
                            pointMap.lineIndex = lineIndex;
                            pointMap.itemIndex = i;
                            pointMap.recordType = point.mRecordType;
                            addPointMap(pointMap);
                        }
                    }

                    if (i == 0) {
                        origYAvg = height - yNormalizedYAvg - bottomTextOffset;
                        origX = legendWidth + xNormalizedX;
                    }
                    if (i > 0) {

                        // Value line
                        float x1 = legendWidth + prev;
                        float y1 = height - origY - bottomTextOffset;
                        float x2 = legendWidth + xNormalizedX;
                        float y2 = height - yNormalizedY - bottomTextOffset;

                        // average line
                        float y2Avg = height - yNormalizedYAvg - bottomTextOffset;

                        // Paint value line/area
                        mPaint.setStyle(Paint.Style.FILL);
                        if (mData.isDisplayData()) {
                            canvas.drawLine(x1, y1, x2, y2, mPaint);
                        }
                        if (mData.isDisplayEdit()) {
                            canvas.drawCircle(x1, y1, mCircleRadius, mPaint);
                            canvas.drawCircle(x2, y2, mCircleRadius, mPaint);

                            // Create point mapping for later point recovery
                            PointMap map = new PointMap();
                            // Each segment maps its start point, item i-1, with the record type
                            // saved on the previous pass. The last segment also maps its end
                            // point, so every item of a multi-point line is mapped exactly once,
                            // in item order.
                            map.x = x1;
                            map.y = y1;
                            map.lineIndex = lineIndex;
                            map.itemIndex = i - 1;
                            map.recordType = origRectype;
                            addPointMap(map);
                            if (i == rawData.getSize() - 1) {
                                // Create point mapping for later point recovery (final iteration)
                                map = new PointMap();
                                map.x = x2;
                                map.y = y2;
                                map.lineIndex = lineIndex;
                                map.itemIndex = i;
                                map.recordType = point.mRecordType;
                                addPointMap(map);
                            }
                        }
                        // Paint average line/area
                        float avgDiffHor = x2 - origX;
                        // The dotted average line only advances once the new point is at least 50
                        // px to the right of the last anchor, or at the final point. Averages in
                        // between are skipped, so close points don't turn the path into a jagged
                        // line.
                        if ((mData.isDisplayAverage()) && (avgDiffHor >= 50 || i == (rawData.getSize() - 1))) {
                            path.reset();
                            path.moveTo(origX, origYAvg);
                            path.lineTo(x2, y2Avg);
                            canvas.drawPath(path, dotted);
                            origYAvg = y2Avg;
                            origX = x2;
                        }
                    }
                    origRectype = point.mRecordType;
                    origY = yNormalizedY;
                    prev = xNormalizedX;
                }
                // Selected point paint (only point type Line)
                if (mData.isDisplayEdit() && mSelectedPoint >= 0 && mSelectedPoint < mPointMap.length
                        && mPointMap[mSelectedPoint] != null) {
                    PointMap point = mPointMap[mSelectedPoint];
                    canvas.drawCircle(point.x, point.y, 2 * mCircleRadius, mPaint);
                }
            }
            response = true;
        }
        return response;
    }

    private void addPointMap(PointMap pointMap) {
        // Check if selection is enabled (not printing...)
        if (mData.isDisplayEdit()) {
            // Points beyond the array size, which is the point count from setGraphData, are
            // silently dropped.
            if (mPointMapIndex < mPointMap.length) {
                mPointMap[mPointMapIndex++] = pointMap;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch selection only works for line charts with editing shown; all other taps go
        // straight to the default handling.
        if ((mGraphType != LineBarChartView.LINE) || !mData.isDisplayEdit()) {
            return super.onTouchEvent(event);
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            // Check if the paint object is created
            if (mPaint != null) {
                mPaint.setColor(MyCarsTheme.getGraphLineDefaultColor());
                // getPointId also stores the hit as mSelectedPoint and triggers a redraw to show
                // the ring.
                int selectedPoint = getPointId(x, y);
                if (-1 != selectedPoint) {
                    PointMap point = mPointMap[selectedPoint];
                    // Create intent to show the selected item
                    Activity activity = (Activity) getContext();
                    Intent intent = new Intent(activity, GraphZoomItemActivity.class);
                    intent.putExtra("chartEntity", mData.getChartEntity());
                    intent.putExtra(LineBarChartView.ID_INDEX, point.itemIndex);
                    intent.putExtra("idsTable", mData.getRawData()[point.lineIndex]);
                    // A negative request code means no result is returned to onActivityResult.
                    activity.startActivityForResult(intent, -1);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private int getPointId(float x, float y) {
        int selectedPoint = -1;
        // The touch tolerance is 20 point radii; with a 400 px wide view the radius is 2 px, so
        // the tolerance is 40 px. The nearest point within range wins, and on an exact tie the
        // earlier slot is kept.
        double minError = MAX_POINT_MARGIN_ERROR * mCircleRadius;
        double currentError = -1;
        for (int i = 0; i < mPointMap.length; i++) {
            if (mPointMap[i] != null) {
                double distance = Math.sqrt(Math.pow(Math.abs(mPointMap[i].x - x), 2) + Math.pow(Math.abs(mPointMap[i].y - y), 2));
                if ((distance < minError) && ((distance < currentError) || currentError == -1)) {
                    currentError = distance;
                    selectedPoint = i;
                }
            }
        }
        if (-1 != selectedPoint) {
            mSelectedPoint = selectedPoint;
            invalidate();
        }
        return selectedPoint;
    }

    /**
     * Obtain an array of string X labels for the dates to be printed in the X axis
     *
     * @param minValue the min value in date (long mills)
     * @param step     the step to add between each label
     * @param count    the number of labels to obtain
     * @return array of string labels with the mills of the dates to be printed
     */
    private String[] getAxisXLabels(float minValue, float step, int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = DateUtils.formatUserDate(Float.valueOf(minValue + i * step).longValue(), DateType.SHORT_DATE);
            Log.d(TAG, "XLabel[" + i + "]=" + labels[i]);
        }
        return labels;
    }

    private String[] getAxisYLabels(float minValue, float step, int count, Locale locale) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            float value = minValue + (i * step);
            // Digit count of the integer part: values of 100 or more print with no decimals, so
            // 150 gives "150" and 12.5 gives "12.50". For 0 or negative values, log10 yields
            // -Infinity or NaN, the count is not above 2, and two decimals are used.
            int zeros = (int) (Math.log10(value)) + 1;
            if (zeros > 2) {
                labels[i] = String.format(locale, "%1.0f", value);
            } else {
                labels[i] = String.format(locale, "%1.2f", value);
            }
            Log.d(TAG, "YLabel[" + i + "]=" + labels[i]);
        }
        return labels;
    }

    /**
     * Obtain the maximum value in the whole raw data
     *
     * @return maximum value
     */
    private float getMaxValue() {
        // The sentinel stays in place when there are no items, and is then replaced by 0.
        float max = Integer.MIN_VALUE;
        if (mData != null && mData.getRawData() != null) {
            // Iterate through all RawData objects
            for (int k = 0; k < mData.getRawData().length; k++) {
                // Iterate through all RawData objects
                RawData<Date> rawData = mData.getRawData()[k];
                for (int i = 0; i < rawData.getSize(); i++) {
                    // Check this value
                    float value = rawData.getItem(i).mYValue;
                    if (value > max) {
                        max = value;
                    }
                }
            }
        }
        if (max == Integer.MIN_VALUE) {
            max = 0;
        }
        return max;
    }

    /**
     * Obtain the minimum value in the whole raw data
     *
     * @return minimum value
     */
    private float getMinValue() {
        float min = Integer.MAX_VALUE;
        // Iterate through all RawData objects
        for (int k = 0; k < mData.getRawData().length; k++) {
            // Iterate through all RawData objects
            RawData<Date> rawData = mData.getRawData()[k];
            for (int i = 0; i < rawData.getSize(); i++) {
                // Check this value
                float value = rawData.getItem(i).mYValue;
                if (value < min) {
                    min = value;
                }
            }
        }
        if (min == Integer.MAX_VALUE) {
            min = 0;
        }
        return min;
    }

    /**
     * Obtain the maximum date in the whole raw data
     *
     * @return maximum date in mills
     */
    private long getMaxDateValue() {
        // Only the last item of each series is read, so series are expected in ascending date
        // order. With no dates at all, the current time is used.
        long maxDate = 0;
        for (int k = 0; k < mData.getRawData().length; k++) {
            // Iterate through all RawData objects
            RawData<Date> rawData = mData.getRawData()[k];
            if (rawData.getSize() > 0) {
                // Check the last item
                if ((rawData.getItem(rawData.getSize() - 1) != null) && (rawData.getItem(rawData.getSize() - 1).mXValue != null)) {
                    long value = rawData.getItem(rawData.getSize() - 1).mXValue.getTime();
                    if (value > maxDate) {
                        maxDate = value;
                    }
                }
            }
        }
        if (0 == maxDate) {
            maxDate = new Date().getTime();
        }
        return maxDate;
    }

    /**
     * Obtain the minimum date in the whole raw data
     *
     * @return minimum date in mills
     */
    private long getMinDateValue() {
        // Starting from the current time means the result is never later than now, even when every
        // series is empty or starts in the future.
        long minDate = new Date().getTime();
        for (int k = 0; k < mData.getRawData().length; k++) {
            // Iterate through all RawData objects
            RawData<Date> rawData = mData.getRawData()[k];
            if (rawData.getSize() > 0) {
                // Check the first item
                if ((rawData.getItem(0) != null) && (rawData.getItem(0).mXValue != null)) {
                    long value = rawData.getItem(0).mXValue.getTime();
                    if (value < minDate) {
                        minDate = value;
                    }
                }
            }
        }
        return minDate;
    }

    /**
     * Obtain the maximum value to be printed in the graph, rounded up
     * to its leading digit when auto scale is enabled.
     *
     * @return the maximum value in the Y axis
     */
    private float getComputedMaxValue() {
        float maxValue = getMaxValue();
        if (mData.isAutoScale()) {
            // With auto scale the maximum is rounded up at its leading digit: 347 gives exponent 2
            // and 3 digits, 3.47 rounds up to 4, so the axis top is 400. Below 1 the exponent
            // truncates to 0, so 0.5 becomes 1. At 0, log10 is -Infinity and the cast gives
            // Integer.MIN_VALUE, so both loops are skipped and the value stays 0.
            int exponent = (int) Math.log10(maxValue);
            // At this moment, get the number of digits of the maximum value
            int zeros = exponent + 1;
            for (int i = 0; i < zeros - 1; i++) {
                maxValue = maxValue / 10;
            }
            maxValue = Double.valueOf(Math.ceil(maxValue)).intValue();
            for (int i = 0; i < zeros - 1; i++) {
                maxValue = maxValue * 10;
            }
        }
        return maxValue;
    }

    /**
     * Obtain the minimum value to be printed in the graph, rounded down
     * to its leading digit when auto scale is enabled.
     *
     * @return the minimum value in the Y axis
     */
    private float getComputedMinValue() {
        float minValue = getMinValue();
        if (mData.isAutoScale()) {
            // The minimum is rounded down at its leading digit: 347 becomes 300 and 0.5 becomes 0.
            // At 0 or below, log10 yields -Infinity or NaN, the loops are skipped and only the
            // floor applies.
            int exponent = (int) Math.log10(minValue);
            // At this moment, get the number of digits of the minimum value
            int zeros = exponent + 1;
            for (int i = 0; i < zeros - 1; i++) {
                minValue = minValue / 10;
            }
            minValue = (int) Math.floor(minValue);
            for (int i = 0; i < zeros - 1; i++) {
                minValue = minValue * 10;
            }
        }
        return minValue;
    }

}
