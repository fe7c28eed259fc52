/*
 * Detects whether a file's length or last-modified time differs from a stored snapshot, checking
 * the file system at most once every 10 seconds.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.tool.io.FileSystem;

public final class FileModification {
    private String path;
    private long length;
    private long lastModified;
    private long lastCheckTime;

    public FileModification(String path){
        this.path = path;
        update();
    }

    public final void update(){
        length = FileSystem.getFileLength(path);
        lastModified = FileSystem.getFileLastModified(path);
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Within 10 seconds of the last check it returns false without looking at the file. The
     * snapshot is not refreshed here, so after a change every later check reports true until
     * update is called.
     */
    public final boolean hasChanged(){
        long timeNow = System.currentTimeMillis();
        long timeDiff = timeNow - lastCheckTime;
        if(timeDiff < 10000L) //Don't check more often than every 10 seconds
            return false;
        lastCheckTime = timeNow;
        if(FileSystem.getFileLength(path) != length)
            return true;
        return FileSystem.getFileLastModified(path) != lastModified;
    }
}
