/*
 * Supplies the raw bytes of one glTF buffer, which buffer views slice into sections. After
 * construction, initialize tries the sources in a fixed order: an inline buffer the model already
 * holds for the uri, the binary chunk of a GLB file when the uri is empty, a data URI decoded in
 * place, and finally an external file. data stays null until a source succeeds, which
 * isLoadingData and hasData report. A file load calls back into the model with requestViewUpdate
 * once its bytes are stored, and every buffer takes a fresh identifier from the model.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;

/******************************************************************************\
|*                                Buffer                                      *|
\******************************************************************************/

/**
 * a buffer allocates memory as a byte buffer onto which buffer views can be
 * constructed
 *
 */
public class Buffer
  {
  private Model model;
  private DataKey key;
  private int index;
  private String name;
  private int identifier;
  private String uri;
  private int byteLength;
  private ByteBufferRange data;
  
  public Buffer(Model model, DataKey key, int index)
    {
    this.model = model;
    this.key = key;
    this.index = index;
    
    // create name to use for the object, depending on glTF version
    
    name = (model.getVersion() == 1 ? key.getName() : "" + index);

    identifier = model.getNextIdentifier();
    uri = null;
    byteLength = 0;
    data = null;
    }
  
  public int getIndex()
    {
    return(index);
    }

  public String getName()
    {
    return(name);
    }

  public int getIdentifier()
    {
    return(identifier);
    }

  /**
   * Reads the file the model resolves for uri, adds its raw size to the model's load total, and
   * decompresses by suffix: .zlib fully, .lz4 to the expected byteLength. The decoded size must
   * equal byteLength. Any failure is printed rather than thrown, leaving data null, so the buffer
   * keeps reporting that it is loading.
   */
  private Buffer load(String uri)
    {
    try
      {
      // load file
      
      if (Model.DEBUG)
        Message.print("Buffer","Loading buffer '" + name + "'");

      byte buffer[] = FileSystem.readFile(model.getAssetFileName(uri));
      model.addLoadSize(buffer.length);

      if (Model.DEBUG)
        Message.print("Buffer","Loaded buffer '" + name + "'"
          + " (size " + (buffer.length) + ")");
      
      // check for ZLIB decode
      
      if (Strings.endsWith(uri,".zlib"))
        buffer = Compressions.decodeZLIB(buffer,0,buffer.length);

      // check for LZ4 decode

      if (Strings.endsWith(uri,".lz4"))
        buffer = Compressions.decodeLZ4(buffer,0,buffer.length,byteLength);

      // find length
      
      if (buffer.length != byteLength)
        throw new RuntimeException("Buffer : Expected byte length "
          + byteLength + ", not " + buffer.length);

      // store as byte buffer
        
      data = ByteBufferRange.wrap(buffer);

      // notify requests have been satisfied
        
      model.requestViewUpdate("Loaded buffer '" + name + "'",this);

      // return this
        
      return(this);
      }
    catch(Exception e)
      {
      Message.printError("Buffer",e,"Error while loading buffer '" + uri + "'");
      }
    return(this);
    }

  /**
   * Returns null without touching mimeType unless uri starts with "data:". Otherwise the mime type
   * is the text from index 5 up to the first ';' and the payload is everything after the last ','.
   * For example, "data:application/octet-stream;base64,AAAA" gives mime "application/octet-stream"
   * and payload "AAAA", while "data:,abc" keeps mime "" and string-decodes to three bytes.
   */
  static byte[] decodeDataUri(String uriIn, String label, MString mimeType)
    {
    byte[] buffer;

    String uri = uriIn;
    if (Strings.startsWith(uri,"data:"))
      {
      String mime = "";
      int end;

      // get mime type name, extract data offset, extract data string
      
      if ((end = Strings.indexOf(uri,";")) > 0) mime = Strings.substring(uri,5,end);
      mimeType.set(mime);
      end = Strings.lastIndexOf(uri,",");
      uri = Strings.substringFrom(uri,end+1);

      // check for base64 or string data format encoding

      boolean isBase64 = (Strings.indexOf(uriIn,";base64,") >= 0);

      // The base64 marker is searched for in the original uri, since uri now holds only the
      // payload.
      if (isBase64)
        {
        // base64 decode 

        buffer = Numbers.decodeBase64(uri);

        if (Model.DEBUG)
          Message.print("Buffer",label + " base64 decode size is " + buffer.length);
        }
      else
        {
        // string decode, the string data is one byte per character

        buffer = Strings.stringToBytes(uri,"ISO-8859-1");

        if (Model.DEBUG)
          Message.print("Buffer",label + " string decode size is " + buffer.length);
        }

      // decode data
      
      return(buffer);
      }
    else return(null);
    }

  /**
   * initialize definition
   */
  
  public void initialize()
    {
    // get byte length
    
    byteLength = Integer.parseInt(key.getChildValue("byteLength","0"));
    
    // get uri
    
    uri = key.getChildValue("uri","");
    
    // process buffer

    if (Model.DEBUG)
      Message.print("Buffer","Creating buffer '" + name + "'"
        + " size " + byteLength);

    // check for inline uri
    
    ByteBufferRange inlineBuffer;
    
    // An inline buffer is used as it is, without the byteLength check the other sources apply.
    if ((inlineBuffer = model.checkInlineBuffer(uri)) != null)
      {
      // inline buffer

      data = inlineBuffer;
        
      Message.print("Buffer","Found inline data buffer '" + uri + "'"
        + " size " + inlineBuffer.getBufferLength());
      return;
      }
    
    // handle data in the associated binary GLB file
    
    if (Strings.getLength(uri) == 0)
      {
      // check primary buffer
      
      if (index != 0)
        throw new RuntimeException("Buffer : Only the first buffer can refer"
          + " to GLB");

      // check GLB buffer length
      
      int chunkLength;
      
      // The GLB chunk at index 1 must be at least byteLength long, and no longer than maxLength,
      // which is computed from byteLength in groups of four bytes.
      if ((chunkLength = model.getGLB().getChunkLength(1)) < byteLength)
        throw new RuntimeException("Buffer : Expected at least chunk length "
          + byteLength + ", not " + chunkLength);

      int maxLength;
      
      maxLength = 4 * Numbers.countGroupsInt(byteLength,4);
        
      if (chunkLength > maxLength)
          throw new RuntimeException("Buffer : Expected at most chunk length "
            + maxLength + ", not " + chunkLength);

      // access chunk data
      
      data = model.getGLB().getChunkData(1);
      
      return;
      }
    
    // handle data encoded within the uri
      
    MString dataType = new MString(""); 
    byte buffer[];
      
    // A data URI must decode to exactly byteLength bytes, otherwise initialize throws.
    if ((buffer = decodeDataUri(uri,"Buffer " + name,dataType)) != null)
      {
      // find length

      if (buffer.length != byteLength)
        throw new RuntimeException("Buffer : Expected byte length " + byteLength
          + ", not " + buffer.length);

      // store as byte buffer

      data = ByteBufferRange.wrap(buffer);
      return;
      }
    
    // load buffer from file

    if (Model.DEBUG)
      Message.print("Buffer","Creating buffer '" + name + "'"
        + " size " + byteLength + " file '" + uri + "'");
    
    load(uri);
    }
  
  /**
   * Installs bytes that are already available, so the buffer reports data without initialize or a
   * file load.
   */
  final void setData(String uri, int byteLength, ByteBufferRange data)
    {
    this.uri = null;
    this.byteLength = byteLength;
    this.data = data;
    }
    
  public boolean isLoadingData()
    {
    if (data == null) return(true);
    return(false);
    }
  
  public String getURI()
    {
    return(uri);
    }
  
  public boolean hasData()
    {
    if (data != null) return(true);
    return(false);
    }
    
  public ByteBufferRange getData()
    {
    return(data);
    }
  }

/******************************************************************************\
|*                                   End                                      *|
\******************************************************************************/
