/*
 * A FileStore for a session whose names start with "/3DMapping/" and whose files live on storage
 * nodes. Each call strips the prefix, finds the session resource that holds the file, and sends a
 * list, info, read, delete or upload request with the access token of that resource's storage
 * space. Names that the ContextShare plugin reports as its own are handed to that plugin's store
 * first. Statistics of every access go to one global collector shared by all instances. Writing is
 * whole-file only, through a resumable part upload the storage node drives; copy, rename, modify
 * and streams for output are refused.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.session.request.GetFileInfoRequest;
import com.torvibex.mapping3d.session.request.GetFileInfoResponse;
import com.torvibex.mapping3d.session.request.ListFilesRequest;
import com.torvibex.mapping3d.session.request.ListFilesResponse;
import com.torvibex.mapping3d.session.request.ReadFilePartRequest;
import com.torvibex.mapping3d.session.request.ReadFilePartResponse;
import com.torvibex.mapping3d.session.request.ReadFilePartsRequest;
import com.torvibex.mapping3d.session.request.ReadFilePartsResponse;
import com.torvibex.mapping3d.session.upload.tool.DeleteFileRequest;
import com.torvibex.mapping3d.session.upload.tool.DeleteFileResponse;
import com.torvibex.mapping3d.session.upload.tool.UploadFilePartRequest;
import com.torvibex.mapping3d.session.upload.tool.UploadFilePartResponse;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The file store of a session. A file "/3DMapping/<resource file>" belongs to the session resource
 * whose data directory holds it, and is listed, read, uploaded and deleted with requests on that
 * resource's storage connection. Files of an open ContextShare resource go to that resource's store.
 */
final class SessionFileStore extends FileStore
{
    /**
     * All names this store serves carry this prefix; toRelative strips it by length.
     */
    private static final String PREFIX = "/3DMapping/";

    private Session session;


    SessionFileStore(Session session)
    {
        this.session = session;
    }


    /**
     * Static and global, so clearing affects every session's statistics.
     */
    static void resetStatistics()
    {
        SessionFileStatistics.GLOBAL.clearStatistics();
    }


    public final void printStatistics()
    {
        SessionFileStatistics.GLOBAL.printStatistics();
    }


    public final String getFileNamePrefix()
    {
        return PREFIX;
    }


    public final boolean acceptsFile(String fname)
    {
        // A ContextShare file is accepted even without the prefix.
        return fname.startsWith(PREFIX) || contextShareStore(fname) != null;
    }


    public final boolean isReadOnly()
    {
        return false;
    }


    private FileStore contextShareStore(String fname)
    {
        // The plugin's store that holds the file, or null; every public method checks this first.
        return this.session.getContextSharePlugin().hasResourceFile(fname);
    }


    // The file name relative to the store, e.g. "org-1/res-2/data/a.opc"
    private static String toRelative(String fname)
    {
        // Backslashes become slashes before the prefix is cut off, so "\3DMapping\org-1\a.opc"
        // also gives "org-1/a.opc". The name must start with the 11-character prefix.
        return fname.replace("\\", "/").substring(PREFIX.length());
    }


    private Resource findResource(String relname)
    {
        return this.session.findResourceOfFile(relname);
    }


    // The access token of the storage space of the resource (hybrid spaces have their own login)
    private String getToken(Resource resource) throws Exception
    {
        StorageSpace space = this.session.getStorageSpaces().findById(resource.storage_spaceId);
        // A resource whose space is not in the session's list uses the session's own login.
        return ((space == null) ? this.session.getLogin() : this.session.getStorageSpaceLogin(space)).getAccessToken();
    }


    private I_DataObject process(Resource resource, I_DataObject request)
    {
        try
        {
            I_DataObject response = this.session.process(resource, request);
            // A null answer becomes an exception, so callers can cast the response without a null
            // check.
            if(response == null)
            {
                throw new RuntimeException("SessionFileStore : No response to " + request.getClass().getSimpleName() + " of resource " + resource.id);
            }
            return response;
        }
        catch(RuntimeException ex)
        {
            // Runtime exceptions pass through unchanged; only checked ones are wrapped.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("SessionFileStore : Error while processing " + request.getClass().getSimpleName(), ex);
        }
    }


