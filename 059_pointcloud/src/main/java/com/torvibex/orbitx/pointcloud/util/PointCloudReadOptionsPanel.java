/*
 * Swing panel with a label and one check box that edit the IgnoreLASBounds read option.
 * setReadOptions loads the box from a Properties set, getReadOptions writes it back, and each
 * toggle by the user notifies a single registered listener. The panel can be emptied or disabled,
 * and a disabled box leaves the option out of the result.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PointCloudReadOptionsPanel
  implements ActionListener
{

  private JPanel panel;
  private JCheckBox ignoreBoundsCheckBox;
  private JLabel headerLabel;
  private PointCloudReadOptionsListener listener;

  public PointCloudReadOptionsPanel()
  {
    ignoreBoundsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
          "driver.pointcloud.options.checkbox.ignore.las_header","Ignore Bounds"));
    // Selected by default, matching the value used when the property is missing.
    ignoreBoundsCheckBox.setSelected(true);
    ignoreBoundsCheckBox.addActionListener(this);
    ignoreBoundsCheckBox.setBorder(new EmptyBorder(0,4,0,0));
    headerLabel = OrbitComponents.createLabel(Settings.getLanguage("driver.pointcloud.options.label.las_header","Las Header")+" : ");
    panel = OrbitComponents.createPanel(new VerticalLayout());
    // The finally block lays out the panel even if adding the components fails.
    try
    {
      panel.removeAll();
      panel.add(headerLabel, VerticalLayout.place(0));
      panel.add(ignoreBoundsCheckBox,VerticalLayout.place(0));
    }
    finally
    {
      panel.revalidate();
      panel.repaint();
      panel.doLayout();
    }
  }

  public void enabledComponents(boolean enabled)
  {
    ignoreBoundsCheckBox.setEnabled(enabled);
    headerLabel.setEnabled(enabled);
  }

  public void visibleComponents(boolean visible)
  {
    // Clears the panel and re-adds both components only when visible, so hiding leaves an empty
    // panel.
    panel.removeAll();
    if(visible){
      panel.add(headerLabel, VerticalLayout.place(0));
      panel.add(ignoreBoundsCheckBox,VerticalLayout.place(0));
    }
    panel.revalidate();
    panel.repaint();
  }

  public void setReadOptions(Properties readConditions)
  {
    // A missing property reads as "true", and true is also passed to Numbers.getBoolean as its
    // second argument.
    boolean ignoreLASBounds = Numbers.getBoolean(
          readConditions.getProperty("IgnoreLASBounds", "true"),
                              true);
    ignoreBoundsCheckBox.setSelected(ignoreLASBounds);
  }

  public Properties getReadOptions()
  {
    Properties readOptions = new Properties();
    // When the box is disabled the result is an empty Properties.
    if(ignoreBoundsCheckBox.isEnabled()){
      // Stored as the text true or false.
      readOptions.put("IgnoreLASBounds", ""+ignoreBoundsCheckBox.isSelected());
    }
    return readOptions;
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * ActionListener
   *
   * --------------------------------------------------------------------------------------------------------------*/

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Events from other sources are ignored, and with no listener set nothing is notified.
    if(ignoreBoundsCheckBox == e.getSource()){
      if(listener != null){
        listener.readPropertyChanged();
      }
    }
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * GETTER & SETTER
   *
   * --------------------------------------------------------------------------------------------------------------*/

  public JPanel getOptionsPanel()
  {
    return panel;
  }

  /* --------------------------------------------------------------------------------------------------------------
   *
   * LISTENERS
   *
   * --------------------------------------------------------------------------------------------------------------*/

  public void addReadOptionsEditorListener(PointCloudReadOptionsListener listener)
  {
    // Replaces any earlier listener; there is one slot, not a list.
    this.listener = listener;
  }

}
