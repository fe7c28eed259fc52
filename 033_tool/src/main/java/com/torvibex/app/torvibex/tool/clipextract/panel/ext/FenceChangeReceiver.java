package com.torvibex.app.torvibex.tool.clipextract.panel.ext;

import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will be used to receive the events caused by the change in the fence .
 * This class propagate the event to more specific listener.
 * Purpose is to split the {@link FenceFunctionGroup.FenceListener} into more specific event.
 */
public class FenceChangeReceiver implements I_ListenerList, FenceFunctionGroup.FenceListener {
        /**
         * Created on the first add, so null means no listener was ever added; removal and
         * notification then do nothing.
         */
        private List<I_AreaListener> listeners;

    @Override
    public void addListener(I_AreaListener listener) {
        if(listener==null){
            Message.print("FenceChangeReceiver", "The listener to add is NULL");
            return;
        }
        if(listeners==null){
            listeners  = new ArrayList<I_AreaListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(I_AreaListener listener) {
        if(listener==null){
            Message.print("FenceChangeReceiver", "The listener to remove is NULL");
            return;
        }
        if(listeners==null){
            Message.print("FenceChangeReceiver","The list of listeners is NULL");
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void changedFence(FenceFunctionGroup source, FenceDataSet data) {
        // data must not be null. Listeners receive isEmpty, so the flag is inverted: a fence
        // holding objects gives changedArea(false).
        boolean isNotNull = data.hasObjects();
        if(listeners!=null){
            for(I_AreaListener l : listeners){
                // Listeners are called in registration order; one added twice is called twice, and
                // removeListener drops only one occurrence.
                l.changedArea(!isNotNull);
            }
        }
    }
}
