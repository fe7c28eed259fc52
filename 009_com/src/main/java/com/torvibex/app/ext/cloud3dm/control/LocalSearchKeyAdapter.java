/*
 * Runs the panel's local search on every key release, so the search follows each keystroke in the
 * component it listens to.
 */
package com.torvibex.app.ext.cloud3dm.control;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LocalSearchKeyAdapter extends KeyAdapter {
	
	private CloudUploadPanel panel;

	LocalSearchKeyAdapter(CloudUploadPanel panel) {
        this.panel = panel;
    }
	
	@Override
	public void keyReleased(KeyEvent ke) {
		panel.doLocalSearch();
	}
	
}
