/*
 * Builds the tag appearance editor: fields for text, size, symbol preview with a select button,
 * URL, fill and outline colours and outline width, laid out as label/editor pairs under a title
 * and disabled at start. setComponents loads a GraphicAttributes into the widgets and
 * graphicAttributeChanged copies them back. Each user edit (Enter in a text field, a newly
 * selected size, a colour or slider change, a picked symbol) calls
 * graphicsPanel.changeGraphicAttribute. Symbols are chosen through GraphicsSymbolPicker, whose
 * chosen symbol name is turned into a URL by the GraphicsPanel.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Onglet d'édition des tags.
 */
public class GraphicsTagPanel implements GraphicsSymbolPicker.Listener, OColorButton.EditListener, ActionListener, ItemListener, KeyListener, MouseListener, ChangeListener {

    /**
     * Supplies the size model, icon list, name-to-URL mapping and URL images, and receives every
     * change notification.
     */
    private GraphicsPanel graphicsPanel;
    private JPanel mainPanel;
    private JTextField textField;
    /**
     * setComponents selects the size by its decimal string and graphicAttributeChanged parses the
     * selection's string form, so every item's toString must be a plain integer or
     * Integer.parseInt throws NumberFormatException.
     */
    private JComboBox sizeComboBox;
    /**
     * Shows the current symbol at 25x25; clicking it opens the picker just like the select button.
     */
    private JLabel symbolPreviewLabel;
    private JButton selectButton;
    /**
     * Typed URLs are only applied when Enter is pressed, which also refreshes the preview.
     */
    private JTextField urlField;
    private OColorButton outlineColorButton;
    private OColorButton fillColorButton;
    private JSlider widthSlider;
    private JLabel textLabel;
    private JLabel sizeLabel;
    private JLabel urlLabel;
    private JLabel symbolLabel;
    private JLabel outlineColorLabel;
    private JLabel fillColorLabel;
    private JLabel outlineWidthLabel;
    /**
     * Its placeholder text is replaced by updateWidthLabel at the end of the constructor.
     */
    private JLabel widthValueLabel;

    /**
     * Constructeur.
     */
    public GraphicsTagPanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;

        this.textField = OrbitComponents.createTextField(14);
        // The key listener is what makes Enter commit the text.
        this.textField.addKeyListener(this);

        this.sizeComboBox = OrbitComponents.createComboBox(GraphicsPanel.getTextSizeModel());
        this.sizeComboBox.addItemListener(this);

        this.symbolPreviewLabel = OrbitComponents.createLabel();
        this.symbolPreviewLabel.addMouseListener(this);
        this.selectButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.tag.select", "Select..."));
        this.selectButton.addActionListener(this);
        this.urlField = OrbitComponents.createTextField(14);
        this.urlField.addKeyListener(this);
        // These starting colours last only until setComponents loads real attributes.
        this.outlineColorButton = new OColorButton(this, Color.GREEN);
        this.fillColorButton = new OColorButton(this, Color.RED);

