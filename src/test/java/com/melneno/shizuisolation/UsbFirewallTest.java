/*
 * Calls UsbFirewall.setMode directly and checks the toast each failure path produces: a failing
 * settings command, a stopped Shizuku, and a service whose newProcess throws.
 */
package com.melneno.shizuisolation;

import android.os.Binder;
import android.os.RemoteException;

import java.io.File;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuService;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rikka.shizuku.Shizuku;

public class UsbFirewallTest extends AppTestBase {

    @Test
    public void setModeReportsEachOutcome() throws Exception {
        // The command fails with a message: its exit code and stderr reach the toast.
        shizuku.settingsStore = new File("/nonexistent/settings-global");
        UsbFirewall.setMode(RuntimeEnvironment.getApplication(), "charging");
        waitForToast("Error 1: settings: can't write /nonexistent/settings-global");

        // Shizuku no longer answers.
        shizuku.running = false;
        UsbFirewall.setMode(RuntimeEnvironment.getApplication(), "charging");
        waitForToast("Please start Shizuku first");

        // The process can't be started.
        Binder failing = new Binder();
        failing.attachInterface(new IShizukuService.Default() {
            @Override
            public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) throws RemoteException {
                throw new RemoteException("no process");
            }
        }, "moe.shizuku.server.IShizukuService");
        Shizuku.onBinderReceived(failing, "com.melneno.shizuisolation");
        UsbFirewall.setMode(RuntimeEnvironment.getApplication(), "mtp");
        // The toast shows "Error: null", not the RemoteException's own message.
        waitForToast("Error: null");
    }
}
