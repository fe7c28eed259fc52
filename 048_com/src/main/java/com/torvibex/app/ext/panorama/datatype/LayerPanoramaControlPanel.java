/*
 * Shows a HUD dialog with one brightness slider that sets the gamma correction in shared panorama
 * render parameters. The slider runs from 0 to 100 and starts at 50. Moving it converts the value
 * to a gamma, stores it in the parameters, shows the inverse in the label and reports the layer as
 * changed to the stored use context. setLayer has to be called before the slider is first moved,
 * because that report uses the stored layer and context. The constructor runs the same update
 * without reporting.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**Panel allowing some manual control over a layer's appearance*/
final class LayerPanoramaControlPanel implements OColorButton.EditListener, ActionListener, ChangeListener {
	private JFrame owner;
	/**
	 * Held by reference; gamma written here is seen by whatever else holds the same parameters
	 * object.
	 */
	private LayerPanorama.RenderParameters renderParameters;

	private Layer layer;
	private LayerUseContext useContext;
	
	private JDialog dialog;

	private JSlider slider;
	private JLabel valueLabel;

	
	LayerPanoramaControlPanel(JFrame owner, LayerPanorama.RenderParameters renderParameters) {
		this.owner=owner;
		this.renderParameters=renderParameters;

		//Configure slider
		slider=OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud,0,100);
		slider.getModel().setValue(50);
		slider.addChangeListener(this);
		Components.setPreferredWidth(slider,100);
		
		valueLabel=OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,"1.0   ");
		// Does not notify, because no layer or use context has been set yet at construction.
		updateGamma(false);

		//Layout
		int gapV=3;
		
		JPanel p;
		JPanel ph=OrbitComponents.createPanel(new TableLayout(5));
		ph.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,Settings.getLanguage("ext.panorama.hud.moma.brightness","Brightness")));
		ph.add(new JLabel("  "));
		ph.add(slider);
		ph.add(new JLabel("  "));
		ph.add(valueLabel);
		
		p=OrbitComponents.createPanel(new VerticalLayout(gapV,0.0f));
		p.setOpaque(false);
		p.setBorder(new EmptyBorder(5,15,5,15));
		p.add(ph,VerticalLayout.place(0,true));

		dialog=OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud,owner);
		dialog.setTitle(Settings.getLanguage("ext.panorama.hud.panorama","Panorama"));
		dialog.getContentPane().add(p);
		dialog.pack();
	}

	final void show(boolean force) {
		dialog.setVisible(true);
	}

	//Layer editing
	final void setLayer(Layer layer, LayerUseContext ctx) {
		// Stores the layer and context that the slider's change notification reports to.
		this.layer=layer;
		this.useContext=ctx;
	}

	private void notifyLayerChanged() {
		useContext.changedLayer(layer);
	}

	private void updateGamma(boolean notify) {
		//Compute gamma value for slider value
		int v=slider.getModel().getValue();
		// Maps the slider to gamma = 10^(-(v-50)/100), computed as exp(x·ln 10): v=50 gives 1.0,
		// v=100 gives about 0.316, v=0 gives about 3.162.
		double x=v-50.0;
		x=-x/100;
		double gamma=Math.exp(x*Math.log(10));

		//Update label
		valueLabel.setText(""+Numbers.doubleToString(1/gamma,2));
		
		//Update parameters
		renderParameters.setGammaCorrection((float)gamma);

		if (notify) notifyLayerChanged();
	}

	//Events
	public void stateChanged(ChangeEvent e) {
		// Reacts only to this panel's own slider.
		if (e.getSource()==slider) {
			updateGamma(true);
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void colorChanged(OColorButton b, Color c) {
	}
}
