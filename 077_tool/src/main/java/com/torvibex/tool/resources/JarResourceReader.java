/*
 * Reads the bundled resources of every app module that the start configuration lists and packs
 * each module's results into a JarResources. For a module, it first looks for a ResourceLoader
 * service whose module name matches, and falls back to the module's jar file. All resources sit
 * under "/resources_<module>/". There, file_list.txt decides which other entries are read:
 * version.ini, settings.ini, the language files, image/ entries and extensions.ini. Image entries
 * are registered globally in Resources as a side effect. listLanguageNames repeats the same
 * discovery only to collect language names from the file lists.
 */
package com.torvibex.tool.resources;

import com.torvibex.tool.Versions;
import com.torvibex.tool.application.AppModule;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ResourceLoader;
import com.torvibex.tool.resource.ResourceLoaderJarFile;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

final class JarResourceReader {

    /**
     * Any exception while parsing is logged with the entry name and turned into null, and each
     * caller then replaces null with an empty Properties.
     */
    private static Properties readPropertiesEntry(InputStream aStream,String aName) {
        try {
            return Resources.readProperties(aStream, true);
        } catch(Exception e) {
            Message.printError("JarResourceReader",e,"Error while reading properties in jar entry '"+aName+"'");
            return null;
        }
    }


    /**
     * Parses the entry with the default read DataKeyStore; on any failure it logs and returns
     * null, so the module ends up with null data keys.
     */
    private static DataKey[] readDataKeyEntry(InputStream aStream,String aName) {
        DataKeyStore s;
        DataKey[] k;
        try {
            s = DataKeyStore.getDefaultReadInstance();
            k =  s.readFromStream(aStream,"JAR datakey file");
            aStream.close();
            return k;
        } catch(Exception e) {
            Message.printError("JarResourceReader",e,"Error while reading datakey in jar entry '"+aName+"'");
            return null;
        }
    }


    /**
     * Returns one entry per line exactly as read, without trimming and including blank lines. An
     * entry such as "settings.ini " with a trailing space would therefore fail the later
     * contains("settings.ini") checks. Returns null on any read error.
     */
    private static ArrayList<String> readFileList(InputStream anInStream,String aName) {
        try {
            ArrayList<String> fileNameList;
            BufferedReader r;
            String s;
            fileNameList = new ArrayList<>();
            // No charset is given, so the list is decoded with the platform default charset.
            r = new BufferedReader(new InputStreamReader(anInStream));
            while ((s = r.readLine())!=null)
                fileNameList.add(s);
            r.close();
            return fileNameList;
        } catch (Exception e) {
            Message.printError("JarResourceReader",e,"Error while reading file-list in jar '"+aName+"'");
            return null;
        }
    }


    /**
     * Returns null when the module has no registered ResourceLoader, no file list, or an unreadable
     * list. Other exceptions propagate to loadJarResources. A version mismatch ends the whole
     * application through Start.exit(1).
     */
    private static JarResources loadModuleResources(AppModule aModule,String aLanguage) throws Exception {
        JarResources r;

        String moduleName,fileName,resourcesRoot,s;
        ArrayList<String> filesInJar;

        ResourceLoader moduleResourceLoader;

        InputStream inStream;

        Properties versionProperties,settingsProperties,languageProperties,englishLanguageProperties;

        String codeKeyRoot;
        int count;

        DataKey[] dataKeys;

        s = null;

        // The module name keys both the service lookup and the resource root, and the file path is
        // used for the jar fallback and in log messages.
        moduleName = aModule.getName();
        fileName = aModule.getFile().getPath();

        try {
            // The loader is the ResourceLoader service registered under the module name. A
            // provider that cannot be loaded counts as "no loader".
            moduleResourceLoader = ServiceLoader.load(ResourceLoader.class).stream().map(ServiceLoader.Provider::get).filter(l -> moduleName.equals(l.getModuleName())).findFirst().orElse(null);
        } catch (ServiceConfigurationError cnfe) {
            moduleResourceLoader = null;
        }

        if (moduleResourceLoader==null) {
            Message.print("JarResourceReader","No resource loader class for module '"+moduleName+"'");
            return null;
        }

        // For a module named "core" the root is "/resources_core/", and every entry named in the
        // file list is resolved relative to it.
        resourcesRoot = "/resources_"+moduleName+"/";

        inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"file_list.txt");

