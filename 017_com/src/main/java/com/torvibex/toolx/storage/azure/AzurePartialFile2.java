package com.torvibex.toolx.storage.azure;

import com.microsoft.azure.storage.blob.BlobProperties;
import com.microsoft.azure.storage.blob.BlockEntry;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Unlike AzurePartialFile, parts may be written out of order by several callers. Commits cover
 * only the unbroken prefix of written parts, and there is no SAS mode.
 */
final class AzurePartialFile2 extends PartialFile
  {
  private AzureCloudFileStore store;
  private CloudBlobContainer container;
  private CloudBlockBlob blockBlob;
  private BlockEntry[] blocks;
  private int commitInterval;
  private int committedCount;
  private int nextCommitCount;
  private Object commitLock=new Object();

  static long getMaxFileSize()
    {
    return 50000L*104857600L;
    }

  static int getMinimumPartSize(long fileSize)
    {
    // Check the maximum size.
    if (fileSize>getMaxFileSize())
      throw new RuntimeException("AzurePartialFile2 : File size "+fileSize+" exceeds the maximum size "+getMaxFileSize());

    // Set the minimum part size.
    int partSize=4*1048576;

    // Grow the size until the file fits in the maximum block count.
    while(50000L*partSize<fileSize) partSize+=4*1048576;

    // Return the part size.
    return partSize;
    }

  AzurePartialFile2(AzureCloudFileStore store,String fileId,long fileSize,int partSize,int partCount) throws Exception
    {
    // Call the parent method.
    super(fileId,fileSize,partSize,partCount);

    // Check if the part count is valid.
    if (partCount<=0) throw new RuntimeException("AzurePartialFile2 : Cannot write a blob file '"+this.fileName+"' with only "+partCount+" parts");

    // Save the store.
    this.store=store;

    // Get the container and the blob reference.
    this.container=this.store.getContainer();
    this.blockBlob=this.container.getBlockBlobReference(this.store.getBlobName(this.fileName));

    // Check if we got the block blob.
    if (this.blockBlob==null) throw new RuntimeException("AzurePartialFile2 : Failed to get blob file '"+this.fileName+"'");

    // Set the commit interval.
    this.commitInterval=100*1048576/this.partSize;
    if (this.commitInterval<=0) this.commitInterval=1;

    // Create the block identifiers array.
    this.blocks=new BlockEntry[this.partCount];
    this.committedCount=0;
    this.nextCommitCount=this.commitInterval;
    // A file with fewer parts than one interval commits once, when all parts are written.
    if (this.nextCommitCount>this.partCount) this.nextCommitCount=this.partCount;

    // If the file exists.
    if (this.blockBlob.exists())
      {
      // Get the block list.
      ArrayList<BlockEntry> blockList=this.blockBlob.downloadBlockList();

      // Validate the block list.
      validateBlockList(blockList,this.fileSize,this.partSize);

      // Update the block identifier list.
      for(int index=0;index<blockList.size();index++)
        this.blocks[index]=blockList.get(index);

      // Set the committed count.
      this.committedCount=blockList.size();

      // Log the result.
      this.nextCommitCount=Numbers.minInt(this.committedCount+this.commitInterval,this.partCount);
      // Committed blocks fill the front of the array, so writing resumes after them.
      Message.print("AzurePartialFile2","Opened existing azure partial file '"+fileId+"' with "+blockList.size()+" of "+partCount+" blocks already committed");
      }
    else Message.print("AzurePartialFile2","Created new azure partial file '"+fileId+"' with "+partCount+" blocks of size "+partSize);
    Message.print("AzurePartialFile2","Next commit count is "+this.nextCommitCount+" out of "+this.partCount);
    }

  private static void validateBlockList(ArrayList<BlockEntry> blockList,long fileSize,int partSize)
    {
    // Check if the block count is not too large.
    int blockCount=getFilePartCount(fileSize,partSize);
    if (blockList.size()>blockCount) throw new RuntimeException("AzurePartialFile2 : Expected "+blockCount+" parts, not "+blockList.size()+" for file size "+fileSize+" and part size "+partSize);

    // Check all the block identifiers.
    for(int index=0;index<blockList.size();index++)
      {
      // Check the block identifier.
      String blockId;
      int part;
      byte[] b=Numbers.decodeBase64(blockId=blockList.get(index).getId());
      if ((part=EndianReader.LITTLE.readBufferInt(b,0))!=index)
        throw new RuntimeException("AzurePartialFile2 : Expected part index "+index+", not "+part+" for block id '"+blockId+"'");
      }
    }

  private void refreshContainer() throws Exception
    {
    // Check the container.
    if (this.store.getContainer()!=this.container)
      {
      // Get the container and the blob reference.
      CloudBlobContainer newContainer=this.store.getContainer();
      CloudBlockBlob newBlob=newContainer.getBlockBlobReference(this.store.getBlobName(this.fileName));
      // Throws before the fields change, so on failure they still refer to the old container and
      // blob.
      if (newBlob==null) throw new RuntimeException("AzurePartialFile2 : Failed to get blob file '"+this.fileName+"'");

      // Update the container.
      this.container=newContainer;
      this.blockBlob=newBlob;

      // Log the result.
      Message.print("AzurePartialFile2","Switched container of azure partial file '"+this.fileName+"'");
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
    if (props.getLength()==this.fileSize) return true;
    return false;
    }

  /**
   * Counts committed parts only. Parts that are uploaded but not yet committed are not reported,
   * and the result is -1 before the first commit.
   */
  public final int getLastPartIndex() throws Exception
    {
    // Return the index of the last committed part.
    return this.committedCount-1;
    }

  /**
   * Runs under commitLock from writePart. Commits once the written prefix reaches nextCommitCount.
   * The last target is clamped to partCount, so the final commit covers the whole file, which
   * leaves joinParts nothing to do.
   */
  private void commitBlocks() throws Exception
    {
    // Get the commit block count.
    int blockCount=0;
    // Stops at the first missing part, so a gap holds back every commit until it is filled.
    for(int index=0;(index<this.blocks.length)&&this.blocks[index]!=null;index++)
      blockCount++;

    // Check if we have to commit the blocks.
    if (blockCount>=this.nextCommitCount)
      {
      // Copy the block list.
      Message.print("AzurePartialFile2","Committing "+blockCount+" of "+this.partCount+" blocks for file '"+this.fileName+"'");
      ArrayList<BlockEntry> blockList=new ArrayList<>(blockCount);
      for(int index=0;index<blockCount;index++)
        blockList.add(this.blocks[index]);

      // Validate the block list.
      validateBlockList(blockList,this.fileSize,this.partSize);

      // Commit the blocks.
      this.blockBlob.commitBlockList(blockList);

      // Update the commit count.
      this.committedCount=blockCount;

      // Log the result.
      this.nextCommitCount=Numbers.minInt(this.committedCount+this.commitInterval,this.partCount);
      if (this.nextCommitCount<this.partCount)
        Message.print("AzurePartialFile2","Next commit count is "+this.nextCommitCount+" out of "+this.partCount);
      }
    }

  /**
   * Holds writers of parts at or beyond nextCommitCount until a commit moves it forward. With an
   * interval of 25 and 60 parts, part 25 waits for the commit of parts 0..24, then part 50 for the
   * next, and the last target is 60.
   */
  private void waitForCommit(int partIndex)
    {
    // Check if the current partition must wait for the commit.
    int counter=0;
    // Polls every 100 ms. An interrupt does not end the wait.
    while(partIndex>=this.nextCommitCount)
      {
      // Log the wait.
      if (counter==0) Message.print("AzurePartialFile2","Waiting for the intermediate commit to finish, part "+(partIndex+1));

      // Wait for a while.
      try { Thread.sleep(100L); } catch(InterruptedException e) {}
      counter++;
      }

    // Log the wait.
    if (counter>0) Message.print("AzurePartialFile2","Waited "+(100*counter)+" ms for the intermediate commit, part "+(partIndex+1));
    }

  /**
   * May run concurrently for different parts. A part is uploaded only once it falls within the
   * current commit window, and it is recorded by its index in blocks.
   */
  public final void writePart(int partIndex,long partOffset,byte[] partData) throws Exception
    {
    // Check the part size
    int partSize=getFilePartSize(this.fileSize,this.partSize,partIndex);
    if (partData.length!=partSize)
      throw new RuntimeException("AzurePartialFile2 : Expected part size "+partSize+", not "+partData.length+" for part "+partIndex+" of file '"+this.fileName+"'");

    // Refresh the container.
    refreshContainer();

    // Check if the current partition must wait for the commit.
    waitForCommit(partIndex);

    // Get the unique block identifier.
    byte[] temp=new byte[4];
    // A fixed 4-byte index gives every block id the same length, and validateBlockList decodes it
    // back to the part index.
    EndianWriter.LITTLE.writeBufferInt(temp,0,partIndex);
    String blockId=Numbers.encodeBase64(temp);

    // Write the block to the file.
    this.blockBlob.uploadBlock(blockId,new ByteArrayInputStream(partData),partData.length);

    // Add the block identifier to the list.
    this.blocks[partIndex]=new BlockEntry(blockId);

    // Commit the blocks if necessary.
    synchronized(this.commitLock)
      { this.commitBlocks(); }

    // Register the written blob with the store.
    this.store.registerBlob(store.getBlobName(this.fileName));
    }

  public final void joinParts() throws Exception
    {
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
    // There is no support for direct upload.
    return false;
    }
  }
