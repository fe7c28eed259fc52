package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Reading and writing of OVF files.
 */

public final class OVFFile
{

    /**
     * Turns end of stream (-1) into an exception, so a truncated file fails here instead of -1
     * being compared with the signature bytes.
     */
    private static int readByteOrThrow (ItemInput input) throws Exception
    {
        int b = input.read ();
        if (b < 0)
            throw new RuntimeException ("OVFFile : Unexpected end of stream");
        return b;
    }

    /**
     * Return the OVF version of specified file.
     * 
     * @param fileName OVF filename to analyze
     * 
     * @return The OVF version (1+).
     * 
     * @throws Exception Error while reading the file.
     */

    public static int getVersion (String fileName) throws Exception
    {
        // Only 6 bytes are needed: the 4 signature bytes plus the 2-byte version. The file is
        // released straight away.
        byte[] headerContent = FileSystem.readFilePart (fileName,0L,6);
        FileSystem.releaseFile (fileName);
        ItemInput input = new ByteArrayInput (headerContent,0,
            headerContent.length,fileName);
        String desc = input.getDescription ();
        int b0 = readByteOrThrow (input);
        int b1 = readByteOrThrow (input);
        int b2 = readByteOrThrow (input);
        int b3 = readByteOrThrow (input);
        // Signature bytes O, V, F, ! as written by OVFFile1.writeFile.
        if (b0!=79||b1!=86||b2!=70||b3!=33)
            throw new RuntimeException ("OVFFile : Resource '"+desc+
                "' is not an OVF stream !");
        //begin reading (and checking) OVF file
        short version = input.readShort ();
        // The version is stored as a 2-byte short and returned widened to int.
        return version; //version as defined in input stream
    }

    /**
     * Read an OVF resource stored in specified stream.
     * 
     * @param input Input stream.
     * 
     * @return Extracted geodata in a not-buffered collection of models.
     * 
     * @throws Exception Error while reading the stream.
     */

    public static Model[] readResource (ItemInput input) throws Exception
    {
        // Every version starts with the same 6 bytes: a 4-byte signature and a 2-byte version. A
        // version-specific header follows.
        String desc = input.getDescription ();
        //check OVF file header
        int b0 = readByteOrThrow (input);
        int b1 = readByteOrThrow (input);
        int b2 = readByteOrThrow (input);
        int b3 = readByteOrThrow (input);
        if (b0!=79||b1!=86||b2!=70||b3!=33)
            throw new RuntimeException ("OVFFile : Resource '"+desc+
                "' is not an OVF stream !");
        //begin reading (and checking) OVF file
        short version = input.readShort ();
        Message.print ("OVFFile","Reading OVF"+version+" '"+desc+"'");
        //read OVF file as specified by version
        Model[] models = null;
        // Versions 1 and 2 are read by OVFFile1 and OVFFile2. Versions 3 and 4 use separate reader
        // classes.
        if (version == 1) {
            OVFHeader1 header = OVFFile1.readHeader (desc,version,input);
            models = OVFFile1.readModels (header,input);
        }
        else if (version == 2) {
            OVFHeader2 header = OVFFile2.readHeader (desc,version,input);
            models = OVFFile2.readModels (header,input);
        }
        else if (version == 3) {
            OVFHeader3 header = OVFFileReader3.readHeader (desc,version,input);
            models = OVFFileReader3.readModels (header,input);
        }
        else if (version == 4) {
            OVFHeader4 header = OVFFileReader4.readHeader (desc,version,input);
            models = OVFFileReader4.readModels (header,input);
        }
        else {
            //error
            Message.printWarning ("OVFFile","Cannot read OVF file version "+
                version);
        }
        // For an unsupported version a warning is logged and null is returned, so callers must
        // handle null.
        return models;
    }

    /**
     * Read an OVF file.
     * 
     * @param fileName OVF file.
     * 
     * @return Extracted geodata in a not-buffered collection of models.
     * 
     * @throws Exception Error while reading the file.
     */

    public static Model[] readFile (String fileName) throws Exception
    {
        // A 16 KB buffer, since the whole file is read sequentially.
        InputStream inStream = new BufferedInputStream (FileSystem.
            openInputStream (fileName),16384);
        ItemInput input = new InputStreamWrapper (inStream,fileName);
        Model[] models = readResource (input);
        inStream.close ();
        return models;
    }

    /**
     * Read specified {@link ModelDefinition}s from an OVF file.
     * 
     * @param fileName OVF file.
     * 
     * @return Extracted definitions in array.
     * 
     * @throws Exception Error while reading the file.
     */

