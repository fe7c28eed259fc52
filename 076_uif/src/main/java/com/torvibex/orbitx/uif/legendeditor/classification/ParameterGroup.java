/*
 * Resolves parameter-group names into renderer parameter names, builds the group and
 * single-parameter choices shown for a renderer, and creates modifier-set editors limited to a
 * chosen group. A group name may be a real parameter name, the ALL marker, or one of the fixed
 * Point and Path group names. getParameterNames resolves a name, findParameterGroupName works the
 * other way from a set of parameter names, and createEditor turns a resolved group into the
 * editor's parameter map. listParameterGroups joins the ALL entry, the group entries and the
 * single-parameter entries, in that order.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.FillStyle;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.style.SymbolRepetitionStyle;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.ModifierSetEditorFactory;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.RendererEditorFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class used to know and edit the parameter groups.
 */
public final class ParameterGroup {
	/**
	 * Marker for the group that covers every renderer parameter; getParameterNames compares it
	 * ignoring case, but createEditor uses exact equals.
	 */
	public final static String ALL="<ALL>";

	/**
	 * Each style registers its descriptions in a fresh manager under the prefix at the same index,
	 * so prefixes must be at least as long as styles.
	 */
	private static String[] collectParameterNames(RenderStyle[] styles,String[] prefixes) {
		ParameterManager pm=new ParameterManager("Group");
		for(int i=0;i<styles.length;i++)
			styles[i].addParameterDescriptions(pm,prefixes[i]);
		String[] names=pm.listNames();
		return names;
	}

	/**
	 * Order matters: an existing parameter name wins over ALL and over the fixed group names, so
	 * it always comes back alone.
	 */
	public static String[] getParameterNames(Renderer renderer,String parameterGroup) {
		ParameterManager pm=renderer.getParameterManager();
		ParameterDescription pd=pm.find(parameterGroup);
		if(pd!=null)
			return new String[] {parameterGroup};
		if(parameterGroup.equalsIgnoreCase(ALL))
			return pm.listNames();
		// Fixed group names only count for the matching renderer type; for example "Path.Fill"
		// with a PointRenderer falls through to the error below.
		if(renderer instanceof PointRenderer)
		{
			if(parameterGroup.equalsIgnoreCase("Point.Symbol"))
				return collectParameterNames(new RenderStyle[] {new SymbolStyle()},new String[] {"Symbol."});
		}
		else if(renderer instanceof PathRenderer)
		{
			if(parameterGroup.equalsIgnoreCase("Path.Line"))
				return collectParameterNames(new RenderStyle[] {new LineStyle(),new SymbolStyle(),new SymbolRepetitionStyle()},new String[] {"Outline.","Symbol.","SymbolRepetition."});
			if(parameterGroup.equalsIgnoreCase("Path.Fill"))
				return collectParameterNames(new RenderStyle[] {new FillStyle()},new String[] {"Fill."});
		}
		// An unknown group is reported but still gives every renderer parameter, the same as ALL.
		Message.printError("ParameterGroup","Unknown parameter group '"+parameterGroup+"' for renderer "+renderer.getClass().getName());
		return pm.listNames();
	}

	/**
	 * test whether ALL the names in nameList, given case-independently,
	 * are in parameterNames (all names in the latter are lowercase and sorted)
	 */
	private static boolean containsAllNames(String[] parameterNames,String[] nameList ) {
		// Shortcut: more names asked for than candidates present.
		if(nameList.length>parameterNames.length)
			return false;
		for(int i=0;i<nameList.length;i++)
		{
			String name=nameList[i].toLowerCase();
			// binarySearch needs parameterNames sorted in natural order, which is why the caller
			// lowercases and sorts first; a negative index means the name is missing.
			int index=Arrays.binarySearch(parameterNames,name);
			if(index<0)
				return false;
		}
		return true;
	}

	/**
	 * Try to find the group name whose parameters contain all the given parameter names;
	 * a single name is returned as is, otherwise the ALL group is used when no group matches.
	 */
	public static String findParameterGroupName(Renderer renderer,String[] parameterNames,ModelDefinition model) {
		// Precondition: at least one name is needed.
		if(parameterNames.length==0)
		{
			throw new RuntimeException("ParameterGroup : No parameter names");
		}
		if(parameterNames.length==1)
		{
			// A single name is returned without checking it; getParameterNames and createEditor
			// then treat it as an exact parameter name.
			return parameterNames[0];
		}
		// Groups are tried in createGroupHolders order, so for a polygon path "Path.Line" is
		// checked before "Path.Fill" and the first group holding every name wins; names spread
		// over both groups fall back to ALL.
		ItemHolder[] choices=createGroupHolders(renderer,model);
		for(int i=0;i<choices.length;i++)
		{
			String groupName=(String)choices[i].getObject();
			String[] names=getParameterNames(renderer,groupName);
			for(int j=0;j<names.length;j++)
				names[j]=names[j].toLowerCase();
			Arrays.sort(names);
			if(containsAllNames(names,parameterNames))
			{
				return groupName;
			}
		}
		return ALL;
	}

