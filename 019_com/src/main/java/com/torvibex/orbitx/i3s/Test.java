/*
 * Runs a one-off mesh export: after start-up initialization from the command-line arguments and
 * CRS factory setup, it converts a fixed SLPK input file to a fixed output path with
 * ToolExportMesh, exiting with status 0 on success or 1 after printing any exception.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/**
 * I3S testing.
 */
public final class Test {


    /**
     * Command line interface.
     */


    public static void main(String[] arguments) {
        try {
            // Initialize.
            Start.init(new Arguments(arguments));


            // Export a mesh.
            Message.print("Test", "Testing");
            CRSFactory2.initialize();

            String name = "D:/data/i3s/sample/original/CH_171500_-_Washwood_Heath_-_Materials_pile_-_Update-3D_Mesh_SLPK.slpk";
            String outName = "D:/data/i3s/sample/export5_geoid/testG.w3sm";
            ToolExportMesh.exportMeshTo3DTiles(name, outName, null);

            Message.print("Test", "Done");
            Start.exit(0);
        } catch (Exception e) {
            // Any exception from initialization or export ends here and gives exit status 1.
            Message.printError("Test", e, "Error");
            Start.exit(1);
        }
    }
}
