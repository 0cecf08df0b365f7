/*
 * Runs after a layer change broadcast and logs each layer held by the map's drawing view together
 * with the reported layer id; no layer state changes.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.util.Log;

import com.galmelor.pointer.lib.layers.BaseLayer;

class LayerDeletedRunnable implements Runnable {

    final LayerChangeReceiver owner;
    final int layerId;

    LayerDeletedRunnable(LayerChangeReceiver receiver,int id){
        owner = receiver;
        layerId = id;
    }

    @Override
    public void run() {

        for (BaseLayer layer : owner.fragment.drawingView.getLayers()){

            Log.d("MapFragment","layer "+layer.getType()+" deleted "+layerId);
        }
    }
}
