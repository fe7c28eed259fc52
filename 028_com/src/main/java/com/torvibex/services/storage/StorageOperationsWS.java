/*
 * Serves the same storage queries over a websocket, where each request is an XML text message and
 * each answer is one little-endian binary frame. acceptsConnection hands out this one object for
 * every matching connection, so the read statistics in requestCount, readSizeBins and
 * totalBytesRead accumulate across all connections. onTextMessage parses the message, takes
 * RequestId and RequestType, resolves FileName below fileRoot and builds a frame that starts with
 * the 4-byte tag "OSS1", the echoed request id and a response code; ReadFilePart is handed to
 * buildReadFilePartResponse. Failures are logged and get no reply, while the connection stays
 * open.
 */
package com.torvibex.services.storage;

import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnection;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnectionContext;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSOperation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the websocket operations for the storage service.
 * 
 */
final class StorageOperationsWS implements WSConnection,WSOperation
{
    private String serviceName;
    private String fileRoot;

    private int requestCount;
    /**
     * Bin k counts reads whose byte length has bit length k, that is lengths from 2^(k-1) to
     * 2^k-1, with bin 0 for empty reads; lengths of 2^23 bytes or more fall past the last bin and
     * are not counted.
     */
    private int[] readSizeBins;
    private long totalBytesRead;
    
    /**
     * Constructor.
     */
    StorageOperationsWS(String serviceName,String fileRoot)
    {
        this.serviceName = serviceName;
        this.fileRoot = fileRoot;
        this.requestCount = 0;
        this.readSizeBins = new int[24];
        this.totalBytesRead = 0;
    }

    // ************************************************
    // Methods of the WSConnection interface.
    // ************************************************
    
    @Override
    public final void onClose(int statusCode,String statusString)
    {
        
    }

	@Override
	public final ArrayList<ByteBuffer> onError(Exception ex,MBoolean closeConnection)
	{
    	// Keeping the connection open lets later requests on it still be served; returning null
    	// sends no reply.
    	closeConnection.set(false);
    	Message.printError("StorageOperationsWS",ex,"Error while processing websocket");
    	return null;
	}
    
    /**
     * Returns the full file name for a requested name, or null if it lies outside the file root.
     */
    private String resolveFileName(String name)
    {
        try
        {
            Path base = Paths.get(fileRoot).toAbsolutePath().normalize();
            Path target = Paths.get(fileRoot+name).toAbsolutePath().normalize();
            return target.startsWith(base)?fileRoot+name:null;
        }
        catch (InvalidPathException e)
        {
            return null;
        }
    }

