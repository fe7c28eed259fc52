/*
 * Builds and shows, during construction, a non-resizable dialog that lists the editable parameters
 * of one detector, grouped into algorithm, filtering and output boxes. A DetectorObject collects
 * the detector's properties for the given method and puts the named ones in edit mode with this
 * window as their IParameterListener. It also supplies the table panels, and saved values are then
 * loaded from the parameters file. When an edited parameter changes, DetectorObject calls back
 * into change, which writes the file and fires DetectorParameterExtUpdater. The enable methods
 * remember the last triggering parameter name and value so that later dependency callbacks can
 * reuse them.
 */
package com.torvibex.detection.model;

import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.listeners.DetectorParameterExtUpdater;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.border.RoundLineBorder;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/********************************************************************+
* DetectorAllParametersWindow contains all parameters of a detector.
*/
public final class DetectorAllParametersWindow implements IParameterListener
{
	/**
	 * Owns the parameter list and the PreferenceDetector; it is created once in the constructor
	 * and not reassigned.
	 */
	private DetectorObject detectorObject;
	/**
	 * File that holds the saved parameter values; it is read on load and on each single-parameter
	 * refresh, and written on each change.
	 */
	private File parametersFile;
	
	/**
	 * Last name and value passed to enabledParameterComponentsInThisWindow; both are null until
	 * that method is first called, and are forwarded to
	 * enabledComponentsWithDependentParameterNames.
	 */
	private String parameterName;
	private String parameterValue;

	private JComponent anchorComponent;
	private JDialog dialog;
	
	
	public DetectorAllParametersWindow(PreferenceManager preferenceManager,
												  File parametersFile,
												  JFrame ownerWindow,
												  FeatureDetector detector,
												  String method,
												  ArrayList<String> parameterNameList,
												  JComponent anchorComponent,
												  String  subtitle)
	{
		// Both checks run before any state is built, so a rejected call creates no DetectorObject
		// or dialog.
		if(parametersFile == null)
			throw new RuntimeException("DetectorAllParametersWindow : Parameters-file can't be null");
			
		if(detector == null)
			throw new RuntimeException("DetectorAllParametersWindow : Feature detector can't be null");
		
		this.parametersFile = parametersFile;
		this.anchorComponent = anchorComponent;
		
		PreferenceDetector preferenceDetector = new PreferenceDetector(preferenceManager);
		detectorObject = new DetectorObject(detector, preferenceDetector);

		// Must run before setEditModes, which iterates the list this call assigns. The boolean
		// result is ignored, so a null method or missing definitions simply leave an empty
		// parameter list.
		detectorObject.createParameterListFromDetector(method);
		// Only parameters whose names appear in parameterNameList get this window as listener; the
		// list must be non-null here because its size is read below.
		detectorObject.setEditModes(this, parameterNameList);		
		
		detectorObject.sortList();
		JPanel panel, panelAlgorithm, panelFiltering, panelOutput;
		JPanel containerAlgorithm, containerFiltering, containerOutput;
		panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5F));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// An empty name list shows only a no-parameters label instead of the group boxes.
		if(parameterNameList.size() == 0)
		{
			panel.add(OrbitComponents.createLabel(OrbitNaming.getTextNoParameters()), VerticalLayout.place(0));
		}
		else
		{
			containerAlgorithm = containerFiltering = containerOutput = null;
			// Each prefix yields a panel of matching parameters; a panel with no components gets
			// no titled box, so empty groups do not appear in the dialog.
			panelAlgorithm = detectorObject.getTablePanel("algorithm");
			if(panelAlgorithm.getComponentCount() > 0)
			{
				containerAlgorithm = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
				containerAlgorithm.setBorder((RoundLineBorder)OrbitBorders.createTitledBorder(OrbitNaming.getTextAlgorithm(),true));
				containerAlgorithm.add(panelAlgorithm, VerticalLayout.place(0));
			}
			panelFiltering = detectorObject.getTablePanel("filtering");
			if(panelFiltering.getComponentCount() > 0)
			{
				containerFiltering = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
				containerFiltering.setBorder((RoundLineBorder)OrbitBorders.createTitledBorder(OrbitNaming.getTextFiltering(),true));
				containerFiltering.add(panelFiltering, VerticalLayout.place(0));
			}
			panelOutput = detectorObject.getTablePanel("output");
			if(panelOutput.getComponentCount() > 0)
			{
				containerOutput = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
				containerOutput.setBorder((RoundLineBorder)OrbitBorders.createTitledBorder(OrbitNaming.getTextOutput(),true));
				containerOutput.add(panelOutput, VerticalLayout.place(0));
			}

			// Boxes are added in the fixed order algorithm, filtering, output, and any box left
			// null is skipped.
			if(containerAlgorithm != null)
				panel.add(containerAlgorithm, VerticalLayout.place(2, true, true));

			if(containerFiltering != null)
				panel.add(containerFiltering, VerticalLayout.place(2, true, true));
				
			if(containerOutput != null)
				panel.add(containerOutput, VerticalLayout.place(2, true, true));
		}

		// Applies the saved values from the file to the parameters and their components once the
		// table panels have been built.
		detectorObject.setParametersAndComponents(PropertiesUtils.getSavedParameters(this.parametersFile.getPath()));
		
