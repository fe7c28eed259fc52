/*
 * Reads the .ord file found by replacing imageName's extension and walks its lines, skipping empty
 * ones and ones starting with '#'.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class TemplateParameterSetter {
    public static void setCameraParameters(String filename, String imageName) throws Exception {

        ArrayList<String> strs;
        String ordFile;

        FileSystem.getParentFile(filename);
        ordFile = FileSystem.replaceExtension(imageName, ".ord");
        strs = FileSystem.readWholeTextFile(ordFile);

        // An unreadable file yields null, which is only logged, so the method returns normally
        // instead of throwing.
        if (strs == null) {
            Message.print("TemplateParameterSetter", "Unable to read ord file '" + ordFile + "'");
            return;
        }

        for (int i = 0; i < strs.size(); i++) {
            String str;

            str = strs.get(i);

            // Lines are only scanned; nothing is applied yet
            if (str.length() != 0 && !str.startsWith("#")) {
                str.indexOf("##");
            }
        }
    }
}
