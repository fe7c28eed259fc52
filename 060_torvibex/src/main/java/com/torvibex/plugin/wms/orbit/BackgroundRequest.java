/*
 * Runs a WMS GetMap request on a worker thread named "WMSRequest" while the calling thread polls
 * every 100 ms until the request ends or another thread calls cancel(). The volatile finished and
 * cancelled flags are shared by the worker, the waiting caller and any canceller.
 */
package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.plugin.wms.model.WMSLayer;
import com.torvibex.plugin.wms.model.WMSStyle;
import com.torvibex.plugin.wms.request.WMSGetMap;
import com.torvibex.tool.message.Message;

// This class is used for background GetMap request.
public final class BackgroundRequest {
  private WMSGetMap request;
  private LayerList  layerList;
  private volatile boolean    finished, cancelled;
  
  
  BackgroundRequest(WMSGetMap request, LayerList layerList) {
    this.request   =   request;
    this.layerList = layerList;
  }
  
  /** Returns the LayerList. */
  final LayerList getLayerList() {
    return layerList;
  }
  
  final void requestInBackground(final WMSLayer[] layers, WMSStyle[] _styles,
                                 final String srs, final double[] bbox, 
                                 final int width, final int height, final String format,
                                 final Boolean transparent,
                                 final String sld, final String userStyle,
                                 final String userStyleUrl,
                                 final String[] extraNames, final String[] extraValues)
                          throws Exception {
    // Both flags are reset on each call, so a cancel() made before this call is cleared.
    finished  = false;
    cancelled = false;
    Thread t = new Thread(new Runnable() {
      private WMSStyle[] styles = _styles;
      
	  @Override
	  public void run() {
	    try {
		  request.sendRequest(layers, styles, srs, bbox, width, height, format,
		            			transparent, sld, userStyle, userStyleUrl,
		            			extraNames, extraValues);
		} catch (Exception e) {
			Message.printError("BackgroundRequest", e, "Error during GetMap request");
		}
	    // Set even after an exception, so the caller's wait still ends.
	    finished = true;
	  }
    }, "WMSRequest");
    // A cancel() arriving after the reset means the thread is never started.
    if (cancelled) return;
    t.start();
    // Cancelling ends only this wait; the worker thread keeps running.
    while (!finished && !cancelled) {
      try {
        Thread.sleep(100);
      } catch (Exception e) { }
    }
  }
  
  final void cancel() { cancelled = true; }
  
  final boolean isCancelled() {
    return cancelled;
  }
  
}
