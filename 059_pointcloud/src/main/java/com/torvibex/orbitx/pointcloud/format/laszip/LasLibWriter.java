/*
 * Writes a point cloud to a LAS/LAZ file through the native LASzip library in two passes. The
 * first pass counts the provider's points, optionally capped by a limit, gathers their bounding
 * box and then rewinds the provider. The count, the bounds and whether the coordinate system is
 * geographic then fill the native header with scales, offsets and extent. The second pass reads
 * exactly that many points again, quantises each into the shared native point structure and writes
 * it. Any nonzero native return code becomes a RuntimeException.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.las.file.PointRecordFormat;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * This class writes point clouds in the Las format using the LasLib library.
 */
public final class LasLibWriter
{
    private LasLibWriter( )
    {
    }

    /**
     * Turns a native status into an exception: zero means success, and any other value throws with
     * the code and file name. Every native call in writeFile goes through here, so the first
     * failure stops the write.
     */
    private static void checkResult( int code , String file ) throws RuntimeException
    {
        if ( code != 0 )
        {
            throw new RuntimeException( "LasLibWriter : LasZip error " + code + " on file '" + file + "'" );
        }
    }

    /**
     * First pass: counts points into nbpoints and grows bounds with each one, stopping at the
     * provider's end or once limit points are counted. The limit is checked before counting, so
     * with limit 5 the sixth point is fetched, seen with nbpoints already at 5, and dropped.
     */
    private static void scanPoints( PointCloudProvider provider , Long limit , MLong nbpoints , SpatialBounds bounds , ProgressMonitor monitor ) throws Exception
    {
        if ( monitor != null )
        {
            monitor.newIndeterminateTask( "Scanning" );
        }

        CloudPoint pt;
        while ( ( pt = provider.nextPoint( ) ) != null )
        {
            if ( limit != null && nbpoints.get( ) == limit )
            {
                break;
            }
            nbpoints.increase( );
            bounds.addXYZ( pt.getX( ) , pt.getY( ) , pt.getZ( ) );
            if ( nbpoints.get( ) % 100000 == 0 )
            {
                Message.print( "LasLibWriter" , "Scanned " + nbpoints.get( ) + " points" );
            }
            if ( monitor != null )
            {
                monitor.position( nbpoints.get( ) );
            }
        }
        // The scan ended either on a null point or at the limit; the write pass needs the stream
        // back at its start so it rereads the same points in the same order.
        provider.rewind( );

        if ( monitor != null )
        {
            monitor.finishTask( );
        }
    }

