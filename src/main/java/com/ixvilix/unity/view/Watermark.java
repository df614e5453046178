/*
 * Overlays repeated, rotated text on a container found by id, using a full-size FrameLayout whose
 * background is a custom Drawable. The singleton's chained setters hold the color, size and
 * rotation. Each show call copies those values into a new WatermarkDrawable, so later setter calls
 * only affect overlays created after them. The single-text show draws one string across the whole
 * diagonal. The list-based show draws stacked label blocks, and it keeps its one overlay in layout
 * so later calls can replace or hide it.
 */
package com.ixvilix.unity.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.ixvilix.unity.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在指定容器上叠加一层旋转的文字水印
 */
public class Watermark {
    private static Watermark sInstance;
    private String mText = "";
    /**
     * The default color is black at about 10% alpha.
     */
    private int mTextColor = 0x1A000000;
    private float mTextSize = 12;
    private float mRotation = -45;
    private List<String> labels;
    /**
     * Holds only the overlay from the list-based show. The single-text show never records or
     * removes what it adds.
     */
    FrameLayout layout;

    private Watermark() {
    }

    /**
     * The null check runs outside the lock, so two threads racing on the first call can each
     * create an instance.
     */
    public static Watermark getInstance() {
        if (sInstance == null) {
            synchronized (Watermark.class) {
                sInstance = new Watermark();
            }
        }
        return sInstance;
    }

    /**
     * Each setter returns the shared instance so calls can be chained.
     */
    public Watermark setText(String text) {
        this.mText = text;
        return sInstance;
    }

    public Watermark setTextColor(int color) {
        this.mTextColor = color;
        return sInstance;
    }

    public Watermark setTextSize(float size) {
        this.mTextSize = size;
        return sInstance;
    }

    public Watermark setRotation(float degrees) {
        this.mRotation = degrees;
        return sInstance;
    }

    public void show(Activity activity, String text, @IdRes int id) {
        WatermarkDrawable w = new WatermarkDrawable();
        w.mText = text;
        w.mTextColor = mTextColor;
        w.mTextSize = mTextSize;
        w.mRotation = mRotation;

        ViewGroup v = activity.findViewById(id);
        FrameLayout fl = new FrameLayout(activity);
        fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fl.setBackground(w);
        // Every call adds another overlay on top of earlier ones. The id must resolve to a
        // ViewGroup in this activity.
        v.addView(fl);
    }

    /**
     * isChecked 1 shows the watermark and 0 hides it. topMargin and bottomMargin keep the overlay
     * clear of bars at the edges of the container.
     */
    public void show(Activity activity, List<String> text, @IdRes int id, int isChecked, int topMargin, int bottomMargin) {
        WatermarkDrawable w = new WatermarkDrawable();
        w.labels = text;
        w.mTextColor = mTextColor;
        w.mTextSize = mTextSize;
        w.mRotation = mRotation;
        if (layout != null) {
            ViewGroup v = activity.findViewById(id);
            // Any previous overlay is always removed and a fresh one added. With isChecked 0 the
            // new overlay has no background, so it stays in place as an empty layer, and layout
            // stays non-null.
            v.removeView(layout);
            layout = new FrameLayout(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            layout.setLayoutParams(lp);
            layout.setBackground(isChecked == 0 ? null : w);
            v.addView(layout);
        } else {
            // With no earlier overlay, only isChecked 1 adds one; any other value leaves the
            // container untouched.
            if (isChecked == 1) {
                ViewGroup v = activity.findViewById(id);
                layout = new FrameLayout(activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = topMargin;
                lp.bottomMargin = bottomMargin;
                layout.setLayoutParams(lp);
                layout.setBackground(w);
                v.addView(layout);
            }

        }
    }

    /**
     * Sorts a copy longest first and returns the first element. The caller only passes non-empty
     * lists, since an empty one would throw.
     */
    private static String getLongestLabel(List<String> datas) {
        List<String> list = new ArrayList<>(datas);
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return ((o2.length() - o1.length()) > 0) ? 1 : -1;
            }
        });
        return list.get(0);
    }

    private class WatermarkDrawable extends Drawable {
        private Paint mPaint = new Paint();
        private String mText;
        private int mTextColor;
        private float mTextSize;
        private float mRotation;
        private List<String> labels;

        @Override
        public void draw(Canvas canvas) {
            /**
             * 根据对角线平均分割，获取对角线上点坐标，然后旋转drawText()
             */
            int w = getBounds().right;
            int h = getBounds().bottom;
            // k is the diagonal length. For example, a 300 × 400 area gives k = 500, so rotated
            // rows still reach the corners.
            int k = (int) Math.sqrt(w * w + h * h);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(DisplayUtil.sp2px(mTextSize));
            mPaint.setAntiAlias(true);
            float textW;
            if (labels == null || labels.size() == 0) {
                textW = mPaint.measureText(mText);
            } else {
                // In list mode the widest label sets the horizontal spacing for every block.
                textW = mPaint.measureText(getLongestLabel(labels));
            }

            canvas.drawColor(Color.TRANSPARENT);
            canvas.save();
            // The rotation pivots on the top-left corner. Negative degrees such as the default -45
            // turn counterclockwise.
            canvas.rotate(mRotation);

            int num = 0;
            if (labels == null || labels.size() == 0) {
                // This gives ten rows spaced k/10 apart. With k = 500, rows sit at y = 50, 100, …
                // 500 in rotated space.
                int r = k / 10;
                for (int i = r; i <= k; i += r) {
                    // Rows start at -w so text still covers the left edge after rotation. Every
                    // other row shifts by one text width to stagger the grid. Each string is
                    // followed by a gap of one text width.
                    float x = -w + ((num % 2) * textW);
                    num++;
                    while (x < w) {
                        canvas.drawText(mText, x, i, mPaint);
                        x += (textW * 2);
                    }
                }
            } else {
                int r = h / 10;
                // Rows step by h/10 plus 80 px. For h = 1000 that places blocks at y = 100, 280,
                // 460, 640, 820 and 1000.
                for (int i = r; i <= h; i += r + 80) {
                    float x = -w + ((num % 2) * textW);
                    num++;
                    while (x < w) {
                        int dy = 0;
                        for (String text : labels) {
                            // Each block is offset 200 px right, and its labels stack 40 px apart
                            // downward.
                            canvas.drawText(text, 200 + x, i + dy, mPaint);
                            dy += 40;
                        }
                        x += (textW * 2);
                    }

                }

            }
            // Undoes the rotation so the canvas is back in its normal state for drawing that
            // follows.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the framework this drawable is not opaque, so the content beneath
            // it stays visible.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
