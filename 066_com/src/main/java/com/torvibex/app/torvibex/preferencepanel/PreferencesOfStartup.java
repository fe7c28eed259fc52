/*
 * Builds the Swing page of startup preferences and keeps its controls in step with the values held
 * by Start. The constructor creates every control, registers this object as the action, item or
 * key listener on the editable ones, and nests them in titled sections under an italic restart
 * notice. It ends with updateFromSettings, which copies the current Start values into the
 * controls. After that, each user action is sent back to a Start setter: actionPerformed handles
 * buttons and checkboxes, itemStateChanged handles the language box, and keyReleased handles the
 * username field. Callers embed the result through getComponent.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Strings;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.plaf.PlaceholderTextField;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 *
 * Preference panel to set up the startup system.
 *
 */

public final class PreferencesOfStartup implements ActionListener, ItemListener, KeyListener {
    
    /**
     * Instance of the Desktop
     */
    private UIFDesktop desktop;

    /**
     * Instance of PreferencesPanel
     */
    private PreferencesPanel preferencesPanel;


    /**
     * Italic notice placed at the top of the page, above both sections.
     */
    private JLabel restartLabel;

    /**
     * Joined in a ButtonGroup by the constructor, so updateFromSettings can set both from one
     * boolean; they are only displayed when the desktop reports isImportUpload.
     */
    private JRadioButton simplifiedButton;
    private JRadioButton advancedButton;
    /**
     * This checkbox and betaLabel receive their tooltip only from setTooltipBeta, which the
     * constructor does not call, so both start without one.
     */
    private JCheckBox betaCheckBox;
    private JLabel betaLabel;
    private JCheckBox grayThemeCheckBox;

    private JLabel usernameLabel;
    /**
     * The value is written to Start only when Enter is released in this field, not on each
     * keystroke.
     */
    private PlaceholderTextField usernameField;

    private JLabel languageLabel;
    /**
     * Holds ItemHolder items whose object is the raw name from ResourceManager and whose title is
     * its toTitleCase form.
     */
    private JComboBox languageComboBox;


