package com.torvibex.orbitx.server.plugin;

import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.DataSetPermission;
import com.torvibex.orbitx.server.config.DataSetPermissionList;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.config.LocalDataSetDeclarationList;
import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * This class is capable of reading product configurations from "orbit sever configuration files".
 */
public final class ConfigurationFile implements StaticConfigurationPlugin {

    /**
     * The path of the configuration file.
     */
    private String configPath;

    /**
     * Creates a new configuration file object from the specified path to the configuration file.
     *
     * @param configPath The path of the configuration file.
     */
    public ConfigurationFile(String configPath) throws Exception {
      this.configPath = configPath;

    }

    /**
     * Does nothing.
     *
     * @param server OrbitServerContext
     * @param args String[]
     * @throws Exception Exception
     */
    @Override
    public final void initialize(OrbitServerContext server, String[] args) throws Exception {
    }

    /**
     * This method reads the server configuration from the configuration file. The process exits if the file is
     * missing, lacks the 'OrbitServer' property or has an unsupported version.
     *
     * @return The server configuration object.
     * @throws Exception If the configuration cannot be read or is invalid.
     */
    @Override
    public final ServerConfiguration readConfiguration() throws Exception {
        Message.print("ConfigurationFile", "Reading configuration '" + configPath + "'");
        String configFile = configPath;

        File file = new File(configFile);
        if (!file.exists()) {
            Message.printError("ConfigurationFile", "Orbit server configuration file not found '"
                    + configFile + "'");
            // A missing file ends the process instead of throwing, so callers never see a return
            // in that case.
            System.exit(1);
        }
        DataKey[] keys = DataKeyStore.getReadInstance(configFile).readFromFile(file.getPath(), configFile);

        // All top-level keys are gathered under one root so they can be looked up by name. The
        // version 1 branch reaches the "DataSetServer" key through the parent of "OrbitServer".
        DataKey root = new DataKey("_root_", "");
        root.addChildren(keys);
        DataKey keyServer;
        if ((keyServer = root.getChild("OrbitServer")) == null) {
            Message.printError("ConfigurationFile", "Missing property 'OrbitServer' in configuration file");
            System.exit(1);
        }
        DataKey keyVersion = keyServer.getChild("Version");
        String version;
        // A file without a Version key is treated as version 1.
        if (keyVersion == null) {
            version = "1";
        } else {
            version = keyVersion.getValue();
        }

        Message.print("ConfigurationFile", "Configuration file has version '" + version + "'");

        ServerConfiguration sc;
        if (version.equals("1")) {
            DataKey ko = keyServer;
            if (ko == null) {
                throw new RuntimeException("ConfigurationFile : Missing property 'OrbitServer' in configuration file");
            }
            DataKey kdss = ko.getParent().getChild("DataSetServer");
            if (kdss == null) {
                throw new RuntimeException("ConfigurationFile : Missing property 'DataSetServer' in configuration file");
            }
            sc = new ServerConfiguration();
            // readResources must run first. configureDataSets looks declarations up by name and
            // removes those left without a resource name.
            readResources(ko, sc);
            configureDataSets(kdss, sc);
        } else if (version.equals("2")) {
            // Obsolete version 2 configuration file. Not Supported anymore.
            throw new RuntimeException("ConfigurationFile : Version 2 orbit server configuration is not supported anymore");
        } else if (version.equals("3")) {
            DataKey ko = keyServer;
            // Version 3 is the layout writeConfiguration produces, and it is mapped directly onto
            // ServerConfiguration.
            sc = (ServerConfiguration) DataKeyReader.create(ko, ServerConfiguration.class.getName());
        } else {
            Message.printError("ConfigurationFile", "Unsupported orbit server configuration version '" + version + "'");
            System.exit(1);
            sc = null;
        }

        Message.print("ConfigurationFile", "Checking configuration '" + configFile + "'");
        String message;
        // isValid returns null when the configuration is valid, and otherwise returns a message.
        // Every supported version passes this check before it is returned.
        if ((message = sc.isValid()) != null) {
            throw new RuntimeException("ConfigurationFile : Server configuration '" + configFile
                    + "' is invalid : " + message);
        }
        return sc;
    }

    /**
     * This method writes the specified server configuration to the configuration file as a version 3 configuration.
     *
     * @param serverConfiguration The server configuration object.
     * @throws Exception If the configuration is invalid or cannot be written.
     */
    @Override
    public final void writeConfiguration(ServerConfiguration serverConfiguration) throws Exception {
        String message;
        // Assert that the server configuration is valid.
        if ((message = serverConfiguration.isValid()) != null) {
            throw new RuntimeException("ConfigurationFile : Cannot set an invalid configuration '" + message + "'");
        }
        String configFile = configPath;
        ServerConfiguration sc = serverConfiguration;

        String dgtsFile = configFile;
        DataKey kSv = new DataKey("OrbitServer", "");
        // This always writes version 3, so a version 1 file that is written back changes format.
        DataKey kVe = new DataKey("Version", "3");
        kSv.addChild(kVe);
        DataKeyWriter.addProperties(sc, kSv);

        DataKey[] keys = new DataKey[1];
        keys[0] = kSv;
        // Only the single "OrbitServer" key is written. No separate "DataSetServer" key appears in
        // the output.
        DataKeyStore.getWriteInstance(dgtsFile).writeToFile(dgtsFile, "Orbit Server Configuration File", keys);
    }

