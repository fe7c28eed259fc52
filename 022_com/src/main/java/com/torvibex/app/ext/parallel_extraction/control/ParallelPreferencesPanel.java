/*
 * Edits the extension's slice settings and keeps them in one Properties object. The constructor
 * lays out a PropertyPanel for the five settings and fills it from the "ext.parallel_extraction"
 * preference package. Each edit arrives through changedPropertyEditor, which normalizes the edited
 * numeric field, copies the panel values into that same Properties object, writes it back to the
 * package, flushes the manager and then tells the extension to refresh. The extension's getters
 * read that object through getPreferences, so saved values reach them without reloading.
 */
package com.torvibex.app.ext.parallel_extraction.control;

import com.torvibex.app.ext.parallel_extraction.ParallelExtractionExtension;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParallelPreferencesPanel implements PropertyPanel.ChangeListener
{
    /// Preferences information
    
    // Slice settings
    
    public static final PropertyDefinition SHOW_SLICE_BOX = new PropertyDefinition(
            "ShowSliceBox",
            Settings.getLanguage("parallel_extraction.settings.show_slice_box.name", "Show Slice Box"),
            Settings.getLanguage( "parallel_extraction.settings.show_slice_box.tooltip", "Show the slice box om Map 3D"),
            4,
            0,
            "false",
            null);
    
    public static final PropertyDefinition SLICE_THICKNESS = new PropertyDefinition(
            "SliceThickness",
            Settings.getLanguage("parallel_extraction.settings.slice_thickness.name", "Thickness at start"),
            Settings.getLanguage( "parallel_extraction.settings.slice_thickness.tooltip", "Thickness of the slice at start (in meter)"),
            3,
            3,
            "0.1",
            null);
    
    public static final PropertyDefinition SMALL_STEP = new PropertyDefinition(
            "SmallStep",
            Settings.getLanguage("parallel_extraction.settings.small_step.name", "Small Step"),
            Settings.getLanguage( "parallel_extraction.settings.small_step.tooltip", "Small step forward (in meter)"),
            3,
            3,
            "1.0",
            null,
            10);
    
    public static final PropertyDefinition NORMAL_STEP = new PropertyDefinition(
            "NormalStep",
            Settings.getLanguage("parallel_extraction.settings.normal_step.name", "Normal Step"),
            Settings.getLanguage( "parallel_extraction.settings.normal_step.tooltip", "Normal step forward (in meter)"),
            3,
            3,
            "2.0",
            null);
    
    public static final PropertyDefinition LARGE_STEP = new PropertyDefinition(
            "LargeStep",
            Settings.getLanguage("parallel_extraction.settings.large_step.name", "Large Step"),
            Settings.getLanguage( "parallel_extraction.settings.large_step.tooltip", "Large step forward (in meter)"),
            3,
            3,
            "4.0",
            null);
    
    
    /**
     * Order matters: changedPropertyEditor fetches editors by index 0 to 4, matching each
     * definition's position here, so reordering this array means updating those indices too.
     */
    public static final PropertyDefinition[] SETTINGS_PROPERTIES =
    {
        SHOW_SLICE_BOX,
        SLICE_THICKNESS,
        SMALL_STEP,
        NORMAL_STEP,
        LARGE_STEP
    };
    
    private ParallelExtractionExtension extension;
    private PreferenceManager preferenceManager;
    /**
     * Shared with the extension through getPreferences and updated in place on each edit; if
     * loading fails it keeps whatever was read, possibly nothing, and the extension's getters then
     * use each property's default.
     */
    private Properties preferences;
    private JPanel component;
    private PropertyPanel propertyPanel;
    

    public ParallelPreferencesPanel(ParallelExtractionExtension extension)
    {
        this.extension = extension;
        
        // The extension's application must already be set, since getPreferenceManager resolves
        // through it.
        this.preferenceManager = this.extension.getPreferenceManager();
        
        preferences = new Properties();

        // Settings
        propertyPanel = new PropertyPanel(SETTINGS_PROPERTIES);
        propertyPanel.addChangeListener(this);
        propertyPanel.getPanel().setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("parallel_extraction.slice.settings.name", "Slice Settings")));

        // Create main component
        component = OrbitComponents.createPanel(new VerticalLayout());
        
        component.add(propertyPanel.getPanel(), VerticalLayout.place(0, true));
        
        // Load preferences 
        try
        {
            // Get the extension preference package
            PreferencePackage parallelExtractionPackage = preferenceManager.getPackage("ext.parallel_extraction");
            // Fills the shared Properties from the stored package before copyToPanel displays
            // them, so the editors start from the saved values.
            parallelExtractionPackage.getProperties(preferences);
            
            propertyPanel.copyToPanel(preferences);
        }
        catch (Exception exception)
        {
            // A loading failure is only logged; construction still completes and the panel can be
            // used.
            Message.printError("ParallelPreferencesPanel", exception, "Error while loading preferences");
        }
    }
    
    public JComponent getComponent()
    {
        return component;
    }
    
    public Properties getPreferences()
    {
        return preferences;
    }
    
    // On property changed event from property panel
    
    @Override
    public void changedPropertyEditor(PropertyPanel propertyPanel, PropertyDefinition propertyDefinition)
    {
        if (propertyDefinition == null) return;
        try
        {
            String name = propertyDefinition.getName();

            if (name.equals(SHOW_SLICE_BOX.getName()))
            {
                // Checkbox changes go to the extension at once, before the save below runs.
                JCheckBox cb = (JCheckBox) propertyPanel.getEditor(0);
                
                extension.setShowSliceBox(cb.isSelected());
                
            }
            else if (name.equals(SLICE_THICKNESS.getName()))
            {
                JTextField textField = (JTextField) propertyPanel.getEditorComponent(1);
                
                double value = Numbers.getDouble(textField.getText(), 0.1);
                
                // Thickness is kept within (0, 1]: "1.5" becomes 0.1 and "0.25" stays 0.25, with
                // 0.1 also passed as the parse fallback.
                if(value <= 0 || value > 1) value = 0.1;
                
                // Writes the normalized number back so the field matches what gets saved; "" +
                // value formats a double, so typing "1" shows "1.0".
                textField.setText("" + value);
            }
            
            else if (name.equals(SMALL_STEP.getName()))
            {
                JTextField textField = (JTextField) propertyPanel.getEditorComponent(2);
                
                double value = Numbers.getDouble(textField.getText(), 1.0);
                
                // Steps only have to be positive, with no upper bound; zero or a negative value
                // falls back to 1.0, and the normal and large step branches do the same with 2.0
                // and 4.0.
                if(value <= 0) value = 1.0;
                
                textField.setText("" + value);
            }
            
            else if (name.equals(NORMAL_STEP.getName()))
            {
                JTextField textField = (JTextField) propertyPanel.getEditorComponent(3);
                
                double value = Numbers.getDouble(textField.getText(), 2.0);
                
                if(value <= 0) value = 2.0;
                
                textField.setText("" + value);
            }
            
            else if (name.equals(LARGE_STEP.getName()))
            {
                JTextField textField = (JTextField) propertyPanel.getEditorComponent(4);
                
                double value = Numbers.getDouble(textField.getText(), 4.0);
                
                if(value <= 0) value = 4.0;
                
                textField.setText("" + value);
            }
            
            // Runs after whichever branch applied, so the normalized text is what gets copied and
            // saved.
            propertyPanel.copyFromPanel(preferences);
            // Get the extension preference package
            PreferencePackage parallelExtractionPackage =
                    preferenceManager.getPackage("ext.parallel_extraction");
            
            // The package is fetched again on each save rather than cached, and the manager is
            // flushed after every single edit.
            parallelExtractionPackage.setProperties(preferences);

            preferenceManager.flush();
            
            // A thickness edit resizes the slice through setSliceThickness; every other edit, the
            // slice box toggle included, recalculates the step coordinates.
            if (name.equals(SLICE_THICKNESS.getName())){
                extension.setSliceThickness();
            }
            else{
                extension.calculateStepCoordinates();
            }
            
        }
        catch (Exception exception)
        {
            // Failures are logged and not rethrown to the property panel that raised the event.
            Message.printError("ParallelPreferencesPanel", exception, "Error while saving preferences");
        }
    }
    

    
}
