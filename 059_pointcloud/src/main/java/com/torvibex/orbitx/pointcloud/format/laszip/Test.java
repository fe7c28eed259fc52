/*
 * Command-line check that opens a LAS/LAZ file with the native LASzip reader, prints its header
 * and first points, then closes it. It makes the native calls in their required order: create a
 * handle, open the reader, fetch the header and point pointers, read points one at a time while
 * refreshing the mapped point after each read, close the reader and destroy the handle. Each
 * native failure prints a message and returns early.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class Test
{
    /**
     * Takes a file path and prints only to the message log; on a native error it returns normally.
     */
    private static void printFileInfo( String file ) throws Exception
    {
        LasZipDll dll = LasZipLib.getLibrary( );
        IntByReference compressed;
        PointerByReference refp;
        Pointer pointer;
        PointerByReference refh;
        PointerByReference reft;
        Structure_laszip_header header;
        Structure_laszip_point point;
        Message.print( "Test" , "Creating reader" );
        refp = new PointerByReference( );
        if ( dll.laszip_create( refp ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: creating laszip reader" );
            return;
        }
        pointer = refp.getValue( );
        Message.print( "Test" , "Opening file '" + file + "'" );
        // laszip_open_reader sets compressed to report whether the file is compressed; the value
        // starts at 0.
        compressed = new IntByReference( 0 );
        if ( dll.laszip_open_reader( pointer , file , compressed ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: opening laszip reader for '" + file + "'" );
            return;
        }
        Message.print( "Test" , "Compressed? " + compressed.getValue( ) );
        Message.print( "Test" , "Reading header" );

        refh = new PointerByReference( );
        if ( dll.laszip_get_header_pointer( pointer , refh ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: getting header pointer from laszip reader" );
            return;
        }
        header = new Structure_laszip_header( refh.getValue( ) );
        Message.print( "Test" , "version_major? " + header.version_major );
        Message.print( "Test" , "version_minor? " + header.version_minor );
        Message.print( "Test" , "point_data_format? " + header.point_data_format );
        Message.print( "Test" , "point_data_record_length? " + header.point_data_record_length );
        // The point count is an unsigned 32-bit value held in a signed int, so it is masked into a
        // long: a stored -1 prints as 4294967295.
        Message.print( "Test" , "number_of_point_records? " + ( header.number_of_point_records & 0xFFFFFFFFL ) );
        Message.print( "Test" , "x_scale_factor? " + header.x_scale_factor );
        Message.print( "Test" , "y_scale_factor? " + header.y_scale_factor );
        Message.print( "Test" , "z_scale_factor? " + header.z_scale_factor );
        Message.print( "Test" , "x_offset? " + header.x_offset );
        Message.print( "Test" , "y_offset? " + header.y_offset );
        Message.print( "Test" , "z_offset? " + header.z_offset );
        Message.print( "Test" , "max_x? " + header.max_x );
        Message.print( "Test" , "min_x? " + header.min_x );
        Message.print( "Test" , "max_y? " + header.max_y );
        Message.print( "Test" , "min_y? " + header.min_y );
        Message.print( "Test" , "max_z? " + header.max_z );
        Message.print( "Test" , "min_z? " + header.min_z );
        Message.print( "Test" , "number_of_extended_variable_length_records? " + header.number_of_extended_variable_length_records );
        Message.print( "Test" , "extended_number_of_point_records? " + header.extended_number_of_point_records );

        // Uses the legacy 32-bit count, read as unsigned, unless that count is zero, in which case
        // the extended count is used.
        long npts = header.number_of_point_records != 0 ? ( header.number_of_point_records & 0xFFFFFFFFL ) : header.extended_number_of_point_records;

        Message.print( "Test" , "Number of points = " + npts );

        Message.print( "Test" , "Getting point pointer" );

        reft = new PointerByReference( );
        if ( dll.laszip_get_point_pointer( pointer , reft ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: getting point pointer from laszip reader" );
            return;
        }
        // The mapped point is created once, and the library rewrites the same memory on each read.
        point = new Structure_laszip_point( reft.getValue( ) );

        Message.print( "Test" , "Reading points" );

        for ( long i = 0 ; i < npts ; i++ )
        {
            if ( dll.laszip_read_point( pointer ) != 0 )
            {
                Message.print( "Test" , "DLL ERROR: reading point " + i );
                return;
            }
            // Without refresh, the Java fields would keep the values from before this read.
            point.refresh( );
            Message.print( "Test" , "point.x = " + point.X );
            Message.print( "Test" , "point.y = " + point.Y );
            Message.print( "Test" , "point.z = " + point.Z );
            // Intensity is masked so it prints as an unsigned 16-bit value; the color parts print
            // as signed shorts.
            Message.print( "Test" , "point.intensity = " + ( point.intensity & 0xFFFF ) );
            Message.print( "Test" , "point.gps_time = " + point.gps_time );
            Message.print( "Test" , "point.color = " + point.rgb0 + "." + point.rgb1 + "." + point.rgb2 + "." + point.rgb3 );
            // Stops after index 20, so at most 21 points are printed whatever the file holds.
            if ( i + 1 > 20 )
            {
                break;
            }
        }
        Message.print( "Test" , "Close reader" );

        if ( dll.laszip_close_reader( pointer ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: closing laszip reader" );
            return;
        }
        Message.print( "Test" , "Destroy reader" );
        if ( dll.laszip_destroy( pointer ) != 0 )
        {
            Message.print( "Test" , "DLL ERROR: destroying laszip reader" );
            return;
        }
    }

    /**
     * Initialises startup state from the arguments and runs the license assertion before reading a
     * fixed sample path. Exits with code 0 on success and 1 when an Error is caught; exceptions
     * are not caught and leave through main.
     */
    public static void main( String[] args ) throws Exception
    {
        try
        {
            Message.print( "Test" , "Test" );
            Arguments arguments;
            Start.init( arguments = new Arguments( args ) );
            LicenseManager.assertInhouse( );
            String file = "O:/data/sample/sample_point-cloud.laz";
            printFileInfo( file );
            Message.print( "Test" , "Done" );
            Start.exit( 0 );
        }
        catch ( Error error )
        {
            Message.printError( "Test" , error , "Error while getting pointcloud version" );
            Start.exit( 1 );
        }
    }
}
