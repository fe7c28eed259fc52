package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.filter.ext.AttributeRestriction;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeValue;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetStructureChanges;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

/**
 * Links the library, name, orientation and size render modifiers of a dataset's legend to
 * attributes. Attributes and modifiers are created where they are missing.
 */
public class SymbolPreparation {
    
    public static final String MODULE="DatasetSymbolPreparation";
    private String libraryParam="Symbol.Library";
    private String nameParam="Symbol.Name";
    private String orientationParam="Symbol.Orientation";
    private String sizeParam="Symbol.Size";
    private String defaultSymbolName;
    private double defaultSize;
    private double defaultOrientation;
    private DataSetEditor editor;

    public SymbolPreparation(DataSetEditor editor) {
        this.editor=editor;
    }

    
    /**
     *Create all the necessary attributes for a symbol to be assigned to a dataset object.
     *@param new_library The library from which the symbol will be chosen. Defines all the available symbols.
     *@param new_dataset The dataset to alter
     *@param new_model The model to alter
     *@param attribute_set Attribute set to place the attributes in. Created automatically if it is null.
     *@param alter_mode The alter mode. 10 creates the attributes, any other mode uses the given links.
     *@param selection_values Link to attributes (attribute set and the attribute where the name is stored).
     *@param orientation_values Link to attributes (attribute set and the attribute where the orientation is stored).
     *@param size_values Link to attributes (attribute set and the attribute where the size is stored).
     *@param size_type The type of size.
     *@param size_unit The size unit.
     *@param orientation_unit The orientation unit.
    */
    public boolean prepare(SymbolLibrary new_library,I_DataSet new_dataset,ModelDefinition new_model,AttributeSetDefinition attribute_set,
            int alter_mode,Object[] selection_values,Object[] orientation_values,Object[] size_values,String size_type,String size_unit,String orientation_unit)
            throws Exception {
        // Nothing sets update_type, so prepare always returns false.
        boolean update_type=false;
        AttributeSetDefinition a_sel=null;
        AttributeDefinition sel=null;
        AttributeSetDefinition a_ori=null;
        AttributeDefinition ori=null;
        AttributeSetDefinition a_siz=null;
        AttributeDefinition siz=null;
        // The first symbol name becomes the default for a newly created name modifier, so the
        // library needs at least one symbol.
        defaultSymbolName=new_library.getSymbolNames()[0];
        defaultSize=12;
        defaultOrientation=0;
        
        // Mode 10 uses the given attribute set or creates one. It then finds or adds Name (type
        // 8), Orientation and Size (type 7), all in that same set.
        if(alter_mode==10){
            //Check for attribute set
            if(attribute_set!=null){    //An attribute set was provided
                //Set the attribute set to 'Attribute Set Type' mode
                if(!attribute_set.getShouldHaveAttributeSets()){
                    DataSetEditor setEditor=editor;
                    AttributeSetDefinition setDefinition=attribute_set;
                    ModelDefinition model=new_model;
                    I_DataSet dataSet=new_dataset;
                    setDefinition.setShouldHaveAttributeSets(true);
                            DataSetStructureChanges c=new DataSetStructureChanges(setEditor,dataSet);
                            c.updateAttributeSet(model.getId(),setDefinition.getName(),setDefinition);
                }
                a_sel=attribute_set;
            }else{
                //Make a new attribute set
                a_sel=makeAttributeSet(new_dataset,new_model,editor);
            }

            //Check for name or create name attribute
            sel=makeAttribute(new_dataset,a_sel,new_model,editor,8,"Name");

            //Check for orientation or create it
            a_ori=a_sel;
            ori=makeAttribute(new_dataset, a_ori, new_model, editor, 7,"Orientation");
            
            //Check for size or create it
            a_siz=a_sel;
            siz=makeAttribute(new_dataset, a_siz, new_model, editor, 7,"Size");
        }else{
            // Other modes expect each array as {attribute set, attribute}. A null array leaves
            // that modifier untouched.
            if(selection_values!=null){
                a_sel=(AttributeSetDefinition) selection_values[0];
                sel=(AttributeDefinition) selection_values[1];
            }
            if(orientation_values!=null){
                a_ori=(AttributeSetDefinition) orientation_values[0];
                ori=(AttributeDefinition) orientation_values[1];
            }
            if(size_values!=null){
                a_siz=(AttributeSetDefinition) size_values[0];
                siz=(AttributeDefinition) size_values[1];
            }
        }

        //Get the legend and setup and modifiers
        Legend leg=new_dataset.getLegend();
        // The legend must already hold a setup for this model.
        LegendSetup setup=leg.getForModel(new_model.getId());
        Modifier mod_lib=setup.getModifierSet().find(libraryParam, null);
        Modifier mod_sel=setup.getModifierSet().find(nameParam, null);
        Modifier mod_ori=setup.getModifierSet().find(orientationParam, null);
        Modifier mod_siz=setup.getModifierSet().find(sizeParam, null);

        //Assign the library to the library modifier
        if(mod_lib!=null){
            mod_lib.setDefaultValue(setup.getRenderer().getParameterManager().get(libraryParam),new_library.getName());
            if(mod_lib.getAttributeQuery()!=null)
                Message.printWarning(MODULE, "Library modifier contains attribute query!!!");
        }else{
            mod_lib=Modifier.createStringModifier(setup.getRenderer().getParameterManager(), libraryParam, new_library.getName());
            setup.getModifierSet().add(mod_lib);
        }

        //Assign the attribute connector to this modifier if availabe
        if(sel!=null){
            if(mod_sel!=null && mod_sel.getAttributeQuery()!=null)
                Message.printWarning(MODULE, "Choice : Replacing existing direct link.");
            AttributeQuery att_sel=AttributeQuery.create(a_sel.getName(), sel.getName());
            if(mod_sel==null){
                mod_sel=Modifier.createStringModifier(setup.getRenderer().getParameterManager(), nameParam, defaultSymbolName);
                setup.getModifierSet().add(mod_sel);
            }
            mod_sel.setAttributeQuery(att_sel);
            Message.print(MODULE, "Choice modifier linked.");
            //Set the initial value of empty names
            String v=(String)mod_sel.getDefaultPValue(setup.getRenderer().getParameterManager().find(nameParam));
            Message.print(MODULE, "Initializing symbol name to '"+defaultSymbolName+"'");
            AttributeRestriction ar=new AttributeRestriction(a_sel.getName(),sel.getName(),"IN",new String[]{null,""});
            UpdateAttributeValue vs=new UpdateAttributeValue(new_model.getId(),a_sel.getName(),sel.getName(),v,ar);
            new_dataset.change(new DataSetChangeList(vs),false);

        }

        //Assign the attribute to this orientation modifier if available
        if(ori!=null){
            if(mod_ori!=null && mod_ori.getAttributeQuery()!=null)
                Message.printWarning(MODULE, "Orientation : Replacing existing direct link.");
            AttributeQuery att_ori=AttributeQuery.create(a_ori.getName(), ori.getName());
            if(mod_ori==null){
                // A new orientation modifier starts as ABSOLUTE RAD 0.0. Its unit is then replaced
                // by orientation_unit.
                mod_ori=Modifier.createDoubleModifier(setup.getRenderer().getParameterManager(), orientationParam, "ABSOLUTE", "RAD", 0.0);
                setup.getModifierSet().add(mod_ori);
            }
            mod_ori.setValueUnit(orientation_unit);
            mod_ori.setAttributeQuery(att_ori);
            Message.print(MODULE, "Orientation modifier linked.");
        }

        //Assign the attribute to this size modifier if available
        if(siz!=null){
            if(mod_siz!=null && mod_siz.getAttributeQuery()!=null)
                Message.printWarning(MODULE, "Size : Replacing existing direct link.");
            AttributeQuery att_siz=AttributeQuery.create(a_siz.getName(),siz.getName());

            //Create the modifier if nessacary
            if(mod_siz==null){
                // A new size modifier defaults to 12. Its type and unit are then always replaced
                // by the caller's values.
                mod_siz=Modifier.createDoubleModifier(setup.getRenderer().getParameterManager(), sizeParam, "SCALED", "SYSTEM", defaultSize);
                setup.getModifierSet().add(mod_siz);
            }
            
            mod_siz.setValueType(size_type);
            mod_siz.setValueUnit(size_unit);
            mod_siz.setAttributeQuery(att_siz);
            Message.print(MODULE, "Size modifier linked.");

            //Set the initial value of zero sizes
            Double v=(Double)mod_siz.getDefaultPValue(setup.getRenderer().getParameterManager().find(sizeParam));
            Message.print(MODULE, "Initializing symbol size to '"+mod_siz+"'");
            AttributeRestriction ar=new AttributeRestriction(a_siz.getName(),siz.getName(),"IN",new Double[]{0.0});

            UpdateAttributeValue vs=new UpdateAttributeValue(new_model.getId(),a_siz.getName(),siz.getName(),v,ar);
            new_dataset.change(new DataSetChangeList(vs),false);
            
        }

        //Mark the renderer as changed
        new_dataset.setLegend(leg);
        return update_type;

    }


