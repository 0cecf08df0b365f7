/*
 * Contract for the list of projects and their remote tracks. It covers adding remote projects and
 * tracks, answering position-based lookups for list display, and answering id-based lookups and
 * updates for paths, coordinates, download state and last access times.
 */
package com.galmelor.pointer.lib.project;

import android.database.Cursor;

import com.galmelor.pointer.lib.auth.response.SyncResponse.Track;
import com.galmelor.pointer.lib.project.track.RemoteTrack;
import com.galmelor.pointer.lib.util.IdName;

import java.util.Date;
import java.util.List;

public interface ProjectStore {

  void addRemoteProjects(List<Track> tracks);

  Cursor queryProjects();

  int getCount();

  void addRemoteTracks(List<? extends RemoteProjectInfo> tracks, int type);

  boolean isDownloaded(long trackIndex);

  int getProjectCount();

  RemoteTrack getRemoteTrack(int position);

  Double getCoordinate(long trackIndex);

  void setProjectNames(List<IdName> projectNames);

  RemoteProject getRemoteProject(long projectId);

  String getProjectName(int position);

  /**
   * position is an index into the store's list, not a project id; getProjectPath and setLastAccess
   * take ids instead.
   */
  ProjectBase getProject(int position);

  String getProjectPath(int projectId);

  RemoteTrack getTrack(int position);

  int getLayerCountOf(int position);

  void setTrackValue(long rowId, Double coord);

  void deleteTrackData(String trackId);

  void setLastAccess(int projectId, Date lastAccess);
}
