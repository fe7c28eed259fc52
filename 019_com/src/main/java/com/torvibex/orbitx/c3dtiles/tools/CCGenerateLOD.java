/*
 * Wraps an external level-of-detail executable that turns textured OBJ meshes, or 3mx/3sm meshes,
 * into a web-ready scalable mesh, and records a result file path for it. For OBJ input,
 * generateLOD2 first estimates a uniform scale from texture pixel density, using
 * calculatePixelWorldSize when none is given. It then writes an XML input file, runs the tool with
 * a cache folder and log file, and turns the WebReady n_0.json output into an empty .w3sm
 * placeholder plus metadata. convert runs the same tool in its --convert mode without the XML or
 * the scale. main dispatches on the file extension, and returnW3SMFileName predicts the result
 * path without running anything.
 */
package com.torvibex.orbitx.c3dtiles.tools;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.descriptor.username.DataSetUserName;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Holds only static members, and every path and file name is built with backslash separators.
 */
public final class CCGenerateLOD {
    /**
     * A private constructor, so the class cannot be instantiated.
     */
    private CCGenerateLOD() {
    }

    /**
     * Returns the area-weighted world length of one texture pixel, in the model's units, and fills
     * PixelSize with one value per usable triangle. Worked example: a triangle with a world area
     * of 0.5 and an image area of 125000 px² gives sqrt(0.5 / 125000) = 0.002, which is logged as
     * 2.00 mm.
     */
    public static double calculatePixelWorldSize(final String ObjPath, final Range PixelSize) throws Exception {
        // Calculate the world size of a texture pixel of the OBJ
        final String cid = "CCGenerateLOD";

        // Collect the meshes
        Message.print(cid, "Reading triangle file '" + ObjPath + "'");
        // Reads the whole OBJ once; the same triangle list is scanned again for each material
        // below.
        final ArrayList<TextureTriangle> TextureTriangles = new ObjectTextureTriangleReader().read(ObjPath);
        Message.print(cid, "Read " + TextureTriangles.size() + " triangles");
        // Deduplicates materials by name, and the TreeMap keeps them in name order; triangles
        // without a material never reach the per-material loop.
        final TreeMap<String, TextureMaterial> TextureMaterials = new TreeMap<>();
        for (final TextureTriangle TextureTriangle : TextureTriangles) {
            final TextureMaterial TextureMaterial = TextureTriangle.getMaterial();
            if (TextureMaterial != null) {
                TextureMaterials.put(TextureMaterial.getName(), TextureMaterial);
            }
        }
        Message.print(cid, "Found " + TextureMaterials.size() + " materials");

        double TotalWorldArea = 0.0d;
        double TotalImageArea = 0.0d;

        // Clears the caller's Range first, so it holds only values from this OBJ.
        PixelSize.clear();

        for (final String MaterialName : TextureMaterials.keySet()) {
            // For every material
            final TextureMaterial TextureMaterial = TextureMaterials.get(MaterialName);

            // Get the textureImage file
            final String ImagePath = TextureMaterial.getImagePath();
            if (ImagePath == null) {
                Message.print(cid, "Material '" + MaterialName + "' does not have a texture image file");
                continue;
            }
            // Texture paths are resolved against the OBJ's location, so relative image paths from
            // the material file work.
            final String SceneImagePath = FileSystem.getSiblingFile(ObjPath, ImagePath);
            if (!FileSystem.exists(SceneImagePath)) {
                Message.print(cid, "Material '" + MaterialName + "' texture image file '" + SceneImagePath + "' not found");
                continue;
            }

            // Gather the image pixel dimensions

            final Dimension ImageSize = ImageUtil.getImageSize(SceneImagePath);
            // A zero or missing size would make every image area zero, so the whole material is
            // skipped rather than producing divisions by zero.
            if (ImageSize == null || ImageSize.width <= 0 || ImageSize.height <= 0) {
                Message.print(cid, "Material '" + MaterialName + "' texture image file '" + SceneImagePath + "' pixel dimensions not found");
                continue;
            }

            // Evaluate each triangle assigned to the material

            for (final TextureTriangle TextureTriangle : TextureTriangles) {
                // Compares by reference against the material object kept in the map for this name.
                if (TextureTriangle.getMaterial() == TextureMaterial) {
                    final OPoint3D ModelPos0 = TextureTriangle.getPoint0().getPosition();
                    final OPoint3D ModelPos1 = TextureTriangle.getPoint1().getPosition();
                    final OPoint3D ModelPos2 = TextureTriangle.getPoint2().getPosition();

                    // Texture coordinates are scaled by the image width and height into pixel
                    // units, and z is fixed at 0 so the 3D area formula measures the flat UV
                    // triangle.
                    final OPoint3D ImagePos0 = TextureTriangle.getPoint0().getTexturePosition().scaleXY(ImageSize.width, ImageSize.height).to3D(0.0); // z = 0
                    final OPoint3D ImagePos1 = TextureTriangle.getPoint1().getTexturePosition().scaleXY(ImageSize.width, ImageSize.height).to3D(0.0); // z = 0
                    final OPoint3D ImagePos2 = TextureTriangle.getPoint2().getTexturePosition().scaleXY(ImageSize.width, ImageSize.height).to3D(0.0); // z = 0

                    // World area comes from the model positions, while image area comes from the
                    // pixel-space points, so their ratio is the world area covered by one square
                    // pixel.
                    final double TriWorldArea = OTriangle3D.calculateArea(ModelPos0, ModelPos1, ModelPos2);
                    final double TriImageArea = OTriangle3D.calculateArea(ImagePos0, ImagePos1, ImagePos2);

                    // Degenerate triangles in either space are dropped, which keeps the
                    // per-triangle ratio finite.
                    if (TriWorldArea > 0.0d && TriImageArea > 0.0d) {
                        // The square root turns the area ratio into a length per pixel edge.
                        PixelSize.add(Math.sqrt(TriWorldArea / TriImageArea));
                        TotalWorldArea += TriWorldArea;
                        TotalImageArea += TriImageArea;
                    }
                }
            }
        }

        // Calculate the average size
        final double PixelWorldSize = Math.sqrt(TotalWorldArea / TotalImageArea);
        // The average divides the summed areas, so large triangles weigh more than small ones. If
        // no triangle contributed, it is 0/0, giving NaN, which generateLOD2 replaces with its
        // default.
        Message.print(cid, "The average pixel size is " + Numbers.doubleToString(PixelWorldSize * 1000.0, 2) + " mm");
        return PixelWorldSize;
    }

