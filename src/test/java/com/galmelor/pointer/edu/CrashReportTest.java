/*
 * Checks that a crash reaches a local HTTP server through ACRA's dialog. A JDK server is started
 * once for the class on a free port, and the app subclass writes that port into the report-address
 * setting before the app starts. The test raises an exception and opens the dialog activity ACRA
 * starts. It then clicks send and runs the started sender service by hand. Finally it checks the
 * single request the server recorded.
 */
package com.galmelor.pointer.edu;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.acra.ACRA;
import org.acra.dialog.CrashReportDialog;
import org.acra.sender.SenderService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Crash reports: a crash is reported through ACRA's dialog to the address the key_crash_report_url setting
 * names, here a server on this machine. ACRA starts once per class loader, so this class gets its
 * own Robolectric sandbox (instrumentedPackages) and the app is the one whose setting is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportTest.RunHere.class, instrumentedPackages = "org.acra")
public class CrashReportTest {
    /**
     * Static because the app subclass reads its port while the app is being created, before any
     * test method runs.
     */
    private static HttpServer server;
    /**
     * Synchronized because the server's handler adds entries on its own thread while the test
     * thread reads them.
     */
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** The app as a run starts it with the report address pointed at this machine. */
    public static class RunHere extends Pointer {
        @Override
        public void onCreate() {
            // Written with a blocking commit and before super.onCreate, so that the app's own
            // start-up already finds the local address in the setting.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("key_crash_report_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/reports").commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so the handler records the method, URI and body of
        // any request, whatever path the sender uses.
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString(StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void crashDialogSendsTheReportToTheSetAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The false argument asks ACRA not to end the application, so the test process keeps
        // running after the report is handled.
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"), false);

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), dialogIntent.getComponent().getClassName());
        // A null here would mean the manifest lacks the dialog activity, so the system could not
        // start it outside the test.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(dialogIntent, PackageManager.MATCH_DEFAULT_ONLY));
        Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.crash_dialog_text)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, which starts the sender service
        // that is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), send.getComponent().getClassName());
        SenderService sender = Robolectric.buildService(SenderService.class, send).create().get();
        // onHandleIntent is protected and nothing runs the service's worker here, so it is called
        // by reflection on the test thread, and the send finishes before the asserts.
        Method handle = SenderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(sender, send);
        sender.onDestroy(); // its work done, the system destroys it (its worker thread ends)

        // Exactly one request, so the crash was sent once and nothing else was posted.
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("POST /reports "));
        assertTrue(received.get(0), received.get(0).contains("java.lang.IllegalStateException: boom"));
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView, so a dialog message
     * can be found wherever the layout nests it.
     */
    private static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) all.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }
}
