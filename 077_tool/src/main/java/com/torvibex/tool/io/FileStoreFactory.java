/*
 * Keeps a static registry of store factories: every subclass instance adds itself in the
 * constructor. create scans that registry for the factory whose store type matches the "type"
 * property, and lets that factory build the store.
 */
package com.torvibex.tool.io;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Creates file stores of one type. Each factory registers itself when it is constructed (the
 * storage extensions are factories), and create picks the factory by the "type" property.
 */
public abstract class FileStoreFactory {

	private static final ArrayList<FileStoreFactory> factories = new ArrayList<FileStoreFactory>();

	protected FileStoreFactory() {
		synchronized (factories) {
			factories.add(this);
		}
	}

	/** Type name of the stores this factory creates, e.g. "http". */
	public abstract String getStoreType();

	public abstract FileStore createFileStore(String storeName, Properties properties) throws Exception;

	/** Create a store with the factory whose type is the "type" property. */
	public static FileStore create(String storeName, Properties properties) throws Exception {
		String type = properties.getProperty("type");
		synchronized (factories) {
			// Matching ignores case, and the first registered match wins. A missing "type"
			// property matches nothing and leads to the exception below.
			for (FileStoreFactory factory : factories)
				if (factory.getStoreType().equalsIgnoreCase(type))
					return factory.createFileStore(storeName, properties);
		}
		throw new RuntimeException("FileStoreFactory : No factory for store type '" + type + "' of store '" + storeName + "'");
	}

}
