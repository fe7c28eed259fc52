package com.torvibex.orbitx.server.client;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.server.request.RenderReply;
import com.torvibex.orbitx.server.request.RenderRequest;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.transfer.TiledImage;
import com.torvibex.tool.image.transfer.Transfer;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Class that renders a ViewGraphics from a local or remote client.
 * 
 */
final class Renderer {

   // ********************************************************************
   // ***** Construction/destruction

   /**
    * Prevent instanciation.
    */
   private Renderer() {}

   // ********************************************************************
   // ***** Rendering

   /**
    * Render a view on a client connection.
    * 
    * <p>If the client is remote, the view is
    * divided in horizontal bands to send smaller images
    * to the client.
    * 
    * @param serverConnection Client connection.
    * @param viewLocation Location of the view.
    * @param viewDefinition Definition of the view to render.
    * @param layerList List of layers to draw in the view.
    * @param viewGraphics Graphics object on which the view should be drawn.
    * @throws Exception if an error occurs.
    */
   static void renderView(ServerConnection serverConnection, String viewLocation,
         ViewDefinition viewDefinition, LayerList layerList, ViewGraphics viewGraphics)
         throws Exception {

      // These values are only set in the remote branch; the local branch returns before they are
      // used.
      int viewWidth, viewHeight, bandHeight, bandNumber, lastHeight;

      // get view size

      viewWidth = viewDefinition.getViewWidth();
      viewHeight = viewDefinition.getViewHeight();
      // An empty view draws nothing. This return also keeps viewWidth off zero before the band
      // height division below.
      if (viewWidth <= 0 || viewHeight <= 0)
         return;

      // local server : the view is rendered directly

      if (serverConnection.getServer().getAgent().isLocal()) {
         RenderRequest renderRequest;
         RenderReply renderReply;
         TiledImage tiledImage;
         final ViewGraphics fViewGraphics = viewGraphics;
         final LayerList fLayerList = layerList;
         final ViewDefinition fViewDefinition = viewDefinition;
         final String fViewLocation = viewLocation;
         final ServerConnection fServerConnection = serverConnection;
         // The request carries the view graphics, so the local server draws on it directly and
         // nothing more is needed here.
         try {
            renderRequest = new RenderRequest(fServerConnection.getLoginIdentifier(), fViewLocation,
                  fViewDefinition, fLayerList, fViewGraphics);
            renderReply = (RenderReply)fServerConnection.process(renderRequest);
            tiledImage = renderReply.getViewImage();
            // the view is drawn through the view graphics
            return;
         }
         catch (Exception e) {
            // Local render errors are logged and swallowed; the caller gets no exception.
            Message.printError("Renderer", e, "Error while rendering");
            return;
         }
      }
      else {
         // select band height accordingly
         // so that a band holds at most 1M pixels
         bandHeight = 1024 * 1024 / viewWidth;
         // For views wider than 1048576 pixels the integer division yields 0; at least one row per
         // band is kept.
         if (bandHeight == 0)
            bandHeight = 1;
         // A view shorter than one band is sent as a single band.
         if (bandHeight > viewHeight)
            bandHeight = viewHeight;
         // Ceiling division. With width 2000, bandHeight is 524; with height 1200 this gives
         // 1199/524+1 = 3 bands.
         bandNumber = (viewHeight - 1) / bandHeight + 1;
         // The last band takes the remaining rows, between 1 and bandHeight. In the example that
         // is 1200 - 2*524 = 152.
         lastHeight = viewHeight - (bandNumber - 1) * bandHeight;

         if (bandNumber > 1)
            Message.print("Renderer", "Requesting remote view (" + viewWidth + "," + viewHeight
                  + ") (" + layerList.size() + " layers) in " + bandNumber + " bands");
      }

      RenderRequest renderRequest;
      RenderReply renderReply;
      int[] bandImage;
      // One buffer sized for a full band is reused for every band. The shorter last band uses only
      // its first length entries.
      int[] image = new int[viewWidth * bandHeight];
      BufferedImage viewImag;
      TiledImage tiledImage;
      AffineTransform ctm;

      // -1 is opaque white in ARGB. It is the background value when the view defines none.
      int bgColor = -1;

      // background color, and the same color with a cleared alpha channel

      if (viewDefinition.getBackground() != null)
         bgColor = viewDefinition.getBackground().getRGB();
      // The same RGB with alpha cleared. For example, 0xFFFFFFFF becomes 0x00FFFFFF, which is
      // fully transparent.
      int newBgColor = bgColor & 0x00FFFFFF;

      Message.print("Renderer", "Requesting view (" + viewWidth + "," + viewHeight + "), "
            + layerList.size() + " layers in " + bandNumber + " bands");

      // request all bands one by one

      for (int bandIndex = 0; bandIndex < bandNumber; bandIndex++) {
         // Top row of this band, in view pixels.
         int bandY = bandIndex * bandHeight;
         int bandActualHeight = (bandIndex == bandNumber - 1 ? lastHeight : bandHeight);
         int length = viewWidth * bandActualHeight;

         // band image

         bandImage = image;
         // The buffer is prefilled with -1 so pixels the decoder does not write have a known
         // value. When the background is -1 they turn transparent below.
         for (int i = 0; i < length; i++)
            bandImage[i] = -1;

         // request band view

         renderRequest = null;
         final int fBandWidth = viewWidth;
         final int fBandHeight = bandActualHeight;
         final int fBandX = 0;
         final int fBandY = bandY;
         final ViewGraphics fViewGraphics = viewGraphics;
         final LayerList fLayerList = layerList;
         final ViewDefinition fViewDefinition = viewDefinition;
         final String fViewLocation = viewLocation;
         final ServerConnection fServerConnection = serverConnection;

         final int[] fBandImage = bandImage;
         int addY = 0;
         if (fBandWidth > 0 && fBandHeight > 0) {
            // The child view covers the full width and rows bandY to bandY + height of the parent
            // view.
            ViewDefinition bandViewDefinition = fViewDefinition.createChildView(fBandX, fBandY,
                  fBandX + fBandWidth, fBandY + fBandHeight);

            renderRequest = new RenderRequest(fServerConnection.getLoginIdentifier(), fViewLocation,
                  bandViewDefinition, fLayerList, fViewGraphics);

            // get the tiled image

            renderReply = null;
            final RenderRequest fRenderRequest = renderRequest;

            long time0 = System.currentTimeMillis();
            // Only an IOException gets a single retry. A second failure, or any other exception,
            // propagates to the caller.
            try {
               renderReply = (RenderReply)fServerConnection.process(fRenderRequest);
            }
            catch (IOException e) {
               Message.print("Renderer", "Got IO error '" + e.getMessage() + "', retrying once");

               renderReply = (RenderReply)fServerConnection.process(fRenderRequest);
            }
            Message.print("Renderer", "Got remote view (" + fBandWidth + "," + fBandHeight + ") in "
                  + Numbers.doubleToString((System.currentTimeMillis() - time0) * 0.001, 3)
                  + " seconds");

            // fill band image

            tiledImage = renderReply.getViewImage();
            // The buffer holds only this band, so decoding starts at row 0 (addY) rather than at
            // bandY.
            Transfer.decode(tiledImage, fBandImage, fBandWidth, fBandHeight, fBandX, addY);
         }

         // make background pixels transparent

         for (int i = 0; i < length; i++) {
            // Pixels equal to the background become transparent, so whatever is already drawn on
            // the view graphics shows through.
            if (image[i] == bgColor)
               image[i] = newBgColor;
         }

         // paint on view graphics

         viewImag = BufferedImageFactory.createARGBInt(viewWidth, bandActualHeight, image, false);
         // The device transform is reapplied before each band, with identity when there is none.
         // The band is then placed by translating it down bandY rows.
         ctm = viewDefinition.getDeviceTransform();
         if (ctm == null)
            ctm = new AffineTransform();
         viewGraphics.setTransform(ctm);
         viewGraphics.drawImage(null, AffineTransform.getTranslateInstance(0, bandY), 0, viewImag);
      }

      Message.print("Renderer", "Got view (" + viewWidth + "," + viewHeight + ")");
   }

