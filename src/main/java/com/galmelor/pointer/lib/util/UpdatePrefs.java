/*
 * Keeps string key-value settings in a Properties file named _update.ini in the app's files
 * directory, shared through one lazily created instance. Setters change only memory and return the
 * instance for chaining, so save must be called to persist them; save writes the file and then
 * reloads it. Every access locks on the Properties object, and I/O failures escape as unchecked
 * rethrows of the original exception.
 */
package com.galmelor.pointer.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class UpdatePrefs {
    private static UpdatePrefs instance;
    private final File file;
    private final Properties properties;

    private UpdatePrefs(Context context) {
        this.file = new File(context.getFilesDir(), "_update.ini");
        this.properties = new Properties();
        if (this.file.exists()) {
            load();
        }
    }

    /**
     * The first caller's Context picks the files directory, and Context arguments in later calls
     * are ignored.
     */
    public static UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePrefs(context);
        }
        return instance;
    }

    public void save() {
        try {
            synchronized (this.properties) {
                FileOutputStream fout = new FileOutputStream(this.file);
                try {
                    this.properties.store(fout, null);
                    fout.flush();
                } finally {
                    fout.close();
                }
            }
            load();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Merges the file into the current entries: loaded keys overwrite, but keys held only in
     * memory stay, and a missing file leaves everything unchanged.
     */
    public void load() {
        try {
            if (this.file.exists()) {
                synchronized (this.properties) {
                    FileInputStream fis = new FileInputStream(this.file);
                    try {
                        this.properties.load(fis);
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public UpdatePrefs putString(String key, String value) {
        synchronized (this.properties) {
            this.properties.setProperty(key, value);
        }
        return this;
    }

    public String getString(String key, String defValue) {
        String value;
        synchronized (this.properties) {
            value = this.properties.getProperty(key);
        }
        return value != null ? value : defValue;
    }

    public UpdatePrefs putBoolean(String key, boolean value) {
        synchronized (this.properties) {
            this.properties.setProperty(key, value ? "1" : "0");
        }
        return this;
    }

    /**
     * Returns null for a missing key, unlike the two-argument form.
     */
    public String getString(String key) {
        String property;
        synchronized (this.properties) {
            property = this.properties.getProperty(key);
        }
        return property;
    }

    public UpdatePrefs putLong(String key, long value) {
        synchronized (this.properties) {
            this.properties.setProperty(key, Long.toString(value));
        }
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean z;
        synchronized (this.properties) {
            String value = this.properties.getProperty(key);
            // Any stored value other than 0 reads as true, so the text false returns true; only a
            // missing key yields defValue.
            z = value == null ? defValue : !"0".equals(value);
        }
        return z;
    }

    public long getLong(String key, long defValue) {
        long j;
        synchronized (this.properties) {
            String value = this.properties.getProperty(key);
            if (value == null) {
                j = defValue;
            } else {
                try {
                    // Unparsable text falls back to defValue, e.g. 12a returns defValue while -5
                    // returns -5.
                    j = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    j = defValue;
                }
            }
        }
        return j;
    }

    // Rethrows checked I/O exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