    /**
     * Lets the XML literals below be written with single quotes inside Java strings, and turns
     * every apostrophe in the text into a double quote.
     */
    private static String useDoubleQuotes(final String Text) {
        return Text.replace("'", "\"");
    }

    /**
     * & must be replaced first, otherwise the & inside the inserted entities would be escaped
     * again, e.g. "<" would end as "&amp;lt;".
     */
    private static String escapeXml(final String Text) {
        return Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Checks the same executable location that generateLOD2 and convert require, but without
     * making the directory canonical first.
     */
    public static boolean isAvailable() {
        // Check installation of the needed tool

        final String SystemPath = Settings.replaceMetaMappings("<SYSTEMPATH>\\plugin\\CCGenerateLOD");
        final String ToolPath = SystemPath + "\\bin\\CCGenerateLOD.exe";
        if (!FileSystem.exists(ToolPath)) {
            return false;
        }
        return true;
    }

    /**
     * Delegates entirely to GLUtils, so which formats count is decided there.
     */
    public static boolean isFormatLinkedToThisTool(final String Format) {
        return GLUtils.isPluginMeshFormat(Format);
    }

    /**
     * Predicts the result path that generateLOD2 returns for an .obj source, or that convert
     * returns for any other source, without running the tool or checking that the file exists.
     */
    public static String returnW3SMFileName(final String fileSource) {
        String toolName = "convert";

        // The folder name must stay in step with the output folders hard-coded in generateLOD2 and
        // convert.
        if (Strings.endsWith(fileSource, ".obj")) {
            toolName = "generateLOD";
        }

        //Define output folder
        final String OutputFolder = FileSystem.getParentFile(fileSource) + "\\" + toolName;
        final String SceneFile = OutputFolder + "\\scene.3sm";

        //The expected web-ready result file
        final String Sceneweb = FileSystem.getSiblingFile(SceneFile, "WebReady\\n_0.json");
        // This is the same derivation that generateLOD2 and convert apply to their scene.3sm path,
        // including the .w3sm extension.
        final String expectedResultFile = FileSystem.replaceExtension(Sceneweb, ".w3sm");

        return expectedResultFile;
    }

    /**
     * Single-file form; it passes a one-element array, so the first-file rules of generateLOD2
     * apply to this file.
     */
    public static String generateLOD(final String ObjPath, final String UseCRS, final double UniformScale) throws Exception {
        return generateLOD2(new String[]{ObjPath}, UseCRS, UniformScale);
    }

    /**
     * Returns the path of the .w3sm placeholder when the WebReady output appears. It returns null
     * when the tool exits with a nonzero code or when n_0.json is missing. Only the first OBJ
     * drives the scale estimate, the CRS lookup, the XML, log and output locations and the display
     * name.
     */
    public static String generateLOD2(final String[] ObjPaths, final String UseCRS, double UniformScale) throws Exception {
        final String cid = "CCGenerateLOD";

        // Generates a web-ready LOD
        // UniformScale: zero to calculate or a fixed UniformScale for the result
        Message.print(cid, "GenerateLOD");

        for (int ObjPathIndex = 0; ObjPathIndex < ObjPaths.length; ObjPathIndex++) {
            Message.print(cid, "The source OBJ file[" + ObjPathIndex + "] is '" + ObjPaths[ObjPathIndex] + "'");
        }

        // All inputs are checked before anything is written, so a missing file throws before any
        // XML, folder or process exists.
        for (int ObjPathIndex = 0; ObjPathIndex < ObjPaths.length; ObjPathIndex++) {
            if (!FileSystem.exists(ObjPaths[ObjPathIndex])) {
                throw new RuntimeException(cid + " : The source file '" + ObjPaths[ObjPathIndex] + "' does not exist");
            }
        }

        // Zero, negative and NaN-free non-positive values all trigger the estimate; the estimate
        // uses only the first OBJ.
        if (UniformScale <= 0.0d) {
            // The scale is not given
            // Calculate a reasonable scale
            Message.print(cid, "UniformScale is not provided, so we make the pixel size estimation");
            final Range PixelWorldSize = new Range();
            // The Range receives every per-triangle pixel size and is used here only to log the
            // minimum and maximum.
            final double AvgPixelWorldSize = calculatePixelWorldSize(ObjPaths[0], PixelWorldSize);
            Message.print(cid, "The average pixel size is " + AvgPixelWorldSize);
            if (PixelWorldSize.isValid()) {
                Message.print(cid, "The minumum pixel size is " + PixelWorldSize.getMin());
            }
            if (PixelWorldSize.isValid()) {
                Message.print(cid, "The maximum pixel size is " + PixelWorldSize.getMax());
            }
            UniformScale = AvgPixelWorldSize;

            // The negated comparison also catches NaN from calculatePixelWorldSize, which a plain
            // check for values of zero or below would let through; the fallback is then 0.002.
            if (!(UniformScale > 0.0d)) {
                // Zero image size or something like that
                UniformScale = 0.002;
            }
        }
        Message.print(cid, "The UniformScale is " + UniformScale);

        //The CRS in input
        String CRS = UseCRS;
        // An explicit CRS wins; otherwise the first file's stored CRS is used, and it must exist.
        if (CRS == null) {
            CRS = DataSetCRS.getResourceCRS(ObjPaths[0]);
        }
        if (CRS == null) {
            throw new RuntimeException(cid + " : The (first) source file needs to have a CRS");
        }
        Message.print(cid, "The source CRS is '" + CRS + "'");

        //The path of the configuration file
        //It's generated and read by the CCGenerateLOD tool
        final String CCGenerateLODxmlFile = FileSystem.replaceExtension(ObjPaths[0], "generateLOD.xml");
        //Specific setting for the CCGenerateLOD tool
        final ArrayList<String> InputFile = new ArrayList<>();
        // The file is assembled line by line: a header, the scale, one Tiling SRS and one Tile
        // element per input OBJ, all with the same CRS, which is written as an EPSG code.
        InputFile.add(useDoubleQuotes("<?xml version='1.0' encoding='utf-8'?>"));
        InputFile.add(useDoubleQuotes("<CCGenerateLODInput version='1.0'>"));
        // UniformScale is written with Java's default double formatting.
        InputFile.add(useDoubleQuotes("  <UniformScale>" + UniformScale + "</UniformScale>"));
        InputFile.add(useDoubleQuotes("  <Tiling>"));
        InputFile.add(useDoubleQuotes("    <SRS>EPSG:" + CRS + "</SRS>")); //A file without a CRS, we set the same for the tiling
        //Explode the tiling input in a tiles by tile copies
        for (int ObjPathIndex = 0; ObjPathIndex < ObjPaths.length; ObjPathIndex++) {
            // Each input gets its own Tile entry, in array order.
            final String ObjPath = ObjPaths[ObjPathIndex];
            InputFile.add(useDoubleQuotes("    <Tile>"));
            // Only the path is escaped, and outside useDoubleQuotes, so an apostrophe in a path
            // becomes &apos; instead of being turned into a quote.
            InputFile.add(useDoubleQuotes("      <Path>") + escapeXml(ObjPath) + "</Path>");
            InputFile.add(useDoubleQuotes("      <SRS>EPSG:" + CRS + "</SRS>")); //A file without a CRS, we set the same for the tiling
            InputFile.add(useDoubleQuotes("    </Tile>"));
        }
        InputFile.add(useDoubleQuotes("  </Tiling>"));
        //End of explode
        InputFile.add(useDoubleQuotes("</CCGenerateLODInput>"));

        // The XML sits beside the first OBJ, whose extension is replaced by generateLOD.xml, and
        // it is rewritten on every run.
        FileSystem.writeWholeTextFile(CCGenerateLODxmlFile, InputFile);

        //Define output folder
        //Folder next to the first OBJ file of the input list
        final String CCOutputFolderPath = FileSystem.getParentFile(ObjPaths[0]) + "\\generateLOD";
        // Output and cache folders sit beside the first OBJ, so runs for OBJs in the same
        // directory share them.
        final File CCOutputFolder = new File(CCOutputFolderPath);
        if (!CCOutputFolder.exists()) {
            CCOutputFolder.mkdirs();
        }
        //The scene.3sm file in the output folder
        final String SceneFilePath = CCOutputFolderPath + "\\scene.3sm";

        //The cache folder
        final String CCCacheFolderPath = FileSystem.getParentFile(ObjPaths[0]) + "\\generateLODcache";
        // The cache is created before the run and deleted afterwards unless the missing-dependency
        // exit code returns early.
        final File CCCacheFolder = new File(CCCacheFolderPath);
        if (!CCCacheFolder.exists()) {
            CCCacheFolder.mkdirs();
        }

        //Check the working directory with the executable
        final String SystemPath = Settings.replaceMetaMappings("<SYSTEMPATH>\\plugin\\CCGenerateLOD");
        // Canonicalising resolves the meta-mapped path, so the working directory, the executable
        // path and CC_CENTER all use one absolute form.
        final String SystemPathDirectory = (new File(SystemPath)).getCanonicalPath();
        final String CCWorkDirectory = SystemPathDirectory + "\\bin";
        final String CCExeFile = "CCGenerateLOD.exe";
        Message.print(cid, "The generateLOD tool has directory '" + SystemPathDirectory + "'");
        final String CCExeFile2 = CCWorkDirectory + "\\" + CCExeFile;
        // The check runs after the XML and folders are written, so a missing tool leaves them
        // behind before throwing.
        if (!FileSystem.exists(CCExeFile2)) {
            throw new RuntimeException(cid + " : The CCGenerateLOD tool has not been installed");
        }

        // TOOL PARAMETERS
        //Input process
        //read an input file generated on the fly in xml with one or several files in input
        //Output process
        //a scene.3sm at the output root folder
        //outputSRS is the input CRS
        //Output webready process
        //a folder WebReady with the n_0.json file

        final ArrayList<String> ToolArgs = new ArrayList<>();
        // The executable goes in as a full path, and each option is followed by its value as a
        // separate element, so paths with spaces need no quoting.
        ToolArgs.add(CCExeFile2);
        //An input file
        ToolArgs.add("-i");
        ToolArgs.add(CCGenerateLODxmlFile);
        //An output folder
        ToolArgs.add("-o");
        ToolArgs.add(CCOutputFolderPath);
        //A cache folder
        ToolArgs.add("--cache");
        ToolArgs.add(CCCacheFolderPath);
        //Output format
        ToolArgs.add("--format");
        ToolArgs.add("3SM");
        //Texture size
        ToolArgs.add("--textureSize");
        ToolArgs.add("2048");
        //The same output Spatial Reference System as the input CRS
        ToolArgs.add("--outputSRS");
        ToolArgs.add("EPSG:" + CRS);
        //Convert the result to a web-ready scalable mesh
        ToolArgs.add("--convertToWebReadyScalableMesh");

        //Logs
        Message.print(cid, "Argument list:");
        for (int Index = 0; Index < ToolArgs.size(); Index = Index + 1) {
            final String ToolArg = ToolArgs.get(Index);
            Message.print(cid, "arg[" + Index + "] is '" + ToolArg + "'");
        }

        ProcessBuilder ToolProcess = new ProcessBuilder(ToolArgs);
        // Passes the canonical plugin directory to the child process in CC_CENTER, in addition to
        // the inherited environment.
        ToolProcess.environment().put("CC_CENTER", SystemPathDirectory);
        ToolProcess.directory(new File(CCWorkDirectory));

        //The log file
        final String LogFileName = FileSystem.replaceExtension(ObjPaths[0], "generateLOD.log");
        Message.print(cid, "The generateLOD log file is '" + LogFileName + "'");
        // Standard error is merged into standard output, and both go to the log file. With nothing
        // piped back to Java, waitFor cannot block on a full output buffer.
        ToolProcess
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.to(new File(LogFileName)));

        Message.print(cid, "Starting the process");
        final double lastTime = Times.currentTime();
        final Process process = ToolProcess.start();
        Message.print(cid, "Waiting for the process");
        // Blocks the calling thread until the tool exits; there is no timeout.
        final int ProcessErrorCode = process.waitFor();
        // The time difference is truncated to an integer by the cast.
        final int ElapsedSeconds = (int) (Times.currentTime() - lastTime);
        Message.print(cid, "The process ran for " + ElapsedSeconds + " seconds");

        Message.print(cid, "Process exit with code " + ProcessErrorCode + " hex 0x" + Integer.toHexString(ProcessErrorCode).toUpperCase());
        // This specific exit code is treated as a missing runtime dependency, as the messages say;
        // every other nonzero code falls to the generic error below.
        if (ProcessErrorCode == -1073741515) {
            // No vc_redist
            Message.print(cid, "The process generated an error");
            Message.print(cid, "This might be due to a missing 'Visual C++ Redistributable for Visual Studio 2012'");
            Message.print(cid, "Please install this dependency and try again...");
            // Returns before the cache purge, so on this code the cache folder is left in place.
            return null;
        }

        //Purge the cache directory
        Message.print(cid, "Deleting the cache directory");
        // Runs for zero and other nonzero exit codes alike, so the cache is removed even when the
        // tool reports an error.
        Files.deleteFile(CCCacheFolder, true);

        if (ProcessErrorCode != 0) {
            Message.print(cid, "The process generated an error");
            return null;
        }

        //
        // Discover the expected scene file
        //
        Message.print(cid, "Checking the scene file '" + SceneFilePath + "'");
        // A missing scene.3sm only logs a warning; success is decided solely by the WebReady
        // n_0.json check below.
        final boolean Found = FileSystem.exists(SceneFilePath);
        Message.print(cid, "Found the scene file? " + Found);
        if (!Found) {
            Message.printWarning(cid, "Failed to find the expected scene file '" + SceneFilePath + "'");
        }

        String SourceRelatedObjFileName = null;

        //The web-ready result file
        final String SceneFileWeb = FileSystem.getSiblingFile(SceneFilePath, "WebReady\\n_0.json");
        // n_0.json is looked up in a WebReady folder derived from the scene.3sm path, whether or
        // not scene.3sm itself was found.
        if (FileSystem.exists(SceneFileWeb)) {
            Message.print(cid, "Found the web-ready result file");
            // The returned path names an empty placeholder file next to n_0.json, not real mesh
            // data.
            SourceRelatedObjFileName = FileSystem.replaceExtension(SceneFileWeb, ".w3sm");

            // An empty place-holder w3sm file
            FileSystem.writeWholeTextFile(SourceRelatedObjFileName, new ArrayList<>());

            // An empty ini file
            final String SceneFileWebINI = FileSystem.replaceExtension(SceneFileWeb, ".ini");
            final ArrayList<String> iNIFile = new ArrayList<>();
            FileSystem.writeWholeTextFile(SceneFileWebINI, iNIFile);

            // Store the CRS of the result
            DataSetCRS.setResourceCRS(SceneFileWeb, CRS);

            // Name the result after the first input file
            DataSetUserName.setDisplayName(SceneFileWeb, FileSystem.getName(ObjPaths[0], false));
        }

        // Null unless the web-ready file was found.
        return SourceRelatedObjFileName;
    }

