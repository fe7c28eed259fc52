/*
 * Shows two color swatches, one for the construction color and one for the highlight color, inside
 * a PreferencesPanel, and keeps the chosen colors in fields. copyPreferencesToPanel loads both
 * colors from a ConstructionPreferenceManager into the fields and paints them as swatch
 * backgrounds. Clicking a swatch opens a color chooser, stores any chosen color, repaints the
 * swatch and tells the context the panel changed. copyPanelToPreferences writes the two fields
 * back. It must be preceded by copyPreferencesToPanel or a pick, or it writes null colors.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.interactive.construction.preference.ConstructionPreferenceManager;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreferencesOfConstruction
        implements MouseListener {


    /**A preferences panel.*/
    private PreferencesPanel preferencesPanel;


    /**Panels for editing colors.*/
    private JPanel highlightColorPanel, constructionColorPanel;
    /**The currently selected colors.*/
    private Color highlightColor, constructionColor;

    /**The context.*/
    private I_PreferencesContext context;

    /**True to ignore messages from the components.*/
    private boolean updating = false;

    /** 
     * Create a preference panel for construction.
     * @param context I_PreferencesContext
     */
    public PreferencesOfConstruction(I_PreferencesContext context) {
        this.context = context;

        // construction panels.
        constructionColorPanel = OrbitComponents.createPanel();
        constructionColorPanel.setPreferredSize(new Dimension(60, 20));
        constructionColorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        constructionColorPanel.setToolTipText(Settings.getLanguage("torvibex.preferences.color.tooltip", "Click to edit color"));
        // One listener serves both swatches, and mouseClicked tells them apart by event source, so
        // every source other than the construction swatch is treated as the highlight swatch.
        constructionColorPanel.addMouseListener(this);

        highlightColorPanel = OrbitComponents.createPanel();
        highlightColorPanel.setPreferredSize(new Dimension(60, 20));
        highlightColorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        highlightColorPanel.setToolTipText(Settings.getLanguage("torvibex.preferences.color.tooltip", "Click to edit color"));
        highlightColorPanel.addMouseListener(this);

        // colors panel.        
        JPanel panelColors = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.construction.colors.title", "Colors"), true);
        panelColors.setLayout(new TableLayout(2));
        panelColors.add(new JLabel(Settings.getLanguage("torvibex.preferences.construction.colorfocus.label", "Color") + " :"));
        panelColors.add(constructionColorPanel);
        panelColors.add(new JLabel(Settings.getLanguage("torvibex.preferences.construction.color.label", "Highlight Color") + " :"));
        panelColors.add(highlightColorPanel);

        // main panel.
        preferencesPanel = new PreferencesPanel();
        preferencesPanel.add(panelColors);

    }

    /**
     * Get the component that displays the controls.
     * @return JComponent
     */
    public JComponent getComponent() {
        return preferencesPanel.getComponent();
    }

    /**
     * Copy the panel back to the preferences.
     * @param pm ConstructionPreferenceManager
     */
    public void copyPanelToPreferences(ConstructionPreferenceManager pm) {
        // Writes whatever the fields hold now: the loaded colors, or newer picks from
        // mouseClicked.
        pm.setHighlightColor(highlightColor);
        pm.setConstructionColor(constructionColor);
    }

    /**
     * Copy the preferences to the panel.
     * @param pm ConstructionPreferenceManager
     */
    public void copyPreferencesToPanel(ConstructionPreferenceManager pm) {
        // Raised for the whole load; mouseClicked checks it before calling panelChanged.
        updating = true;
        // colors
        highlightColor = pm.getHighlightColor();
        // Opacity is switched on here so the background fill is actually painted; before the first
        // load the swatches may show no color.
        highlightColorPanel.setOpaque(true);
        highlightColorPanel.setBackground(highlightColor);
        constructionColor = pm.getConstructionColor();
        constructionColorPanel.setOpaque(true);
        constructionColorPanel.setBackground(constructionColor);
        updating = false;
    }

    /**
     * Opens a color chooser for the clicked color panel.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the construction swatch is matched explicitly; a click from any other source falls
        // into the highlight branch below.
        if (e.getSource() == constructionColorPanel) {
            // construction color
            Color cn = JColorChooser.showDialog(preferencesPanel.getComponent(),
                Settings.getLanguage("torvibex.preferences.choosefocuscolor.title", "Choose Focus Object Highlight Color"), constructionColor);
            // JColorChooser.showDialog returns null when the dialog is cancelled, so the previous
            // color and swatch are kept and no change is reported.
            if (cn != null) {
                constructionColor = cn;
                constructionColorPanel.setBackground(constructionColor);
                if (!updating) {
                    context.panelChanged();
                }
            }
        } else {
            // highlight color
            Color cn = JColorChooser.showDialog(preferencesPanel.getComponent(),
                Settings.getLanguage("torvibex.preferences.choosehighlightcolor.title", "Choose Highlight Color"), highlightColor);
            if (cn != null) {
                highlightColor = cn;
                highlightColorPanel.setBackground(highlightColor);
                if (!updating) {
                    context.panelChanged();
                }
            }
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and deliberately do
     * nothing.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

}
