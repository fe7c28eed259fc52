package com.torvibex.tool.wizard;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The controller of a wizard whose steps are given as arrays of names, descriptions and
 * components. The navigation and overview components show it and listen to its events.
 */
public abstract class AbstractController {

	/**
	 * Receives the events of the controller.
	 */
	interface Listener {
		/** One of the events: the step configuration or index changed, or cancel/finish became (un)available */
		void controllerChanged(AbstractController controller);
	}

	private String name;
	private String userName;
	private String[] stepNames = new String[0];
	private String[] stepDescriptions = new String[0];
	private JComponent[] stepComponents = new JComponent[0];
	private JComponent helpComponent;
	private int stepIndex;
	boolean canCancel;
	boolean canFinish;
	private ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * @param name the name identifying the wizard in the log
	 * @param userName the name shown to the user
	 */
	public AbstractController(String name, String userName) {
		this.name = name;
		this.userName = userName;
	}

	/** Prepare the wizard before it is first shown */
	public abstract void initialize();

	/** The user cancelled the wizard */
	public abstract void cancelled();

	/** The user finished the wizard */
	public abstract void finished();

	/** @return true if the user can go to a step */
	public abstract boolean isEnabled(int step);

	/** @return true if the input of a step is complete */
	public abstract boolean isCompleted(int step);

	/** Called when the current step changed */
	protected abstract void changedStepIndex();

	String getUserName() {
		return userName;
	}

	/** Set the steps: their names, descriptions and components, by index */
	public void setSteps(String[] names, String[] descriptions, JComponent[] components) {
		this.stepNames = names;
		this.stepDescriptions = descriptions;
		this.stepComponents = components;
	}

	int getStepCount() {
		return stepComponents.length;
	}

	String getStepName(int step) {
		return stepNames[step];
	}

	String getStepDescription(int step) {
		return stepDescriptions[step];
	}

	JComponent getStepComponent(int step) {
		return stepComponents[step];
	}

	public void setHelpComponent(JComponent helpComponent) {
		this.helpComponent = helpComponent;
	}

	JComponent getHelpComponent() {
		return helpComponent;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	/** Set the current step, informing the controller when it changes */
	public void setStepIndex(int stepIndex) {
		if (this.stepIndex == stepIndex) return;
		Message.printDebug(name, "Step " + stepIndex);
		this.stepIndex = stepIndex;
		changedStepIndex();
	}

	void addListener(Listener listener) {
		listeners.add(listener);
	}

	private void fire() {
		for (Listener l : listeners.toArray(new Listener[0])) l.controllerChanged(this);
	}

	public void fireChangedStepConfigurationEvent() {
		fire();
	}

	public void fireChangedStepIndexEvent() {
		fire();
	}

	public void fireCanCancelEvent(boolean canCancel) {
		this.canCancel = canCancel;
		fire();
	}

	public void fireCanFinishEvent(boolean canFinish) {
		this.canFinish = canFinish;
		fire();
	}
}
