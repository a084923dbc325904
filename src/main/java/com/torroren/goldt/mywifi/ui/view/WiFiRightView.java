/*
 * Draws a green key or padlock, chosen by isKey, around a centre set 15% of the height below the
 * view's middle. Only that centre depends on the view size: every length is a multiple of a fixed
 * pixel unit, mKeyWidth for the key or mLockWidth for the lock. onDraw shares one Paint across all
 * shapes, so style and colour are set again before each part.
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

public class WiFiRightView extends View {
    private static final String TAG = "WiFiRightView";
    private boolean isKey = true;           //是否显示钥匙或锁图标
    private RectF mRect, mBigRect, mOvalRect;
    private Paint mPaint;
    private int blueColor = Color.parseColor("#4ACB60");        //绿色
    private int mKeyWidth;      //钥匙默认粗细

    private int mLockWidth;      //锁默认粗细

    public WiFiRightView(Context context) {
        super(context);
        init();
    }

    public WiFiRightView(Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WiFiRightView(Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRect = new RectF();
        mBigRect = new RectF();
        mOvalRect = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);      //抗锯齿
        mKeyWidth = PxUtil.dp2px(getContext(), 1.8f);
        mLockWidth = PxUtil.dp2px(getContext(), 1.32f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // As in WiFiLeftView, the canvas is local to this view.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //绘制矩阵
        mRect.set(0, 0, width, height);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(blueColor);

        mRect.offset(0, (float) (height * 0.15));

        if (isKey) {
            mPaint.setStrokeWidth(mKeyWidth);     //设置线宽
            //小的钥匙
            canvas.drawCircle(mRect.centerX(),      //x座标
                    mRect.centerY(),        //y座标
                    mKeyWidth * 2.0f,      //半径
                    mPaint);        //画笔
            //钥匙的齿
            int centerX = (int) mRect.centerX();
            // The shaft starts at the top of the ring, whose radius is two units, and rises 5.5
            // units; a 4 px unit makes it run from 8 to 30 px above the centre.
            int shaftStartY = (int) (mRect.centerY() - mKeyWidth * 2);
            int shaftEndY = (int) (shaftStartY - mKeyWidth * 5.5);
            canvas.drawLine(centerX, shaftStartY, centerX, shaftEndY, mPaint);
            //另一个齿
            int toothY = (int) (mRect.centerY() - mKeyWidth * 5.5f);
            // The tooth sits 5.5 units above the centre, inside the shaft, and reaches two units
            // to the right; a 4 px unit puts it 22 px up and makes it 8 px long.
            int toothEndX = centerX + (mKeyWidth * 2);
            canvas.drawLine(centerX, toothY, toothEndX, toothY, mPaint);    //画横向的齿
        } else {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // These are half-sizes of the body, truncated to int: a 3 px unit gives 12 and 9, so
            // the body is 24 by 18 px.
            int bigWidth = (int) (mLockWidth * 4.30);
            int bigHeight = (int) (mLockWidth * 3.3);
            mBigRect.set(mRect.centerX() - bigWidth, mRect.centerY() - bigHeight,
                    mRect.centerX() + bigWidth, mRect.centerY() + bigHeight);
            //锁体
            canvas.drawRect(mBigRect, mPaint);
            //中间的洞洞
            mPaint.setStrokeWidth(mLockWidth);
            // The keyhole is a white vertical line, four units long, drawn over the filled body.
            mPaint.setColor(Color.WHITE);
            canvas.drawLine((int) mRect.centerX(), (int) (mRect.centerY() - mLockWidth * 2),
                    (int) mRect.centerX(), (int) (mRect.centerY() + mLockWidth * 2), mPaint);
            //锁的那个弧度
            mPaint.setStyle(Paint.Style.STROKE);
            // The shared paint goes back to green stroke after the white keyhole, so the shackle
            // is outlined rather than filled.
            mPaint.setColor(blueColor);
            //锁体的弧度绘制矩阵(左，上，右，下)
            mOvalRect.set(mRect.centerX() - mLockWidth * 3, mRect.centerY() - mLockWidth * 9,
                    mRect.centerX() + mLockWidth * 3, mRect.centerY() + mLockWidth * 3);
            // Corner radii of half the rect width round the shape into an arch running from 9
            // units above the centre to 3 below. Its lower part overlaps the same-coloured body,
            // so only the arch above the body stands out.
            canvas.drawRoundRect(mOvalRect, mLockWidth * 3, mLockWidth * 3, mPaint);
        }

    }

    public void isKey(final boolean isKey) {
        post(new Runnable() {
            @Override
            public void run() {
                WiFiRightView.this.isKey = isKey;
                invalidate();
            }
        });
    }
}
