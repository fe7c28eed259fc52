package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

/**
 * This timer listener is called in a regular interval to find all dynamic
 * CRS and to unload them if they have not been used for some time.
 */
final class DynamicCRSUnloader implements Timer.Listener {
    
    @Override
    public final void timerEvent(Timer timer) {
        int count = 0; 
        int unloaded = 0;
        double now = Times.currentTime();
        // count covers every CRS seen, so count - unloaded is the number kept.
        for(CRS crs : CRSFactory.getCRSList()) {
            ++count;
            // only dynamic CRS (type 6) without an area are unloaded
            if(crs.getType() == 6 && crs.getArea() == 0
                    // remove if not accessed for 6 hours (=21600 seconds)
                    && (now - crs.getAccessTime() >= 21600.0)) {
                CRSFactory.removeDynamicCRS(crs);
                ++unloaded;
            }
        }
        // Prints only when something was removed, so idle runs leave no message.
        if(unloaded > 0) {
            Message.print("DynamicCRSUnloader", "Unloaded " + unloaded + 
                    " expired dynamic CRS (" + (count - unloaded) + " active)");
        }
    }

}