    private ArrayList<ByteBuffer> buildReadFilePartResponse(Element docElement,int requestId) throws Exception
    {
    	byte[] buffer = null;
    	int contentLength;
    	String fileName;
    	long fileOffset;
    	boolean fileExists;
    	ArrayList<ByteBuffer> arrayList;
    	ByteBuffer buf;
    	
        fileName = resolveFileName(XMLDocuments.getChildValue(docElement,"FileName",""));
        fileOffset = Long.parseLong(XMLDocuments.getChildValue(docElement,"FileOffset","0"));
        contentLength = Integer.parseInt(XMLDocuments.getChildValue(docElement,"ContentLength","0"));
        // -1 asks for the whole file, and the length is fetched only when the name resolved; for a
        // missing file no read is made at all.
        if (fileName!=null && contentLength==-1) contentLength = (int)FileSystem.getFileLength(fileName);
        fileExists = fileName!=null && FileSystem.fileExists(fileName);
        if (fileExists) buffer = FileSystem.readFilePart(fileName,fileOffset,contentLength);
        // The payload is never null past this point, so a missing file yields exists flag 0 and
        // payload length 0.
        if (buffer==null) buffer = new byte[0];
        // Statistics of the size of the requests.
        if (buffer.length>=0)
        {
        	int i,k;
            
            totalBytesRead += buffer.length;
        	k = 0;
        	// k ends as the bit length of the payload size: 1000 is halved ten times before
        	// reaching 0, so bin 10, covering 512 to 1023 bytes, is incremented.
        	i = buffer.length;
        	while (i>0)
        	{
        		k++;
        		i >>= 1;
        	}
        	if (k<readSizeBins.length) readSizeBins[k]++;
        }
        // Only read requests are counted, so the average printed below is bytes per read.
        requestCount++;
        // Every thousandth read prints the totals; nothing is reset, so they cover all reads since
        // construction.
        if ((requestCount%1000)==0)
        {
        	Message.print("StorageOperationsWS","Read-size statistics of websocket storage service:");
        	Message.print("StorageOperationsWS","Read request count: "+requestCount);
        	Message.print("StorageOperationsWS","Read request size: "+Strings.bytesToString(totalBytesRead));
        	Message.print("StorageOperationsWS","Read request average size: "+totalBytesRead/requestCount);
        	for (int i=0,k=1;i<readSizeBins.length;i++,k<<=1)
        	{
        		int r;
        		
        		// k is 2^i, the upper bound of bin i, so r estimates the bin's volume in MB from
        		// above: 2048 reads in bin 10 give 2048*1024>>20 = 2. The long cast keeps the
        		// product from overflowing int.
        		r = (int)(((long)readSizeBins[i]*k)>>20);
            	Message.print("StorageOperationsWS","Bin "+k+": "+readSizeBins[i]+" ("+r+" MB)");
        	}
        }
        // Build the response byte buffer.
        buf = ByteBuffer.allocate(4+4+4+4+4+buffer.length);
        // Frame layout: the 4 tag bytes, then little-endian ints for request id, response code
        // 103, exists flag and payload length, then the payload, which is 20 bytes plus the data
        // and matches the allocation above.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte)"OSS1".charAt(0));
        buf.put((byte)"OSS1".charAt(1));
        buf.put((byte)"OSS1".charAt(2));
        buf.put((byte)"OSS1".charAt(3));
        buf.putInt(requestId);
        buf.putInt(103);
        buf.putInt(fileExists?1:0);
        buf.putInt(buffer.length);
        buf.put(buffer,0,buffer.length);
        // Rewinding puts the position back at 0, so the whole frame, up to the limit set by the
        // allocation, is what gets sent.
        buf.rewind();
        arrayList = new ArrayList<>();
        arrayList.add(buf);
        return arrayList;
    }
    
