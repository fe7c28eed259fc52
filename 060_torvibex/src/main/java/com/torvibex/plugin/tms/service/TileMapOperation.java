package com.torvibex.plugin.tms.service;

import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * Serves tiles and tile info under /TileMapService/map/level/x/y.ext. Map names and files come
 * from the list at construction. Tile maps are opened on first request and kept.
 */
public final class TileMapOperation implements HTTPOperation {

  // A map of tile map names to tile map files
  private TreeMap<String,String> mapFiles;

  // A map of tile map names to tile maps
  private TreeMap<String,TileMap> tileMaps;

  // A counter for the served image tiles
  private long servedTiles;

  // Create a tile map operation from a tile map list file.
  // The file contains name=file entries, one per line.
  public TileMapOperation(String tileMapListFile) throws Exception
  {
    // Initialize the members
    mapFiles = new TreeMap<>();
    tileMaps = new TreeMap<>();

    // Counts only image tiles returned; info requests do not raise it.
    servedTiles = 0L;

    // Read all of the lines in the tile map file
    Message.print("TileMapOperation","Reading tile map configuration file '" + tileMapListFile + "'");
    ArrayList<String> tileMapLines = FileSystem.readWholeTextFile(tileMapListFile);

    // Process each line...
    for(String line:tileMapLines)
    {
      // Check if the line contains '='
      int index = line.indexOf("=");
      if (index < 0) {
        // Lines without '=', such as blank lines, are skipped. Only the first '=' splits, so the
        // file part may itself contain '='.
        continue;
      }

      // Get the tilemap name
      String tilemapName = line.substring(0,index).trim();

      // Get the tilemap file and replace meta mappings
      String mapFile = Settings.replaceMetaMappings(line.substring(index + 1).trim());

      // Add the tilemap to the list of tile maps
      mapFiles.put(tilemapName,mapFile);

      // A repeated name replaces the earlier entry.
      Message.print("TileMapOperation","Adding tile map '" + tilemapName + "'");

      // Check if the tilemap file exists
      if (!FileSystem.exists(mapFile)) {
        // A missing file only produces a warning. openTileMap checks again on each request, so the
        // file can appear later.
        Message.printWarning("TileMapOperation","Failed to find map file '" + mapFile + "'");
      } else {
        Message.print("TileMapOperation","Found map file '" + mapFile + "'");
      }
    }

    // Print the number of tile maps
    Message.print("TileMapOperation","Found " + mapFiles.size() + " tile maps");
  }

  // Get the operation name (and URL prefix)
  public final String getName()
  {
    return "TileMapService";
  }

  // Check if a request is accepted or not
  public final boolean acceptsRequest(RequestHeaderReader requestHeaderReader,HTTPQuery httpQuery,String requestType) throws Exception
  {
    // Check if the request contains the prefix
    if (httpQuery.getPrefix().indexOf("/TileMapService/") >= 0) {
      // Matches the prefix anywhere in the path, and processRequest strips everything through its
      // first occurrence.
      return true;
    }

    return false;
  }

  // Open a tile map if necessary.
  private synchronized TileMap openTileMap(String mapName) throws Exception
  {
    // Check the tile map
    TileMap tileMap = tileMaps.get(mapName);

    if (tileMap == null)
    {
      // Get the map file
      String mapFile = mapFiles.get(mapName);

      // Debug
      Message.print("TileMapOperation","Opening tile map '" + mapName + "' file '" + mapFile + "'");

      // Check if there is no map file
      if (mapFile == null) {
        // Unknown names and missing files return null without caching, so they are looked up again
        // on the next request. Errors from TileMap construction propagate to the request.
        return null;
      }

      // Check if the file exists
      if (!FileSystem.exists(mapFile)) {
        return null;
      }

      // Open the tile map
      tileMap = new TileMap(mapName,mapFile);

      // Add the tile map to the tile maps
      tileMaps.put(mapName,tileMap);
    }

    return tileMap;
  }

