/*
 * Serves read-only file queries over plain HTTP for one named storage service: listing a folder,
 * checking existence, reading a file's length or last-modified time, and reading a byte range. The
 * server first calls acceptsRequest, which claims a request only when its "service" query
 * parameter equals serviceName and the request name is one of the five handled here;
 * processRequest then dispatches on that same name. Every requested name passes through
 * resolveFileName, which keeps access below fileRoot. Metadata answers are small XML documents
 * written by sendDocumentResponse, ReadFilePart writes raw bytes with its own header, and every
 * response closes the connection.
 */
package com.torvibex.services.storage;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the HTTP operations for the storage service.
 * 
 */
final class StorageOperationsHTTP implements HTTPOperation
{
    private static final ParameterDefinition serviceParameter = new ParameterDefinition("service",false,"");
    private static final ParameterDefinition fileParameter = new ParameterDefinition("file",false,"");
    private static final ParameterDefinition fileOffsetParameter = new ParameterDefinition("fileoffset",false,"");
    private static final ParameterDefinition contentLengthParameter = new ParameterDefinition("contentlength",false,"");
    
    /**
     * Both are set once by the constructor; serviceName must equal the "service" query parameter,
     * and fileRoot is the string every requested name is appended to.
     */
    private String serviceName;
    private String fileRoot;
    
    /**
     * Constructor.
     */
    StorageOperationsHTTP(String serviceName,String fileRoot)
    {
        this.serviceName = serviceName;
        this.fileRoot = fileRoot;
    }

    // ************************************************
    // Methods of the HTTPOperation interface.
    // ************************************************
    
    @Override
    public final String getName()
    {
        // The name is the same for every instance; instances are told apart by serviceName in
        // acceptsRequest.
        return "Storage";
    }

    /**
     * Returns the full file name for a requested name, or null if it lies outside the file root.
     */
    private String resolveFileName(String name)
    {
        try
        {
            // Both paths are made absolute and normalized so ".." segments collapse before the
            // comparison: with root "/data/store/" the name "../etc/x" normalizes to
            // "/data/etc/x", which does not start with "/data/store", so null is returned.
            Path base = Paths.get(fileRoot).toAbsolutePath().normalize();
            Path target = Paths.get(fileRoot+name).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, not characters. On success the
            // un-normalized string is returned, so callers get the root plus the name exactly as
            // sent.
            return target.startsWith(base)?fileRoot+name:null;
        }
        catch (InvalidPathException e)
        {
            // A name that cannot be parsed as a path is treated like one outside the root, so each
            // caller answers as if the file were missing.
            return null;
        }
    }

    @Override
    public final boolean acceptsRequest(RequestHeaderReader headerReader,HTTPQuery query,String request) throws Exception
    {
        String serviceNameCandidate;
        
        // A missing service parameter, or one naming a different storage instance, returns false
        // so another registered operation can take the request.
        if ((serviceNameCandidate = query.getParameterValue(serviceParameter))==null) return false;
        if (!serviceNameCandidate.equals(this.serviceName)) return false;
        // These names must stay in step with the branches of processRequest, which throws for any
        // name it does not handle.
        if (request.equals("ListFiles")) return true;
        if (request.equals("FileExists")) return true;
        if (request.equals("GetFileLength")) return true;
        if (request.equals("GetFileLastModified")) return true;
        if (request.equals("ReadFilePart")) return true;
        return false;
    }
    
    /**
     * Produces a response document.
     */
    private static void sendDocumentResponse(int status,Document d,OutputStream os) throws Exception
    {
        int size = 0;
        byte[] buffer = null;
        BufferOutputStream bos;
        
        // A null document gives an empty body with Content-Length 0; the 404 answers rely on this.
        if (d!=null)
        {
            // The document is serialized into memory first because the header, which is written
            // before the body, needs its exact byte count.
            bos = new BufferOutputStream(4096);
            XMLDocuments.writeDocument(d,bos,false);
            buffer = bos.getBuffer();
            size = bos.getSize();
        }
        // Send the response header.
        ResponseHeaderWriter headerWriter = new ResponseHeaderWriter(HTTPVersion.V1_1,status);
        headerWriter.addHeaderLine("Server","Orbit Server");
        headerWriter.addHeaderLine("Date",HTTPMessage.getHTTPDate());
        headerWriter.addHeaderLine("Content-Length",""+size);
        headerWriter.addHeaderLine("Content-Type","text/xml");
        headerWriter.addHeaderLine("Cache-Control","private");
        headerWriter.addHeaderLine("Connection","close");
        CORSUtil.addDefaultHeaders(headerWriter);
        headerWriter.write(os);
        // Send the response content.
        Message.print("StorageOperationsHTTP","Sending response document ("+size+" bytes)"+", status "+status);
        // Only the first size bytes are written, since the backing array may be larger than the
        // serialized data.
        if (buffer!=null) os.write(buffer,0,size);
    }

