/*
 * Base activity that adds each instance to ActivityHelper while it is alive, shows one reusable
 * loading dialog of fixed size, and starts CaptureService when a screen-capture request comes back
 * accepted.
 */
package com.ixvilix.unity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvilix.unity.R;
import com.ixvilix.unity.service.CaptureService;
import com.ixvilix.unity.utils.ActivityHelper;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private Dialog dialog;

    /**
     * The dialog is built once and reused. Its size is set after show(), so it overrides the size
     * the window takes when shown. Sizes of 150 by 170 dp are turned into pixels with rounding: at
     * density 2.0, 150*2+0.5 = 300.5 becomes 300 px wide, and 170*2+0.5 becomes 340 px high.
     */
    public void showLoadingDialog() {
        float density = getResources().getDisplayMetrics().density;
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
            builder.setView(R.layout.dialog_progressing);
            builder.setCancelable(false);
            dialog = builder.create();
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (150 * density + 0.5f);
        params.height = (int) (170 * density + 0.5f);
        window.setAttributes(params);
    }

    /**
     * Does nothing if the dialog was never created; any exception thrown by dismiss is printed and
     * swallowed.
     */
    public void dismissLoadingDialog() {
        if(dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted screen-capture result that carries data starts CaptureService.
        // Anything else is ignored.
        if (requestCode == CaptureService.REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                CaptureService.startCapture(this, resultCode, data);
            }
        }
    }
}