  // Process a request
  public final void processRequest(RequestHeaderReader requestHeaderReader,HTTPQuery httpQuery,String requestType,
    InputStream inputStream,OutputStream outputStream) throws Exception
  {
    // Response data and content type
    byte[] responseData = null;
    String contentType = null;

    // Get the request
    String request = httpQuery.getPrefix();

    // Check if the service request is for tile info :
    //  /TileMapService/[Map Name]/level/x/y.info
    if (request.endsWith(".info"))
    {
      // Info requests always answer 200 with XML. A bad URL, an unknown map or a missing tile
      // yields an empty document rather than an error.
      Message.print("TileMapOperation","Getting image tile info '" + request + "' (served " + servedTiles + " tiles)");

      // Get the TileMap document
      Document document = null;
      {
        // Parse the tilemap url
        String url = request;

        // Nuke the front part of the request up to the TileMapService service name
        url = url.substring(url.indexOf("/TileMapService/") + "/TileMapService/".length());

        // Get the parts
        String[] parts = Strings.split(url,"/");

        // Check if the number of tile map parts is correct
        if (parts.length != 4)
        {
          // Nope. Bad request.
          Message.print("TileMapOperation","Invalid URL '" + request + "'");
        }
        else
        {
          // Otherwise parse the tile map parameters
          String mapName = parts[0];
          // For /TileMapService/world/4/12/7.info the parts are world, 4, 12 and 7.info. Level, x
          // and y must parse as ints, or parseInt throws out of processRequest.
          String level = parts[1];

          String x = parts[2];

          int index = parts[3].indexOf(".");
          String y = parts[3].substring(0,index);

          // We don't need the extension, it will always be .info
          String extension = parts[3].substring(index);

          // Open or get a handle on the tile map (the tile file handle)
          TileMap tileMap = openTileMap(mapName);
          if (tileMap == null)
          {
            Message.print("TileMapOperation","Missing tile map '" + mapName + "' for tilemap URL '" + request + "'");
          }
          else
          {
            // Get the tile info data
            document = tileMap.getTileInfo(Integer.parseInt(level),Integer.parseInt(x),Integer.parseInt(y),request);
          }
        }
      }

      // Check if the image could not be parsed from the tilemap url
      if (document == null)
      {
        // Return a blank document instead
        document = XMLDocuments.newDocument();
      }

      // Export the document to a byte stream
      ByteArrayOutputStream documentOutputStream = new ByteArrayOutputStream();

      // Write the document to the document output stream
      XMLDocuments.writeDocument(document,documentOutputStream,false);

      // Set the content-type
      contentType = "text/xml";

      // Store the response data
      responseData = documentOutputStream.toByteArray();
    }
    else
    {
      Message.print("TileMapOperation","Getting image tile '" + request + "' (served " + servedTiles + " tiles)");

      // Get the image content type (based on the file extension)
      String imageContentType = null;
      {
        // Extract the extension
        String extension = FileSystem.getExtension(request);

        // Check if there is no extension
        if (extension == null)
        {
          // Nope. Bad request
        }
        else
        {
          // The extension match ignores case. Any other extension leaves the type null and ends as
          // a 404.
          if (extension.equalsIgnoreCase("gif")) {
            imageContentType = "image/gif";
          } else if (extension.equalsIgnoreCase("png")) {
            imageContentType = "image/png";
          } else if (extension.equalsIgnoreCase("jpg")) {
            imageContentType = "image/jpeg";
          } else if (extension.equalsIgnoreCase("jpeg")) {
            imageContentType = "image/jpeg";
          } else if (extension.equalsIgnoreCase("tif")) {
            imageContentType = "image/tiff";
          } else if (extension.equalsIgnoreCase("tiff")) {
            imageContentType = "image/tiff";
          } else {
            Message.print("TileMapOperation","Invalid image tile request extension '" + extension + "'");
          }
        }
      }

      // Check if a content-type is required
      if (imageContentType == null)
      {
        Message.print("TileMapOperation","Expected a content-type");
      }
      else
      {
      // Parse the tilemap url
        String url = request;

        // Nuke the front part of the request up to the TileMapService service name
        url = url.substring(url.indexOf("/TileMapService/") + "/TileMapService/".length());

        // Get the parts
        String[] parts = Strings.split(url,"/");

        // Check if the number of tile map parts is correct
        if (parts.length != 4)
        {
          // Nope. Bad request.
          Message.print("TileMapOperation","Invalid URL '" + request + "'");
        }
        else
        {
          // Otherwise parse the tile map parameters
          String mapName = parts[0];
          String level = parts[1];

          String x = parts[2];

          // The first dot in the last part ends y, so "7.png" gives 7.
          int index = parts[3].indexOf(".");
          String y = parts[3].substring(0,index);

          // The extension is not needed here, the content type was already found
          String extension = parts[3].substring(index);

          // Open or get a handle on the tile map (the tile file handle)
          TileMap tileMap = openTileMap(mapName);
          if (tileMap == null)
          {
            Message.print("TileMapOperation","Missing tile map '" + mapName + "' for tilemap URL '" + request + "'");
          }
          else
          {
            // Get the tile image data
            responseData = tileMap.getTileImageData(Integer.parseInt(level),Integer.parseInt(x),Integer.parseInt(y),request,imageContentType);
          }
        }
      }

      // Check if there is no tile data
      if (responseData == null)
      {
        // Send an error code back
        HTTPProtocolHandler.returnStatusCode(outputStream,404);
        // Only the status is written, with no headers or body from this method.
        return;
      }

      // Store the content type
      contentType = imageContentType;

      // Bump the served tile counter
      servedTiles++;
    }

    // Begin building the response
    ResponseHeaderWriter headerWriter = new ResponseHeaderWriter(HTTPVersion.V1_1,200);

    // responseData is set on both paths by here: the info path always fills it, and the image path
    // returned early on null.
    headerWriter.addHeaderLine("Server","Orbit");
    headerWriter.addHeaderLine("Date",HTTPMessage.getHTTPDate());

    // Add the response information
    headerWriter.addHeaderLine("Content-Type", contentType);
    headerWriter.addHeaderLine("Content-Length", "" + responseData.length);
    // 1209600 seconds is 14 days.
    headerWriter.addHeaderLine("Cache-Control", "private, max-age=1209600");
    headerWriter.addHeaderLine("Connection", "keep-alive");

    CORSUtil.addDefaultHeaders(headerWriter);

    // Write the header
    headerWriter.write(outputStream);

    // Write the response data to the output stream
    if (responseData != null) {
      outputStream.write(responseData,0,responseData.length);
    }
  }
}
