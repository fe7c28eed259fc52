/*
 * Declares the native calls of a DDE client. ddeInitialize returns an instance id that every other
 * method takes, and ddeConnect returns a conversation handle that execute, query, poke and
 * disconnect all need. Each call reports failure as a DDEException.
 */
package com.talvarix.components.dde;

public abstract class DDEClient {
    protected native int ddeInitialize() throws DDEException;    
    protected native void ddeUninitialize(int idInst) throws DDEException;
    protected native int ddeConnect(int idInst,String service, String topic) throws DDEException;
    protected native void ddeDisconnect(int idInst,int hConv) throws DDEException;
    protected native void ddeExecuteCommand(int idInst,int hConv,String command) throws DDEException;
    protected native String ddeQueryItem(int idInst,int hConv,String item) throws DDEException;
    protected native void ddePokeItem(int idInst,int hConv,String item,String data) throws DDEException;
}
