/*
 * Splits the line and area objects of a dataset file into one object per path part and writes the
 * result to a new file. explodePartsFile loads the whole dataset into memory and rebuilds each
 * model's object list from the parts, then saves. main derives the target name from the source
 * name and runs the split without a progress monitor.
 */
package com.torvibex.orbit.tool.spatial;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.List;

public final class ExplodeParts {


    /**
     * pm may be null. When it reports cancellation, the loops stop and the dataset is closed
     * without saving, so nothing is written to targetName.
     */
    public static void explodePartsFile(String sourceName, String targetName, ProgressMonitor pm) throws Exception {

        MemoryDataSet ds = MemoryDataSet.loadFile(sourceName);

        for (Model model : ds.getModels()) {

            List<SpatialInformationObject> objects = model.listObjects();

            if (pm != null) {
                pm.newTask("Exploding...", 0, objects.size());
            }

            // A fresh list is made for each model, so new object ids restart at 1 in every model.
            List<SpatialInformationObject> objectsPart = new ArrayList<SpatialInformationObject>();

            // Counts processed source objects for the progress display only. It also advances for
            // objects skipped because their path is null.
            int counter = 0;

            for (SpatialInformationObject object : objects) {

                if (pm != null) {
                    pm.positionWithMessage(counter, "Exploding " + (counter + 1) + "/" + objects.size() + " object(s)");
                }

                SPath mainPath = object.getSpatialObject().getPath();

                // Objects without a path contribute nothing and so vanish from the output model.
                if (mainPath == null) {
                    counter++;
                    continue;
                }

                for (SPart part : mainPath.listParts()) {

                    SpatialPath spatialPart;

                    // Each part keeps its source object's kind. Objects that are neither
                    // SpatialArea nor SpatialLine produce no parts.
                    if (object.getSpatialObject() instanceof SpatialArea) {

	                        spatialPart = new SpatialArea(SPath.fromPart(part));

                        } else if (object.getSpatialObject() instanceof SpatialLine) {

	                        spatialPart = new SpatialLine(SPath.fromPart(part));

                        } else {
	                        continue;
	                        }

                    // Ids follow the position in the new list. For example, a three-part object
                    // after one single-part object gets ids 2, 3 and 4. Every part carries the
                    // source object's attribute sets.
                    objectsPart.add(new SpatialInformationObject(objectsPart.size() + 1, spatialPart, object.listAttributeSets()));
                    }

                if (pm != null && pm.shouldCancel()) {
                    break;
                }

                counter++;
                }

            // Runs even after a cancel broke the inner loop, but the dataset is then closed
            // unsaved.
            model.setObjectList(new InsertOrderObjectList(objectsPart));

            if (pm != null && pm.shouldCancel()) {
                break;
            }
        }

        if (pm != null && pm.shouldCancel()) {

            ds.close();
            return;

        }

        ds.saveFile(targetName, false, false);
        ds.close();

    }


    public static void main(String[] arguments) {

        try {

            Arguments parsedArguments = new Arguments(arguments);

            Start.init(parsedArguments);

            // Reads the source path from the "file" argument, with an empty string when it is
            // absent.
            String sourceName = parsedArguments.getValue("file", "");
            // Builds the target name by replacing the extension with ".parts." followed by the
            // source's own extension.
            String targetName = FileSystem.replaceExtension(sourceName,
                    ".parts." + FileSystem.getExtension(sourceName));

            Message.print("ExplodeParts", "Source dataset is '" + sourceName + "'");
            Message.print("ExplodeParts", "Target dataset is '" + targetName + "'");

            // No progress monitor is passed here, so this run cannot be cancelled.
            explodePartsFile(sourceName, targetName, null);

            Message.print("ExplodeParts", "Done");

            Start.exit(0);

        } catch (Exception e) {

            // Any failure in parsing, loading or saving ends the process with exit code 1.
            Message.printError("ExplodeParts", e, "Error");
            Start.exit(1);

        }

    }
}
