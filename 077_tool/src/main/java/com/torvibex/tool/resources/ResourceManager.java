/*
 * Keeps process-wide resource state in static fields: runtime resources built from the command
 * line and config files, and one JarResources per module. initialize must run before the lookups
 * are useful. Until then, the getters that check the flag return null or the caller's default.
 * Property lookups try the runtime tables first and then each module in load order, and the first
 * hit wins. Language lookups add a final pass over the modules' English tables.
 */
package com.torvibex.tool.resources;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

public final class ResourceManager {

    private static boolean initialized;

    private static RuntimeResources runtimeResources;
    private static JarResources[] jarResources;

    public static void initialize(Arguments args) {
        try {
            // A repeat call does nothing. If creating the runtime resources throws, the flag stays
            // false, so a later call tries again.
            if (initialized) {
                return;
            }

            runtimeResources = RuntimeResourceReader.createRuntimeResources(args);

            // The flag must be set before getLanguage(), which returns null while uninitialized.
            // If jar loading fails after this point, the manager stays initialized with
            // jarResources possibly null, and every reader below treats null as no modules.
            initialized = true;

            String language = getLanguage();
            Message.print("ResourceManager", "The language is '" + language + "'");
            jarResources = JarResourceReader.loadJarResources(language);
            Message.print("ResourceManager", "Found " + jarResources.length + " resource jars");
        } catch (Exception e) {
            Message.printError("ResourceManager", e, "Error while initializing the resource manager");
        }
    }

    public static String getLanguage() {
        if (!initialized) {
            return null;
        }

        return runtimeResources.getLanguage();
    }

    /**
     * Builds a fresh array on every call. JarResources for which ModuleDescription.create returns
     * null are left out.
     */
    public static ModuleDescription[] getLoadedModules() {
        ArrayList<ModuleDescription> modules;
        JarResources j;
        ModuleDescription m;
        int count;

        modules = new ArrayList<>();
        count = jarResources == null ? 0 : jarResources.length;
        for (int ii = 0; ii < count; ii += 1) {
            j = jarResources[ii];
            m = ModuleDescription.create(j);
            if (m != null) {
                modules.add(m);
            }
        }
        return modules.toArray(new ModuleDescription[0]);
    }

