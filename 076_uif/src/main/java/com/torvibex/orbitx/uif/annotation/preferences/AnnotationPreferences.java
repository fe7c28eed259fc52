/*
 * Holds the annotation data directory path and stores it under the user preferences node
 * /annotations/preferences, key annotationpath. The stored form keeps its meta placeholders.
 * getAnnotationPath(true) expands them through the settings' meta mappings, while saving uses the
 * unexpanded form.
 */
package com.torvibex.orbitx.uif.annotation.preferences;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.prefs.Preferences;

public class AnnotationPreferences {

    private String annotationPath = "<SYSTEMPATH>/data";

    public String getAnnotationPath(boolean realPath){
         String res = annotationPath;
         if(realPath)
             res =  Settings.replaceMetaMappings(res);
         
         // Every call logs the path it returns, expanded or not.
         Message.print("AnnotationPreferences", "default dir : "+res);
         return res;
    }

    public void setAnnotationPath(String s){
        annotationPath = s;
    }


    public void savePreferences() {
            try {
                    Preferences root = Preferences.userRoot().node("/annotations");
                    Preferences prefs = root.node("preferences");

                    prefs.flush();

                            prefs.put("annotationpath", ""+getAnnotationPath(false));
            } catch (Exception e) {
                    Message.printError("AnnotationPreferences", e, "Can't save construction preferences !!!!");
            }
    }

    public void loadPreferences() {
            try {
                    Preferences root = Preferences.userRoot().node("/annotations");
                    Preferences prefs = root.node("preferences");

                    prefs.flush();

        // A missing key falls back to the same placeholder default the field starts with.
        setAnnotationPath(prefs.get("annotationpath", "<SYSTEMPATH>/data"));
                     
            } catch (Exception e) {
        Message.printError("AnnotationPreferences", e, "Can't load construction preferences !!!!");
            }
    }

}
