/*
 * One locally stored track, described by its ID, duration, dates, counts and sync state. The date
 * reported through TrackInfo is the finish date. isSameDay checks whether the track starts and
 * ends on the same calendar day.
 */
package com.galmelor.pointer.lib.project.track;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LocalTrack implements TrackInfo {
  private final int id;
  private final long duration;
  private final Date startDate;
  private final Date finishDate;
  private final int segmentCount;
  private final int pointCount;
  /**
   * This is the only field besides selected, name and distance that is not final. It is stored
   * once here and read through getState.
   */
  private SyncState state;
  private boolean selected = false;
  private String name;
  private double distance = 0;

  public LocalTrack(int id, long duration, int segmentCount, int pointCount, Date startDate, Date
      finishDate, SyncState state, String name, double distance) {
    this.id = id;
    this.duration = duration;
    this.pointCount = pointCount;
    this.segmentCount = segmentCount;
    this.startDate = startDate;
    this.finishDate = finishDate;
    this.state = state;
    this.name = name;
    this.distance = distance;

  }

  @Override
  public long getDuration() {
    return duration;
  }

  @Override
  public Date getDate() {
    // Tracks are dated by when they finished, not by when they started.
    return finishDate;
  }

  public Date getStartDate() {
    return startDate;
  }

  public int getPointCount() {
    return pointCount;
  }

  public int getSegmentCount() {
    return segmentCount;
  }

  public SyncState getState() {
    return state;
  }

  public Date getFinishDate() {
    return finishDate;
  }

  @Override
  public int getId() {
    return id;
  }

  /**
   * Year and day of year are compared in the device's default time zone. For example, a start at
   * 23:30 and a finish at 00:10 the next day give false, even though only 40 minutes passed.
   */
  public boolean isSameDay() {
    Calendar startCalendar = new GregorianCalendar(TimeZone.getDefault());
    Calendar finishCalendar = new GregorianCalendar(TimeZone.getDefault());
    startCalendar.setTime(startDate);
    finishCalendar.setTime(finishDate);
    return startCalendar.get(Calendar.YEAR) == finishCalendar.get(Calendar.YEAR) &&
        startCalendar.get(Calendar.DAY_OF_YEAR) == finishCalendar.get(Calendar.DAY_OF_YEAR);
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
