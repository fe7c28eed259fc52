/*
 * Sets up a dataset's legend so that its objects are drawn as symbols whose name, orientation and
 * size are read from attributes. prepare finds or appends the Name, Orientation and Size
 * attributes through findOrAddAttribute. linkSymbolModifiers then binds the legend's symbol
 * modifiers to those attributes through attribute queries and adds fixed color, transparency,
 * stretch and resolution modifiers. getSymbolLegend applies the same wiring to a new standalone
 * legend, and getAttributeDefinitions returns matching definitions. The static names below are
 * shared by all these paths, so each query names an attribute that was actually added.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetStructureChanges;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Prepares a dataset for symbols.
 *
 */
public class SymbolPreparation {
	
	public static final String MODULE = "SymbolPreparation";
	
	/**
	 * Attribute names used both for the added attribute definitions and for the attribute queries
	 * built in linkSymbolModifiers, so the two stay in step.
	 */
	private static String nameAttribute = "Name";
	private static String orientationAttribute = "Orientation";
	private static String sizeAttribute = "Size";

	/**
	 * Renderer parameter names looked up in the legend setup's modifier set and parameter manager.
	 */
	private static String libraryParameter = "Symbol.Library";
	private static String symbolNameParameter = "Symbol.Name";
	private static String orientationParameter = "Symbol.Orientation";
	private static String sizeParameter = "Symbol.Size";
	
	public static void prepare(DataSetEditor editorComponent, String symbolName, String libraryName,  
	        I_DataSet dataSet, ModelDefinition modelDef, AttributeSetDefinition attributeSetDef, 
	        String valueType, String valueUnit, String orientationUnit) 
	throws Exception {
	    
		// Name uses type code 8, the same code ValueList passes when it converts labels to String;
		// Orientation and Size both use type code 7.
		AttributeDefinition nameAtt = findOrAddAttribute(dataSet, attributeSetDef, modelDef, editorComponent, 
				8, nameAttribute);

    	AttributeDefinition orientAtt = findOrAddAttribute(dataSet, attributeSetDef, modelDef, editorComponent, 
    			7, orientationAttribute);

    	AttributeDefinition sizeAtt = findOrAddAttribute(dataSet, attributeSetDef, modelDef, editorComponent, 
    			7, sizeAttribute);
    	
    	// setup is taken from l, so the modifiers linked into setup are already part of l when l
    	// is handed back to the dataset below.
    	Legend l = dataSet.getLegend();
    	LegendSetup setup = l.getForModel(modelDef.getId());
    	linkSymbolModifiers(setup, symbolName, libraryName, nameAtt, orientAtt, sizeAtt, valueType, valueUnit, orientationUnit);
    	dataSet.setLegend(l);
	}

    public static void prepare(DataSetEditor editorComponent, SymbolLibrary library, 
            I_DataSet dataSet, ModelDefinition modelDef, AttributeSetDefinition attributeSetDef, 
            String valueType, String valueUnit, String orientationUnit) 
	throws Exception {
		// Uses the library's first symbol as the default symbol name, falling back to
		// "square_full" when the library lists no symbols.
		String symbolName;
		if (library.getSymbolNames().length == 0) {
			symbolName = "square_full";
		} else {
			symbolName = library.getSymbolNames()[0];
		}
		String libraryName = library.getName();
		prepare(editorComponent, symbolName, libraryName, 
		        dataSet, modelDef, attributeSetDef, valueType, valueUnit, orientationUnit);
	}
    
    public static Legend getSymbolLegend(String name, SymbolLibrary library) {
		if (library == null) {
			return null;
		}
		String symbolName;
		if (library.getSymbolNames().length == 0) {
			symbolName = "square_full";
		} else {
			symbolName = library.getSymbolNames()[0];
		}

    	String libraryName = library.getName();

    	// Builds a legend that belongs to no dataset: a fresh description, a single default setup
    	// for a 3D model definition with id 1, and attribute definitions that are never added
    	// anywhere.
    	DataSetDescription desc = new DataSetDescription(name);
    	
    	Legend l = new Legend("Default Legend", false, new LegendSetup[0]);
    	CoordinateModel model = CoordinateModel.CM_3D;
    	LegendSetup setup = LegendSetup.createDefault(desc, 
    			new ModelDefinition(1L, "Model", model, 1, 0));
        l.add(setup);

    	AttributeDefinition nameAtt = new AttributeDefinition(nameAttribute, null, 8, null);
    	AttributeDefinition orientAtt = new AttributeDefinition(orientationAttribute, null, 7, null);
    	AttributeDefinition sizeAtt = new AttributeDefinition(sizeAttribute, null, 7, null);
    	// Fixed units are used here instead of caller-supplied ones: size is "UNSCALED" in "POINT"
    	// and orientation is in "DEG".
    	linkSymbolModifiers(setup, symbolName, libraryName, 
    			nameAtt, orientAtt, sizeAtt, "UNSCALED", "POINT", "DEG");
    	return l;
    }

