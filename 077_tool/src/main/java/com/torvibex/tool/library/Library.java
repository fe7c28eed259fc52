package com.torvibex.tool.library;

import com.torvibex.tool.Platform;
import com.torvibex.tool.application.AppConfiguration;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * System library utilities.
 */
public final class Library {

    /**
     * No instances.
     */
    private Library() {
    }

/******************************** LIBRARY SEARCH DIRECTORY ********************************/
    
    /**
     * Add a directory to the library search PATH.
     * <p>
     * This function uses the SetDllDirectoryW() C function on Windows. Other
     * platforms are not supported and return FALSE.
     *
     * @param directory Path of the directory to add
     *                  or NULL to restore the default settings
     * @return TRUE if successfull
     */
    public static boolean setLibrarySearchDirectory(final String directory) throws Exception {
        // Null skips the existence check and is passed through to SetDllDirectoryW, which restores
        // the default DLL search order.
        String dir = directory;
        if(dir != null) {
            File dirFile = new File(dir);
            // A missing directory throws instead of returning false. The canonical path hands
            // Windows an absolute directory.
            if(!dirFile.exists()) {throw new RuntimeException("Library : Library directory '" + dir + "' not found");}
            dir = dirFile.getCanonicalPath();
        }

        String platformName = Platform.getPlatformName();
        Message.print(Library.class.getSimpleName(), "Setting library search directory '" + dir + "' (platform " + platformName + ")");
        // Only the platform names "win32" and "win64" use SetDllDirectoryW. Every other name
        // returns false without changing anything.
        if(platformName.equalsIgnoreCase("win32") ||
           platformName.equalsIgnoreCase("win64")) {
            Message.print(Library.class.getSimpleName(), "Loading the 'kernel32' library");
            // JNA's synchronized wrapper serializes the calls made through this instance.
            WinKernel32 winKernel32 = (WinKernel32)Native.synchronizedLibrary(
                Native.load("kernel32", WinKernel32.class)
            );
            Message.print(Library.class.getSimpleName(), "Calling the 'SetDllDirectoryW' method");
            boolean isSuccess = winKernel32.SetDllDirectoryW(dir);
            Message.print(Library.class.getSimpleName(), "Success: " + isSuccess);
            return isSuccess;
        } else {
            // SetDllDirectoryW() is only available on Windows platforms
            Message.printError(Library.class.getSimpleName(), "Platform '" + platformName + "' not supported");
            return false;
        }
    }

/******************************** FIND AND LOAD ********************************/

    /**
     * Find a library by searching for it in pre-defined directories, in the TorviBex
     * AppConfiguration.
     * @param libraryFileName Library file name to search for
     * @return Library file if found, NULL otherwise
     */
    public static File findLibrary(final String libraryFileName) {
        // Returns null when no AppConfiguration is available, as well as when it cannot find the
        // file.
        AppConfiguration ac = Start.getAppConfiguration();
        if(ac != null) {
            return ac.findNativeLibrary(Platform.getPlatformName(), libraryFileName);
        }
        return null;
    }
    /**
     * Load a library from the bin directory of the TorviBex installation.
     * <p>The AppConfiguration is also used, if available,
     * to resolve the library search path.</p>
     * @param libraryFileName File name of the library to load. You can simply pass
     *                        the library file name, without path, e.g.
     *                        'example.dll'. 
     * @throws IOException If the library file was not found in the
     *                     search directories
     * @throws UnsatisfiedLinkError If the library cannot be loaded
     */
    public static void loadLibrary(final String libraryFileName) throws IOException, UnsatisfiedLinkError {
        String filePath = libraryFileName;
        // A name with no '/' or '\\' is resolved against <SYSTEMPATH>/bin, and a name containing a
        // separator is used as given. A null name throws NullPointerException here.
        if(filePath.indexOf('/') < 0 && filePath.indexOf('\\') < 0) {
            // No path, might be only a file name. Use the default native library
            // directory in the TorviBex installation (<SYSTEMPATH>/bin/<libraryFileName>):
            filePath = Settings.replaceMetaMappings("<SYSTEMPATH>/bin/" + libraryFileName);
            
            // Use the AppConfiguration to resolve the actual library file name ? :
            AppConfiguration ac = Start.getAppConfiguration();
            if(ac != null) {
                // A match from the AppConfiguration replaces the bin path. Without a match the bin
                // path stays.
                File filePathFile = ac.findNativeLibrary(Platform.getPlatformName(), libraryFileName);
                if(filePathFile != null) {
                    filePath = filePathFile.getPath();
                }
            }
        }

        // System.load requires an absolute path, which the canonical form provides. Relative paths
        // resolve against the working directory.
        filePath = new File(filePath).getCanonicalPath();
        // Checked here so that a missing file gives FileNotFoundException rather than
        // UnsatisfiedLinkError.
        if(!new File(filePath).exists()) {throw new FileNotFoundException("Library : Library file not found '" + filePath + "'");}
        Message.print(Library.class.getSimpleName(), "Loading library '" + filePath + "'");
        System.load(filePath);
    }
}
