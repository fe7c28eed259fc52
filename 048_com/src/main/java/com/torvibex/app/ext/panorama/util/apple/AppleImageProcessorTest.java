/*
 * Runs a one-off batch conversion through the image processor interface on fixed manifest, source
 * and target paths, printing whether each path exists and then the result counts.
 */
package com.torvibex.app.ext.panorama.util.apple;

import java.io.File;
import java.util.Properties;

/**
 * Image processor test.
 */
public final class AppleImageProcessorTest
{
  /**
   * Main.
   * @param args Arguments.
   * @throws Exception If any exception is thrown.
   */
  public static void main(String args[]) throws Exception
  {
    String manifestFileName = "P:/MobileMapping/Customer/manifest/31299.tsv";
    String sourceDirName = "P:/MobileMapping/Customer/images";
    String targetDirName = "P:/MobileMapping/Customer/images_java_api";
    String writeOptions = "";
    System.out.println("manifestFileName = "+manifestFileName+" (exists? "+(new File(manifestFileName).exists())+")");
    System.out.println("sourceDirName = "+sourceDirName+" (exists? "+(new File(sourceDirName).exists())+")");
    System.out.println("targetDirName = "+targetDirName+" (exists? "+(new File(targetDirName).exists())+")");
    System.out.println("writeProperties = "+writeOptions);
    Properties result = new Properties();
    // The constructor throws once the license cutoff has passed, so the batch is never started.
    ImageProcessor processor = new AppleImageProcessor();
    processor.processManifest(manifestFileName, sourceDirName, targetDirName, writeOptions, result);
    System.out.println("Results = "+result);
    // The process exits with status 0 only after the manifest run returns and its results have
    // been printed.
    System.exit(0);
  }  
}
