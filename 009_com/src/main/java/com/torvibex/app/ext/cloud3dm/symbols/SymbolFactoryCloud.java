/*
 * Builds a catalogue of 3D symbols from a cloud session and loads them into a map viewer on
 * demand. init takes the Session, fetches the "viewer_symbols" resource list with the login's
 * access token, and records one SymbolDeclaration and its Resource per entry, both keyed by the
 * resource id as a string. loadSymbol later looks up that Resource, opens it through the session,
 * reads the Symbol3D from the server file name and caches it. readSymbol therefore returns only
 * symbols that have already passed through loadSymbol, and init must run first, since without a
 * session loadSymbol returns false and the lists stay empty.
 */
package com.torvibex.app.ext.cloud3dm.symbols;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.orbitx.uif.viewer.symbol3D.Symbol3D;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolDeclaration;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public class SymbolFactoryCloud extends SymbolFactory {

    // Cloud session
    private Session session;
    // Declared symbols
    private ArrayList<SymbolDeclaration> declarations = new ArrayList<SymbolDeclaration> ();
    /**
     * Resources from the last init, keyed by the decimal string of their id; for example, id 42 is
     * stored under "42", which is the same id its declaration carries.
     */
    private TreeMap<String, Resource> resources;
    /**
     * Symbols read by loadSymbol, keyed by declaration id; readSymbol serves only from this map.
     */
    private TreeMap<String, Symbol3D> symbols = new TreeMap<String, Symbol3D>();

    /**
     * Default constructor.
     */
    public SymbolFactoryCloud() {
        this.resources = new TreeMap<String, Resource>();
    }

    @Override
    public SymbolFactory init(Object parameter) {
        try {
            // The cast comes before the lists are cleared, so a non-Session parameter goes to the
            // catch and rejects ready while keeping the old lists. A null parameter returns early
            // with empty lists and leaves ready untouched.
            this.session = (Session)parameter;
            declarations.clear();
            symbols.clear();
            resources.clear();
            if(session == null) {
                Message.printWarning("SymbolFactoryCloud", "No session");
                return this;
            }
            Resource[] symbolList = Mapping3D.listSymbols(this.session.getLogin().getAccessToken(), "viewer_symbols", false, new MInteger(0));
            // A null result ends init with empty lists and without resolving ready.
            if(symbolList == null) {
                Message.printWarning("SymbolFactoryCloud", "No symbols");
                return this;
            }
            Message.print("SymbolFactoryCloud", "Number of symbols : " + symbolList.length);
            for(int i=0; i<symbolList.length; i++) {
                Resource resource = symbolList[i];
                String id = "" + resource.id;
                String name = resource.name;
                String file = resource.file;
                String preview = resource.thumbnail_image;
                Message.print("SymbolFactoryCloud", "Add symbol declaration with id '" + id + "' and name '" + name + "'");
                declarations.add(new SymbolDeclaration(id, name, file, preview));
                resources.put(id, resource);
            }
            // ready is resolved only after every declaration and resource has been recorded.
            ready.resolve(this);
        } catch(Exception e) {
            Message.printError("SymbolFactoryCloud", e, "Error while init the symbol factory.");
            ready.reject(e);
        }
        return this;
    }

    @Override
    public ArrayList<SymbolDeclaration> listSymbols() {
        // Returns the live list, which the next init clears and refills.
        return declarations;
    }

    @Override
    public boolean loadSymbol(SymbolDeclaration declaration, IMapViewer viewer) throws Exception {
        if(session == null) {
            return false;
        }
        if(declaration == null) {
            return false;
        }
        String id = declaration.getId();
        String name = declaration.getName();
        String file = declaration.getFile();
        Message.print("SymbolFactoryCloud", "Load symbol id = " + id);
        Resource resource = resources.get(id);
        // An id with no resource still returns true, but no symbol is cached, so readSymbol gives
        // null for it.
        if(resource == null) {
            Message.print("SymbolFactoryCloud", "No Resource");
            return true;
        }
        session.openResource(resource);
        Symbol3D symbol = Symbol3D.readSymbol(id, name, session.getServerFileName(file), new Properties());
        if(symbol != null) {
            if(viewer != null) {
                // Bounds are computed only for a symbol that has none and only when a viewer is
                // given; each layer is waited on before its data bounds are read and added to the
                // union.
                if(symbol.getBounds() == null) {
                    // Compute the symbol bounds from the data bounds of its layers
                    DataSetViewGL view = symbol.getView(viewer, true);
                    SpatialBounds bounds = new SpatialBounds();
                    ArrayList<ViewLayer> layers = view.listLayers();
                    if(layers != null) {
                        for(int i=0; i<layers.size(); i++) {
                            ViewLayer layer = layers.get(i);
                            layer.isReady().waitFor();
                            CRSSpatialBounds cbounds = layer.getDataBounds();
                            bounds.add(cbounds.getBounds());
                        }
                    }
                    symbol.setBounds(bounds);
                }
            }
            Message.print("SymbolFactoryCloud", "Add symbol to the list : " + file);
            // Loading the same id again replaces the cached symbol.
            symbols.put(id, symbol);
        } else {
            // A failed read still returns true and leaves no cached entry.
            Message.print("SymbolFactoryCloud", "Symbol can't be loaded!");
        }
        return true;
    }

    @Override
    public SymbolDeclaration getSymbolDeclaration(String id) {
        if(id == null) {
            return null;
        }
        // A linear scan in declaration order, where the first declaration whose id equals the
        // given id is returned.
        for(int i=0; i<declarations.size(); i++) {
            SymbolDeclaration declaration = declarations.get(i);
            String sid = declaration.getId();
            if(sid.equals(id)) {
                return declaration;
            }
        }
        return null;
    }

    @Override
    public Symbol3D readSymbol(String id) {
        if(id == null) {
            return null;
        }
        return symbols.get(id);
    }

}
