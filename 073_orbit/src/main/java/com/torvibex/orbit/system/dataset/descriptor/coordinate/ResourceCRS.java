package com.torvibex.orbit.system.dataset.descriptor.coordinate;

import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.promise.APromise;

import java.io.BufferedReader;

/**
 * Provides methods to read the CRS of a resource.
 */
public final
class ResourceCRS
{
  // **************************************************************************
  // ***** Constructors *******************************************************
  // **************************************************************************

  private
  ResourceCRS()
  {
  }

  // **************************************************************************
  // ***** Static methods *****************************************************
  // **************************************************************************

  /**
   * Returns the CRS of the specified resource,
   * or <code>null</code> if none.
   * @param resourceName Resource name
   * @return Resource CRS (or <code>null</code>)
   * @throws Exception If failure
   */
  public static
  String getResourceCRS(
    String resourceName)
    throws Exception
  {
    String ordFileName;

    // The CRS is read from the file with the same name and an "ord" extension; without that file
    // the result is null.
    if(!FileSystem.fileExists(ordFileName=FileSystem.replaceExtension(resourceName,"ord")))
    {
      return null;
    }

    BufferedReader br;
    String inputLine;
    String allExtent;

    br=FileSystem.readTextFile(ordFileName);
    if(br==null) return null;
    allExtent=null;

    while((inputLine=br.readLine())!=null)
    {
      // A later DataSetCRS line overwrites an earlier one; the value is the trimmed text after the
      // "=".
      if(Strings.startsWith(inputLine,"DataSetCRS"))
      {
        int i;

        i=Strings.indexOf(inputLine,"=");
        allExtent=Strings.substringFrom(inputLine,i+1);
        allExtent=Strings.trim(allExtent);
      }

      // Only lines starting with a space match. Each one appends "+" and its value, so "DataSetCRS
      // = H" followed by " VerticalCRS = V" gives "H+V".
      if(Strings.startsWith(inputLine," VerticalCRS"))
      {
        int i;
        String tmp;

        i=Strings.indexOf(inputLine,"=");
        tmp=Strings.substringFrom(inputLine,i+1);
        tmp=Strings.trim(tmp);
        allExtent= allExtent + "+" + tmp;
      }
    }
    br.close();

    return allExtent;
  }

  /**
   * Returns the CRS of the specified resource,
   * or <code>null</code> if none.
   * @param resourceName Resource name
   * @return Resource CRS (or <code>null</code>)
   * @throws Exception If failure
   */
  public static
  APromise<String> getResourceCRSAsync(
    String resourceName)
    throws Exception
  {
    // The file is read before the promise is built, so failures are thrown here directly and do
    // not go through the promise.
    return APromise.wrapAwait(getResourceCRS(resourceName));
  }
}
