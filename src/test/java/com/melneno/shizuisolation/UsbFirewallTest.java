package com.melneno.shizuisolation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;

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
        waitForToast("Error: null");

        // Once its exit code is in, the process is destroyed and its stderr closed.
        ParcelFileDescriptor[] stderr = new ParcelFileDescriptor[1];
        boolean[] destroyed = {false};
        Binder finished = new Binder();
        finished.attachInterface(new IShizukuService.Default() {
            @Override
            public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
                return new IRemoteProcess.Default() {
                    @Override
                    public ParcelFileDescriptor getErrorStream() throws RemoteException {
                        try {
                            return stderr[0] = ParcelFileDescriptor.open(folder.newFile(), ParcelFileDescriptor.MODE_READ_ONLY);
                        } catch (IOException e) {
                            throw new RemoteException(e.getMessage());
                        }
                    }

                    @Override
                    public void destroy() {
                        destroyed[0] = true;
                    }

                    @Override
                    public IBinder asBinder() {
                        return new Binder();
                    }
                };
            }
        }, "moe.shizuku.server.IShizukuService");
        Shizuku.onBinderReceived(finished, "com.melneno.shizuisolation");
        UsbFirewall.setMode(RuntimeEnvironment.getApplication(), "charging");
        waitForToast("USB mode set to: charging");
        assertTrue(destroyed[0]);
        assertFalse(stderr[0].getFileDescriptor().valid());
    }
}
