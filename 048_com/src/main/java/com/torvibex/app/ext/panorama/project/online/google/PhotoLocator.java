package com.torvibex.app.ext.panorama.project.online.google;

import com.torvibex.tool.cache.Cache;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This class is a helpful container for panorama search.
 */
final class PhotoLocator {
  /**
   * Creates a new PhotoLocator object.
   */
  private PhotoLocator() {
  }

  /**
   * Returns the nearby photos for a given photo. Avoid infinite loops using
   * 'depth' and preventing the loop of a photo identifier over itself.
   *
   * @param cache the panorama details cache
   * @param photo the photo whose links are followed
   * @param depth the remaining link depth
   * @param nearbyList the list receiving the nearby photos
   */
  private static void collectNearby(
    final Cache<String, PanoramaDetails> cache, final PanoramaDetails photo,
    final int depth, final ArrayList<PanoramaDetails> nearbyList) {
    // depth drops by one per level of recursion, which bounds how far links are followed.
    if (depth > 0) {
      Element[] links = photo.getLinks();

      for (Element element : links) {
        try {
          String panoId;

          if ((panoId = PanoramaDetails.panoIdOf(element)) != null) {
            boolean exists = false;

            // A pano id already in the list is not fetched or followed again, so links that point
            // back to each other do not repeat.
            for (PanoramaDetails d : nearbyList) {
              if (d.getPanoId().equals(panoId)) {
                exists = true;

                break;
              }
            }

            if (!exists) {
              // Actually fetch the details
              PanoramaDetails details = cache.get(panoId);

              if (details != null) {
                nearbyList.add(details);
                collectNearby(cache, details, depth - 1, nearbyList);
              }
            }
          }
        } catch (Exception e) {
          Message.printError("PhotoLocator", "Error while loading panorama details");
        }
      }
    }
  }

  static PanoramaDetails[] findNearby(
    final Cache<String, PanoramaDetails> cache, final PanoramaDetails photo,
    final int depth) {
    ArrayList<PanoramaDetails> nearbyList = new ArrayList<PanoramaDetails>();
    nearbyList.add(photo);
    collectNearby(cache, photo, depth, nearbyList);
    nearbyList.remove(0);

    // The order is depth-first discovery order.
    return nearbyList.toArray(new PanoramaDetails[] {  });
  }
}
