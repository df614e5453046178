/*
 * Lets clickable spans in a TextView react to touches while keeping the text itself unselectable.
 * A press on a span selects that span's range as a highlight, and a release over a span calls its
 * onClick. A press or release outside any span clears the selection and leaves the event
 * unhandled.
 */
package com.ixvilix.unity.method;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends BaseMovementMethod {

        /**
         * One instance shared by every caller; the class keeps no per-view state.
         */
        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new ClickableMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean canSelectArbitrarily() {
            // Turning off arbitrary selection means the only selection made is the span range set
            // below.
            return false;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Clears any leftover selection when this method is attached to text.
            Selection.removeSelection(text);
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getActionMasked();

            if (action == MotionEvent.ACTION_UP||action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Maps the touch from view to layout coordinates by removing padding and adding
                // scroll; e.g. x=50 with 16 left padding and no scroll becomes x=34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                // A touch past the end of a line still maps to an offset on that line.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Zero-length query returns spans covering that offset; when several overlap, only
                // the first is used.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length > 0) {

                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else{
                        // Selecting the span's range highlights it while the finger is down.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }

                    // Down and up events over a span are consumed; moves and other actions always
                    // fall through to false.
                    return true;
                }else{
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }

    }
