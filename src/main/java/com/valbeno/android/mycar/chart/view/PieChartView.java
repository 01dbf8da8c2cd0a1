/*
 * Draws a pie chart from a GraphPieData inside a square view, one wedge for each item whose
 * percent is positive, colored by item index from the theme. Each draw writes the start angle,
 * sweep and color it used back into the PieItem objects, so code that reads those items sees the
 * geometry of the last frame. setData only stores the reference, and nothing is drawn until the
 * data is set and not empty.
 */
package com.valbeno.android.mycar.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valbeno.android.mycar.chart.GraphPieData;
import com.valbeno.android.mycar.locale.MyCarsTheme;

public class PieChartView extends ChartView {
   private final Paint mBgPaints = new Paint();
   private final Paint mLinePaints = new Paint();
   /**
    * Angle in degrees where the first wedge begins; Canvas angles run clockwise from the positive
    * x axis, so 30 lies just below the right-hand horizontal.
    */
   private static final float START_INC = 30;
   private float mStart;
   private float mSweep;
   private GraphPieData mGraphData;
   
   private int mGapLeft;
   private int mGapRight;
   private int mGapTop;
   private int mGapBottom;
   
   
   public PieChartView(Context context) {
      super(context);
      initSize();
   }

   public PieChartView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initSize();
   }
   
   private void initSize() {
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (mGraphData == null || mGraphData.isEmpty()) {
         return;
      }
      final int size = Math.min(getWidth(), getHeight());
      mGapLeft = 10;
      mGapRight = 10;
      mGapTop = 10;
      mGapBottom = 10;
      mBgPaints.setAntiAlias(true);
      mBgPaints.setStyle(Paint.Style.FILL);
      mBgPaints.setColor(0x88FF0000);
      mBgPaints.setStrokeWidth(0.5f);
      
      mLinePaints.setAntiAlias(true);
      mLinePaints.setStyle(Paint.Style.STROKE);
      mLinePaints.setColor(0xFF000000);
      mLinePaints.setStrokeWidth(0.5f);
      
      // The oval spans the smaller view side less 10 px on each edge, so a 300x400 view gives a
      // circle from 10 to 290 on both axes.
      final RectF rectF = new RectF(mGapLeft, mGapTop, size - mGapRight, size - mGapBottom);
      mStart = START_INC;
      if (mGraphData.isSingleValue()) {
         mBgPaints.setColor(MyCarsTheme.getPieChartColor(0));
         // A single value fills the whole circle, so no gap is left.
         mSweep = 360;
         canvas.drawArc(rectF, mStart, mSweep, true, mBgPaints);
      } else {
         for (int i = 0; i < mGraphData.pieData.size(); i++) {
            final PieItem item = mGraphData.pieData.get(i);
            if (item.percent > 0) {
               // The color comes from index i, so a skipped item still uses up its color slot.
               mBgPaints.setColor(MyCarsTheme.getPieChartColor(i));
               // Each slice is drawn with a 2 degree gap to the previous one
               final float sweepSpan = (float) item.value / (float) mGraphData.maxCount * 360;
               mSweep = sweepSpan;
               canvas.drawArc(rectF, mStart+2, mSweep-2, true, mBgPaints);
               item.startAngle = mStart+2;
               item.sweepAngle = mSweep-2;
               item.color = mBgPaints.getColor();
               mStart += sweepSpan;
            }
         }
      }
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The mode of each spec is ignored, and the smaller size is used for both sides to keep the
      // view square.
      final int width = View.MeasureSpec.getSize(widthMeasureSpec);
      final int height = View.MeasureSpec.getSize(heightMeasureSpec);
      final int size = Math.min(width, height);
      setMeasuredDimension(size, size);
   }
   
   public void setData(GraphPieData graphData) {
      mGraphData = graphData;
   }

}
