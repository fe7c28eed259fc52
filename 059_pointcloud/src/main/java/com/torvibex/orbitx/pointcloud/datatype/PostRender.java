/*
 * Fills small holes in a rendered point cloud image held in a ViewBuffer, where a depth of 0.0
 * marks a pixel with no point. When filled rendering is on, postRender can first clear depth
 * outliers, which are pixels much nearer than their neighbours. It then computes a fill for every
 * empty pixel from its eight neighbours into separate arrays, and finally copies those fills into
 * the shared depth and colour buffers. Both scans split the rows into ranges through RangeTask,
 * and each later step relies on the earlier one having finished on the whole image. isOccluded and
 * averagePixel are further per-pixel helpers over the same buffers, and Pixel carries
 * averagePixel's result.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.render.ViewRenderOptions;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.RangeTask;
import com.torvibex.tool.task.RangeTaskRunner;

final class PostRender
{
	private PostRender()
	{
	}
	/**
	 * Test whether each of the four quadrants around the pixel contains a point
	 * that lies clearly in front of the given depth.
	 */
	
	private static boolean isOccluded(ViewBuffer buffer,int x,int y,float depth)
	{
		// A neighbour counts as in front only when its depth is below 75% of the given depth, e.g.
		// depth 8 gives a limit of 6, so 5 qualifies and 7 does not.
		float maxDepth = depth * 0.75f;
		float[] dbuffer = buffer.getDepthBuffer().getBuffer();
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		// Upper-left quadrant: squares of side 1, 3 and 5 ending just before (x, y), clamped at 0;
		// each larger square rescans the smaller ones, and the first qualifying point ends the
		// search.
		boolean xLowerOccluded = false;
		for(int i = 1;i <= 5;i += 2)
		{
			int xMin = Math.max(0,x - i);
			int xMax = x;
			int yMin = Math.max(0,y - i);
			int yMax = y;
			for(int j = yMin;j < yMax;j++)
			{
				for(int k = xMin;k < xMax;k++)
				{
					float depthAtPoint;
					
					// Zero depth is an empty pixel and never counts.
					if ((depthAtPoint = dbuffer[j * width + k]) == 0.0f)
					{
						continue;
					}
					
					if (depthAtPoint < maxDepth)
					{
						xLowerOccluded = true;
						break;
					}
				}
				
				if (xLowerOccluded)
				{
					break;
				}
			}
			
			if (xLowerOccluded)
			{
				break;
			}
		}
		
		// Every quadrant must qualify; the first one without a nearer point returns false without
		// checking the rest.
		if (! xLowerOccluded)
		{
			return false;
		}
		
		boolean xUpperOccluded = false;
		
		for(int i = 1;i <= 5;i += 2)
		{
			// The upper-right quadrant starts at column x + 1 and is clamped to the width.
			int xMin = Math.min(width,x + 1);
			int xMax = Math.min(width,x + 1 + i);
			int yMin = Math.max(0,y - i);
			int yMax = y;
			
			for(int j = yMin;j < yMax;j++)
			{
				for(int k = xMin;k < xMax;k++)
				{
					float depthAtPoint;
					
					if ((depthAtPoint = dbuffer[j * width + k]) == 0.0f)
					{
						continue;
					}
					
					if (depthAtPoint < maxDepth)
					{
						xUpperOccluded = true;
						break;
					}
				}
				
				if (xUpperOccluded)
				{
					break;
				}
			}
			
			if (xUpperOccluded)
			{
				break;
			}
		}

		if (! xUpperOccluded)
		{
			return false;
		}
		
		// Lower-left quadrant, rows from y + 1 clamped to the height.
		boolean yLowerOccluded = false;
		
		for(int i = 1;i <= 5;i += 2)
		{
			int xMin = Math.max(0,x - i);
			int xMax = x;
			int yMin = Math.min(height,y + 1);
			int yMax = Math.min(height,y + 1 + i);
			
			for(int j = yMin;j < yMax;j++)
			{
				for(int k = xMin;k < xMax;k++)
				{
					float depthAtPoint;
					
					if ((depthAtPoint = dbuffer[j * width + k]) == 0.0f)
					{
						continue;
					}
					
					if (depthAtPoint < maxDepth)
					{
						yLowerOccluded = true;
						break;
					}
				}
				
				if (yLowerOccluded)
				{
					break;
				}
			}
			
			if (yLowerOccluded)
			{
				break;
			}
		}
		
		if (! yLowerOccluded)
		{
			return false;
		}
		
		// Lower-right quadrant, clamped on both axes.
		boolean yHigherOccluded = false;
		
		for(int i = 1;i <= 5;i += 2)
		{
			int xMin = Math.min(width,x + 1);
			int xMax = Math.min(width,x + 1 + i);
			int yMin = Math.min(height,y + 1);
			int yMax = Math.min(height,y + 1 + i);
			
			for(int j = yMin;j < yMax;j++)
			{
				for(int k = xMin;k < xMax;k++)
				{
					float depthAtPoint;
					
					if ((depthAtPoint = dbuffer[j * width + k]) == 0.0f)
					{
						continue;
					}
					
					if (depthAtPoint < maxDepth)
					{
						yHigherOccluded = true;
						break;
					}
				}
				
				if (yHigherOccluded)
				{
					break;
				}
			}
			
			if (yHigherOccluded)
			{
				break;
			}
		}

		if (! yHigherOccluded)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Averages depth and colour over the non-empty pixels of a square centred on (x, y), trying
	 * half-widths 1, 3 and 5 (3x3, 7x7, 11x11, clipped to the buffer) and stopping at the first
	 * square that holds at least two points; if none does, pixel is left unchanged.
	 */
	private static void averagePixel(ViewBuffer buffer,int x,int y,Pixel pixel)
	{
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		float[] dbuffer = buffer.getDepthBuffer().getBuffer();
		int[] cbuffer = buffer.getColorBuffer().getBuffer();
		
		for(int i = 0;i < 3;i++)
		{
			int w = 1 + 2 * i;
			int xMin = Math.max(0,x - w);
			int yMin = Math.max(0,y - w);
			int xMax = Math.min(width,x + w + 1);
			int yMax = Math.min(height, y + w + 1);
			int r = 0;
			int g = 0;
			int b = 0;
			float z = 0.0f;
			int count = 0;
			
			for(int yo = yMin;yo < yMax;yo++)
			{
				for(int xo = xMin; xo < xMax;xo++)
				{
					int offset = yo * width + xo;
					
					if (dbuffer[offset] == 0.0f)
					{
						continue;
					}
					
					z += dbuffer[offset];
					int color = cbuffer[offset];
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += (color) & 0xff;
					count++;
				}
			}
			
			// Integer division truncates each channel, e.g. red values 10 and 13 give 11; the
			// result is written as opaque ARGB.
			if (count >= 2)
			{
				r /= count;
				g /= count;
				b /= count;
				pixel.depth = z / count;
				pixel.color = 0xff000000 | (r << 16) | (g << 8) | b;
				return;
			}
		}
	}
	
	/**
	 * Output of averagePixel: mean depth and opaque ARGB colour.
	 */
	static final class Pixel
	{
		float depth;
		int color;
	}

	/**
	 * Post process the buffer to fill small gaps.
	 */
	
	static void postRender(ViewBuffer buffer,PointCloudLayer.RenderParameters rp)
	{
		// Nothing happens unless filled rendering is requested; the buffers are then edited in
		// place.
		if (rp.isFilledRendering())
		{
			// Outlier removal is on by default and is turned off by any option value other than
			// "true" in any letter case.
			boolean outliers = ViewRenderOptions.getOption("pointcloud.fill.remove.depth.outliers","true").equalsIgnoreCase("true");
			final ViewBuffer viewBuffer = buffer;
	        final int width = buffer.getWidth();
			final int height = viewBuffer.getHeight();
			Message.print("PostRender","Filling (" + width + "," + height + ")");
			final float[] depths = viewBuffer.getDepthBuffer().getBuffer();
			final int[] colors = viewBuffer.getColorBuffer().getBuffer();
			// Fills go to separate arrays so a value filled into one pixel never feeds another
			// pixel's average during the same pass.
			final float[] fillDepths = new float[width * height];
			final int[] fillColors = new int[width * height];
			
			if (outliers)
			{
				// fillColors doubles as the list of outlier indices; with width * height slots it
				// can hold every pixel, and the fill pass later overwrites the slots it needs.
				final int[] indices = fillColors;	
				final Counter counter = new Counter(0,1);
				
				final float THRESH = 0.5f;
				
				RangeTask.run("PostRenderOutliers",0,height,new RangeTaskRunner()
				{
					public void runTask(int start,int end)
					{
						// index walks the flattened row-major buffer, starting at the first pixel
						// of row start.
						int index = start * width;
						
						for(int y = start;y < end;y++)
						{
							for(int x =0 ;x < width;x++,index++)
							{
								if (depths[index] == 0.0f)
								{
									continue;
								}
								
								// dl sums the row above plus the left and right neighbours, du the
								// row below; both are later divided by the count of all non-empty
								// neighbours, up to eight.
								float dl = 0.0f;
								float du = 0.0f;
								float count = 0;
								
								if (y > 0)
								{
									if (x > 0)
									{
										float depth = depths[index - width - 1];
										
										if (depth != 0.0f)
										{
											dl += depth;
											count++;
										}
									}
									
									float depth = depths[index - width];
									
									if (depth != 0.0f)
									{
										dl +=depth;
										count++;
									}
									
									if (x < (width - 1))
									{
										float depth2 = depths[index - width + 1];
										
										if (depth2 != 0.0f)
										{
											dl += depth2;
											count++;
										}
									}
								}
								
								if (y < (viewBuffer.getHeight() - 1))
								{
									if (x > 0)
									{
										float depth = depths[index + width - 1];
										
										if (depth != 0.0f)
										{
											du += depth;
											count++;
										}
									}
									
									float depth = depths[index + width];
									
									if (depth != 0.0f)
									{
										du += depth;
										count++;
									}
									
									if (x < (width - 1))
									{
										float depth2 = depths[index + width + 1];
										
										if (depth2 != 0.0f)
										{
											du += depth2;
											count++;
										}
									}
								}
								
								if (x > 0)
								{
									float depth = depths[index - 1];
									
									if (depth != 0.0f)
									{
										dl += depth;
										count++;
									}
								}
								
								if (x < (width - 1))
								{
									float depth = depths[index + 1];
									
									if (depth != 0.0f)
									{
										dl += depth;
										count++;
									}
								}
								
								// A pixel with no non-empty neighbour is kept.
								if (count == 0.0f)
								{
									continue;
								}
								
								// Example: all eight neighbours at depth 10 give dl = 50 / 8 =
								// 6.25 and du = 30 / 8 = 3.75; a pixel at depth 2 has rl = 0.32
								// and is flagged, one at depth 10 has rl = 1.6 and ru about 2.67
								// and is kept. For a positive depth, a side with no neighbours
								// gives an infinite ratio that never passes the test.
								dl /= count;
								du /= count;
								float depth = depths[index];
								float rl = depth / dl;
								float ru = depth / du;
								
								if ((rl < THRESH) || (ru < THRESH))
								{
									// Each flagged index goes into the slot returned by the shared
									// counter.
									int offset = counter.increment();
									indices[offset] = index;
								}
							}
						}
					}
				});
				
				// Outliers are cleared only after the whole scan, so every ratio above was
				// computed from the unmodified depths.
				int count = counter.get();
				
				for(int i = 0;i < count;i++)
				{
					depths[indices[i]] = 0.0f;
				}
				
				Message.print("PostRender","Found " + count + " depth outliers");
			}
			
			RangeTask.run("PostRenderFillGaps",0,height,new RangeTaskRunner()
			{
				public void runTask(int start,int end)
				{
					int index = start * width;
					
					for(int y = start;y < end;y++)
					{
						for(int x =0 ;x < width;x++,index++)
						{
							float depthAtPoint = 0.0f;
							
							// Only empty pixels, including cleared outliers, get a fill; other
							// pixels keep fillDepths at 0, so the merge below never copies the
							// index values left in fillColors.
							if (depths[index] != 0.0f)
							{
								continue;
							}
							
							// Look for a high depth value around to fill in
							// missing current.
							
							float maximumDepth = 0.0f;
							int fillColor = 0;
							int skipCount = 0;
							int minimumSkip = 3;
						
							// The loop runs once, for ring radius 1, which covers the eight
							// neighbours of (x, y).
							for(int i = 1;i <= 1;i++)
							{
								boolean found = false;
								float sum = 0.0f;
								float count = 0;
								int r = 0;
								int g = 0;
								int b = 0;
								
								for(int yc = y - i;yc <= y + i;yc++)
								{
									for(int xc = x - i;xc <= x + i;xc++)
									{
										if (xc < 0)
										{
											continue;
										}
										
										if (yc < 0)
										{
											continue;
										}
										
										if (xc == x && yc == y)
										{
											continue;
										}
										
										// Keeps only cells on the edge of the square, which at
										// radius 1 is every neighbour; cells outside the buffer
										// are skipped.
										if (! (xc == (x + i) || yc == (y + i) || xc == (x - i) || yc == (y - i)))
										{
											continue;
										}
										
										if (xc >= width)
										{
											continue;
										}
										
										if (yc >= viewBuffer.getHeight())
										{
											continue;
										}
										
										float depthAtPoint2 = depths[yc * width + xc];
										
										if (depthAtPoint2 != 0.0f)
										{
											sum += depthAtPoint2;
											count++;
											int color = colors[yc * width + xc];
											r += (color >> 16) & 0xff;
											g += (color >> 8) & 0xff;
											b += (color) & 0xff;
										}
									}
								}
								
								// Example: neighbours at depths 4, 5 and 6 give 5, and their
								// colour channels are averaged and truncated to int.
								if (count > 0)
								{
									depthAtPoint = sum / count;
									fillColor = 0xff000000 | (((int) (r / count)) << 16) | (((int) (g / count)) << 8) | ((int) (b / count));
									found = true;
								}
								
								if (found)
								{
									maximumDepth = Math.max(maximumDepth, depthAtPoint);
								}
								else
								{
									skipCount++;
								}
								
								if (skipCount > minimumSkip)
								{
									break;
								}
							}
							
							// With no non-empty neighbour both stay 0, which the merge treats as
							// no fill.
							fillDepths[index] = maximumDepth;
							fillColors[index] = fillColor;
						}
					}
				}});
			
			int depthIndex = 0;
			
			for(int y = 0;y < height;y++)
			{
				for(int x = 0;x < width;x++)
				{
					// Copies a fill only into a pixel that is still empty, and only when a fill
					// was found.
					if (depths[depthIndex] == 0.0f)
					{
						if (fillDepths[depthIndex] != 0.0f)
						{
							depths[depthIndex] = fillDepths[depthIndex];
							colors[depthIndex] = fillColors[depthIndex];
						}
					}
					
					depthIndex++;
				}
			}
			
			Message.print("PostRender","Done post render");
		}
	}
}