    public static ModelDefinition[] readModelDefinitions (String fileName)
        throws Exception
    {
        RandomAccessFileInput input = new RandomAccessFileInput (fileName);
        input.open ();
        //check OVF file header
        String desc = fileName;
        int b0 = readByteOrThrow (input);
        int b1 = readByteOrThrow (input);
        int b2 = readByteOrThrow (input);
        int b3 = readByteOrThrow (input);
        if (b0!=79||b1!=86||b2!=70||b3!=33)
            throw new RuntimeException ("OVFFile : File '"+desc+
                "' is not an OVF file !");
        //begin reading (and checking) OVF file
        short version = input.readShort ();
        Message.print ("OVFFile","Reading model-definitions of OVF"+version+
            " '"+desc+"'");
        //read model-definitions as specified by version
        ModelDefinition[] modelDefs = null;
        // Same dispatch as readResource, but only model definitions are read, through the
        // ModelReader classes.
        if (version == 1) {
            OVFHeader1 header = OVFFile1.readHeader (fileName,version,input);
            modelDefs = ModelReader1.readModelDefinitions (header,input);
        }
        else if (version == 2) {
            OVFHeader2 header = OVFFile2.readHeader (fileName,version,input);
            modelDefs = ModelReader2.readModelDefinitions (header,input);
        }
        else if (version == 3) {
            OVFHeader3 header = OVFFileReader3.readHeader (fileName,version,input);
            modelDefs = ModelReader3.readModelDefinitions (header,input);
        }
        else if (version == 4) {
            OVFHeader4 header = OVFFileReader4.readHeader (fileName,version,input);
            modelDefs = ModelReader4.readModelDefinitions (header,input);
        }
        else {
            //warning
            Message.printWarning ("OVFFile","Cannot read OVF file version "+
                version);
        }
        input.close ();
        // Null for an unsupported version, after the warning.
        return modelDefs;
    }

    /**
     * Read the header part of an OVF file.
     * 
     * @param fileName OVF file.
     * 
     * @return Headers of the described file as an {@link OVFHeader4},
     * {@link OVFHeader3} or {@link OVFHeader2} object.
     * 
     * @throws Exception Error while reading the file.
     */

    public static OVFHeader2 readHeader (String fileName) throws Exception
    {
        // A small 128-byte buffer is enough because only the header is read.
        InputStream inStream = new BufferedInputStream (
            FileSystem.openInputStream (fileName),128);
        ItemInput input = new InputStreamWrapper (inStream,fileName);
        //check OVF file header
        String desc = fileName;
        int b0 = readByteOrThrow (input);
        int b1 = readByteOrThrow (input);
        int b2 = readByteOrThrow (input);
        int b3 = readByteOrThrow (input);
        if (b0!=79||b1!=86||b2!=70||b3!=33)
        {
            // Closed before throwing so a file with a bad signature is not left open.
            inStream.close ();
            throw new RuntimeException ("OVFFile : File '"+desc+" is not an OVF file !");
        }
        //begin reading OVF file
        //read version
        short version = input.readShort ();
        //read header as specified by version
        OVFHeader2 header = null;
        // Headers 3 and 4 are assignable to OVFHeader2. Version 1 and unknown versions leave
        // header null.
        if (version == 4) 
        {
            header = OVFFileReader4.readHeader (
                fileName,version,input);
        }
        else if (version == 3)
        {
            header = OVFFileReader3.readHeader (
                fileName,version,input);
        }
        else if (version == 2)
        {
            header = OVFFile2.readHeader (fileName,version,input);
        }
        inStream.close ();
        return header;
    }

    /**
     * Read the specified model in an OVF file.
     * 
     * @param modelPtr OVF header.
     * @param modelIndex Index of the model to read (starting at 0).
     * 
     * @return Only the specified model.
     * 
     * @throws Exception Error while reading the file.
     */

    public static Model readModel (OVFHeader2 modelPtr, long modelIndex) throws
        Exception
    {
        // Dispatches on the version stored in the header. Each cast relies on the header having
        // come from the matching reader, e.g. version 4 means OVFHeader4.
        if (modelPtr.getVersion () == 4)
        {
            return OVFFileReader4.readModel (
                (OVFHeader4)modelPtr,modelIndex);
        }
        else if (modelPtr.getVersion () == 3)
        {
            return OVFFileReader3.readModel (
                (OVFHeader3)modelPtr,modelIndex);
        }
        else if (modelPtr.getVersion () == 2)
        {
            return OVFFile2.readModel (modelPtr,modelIndex);
        }
        // Null for any version other than 2, 3 or 4.
        return null;
    }

    /**
     * Read object counts in an OVF file.
     * 
     * @param fileName OVF file.
     * @param modelPtr OVF header.
     * 
     * @return Extracted object counts for each model in a list.
     * 
     * @throws Exception Error while reading the file.
     */

    public static int[] readObjectCounts (String fileName, OVFHeader2 modelPtr)
        throws Exception
    {
        // Version 4 keeps per-model object counts in the header, so no file access is needed.
        // Counts and model count are narrowed from long to int.
        if (modelPtr.getVersion () == 4)
        {
            OVFHeader4 modelPtr4 = (OVFHeader4)modelPtr;
            int[] ret = new int [modelPtr4.getModelCount ()];
            for (int i=0;i<ret.length;i++)
            {
                ret[i] = (int)modelPtr4.getModelObjectCount (i);
            }
            return ret;
        }
        else if (modelPtr.getVersion () == 3)
        {
            // For versions 3 and 2 the counts are read from the file itself, so it is opened and
            // closed here.
            RandomAccessFileInput input = new RandomAccessFileInput (fileName);
            input.open ();
            int[] ret = ModelReader3.readModelObjectCounts (
                (OVFHeader3)modelPtr,input);
            input.close ();
            return ret;
        }
        else if (modelPtr.getVersion () == 2)
        {
            RandomAccessFileInput input = new RandomAccessFileInput (fileName);
            input.open ();
            int[] ret = ModelReader2.readModelObjectCounts (
                modelPtr,input);
            input.close ();
            return ret;
        }
        return null;
    }

