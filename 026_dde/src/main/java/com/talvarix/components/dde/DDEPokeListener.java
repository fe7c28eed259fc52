package com.talvarix.components.dde;

/**
* Listener for listening pokes coming from the DDE server
*/
public interface DDEPokeListener 
{
    /**
     * Same values as in DDECommandListener; keep the two in step.
     */
    public static final int DDE_FACK=10;
    public static final int DDE_FBUSY=20;
    public static final int DDE_FNOTPROCESSED=30;
}
