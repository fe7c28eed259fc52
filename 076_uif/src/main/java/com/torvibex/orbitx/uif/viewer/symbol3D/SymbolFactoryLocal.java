package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Symbol factory reading 3D symbols from a given local directory.
 * This factory only work with symbols directly stored and accessible from a local
 * file system.
 */
public final class SymbolFactoryLocal extends SymbolFactory {
	/**
	 * Local storage directory location
	 */
	private String libraryDirectory;
	/**
	 * Declaration of symbols found in the local storage directory
	 */
	private ArrayList<SymbolDeclaration> declarations;
	/**
	 * Symbols ready to be loaded (content is not yet loaded)
	 */
	private ArrayList<Symbol3D> symbols;
	
	/**
	 * Create local file symbol factory
	 * @param libraryDirectory Local directory containing a library of 3D symbols
	 * @throws Exception
	 */
	public SymbolFactoryLocal(String libraryDirectory) throws Exception {
		// The scan runs synchronously in the constructor, and ready is resolved before the
		// constructor returns.
		this.libraryDirectory = libraryDirectory;
		Message.print("SymbolFactoryLocal", "Scanning symbol library directory '" + this.libraryDirectory + "'");
		int symbolCounter = 0;
		this.declarations = new ArrayList<SymbolDeclaration>();
		this.symbols = new ArrayList<Symbol3D>();
		// Loop to find potential symbol directories, all files contained into these
		// directories will be loaded to compose the symbol
		for(String currentFile : FileSystem.listFiles(this.libraryDirectory)) {
			// Filter directories with at least one .gltf/.glb file inside
			boolean symbolExists = false;
			// Several model files in one directory each become a symbol with the same id. Id
			// lookups then return only the first of them.
			if(Strings.endsWith(currentFile, ".gltf"))
				symbolExists = true;
			if(Strings.endsWith(currentFile, ".glb"))
				symbolExists = true;
			if(!symbolExists)
				continue;
			// Filter symbols with a numeric id
			String symbolDirectory = FileSystem.getName(FileSystem.getParentFile(currentFile), false);
			// The directory name must parse as a non-negative integer, and -1 rejects other names.
			// The id keeps the directory text: "007" stays "007", but the default name becomes
			// "7".
			int symbolId = Numbers.getInteger(symbolDirectory, -1);
			if(symbolId < 0)
				continue;
			String symbolIdString = symbolDirectory;
			// Validate that this file is a supported GLTF or GLB file format
			if(!DriverFactoryGL.acceptsFile(currentFile))
				continue;
			// A failure on one file is logged and skipped, and the scan goes on.
			try {
				// Read symbol configuration properties
				Properties symbolProperties = new Properties();
				String symbolSettingsFile = FileSystem.getSiblingFile(currentFile, "symbol.ini");
				// Without symbol.ini the properties stay empty, so the name defaults to the
				// numeric id.
				if(FileSystem.exists(symbolSettingsFile))
					symbolProperties = Resources.getProperties(symbolSettingsFile);
				String symbolName = symbolProperties.getProperty("name", "" + symbolId);
				Message.print("SymbolFactoryLocal", "Loading symbol " + symbolIdString + " file '" + currentFile + "'");
				Symbol3D symbol3D = Symbol3D.readSymbol(symbolIdString, symbolName, currentFile, symbolProperties);
				if(symbol3D != null) {
					String symbolThumbnailFile = null;
					String expectedJPGFile = FileSystem.replaceExtension(currentFile, "jpg");
					// This blocks until the async existence check completes.
					if(FileSystem.existsAsync(expectedJPGFile).waitFor())
						symbolThumbnailFile = expectedJPGFile;
					// Both lists grow together and only on success, so index i refers to the same
					// symbol in each. loadSymbol depends on this.
					this.declarations.add(new SymbolDeclaration(symbolIdString, symbolName, currentFile, symbolThumbnailFile));
					this.symbols.add(symbol3D);
					symbolCounter += 1;
					Message.print("SymbolFactoryLocal", "Added symbol " + symbolIdString);
				}
			} catch(Exception ex) {
				Message.printError("SymbolFactoryLocal", ex, "Error while loading symbol '" + symbolIdString + "' from storage dir '" + this.libraryDirectory + "'");
			}
		}
		Message.print("SymbolFactoryLocal", "Found " + symbolCounter + " symbols");
		this.ready.resolve(this);
	}
	
	@Override
	public final SymbolFactory init(Object options) {
		return this;
	}
	
	@Override
	public final ArrayList<SymbolDeclaration> listSymbols() {
		// This is the internal list, not a copy.
		return this.declarations;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final boolean loadSymbol(SymbolDeclaration symbolDeclaration, IMapViewer imapViewer) throws Exception {
		// The result is false only for null arguments. An unknown id still returns true.
		if(symbolDeclaration == null || imapViewer == null)
			return false;
		// Find symbol and load it, if not created yet
		for(int i=0; i<this.declarations.size(); i++) {
			SymbolDeclaration currentDeclaration = this.declarations.get(i);
			if(currentDeclaration.getId().equals(symbolDeclaration.getId())) {
				// Here the index is shared with declarations. Bounds that are already set mean the
				// symbol is loaded. The loop keeps going to reach other declarations with the same
				// id.
				Symbol3D symbol3D = this.symbols.get(i);
				// If we already got the bounds of the symbol 3D, well everything is done !
				if(symbol3D.getBounds() != null)
					continue;
				// Load symbol view and compute its bounds from its layers
				DataSetViewGL dataSetView = symbol3D.getView(imapViewer, true);
				SpatialBounds symbolBounds = new SpatialBounds();
				for(ViewLayer symbolViewLayer : (ArrayList<ViewLayer>)(ArrayList)dataSetView.listLayers())
					symbolBounds.add(symbolViewLayer.getDataBounds().getBounds());
				symbol3D.setBounds(symbolBounds);;
			}
		}
		return true;
	}
	
	@Override
	public final SymbolDeclaration getSymbolDeclaration(String symbolId) {
		if(symbolId == null)
			return null;
		for(int i=0; i<this.declarations.size(); i++) {
			SymbolDeclaration currentDeclaration = this.declarations.get(i);
			// Only the first declaration with this id is returned.
			if(currentDeclaration.getId().equals(symbolId))
				return currentDeclaration;
		}
		return null;
	}
	
	@Override
	public final Symbol3D readSymbol(String symbolId) {
		if(symbolId == null)
			return null;
		for(int i=0; i<this.symbols.size(); i++) {
			Symbol3D currentSymbol = this.symbols.get(i);
			if(currentSymbol.getId().equals(symbolId))
				return currentSymbol;
		}
		return null;
	}
}
