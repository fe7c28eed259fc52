/*
 * Fills symbol name parameters with a randomly chosen symbol from the library named by the default
 * value of the Symbol.Library modifier in the model's modifier set. findEditableParameters
 * collects the target parameters. getValue resolves the library on every call, caches its symbol
 * names per library name and ignores the percentage, so the steps receive unrelated picks.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.orbitx.uif.util.RandomUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The symbol name is chosen randomly from all symbolnames of the used library.
 */
public class SymbolNameRangeEditor extends AbstractParameterRangeEditor{
	
	private JLabel label;
	/**
	 * Keyed by the name read from the modifier set. When that library cannot be found, the default
	 * library's names are stored under that same name and reused on later calls.
	 */
	private HashMap<String, String[]>symbolNamesByLibrary=new HashMap<String, String[]>();
	
	public SymbolNameRangeEditor(ClassificationUsePanel parent){
		super(parent);
		label=OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.auto.range.symbolname.label","Assign Random symbol names."));
	}

	/**
	 * @See AbstractParameterRangeEditor#findEditableParameters(String)
	 */
	public boolean findEditableParameters(String groupName){
		parameters=new ArrayList<String>();
		String[] parameterNames=ParameterGroup.getParameterNames(parent.getRenderer(),groupName);
		ParameterManager pm=parent.getRenderer().getParameterManager();
		
		for (int i=0;i<parameterNames.length;i++){
			ParameterDescription pd=pm.get(parameterNames[i]);					
			// Only the name suffix is checked, not the content type, so any parameter ending in
			// .Name qualifies, for example Symbol.Name.
			if (pd.getName().endsWith(".Name")){
				parameters.add(parameterNames[i]);
			}			
		}
		
		if (parameters.size()>0){
			return true;
		}else	{
			return false;
		}
	}
	
	/**
	 * @See I_ParameterRangeEditor#getTitle()
	 */
	public String getTitle() {
		return Settings.getLanguage("datasetproperties.legend.classification.auto.range.symbolname.name","Symbol Name");
	}

	/**
	 * This is just a label
	 * @See I_ParameterRangeEditor#getComponent()
	 */
	public JComponent getComponent() {
		return this.label;
	}

	/**
	 * @See I_ParameterRangeEditor#getValue(List, ParameterContentType, double)
	 */
	public Object getValue(List<Object> list, ParameterContentType type, double percentage) {
		//check the used symbol library
		ModifierSet set=parent.getParent().getManager().getModifierSet();	
		
		ParameterManager pm = parent.getRenderer().getParameterManager();
		// The library name is the default value of the Symbol.Library modifier, resolved against
		// that parameter's description. A null name yields an empty string as the value.
		String libraryName=(String) set.find("Symbol.Library", null).getDefaultPValue(pm.get("Symbol.Library"));
		if (libraryName==null){
			return "";
		}
		
		SymbolLibrary lib=null;
		try {
			lib = SymbolLibraryManager.findLibrary(libraryName).getLibrary();
		}
		catch (Exception e){
			Message.printWarning("SymbolNameRangeEditor", "Couldn't find symbolLibrary for model! Using default library..");
			try {
				lib=SymbolLibraryManager.getDefaultLibrary().getLibrary();
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException("Default symbol library not found!!");
			}
		}
		
		//grab the array
		if (symbolNamesByLibrary.get(libraryName)==null){
			symbolNamesByLibrary.put(libraryName, lib.getSymbolNames());
		}
		String[] symbolNames=symbolNamesByLibrary.get(libraryName);
		// One index is drawn over the whole array on each call, so different classes can receive
		// the same symbol.
		return symbolNames[RandomUtil.nextInt(symbolNames.length)];
		
	}

	/**
	 * @See I_ParameterRangeEditor#getParameterContentTypes()
	 */
	public ParameterContentType[] getParameterContentTypes() {
		return new ParameterContentType[]{ParameterContentType.STRING};
	}

	
}
