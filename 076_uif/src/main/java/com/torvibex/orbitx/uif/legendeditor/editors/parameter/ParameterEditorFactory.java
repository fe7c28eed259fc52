package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.track.I_CRSUser;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.track.SelectedDataSetCRSTracker;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Creates edit components for the editing of parameter values in an editor.
 * The edit component is an abstract graphical component with which the user
 * gives a value to a given parameter.
 *
 * @see #createEditor(String, EditorContext, EditorConfiguration, ModifierSet)
 * @see #createEditor(ParameterDescription, EditorContext, EditorConfiguration, ModifierSet)
 * @see #createEditors(EditorContext, EditorConfiguration, ModifierSet)
 * @see #hasEditor
 */
public final class ParameterEditorFactory {

    /**
     * UIFDesktop.
     */
    private static UIFDesktop desktop;

    /**
     * CRS tracker. This tracker keeps a track of the current CRS, which is
     * used in the creation of CRS dependent parameter editors.
     *
     * @see I_CRSUser
     */
    private static SelectedDataSetCRSTracker crsTracker;

    /**
     * Sets the application desktop, which is passed to the default parameter
     * editors.
     *
     * @param desktop Desktop.
     */
    public static void setDesktop(UIFDesktop desktop) {
        // Stored statically, so it applies to every editor this factory creates afterwards.
        // DefaultParameterEditor instances get whatever value is set when they are created, which
        // is null until this method is called.
        ParameterEditorFactory.desktop = desktop;
    }

    /**
     * Returns <code>true</code> if an editor exists for the given content
     * type.
     *
     * @param renderer    Renderer.
     * @param contentType ContentType.
     *
     * @return L'éditeur existe-t-il ?
     */
    public static boolean hasEditor(Renderer renderer, String contentType) {
        // Names must match exactly and case-sensitively. contentType must not be null, or this
        // call throws NullPointerException. Any name outside this list yields false.
        if (!contentType.equals("Boolean") &&
                !contentType.equals("CapType") &&
                !contentType.equals("Default") &&
                !contentType.equals("FileName") &&
                !contentType.equals("FontName") &&
                !contentType.equals("FontStyle") &&
                !contentType.equals("GradientType") &&
                !contentType.equals("JoinType") &&
                !contentType.equals("Length") &&
                !contentType.equals("Orientation") &&
                !contentType.equals("SymbolLibrary") &&
                !contentType.equals("SymbolRepetitionType") &&
                !contentType.equals("SymbolName") &&
                !contentType.equals("Text") &&
                !contentType.equals("Transparency") &&
                !contentType.equals("TextStyle") &&
                !contentType.equals("Direction") &&
                !contentType.equals("HorizontalAlignment") &&
                !contentType.equals("SampleValue")
                ) {
            return false;
        }
        return true;
    }

    /**
     * Ensures that there is a {@link #crsTracker} to pass to the editors that
     * support it.
     *
     * @see #crsTracker
     */
    private static void ensureTracker() {
        // Created lazily and then shared by every CRS-aware editor, so one tracker carries a data
        // set or unit change to all of them.
        if (crsTracker == null) {
            crsTracker = new SelectedDataSetCRSTracker();
        }
    }

    /**
     * A data set context has been updated.
     *
     * @param dataSourceList Data source list.
     * @param source         Source server.
     */
    public static void setDataSetContext(DataSetList dataSourceList, I_OrbitClient source) {
        // Creating the tracker here lets the data set context be set before any editor exists.
        // Editors created later receive this same tracker.
        ensureTracker();
        crsTracker.setDataSource(dataSourceList, source);
    }

    /**
     * Sets the names of the default units. These are the names that will be
     * used if an editor uses a metric type unit and no actual unit has been
     * set by the user.
     *
     * @param xUnitName X unit name.
     * @param yUnitName Y unit name.
     */
    public static void setDefaultUnits(String xUnitName, String yUnitName) {
        // Uses the same lazy creation as above, so default units can be set before the first
        // editor is created.
        ensureTracker();
        crsTracker.setDefaultUnits(xUnitName, yUnitName);
    }

