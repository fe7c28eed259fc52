/*
 * Builds the print data for one viewport. Each call finds the viewport, picks the layers, and
 * makes a preview block and a print block, both named MAP, each in its own block list. The
 * viewport comes from the given component, or else from the desktop's 2D viewport at call time.
 * Layers come from the explicit list, else from a new list filled by the data set list, else the
 * blocks are made without layers. One control panel is kept across calls and its views are
 * replaced each time; without a viewport, null is returned.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlockControlPanel;
import com.torvibex.orbitx.uif.printmanager.I_PrintDataProvider;
import com.torvibex.orbitx.uif.printmanager.PrintData;
import com.torvibex.orbitx.uif.printmanager.PrintManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

/**
 * The default print data provider used to print a view: one block named "MAP" showing the
 * viewport, with the viewport control panel (title, selection, scale) beside the preview.
 */
public class DefaultPrintJob implements I_PrintDataProvider {

	/** The viewport component to print, or null to take the 2D viewport of the desktop */
	private I_ViewportComponent viewportComponent;
	/** The desktop giving the 2D viewport when no viewport component is set */
	private UIFDesktop desktop;
	/** The layers to print, or null */
	private LayerList layerList;
	/** The data set list giving the layers when no layer list is set, or null */
	private DataSetList dataSetList;
	/** The control panel, created with the first print data */
	private ViewportPrintBlockControlPanel controlPanel;

	/**
	 * Creates a print job for a viewport component.
	 * @param viewportComponent The viewport component to print.
	 * @param layerList The layers to print, or null.
	 * @param dataSetList The data set list giving the layers when layerList is null, or null.
	 */
	public DefaultPrintJob(I_ViewportComponent viewportComponent, LayerList layerList, DataSetList dataSetList) {
		// desktop stays null with this constructor, so the component is the only source of the
		// viewport.
		this.viewportComponent = viewportComponent;
		this.layerList = layerList;
		this.dataSetList = dataSetList;
	}

	/**
	 * Creates a print job for the 2D viewport of the desktop.
	 * @param desktop The desktop.
	 * @param layerList The layers to print, or null.
	 * @param dataSetList The data set list giving the layers when layerList is null, or null.
	 */
	public DefaultPrintJob(UIFDesktop desktop, LayerList layerList, DataSetList dataSetList) {
		// viewportComponent stays null here, so getPrintData always asks the desktop.
		this.desktop = desktop;
		this.layerList = layerList;
		this.dataSetList = dataSetList;
	}

	/**
	 * Sets the layers to print; null prints the layers of the data set list or of the viewport.
	 */
	public void setLayerList(LayerList layerList) {
		this.layerList = layerList;
	}

	@Override
	public PrintData getPrintData(PrintManager printManager) {
		I_ViewportComponent component = viewportComponent;
		// The desktop is asked on every call, so the 2D viewport current at print time is the one
		// used.
		if (component == null && desktop != null) component = desktop.getViewportComponent2D();
		I_Viewport viewport = component == null ? null : component.getViewport();
		if (viewport == null) {
			Message.printWarning("DefaultPrintJob", "No viewport to print");
			// Only a warning is logged; the caller gets null and no print data.
			return null;
		}

		LayerList layers = layerList;
		// An explicit layer list always wins. Otherwise a new list is filled on every call, so it
		// reflects the data set list as it is now.
		if (layers == null && dataSetList != null) {
			layers = new LayerList();
			dataSetList.addToLayerList(layers);
		}

		// The second argument is true for the preview block and false for the print block; both
		// blocks share the same viewport and layers.
		ViewportPrintBlock previewBlock = layers == null ? new ViewportPrintBlock(viewport, true) : new ViewportPrintBlock(viewport, true, layers);
		ViewportPrintBlock printBlock = layers == null ? new ViewportPrintBlock(viewport, false) : new ViewportPrintBlock(viewport, false, layers);
		previewBlock.setName("MAP");
		printBlock.setName("MAP");
		PrintBlockList previewList = new PrintBlockList();
		previewBlock.addToList(previewList);
		PrintBlockList printList = new PrintBlockList();
		printBlock.addToList(printList);

		// Made once, with the print manager of the first call; later calls reuse it even if they
		// pass another manager.
		if (controlPanel == null) controlPanel = new ViewportPrintBlockControlPanel(printManager);
		// Removes the blocks of the previous call before the two new ones are added.
		controlPanel.clearViews();
		controlPanel.addView(previewBlock);
		controlPanel.addView(printBlock);

		String name = Settings.getLanguage("uif.print.job.name", "TorviBex Print");
		return new PrintData(name, null, previewBlock, previewList, printBlock, printList, true, controlPanel.getComponent());
	}

}
