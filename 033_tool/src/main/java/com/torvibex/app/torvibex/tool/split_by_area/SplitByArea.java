package com.torvibex.app.torvibex.tool.split_by_area;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

/**
 * Command-line entry point. Exits with 0 on success and 1 after printing any exception, including
 * a failed in-house licence check, which runs before any dataset is touched.
 */
public final class SplitByArea {
    public static void main(final String[] arguments) {
        try {
            Arguments options;
            options = new Arguments(arguments);
            Start.init(options);
            LicenseManager.assertInhouse();
            runSplitByArea(options);
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("SplitByArea", e, "Error while splitting by area");
            Start.exit(1);
        }
    }

    private static void runSplitByArea(Arguments options) throws Exception {
        SplitByAreaOperation operation;
        I_DataSet dataSet;
        I_DataSet groupDataSet;
        I_OrbitClient centralClient;
        String dataSetName;
        String groupDataSetName;
        short groupModel;
        String labelAttributeSet;
        String labelAttribute;
        double buffer;
        int saveMethod;
        String saveFormat;
        String saveFolder;

        // Defaults: groupmodel 1, buffer 0.0 (no buffering), savemethod 0 (group id appended to
        // the file name). Malformed numbers throw here and end in exit code 1. groupmodel is
        // parsed as a short and widened to the operation's long id.
        dataSetName = options.getValue("dataset");
        groupDataSetName = options.getValue("groupdataset");
        groupModel = Short.parseShort(options.getValue("groupmodel", "1"));
        labelAttributeSet = options.getValue("labelattributeset");
        labelAttribute = options.getValue("labelattribute");
        buffer = Double.parseDouble(options.getValue("buffer", "0.0"));
        saveMethod = Integer.parseInt(options.getValue("savemethod", "0"));
        saveFormat = options.getValue("saveformat");
        saveFolder = options.getValue("savefolder");

        Message.print("SplitByArea", "Splitting dataset '" + dataSetName + "'");
        Message.print("SplitByArea", "Group dataset '" + groupDataSetName + "' (buffer:" + buffer + ")");
        Message.print("SplitByArea", "Save folder '" + saveFolder + "'");

        centralClient = OrbitClientFactory.create();
        centralClient.open();

        // Both datasets are opened before the operation runs on the group dataset. The operation
        // refers to them only by name, through getDataSetNames.
        dataSet = centralClient.openDataSet(dataSetName);
        groupDataSet = centralClient.openDataSet(groupDataSetName);

        operation = new SplitByAreaOperation(dataSetName, groupDataSetName, groupModel,
                labelAttributeSet, labelAttribute, buffer, saveMethod, saveFormat, saveFolder);
        groupDataSet.runOperation(operation);

        // Closed in reverse order of opening.
        groupDataSet.close();
        dataSet.close();
        centralClient.close();
    }
}
