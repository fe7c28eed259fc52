package com.torvibex.toolx.storage.azure;

import com.microsoft.azure.storage.SharedAccessProtocols;
import com.microsoft.azure.storage.blob.BlobProperties;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions;
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Properties;

final class AzurePartialFile extends PartialFile
  {
  private AzureCloudFileStore store;
  private CloudBlobContainer container;
  private CloudBlockBlob blockBlob;
  private ArrayList<BlockEntry> blockList;

  /**
   * 50000 blocks of 100 MiB each, so 50000*104857600 = 5,242,880,000,000 bytes.
   */
  static long getMaxFileSize()
    {
    return 50000L*104857600L;
    }

  /**
   * Starts at 4 MiB and grows in 4 MiB steps until 50000 parts cover the file. For example,
   * 250,000,000,000 bytes needs 8 MiB, because 50000*4 MiB is only 209,715,200,000. The long
   * multiply keeps the product from overflowing an int.
   */
  static int getMinimumPartSize(long fileSize)
    {
    // Check the maximum size.
    if (fileSize>getMaxFileSize())
      throw new RuntimeException("AzurePartialFile : File size "+fileSize+" exceeds the maximum size "+getMaxFileSize());

    // Set the minimum part size.
    int partSize=4*1048576;

    // Grow the size until the file fits in the maximum block count.
    while(50000L*partSize<fileSize) partSize+=4*1048576;

    // Return the part size.
    return partSize;
    }

  /**
   * Without a "sas" property the blob comes from the store's container. With one, it is addressed
   * directly by uri plus SAS and has no container, so refreshContainer leaves it alone. An
   * existing blob resumes from its block list.
   */
  AzurePartialFile(AzureCloudFileStore store,String fileId,long fileSize,int partSize,int partCount) throws Exception
    {
    // Call the parent method.
    super(fileId,fileSize,partSize,partCount);

    // Save the store.
    this.store=store;

    // If there is no SAS access.
    String sas=this.store.getProperties().getProperty("sas");
    if (sas==null)
      {
      // Get the container.
      this.container=this.store.getContainer();

      // Get the blob reference.
      this.blockBlob=this.container.getBlockBlobReference(this.store.getBlobName(this.fileName));
      }

    // A SAS access is available.
    else
      {
      // Get the URI.
      String uri=this.store.getProperties().getProperty("uri");
      // The SAS from getDirectUploadProperties is HTTPS only, so the URI must use https to match
      // it.
      uri=uri.replace("http:","https:");
      Message.print("AzurePartialFile","SAS URI is '"+uri+"'");

      // There is no container with SAS access.
      this.container=null;
      Message.print("AzurePartialFile","Using SAS access");
      this.blockBlob=new CloudBlockBlob(new URI(uri+"?"+sas));
      }

    // Get the block list.
    boolean exists=this.blockBlob.exists();
    // A new blob starts with an empty list, so the first part accepted is part 0.
    blockList=exists?this.blockBlob.downloadBlockList():new ArrayList<>();

    // Validate the block list.
    validateBlockList(this.blockList,fileSize,partSize);

    // Log the result.
    if (exists) Message.print("AzurePartialFile","Created azure partial file '"+fileId+"' with "+this.blockList.size()+" blocks (exists? "+exists+")");
    else Message.print("AzurePartialFile","Created new azure partial file '"+fileId+"'");
    }

  /**
   * Block ids are the base64 of a 4-byte little-endian part index, as built in writePart.
   */
  private static int getPartIndex(String blockId)
    {
    byte[] b=Numbers.decodeBase64(blockId);
    return EndianReader.LITTLE.readBufferInt(b,0);
    }

  /**
   * Each id must decode to its position in the list, so the list is always the unbroken run of
   * parts 0..n-1. getLastPartIndex and the resume in the constructor rely on this.
   */
  private static void validateBlockList(ArrayList<BlockEntry> blockList,long fileSize,int partSize)
    {
    // Check if the block count is not too large.
    int blockCount=getFilePartCount(fileSize,partSize);
    if (blockList.size()>blockCount) throw new RuntimeException("AzurePartialFile : Expected "+blockCount+" parts, not "+blockList.size()+" for file size "+fileSize+" and part size "+partSize);

    // Check all the block identifiers.
    for(int index=0;index<blockList.size();index++)
      {
      // Check the block identifier.
      String blockId=blockList.get(index).getId();
      int part;
      if ((part=getPartIndex(blockId))!=index)
        throw new RuntimeException("AzurePartialFile : Expected part index "+index+", not "+part+" for block id '"+blockId+"'");
      }
    }

  private void refreshContainer() throws Exception
    {
    // Check the container.
    if (this.container==null) return;
    if (this.store.getContainer()!=this.container)
      {
      // Get the container.
      this.container=this.store.getContainer();

      // Get the blob reference.
      this.blockBlob=this.container.getBlockBlobReference(this.store.getBlobName(this.fileName));

      // Log the result.
      Message.print("AzurePartialFile","Switched container of azure partial file '"+this.fileName+"'");
      }
    }

  public final boolean isComplete() throws Exception
    {
    // Refresh the container.
    refreshContainer();

    // Check if the blob exists.
    if (!this.blockBlob.exists()) return false;

    // Check the size of the blob.
    BlobProperties props=this.blockBlob.getProperties();
    // Completeness is judged only by the committed length equalling fileSize.
    if (props.getLength()==this.fileSize) return true;
    return false;
    }

  /**
   * Returns -1 when no block is known, so the next expected part is 0.
   */
  public final int getLastPartIndex() throws Exception
    {
    // Check if the block list is empty.
    if (this.blockList.size()==0) return -1;

    // Return the last part index.
    String blockId=this.blockList.get(this.blockList.size()-1).getId();
    return getPartIndex(blockId);
    }

  /**
   * Parts must arrive one at a time in strict index order with the exact size for their index.
   * Anything else throws before any upload.
   */
  public final void writePart(int partIndex,long partOffset,byte[] partData) throws Exception
    {
    // Check the part size
    int partSize=getFilePartSize(this.fileSize,this.partSize,partIndex);
    if (partData.length!=partSize)
      throw new RuntimeException("AzurePartialFile : Expected part size "+partSize+", not "+partData.length+" for file '"+this.fileName+"'");

    // Check if the part index is logical.
    int newPart;
    if (partIndex!=(newPart=getLastPartIndex()+1))
      throw new RuntimeException("AzurePartialFile : Expected part "+newPart+", not "+partIndex+" for file '"+this.fileName+"'");

    // Refresh the container.
    refreshContainer();

    // Get the unique block identifier.
    byte[] temp=new byte[4];
    // A fixed 4-byte index keeps every block id of the blob the same length, which Azure requires.
    EndianWriter.LITTLE.writeBufferInt(temp,0,partIndex);
    String blockId=Numbers.encodeBase64(temp);

    // Write the block to the file.
    this.blockBlob.uploadBlock(blockId,new ByteArrayInputStream(partData),partData.length);

    // Add the block identifier to the list.
    this.blockList.add(new BlockEntry(blockId));

    // Check if we need to commit the blocks.
    int maxBlockCount=100*1048576/this.partSize;
    // Parts larger than 100 MiB make the division 0. Clamping to 1 commits after every part and
    // avoids a modulo by zero.
    if (maxBlockCount<=0) maxBlockCount=1;
    // With 4 MiB parts the interval is 25, so commits happen after parts 24, 49, 74 and so on.
    // This bounds how much staged data a restart can lose.
    if ((partIndex+1)%maxBlockCount==0)
      {
      // Commit the blocks.
      Message.print("AzurePartialFile","Committing "+this.blockList.size()+" of "+this.partCount+" blocks for file '"+this.fileName+"'");
      validateBlockList(this.blockList,this.fileSize,this.partSize);
      // Committing makes the staged blocks part of the blob, so a later constructor's
      // downloadBlockList sees them and resumes after them.
      this.blockBlob.commitBlockList(this.blockList);
      this.store.registerBlob(this.store.getBlobName(this.fileName));
      }
    }

  /**
   * Requires all partCount blocks to be staged, then commits the full list in one call. An
   * incomplete result only logs a warning.
   */
  public final void joinParts() throws Exception
    {
    // Validate the block list.
    if (this.blockList.size()!=this.partCount) throw new RuntimeException("AzurePartialFile : Expected "+this.partCount+" blocks, not "+this.blockList.size());

    // Refresh the container.
    refreshContainer();

    // Write the blocks to the file.
    Message.print("AzurePartialFile","Joining "+this.partCount+" blocks");
    validateBlockList(this.blockList,this.fileSize,this.partSize);
    this.blockBlob.commitBlockList(this.blockList);
    this.store.registerBlob(this.store.getBlobName(this.fileName));

    // Validate the result.
    if (!isComplete())
      Message.printWarning("AzurePartialFile","The file is not complete");
    else Message.print("AzurePartialFile","The file is complete");
    }

  public final void writeWhole(byte[] fileData) throws Exception
    {
    // Refresh the container.
    refreshContainer();

    // Write the blob to the file.
    this.blockBlob.uploadFromByteArray(fileData,0,fileData.length);
    this.store.registerBlob(this.store.getBlobName(this.fileName));
    }

  public final boolean getDirectUploadProperties(Properties data) throws Exception
    {
    // Get the SAS policy.
    SharedAccessBlobPolicy policy=new SharedAccessBlobPolicy();
    policy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.CREATE,SharedAccessBlobPermissions.READ,SharedAccessBlobPermissions.WRITE));
    // 604800000 ms is 7 days from now.
    long delay=604800000L,now=(new Date()).getTime();
    policy.setSharedAccessExpiryTime(new Date(now+delay));
    // HTTPS only, which is why both here and in the constructor the URI is rewritten to https.
    final SharedAccessProtocols PROTOCOL=SharedAccessProtocols.HTTPS_ONLY;

    // Get the URI.
    String uri=this.blockBlob.getUri().toString();
    if (uri.startsWith("http:")) uri=uri.replace("http:","https:");

    // Get the SAS.
    String sas=this.blockBlob.generateSharedAccessSignature(policy,null,null,null,PROTOCOL);

    // Return the result.
    data.setProperty("uri",uri);
    data.setProperty("sas",sas);
    Message.print("AzurePartialFile","For direct download of '"+uri+"'");
    Message.print("AzurePartialFile","Generated SAS");
    return true;
    }
  }
