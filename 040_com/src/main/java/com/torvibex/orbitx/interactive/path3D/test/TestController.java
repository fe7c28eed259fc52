/*
 * Builds a sidebar panel that lets the user measure a test coordinate in the 3D view and then
 * start, clear or cancel a test service. The panel links the desktop's MeasureManager to an
 * ITestController. The constructor registers this object as a measure listener, and close() must
 * be called to remove it. When measuredPositions gets a mode-1 measure, it turns the position into
 * a CRSCoordinate and passes it to the controller. setComponents shows either the
 * Measure/Start/Clear row or the Cancel button with a progress bar, depending on whether the
 * service is running. enabledComponents sets which buttons can be clicked.
 */
package com.torvibex.orbitx.interactive.path3D.test;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Manages the components used to recover a test coordinate from the 3d view.
 */
public class TestController implements MeasureListener, ActionListener {
	private UIFDesktop desktop;
	private MeasureManager measureManager;
	/**
	 * This callback holds the test coordinate and the service state; this class queries it each
	 * time and keeps no copy.
	 */
	private ITestController testController;

	private JPanel componentPanel;
	private JButton measureButton;
	private JButton startButton;
	private JButton clearButton;
	private JButton cancelButton;
	private ToolProgressBar progressBar;

	private JPanel contentPanel;
	private JPanel buttonPanel;
	private JPanel cancelPanel;

	/**
	 * The test controller panel.
	 * 
	 * @param desktop
	 */
	public TestController(UIFDesktop desktop, ITestController testController) {
		this.desktop = desktop;
		this.testController = testController;

		this.measureManager = this.desktop.getMeasureManager();
		// This registration is undone only by close().
		this.measureManager.addMeasureListener(this);

		// Buttons
		measureButton = OrbitComponents.createButton(Settings.getLanguage(
				"interactive.path3d.button.measure", "Measure"));
		measureButton.addActionListener(this);

		startButton = OrbitComponents.createButton(Settings.getLanguage(
				"interactive.path3d.button.start", "Start"));
		startButton.addActionListener(this);

		clearButton = OrbitComponents.createButton(Settings.getLanguage(
				"interactive.path3d.button.clear", "Clear"));
		clearButton.addActionListener(this);

		cancelButton = OrbitComponents.createButton(Settings.getLanguage(
				"interactive.path3d.button.cancel", "Cancel"));
		cancelButton.addActionListener(this);

		// The bar's monitor is given to the test service and is also the object the Cancel button
		// flags.
		progressBar = new ToolProgressBar();

		// The panels.

		buttonPanel = OrbitComponents.createPanel(new FlowLayout(
				FlowLayout.CENTER, 5, 0));
		buttonPanel.add(measureButton);
		buttonPanel.add(startButton);
		buttonPanel.add(clearButton);

		// The cancel panel stacks the Cancel button above the progress bar.
		cancelPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
		cancelPanel.add(cancelButton, VerticalLayout.place(0, 0.5f));
		cancelPanel.add(progressBar.getComponent(), VerticalLayout.place(0,
				0.5f));

		contentPanel = OrbitComponents.createPanel(new BorderLayout());

		JPanel sideBar = OrbitLookAndFeel.createSideBarPanel();
		sideBar.add(contentPanel, VerticalLayout.place(0, true));
		// The wrapped sidebar is what getComponent returns.
		componentPanel = ManageProjectUtils.getPanelTest(sideBar);
		// The first content shown is chosen from the current service state.
		setComponents();
	}

	/**
	 * Closes the controller.
	 */
	public void close() {
		measureManager.removeMeasureListener(this);
	}

	/**
	 * Gets the component.
	 */
	public JPanel getComponent() {
		return componentPanel;
	}

	/**
	 * Sets the components (depending on the status : cancel or not).
	 */
	public void setComponents() {
		// The monitor is reset on every switch, so an old message or cancel request does not carry
		// into the next run.
		progressBar.getMonitor().finishTask();
		progressBar.getMonitor().setMessage("");
		progressBar.getMonitor().resetCancel();
		contentPanel.removeAll();
		if(testController.testServiceRunning()) {
			contentPanel.add(cancelPanel,BorderLayout.CENTER);
		} else {
			contentPanel.add(buttonPanel,BorderLayout.CENTER);
		}
		// After removeAll and add, the panel needs revalidate and repaint to redo its layout.
		contentPanel.revalidate();
		contentPanel.repaint();
	}
	
	/**
	 * Enabled components.
	 * @param b
	 */
	public void enabledComponents(boolean b) {
		// While the service runs, only Cancel is enabled. The early return skips the final line
		// that would disable Cancel.
		if(testController.testServiceRunning()) {
			measureButton.setEnabled(false);
			startButton.setEnabled(false);
			clearButton.setEnabled(false);
			cancelButton.setEnabled(true);
			return;
		} else if(b) {
			measureButton.setEnabled(false);
			startButton.setEnabled(false);
			clearButton.setEnabled(false);
		} else {
			measureButton.setEnabled(true);
			startButton.setEnabled(testController.hasTestCoordinate());			
			clearButton.setEnabled(measureManager.hasResults());
		}		
		// Cancel is disabled whenever the service is not running.
		cancelButton.setEnabled(false);
	}
	
	/***********************************************
	 * MeasureListener.
	 ***********************************************/

	@Override
	public void measuredObject(MeasureManager measureManager) {
	}

	/**
	 * Only measuredPositions acts; the other MeasureListener callbacks are empty.
	 */
	@Override
	public void measuredPoint(MeasureManager measureManager,
			ViewerMeasurement pointMeasurement) {
	}

	@Override
	public void measuredPositions(MeasureManager measureManager) {
		// Nothing changes when the controller does not accept a coordinate.
		if(testController.canGetTestCoordinate()) {
			// A missing CRS or position, or any mode other than 1 (the mode the Measure button
			// starts), clears the stored coordinate.
			if (measureManager.getMeasureCRS() == null
					|| measureManager.getMeasurePosition() == null
					|| measureManager.getMode() != 1) {
				testController.setTestCoordinate(null);
				return;
			}

			String crs = measureManager.getMeasureCRS();
			Coord3dDouble xyz = measureManager.getMeasurePosition();
			CRSCoordinate coord = new CRSCoordinate(crs, xyz);

			testController.setTestCoordinate(coord);
		}
	}

	@Override
	public void startedMeasure(MeasureManager measureManager) {
	}

	@Override
	public void stoppedMeasure(MeasureManager measureManager) {
	}

	@Override
	public void deactivatingMeasureFunction(MeasureManager measureManager) {
	}

	@Override
	public void replaceMeasure(MeasureManager measureManager) {
	}

	/***********************************************
	 * ActionListener.
	 ***********************************************/

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == measureButton) {
			// Mode 1 is the only mode that measuredPositions turns into a test coordinate.
			measureManager.start(1);
		} else if (e.getSource() == startButton) {
			// Passing the bar's monitor lets the service report progress and see a cancel request.
			testController.startTestService(progressBar.getMonitor());
		} else if (e.getSource() == clearButton) {
			// Clear stops the current measure in the manager.
			measureManager.stop();
		} else if ( e.getSource() == cancelButton) {
			// This only sets a request on the monitor; the service has to check for it.
			// setComponents later resets the request.
			progressBar.getMonitor().requestCancel();
		}
	}
}
