/*
 * JNA mapping of a native record of four 16-bit values; getFieldOrder fixes their order in native
 * memory.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Structure_laszip_geokey extends Structure
{
    public short key_id;
    public short tiff_tag_location;
    public short count;
    public short value_offset;

    @Override
    protected List<String> getFieldOrder( )
    {
        return Arrays.asList( "key_id" , "tiff_tag_location" , "count" , "value_offset" );
    }
}
