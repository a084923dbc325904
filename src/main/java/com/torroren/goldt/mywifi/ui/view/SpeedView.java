/*
 * Draws a 270 degree gauge with its gap at the bottom, a green arc in proportion to the current
 * speed capped at MAX_SPEED_KB, and the speed text in the centre; setCurrentSpeedKb stores the
 * value and triggers a redraw.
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

import com.torroren.goldt.mywifi.util.PxUtil;

/**
 * 测速表盘：按当前网速（KB/s）画出指示弧，中间写出网速
 */
public class SpeedView extends View {
    private static final long MAX_SPEED_KB = 10 * 1024;      //表盘满刻度10M/s
    private long mCurrentSpeedKb = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SpeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(PxUtil.dp2px(context, 8));
        mPaint.setTextSize(PxUtil.sp2px(context, 24));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentSpeedKb(long speedKb) {
        mCurrentSpeedKb = speedKb;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the thick stroke, centred on the arc, is not clipped at the
        // view edge.
        mRect.set(inset, inset, size - inset, size - inset);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 135, 270, false, mPaint);
        mPaint.setColor(Color.parseColor("#4ACB60"));
        // 5120 KB/s fills 135 of the 270 degrees; anything from 10240 up fills the whole arc.
        canvas.drawArc(mRect, 135, 270f * Math.min(mCurrentSpeedKb, MAX_SPEED_KB) / MAX_SPEED_KB, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // The uncapped value is shown even when the arc is full; y is the baseline, so the text
        // sits just above the centre.
        canvas.drawText(mCurrentSpeedKb + "K/s", mRect.centerX(), mRect.centerY(), mPaint);
    }
}
