/*
 * Edits one modifier parameter with a widget chosen once in the constructor from the parameter
 * description. Possible values are checked first, then a minimum and maximum pair, then the value
 * type alone. newValue pulls the stored value into that widget, and the listener methods push user
 * input back through setValue, which stores it and notifies the other editors sharing the context.
 * For colors, a click opens a chooser, and an optional dropper button from the desktop's standard
 * function group delivers picked colors through selectColor.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewport.standard.ColorDropperFunction;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for the value of a single modifier parameter.
 * <p/>
 * The user interface associated with this class depends on the (modifier) parameter type: a combo box when
 * the parameter has possible values, a slider for bounded integers, a color preview for colors and a text
 * field otherwise.
 */
public class DefaultParameterEditor extends AbstractParameterEditor implements ActionListener, FocusListener,
        KeyListener, MouseListener, ChangeListener {

    private int valueType;
    /**
     * When non-null, the combo box form is used; both the constructor and newValue test this
     * first, so it wins over bounds and type.
     */
    private Object[] possibleValues;
    private Object maximumValue;
    private Object minimumValue;
    /**
     * Only created for color parameters, and selectColor depends on it.
     */
    private JPanel colorPreview;
    private JButton colorDropperButton;
    /**
     * Created on the first dropper click and reused afterwards, so every activation hands the
     * dropper function the same listener.
     */
    private ColorDropperFunction.Listener colorDropperListener;
    /**
     * May be null, in which case no dropper button is offered.
     */
    private UIFDesktop desktop;


    public DefaultParameterEditor(UIFDesktop desktop, ParameterDescription parameter,
                                  EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(parameter, context, configuration, modifierSet);


        this.desktop = desktop;
        // Captured so the anonymous preview panel can read the current value from its setEnabled.
        final DefaultParameterEditor editor = this;
        // value types: 1 = integer, 2 = real, 3 = string, 4 = color
        valueType = parameter.getType();
        possibleValues = parameter.getPossibleValues();
        maximumValue = parameter.getMaximumValue();
        minimumValue = parameter.getMinimumValue();

        if (possibleValues != null) {
            // Create editor
            final JComboBox cbParam = OrbitComponents.createComboBox(new ItemHolder[0]);
            component = cbParam;

            // Fill editor
            if (valueType != 4) {
                // Item keys are converted to the parameter's type so newValue can match them with
                // equals, e.g. possible value "3" becomes Integer 3 for an integer parameter; the
                // label keeps the original text.
                if (valueType == 3) {
                    for (int i = 0; i < possibleValues.length; i++) {
                        cbParam.addItem(new ItemHolder("" + possibleValues[i], "" + possibleValues[i]));
                    }
                } else if (valueType == 1) {
                    for (int i = 0; i < possibleValues.length; i++) {
                        // A possible value whose text is not a number makes the Integer
                        // constructor throw NumberFormatException.
                        cbParam.addItem(new ItemHolder(new Integer(possibleValues[i].toString()),
                                "" + possibleValues[i]));
                    }
                } else if (valueType == 2) {
                    for (int i = 0; i < possibleValues.length; i++) {
                        cbParam.addItem(new ItemHolder(new Double(possibleValues[i].toString()),
                                "" + possibleValues[i]));
                    }
                }
            }


            // The listener is added after filling, so the addItem calls above never reach
            // actionPerformed.
            cbParam.addActionListener(this);
        } else if (minimumValue != null && maximumValue != null) {
            // Create editor
            if (valueType == 1) {
                // Bounds are parsed from their text form, e.g. a minimum of 0 and a maximum of 255
                // give a slider from 0 to 255.
                component = OrbitComponents.createSlider(new Integer(minimumValue.toString()).intValue(),
                        new Integer(maximumValue.toString()).intValue());
                ((JSlider) component).addChangeListener(this);
            }
        } else if (valueType == 4) {
            component = OrbitComponents.createPanel(new BorderLayout());
            // The preview turns gray when disabled and shows the stored color when enabled, so
            // enabling it again repaints the latest value.
            colorPreview = new JPanel() {

                public void setEnabled(boolean isEnabled) {
                    super.setEnabled(isEnabled);
                    if (!isEnabled) {
                        setBackground(Color.gray);
                        repaint();
                    } else {
                        Object value = editor.getValue();
                        if (value instanceof Color) {
                            setBackground((Color) value);
                        }
                        setBorder(isEnabled ? BorderFactory.createLineBorder(Color.black) : BorderFactory.createLineBorder(Color.gray));
                        repaint();
                    }
                }
            };
            colorPreview.setOpaque(true);
            colorPreview.setPreferredSize(new Dimension(60, 20));
            colorPreview.addMouseListener(this);
            // Calling setEnabled(true) on the new panel paints the stored color and a black border
            // straight away.
            colorPreview.setEnabled(true);
            component.add(colorPreview, BorderLayout.CENTER);
            
            ColorDropperFunction f = findColorDropperFunction();
            // The button only exists when the desktop offers a dropper function; without it the
            // preview fills the panel alone.
            colorDropperButton = f != null ? f.getAction().createButton(false, true, true) : null;
            if (colorDropperButton!=null){
                colorDropperButton.setMargin(new Insets(0, 0, 0, 0));
            }
            if (colorDropperButton != null) {
                colorDropperButton.addActionListener(this);
                Components.setPreferredHeight(colorDropperButton, 20);
                component.add(colorDropperButton, BorderLayout.EAST);
            }

        } else if (valueType == 3) {
            component = OrbitComponents.createTextField(10);
            component.addFocusListener(this);
            component.addMouseListener(this);


        } else if (valueType == 1) {
            component = new NumericJTextField(0.0, 3, 10);
            component.addFocusListener(this);
            component.addMouseListener(this);

        } else if (valueType == 2) {
            component = new NumericJTextField(0.0, 6, 10);

            component.addFocusListener(this);
            component.addMouseListener(this);
        }

        // Runs last so whichever widget was chosen above starts out showing the modifier's value.
        newValue();
    }

    protected void newValue() {
        // Update value in editor
        // Retrieve value
        Object val = getValue();
        if (possibleValues != null) {
            JComboBox cbParam = (JComboBox) component;
            for (int i = 0; i < cbParam.getItemCount(); i++) {
                ItemHolder ih = (ItemHolder) cbParam.getItemAt(i);
                Object o = ih.getObject();
                // A stored null matches no item and leaves the selection as it is; a match fires
                // actionPerformed, which hands the same object back to setValue.
                if (val != null && val.equals(o)) {
                    cbParam.setSelectedIndex(i);
                    return;
                }
            }
        } else if (minimumValue != null && maximumValue != null) {
            // The slider notifies stateChanged only when its value moves, and setValue then finds
            // that value already stored.
            if (valueType == 1 && val != null) {
                ((JSlider) component).setValue((Integer) val);
            }
        } else if (valueType == 4) {
            // A disabled editor keeps its gray preview; otherwise selectColor paints the color and
            // passes it to setValue, where an equal value fires nothing.
            if (isEditingEnabled()) {
                selectColor((Color) val);
            }
        } else {
            ((JTextField) component).setText("" + val);
        }
    }


    /**
     * Parses the text into the parameter's type and stores it, giving Numbers the currently stored
     * value (0 when there is none) as the fallback for text that does not parse.
     */
    protected void updateValue() {
        try {
            // Only the text-field forms hold typed input; the combo box, slider and color forms
            // write through their own listeners.
            if (!(component instanceof JTextField)) return;
            String str = ((JTextField) component).getText();

            if (valueType == 3) {
                setValue(str);

            } else if (valueType == 1) {
                int val = (getValue() == null) ? 0 : ((Integer) getValue()).intValue();
                setValue(new Integer(Numbers.getInteger(str, val)));

            } else if (valueType == 2) {
                double vald = (getValue() == null) ? 0 : ((Double) getValue()).doubleValue();
                setValue(new Double(Numbers.getDouble(str, vald)));
            }
        } catch (RuntimeException e) {
            // Failures while parsing or storing are logged rather than thrown, so the event
            // handlers that call this keep running.
            Message.printError("DefaultParameterEditor", e, "Error while updating modifier value from editor");
        }
    }


    /**
     * The copy is built on the same description, context, configuration and modifier set, and
     * registers itself as a further context listener.
     */
    public I_ModifierSetEditor copy() {
        return new DefaultParameterEditor(desktop,parameter, context, configuration, modifierSet);
    }


    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == colorDropperButton) {
            ColorDropperFunction f = findColorDropperFunction();
            if (f == null) {
                Message.printError("DefaultParameterEditor", "Color dropper function not found.");
                return;
            }

            final DefaultParameterEditor editor = this;
            if (colorDropperListener == null) {
                colorDropperListener = new ColorDropperFunction.Listener() {
                    public void colorPicked(Color color) {
                    	editor.selectColor(color);
                    }

                    public void removed() {
                    }
                };
            }
            // Each color picked by the dropper goes through selectColor, which both stores it and
            // shows it in the preview.
            f.setActive(colorDropperListener);
        } else if (source instanceof JComboBox) {
            ItemHolder ih = (ItemHolder) ((JComboBox) source).getSelectedItem();
            setValue(ih.getObject());
        }

    }


    /**
     * Fired if the color preview panel or the associated {@code JTextField} are clicked. This method can
     * be overriden to change the default behavior (for example for displaying a non modal dialog).
     */
    public void mouseClicked(MouseEvent e) {
        // Clicks on a disabled editor are ignored.
        if (!component.isEnabled()) return;

        // Text fields only get their content selected; the rest of the method serves the color
        // preview.
        if (component instanceof JTextField) {
            ((JTextField) component).selectAll();
            return;
        }

        Object value = getValue();
        Color currentColor = Color.white; //the default color shown in the color chooser.
        if (value instanceof Color) {
            currentColor = (Color) value;
        }
        // The dialog is modal and returns null on cancel, which leaves the stored color untouched.
        Color newColor = JColorChooser.showDialog(configuration.getParentComponent(),
                Settings.getLanguage("uif.legendeditor.colorchooser.dialog.title", "Choose Color"),
                currentColor);

        if (newColor != null) {
            selectColor(newColor);
        }
    }


    /**
     * This method can be overriden to manage the current color of the color preview panel.
     * A call to this method implies a call to {@code setValue(color)}.
     *
     * @param color the new color selected
     */
    protected void selectColor(Color color) {
        // The color is stored first; the preview background follows whatever color was passed in.
        setValue(color); // set color value in modifier
        colorPreview.setBackground(color); // show color in color preview
    }

    /**
     * Returns the current color dropper function.
     *
     * @return color dropper function if any; {@code null} otherwise.
     */
    private ColorDropperFunction findColorDropperFunction() {
    	// Having no desktop and having no standard function group both mean there is no dropper.
    	if (desktop == null){
    		return null;
    	} else {
    		if (desktop.getStandardFunctionGroup() == null) return null;
    		return desktop.getStandardFunctionGroup().getColorDropperFunction();
    	}
    }


    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }


    public void keyReleased(KeyEvent e) {
        // Commits the text on each key release, through the same path as focus loss.
        updateValue();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        // Commits typed text when the field loses focus, e.g. tabbing away after typing 12 stores
        // Integer 12 for an integer parameter.
        updateValue();
    }


    public void stateChanged(ChangeEvent e) {
        // Slider moves are stored at once; setValue fires a change only when the number differs
        // from the stored one.
        setValue(new Integer(((JSlider) component).getValue()));
    }
    
}
