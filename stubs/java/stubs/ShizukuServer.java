/*
 * STAND-IN for the Shizuku service app, which can't run here. A local Binder that serves
 * moe.shizuku.server.IShizukuService with the members the app's calls reach (permission check and
 * request, newProcess) and reaches the app the way Shizuku does: a "sendBinder" call to the app's
 * ShizukuProvider. newProcess really starts the command as a local process, with stubs/ (the
 * stand-in `settings` command) first on the PATH.
 */
package stubs;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import moe.shizuku.api.BinderContainer;
import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuService;

public class ShizukuServer extends Binder {

    /** What the user answers when the app asks for permission. */
    public enum Answer { ALLOW, DENY }

    public volatile boolean running = true;
    public volatile boolean granted;
    public volatile Answer answer = Answer.ALLOW;
    /** Request codes of the app's permission requests, in order. */
    public final List<Integer> requests = new ArrayList<>();
    /** The file where the stand-in `settings` command keeps global settings. */
    public File settingsStore;

    public ShizukuServer(File settingsStore) {
        this.settingsStore = settingsStore;
        attachInterface(new Service(), "moe.shizuku.server.IShizukuService");
    }

    /** A stopped server no longer answers a ping. */
    @Override
    public boolean pingBinder() {
        return running;
    }

    /** Hands this binder to the app through its ShizukuProvider. */
    public void connect(Context app) {
        Bundle extras = new Bundle();
        extras.putParcelable("moe.shizuku.privileged.api.intent.extra.BINDER", new BinderContainer(this));
        app.getContentResolver().call(Uri.parse("content://" + app.getPackageName() + ".shizuku"), "sendBinder", null, extras);
    }

    private class Service extends IShizukuService.Default {
        @Override
        public boolean checkSelfPermission() {
            return granted;
        }

        @Override
        public void requestPermission(int requestCode) {
            requests.add(requestCode);
            granted |= answer == Answer.ALLOW;
        }

        @Override
        public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
            try {
                return new RemoteProcess(cmd, dir);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    private class RemoteProcess extends IRemoteProcess.Stub {
        private final Process process;
        private final File err;

        RemoteProcess(String[] cmd, String dir) throws IOException {
            err = File.createTempFile("shizuku", ".err");
            err.deleteOnExit();
            // Java looks a program up on its own PATH, not the child's: the command is found here.
            String path = new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH");
            String[] command = cmd.clone();
            for (String folder : path.split(File.pathSeparator)) {
                if (!cmd[0].contains("/") && new File(folder, cmd[0]).canExecute()) {
                    command[0] = new File(folder, cmd[0]).getPath();
                    break;
                }
            }
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(err);
            if (dir != null) {
                builder.directory(new File(dir));
            }
            builder.environment().put("PATH", path);
            builder.environment().put("SETTINGS_STORE", settingsStore.getAbsolutePath());
            process = builder.start();
        }

        /** Stderr is kept in a file, so the stream is whole once the process has ended. */
        @Override
        public ParcelFileDescriptor getErrorStream() {
            waitFor();
            try {
                return ParcelFileDescriptor.open(err, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int waitFor() {
            try {
                return process.waitFor();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }

        @Override
        public void destroy() {
            process.destroy();
        }

        @Override
        public boolean alive() {
            return process.isAlive();
        }

        @Override
        public ParcelFileDescriptor getOutputStream() {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public ParcelFileDescriptor getInputStream() {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public boolean waitForTimeout(long timeout, String unit) {
            throw new UnsupportedOperationException("not used by the app");
        }
    }
}
