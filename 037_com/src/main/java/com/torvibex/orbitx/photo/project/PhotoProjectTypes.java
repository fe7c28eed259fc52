package com.torvibex.orbitx.photo.project;

import com.torvibex.tool.Classes;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * List of available photo project types.
 */
public final class PhotoProjectTypes
{
    /**
     * The list also serves as the lock, and every access to it synchronizes on it.
     */
    private static ArrayList<String> types = new ArrayList<String>();

    private PhotoProjectTypes()
    {}
    
    
    /**
     * Add a type.
     * @param type Class name, including package.
     */
    public static void addType(String type)
    {
        if( type==null )
            return;
        
        synchronized( types )
        {
            // Duplicates are ignored, so a class name is registered at most once.
            if( !types.contains(type) )
                types.add(type);
        }
    }
    
    /**
     * Remove a type.
     * @param type Type to remove.
     */
    public static void removeType(String type)
    {
        if( type==null )
            return;

        synchronized( types )
        {
            types.remove(type);
        }
    }
    
    /**
     * Remove all types.
     */
    public static void clearTypes()
    {
        synchronized( types )
        {
            types.clear();
        }
    }
    
    /**
     * Get the class names of registered types.
     * @return Registered types.
     */
    public static String[] listTypes()
    {
        synchronized( types )
        {
            // A copy is returned so callers can iterate without holding the lock.
            return types.toArray(new String[0]);
        }
    }
    
    /**
     * Create instances of registered types.
     * @return Types instances.
     */
    public static PhotoProject.Type[] getAllTypes()
    {
        ExtensionManager.initialize();
        
        ArrayList<PhotoProject.Type> a = new ArrayList<PhotoProject.Type>();
        // Works on a snapshot, so types added or removed while loading are not seen here.
        String[] s = PhotoProjectTypes.listTypes();
        for( int i=0; i<s.length; i++ )
        {
            s[i] = Classes.checkClassName(s[i]);
            try
            {
                PhotoProject.Type t = (PhotoProject.Type) Class.forName(s[i]).newInstance();
                a.add(t);
            }
            catch( Exception e )
            {
                // A class that fails to load or instantiate is reported and skipped, so the result
                // can be shorter than listTypes().
                Message.printError("PhotoProjectTypes",e,"Error while loading type class '"+s[i]+"'");
            }
        }
        return a.toArray(new PhotoProject.Type[0]);
    }
}
