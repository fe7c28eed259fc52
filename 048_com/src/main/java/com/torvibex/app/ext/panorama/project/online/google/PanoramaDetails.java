/*
 * Wraps a parsed panorama details XML document and reads its data_properties,
 * projection_properties and annotation_properties children on demand. The static fetch methods
 * build a service URL, download the reply into memory, parse it and wrap it, returning null when
 * the reply has no usable content. The constructor checks the image and tile sizes, then halves
 * the image size until it fits one tile; that halved size is the zoom 0 base that getWidthAtZoom
 * and getHeightAtZoom double back up.
 */
package com.torvibex.app.ext.panorama.project.online.google;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance of this class contains the details of a panorama (as parsed
 * from a Google Panorama service image details XML result).
 */
final class PanoramaDetails {
  /**
   * Source for every attribute getter; each getter walks this document again on each call, and
   * only the sizes below are kept in fields.
   */
  private Document document;
  /**
   * Width at zoom 0, after the constructor's halving; getWidthAtZoom doubles this value.
   */
  private int imageWidth;
  private int imageHeight;
  /**
   * Number of halvings the constructor needed to fit the image in one tile; only set in the
   * constructor.
   */
  private int zoom;

  /**
   * Creates a new PanoramaDetails object.
   *
   * @param document the parsed details XML
   */
  private PanoramaDetails(final Document document) {
    if (document == null) {
      throw new IllegalArgumentException(
        "PanoramaDetails : The xml details are null");
    }

    this.document = document;

    // The log line already calls the size getters, so a non-numeric size attribute fails here with
    // a NumberFormatException from parseInt, before the explicit size check.
    Message.print("PanoramaDetails", "XML is '" + document + "'");
    Message.print("PanoramaDetails",
      "Details '" + getPanoId() + " (" + getImageWidth() + "," +
      getImageHeight() + "), " + getNumZoomLevels() + " levels");

    this.imageWidth = getImageWidth();
    this.imageHeight = getImageHeight();
    this.zoom = 0;

    int tileWidth = getTileWidth();
    int tileHeight = getTileHeight();

    // All four sizes must be positive for the halving loop below and for the tile arithmetic that
    // callers do with these values.
    if ((imageWidth <= 0) || (imageHeight <= 0) || (tileWidth <= 0) ||
        (tileHeight <= 0)) {
      throw new IllegalArgumentException(
        "PanoramaDetails : Invalid image or tile size");
    }

    // Halve the image size until it fits in a single tile
    while ((imageWidth > tileWidth) || (imageHeight > tileHeight)) {
      // Example: a 2048x1024 image with 512x512 tiles becomes 1024x512 at zoom 1, then 512x256 at
      // zoom 2, and the loop stops. The shift truncates, so 1001 becomes 500, and doubling it back
      // gives 1000.
      imageWidth = (imageWidth >> 1);
      imageHeight = (imageHeight >> 1);
      zoom++;
    }
  }

  /**
   * The data_properties child of the root element is looked up again on each call.
   */
  private Element getDataProperties() {
    return (Element) XMLDocuments.getChild(document.getDocumentElement(),
      "data_properties");
  }

  final String getPanoId() {
    return XMLDocuments.getAttributeValue(getDataProperties(), "pano_id", null);
  }

  private int getImageWidth() {
    return Integer.parseInt(XMLDocuments.getAttributeValue(getDataProperties(),
        "image_width", null));
  }

  private int getImageHeight() {
    return Integer.parseInt(XMLDocuments.getAttributeValue(getDataProperties(),
        "image_height", null));
  }

  /**
   * Returns the image width at the given zoom level.
   *
   * @param zoom the zoom level
   *
   * @return the image width
   */
  final int getWidthAtZoom(final int zoom) {
    // Doubles the base width zoom times in a long and throws once the value passes
    // Integer.MAX_VALUE, so the cast below cannot overflow. A zoom of 0 or less returns the base
    // width. Example: a base of 512 at zoom 2 gives 2048.
    long value = imageWidth;

    for (int i = zoom; i > 0; i--) {
      value = value << 1;

      if (value > Integer.MAX_VALUE) {
        throw new IllegalArgumentException(
          "PanoramaDetails : Invalid zoom level " + zoom);
      }
    }

    return (int) value;
  }

