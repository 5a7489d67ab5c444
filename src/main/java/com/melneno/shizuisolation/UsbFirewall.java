/*
 * Changes the device's global usb_configuration setting by running the settings command through
 * Shizuku's process API. setMode first checks on the calling thread that the Shizuku binder
 * answers. It then starts a worker thread that launches the command, drains its error stream,
 * waits for the exit code and posts a Toast with the outcome to the main looper. Nothing is
 * returned to the caller; the Toast is the only report of success or failure.
 */
package com.melneno.shizuisolation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import rikka.shizuku.Shizuku;

public class UsbFirewall {

    public static void setMode(Context context, String mode) {
        // The application context is captured instead of the passed one, so the worker thread and
        // the posted Toasts hold no reference to the caller's context.
        final Context appContext = context.getApplicationContext();

        // With no live binder the method returns at once after the Toast, and no thread is
        // started.
        if (!Shizuku.pingBinder()) {
            Toast.makeText(appContext, "Please start Shizuku first", Toast.LENGTH_LONG).show();
            return;
        }

        // Run in background thread so UI doesn't freeze
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Execute the shell command via Shizuku
                    Method method = Shizuku.class.getDeclaredMethod(
                            "newProcess",
                            String[].class, String[].class, String.class
                    );
                    method.setAccessible(true);

                    // The null receiver means a static method is invoked; mode is passed as the
                    // last element of the command array.
                    Process process = (Process) method.invoke(null, new Object[]{
                        new String[]{"settings", "put", "global", "usb_configuration", mode},
                        null,
                        null
                    });

                    // Collect the error output for the failure message
                    BufferedReader errReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream())
                    );
                    final StringBuilder errors = new StringBuilder();
                    String line;
                    // readLine blocks until the process closes its error output, so this loop ends
                    // only once the command is finishing; stdout is not read.
                    while ((line = errReader.readLine()) != null) {
                        errors.append(line).append("\n");
                    }

                    // waitFor runs after the drain, so by the time the exit code is read the error
                    // text is complete.
                    final int exitCode = process.waitFor();
                    errReader.close();
                    process.destroy();

                    // The Toasts are posted to the main looper because this worker thread has no
                    // Looper of its own.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (exitCode == 0) {
                                Toast.makeText(appContext, "USB mode set to: " + mode, Toast.LENGTH_SHORT).show();
                            } else {
                                // Trimming drops the newline appended after each line, so a single
                                // stderr line "bad" with exit code 1 shows as "Error 1: bad".
                                String errText = errors.toString().trim();
                                if (errText.isEmpty()) {
                                    Toast.makeText(appContext, "Failed. Exit code: " + exitCode, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(appContext, "Error " + exitCode + ": " + errText, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
