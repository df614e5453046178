/*
 * View subclass whose three constructors only pass through to View. Measuring and drawing also
 * defer to View, so it shows nothing beyond View's default background handling.
 */
package com.ixvilix.unity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ClearButton extends View {

    public ClearButton(Context context) {
        super(context);
    }

    public ClearButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
