package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.renderer.AreaRenderer;
import com.torvibex.orbit.core.render.renderer.LineRenderer;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.tool.message.Message;

import java.util.TreeMap;

/**
 * LegendFactory creates new default legends either from model or dataset
 * definitions.
 */
public final class LegendFactory {

    private static TreeMap<String, String> dataTypeRenderers = new TreeMap<String, String>();
    
    /**
     * This class only has static members and is never instantiated.
     */
    private LegendFactory() {
        
    }
    
    /**
     * Returns the renderer class name registered for a data type.
     * @param data_type The data type.
     * @return Renderer class name for the given data type.
     */
    public static String getDataTypeRenderer(final String data_type) {
        // TreeMap with natural ordering throws on a null key, so null is answered here without
        // touching the map.
        if (data_type == null) {
            return null;
        }
        
        // Every access to the map locks on the map itself, so readers and writers on different
        // threads stay consistent.
        synchronized (dataTypeRenderers) {
            return dataTypeRenderers.get(data_type);
        }
    }
    
    /**
     * Registers, or removes when the class name is null, the renderer for a data type.
     * @param data_type The data type.
     * @param renderer_class_name Renderer class name for the given data type.
     */
    public static void setDataTypeRenderer(final String data_type, final String renderer_class_name) {
        // Null data types are ignored because the TreeMap cannot hold a null key.
        if (data_type == null) {
            return;
        }
        
        synchronized (dataTypeRenderers) {
            if (renderer_class_name != null) {
                dataTypeRenderers.put(data_type, renderer_class_name);
            }
            else {
                // Removing the entry makes later lookups return null, so the default renderer is
                // used again.
                dataTypeRenderers.remove(data_type);
            }
        }
    }
    
    /**
     * Creates the default legend setup for a model definition.
     * @param description The data set description the new legend is aimed for.
     * @param definition The model definition the new legend is aimed for.
     * @return A new legend.
     */
    public static LegendSetup createDefaultModelLegend(final DataSetDescription description, final ModelDefinition definition) {
        final LegendSetup new_legend = LegendSetup.createDefault(description, definition);
        
        // Only definitions of spatial object type 1 whose default renderer is a PointRenderer get
        // a full square symbol of size 5.0, unscaled, in points.
        if ((definition.getSpatialObjectType() == SpatialPoint.TYPE) && (new_legend.getRenderer() instanceof PointRenderer)) {
            final ParameterManager parms = new_legend.getRenderer().getParameterManager();
            new_legend.getModifierSet().add(Modifier.createStringModifier(parms, "Symbol.Library", SymbolStyle._LIBRARY.getDefaultString()));
            new_legend.getModifierSet().add(Modifier.createStringModifier(parms, "Symbol.Name", "SQUARE_FULL"));
            new_legend.getModifierSet().add(Modifier.createDoubleModifier(parms, "Symbol.Size", "UNSCALED", "POINT", 5.0));
        }
        
        return new_legend;
    }
    
    /**
     * Creates a default legend with one setup per model definition.
     * @param description The data set description the new legend is aimed for.
     * @param definitions The list of model definitions the new legend is aimed for.
     * @return A new legend.
     */
    public static Legend createDefaultModelDefinitionsLegend(final DataSetDescription description, final ModelDefinition[] definitions) {
        // An empty array yields an empty legend, and a null array throws.
        final Legend new_legend = new Legend("Default Legend", false, new LegendSetup[0]);
        LegendSetup to_add;
        
        for (int i = 0; i < definitions.length; i++) {
            to_add = createDefaultModelLegend(description, definitions[i]);
            new_legend.add(to_add);
        }
        
        return new_legend;
    }
    
    /**
     * Creates a default legend with one setup per model.
     * @param description The data set description the new legend is aimed for.
     * @param models The list of models the new legend is aimed for.
     * @return A new legend.
     */
    public static Legend createDefaultModelsLegend(final DataSetDescription description, final Model[] models) {
        final Legend new_legend = new Legend("Default Legend", false, new LegendSetup[0]);
        LegendSetup to_add;
        
        for (int i = 0; i < models.length; i++) {
            // Models sharing a definition each add their own setup.
            to_add = createDefaultModelLegend(description, models[i].getDefinition());
            new_legend.add(to_add);
        }
        
        return new_legend;
    }
    
    /**
     * Creates the default legend for a data set, using the renderer registered
     * for its data type if there is one.
     * @param data_set The data set the new legend is aimed for.
     * @return A new legend.
     * @throws Exception If there was some problem creating the default legend.
     */
    public static Legend createDefaultDataSetLegend(final DataSet data_set) throws Exception {
        // Instantiate the built-in renderers before the legend is built.
        new AreaRenderer();
        new LineRenderer();
        new PathRenderer();
        new PieChartRenderer();
        new PointRenderer();
        new TextRenderer();

        final Legend new_legend = createDefaultModelDefinitionsLegend(data_set.getDataSetDescription(), data_set.getModelDefinitions());
        // A missing description gives a null data type, which finds no registered renderer, so the
        // default renderers are kept.
        final String data_set_data_type = (data_set.getDataSetDescription() != null) ? data_set.getDataSetDescription().getDataType() : null;
        final String renderer_class_name = getDataTypeRenderer(data_set_data_type);

        if (renderer_class_name != null) {
            Message.print("LegendFactory", "Using renderer '" + renderer_class_name + "' for dataset '" + data_set.getDataSetName() + "'");
            
            final LegendSetup[] legends = new_legend.list();
            for (int i = 0, len = legends.length; i < len; i++) {
                final LegendSetup ls = legends[i];
                // Each setup gets its own new instance, replacing the renderer chosen by
                // LegendSetup.createDefault. The class must be a Renderer with an accessible
                // no-argument constructor, otherwise the exception propagates to the caller.
                // Modifiers added earlier were built from the replaced renderer's parameter
                // manager.
                ls.setRenderer((Renderer) Class.forName(renderer_class_name).newInstance());
            }
        }

        return new_legend;
    }
}
