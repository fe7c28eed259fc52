/*
 * Static helpers that show option-pane dialogs owned by and centred on a shared default frame.
 * Each loops until it gets a non-null choice or input the validator accepts, and returns null only
 * when the dialog is dismissed and closeOnOptionPress allows it. setDefaultFrame should be called
 * first, since every dialog uses that frame as owner.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InputDialog
{   private static Frame defaultFrame;

    public static void setDefaultFrame(Frame value)
    {   defaultFrame = value;
    }
    /**
     * Returns whichever option the user picked; a dismissed dialog yields a null value, which ends
     * the call with null only if closeOnOptionPress is true and otherwise shows the same dialog
     * again.
     */
    public static Object showSimple(final Component parent, final String title,
        final String message, final String[] options,
        final String defaultValue, boolean closeOnOptionPress)
    {   JOptionPane jOptionPane = new JOptionPane();
        jOptionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        jOptionPane.setMessage(new Object[]{message});
        jOptionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        jOptionPane.setOptions(options);
        jOptionPane.setInitialValue(defaultValue);
        JDialog dialog = jOptionPane.createDialog(defaultFrame, title);
        Components.centerOn(defaultFrame, dialog);
        boolean confirmed;
        do
        {   dialog.setVisible(true);
            Object selection = jOptionPane.getValue();
            confirmed = (selection != null);
            if ((confirmed) || (closeOnOptionPress)) return selection;
        } while (confirmed == false);
        return null;
    }

    /**
     * Returns the typed string once the validator accepts it, or at once when there is no
     * validator; a rejected string shows the validator's explanation and asks again, and Cancel
     * returns null only when closeOnOptionPress is true.
     */
    public static Object showSimpleInput(final String title,
        final Object message, final Object defaultValue,
        final boolean closeOnOptionPress, final InputValidator validator)
    {   boolean confirmed = false;
        while (confirmed == false)
        {   final String s = (String)JOptionPane.showInputDialog(defaultFrame,
                message, title, JOptionPane.QUESTION_MESSAGE, null, null,
                defaultValue);
            if (s == null)
            {   if (closeOnOptionPress) return null;
                continue;
            }
            confirmed = (validator != null)? validator.validateInput(s) : true;
            if (confirmed) return s;
            MessageDialog.showErrorDialog(defaultFrame,
                validator.getStandardExplanation());
        }
        return null;
    }

    /**
     * The component is wrapped in a left-aligned panel below the text, and the returned value is
     * the pressed button; the validator checks the separate input argument, not that selection, so
     * a rejected input reopens the same dialog after the explanation.
     */
    public static Object showInputDialog(final String title,
     final String text, final JComponent component, JComponent input, 
     boolean closeOnOptionPress, final InputValidator validator,
     final String[] buttons, final String defaultButton)
    {   JOptionPane jOptionPane = new JOptionPane();
        JPanel panel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(component);
        jOptionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        jOptionPane.setMessage(new Object[]{text, panel});
        jOptionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        jOptionPane.setOptions(buttons);
        jOptionPane.setInitialValue(defaultButton);
        JDialog dialog = jOptionPane.createDialog(defaultFrame, title);
        Components.centerOn(defaultFrame, dialog);
        boolean confirmed = false;
        while (confirmed == false)
        {   dialog.setVisible(true);
            Object selection = jOptionPane.getValue();
            if (selection == null)
            {   if (closeOnOptionPress) return null;
                continue;
            }
            confirmed = (validator != null)? validator.validateInput(input) : true;
            if (confirmed) return selection;
            MessageDialog.showErrorDialog(defaultFrame,
                validator.getStandardExplanation());
        }
        return null;
    }

    /**
     * validateInput gets the typed String from showSimpleInput and the input component from
     * showInputDialog; getStandardExplanation is shown in an error dialog whenever it returns
     * false.
     */
    public interface InputValidator
    {   public boolean validateInput(Object input);
        public String getStandardExplanation();
    }
}