  /**
   * Returns the image height at the given zoom level.
   *
   * @param zoom the zoom level
   *
   * @return the image height
   */
  final int getHeightAtZoom(final int zoom) {
    // Applies the same doubling and overflow check as getWidthAtZoom to the base height.
    long value = imageHeight;

    for (int i = zoom; i > 0; i--) {
      value = value << 1;

      if (value > Integer.MAX_VALUE) {
        throw new IllegalArgumentException(
          "PanoramaDetails : Invalid zoom level " + zoom);
      }
    }

    return (int) value;
  }

  final int getTileWidth() {
    return Integer.parseInt(XMLDocuments.getAttributeValue(getDataProperties(),
        "tile_width", null));
  }

  final int getTileHeight() {
    return Integer.parseInt(XMLDocuments.getAttributeValue(getDataProperties(),
        "tile_height", null));
  }

  final int getNumZoomLevels() {
    return Integer.parseInt(XMLDocuments.getAttributeValue(getDataProperties(),
        "num_zoom_levels", null));
  }

  final double getLat() {
    return Double.parseDouble(XMLDocuments.getAttributeValue(
        getDataProperties(), "lat", null));
  }

  final double getLng() {
    return Double.parseDouble(XMLDocuments.getAttributeValue(
        getDataProperties(), "lng", null));
  }

  /**
   * Returns the yaw for the panorama, in degrees.
   *
   * @return the yaw for the panorama.
   */
  final double getYaw() {
    // Yaw is read from projection_properties rather than data_properties.
    return Double.parseDouble(XMLDocuments.getAttributeValue(
        (Element) XMLDocuments.getChild(document.getDocumentElement(),
          "projection_properties"), "pano_yaw_deg", null));
  }

  /**
   * Returns the links to the neighbor panoramas.
   *
   * @return the links to the neighbor panoramas.
   */
  final Element[] getLinks() {
    // Each element is a link child of annotation_properties, and panoIdOf reads its pano_id.
    return XMLDocuments.getChildren2((Element) XMLDocuments.getChild(document
          .getDocumentElement(), "annotation_properties"), "link");
  }

  static String panoIdOf(final Element link) {
    return XMLDocuments.getAttributeValue(link, "pano_id", null);
  }

  /**
   * Downloads url into a growing in-memory buffer, passing empty header name and value arrays, and
   * parses the bytes as XML. It returns null when there is no document, no root element, or a root
   * without child nodes. Otherwise the constructor can still throw for bad sizes.
   */
  private static PanoramaDetails fetchDetails(final URLDownloader downloader,
    final String url) throws Exception {
    BufferOutputStream outputStream = new BufferOutputStream(1024);
    downloader.download(url, new String[0], new String[0], outputStream, null);

    ByteArrayInputStream inputStream;
    Document document = XMLDocuments.readDocument(inputStream = new ByteArrayInputStream(
          outputStream.getBuffer(), 0, outputStream.getSize()));

    inputStream.close();

    if (document == null) {
      return null;
    } else if (document.getDocumentElement() == null) {
      return null;
    } else if (document.getDocumentElement().getChildNodes().getLength() == 0) {
      return null;
    } else {
      return new PanoramaDetails(document);
    }
  }

  /**
   * The parameter order is lng then lat, but the URL writes lat first. Each value is formatted by
   * Numbers.doubleToString with 6, giving serviceURL?output=xml&ll=<lat>,<lng>.
   */
  static PanoramaDetails fetchNearest(final URLDownloader downloader,
    final String serviceURL, final double lng, final double lat)
    throws Exception {
    return fetchDetails(downloader,
      (((serviceURL + "?output=xml") + "&ll=") +
        Numbers.doubleToString(lat, 6)) + "," + Numbers.doubleToString(lng, 6));
  }

  /**
   * Builds serviceURL?output=xml&panoid=<id>, with id appended exactly as given.
   */
  static PanoramaDetails fetchById(final URLDownloader downloader,
    final String serviceURL, final String id) throws Exception {
    return fetchDetails(downloader,
      ((serviceURL + "?output=xml") + "&panoid=") + id);
  }
}