    /**
     * Same process flow as generateLOD2 but with the tool's --convert mode. There is no XML, no
     * scale, no cache and no display name, and the output goes to a convert folder beside the
     * source. Like generateLOD2, it returns the .w3sm placeholder path or null.
     */
    public static String convert(final String SourceMeshPath, final String UseCRS) throws Exception {
        final String cid = "CCGenerateLOD";

        // Converts a 3mx or 3sm file to a web-ready w3sm result
        Message.print(cid, "Convert");

        Message.print(cid, "The source mesh file is '" + SourceMeshPath + "'");

        // Existence is checked before the CRS, so a missing file throws even when a CRS was passed
        // in.
        if (!FileSystem.exists(SourceMeshPath)) {
            throw new RuntimeException(cid + " : The source file does not exist");
        }

        //The CRS in input
        String CRS = UseCRS;
        if (CRS == null) {
            CRS = DataSetCRS.getResourceCRS(SourceMeshPath);
        }
        if (CRS == null) {
            throw new RuntimeException(cid + " : The source file needs to have a CRS");
        }
        Message.print(cid, "The source CRS is '" + CRS + "'");

        //Define output folder
        final String CCOutputFolderPath = FileSystem.getParentFile(SourceMeshPath) + "\\convert";
        // Shares a folder with other convert runs from the same directory, and it is never cleared
        // first.
        final File CCOutputFolder = new File(CCOutputFolderPath);
        if (!CCOutputFolder.exists()) {
            CCOutputFolder.mkdirs();
        }
        //The scene.3sm file in the output folder
        final String SceneFilePath = CCOutputFolderPath + "\\scene.3sm";

        //Check the working directory with the executable
        final String SystemPath = Settings.replaceMetaMappings("<SYSTEMPATH>\\plugin\\CCGenerateLOD");
        final String SystemPathDirectory = (new File(SystemPath)).getCanonicalPath();
        final String CCWorkDirectory = SystemPathDirectory + "\\bin";
        final String CCExeFile = "CCGenerateLOD.exe";
        Message.print(cid, "The generateLOD tool has directory '" + SystemPathDirectory + "'");
        final String CCExeFile2 = CCWorkDirectory + "\\" + CCExeFile;
        if (!FileSystem.exists(CCExeFile2)) {
            throw new RuntimeException(cid + " : The CCGenerateLOD tool has not been installed");
        }

        final ArrayList<String> ToolArgs = new ArrayList<>();
        // Only the source, the output folder and the executable are passed; format, texture size
        // and SRS options used by generateLOD2 are not.
        ToolArgs.add(CCExeFile2);
        //A source mesh file to convert in web-ready scalable mesh
        ToolArgs.add("--convert");
        ToolArgs.add(SourceMeshPath);

        //An output folder
        ToolArgs.add("-o");
        ToolArgs.add(CCOutputFolderPath);

        //Logs
        Message.print(cid, "Argument list:");
        for (int Index = 0; Index < ToolArgs.size(); Index = Index + 1) {
            final String ToolArg = ToolArgs.get(Index);
            Message.print(cid, "arg[" + Index + "] is '" + ToolArg + "'");
        }

        // Same environment, working directory and log redirection as generateLOD2, but the log
        // name ends in convert.log.
        ProcessBuilder ToolProcess = new ProcessBuilder(ToolArgs);
        ToolProcess.environment().put("CC_CENTER", SystemPathDirectory);
        ToolProcess.directory(new File(CCWorkDirectory));

        //The log file
        final String LogFileName = FileSystem.replaceExtension(SourceMeshPath, "convert.log");
        Message.print(cid, "The generateLOD log file is '" + LogFileName + "'");
        ToolProcess
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.to(new File(LogFileName)));