    /**
     * Names are compared case-insensitively, and the first module in load order wins.
     */
    public static ModuleDescription findLoadedModule(String aName) {
        ModuleDescription[] modules;
        ModuleDescription m;
        modules = getLoadedModules();
        for (int ii = 0; ii < modules.length; ii += 1) {
            m = modules[ii];
            if (m.getName().equalsIgnoreCase(aName)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Each module appends its own matches, so results are grouped by module in load order.
     */
    public static String[] listJarResources(String aFileExtension) {
        ArrayList<String> files;
        files = new ArrayList<>();
        if (jarResources != null) {
            for (JarResources j : jarResources) {
                j.addMatchingFiles(aFileExtension, files);
            }
        }
        return files.toArray(new String[0]);
    }


    /**
     * A runtime property always wins, even when it is empty: "  x " returns "x" and "" returns "".
     * Only when the runtime tables lack the key are the module settings searched, in load order.
     */
    public static String getGlobalProperty(String aPropertyName, String aDefaultValue) {
        if (!initialized) {
            return aDefaultValue;
        }

        int count;
        String s;

        s = runtimeResources.getProperties().getProperty(aPropertyName);
        if (s != null) {
            return s.trim();
        }

        count = jarResources == null ? 0 : jarResources.length;

        for (int ii = 0; ii < count; ii += 1) {
            s = jarResources[ii].getSettingsProperties().getProperty(aPropertyName);
            if (s != null) {
                return s.trim();
            }
        }

        return aDefaultValue;

    }


    /**
     * Values are returned untrimmed. The runtime table wins even when its value is blank, but
     * module values that are blank are skipped. All modules' selected-language tables are searched
     * before any English table. So a key found only in the second module's English file is used
     * only if no module's own language file has it.
     */
    public static String getGlobalLProperty (String aPropertyName, String aDefaultValue) {

        if (!initialized) {
            return aDefaultValue;
        }

        int count;
        String s;

        s = runtimeResources.getLanguageProperties().getProperty(aPropertyName);

        if (s != null) {
            return s;
        }

        count = jarResources == null ? 0 : jarResources.length;

        for (int ii = 0; ii < count; ii += 1) {
            s = jarResources[ii].getLanguageProperties().getProperty(aPropertyName);
            if (s != null && s.trim().length()!=0) {
                return s;
            }
        }

        for (int ii = 0; ii < count; ii += 1) {
            s = jarResources[ii].getEnglishProperties().getProperty(aPropertyName);
            if (s != null && s.trim().length()!=0) {
                return s;
            }
        }

        return aDefaultValue;

    }





    public static Properties getRuntimeProperties() {
        if (!initialized) {
            return null;
        }
        return runtimeResources.getProperties();
    }


    public static Properties getRuntimeLanguageProperties() {
        if (!initialized) {
            return null;
        }
        return runtimeResources.getLanguageProperties();
    }


    /**
     * propertyNames() also lists keys that come from aProperties' defaults. Every key overwrites
     * any existing value in aTarget.
     */
    public static void add(Properties aTarget,Properties aProperties) {
        Enumeration<?> e;
        String key;
        e = aProperties.propertyNames();
        while (e.hasMoreElements()) {
            key = (String)e.nextElement();
            aTarget.setProperty(key,aProperties.getProperty(key));
        }
    }


    /**
     * The module is matched by name, case-insensitively, against a ModuleDescription rebuilt from
     * each JarResources. The data keys can still be null when that module had no readable
     * extensions.ini, and null is also returned when no module matches.
     */
    public static DataKey[] getExtensions (ModuleDescription aModule) {
        JarResources j;
        ModuleDescription m;
        int count;

        count = jarResources == null ? 0 : jarResources.length;
        for (int ii = 0; ii < count; ii += 1) {
            j = jarResources[ii];
            m = ModuleDescription.create(j);
            if (m != null && m.getName().equalsIgnoreCase(aModule.getName())) {
                return j.getDataKeys();
            }
        }
        return null;
    }


    /**
     * Only modules whose "build" is exactly 10 characters and whose "time" is exactly 8 characters
     * count. Each pair is joined as "build time" and the lexicographically greatest string is
     * returned, or null if none qualify. String order matches recency only when all modules use
     * the same fixed-width format.
     */
    public static String getMostRecentBuildDate() {
        ArrayList<String> dates;
        int count;
        String s,ss;
        JarResources j;
        dates = new ArrayList<>();
        count = jarResources == null ? 0 : jarResources.length;
        for (int ii = 0; ii < count; ii += 1) {
            j = jarResources[ii];
            s = j.getVersionProperties().getProperty("build","").trim();
            if (s.length()==10) {
                ss = j.getVersionProperties().getProperty("time","").trim();
                if (ss.length()==8) {
                    s = s+" "+ss;
                    dates.add(s);
                }
            }
        }
        if (dates.size()==0) {
            return null;
        }
        Collections.sort(dates);
        return dates.get(dates.size()-1);
    }


    /**
     * Asks each module's loader in load order and returns the first stream found. When two modules
     * provide the same path, the earlier module wins.
     */
    public static InputStream getResourceAsStream(String aResourcePath) {
        ResourceLoader r;
        InputStream i;

        if (jarResources != null) {
            for (JarResources j : jarResources) {
                r = j.getLoader();
                if (r != null) {
                    i = r.getResourceAsStream(aResourcePath);
                    if (i != null) {
                        return i;
                    }
                }
            }
        }
        return null;
    }


    public static String[] readLocalLanguageNames(){
        return JarResourceReader.listLanguageNames();
    }
    private ResourceManager() {}

}
