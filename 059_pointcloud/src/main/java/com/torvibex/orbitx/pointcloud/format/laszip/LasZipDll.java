/*
 * JNA binding to the native LASzip C functions used by the writer, the loader's version check and
 * the test reader. Each function returns an int status, which callers treat as success only when
 * it is zero.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

interface LasZipDll extends Library
{
    int laszip_get_version( ByteByReference major , ByteByReference minor , ShortByReference revision , IntByReference build );

    /**
     * Stores a new native handle in reference; every other function except laszip_get_version
     * takes that handle as its first argument.
     */
    int laszip_create( PointerByReference reference );

    int laszip_open_reader( Pointer reference , String file , IntByReference compressed );

    int laszip_destroy( Pointer reference );

    int laszip_get_header_pointer( Pointer reference , PointerByReference headerRef );

    int laszip_get_point_pointer( Pointer reference , PointerByReference pointRef );

    int laszip_open_writer( Pointer reference , String file , int compress );

    int laszip_write_point( Pointer reference );

    int laszip_close_writer( Pointer reference );

    int laszip_seek_point( Pointer reference , long position );

    int laszip_read_point( Pointer reference );

    int laszip_close_reader( Pointer reference );
}
