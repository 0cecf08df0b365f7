/*
 * Finishes a track recording. It saves the queued points for the given project and track, then
 * resets the service's layer id to -1 so the next save chooses a new layer. Last, it reports the
 * save to the service callback if one is registered.
 */
package com.galmelor.pointer.lib.services;

import java.util.ArrayDeque;

import com.galmelor.pointer.lib.project.ProjectBase;

class LocationCompletionRunnable implements Runnable {
    final UtmLocationService.LocationThread owner;
    final ProjectBase project;
    final int trackId;
    final ArrayDeque queue;
    final boolean flag;

    LocationCompletionRunnable(UtmLocationService.LocationThread locationThread,
                               ProjectBase project,
                               int trackId,
                               ArrayDeque queue,
                               boolean flag) {
        this.owner = locationThread;
        this.project = project;
        this.trackId = trackId;
        this.queue = queue;
        this.flag = flag;
    }

    @Override
    public void run() {
        owner.saveTrackPoints(project,
                        trackId,
                        queue,
                        false,
                        flag);
        owner.service.layerId = -1;
        // The callback may be unset; the points are saved either way.
        if(owner.service.callback != null) {
            owner.service.callback.onSaveProgress(project.getProjectId(), trackId, flag);
        }
    }
}
