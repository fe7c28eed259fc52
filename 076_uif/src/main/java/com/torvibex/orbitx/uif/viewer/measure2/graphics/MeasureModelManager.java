package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbolReader;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawBoxUtil;
import com.torvibex.orbitx.uif.viewer.symbol3D.Symbol3D;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolDeclaration;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolFactory;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolPlacement;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolPlacementLayer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Manager of 3D-model measure
 */
public class MeasureModelManager {

    private MeasureManager measureManager;
    private SymbolFactory symbolFactory;
    private ArrayList<Measure3DModel> models;
    private ArrayList<SymbolPlacement> placements;

    public MeasureModelManager(MeasureManager manager, SymbolFactory factory) {
        this.measureManager = manager;
        this.symbolFactory = factory;
        this.models = new ArrayList<>();
        this.placements = new ArrayList<>();
        // The model list is built once, here. A failure inside create3DModels is only logged, so
        // the list may be empty or hold just the models read before the error.
        create3DModels();
    }

    /**
     * Get symbol factory.
     *
     * @return factory
     */
    public SymbolFactory getSymbolFactory() {
        return symbolFactory;
    }

    /**
     * Create 3D-models by symbol factory.
     */
    private void create3DModels() {
        try {
            // An exception for any one declaration ends the whole loop. Models added before it
            // stay in the list and later declarations are skipped.
            ArrayList<SymbolDeclaration> symbolDeclrations = symbolFactory.listSymbols();
            String modelName;
            String thumbnailURL;
            Image thumbnail;
            String resourceId;
            SymbolDeclaration symbolDec;
            Message.print("MeasureModelManager", "Number of symbol declarations : " + symbolDeclrations.size());
            // For all 3D-symbols.
            for (int i = 0; i < symbolDeclrations.size(); i++) {
                // set id, name and thumbnail of 3D-model
                symbolDec = symbolDeclrations.get(i);
                resourceId = symbolDec.getId();
                modelName = symbolDec.getName();
                thumbnail = null;
                thumbnailURL = symbolDec.getThumbnailURL();
                // A declaration without a thumbnail URL still gets a model, with a null thumbnail.
                if (thumbnailURL != null) {
                    // The URL is first tried as an online image symbol. Only when that yields null
                    // is the same string passed to Resources.getImage as a local resource.
                    ImageSymbol thumbSymbol = createOnlineSymbol(modelName, thumbnailURL);
                    if (thumbSymbol != null) {
                        thumbnail = thumbSymbol.getImage();
                    } else {
                        thumbnail = Resources.getImage(thumbnailURL);
                    }
                }
                // add 3D-model to list
                Measure3DModel model3D = new Measure3DModel(resourceId, modelName, thumbnail);
                this.models.add(model3D);
            }
        } catch (Exception e) {
            Message.printError("MeasureModelManager", e, "Error while create 3D models.");
        }
    }

    /**
     * Create online symbol.
     *
     * @param label relative label/name
     * @param url   address
     * @return thumbnail (or null on error)
     */
    private static ImageSymbol createOnlineSymbol(String label, String url) {
        // Any exception is swallowed without logging. The null result is the caller's cue to use
        // the local resource instead.
        try {
            // create symbol
            ImageSymbol symbol = ImageSymbolReader.createOnlineSymbol(label, url, new Properties());
            return symbol;

        } catch (Exception e) {
            // fall back to the local resource
        }
        return null;
    }

    /**
     * Get layer of symbol placements.
     *
     * @param viewer viewer
     * @param placements placements
     * @return layer
     */
    private static SymbolPlacementLayer getOrCreatePlacementLayer(MapViewer viewer, ArrayList<SymbolPlacement> placements) {
        // Returns null when there is no viewer or render manager. Callers treat that as "do
        // nothing".
        if (viewer == null) {
            return null;
        }
        ViewRenderManager renderManager = viewer.getViewRenderManager();
        if (renderManager == null) {
            return null;
        }
        String viewerId = viewer.getViewerId();
        String viewerCRS = viewer.getViewCRS();
        // get layer list
        ViewLayerList layerList = renderManager.getLayerList();
        ViewLayer viewLayer;
        // find layer
        ViewLayer[] layers = layerList.listLayers();
        // The first SymbolPlacementLayer found in the viewer is reused as it is. The placements
        // argument is used only when a new layer has to be created.
        for (int i = 0; i < layers.length; i++) {
            viewLayer = layers[i];
            // have layer return
            if (viewLayer instanceof SymbolPlacementLayer) {
                Message.print("MeasureModelManager", "We have Symbol Placement layer for viewer : '"
                        + viewerId + "' (" + viewerCRS + ")");
                SymbolPlacementLayer placementLayer = (SymbolPlacementLayer) viewLayer;
                int count = placementLayer.getPlacements().size();
                Message.print("MeasureModelManager", "Symbol Placements = " + count);
                return placementLayer;
            }
        }
        // create new layer
        Message.print("MeasureModelManager", "Add Symbol Placement layer to viewer '"
                + viewerId + "' (" + viewerCRS + ")");
        Message.print("MeasureModelManager", "Symbol Placements = " + placements.size());
        // The new layer is added to the viewer's layer list, so the next call for this viewer
        // finds and reuses it.
        SymbolPlacementLayer placementLayer = new SymbolPlacementLayer(viewer, placements);
        layerList.addLayer(placementLayer);
        return placementLayer;
    }

