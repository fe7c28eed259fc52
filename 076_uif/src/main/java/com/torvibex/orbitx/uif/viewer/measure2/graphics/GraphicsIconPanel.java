package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel used to edit the icon of a drawn object.
 * Layout (two columns):
 *<pre>
 *+---------------------------------------+
 *| Symbol     | Icon label, Select button|
 *| Size       | TextField-Size           |
 *| URL        | TextField-URL            |
 *| Pin        | CheckBox-Pin             |
 *| Coordinate | CheckBox-Coordinate      |
 *+---------------------------------------+
 *</pre>
 */
public class GraphicsIconPanel implements GraphicsSymbolPicker.Listener, ActionListener,KeyListener,MouseListener{
    /**
     * Owner panel; it supplies the icon list, URLs and images, and applies the edited attributes.
     */
    private GraphicsPanel graphicsPanel;
    /** Root panel */
    private JPanel rootPanel;
    /** Label icon */
    private JLabel iconLabel;
    /** Button select */
    private JButton selectButton;
    /** Icon size */
    private JTextField sizeField;
    /** TextField icon url */
    private JTextField urlField;
    /** CheckBox for the pin */
    private JCheckBox pinCheckBox;
    /** CheckBox for the coordinate */
    private JCheckBox coordinateCheckBox;

    /**
     * Kept as fields only so that enabledComponents can grey them out together with their inputs.
     */
    private JLabel symbolLabel;
    private JLabel sizeLabel;
    private JLabel urlLabel;
    private JLabel pinLabel;
    private JLabel coordinateLabel;

    /**
     * Create a panel.
     */
    public GraphicsIconPanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel=graphicsPanel;
        iconLabel=OrbitComponents.createLabel();
        iconLabel.addMouseListener(this);
        selectButton=OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.icon.select", "Select..."));
        selectButton.addActionListener(this);
        sizeField=OrbitComponents.createTextField(4);
        sizeField.addKeyListener(this);
        urlField=OrbitComponents.createTextField(14);
        urlField.addKeyListener(this);
        pinCheckBox=OrbitComponents.createCheckBox();
        pinCheckBox.addActionListener(this);
        coordinateCheckBox=OrbitComponents.createCheckBox();
        coordinateCheckBox.addActionListener(this);

        symbolLabel=OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon.symbol", "Symbol"));
        sizeLabel=OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon.size", "Size"));
        urlLabel=OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon.url", "URL"));
        pinLabel=OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon.pin", "Pin"));
        coordinateLabel=OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon.show_coord", "Coordinate"));

        JPanel p=OrbitComponents.createPanel(new HorizontalLayout());
        p.add(iconLabel, HorizontalLayout.place(0));
        p.add(selectButton, HorizontalLayout.place(4));
        JPanel iconPanel=OrbitComponents.createPanel(new TableLayout(2));
        iconPanel.add(symbolLabel);
        iconPanel.add(p);
        iconPanel.add(sizeLabel);
        iconPanel.add(sizeField);
        iconPanel.add(urlLabel);
        iconPanel.add(urlField);
        iconPanel.add(pinLabel);
        iconPanel.add(pinCheckBox);
        iconPanel.add(coordinateLabel);
        iconPanel.add(coordinateCheckBox);
        JPanel c=OrbitLookAndFeel.createSideBarPanel();
        c.add(iconPanel);
        rootPanel=OrbitComponents.createPanel(new VerticalLayout());
        rootPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.icon_appearance", "Icon Appearance")), VerticalLayout.place(0, true));
        rootPanel.add(c, VerticalLayout.place(5, true));

