package com.torvibex.orbitx.uif.printmanager;

/**
 * An object implementing this interface provides printData to be printed by the print manager. This interface is used to
 * delegate the construction of print data in applications to allow this construction to be made dependent on
 * other objects.
 *
 */
public interface I_PrintDataProvider {

    /**
     * This method is called by the print manager when needing the print data (including
     * Swing components and a print block which resolution is set properly) to be printed.
     * @param printManager The source print manager calling this provider.
     * @return The print data that contains the blocks that should be printed or
     * it will return null if the print job cannot be launched for any reason.
     */
    public PrintData getPrintData(PrintManager printManager);

}