    /**
     * Get symbol 3D by resource ID.
     *
     * @param factory    symbol factory
     * @param resourceId resource ID
     */
    private static Symbol3D readSymbol3D(SymbolFactory factory, String resourceId) {
        // resource ID is undefined.
        if (resourceId == null) {
            return null;
        }
        // Read errors are logged and turned into null, so callers handle a failed read the same
        // way as an unknown resource ID.
        try {
            // get symbol by resource ID
            Symbol3D symbol = factory.readSymbol(resourceId);
            return symbol;
        } catch (Exception e) {
            Message.printError("MeasureModelManager", e, "Error while get symbol 3D.");
        }
        return null;
    }

    /**
     * Find symbol placement in list by identifier.
     *
     * @param placements list of placements
     * @param identifier identifier
     * @return placement (or null)
     */
    private static SymbolPlacement findPlacement(ArrayList<SymbolPlacement> placements, String identifier) {
        SymbolPlacement placement;
        String placementId;
        // find symbol placement with identifier
        for (int i = 0; i < placements.size(); i++) {
            placement = placements.get(i);
            placementId = placement.getIdentifier();
            // Placements with a null identifier never match, and a null identifier argument never
            // matches. If identifiers repeat, the first one in the list wins.
            if (placementId != null && placementId.equals(identifier)) {
                return placement;
            }
        }
        return null;
    }

    /**
     * Set symbol placement transformed box.
     *
     * @param refBox     spatial box at view reference CRS
     * @param identifier identifier for link placements/measures
     */
    public void setTransform(SpatialBox refBox, String identifier) {
        // find placement in list by identifier
        SymbolPlacement placement = findPlacement(placements, identifier);
        // placement is not finded.
        if (placement == null) {
            return;
        }
        // log
        Message.print("MeasureModelManager", "Set box for symbol placement id : " + identifier);
        // transform to internal CRS
        SpatialBox transBox = DrawBoxUtil.getTransformedSpatialBox(refBox, MeasureManager.INTERN_CRS);
        // set transformed box for placement
        if (transBox != null) {
            // If the box cannot be transformed, the placement keeps its previous box. No repaint
            // is triggered here.
            placement.setBox(transBox);
        }
    }

    /**
     * Add new symbol placement or update (symbol).
     *
     * @param viewer     viewer
     * @param refBox     spatial box at view reference CRS
     * @param resourceId resource ID
     * @param identifier identifier for placements/measures
     */
    public void addSymbolPlacement(MapViewer viewer, SpatialBox refBox,
                                   String resourceId, String identifier) {
        // get or create placement layer
        SymbolPlacementLayer placementLayer
                = getOrCreatePlacementLayer(viewer, placements);
        // The layer is looked up or created before the symbol is read. A call with an unknown
        // resource ID can therefore still add a placement layer to the viewer.
        if (placementLayer == null) {
            return;
        }
        // get symbol 3D by resource ID
        Symbol3D symbol = readSymbol3D(symbolFactory, resourceId);
        if (symbol == null) {
            Message.printWarning("MeasureModelManager", "No symbol 3D found "
                    + "for resource ID '" + resourceId + "'!");
            return;
        }
        // log
        Message.print("MeasureModelManager", "Number of placements : " + placements.size());
        // find placement with identifier
        SymbolPlacement placement = findPlacement(placements, identifier);
        // refBox is used only when a placement is created. An existing placement keeps its box and
        // can only get a new symbol here.
        if (placement == null) {
            // transform to internal CRS
            SpatialBox intBox = DrawBoxUtil.getTransformedSpatialBox(refBox,
                    MeasureManager.INTERN_CRS);
            // Nothing is added when refBox cannot be moved to the internal CRS.
            if (intBox == null) {
                // transformed box is undefined
                return;
            }
            // add new placement
            placement = new SymbolPlacement(symbol, intBox, identifier);
            // log
            Message.print("MeasureModelManager", "Add symbol placement : " + identifier);
            placements.add(placement);
            // repaint viewer
            viewer.getViewComponent().render(false);
        } else {
            // check difference any parameters
            boolean symbolOld = placement.getSymbol() != symbol;
            if (symbolOld) {
                // log
                Message.print("MeasureModelManager", "Update symbol placement : " + identifier);
                placement.setSymbol(symbol);
                // repaint viewer
                viewer.getViewComponent().render(false);
            }
        }
    }

    /**
     * Remove symbol placement.
     *
     * @param viewer     viewer
     * @param identifier identifier
     */
    public void removeSymbolPlacement(MapViewer viewer, String identifier) {
        // The placement is removed from the list even when viewer is null. Only the repaint is
        // skipped.
        SymbolPlacement placement = findPlacement(placements, identifier);
        // placement is not finded
        if (placement == null) {
            return;
        }
        // log
        Message.print("MeasureModelManager", "Remove symbol placement : " + identifier);
        // remove placement from list
        placements.remove(placement);
        // repaint viewer
        if (viewer != null) {
            viewer.getViewComponent().render(false);
        }
    }

