/*
 * Draws a bar chart with twelve slots, one bar per monthly value passed to setData, with the month
 * number under each bar and the value written upward inside it. onDraw does all the work on each
 * redraw: it formats the values, picks the lower bound of the vertical scale, then draws every
 * bar, its number and its value. Nothing is drawn until non-empty data is set.
 */
package com.valbeno.android.mycar.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.chart.GraphMonthlyData;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;

public class MonthlyChartView extends ChartView {

    private GraphMonthlyData.MonthlyData mGraphData;
    /**
     * Reset and reused for each bar to hold the vertical line that the bar's value text follows.
     */
    private Path valuePath = new Path();
    private Paint mPaint = new Paint();

    public MonthlyChartView(Context context) {
        super(context);
    }

    public MonthlyChartView(Context context, AttributeSet att) {
        super(context, att);
    }

    public void setData(GraphMonthlyData.MonthlyData data) {
        mGraphData = data;
    }

    private int getTextSize() {
        return MyCarsTheme.getSmallTextSize(getContext());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mGraphData == null || mGraphData.isEmpty()) {
            return;
        }

        // prepare paint
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        AndroidAPIManagerFactory.getAPIManager().manageDrawTextonPathHardwareAccelaration(this);

        int width = getWidth();
        int height = getHeight();

        final int textSize = getTextSize();
        mPaint.setTextSize(textSize);

        // set text array
        String[] text = new String[mGraphData.monthData.length];
        for (int i = 0; i < mGraphData.monthData.length; i++) {
            if (mGraphData.isDiscardDecimal()) {
                text[i] = ConverterUtils.formatNoDecimal(mGraphData.monthData[i]);
            } else {
                text[i] = ConverterUtils.formatFieldType(mGraphData.monthData[i], FieldType.FUEL_EFFICIENCY, true);
            }
        }

        // measure text width
        int textWidth = (int) mPaint.measureText("12");
        int border = 5;
        width -= border * 2;
        // Twelve equal slots span the width left after a 5-pixel border on each side.
        float barWidth = (float) width / 12;
        float padding = border;
        double yMax = mGraphData.getMaxValue();
        double yMin = mGraphData.getMinValueNonNull();
        // Example: a max of 10 and a min of 6 give a ratio of about 1.67, so the floor drops to
        // 4.8 and small differences stay visible. A max of 10 and a min of 4 give 2.5, so the bars
        // start at zero.
        if (yMin != 0) {
            double avg = Math.abs(yMax / yMin);
            if (avg < 2) {
                // if the difference is important, visualize the whole graph, if not, the relative small decrement
                yMin *= 0.80;
            } else {
                yMin = 0;
            }
        }
        float scale = (float) (yMax - yMin);
        // draw bars
        float x = padding;

        int lineColor = MyCarsTheme.getGraphLineDefaultColor();
        int textColor = MyCarsTheme.getGraphLegendColor();
        int reverseTextColor = MyCarsTheme.getThemeBackgroundColor();
        for (int i = 0; i < mGraphData.monthData.length; i++) {
            mPaint.setColor(lineColor);
            float left = x + padding / 2;
            x += barWidth;
            float right = x - padding / 2;
            // The maximum value reaches textWidth from the top. The floor value lands at height
            // minus 40, leaving a stub bar down to _height.
            float top = textWidth + (float) (1 - (mGraphData.monthData[i] - yMin) / scale) * (height - textWidth - 40);
            float _height = height - textWidth;

            // A zero month gets a 2-pixel sliver on the baseline instead of a scaled bar.
            if (mGraphData.monthData[i] == 0) {
                top = _height - 2;
            }
            canvas.drawRect(left, top, right, _height, mPaint);

            // draw text label
            mPaint.setColor(textColor);
            float labelX = left + barWidth / 2 - padding;
            // Indices 9 to 11 print two-digit months (10 to 12), so they shift left to stay
            // centred.
            if (i > 8) {
                labelX -= 5f;
            }
            canvas.drawText(Integer.toString(i + 1), labelX, height - 5, mPaint);

            // draw text on path
            valuePath.reset();
            // The path runs upward from near the bar's foot, so the value reads bottom to top,
            // drawn in the background colour over the bar.
            valuePath.moveTo(left + (float) (barWidth * 0.6), _height - 10);
            valuePath.lineTo(left + (float) (barWidth * 0.6), top);

            // draw the value along the bar
            mPaint.setColor(reverseTextColor);
            canvas.drawTextOnPath(text[i], valuePath, 0, 0, mPaint);
        }
    }
}
