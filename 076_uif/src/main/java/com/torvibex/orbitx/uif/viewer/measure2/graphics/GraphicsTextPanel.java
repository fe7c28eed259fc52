package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Onglet d'édition des textes.
 */
public class GraphicsTextPanel implements OColorButton.EditListener, ItemListener, KeyListener {

    /**
     * Text tab of the graphics panel. Size and colour are always shown; the text field is shown
     * only for mode 9.
     */
    private GraphicsPanel graphicsPanel;
    private JPanel mainPanel;
    private JTextField textField;
    private JComboBox sizeComboBox;
    private OColorButton colorButton;
    private JLabel textLabel;
    private JLabel sizeLabel;
    private JLabel colorLabel;
    private JPanel fieldsPanel;

    /**
     * Constructeur.
     */
    public GraphicsTextPanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;

        this.textField = OrbitComponents.createTextField(14);
        this.textField.addKeyListener(this);

        this.sizeComboBox = OrbitComponents.createComboBox(GraphicsPanel.getTextSizeModel());
        this.sizeComboBox.addItemListener(this);
        // Green is only an initial colour until setComponents applies the attributes.
        this.colorButton = new OColorButton(this, Color.GREEN);

        this.textLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.text", "Text"));
        this.sizeLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.text_size", "Size"));
        this.colorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.text_color", "Color"));

        // Label/field pairs in this order; visibleComponents rebuilds the same pairs, so any
        // layout change must be made in both places.
        this.fieldsPanel = OrbitComponents.createPanel(new TableLayout(2));
        this.fieldsPanel.add(textLabel);
        this.fieldsPanel.add(textField);
        this.fieldsPanel.add(sizeLabel);
        this.fieldsPanel.add(sizeComboBox);
        this.fieldsPanel.add(colorLabel);
        this.fieldsPanel.add(colorButton.getComponent());

        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(this.fieldsPanel);

        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        this.mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.text_appearance", "Text Appearance")), VerticalLayout.place(0, true));
        this.mainPanel.add(sideBarPanel, VerticalLayout.place(5, true));
        // The tab starts disabled until enabledComponents(true) is called.
        enabledComponents(false);
    }

    /**
     * Retourne le composant du panel.
     * @return le composant du panel
     */
    public JPanel getComponent() {
        return mainPanel;
    }

    /**
     * Retourne un identifiant unique du panel.
     * @return l'identifiant unique
     */
    public String getName() {
        return "text";
    }

    /**
     * Affiche les composants selon le type de forme sélectionnée.
     * Le champ texte n'est affiché que pour le type 9.
     * @param mode le type de forme sélectionnée
     */
    public void visibleComponents(int mode) {
        // The rows are rebuilt from scratch on every call, so calling it twice with the same mode
        // gives the same layout.
        fieldsPanel.removeAll();
        if (mode == 9) {
            fieldsPanel.add(textLabel);
            fieldsPanel.add(textField);
            fieldsPanel.add(sizeLabel);
            fieldsPanel.add(sizeComboBox);
            fieldsPanel.add(colorLabel);
            fieldsPanel.add(colorButton.getComponent());
        } else {
            fieldsPanel.add(sizeLabel);
            fieldsPanel.add(sizeComboBox);
            fieldsPanel.add(colorLabel);
            fieldsPanel.add(colorButton.getComponent());
        }
        // After removeAll/add, revalidate and repaint are needed, or the old layout stays on
        // screen.
        fieldsPanel.revalidate();
        fieldsPanel.repaint();
    }

    /**
     * Active ou désactive les composants de l'interface.
     * @param enabled si true, l'interface est activée
     */
    public void enabledComponents(boolean enabled) {
        // The text field is enabled or disabled even while it is removed from the layout, so it is
        // in the right state when mode 9 shows it again.
        this.textField.setEnabled(enabled);
        this.sizeComboBox.setEnabled(enabled);
        this.colorButton.enabled(enabled);
        this.textLabel.setEnabled(enabled);
        this.sizeLabel.setEnabled(enabled);
        this.colorLabel.setEnabled(enabled);
    }

    /**
     * Modifie les composants de l'interface avec des nouveaux atributs graphiques.
     * @param graphicAttributes les nouveaux atributs graphiques
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        this.textField.setText(graphicAttributes.getTextText());
        // Converted to a String to match the size model items; graphicAttributeChanged parses it
        // back.
        this.sizeComboBox.setSelectedItem(graphicAttributes.getTextSizeText() + "");
        this.colorButton.setColor(graphicAttributes.getTextColorText());
    }

    /**
     * Met le focus sur un composant graphique de l'interface.
     */
    public void setFocus() {
        if (textField.isShowing()) {
            textField.requestFocus();
        }
    }

    /**
     * Appelée lorsque les attributs graphiques ont changés.
     * @param graphicAttributes les attributs graphiques modifiés
     */
    public void graphicAttributeChanged(GraphicAttributes graphicAttributes) {
        graphicAttributes.setTextText(textField.getText());
        // Integer.parseInt throws NumberFormatException if the selected item is null or not an
        // integer string.
        graphicAttributes.setTextSizeText(Integer.parseInt(sizeComboBox.getSelectedItem() + ""));
        graphicAttributes.setTextColorText(colorButton.getColor());
    }

    /**
     * Appelée lorsqu'une couleur à été modifée.
     * @param button le bouton de couleur modifié
     * @param color  la nouvelle couleur
     */
    public void colorChanged(OColorButton button, Color color) {
        if (colorButton == button) {
            graphicsPanel.changeGraphicAttribute();
        }
    }

    /**
     * Appelée lorsque un item de la liste de la partie Text a changé.
     *
     * @param e l'évènement
     */
    public void itemStateChanged(ItemEvent e) {
        // Skips the DESELECTED half of a selection change, so there is one refresh per change.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (sizeComboBox == e.getSource()) {
            graphicsPanel.changeGraphicAttribute();
        }
    }

    /**
     * Appelée lorsque une touche est appuyée.
     *
     * @param e l'évènement
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Appelée lorsque une touche est relâchée.
     *
     * @param e l'évènement
     */
    public void keyReleased(KeyEvent e) {
        // Text is applied only when Enter is released, not on every keystroke.
        int keyCode = e.getKeyCode();
        if (keyCode != KeyEvent.VK_ENTER) {
            return;
        }

        if (textField == e.getSource()) {
            graphicsPanel.changeGraphicAttribute();
        }
    }

    /**
     * Appelée lorsque une touche est tapée.
     *
     * @param e l'évènement
     */
    public void keyTyped(KeyEvent e) {
    }
}
