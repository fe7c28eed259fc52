/*
 * Holds one data file as a tree of DataKey entries under a root named Formulas, loaded from and
 * saved to disk through DataKeyStore. read() builds an instance from a path, getDataKey() exposes
 * the root for editing, and write() stores the root's children back to the same path. Paths of
 * other files can be turned into a prefix-relative form against this file's directory and back
 * again.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;

import java.io.File;

public final class DataFile
{

    /**
     * Returns null for a null name. For a missing file, the parent directories are created so that
     * a later write can succeed, and an empty root is returned. For an existing file, a read
     * failure is logged and the root comes back without the file's contents.
     */
    public static DataFile read(String file_name)
    {
        if (file_name == null) return null;

        File      f;

        f = new File(file_name);

        if (!f.exists())
        {
            String parent_dir = f.getParent();

            if (parent_dir != null)
            {
                File   parent = new File(parent_dir);

                parent.mkdirs();
            }

            return new DataFile(file_name,new DataKey("Formulas",""));
        }

        DataKey     dk;

        dk = new DataKey("Formulas","");

        try
        {
            dk.addChildren(DataKeyStore.getReadInstance(file_name).readFromFile(file_name, file_name));
        }
        catch (Exception e)
        {
            Message.printError("DataFile", e, "Error while reading file");
        }

        return new DataFile(file_name,dk);
    }

    private String    file_name;
    private DataKey   data_key;

    public DataFile(String file_name)
    {
        this(file_name,new DataKey("Formulas",""));
    }

    private DataFile(String file_name, DataKey data_key)
    {
        this.file_name = file_name;
        this.data_key = data_key;
    }

    public final String getFileName()
    {
        return file_name;
    }

    public final DataKey getDataKey()
    {
        return data_key;
    }

    public final void write(String signature)
    {
        try
        {
            // A null signature is replaced by a default text.
            if (signature == null) signature = "Orbit Explorer File";

            // Only the root's children are written; read() recreates the Formulas root around
            // them.
            DataKeyStore.getWriteInstance(file_name).writeToFile(file_name, signature, data_key.listChildren());
        }
        catch (Exception e)
        {
            Message.printError("DataFile", e, "Error while reading file");
        }
    }

    /**
     * Rewrites a path under this file's directory with prefix in place of that directory. With
     * this file at /p/a.dat and prefix $, /p/img/x.tif becomes $/img/x.tif. Other paths come back
     * unchanged, and so does every path when this file has no parent directory.
     */
    public final String getRelativeFileName(String file_name, String prefix)
    {
        if (file_name == null)
        {
            return file_name;
        }

        String    dir = new File(this.file_name).getParent();

        if (dir == null)
        {
            return file_name;
        }

        if (dir!=null && file_name.startsWith(dir))
        {
                String s = prefix + file_name.substring(dir.length());
                return s;
        }

        return file_name;
    }

    /**
     * Reverses getRelativeFileName: with the same file and prefix, $/img/x.tif becomes
     * /p/img/x.tif. Names without the prefix pass through unchanged.
     */
    public final String getAbsoluteFileName(String file_name, String prefix)
    {
        String    dir = new File(this.file_name).getParent();

        if (dir == null)
        {
            return file_name;
        }

        if (file_name.startsWith(prefix))
        {
            return dir + file_name.substring(prefix.length());
        }

        return file_name;
    }

}
