package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;

import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class DataSetWaiterTextured implements I_DataSetWaiter {

    private Object lock = new Object();

    private static List<Image> frames ;
    /**
     * Each instance counts its own frames, while the frame list is shared.
     */
    private int frameIndex = 0;

    private void loadFrames() {

        // We fill the frames array only once
        synchronized (lock) {
            if (frames == null) {
                frames = new ArrayList<Image>();
                // Loads 14 frames, resources 1 to 14, into list indices 0 to 13.
                for (int i = 1; i <= 14; i++) {
                    Image image = Resources.getImage(ImageResource.
                            getDataSetListProgress(i));
                    frames.add(image);
                }
            }
        }
    }

      /**
       * Creates an animated progress indicator
       */
      public DataSetWaiterTextured() {
          loadFrames();
      } // Constructor

      /**
       * Manages the rendering of the progress indicator at a fixed position.
       *
       * @param g Java 2D graphic context
       * @param x X coordinate of the top left corner of the bar
       * @param y Y coordinate of the top left corner of the bar
       * @param width The maximum to use for rendering the bar
       * @param height The maximum height to use for rendering the bar
       */
      @Override
      public void render(Graphics2D g, int x, int y, int width, int height) {

          // The % operator binds before +, so the index runs from 1 to 13 and list entry 0 is
          // never drawn. For example, frameIndex 0 draws entry 1, 12 draws entry 13, and 13 wraps
          // to entry 1.
          g.drawImage(frames.get(frameIndex % 13+1), x, y + 1, null);
          // The animation advances once per render call, so its speed follows the repaint rate.
          frameIndex++;

      } // render

      /**
       * Returns the actual width used for rendering
       *
       * @return The actual width used for the rendering of the progress bar
       */
      @Override
      public int getWidth() {

          // The width is taken from entry 0 even though that frame is never drawn, and is 0 if it
          // failed to load.
          Image image = frames.get(0);
          return image == null ? 0 : image.getWidth(null);

      } // getWidth

}