    private JLabel storageUnitLabel;
    private JRadioButton metricButton;
    private JRadioButton binaryButton;
    /**
     * Kept as a field, unlike the other sub-panels, so setStorageUnitPanelVisible can hide the
     * whole storage unit row at once.
     */
    private JPanel storageUnitPanel;

    
    /**
     * Setup the startup options.
     *
     * @param desktop the desktop
     */
    public PreferencesOfStartup(UIFDesktop desktop) {
            // Must be assigned before the sections are assembled, because desktop.isImportUpload
            // decides whether the configuration section is added.
            this.desktop = desktop;
            PreferencesOfStartup m = this;
            
            restartLabel =  OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.restarted", "Changing these settings requires the application to be restarted."));
            m.restartLabel.setFont(m.restartLabel.getFont().deriveFont(Font.ITALIC));
            
            m.simplifiedButton = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.startup.radiobutton.simplified", "Simplified"));
            // Every button and checkbox shares this listener, and actionPerformed tells them apart
            // by comparing the event source by identity.
            m.simplifiedButton.addActionListener(m);
            m.advancedButton = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.startup.radiobutton.advanced", "Advanced"));
            m.advancedButton.addActionListener(m);
            ButtonGroup applicationStyleButtonGroup = new ButtonGroup();
            applicationStyleButtonGroup.add(m.simplifiedButton);
            applicationStyleButtonGroup.add(m.advancedButton);
            JPanel applicationStylePanel = OrbitComponents.createPanel(new VerticalLayout());
            applicationStylePanel.add(m.simplifiedButton, VerticalLayout.place(0));
            applicationStylePanel.add(m.advancedButton, VerticalLayout.place(2));
            
            m.betaCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.preferences.startup.checkbox.beta", "Enable Beta functionalities"));
            m.betaCheckBox.addActionListener(m);
            m.betaLabel =  OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.beta", "Hover above this text to see the list of beta functionalities."));
            m.betaLabel.setFont(m.betaLabel.getFont().deriveFont(Font.ITALIC));
            JPanel betaPanel = OrbitComponents.createPanel(new HorizontalLayout());
            betaPanel.add(m.betaCheckBox, HorizontalLayout.place(0));
            betaPanel.add(m.betaLabel, HorizontalLayout.place(10));
            
            m.grayThemeCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.preferences.startup.checkbox.workspacecolor", "Gray theme user interface"));
            m.grayThemeCheckBox.addActionListener(m);
            
            m.usernameLabel =  OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.username", "Username") + " : ");
            m.usernameField = new PlaceholderTextField(15);
            m.usernameField.setPlaceholder(Settings.getMetaMapping("<USERNAME>"));
            m.usernameField.setToolTipText(Settings.getLanguage("torvibex.preferences.startup.textfield.username", "Type an username and press enter to confirm"));
            m.usernameField.addKeyListener(m);
            JPanel usernamePanel = OrbitComponents.createPanel(new HorizontalLayout());
            usernamePanel.add(m.usernameLabel, HorizontalLayout.place(0));
            usernamePanel.add(m.usernameField, HorizontalLayout.place(0));
            
            m.languageLabel =  OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.language", "Language") + " : ");
            m.languageComboBox = OrbitComponents.createComboBox();
            // The model is installed before the item listener is added, so the automatic selection
            // of its first element does not reach itemStateChanged and write a language.
            m.languageComboBox.setModel(createLanguageModel());
            m.languageComboBox.addItemListener(m);
            JPanel languagePanel = OrbitComponents.createPanel(new HorizontalLayout());
            languagePanel.add(m.languageLabel, HorizontalLayout.place(0));
            languagePanel.add(m.languageComboBox, HorizontalLayout.place(0));
            JLabel languageNoteLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.language2", "System language is English. Other available languages are translated by our partners and resellers."));
            languageNoteLabel.setBorder(new EmptyBorder(0, 15, 0, 0));

            m.storageUnitLabel =  OrbitComponents.createLabel(Settings.getLanguage("torvibex.preferences.startup.label.storage_unit", "Storage Unit") + " : ");
            m.metricButton = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.startup.radiobutton.storage_unit.metric", "Metric (1000)"));
            m.metricButton.addActionListener(m);
            m.binaryButton = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.startup.radiobutton.storage_unit.binary", "Binary (1024)"));
            m.binaryButton.addActionListener(m);

            ButtonGroup storageUnitButtonGroup = new ButtonGroup();
            storageUnitButtonGroup.add(m.metricButton);
            storageUnitButtonGroup.add(m.binaryButton);
            
            m.storageUnitPanel = OrbitComponents.createPanel(new HorizontalLayout());
            m.storageUnitPanel.add(m.storageUnitLabel, HorizontalLayout.place(0));
            m.storageUnitPanel.add(m.metricButton, HorizontalLayout.place(0));
            m.storageUnitPanel.add(m.binaryButton, HorizontalLayout.place(10));
            
            JPanel restrainedPanel = OrbitComponents.createPanel(new HorizontalLayout());
            restrainedPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
            restrainedPanel.add(m.restartLabel, HorizontalLayout.place(0));
            
            final JPanel configurationPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.startup.configuration.title", "Configuration"), true);
            configurationPanel.add(applicationStylePanel, VerticalLayout.place(0));
            
            final JPanel settingsPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.startup.title", "Settings"), true);
            settingsPanel.add(betaPanel, VerticalLayout.place(0));
            settingsPanel.add(m.grayThemeCheckBox, VerticalLayout.place(10));
            settingsPanel.add(usernamePanel, VerticalLayout.place(10));
            settingsPanel.add(languagePanel, VerticalLayout.place(10));
            settingsPanel.add(languageNoteLabel, VerticalLayout.place(0));
            settingsPanel.add(m.storageUnitPanel, VerticalLayout.place(10));
            
            final JPanel columnPanel = OrbitComponents.createPanel(new VerticalLayout());
            // When this is false, the Simplified and Advanced buttons are still created and
            // updated, but they are never shown.
            if(m.desktop.isImportUpload())
                columnPanel.add(configurationPanel, VerticalLayout.place(0, true));
            columnPanel.add(settingsPanel, VerticalLayout.place(5, true));
            
            m.preferencesPanel = new PreferencesPanel();
            JPanel mainPanel = OrbitComponents.createPanel(new BorderLayout());
            mainPanel.add(restrainedPanel, BorderLayout.NORTH);
            mainPanel.add(columnPanel, BorderLayout.CENTER);
            
            // The panel is filled before updateFromSettings runs, and that call must come after
            // every control above exists, since it dereferences each one.
            m.preferencesPanel.add(mainPanel);
            updateFromSettings();
    }