        Message.print(cid, "Starting the process");
        final double lastTime = Times.currentTime();
        final Process process = ToolProcess.start();
        Message.print(cid, "Waiting for the process");
        // Blocks with no timeout, as in generateLOD2.
        final int ProcessErrorCode = process.waitFor();
        final int ElapsedSeconds = (int) (Times.currentTime() - lastTime);
        Message.print(cid, "The process ran for " + ElapsedSeconds + " seconds");

        Message.print(cid, "Process exit with code " + ProcessErrorCode + " hex 0x" + Integer.toHexString(ProcessErrorCode).toUpperCase());
        // Same exit-code handling as generateLOD2, but with no cache to purge in either branch.
        if (ProcessErrorCode == -1073741515) {
            // No vc_redist
            Message.print(cid, "The process generated an error");
            Message.print(cid, "This might be due to a missing 'Visual C++ Redistributable for Visual Studio 2012'");
            Message.print(cid, "Please install this dependency and try again...");
            return null;
        }

        // Any other nonzero exit code yields null after only a generic message.
        if (ProcessErrorCode != 0) {
            Message.print(cid, "The process generated an error");
            return null;
        }

        //
        // Discover the expected scene file
        //
        Message.print(cid, "Checking the scene file '" + SceneFilePath + "'");
        final boolean Found = FileSystem.exists(SceneFilePath);
        Message.print(cid, "Found the scene file? " + Found);
        if (!Found) {
            Message.printWarning(cid, "Failed to find the expected scene file '" + SceneFilePath + "'");
        }