   // ********************************************************************
   // ***** Rendering in 3D

   /**
    * Render a view, adding the view buffer to the given
    * view buffer accumulator.
    * 
    * @param serverConnection Client connection.
    * @param viewLocation Location of the view.
    * @param viewDefinition Definition of the view to render.
    * @param layerList List of layers to draw in the view.
    * @param viewBufferList Buffer to which to add the rendered view.
    * @throws Exception if an error occurs.
    */
   static void renderView(ServerConnection serverConnection, String viewLocation,
         ViewDefinition viewDefinition, LayerList layerList, ViewBuffer viewBufferList)
         throws Exception {

      int viewWidth, viewHeight;
      RenderRequest renderRequest;
      RenderReply renderReply;
      float[] viewDepth;
      int[] viewColor;
      TiledImage tiledImage;

      // Only 3D views are accepted here; others fail before any request is sent.
      if (!viewDefinition.is3D())
         throw new RuntimeException("Renderer : View '" + viewLocation
               + "' does not have a 3D definition " + viewDefinition);

      // get view size

      viewWidth = viewDefinition.getViewWidth();
      viewHeight = viewDefinition.getViewHeight();

      Message.print("Renderer", "Rendering 3D view size " + viewWidth + "x" + viewHeight + " ("
            + layerList.size() + " layers)");

      // request view for all layers at the same time

      renderRequest = new RenderRequest(serverConnection.getLoginIdentifier(), viewLocation,
            viewDefinition, layerList, viewBufferList);

      long time0 = System.currentTimeMillis();
      try {
         // Same single retry on IOException as in the 2D renderView.
         renderReply = (RenderReply)serverConnection.process(renderRequest);
      }
      catch (IOException e) {
         Message.print("Renderer", "Got IO error '" + e.getMessage() + "', retrying once");

         renderReply = (RenderReply)serverConnection.process(renderRequest);
      }
      long time1 = System.currentTimeMillis();
      Message.print("Renderer", "Got 3D view (" + viewWidth + "," + viewHeight + ") in "
            + Numbers.doubleToString(0.001 * (time1 - time0), 3) + " seconds");

      // local view buffer :
      // render has been called directly on the view buffer accumulator

      if (renderReply.getViewImage() == null && renderReply.getDepthBuffer() == null) {
         // Neither image nor depth buffer came back. This is the local case, where the server
         // already added its buffer to viewBufferList.
         Message.print("Renderer", "Received local 3D view");
         return;
      }

      // get the view image and depth buffer
      // check for null in case of remote error

      tiledImage = renderReply.getDepthBuffer();
      // The depth buffer is required. It is null on a remote error.
      if (tiledImage == null)
         throw new RuntimeException("Renderer : The server did not return a 3D depth buffer");

      // 3D views are not split into bands; color and depth are decoded at full view size.
      viewDepth = new float[viewWidth * viewHeight];
      Transfer.decodeRaster(tiledImage, viewDepth, viewWidth, viewHeight, 0, 0);

      tiledImage = renderReply.getViewImage();
      viewColor = new int[viewWidth * viewHeight];
      Transfer.decode(tiledImage, viewColor, viewWidth, viewHeight, 0, 0);
      // A new ViewBuffer is appended to the accumulator. The buffers already there are left as
      // they are.
      viewBufferList.add(new ViewBuffer(viewDefinition, new ColorBuffer(viewColor, viewWidth,
            viewHeight), new DepthBuffer(viewDepth, viewWidth, viewHeight), null, null));

      Message.print("Renderer", "Merged remote 3D view (" + viewWidth + "," + viewHeight + ") in "
            + Numbers.doubleToString(0.001 * (System.currentTimeMillis() - time1), 3) + " seconds");
   }

}
