/*
 * Loads files stored next to a given path on disk. Each name is resolved as a sibling of that
 * path, and the content is decompressed when the name ends in .gz.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;

public class DataLoaderFileSystem extends DataLoader {
    private String path;

    public DataLoaderFileSystem(String path) throws Exception {
        this.path = path;
    }

    @Override
    public byte[] loadFile(String fileName) throws Exception {
        String fileName2;
        fileName2 = FileSystem.getSiblingFile(this.path, fileName);
        byte[] content = FileSystem.readFile(fileName2);
        // The suffix check uses the requested name, so stored gzip data is returned already
        // decompressed.
        if (Strings.endsWith(fileName, ".gz")) {
            content = Compressions.decodeGZ(content, 0, content.length);
        }
        return content;
    }
}
