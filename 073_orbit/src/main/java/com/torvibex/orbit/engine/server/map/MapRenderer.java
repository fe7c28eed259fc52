/*
 * Loads every readable dataset of a map directory at start-up, then reads filters, legends, scale
 * ranges and layer lists from that directory's subfolders when they are first requested. Each kind
 * of object is kept in its own case-insensitive cache. The main method checks three arguments,
 * builds the renderer and reads the named map file from the maps subfolder. The map then writes
 * its image through the renderer, which supplies the cached parts by name, and the client opened
 * for the datasets is closed afterwards.
 */
package com.torvibex.orbit.engine.server.map;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.TreeMap;

/** Renders a map from the datasets, filters, legends, scale ranges and layer lists of a map directory. */
public final class MapRenderer
{
/**
 * Root folder against which the datasets, filters, legends, scaleranges, layerlists and maps
 * subfolders are resolved.
 */
private String mapDirectory;

/**
 * Opened in loadDatasets and used to open each dataset; main closes it and sets it to null after
 * rendering.
 */
private I_OrbitClient client;
private TreeMap<String, DataSet> dataSets;
private TreeMap<String, ObjectFilter> filters;
private TreeMap<String, Legend> legends;
private TreeMap<String, ScaleRange> scaleRanges;
private TreeMap<String, MapLayerList> layerLists;

private MapRenderer(String mapDirectory)
    throws Exception
{
this.mapDirectory = mapDirectory;
// With case-insensitive ordering, getLegend("Roads") and getLegend("roads") hit the same cached
// entry.
dataSets = new TreeMap<String, DataSet>(String.CASE_INSENSITIVE_ORDER);
filters = new TreeMap<String, ObjectFilter>(String.CASE_INSENSITIVE_ORDER);
legends = new TreeMap<String, Legend>(String.CASE_INSENSITIVE_ORDER);
scaleRanges = new TreeMap<String, ScaleRange>(String.CASE_INSENSITIVE_ORDER);
layerLists = new TreeMap<String, MapLayerList>(String.CASE_INSENSITIVE_ORDER);

loadDatasets();
}

final I_OrbitClient getClient()
{
return(client);
}

private void loadDatasets()
    throws Exception
{
// The client must be open before openDataSet is called for each file below.
client = OrbitClientFactory.create();
client.open();

Message.print(TT, "Loading datasets");

DataSet dataSet;
ResourceDriverInfo[] dinfos = ResourceDriverManager.getResourceDriverInfo();
ResourceDriverInfo dinfo;
File file;
File[] files = new File(mapDirectory, "datasets").listFiles();
String dataSource;
String name;

for (File f : files)
    {
    file = f;
    dataSource = file.getPath();

    // Entries that no registered driver can read are skipped without a message.
    if ((dinfo = ResourceDriverManager.findReadDriver(dinfos, dataSource)) == null)
        continue;

    // The key drops the folder and the extension, so "datasets/roads.dat" is stored as "roads".
    // Two files that differ only in extension or letter case get the same key, and the one put
    // later replaces the earlier one.
    name = Files.trimPathAndExtension(dataSource);
    Message.print(TT, "Loading dataset '" + name + "'");

    dataSet = client.openDataSet(dataSource);

    dataSets.put(name, dataSet);
    }
}

final DataSet getDataSet(String name)
    throws Exception
{
DataSet dataSet;
// The map is filled only in the constructor; an unknown name returns null rather than throwing.
synchronized (dataSets)
    {
    dataSet = dataSets.get(name);
    }
return(dataSet);
}

final ObjectFilter getFilter(String name)
    throws Exception
{
// The whole check-read-store sequence runs under the lock, so two threads asking for the same name
// read the file only once; requests for other filters wait meanwhile.
synchronized (filters)
    {
    ObjectFilter filter;
    if ((filter = filters.get(name)) != null)
        return(filter);

    // For map directory "m" and name "x" this is "m/filters/x.xml" where the separator is "/".
    String filename = mapDirectory + File.separator + "filters" + File.separator + name + ".xml";
    Message.print(TT, "Reading filter '" + name + "'");
    if (!new File(filename).exists())
        throw new FileNotFoundException(filename);
        
    // The file's keys are placed under a synthetic root key, and the reader builds the object from
    // that tree.
    DataKey dk = new DataKey("_ROOT_", "");
    dk.addChildren(Resources.getDataKeys(filename));
    filter = (ObjectFilter)DataKeyReader.create(dk, null);

    filters.put(name, filter);
    return(filter);
    }
}

final Legend getLegend(String name)
    throws Exception
{
synchronized (legends)
    {
    Legend legend;
    if ((legend = legends.get(name)) != null)
        return(legend);

    String filename = mapDirectory + File.separator + "legends" + File.separator + name + ".olg";
    Message.print(TT, "Reading legend '" + name + "'");
    if (!new File(filename).exists())
        throw new FileNotFoundException(filename);

    legend = LegendStore.readLegend(filename);

    legends.put(name, legend);
    return(legend);
    }
}

final ScaleRange getScaleRange(String name)
    throws Exception
{
synchronized (scaleRanges)
    {
    ScaleRange scaleRange;
    if ((scaleRange = scaleRanges.get(name)) != null)
        return(scaleRange);

    String filename = mapDirectory + File.separator + "scaleranges" + File.separator + name + ".xml";
    Message.print(TT, "Reading scalerange '" + name + "'");
    if (!new File(filename).exists())
        throw new FileNotFoundException(filename);
        
    DataKey dk = new DataKey("_ROOT_", "");
    dk.addChildren(Resources.getDataKeys(filename));
    // Here the ScaleRange class name is passed to the reader, where getFilter passes null.
    scaleRange = (ScaleRange)DataKeyReader.create(dk, ScaleRange.class.getName());

    scaleRanges.put(name, scaleRange);
    return(scaleRange);
    }
}

final MapLayerList getLayerList(String name)
    throws Exception
{
synchronized (layerLists)
    {
    MapLayerList layerList;
    if ((layerList = layerLists.get(name)) != null)
        return(layerList);

    String filename = mapDirectory + File.separator + "layerlists" + File.separator + name + ".xml";
    Message.print(TT, "Reading layerlist '" + name + "'");
    if (!new File(filename).exists())
        throw new FileNotFoundException(filename);
        
    DataKey dk = new DataKey("_ROOT_", "");
    dk.addChildren(Resources.getDataKeys(filename));
    // The renderer itself is handed to the layer-list reader.
    layerList = MapLayerList.read(this, dk);

    layerLists.put(name, layerList);
    return(layerList);
    }
}

/**
 * Each of mapdirectory, mapname and targetfile must be non-blank; a blank value is reported and
 * Start.exit(2) is called. Any exception during rendering ends with Start.exit(1), and success
 * ends with Start.exit(0).
 */
public static void main(String[] args)
{
Arguments args2 = null;
MapRenderer mapRenderer = null;
String param;
String mapName;
String targetFile;

try {
    Message.print(TT, "Starting map application (version 2012.01.19)");
    Start.init(args2 = new Arguments(args));

    LicenseManager.assertInhouse();
    Watermark.setTool(true);

    if ((param = args2.getValue("mapdirectory", "").trim()).length() == 0)
        {
        Message.printError(TT, "Missing argument 'mapdirectory'");
        Start.exit(2);
        }
    Message.print(TT, "Map directory is '" + param + "'");

    if ((mapName = args2.getValue("mapname", "").trim()).length() == 0)
        {
        Message.printError(TT, "Missing argument 'mapname'");
        Start.exit(2);
        }
    Message.print(TT, "Map name is '" + mapName + "'");

    if ((targetFile = args2.getValue("targetfile", "").trim()).length() == 0)
        {
        Message.printError(TT, "Missing argument 'targetfile'");
        Start.exit(2);
        }
    Message.print(TT, "Target file is '" + targetFile + "'");

    Message.print(TT, "Loading map renderer '" + param + "'");
    mapRenderer = new MapRenderer(param);

    Message.print(TT, "Rendering map '" + mapName + "'");
    // param now holds the bare map name instead of the directory, and mapName becomes the map file
    // path, e.g. "city" gives "<mapdirectory>/maps/city.xml".
    param = mapName;
    mapName = mapRenderer.mapDirectory + File.separator + "maps" + File.separator + param + ".xml";
    Message.print(TT, "Reading map '" + param + "'");
    if (!new File(mapName).exists())
        throw new FileNotFoundException(mapName);
        
    DataKey dk = new DataKey("_ROOT_", "");
    dk.addChildren(Resources.getDataKeys(mapName));
    Map map = Map.read(param, dk);

    Message.print(TT, "Target file is '" + targetFile + "'");
    map.writeImage(mapRenderer, targetFile);

    if (mapRenderer.client != null)
        {
        // A failure while closing is only logged, so the run still reports the target file and
        // exits with 0.
        try {
            mapRenderer.client.close();
            }
        catch (Exception e)
            {
            Message.printError(TT, e, "Error while closing map renderer");
            }
        mapRenderer.client = null;
        }

    Message.print(TT, "Created target file '" + targetFile + "'");
    Message.print(TT, "Done");

    Start.exit(0);
    }

catch (Exception e)
    {
    Message.printError(TT, e, "Error while making map");
    Start.exit(1);
    }
}

private static final String TT = "MapRenderer";
}
