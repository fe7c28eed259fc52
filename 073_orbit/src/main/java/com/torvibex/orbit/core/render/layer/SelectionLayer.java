package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdComparator;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.TreeSet;

/**
  * This is a special Layer, whose usage is to highlight the selected objects of a dataset.
  * <p>
  * The objects are rendered with their model legend setup plus a highlight modifier set (and optional extra modifiers).
  */

public final class SelectionLayer extends AbstractLayer {
  public static final Color DEFAULT_COLOR = Color.blue;
  private String name;
  private Color selectionColor;
  private double selectionLineWidth;
  private String dataSetName;
  private ObjectReference[] selectedObjects;
  private ModifierSet extraModifiers;
  private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name","n","9",false);
  private static final DataPropertyDefinition selectionColorDefinition = new DataPropertyDefinition("SelectionColor","c","9",false);
  private static final DataPropertyDefinition lineWidthDefinition = new DataPropertyDefinition("SelectionLineWidth","w","7",false);
  private static final DataPropertyDefinition modifierSetDefinition = new DataPropertyDefinition("ModifierSet","e",ModifierSet.class.getName(),false);
  private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition("DataSetName","d","9",false);
  private static final DataPropertyDefinition selectedObjectsDefinition = new DataPropertyDefinition("Object","o",ObjectReference.class.getName(),true);
  private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
    nameDefinition,selectionColorDefinition,lineWidthDefinition,
    modifierSetDefinition,dataSetNameDefinition,selectedObjectsDefinition};  
  
  /**
    * Creates a SelectionLayer, which only has a default selection color.
    * <p>
    * The data set name is initialized to null.
    */
  public SelectionLayer() {
    this(null,DEFAULT_COLOR);
  }

  /**
    * Creates a SelectionLayer with a selection color.
    * <p>
    * The data set name is initialized to null.
    */
  public SelectionLayer(Color selectionColor) {
    this(null,selectionColor);
  }
  
  /**
   * Creates a SelectionLayer with a custom name and a selection color.
   * <p>
   * The data set name is initialized to null.
   */
  public SelectionLayer(String name, Color selectionColor) {
    this(name,selectionColor,0);
  }
  
  /**
    * Creates a SelectionLayer with a custom name, a selection color and a selection line width.
    * <p>
    * The data set name is initialized to null. A null color is replaced by the default color.
    *
    * @param name name to associate with.
    */
  public SelectionLayer(String name, Color selectionColor, double lineWidth) {
    // The constructors are the only place where a null color becomes DEFAULT_COLOR.
    if(selectionColor == null) {selectionColor = DEFAULT_COLOR;}
    this.name = name;
    this.selectionColor = selectionColor;
    this.selectionLineWidth = lineWidth;
  }
  
  public SelectionLayer(I_DataObjectInitializer initializer) throws Exception {
    initializer.setPropertyValues(this);
  }  
  
  // data object properties
  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    // This class's definitions are chained in front of the superclass definitions.
    return new DataPropertyDefinitionList(0,propertyDefinitions,null,super.getPropertyDefinitions());
  }

  public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
    // Definitions are matched by identity, so only these static instances are handled here. Any
    // other definition goes to the superclass.
    if(definition == nameDefinition) {
      setter.setString(name); return;
    }
    if(definition == selectionColorDefinition) {
      setter.setString(Colors.toString(selectionColor)); return;
    }
    if(definition == lineWidthDefinition) {
      setter.setDouble(selectionLineWidth); return;
    }
    if(definition == modifierSetDefinition) {
      setter.setObject(extraModifiers); return;
    }
    if(definition == dataSetNameDefinition) {
      setter.setString(dataSetName); return;
    }
    if(definition == selectedObjectsDefinition) {
      setter.setObjects(selectedObjects); return;
    }
    super.getPropertyValue(definition,setter);
  }
  
  public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
    if(definition == nameDefinition) {
      name = getter.getString(); return;
    }
    if(definition == selectionColorDefinition) {
      // No default color is substituted here.
      selectionColor = Colors.parseColor(getter.getString(),null); return;
    }
    if(definition == lineWidthDefinition) {
      selectionLineWidth = getter.getDouble(); return;
    }
    if(definition == modifierSetDefinition) {
      extraModifiers = (ModifierSet)(getter.getObject()); return;
    }
    if(definition == dataSetNameDefinition) {
      this.dataSetName = getter.getString(); return;
    }
    if(definition == selectedObjectsDefinition) {
      // The array is sized from the getter's count so that the typed copy holds every value.
      selectedObjects = Types.getTypedArray(getter.getObjects(),new ObjectReference[getter.getCount()]); return;
    }
    super.setPropertyValue(definition,getter);
  }
    
  // public methods
  
  /**
    * Gets the name of this selection layer.
    */
  public final String getName() {
    return name;
  }
  
  /**
    * Sets the name used to describe the layer.
    * 
    * @param name name to associate with.
    */
  public final void setName(String name) {
    this.name = name;
  }
  
  /**
    * Gets the color in which the selected object(s) will be drawn.
    */
  public final Color getSelectionColor() {
    return selectionColor;
  }
  
  /**
    * Sets the color used to select the object(s).
    */
  public final void setSelectionColor(Color color) {
    this.selectionColor = color;
  }
  
  /**
    * The line width of the selection modifier set.
    */
  public final double getSelectionLineWidth() {
    return selectionLineWidth;
  }
  
  /**
    * Sets the line width for the selection modifier set.
    */
  public final void setSelectionLineWidth(double width) {
    selectionLineWidth = width; 
  }

  /**
    * Gets the objects of the dataset that must be highlighted (may be null).
    */
  public final ObjectReference[] getSelectedObjects() {
    return selectedObjects;
  }

  /**
    * Selects object(s) of a dataset.
    * 
    * @param dataSetName name of the dataset the object belongs to.
    * @param objects objects of the dataset to be selected (can be null/empty to remove the selection).
    */
  public final void setSelectedObjects(String dataSetName, ObjectReference[] objects) {
    // The dataset name and the objects are replaced together. Passing null or an empty array
    // clears the selection.
    this.dataSetName = dataSetName;
    this.selectedObjects = objects;
  }

  /**
    * Gets the modifier set that is applied aside from the selection modifiers (may be null).
    */
  public final ModifierSet getExtraModifiers() {
    return extraModifiers;
  }
  
  /**
    * Sets the modifier set that is used to render the selected objects aside from the selection modifiers.
    */
  public final void setExtraModifiers(ModifierSet extraModifiers) {
    this.extraModifiers = extraModifiers;
  }
  
   // internal methods of Layer
  
  public final Layer copy() {
    SelectionLayer layer = new SelectionLayer();
    super.copyTo(layer);
    layer.name = name;
    layer.selectionColor = this.selectionColor;
    layer.selectionLineWidth = this.selectionLineWidth;
    // The extra modifiers are copied so that changes to the copy's modifier set do not reach this
    // layer. When no extra modifiers are set, the copy gets none either.
    layer.extraModifiers = (extraModifiers == null ? null : (extraModifiers.copy()));
    layer.dataSetName = dataSetName;
    if(this.selectedObjects != null) {
      // Cloning the array lets either layer replace entries independently. The ObjectReference
      // elements themselves stay shared.
      layer.selectedObjects = (this.selectedObjects.clone());
    }
    return layer;
  }
      
  public final Layer changeDataSetName(String dataSetName) {
    // This returns a new layer and leaves this one unchanged. The selected references keep their
    // own dataset names.
    SelectionLayer layer = (SelectionLayer)(this.copy());
    layer.dataSetName = dataSetName;
    return layer;
  }
  
  /**
    * This layer has no cosmetic effect.
    */
  public final boolean isCosmetic() {return false;}
  
  public final String getDataSetName() {
    return this.dataSetName;
  }
  
  /**
    * The objects must be set using setSelectedObjects().
    */
  public final boolean isSelectable() {
    return false;
  }
  
  /**
    * Builds the highlighting modifier set.
    */
  private ModifierSet createHighlightModifierSet(LegendSetup legend) {
    // A null selection color means no highlight set, and callers then skip it. Only the
    // constructor substitutes the default color. The setter and the property path can leave the
    // color null.
    if(selectionColor == null) {return null;}
    return legend.createHighlightModifierSet(selectionColor,selectionLineWidth);
  }
  
  public final void prepareForCheckingVisibility(RenderManager manager) {
    try {
      // Every setup of the dataset's legend is prepared, not only those of selected models. Any
      // failure, such as an unknown dataset name, is logged instead of thrown.
      Legend legend = manager.getDataSetManager().getDataSet(this.dataSetName).getLegend();      
      for(int index=0; index<legend.size(); index++) {
        LegendSetup setup = legend.get(index);
        setup.prepareForRendering(manager);
        ModifierSet highlightSet = createHighlightModifierSet(setup);
        if(highlightSet != null) {
          setup.prepareForModifierSet(highlightSet,manager);
        }
        if(this.extraModifiers != null) {
          setup.prepareForModifierSet(this.extraModifiers,manager);
        }
      }
    }
    catch(Exception e) {
      Message.printError("SelectionLayer",e,"Error while preparing for visibility check of dataset '"+this.dataSetName+"'");
    }
  }
  
  public final boolean isVisibleDataSet(RenderManager manager, DataSet dataset) {
    // A null selection counts as empty, so nothing is visible. The match uses the layer's
    // dataSetName, not the dataset argument.
    int count = (selectedObjects == null ? 0 : selectedObjects.length);
    for(int i=0; i<count; i++) {
      ObjectReference selection = selectedObjects[i]; 
      if(dataSetName.equals(selection.getDataSetName())) {
        // the selected object belongs to this data set !
        return true;
      }
    }
    return false;
  }
  
  public final boolean isVisibleModel(RenderManager manager, DataSet dataset, ModelDefinition model) {
    int count = (selectedObjects == null ? 0 : selectedObjects.length);
    for(int i=0; i<count; i++) {
      ObjectReference selection = selectedObjects[i]; 
      // The model must match by id as well as the dataset name.
      if(dataSetName.equals(selection.getDataSetName()) && model.getId() == selection.getModelId()) {
        // the selected object belongs to this model !
        return true;
      }
    }
    return false;
  }
  
  public final boolean isVisible(RenderManager manager, DataSet dataset, ModelDefinition model, SpatialInformationObject obj, 
      SPath spath, SpatialBounds viewBounds) {
    int count = (selectedObjects == null ? 0 : selectedObjects.length);
    for(int i=0; i<count; i++) {
      ObjectReference selection = selectedObjects[i]; 
      // Here the dataset argument's name is compared. The object counts as visible only when it is
      // selected and its rendering overlaps viewBounds.
      if(dataset.getDataSetName().equals(selection.getDataSetName()) && model.getId() == selection.getModelId() 
          && Numbers.equalsLong(obj.getObjectId(),selection.getObjectId())) {
        // the object is selected; now check that its rendering overlaps the given bounds.
        try {
          Legend legend = dataset.getLegend();
          LegendSetup modelLegend = legend.getForModel(model.getId());
          return modelLegend.hasRenderOverlap(manager,dataset,model,obj,spath,viewBounds);
        }
        catch(Exception e) {
          // A failed overlap check counts as not visible.
          Message.printError("SelectionLayer",e,"Error while checking visibility");
          return false;
        }
      }
    }
    // the object is not selected
    return false;
  }
  
  public final Layer render(RenderManager manager, ViewGraphics g) throws Exception {
    // Drawing covers every dataset named by the selected references, not just this layer's
    // dataSetName. Datasets that cannot be found are skipped.
    String[] dataSetNames = ObjectReference.getDataSets(selectedObjects);
    for(int i=0; i<dataSetNames.length; i++) {
      String dataSetName = dataSetNames[i];
      DataSet dataSet = manager.getDataSetManager().findDataSet(dataSetName);
      if(dataSet != null) {
        // The transform is set per dataset before preparing and drawing, so the following steps
        // for this dataset use its coordinates.
        manager.setCurrentCoordinateTransform(ViewTransform.createForDataSet2(getCoordinateTransform(),
            dataSet.getDataSetDescription(),manager.getViewDefinition().getCRS()));
        prepareForRendering(manager);
        Legend legend = dataSet.getLegend();
        long[] modelIds = ObjectReference.getModels(selectedObjects,dataSetName);
        for(int j=0; j<modelIds.length; j++) {
          // Interruption is checked before each model and after each object. The layer then
          // returns with only part of the selection drawn.
          if(manager.isInterrupted()) {return this;}
          long modelId = modelIds[j];
          ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
          if(modelDefinition != null) {
            LegendSetup modelLegend = legend.getForModel(modelId);
            if(modelLegend == null) {
              // model legend does not exist
              modelLegend = LegendFactory.createDefaultModelLegend(dataSet.getDataSetDescription(),modelDefinition);
            }
            // Preparation runs in the same order as in prepareForCheckingVisibility: the base
            // legend first, then the highlight set, then the extra modifiers.
            modelLegend.prepareForRendering(manager);
            ModifierSet highlightSet = createHighlightModifierSet(modelLegend);
            if(highlightSet != null) {
              modelLegend.prepareForModifierSet(highlightSet,manager);
            }
            if(extraModifiers != null) {
              modelLegend.prepareForModifierSet(extraModifiers,manager);
            }
            long[] objectIds = ObjectReference.getObjects(selectedObjects,dataSetName,modelId);
            DataSetGroup dataSetManager = manager.getDataSetManager();
            ViewDefinition viewDefinition = manager.getViewDefinition();
            // Objects that the comparator treats as equal are kept only once. Drawing then follows
            // the comparator's order, not the order of the selection.
            TreeSet found = new TreeSet(new ObjectIdComparator());
            // Ids are looked up in one of two ways. With 100 or more ids, the model is iterated
            // block by block under id, spatial and attribute restrictions. With fewer, the objects
            // are fetched directly and restricted only to the view. For example, 99 ids take the
            // direct fetch and 100 take the block iteration.
            if(objectIds.length >= 100) {
              // many objects: iterate over the model blocks with all restrictions
              ObjectIdRestriction idRestriction = new ObjectIdRestriction(objectIds);
              SpatialRestriction restriction = null;
              // The layer's own spatial restriction takes precedence, and the view is the
              // fallback. With neither set, the iteration is not restricted in space.
              if(this.getSpatialRestriction() != null) {restriction = this.getSpatialRestriction();}
              else if(viewDefinition != null) {restriction = new ViewRestriction(viewDefinition);}
              // The attribute restriction applies only on this block path. The direct fetch below
              // passes null instead.
              AttributeRestriction attributeRestriction = this.getAttributeRestriction();
              ModelIterator iterator = dataSetManager.getDataSet(dataSetName)
                  .getModel(modelId,idRestriction,restriction,attributeRestriction,true,true,null);
              if(iterator == null) {
                // A missing model is only reported, so the remaining models and datasets are still
                // drawn.
                Message.print("SelectionLayer","Unable to find model "+modelId+" of dataset '"+dataSetName+"'");
              }
              else {
                Model block;
                while((block = iterator.nextBlock()) != null) {
                  // Each block is filtered again against the selected ids before anything is
                  // collected.
                  SpatialInformationObject[] blockObjects = ObjectReference.getModelObjects(block,objectIds);
                  for(int k=0; k<blockObjects.length; k++) {
                    found.add(blockObjects[k]);
                  }
                }
                // The iterator is closed once every block has been consumed.
                iterator.close();
              }
            }
            else {
              // few objects: fetch them directly, restricted to the view
              ObjectIdRestriction idRestriction = new ObjectIdRestriction(objectIds);
              ViewRestriction restriction = null;
              if(viewDefinition != null) {restriction = new ViewRestriction(viewDefinition);}
              SpatialInformationObject[] fetched = dataSetManager.getDataSet(dataSetName)
                  .getObjects(modelId,idRestriction,restriction,null);
              for(int k=0; k<fetched.length; k++) {
                found.add(fetched[k]);
              }
            }
            SpatialInformationObject[] objects = (SpatialInformationObject[])found.toArray(new SpatialInformationObject[0]);
            for(int k=0; k<objects.length; k++) {
              // A failure on one object is logged, and the remaining objects are still drawn.
              try {
                modelLegend.render(manager,dataSet,modelDefinition,objects[k],g);
              }
              catch(Exception e) {Message.printError("SelectionLayer",e,"Error while rendering selected object");}
              if(manager.isInterrupted()) {return this;}
            }
          }
        }
      }
    }
    return this;
  }
  
  public final Layer renderDisplayBuffer(RenderManager manager, DisplayBuffer display) throws Exception {
    throw new RuntimeException("SelectionLayer : Not yet implemented");
  }
  
   /**
    * Adds the model attributes used by this layer to the given attribute list.
    */
  public final void addUsedAttributes(AttributeNameList list, DataSet dataset, ModelDefinition model) throws Exception {
    // Attributes are added only for models that have their own legend entry. The highlight set and
    // extra modifiers follow the same order used when rendering.
    Legend legend = dataset.getLegend();
    LegendSetup modelLegend = legend.getForModel(model.getId());
    if(modelLegend == null) {return;} // model legend does not exist
    modelLegend.addUsedModelAttributes(model,list);
    ModifierSet highlightSet = createHighlightModifierSet(modelLegend);
    if(highlightSet != null) {
      highlightSet.addUsedModelAttributes(model,list);
    }
    if(extraModifiers != null) {
      extraModifiers.addUsedModelAttributes(model,list);
    }
  }
  
  public final String toString() {
    StringBuffer buffer = new StringBuffer();
    int count = (this.selectedObjects == null ? 0 : this.selectedObjects.length);
    for(int i=0; i<count; i++) {
      if(i>0) {buffer.append(';');}  
      buffer.append(selectedObjects[i]);
    }
    return "[SelectionLayer:name='"+name+"',dataset='"+dataSetName+"',selectionColor="+selectionColor+",objects("+count+")="+buffer+"]";
  }
}
