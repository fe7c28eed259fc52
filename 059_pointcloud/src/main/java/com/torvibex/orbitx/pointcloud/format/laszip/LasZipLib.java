/*
 * Loads the native LASzip library once and gives the same binding to every caller, keeping the
 * result, even a failed one, in two static fields.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.torvibex.tool.Platform;
import com.torvibex.tool.library.Library;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

import java.io.File;

final class LasZipLib
{
    /**
     * dll is the loaded binding or null. loaded records that a load was attempted, so after one
     * failed load getLibrary keeps returning null without trying again.
     */
    private static LasZipDll dll = null;
    private static boolean loaded = false;

    private LasZipLib( )
    {

    }

    static LasZipDll getLibrary( )
    {
        if ( loaded )
        {
            return dll;
        }
        if ( dll == null )
        {
            // The library name defaults to LASzip.dll, or LASzip.dylib on macOS, and the setting
            // laszip.dll.name replaces either one.
            String name = "LASzip.dll";
            if ( Platform.isOSX( ) )
            {
                name = "LASzip.dylib";
            }
            name = Settings.get( "laszip.dll.name" , name );
            File file = Library.findLibrary( name );
            if ( file != null && file.exists( ) )
            {
                Message.print( "LasZipLib" , "Loading the native LasZip library '" + file.getPath( ) + "'" );
                try
                {
                    // Native.synchronizedLibrary wraps the binding so that calls through it from
                    // different threads run one at a time.
                    dll = (LasZipDll) Native.synchronizedLibrary( Native.load( file.getPath( ) , LasZipDll.class ) );
                }
                catch ( UnsatisfiedLinkError error )
                {
                    Message.printError( "LasZipLib" , error , "Error while loading LasZip library" );
                }
                Message.print( "LasZipLib" , "Loaded the native LasZip library" );
            }
            if ( dll == null )
            {
                Message.printError( "LasZipLib" , "Unable to load the native LasZip library '" + name + "'" );
            }
            else
            {
                // The version query only feeds the log; a nonzero result is reported, but the
                // binding is still returned.
                ByteByReference major = new ByteByReference( (byte) 0 );
                ByteByReference minor = new ByteByReference( (byte) 0 );
                ShortByReference revision = new ShortByReference( (short) 0 );
                IntByReference build = new IntByReference( 0 );
                Message.print( "LasZipLib" , "Getting LasZip library version" );
                int result;
                if ( ( result = dll.laszip_get_version( major , minor , revision , build ) ) != 0 )
                {
                    Message.print( "LasZipLib" , "Error while getting library version (" + result + ")" );
                }
                Message.print( "LasZipLib" , "Library version is " + major.getValue( ) + "." + minor.getValue( ) + "." + revision.getValue( ) + "." + build.getValue( ) );
            }
            loaded = true;
        }
        return dll;
    }
}
