package com.torvibex.tool.http;

import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * This wraps the URLDownloader class into a more JS tools like interface.
 */
public final class HTTPDownloader   {
  /** Used for options requests */
  public final static String METHOD_OPTIONS = "OPTIONS";
  /** Used for standard http(s) get data requests */
  public final static String METHOD_GET = "GET";
  /** Used for head requests. Like a get but only the head is returned as the body is truncated. */
  public final static String METHOD_HEAD = "HEAD";
  /** Used for submitting data */
  public final static String METHOD_POST = "POST";
  /** Used for setting data */
  public final static String METHOD_PUT = "PUT";
  /** Used for delete requests */
  public final static String METHOD_DELETE = "DELETE";
  /** Used for trace requests */
  public final static String METHOD_TRACE = "TRACE";
  /** Used to make a tunnel out to an external server. */
  public final static String METHOD_CONNECT = "CONNECT";
  /** Used for patch requests */
  public final static String METHOD_PATCH = "PATCH";
  
  
  

  /**
   * Selects how download returns the body. Null means RESPONSE_BYTES, and an unrecognised value
   * returns null.
   */
  public final static String RESPONSE_NONE = "NONE";
  public final static String RESPONSE_BYTES = "BYTES";
  public final static String RESPONSE_TEXT = "TEXT";
  public final static String RESPONSE_JSON = "JSON";
  public final static String RESPONSE_JSON_2 = "JSON2";
  public final static String RESPONSE_XML = "XML";
  


  /**
   * One downloader per instance. Log, timeout and host-checking settings apply to every download
   * made through it.
   */
  private URLDownloader dl = new URLDownloader();
  
  public final void setLog(boolean log) {
    dl.setLog(log);
  }
  
  public final void setTimeouts(int connectTimeout, int readTimeout) {
    dl.setTimeouts(connectTimeout, readTimeout);
  }
  
  public final boolean getRelaxHostChecking()  {
    return dl.getRelaxHostChecking();
  }
  
  public final void setRelaxHostChecking(boolean relaxHostChecking) {
    dl.setRelaxHostChecking(relaxHostChecking);
  }
  
  public static String encodeJSON(DataKey key)  {
    return JSON.encode(key);
  }

  // This is used to store headers. They will be preloaded into the headers when the downloads are run.
  private Properties defaultRequestHeaders = new Properties();
  
  public final Properties getDefaultRequestHeaders() {
    return defaultRequestHeaders;
  }
  
  public final Object download(
    String method,
    String urlRaw,
    Properties requestHeaders,
    byte[] body,
    Properties responseHeaders,
    String response
  ) throws Exception {
    // Sorted by key. Keys are matched exactly, so "Accept" and "accept" are both sent.
    TreeMap<String,String> headers = new TreeMap<String,String>();    
    // First preload the default headers.
    for (String key : defaultRequestHeaders.stringPropertyNames()) {
      headers.put(key, defaultRequestHeaders.getProperty(key));
    }
    // Now copy the main request headers over the defaults.
    for (String key : requestHeaders.stringPropertyNames()) {
      headers.put(key, requestHeaders.getProperty(key));
    }
    // A null body is sent with length 0.
    int bodyLength = 0;
    if (body != null) {
      bodyLength = body.length;
    }
    BufferOutputStream bstream = new BufferOutputStream(1024);
    Map result = dl.download(method, urlRaw, headers, body, bodyLength, bstream, null);
    // Can get response caching headers from the returned result.
    if (responseHeaders != null) {
      // The entry with a null key (the status line) is stored under "", where getResponseCode
      // looks for it. Multiple values are joined without a separator, e.g. ["a","b"] becomes "ab".
      for (String key : (Set<String>) result.keySet()) {
        List values = (List) result.get(key);
        if (key == null) key = "";
        responseHeaders.put(key, Strings.join(values, ""));
      }
    }
    if (response == null) response = RESPONSE_BYTES;
    if (response.equals(RESPONSE_NONE)) {
      return null;
    } else if (response.equals(RESPONSE_BYTES)) {
      // A copy, so the caller owns it. The other formats read only the first getSize() bytes of
      // the buffer.
      return bstream.cloneBuffer();
    } else if (response.equals(RESPONSE_TEXT)) {
      return new String(bstream.getBuffer(), 0, bstream.getSize(), Strings.CHARSET_UTF8);
    } else if (response.equals(RESPONSE_JSON)) {
      return JSON.decode(new String(bstream.getBuffer(), 0, bstream.getSize(), Strings.CHARSET_UTF8));
    } else if (response.equals(RESPONSE_JSON_2)) {
      return JSON.decodeWithFlags(new String(bstream.getBuffer(), 0, bstream.getSize(), Strings.CHARSET_UTF8), 1);
    } else if (response.equals(RESPONSE_XML)) {
      return XMLDocuments.readDocument(new ByteArrayInputStream(bstream.getBuffer(), 0, bstream.getSize()));
    } else {
      return null;
    }
  }

  /**
   * The download finishes on the calling thread before the promise is made. Failures are thrown
   * here, not passed through the promise.
   */
  public final APromise<Object> downloadAsync(
    String method,
    String urlRaw,
    Properties requestHeaders,
    byte[] body,
    Properties responseHeaders,
    String response
  ) throws Exception {
    Object result = download(method, urlRaw, requestHeaders, body, responseHeaders, response);
    return APromise.promise(result);
  }
  
  /**
   * Checked exceptions are rethrown as a RuntimeException whose message includes the URL.
   */
  public final APromise<Object> downloadAsync2(
    String method,
    String urlRaw,
    Properties requestHeaders,
    byte[] body,
    Properties responseHeaders,
    String response
  ) {
    try {
      Object result = download(method, urlRaw, requestHeaders, body, responseHeaders, response);
      return APromise.promise(result);
    } catch (Exception err) {
      throw new RuntimeException("HTTPDownloader : Error while downloading '" + urlRaw + "'", err);
    }
  }
  
  /**
   * Expects headers filled by download, with the status line under the "" key.
   */
  public static int getResponseCode(Properties responseHeaders) {
    String firstLine = responseHeaders.getProperty("");
    return URLDownloader.getResponseCodeFromFirstLine(firstLine);
  }
}
