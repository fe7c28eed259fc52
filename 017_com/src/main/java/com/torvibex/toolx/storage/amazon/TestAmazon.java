/*
 * Command-line check of the cloud storage layer: after start-up it lists the files of a cloud
 * folder, then uploads one local file to a cloud path. uploadFile drives the PartialFile calls in
 * a fixed order. If the cloud copy already has the expected length it does nothing; otherwise it
 * opens a partial file and stops if that reports complete. Small files are written whole, and for
 * larger ones the missing parts are uploaded from getLastPartIndex + 1 onward before joinParts is
 * called. Any exception ends the program with exit code 1.
 */
package com.torvibex.toolx.storage.amazon;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.start.Start;

//===========================================================================================================================================================================================
/**
 * A TestAmazon.
 * 
 */

public final class TestAmazon
//===========================================================================================================================================================================================
{


//*******************************************************************************************************************************************************************************************
//  classes
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  static data - begin
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  static data - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  private data - begin
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  private data - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  protected methods - begin
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  constructors - begin
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  constructors - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  private methods - begin
//*******************************************************************************************************************************************************************************************

//===========================================================================================================================================================================================
/**
 * Uploads a local file to a cloud file, resuming an earlier partial upload if there is one.
 */

private static void
uploadFile(
  String  localPath,
  long    fileSize,
  String  cloudPath,
  MLong   totalUploadSize )
throws Exception
//===========================================================================================================================================================================================
{
  // A cloud file whose length already equals the local size counts as uploaded and is skipped,
  // without comparing any content.
  if ( FileSystem.getFileLength( cloudPath ) == fileSize )
  {
    return;
  }
  else
  {
  PartialFile  partialFile;

    // Opening the partial file picks up any unfinished upload, so isComplete and getLastPartIndex
    // below reflect earlier runs.
    partialFile = FileSystem.writePartialFile( cloudPath, fileSize );
    if ( partialFile.isComplete() )
    {
      return;
    }
    else if ( fileSize <= 16 * 1024 * 1024 )
    {
      // Files of at most 16777216 bytes are read fully into memory and sent in one request instead
      // of in parts.
      partialFile.writeWhole( FileSystem.readFile( localPath ) );
    }
    else
    {
    int  i, partSize, partCount;

      // Part size and part count come from the partial file itself, so this loop splits the file
      // exactly as writePart expects.
      partSize = partialFile.getPartSize();
      partCount = partialFile.getPartCount();

      // Starts one past the last stored part, so a rerun after a failure resumes instead of
      // resending parts. For a fresh upload this starts at index 0.
      for( i = partialFile.getLastPartIndex() + 1; i < partCount; i++ )
      {
      long    filePos;
      int     filePartSize;
      byte[]  partContent;

        // The long cast keeps the offset from overflowing int. For example, part 500 with a part
        // size of 10485760 starts at byte 5,242,880,000.
        filePos = i * ( long )partSize;
        // Uses the same PartialFile.getFilePartSize computation that writePart checks the content
        // length against.
        filePartSize =  PartialFile.getFilePartSize( partialFile.getFileSize(), partSize, i );

        Message.print( "TestAmazon", "Uploading part " + ( i + 1 ) + "/" + partCount );
        
        partContent = FileSystem.readFilePart( localPath, filePos, filePartSize );
        // Parts go up strictly in index order, as writePart requires.
        partialFile.writePart( i, filePos, partContent );
        // Counts only bytes sent as parts in this run. Whole-file writes and skipped or already
        // stored parts add nothing.
        totalUploadSize.increase( filePartSize );
      }

      // Runs after the last part is sent and completes the upload on the cloud side.
      partialFile.joinParts();
    }
  }
}

//*******************************************************************************************************************************************************************************************
//  private methods - end
//*******************************************************************************************************************************************************************************************



//*******************************************************************************************************************************************************************************************
//  public methods - begin
//*******************************************************************************************************************************************************************************************

//===========================================================================================================================================================================================
/**
 * The main method of this test.
 * The program does the following:
 * <ul>
 *   <li>Reads arguments from the command line</li>
 *   <li>Lists the files of a cloud test folder</li>
 *   <li>Uploads a local file to the cloud test folder</li>
 *   <li>Exits.</li>
 * </ul>
 * @param programArgs the program arguments given to the "main" method.
 */

public static void 
main(
  String[]  programArgs )
//===========================================================================================================================================================================================
{
  try
  {
  Arguments     programArguments;

    // Start.init receives the parsed command-line arguments before any listing or upload runs.
    Start.init( programArguments = new Arguments( programArgs ) );

    Message.print( "TestAmazon", "Test Amazon" );
    
String  cloudPath, cloudPathAux;

cloudPath = "am:/test/test";
Message.print( "TestAmazon", "Listing files of '" + cloudPath + "'" );

  // Prints each name returned for the cloud folder.
  for ( String fileName: FileSystem.listFiles( cloudPath ) )
    Message.print( "TestAmazon", "File '" + fileName + "'" );

cloudPath = "am:/test/test/point_cloud.opc";
      cloudPathAux = "D:/MobileMapping/survey_project_0001/pointcloud/point_cloud.olg";
      cloudPath = "am:/test/test/point_cloud.olg";
      
// Mutable counter that uploadFile increases by the size of each part it sends.
MLong  totalUploadSize = new MLong( 0 );

  // The local file's length is passed as the expected size, and the cloud path assigned last above
  // is the upload target.
  uploadFile( cloudPathAux, FileSystem.getFileLength( cloudPathAux ), cloudPath, totalUploadSize );
  
    Message.print( "TestAmazon",  "Done" );

  // Exit code 0 is reached only after the upload returns.
  Start.exit( 0 );
  }
  catch( Exception e )
  {
    // Any exception from start-up, listing or upload is printed before the program exits with code
    // 1.
    Message.printError( "TestAmazon", e, "Error" );

    Start.exit( 1 );
  }
}

//*******************************************************************************************************************************************************************************************
//  public methods - end
//*******************************************************************************************************************************************************************************************

}
