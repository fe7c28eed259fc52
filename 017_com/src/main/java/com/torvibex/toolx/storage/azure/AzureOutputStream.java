/*
 * Collects every byte written into an in-memory buffer and, on close, passes a copy of the whole
 * buffer to the store's writeFile under the given file name, so nothing reaches the store before
 * close.
 */
package com.torvibex.toolx.storage.azure;

import com.torvibex.tool.stream.BufferOutputStream;

import java.io.IOException;
import java.io.OutputStream;

final class AzureOutputStream extends OutputStream
  {
  private AzureCloudFileStore store;
  private String fileName;
  private BufferOutputStream buffer;

  AzureOutputStream(AzureCloudFileStore store,String fileName)
    {
    this.store=store;
    this.fileName=fileName;
    this.buffer=new BufferOutputStream(new byte[1024],0);
    }

  public final void write(int b) throws IOException
    {
    this.buffer.write(b);
    }

  public final void close() throws IOException
    {
    try {
      // Any exception from the store is rethrown as an IOException carrying only this message, not
      // the original cause.
      this.store.writeFile(this.fileName,this.buffer.cloneBuffer());
    } catch(Exception e) { throw new IOException("AzureOutputStream : Error while writing output stream buffer"); }
    }
  }
