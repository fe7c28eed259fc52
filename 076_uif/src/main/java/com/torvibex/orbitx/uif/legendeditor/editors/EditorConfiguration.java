/*
 * Bundles the objects an editor is configured with: a renderer or a render style, the parameter
 * manager, a parameter name prefix, the enable map and the parent component. Values are set only
 * by the three constructors and read through getters, and no setter exists, so they are fixed
 * after construction.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.RenderStyle;

import java.awt.Component;
import java.util.Map;

public final class EditorConfiguration {
	
	private Renderer renderer;
	private RenderStyle renderStyle;
	private ParameterManager parameterManager;
	private String parameterPrefix;
	private Map<String, Boolean> enableMap;
	private Component parentComponent;
	
	/**
	 * Takes the parameter manager from the renderer, so renderer must not be null here;
	 * renderStyle stays null.
	 */
	public EditorConfiguration(Renderer renderer, String parameterPrefix, Map<String, Boolean> enableList, Component parentComponent) {
		this(renderer, renderer.getParameterManager(), parameterPrefix, enableList, parentComponent);
	}
	
	public EditorConfiguration(Renderer renderer, ParameterManager parameterManager, String parameterPrefix, Map<String, Boolean> enableList, Component parentComponent) {
		this.renderer = renderer;
		this.parameterManager = parameterManager;
		this.parameterPrefix = parameterPrefix;
		this.enableMap = enableList;
		this.parentComponent = parentComponent;
	}
	
	/**
	 * Style-based variant: renderer stays null, so callers must check which of getRenderer and
	 * getRenderStyle is set.
	 */
	public EditorConfiguration(RenderStyle style, ParameterManager parameterManager, String parameterPrefix, Map<String, Boolean> enableList, Component parentComponent) {
		this.renderStyle = style;
		this.parameterManager = parameterManager;
		this.parameterPrefix = parameterPrefix;
		this.enableMap = enableList;
		this.parentComponent = parentComponent;
	}
	
	public final Renderer getRenderer() {
		return renderer;
	}
	
	public final RenderStyle getRenderStyle() {
		return renderStyle;
	}

	public final ParameterManager getParameterManager() {
		return parameterManager;
	}
	
	public final String getParameterPrefix() {
		return parameterPrefix;
	}

	public final Map<String, Boolean> getEnableMap() {
		return enableMap;
	}
	
	public final Component getParentComponent() {
		return parentComponent;
	}
}