        // The panel starts disabled until a caller enables it through enabledComponents.
        enabledComponents(false);
    }

    public JPanel getComponent() {
        return rootPanel;
    }

    public String getName() {
        return "icon";
    }

    /**
     * Enabled the component.
     * @param enabled Enabled
     */
    public void enabledComponents(boolean enabled) {
        iconLabel.setEnabled(enabled);
        selectButton.setEnabled(enabled);
        sizeField.setEnabled(enabled);
        urlField.setEnabled(enabled);
        pinCheckBox.setEnabled(enabled);
        coordinateCheckBox.setEnabled(enabled);

        symbolLabel.setEnabled(enabled);
        sizeLabel.setEnabled(enabled);
        urlLabel.setEnabled(enabled);
        pinLabel.setEnabled(enabled);
        coordinateLabel.setEnabled(enabled);
    }

    private void loadIcon(String url) {
        Image image = graphicsPanel.getUrlImage(url);
        if (image != null) {
            // The preview is always 25x25 pixels, whatever the source aspect ratio. An image that
            // cannot be loaded clears the preview instead of keeping the old one.
            image = image.getScaledInstance(25, 25, 0);
            iconLabel.setIcon(new ImageIcon(image));
        } else {
            iconLabel.setIcon(null);
        }
    }

    public void setComponents(GraphicAttributes attributes) {
        loadIcon(attributes.getImageIconUrl());
        sizeField.setText(attributes.getImageIconSize()+ "");
        urlField.setText(attributes.getImageIconUrl());
        urlField.setToolTipText(attributes.getImageIconUrl());
        pinCheckBox.setSelected(attributes.getImageIconPin());
        coordinateCheckBox.setSelected(attributes.getShowCoordinateValue());
    }

    public void setFocus() {
    }

    /**
     * Copies the field values into the attributes. setImageIconSize returns the text to show, and
     * that text replaces what was typed in the size field. The URL is also handed to addNewUrlLink
     * on every change, even when unchanged.
     */
    public void graphicAttributeChanged(GraphicAttributes attributes) {
        String result=attributes.setImageIconSize(sizeField.getText());
        sizeField.setText(result);
        attributes.setImageIconUrl(urlField.getText());
        attributes.setImageIconPin(pinCheckBox.isSelected());
        attributes.setShowCoordinateValue(coordinateCheckBox.isSelected());

        graphicsPanel.addNewUrlLink("icon",urlField.getText());
    }

    /**
     * A key is pressed; the enter key applies the edited field.
     * @param e Key event.
     */
    public void keyPressed(KeyEvent e){
        int key = e.getKeyCode();
        switch (key) {
            case KeyEvent.VK_ENTER: {
                if(sizeField==e.getSource()){
                    graphicsPanel.changeGraphicAttribute();
                } else if(urlField==e.getSource()){
                    graphicsPanel.changeGraphicAttribute();
                    loadIcon(urlField.getText());
                }
                break;
            }
        }
    }

    /**
     * A key is released.
     * @param e Key event.
     */
    public void keyReleased(KeyEvent e){
    }

    /**
     * A key is typed.
     * @param e Key event.
     */
    public void keyTyped(KeyEvent e){
    }


    /**
     * The select button opens the symbol picker; the check boxes
     * apply the attributes.
     * @param e An action event.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==selectButton){
            ImageSymbol[] list=graphicsPanel.getListIcons();
            // With no icons available the picker is not opened at all.
            if(list.length==0){
                return;
            }
            new GraphicsSymbolPicker(list, this, selectButton);
        }
        else if(e.getSource()==pinCheckBox){
            graphicsPanel.changeGraphicAttribute();
        }
        else if(e.getSource()==coordinateCheckBox){
            graphicsPanel.changeGraphicAttribute();
        }
    }

    /**
     * A symbol is selected in the list.
     * @param symbol Symbol
     */
    public void symbolSelected(ImageSymbol symbol){
        // A null symbol, or a name with no resolvable URL, is ignored and leaves every field as it
        // was.
        if(symbol!=null){
            String name=symbol.getName();
            String url=graphicsPanel.getUrl(name);
            if(url!=null){
                loadIcon(url);
                urlField.setText(url);
                urlField.setToolTipText(url);
                // A missing or unparsable dimension becomes -1, and the size field then keeps its
                // previous value. Otherwise the larger side is used, so a 32x20 image gives size
                // 32.
                int x=Numbers.getInteger(symbol.getProperty("image_width"), -1);
                int y=Numbers.getInteger(symbol.getProperty("image_height"), -1);
                if(x>=0 && y>=0){
                    int size=Math.max(x, y);
                    sizeField.setText(size+"");
                }
                // The URL and size fields are filled first because graphicAttributeChanged reads
                // its values from these fields.
                graphicsPanel.changeGraphicAttribute();
            }
        }
    }



    /**
     * A click on the icon label opens the symbol picker.
     * @param e Mouse event
     */
    public void mouseClicked(MouseEvent e){
        if(e.getSource()==iconLabel){
            ImageSymbol[] list=graphicsPanel.getListIcons();
            if(list.length==0){
                return;
            }
            // The picker is anchored to the select button even when it is opened by clicking the
            // icon label.
            new GraphicsSymbolPicker(list, this, selectButton);
        }
    }

    /**
     * A mouse event of type entered is recieved.
     * @param e Mouse event
     */
    public void mouseEntered(MouseEvent e){
    }

    /**
     * A mouse event of type exit is recieved.
     * @param e Mouse event
     */
    public void mouseExited(MouseEvent e){
    }

    /**
     * A mouse event of type pressed is recieved.
     * @param e Mouse event
     */
    public void mousePressed(MouseEvent e){
    }

    /**
     * A mouse event of type released is recieved.
     * @param e Mouse event
     */
    public void mouseReleased(MouseEvent e){
    }

}
