/*
 * Default loader: returns names unchanged and loads nothing, giving null content.
 */
package com.torvibex.orbitx.i3s;

public class DataLoader {
    public DataLoader() {
    }

    public String getSiblingFileName(String fileName) {
        return fileName;
    }

    public byte[] loadFile(String fileName) throws Exception {
        return null;
    }
}
