package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.transform.FilteredDataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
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
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.BulkRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * This class represents a data set in a view.  It uses a legend along with its
 * modifier set.
 */
public final class DataSetLayer extends AbstractLayer {

  /**
   * Properties are matched by reference: get/setPropertyValue compare definitions with ==, so
   * callers must pass these static instances and not equal copies.
   */
  private static final DataPropertyDefinition dataSetNameProperty =
      new DataPropertyDefinition(
      "DataSetName",
      "d",
      "9",
      false);

  private static final DataPropertyDefinition modifierSetProperty =
      new DataPropertyDefinition(
      "ModifierSet",
      "m",
      ModifierSet.class.getName(),
      false);

  /**
   * Only this class's own properties are listed here; inherited ones are chained in by
   * getPropertyDefinitions().
   */
  private static final DataPropertyDefinition[] propertyDefinitions = {
    dataSetNameProperty,
    modifierSetProperty,
  };

  // data set name
  private String dataSetName;

  // modifier set that uses the layer's legend
  private ModifierSet modifierSet;

  /**
   * Creates a new data set layer.
   * @param aDataSetName  data set name
   * @param aZModel       model defining height of objects or null to keep unchanged
   * @param aModifierSet  modifier set to use or NULL if not required
   */
  public DataSetLayer(String aDataSetName, ZModel aZModel,
                      ModifierSet aModifierSet) {
    dataSetName = aDataSetName;
    modifierSet = aModifierSet;
    // A null z model is passed on unchanged, which leaves object heights as they are.
    setZModel(aZModel);
  }

  /**
   * Creates a new data set layer.
   * @param aDataSetName  data set name
   * @param aModifierSet  modifier set to use or NULL if not required
   */
  public DataSetLayer(String aDataSetName, ModifierSet aModifierSet) {
    this(aDataSetName, null, aModifierSet);
  }

  /**
   * Creates a new data set layer.
   * Height of objects will be kept unchanged.
   * @param aDataSetName  data set name
   */
  public DataSetLayer(String aDataSetName) {
    this(aDataSetName, (ModifierSet) null);
  }

  /**
   * Creates a new data set layer using a given data set handle.
   * @param aDataSet      data set
   * @param aZModel       model defining height of objects or null to keep unchanged
   * @param aModifierSet  modifier set to use or NULL if not required
   */
  public DataSetLayer(I_DataSet aDataSet, ZModel aZModel,
                      ModifierSet aModifierSet) {
    this(aDataSet.getDataSetName(), aZModel, aModifierSet);
    // The name is taken from the handle before the handle is cached. A null handle therefore fails
    // with a NullPointerException before reaching this line.
    setDataSet(aDataSet);
  }

  /**
   * Creates a new data set layer using a given data set handle.
   * Height of objects will be kept unchanged.
   * @param aDataSet      data set
   * @param aModifierSet  modifier set to use or NULL if not required
   */
  public DataSetLayer(I_DataSet aDataSet, ModifierSet aModifierSet) {
    this(aDataSet.getDataSetName(), aModifierSet);
    setDataSet(aDataSet);
  }

  /**
   * Creates a new data set layer using a given data set handle.
   * Height of objects will be kept unchanged.
   * @param aDataSet      data set
   */
  public DataSetLayer(I_DataSet aDataSet) {
    this(aDataSet.getDataSetName());
    setDataSet(aDataSet);
  }

  /**
   * Creates a new data set layer from a data object initializer.
   * @param aDataInitializer data object initializer that uses this layer type
   */
  public DataSetLayer(I_DataObjectInitializer aDataInitializer)
      throws Exception {
    // All fields start out null and are filled only through setPropertyValue, so the initializer
    // decides which properties get values, including inherited ones.
    aDataInitializer.setPropertyValues(this);
  }