    /**
     * Get the component of the PreferencesPanel
     *
     * @return the component of preferencesPanel
     */
    public final JComponent getComponent() {
            return preferencesPanel.getComponent();
    }
    
    /**
     * Replaces underscores with spaces, then changes each space-separated word. A word with any
     * lowercase letter is lowercased and then capitalised. A word with no lowercase letter keeps
     * its case and only has its first character uppercased. For example, "brazilian_PORTUGUESE"
     * becomes "Brazilian PORTUGUESE", and "enGLISH" becomes "English".
     */
    private static String toTitleCase(String string) {
            string = string.replaceAll("_", " ");
            String[] array = Strings.split(string, " ");
            for(int i = 0; i < array.length; i++) {
                    String word = array[i];
                    // Despite its name, this stays true only when the word contains no lowercase
                    // letter; digits and symbols are skipped because only letters are tested.
                    boolean isLowerCase = true;
                    for(int letter = 0; letter < word.length(); letter++)
                            if(Character.isLetter(word.charAt(letter)))
                                    if(Character.isLowerCase(word.charAt(letter))) {
                                            isLowerCase = false;
                                            break;
                                    }
                    if(!isLowerCase)
                            word = word.toLowerCase();
                    // Each word must be non-empty, because charAt(0) on an empty token would throw
                    // StringIndexOutOfBoundsException.
                    word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
                    array[i] = word;
            }
            return Strings.join(array, " ");
    }
    
    /**
     * Pairs each language name read from local resources with its display title, sorts the pairs
     * by title, and copies them into a new combo model in that order. The count is printed first.
     * An empty array yields an empty model.
     */
    private static DefaultComboBoxModel createLanguageModel() {
            ArrayList<ItemHolder> languageList = new ArrayList<ItemHolder>();
            String[] array = ResourceManager.readLocalLanguageNames();
            Message.print("PreferencesOfStartup", "Number of local language names = " + array.length);
            for(int i = 0; i < array.length; i++) {
                    String language = array[i];
                    String title = toTitleCase(language);
                    ItemHolder compoundData = new ItemHolder(language, title);
                    languageList.add(compoundData);
            }
            // Sort by title
            Collections.sort(languageList, new Comparator<ItemHolder>() {
                    @Override
                    public int compare(ItemHolder i1, ItemHolder i2) {
                            // String.compareTo is case-sensitive and compares character codes, so
                            // uppercase letters sort before lowercase ones; "FRENCH" comes before
                            // "Finnish" because 'R' precedes 'i'.
                            return i1.getTitle().compareTo(i2.getTitle());
                    }
            });
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            for(int i = 0; i < languageList.size(); i++)
                    model.addElement(languageList.get(i));
            return model;
    }
    
