package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * 
 * The Symbol3D class represents a 3D symbol ready to be used by the
 * application.
 * <p />
 * 3D symbols are loaded from glTF or other supported 3D formats, and 
 * an associated symbol.ini file containing custom properties. A symbol 3D object
 * is created through the {@link Symbol3D#readSymbol(String, String, String, Properties)} method
 * and provides information about the symbol appearance via the properties along
 * with the ability to load a 3D object file for rendering.
 * <p />
 * Before using the symbol, usually through the {@link SymbolPlacement} layers in
 * 3D viewports, the symbol dimensions are used to compute
 * a base transform so the symbol fits a unit box.
 */
public final class Symbol3D {
	/**
	 * Unique 3D symbol identifier in the symbol library (an integer typically)
	 */
	private String id;
	/**
	 * Symbol name that is rendered when selecting symbols in a symbol library via a combo box
	 */
	private String name;
	/**
	 * Symbol filename containing the 3D model representing the symbol
	 */
	private String fileName;
	/**
	 * Properties value loaded from the symbol.ini configuration file
	 */
	private Properties properties;
	/**
	 * Data set loaded from the 3D file
	 */
	private DataSetGL dataSet;
	/**
	 * Symbol 3D model bounds 
	 * This value is computed when calling loadSymbol function,
	 */
	private SpatialBounds bounds;
	/**
	 * Base transformation of this symbol bounds to a [0,1]*[0,1]*[0,1] cube.
	 * This is computed from the symbol bounds
	 */
	private Transform3D baseTransform;
	
	/**
	 * Read symbol 3D style information from a glTF symbol directory
	 * @param id Symbol unique identified in the symbol library record
	 * @param name Symbol name that is rendered when selecting symbols in a symbol library via a combo box
	 * @param fileName 3D filename containing the 3D model (supported format is glTF or GLB)
	 * @param config Properties value containing the symbol configuration (loaded from symbol.ini)
	 * @return Symbol3D ready to use symbol, or null if this symbol cannot be initialized
	 */
	public static Symbol3D readSymbol(String id, String name, String fileName, Properties config) {
		// The format is checked before construction, so an unreadable file gives null and a
		// warning. Null arguments still throw from the constructor.
		if(!DriverFactoryGL.acceptsFile(fileName)) {
			Message.printWarning("Symbol3D", "Main symbol file '" + fileName + "' format cannot be read");
			return null;
		} else {
			return new Symbol3D(id, name, fileName, config);
		}
	}
	
	/**
	 * Private symbol constructor
	 * @param id Symbol unique identified in the symbol library record
	 * @param name Symbol name that is rendered when selecting symbols in a symbol library via a combo box
	 * @param fileName 3D filename containing the 3D model (supported format is glTF or GLB)
	 * @param config Properties value containing the symbol configuration (loaded from symbol.ini)
	 */
	private Symbol3D(String id, String name, String fileName, Properties config) {
		// All four arguments are required. Each null one throws IllegalArgumentException.
		if(id == null)
			throw new IllegalArgumentException("Symbol3D : Missing symbol id");
		if(name == null)
			throw new IllegalArgumentException("Symbol3D : Missing symbol name");
		if(fileName == null)
			throw new IllegalArgumentException("Symbol3D : Missing symbol filename");
		if(config == null)
			throw new IllegalArgumentException("Symbol3D : Missing symbol configuration");
		this.id = id;
		this.name = name;
		this.fileName = fileName;
		this.properties = config;
		// The data set is created here but its content is not read yet. Bounds stay null until
		// setBounds is called.
		this.dataSet = new DataSetGL(this.fileName);
		this.dataSet.setContext(this);
		this.bounds = null;
		this.baseTransform = new Transform3D();
	}
	
	/**
	 * @return Symbol unique identifier in the symbol library
	 */
	public final String getId() {
		return this.id;
	}
	
	/**
	 * @return Symbol 'friendly' name that is rendered when selecting symbols in a symbol library
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * @return Symbol filename containing the 3D model representing the symbol
	 */
	public final String getFileName() {
		return this.fileName;
	}
	
	/**
	 * @return Get symbol 3D model data set to render the symbol in 3D frames
	 */
	public final DataSetGL getSymbolDataSet() {
		return this.dataSet;
	}
	
	/**
	 * Get symbol data set view records for a specific {@link IMapViewer} viewport instance.
	 * This method simply forward the calls {@link DataSetGL#findView(IMapViewer)}
	 * @param viewer Viewer viewport instance working with the symbol
	 * @return Data set view to render the symbol in viewer viewport
	 */
	public final DataSetViewGL findView(IMapViewer viewer) {
		return this.dataSet.findView(viewer);
	}
	
	/**
	 * Get symbol data set view records for a specific {@link IMapViewer} viewport instance.
	 * This method simply forward the calls {@link DataSetGL#getView(IMapViewer, boolean)}
	 * @param viewer Viewer viewport instance working with the symbol
	 * @param viewportFrame Flag forwarded to {@link DataSetGL#getView(IMapViewer, boolean)}
	 * @return Data set view ready to render the symbol in viewer viewport
	 * @throws Exception
	 */
	public final DataSetViewGL getView(IMapViewer viewer, boolean viewportFrame) throws Exception {
		return this.dataSet.getView(viewer, viewportFrame);
	}
	
	/**
	 * @return Symbol spatial bounds in the symbol data set original CRS or null
	 * if this symbol bounds are not yet ready to be obtained
	 */
	public final SpatialBounds getBounds() {
		return this.bounds;
	}
	
	/**
	 * Set bounds of this 3D symbol model in its original CRS.
	 * This method is normally called by {@link SymbolFactory#loadSymbol(SymbolDeclaration, IMapViewer)}
	 * @param bounds Symbol 3D model bounds in the symbol original CRS
	 */
	public final void setBounds(SpatialBounds bounds) {
		// The bounds must not be null, since getSizeX is called on them right away. The object is
		// kept by reference, and the filename overrides below change it in place.
		this.bounds = bounds;
		Message.print("Symbol3D", "Setting bounds of symbol " + this.id + " to " + this.bounds);
		Message.print("Symbol3D", "SizeX is " + this.bounds.getSizeX());
		Message.print("Symbol3D", "SizeY is " + this.bounds.getSizeY());
		Message.print("Symbol3D", "SizeZ is " + this.bounds.getSizeZ());
		this.baseTransform = new Transform3D();
		// This maps x to (x - minX) / sizeX, and likewise for y and z. Example: minX 2 and sizeX 4
		// give a scale of 0.25 and a shift of -2, so x=6 maps to 1. A zero size on any axis gives
		// an infinite scale factor.
		this.baseTransform.scale(1.0 / this.bounds.getSizeX(), 1.0 / this.bounds.getSizeY(), 1.0 / this.bounds.getSizeZ());
		this.baseTransform.translate(-this.bounds.getMinX(), -this.bounds.getMinY(), -this.bounds.getMinZ());
		Message.print("Symbol3D", "Base transform is " + this.baseTransform);
		// The symbol filename may carry size overrides as "_"-separated parts
		// prefixed by sx, sy or sz; these replace the bounds size on that axis.
		String symbolFilename = FileSystem.getName(this.fileName, false);
		Message.print("Symbol3D", "Checking filename '" + symbolFilename + "' symbol sizes");
		String[] fileParts = Strings.split(symbolFilename, "_");
		// The overrides are applied after baseTransform was built. They change the stored bounds,
		// which placements use, but not the unit-cube scale. A name without "_" has a single part,
		// and no override is searched.
		if(fileParts.length >= 2) {
			double fsx = parseSizeParameter(fileParts, "sx");
			if(fsx > 0.0) {
				Message.print("Symbol3D", "Found filename symbol sizeX: " + fsx);
				// Example: parts "chair", "sx2.5" and "sz1" set maxX to minX + 2.5 and maxZ to
				// minZ + 1, and keep Y as measured.
				this.bounds.setMinMaxX(this.bounds.getMinX(), this.bounds.getMinX() + fsx);
			}
			double fsy = parseSizeParameter(fileParts, "sy");
			if(fsy > 0.0) {
				Message.print("Symbol3D", "Found filename symbol sizeY: " + fsy);
				this.bounds.setMinMaxY(this.bounds.getMinY(), this.bounds.getMinY() + fsy);
			}
			double fsz = parseSizeParameter(fileParts, "sz");
			if(fsz > 0.0) {
				Message.print("Symbol3D", "Found filename symbol sizeZ: " + fsz);
				this.bounds.setMinMaxZ(this.bounds.getMinZ(), this.bounds.getMinZ() + fsz);
			}
		}
	}
	
	/**
	 * Get parameter value of the sort "key-value" from a filename list of strings.
	 * @param splitParts Filename pieces
	 * @param key Filename key to search
	 * @return Key value or 0.0 if key was not found
	 */
	private static final double parseSizeParameter(String[] splitParts, String key) {
		// Every part is scanned, including the first, and the first part that starts with the key
		// wins. An unparsable value gives 0.0, and callers ignore values at or below zero.
		for(String split : splitParts) {
			if(Strings.startsWith(split, key)) {
				String keyValue = Strings.substringFrom(split, Strings.getLength(key));
				return Numbers.getDouble(keyValue, 0.0);
			}
		}
		return 0.0;
	}
	
	/**
	 * @return Symbol base transform to render a symbol in a [0,1]*[0,1]*[0,1] model square
	 */
	public final Transform3D getBaseTransform() {
		// The transform is returned by reference, not as a copy. setBounds replaces it with a new
		// object instead of changing it.
		return this.baseTransform;
	}
}