	@Override
	public final ArrayList<ByteBuffer> onTextMessage(String message,MBoolean closeConnection)
	{
		Document doc;
		Element docElement;
		String type;
		String[] list;
		ByteBuffer buf;
		int requestId,listSize;
		ArrayList<ByteBuffer> arrayList;
		long fileLength,lastModified;
		boolean fileExists;
		String fileName;
		
    	// Set before parsing so that even a message that fails leaves the connection open.
    	closeConnection.set(false);
		try
		{
            doc = XMLDocuments.readDocumentText(message,false);
            docElement = doc.getDocumentElement();
            // A missing RequestId becomes 0; the id is echoed in every reply frame.
            requestId = Integer.parseInt(XMLDocuments.getChildValue(docElement,"RequestId","0"));
			type = XMLDocuments.getChildValue(docElement,"RequestType","");
			if (type.equals("ListFiles"))
			{
				// Send the list of file names in a folder.
	            fileName = resolveFileName(XMLDocuments.getChildValue(docElement,"FileName",""));
	            // An unresolvable name or a null listing sends a count of 0 names rather than an
	            // error.
	            if (fileName==null || (list = FileSystem.listFiles(fileName))==null){ list=new String[0]; }
	            listSize = 0;
	            // Each name costs a 4-byte length plus 2 bytes per char, so "a.txt" takes 4+10 =
	            // 14 bytes; the 16 fixed bytes hold tag, id, code and count.
	            for (int i=0;i<list.length;i++) listSize += 4+2*list[i].length();
	        	buf = ByteBuffer.allocate(4+4+4+4+listSize);
	        	buf.order(ByteOrder.LITTLE_ENDIAN);
	        	buf.put((byte)"OSS1".charAt(0));
	        	buf.put((byte)"OSS1".charAt(1));
	        	buf.put((byte)"OSS1".charAt(2));
	        	buf.put((byte)"OSS1".charAt(3));
	        	buf.putInt(requestId);
	        	buf.putInt(101);
	        	buf.putInt(list.length);
	        	for (int i=0;i<list.length;i++)
	        	{
	        		String fname;
	        		
	        		fname = list[i];
	        		buf.putInt(fname.length());
	        		// Names go out as UTF-16 chars in little-endian order, and the length field
	        		// counts chars, not bytes.
	        		for (int j=0;j<fname.length();j++) buf.putChar(fname.charAt(j));
	        	}
	        	buf.rewind();
		        arrayList = new ArrayList<ByteBuffer>();
		        arrayList.add(buf);
		        return arrayList;
			}
			else if (type.equals("GetFileInfo"))
			{
				// Send whether the file exists, its length and its last modified date.
	            fileName = resolveFileName(XMLDocuments.getChildValue(docElement,"FileName",""));
	            fileExists = fileName!=null && FileSystem.fileExists(fileName);
	            // Length and date are queried whenever the name resolved, whatever the exists flag
	            // says; an unresolved name sends 0 for both.
	            fileLength = (fileName!=null)?FileSystem.getFileLength(fileName):0;
	            lastModified = (fileName!=null)?FileSystem.getFileLastModified(fileName):0;
	        	// 32 bytes: 16 for tag, id, code and flag, then two 8-byte longs.
	        	buf = ByteBuffer.allocate(4+4+4+4+4+8+8);
	        	buf.order(ByteOrder.LITTLE_ENDIAN);
	        	buf.put((byte)"OSS1".charAt(0));
	        	buf.put((byte)"OSS1".charAt(1));
	        	buf.put((byte)"OSS1".charAt(2));
	        	buf.put((byte)"OSS1".charAt(3));
	        	buf.putInt(requestId);
	        	buf.putInt(102);
	        	buf.putInt(fileExists?1:0);
	        	buf.putLong(fileLength);
	        	buf.putLong(lastModified);
	        	buf.rewind();
		        arrayList = new ArrayList<ByteBuffer>();
		        arrayList.add(buf);
		        return arrayList;
			}
			else if (type.equals("ReadFilePart")) return buildReadFilePartResponse(docElement,requestId);
			else
			{
				// Unknown types are logged with their request id and get no reply.
				Message.printError("StorageOperationsWS","Invalid storage request type '"+type+"' (requestid "+requestId+")");
				return null;
			}
		}
		catch (Exception e)
		{
        	// Any parse or file error, including bad XML or a non-numeric id, is logged and the
        	// message is dropped without a reply.
        	Message.printError("StorageOperationsWS",e,"Error while processing message");
        	return null;
		}
	}

	@Override
	public final ArrayList<ByteBuffer> onBinaryMessage(ByteBuffer buffer,MBoolean closeConnection)
	{
    	// Binary messages are not a request format here; they are ignored and get no reply.
    	closeConnection.set(false);
    	return null;
	}
	
    // ************************************************
    // Methods of the WSOperation interface.
    // ************************************************

	@Override
	public final WSConnection acceptsConnection(String queryString,Properties headerProperties,byte[] headerBytes,WSConnectionContext context)
	{
		// Only accept storage websocket connections that do not name a storage space.
		if (!queryString.contains("Service=StorageWS")) return null;
		// Both checks are plain substring tests on the raw query string; a match returns this
		// shared instance, so no state is kept per connection.
		if (queryString.contains("StorageSpace=")) return null;
		return this;
	}
}
