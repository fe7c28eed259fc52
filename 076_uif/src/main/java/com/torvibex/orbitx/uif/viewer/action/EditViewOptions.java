package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRenderOptions;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edit the options of a viewer (most likely the 3D one).
 */
public final class EditViewOptions implements ChangeListener {
  // The viewer.
  private Viewer viewer;
  // Light shading pan angle.
  private JSlider panSlider;
  private JLabel panLabel;
  // Light shading tilt angle.
  private JSlider tiltSlider;
  private JLabel tiltLabel;
  // Pointcloud smart depth fill option.
  private JCheckBox depthFillCheckBox;
  // The form.
  private JDialog dialog;

  public EditViewOptions(Viewer viewer) {
    // The properties belongs to the viewer.
    this.viewer = viewer;

    // UI.
    panSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 360);
    // Pan range is 0 to 360, starting at 90. The constructor pushes this default to the viewer, so
    // the viewer's light matches the sliders from the start.
    panSlider.getModel().setValue(90); // default value
    Components.setPreferredWidth(panSlider, 100);
    panSlider.addChangeListener(this);
    // Starts with the widest value, "360", so pack() sizes the label for any pan value; updatePan
    // replaces the text after packing.
    panLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "360");
    tiltSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 90);
    tiltSlider.getModel().setValue(45); // default value
    Components.setPreferredWidth(tiltSlider, 100);
    tiltSlider.addChangeListener(this);
    // Starts with "90", the widest tilt value, so pack() leaves room for it; updateTilt replaces
    // the text after packing.
    tiltLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "90");
    depthFillCheckBox = OrbitComponents
        .createCheckBox(OrbitComponents.CheckBoxStyle.Hud,
        Settings.getLanguage("view3d.options.point.cloud.depth.outliers", "Pointcloud smart depth fill"), null, true);
    // Check-box change events also fire for rollover and press, not only for selection, and
    // stateChanged rewrites the option and renders on each one.
    depthFillCheckBox.addChangeListener(this);

    // Organize the light shading.
    JPanel shadingPanel = OrbitComponents.createPanel(new VerticalLayout());
    shadingPanel.setOpaque(false);
    {
      JPanel tablePanel = OrbitComponents.createPanel(new TableLayout(3));
      tablePanel.setOpaque(false);
      shadingPanel.add(tablePanel, VerticalLayout.place(0, true));
      {
        JPanel planPanel = OrbitComponents.createPanel(new HorizontalLayout());
        planPanel.setOpaque(false);
        planPanel.add(panSlider, HorizontalLayout.place(0, true));
        planPanel.add(panLabel, HorizontalLayout.place(5, true));
        tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
            Settings.getLanguage("view3d.options.shading.pan", "Shade pan angle:"))
        );
        // Spacer column: TableLayout(3) lays out label, spacer and control on each row.
        tablePanel.add(OrbitComponents.createLabel("  ")); // just for glueing to pan
        tablePanel.add(planPanel);
        JPanel tiltPanel = OrbitComponents.createPanel(new HorizontalLayout());
        tiltPanel.setOpaque(false);
        tiltPanel.add(tiltSlider, HorizontalLayout.place(0, true));
        tiltPanel.add(tiltLabel, HorizontalLayout.place(5, true));
        tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
            Settings.getLanguage("view3d.options.shading.tilt", "Shade tilt angle:"))
        );
        tablePanel.add(OrbitComponents.createLabel("  ")); // just for glueing to tilt
        tablePanel.add(tiltPanel);
      }
      shadingPanel.add(depthFillCheckBox, VerticalLayout.place(5, true));
    }

    // Gather all options.
    JPanel optionsPanel = OrbitComponents.createPanel(new VerticalLayout(3, 0.0F));
    optionsPanel.setOpaque(false);
    optionsPanel.setBorder(new EmptyBorder(5, 15, 5, 15));
    optionsPanel.add(shadingPanel, VerticalLayout.place(0, true));

    // Create the dialog containing the options panel.
    dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, Components.getParentFrame(viewer.getViewComponent().getComponent()));
    dialog.setTitle(Settings.getLanguage("view3d.options.title", "View options"));
    dialog.getContentPane().add(optionsPanel);
    dialog.pack();

    // Apply the initial slider values to the viewer.
    updatePan(false);
    updateTilt(false);
  }

  /**
   * Show the dialog.
   */
  public final void show() {
    // One dialog per instance: it is only made visible, never recreated, so slider positions carry
    // over between showings.
    if (!dialog.isVisible()) {
      dialog.setVisible(true);
    }
  }

  /**
   * Compute the light direction from the actual pan and tilt sliders.
   */
  private OPoint3D computeLightDirection() {
    // Both sliders are read on every call, so either update sets the whole direction; at start
    // this is createLightDirection(90, 45).
    return ViewProjection.createLightDirection(panSlider.getModel().getValue(), tiltSlider.getModel().getValue());
  }

  /**
   * Real-time rendering of viewer.
   */
  private void renderViewer() {
    viewer.getViewComponent().render(true);
  }

  /**
   * @param render
   *    Render the viewer when the value change.
   */
  private void updatePan(boolean render) {
    // Rounded value.
    int pan = panSlider.getModel().getValue();
    panLabel.setText("" + pan);
    // Set the light direction on the viewer.
    viewer.setLightDirection(computeLightDirection());
    if (render) {
      renderViewer();
    }
  }

  /**
   * @param render
   *    Render the viewer when the value change.
   */
  private void updateTilt(boolean render) {
    // Rounded value.
    int tilt = tiltSlider.getModel().getValue();
    tiltLabel.setText("" + tilt);
    // Set the light direction on the viewer.
    viewer.setLightDirection(computeLightDirection());
    if (render) {
      renderViewer();
    }
  }

  // ChangeListener

  @Override
  public final void stateChanged(ChangeEvent event) {
    if (event.getSource() == panSlider) {
      updatePan(true);
    }
    if (event.getSource() == tiltSlider) {
      updateTilt(true);
    }
    if (event.getSource() == depthFillCheckBox) {
      // The option is set through a static call, not on this viewer, as the string "true" or
      // "false"; only this viewer is re-rendered afterwards.
      ViewRenderOptions.setOption("pointcloud.fill.remove.depth.outliers", "" + depthFillCheckBox.isSelected());
      renderViewer();
    }
  }
}