	public static I_ModifierSetEditor createEditor(LegendEditorManager manager,Renderer renderer,ModifierSet modifierSet,String parameterGroup,boolean valueTypeEditing) {
		EditorContext context=manager.getModifierSetEditorContext();
		Component parentComponent=manager.getParentComponent();
		ParameterManager pm=renderer.getParameterManager();
		ParameterDescription pd=pm.find(parameterGroup);
		// Exact parameter name: a single-parameter editor with an empty prefix and an empty
		// parameter map.
		if(pd!=null)
		{
			EditorConfiguration configuration=new EditorConfiguration(renderer,"",new HashMap(),parentComponent);
			return ModifierSetEditorFactory.createSingleEditor(parameterGroup,context,configuration,modifierSet);
		}
		HashMap parametersList=new HashMap();
		// For ALL the map gets no group entries; otherwise it holds "_DEFAULT_" as FALSE and each
		// group parameter as TRUE before the value-type flag is added.
		if(!parameterGroup.equals(ALL))
		{
			String[] names=getParameterNames(renderer,parameterGroup);
			parametersList.put("_DEFAULT_",Boolean.FALSE);
			for(int i=0;i<names.length;i++)
			{
				String pn=names[i];
				parametersList.put(pn,Boolean.TRUE);
			}
		}
		EditorUtil.setValueTypeEditing(parametersList,valueTypeEditing);

		String editorName=RendererEditorFactory.getEditorName(manager.getModelDefinition());
		// Without an editor name for the model there is no fallback, so this fails hard.
		if(editorName==null)
		{
			throw new RuntimeException("ParameterGroup : No editor for rendering of model "+manager.getModelDefinition());
		}
		String editorPrefix=RendererEditorFactory.getEditorParameterPrefix(manager.getModelDefinition());
		EditorConfiguration configuration=new EditorConfiguration(renderer,editorPrefix,parametersList,parentComponent);
		return ModifierSetEditorFactory.createRendererEditor(editorName,context,configuration,modifierSet);
	}

	/**
	 * Labels start with the localized "Group:" text; renderers that are neither point nor path
	 * renderers get an empty array.
	 */
	private static ItemHolder[] createGroupHolders(Renderer renderer,ModelDefinition modelDefinition) {
		ArrayList list=new ArrayList();
		final String formatter="datasetproperties.legend.classification.parameters.group";
		String key="Group:";
		key=Settings.getLanguage(formatter,key);
		if(renderer instanceof PointRenderer)
		{
			list.add(new ItemHolder("Point.Symbol",key+" Symbol"));
		}
		else if(renderer instanceof PathRenderer)
		{
			// spatial geometry 2: polygons, which also have a fill
			if(modelDefinition.getSpatialGeometry()==2)
			{
				list.add(new ItemHolder("Path.Line",key+" Line"));
				list.add(new ItemHolder("Path.Fill",key+" Fill"));
			}
			else
			{
				list.add(new ItemHolder("Path.Line",key+" Line"));
			}
		}
		return (ItemHolder[])list.toArray(new ItemHolder[0]);
	}

	private static ItemHolder[] createParameterHolders(Renderer renderer,ModelDefinition modelDefinition) {
		ArrayList list=new ArrayList();
		final String formatter="datasetproperties.legend.classification.parameters.single";
		String key="Parameter:";
		key=Settings.getLanguage(formatter,key);
		// The empty defaults keep styles and prefixes the same length for collectParameterNames on
		// every branch.
		RenderStyle[] styles=new RenderStyle[0];
		String[] prefixes=new String[0];
		if(renderer instanceof PathRenderer)
		{
			if(modelDefinition.getSpatialGeometry()==2)
			{
				styles=new RenderStyle[] {new BasicStyle(),new LineStyle(),new FillStyle(),new SymbolStyle(),new SymbolRepetitionStyle()};
				prefixes=new String[] {"","Outline.","Fill.","Symbol.","SymbolRepetition."};
			}
			else
			{
				styles=new RenderStyle[] {new BasicStyle(),new LineStyle(),new SymbolStyle(),new SymbolRepetitionStyle()};
				prefixes=new String[] {"","Outline.","Symbol.","SymbolRepetition."};
			}
		}
		else if(renderer instanceof ImageRenderer)
		{
			// Image renderers offer only this one fixed parameter and skip style collection.
			String name="Image.ThematicColor";
			list.add(new ItemHolder(name,key+" "+name));
			return (ItemHolder[])list.toArray(new ItemHolder[0]);
		}
		else
		{
			// Other renderers supply their own styles and prefixes, read by index up to
			// getStyleCount.
			styles=new RenderStyle[renderer.getStyleCount()];
			for(int i=0;i<styles.length;i++)
				styles[i]=renderer.getStyle(i);
			prefixes=new String[styles.length];
			for(int i=0;i<prefixes.length;i++)
				prefixes[i]=renderer.getStyleParameterNamePrefix(i);
		}
		String[] names=collectParameterNames(styles,prefixes);
		for(int i=0;i<names.length;i++)
		{
			String name=names[i];
			list.add(new ItemHolder(name,key+" "+name));
		}
		return (ItemHolder[])list.toArray(new ItemHolder[0]);
	}

	/**
	 * ALL comes first but is left out for image renderers; group entries come before single
	 * parameters, so a selection list shows broad choices first.
	 */
	public static ItemHolder[] listParameterGroups(Renderer renderer,ModelDefinition model) {
		ArrayList list=new ArrayList();
		if(!(renderer instanceof ImageRenderer))
		{
			final String formatter="datasetproperties.legend.classification.parameters.all";
			String key="All parameters";
			key=Settings.getLanguage(formatter,key);
			list.add(new ItemHolder(ALL,key));
		}
		ItemHolder[] holders=createGroupHolders(renderer,model);
		for(int i=0;i<holders.length;i++)
			list.add(holders[i]);
		holders=createParameterHolders(renderer,model);
		for(int i=0;i<holders.length;i++)
			list.add(holders[i]);
		return (ItemHolder[])list.toArray(new ItemHolder[0]);
	}
}
