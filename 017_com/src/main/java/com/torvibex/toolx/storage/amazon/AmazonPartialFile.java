/*
 * Stores one file in an S3 bucket as a resumable multipart upload, for a caller that writes the
 * file part by part in index order. The constructor looks for an unfinished upload on the same
 * key, reloads its parts with their ETags and checks that they form an unbroken run from part 1,
 * so getLastPartIndex tells the caller where to resume. writePart starts the upload lazily on the
 * first part, then uploads each part and records its number and ETag. joinParts sends that list to
 * complete the upload and confirms the result through isComplete. Small files can instead go
 * through writeWhole as one put request.
 */
package com.torvibex.toolx.storage.amazon;

import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadResponse;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.ListMultipartUploadsRequest;
import software.amazon.awssdk.services.s3.model.ListMultipartUploadsResponse;
import software.amazon.awssdk.services.s3.model.ListPartsRequest;
import software.amazon.awssdk.services.s3.model.ListPartsResponse;
import software.amazon.awssdk.services.s3.model.MultipartUpload;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.Part;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.UploadPartRequest;
import software.amazon.awssdk.services.s3.model.UploadPartResponse;

//===========================================================================================================================================================================================
/**
 * An AmazonPartialFile.
 * This is an implementation of PartialFile using a MultipartUpload.
 */

