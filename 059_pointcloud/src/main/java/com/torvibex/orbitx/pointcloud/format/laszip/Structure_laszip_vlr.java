/*
 * JNA mapping of a native variable-length record. The fixed array sizes of 16 and 32 bytes are
 * part of the layout, and data points to memory outside the structure.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Structure_laszip_vlr extends Structure
{
    public short reserved;
    public byte[] user_id = new byte[16];
    public short record_id;
    public short record_length_after_header;
    public byte[] description = new byte[32];
    public Pointer data;

    @Override
    protected List<String> getFieldOrder( )
    {
        return Arrays.asList( "reserved" , "user_id" , "record_id" , "record_length_after_header" , "description" , "data" );
    }
}
