package com.torvibex.app.ext.kerneldensity;

import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Fourth step of the wizard with which the user can launch the creation of the kernel density image.
 */
public class CreateStep implements ToolAction.Listener, I_WizardStep, ActionListener {

    /** Name used to identify the step in the wizard frame. */
    private String userName;

    /** Short description of the step. */
    private String description;

    /** Action to open a file chooser. */
    private ToolAction openAction;

    /** Root panel. */
    private JPanel rootPanel;

    /** JButton to activate the process. */
    private JButton createButton;

    /** GUI displaying the progression of the creation process. */
    public JProgressBar progressBar;
    /**
     * Created in getComponent together with progressBar, so it is null until the panel is built;
     * this is the monitor passed to createKernelDensity.
     */
    public BasicProgressMonitor monitor;

    /** Label indicating where the layer will be saved. */
    private JLabel saveLabel;
    /** The place where the user can enter the path where he wants to save the layer. */
    private JTextField saveTextField;

    /** Wizard which contains this class. */
    private I_Wizard wizard;
    /** Step that keeps the parameters chosen by the user. */
    private SourceStep sourceStep;

    //Listeners & states
    /** True if the kernel has been made, false otherwise. */
    private boolean kernelMade = false;
    /** True if the step is enabled. */
    private boolean enabled = false;
    /** True if the step is completed. */
    private boolean completed = false;

    /** List to store the listeners. */
    private ArrayList<Listener> listeners;

    /** Name of the class to be used when emitting a message. */
    private String logTag = "CreateStep";

    /**
     * Constructor.
     * @param wizard
     * @param sourceStep
     */
    public CreateStep(I_Wizard wizard, SourceStep sourceStep){

        this.userName = Settings.getLanguage("kerneldensity.wizard.step4.username", "Create");
        this.description = Settings.getLanguage("kerneldensity.wizard.step4.description", "Create kernel density");

        this.wizard = wizard;
        this.sourceStep = sourceStep;
    }

    /**
     * Records if the kernel has been made.
     * @param madeKernel
     */
    public void setKernelMade(boolean madeKernel){
        this.kernelMade = madeKernel;
        // Also sets whether the wizard may finish, so callers need no separate fire.
        wizard.getEventManager().fireCanFinish(madeKernel);
    }

    /**
     * Sets the initial place to save the file.
     * @param filePath Path of the file (directory included) to save.
     */
    public void setSaveTextField(String filePath){
        // saveTextField exists only after getComponent has run; calling this earlier throws a
        // NullPointerException.
        saveTextField.setText(filePath);
    }

    /**
     * Adds a listener to the ArrayList.
     * @param l New listener.
     */
    public void addListener(Listener l){
        // The list is created on first add; both actionPerformed methods read it directly, so a
        // listener must be added before the buttons are used.
        if (listeners == null) listeners = new ArrayList<Listener>();
        listeners.add(l);
    }

    /**
     * Removes a listener from the ArrayList.
     * @param l Listener to be removed.
     */
    public void removeListener(Listener l){
        if (listeners != null) listeners.remove(l);
    }

    /**
     * Updates the ButtonCreate and fires the current state to the listeners.
     */
    private void updateState(){
        // Test to prevent the creation of a kernel density without a save place.
        if(saveTextField.getText().equals("")){
            createButton.setEnabled(false);
        }else {
            createButton.setEnabled(true);
        }
        // Fired on every call, whether or not anything changed.
        wizard.getEventManager().fireStepStatesChange();
        if(kernelMade)
            wizard.getEventManager().fireCanFinish(true);
        else
            wizard.getEventManager().fireCanFinish(false);
    }

    @Override
    public void setShow(int status) {
        // Any status other than 1 enables the step; it counts as completed only once SourceStep
        // has a selected model definition.
        enabled = status != 1;
        if (sourceStep.getSelectModelDefinition() != null){
            completed = status != 1;
        }else {
            completed = false;
        }
        // updateState reads saveTextField and createButton, so getComponent must have run before
        // this.
        updateState();
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getComponent() {

        // Built once and cached, so the fields keep referring to the widgets on screen.
        if(rootPanel == null){

            rootPanel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(this.rootPanel);

            //First line, save line
            JPanel topPanel = OrbitComponents.createPanel(new HorizontalLayout());
            topPanel.setBorder(new EmptyBorder(20, 20, 5, 5));
            saveLabel = OrbitComponents.createLabel(Settings.getLanguage("kerneldensity.wizard.step4.label", "Save : "));
            saveTextField = OrbitComponents.createTextField(35);
            openAction = ToolActionFactory.create("", "kerneldensity.wizard.step4.action.open", "Open Expression", "Open Expression", "action_open.gif", this);
            topPanel.add(saveLabel);
            topPanel.add(saveTextField);
            topPanel.add(openAction.createButton());

            //Second line, button create
            createButton = OrbitComponents.createButton(Settings.getLanguage("kerneldensity.wizard.step4.button.name", "Create and save"));
            createButton.addActionListener(this);
            // Stays off until updateState sees a non-empty save path.
            createButton.setEnabled(false);

            //Third line, progress bar
            progressBar = OrbitComponents.createProgressBar();
            progressBar.setStringPainted(true);
            progressBar.setString(" ");
            monitor = new BasicProgressMonitor(progressBar);

            //Construction of the panel with the last 2 lines
            JPanel bottomPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
            bottomPanel.setBorder(new EmptyBorder(5, 110, 50, 5));
            bottomPanel.add(createButton);
            bottomPanel.add(progressBar);


            WizardStyle.stepTitle(this.rootPanel, description);
            WizardStyle.component(this.rootPanel, topPanel);
            WizardStyle.component(this.rootPanel, bottomPanel);

        }
        return rootPanel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void activatedStep() {
        updateState();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // If there is no file name specified.
        if(saveTextField.getText().equals("")){
            // With an empty path the click only disables the button; no listener is called and no
            // state is fired.
            createButton.setEnabled(false);
        } else {
            if (actionEvent.getSource() == createButton) {
                // Reset before notifying, so Finish stays off unless a listener calls
                // setKernelMade(true) during createKernelDensity.
                kernelMade = false;
                wizard.getEventManager().fireCanFinish(false);
                for (int i = 0; i < listeners.size(); i++)
                    listeners.get(i).createKernelDensity(monitor);
            }
            // completed turns true only if a listener set kernelMade during the calls above;
            // otherwise it keeps its previous value.
            if (kernelMade) completed = true;
            updateState();
        }
    }

    @Override
    public void actionPerformed(ToolAction toolAction) {

        if(toolAction == openAction){
            for(int i = 0; i < listeners.size(); i++)
                listeners.get(i).chooseTargetFile(createButton);
        }
        // Reset the states and disable the Finish button.
        completed = false;
        kernelMade = false;
        updateState();
    }

    /**
     * Listener notified when the kernel density is to be created or the target file chosen.
     */
    public interface Listener{

        /**
         * Called with the step's progress monitor when the user clicks the create button.
         */
        void createKernelDensity(BasicProgressMonitor monitor);
        /**
         * Receives the create button so the listener can change it after a file is chosen.
         */
        void chooseTargetFile(JButton button);

    }

}
