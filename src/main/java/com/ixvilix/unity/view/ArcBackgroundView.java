/*
 * Custom view that fills its area with a top-left to bottom-right linear gradient and gives the
 * bottom edge a rounded, half-ellipse shape. Both colors come from the same resource, so the
 * gradient currently renders as one solid color.
 */
package com.ixvilix.unity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvilix.unity.R;

/**
 * 带弧形背景的View
 * 背景从左上角到右下角渐变
 */
public class ArcBackgroundView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStartColor;
    private int mEndColor;

    public ArcBackgroundView(Context context) {
        this(context, null);
    }

    public ArcBackgroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mStartColor = ContextCompat.getColor(context, R.color.color_2C91FF);
        mEndColor = ContextCompat.getColor(context, R.color.color_2C91FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w= getWidth();
        int h= getHeight();
        // The shader is rebuilt on every draw from the current size, so the gradient always spans
        // the whole view after a resize.
        LinearGradient lg=new LinearGradient(0, 0, w, h, mStartColor, mEndColor, Shader.TileMode.MIRROR);
        mPaint.setShader(lg);
        // The rectangle stops 20 px above the bottom. The arc's oval spans the last 40 px, so its
        // middle line meets the rectangle's lower edge: with h = 200 the rectangle covers 0–180
        // and the oval 160–200.
        Rect bgArea = new Rect(0, 0, w, h - 20);
        canvas.drawRect(bgArea, mPaint);
        RectF arcArea = new RectF(0, h - 40, w, h);
        // A sweep from 0 to 180 degrees runs clockwise through the bottom of the oval. With the
        // FILL style this fills the lower half-ellipse, which here covers 180–200.
        canvas.drawArc(arcArea, 0, 180, false, mPaint);
    }
}
