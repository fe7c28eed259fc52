package com.torvibex.orbitx.uif.viewer.slice;

import com.torvibex.orbit.system.client.AbstractDataSetListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewer.Viewer;

/**
 * Helper class that manages forwarding events from a source
 * viewer to the given target viewer in order to trigger targets
 * viewer repaints.
 */
final class Repainter {
	private Viewer sourceViewer;
	private Viewer targetViewer;
	
	/**
	 * @param sourceViewer Source viewer being monitored
	 * @param targetViewer Target viewer then will be repaint when events are received from source
	 */
	Repainter(Viewer sourceViewer, Viewer targetViewer) {
		this.sourceViewer = sourceViewer;
		this.targetViewer = targetViewer;
		// Attach listener on source data sets
		if(sourceViewer.getOrbitClient() != null) {
			sourceViewer.getOrbitClient().addDataSetListener(new AbstractDataSetListener() {
				
				public void openedDataSet(I_DataSet dataSet) {
					Repainter.this.repaint();
				}

				public void closedDataSet(String dataSetId) {
					Repainter.this.repaint();
				}

				public void changedDataSet(I_DataSet dataSet) {
					Repainter.this.repaint();
				}
				
			});
		}
		// Attach repaint listener that refreshes target viewer upon
		// events received from viewport layer list
		if(sourceViewer.getViewportLayerListFactory() instanceof DataSetList) {
			DataSetList dataSetList = (DataSetList)sourceViewer.getViewportLayerListFactory();
			dataSetList.addListener(new AbstractDataSetListListener() {

				@Override
				public void changedItem(DataSetList set, int eventType, DataSetListItem item) {
					Repainter.this.repaint();
				}

				@Override
				public void changedItems(DataSetList set) {
					Repainter.this.repaint();
				}
				
			});
		}
	}
	
	/**
	 * Perform target repaint
	 */
	protected final void repaint() {
		// Every forwarded event calls this once. Events are not coalesced, so a burst of events
		// renders the target that many times.
		targetViewer.getViewComponent().render(true);
	}
}
