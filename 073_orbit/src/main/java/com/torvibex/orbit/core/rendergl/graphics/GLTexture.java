/*
 * A closable type whose only added member returns an integer id.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.tool.CanClose;

public interface GLTexture extends CanClose
{
	int getId();
}