    /**
     * Test an OVF file to check whether its license type is valid or not.
     * 
     * @param fileName OVF file.
     * 
     * @return True if file is open allowed.
     * 
     * @throws Exception Error while reading the file.
     */

    public static boolean hasValidLicenseType (String fileName) throws Exception
    {
        // A file that does not exist yet is reported as allowed without reading anything.
        if (!FileSystem.exists (fileName)) return true;
        OVFHeader2 header = readHeader (fileName);
        // The license type is decoded from the header options with the OVFHeader1 helper for every
        // version.
        int licenseType = OVFHeader1.decodeLicenseType (header.getOptions ());
        return Resources.isOpenAllowed (fileName,licenseType,false);
    }

    /**
     * Return the encoded license type of an OVF file.
     * 
     * @param fileName OVF file.
     * 
     * @return The license type.
     * 
     * @throws Exception Error while reading the file.
     */

    public static int getLicenseType (String fileName) throws Exception
    {
        OVFHeader2 header = readHeader (fileName);
        return OVFHeader1.decodeLicenseType (header.getOptions ());
    }

    /**
     * Save specified {@link Model}s to an OVF file without joined attribute mode.
     * 
     * @param fileName OVF file.
     * @param version OVF version.
     * @param isZipped Compress (ZIP) after writing.
     * @param hasZ Save Z-coordinate.
     * @param hasM Save M-coordinate.
     * @param models Models to save.
     */

    public static void writeFile (String fileName, int version, boolean
        isZipped, boolean hasZ, boolean hasM, Model[] models) throws Exception
    {
        // Delegates with joined-attribute mode turned off.
        writeFile (fileName,version,false,isZipped,hasZ,hasM,models);
    }

    /**
     * Save specified {@link Model}s to an OVF file.
     * 
     * @param fileName OVF file.
     * @param version OVF version (1, 2, 3 or 4).
     * @param isJoinedAttributesWriteMode Use joined write attribute mode when writing.
     * @param isZipped Compress (ZIP) after writing.
     * @param hasZ Save Z-coordinate.
     * @param hasM Save M-coordinate.
     * @param models Models to save.
     */

    public static void writeFile (String fileName, int version,
        boolean isJoinedAttributesWriteMode, boolean isZipped,
        boolean hasZ, boolean hasM, Model[] models) throws Exception
    {
        // Zero or a negative version selects OVF4. Versions above 4 throw below.
        if (version <= 0) version = 4; //default
        if (version == 1) 
        {
            OVFFile1.writeFile (fileName,version,isZipped,hasZ,hasM,models);
        }
        else if (version == 2) 
        {
            OVFFile2.writeFile (fileName,version,isZipped,hasZ,hasM,models);
        }
        else if (version == 3) 
        {
            OVFFileWriter3.writeFile (fileName,version,isJoinedAttributesWriteMode,
                isZipped,hasZ,hasM,models);
        }
        else if (version == 4) 
        {
            // The OVF4 writer takes no zip flag, so isZipped has no effect for version 4.
            OVFFileWriter4.writeFile (fileName,version,isJoinedAttributesWriteMode,
                hasZ,hasM,models);
        }
        else
        {
            throw new RuntimeException ("OVFFile : Cannot write OVF file version "+
                version);
        }
    }

    /**
     * Save specified {@link StreamDataSet} to an OVF file.
     * 
     * @param fileName OVF file.
     * @param version OVF version (3 or 4).
     * @param isJoinedAttributesWriteMode Use joined write attribute mode when writing.
     * @param isZipped Compress (ZIP) after writing.
     * @param hasZ Save Z-coordinate.
     * @param hasM Save M-coordinate.
     * @param set Stream to save.
     * @param modelDefs Models to save (array of ModelDefinitions).
     */

    public static void writeFile (String fileName, int version,
        boolean isJoinedAttributesWriteMode, boolean isZipped,
        boolean hasZ, boolean hasM, StreamDataSet set, ModelDefinition[]
        modelDefs) throws Exception
    {
        // Same default as the Model[] overload, but only versions 3 and 4 can be written from a
        // stream.
        if (version <= 0) version = 4; //default

        if (version == 4) 
        {
            OVFFileWriter4.writeFile (fileName,version,isJoinedAttributesWriteMode,
                hasZ,hasM,set,modelDefs);
        }
        else if (version == 3)
        {
            OVFFileWriter3.writeFile (fileName,version,isJoinedAttributesWriteMode,
                isZipped,hasZ,hasM,set,modelDefs);
        }
        else
        {
            throw new RuntimeException ("OVFFile : Cannot write OVF file version "+
                version);
        }
    }



}// end of class OVFFile
