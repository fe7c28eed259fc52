/*
 * Reads the entries of a scene package zip archive, which is opened once in the constructor and
 * kept for later loads. Entries are looked up by exact name. A missing entry logs a warning and
 * returns null instead of throwing. getSiblingFileName resolves names against the archive's own
 * location on disk, not inside the archive.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DataLoaderSLPK extends DataLoader {
    private String path;
    private ZipFile zipFile;

    public DataLoaderSLPK(String path) throws Exception {
        this.path = path;
        this.zipFile = new ZipFile(path);
    }

    @Override
    public String getSiblingFileName(String fileName) {
        return FileSystem.getSiblingFile(this.path, fileName);
    }

    @Override
    public byte[] loadFile(String fileName) throws Exception {
        ZipEntry zipEntry = this.zipFile.getEntry(fileName);
        if (zipEntry == null) {
            Message.printWarning("DataLoaderSLPK", "Failed to load slpk entry '" + fileName + "'");
            return null;
        }
        InputStream inputStream = this.zipFile.getInputStream(zipEntry);
        // The entry is copied in 1024-byte chunks until read reports no more data, and the result
        // is cloned into an exact-size array.
        BufferOutputStream bufferOutputStream = new BufferOutputStream(1024);
        byte[] buffer = new byte[1024];
        int nRead = 0;
        while ((nRead = inputStream.read(buffer,0,buffer.length)) > 0) {
            bufferOutputStream.write(buffer,0,nRead);
        }
        inputStream.close();
        byte[] content = bufferOutputStream.cloneBuffer();
        // Gzip entries are decompressed based on the requested name, as in the file-system loader.
        if (Strings.endsWith(fileName, ".gz")) {
            content = Compressions.decodeGZ(content, 0, content.length);
        }
        return content;
    }
}
