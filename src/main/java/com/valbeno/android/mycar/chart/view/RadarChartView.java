/*
 * Draws a scatter chart where each series of GraphRawData is a set of dots over a labeled grid,
 * and both axes share one value range taken from the minimum and maximum of both coordinates. Each
 * onDraw refills a point map with the screen position and series and item index of every dot. A
 * touch finds the nearest dot in that map, marks it selected and opens GraphZoomItemActivity for
 * that item. setGraphData must run before drawing or touching, because it sizes the point map and
 * onDraw reads the data directly.
 */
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

import java.util.Locale;

public class RadarChartView extends ChartView {
   private static final String TAG = "RadarChartView";
   private static final float TEXT_MARGIN = 8.0f;
   private static final float RIGHT_BORDER = 10;
   private static final float TOP_BORDER = 20;

   /**
    * Screen position of one drawn dot together with its series index, its index inside that series
    * and its record type, kept for hit-testing touches.
    */
   private static class PointMap {
      float x;
      float y;
      int lineIndex;
      int itemIndex;
      int recordType;
   }

   private GraphRawData<Float> mData;
   private int NUMBER_HORIZONTAL_LABELS;
   private int NUMBER_VERTICAL_LABELS;
   private Paint mPaint;
   private PointMap[] mPointMap;
   private int mPointMapIndex = 0;
   private float mCircleRadius;
   private int mSelectedPoint = -1;
   private Path mPath = new Path();

   public RadarChartView(Context context) {
      super(context);
      initConstants();
   }

