/*
 * Shows a watermark overlay of up to three text lines on a background image, inflating its own
 * layout into itself during construction. The setters write straight to the child views looked up
 * there, so the text is held only by those views, and any line can be hidden with its space
 * released.
 */
package com.ellelix.watermarkcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelix.watermarkcamera.R;

/**
 * 有行数控制的水印布局
 */
public class WaterMaskView extends RelativeLayout {
    private TextView firstcum;
    private TextView secondcum;
    private TextView thridcum;

    private String str_firstcum;
    private String str_secondcum;
    private String str_thridcum;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private ImageView watermarkbg2;
    public void setStr_firstcum(String str_firstcum) {
        // Writes the text straight to the view; the str_firstcum field is left unchanged.
        this.firstcum.setText(str_firstcum);
    }

    public void setStr_secondcum(String str_secondcum) {
        this.secondcum.setText(str_secondcum);
    }

    public void setStr_thridcum(String str_thridcum) {
        this.thridcum.setText(str_thridcum);
    }

    /**
     * 水印背景的透明度
     */
    public void setMaskAlpha(int alpha){
        // Drawable alpha runs from 0, transparent, to 255, opaque; 128 makes the background about
        // half see-through.
        this.watermarkbg2.getBackground().setAlpha(alpha);
    }
    public WaterMaskView(Context context) {
        // Delegates so views built in code and from XML take the same inflate and lookup path.
        this(context, null);

    }

    /**
     * 行数显示控制
     */
    public void setLineshow(boolean line1,boolean line2,boolean line3){
        // GONE rather than INVISIBLE, so a hidden line gives up its space in the layout.
        this.line1.setVisibility(line1?VISIBLE:GONE);
        this.line2.setVisibility(line2?VISIBLE:GONE);
        this.line3.setVisibility(line3?VISIBLE:GONE);
    }

    public WaterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated views under this view, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_watermaskview, this, true);

        firstcum = findViewById(R.id.firstcum);
        secondcum = findViewById(R.id.secondcum);
        thridcum = findViewById(R.id.thridcum);
        watermarkbg2 = findViewById(R.id.watermarkbg2);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

    }
}