    private String[] list(String dname, boolean children)
    {
        FileStore store = contextShareStore(dname);
        if(store != null)
        {
            return children ? store.listChildren(dname) : store.listFiles(dname);
        }
        String relname = toRelative(dname);
        // Logged before the resource lookup, so listings of unknown resources are counted too.
        SessionFileStatistics.GLOBAL.logListFiles(relname);
        Resource resource = findResource(relname);
        if(resource == null)
        {
            // A directory that belongs to no resource lists as empty rather than failing.
            return new String[0];
        }
        try
        {
            ListFilesResponse response = (ListFilesResponse) process(resource, new ListFilesRequest(getToken(resource),
                this.session.getWorkspaceId(), resource.id, relname, children));
            String[] names = response.getFileNames();
            if(names == null)
            {
                return new String[0];
            }
            // The node answers with relative names; the prefix is added back in place so the names
            // fit this store again.
            for(int i = 0; i < names.length; i++)
            {
                names[i] = PREFIX + names[i];
            }
            return names;
        }
        catch(RuntimeException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("SessionFileStore : Error while listing '" + dname + "'", ex);
        }
    }


    public final String[] listFiles(String dname)
    {
        return list(dname, false);
    }


    public final String[] listChildren(String dirname)
    {
        return list(dirname, true);
    }


    // The file info, or null when no session resource holds the file
    private GetFileInfoResponse getInfo(String relname)
    {
        Resource resource = findResource(relname);
        if(resource == null)
        {
            return null;
        }
        try
        {
            return (GetFileInfoResponse) process(resource, new GetFileInfoRequest(getToken(resource),
                this.session.getWorkspaceId(), resource.id, relname));
        }
        catch(RuntimeException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("SessionFileStore : Error while getting the info of '" + relname + "'", ex);
        }
    }