  /**
   * Returns the property definitions of this data object.
   * @return property definitions
   */
  @Override
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    // A new list is built on each call. The superclass definitions are chained so that inherited
    // properties stay reachable.
    return new DataPropertyDefinitionList(
        0,
        propertyDefinitions,
        null,
        super.getPropertyDefinitions());
  }

  /**
   * Returns the value of a property.
   * The returned object depends on the type of the property.
   * @param aPropertyDef  property definition
   * @param rValueSetter  value setter
   */
  @Override
  public final void getPropertyValue(DataPropertyDefinition aPropertyDef,
                                     I_PropertyValueSetter rValueSetter)
      throws PropertyNotFoundException {
    if (aPropertyDef == dataSetNameProperty) {
      rValueSetter.setString(dataSetName);
    } else if (aPropertyDef == modifierSetProperty) {
      rValueSetter.setObject(modifierSet);
    } else {
      super.getPropertyValue(aPropertyDef, rValueSetter);
    }
  }

  /**
   * Sets the value of a property.
   * The method must accept values returned by the getPropertyValue()
   * method.
   * @param aPropertyDef   property definition
   * @param aValueGetter   value getter
   */
  @Override
  public final void setPropertyValue(DataPropertyDefinition aPropertyDef,
                                     I_PropertyValueGetter aValueGetter)
      throws PropertyNotFoundException, InvalidPropertyValueException {
    if (aPropertyDef == dataSetNameProperty) {
      dataSetName = aValueGetter.getString();
    } else if (aPropertyDef == modifierSetProperty) {
      // The value must be a ModifierSet or null; any other object raises ClassCastException, not
      // InvalidPropertyValueException.
      modifierSet = (ModifierSet) aValueGetter.getObject();
    } else {
      super.setPropertyValue(aPropertyDef, aValueGetter);
    }
  }

  /**
   * Returns the modifier set that uses the layer's legend.
   * @return modifier set
   */
  public final ModifierSet getModifierSet() {
    return modifierSet;
  }

  /**
   * Sets the modifier set that uses the layer's legend.
   * @param aModifierSet modifier set
   */
  public final void setModifierSet(ModifierSet aModifierSet) {
    modifierSet = aModifierSet;
  }

  /**
   * Returns a copy of this layer.
   * @return a copy of this layer
   */
  @Override
  public final Layer copy() {
    ModifierSet aModifierSet = null;
    if (modifierSet != null) {
      // The modifier set is copied so the new layer can change it independently. The remaining
      // layer settings are transferred by copyTo().
      aModifierSet = modifierSet.copy();
    }
    DataSetLayer aLayer = new DataSetLayer(dataSetName, aModifierSet);
    super.copyTo(aLayer);
    return aLayer;
  }

  /**
   * Returns a new layer with the same modifier set but a different dataset name.
   * @param aDataSetName new data set name for the new layer
   */
  @Override
  public final Layer changeDataSetName(String aDataSetName) {
    // Unlike copy(), the new layer shares this modifier set instance and receives none of this
    // layer's other settings.
    return new DataSetLayer(aDataSetName, modifierSet);
  }

  /**
   * Returns TRUE if the operations of this layer do not change
   * the content of a view.
   * @return cosmetic flag
   */
  @Override
  public final boolean isCosmetic() {
    return false;
  }

  /**
   * Returns the name of the data set of this layer.
   * @return data set name
   */
  @Override
  public final String getDataSetName() {
    return dataSetName;
  }

  /**
   * Returns TRUE if individual objects can be selected.
   * @return selectable flag
   */
  @Override
  public final boolean isSelectable() {
    return true;
  }

  // ---------------------------------------------------------
  // Rendering methods
  // ---------------------------------------------------------

  /**
   * Prepare visibility checking.
   * @param rRenderManager       render manager
   */
  @Override
  public final void prepareForCheckingVisibility(RenderManager rRenderManager) {
    try {
      DataSet aDataSet =
          rRenderManager.getDataSetManager().getDataSet(dataSetName);

      // prepare layer setup legend for rendering
      Legend aLegend = aDataSet.getLegend();
      // If the data set has no legend, this line throws and the catch below only logs it.
      // Rendering instead falls back to a default legend.
      for (int i = 0; i < aLegend.size(); i++) {
        LegendSetup aLegendSetup = aLegend.get(i);
        aLegendSetup.prepareForRendering(rRenderManager);
        if (modifierSet != null) {
          aLegendSetup.prepareForModifierSet(modifierSet, rRenderManager);
        }
      }

      // initialize dynamic range map used to render the data set
      DynamicRangeMap aDynamicRangeMap = new DynamicRangeMap(aLegend, aDataSet);
      // The map is registered only when it has entries, and it is added to the manager rather than
      // replacing the current one as renderDataSet does.
      if (!aDynamicRangeMap.isEmpty()) {
        rRenderManager.addDynamicRangeMap(aDynamicRangeMap);
      }

      ObjectFilter aLayerObjectFilter = getObjectFilter();
      if (aLayerObjectFilter != null) {
        aLayerObjectFilter.initialize(rRenderManager.getDataSetManager());
      }
    } catch (Exception e) {
      // Failures are logged and swallowed, so later visibility checks run with whatever
      // preparation had completed.
      Message.printError(
          "DataSetLayer",
          e,
          "Error while preparing for visibility check of dataset '" +
          dataSetName + "'");
    }
  }

  /**
   * Returns TRUE if the given data set is visible when rendered with this layer.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @return TRUE to show the data set
   */
  @Override
  public final boolean isVisibleDataSet(RenderManager rRenderManager, DataSet aDataSet) {
    // Data sets are matched by exact name; a layer whose name is null matches no data set.
    return aDataSet.getDataSetName().equals(dataSetName);
  }

  /**
   * Returns TRUE if the given model of a data set is visible when rendered with this layer.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @return TRUE to show the data set
   */
  @Override
  public final boolean isVisibleModel(RenderManager rRenderManager, DataSet aDataSet,
                                      ModelDefinition aModelDef) {
    // Every model of a matching data set counts as visible; the model definition is not consulted.
    return isVisibleDataSet(rRenderManager, aDataSet);
  }

  /**
   * Returns TRUE if an object is really visible.
   * If an object is not visible, it is not necessary to render the object
   * because it does not influence the view at all.
   * This method checks all restrictions that are defined by the layer, by the model layout and
   * the object itself.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @param anObject             spatial object
   * @param aPath                symbol path of the object that is in use for rendering; or NULL
   * @param aPreliminaryBounds   preliminary bounds of the object for checking
   * @return TRUE if the object is visible
   */
  @Override
  public final boolean isVisible(RenderManager rRenderManager, DataSet aDataSet,
                                 ModelDefinition aModelDef,
                                 SpatialInformationObject anObject,
                                 SPath aPath,
                                 SpatialBounds aPreliminaryBounds) {
    try {
      // The checks run in this order: restrictions, layer filter, data set name, then the legend's
      // render overlap. The first one that fails ends the check.
      if (!checkRestrictions(aDataSet, aModelDef, anObject)) {
        return false;
      }

      ObjectFilter aLayerObjectFilter = getObjectFilter();
      if (aLayerObjectFilter != null) {
        Object aResult = aLayerObjectFilter.filterObject(aDataSet, aModelDef, anObject);
        // This is an identity test against Boolean.FALSE. Only that result hides the object; null
        // or any other value lets it pass.
        if (aResult == Boolean.FALSE) {
          return false;
        }
      }

      if (!isVisibleDataSet(rRenderManager, aDataSet)) {
        return false;
      }

      // NOTE: Scale limits of the legend are not checked here; they are checked when
      // rendering a data set

      // get object legend
      LegendSetup aLegendSetup =
          aDataSet.getLegend().getForModel(aModelDef.getId());
      // Unlike renderDataSet, no default legend is created here, so a model without a setup is
      // treated as invisible.
      if (aLegendSetup == null) {
        Message.printError(
            "DataSetLayer",
            "Legend setup of model " + aModelDef.getId() + " not found");
        return false;
      }

      return aLegendSetup.hasRenderOverlap(rRenderManager, aDataSet, aModelDef,
                                           anObject, aPath, aPreliminaryBounds);
    } catch (Exception e) {
      Message.printError(
          "DataSetLayer", e,
          "Error while checking visibility");
      // Any exception counts as not visible.
      return false;
    }
  }

  /**
   * Renders the data set.
   * @param rRenderManager   rendering context
   * @param rViewGraphics    graphics for rendering
   */
  private void renderDataSet(RenderManager rRenderManager,
                             ViewGraphics rViewGraphics)
      throws Exception {
    // get data set for rendering
    DataSet aDataSet =
        rRenderManager.getDataSetManager().findDataSet(dataSetName);
    // An unknown data set renders nothing and is not reported.
    if (aDataSet == null) return;
    DataSetDescription aDataSetDescription = aDataSet.getDataSetDescription();

    // get current view definition
    ViewDefinition aViewDefinition = rRenderManager.getViewDefinition();

    // check scale limits of the data set
    // NOTE: Do this step in the very beginning, in order to avoid unnecessary code being processed
    if (!aDataSetDescription.getScaleLimits().isVisible(aViewDefinition)) {
      Message.print(
          "DataSetLayer",
          "Dataset '" + dataSetName + "' is not visible because of scale " +
          "limits");
      return;
    }

    // add filter for viewing layer's object range
    ObjectFilter aLayerObjectFilter = getObjectFilter();
    if (aLayerObjectFilter != null) {
      aLayerObjectFilter.initialize(rRenderManager.getDataSetManager());
      // From here on the filtered wrapper is used, so the legend, model definitions and queries
      // all go through the layer filter. The filter is initialized on every render.
      aDataSet = new FilteredDataSet(aDataSet, aLayerObjectFilter);
    }

    // set view transform of rendering context (used to render dataset)
    CoordinateTransform aDSViewTransform =
        ViewTransform.createForDataSet2(
            getCoordinateTransform(),
            aDataSetDescription,
            aViewDefinition.getCRS());
    // The transform stays set on the render manager after this method returns, including on the
    // early returns below.
    rRenderManager.setCurrentCoordinateTransform(aDSViewTransform);

    // get legend of data set
    Legend aLegend = aDataSet.getLegend();
    if (aLegend == null) {
      // A data set without a legend is drawn with a default one instead of being skipped.
      aLegend = LegendFactory.createDefaultDataSetLegend(aDataSet);
    }

    // initialize dynamic range map
    DynamicRangeMap aDynamicRangeMap = new DynamicRangeMap(aLegend, aDataSet);
    // This replaces any dynamic range map previously set on the manager.
    rRenderManager.setDynamicRangeMap(aDynamicRangeMap);

    // get model data
    ModelDefinition[] aModelDefinitions = aDataSet.getModelDefinitions();
    if (aModelDefinitions == null) {
      // Null definitions are logged as an error, while an empty array just renders nothing.
      Message.printError(
          "DataSetLayer",
          "Unable to find data of dataset '" + dataSetName + "' for rendering");
      return;
    } else if (aModelDefinitions.length == 0) {
      return;
    }

    // render models in the order given by the legend
    aModelDefinitions = aLegend.sortModelDefinitions(aModelDefinitions);

    // get additional restrictions provided by the original layer
    ObjectIdRestriction anObjectIdRestriction = getObjectIdRestriction();
    SpatialRestriction aSpatialRestriction = getSpatialRestriction();
    AttributeRestriction aModelAttRestriction = getAttributeRestriction();

    // Without a layer restriction, the query is limited to the current view bounds, checked
    // against the data set description.
    if (aSpatialRestriction == null) {
      // set default spatial area to view bounds (in dataset coordinate system)
      aSpatialRestriction = new ViewRestriction(aViewDefinition);
      aSpatialRestriction =
          SpatialRestriction.checkQuerySpatialRestriction(aSpatialRestriction, aDataSetDescription);
    }

    prepareForRendering(rRenderManager);

    System.currentTimeMillis();
    for (ModelDefinition aModelDef : aModelDefinitions) {
      // get object legend
      LegendSetup aLegendSetup =
          aLegend.getForModel(aModelDef.getId());
      // A model without a setup is drawn with a default legend built from the data set description
      // and the model definition.
      if (aLegendSetup == null) {
        // use default legend for this object type
        aLegendSetup =
            LegendFactory.createDefaultModelLegend(aDataSetDescription,
                                                   aModelDef);
      }

      // check scale limits of legend
      if (ModelLayer.isOutOfScaleRange(aLegendSetup, aViewDefinition)) {
        Message.print(
            "DataSetLayer",
            "Model " + aModelDef.getId() + " of dataset '" + dataSetName +
            "' is not visible because of scale limits");
        continue;
      }

      AttributeNameList aUsedAttributeNames = new AttributeNameList();
      aLegendSetup.addUsedModelAttributes(aModelDef, aUsedAttributeNames);
      if (modifierSet != null) {
        modifierSet.addUsedModelAttributes(aModelDef, aUsedAttributeNames);
      }
      boolean needAttributeValues = aUsedAttributeNames.size() > 0;
      // An empty list becomes null and needAttributeValues is false, so the query does not request
      // attribute values.
      if (!needAttributeValues) {
        aUsedAttributeNames = null;
      }

      // Bulk renderers receive the layer itself instead of a query. The restrictions and the
      // attribute list computed above are not passed to them.
      if (aLegendSetup.getRenderer() instanceof BulkRenderer) {
        BulkRenderer aBulkRenderer =
            (BulkRenderer) aLegendSetup.getRenderer();
        aBulkRenderer.renderModel(
            rRenderManager,
            aDataSet,
            aModelDef,
            getZModel(),
            rViewGraphics,
            aLegendSetup,
            modifierSet,
            this);
      } else {
        // execute model query
        ModelIterator aModelIterator =
            aDataSet.getModel(
                aModelDef.getId(),
                anObjectIdRestriction,
                aSpatialRestriction,
                aModelAttRestriction,
                true,
                needAttributeValues,
                aUsedAttributeNames);
        // render the model using all objects and the legend
        ModelLayer.renderModelWithSetup(
            rRenderManager,
            aDataSet,
            aModelIterator,
            getZModel(),
            rViewGraphics,
            aLegendSetup,
            modifierSet,
            null,
            true);
        // The iterator is closed after each model, so at most one model query is open at a time.
        aModelIterator.close();
      }
    } // end for all model definitions of data set
    System.currentTimeMillis();

    if (aLayerObjectFilter != null) {
      // This releases the filter that was initialized above.
      aLayerObjectFilter.close();
    }
  }

  /**
   * Renders this layer.
   * @param rRenderManager  render manager
   * @param rViewGraphics   view graphics
   * @return this layer
   */
  @Override
  public final Layer render(RenderManager rRenderManager, ViewGraphics rViewGraphics)
      throws Exception {
    try {
      // Errors are logged and not rethrown, so the caller always gets this layer back.
      renderDataSet(rRenderManager, rViewGraphics);
    } catch (Exception e) {
      Message.printError("DataSetLayer", e,
                         "Error while rendering dataset '" + dataSetName + "'");
    }
    return this;
  }

  /**
   * Renders this layer to an extra display buffer.
   * The view definition and the view buffer in the render manager are replaced by
   * those of the target display buffer; a stereo buffer is rendered once for
   * each side.
   * @param rRenderManager  render manager
   * @param rDisplayBuffer  display buffer
   * @return this layer
   */
  @Override
  public final Layer renderDisplayBuffer(RenderManager rRenderManager,
                                         DisplayBuffer rDisplayBuffer)
      throws Exception {
    if (rDisplayBuffer instanceof DisplayBufferMono) {
      DisplayBufferMono aMonoDisplayBuffer = (DisplayBufferMono) rDisplayBuffer;
      // Each target gets its own render manager built from the buffer's view definition and view
      // buffer, and drawing goes only to that buffer.
      RenderManager aRenderManager =
          rRenderManager.replace(aMonoDisplayBuffer.getViewDefinition(),
                                 aMonoDisplayBuffer.getViewBuffer());
      ViewGraphics aViewGraphics = new ViewGraphics(aRenderManager.getViewBuffer());
      // Unlike render(), exceptions from renderDataSet propagate to the caller here.
      renderDataSet(aRenderManager, aViewGraphics);
      aViewGraphics.close();
    } else if (rDisplayBuffer instanceof DisplayBufferStereo) {
      DisplayBufferStereo aStereoDisplayBuffer = (DisplayBufferStereo) rDisplayBuffer;
      RenderManager aLeftRenderManager =
          rRenderManager.replace(aStereoDisplayBuffer.getLeftViewDefinition(),
                                 aStereoDisplayBuffer.getLeftViewBuffer());
      ViewGraphics anLeftViewGraphics = new ViewGraphics(aLeftRenderManager.getViewBuffer());
      // The left side is rendered and its graphics closed before the right side starts.
      renderDataSet(aLeftRenderManager, anLeftViewGraphics);
      anLeftViewGraphics.close();
      RenderManager aRightRenderManager =
          rRenderManager.replace(aStereoDisplayBuffer.getRightViewDefinition(),
                                 aStereoDisplayBuffer.getRightViewBuffer());
      ViewGraphics anRightViewGraphics = new ViewGraphics(aRightRenderManager.getViewBuffer());
      renderDataSet(aRightRenderManager, anRightViewGraphics);
      anRightViewGraphics.close();
    } else {
      // Only mono and stereo buffers are supported.
      throw new RuntimeException("DataSetLayer : Unknown display buffer type " + rDisplayBuffer);
    }
    return this;
  }

  /**
   * Adds a list of attribute names used for rendering into the given attribute name list.
   * The attributes used by the legend setup of the model and by the modifier set
   * are added; nothing is added if the model has no legend setup.
   * @param rUsedAttributeNames  resulting attribute name list
   * @param rDataSet             data set
   * @param rModelDef            model definition of the object
   */
  @Override
  public final void addUsedAttributes(AttributeNameList rUsedAttributeNames,
                                      DataSet rDataSet,
                                      ModelDefinition rModelDef)
      throws Exception {
    // get legend setup of current model
    LegendSetup aLegendSetup =
        rDataSet.getLegend().getForModel(rModelDef.getId());
    // Without a legend setup nothing is added, not even the modifier set's attributes.
    if (aLegendSetup == null) return;
    aLegendSetup.addUsedModelAttributes(rModelDef, rUsedAttributeNames);

    if (modifierSet != null) {
      modifierSet.addUsedModelAttributes(rModelDef, rUsedAttributeNames);
    }
  }

  /**
   * Returns a string representation of this object.
   * @return a string representation of this object
   */
  @Override
  public final String toString() {
    return "[DataSetLayer:dataset='" + dataSetName + "',modifierset=" + modifierSet + "]";
  }
}