        // Fall back to reading the resources directly from the module's jar file
        if (inStream==null) {
            ResourceLoaderJarFile jarLoader;
            jarLoader = new ResourceLoaderJarFile(moduleName,fileName);
            inStream = jarLoader.getResourceAsStream(resourcesRoot+"file_list.txt");
            if (inStream!=null) {
                // Once the list is found in the jar file, the jar loader replaces the service
                // loader, so every later read uses the same source as the list. This loader is
                // also stored in the JarResources.
                moduleResourceLoader = jarLoader;
                Message.print("JarResourceReader","Module '"+moduleName+"' loads resources from the its jar file (debug mode)");
            }
        }

        if (inStream==null) {
            Message.print("JarResourceReader","No resource file-list in module '"+moduleName+"'");
            return null;
        }

        filesInJar = readFileList(inStream,fileName);
        if (filesInJar==null) {
            Message.print("JarResourceReader","Failed to read file-list of module '"+moduleName+"'");
            return null;
        }

        versionProperties = null;
        // version.ini is read only when the list names it; if it is absent or unreadable, the
        // empty Properties makes the version check below a no-op.
        if (filesInJar.contains("version.ini")) {
            inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"version.ini");
            versionProperties = readPropertiesEntry(inStream,fileName+"/version.ini");
        }
        if (versionProperties==null)
            versionProperties = new Properties();

        settingsProperties = null;
        if (filesInJar.contains("settings.ini")) {
            inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"settings.ini");
            settingsProperties = readPropertiesEntry(inStream,fileName+"/settings.ini");
        }
        if (settingsProperties==null)
            settingsProperties = new Properties();

        // If the requested language has no file, for example "language/german.ini" is not listed,
        // the language falls back to "english". This changed value is what gets logged and stored
        // in the JarResources. If english.ini is missing as well, the language table stays empty.
        if (!filesInJar.contains("language/"+aLanguage+".ini"))
            aLanguage = "english";

        languageProperties = null;
        if (filesInJar.contains("language/"+aLanguage+".ini")) {
            inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"language/"+aLanguage+".ini");
            languageProperties = readPropertiesEntry(inStream,fileName+"/language/"+aLanguage+".ini");
        }
        if (languageProperties==null)
            languageProperties = new Properties();

        englishLanguageProperties = null;
        // A separate English table is loaded only when the selected language is not English, so it
        // can serve as a fallback; otherwise it stays empty.
        if (!aLanguage.equalsIgnoreCase("english") && filesInJar.contains("language/english.ini")) {
            inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"language/english.ini");
            englishLanguageProperties = readPropertiesEntry(inStream,fileName+"/language/english.ini");
        }
        if (englishLanguageProperties==null)
            englishLanguageProperties = new Properties();

        count = 0;
        // Each "image/<name>" entry is registered under its bare name. For "image/icon.png" in
        // module "core", "icon.png" maps to "CODE:/resources_core/image/icon.png". A bare "image/"
        // entry leaves an empty name and is skipped, and count only tallies this module's
        // registrations.
        codeKeyRoot = "CODE:"+resourcesRoot;
        for (String file : filesInJar) {
            if (file.startsWith("image/")) {
                s = file.substring(6);
                if (s.length()==0)
                    continue;
                Resources.addImageLocation(s,codeKeyRoot+file);
                count +=1;
            }
        }

        dataKeys = null;
        if (filesInJar.contains("extensions.ini")) {
            inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"extensions.ini");
            dataKeys = readDataKeyEntry(inStream,fileName+"/extensions.ini");
        }

        // The check is a prefix test: module version "2.1" accepts a runtime version "2.1.3" but
        // rejects "2.2". A missing or empty version skips the check, and s keeps the value,
        // possibly null, for the log line below.
        s = versionProperties.getProperty("version");
        if (s!=null && s.length()>0) {
            if (!Versions.CURRENT_VERSION.startsWith(s)) {
                Message.printError("JarResourceReader",null,"Module jar file '"+fileName+"' version '"+s+"' does not match runtime tool version '"+Versions.CURRENT_VERSION+"'");
                Message.print("JarResourceReader","Found mixed versions in the software directory, probable error");
                Message.print("JarResourceReader","Aborting application startup");
                // A mismatch stops the whole application here instead of skipping the module.
                Start.exit(1);
            }
        }

        Message.print("JarResourceReader","Module '"+moduleName+"', "+s+", "+versionProperties.getProperty("build")+" ("+count+" images,"+aLanguage+")");

        r = new JarResources(
                moduleName,
                moduleResourceLoader,
                resourcesRoot,

                filesInJar,

                versionProperties,
                settingsProperties,

                aLanguage,
                languageProperties,

                englishLanguageProperties,

                dataKeys);
        return r;
    }


    /**
     * Modules are processed in the order the configuration lists them, and the returned array
     * keeps that order. ResourceManager treats it as lookup priority. A module that throws is
     * logged and skipped, so the remaining modules still load.
     */
    static JarResources[] loadJarResources(String aLanguage) {
        ArrayList<JarResources> jarResources;
        AppModule[] modules;
        JarResources resources;

        jarResources = new ArrayList<>();

        Message.print("JarResourceReader","The runtime tool version is '"+Versions.CURRENT_VERSION+"'");

        Message.print("JarResourceReader","Checking the app modules for resources");

        modules = Start.getAppConfiguration().listModules();
        for (AppModule m : modules) {
            try {
                resources = loadModuleResources(m, aLanguage);
                if (resources!=null)
                    jarResources.add(resources);
            } catch (Exception e) {
                Message.printError("JarResourceReader",e,"Error while reading resources of module '"+m.getFile()+"'");
            }
        }

        // This count comes from the global Resources registry, so it covers all modules loaded so
        // far and not just one.
        Message.print("JarResourceReader","Added "+ Resources.getImageLocationCount()+" direct image locations");

        return jarResources.toArray(new JarResources[0]);
    }

    /**
     * Repeats the loader discovery and jar fallback of loadModuleResources, but reads only
     * file_list.txt. It keeps no loader because no other entry is opened. Any exception yields an
     * empty array instead of a partial list.
     */
    static String[] listLanguageNames(){
        try {
            ArrayList<String> list = new ArrayList<>();
            ArrayList<String> fileList;
            AppModule[] modules = Start.getAppConfiguration().listModules();
            for (AppModule module : modules) {
                String moduleName = module.getName();
                String fileName = module.getFile().getPath();

                ResourceLoader moduleResourceLoader;
                try {
                    moduleResourceLoader = ServiceLoader.load(ResourceLoader.class).stream().map(ServiceLoader.Provider::get).filter(l -> moduleName.equals(l.getModuleName())).findFirst().orElse(null);
                } catch (ServiceConfigurationError cnfe) {
                    moduleResourceLoader = null;
                }

                if (moduleResourceLoader==null) {
                    Message.print("JarResourceReader","No resource loader class for module '"+moduleName+"'");
                    continue;
                }

                String resourcesRoot = "/resources_"+moduleName+"/";
                InputStream inStream = moduleResourceLoader.getResourceAsStream(resourcesRoot+"file_list.txt");

                if (inStream==null) {
                    ResourceLoaderJarFile jarLoader;
                    jarLoader = new ResourceLoaderJarFile(moduleName,fileName);
                    inStream = jarLoader.getResourceAsStream(resourcesRoot+"file_list.txt");
                    if (inStream!=null) {
                        Message.print("JarResourceReader","Module '"+moduleName+"' loads resources from the its jar file (debug mode)");
                    }
                }

                if (inStream==null) {
                    Message.print("JarResourceReader","No resource file-list in module '"+moduleName+"'");
                    continue;
                }

                fileList = readFileList(inStream,fileName);
                if (fileList==null) {
                    Message.print("JarResourceReader","Failed to read file-list of module '"+moduleName+"'");
                    continue;
                }

                for (int ii = 0; ii < fileList.size(); ii++) {
                    String str = fileList.get(ii);
                    if (str.startsWith("language/")){
                        // Both replacements strip every occurrence, so "language/french.ini"
                        // becomes "french". Names that are blank after trimming, or that an
                        // earlier module already supplied, are skipped, and the list keeps
                        // first-seen order.
                        str = str.replace("language/","");
                        str = str.replace(".ini","");
                        if (str.trim().length()==0||list.contains(str)){
                            continue;
                        }
                        list.add(str);
                    }
                }
            }
            return list.toArray(new String[0]);
        }catch (Exception e){
            Message.printError("JarResourceReader",e,"Error while read local language names.");
            return new String[0];
        }

    }

    private JarResourceReader() {}

}
