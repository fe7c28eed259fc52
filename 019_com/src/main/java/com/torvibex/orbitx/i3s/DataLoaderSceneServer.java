/*
 * Fetches package-style file names from a scene server over HTTP. Each name is first rewritten to
 * the server's layer 0 resource path. A null downloader is replaced by a new default
 * HTTPDownloader. Each request blocks until the asynchronous download completes. The response is
 * decompressed when the server reports gzip content encoding.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.HTTPDownloader;

import java.util.Properties;

public class DataLoaderSceneServer extends DataLoader {
    public static final String URL_PREFIX = "https://";
    public static final String URL_SUFFIX = "/SceneServer";
    private HTTPDownloader downloader;
    private String baseUrl;

    public DataLoaderSceneServer(HTTPDownloader downloader, String baseUrl) throws Exception {
        if (downloader == null) {
            downloader = new HTTPDownloader();
        }
        this.downloader = downloader;
        this.baseUrl = baseUrl;
    }

    @Override
    public byte[] loadFile(String fileName) throws Exception {
        // Map package file names to the scene server REST paths
        if (Strings.equalsIgnoreCase(fileName, "3dSceneLayer.json.gz")) {
            // The layer descriptor maps to the base URL itself, because an empty name skips the
            // path suffix below.
            fileName = "";
        }
        if (Strings.startsWith(fileName, "nodepages/")) {
            // For example, "nodepages/3.json.gz" becomes "nodepages/3?f=json", fetched from
            // baseUrl + "/layers/0/nodepages/3?f=json".
            fileName = Strings.replace(fileName, ".json.gz", "?f=json");
        }
        if (Strings.contains(fileName, "/geometries/")) {
            // Geometry and attribute resources are addressed without their file extensions, so
            // these known suffixes are removed.
            fileName = Strings.replace(fileName, ".bin.pccxyz", "");
        }
        if (Strings.contains(fileName, "/attributes/")) {
            // The three attribute checks run in sequence, so whichever suffix a name has is
            // removed.
            fileName = Strings.replace(fileName, ".bin.pccint", "");
        }
        if (Strings.contains(fileName, "/attributes/")) {
            fileName = Strings.replace(fileName, ".bin.pccrgb", "");
        }
        if (Strings.contains(fileName, "/attributes/")) {
            fileName = Strings.replace(fileName, ".bin.gz", "");
        }
        String url = this.baseUrl;
        if (Strings.getLength(fileName) > 0) {
            url = url + "/layers/0/" + fileName;
        }
        Properties requestHeaders = new Properties();
        Properties responseHeaders = new Properties();
        byte[] content = (byte[]) this.downloader.downloadAsync("GET", url, requestHeaders, null, responseHeaders, "BYTES").waitFor();
        // Decompression follows the response header rather than the name, since the rewritten URLs
        // no longer end in .gz.
        String contentEncoding = responseHeaders.getProperty("Content-Encoding", "");
        if (Strings.equalsIgnoreCase(contentEncoding, "gzip")) {
            content = Compressions.decodeGZ(content, 0, content.length);
        }
        return content;
    }
}
