package com.galmelor.pointer.edu;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;

import com.galmelor.pointer.edu.builtin.BuiltInProjects;
import com.galmelor.pointer.lib.auth.SyncService;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.util.UpdatePrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for JobIntentService work: Robolectric schedules the jobs the app enqueues but
 * runs none. This shadow keeps each enqueued work item, and {@link #runPending()} hands each one
 * to a new instance of its service, as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<JobWorkItem> work = new ArrayList<>();
    private static final List<JobInfo> jobs = new ArrayList<>();
    private static final List<Service> bound = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        jobs.add(job);
        work.add(item);
        return super.enqueue(job, item);
    }

    /** Runs every enqueued work item (and what they enqueue in turn); returns how many ran. */
    public static int runPending() throws Exception {
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        int n = 0;
        while (!work.isEmpty()) {
            JobInfo job = jobs.remove(0);
            Intent intent = work.remove(0).getIntent();
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            handle.invoke(service, intent);
            service.onDestroy();
            shadowOf(Looper.getMainLooper()).idle();
            n++;
        }
        return n;
    }

    /** Binds the app's own service the way the system would: bindService gets the service's real binder. */
    public static <T extends Service> T bind(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        bound.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    /**
     * Between tests (see {@link Resets}): the work, the bound location service's thread, and the
     * process-wide singletons (project store, sync adapter, update store, FileProvider's roots) that
     * hold the old app's context and directories; each test's new app builds its own.
     */
    @Resetter
    public static void reset() {
        work.clear();
        jobs.clear();
        // The process ends: the location service's own looper thread goes with it.
        for (Service service : bound) {
            if (service instanceof UtmLocationService) {
                Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "locationThread"), "handler");
                handler.getLooper().quit();
            }
        }
        bound.clear();
        ReflectionHelpers.setStaticField(BuiltInProjects.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        ReflectionHelpers.setStaticField(UpdatePrefs.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Robolectric resets only the shadows of its service-registered providers (not those named in
     * {@code @Config}); this one, listed in META-INF/services, has it call {@link #reset()} after every test.
     */
    public static final class Resets implements ShadowProvider {
        @Override
        public void reset(ClassTracker loaded) {
            JobHost.reset();
        }

        @Override
        public String[] getProvidedPackageNames() {
            return new String[0];
        }

        @Override
        public Collection<Map.Entry<String, String>> getShadows() {
            return Collections.emptyList();
        }
    }
}