final class AmazonPartialFile
//===========================================================================================================================================================================================
extends PartialFile
{


//*******************************************************************************************************************************************************************************************
//  classes
//*******************************************************************************************************************************************************************************************





//*******************************************************************************************************************************************************************************************
//  static data - begin
//*******************************************************************************************************************************************************************************************

//===========================================================================================================================================================================================
/**
 * The part size step of a MultipartUpload; part sizes are multiples of this value.
 */

private static final int  AWS_MIN_PART_SIZE  = 5 * 1024 * 1024; //    5 Mb

//===========================================================================================================================================================================================
/**
 * The maximum number of parts of a MultipartUpload.
 */

private static final int  AWS_MAX_PART_COUNT = 10000;


//*******************************************************************************************************************************************************************************************
//  static data - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  private data - begin
//*******************************************************************************************************************************************************************************************

  //===========================================================================================================================================================================================
/**
 * The AmazonCloudFileStore.
 */

  private AmazonCloudFileStore  store;

//===========================================================================================================================================================================================
/**
 * The Amazon bucket key.
 */

private String  key;

//===========================================================================================================================================================================================
/**
 * The MultipartUpload unique ID (if a MultipartUpload is in progress).
 */

private String  uploadId;

//===========================================================================================================================================================================================
/**
 * The list of parts which have been created for the MultipartUpload.
 */

private ArrayList< PartETag >  parts;


//*******************************************************************************************************************************************************************************************
//  private data - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  protected methods - begin
//*******************************************************************************************************************************************************************************************

//*******************************************************************************************************************************************************************************************
//  protected methods - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  public methods - begin
//*******************************************************************************************************************************************************************************************

  //===========================================================================================================================================================================================
/**
 * Gets the maximum file size for this type of partial file.
 * @return the maximum size for a file.
 */

static long
getMaxFileSize()
//===========================================================================================================================================================================================
{
  // Fixed upper bound checked by calculatePartSize. At this size the step loop there stops at a
  // part size of 524288000 bytes, after 100 steps, and that still fits in an int.
  return 5242880000000L;
}

//===========================================================================================================================================================================================
/**
 * Gets the smallest multiple of AWS_MIN_PART_SIZE that fits the file in AWS_MAX_PART_COUNT parts.
 */

static int
calculatePartSize(
  long  fileSize )
//===========================================================================================================================================================================================
{
int  partSize;

  // Rejecting larger sizes up front stops the loop below from growing the part size until the int
  // overflows.
  if ( fileSize > getMaxFileSize() )
    throw new RuntimeException( "AmazonPartialFile : " + "File size " + fileSize + " exceeds the maximum size " + getMaxFileSize() );

  // Starting from the minimum means files up to 52,428,800,000 bytes, including an empty file, get
  // a 5242880-byte part size.
  partSize = AWS_MIN_PART_SIZE;

  // Grows the size one step at a time until AWS_MAX_PART_COUNT parts cover the file, and the long
  // cast keeps the product from overflowing int. For 60,000,000,000 bytes, 5242880 × 10000 =
  // 52,428,800,000 is too small, so the result is 10485760, which covers 104,857,600,000.
  while( partSize * ( long )AWS_MAX_PART_COUNT < fileSize )
    partSize += AWS_MIN_PART_SIZE;

  return partSize;
}

//===========================================================================================================================================================================================
/**
 * Finds the upload ID of an existing multipart upload, if there is one.
 */

private static String
findUploadId(
  AmazonCloudFileStore  store,
  String                key )
//===========================================================================================================================================================================================
{
ListMultipartUploadsRequest  request;
ListMultipartUploadsResponse  response;

  // The prefix filter narrows the listing, but uploads for other keys that start with the same
  // text can still appear, so the loop below compares keys exactly.
  request = ListMultipartUploadsRequest.builder()
    .bucket( store.getBucketName() )
    .prefix( key )
    .build();

  response = store.getClient().listMultipartUploads( request );

  // Walks the listing page by page and returns the ID of the first upload whose key matches. It
  // returns null only after the last page has no match.
  for( ;; )
  {
    for ( MultipartUpload u: response.uploads() )
    {
      if ( u.key() != null && u.key().equals( key ) )
        return u.uploadId();
    }

    if ( !response.isTruncated() )
      return null;

    // Continues the listing after the last key of the current page.
    request = request.toBuilder().keyMarker( response.nextKeyMarker() ).build();
    
    response = store.getClient().listMultipartUploads( request );
  }
}

//===========================================================================================================================================================================================
/**
 * Lists the parts of a multipart upload from the cloud.
 */

private static ArrayList< PartETag >
listParts2(
  AmazonCloudFileStore  store,
  String                key,
  String                uploadId )
//===========================================================================================================================================================================================
{
ArrayList< PartETag >  parts;
ListPartsRequest       request;
ListPartsResponse      response;

  // Collects every part of the upload in the order the service returns them, as PartETag entries
  // of part number and ETag, which joinParts later needs.
  parts = new ArrayList< PartETag >();
  
  request = ListPartsRequest.builder()
    .bucket( store.getBucketName() )
    .key( key )
    .uploadId( uploadId )
    .build();
    
  response = store.getClient().listParts( request );
    
  for( ;; )
  {
    for( Part p: response.parts() )
      parts.add( new PartETag( p.partNumber(), p.eTag() ) );
        
    if ( !response.isTruncated() )
      return parts;
      
    // Asks for the next page after the highest part number seen so far. The loop ends once a
    // response is no longer truncated.
    request = request.toBuilder().partNumberMarker( response.nextPartNumberMarker() ).build();
        
    response = store.getClient().listParts( request );
  }
}

//===========================================================================================================================================================================================
/**
 * Checks that the parts are OK from an earlier attempt, or raise an error if they are not.
 */

private static void
validateParts(
  String               fileName,
  ArrayList< PartETag >  parts,
  long                 fileSize,
  int                  partSize )
//===========================================================================================================================================================================================
{
int  filePartCount;

  // Number of parts the whole file needs with this part size, as computed by PartialFile.
  filePartCount = getFilePartCount( fileSize, partSize );
  /*
   * Having all parts already uploaded is allowed
   */
  if ( parts.size() > filePartCount )
    throw new RuntimeException( "AmazonPartialFile : " + "Expected " + filePartCount + " parts, not " + parts.size() +
      " for file size " + fileSize + " and part size " + partSize
    );
  
  // Each entry must carry part number index + 1, so the list is an unbroken run 1..n with no gaps,
  // duplicates or reordering. For example, part numbers 1, 2, 4 fail at index 2 because part 4
  // maps to index 3. An empty list passes.
  for ( int i = 0; i < parts.size (); i++ )
  {
  int  partNumber, expectedIndex;
  
    partNumber = parts.get( i ).getPartNumber();
    expectedIndex = partNumber - 1;
    if ( expectedIndex != i )
      throw new RuntimeException(
        "AmazonPartialFile : " + "Expected part index " + i + ", not " + expectedIndex + " for part number '" + partNumber + "' of file '" + fileName + "'"
      );
  }
}

//===========================================================================================================================================================================================
/**
 * Creates an AmazonPartialFile.
 */

AmazonPartialFile(
  AmazonCloudFileStore  store,
  String                fileName,
  long                  fileSize,
  int                   partSize,
  int                   partCount )
throws Exception
//===========================================================================================================================================================================================
{
  // The superclass keeps the name, size, part size and part count that are read later through
  // this.fileName, this.fileSize, this.partSize and this.partCount.
  super( fileName, fileSize, partSize, partCount );

  this.store = store;
  // The store turns the file name into the object key used in every request below.
  this.key = store.toKey( fileName );

  Message.print( "AmazonPartialFile", "Creating partial file '" + this.key + "' size " + fileSize + " (" + partCount + " parts of size " + partSize + ")" );

  // An unfinished upload for the same key is reused. Its parts are reloaded so getLastPartIndex
  // reports where to continue, and validateParts throws if they do not fit this file size and part
  // size.
  this.uploadId = findUploadId( store, this.key );
  // Both branches leave parts non-null, which getLastPartIndex, writePart and joinParts rely on.
  if ( this.uploadId != null )
  {
    this.parts = listParts2( store, this.key, this.uploadId );

    if ( this.uploadId != null )
      Message.print( "AmazonPartialFile", "Found existing upload with " + this.parts.size() + " parts" );

    validateParts( fileName, this.parts, fileSize, partSize );
  }
  else
    this.parts = new ArrayList< PartETag >();
}

//===========================================================================================================================================================================================
/**
 * Checks if the file has been completely uploaded.
 */

@Override
public final boolean
isComplete()
throws Exception
//===========================================================================================================================================================================================
{
  // Without a known upload ID this returns false at once, even if an object already exists under
  // the key. Only the constructor and writePart set the ID.
  if ( this.uploadId == null )
    return false;

  try
  {
  HeadObjectRequest   headRequest;
  HeadObjectResponse  headResponse;

    // A HEAD request reads the stored object's size. The file counts as complete only when that
    // size equals the expected file size, so a leftover object of another length reads as
    // incomplete.
    headRequest = HeadObjectRequest.builder().bucket( this.store.getBucketName() ).key( this.key ).build();
    headResponse = this.store.getClient().headObject( headRequest );
    if ( headResponse == null )
      return false;
    else if ( headResponse.contentLength() == this.fileSize )
      return true;
    else
      return false;
  }
  catch( NoSuchBucketException e )
  {
    // A missing bucket is reported as incomplete rather than passed on as an exception.
    return false;
  }
  catch( NoSuchKeyException e )
  {
    // A missing key means no object has been joined yet, so this also returns false.
    return false;
  }
}

//===========================================================================================================================================================================================
/**
 * Gets the index of the last uploaded part or -1 if no parts have been uploaded (used for resuming an upload of this file).
 */

@Override
public final int
getLastPartIndex()
throws Exception
//===========================================================================================================================================================================================
{
  // Relies on parts being in ascending order from part 1, which validateParts and writePart keep.
  // With parts 1, 2 and 3 stored this returns 2, so the next write must use index 3.
  if ( this.parts.size() == 0 )
    return -1;
  else
    return this.parts.get( this.parts.size() - 1 ).getPartNumber() - 1;
}

//===========================================================================================================================================================================================
/**
 * Uploads a part from a byte array in memory.
 */

@Override
public final void
writePart(
  int     partIndex,
  long    startPos,
  byte[]  partContent )
throws Exception
//===========================================================================================================================================================================================
{
int  filePartSize, expectedPart;

  // The content length must equal the size PartialFile computes for this index of the file.
  // Otherwise the part is rejected before anything is sent.
  filePartSize = getFilePartSize( this.fileSize, this.partSize, partIndex );
  if ( filePartSize != partContent.length )
    throw new RuntimeException( "AmazonPartialFile : " + "Expected part size " + filePartSize + ", not " + partContent.length + " for file '" + this.fileName + "'" );

  // Parts must arrive strictly in sequence, one past the last stored part. A repeated or skipped
  // index throws, which keeps the part list gapless.
  expectedPart = getLastPartIndex() + 1;
  if ( expectedPart != partIndex )
    throw new RuntimeException( "AmazonPartialFile : " + "Expected part " + expectedPart + ", not " + partIndex + " for file '" + this.fileName + "'" );

  // The multipart upload is created on the first write only, and parts is emptied so the new
  // upload starts with no parts recorded.
  if ( this.uploadId == null )
  {
  CreateMultipartUploadRequest    request;
  CreateMultipartUploadResponse   response;

    request = CreateMultipartUploadRequest.builder().bucket( this.store.getBucketName() ).key( this.key ).build();
    response = this.store.getClient().createMultipartUpload( request );
    this.uploadId = response.uploadId();
    this.parts.clear();
  }

int                 partNumber;
UploadPartRequest   request;
UploadPartResponse  response;

  // S3 numbers parts from 1, while callers index them from 0.
  partNumber = partIndex + 1;

  request = UploadPartRequest.builder()
    .bucket( this.store.getBucketName() )
    .key( this.key )
    .uploadId( this.uploadId )
    .partNumber( partNumber )
    .contentLength( ( long )partContent.length )
    .build();
  // The returned ETag is stored with the part number, since completing the upload needs both for
  // every part.
  response = this.store.getClient().uploadPart( request, RequestBody.fromBytes( partContent ) );

  this.parts.add(
    new PartETag(
      partNumber,
      response.eTag()
    )
  );

  // Each method here that changes the object under the key ends by calling forgetFile on the store
  // with that key.
  this.store.forgetFile( this.key );
}

//===========================================================================================================================================================================================
/**
 * Joins all the parts created with writePart().
 */

@Override
public final void
joinParts()
throws Exception
//===========================================================================================================================================================================================
{
CompleteMultipartUploadRequest    request;
CompletedMultipartUpload          multipartUpload;
ArrayList< CompletedPart >        completedParts;

  // Joining requires exactly the planned number of parts, and validateParts then confirms they run
  // 1..partCount in order before any request is sent.
  if ( this.parts.size() != this.partCount )
    throw new RuntimeException( "AmazonPartialFile : " + "Expected " + this.partCount + " parts, not " + this.parts.size() );

  validateParts( this.fileName, this.parts, this.fileSize, this.partSize );

  // Converts each recorded part number and ETag into the SDK's CompletedPart, keeping their
  // ascending order.
  completedParts = new ArrayList< CompletedPart >();
  for ( PartETag p: this.parts )
    completedParts.add(
      CompletedPart.builder()
        .partNumber( p.getPartNumber() )
        .eTag( p.getETag() )
        .build()
    );

  multipartUpload = CompletedMultipartUpload.builder().parts( completedParts ).build();

  Message.print( "AmazonPartialFile", "Joining " + this.partCount + " parts" );
  
  request = CompleteMultipartUploadRequest.builder()
    .bucket( this.store.getBucketName() )
    .key( this.key )
    .uploadId( this.uploadId )
    .multipartUpload( multipartUpload )
    .build();

  // After this call the parts form one object under the key. The upload ID stays set, so the
  // isComplete check below still issues its HEAD request.
  this.store.getClient().completeMultipartUpload( request );
  
  Message.print( "AmazonPartialFile", "Joined all parts of file '" + this.key + "'" );

  this.store.forgetFile( this.key );
  
  // A size mismatch after joining is only logged as a warning and is not thrown.
  if ( !isComplete() )
    Message.printWarning( "AmazonPartialFile", "The file is not complete" );
  else
    Message.print( "AmazonPartialFile", "The file is complete" );
}
 
//===========================================================================================================================================================================================
/**
 * Uploads the whole file in one pass.
 */

@Override
public final void
writeWhole(
  byte[]  fileContent )
throws Exception
//===========================================================================================================================================================================================
{
PutObjectRequest  request;

  // A single put of the whole content, with no multipart upload, so uploadId and parts are left as
  // they were.
  request = PutObjectRequest.builder()
    .bucket( this.store.getBucketName() )
    .key( this.key )
    .contentLength( ( long )fileContent.length )
    .build();

  this.store.getClient().putObject( request, RequestBody.fromBytes( fileContent ) );

  Message.print( "AmazonPartialFile", "Written whole file '" + this.key + "' size " + fileContent.length );

  this.store.forgetFile( this.key );
}

//===========================================================================================================================================================================================
/**
 * Gets the properties needed to upload a file directly; not supported here.
 */

public final boolean
getDirectUploadProperties(
  Properties  properties )
throws Exception
//===========================================================================================================================================================================================
{
  // Always returns false and leaves the properties untouched, so callers get no direct-upload
  // settings from this class.
  return false;
}

//*******************************************************************************************************************************************************************************************
//  public methods - end
//*******************************************************************************************************************************************************************************************

}
