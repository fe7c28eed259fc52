package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * The shader made for a view buffer shades the colors of the pixels that have depths.
 */
class PostRenderShaderTest {

	@Test
	void shadesThePixelsOfItsViewBuffer() {
		// Looking straight down from 20 m, every pixel 20 m away, lit from 45 degrees
		ViewProjection projection = new ViewProjection(new OPoint3D(0, 0, 20, false), "31370", 0.0, -90.0, 0.0,
				ViewRasterPerspective.createFOV(1.0, 4, 4, 10.0));
		projection.setLightDirection(ViewProjection.createLightDirection(90.0, 45.0));
		ViewBuffer buffer = new ViewBuffer(ViewDefinition.createFromProjection(projection));
		Arrays.fill(buffer.getDepthBuffer().getBuffer(), 400.0f);
		int[] colors = buffer.getColorBuffer().getBuffer();
		Arrays.fill(colors, 0xff808080);
		new PostRenderShader(buffer).runTask(0, 4);
		assertNotEquals(0xff808080, colors[5]);
	}
}
