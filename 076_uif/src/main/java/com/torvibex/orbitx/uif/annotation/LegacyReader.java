/*
 * Upgrades annotation models read from older datasets into five fresh models for points, lines,
 * areas, scaled texts and unscaled texts. upgradeModels derives a version from the model ids
 * modulo 100 and then returns null, converts version 1 data, or reads later versions directly.
 * Both paths call importObjects for each source model found, which rebuilds every object with new
 * standard and graphic attribute sets and may remap its type through the type mapping table. The
 * version 1 path then rescales size-like graphic attributes and sets a symbol size on objects of
 * one type.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.message.Message;

/**
 * Legacy annotation reader.
 *
 */
final class LegacyReader {
    
    // from type, to type
    private static final int[][] typeMappings = new int[][] {
         {401, 501},
         {402, 502},
         {403, 503},
         {501, 101},
         {601, 203}
    };

    /**
     * Sums object counts; used only to log how many objects were imported out of the total.
     */
    private static int countObjects(Model[] models) {
        int count = 0;
        for (int i = 0; i < models.length; i++) {
            count += models[i].getObjectCount();
        }
        return count;
    }

    /**
     * A null source model is ignored. Each object is imported on its own: any exception is logged
     * and the loop moves on, so one bad object does not stop the rest.
     */
    private static void importObjects(Model model, GraphicAttributes ga, int[] types, int[][] typeMappings, Model importModel) {
        if (importModel == null) {
            return;
        }
        // Source definitions for set ids 1L and 2L, passed to AttributeSet.convert as the layout
        // of the old standard and graphic attribute sets.
        AttributeSetDefinition def = importModel.getDefinition().findAttributeSetId(1L);
        AttributeSetDefinition gdef = importModel.getDefinition().findAttributeSetId(2L);
        for (int i = 0; i < importModel.getObjectCount(); i++) {
            try {
                SpatialInformationObject sio = importModel.getObject(i);
                AttributeSetDefinition gdef0 = gdef;
                AttributeSetDefinition def0 = def;
                SpatialInformationObject sio0 = sio;
                int[][] typeMappings0 = typeMappings;
                int[] types0 = types;
                GraphicAttributes ga0 = ga;
                Model model0 = model;
                int type = Annotations.getType(sio0);
                SpatialObject so = sio0.getSpatialObject();
                AttributeSet as = Annotations.getStandardAttributes(sio0);
                AttributeSet gas = GraphicAttribute.getGraphicAttributes(sio0);
                // Computed for each object just before it is added, so consecutive imports receive
                // increasing ids above the target's current maximum.
                long newId = model0.getMaxObjectId() + 1L;
                // The spatial object is reused in the new object, so its coordinate model is
                // switched to the target model's first.
                so.changeCoordinateModel(model0.getDefinition().getCoordinateModel());
                int newType;
                // The first row whose source type matches wins, and types with no row keep their
                // value. For example, with the version 1 table type 401 becomes 501 while type 202
                // stays 202.
                if (typeMappings0 == null) {
                    newType = type;
                } else {
                    newType = type;
                    for (int j = 0; j < typeMappings0.length; j++) {
                        if (typeMappings0[j][0] == type) {
                            newType = typeMappings0[j][1];
                            break;
                        }
                    }
                }
                // The resulting type must be listed in the target's supported types, otherwise the
                // object is logged and skipped.
                boolean supported = false;
                for (int j = 0; j < types0.length; j++) {
                    if (types0[j] == newType) {
                        supported = true;
                        break;
                    }
                }
                if (!supported) {
                    Message.printError("LegacyReader", "Unknown type '"+newType+"' of annotation object "+sio0+", "+def0+", "+gdef0);
                    continue;
                }
                // Starts from fresh standard attributes for the new type and copies old values in
                // only when the source object had such a set.
                AttributeSet nas = Annotations.createStandardAttributes(newType);
                if (as != null) {
                    AttributeSet.convert(Annotations.getAnnotationAttributes(), nas, sio0, def0, as, true, false);
                }
                // Graphic attributes start at the target's defaults and are overwritten by
                // converted old values when a graphic set existed.
                AttributeSet ngas = ga0.createAttributeSet();
                if (gas != null) {
                    AttributeSet.convert(ga0.getAttributeSetDefinition(), ngas, sio0, gdef0, gas, true, false);
                }
                // spatial object will be shared...
                SpatialInformationObject nsio = new SpatialInformationObject(newId, so, null);
                nsio.addAttributeSet(nas);
                nsio.addAttributeSet(ngas);
                Annotations.setType(nsio, newType);
                model0.addObject(nsio, true);
            } catch (Exception ex) {
                Message.printError("LegacyReader", ex, "Error while importing annotation object "+importModel.getObject(i));
            }
        }
    }

