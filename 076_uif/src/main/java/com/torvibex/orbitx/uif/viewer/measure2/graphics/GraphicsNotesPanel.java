/*
 * Builds the "Notes" sidebar section, which holds four editable inputs (label, tooltip, hyperlink
 * URL and description), each with its own clear button, and keeps them in step with the hyperlink
 * fields of a GraphicAttributes. The owning GraphicsPanel loads values into the inputs through
 * setComponents and reads them back through graphicAttributeChanged. A key release in any input,
 * or a press on any clear button, calls graphicsPanel.changeGraphicAttribute, which in turn asks
 * this section to write all four texts back. Everything starts disabled, and enabledComponents
 * switches inputs, captions and buttons together.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * One instance acts as both the key listener and the action listener for every input and button it
 * creates. The handlers therefore find the originating widget by comparing e.getSource() against
 * each field by identity.
 */
public class GraphicsNotesPanel implements ActionListener, KeyListener {
    /**
     * Owning panel and the only receiver of change notifications. It is also the object that
     * drives setComponents and graphicAttributeChanged.
     */
    private GraphicsPanel graphicsPanel;
    private JPanel mainPanel;
    
    private JTextArea urlArea;
    private JTextField tooltipField;
    private JTextField labelField;
    private JTextArea descriptionArea;
    
    private JLabel hyperlinkLabel;
    private JLabel tooltipLabel;
    private JLabel labelLabel;
    private JLabel descriptionLabel;
    
    private JButton clearUrlButton;
    private JButton clearTooltipButton;
    private JButton clearLabelButton;
    private JButton clearDescriptionButton;
    
    public GraphicsNotesPanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;
        
        // Inputs start empty; the real values arrive later through setComponents.
        urlArea = OrbitComponents.createTextArea("");
        // Changes are caught with key listeners, and a programmatic setText fires no key event.
        // Loading values in setComponents therefore never triggers a write-back.
        urlArea.addKeyListener(this);
        tooltipField = OrbitComponents.createTextField("");
        tooltipField.addKeyListener(this);
        labelField = OrbitComponents.createTextField("");
        labelField.addKeyListener(this);
        descriptionArea = OrbitComponents.createTextArea("");
        descriptionArea.addKeyListener(this);
        
        hyperlinkLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.notes.hyperlink", "Hyperlink"));
        tooltipLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.notes.tooltip", "Tooltip"));
        // The tooltip and label captions both get a preferred width of 50, so the text fields in
        // those two rows line up.
        Components.setPreferredWidth(tooltipLabel, 50);
        labelLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.notes.label", "Label"));
        Components.setPreferredWidth(labelLabel, 50);
        descriptionLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.notes.description", "Description"));
        
