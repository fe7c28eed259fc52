/*
 * JNA view of the native LASzip point record, mapped onto memory the library owns. The writer
 * fills the fields and copies them out with write(), and the test reader pulls in fresh values
 * with refresh() after each native read.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Structure_laszip_point extends Structure
{
    public int X;
    public int Y;
    public int Z;
    public short intensity;
    public byte flags1;
    public byte classification;
    public byte scan_angle_rank;
    public byte user_data;
    public short point_source_ID;
    public short extended_scan_angle;
    public byte flags3;
    public byte extended_classification;
    public byte flags4;
    /**
     * The seven dummy bytes follow 25 bytes of earlier fields and bring gps_time to offset 32, a
     * multiple of 8. The list in getFieldOrder must match this sequence field for field.
     */
    public byte dummy0;
    public byte dummy1;
    public byte dummy2;
    public byte dummy3;
    public byte dummy4;
    public byte dummy5;
    public byte dummy6;

    public double gps_time;
    public short rgb0;
    public short rgb1;
    public short rgb2;
    public short rgb3;
    /**
     * Twenty-nine separate bytes, wave_packet00 to wave_packet28, give this block its size in the
     * layout.
     */
    public byte wave_packet00;
    public byte wave_packet01;
    public byte wave_packet02;
    public byte wave_packet03;
    public byte wave_packet04;
    public byte wave_packet05;
    public byte wave_packet06;
    public byte wave_packet07;
    public byte wave_packet08;
    public byte wave_packet09;
    public byte wave_packet10;
    public byte wave_packet11;
    public byte wave_packet12;
    public byte wave_packet13;
    public byte wave_packet14;
    public byte wave_packet15;
    public byte wave_packet16;
    public byte wave_packet17;
    public byte wave_packet18;
    public byte wave_packet19;
    public byte wave_packet20;
    public byte wave_packet21;
    public byte wave_packet22;
    public byte wave_packet23;
    public byte wave_packet24;
    public byte wave_packet25;
    public byte wave_packet26;
    public byte wave_packet27;
    public byte wave_packet28;

    //Extrabytes
    public int num_extra_bytes;
    public Pointer extra_bytes;

    /**
     * Wraps existing native memory rather than allocating new memory, and read() loads its current
     * contents at once.
     */
    public Structure_laszip_point( Pointer ptr )
    {
        super( ptr );
        read( );
    }

    /**
     * Reloads every field from native memory. This is needed after each laszip_read_point, because
     * the library changes that memory without updating the Java fields.
     */
    public void refresh( )
    {
        read( );
    }

    @Override
    protected List<String> getFieldOrder( )
    {
        return Arrays.asList( "X" , "Y" , "Z" , "intensity" , "flags1" , "classification" , "scan_angle_rank" , "user_data" , "point_source_ID" , "extended_scan_angle" , "flags3" , "extended_classification" , "flags4" , "dummy0" , "dummy1" , "dummy2" , "dummy3" , "dummy4" , "dummy5" , "dummy6" , "gps_time" , "rgb0" , "rgb1" , "rgb2" , "rgb3" , "wave_packet00" , "wave_packet01" , "wave_packet02" , "wave_packet03" , "wave_packet04" , "wave_packet05" , "wave_packet06" , "wave_packet07" , "wave_packet08" , "wave_packet09" , "wave_packet10" , "wave_packet11" , "wave_packet12" , "wave_packet13" , "wave_packet14" , "wave_packet15" , "wave_packet16" , "wave_packet17" , "wave_packet18" , "wave_packet19" , "wave_packet20" , "wave_packet21" , "wave_packet22" , "wave_packet23" , "wave_packet24" , "wave_packet25" , "wave_packet26" , "wave_packet27" , "wave_packet28" , "num_extra_bytes" , "extra_bytes" );
    }
}
