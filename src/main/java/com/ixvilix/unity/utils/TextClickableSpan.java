/*
 * A ClickableSpan that ignores clicks and keeps the link colour and underline that ClickableSpan
 * draws by default.
 */
package com.ixvilix.unity.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class TextClickableSpan extends ClickableSpan {

    @Override
    public void onClick(@NonNull View view) {
    }

}