    /**
     * Get list of 3D-models.
     *
     * @return models
     */
    public ArrayList<Measure3DModel> get3DModels() {
        return models;
    }

    /**
     * Return thumbnail by resource ID.
     *
     * @param resourceId resource ID of 3D-model
     * @return thumbnail (or null)
     */
    public Image get3DModelThumbnail(String resourceId) {
        // resourceId = null
        if (resourceId == null) {
            return null;
        }
        Measure3DModel model;
        // find model in list with resourceId.
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            String modelId = model.getResourceId();
            // The first model with an equal resource ID wins.
            if (modelId.equals(resourceId)) {
                return model.getThumbnail();
            }
        }
        return null;
    }

    /**
     * Load symbol file by resource ID.
     *
     * @param resourceId resource ID
     * @return true if loading was successfull
     */
    public boolean loadSymbol(String resourceId) {
        // resource ID is not defined
        if (resourceId == null) {
            return false;
        }
        try {
            // log
            Message.print("MeasureModelManager", "LOAD SYMBOL with resource id = " + resourceId);
            // check symbol load
            Symbol3D loadedSymbol3D = symbolFactory.readSymbol(resourceId);
            // we have already symbol 3D
            if (loadedSymbol3D != null) {
                // False here means the symbol could already be read and nothing was loaded, not
                // that loading failed.
                return false;
            }
            // get symbol declaration by resource ID
            SymbolDeclaration declaration = symbolFactory.getSymbolDeclaration(resourceId);
            // symbol declaration is not found
            if (declaration == null) {
                // Without a declaration there is nothing to load, so false is returned before wait
                // mode is touched.
                return false;
            }
            // get 3D viewer
            MapViewer viewer = measureManager.getGLViewer();
            // log
            Message.print("MeasureModelManager", "*Start loading symbol");
            // lock mode
            measureManager.getMeasureState().setMeasureWaitMode(true);
            // start loading symbol
            symbolFactory.loadSymbol(declaration, viewer);
            // unlock mode
            measureManager.getMeasureState().setMeasureWaitMode(false);
            // log
            Message.print("MeasureModelManager", "*Symbol is loaded");
            // repaint viewer
            measureManager.repaintAllViewers(false, false);
            return true;
        } catch (Exception e) {
            Message.printError("MeasureModelManager", e, "Error while loading symbol.");
            // unlock mode
            measureManager.getMeasureState().setMeasureWaitMode(false);
        }
        return false;
    }

    /**
     * Get half size of the symbol bounds.
     *
     * @return half sizes (x, y, z) of symbol bounds (or null)
     */
    public OPoint3D getSizeSpatialBox(MapViewer viewer, String resourceId) {
        try {
            // resource ID is undefined
            if (resourceId == null) {
                Message.printWarning("MeasureModelManager", "No resource ID!");
                return null;
            }
            // get symbol 3D by resource ID
            Symbol3D symbol3D = readSymbol3D(symbolFactory, resourceId);
            // we have not symbol 3D
            if (symbol3D == null) {
                Message.printWarning("MeasureModelManager", "No symbol 3D found "
                        + "for resource ID '" + resourceId + "'!");
                return null;
            }
            // get bounds for symbol
            SpatialBounds bounds = symbol3D.getBounds();
            // symbol bounds is not found, try to get it before symbol placement render
            if (bounds == null) {
                // When bounds are still unknown, the placement layer is asked to compute them. As
                // a side effect, this may create that layer on the viewer.
                Message.print("MeasureModelManager", "Try to get symbol bounds");
                // get or create placement layer
                SymbolPlacementLayer placementLayer = getOrCreatePlacementLayer(viewer, placements);
                if (placementLayer == null) {
                    Message.printWarning("MeasureModelManager", "No symbol placement layer "
                            + "for resource ID '" + resourceId + "'!");
                    return null;
                }
                // set symbol-bounds
                placementLayer.setSymbolBounds(symbol3D);
                // get bounds
                bounds = symbol3D.getBounds();
                // symbol bounds  is not defined
                if (bounds == null) {
                    Message.printWarning("MeasureModelManager", "No symbol bounds (before render)"
                            + " for resource ID '" + resourceId + "'!");
                    return null;
                }
            }
            // The halves of the bounds sizes are returned. For example, bounds of 4 × 2 × 6 give
            // (2, 1, 3) as (width, depth, height).
            double width = bounds.getSizeX() * 0.5;
            double depth = bounds.getSizeY() * 0.5;
            double height = bounds.getSizeZ() * 0.5;
            OPoint3D boxSize = new OPoint3D(width, depth, height, true);
            return boxSize;
        } catch (Exception e) {
            Message.printError("MeasureModelManager", e, "Error while get size symbol.");
        }
        return null;
    }

}