    /**
     * Copies the current Start values into every control. Setting the radio buttons and checkboxes
     * programmatically fires no ActionEvent, so they do not write back through actionPerformed.
     */
    private void updateFromSettings() {
            boolean isSimplifiedApplication = Start.isSimplifiedApplication();
            simplifiedButton.setSelected(isSimplifiedApplication);
            advancedButton.setSelected(!isSimplifiedApplication);

            betaCheckBox.setSelected(Start.isStartupBeta(null));
            grayThemeCheckBox.setSelected(Start.isStartupWorkspacecolor());
            usernameField.setText(Start.getStartupUsername());
            // Select the startup language in the combo box
            String language = Start.getStartupLanguage();
            // Selects the first item whose raw name equals the startup language. If none matches,
            // the model's own initial selection, its first item, remains. If the match is at an
            // index other than the current selection, the combo fires DESELECTED and then
            // SELECTED. The SELECTED event reaches itemStateChanged, which writes the same
            // language back to Start.
            for(int i = 0; i < languageComboBox.getItemCount(); i++) {
                    ItemHolder compoundData = ((ItemHolder)languageComboBox.getItemAt(i));
                    String itemData = (String)compoundData.getObject();
                    // Item objects are never null, because createLanguageModel builds each
                    // ItemHolder from an array element. A null startup language therefore just
                    // fails to match.
                    if(itemData.equals(language)) {
                            languageComboBox.setSelectedIndex(i);
                            break;
                    }
            }
            
            // One boolean drives both buttons of their shared group, so exactly one of them ends
            // up selected.
            boolean hasStorageUnitBinary = Start.hasStorageUnitBinary();
            metricButton.setSelected(!hasStorageUnitBinary);
            binaryButton.setSelected(hasStorageUnitBinary);
    }

    /**
     * Puts the same beta item text on both the checkbox and its label, so hovering either one
     * shows it.
     */
    public final void setTooltipBeta(){
            String items = Start.getBetaItems();
            betaCheckBox.setToolTipText(items);
            betaLabel.setToolTipText(items);
    }

    /**
     * Shows or hides the label together with both storage unit buttons.
     */
    public final void setStorageUnitPanelVisible(boolean isVisible) {
            storageUnitPanel.setVisible(isVisible);
    }

    /**
     * Maps the control that fired to its Start setter. The checkboxes pass their new selected
     * state. The radio buttons call fixed setters, so clicking an already selected button simply
     * calls the same setter again.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
            if(simplifiedButton == e.getSource())
                    Start.setApplicationStyleSimplified();
            else if(advancedButton == e.getSource())
                    Start.setApplicationStyleAdvanced();
            else if(betaCheckBox == e.getSource())
                    Start.setStartupBeta(betaCheckBox.isSelected());
            else if(grayThemeCheckBox == e.getSource())
                    Start.setStartupWorkspacecolor(grayThemeCheckBox.isSelected());
            else if(metricButton == e.getSource())
                    Start.setStorageUnitMetric();
            else if(binaryButton == e.getSource())
                    Start.setStorageUnitBinary();
    }
    
    /**
     * A combo selection change fires DESELECTED for the old item before SELECTED for the new one.
     * Returning on DESELECTED means only the newly selected language is saved, once per change.
     */
    @Override
    public final void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.DESELECTED)
                    return;
            if(languageComboBox == e.getSource()) {
                    ItemHolder compoundData = (ItemHolder)languageComboBox.getSelectedItem();
                    // The object is the raw language name, not the title shown to the user, so
                    // Start receives the same form that readLocalLanguageNames supplied.
                    String language = (String)compoundData.getObject();
                    Start.setStartupLanguage(language);
            }
    }
    
    @Override
    public final void keyTyped(KeyEvent e) {
        // Empty
    }
    @Override
    public final void keyPressed(KeyEvent e) {
        // Empty
    }
    /**
     * Saves the username only when the released key carries the '\n' character, as Enter does.
     * Text typed and left without pressing Enter is not stored.
     */
    @Override
    public final void keyReleased(KeyEvent e) {
            if(usernameField == e.getSource())
                    if(e.getKeyChar() == '\n') {
                            String username = usernameField.getText();
                            // A null from getText is replaced by an empty string, so
                            // Start.setStartupUsername is never handed null from here.
                            if(username == null)
                                username = "";
                            Start.setStartupUsername(username);
                    }
    }

}
