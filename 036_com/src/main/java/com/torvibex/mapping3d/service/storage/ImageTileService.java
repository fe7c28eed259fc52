/*
 * Serves tiles of tiled images over HTTP for request paths containing "/ImageTileService/". It
 * answers either the raw bytes of one tile or, for paths ending in ".info", an XML description of
 * that tile. processRequest splits the path into a tile map name, a level and two numbers, maps
 * the name to a "tilemap/<name>/image.omi" file, and gets the image set for that file through
 * getOpenImageSet. getOpenImageSet keeps opened sets in a shared map so later requests reuse them.
 * Image tile bytes are checked against the stored size and content type before they are sent, and
 * any failure is logged and answered with 404, while info requests always answer 200 with a
 * possibly empty XML document.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

import org.w3c.dom.Document;

final class ImageTileService implements HTTPOperation
{
	/**
	 * Count of image tile bodies that were found and passed the checks; info requests do not add
	 * to it, and it is only read in log messages.
	 */
	private long                                tilesServed;

	/**
	 * Image sets already opened, keyed by absolute image file name.
	 */
	private final TreeMap<String, TiledImageSet> openImageSets = new TreeMap<String, TiledImageSet>();


	public final String getName()
	{
		return "ImageTileService";
	}

	public final boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request)
		throws Exception
	{
		// Matches the marker anywhere in the path prefix, not only at its start, so a prefix like
		// "/x/ImageTileService/..." is also accepted.
		if (query.getPrefix().indexOf("/ImageTileService/") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts a tile map name only when it is a single non-empty path component: ".", ".." and any
	 * name containing '/' or '\\' are rejected, so the name cannot leave the "tilemap/" directory
	 * once it is spliced into the file name.
	 */
	private static boolean isTileMapName(String name)
	{
		return name.length() > 0 && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Returns the cached image set for a file, opening and caching it on first use. Being
	 * synchronized makes lookup, open and insert one step, so two concurrent requests for the same
	 * file open it only once. When the factory has no reader for the file, null is returned and
	 * nothing is cached, so the next request tries again.
	 */
	private synchronized TiledImageSet getOpenImageSet(String absImgFileName)
		throws Exception 
	{
		TiledImageSet imgs;
		
		if ((imgs = openImageSets.get(absImgFileName)) == null) {
			if ((imgs = TiledImageFactory.getImageReader(absImgFileName)) == null) {
				return null;
			}
			imgs.openFile(absImgFileName);
			openImageSets.put(absImgFileName, imgs);
		}
		return imgs;
	}

	public final void processRequest(RequestHeaderReader reqReader, HTTPQuery query, String request, InputStream input, OutputStream output)
		throws Exception
	{
		String fname = query.getPrefix();
		byte[] fdata = null;
		String ctype = null;
		if (fname.endsWith(".info")) {
			Message.print("ImageTileService", "Getting image tile info '" + fname + "' (served " + tilesServed + " tiles)");
			String inURL = fname;
			Document doc = null;
// "/ImageTileService/<tilemap>/<level>/<col>/<row>.<format>.info"
// e.g. "http://localhost/ImageTileService/<tilemap>/<level>/<col>/<row>.<format>.info"
// e.g. "GET /ImageTileService/<tilemap>/<level>/<col>/<row>.<format>.info HTTP/1.1"
			String msgURL = inURL;
			int urlStart = msgURL.indexOf("/ImageTileService/");
			// 18 is the length of "/ImageTileService/", so this keeps only the text after the
			// marker; e.g. "/ImageTileService/earth/3/7/12.png.info" becomes
			// "earth/3/7/12.png.info", which splits into four items.
			msgURL = msgURL.substring(urlStart + 18);
// msgURL = "<tilemap>/<level>/<col>/<row>.<format>.info"
			String[] urlItems = Strings.split(msgURL, "/");
			if (urlItems.length != 4 || !isTileMapName(urlItems[0])) {
				Message.print("ImageTileService", "Invalid URL '" + inURL + "'");
			}
			else {
				String tileMapName = urlItems[0];
				String tileLevelStr = urlItems[1];
				String rowNumStr = urlItems[2];
				String fileName = urlItems[3];
				// The last number ends at the first dot, so "12.png.info" gives "12". A last item
				// with no dot makes dotPos -1 and substring throws, and a non-numeric item makes
				// the parseInt calls below throw; both exceptions leave processRequest.
				int dotPos = fileName.indexOf(".");
				String colNumStr = fileName.substring(0, dotPos);
				String formatStr = fileName.substring(dotPos);
// urlItems = "<tilemap>", "<level>", "<col>", "<row>.<format>.info"
				String omiFileName = "tilemap/" + tileMapName + "/image.omi";
				// The OMI file name is made absolute as a system resource and then prefixed with
				// the default store's file name prefix, giving the path checked and opened below.
				String absOMIFileName = ((StorageService)null).getContext().toAbsoluteFileName(null, Resource.SYSTEM_RESOURCE_ID, omiFileName);
				String absImgFileName = ((StorageService)null).getDefaultStore().getFileNamePrefix() + absOMIFileName;
				if (!FileSystem.exists(absImgFileName)) {
					Message.print("ImageTileService", "Missing image file '" + absImgFileName + "' for tilemap URL '" + inURL + "'");
				}
				else {
// Get level, column and row.
					int level = Integer.parseInt(tileLevelStr);
					int rowNum = Integer.parseInt(rowNumStr);
					int colNum = Integer.parseInt(colNumStr);
// Get the open image set.
					TiledImageSet imgs = getOpenImageSet(absImgFileName);
					if (imgs == null) {
						Message.print("ImageTileService", "Image-set not found for URL '" + inURL + "'");
					}
					else {
						// Levels count the opposite way to the image set's indices: with 5 images,
						// level 0 picks index 4 and level 4 picks index 0.
						TiledImage img = imgs.getTiledImage((imgs.getTiledImageCount() - 1) - level);
						if (img == null) {
							Message.print("ImageTileService", "Image not found for URL '" + inURL + "'");
						}
						else {
							// Blocks until the asynchronous info read completes; the resulting
							// document becomes the XML body.
							doc = (Document)img.readTileInfoAsync(rowNum, colNum).waitFor();
						}
					}
				}
			}
			// Any failure above leaves doc null, and an empty document is sent instead, so an info
			// request still answers 200.
			if (doc == null) {
				doc = XMLDocuments.newDocument();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLDocuments.writeDocument(doc, baos, false);
			ctype = "text/xml";
			fdata = baos.toByteArray();
		}
		else {
			Message.print("ImageTileService", "Getting image tile '" + fname + "' (served " + tilesServed + " tiles)");
// Get the content-type based on the extension
			String fext = FileSystem.getExtension(fname);
			if (fext == null) {
				ctype = null;
			}
			else if (fext.equalsIgnoreCase("gif")) {
				ctype = "image/gif";
			}
			else if (fext.equalsIgnoreCase("png")) {
				ctype = "image/png";
			}
			else if (fext.equalsIgnoreCase("jpg")) {
				ctype = "image/jpeg";
			}
			else if (fext.equalsIgnoreCase("jpeg")) {
				ctype = "image/jpeg";
			}
			else if (fext.equalsIgnoreCase("tif")) {
				ctype = "image/tiff";
			}
			else if (fext.equalsIgnoreCase("tiff")) {
				ctype = "image/tiff";
			}
			else {
				ctype = null;
				Message.print("ImageTileService", "Invalid image tile request extension '" + fext + "'");
			}
			String inURL = fname;
			String ctypeReq = ctype;
			if (ctypeReq == null) {
				Message.print("ImageTileService", "Expected a content-type");
			}
			else {
// "/ImageTileService/<tilemap>/<level>/<col>/<row>.<format>"
// e.g. "http://localhost/ImageTileService/<tilemap>/<level>/<col>/<row>.<format>"
// e.g. "GET /ImageTileService/<tilemap>/<level>/<col>/<row>.<format> HTTP/1.1"
				String msgURL = inURL;
				int urlStart = msgURL.indexOf("/ImageTileService/");
				// The same 18-character marker cut as for info requests, leaving
				// "<tilemap>/<level>/<n>/<n>.<format>".
				msgURL = msgURL.substring(urlStart + 18);
// msgURL = "<tilemap>/<level>/<col>/<row>.<format>"
				String[] urlItems = Strings.split(msgURL, "/");
				if (urlItems.length != 4 || !isTileMapName(urlItems[0])) {
					Message.print("ImageTileService", "Invalid URL '" + inURL + "'");
				}
				else {
					String tileMapName = urlItems[0];
					String tileLevelStr = urlItems[1];
					String rowNumStr = urlItems[2];
					String fileName = urlItems[3];
					int dotPos = fileName.indexOf(".");
					String colNumStr = fileName.substring(0, dotPos);
					String formatStr = fileName.substring(dotPos);
// urlItems = "<tilemap>", "<level>", "<col>", "<row>.<format>"
					String omiFileName = "tilemap/" + tileMapName + "/image.omi";
					String absOMIFileName = ((StorageService)null).getContext().toAbsoluteFileName(null, Resource.SYSTEM_RESOURCE_ID, omiFileName);
					String absImgFileName = ((StorageService)null).getDefaultStore().getFileNamePrefix() + absOMIFileName;
					if (!FileSystem.exists(absImgFileName)) {
						Message.print("ImageTileService", "Missing image file '" + absImgFileName + "' for tilemap URL '" + inURL + "'");
					}
					else {
// Get level, column and row.
						int level = Integer.parseInt(tileLevelStr);
						int rowNum = Integer.parseInt(rowNumStr);
						int colNum = Integer.parseInt(colNumStr);
// Get the open image set.
						TiledImageSet imgs = getOpenImageSet(absImgFileName);
						if (imgs == null) {
							Message.print("ImageTileService", "Image-set not found for URL '" + inURL + "'");
						}
						else {
							TiledImage img = imgs.getTiledImage((imgs.getTiledImageCount() - 1) - level);
							if (img == null) {
								Message.print("ImageTileService", "Image not found for URL '" + inURL + "'");
							}
							else {
								TileData tdata = img.readTileData(rowNum, colNum, 1);
								if (tdata == null) {
									Message.print("ImageTileService", "Tile data not found for URL '" + inURL + "'");
								}
								else {
// Check the data.
									int sizeFromImageSet = imgs.getTileDataSize(tdata, 0);
									if (sizeFromImageSet != tdata.getTileData().length) {
										Message.print("ImageTileService", "Tile data size mismatch for URL '" + inURL + "'");
									}
									else {
										String ctypeFromImageSet = imgs.getTileContentType(tdata, 0); // e.g. "image/png"
										if (ctypeFromImageSet == null) {
											Message.print("ImageTileService", "Tile content type not found for URL '" + inURL + "'");
										}
										else if (!ctypeFromImageSet.equalsIgnoreCase(ctypeReq)) {
											Message.print("ImageTileService", "Tile content-type mismatch for URL '" + inURL + "'");
										}
										else {
											Message.print("ImageTileService", "Got image tile size " + tdata.getTileData().length + " (" + ctypeFromImageSet + ") for URL '" + inURL + "'");
											fdata = tdata.getTileData();
										}
									}
								}
							}
						}
					}
				}
			}
			// Every failure path above leaves fdata null and ends here with a 404 and nothing more
			// written.
			if (fdata == null) {
				HTTPProtocolHandler.returnStatusCode(output, 404);
				return;
			}
// Increment the tiles served counter.
			tilesServed++;
		}
		// The headers are written before the body, and Content-Length is taken from fdata, which
		// is non-null here on both branches.
		ResponseHeaderWriter respHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
		respHeader.addHeaderLine("Server", "Orbit");
		respHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
		respHeader.addHeaderLine("Content-Type", ctype);
		respHeader.addHeaderLine("Content-Length", "" + fdata.length);
		// 1209600 seconds is 14 days of client caching.
		respHeader.addHeaderLine("Cache-Control", "private, max-age=1209600");
		respHeader.addHeaderLine("Connection", "keep-alive");
		CORSUtil.addDefaultHeaders(respHeader);
		respHeader.write(output);
		if (fdata != null) {
			output.write(fdata, 0, fdata.length);
		}
	}

}
