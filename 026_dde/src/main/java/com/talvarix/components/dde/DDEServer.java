/*
 * Native start and stop calls for a DDE server, plus abstract poke and command callbacks that
 * subclasses answer with int codes.
 */
package com.talvarix.components.dde;

public abstract class DDEServer  
{
    protected native void ddeInitialise(String service,DDETopicList topics) throws DDEException;
    protected native void ddeStopServer();
    protected abstract int notifyPokeListener(String topic,String item,String data);
    protected abstract int notifyCommandListener(String topic,String command);
}
