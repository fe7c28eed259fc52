package com.torvibex.tool.wizard2;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Passes the events of a wizard to the components showing it.
 */
public class WizardEventManager {

	/** The events of a wizard */
	public enum Event {
		/** The wizard can (not) be cancelled */
		CAN_CANCEL,
		/** The wizard can (not) be finished */
		CAN_FINISH,
		/** The steps of the wizard changed */
		STEP_CONFIGURATION,
		/** The current step changed */
		STEP_INDEX,
		/** The enabled or completed state of steps changed */
		STEP_STATES,
		/** The wizard was finished or cancelled */
		CLOSED
	}

	/**
	 * Receives the events of a wizard.
	 */
	public interface Listener {
		/**
		 * @param event the event
		 * @param enabled for CAN_CANCEL and CAN_FINISH, whether it can
		 */
		void wizardEvent(Event event, boolean enabled);
	}

	private ArrayList<Listener> listeners = new ArrayList<Listener>();

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/* Inform the listeners; a failing listener does not stop the others */
	private void fire(Event event, boolean enabled) {
		for (Listener l : listeners.toArray(new Listener[0])) {
			try {
				l.wizardEvent(event, enabled);
			}
			catch (Exception e) {
				Message.printError("WizardEventManager", e, "Error while sending wizard event");
			}
		}
	}

	public void fireCanCancel(boolean enabled) {
		fire(Event.CAN_CANCEL, enabled);
	}

	public void fireCanFinish(boolean enabled) {
		fire(Event.CAN_FINISH, enabled);
	}

	public void fireStepConfigurationChange() {
		fire(Event.STEP_CONFIGURATION, true);
	}

	public void fireStepIndexChange() {
		fire(Event.STEP_INDEX, true);
	}

	public void fireStepStatesChange() {
		fire(Event.STEP_STATES, true);
	}

	public void fireClosedWizard() {
		fire(Event.CLOSED, true);
	}
}
