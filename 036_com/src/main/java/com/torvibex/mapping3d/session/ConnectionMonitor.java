/*
 * Runs periodic health checks on a session's storage connections. The constructor starts a timer
 * with an interval of 1000 and registers itself as the listener. On each tick, every connection in
 * the session's connection list checks its health against the current time. close stops the timer.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;

final class ConnectionMonitor implements Timer.Listener
{
    private Session session;
    private Timer timer;


    ConnectionMonitor(Session session)
    {
        this.session = session;
        this.timer = new Timer(Numbers.intToLong(1000), "SessionConnectionMonitor");
        timer.addListener(this);
        timer.start();
    }


    /**
     * Ends the timer for good; the session is closed.
     */
    final void close()
    {
        this.timer.close();
    }


    public final void timerEvent(Timer timer)
    {
        // Check each one of the storage connections
        double curtime = Times.currentTime();
        // getConnectionList builds a fresh list, so this loop walks a snapshot rather than the
        // session's map.
        ArrayList<StorageConnection> list = this.session.getConnectionList();
        for(StorageConnection conn : list)
        {
            conn.checkHealth(curtime);
        }

    }

}
