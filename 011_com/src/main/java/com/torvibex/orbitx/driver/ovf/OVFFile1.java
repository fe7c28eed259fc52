package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public final class OVFFile1 
{

    /**
     * The options field is the 2 bytes following the version.
     */
    static OVFHeader1 readHeader (String desc, int version, ItemInput input)
        throws Exception
    {
        //read options
        short options = input.readShort ();
        return new OVFHeader1 (desc,version,options);
    }

    static Model[] readModels (OVFHeader1 hdr, ItemInput input) throws
        Exception
    {
        String desc = hdr.getFileName ();
        int options = hdr.getOptions ();
        //check license type
        OVFHeader1.checkOpenAllowed (desc,options);
        //parse options
        boolean isZipFormat = (((options&1)==1)?true:false);
        boolean hasZ = (((options&2)==2)?true:false);
        boolean hasM = (((options&4)==4)?true:false);
        // Zipped OVF1 is rejected on read, as it is on write.
        if (isZipFormat)
            throw new RuntimeException ("OVFFile1 : Reading OVF in ZIP format is not supported anymore");

        Model[] models = ModelReader1.readModels (input,hasZ,hasM);
        return models;
    }

    /**
     * Save specified {@link Model}s in the OVF1 format.
     * 
     * @param filename OVF file.
     * @param version OVF version (must be 1).
     * @param isZipped Compress (ZIP) after writing (not supported).
     * @param hasZ Save Z-coordinate.
     * @param hasM Save M-coordinate.
     * @param models Models to save.
     */

    public static void writeFile (String filename, int version, boolean
        isZipped, boolean hasZ, boolean hasM, Model[] models) throws Exception
    {
        String finalFileName = filename; //for final rename
        // Written to "<name>.part" and renamed at the end, so an interrupted write never leaves a
        // partial file under the final name.
        String tmpFileName = filename+".part";
        if (version != 1)
            throw new RuntimeException ("OVFFile1 : Cannot write OVF "+
                "version "+version);
        if (isZipped) throw new RuntimeException ("OVFFile1 : Writing OVF in ZIP format is not supported anymore");
        Message.print ("OVFFile1","Saving OVF1 file '"+tmpFileName+"'");
        OutputStream outputStream = new BufferedOutputStream 
            (FileSystem.openOutputStream (tmpFileName),16384);
        ItemOutput o = new OutputStreamWrapper (outputStream,tmpFileName);
        //begin writing OVF file header
        o.write (79); //O
        o.write (86); //V
        o.write (70); //F
        o.write (33); //!
        int b0,b1;
        //version of OVF format (2 bytes)
        b0 = (version>>8)&0xff;
        b1 = version&0xff;
        o.write (b0);
        o.write (b1);
        //OVF options bit field (2 bytes)
        int options = 0; //bits for options: 0-isZipped, 1-hasZ, 2-hasM
        if (isZipped) options = 1;
        if (hasZ) options=options|2;
        if (hasM) options=options|4; 
        options = OVFHeader1.adjustOptions (options);
        b0 = (options>>8)&0xff;
        b1 = options&0xff;
        o.write (b0);
        o.write (b1);
        //write models
        ModelWriter1.writeModels (o,models,hasZ,hasM);
        //close output stream
        outputStream.flush ();
        outputStream.close ();
        //rename tmp file to destination
        //delete finalFileName if exists
        if (FileSystem.exists (finalFileName)) 
            FileSystem.deleteFile (finalFileName);
        // Any existing target is deleted first. If the rename fails it throws, leaving the ".part"
        // file in place.
        boolean ok = FileSystem.renameFile (tmpFileName,finalFileName);
        if (!ok) throw new RuntimeException ("OVFFile1 : Failed to "+
            "rename file '"+tmpFileName+"' to '"+finalFileName+"'");
        Message.print ("OVFFile1","Created file '"+finalFileName+"'");
    }



}// end of class OVFFile1
