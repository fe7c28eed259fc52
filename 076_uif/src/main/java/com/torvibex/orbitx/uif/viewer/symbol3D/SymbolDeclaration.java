package com.torvibex.orbitx.uif.viewer.symbol3D;

/**
 * Declaration of a symbol suitable to use in a GUI viewer.
 */
public final class SymbolDeclaration {
	/**
	 * Symbol id used in symbol libraries
	 */
	private String id;
	/**
	 * Symbol name used by user interface
	 */
	private String name;
	/**
	 * URL to get the symbol 3D file
	 */
	private String file;
	/**
	 * URL to get a symbol thumbnail image
	 */
	private String thumbnailURL;
	
	/**
	 * Create symbol declaration with its attributes
	 * @param id Symbol id used in symbol libraries
	 * @param name Symbol name used by user interface
	 * @param file URL to get the symbol 3D file
	 * @param thumbnailURL URL to get a symbol thumbnail image (optional)
	 */
	public SymbolDeclaration(String id, String name, String file, String thumbnailURL) {
		// Nothing is validated, so any field may be null. SymbolFactoryLocal passes a null
		// thumbnail when no sibling .jpg exists.
		this.id = id;
		this.name = name;
		this.file = file;
		this.thumbnailURL = thumbnailURL;
	}

	/**
	 * @return Symbol id used in symbol libraries
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Set symbol id used in symbol libraries
	 * @param id Symbol id used in symbol libraries
	 */
	public final void setId(String id) {
		// SymbolFactoryLocal matches declarations by id. Changing the id of a listed declaration
		// stops it from matching its Symbol3D.
		this.id = id;
	}

	/**
	 * @return Symbol name used by user interface
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Set symbol name used by user interface
	 * @param name Symbol name used by user interface
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return URL to get the symbol 3D file
	 */
	public final String getFile() {
		return this.file;
	}

	/**
	 * @return URL to get a symbol thumbnail image
	 */
	public final String getThumbnailURL() {
		return this.thumbnailURL;
	}

	/**
	 * Set URL to get a symbol thumbnail image
	 * @param thumbnailURL URL to get a symbol thumbnail image
	 */
	public final void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
}