        this.widthSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0,4,1);
        // Slider moves arrive in stateChanged, which also refreshes widthValueLabel.
        this.widthSlider.addChangeListener(this);
        Components.setPreferredWidth(widthSlider, 100);

        this.textLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.text", "Text"));
        this.sizeLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.text_size", "Size"));
        this.urlLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.url", "URL"));
        this.symbolLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.symbol", "Symbol"));
        this.outlineColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.outline_color", "Line Color"));
        this.fillColorLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.fill_color", "Fill Color"));
        this.outlineWidthLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag.outline_width", "Line Width"));
        this.widthValueLabel = OrbitComponents.createLabel("x");

        JPanel symbolPanel = OrbitComponents.createPanel(new HorizontalLayout());
        symbolPanel.add(symbolPreviewLabel, HorizontalLayout.place(0));
        symbolPanel.add(selectButton, HorizontalLayout.place(4));

        JPanel widthPanel = OrbitComponents.createPanel(new HorizontalLayout());
        widthPanel.add(widthSlider, HorizontalLayout.place(0));
        widthPanel.add(widthValueLabel, HorizontalLayout.place(2));

        // Children are added as label/editor pairs, so the add order decides the row order and
        // pairing.
        JPanel fieldsPanel = OrbitComponents.createPanel(new TableLayout(2));
        fieldsPanel.add(textLabel);
        fieldsPanel.add(textField);
        fieldsPanel.add(sizeLabel);
        fieldsPanel.add(sizeComboBox);
        fieldsPanel.add(symbolLabel);
        fieldsPanel.add(symbolPanel);
        fieldsPanel.add(urlLabel);
        fieldsPanel.add(urlField);
        fieldsPanel.add(fillColorLabel);
        fieldsPanel.add(fillColorButton.getComponent());
        fieldsPanel.add(outlineColorLabel);
        fieldsPanel.add(outlineColorButton.getComponent());
        fieldsPanel.add(outlineWidthLabel);
        fieldsPanel.add(widthPanel);

        JPanel sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.add(fieldsPanel);

        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        this.mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.tag_appearance", "Tag Appearance")), VerticalLayout.place(0, true));
        this.mainPanel.add(sideBarPanel, VerticalLayout.place(5, true));
        // Everything starts disabled; the form stays inert until enabledComponents(true) is
        // called.
        enabledComponents(false);
        updateWidthLabel();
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
        // The same "tag" key is passed to addNewUrlLink in graphicAttributeChanged.
        return "tag";
    }

    /**
     * Active ou désactive les composants de l'interface.
     * @param enabled si true, l'interface est activée
     */
    public void enabledComponents(boolean enabled) {
        // Labels are switched too, so the whole form greys out together rather than only the
        // editors.
        this.textField.setEnabled(enabled);
        this.sizeComboBox.setEnabled(enabled);
        this.symbolPreviewLabel.setEnabled(enabled);
        this.selectButton.setEnabled(enabled);
        this.urlField.setEnabled(enabled);
        this.outlineColorButton.enabled(enabled);
        this.fillColorButton.enabled(enabled);
        this.widthSlider.setEnabled(enabled);
        this.textLabel.setEnabled(enabled);
        this.sizeLabel.setEnabled(enabled);
        this.urlLabel.setEnabled(enabled);
        this.symbolLabel.setEnabled(enabled);
        this.outlineColorLabel.setEnabled(enabled);
        this.fillColorLabel.setEnabled(enabled);
        this.outlineWidthLabel.setEnabled(enabled);
        this.widthValueLabel.setEnabled(enabled);
    }

    private void updateWidthLabel() {
        int value = widthSlider.getValue();
        // Shows the slider value as plain text, e.g. 3 becomes "3".
        widthValueLabel.setText(value + "");
    }

    private void setPreviewImage(String url) {
        // A null result clears the icon; otherwise the image is squeezed to exactly 25x25,
        // ignoring its aspect ratio.
        Image image = graphicsPanel.getUrlImage(url);
        if (image != null) {
            Image swingImage = image.getScaledInstance(25, 25, 0);
            symbolPreviewLabel.setIcon(new ImageIcon(swingImage));
        } else {
            symbolPreviewLabel.setIcon(null);
        }
    }

    /**
     * Modifie les composants de l'interface avec des nouveaux atributs graphiques.
     * @param graphicAttributes les nouveaux atributs graphiques
     */
    public void setComponents(GraphicAttributes graphicAttributes) {
        // Reverse of graphicAttributeChanged. Choosing a different size or width here fires the
        // combo's item event and the slider's change event, so changeGraphicAttribute can be
        // called while this update is still running.
        this.textField.setText(graphicAttributes.getTextTag());
        this.sizeComboBox.setSelectedItem(graphicAttributes.getTextSizeTag() + "");
        setPreviewImage(graphicAttributes.getImageTagUrl());
        this.urlField.setText(graphicAttributes.getImageTagUrl());
        this.urlField.setToolTipText(graphicAttributes.getImageTagUrl());
        this.outlineColorButton.setColor(graphicAttributes.getOutlineColorTag());
        this.fillColorButton.setColor(graphicAttributes.getFillColorTag());
        this.widthSlider.setValue(graphicAttributes.getOutlineWidthTag());
        // Called explicitly because setValue fires no change event when the value is unchanged,
        // and the label would then stay stale.
        updateWidthLabel();
    }

    /**
     * Met le focus sur un composant graphique de l'interface.
     */
    public void setFocus() {
        // requestFocus is only attempted while the field is on screen.
        if (textField.isShowing()) {
            textField.requestFocus();
        }
    }

    /**
     * Appelée lorsque les attributs graphiques ont changés.
     * @param graphicAttributes les attributs graphiques modifiés
     */
    public void graphicAttributeChanged(GraphicAttributes graphicAttributes) {
        // Copies every widget value into the given attributes, overwriting what was there.
        graphicAttributes.setTextTag(textField.getText());
        // The selected item's string is parsed, e.g. "12" gives 12.
        graphicAttributes.setTextSizeTag(Integer.parseInt(sizeComboBox.getSelectedItem() + ""));
        graphicAttributes.setImageTagUrl(urlField.getText());
        graphicAttributes.setOutlineColorTag(outlineColorButton.getColor());
        graphicAttributes.setFillColorTag(fillColorButton.getColor());
        graphicAttributes.setOutlineWidthTag(widthSlider.getValue());
        // Registers the current URL with the panel under this panel's "tag" key, even when it is
        // empty.
        graphicsPanel.addNewUrlLink("tag", urlField.getText());
    }

    /**
     * Appelée lorsqu'une couleur à été modifée.
     * @param button le bouton de couleur modifié
     * @param color  la nouvelle couleur
     */
    public void colorChanged(OColorButton button, Color color) {
        // Both colour buttons lead to the same notification; any other button is ignored.
        if (outlineColorButton == button) {
            graphicsPanel.changeGraphicAttribute();
        } else if (fillColorButton == button) {
            graphicsPanel.changeGraphicAttribute();
        }
    }

    /**
     * Appelée lorsque le slider change.
     * @param e l'évènement
     */
    public void stateChanged(ChangeEvent e) {
        // A slider fires while it is being dragged, so the attributes are updated at each
        // intermediate width.
        if (widthSlider == e.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            updateWidthLabel();
        }
    }

    /**
     * Appelée lorsque un item de la liste de la partie Text a changé.
     *
     * @param e l'évènement
     */
    public void itemStateChanged(ItemEvent e) {
        // A combo change fires DESELECTED for the old item and SELECTED for the new one; skipping
        // the first keeps one notification per change.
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
        int keyCode = e.getKeyCode();
        // Only Enter commits; all other keys, including ordinary typing, are ignored.
        if (keyCode != KeyEvent.VK_ENTER) {
            return;
        }

        if (textField == e.getSource()) {
            graphicsPanel.changeGraphicAttribute();
        }

        // The URL field also reloads the preview from the typed text after the attributes are
        // updated.
        if (urlField == e.getSource()) {
            graphicsPanel.changeGraphicAttribute();
            setPreviewImage(urlField.getText());
        }
    }

    /**
     * Appelée lorsque une touche est tapée.
     *
     * @param e l'évènement
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Appelée lorsque un bouton a été pressé.
     * @param e l'évènement
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == selectButton) {
            ImageSymbol[] listIcons = graphicsPanel.getListIcons();
            // With no icons there is nothing to pick, so no dialog is opened.
            if (listIcons.length == 0) {
                return;
            }
            // The picker shows itself when constructed and calls symbolSelected on a pick, so no
            // reference is kept.
            new GraphicsSymbolPicker(listIcons, this, selectButton);
        }
    }

    /**
     * Appelée lorsque le symbole a été sélectionné.
     * @param symbol le symbole
     */
    public void symbolSelected(ImageSymbol symbol) {
        // The symbol's name is looked up as a URL through the panel; a null symbol or unknown name
        // leaves every field unchanged.
        if (symbol != null) {
            String label = symbol.getName();
            String url = graphicsPanel.getUrl(label);
            if (url != null) {
                setPreviewImage(url);
                urlField.setText(url);
                urlField.setToolTipText(url);
                graphicsPanel.changeGraphicAttribute();
            }
        }
    }

    /**
     * Appelée lorsque un bouton de la souris a été cliqué.
     * @param e l'évènement
     */
    public void mouseClicked(MouseEvent e) {
        // Same flow as the select button, and the dialog is still placed under selectButton.
        if (e.getSource() == symbolPreviewLabel) {
            ImageSymbol[] listIcons = graphicsPanel.getListIcons();
            if (listIcons.length == 0) {
                return;
            }
            new GraphicsSymbolPicker(listIcons, this, selectButton);
        }
    }

    /**
     * Appelée lorsque la souris est entré dans la zone de l'interface.
     * @param e l'évènement
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Appelée lorsque la souris est sortie de la zone de l'interface.
     * @param e l'évènement
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Appelée lorsque un bouton de la souris a été pressé.
     * @param e l'évènement
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Appelée lorsque un bouton de la souris a été relâché.
     * @param e l'évènement
     */
    public void mouseReleased(MouseEvent e) {
    }
}
