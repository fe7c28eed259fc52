package com.talvarix.components.dde;

/**
* Listener for listening commands coming from the DDE server
*/
public interface DDECommandListener  
{
    /**
     * Same values as in DDEPokeListener; keep the two in step.
     */
    public static final int DDE_FACK=10;
    public static final int DDE_FBUSY=20;
    public static final int DDE_FNOTPROCESSED=30;
}
