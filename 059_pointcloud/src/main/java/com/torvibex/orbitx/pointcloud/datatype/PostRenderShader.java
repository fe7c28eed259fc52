/*
 * Shades the colour buffer of a ViewBuffer with a simple light model, handling one row range per
 * runTask call as a RangeTaskRunner. For each pixel with a world position, it builds a surface
 * normal from that point and the points at the pixel above and the pixel to the right. It then
 * shades the colour by the normal's dot product with the projection's light direction.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.tool.task.RangeTaskRunner;

class PostRenderShader implements RangeTaskRunner
{
	PostRenderShader(ViewBuffer viewBuffer)
	{
		this.viewBuffer = viewBuffer;
		this.width = viewBuffer.getWidth();
	}
	
	public void runTask(int start,int end)
	{
		int[] buffer = viewBuffer.getColorBuffer().getBuffer();
		OPoint3D p1 = OPoint3D.create();
		OPoint3D p2 = OPoint3D.create();
		OPoint3D p3 = OPoint3D.create();
		OLine3D line = OLine3D.create();
		OPoint3D lightVector = viewBuffer.getProjection().getLightDirection();
		int index = start * width;
		
		for(int y = start;y < end;y++)
		{
			for(int x = 0;x < width;x++)
			{
				if (viewBuffer.getWorldPosition(x,y,line,p1))
				{
					if (! viewBuffer.getWorldPosition(x,y - 1,line,p2))
					{
						// index must advance on every path to stay aligned with x.
						index++;
						continue;
					}
					
					if (! viewBuffer.getWorldPosition(x + 1,y,line,p3))
					{
						index++;
						continue;
					}
					
					double shading;
					
					// Compute the normal of the polygon
					
					p2._subtract(p1);
					p3._subtract(p1);
					p2._crossProduct(p3);
					p2._setLength(1.0);
					shading = p2.dotProduct(lightVector);
					
					if (p2.getZ() < 0)
					{
						shading = -shading;
					}
					
					buffer[index] = ObjectColorSpace.shadeColor(buffer[index], shading);
				}
				
				index++;
			}
		}
	}
	
	private int width;
	private ViewBuffer viewBuffer;
}