    /**
     * Reads the Resources section of a version 1.x configuration file.
     *
     * @param ko     The Configuration version 1.x key to read.
     * @param server The server configuration object to update.
     * @throws Exception If the resources cannot be read.
     */
    private static void readResources(DataKey ko, ServerConfiguration server) throws Exception {
        LocalDataSetDeclarationList declarations = new LocalDataSetDeclarationList();
        server.setDataSets(declarations);
        DataKey kOr = ko.getChild("Resources");
        int count = kOr.getChildCount();
        String sDN;
        String sLN;
        DataKey kAr;
        DataSetPermissionList permissions;
        LocalDataSetDeclaration declaration;
        for (int i = 0; i < count; i++) {
            DataKey kOrr = kOr.getChildAt(i);
            if (kOrr.getName().equalsIgnoreCase("Resource")) {
                String sRU = kOrr.getValue();
                // Meta mappings are expanded before trimming. Resources that are blank after
                // expansion are skipped.
                sRU = Settings.replaceMetaMappings(sRU).trim();
                if (sRU.length() == 0)
                    continue;
                Message.print("ConfigurationFile", "Adding dataset '" + sRU + "'");
                // Read the dataset name.
                kAr = kOrr.getChild("Name");
                sDN = kAr == null ? "" : kAr.getValue();
                sDN = Settings.replaceMetaMappings(sDN).trim();
                // An empty Name falls back to the resource string as the dataset name.
                if (sDN.length() == 0)
                    sDN = sRU;
                // No legend name is declared here.
                sLN = null;
                // Grant the viewable permission.
                DataSetPermission dP = new DataSetPermission("viewable", null, null);
                // Datasets from version 1 files are only ever granted the viewable permission.
                permissions = new DataSetPermissionList();
                permissions.add(dP);
                // Create a new dataset declaration and add the dataset to the dataset declarations.
                declaration = new LocalDataSetDeclaration(sRU, sDN, null, null, sLN, null, false, permissions);
                declarations.add(declaration);
            }
        }
    }

    /**
     * Configures the datasets of a version 1.x configuration file by updating the already read previous configuration object.
     *
     * @param kmc    The version 1.x DataSetServer configuration key read from the config file.
     * @param server The server configuration object.
     * @throws Exception If the datasets cannot be configured.
     */
    private static void configureDataSets(DataKey kmc, ServerConfiguration server) throws Exception {
        DataKey kdm = kmc.getChild("DataManager");
        // Setup the data sets of the data manager.
        DataKey[] kDSs;
        kDSs = kdm.getChildren("DataSet");
        DataKey kDS;
        DataKey kDSN;
        String sDN;
        DataKey kProv;
        String sLocal;
        String sDriver;

        for (int i = 0; i < kDSs.length; i++) {
            kDS = kDSs[i];
            kDSN = kDS.getChild("DATASETNAME");
            // Read the Source Name of the data set.
            sDN = kDSN.getValue();
            sDN = Settings.replaceMetaMappings(sDN).trim();
            // Entries whose name is blank after expansion are skipped.
            if (sDN.length() == 0)
                continue;
            Message.print("ConfigurationFile", "Configurating dataset '" + sDN + "'");
            // Only datasets declared under Resources are configured. Other DataSet entries are
            // reported and skipped.
            LocalDataSetDeclaration declaration = server.getDataSets().find(sDN);
            if (declaration == null) {
                Message.printError("ConfigurationFile", "Declaration of dataset '" + sDN + "' not found");
                continue;
            }
            // Set the dataset provider properties of the dataset declaration.
            kProv = kDS.getChild("DATAPROVIDER");
            // An entry without DATAPROVIDER sets no resource name. If the name is still null, the
            // final loop removes the declaration.
            if (kProv == null)
                continue;
            DataKey kr = kProv.getChild("RESOURCE");
            sLocal = kr.getValue();
            sLocal = Settings.replaceMetaMappings(sLocal);
            declaration.setResourceName(sLocal);
            // Read the dataset driver if any.
            sDriver = kProv.getChildValue("DRIVER", "");
            if (sDriver.length() > 0) {
                declaration.setResourceDriverClassName(sDriver);
            }
            // Read the dataset legend file if any.
            sLocal = kProv.getChildValue("LEGENDFILE", null);
            sLocal = Settings.replaceMetaMappings(sLocal);
            if (sLocal.length() > 0) {
                declaration.setLegendName(sLocal);
            }
            // Set the dataset Driver and Legend file.
            declaration.setResourceDriverClassName(sDriver);
            declaration.setLegendName(sLocal);
        }

        // Are there any data sets in the config file that were not found in the data manager ?
        LocalDataSetDeclaration[] lDSDecl = server.getDataSets().list();
        // Declarations without a resource name are reported and dropped, so the result holds only
        // configured datasets.
        for (int i = 0; i < lDSDecl.length; i++) {
            LocalDataSetDeclaration lDD = lDSDecl[i];
            if (lDD.getResourceName() == null) {
                Message.printError("ConfigurationFile", "Configuration of dataset '" + lDD.getName() + "' not found");
                server.getDataSets().remove(lDD);
            }
        }
    }
}
