package com.obnedor.utcicrm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.Utilities;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/server.py on a free local port for one test, and the steps every test shares:
 * a session stored as LoginActivity stores it, and waiting for the app's background work.
 */
public class StandInServer implements AutoCloseable {

    final Process process;
    final String url;
    final File files;

    public StandInServer() throws Exception {
        files = Files.createTempDirectory("uploads").toFile();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0",
                "--data", "stubs/data.json", "--files", files.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("READY ")) {
            throw new IllegalStateException("stand-in server did not start: " + ready);
        }
        url = "http://127.0.0.1:" + ready.substring(6).trim() + "/";
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("URL_LINK", url).commit();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls one server method through the app's own connection, as the screens do. */
    public JSONObject call(String method, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject(Utilities.NAMESPACE, method);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return new JSONObject(new Connection().checkprogress(request, Utilities.NAMESPACE + method, url));
    }

    /** Logs in and stores the session under the preference names LoginActivity writes. */
    public String login(String user, String password) throws Exception {
        JSONObject reply = call("Login", "UserName", user, "Password", password);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("GUID", reply.getString("GUID"))
                .putString("Username", user)
                .putString("EngineerCode", reply.getString("EngineerCode"))
                .putString("Rights", reply.getString("Rights"))
                .putString("GPS", reply.getString("GPS"))
                .putString("OffLineLimit", reply.getString("OffLineLimit"))
                .putString("Flag", reply.getString("Flag"))
                .commit();
        return reply.getString("GUID");
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