    /**
     * Multiplies each listed attribute on every object by one factor. For example, a
     * render-to-system scale of 0.001 gives about 3.7795, so a size of 2.0 becomes about 7.559.
     * The attributes must be object attributes holding Double values.
     */
    private static void scaleAttributes(Model model, GraphicAttribute[] attributes, ViewDefinition viewDefinition) {
        // 3779.527559055118 = 96 / 0.0254
        double scale = viewDefinition.getWorkSet().getRenderToSystemScale() * 3779.527559055118;
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            for (int j = 0; j < attributes.length; j++) {
                GraphicAttribute w = attributes[j];
                w.setDouble(object, scale * w.getDouble(object));
            }
        }
    }

    /**
     * Writes the value to every object of type 202 in the model through the attribute's setValue.
     */
    private static void setValueForType(Model model, int type, GraphicAttribute a, Object value) {
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            if (Annotations.getType(object) == 202) {
                a.setValue(object, value);
            }
        }
    }

    /*
    * Converts an array of specified models. Version 1.
    * @param models Models.
    * @param viewDefinition View definition.
    * @return Converted models.
    */
    private static Model[] convertVersionOne(Model[] models, ViewDefinition viewDefinition) {
        // Source models are located by fixed ids, and a null result is ignored by importObjects.
        // Scaled texts get no import in this path.
        Message.print("LegacyReader", "Importing version 1 annotations");
        Model points = Model.create(Points.createModelDefinition());
        Model lines = Model.create(Lines.createModelDefinition());
        Model areas = Model.create(Areas.createModelDefinition());
        Model scaledTexts = Model.create(ScaledTexts.createModelDefinition());
        Model unscaledTexts = Model.create(UnscaledTexts.createModelDefinition());
        Model[] result = new Model[] { points, lines, areas, scaledTexts, unscaledTexts };
        int oc = countObjects(models); // number of all objects
        importObjects(points, Points.ATTRIBUTES, Points.TYPES, typeMappings, DataSetUnit.findModel(models, 101));
        importObjects(points, Points.ATTRIBUTES, Points.TYPES, typeMappings, DataSetUnit.findModel(models, 501));
        importObjects(lines, Lines.ATTRIBUTES, Lines.TYPES, typeMappings, DataSetUnit.findModel(models, 201));
        importObjects(lines, Lines.ATTRIBUTES, Lines.TYPES, typeMappings, DataSetUnit.findModel(models, 601));
        importObjects(areas, Areas.ATTRIBUTES, Areas.types, typeMappings, DataSetUnit.findModel(models, 301));
        importObjects(unscaledTexts, UnscaledTexts.ATTRIBUTES, UnscaledTexts.allTypes, typeMappings, DataSetUnit.findModel(models, 401));
        Message.print("LegacyReader", "Imported "+countObjects(result)+"/"+oc+" objects");
        Message.print("LegacyReader", "Converting 'unscaled' to 'scaled'");
        // Scaling runs after the import, so it acts on the converted graphic sets; only points,
        // lines and areas are scaled.
        scaleAttributes(points, new GraphicAttribute[] { Points.SIZE }, viewDefinition);
        scaleAttributes(lines, new GraphicAttribute[] { Lines.WIDTH, Lines.PATTERN_LENGTH, Lines.SYMBOL_SIZE }, viewDefinition);
        scaleAttributes(areas, new GraphicAttribute[] { Areas.WIDTH, Areas.PATTERN_LENGTH }, viewDefinition);
        Message.print("LegacyReader", "Setting new defaults");
        // Same factor as scaleAttributes. With a render-to-system scale of 1, 0.008 gives a symbol
        // size of about 30.24.
        double scale = viewDefinition.getWorkSet().getRenderToSystemScale() * 3779.527559055118;
        setValueForType(lines, 202, Lines.SYMBOL_SIZE, new Double(scale * 0.008));
        Message.print("LegacyReader", "Finished conversion");
        return result;
    }

    /*
     * Reads a version from specified models.
     * @param models Models.
     * @param version Version.
     * @return Read models.
     */
    private static Model[] readVersionAnnotations(Model[] models, int version) {
        // Source ids are a kind-specific hundred plus the version, e.g. version 3 looks up 103,
        // 203, 303, 403 and 503. No type mapping is applied.
        Message.print("LegacyReader", "Reading version "+version+" annotations");
        Model points = Model.create(Points.createModelDefinition());
        Model lines = Model.create(Lines.createModelDefinition());
        Model areas = Model.create(Areas.createModelDefinition());
        Model scaledTexts = Model.create(ScaledTexts.createModelDefinition());
        Model unscaledTexts = Model.create(UnscaledTexts.createModelDefinition());
        Model[] result = new Model[] { points, lines, areas, scaledTexts, unscaledTexts };
        int oc = countObjects(models);
        importObjects(points, Points.ATTRIBUTES, Points.TYPES, null, DataSetUnit.findModel(models, 100+version));
        importObjects(lines, Lines.ATTRIBUTES, Lines.TYPES, null, DataSetUnit.findModel(models, 200+version));
        importObjects(areas, Areas.ATTRIBUTES, Areas.types, null, DataSetUnit.findModel(models, 300+version));
        importObjects(scaledTexts, ScaledTexts.ATTRIBUTES, ScaledTexts.TYPES, null, DataSetUnit.findModel(models, 400+version));
        importObjects(unscaledTexts, UnscaledTexts.ATTRIBUTES, UnscaledTexts.allTypes, null, DataSetUnit.findModel(models, 500+version));
        Message.print("LegacyReader", "Read "+countObjects(result)+"/"+oc+" objects");
        return result;
    }

    /*
     * Upgrades an array of specified models.
     * @param models Models.
     * @param viewDefinition View definition.
     * @return Upgraded models.
     */
    static Model[] upgradeModels(Model[] models, ViewDefinition viewDefinition) {
        // A null input yields null.
        if (models == null) {
            return null;
        }
        // figure out the version
        int version = 0;
        // An empty array counts as version 2 and therefore produces five empty models.
        if (models.length == 0) {
            // no things to upgrade...
            version = 2;
        } else {
            int t = 0;
            // The version is the first id modulo 100, e.g. id 1203 gives 3. If any other model's
            // id has a different remainder, the ids are logged and the version falls back to 0.
            if ((t = (int)(models[0].getId() % 100L)) > 0) {
                if (t < 100) {
                    version = t;
                    // check all other
                    for (int i = 1; i < models.length; i++) {
                        if ((t = (int)(models[i].getId() % 100L)) != version) {
                            Message.print("LegacyReader", "Different model versions in annotation dataset");
                            for (int j = 0; j < models.length; j++) {
                                Message.print("LegacyReader", "Model "+j+": "+models[j].getId());
                            }
                            version = 0;
                            break;
                        }
                    }
                }
            }
        }
        // Version 0 yields null, versions above 2 and version 2 are read directly, and only
        // version 1 is converted.
        if (version <= 0) {
            return null;
        } else {
            if (version > 2) {
                return readVersionAnnotations(models, version);
            }
        }
        if (version == 1) {
            return convertVersionOne(models, viewDefinition);
        } else {
            return readVersionAnnotations(models, version);
        }
    }
}
