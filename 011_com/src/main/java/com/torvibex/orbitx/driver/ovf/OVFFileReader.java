package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

import java.io.BufferedInputStream;

/**
 * The Class OVFFileReader.
 */
public final class OVFFileReader {

    private OVFFileReader() {
    }


    //====================================================================
    //    READING MODELS
    //====================================================================


    /**
     * Read file from input.
     *
     * @param fileName the file name
     * @param in       the in
     * @return the model[]
     * @throws Exception the exception
     */
    public static Model[] readFileFromInput(String fileName, ItemInput in)
            throws Exception {

        //Read magic and version
        int m0 = in.read();
        // Each read returns one byte. A mismatch in any of the four leaves fileVersion at -1.
        int m1 = in.read();
        int m2 = in.read();
        int m3 = in.read();
        // -1 sends non-OVF input to the default branch, which returns null.
        int fileVersion = -1;
        if (m0 == Strings.charCodeAt("OVF!", 0) && m1 == Strings.charCodeAt("OVF!", 1) &&
                m2 == Strings.charCodeAt("OVF!", 2) && m3 == Strings.charCodeAt("OVF!", 3))
            fileVersion = in.readShort();

        //Deserializing models
        switch (fileVersion) {

            //Read version 3
            case 3:
                // Header and models come from the same stream, so model reading starts right after
                // the table.
                OVFHeader3 oh3 = OVFFileReader3.readHeader(fileName, fileVersion, in);
                Model[] modelList3 = OVFFileReader3.readModels(oh3, in);
                return modelList3;

            //Read version 4
            case 4:
                OVFHeader4 oh4 = OVFFileReader4.readHeader(fileName, fileVersion, in);
                Model[] modelList4 = OVFFileReader4.readModels(oh4, in);
                return modelList4;

            //Cannot read
            default:
                // Only versions 3 and 4 are handled here. Version 2, -1 and unknown versions print
                // a message and return null instead of throwing.
                Message.print("OVFFileReader", "Cannot read ovf file '" + fileName + "' version " + fileVersion);
                break;

        }

        //Not read
        return null;

    }


    /**
     * Read a file from disk.
     *
     * @param fileName the file name
     * @return the model[]
     * @throws Exception the exception
     */
    public static Model[] readFile(String fileName) throws Exception {

        //Read in this file
        BufferedInputStream bis = new BufferedInputStream(FileSystem.openInputStream(fileName), 16384);
        // Null from readFileFromInput is passed straight through, so callers must check for it.
        Model[] n = readFileFromInput(fileName, new InputStreamWrapper(bis, fileName));
        bis.close();
        return n;
    }

}