   public RadarChartView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initConstants();
   }
   
   public RadarChartView(Context context, AttributeSet attrs, int defaultStyle) {
      super(context, attrs, defaultStyle);
      initConstants();
   }
   
   /**
    * Points beyond the capacity set in setGraphData are dropped silently, so they are drawn but
    * can't be selected.
    */
   private void addPointMap(PointMap map) {
      if (mPointMapIndex < mPointMap.length) {
         mPointMap[mPointMapIndex++] = map;
      }
   }

   private boolean drawValues(Canvas canvas, float height, float computedMax,
         float computedMin, float min, float minMaxDiff, float rangeDiff,
         float graphHeight, float graphWidth, RawData<Float> data,
         int lineIndex, float tableAxisPos, float horizontalAxisPos,
         int colorIndex) {
      // Returns false for an empty series so the caller does not move on to the next line color.
      if (computedMax == computedMin || data.getSize() <= 0) {
         // No values, don't draw anything
         return false;
      }
      mPaint.setColor(colorIndex);

      for (int i = 0; i < data.getSize(); i++) {
         RawDataItem<Float> item = data.getItem(i);
         float x = item.mXValue;
         float y = item.mYValue;

         // Both coordinates map linearly into the plot area; with range 0..400, y=100 and
         // graphHeight 200, yHeight is 50, and the screen y is measured up from the bottom axis.
         float yHeight = (y - computedMin) / minMaxDiff * graphHeight;
         float xLegend = (x - min) / rangeDiff * graphWidth;
         float yLegend = height - yHeight - horizontalAxisPos;
         xLegend += tableAxisPos;
         mPaint.setStyle(Paint.Style.FILL);
         canvas.drawCircle(xLegend, yLegend, mCircleRadius, mPaint);
         PointMap map = new PointMap();
         map.x = xLegend;
         map.y = yLegend;
         map.lineIndex = lineIndex;
         map.itemIndex = i;
         map.recordType = item.mRecordType;
         addPointMap(map);
      }
      // The selected dot is drawn again at twice the radius in the current series color.
      if (mSelectedPoint >= 0 && mSelectedPoint < mPointMap.length && mPointMap[mSelectedPoint] != null) {
         PointMap map = mPointMap[mSelectedPoint];
         canvas.drawCircle(map.x, map.y, mCircleRadius * 2f, mPaint);

      }
      return true;
   }

   private String[] getAxisLabels(float start, float stepValue,
         int numberOfLabels, Locale locale) {
      String[] rv = new String[numberOfLabels];
      float tmpValue;
      for (int i = 0; i < rv.length; i++) {
         tmpValue = start + i * stepValue;
         // The digit count is floor(log10)+1, so values of 100 or more are printed with no
         // decimals ("150") and smaller ones with two ("12.50").
         int number = (int) Math.log10(tmpValue);
         number += 1;
         if (number > 2) {
            rv[i] = String.format(locale, "%1.0f", tmpValue);
         } else {
            rv[i] = String.format(locale, "%1.2f", tmpValue);
         }
         Log.d(TAG, "Label[" + i + "]=" + rv[i]);
      }
      return rv;
   }

   /**
    * Takes the larger of the x maximum and the y maximum, so both axes share one upper bound.
    */
   private float getComputedMaxValue() {
      final float rv1 = getComputedMaxValue(false);
      final float rv2 = getComputedMaxValue(true);
      return (rv1 > rv2) ? rv1 : rv2;
   }

   private float getComputedMaxValue(boolean reversed) {
      float tmp = getMaxValue(reversed);
      if (mData.isAutoScale()) {
         // With auto-scale the value is rounded up on its leading digit: 347 has 3 digits, is
         // divided twice to 3.47, ceiled to 4 and multiplied back to 400.
         int number = (int) Math.log10(tmp);
         number += 1;
         for (int i = 0; i < number - 1; i++) {
            tmp /= 10;
         }
         int tmpInt = Double.valueOf(Math.ceil(tmp)).intValue();
         for (int i = 0; i < number - 1; i++) {
            tmpInt *= 10;
         }
         return tmpInt;
      }
      return tmp;
   }

   /**
    * Takes the smaller of the x minimum and the y minimum, so both axes share one lower bound.
    */
   private float getComputedMinValue() {
      final float rv1 = getComputedMinValue(false);
      final float rv2 = getComputedMinValue(true);
      return (rv1 < rv2) ? rv1 : rv2;
   }

   private float getComputedMinValue(boolean reversed) {
      float tmp = getMinValue(reversed);
      if (mData.isAutoScale()) {
         // Same leading-digit scaling as the maximum, but floored: 347 becomes 300.
         int number = (int) Math.log10(tmp);
         number += 1;
         for (int i = 0; i < number - 1; i++) {
            tmp /= 10;
         }
         int tmpInt = (int) Math.floor(tmp);
         for (int i = 0; i < number - 1; i++) {
            tmpInt *= 10;
         }
         return tmpInt;
      }
      return tmp;
   }

   private float getMaxValue(boolean reversed) {
      // If no item value is larger than the starting value, the result becomes 0.
      float max = Float.MIN_VALUE;
      if (mData == null || mData.getRawData() == null) {
         return max;
      }
      for (int i = 0; i < mData.getRawData().length; i++) {
         RawData<Float> data = mData.getRawData()[i];
         for (int j = 0; j < data.getSize(); j++) {
            RawDataItem<Float> item = data.getItem(j);
            // reversed selects the y coordinate; otherwise the x coordinate is read.
            float value = reversed ? item.mYValue : item.mXValue;
            if (value > max) {
               max = value;
            }
         }
      }
      if (max == Float.MIN_VALUE) {
         max = 0;
      }

      return max;
   }

   private float getMinValue(boolean reversed) {
      float min = Float.MAX_VALUE;
      for (int i = 0; i < mData.getRawData().length; i++) {
         RawData<Float> data = mData.getRawData()[i];
         for (int j = 0; j < data.getSize(); j++) {
            RawDataItem<Float> item = data.getItem(j);
            float value = reversed ? item.mYValue : item.mXValue;
            if (value < min) {
               min = value;
            }
         }
      }
      // With no items at all the minimum becomes 0.
      if (min == Float.MAX_VALUE) {
         min = 0;
      }

      return min;
   }

   private int getPointId(float x, float y) {
      double minDiffDistance = -1;
      int pointId = -1;
      float disX;
      float disY;
      double distance;
      // find the nearest point within the touch radius
      double MIN_DISTANCE = (mCircleRadius * 20f);
      for (int i = 0; i < mPointMap.length; i++) {
         if (mPointMap[i] == null) {
            continue;
         }
         disX = Math.abs(mPointMap[i].x - x);
         disY = Math.abs(mPointMap[i].y - y);
         distance = Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
         if (distance < MIN_DISTANCE
               && (distance < minDiffDistance || minDiffDistance == -1)) {
            pointId = i;
            minDiffDistance = distance;
         }
      }
      // A hit also changes the selection and triggers a redraw; a miss leaves the old selection as
      // it was.
      if (-1 != pointId) {
         // Something was selected
         mSelectedPoint = pointId;
         invalidate();
      }
      return pointId;
   }

   private void initConstants() {
      // The label counts come from integer resources; the step math in onDraw divides by count
      // minus one, so each count must be at least 2.
      Resources res = getResources();
      NUMBER_HORIZONTAL_LABELS = res
            .getInteger(R.integer.chart_number_of_x_legends);
      NUMBER_VERTICAL_LABELS = res
            .getInteger(R.integer.chart_number_of_y_legends);
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // The point map is refilled from slot 0 on every draw, so the touch lookup always matches
      // the dots last drawn.
      mPointMapIndex = 0;
      final int legendColor = MyCarsTheme.getGraphLegendColor();
      final int axisColor = MyCarsTheme.getGraphAxisColor();
      final float TEXT_HEIGHT_MARGIN = 16;
      final float TEXT_WIDTH_MARGIN = TEXT_HEIGHT_MARGIN;
      final float height = getHeight();
      final float width = getWidth() - 1;

      Log.i(TAG, String.format("View height/width=[%f,%f]", height, width));
      float computedMax = getComputedMaxValue();
      float computedMin = getComputedMinValue();

      if (computedMin == Float.MAX_VALUE) { //No values
         computedMin = computedMin * 0;
         computedMax = computedMax * 1;
      } else if (computedMax == computedMin) { //Same values for all values
         computedMin = computedMin * 0.8f;
         computedMax = computedMax * 1.2f;
      }
      // The dot radius scales with the view width, for example 2 px for a 400 px wide view.
      mCircleRadius = width / 200;
      mPaint.setTextSize(MyCarsTheme.getSmallTextSize(getContext()));
      mPaint.setTextAlign(Paint.Align.LEFT);
      int numberVerticalLabels = NUMBER_VERTICAL_LABELS;
      float minMaxDiff = computedMax - computedMin;
      float stepHor = minMaxDiff / (NUMBER_HORIZONTAL_LABELS - 1);
      float stepVert = minMaxDiff / (numberVerticalLabels - 1);

      Locale locale = Locale.getDefault();
      String[] yLabels = getAxisLabels(computedMin, stepVert, numberVerticalLabels,
            locale);
      String[] xLabels = getAxisLabels(computedMin, stepHor, NUMBER_HORIZONTAL_LABELS,
            locale);

      // Height of the text
      TextDimensions yTextDimensions = getTextHeight(yLabels, mPaint);
      TextDimensions xTextDimensions = getTextHeight(xLabels, mPaint);
      Log.i(TAG, "XLabels max sizes(height/width): " + xTextDimensions.maxHeight
            + "/" + xTextDimensions.maxWidth);
      Log.i(TAG, "YLabels max sizes(height/width): " + yTextDimensions.maxHeight
            + "/" + yTextDimensions.maxWidth);
      // The plot area starts right of the widest y label and above the tallest x label, and the
      // top border leaves room for half of the top y label.
      float tableAxisPos = TEXT_WIDTH_MARGIN + yTextDimensions.maxWidth;
      float horizontalAxisPos = TEXT_HEIGHT_MARGIN + xTextDimensions.maxHeight;
      float topBorder = TOP_BORDER + yTextDimensions.maxHeight;
      float graphHeight = height - (topBorder + horizontalAxisPos);
      Log.i(TAG, "Graph height=" + graphHeight);
      float x, y;
      // Draw graph table
      for (int i = 0; i < numberVerticalLabels; i++) {
         // Grid line i=0 sits on the bottom axis, and each later one moves up by one step of
         // graphHeight.
         y = height - ((graphHeight / (numberVerticalLabels - 1)) * i)
               - horizontalAxisPos;
         mPaint.setColor(axisColor);
         canvas.drawLine(tableAxisPos, y, width - RIGHT_BORDER, y, mPaint);
         // Prepare the text
         mPaint.setColor(legendColor);
         // Adding half the text height centers the label on its grid line, because drawText places
         // the baseline at y.
         canvas.drawText(yLabels[i],TEXT_MARGIN, y+(yTextDimensions.maxHeight/2), mPaint);
      }
      final int numberHorizontalLabels = NUMBER_HORIZONTAL_LABELS;
      final float canvasPanelWidth = width - (RIGHT_BORDER + tableAxisPos);
      for (int i = 0; i < numberHorizontalLabels; i++) {
         x = (canvasPanelWidth / (numberHorizontalLabels - 1))*i + tableAxisPos;
             mPaint.setColor(axisColor);
             canvas.drawLine(x, height - horizontalAxisPos, x, topBorder, mPaint);
             // The first label is left-aligned and the last right-aligned so the edge labels stay
             // inside the view; the middle ones are centered on their line.
             if (i == 0) {
                mPaint.setTextAlign(Paint.Align.LEFT);
             } else if (i == numberHorizontalLabels - 1) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
             } else {
                mPaint.setTextAlign(Paint.Align.CENTER);
             }
             mPaint.setColor(legendColor);
             canvas.drawText(xLabels[i], x, height-TEXT_MARGIN, mPaint);
      }
      // Both axes share one range, so this diagonal from the bottom-left to the top-right of the
      // plot area marks where y equals x.
      if (mData.isDisplayAverage()) {
         int colorIndex = MyCarsTheme.getGraphLineColor(0);
         Paint p  = setupDotPaint(colorIndex);
         mPath.reset();
         mPath.moveTo(tableAxisPos, height - horizontalAxisPos);
         mPath.lineTo(tableAxisPos+canvasPanelWidth, topBorder);
         canvas.drawPath(mPath, p);
      }
      int colorIndex = 0;
      for (int i = 0; i < mData.getRawData().length; i++) {
         int gcolor = MyCarsTheme.getGraphLineColor(colorIndex);
         // computedMin and minMaxDiff are passed for both axes, matching the shared range; the
         // color index only grows when a series actually drew dots.
         if (drawValues(canvas, height, computedMax, computedMin,
               computedMin, minMaxDiff, minMaxDiff, graphHeight, canvasPanelWidth,
               mData.getRawData()[i], i, tableAxisPos, horizontalAxisPos, gcolor)) {
            colorIndex++;
         }
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      float x = event.getX();
      float y = event.getY();
      // Only the first touch-down is handled, and the paint is reset to the default line color
      // before the lookup.
      if (action == MotionEvent.ACTION_DOWN && mPaint != null) {
         mPaint.setColor(MyCarsTheme.getGraphLineDefaultColor());
         int pointId = getPointId(x, y);
         if (-1 != pointId) {
            // The context is cast to Activity, so the view must be hosted directly by one.
            Activity activity = (Activity) getContext();
            Intent intent = new Intent(activity, GraphZoomItemActivity.class);
            intent.putExtra("chartEntity", mData.getChartEntity());
            intent.putExtra("idIndex", mPointMap[pointId].itemIndex);
            intent.putExtra("idsTable", mData.getRawData()[mPointMap[pointId].lineIndex]);
            // A negative request code means no result is delivered back to this activity.
            activity.startActivityForResult(intent, -1);
         }
      }
      return super.onTouchEvent(event);
   }

   public void setGraphData(GraphRawData<Float> graphData) {
      mData = graphData;
      // The map gets one slot for each point the data reports, and this array is used for both
      // drawing and the touch lookup.
      mPointMap = new PointMap[mData.getNumberOfPoints()];
   }

   public void setSelectedItem(int selectedPoint) {
      mSelectedPoint = selectedPoint;
   }
}
