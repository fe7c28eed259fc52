/*
 * Informational step of the symbol wizard that shows one localized text about dynamic symbols and
 * asks for no input.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.JPanel;

/**
 * Help step of the symbol wizard. Introduction to dynamic symbols.
 */
public class HelpStep extends AbstractWizardStep {
    public static final String MODULE = "HelpStep";
    private String helpMessage;

    public HelpStep(I_Wizard wizard) {
        super(wizard, Settings.getLanguage("uif.symbolwizard.help.username", "Help"), Settings.getLanguage("uif.symbolwizard.help.description", "Dynamic Symbols"));

        createWizardComponents();
        // Marked completed at once, since the step has nothing to fill in.
        setCompleted(true);
    }

    public void createWizardComponents() {
        // Localized text with an English fallback. The fallback has a line break before the note
        // about keeping the dataset and legend together.
        this.helpMessage = Settings.getLanguage("uif.symbolwizard.help.message", "Dynamic Symbols provide symbol choice, size and orientation " +
                "to be set for each individual object. Dynamic Symbols are created" +
                " using Point objects and a Legend reading symbol parameters from attribute" +
                " values. \nDataset and Legend must be kept together. Define and save the legend using this wizard.");

        JPanel comp = super.generateBasicComponent();
        WizardStyle.text(comp, helpMessage, 5);
        super.setComponent(comp);
    }
}
