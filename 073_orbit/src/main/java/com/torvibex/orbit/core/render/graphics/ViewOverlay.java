/*
 * Adds to the viewport overlay type a renderOverlay that draws through ViewGraphics, with depth in
 * a view buffer or plainly on Java2D graphics.
 */
package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.util.Map;

/**
 * A viewport overlay that can also draw on view graphics, such as the overlays a data type
 * gives for its layers.
 */
public interface ViewOverlay extends I_ViewportOverlay {

	void renderOverlay(ViewGraphics graphics, ViewDefinition viewDefinition, Map<String, Object> data);

}
