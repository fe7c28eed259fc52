/*
 * Builds a small HUD dialog with two color buttons and a z-scale slider, and writes their values
 * straight into the fields of a DEMLayer.RenderParameters that it shares with the layer. The
 * constructor first copies the widgets' starting values into the parameters without sending any
 * notice, then lays the widgets out and packs the dialog. Later user edits arrive through
 * stateChanged and colorChanged. Each one updates the matching parameter and then tells the
 * LayerUseContext that the layer changed, but only once setLayerUseContext has supplied a context.
 */
package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A component to show and modify layer parameters
 */
public final class DEMLayerControlPanel implements OColorButton.EditListener, ChangeListener
{
   private JFrame frame;
   private DEMLayer.RenderParameters parameters;
   private OColorButton color1Button;
   private OColorButton color2Button;
   private JSlider zScaleSlider;
   private JLabel zScaleLabel;

   private JDialog dialog;
   private LayerUseContext useContext;

   public DEMLayerControlPanel(JFrame frame, DEMLayer.RenderParameters parameters)
   {
      this.frame = frame;
      this.parameters = parameters;
      // component for control

      this.color1Button = new OColorButton(this, Color.YELLOW);
      this.color1Button.getComponent().setPreferredSize(new Dimension(20, 20));

      this.color2Button = new OColorButton(this, Color.RED);
      this.color2Button.getComponent().setPreferredSize(new Dimension(20, 20));

      // The slider runs from 1 to 10 and starts at 1, so the z scale begins at 1.0, which matches
      // the default that RenderParameters sets.
      this.zScaleSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 1, 10);
      zScaleSlider.getModel().setValue(1);
      zScaleSlider.addChangeListener(this);
      Components.setPreferredWidth(this.zScaleSlider, 100);
      this.zScaleLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "10 ");

      // update UI values from parameters and relevant members

      updateColor1(false);
      updateColor2(false);
      updateZScale(false);

      // layout

      JPanel table = new JPanel(new TableLayout(5));
      table.setOpaque(false);

      JPanel between =  new JPanel(new HorizontalLayout());
      between.setOpaque(false);
      between.add(this.color1Button.getComponent(), HorizontalLayout.place(0, true));
      between.add(this.color2Button.getComponent(), HorizontalLayout.place(5, true));

      table.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.dem.hud.color", "Color")));
      table.add(new JLabel("  "));
      table.add(between);
      table.add(new JLabel("  "));
      table.add(new JLabel("  "));

      table.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.dem.hud.zscale", "Z Scale")));
      table.add(new JLabel("  "));
      table.add(zScaleSlider);
      table.add(new JLabel("  "));
      table.add(zScaleLabel);

      JPanel vertical = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
      vertical.setOpaque(false);
      vertical.setBorder(new EmptyBorder(5, 15, 5, 15));
      vertical.add(table, VerticalLayout.place(0, true));

      // create dialog

      this.dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, this.frame);
      this.dialog.setTitle(Settings.getLanguage("ext.dem.hud.title", "DEM"));
      this.dialog.getContentPane().add(vertical);
      this.dialog.pack();
   }

   public final JDialog getDialog()
   {
      return this.dialog;
   }

   public final void setVisible(boolean visible)
   {
      this.dialog.setVisible(visible);
   }

   public final void setLayerUseContext(LayerUseContext useContext)
   {
      this.useContext = useContext;
   }

   private void notifyLayerChanged()
   {
      // Without a use context the parameters still change, but no listener is told about it.
      if (this.useContext == null)
      {
         return;
      }
      this.useContext.changedLayer(null);
   }

   private void updateColor1(boolean refresh)
   {
      Color color1 = this.color1Button.getColor();
      this.parameters.color1 = color1.getRGB();
      if (refresh)
      {
         notifyLayerChanged();
      }
   }

   private void updateColor2(boolean refresh)
   {
      Color color2 = this.color2Button.getColor();
      this.parameters.color2 = color2.getRGB();
      if (refresh)
      {
         notifyLayerChanged();
      }
   }

   private void updateZScale(boolean refresh)
   {
      // The integer slider value becomes the z scale directly. For example, a slider at 3 gives
      // zscale 3.0 and the label text 3.
      int value = this.zScaleSlider.getModel().getValue();
      double zscale = value;

      this.zScaleLabel.setText("" + value);

      this.parameters.zscale = zscale;

      if (refresh)
      {
         notifyLayerChanged();
      }
   }

   // <editor-fold defaultstate="collapsed" desc="Interface: ChangeListener, EditListener">

   @Override
   public final void stateChanged(ChangeEvent e)
   {
      // Ignores the events fired while the knob is still being dragged, so the parameter update
      // and the notice happen once, when the user lets go.
      if (e.getSource() == this.zScaleSlider && !this.zScaleSlider.getValueIsAdjusting())
      {
         updateZScale(true);
      }
   }

   /**
    * The passed color is not used; each update method reads the color back from its own button
    * instead.
    */
   public final void colorChanged(OColorButton button, Color color)
   {
      if (button == this.color1Button)
      {
         updateColor1(true);
      }
      if (button == this.color2Button)
      {
         updateColor2(true);
      }
   }

   // </editor-fold>
}
