/*
 * Edits one JPEG quality value from 0 to 100 with a slider. setProperties loads the value from
 * write properties and clamps it; the slider's change listener stores each new value and notifies
 * the registered listeners; getProperties writes the value back. getComponent builds the Swing
 * panel lazily, and the quality field lets properties work before any panel exists.
 */
package com.torvibex.toolx.image.ext.standard;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptions;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteOptionsEditorListener;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Editor of the JPEG quality (0 - 100) of an image write, kept in the "quality" write property.
 */
public final class JPEGWriteOptionsEditor implements WriteOptionsEditor {

	private boolean showLabel;
	/**
	 * The current quality, also used as the starting slider position when the panel is first
	 * built.
	 */
	private int quality = WriteOptions.QUALITY_DEFAULT;
	private JPanel panel;
	private JSlider slider;
	private ArrayList<WriteOptionsEditorListener> listeners = new ArrayList<WriteOptionsEditorListener>();

	/**
	 * @param showLabel {@code true} to show a "Quality" label before the slider
	 */
	public JPEGWriteOptionsEditor(boolean showLabel) {
		this.showLabel = showLabel;
	}

	/**
	 * The JPEG quality of write properties: the "JPEGQuality" property, else the "quality"
	 * property (a number, or "poor" or "average"), else the default quality.
	 */
	public static int getQuality(Properties properties) {
		// The JPEG-specific property takes precedence over the general quality property; when
		// neither is set, the text is null.
		String quality = properties.getProperty(ImageWriteManager.WRITE_JPEG_QUALITY,
			properties.getProperty(ImageWriteManager.WRITE_QUALITY));
		// The poor and average compression words match ignoring case.
		if (WriteOptions.COMPRESSION_POOR.equalsIgnoreCase(quality)) {
			return WriteOptions.QUALITY_POOR;
		}
		if (WriteOptions.COMPRESSION_AVERAGE.equalsIgnoreCase(quality)) {
			return WriteOptions.QUALITY_AVERAGE;
		}
		// Any other text goes to Numbers.getInteger, with the default quality as fallback.
		return Numbers.getInteger(quality, WriteOptions.QUALITY_DEFAULT);
	}

	public JComponent getComponent() {
		// Builds the panel and slider once, on the first call.
		if (panel == null) {
			slider = OrbitComponents.createSlider(0, 100, quality);
			slider.setMajorTickSpacing(25);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.addChangeListener(e -> {
				quality = slider.getValue();
				// Walks a copy of the list so that a listener may register another listener while
				// being notified.
				for (WriteOptionsEditorListener listener : new ArrayList<WriteOptionsEditorListener>(listeners)) {
					listener.propertyChanged(this);
				}
			});
			panel = OrbitComponents.createPanel(new BorderLayout(5, 0));
			if (showLabel) {
				panel.add(new JLabel(Settings.getLanguage("tool.image.write.jpeg.quality", "Quality") + " :"),
					BorderLayout.WEST);
			}
			panel.add(slider, BorderLayout.CENTER);
		}
		return panel;
	}

	public Properties getProperties() {
		Properties properties = new Properties();
		// Writes only the general quality key; getQuality reads it back when no JPEG-specific key
		// is present.
		properties.setProperty(ImageWriteManager.WRITE_QUALITY, "" + quality);
		return properties;
	}

	public void setProperties(Properties properties) {
		// Clamps out-of-range values to the slider range: 150 becomes 100 and -5 becomes 0.
		quality = Math.max(0, Math.min(100, getQuality(properties)));
		if (slider != null) {
			slider.setValue(quality);
		}
	}

	public void enabledComponents(boolean enabled) {
		// Builds the panel first so the slider exists even if getComponent was never called.
		getComponent();
		slider.setEnabled(enabled);
	}

	public void addWriteOptionsEditorListener(WriteOptionsEditorListener listener) {
		listeners.add(listener);
	}
}
