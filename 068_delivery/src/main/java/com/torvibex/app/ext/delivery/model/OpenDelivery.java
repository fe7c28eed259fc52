/*
 * Wraps one delivery XML file and exposes it as a File, as its full path, and as a display name
 * that DeliveryDataType.getFileName derives from that path. OpenListManager uses the file and the
 * name to build its menu items.
 */
package com.torvibex.app.ext.delivery.model;

import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;

import java.io.File;

/**
 * This class represents an open delivery
 */
public class OpenDelivery {

    private File xmlFile;

    public OpenDelivery(File xmlFile) {
        this.xmlFile = xmlFile;
    }   
    
    public File getXmlFile() {
        return xmlFile;
    }
    
    /**
     * Returns the full path. getName derives the shown name from this path.
     */
    public String getXmlFileName() {
        return xmlFile.getPath();
    }

    public String getName() {
        return DeliveryDataType.getFileName(getXmlFileName());
    }



}