    /**
     * Writes up to limit points, or all of them when limit is null, from provider to file, with
     * crs naming the coordinate system. Progress goes to monitor when it is not null. Returns null
     * once the file is closed; every failure, from a missing library to an empty cloud or a native
     * error, is thrown instead.
     */
    public static Code writeFile( String file , String crs , PointCloudProvider provider , Long limit , Properties hints , ProgressMonitor monitor ) throws Exception
    {
        Message.print( "LasLibWriter" , "Writing LAS file '" + file + "'" );
        LasZipDll dll = LasZipLib.getLibrary( );
        // getLibrary returns null when the native library could not be loaded.
        if ( dll == null )
        {
            throw new RuntimeException( "LasLibWriter : The LasZip library is not available for writing '" + file + "'" );
        }
        Message.print( "LasLibWriter" , "Scanning the pointcloud" );
        if ( limit != null )
        {
            Message.print( "LasLibWriter" , "Maximum " + limit + " points" );
        }
        MLong nbpoints = new MLong( 0L );
        SpatialBounds bounds = new SpatialBounds( );
        scanPoints( provider , limit , nbpoints , bounds , monitor );
        Message.print( "LasLibWriter" , "Found " + nbpoints.get( ) + " points" );
        Message.print( "LasLibWriter" , "Found " + bounds + " spatial bounds" );
        // An empty cloud, more points than an int can hold or invalid bounds stop the write before
        // any native object is created. The header's point count is an int, set by a cast below,
        // so counts above 2147483647 are refused.
        if ( nbpoints.get( ) == 0 )
        {
            throw new RuntimeException( "LasLibWriter : No points to write" );
        }
        if ( nbpoints.get( ) > Integer.MAX_VALUE )
        {
            throw new RuntimeException( "LasLibWriter : Too many points for LAS " + nbpoints.get( ) );
        }
        if ( !bounds.isValid( ) )
        {
            throw new RuntimeException( "LasLibWriter : No spatial bounds to write" );
        }
        Message.print( "LasLibWriter" , "The CRS is '" + crs + "'" );
        CRS coordinateSystem = CRS.getCRS( crs );
        // Geographic systems get much finer scale factors below, since their coordinate units are
        // angles.
        boolean geographic = coordinateSystem.isGeoGraphic( );
        Message.print( "LasLibWriter" , "Geographic? " + geographic );
        // The header's creation date is today's year and day of year from the default calendar.
        GregorianCalendar calendar = new GregorianCalendar( );
        int year = calendar.get( Calendar.YEAR );
        int day = calendar.get( Calendar.DAY_OF_YEAR );
        PointerByReference refp = new PointerByReference( );
        // laszip_create stores a handle to a new native object in refp; every later native call
        // takes that handle.
        checkResult( dll.laszip_create( refp ) , file );
        Pointer pointer = refp.getValue( );
        PointerByReference refh = new PointerByReference( );
        checkResult( dll.laszip_get_header_pointer( pointer , refh ) , file );
        // The header structure is mapped onto the library's own header memory, so its fields are
        // edited in Java and copied back by header.write() before the writer opens.
        Structure_laszip_header header = new Structure_laszip_header( refh.getValue( ) );
        header.file_source_ID = 0;
        header.global_encoding = 0;
        header.project_ID_GUID_data_1 = 0;
        header.project_ID_GUID_data_2 = 0;
        header.project_ID_GUID_data_3 = 0;
        for ( int i = 0 ; i < header.project_ID_GUID_data_4.length ; i++ )
        {
            header.project_ID_GUID_data_4[ i ] = 0;
        }
        header.version_major = 1;
        header.version_minor = 2;
        for ( int i = 0 ; i < header.system_identifier.length ; i++ )
        {
            header.system_identifier[ i ] = 0;
        }
        // The software name is copied one byte per char, and the rest of the fixed-size field is
        // zero-filled.
        String software = "MapStudio";
        for ( int i = 0 ; i < software.length( ) ; i++ )
        {
            header.generating_software[ i ] = (byte) software.charAt( i );
        }
        for ( int i = software.length( ) ; i < header.generating_software.length ; i++ )
        {
            header.generating_software[ i ] = 0;
        }
        header.file_creation_day = (short) day;
        header.file_creation_year = (short) year;
        header.number_of_variable_length_records = 0;

        boolean has_color = provider.hasPointData( StandardAttributes.COLOR.getName( ) );
        boolean has_gps_time = provider.hasPointData( StandardAttributes.GPS_TIME.getName( ) );

        Message.print( "LasLibWriter" , "Has color? " + has_color );
        Message.print( "LasLibWriter" , "Has gps-time? " + has_gps_time );

        // The point record format follows from the attributes present: color and GPS time give 3,
        // color only gives 2, GPS time only gives 1 and neither gives 0. The record length is the
        // default size for that format.
        int format;
        if ( has_color && has_gps_time )
        {
            format = 3;
        }
        else
        {
            if ( has_color )
            {
                format = 2;
            }
            else
            {
                if ( has_gps_time )
                {
                    format = 1;
                }
                else
                {
                    format = 0;
                }
            }
        }
        Message.print( "LasLibWriter" , "The point record format is " + format );
        header.point_data_format = (byte) format;
        header.point_data_record_length = (short) PointRecordFormat.getDefaultRecordSize( format );
        for ( int i = 0 ; i < header.number_of_points_by_return.length ; i++ )
        {
            header.number_of_points_by_return[ i ] = 0;
        }
        header.number_of_point_records = (int) nbpoints.get( );
        // Scale is 0.001 on each axis, or 0.00000001 for geographic systems. The offset is the
        // centre of the bounds, which keeps the stored integers small: x = 1000.1234 with offset
        // 1000 and scale 0.001 is stored as round(123.4) = 123.
        double sx = 0.001;
        if ( geographic )
        {
            sx = 0.00000001;
        }
        double sy = 0.001;
        if ( geographic )
        {
            sy = 0.00000001;
        }
        double sz = 0.001;
        if ( geographic )
        {
            sz = 0.00000001;
        }
        header.x_scale_factor = sx;
        header.y_scale_factor = sy;
        header.z_scale_factor = sz;
        Coord3dDouble offset = bounds.getCenter3D( );
        Message.print( "LasLibWriter" , "The spatial offset is (" + offset.getX( ) + "," + offset.getY( ) + "," + offset.getZ( ) + ")" );
        header.x_offset = offset.getX( );
        header.y_offset = offset.getY( );
        header.z_offset = offset.getZ( );
        Message.print( "LasLibWriter" , "The spatial extent is (" + bounds.getSizeX( ) + "," + bounds.getSizeY( ) + "," + bounds.getSizeZ( ) + ")" );
        // The header extent is widened by one scale step on each side, so a minimum of 10.0 with
        // scale 0.001 is stored as 9.999, leaving a margin for rounding.
        header.min_x = bounds.getMinX( ) - sx;
        header.min_y = bounds.getMinY( ) - sy;
        header.min_z = bounds.getMinZ( ) - sz;
        header.max_x = bounds.getMaxX( ) + sx;
        header.max_y = bounds.getMaxY( ) + sy;
        header.max_z = bounds.getMaxZ( ) + sz;
        // Copies the edited fields into native memory; this must come before laszip_open_writer,
        // which uses the header as it stands when the writer opens.
        header.write( );
        // The last argument 1 asks LASzip to compress the output.
        checkResult( dll.laszip_open_writer( pointer , file , 1 ) , file );
        PointerByReference reft = new PointerByReference( );
        checkResult( dll.laszip_get_point_pointer( pointer , reft ) , file );
        // The point structure is mapped onto the library's current-point memory. Fields not set
        // per point are zeroed once here and keep those values for every record.
        Structure_laszip_point point = new Structure_laszip_point( reft.getValue( ) );
        point.flags1 = 0;
        point.classification = 0;
        point.scan_angle_rank = 0;
        point.user_data = 0;
        point.point_source_ID = 0;
        point.extended_scan_angle = 0;
        point.flags3 = 0;
        point.extended_classification = 0;
        point.flags4 = 0;
        point.gps_time = 0;
        point.num_extra_bytes = 0;
        point.extra_bytes = null;
        Message.print( "LasLibWriter" , "Writing " + nbpoints.get( ) + " points" );
        if ( monitor != null )
        {
            monitor.newTask( "Writing" , 0 , nbpoints.get( ) );
        }
        // Second pass: reads exactly nbpoints points from the rewound provider, matching the count
        // found by the scan.
        for ( int i = 0 ; i < nbpoints.get( ) ; i++ )
        {
            CloudPoint pt = provider.nextPoint( );
            // Each coordinate is quantised as round((value - offset) / scale) and cast to int,
            // using the values already set in the header.
            point.X = (int) Math.round( ( pt.getX( ) - header.x_offset ) / header.x_scale_factor );
            point.Y = (int) Math.round( ( pt.getY( ) - header.y_offset ) / header.y_scale_factor );
            point.Z = (int) Math.round( ( pt.getZ( ) - header.z_offset ) / header.z_scale_factor );
            point.intensity = (short) pt.getIntensity( );
            if ( has_gps_time )
            {
                AttributeValue av = pt.getNamedAttributeValue( StandardAttributes.GPS_TIME.getName( ) );
                if ( av == null )
                {
                    // A point without a GPS time gets StandardAttributes.DEFAULT_GPS_TIME instead
                    // of failing on a null value.
                    av = StandardAttributes.DEFAULT_GPS_TIME;
                }
                point.gps_time = av.getFloat8( );
            }
            if ( has_color )
            {
                // The packed color holds 8-bit red, green and blue in bits 16-23, 8-15 and 0-7.
                // Each channel is widened to 16 bits by repeating the byte, (c << 8) + c, so 0xFF
                // becomes 0xFFFF and 0x80 becomes 0x8080; the short cast keeps the bit pattern.
                int color = pt.getColor( );
                int ir = ( color >> 16 ) & 0x00FF;
                int ig = ( color >> 8 ) & 0x0000FF;
                int ib = color & 0x000000FF;
                point.rgb0 = (short) ( ( ir << 8 ) + ir );
                point.rgb1 = (short) ( ( ig << 8 ) + ig );
                point.rgb2 = (short) ( ( ib << 8 ) + ib );
                point.rgb3 = 0;
            }
            // write() copies the Java fields into native memory, and laszip_write_point then
            // writes the record from there, so this order is required.
            point.write( );
            checkResult( dll.laszip_write_point( pointer ) , file );
            // Logs at i = 0, 100000, 200000 and so on.
            if ( i % 100000 == 0 )
            {
                Message.print( "LasLibWriter" , "Written " + i + " points" );
            }
            if ( monitor != null )
            {
                monitor.position( i );
            }
        }
        Message.print( "LasLibWriter" , "Written all " + nbpoints.get( ) + " points" );
        // Closing finishes the file before destroy frees the native object; the handle is not used
        // afterwards.
        checkResult( dll.laszip_close_writer( pointer ) , file );
        checkResult( dll.laszip_destroy( pointer ) , file );
        if ( monitor != null )
        {
            monitor.finishTask( );
        }
        return null;
    }
}
