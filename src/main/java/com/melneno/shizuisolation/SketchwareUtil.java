package com.melneno.shizuisolation;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers used by MainActivity.
 */
public class SketchwareUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
