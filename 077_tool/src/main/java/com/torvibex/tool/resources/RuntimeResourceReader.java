/*
 * Builds the RuntimeResources from the command-line arguments and an optional config file. Without
 * "config", it returns at once with empty properties, the language from the arguments or startup
 * properties, and the default image path. With a config file, it reads the ini relative to
 * "systempath", merges a platform-specific ini, and picks the language. It then merges the
 * language files named by system.languagefile and reads the image path. Only that path goes on to
 * apply "ext" and copy the command-line arguments into the properties.
 */
package com.torvibex.tool.resources;

import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.Properties;

final class RuntimeResourceReader {

    static RuntimeResources createRuntimeResources (Arguments aCommandLineArguments) {
        Properties properties;
        String[] names;
        String value,s,imagePath,systemPath,runtimePropertyFile,languagePropertyFile,iniFile,iniDirectory,iniName,platformPropertyFile;
        String addArguments,argumentValue,oldValue;
        String[] imagePathArray;
        File f;
        Properties propertiesFromFile;

        properties = new Properties();

        // The language starts as "english", and the "language" argument replaces it.
        value = "english";
        value = aCommandLineArguments.getValue("language",value);
        Properties languageProperties = new Properties();
        s = "<SYSTEMPATH>/image";

        runtimePropertyFile = aCommandLineArguments.getValue("config");


        if (runtimePropertyFile ==null) {
            // The startup properties are queried with the still empty runtime properties. Any
            // entry found overrides even the "language" argument.
            Properties startupProperties = Start.getStartupProperties(properties);
            if (startupProperties!=null){
                Message.print("ResourceManager","Try to get '"+Start.getItemLanguage()+"' startup property : "+startupProperties);
                value = startupProperties.getProperty(Start.getItemLanguage(),value);
            }

            Message.print("ResourceManager","No runtime properties configuration");
            imagePathArray = Resources.parsePathList(s);
            // This early return means "ext" and the command-line overrides below are never applied
            // when no config file is given.
            return new RuntimeResources(properties,value,languageProperties,imagePathArray);
        }
        else{
            systemPath = ".";
            systemPath = aCommandLineArguments.getValue("systempath",systemPath);
            // With systempath "." and config "conf/app.ini", the file is "./conf/app.ini", so
            // iniDirectory is "./conf" and iniName is "app.ini". The directory is reused to
            // resolve the language files.
            f = new File(systemPath,runtimePropertyFile);
            iniDirectory = f.getParent();
            iniName = f.getName();
            Message.print("ResourceManager","Reading runtime properties from '"+f.getPath()+"'");
            try {
                iniFile = Resources.combine(iniDirectory,iniName);
                properties = Resources.getProperties(iniFile);
                // An unreadable config file is not fatal: the code carries on with empty
                // properties and the defaults below.
                if (properties==null) {
                    Message.print("ResourceManager","Unable to read runtime properties '"+iniFile+"'");
                    properties = new Properties();
                }
                else {
                    Message.print("ResourceManager","Read "+properties.size()+" runtime properties '"+iniFile+"'");

                    // Get the platform-specific properties:
                    platformPropertyFile = Settings.replaceMetaMapping(iniFile,".ini",".platform.ini");
                    if (!platformPropertyFile.equals(iniFile)) {
                        propertiesFromFile = Resources.getProperties(platformPropertyFile);
                        if (propertiesFromFile!=null) {
                            Message.print("ResourceManager","Read "+propertiesFromFile.size()+" platform properties '"+platformPropertyFile+"'");
                            properties.putAll(propertiesFromFile);
                        }

                    }

                }
            } catch (Exception e) {
                Message.printError("ResourceManager",e,"Error while reading the runtime properties");
            }


            // Without a "language" argument, the language comes from system.languagename, with
            // "english" as the default. A startup property then overrides either choice.
            if (!aCommandLineArguments.has("language")) {
                value = properties.getProperty("system.languagename",value);
            }
            try{

                Properties startupProperties = Start.getStartupProperties(properties);
                if (startupProperties!=null){
                    Message.print("ResourceManager","Try to get '"+Start.getItemLanguage()+"' startup property : "+startupProperties);
                    value = startupProperties.getProperty(Start.getItemLanguage(),value);
                }


                languagePropertyFile = properties.getProperty("system.languagefile",null);

                Message.print("ResourceManager","Reading runtime language properties from '"+languagePropertyFile+"'");
                if (languagePropertyFile!=null) {
                    // The value may name several files separated by the platform path separator
                    // (":" or ";"), each resolved against the ini directory. A later file
                    // overrides keys from an earlier one.
                    names = Strings.split(languagePropertyFile,File.pathSeparator);
                    for (String fileName : names) {
                        iniFile = Resources.combine(iniDirectory,fileName);
                        propertiesFromFile = Resources.getProperties(iniFile);
                        if (propertiesFromFile==null) {
                            Message.print("ResourceManager","Unable to read runtime language ("+value+") properties '"+iniFile+"'");
                        }
                        else {
                            Message.print("ResourceManager","Read "+propertiesFromFile.size()+" runtime language ("+value+") properties '"+iniFile+"'");
                            languageProperties.putAll(propertiesFromFile);
                        }

                    }
                }
            } catch (Exception e) {
                Message.printError("ResourceManager",e,"Error while reading the runtime language properties");
            }
            // If system.imagepath is absent, the default "<SYSTEMPATH>/image" list is used, as in
            // the no-config path.
            imagePath = properties.getProperty("system.imagepath",s);
            imagePathArray = Resources.parsePathList(imagePath);
        }

        if (aCommandLineArguments.has("ext"))
            properties.setProperty("system.extension.dir",aCommandLineArguments.getValue("ext"));


        // Only a value equal to "true", ignoring case, enables the copy, and an absent key counts
        // as "true". Every argument, including "config" and "language", is written as a property.
        // An argument without a value is stored as "".
        addArguments = properties.getProperty("system.add.command.line.arguments","true");
        if (addArguments.equalsIgnoreCase("true")) {
            Message.print("ResourceManager","Overriding settings by command-line arguments");
            names = aCommandLineArguments.getNames();

            for (String name : names) {
                argumentValue = aCommandLineArguments.getValue(name, "");
                oldValue = properties.getProperty(name);
                if (oldValue != null) {
                    Message.print("ResourceManager", "Overriding setting '" + name + "' value '" + oldValue + "' by command-line value '" + argumentValue + "'");
                }
                properties.setProperty(name, argumentValue);
            }
        }

        return new RuntimeResources(properties,value,languageProperties,imagePathArray);
    }

    private RuntimeResourceReader() {}
}