    /**
     * Create and returns the editor component for the given parameter. If the
     * given parameter holds multiple values, this method returns an editor
     * component for a single value.
     *
     * @param parameter     The parameter from which we want the editor.
     * @param context       Editor context.
     * @param configuration Editor configuration.
     * @param targetSet     the modifier set on which the editor works.

     * @return An editor component for the given parameter.
     */
    public static I_ModifierSetEditor createEditor(
            ParameterDescription parameter,
            EditorContext context,
            EditorConfiguration configuration,
            ModifierSet targetSet) {
        // Walks up the content type hierarchy. Each pass tries the current type and, when nothing
        // matches, retries with its parent. A subtype without its own editor therefore gets the
        // editor of its nearest ancestor that has one.
        ParameterContentType category = parameter.getContentType();
        for (;;) {
            ensureTracker();
            I_ModifierSetEditor edit = null;
            if (category != null) {
                // The first branch whose type is the same as the category wins. The four basic
                // value types all share DefaultParameterEditor, and it is the only editor that
                // receives the desktop.
                if (category.same(ParameterContentType.INTEGER)) {
                    edit = new DefaultParameterEditor(
                            desktop,
                            parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.DOUBLE)) {
                    edit = new DefaultParameterEditor(
                            desktop,
                            parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.STRING)) {
                    edit = new DefaultParameterEditor(
                            desktop,
                            parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.COLOR)) {
                    edit = new DefaultParameterEditor(
                            desktop,
                            parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.BOOLEAN)) {
                    edit = new BooleanParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.FONT_NAME)) {
                    edit = new FontNameParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.FONT_STYLE)) {
                    edit = new FontStyleParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.GRADIENT_TYPE)) {
                    edit = new GradientTypeParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.LINE_CAP_TYPE)) {
                    edit = new CapTypeParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.LINE_JOIN_TYPE)) {
                    edit = new JoinTypeParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.SIZE)) {
                    edit = new LengthParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.ORIENTATION)) {
                    edit = new OrientationParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.DIRECTION)) {
                    edit = new DirectionParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.HOR_ALIGNMENT)) {
                    edit = new HorAlignmentParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.SYMBOL_LIBRARY)) {
                    edit = new SymbolLibraryParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.SYMBOL_NAME)) {
                    edit = new SymbolNameParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.SYMBOL_REPETITION_TYPE)) {
                    edit = new SymbolRepetitionTypeParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.TEXT)) {
                    edit = new TextParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.TEXT_STYLE)) {
                    edit = new TextStyleParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.TRANSPARENCY)) {
                    edit = new TransparencyParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.TEXTURE_NAME)) {
                    edit = new TextureNameParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.ITERATIONS)) {
                    edit = new IterationsParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.OFFSET)) {
                    edit = new OffsetParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.FACTOR)) {
                    edit = new FactorParameterEditor(parameter, context, configuration, targetSet);
                } else if (category.same(ParameterContentType.SHADOW_TYPE)) {
                    edit = new ShadowTypeParameterEditor(parameter, context, configuration, targetSet);
                }
                // Only editors implementing I_CRSUser receive the shared tracker.
                if (edit instanceof I_CRSUser) {
                    I_CRSUser editor1 = (I_CRSUser) edit;
                    editor1.setCRSTracker(crsTracker);
                }
            }
            I_ModifierSetEditor modifierSetEditor = edit;
            if (edit != null) {
                // Editing is enabled or disabled per parameter name, using the configuration's
                // enable map.
                modifierSetEditor.setEditingEnabled(EditorUtil.isEnabled(configuration.getEnableMap(), parameter.getName()));
                return modifierSetEditor;
            }
            // No editor for this content type: try its parent type.
            category = category.getParent();
            // Running out of ancestors is an exception, not a null result. The message reports the
            // content type first asked for, not the last ancestor tried.
            if (category == null) {
                throw new RuntimeException("ParameterEditorFactory : "
                        + "Unable to create editor for content type "
                        + parameter.getContentType());
            }
        }
    }

    /**
     * Create and returns the editor component for the parameter with given
     * name. If the given parameter holds multiple values, this method returns
     * an editor component for a single value.
     *
     * @param contentName   The name of the parameter from which we want the editor.
     * @param context       Editor context.
     * @param configuration current config of the editors.
     * @param targetSet     Target modifiers.
     *
     * @return An editor component for the parameter.
     */
    public static I_ModifierSetEditor createEditor(
            String contentName,
            EditorContext context,
            EditorConfiguration configuration,
            ModifierSet targetSet) {
        // Unlike the overload that takes a description, an unknown name returns null instead of
        // throwing. Before returning, it logs which renderer or render style was searched.
        ParameterDescription parameter = configuration.getParameterManager().find(contentName);
        if (parameter == null) {
            Message.printWarning("ParameterEditorFactory", "Parameter '" + contentName + "' not found");
            if (configuration.getRenderer() != null) {
                Message.printWarning("ParameterEditorFactory", "Renderer is " + configuration.getRenderer().getClass().getName());
            } else if (configuration.getRenderStyle() != null) {
                Message.printWarning("ParameterEditorFactory", "Render style is " + configuration.getRenderStyle().getClass().getName());
            }
            return null;
        }
        return createEditor(parameter, context, configuration, targetSet);
    }

    /**
     * Returns all the editor components that interest the given user.
     *
     * @param context Editor context.
     * @param configuration Configuration.
     * @param targetSet  Targeted modifiers.
     *
     * @return An array of the editors that interest this user.
     */
    public static I_ModifierSetEditor[] createEditors(
            EditorContext context,
            EditorConfiguration configuration,
            ModifierSet targetSet
    ) {
        // Keeps the order in which the parameter manager lists parameters. The result is an empty
        // array, not null, when no parameter qualifies.
        ArrayList editorList = new ArrayList();
        ParameterDescription[] parameterDescription = configuration.getParameterManager().list();
        for (int i = 0; i < parameterDescription.length; i++) {
            ParameterDescription param = parameterDescription[i];
            // Coordinates are treated individually.
            if (param.getContentType().isInstanceOf(ParameterContentType.COORDINATE)) {
                continue;
            }
            // We do not consider parameters with multiple values.
            if (param.hasMultipleValues()) {
                continue;
            }
            // An editor ?
            I_ModifierSetEditor editor = createEditor(param, context, configuration, targetSet);
            // createEditor throws for a content type chain that has no editor, so one such
            // parameter aborts the whole list.
            if (editor != null) {
                editorList.add(editor);
            }
        }
        return (I_ModifierSetEditor[]) editorList.toArray(new I_ModifierSetEditor[0]);
    }
}