        String ObjFileName = null;

        //The web-ready result file
        final String SceneFileWeb = FileSystem.getSiblingFile(SceneFilePath, "WebReady\\n_0.json");
        // Writes the same empty .w3sm and .ini files as generateLOD2 and stores the CRS, but sets
        // no display name.
        if (FileSystem.exists(SceneFileWeb)) {
            Message.print(cid, "Found the web-ready result file");
            ObjFileName = FileSystem.replaceExtension(SceneFileWeb, ".w3sm");

            // An empty place-holder w3sm file
            FileSystem.writeWholeTextFile(ObjFileName, new ArrayList<>());

            // An empty ini file
            final String SceneFileWebINI = FileSystem.replaceExtension(SceneFileWeb, ".ini");
            final ArrayList<String> iNIFile = new ArrayList<>();
            FileSystem.writeWholeTextFile(SceneFileWebINI, iNIFile);

            // Store the CRS of the result
            DataSetCRS.setResourceCRS(SceneFileWeb, CRS);
        }

        // Null on any nonzero exit or when n_0.json is absent.
        return ObjFileName;
    }

    /**
     * Command-line entry point that reads the file option and routes by extension. Exit status is
     * 2 for an empty file value, 1 for any exception and 0 otherwise.
     */
    public static void main(final String[] args) {

        final String cid = "CCGenerateLOD";

        try {
            //
            // Create the arguments from the Main parameter list
            //
            final Arguments arguments = new Arguments(args);

            // Load system settings
            Start.init(arguments);

            Message.print(cid, "CCGenerateLOD tool");

            //
            // Gather the control variables
            //
            final String FileName = arguments.getValue("file", "");
            // The value comes from the option named file, with an empty default, so a missing
            // option and an empty one are treated alike.
            if (FileName.length() == 0) {
                Message.print(cid, "Missing argument 'fileName'");
                Start.exit(2);
            }

            // An .obj always gets an estimated scale and the stored CRS; .3mx and .3sm both go to
            // convert.
            if (Strings.endsWith(FileName, ".obj")) {
                generateLOD(FileName, null, 0.0);
            } else if (Strings.endsWith(FileName, ".3mx")) {
                convert(FileName, null);
            } else if (Strings.endsWith(FileName, ".3sm")) {
                convert(FileName, null);
            }

            // Other extensions fall through every branch, so nothing runs and the exit status is
            // still 0.
            Message.print(cid, "Done");
            Start.exit(0);
        } catch (final Exception e) {
            Message.printError(cid, e, "Error");
            Start.exit(1);
        }
    }
}
