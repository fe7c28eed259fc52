/*
 * Maps the public header of an open LasZip handle into Java fields through JNA. The constructor
 * wraps the native memory at the given pointer and copies it in with read, so the fields show the
 * header as it was at construction. Later native changes need another read, and Java changes reach
 * native memory only through write.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA view of the LasZip header struct (laszip_header_struct). JNA lays out memory from
 * getFieldOrder, so names, types and order must match the native struct exactly. Unsigned native
 * fields are held in the signed Java type of the same width.
 */
public class Structure_laszip_header extends Structure
{
    public short file_source_ID;
    public short global_encoding;
    public int project_ID_GUID_data_1;
    public short project_ID_GUID_data_2;
    public short project_ID_GUID_data_3;
    /**
     * Arrays are created with their native lengths because JNA takes each array's size from the
     * Java array; a different length would shift every later field.
     */
    public byte[] project_ID_GUID_data_4 = new byte[8];
    public byte version_major;
    public byte version_minor;
    public byte[] system_identifier = new byte[32];
    public byte[] generating_software = new byte[32];
    public short file_creation_day;
    public short file_creation_year;
    public short header_size;
    public int offset_to_point_data;
    public int number_of_variable_length_records;
    public byte point_data_format;
    /**
     * Held signed, so a native value of 32768 reads as -32768; masking with 0xffff gives 32768
     * back.
     */
    public short point_data_record_length;
    public int number_of_point_records;
    public int[] number_of_points_by_return = new int[5];
    public double x_scale_factor;
    public double y_scale_factor;
    public double z_scale_factor;
    public double x_offset;
    public double y_offset;
    public double z_offset;
    public double max_x;
    public double min_x;
    public double max_y;
    public double min_y;
    public double max_z;
    public double min_z;

    // LAS 1.3 and higher
    public long start_of_waveform_data_packet_record;

    // LAS 1.4 and higher
    public long start_of_first_extended_variable_length_record;
    public int number_of_extended_variable_length_records;
    public long extended_number_of_point_records;
    /**
     * The LAS 1.4 counts are 64-bit native fields and map to Java long.
     */
    public long[] extended_number_of_points_by_return = new long[15];

    // Optional user data and records, owned by the native side
    public int user_data_in_header_size;
    /**
     * Native pointers copied in by read; the memory they point to belongs to the native side and
     * is not copied here.
     */
    public Pointer user_data_in_header;
    public Pointer vlrs;
    public int user_data_after_header_size;
    public Pointer user_data_after_header;

    /**
     * Wraps memory owned by the LasZip handle and copies in its current contents.
     */
    public Structure_laszip_header( Pointer ptr )
    {
        super( ptr );
        read( );
    }

    @Override
    protected List<String> getFieldOrder( )
    {
        // Must list every public field once and in native order; a missing or misplaced name
        // changes the layout JNA computes.
        return Arrays.asList( "file_source_ID" , "global_encoding" , "project_ID_GUID_data_1" , "project_ID_GUID_data_2" , "project_ID_GUID_data_3" , "project_ID_GUID_data_4" , "version_major" , "version_minor" , "system_identifier" , "generating_software" , "file_creation_day" , "file_creation_year" , "header_size" , "offset_to_point_data" , "number_of_variable_length_records" , "point_data_format" , "point_data_record_length" , "number_of_point_records" , "number_of_points_by_return" , "x_scale_factor" , "y_scale_factor" , "z_scale_factor" , "x_offset" , "y_offset" , "z_offset" , "max_x" , "min_x" , "max_y" , "min_y" , "max_z" , "min_z" , "start_of_waveform_data_packet_record" , "start_of_first_extended_variable_length_record" , "number_of_extended_variable_length_records" , "extended_number_of_point_records" , "extended_number_of_points_by_return" , "user_data_in_header_size" , "user_data_in_header" , "vlrs" , "user_data_after_header_size" , "user_data_after_header" );
    }
}