    private static void linkSymbolModifiers(LegendSetup setup, String symbolName, String libraryName,
    		AttributeDefinition nameAtt, AttributeDefinition orientAtt, AttributeDefinition sizeAtt,
    		String valueType, String valueUnit, String orientationUnit) {
    	// Null names fall back to "square_full" and "DefaultSymbols", so every modifier created
    	// below gets a non-null default.
    	if (symbolName == null) {
    		symbolName = "square_full";
    	}
    	if (libraryName == null) {
    		libraryName = "DefaultSymbols";
    	}
    	Modifier libraryMod = setup.getModifierSet().find(libraryParameter, null);
    	Modifier nameMod = setup.getModifierSet().find(symbolNameParameter, null);
    	Modifier orientationMod = setup.getModifierSet().find(orientationParameter, null);
    	Modifier sizeMod = setup.getModifierSet().find(sizeParameter, null);
    	// An existing library modifier only has its default value replaced, and any attribute
    	// query it carries is kept and reported. Otherwise a new string modifier is added with the
    	// library name as its value.
    	if (libraryMod != null) {
    		libraryMod.setDefaultValue(setup.getRenderer().getParameterManager().get(libraryParameter), libraryName);
	    	if (libraryMod.getAttributeQuery() != null) {
	    		Message.printWarning(MODULE, "Library modifier contains attribute query!!!");
	    	}
    	} else {
	    	Modifier libraryModifier = Modifier.createStringModifier(
	    			setup.getRenderer().getParameterManager(), 
	    			libraryParameter, libraryName);
	    	setup.getModifierSet().add(libraryModifier);
    	}
    	if (nameAtt != null) {
	    	// Any existing attribute query on the name modifier is overwritten by the one below.
	    	// symbolName is used only when the modifier has to be created; an existing name
	    	// modifier keeps its own default.
	    	if (nameMod != null && nameMod.getAttributeQuery() != null) {
	    		Message.printWarning(MODULE, "Choice : Replacing existing direct link.");
	    	}
	    	AttributeQuery q = AttributeQuery.create("Attributes", nameAtt.getName());
	    	if (nameMod == null) {
	    		nameMod = Modifier.createStringModifier(setup.getRenderer().getParameterManager(), 
	    				symbolNameParameter, symbolName);
	    		setup.getModifierSet().add(nameMod);
	    	}
	    	nameMod.setAttributeQuery(q);
	    	Message.print(MODULE, "Choice modifier linked.");
    	}
    	if (orientAtt != null) {
	    	if (orientationMod != null && orientationMod.getAttributeQuery() != null) {
	    		Message.printWarning(MODULE, "Orientation : Replacing existing direct link.");
	    	}
	    	AttributeQuery q = AttributeQuery.create("Attributes", orientAtt.getName());
	    	// A new orientation modifier starts as "ABSOLUTE" in "RAD" with value 0.0, but its
	    	// unit is replaced right away by orientationUnit. An existing modifier also gets that
	    	// unit.
	    	if (orientationMod == null) {
	    		orientationMod = Modifier.createDoubleModifier(setup.getRenderer().getParameterManager(), 
	    				orientationParameter, "ABSOLUTE", "RAD", 0.0);
	    		setup.getModifierSet().add(orientationMod);
	    	}
	    	orientationMod.setValueUnit(orientationUnit);
	    	orientationMod.setAttributeQuery(q);
	    	Message.print(MODULE, "Orientation modifier linked.");
    	}
    	if (sizeAtt != null) {
	    	if (sizeMod != null && sizeMod.getAttributeQuery() != null) {
	    		Message.printWarning(MODULE, "Size : Replacing existing direct link.");
	    	}
	    	AttributeQuery q = AttributeQuery.create("Attributes", sizeAtt.getName());
	    	// A new size modifier starts as "SCALED", "SYSTEM", 12.0. Its value type and unit are
	    	// then overwritten with the caller's values, whether the modifier is new or existing.
	    	if (sizeMod == null) {
	    		sizeMod = Modifier.createDoubleModifier(setup.getRenderer().getParameterManager(), 
	    				sizeParameter, "SCALED", "SYSTEM", 12.0);
	    		setup.getModifierSet().add(sizeMod);
	    	}
	    	sizeMod.setValueType(valueType);
	    	sizeMod.setValueUnit(valueUnit);
	    	sizeMod.setAttributeQuery(q);
	    	Message.print(MODULE, "Size modifier linked.");
    	}
    	// These fixed appearance modifiers are added on each call without looking for existing
    	// ones, unlike the four parameter modifiers above.
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.FillColor"), Color.GREEN));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.OutlineColor"), Color.BLACK));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.Transparency"), 1.0));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.Visibility"), 1));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.StretchX"), 1.0));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.StretchY"), 1.0));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.OutlinePattern"), "SOLID"));
    	setup.getModifierSet().add(Modifier.create(setup.getRenderer().getParameterManager().find("Symbol.PixelResolution"), 1));
    }

    private static AttributeDefinition findOrAddAttribute(
            I_DataSet dataSet, AttributeSetDefinition asd,
    		ModelDefinition modDef, DataSetEditor editor, int type, String atName) throws Exception {
    	// An existing attribute is matched by name alone, and its type is not compared with the
    	// requested one.
    	if (asd.find(atName) != null) {
    		return asd.find(atName);
    	}
    	AttributeDefinition att = new AttributeDefinition(atName, null, type, null);
		DataSetStructureChanges changes = new DataSetStructureChanges(editor, dataSet);
		// The new attribute goes in at position asd.size(), after the set's current attributes,
		// and is applied to the dataset through DataSetStructureChanges.
		changes.addAttribute(modDef.getId(), asd.getName(), asd.size(), att);
    	return att;
    }

    /**
     * Returns new definitions with the same names and type codes that prepare adds, for callers
     * that create the attributes themselves.
     */
    public static AttributeDefinition[] getAttributeDefinitions() {
    	ArrayList<AttributeDefinition> atts = new ArrayList<AttributeDefinition>();
    	atts.add(new AttributeDefinition(nameAttribute, null, 8, null));
    	atts.add(new AttributeDefinition(orientationAttribute, null, 7, null));
    	atts.add(new AttributeDefinition(sizeAttribute, null, 7, null));
    	return atts.toArray(new AttributeDefinition[0]);
    }
}
