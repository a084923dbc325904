/*
 * Draws a pie in a square on the left and a legend to its right, one row per PieChartBean with a
 * colour box, the name and a rounded percentage. Slices start at the top and go clockwise, each
 * with an angle in proportion to its value.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torroren.goldt.mywifi.bean.PieChartBean;
import com.torroren.goldt.mywifi.util.PxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：每项一块，大小按其占总数的比例，旁边写名称和百分比
 */
public class PieChart_View extends View {
    private List<PieChartBean> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public PieChart_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(PxUtil.sp2px(context, 12));
    }

    public void setData(List<PieChartBean> data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (PieChartBean bean : mData) {
            total += bean.value;
        }
        // Nothing is drawn when there is no data or the values sum to zero, which also avoids
        // dividing by zero below.
        if (total <= 0) {
            return;
        }
        // The pie fits the left half of the width and the full height; a 600 by 200 view gives a
        // 200 pixel pie.
        float size = Math.min(getWidth() / 2f, getHeight());
        mRect.set(0, 0, size, size);
        float startAngle = -90;
        float textY = mPaint.getTextSize();
        for (PieChartBean bean : mData) {
            // Values 3 and 1 give total 4, sweeps of 270 and 90 degrees and labels 75% and 25%;
            // rounding can make labels not add up to 100.
            float sweep = 360f * bean.value / total;
            mPaint.setColor(bean.color);
            canvas.drawArc(mRect, startAngle, sweep, true, mPaint);
            startAngle += sweep;
            canvas.drawRect(size + 10, textY - mPaint.getTextSize() * 0.8f, size + 10 + mPaint.getTextSize() * 0.8f, textY, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText(bean.name + " " + Math.round(100f * bean.value / total) + "%", size + 20 + mPaint.getTextSize(), textY, mPaint);
            textY += mPaint.getTextSize() * 1.5f;
        }
    }
}
