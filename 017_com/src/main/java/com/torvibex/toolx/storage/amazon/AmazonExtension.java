package com.torvibex.toolx.storage.amazon;

import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileStoreFactory;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * Amazon cloud storage extension.
 */
public final class AmazonExtension extends FileStoreFactory
                                   implements Extension {

	/**
	 * Get the description of the extension.
	 */
  public final String getDescription() {
  	return "Amazon Cloud Storage extension to the tool storage API";
  }
  
  /**
   * Register the extension (a new amazon cloud file store).
   */
  public final void register() throws Exception {
    
    try {
      // createStores does its work only once per process, so calling register again adds no
      // duplicate stores.
      AmazonCloudFileStore.createStores();
    }
  	catch (NoClassDefFoundError e) {
  	  Message.printError("AmazonExtension","Missing class '" +
  	  	  e.getMessage() + "' while loading amazon cloud storage");
  	}
  	
  }
  
  /**
   * Unregister the extension.
   */
  public final void unregister() throws Exception {
  }

  //
  // -------------------------- FileStoreFactory interface -------------------------------- 
  //

	public final String getStoreType() {
    // This matches AmazonCloudFileStore.getType.
    return "amazon";
  }
  
	/**
	 * Create a new Amazon Cloud file store.
	 */
  public final FileStore createFileStore(String storeName, Properties properties) throws Exception {
    // Null properties make the store load its own config file by store name.
    return new AmazonCloudFileStore(storeName,properties);
  }
  
}
