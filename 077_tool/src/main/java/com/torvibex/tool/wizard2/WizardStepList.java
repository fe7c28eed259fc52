package com.torvibex.tool.wizard2;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * List of steps in the wizard
 *
 */
public final class WizardStepList
{
  // -------------------------------------------------------------------------
  // Data
  // -------------------------------------------------------------------------

  /** The wizard */
  private I_Wizard wizard;
  /** Wizard steps */
  private ArrayList<I_WizardStep> steps;
  /** Current wizard step */
  private int stepIndex;
  /** Previous wizard step */
  private int previousStepIndex;
  
  // -------------------------------------------------------------------------
  // Construction
  // -------------------------------------------------------------------------
  
  /**
   * Create an empty step list for a wizard
   * @param wizard The wizard UI
   */
  public WizardStepList(I_Wizard wizard)
  {
    // stepIndex and previousStepIndex start at 0 even while the list is empty.
    this.wizard = wizard;
    this.steps = new ArrayList<I_WizardStep>();
  }

  // -------------------------------------------------------------------------
  // Querying
  // -------------------------------------------------------------------------

  /**
   * Add a step
   * @param index The index
   * @param step The step
   */
  public final void add(int index, I_WizardStep step)
  {
    // stepIndex is not adjusted; inserting at or before it makes it refer to a different step.
    this.steps.add(index, step);
  }
  
  /**
   * Add a step to the end
   * @param step The step
   */
  public final void add(I_WizardStep step)
  {
    this.steps.add(step);
  }
  
  /**
   * Remove a step
   * @param index The index
   */
  public final void remove(int index)
  {
    // stepIndex is not adjusted; removing at or before it shifts the current step or leaves the
    // index out of range.
    this.steps.remove(index);
  }
  
  /**
   * Clear all steps
   */
  public final void clear()
  {
    this.steps.clear();
  }

  /**
   * @return The number of steps
   */
  public final int size()
  {
    return this.steps.size();
  }
  
  /**
   * Get a specific step
   * @param index The index, from 0 to one less than {@link #size()}
   * @return The step
   */
  public final I_WizardStep get(int index)
  {
    return this.steps.get(index);
  }
  
  /**
   * Find the index of a step
   * @param step The step
   * @return The index, or -1 if not found
   */
  public final int find(I_WizardStep step)
  {
    // Compares by identity, not equals, and returns the first match.
    for (int i = 0; i < this.size(); i++)
      if (this.get(i) == step)
        return i;
    return -1;
  }
  
  /**
   * @return The index of the current step
   */
  public final int getStepIndex()
  {
    return this.stepIndex;
  }
  
  /**
   * @return The index of the previous step
   */
  public final int getPreviousStepIndex()
  {
    return this.previousStepIndex;
  }
  
  // -------------------------------------------------------------------------
  // Modification
  // -------------------------------------------------------------------------
  
  /**
   * Set the current step index
   * @param stepIndex The index of the new current step
   */
  public final void setStepIndex(int stepIndex)
  {
    // Send message that we are changing steps
    boolean isDifferent = (stepIndex != this.stepIndex);
    // Deactivation is only sent on a real change; selecting the same index again still
    // re-activates it and fires the change event.
    if (isDifferent)
    {
      // Inform the current index step that we are moving on
      if
      (
        this.stepIndex < this.size()
        &&
        this.get(this.stepIndex) instanceof I_WizardStep2
      )
        ((I_WizardStep2)this.get(this.stepIndex)).processEvent(
          "deactivatedStep",
          null
        );
    }
    // Set new step
    this.previousStepIndex = this.stepIndex;
    // From here the index can be out of range: -1 from setStep for an unknown step makes the next
    // get throw, with both indices already changed.
    this.stepIndex = stepIndex;

    // Inform the new step that it is active
    this.get(this.stepIndex).activatedStep();
    if
    (
      this.stepIndex < this.size()
      &&
      this.get(this.stepIndex) instanceof I_WizardStep2
    )
      ((I_WizardStep2)this.get(this.stepIndex)).processEvent(
        "activatedStep",
        null
      );
    
    // Inform the wizard of the step change
    this.wizard.getEventManager().fireStepIndexChange();
  }
  
  /**
   * Set the current step from the step itself.
   * @param step The step
   */
  public final void setStep(I_WizardStep step)
  {
    // Call other method
    this.setStepIndex(this.find(step));
  }
  
  /**
   * Move to the next step in the wizard, stopping if the current step does not allow proceeding.
   */
  public final void nextStep()
  {
    // Check for this step
    I_WizardStep currentStep = this.get(this.stepIndex);
    // Only I_WizardStep2 steps can veto moving forward.
    if
    (
      currentStep instanceof I_WizardStep2
      &&
      !((I_WizardStep2)currentStep).canProceed()
    )
      return;
    // Loop until an enabled step is found
    for (int i = this.stepIndex + 1; i < this.size(); i ++)
    {
      I_WizardStep step = this.get(i);
      // Disabled steps are skipped; if no later step is enabled the current step stays.
      if (step.isEnabled())
      {
        this.setStepIndex(i);
        return;
      }
    }
  }

  /**
   * Move to the previous step in the wizard
   */
  public final void previousStep()
  {
    // Loop until an enabled step is found
    for (int i = this.stepIndex - 1; i >= 0; i --)
    {
      // Disabled steps are skipped; if no earlier step is enabled the current step stays.
      I_WizardStep step = this.get(i);
      if (step.isEnabled())
      {
        this.setStepIndex(i);
        return;
      }
    }
  }
  
  /**
   * Fire an event.
   * Simple, since all events are fired to all listeners.
   * @param ID The message identifier.
   * @param object An optional object that can be attached.
   */
  public final void fireEvent(String ID, Object object)
  {
    // Fire the event to all listeners. We must make a snapshot of the listeners because
    // if this is fired in its own thread then the list could be updated while we are
    // working.
    I_WizardStep[] listeners = this.steps.toArray(new I_WizardStep[0]);
    // A failing step is logged and the remaining steps still receive the event.
    for (I_WizardStep ui : listeners)
    {
      // Inform this ui
      try
      {
        // Plain I_WizardStep entries cannot take events and are passed over.
        if (ui instanceof I_WizardStep2)
          ((I_WizardStep2)ui).processEvent(ID, object);
      }
      catch (Exception e)
      {
        Message.printError("WizardStepList", e, "Error while sending wizard-step event");
      }
    }
  }
  
}
