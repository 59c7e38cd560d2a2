package de.valribex.plug_plantproduktion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.Backend;

/** Set-up shared by the tests: a fresh database, background tasks run on demand, the stand-in back-end. */
public class TestSupport {
    public static PausedExecutorService tasks;

    /**
     * Drops what the previous test left in static fields (the database singleton, FileProvider's
     * paths into that test's folders) and queues the app's AsyncTasks.
     */
    public static void reset() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the queued background tasks and what they post to the main thread until none is left. */
    public static void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Starts the stand-in with the sample data, less the tables named (whose reads it then answers as
     * unknown), on a free port and points the app's settings at it.
     */
    public static Backend startBackend(Context context, File imageDir, String... without) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File data = new File("stubs/data/sample.json");
        if (without.length > 0) {
            JSONObject sample = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            for (String command : without) {
                sample.remove(command);
            }
            data = File.createTempFile("sample", ".json", imageDir);
            Files.write(data.toPath(), sample.toString().getBytes(StandardCharsets.UTF_8));
        }
        Backend backend = new Backend(data, imageDir);
        backend.start(port, 20723);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("hostname", "127.0.0.1").putString("port", String.valueOf(port)).putString("firmnr", "1").commit();
        return backend;
    }
}