//======================================================================================//
//  Mise en place de la fenetre
//======================================================================================//
		dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Plain, ownerWindow);
		String title = OrbitNaming.getTextAllParameters();
		if(subtitle != null)
			title = title + " " + subtitle;

		dialog.setTitle(title);
		dialog.getContentPane().add(panel);
		dialog.setResizable(false);
		// pack fixes the dialog size that the placement below subtracts from the anchor position.
		dialog.pack();

		Point locPoint;
		Dimension dimension;
		int topPos = 0;
		int leftPos = 0;		
		// Without an anchor no location is set before the dialog is shown.
		if(anchorComponent != null)
		{
			// getLocationOnScreen requires the anchor to be showing on screen; the dialog's right
			// edge is placed at the anchor's left edge and its top level with the anchor.
			locPoint = anchorComponent.getLocationOnScreen();
			dimension = dialog.getSize();
			leftPos = locPoint.x - dimension.width;
			topPos = locPoint.y;			
			if(dialog.getParent() != null)
			{
				//---- TopPos of parent ----
				Point point;
				point = dialog.getParent().getLocationOnScreen();
				//---- Delta = Point Y of component anchor menu - Point y of top parent is a acceptable compensation for top dialog if necessary
				int deltaTopPos = locPoint.y - point.y;
				// If the dialog would run past the parent's bottom, it is lifted by the overflow.
				// Example: parent top 100, height 600, anchor y 300 and dialog height 500 give
				// deltaTopPos 200 and dy 600-200-500 = -100, so topPos is 200 and the dialog ends
				// at 700, the parent's bottom.
				int heightParent = dialog.getParent().getSize().height;
				int heightDialog = dimension.height;
				if(heightParent > heightDialog)
				{
					int dy = heightParent - deltaTopPos - heightDialog; 
					if(dy < 0)
						topPos = topPos + dy;
				}
				else
				{
					// A dialog at least as tall as the parent is aligned with the parent's top.
					topPos = point.y;
				}
			}
			dialog.setLocation(leftPos, topPos);
		}
		// The constructor shows the dialog itself, so creating the object is enough to display it.
		dialog.setVisible(true);
	}


	/**
	 * Only hides the dialog; nothing is disposed, so isVisible can still be queried afterwards.
	 */
	public final void close()
	{
		dialog.setVisible(false);
	}


	public final boolean isVisible()
	{
		return dialog.isVisible();
	}
	
	
	/**
	 * Stores the triggering name and value for later dependency callbacks, then lets
	 * DetectorObject enable edit components according to the file's saved contents.
	 */
	public final void enabledParameterComponentsInThisWindow(String name, String value)
	{
		if(detectorObject == null)
			return;

		parameterName   = name;
		parameterValue  = value;
		detectorObject.enabledEditComponents(parametersFile, parameterName, parameterValue);
	}
	
	
	public final void disabledParameterComponentsInThisWindow()
	{
		if(detectorObject == null)
			return;

		detectorObject.disabledEditComponents();
	}
	

	public final TreeMap<String, Object> getAllParametersInThisWindow()
	{
		if(detectorObject == null)
			return new TreeMap<String, Object>();

		return detectorObject.getParameters();
	}
	
	
	/**
	 * Rereads the whole file on each call but refreshes only the named parameter from it.
	 */
	public final void setOneParameterAndComponents(String name)
	{
		TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parametersFile.getPath());
		detectorObject.setOneParameterAndComponents(name, parameters);
	}
	
	
//==========================================================================================
//== IParameterListener
//==========================================================================================
	
	@Override
	public final void change(String name)
	{
		// Writes the current parameter values for the changed name to the file, then notifies
		// DetectorParameterExtUpdater listeners with the detector's feature type and that name;
		// those listeners run synchronously on this thread while the updater holds its list lock.
		if (detectorObject == null)
			return;

		PropertiesUtils.changeParameter(parametersFile, detectorObject.getParameters(), name);
		DetectorParameterExtUpdater.fireDetectorParameterChanged(detectorObject.getFeatureType(), name);
	}

	
	@Override
	public final void enabledComponentsWithDependentParameterNames(String parameterNameToEnabled)
	{
		if (detectorObject == null)
			return;

		// Passes the remembered trigger name and value, which are null if
		// enabledParameterComponentsInThisWindow was never called.
		detectorObject.enabledComponentsWithDependentParameterNames(
			parametersFile, parameterNameToEnabled, parameterName, parameterValue);
	}

	
	@Override
	public final void selectComponentsWithDependentParameterNames(String parameterNameToSelect)
	{
		if (detectorObject == null)
			return;

		// Delegates to DetectorObject, which hands its PreferenceDetector and parameter list to
		// ParameterDetector for the selection.
		detectorObject.selectComponentsWithDependentParameterNames(parameterNameToSelect);
	}
}