    @Override
    public final void processRequest(RequestHeaderReader headerReader,HTTPQuery query,String request,InputStream is,OutputStream os) throws Exception
    {
        String fileName;
        String[] list;
        Document listDoc,getFileInfoDoc;
        Element docElement;
        long fileLength,lastModified;
        byte[] buffer;
        int contentLength;
        boolean fileExists;
        
        if (request.equals("ListFiles"))
        {
            // Send the list of file names in a folder.
            fileName = resolveFileName(query.getParameterValue(fileParameter));
            // An unresolvable name and a null listing both become an empty list, so the client
            // always gets a 200 with a possibly empty listFiles element.
            if (fileName==null || (list = FileSystem.listFiles(fileName))==null){ list=new String[0]; }
            listDoc = XMLDocuments.newDocument();
            docElement = XMLDocuments.appendElement(listDoc,"listFiles",null);            
            for (String name:list){ XMLDocuments.appendElement(docElement,"file",name); }
            sendDocumentResponse(200,listDoc,os);            
            return;
        }
        if (request.equals("FileExists"))
        {
            // Send a document with an 'exists' element stating if the file exists or not.
            fileName = resolveFileName(query.getParameterValue(fileParameter));
            // A name outside the root reports false rather than an error, the same as a missing
            // file.
            fileExists = fileName!=null && FileSystem.fileExists(fileName);
            getFileInfoDoc = XMLDocuments.newDocument();
            docElement = XMLDocuments.appendElement(getFileInfoDoc,"fileExists",null);
            XMLDocuments.appendElement(docElement,"exists",""+fileExists);
            sendDocumentResponse(200,getFileInfoDoc,os);
            return;
        }
        else if (request.equals("GetFileLength"))
        {
            // Send a document with a 'length' element giving the length of the file.
            fileName = resolveFileName(query.getParameterValue(fileParameter));
            // A name outside the root and a missing file both answer 404 with an empty body.
            if (fileName==null || !FileSystem.fileExists(fileName))
            {
                sendDocumentResponse(404,null,os);
                return;
            }
            fileLength = FileSystem.getFileLength(fileName);
            getFileInfoDoc = XMLDocuments.newDocument();
            docElement = XMLDocuments.appendElement(getFileInfoDoc,"getFileLength",null);
            XMLDocuments.appendElement(docElement,"length",""+fileLength);
            sendDocumentResponse(200,getFileInfoDoc,os);            
            return;
        }
        else if (request.equals("GetFileLastModified"))
        {
            // Send a document with a 'lastmodified' element giving the last modified date of the file.
            fileName = resolveFileName(query.getParameterValue(fileParameter));
            if (fileName==null || !FileSystem.fileExists(fileName))
            {
                sendDocumentResponse(404,null,os);
                return;
            }
            lastModified = FileSystem.getFileLastModified(fileName);
            getFileInfoDoc = XMLDocuments.newDocument();
            docElement = XMLDocuments.appendElement(getFileInfoDoc,"getFileLastModified",null);
            XMLDocuments.appendElement(docElement,"lastmodified",""+lastModified);
            sendDocumentResponse(200,getFileInfoDoc,os);            
            return;
        }
        else if (request.equals("ReadFilePart"))
        {
            // Send the bytes of the file. The slice to read is given in the parameters "fileoffset" and "contentlength".
            fileName = resolveFileName(query.getParameterValue(fileParameter));
            // fileLength holds the read offset here, not a length. Offset and count are parsed
            // before the existence check, so a non-numeric value throws out of processRequest even
            // for a missing file.
            fileLength = Long.parseLong(query.getParameterValue(fileOffsetParameter));
            contentLength = Integer.parseInt(query.getParameterValue(contentLengthParameter));
            if (fileName==null || !FileSystem.fileExists(fileName))
            {
                sendDocumentResponse(404,null,os);
                return;
            }
            // A count of -1 asks for the whole file length, narrowed to int; with offset 0 this
            // reads the entire file.
            if (contentLength==-1) contentLength = (int)FileSystem.getFileLength(fileName);
            buffer = FileSystem.readFilePart(fileName,fileLength,contentLength);
            // Content-Length is taken from the returned array, not the requested count, so the
            // header always matches the bytes written below.
            contentLength = buffer.length;
            // Send the response header.
            ResponseHeaderWriter headerWriter = new ResponseHeaderWriter(HTTPVersion.V1_1,200);
            headerWriter.addHeaderLine("Server","Orbit Server");
            headerWriter.addHeaderLine("Date",HTTPMessage.getHTTPDate());
            headerWriter.addHeaderLine("Content-Length",""+contentLength);
            headerWriter.addHeaderLine("Content-Type","application/octet-stream");
            headerWriter.addHeaderLine("Cache-Control","private");
            headerWriter.addHeaderLine("Connection","close");
            CORSUtil.addDefaultHeaders(headerWriter);
            headerWriter.write(os);
            // Send the response content.
            Message.print("StorageOperationsHTTP","Sending response binary ("+contentLength+" bytes)");
            os.write(buffer,0,contentLength);
            return;
        }
        else throw new RuntimeException("StorageOperationsHTTP : Invalid request '"+request+"' for the storage service");
    }
}
