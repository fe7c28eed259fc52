package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * 
 * This class provides the default legends that can be used to
 * setup graphical rendering of a dataset or data model.
 * 
 * Default legend files are provided in the folder [SysDir]/system/legend.
 * 
 * @see Legend
 * 
 */
public final class DefaultLegends
{

    /**
     * @return Returns the default legend for a dataset of areas.
     * 
     */
    public final static String getDataSetAreasLegend ()
    {
        // The <SYSTEMPATH> meta mapping is resolved through Settings on every call, so each getter
        // returns an already expanded path. The same applies to the getters below.
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/dataset_areas.olg");
    }

    /**
     * @return Returns the default legend for a dataset of lines.
     * 
     */
    public final static String getDataSetLinesLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/dataset_lines.olg");
    }

    /**
     * @return Returns the default legend for a dataset of points.
     * 
     */
    public final static String getDataSetPointsLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/dataset_points.olg");
    }

    /**
     * @return Returns the default legend for a point cloud dataset.
     * 
     */
    public final static String getPointCloudLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/point_cloud.olg");
    }

    /**
     * @return Returns the default legend for a density grid dataset.
     * 
     */
    public final static String getDensityLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/density.olg");
    }

    /**
     * @return Returns the default legend for a path dataset.
     * 
     */
    public final static String getPathLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/path.olg");
    }

    /**
     * 
     * @return Returns the default legend for a fence data object.
     * 
     */
    public final static String getFenceLegend ()
    {
        return Settings
                .replaceMetaMappings ("<SYSTEMPATH>/system/legend/fence.olg");
    }

    /**
     * 
     * This method assigns a legend to a file if the legend file does not exists.
     * 
     * Inside the file folder it searches for a legend file with the name
     * "(fileName).olg". If it does not exists, it copies the content of the legend
     * file with the given path 'defaultPath'.
     * 
     * @param file          File to be used.
     * @param defaultPath   Legend filename to be copied.
     * @param overwriteOSL  If true, a missing symbol-library (osl) is copied
     *                      from the default legend or checked.
     * 
     */
    public final static void setLegend (File file, String defaultPath,
            boolean overwriteOSL) throws Exception
    {
        File legendFile;
        File defaultLegendFile;

        // A null default path assigns nothing. The method returns before any .olg or .osl file is
        // created.
        if (defaultPath == null)
        {
            return;
        }

        // The legend sits in the same folder as the data file, under the same name with the
        // extension replaced by "olg".
        String newLegendPath = Files.replaceExtension (file.getPath (), "olg");
        // An existing legend is never overwritten. A copy happens only when no legend file is
        // present yet.
        if (!(legendFile = new File (newLegendPath)).exists ())
        {
            // If the default legend is missing, nothing is copied and no error is raised.
            if ((defaultLegendFile = new File (defaultPath)).exists ())
            {
                Message.print ("DefaultLegends", "Copy legend '" + defaultPath
                        + "' to '" + newLegendPath + "'");
                Files.copyFile (defaultLegendFile, legendFile, null);

                Message.print ("DefaultLegends", "Check osl file? "
                        + overwriteOSL);

                // Now we should check the symbol library.
                if (overwriteOSL)
                {
                    // The library check reads the freshly copied legend back from disk, not the
                    // default file.
                    Legend legend = LegendStore.readLegend (legendFile.getPath ());
                    SymbolLibraryManager.checkOslFile (legendFile.getPath (),
                            legend);
                }
            }
        }

        // This step runs whether or not a legend was just copied. A legend that already existed
        // but has no .osl beside it still gets one.
        if (overwriteOSL)
        {
            String newOslPath = Files.replaceExtension (file.getPath (), "osl");
            File oslFile;

            // An existing symbol library is kept as it is.
            if (!(oslFile = new File (newOslPath)).exists ())
            {
                // First search for the symbol library with the same
                // name as the default legend.

                String oslLegendPath = Files.replaceExtension (defaultPath,
                        "osl");
                File oslLegendFile;

                // A symbol library next to the default legend, with the same base name, takes
                // priority over checking the legend.
                if ((oslLegendFile = new File (oslLegendPath)).exists ())
                {
                    Message.print ("DefaultLegends", "Copy symbol-library '"
                            + oslLegendPath + "' to '" + newOslPath + "'");
                    Files.copyFile (oslLegendFile, oslFile, null);
                }
                else
                {
                    // Without such a library, the legend at the data file's location is read and
                    // its symbol library is checked from it.
                    Message.print ("DefaultLegends",
                            "Check symbol-library file '" + newLegendPath + "'");

                    Legend legend = LegendStore.readLegend (legendFile.getPath ());
                    SymbolLibraryManager.checkOslFile (legendFile.getPath (),
                            legend);
                }
            }
        }
    }

    /**
     * 
     * This method creates a legend file for a model using a default legend file.
     *  
     * @return Returns the loaded legend, or null if the legend can't be
     * loaded.
     */
    public final static Legend copyDefaultLegend (
            ModelDefinition modelDefinition, String defaultLegendDirectory,
            String modelFilePath, String defaultSymbolName,
            String defaultSymbolLibrary, String defaultFillColor,
            String defaultOutlineColor)
    {
        // Without a model definition or a target path, null is returned and no file is written.
        if (modelDefinition == null || modelFilePath == null)
        {
            return null;
        }

        try
        {
            if (defaultLegendDirectory == null)
            {
                // A null directory falls back to the system legend folder.
                defaultLegendDirectory = Settings.replaceMetaMappings (
                        "<SYSTEMPATH>/system/legend");
            }

            String legendFileName = null;

            // Spatial object types: 1 = points, 5 = lines, 6 = areas.
            if (modelDefinition.getSpatialObjectType () == 1)
            {
                legendFileName = "dataset_points.olg";
            }
            else if (modelDefinition.getSpatialObjectType () == 5)
            {
                legendFileName = "dataset_lines.olg";
            }
            else if (modelDefinition.getSpatialObjectType () == 6)
            {
                legendFileName = "dataset_areas.olg";
            }

            // Only types 1, 5 and 6 have a default legend. Any other type returns null before a
            // file is touched.
            if (legendFileName == null)
                return null;

            File defaultLegendFile;
            // A missing default file also returns null without writing anything.
            if (!(defaultLegendFile = new File (defaultLegendDirectory,
                    legendFileName)).exists ())
                return null;

            String newLegendPath = Files.replaceExtension (modelFilePath,
                    "olg");
            File newLegendFile = new File (newLegendPath);

            Message.print ("DefaultLegends", "Copy legend file '"
                    + defaultLegendFile.getAbsolutePath () + "' to '"
                    + newLegendFile.getAbsolutePath () + "'");

            // The copy must exist before the placeholder replacements, because they edit the file
            // at newLegendPath in place. The default file itself is never altered.
            Files.copyFile (defaultLegendFile, newLegendFile, null);

            // Each placeholder is replaced only when a value is given. A null argument leaves that
            // placeholder text in the copied legend.
            if (defaultSymbolName != null)
            {
                Files.searchAndReplace (newLegendPath, "[Symbol.Name]",
                        defaultSymbolName);
            }

            if (defaultFillColor != null)
            {
                Files.searchAndReplace (newLegendPath, "[Fill.Color]",
                        defaultFillColor);
            }

            if (defaultOutlineColor != null)
            {
                Files.searchAndReplace (newLegendPath, "[Outline.Color]",
                        defaultOutlineColor);
            }

            if (defaultSymbolLibrary != null)
            {
                Files.searchAndReplace (newLegendPath, "[Symbol.Library]",
                        defaultSymbolLibrary);
            }

            // Read the file.

            Legend newLegend;

            // The legend is read back only after all replacements, so the returned object carries
            // the substituted values.
            if ((newLegend = LegendStore.readLegend (newLegendPath)) != null)
                return newLegend;

        }
        catch (Exception ex)
        {
            // Any failure is logged and gives null. A copy already written, possibly with some
            // placeholders replaced, stays on disk.
            Message.printError ("DefaultLegends", ex,
                    "Error while copy default legend.");
            return null;
        }

        return null;
    }

    /**
     * Static methods only; no instances.
     */
    private DefaultLegends ()
    {
    }

}
