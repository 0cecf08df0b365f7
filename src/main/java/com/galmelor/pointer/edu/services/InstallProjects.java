/*
 * Installs bundled projects from the app's assets as a background job. For each project index, the
 * whole asset package is hashed with SHA-256 and compared with an expected digest. Its leading
 * project.xmc entry is parsed into a per-project preferences file, and the remaining zip entries
 * are extracted under the app's files directory. The extracted database's layer table then
 * supplies per-layer colors and a drawing order. The project is then marked installed and
 * reloaded, and text-type label caches of point layers are rewritten as labels. onHandleWork wraps
 * two installs in begin and end local broadcasts, and the end broadcast carries a boolean result.
 */
package com.galmelor.pointer.edu.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cache.AttributeCache;
import cache.AttributeCacheInfo;
import drawing.feature.AbstractFeature;
import delete.DeleteDir;
import app.zip.ZipUtil;

import com.galmelor.pointer.edu.builtin.BuiltInProjects;
import com.galmelor.pointer.edu.builtin.EduProject;
import com.galmelor.pointer.edu.builtin.EncodedTables;
import com.galmelor.pointer.lib.cache.attribute.TextLabelFile;
import com.galmelor.pointer.lib.label.text.LabelStyleRepository;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.ProjectParser;
import com.galmelor.pointer.lib.util.DataUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallProjects extends JobIntentService {

    /**
     * Returns true when the project is already installed or was installed now, and false on every
     * failure path below. The installed flag is set only after the package has been hashed, parsed
     * and extracted and its layer data written to preferences.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private boolean installProject(int index) {
        Log.v("InstallProjects", "trying to install project " + index);

        // The factory's store is cast to BuiltInProjects, so the factory must produce that type
        // here or a ClassCastException is thrown.
        final BuiltInProjects builtInProjects = (BuiltInProjects) ProjectFactoryHolder.getFactory().createProjectStore(this);
        final String projectName = builtInProjects.getProjectPath(index);
        SharedPreferences cachedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An already installed project returns true without touching files or preferences, and
        // onHandleWork counts that as success.
        if (builtInProjects.isInstalled(index)) {
            Log.v(InstallProjects.class.getSimpleName(), projectName + " project already installed");
            return true;
        }
        final File projectDirectory = new File(getFilesDir(), projectName);
        // remove the previously installed project if any
        DeleteDir.deleteDirectory(projectDirectory);

        // After the delete the directory is normally absent, so mkdirs creates it; if that fails,
        // the method stops before any preferences are changed.
        if (!projectDirectory.exists()) {
            if (!projectDirectory.mkdirs()) {
                Log.e("InstallProjects", "Failed to create project directory");
                return false;
            }
        }

        AssetManager assetManager = getApplicationContext().getAssets();

        try {
            // The per-project preferences file is named after the project path. It is cleared and
            // committed at once so no values from an earlier install remain. The same editor
            // collects the new values and is committed in the outer finally, so whatever was put
            // before a failure is still written.
            SharedPreferences sharedPreferences = getSharedPreferences(projectName, MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.clear().commit();
            try {
                // The package asset is the project path with ".xmcz" appended.
                InputStream inputStream = assetManager.open(projectName + ".xmcz");
                try {
                    // verify the integrity of the package
                    try {
                        // The stream is read to its end in 4096-byte chunks and the digest is
                        // compared byte by byte with the table entry decoded for this index. A
                        // mismatch returns false before anything is extracted.
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        byte[] array = new byte[4096];
                        while (true) {
                            int len = inputStream.read(array);
                            if (-1 == len) {
                                break;
                            }
                            sha256.update(array, 0, len);
                        }
                        byte[] actualHash = sha256.digest();
                        byte[] entryHash = EncodedTables.decodeEntry(index,16);
                        if (!DataUtils.equalBytes(actualHash, entryHash)) {
                            Log.e("InstallProjects", "Invalid package");
                            return false;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        // A platform without SHA-256 is treated as a failed install.
                        return false;
                    }

                    // reset the stream and read the contents
                    inputStream.reset();
                    ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
                    try {
                        // The archive must begin with an entry named project.xmc; any other first
                        // name aborts the install.
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        if (!"project.xmc".equals(zipEntry.getName())) {
                            return false;
                        }
                        // The project descriptor is unpacked into a temp file in the cache dir,
                        // which the finally deletes whether parsing succeeds or not.
                        File tmpFile = File.createTempFile("project", ".xmc", getCacheDir());
                        try {
                            boolean isFile = ZipUtil.unzip(zipInputStream, tmpFile);
                            if (!isFile) {
                                return false;
                            }
                            ProjectParser projectParser = new ProjectParser(tmpFile);
                            sharedPreferencesEditor.putLong("tag", projectParser.getTag());
                            // SharedPreferences has no double type, so the centre coordinates are
                            // stored as raw long bits; readers must convert them back with
                            // Double.longBitsToDouble.
                            sharedPreferencesEditor.putLong("rx", Double.doubleToLongBits(projectParser.getCenterX()));
                            sharedPreferencesEditor.putLong("ry", Double.doubleToLongBits(projectParser.getCenterY()));
                            sharedPreferencesEditor.putInt("ekatte", projectParser.getCode());
                            sharedPreferencesEditor.putString("description", projectParser.getDescription());
                            sharedPreferencesEditor.putString("cs_zone", projectParser.getZone().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        } finally {
                            //noinspection ResultOfMethodCallIgnored
                            tmpFile.delete();
                        }

                        // All later entries are extracted relative to the project directory.
                        // Existing files and directories are kept, not overwritten. Directories
                        // are made with mkdir, not mkdirs, so a parent directory entry must come
                        // before its children in the archive or the install fails.
                        while (true) {
                            zipEntry = zipInputStream.getNextEntry();
                            if (zipEntry == null) {
                                break;
                            }
                            if (zipEntry.isDirectory()) {
                                File outputDirectory = new File(projectDirectory, zipEntry.getName());
                                if (!outputDirectory.exists()) {
                                    if (!outputDirectory.mkdir()) {
                                        return false;
                                    }
                                    outputDirectory.setLastModified(zipEntry.getTime());
                                }
                            } else {
                                String name = zipEntry.getName();
                                File outputFile = new File(projectDirectory, name);
                                if (!outputFile.exists()) {
                                    ZipUtil.unzip(zipInputStream, outputFile);
                                    outputFile.setLastModified(zipEntry.getTime());
                                }
                            }
                        }

                        // walk layers to get the color and store in shared preferences
                        File file = new File(projectDirectory, projectName + ".db");
                        // The extracted archive must contain a database named after the project
                        // with ".db" appended; it is opened read-only through
                        // ProjectDatabaseHelper.
                        ProjectDatabaseHelper helper = new ProjectDatabaseHelper(this, file.getAbsolutePath());
                        SQLiteDatabase db = helper.getReadableDatabase();
                        try {
                            // Layers come back highest z_order first, which fixes the order of the
                            // ids written below.
                            Cursor c = db.query("layers",
                                    new String[]{"name", "color", "_id"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    "z_order DESC"
                            );
                            try {
                                StringBuilder sb = new StringBuilder();
                                while (c.moveToNext()) {
                                    // Each layer's color is stored under its name plus ".color",
                                    // so two layers with the same name leave only the last one's
                                    // color.
                                    sharedPreferencesEditor.putInt(c.getString(0) + ".color", c.getInt(1));
                                    // The drawing order is a comma-separated id list; for example,
                                    // layers with ids 7, 2 and 5 in that z_order produce "7,2,5".
                                    // The isLast check keeps a trailing comma off, and a table
                                    // with no rows yields "".
                                    int lid = c.getInt(2);
                                    // build the drawing order
                                    sb.append(lid);
                                    if (!c.isLast()) {
                                        sb.append(',');
                                    }
                                }
                                sharedPreferencesEditor.putString("order", sb.toString());
                            } finally {
                                c.close();
                            }
                        } finally {
                            db.close();
                        }
                    } finally {
                        zipInputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                // commit writes synchronously, so the values are on disk before the project is
                // reloaded below.
                sharedPreferencesEditor.commit();
            }

            // the project is installed
            builtInProjects.setInstalled(index, true);
            EduProject project = (EduProject) builtInProjects.getProject(index);
            if (project == null) {
                builtInProjects.setInstalled(index, false);
                return false;
            }
            // The project re-reads the preferences written above before its layer settings are
            // loaded.
            project.reloadPreferences();
            project.loadLayerSettings();

            // rewrite primitive labels
            int[] labelLayerIds = project.getLayerIdsByType(AbstractFeature.FeatureType.POINT);
            for (int labelLayerId : labelLayerIds) {
                String name = project.getColumnComment(labelLayerId);
                File labelFile = new File(project.getPath() + File.separator + name);
                try {
                    AttributeCacheInfo attributeCache = new AttributeCacheInfo(labelFile.getAbsolutePath() + File.separator + name);
                    if (AttributeCache.AttributeType.TEXTDATA.equals(attributeCache.getType())) {
                        TextLabelFile textLabelFile = TextLabelFile.open(labelFile.getAbsolutePath() + File.separator + name);
                        try {
                            textLabelFile.rewriteAsLabels(LabelStyleRepository.getInstance(this));
                        } finally {
                            textLabelFile.close();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The marker key in the default preferences is built from the index, so index 3 gives
            // "3.update.1.installed". It is written with apply, so asynchronously.
            cachedPreferences.edit().putBoolean(index + ".update.1.installed", true).apply();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends begin_install synchronously, installs projectIds[0] and, only if that succeeds,
     * projectIds[1]. The result is true only when both succeed. The finally sends end_install even
     * if an install throws at runtime, and in that case the intent carries no "result" extra.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(InstallProjects.this);
        final Intent stopIntent = new Intent("com.galmelor.pointer.end_install");

        broadcastManager.sendBroadcastSync(new Intent("com.galmelor.pointer.begin_install"));
        try {
            boolean mzeInstalled = installProject(BuiltInProjects.projectIds[0]);
            if (mzeInstalled) {
                final boolean bpmbInstalled = installProject(BuiltInProjects.projectIds[1]);
                mzeInstalled = bpmbInstalled;
            }
            stopIntent.putExtra("result", mzeInstalled);
        } finally {
            broadcastManager.sendBroadcastSync(stopIntent);
        }
    }
}
