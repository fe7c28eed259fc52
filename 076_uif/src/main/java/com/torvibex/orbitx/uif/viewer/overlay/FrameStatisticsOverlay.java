/*
 * Paints a semi-transparent black panel in the lower right corner of a map viewer that lists
 * render statistics: the view CRS and size, frame point and triangle counts, frames per second,
 * layer and texture data summed over every viewer and active texture, network counts and the
 * position user time. Every value is read fresh from the viewer's GL render manager and from
 * static registries on each overlay render; nothing is kept between frames.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.TextureDeclaration;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.counter.LongCounter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * Paint an information overlay on the viewer map.
 * 
 */
public final class FrameStatisticsOverlay implements I_ViewportOverlay
{
	/**
	 * Optional shared counters set from outside; while null, the NwO line shows 0 and the NwI line
	 * falls back to the render manager's layer data load size.
	 */
	public static LongCounter trafficInCounter = null;
	public static LongCounter trafficOutCounter = null;
	
	private MapViewer mapViewer;
	private Color textColor;
	private Font font;
	private AlphaComposite overlayComposite;
	
	public FrameStatisticsOverlay(MapViewer mapViewer)
	{
		this.mapViewer = mapViewer;
		
		textColor = Color.GREEN;
		font = new Font("Courier", Font.PLAIN, 12);
		overlayComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.65f);
	}
	
	@Override
	public final void renderViewportOverlay(Graphics2D destinationGraphics, ViewDefinition view, TreeMap<String,Object> renderAttributes)
	{
		String viewerId = mapViewer.getViewerId();
		if (viewerId != null)
		{
			// Viewers with the ids N, S, E or W get no statistics panel, while a viewer with a
			// null id still gets one.
			if (viewerId.equals("N") || viewerId.equals("S") || viewerId.equals("E") || viewerId.equals("W"))
			{
				return;
			}
		}
		
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewRenderManager renderManager = viewComponent.getGLRenderManager();
		
		// Without a GL render manager there is nothing to report, so no panel is drawn.
		if (renderManager == null) return;
		
		int frT = renderManager.getFramePointCount();
		int frP = renderManager.getFrameTriangleCount();
		renderManager.getFrameDataSize();
		long nwD = renderManager.getLayerDataLoadSize();
		double putM = renderManager.getPositionUserTime();
		
		renderManager.isFrameLoadingData();

		double fps = renderManager.getFramesPerSecond();
		
		// A null view still gets a panel, showing 0x0 and an empty CRS.
		int viewWidth = view==null ? 0 : view.getViewWidth();
		int viewHeight = view==null ? 0 : view.getViewHeight();
		String crs = view==null ? "" : view.getCRS();
		
		//Layers data size used by viewer
		int meVc = 0; // Number of viewers
		double meD = 0; // Total size of data
		// Sums the layer data size of every registered viewer; keys whose map value is null are
		// neither counted nor added.
		for (String viewerId1 : MapViewer.INSTANCES.keySet()) 
		{
			MapViewer mapViewer1 = MapViewer.INSTANCES.get(viewerId1);
			if(mapViewer1!=null) {
				meD += mapViewer1.getLayerMDataSize();
				meVc++;
			}
		}
		
		//Texture data size used by viewer
		int meCc = 0; // Number of textures
		double meTm = 0;
		ArrayList<TextureDeclaration> textureList;
		for (String textureName : Textures.getActiveTextures().keySet()) 
		{
			textureList = Textures.getActiveTextures().get(textureName);
			if(textureList!=null){
				meCc += textureList.size();
				for(TextureDeclaration tex : textureList){
					// Each texture adds getMPixelCount() times getBytesPerPixel(), so values of
					// 2.0 and 4 add 8.0 to the total.
					meTm += tex.getMPixelCount() * tex.getBytesPerPixel(); // Total size of data
				}
			}
		}
		
		// Network in
		if (trafficInCounter != null) nwD = trafficInCounter.get();
		
		// Network out
		long nwO = 0;
		if (trafficOutCounter != null) nwO = trafficOutCounter.get();
		
		// Set transparent context
		Composite oldComposite = destinationGraphics.getComposite();
		// Only the background fill uses the 0.65 alpha composite; the saved composite is restored
		// before the text is drawn, so the text is not blended that way.
		destinationGraphics.setComposite(overlayComposite);
		
		int statWidth = 138, statHeight = 160;
		int wxh = 60;
		int x = viewComponent.getComponent().getWidth() - statWidth;
		// The 138x160 panel sits flush with the right edge and 60 pixels above the bottom. For an
		// 800x600 component, x is 662 and y is 380, so the first text baseline y1 is 397.
		int y = viewComponent.getComponent().getHeight() - wxh - statHeight;
		int d = 5;
		int x1 = x + d;
		int y1 = y + d + 15 - 3;
		
		// Draw background
		destinationGraphics.setColor(Color.BLACK);
		destinationGraphics.fillRect(x, y, statWidth, statHeight);
		
		// Draw text
		destinationGraphics.setComposite(oldComposite);
		destinationGraphics.setColor(textColor);
		destinationGraphics.setFont(font);
		
		// Ten rows are drawn 15 pixels apart. The last baseline is at y1+135, which is y+152, so
		// it stays inside the 160-pixel-high panel.
		destinationGraphics.drawString("CRS: " + crs, x1, y1); 
		destinationGraphics.drawString("FrP: " + Numbers.toDottedNumber(Numbers.intToLong(frT)), x1, y1+15);
		destinationGraphics.drawString("FrT: " + Numbers.toDottedNumber(Numbers.intToLong(frP)), x1, y1+15+15);
		destinationGraphics.drawString("WxH: " + viewWidth + "x" + viewHeight, x1, y1+15+15+15);
		destinationGraphics.drawString("FPS: " + Numbers.doubleToString(fps, 1), x1, y1+15+15+15+15);
		destinationGraphics.drawString("MeV: " + Numbers.doubleToString(meD, 1) + " mb, " 
									+ meVc, x1, y1+15+15+15+15+15);
		destinationGraphics.drawString("MeT: " + Numbers.doubleToString(meTm, 1) + " mb, " 
									+ meCc, x1, y1+15+15+15+15+15+15);
		destinationGraphics.drawString("NwO: " + Numbers.toDottedNumber(nwO), x1, y1+15+15+15+15+15+15+15);
		destinationGraphics.drawString("NwI: " + Numbers.toDottedNumber(nwD), x1, y1+15+15+15+15+15+15+15+15);
		destinationGraphics.drawString("Put: " + Numbers.doubleToString(putM, 3), x1, y1+15+15+15+15+15+15+15+15+15);
	}

}