    public final boolean fileExists(String fname)
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.fileExists(fname);
        }
        SessionFileStatistics.GLOBAL.logFileExists(toRelative(fname));
        // A file of an unknown resource counts as missing.
        GetFileInfoResponse info = getInfo(toRelative(fname));
        return (info != null) && info.getExists();
    }


    public final long getFileLength(String fname)
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.getFileLength(fname);
        }
        SessionFileStatistics.GLOBAL.logFileLength(toRelative(fname));
        GetFileInfoResponse info = getInfo(toRelative(fname));
        // 0 stands for both an unknown resource and no info.
        return (info == null) ? 0L : info.getLength();
    }


    public final long getFileLastModified(String fname)
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.getFileLastModified(fname);
        }
        SessionFileStatistics.GLOBAL.logFileLastModified(toRelative(fname));
        GetFileInfoResponse info = getInfo(toRelative(fname));
        return (info == null) ? 0L : info.getLastModified();
    }


    /**
     * A length of -1 reads up to the end of the file. Returns null when the file cannot be read.
     */
    public final byte[] readFilePart(String fname, long off, int len) throws Exception
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.readFilePart(fname, off, len);
        }
        String relname = toRelative(fname);
        Resource resource = findResource(relname);
        if(resource == null)
        {
            // null covers both an unknown resource and a missing file.
            return null;
        }
        ReadFilePartResponse response = (ReadFilePartResponse) process(resource, new ReadFilePartRequest(getToken(resource),
            this.session.getWorkspaceId(), resource.id, relname, off, len));
        if(response.getExists() == false)
        {
            return null;
        }
        // Statistics count only reads of files that exist.
        SessionFileStatistics.GLOBAL.logReadAccess(relname, response.getContentLength(), 1, 1);
        return response.getContent();
    }


    public final byte[] readFile(String fname) throws Exception
    {
        return readFilePart(fname, 0L, -1);
    }


    /**
     * Parts of one session resource are read with one request, other parts one by one.
     */
    public final FilePart[] readFileParts(FilePart[] fparts) throws Exception
    {
        // The first part decides the candidate resource; an empty array or a ContextShare file
        // leaves none.
        Resource resource = (fparts.length == 0 || contextShareStore(fparts[0].getFileName()) != null) ? null
            : findResource(toRelative(fparts[0].getFileName()));
        FilePart[] parts = new FilePart[fparts.length];
        for(int i = 0; (resource != null) && (i < fparts.length); i++)
        {
            // Every part must be a session file of the same resource; the first mismatch drops the
            // batch.
            if((contextShareStore(fparts[i].getFileName()) != null) || (findResource(toRelative(fparts[i].getFileName())) != resource))
            {
                resource = null;
                break;
            }
            // The request carries relative names; if the batch is dropped this half-filled array
            // is simply discarded.
            parts[i] = new FilePart(toRelative(fparts[i].getFileName()), fparts[i].getFileLength(), fparts[i].getOffset(), fparts[i].getLength(), null);
        }
        if(resource == null)
        {
            // Without one common resource the base FileStore implementation handles the parts.
            return super.readFileParts(fparts);
        }
        ReadFilePartsResponse response = (ReadFilePartsResponse) process(resource, new ReadFilePartsRequest(getToken(resource),
            this.session.getWorkspaceId(), resource.id, parts));
        FilePart[] read = response.getParts();
        // Results are matched to requests by position, so the counts must agree.
        if(read.length != fparts.length)
        {
            throw new RuntimeException("SessionFileStore : Read " + read.length + " of " + fparts.length + " file parts");
        }
        for(int i = 0; i < read.length; i++)
        {
            byte[] content = read[i].getContent();
            SessionFileStatistics.GLOBAL.logReadAccess(parts[i].getFileName(), (content == null) ? 0 : content.length, 1, 1);
            // Rebuilt with the caller's full name, length and offset; content is the node's and
            // may be null.
            read[i] = new FilePart(fparts[i].getFileName(), fparts[i].getFileLength(), fparts[i].getOffset(), fparts[i].getLength(), content);
        }
        return read;
    }


    public final boolean deleteFile(String fname) throws Exception
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.deleteFile(fname);
        }
        String relname = toRelative(fname);
        Resource resource = findResource(relname);
        if(resource == null)
        {
            return false;
        }
        // Unlike the other requests, deletion carries no workspace id.
        DeleteFileResponse response = (DeleteFileResponse) process(resource, new DeleteFileRequest(getToken(resource), resource.id, relname));
        if(response.getStatus() != DeleteFileResponse.STATUS_OK)
        {
            Message.print("SessionFileStore", "Failed to delete file '" + relname + "' (" + response.getStatusDescription() + ")");
        }
        return response.getStatus() == DeleteFileResponse.STATUS_OK;
    }


    /**
     * Starts or resumes the upload of a file of a session resource: the storage node tells which
     * parts it already has.
     */
    public final PartialFile writePartialFile(String fname, long len) throws Exception
    {
        FileStore store = contextShareStore(fname);
        if(store != null)
        {
            return store.writePartialFile(fname, len);
        }
        String relname = toRelative(fname);
        Resource resource = findResource(relname);
        if(resource == null)
        {
            // Unlike reads, which give null, writing a file that no resource holds throws.
            throw new RuntimeException("SessionFileStore : No session resource holds the file '" + relname + "'");
        }
        String token = getToken(resource);
        // Sent without content, this asks the node where the upload stands; the answer sets the
        // part size and resume point.
        UploadFilePartResponse response = (UploadFilePartResponse) process(resource,
            new UploadFilePartRequest(token, resource.id, relname, len, 0L, null));
        return new SessionPartialFile(resource, token, relname, len, response);
    }


    public final void writeFile(String fname, byte[] data) throws Exception
    {
        // The whole file is in memory; writeWhole sends only the parts the node still lacks.
        PartialFile file = writePartialFile(fname, data.length);
        file.writeWhole(data);
    }


    public final void writeFileStream(String fname, InputStream ins, boolean close) throws Exception
    {
        // The stream is read to its end before it is closed.
        byte[] data = ins.readAllBytes();
        if(close)
        {
            ins.close();
        }
        writeFile(fname, data);
    }


    public final InputStream openInputStream(String fname) throws Exception
    {
        byte[] data = readFile(fname);
        if(data == null)
        {
            // Reading fails loudly here, while readFile itself returns null.
            throw new RuntimeException("SessionFileStore : Cannot read file '" + fname + "'");
        }
        return new ByteArrayInputStream(data);
    }


    public final BufferedReader readTextFile(String fname) throws Exception
    {
        return new BufferedReader(new InputStreamReader(openInputStream(fname), StandardCharsets.UTF_8));
    }


    public final boolean canModifyFile(String fname) throws Exception
    {
        // Always false, in line with the modifying methods below that always throw.
        return false;
    }


    public final void setFileLength(String fname, long len) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Cannot change the length of session file '" + fname + "'");
    }


    public final boolean copyFile(String fname, String nfname) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Cannot copy session file '" + fname + "'");
    }


    public final boolean renameFile(String fname, String nfname) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Cannot rename session file '" + fname + "'");
    }


    public final void modifyFile(String fname, long off, byte[] data, int pos, int len) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Cannot modify session file '" + fname + "'");
    }


    public final OutputStream openOutputStream(String fname) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Session file '" + fname + "' is written with writeFile only");
    }


    public final BufferedWriter writeTextFile(String fname) throws Exception
    {
        throw new RuntimeException("SessionFileStore : Session file '" + fname + "' is written with writeFile only");
    }


    /**
     * A file upload on the storage node. The node writes the parts in order and joins them when the
     * last one arrives; each answer gives the next part it expects.
     */
    private final class SessionPartialFile extends PartialFile
    {
        /**
         * The resource and token of the first request, reused for every part.
         */
        private Resource resource;
        private String token;
        /**
         * Set only when the node reports DONE.
         */
        private boolean complete;
        /**
         * Index of the last part the node holds; −1 when nothing is stored yet.
         */
        private int lastPartIndex;


        SessionPartialFile(Resource resource, String token, String relname, long fileSize, UploadFilePartResponse response)
        {
            // The part size is the length of a next part that is not the last one; otherwise any size
            // that puts the next part's offset on a part boundary.
            super(relname, fileSize, partSizeOf(fileSize, response), PartialFile.getFilePartCount(fileSize, partSizeOf(fileSize, response)));
            this.resource = resource;
            this.token = token;
            update(response, -1);
        }


        /**
         * Example of a resume: size 2500 with PROCEED at offset 2000, size 500. Since 2000 + 500
         * is not below 2500, the second test gives partSize 2000, so offset 2000 is the start of
         * part 1.
         */
        private static int partSizeOf(long fileSize, UploadFilePartResponse response)
        {
            if((response.getStatus() == UploadFilePartResponse.STATUS_PROCEED) && (response.getPartOffset() + response.getPartSize() < fileSize))
            {
                return response.getPartSize();
            }
            if((response.getStatus() == UploadFilePartResponse.STATUS_PROCEED) && (response.getPartOffset() > 0L))
            {
                return (int) response.getPartOffset();
            }
            // For DONE, or a single part from offset 0: one part of the whole file, capped to int
            // and at least 1, so an empty file still has a non-zero size.
            return (int) Math.max(1L, Math.min(fileSize, Integer.MAX_VALUE));
        }


        private void update(UploadFilePartResponse response, int partIndex)
        {
            if(response.getStatus() == UploadFilePartResponse.STATUS_DONE)
            {
                this.complete = true;
                // DONE marks every part as stored.
                this.lastPartIndex = this.partCount - 1;
            }
            else if(response.getStatus() == UploadFilePartResponse.STATUS_PROCEED)
            {
                // Example: offset 3000 with partSize 1000 gives 2, since parts 0 to 2 are stored.
                // The constructor passes partIndex −1, so this check cannot throw there.
                this.lastPartIndex = (int) (response.getPartOffset() / this.partSize) - 1;
                // If the node asks again for the part just sent, or an earlier one, that part was
                // not taken.
                if(this.lastPartIndex < partIndex)
                {
                    throw new RuntimeException("SessionFileStore : The storage node did not take part " + (partIndex + 1) + " of '" + this.fileName + "'");
                }
            }
            else
            {
                // Any other status, including one on the first request, ends the upload with an
                // exception.
                throw new RuntimeException("SessionFileStore : Upload of '" + this.fileName + "' refused with status " + response.getStatus());
            }
        }


        public final boolean isComplete()
        {
            return this.complete;
        }


        public final int getLastPartIndex()
        {
            return this.lastPartIndex;
        }


        public final void writePart(int partIndex, long filePos, byte[] filePart) throws Exception
        {
            UploadFilePartResponse response = (UploadFilePartResponse) process(this.resource,
                new UploadFilePartRequest(this.token, this.resource.id, this.fileName, this.fileSize, filePos, filePart));
            // Logged before the answer is checked, so a refused part is still counted.
            SessionFileStatistics.GLOBAL.logWriteAccess(this.fileName, filePart.length, 1, 1);
            update(response, partIndex);
        }


        public final void writeWhole(byte[] buffer) throws Exception
        {
            // Resumes after the last stored part and stops as soon as the node reports DONE.
            for(int part = this.lastPartIndex + 1; (part < this.partCount) && !this.complete; part++)
            {
                long offset = (long) part * this.partSize;
                // getFilePartSize gives the size of this part, so the last one may be shorter.
                byte[] content = new byte[PartialFile.getFilePartSize(this.fileSize, this.partSize, part)];
                // The buffer must hold the whole file; parts are cut from it at their offsets.
                System.arraycopy(buffer, (int) offset, content, 0, content.length);
                writePart(part, offset, content);
            }
        }


        /**
         * The storage node joins the parts itself when the last one arrives.
         */
        public final void joinParts()
        {
            if(!this.complete)
            {
                // Only checks the state, since the node joins the parts itself; an upload that
                // never reached DONE throws here.
                throw new RuntimeException("SessionFileStore : Upload of '" + this.fileName + "' ended at part " + (this.lastPartIndex + 1) + " of " + this.partCount);
            }
        }


        public final boolean getDirectUploadProperties(Properties fileProps)
        {
            // Always false; these files have no direct upload properties.
            return false;
        }
    }
}
