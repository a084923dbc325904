/*
 * Draws a status icon on a white background: a green check mark when connected, otherwise a Wi-Fi
 * symbol of two arcs and a dot, coloured green up to the current signal level and gray beyond it.
 * Both setters post the field change and call invalidate. onDraw reads the two fields and rebuilds
 * all geometry from the measured size on every pass.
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

public class WiFiLeftView extends View {
    private static final String TAG = "WiFiLeftView";
    private RectF mRect;
    private Paint mPaint;
    /**
     * Three or more turns all three parts green, two turns the middle arc and the dot green, one
     * turns only the dot green, and zero or less leaves everything gray.
     */
    private int mCurrentWifiNum = WIFI_NUM_THREE;        //信号时显示的信号格数
    private boolean isConnect = false;      //默认是未连接

    public static final int WIFI_NUM_THREE = 3;         //三格信号
    public static final int WIFI_NUM_TWO = 2;           //两格信号
    public static final int WIFI_NUM_ONE = 1;           //一格信号

    private int grayColor = Color.parseColor("#fcd5d5d7");       //灰色
    private int blueColor = Color.parseColor("#4ACB60");        //绿色
    private int mLineWidth;        //线的宽度
    private int mRadius;

    public WiFiLeftView(Context context) {
        super(context);
        init();
    }

    public WiFiLeftView(Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WiFiLeftView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRect = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);      //抗锯齿
        // Pixel sizes: mLineWidth strokes the check and the arcs, and mRadius is the dot's radius
        // and also its stroke width.
        mLineWidth = PxUtil.sp2px(getContext(), 3.0f);     //线宽(px)
        mRadius = PxUtil.sp2px(getContext(), 1.5f);     //小圆的半径
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        // Canvas coordinates are local to this view, so the rect starts at 0, 0 wherever the
        // view sits in its parent.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //绘制矩阵
        mRect.set(0, 0, width, height);
        // mRect is reset from the full size on each frame because the inset and offset below
        // change it in place; without the reset it would shrink on every redraw.
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        if (isConnect) {
            //已连接：绘制对勾，四周各缩进宽度的20%
            mRect.inset((float) (width * 0.20), (float) (width * 0.20));
            // Width drives both insets, so a 100x100 view gives 20..80 on each axis, and the
            // offset then moves it to top 35, bottom 95.
            mRect.offset(0, (float) (height * 0.15));
            mPaint.setColor(blueColor);
            //线段一：水平线段
            int startX = (int) (mRect.left + mRect.width());    //起点x座标值
            // The corner is the rect centre. Segment one spans half the width to the right and
            // segment two a quarter of the height upward, so a 60x60 rect gives arms of 30 and 15.
            int startY = (int) (mRect.top + mRect.height() * 0.50);    //起点y座标值
            int cornerX = (int) (mRect.left + mRect.width() * 0.50);   //拐点x座标值
            int cornerY = (int) (mRect.top + mRect.height() * 0.50);    //拐点y座标值
            //线段二：竖直线段
            int endX = (int) (mRect.left + mRect.width() * 0.50);   //终点x座标值
            int endY = (int) (mRect.top + mRect.height() * 0.25);   //终点y座标值
            //绕中心逆时针旋转45度，使两条线段构成对勾
            canvas.rotate(-45, mRect.centerX(), mRect.centerY());
            // Rotating about the corner turns the right arm up-right and the upward arm up-left,
            // which leaves the corner at the bottom of the check.
            canvas.drawLine(startX, startY, cornerX, cornerY, mPaint);     //线段一
            canvas.drawLine(cornerX, cornerY, endX, endY, mPaint);     //线段二
        } else {    //未连接wifi
            //wifi大图标
            mRect.inset((float) (width * 0.25), (float) (width * 0.25));
            mRect.offset(0, (float) (height * 0.15));
            mPaint.setColor(grayColor);
            //画线
            canvas.drawArc(mRect, -45, -90, false, mPaint);
            // Sweeping -90 from -45 covers the top quarter of the oval. Each part is drawn gray,
            // then drawn again in green on top once the level reaches it.
            if (mCurrentWifiNum >= WIFI_NUM_THREE) {
                mPaint.setColor(blueColor);
                canvas.drawArc(mRect, -45, -90, false, mPaint);
            }
            //wifi中图标
            mRect.inset((float) (width * 0.115), (float) (height * 0.115));
            // Symmetric insets keep the middle arc and the dot on the large arc's centre.
            // Horizontally, a 100x100 view goes from 25..75 to 36.5..63.5.
            mPaint.setColor(grayColor);
            canvas.drawArc(mRect, -45, -90, false, mPaint);
            if (mCurrentWifiNum >= WIFI_NUM_TWO) {
                mPaint.setColor(blueColor);
                canvas.drawArc(mRect, -45, -90, false, mPaint);
            }
            //画wifi小图标
            mPaint.setColor(grayColor);
            // The stroke adds half its width around the circle, so the dot's drawn radius is about
            // 1.5 times mRadius.
            mPaint.setStrokeWidth(mRadius);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRadius, mPaint);
            if (mCurrentWifiNum >= WIFI_NUM_ONE) {
                mPaint.setColor(blueColor);
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRadius, mPaint);
            }
        }
    }

    /**
     * Posting runs the field write and invalidate on the UI thread, so this can be called from any
     * thread.
     */
    public void setCurrentWifiNum(final int wifiNum) {
        post(new Runnable() {
            @Override
            public void run() {
                mCurrentWifiNum = wifiNum;
                invalidate();
            }
        });
    }

    public void isConnect(final boolean isConnect) {
        post(new Runnable() {
            @Override
            public void run() {
                WiFiLeftView.this.isConnect = isConnect;
                invalidate();
            }
        });

    }
}