        // Each clear button is an image-style button with no image and the text "x", given a
        // preferred height of 16.
        clearUrlButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, null, "x");
        clearUrlButton.setToolTipText(Settings.getLanguage("core_uif.measure.panel.notes.url.tooltip", "Clear hyperlink"));
        Components.setPreferredHeight(clearUrlButton, 16);
        clearUrlButton.addActionListener(this);
        clearTooltipButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, null, "x");
        clearTooltipButton.setToolTipText(Settings.getLanguage("core_uif.measure.panel.notes.tooltip.tooltip", "Clear tooltip"));
        Components.setPreferredHeight(clearTooltipButton, 16);
        clearTooltipButton.addActionListener(this);
        clearLabelButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, null, "x");
        clearLabelButton.setToolTipText(Settings.getLanguage("core_uif.measure.panel.notes.label.tooltip", "Clear label"));
        Components.setPreferredHeight(clearLabelButton, 16);
        clearLabelButton.addActionListener(this);
        clearDescriptionButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, null, "x");
        clearDescriptionButton.setToolTipText(Settings.getLanguage("core_uif.measure.panel.notes.description.tooltip", "Clear description"));
        Components.setPreferredHeight(clearDescriptionButton, 16);
        clearDescriptionButton.addActionListener(this);
        
        // Single-line fields share one row with their caption and clear button.
        JPanel labelPanel = OrbitComponents.createPanel(new HorizontalLayout());
        labelPanel.add(labelLabel, HorizontalLayout.place(0));
        labelPanel.add(labelField, HorizontalLayout.place(4, true, true));
        labelPanel.add(clearLabelButton, HorizontalLayout.place(4));
        
        JPanel tooltipPanel = OrbitComponents.createPanel(new HorizontalLayout());
        tooltipPanel.add(tooltipLabel, HorizontalLayout.place(0));
        tooltipPanel.add(tooltipField, HorizontalLayout.place(4, true, true));
        tooltipPanel.add(clearTooltipButton, HorizontalLayout.place(4));
        
        // The URL and description inputs are multi-line. Their caption and clear button sit on a
        // header row above them, and the text area itself is added below in a scroll pane.
        JPanel urlPanel = OrbitComponents.createPanel(new BorderLayout());
        urlPanel.add(hyperlinkLabel, BorderLayout.WEST);
        urlPanel.add(clearUrlButton, BorderLayout.EAST);
        
        JPanel descriptionPanel = OrbitComponents.createPanel(new BorderLayout());
        descriptionPanel.add(descriptionLabel, BorderLayout.WEST);
        descriptionPanel.add(clearDescriptionButton, BorderLayout.EAST);
        
        JPanel globalPanel = OrbitComponents.createPanel(new VerticalLayout());
        globalPanel.add(labelPanel, VerticalLayout.place(0, true));
        globalPanel.add(tooltipPanel, VerticalLayout.place(4, true));
        globalPanel.add(urlPanel, VerticalLayout.place(4, true));
        // The URL area's scroll pane is 36 high and the description's is 52, giving the
        // description more visible lines.
        globalPanel.add(wrapInScrollPane(urlArea, 36), VerticalLayout.place(0, true));
        globalPanel.add(descriptionPanel, VerticalLayout.place(4, true));
        globalPanel.add(wrapInScrollPane(descriptionArea, 52), VerticalLayout.place(0, true));
        
        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(globalPanel);
        
        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.notes", "Notes")), VerticalLayout.place(0, true));
        mainPanel.add(sideBarPanel, VerticalLayout.place(5, true));
        
        // Disabled until the owner calls enabledNotesComponents(true).
        enabledComponents(false);
    }
    
    /**
     * Wraps a text area in a scroll pane whose scroll bars appear only when needed. The pane gets
     * a gray line border, the shared fixed wide width and the given preferred height.
     */
    private static JScrollPane wrapInScrollPane(JTextArea textArea, int preferredHeight) {
        JScrollPane scrollPane = OrbitComponents.createScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createLineBorder(OrbitColor.GRAY_4));
        OrbitLookAndFeel.setFixedWideWidth(scrollPane);
        Components.setPreferredHeight(scrollPane, preferredHeight);
        return scrollPane;
    }
    
    public JPanel getComponent() {
        return mainPanel;
    }
    
    public String getName() {
        return "notes";
    }
    
    public void enabledComponents(boolean enabled) {
        urlArea.setEnabled(enabled);
        tooltipField.setEnabled(enabled);
        labelField.setEnabled(enabled);
        descriptionArea.setEnabled(enabled);

        hyperlinkLabel.setEnabled(enabled);
        tooltipLabel.setEnabled(enabled);
        labelLabel.setEnabled(enabled);
        descriptionLabel.setEnabled(enabled);

        clearUrlButton.setEnabled(enabled);
        clearTooltipButton.setEnabled(enabled);
        clearLabelButton.setEnabled(enabled);
        clearDescriptionButton.setEnabled(enabled);
    }

    /**
     * Copies the four hyperlink strings into the inputs. No key event fires here, so this causes
     * no call back into GraphicsPanel.
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        urlArea.setText(graphicAttributes.getHyperlinkUrl());
        tooltipField.setText(graphicAttributes.getHyperlinkTooltip());
        labelField.setText(graphicAttributes.getHyperlinkLabel());
        descriptionArea.setText(graphicAttributes.getHyperlinkDescription());
    }
    
    /**
     * Empty, although GraphicsPanel.setFocus still calls it along with the other sections.
     */
    public void setFocus() {
    }
    
    /**
     * Writes all four texts back, whichever one changed. A cleared input is stored as an empty
     * string.
     */
    public void graphicAttributeChanged(GraphicAttributes graphicAttributes) {
        graphicAttributes.setHyperlinkUrl(urlArea.getText());
        graphicAttributes.setHyperlinkTooltip(tooltipField.getText());
        graphicAttributes.setHyperlinkLabel(labelField.getText());
        graphicAttributes.setHyperlinkDescription(descriptionArea.getText());
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    /**
     * The key-released event is used because the typed character is already in the document by
     * then, so graphicAttributeChanged reads the updated text. Each branch makes the same call;
     * the checks only limit it to the four inputs.
     */
    public void keyReleased(KeyEvent e) {
        if( urlArea==e.getSource() ) {
            graphicsPanel.changeGraphicAttribute();
        }
        else if( tooltipField==e.getSource() ) {
            graphicsPanel.changeGraphicAttribute();
        }
        else if( labelField==e.getSource() ) {
            graphicsPanel.changeGraphicAttribute();
        }
        else if( descriptionArea==e.getSource() ) {
            graphicsPanel.changeGraphicAttribute();
        }
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
    /**
     * Each branch empties its input before notifying, so graphicAttributeChanged reads "". The
     * notification has to be explicit because setText produces no key event.
     */
    public void actionPerformed(ActionEvent e) {
        if( clearUrlButton==e.getSource() ) {
            urlArea.setText("");
            graphicsPanel.changeGraphicAttribute();
        }
        else if( clearTooltipButton==e.getSource() ) {
            tooltipField.setText("");
            graphicsPanel.changeGraphicAttribute();
        }
        else if( clearLabelButton==e.getSource() ) {
            labelField.setText("");
            graphicsPanel.changeGraphicAttribute();
        }
        else if( clearDescriptionButton==e.getSource() ) {
            descriptionArea.setText("");
            graphicsPanel.changeGraphicAttribute();
        }
    }
}
