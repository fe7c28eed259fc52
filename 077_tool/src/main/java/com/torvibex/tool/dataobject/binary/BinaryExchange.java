package com.torvibex.tool.dataobject.binary;

/**
 * Dobx stream format class definition : contains constants defining the
 * different format of the binary stream.
 */
public final class BinaryExchange {

    /**
     * DOBX format 0 binary compatibility.
     */
    public static final int VERSION_0=0;

    /**
     * DOBX format 1 binary compatibility.
     */
    public static final int VERSION_1=1;

    /**
     * Integer version of the current binary format. It can change indicating
     * that binaries are different.
     */
    public static final int CURRENT_VERSION=VERSION_0;

    /**
     * Integer version of the latest binary format. It can change
     * indicating that binaries are different.
     */
    public static final int LATEST_VERSION=VERSION_1;

    /**
     * Private constructor to avoid instantiation of that class.
     */
    private BinaryExchange() {
    }

}
