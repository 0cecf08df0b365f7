/*
 * Serves a fixed set of two projects (ids 1 and 2, whose paths are their names) as a ProjectStore,
 * with one shared instance per process. Installed flags are read once from default shared
 * preferences into memory, and getProject, isInstalled and queryProjects all consult that
 * in-memory copy. setLastAccess stores access times in the same preferences, and queryProjects
 * reads them back to order its cursor. The remote and track methods return fixed values or do
 * nothing.
 */
package com.galmelor.pointer.edu.builtin;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;

import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.RemoteProject;
import com.galmelor.pointer.lib.project.RemoteProjectInfo;
import com.galmelor.pointer.lib.project.track.RemoteTrack;
import com.galmelor.pointer.lib.util.IdName;
import com.galmelor.pointer.lib.auth.response.SyncResponse;

import app.bits.BitPacking;

import java.util.Date;
import java.util.List;

public class BuiltInProjects implements ProjectStore {

  /**
   * Parallel arrays: index i pairs projectIds[i] with projectNames[i], and queryProjects expects
   * exactly two entries.
   */
  public static final int[] projectIds = new int[]{1, 2};
  public static final String[] projectNames = new String[]{"yundola", "barziya"};

  private static ProjectStore instance;

  /**
   * Slots parallel to projectIds, filled by getProject.
   */
  private final EduProject[] projects = new EduProject[projectIds.length];
  /**
   * Keyed by project id; an id never put reads as false.
   */
  private final android.util.SparseBooleanArray installedFlags = new SparseBooleanArray(projectIds.length);

  private BuiltInProjects(Context context) {
    this.context = context;
    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    for (int anId : projectIds) {
      // Key is e.g. "1.update.1.installed", defaulting to not installed; later preference changes
      // are not reread.
      installedFlags.put(anId, prefs.getBoolean(anId + ".update.1.installed", false));
    }
  }


  /**
   * Synchronized so concurrent first calls build one instance; keeping the application context
   * stops the long-lived singleton from holding the caller's context.
   */
  protected synchronized static ProjectStore getInstance(Context context) {
    if (instance == null) {
      instance = new BuiltInProjects(context.getApplicationContext());
    }
    return instance;
  }

  protected final Context context;
  private final SharedPreferences prefs;

  @Override
  public String getProjectName(int projectId) {
    // The cast holds because getProject stores only EduProject objects.
    EduProject project = (EduProject) getProject(projectId);
    return project == null ? null : project.getTitle();
  }

  @Override
  public ProjectBase getProject(int projectId) {
    for (int i = 0; i < projectIds.length; i++) {
      int id = projectIds[i];
      if (id == projectId) {
        // An installed id gets a fresh EduProject on every call; otherwise whatever the slot
        // already holds is returned, which is null until an installed call filled it.
        if (installedFlags.get(projectId))
          projects[i] = new EduProject(this, projectIds[i], projectNames[i]);
        return projects[i];
      }
    }
    return null;
  }

  @Override
  public String getProjectPath(int projectId) {
    for (int i = 0; i < projectIds.length; i++) {
      int id = projectIds[i];
      if (id == projectId) {
        // The path is the project name, e.g. 2 gives "barziya".
        return projectNames[i];
      }
    }
    return null;
  }

  public boolean isInstalled(int projectId) {
    return installedFlags.get(projectId);
  }

  @Override
  public int getCount() {
    // Counts both projects whether installed or not.
    return projectIds.length;
  }

  @Override
  public RemoteProject getRemoteProject(long projectId) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getLayerCountOf(int projectId) {
    return 0;
  }

  @Override
  public void setLastAccess(int id, Date date) {
    if (date == null)
      date = new Date();
    // Stored as epoch milliseconds under "<id>.last_access", e.g. "2.last_access".
    prefs.edit().putLong(id + ".last_access", date.getTime()).apply();
  }

  @Override
  public Cursor queryProjects() {
    // cursor over both installed projects, most recently accessed first
    if (installedFlags.get(projectIds[0]) && installedFlags.get(projectIds[1])) {
      long[] access = new long[projectIds.length];
      final long now = new Date().getTime();
      for (int i = 0; i < projectIds.length; i++) {
        int id = projectIds[i];
        // A project never accessed counts as accessed now, so it sorts ahead of any stored time.
        // One "now" for all, so that two never-accessed projects tie and keep the id order.
        access[i] = prefs.getLong(id + ".last_access", now);
      }
      int[] indexes = new int[2];
      // E.g. times {500, 900} give indexes {1, 0}, so project 2 comes first; equal times keep {0,
      // 1}.
      if (access[1] > access[0]) {
        indexes[0] = 1;
        indexes[1] = 0;
      } else {
        indexes[0] = 0;
        indexes[1] = 1;
      }
      // The cursor gets the chosen row order plus the times, indexed by array position.
      return new ProjectListCursor(this, indexes, access);
    } else {
      // Null whenever either project is not installed.
      return null;
    }
  }


  @Override
  public void deleteTrackData(String trackId) {
    // A track id that is not a decimal long is swallowed by the catch, and nothing happens.
    try {
      // the track id is a reference id: project id in the high bits, layer id in the low 32 bits
      long refId = Long.parseLong(trackId);
      int projectId = BitPacking.getHigh(refId);
      // The cast keeps the low 32 bits, so "4294967299" (2^32 + 3) gives layer 3.
      int layerId = (int) refId;
      ProjectBase project = getProject(projectId);
      if (project != null) {
        project.getTableIdForLayer(layerId);
      }
    } catch (NumberFormatException e) {
    }
  }

  /**
   * Changes only the in-memory flag; nothing is written to preferences, so the constructor's read
   * decides again in a new process.
   */
  public void setInstalled(int projectId, boolean b) {
    installedFlags.put(projectId, b);
  }

  /**
   * From here on the remote and track methods do nothing or return null, false or 0.
   */
  @Override
  public void addRemoteProjects(List<SyncResponse.Track> projects) {

  }

  @Override
  public void addRemoteTracks(List<? extends RemoteProjectInfo> tracks, int seconds) {

  }

  @Override
  public boolean isDownloaded(long fileKey) {
    return false;
  }

  @Override
  public void setTrackValue(long trackId, Double value) {
    //nothing to do
  }

  @Override
  public int getProjectCount() {
    // Returns 0 for any state, unlike getCount.
    return 0;
  }

  @Override
  public RemoteTrack getRemoteTrack(int id) {
    return null;
  }


  @Override
  public RemoteTrack getTrack(int id) {
    return null;
  }

  @Override
  public Double getCoordinate(long fileKey) {
    return null;
  }

  @Override
  public void setProjectNames(List<IdName> projectNames) {
    //nothing to do
  }


}
