package com.galmelor.pointer.edu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.stub.AuthServer;

import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in its host. Robolectric boots the Application from
 * the manifest, the launcher activity opens from the launcher intent, the enqueued work runs, and
 * the screen's text is printed and drawn to target/start.png. With -Dopen=N the N-th project of
 * the list is opened too, and the map screen printed and drawn to target/map.png.
 * With -Dserver it also starts the sign-in and sync stand-in (stubs/) on this machine and points
 * the app at it. Not a test (its name keeps it out of the test run):
 * mvn test -Dtest=AppStart [-Dopen=0] [-Dserver]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("server") != null) {
            // the sign-in and sync stand-in on this machine, for the account screens
            AuthServer server = AuthServer.start();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("key_auth_server_url", server.baseUrl()).commit();
            System.out.println("=== sign-in and sync stand-in at " + server.baseUrl());
        }
        JobHost.bind(UtmLocationService.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(type, launch).setup().get();
        settle();
        show(start, "start");

        String open = System.getProperty("open");
        if (open != null && !open.isEmpty()) {
            AdapterView<?> list = find(start.getWindow().getDecorView(), AdapterView.class);
            list.performItemClick(list.getChildAt(Integer.parseInt(open)), Integer.parseInt(open),
                    list.getItemIdAtPosition(Integer.parseInt(open)));
            settle();
            Intent next = shadowOf(start).getNextStartedActivity();
            Class<? extends Activity> mapType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity map = Robolectric.buildActivity(mapType, next).setup().get();
            settle();
            show(map, "map");
        }
    }

    /** From the start screen as a user does it: taps the project with this id and opens its map screen. */
    public static ActivityController<MapActivity> openProject(long id) throws Exception {
        JobHost.bind(UtmLocationService.class);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AdapterView<?> list = find(start.getWindow().getDecorView(), AdapterView.class);
        int at = 0;
        while (list.getItemIdAtPosition(at) != id) at++;
        list.performItemClick(list.getChildAt(at), at, id);
        settle();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        settle();
        return map;
    }

    /** The options menu as the action bar builds it; its items reach the activity and its fragments. */
    public static MenuBuilder optionsMenu(final Activity activity) throws Exception {
        MenuBuilder menu = new MenuBuilder(activity);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        settle();
        return menu;
    }

    /** Lets the app's background tasks, enqueued work and posted messages finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JobHost.runPending();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== drawn to " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
