package com.torvibex.app.torvibex.util;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.RenderSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;

/**
 * This class create the color legend for a given data-set.
 * 
 */
public final class LegendGenerator {

    /**
     * Default colors used to create the color legend
     */
    private final static Color[] defaultColors = {Color.red, Color.blue, Color.green};

    /**
     * Random generator
     */
    private static Random random = null;

    /**
     * Add all color parameter values of the provided RenderSetup in the
     * supplied array list.
     * @param setup Render setup
     * @param colorsList Color list
     */
    private static void addModifierColors(RenderSetup setup, ArrayList<Color> colorsList) {
        // Only modifiers whose parameter is known to the renderer and has type 4 contribute a
        // color, and null defaults are skipped. Duplicates are kept, which only adds repeated
        // distance checks later.
        ParameterManager pm = setup.getRenderer().getParameterManager();
        ModifierSet modifiers = setup.getModifierSet();
        for (int j = 0; j < modifiers.size(); j++) {
            Modifier m = modifiers.get(j);
            ParameterDescription pd;
            // parameter type 4 is a color parameter
            if (((pd = pm.find(m.getParameterName())) != null) && (pd.getType() == 4)) {
                Color temp;
                if ((temp = (Color) m.getDefaultPValue(pd)) != null) {
                    colorsList.add(temp);
                }
            }
        }
    }

    /**
     * Browse all data-sets and collect colors used in this data-set legend.
     * @param ml Data-set list
     * @return Colors
     */
    private static Color[] collectLegendColors(DataSetList ml) {
        // Black and white are always in the list. The chosen color must stay away from both, even
        // when no data-set has a legend.
        ArrayList<Color> colorsList = new ArrayList<Color>();
        colorsList.add(Color.black);
        colorsList.add(Color.white);
        for (int i = 0; i < ml.size(); i++) {
            // Each data-set has its own try block, so a failing legend is logged and the remaining
            // data-sets are still scanned.
            try {
                DataSetItem mi;
                I_DataSet _d;
                if (((mi = ml.get(i)) != null) && ((_d = mi.getDataSet()) != null)) {
                    Legend ml_l = _d.getLegend();
                    if (ml_l != null) {
                        for (int j = 0; j < ml_l.size(); j++) {
                            LegendSetup ml_legend = ml_l.get(j);
                            // The legend setup's own colors are counted first, then those of each
                            // of its layout setups.
                            addModifierColors(ml_legend, colorsList);
                            //LAYOUT
                            for (int k = 0; k < ml_legend.getLayoutSetupCount(); k++) {
                                addModifierColors(ml_legend.getLayoutSetup(k), colorsList);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Message.printError("LegendGenerator", e, "Error while checking legend");
            }
        }
        return colorsList.toArray(new Color[0]);
    }

    /**
     * Detect if colora is too close to any of the colors of colorsList
     * @param colora Candidate
     * @param colorsList Colors used in the legend
     * @return True if the color is too close
     */
    private static boolean isColorTooClose(Color colora, Color[] colorsList) {
        for (int k = 0; k < colorsList.length; k++) {
            // A candidate is rejected if it lies within 300 of any listed color by
            // Colors.distance. A larger threshold makes the default colors fail more often and
            // forces the random search.
            if (Colors.distance(colora, colorsList[k]) < 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * This function create a default legend for the given dataset, using the
     * default color supplied as parameter.
     * @param set Data-set
     * @param current_color Color used in the legend
     * @return The legend for the data-set
     */
    private static Legend createLegend(I_DataSet set, Color current_color) throws Exception {
        ModelDefinition[] models_defs = set.getModelDefinitions();
        // One LegendSetup is added per model definition, in the same order. With no definitions
        // the legend stays empty.
        Legend legend = new Legend("", false, new LegendSetup[0]);
        for (int i = 0; i < models_defs.length; i++) {
            // Every setup of this data-set gets the same color.
            Color color = current_color;
            ModelDefinition modelDef = models_defs[i];
            LegendSetup legend_setup = LegendSetup.createDefault(set.getDataSetDescription(), modelDef);
            int spatialType;
            // spatialType is assigned here for every definition, so the test below sees it even
            // when this branch is skipped. Types other than 1, 5 and 6 keep the default setup
            // unchanged.
            if ((spatialType = modelDef.getSpatialObjectType()) == SpatialPoint.TYPE) {
                //POINT: If point data
                ParameterDescription sym_lib_name = legend_setup.getRenderer().getParameterManager().find("Symbol.Library");
                legend_setup.getModifierSet().add(Modifier.create(sym_lib_name, "DefaultSymbols"));
                ParameterDescription sym_name = legend_setup.getRenderer().getParameterManager().find("Symbol.Name");
                legend_setup.getModifierSet().add(Modifier.create(sym_name, "square_filled"));
                ParameterDescription sm_color = legend_setup.getRenderer().getParameterManager().find("Symbol.OutlineColor");
                legend_setup.getModifierSet().add(Modifier.create(sm_color, color));
                ParameterDescription sf_color = legend_setup.getRenderer().getParameterManager().find("Symbol.FillColor");
                legend_setup.getModifierSet().add(Modifier.create(sf_color, color));
            }
            if ((spatialType == SpatialLine.TYPE) || (spatialType == SpatialArea.TYPE)) {
                //LINE or POLYGON: OUTLINE Color
                ParameterDescription o_color = legend_setup.getRenderer().getParameterManager().find("Outline.Color");
                legend_setup.getModifierSet().add(Modifier.create(o_color, color));
            }
            legend.add(legend_setup);
        }
        return legend;
    }

    /**
     * This function compute a valid color (with a sufficient distance from
     * all supplied colors in colorsList). This color is then
     * used to create the color for the data-set LegendSetup.
     * @param set Data-set
     * @param ml Data-set list
     * @throws Exception Error while generating the legend
     */
    public static void generateLegend(I_DataSet set, DataSetList ml) throws Exception {
        //Collect all colors
        Color[] colorsList = collectLegendColors(ml);

        //Choose the best default color that will be used 
        //several time for the LegendSetup creation.
        Color candidate_color = Color.black;
        // Red, blue and green are tried in this order, and the first one far enough from all
        // collected colors wins.
        for (int i = 0; i < defaultColors.length; i++) {
            if (!isColorTooClose(defaultColors[i], colorsList)) {
                candidate_color = defaultColors[i];
                break;
            }
        }
        // Black acts as the "nothing found" marker. It can never pass the distance check itself,
        // because black is always in colorsList.
        if (candidate_color == Color.black) {
            //Try random colors; stays black if none is far enough.
            for (int i = 0; i < 10000; i++) {
                // The generator is created on first use and reused by later calls.
                if (random == null) {
                    random = new Random();
                }
                Color random_color = new Color(
                        random.nextInt(256),
                        random.nextInt(256),
                        random.nextInt(256));
                if (!isColorTooClose(random_color, colorsList)) {
                    candidate_color = random_color;
                    break;
                }
            }
        }
        //Set the legend color of current data-set.
        Message.print("LegendGenerator", "Generating color-legend for '" + set.getDataSetName() + "' with " + candidate_color);
        // This replaces the data-set's whole legend, not just its colors.
        set.setLegend(createLegend(set, candidate_color));
    }
}