    /**
     *Generate an attribute set to be used to store symbol data.
     */
    public static AttributeSetDefinition makeAttributeSet(I_DataSet dset,ModelDefinition model,DataSetEditor editor)
            throws Exception{
        ModelDefinition modelDefinition=model;
        long max_id=0;
        for(int i=0;i<modelDefinition.getAttributeSetCount();i++){
            AttributeSetDefinition existing=modelDefinition.getAttributeSet(i);
            if(existing.getId()>max_id)
                max_id=existing.getId();
        }
        long id=max_id+1;
        String name="AttributeSet "+id;
        AttributeSetDefinition attributeSet=new AttributeSetDefinition(id, name);
        attributeSet.setShouldHaveAttributeSets(true);
        DataSetStructureChanges c=new DataSetStructureChanges(editor,dset);
        c.addAttributeSet(model.getId(),attributeSet);
        return attributeSet;
    }


    /**
     *Generate an attribute if not already exists in the given attribute set.
     */
    public static AttributeDefinition makeAttribute(I_DataSet dset,AttributeSetDefinition attributeSet,
            ModelDefinition model,DataSetEditor editor,int attribute_type,String prefix) throws Exception {
        if(attributeSet.find(prefix)!=null)
            return attributeSet.find(prefix);
        else{
            AttributeDefinition attr=new AttributeDefinition(prefix,null,attribute_type,null);
            DataSetStructureChanges c=new DataSetStructureChanges(editor,dset);
            c.addAttribute(model.getId(),attributeSet.getName(),attributeSet.size(),attr);
            return attr;
        }
    }

    /**
     *Save the current legend as a default legend to the dataset.
     *Only valid for local files!
     */
    public static void saveLegendAsDefault(I_DataSet dset) throws Exception {
        String dsName=dset.getDataSetName();
        String legName=Files.replaceExtension(dsName, "olg");
        LegendStore.writeLegend(legName,"Default Legend", dset.getLegend(), false);
    }

}
