package com.torvibex.app.ext.template_extraction.model;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Utility class to create and draw layer.
 *
 */
public class TemplateUtils {

    /**
     * Create the layer's icon.
     *
     * @param dataSet Data-Set to draw
     * @return icon, left empty if the data-set can not be drawn
     */
    private static ImageIcon createIcon(I_DataSet dataSet) {
        // The image is transparent by default, so it stays blank when nothing is drawn.
        BufferedImage img = new BufferedImage(35, 35, BufferedImage.TYPE_INT_ARGB);

        if(dataSet != null) {
            try {
                Model model = dataSet.getModel(1L);

                // An empty model or a null model leaves the icon blank.
                if(model != null && model.getObjectCount() != 0) {
				/* Draw the geometry of the first object*/
                    SpatialInformationObject o = model.getObject(0);
                    Legend legend = dataSet.getLegend();
                    ModelDefinition md = model.getDefinition();

                    // A new model holding only the first object means only that object is
                    // rendered.
                    Model m = Model.create(md);
                    m.addObject(o, true);
                    DataSetUnit unit = new DataSetUnit(dataSet.getDataSetName(), new Model[]{m}, legend);
                    ViewDefinition vd = new ViewDefinition(img.getWidth(), img.getHeight(), 0, 3000.0);
                    SpatialBounds bounds = o.getSpatialObjectBounds();
                    double centerX = 0.5 * (bounds.getMinX() + bounds.getMaxX());
                    double centerY = 0.5 * (bounds.getMinY() + bounds.getMaxY());
                    double ratioX = 0.75;
                    // The half-extents are 0.75 of the object's size, so the view box is 1.5 times
                    // the object. For example, a width of 10 gives a box 15 wide.
                    double minSizeX = bounds.getSizeX() * ratioX;
                    double minSizeY = bounds.getSizeY() * ratioX;
                    double minSize = 0.1;
                    // A flat axis takes 10% of the other half-extent to avoid a zero-area box. For
                    // example, sizeX 0 and sizeY 20 give half-extents of 1.5 and 15. When both are
                    // zero the box stays zero.
                    if(minSizeX == 0) {
                        minSizeX = minSize * minSizeY;
                    }
                    if(minSizeY == 0) {
                        minSizeY = minSize * minSizeX;
                    }
                    vd.setBoxSystemArea(centerX - minSizeX, centerY - minSizeY,
                            centerX + minSizeX, centerY + minSizeY, 0.0);
                    Graphics2D g2 = img.createGraphics();
                    LayerList layerList = new LayerList();
                    // The layer refers to the model definition's id, which is shared by the
                    // single-object model built above.
                    layerList.add(new ModelLayer(dataSet.getDataSetName(), md.getId(), null, null, null));
                    RenderManager renderManager = RenderManager.createForView(vd);

                    renderManager.render(unit, layerList, new ViewGraphics(g2));
                    g2.dispose();
                }
            }
            catch (Exception e) {
                // The error is only logged. The icon is still returned, blank or partly drawn.
                Message.printError(TemplateUtils.class.getSimpleName(), e, "Error while draw an object in an image");
            }
        }

        return new ImageIcon(img);
    }

    /**
     * Create a label using the legend of the given layer.
     *
     * @param dataSet Data-Set's to render
     * @param name Label's name
     * @return label with an icon
     */
    public static JLabel createLabel(I_DataSet dataSet, String name) {
        return OrbitComponents.createLabel(name, createIcon(dataSet),
                JLabel.LEADING);
    }

    /**
     * Check if the given file is the shape file or not.
     *
     * @param file file to check
     * @return true if the file is the shape file, false if it is a template
     */
    public static boolean isShapeFile(File file) {
        // The match is exact and case-sensitive on the file name only. Any other name counts as a
        // template.
        return file.getName().equals("shape.ovf");
    }
}
