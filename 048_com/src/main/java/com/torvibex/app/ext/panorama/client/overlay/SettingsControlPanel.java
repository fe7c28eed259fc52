package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Settings
 */
public final class SettingsControlPanel 
	implements ActionListener
	{

	// Owner
	////////
	
	/** Panorama viewer */
	private PanoramaViewer viewer;

	/** Checkbox for displaying view information */
	private JCheckBox informationCheckBox;
	
	/** Checkbox for rendering on snapshot */
	private JCheckBox showOnPrintCheckBox;
	
	/** Main dialog for these overlays */
	private JDialog dialog;
	
	/**
	 * Constructor.
	 */
	public SettingsControlPanel (PanoramaViewer viewer)
		{
		super();
		
		// Remember owner
		this.viewer = viewer;
		
		// Show view information
		informationCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud, 
			Settings.getLanguage("ext.panorama.hud.overlays.information", "Display View Information"), 
			null, true);
		// Both checkboxes share this listener. actionPerformed tells them apart by event source.
		informationCheckBox.addActionListener(this);
		
		// Show on print
		showOnPrintCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud, 
			Settings.getLanguage("ext.panorama.hud.overlays.onprint", "Include Overlays on Snapshot"), 
			null, false);		
		showOnPrintCheckBox.addActionListener(this);
		
		// Update parameter overlay
		updateInformationOverlay (false);
		
		// Update snapshot overlay
		updateSnapshotOverlay (false);
		
		// Create main panel
		JPanel checkBoxPanel = OrbitComponents.createPanel(new VerticalLayout());
		// The checkbox defaults, information shown and snapshot overlays off, have already been
		// applied to the viewer above without a repaint.
		checkBoxPanel.add(informationCheckBox, VerticalLayout.place(5));
		checkBoxPanel.add(showOnPrintCheckBox, VerticalLayout.place(5));
		
		JPanel contents = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
		contents.setOpaque(false);
		contents.setBorder(new EmptyBorder(5,15,5,15));
		contents.add(checkBoxPanel, VerticalLayout.place(0, true));

		// Create and add dialog
		dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, viewer.getContext().getApplication().getFrame());
		dialog.setTitle(Settings.getLanguage("ext.panorama.hud.settings.title", "Settings"));
		dialog.getContentPane().add(contents);
		dialog.pack();
		}

	// Public
	/////////
	
	/**
	 * Return HUD dialog
	 */
	public final JDialog getDialog()
		{
		return dialog;
		}

	/** 
	 * Set visible / invisible
	 */
	public final void setVisible (boolean isVisible)
		{
		dialog.setVisible (isVisible);	
		}

	/** 
	 * Is visible / invisible?
	 */
	public final boolean isVisible()
		{
		return dialog.isVisible();	
		}

	// Private
	///////////
	
	private void updateInformationOverlay (boolean repaint)
		{
		// Get overlay parameter
		ParameterOverlay.RenderParameters parameters = viewer.getParameterOverlayParameters();
		// The render parameters are shared by all viewers, so this checkbox shows or hides the
		// table in every viewer.
		parameters.setVisible(informationCheckBox.isSelected());
		
		// Repaint all viewers
		if (repaint) viewer.repaintAllViewers(true);
		}
	
	/**
	 * Show information overlay
	 * @param visible Show or not?
	 */
	public final void setInformation (boolean visible)
		{
		// Update check box (but don't send event)
		informationCheckBox.setSelected(visible);
		
		// Update overlay
		updateInformationOverlay (true);
		}
		
	/**
	 * Called with false from the constructor, and with true from checkbox events and
	 * setShowOnPrint.
	 */
	private void updateSnapshotOverlay (boolean repaint)
		{
		// Set snapshot visibility
		viewer.setVisibleOnSnapshot(showOnPrintCheckBox.isSelected());
		
		// Repaint all viewers
		if (repaint) viewer.repaintAllViewers(true);
		}
	
	/**
	 * Render on snapshot?
	 */
	public final void setShowOnPrint (boolean visible)
		{
		// Update check box (but don't send event)
		showOnPrintCheckBox.setSelected(visible);
		
		// Update snapshot overlay
		updateSnapshotOverlay (true);
		}
		
	// ActionListener interface
	///////////////////////////
	
	/**
	 * Action performed
	 * @param e Action event
	 */
	@Override
	public final void actionPerformed (ActionEvent e)
		{
		// Check box for viewer information
		if (e.getSource() == informationCheckBox)
			{
			// The two checks are independent ifs, and a source matches at most one of them.
			updateInformationOverlay (true);
			}
		
		// Check box for rendering on snapshot
		if (e.getSource() == showOnPrintCheckBox)
			{
			updateSnapshotOverlay (true);
			}
		}
	}
