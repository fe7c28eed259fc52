/*
 * Caches parsed XML schemas by location in one shared registry, fetching a schema by HTTP GET the
 * first time its location is asked for. The lock guards only the map, not the download, so two
 * threads missing the same location may both fetch it, and the later put replaces the earlier
 * entry. Errors and results that are not a Document return null and are not cached, so a later
 * call tries again.
 */
package com.torvibex.plugin.schema.model;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class SchemaRegistry {
	
	private static SchemaRegistry instance;
	private static Object instanceLock = new Object();
	
	private TreeMap<String, Schema> schemas; 
	private Object lock;
	
	private SchemaRegistry() {
		this.schemas = new TreeMap<String, Schema>();
		this.lock = new Object();
	}
	
	public static SchemaRegistry getInstance() {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new SchemaRegistry();
			}
		}
		return instance;
	}
	
	public Schema getSchema(String location) {
		synchronized (lock) {
			if (schemas.containsKey(location)) {
				Message.print("SchemaRegistry", "Return schema: '" + location + "'");
				return schemas.get(location);
			}
		}
		
		try {
			Properties requestProperties = new Properties();
  		    Properties responseProperties = new Properties();
  		    HTTPDownloader downloader = new HTTPDownloader();
			// waitFor blocks this thread until the download ends; any non-Document result falls
			// through to return null.
			Object result = downloader.downloadAsync("GET", location, requestProperties, null, responseProperties, "XML").waitFor();
			if (result instanceof Document) {
				Schema schema = new Schema(location, XMLDocuments.getDocumentElement((Document) result));
				synchronized (lock) {
					schemas.put(location, schema);
				}
				Message.print("SchemaRegistry", "Return schema: '" + location + "'");
				return schema;
			}
		} catch (Exception e) {
			Message.printError("SchemaRegistry", e, "Error importing schema: '" + location + "'");
			return null;
		}
		return null;
	}
	
}
