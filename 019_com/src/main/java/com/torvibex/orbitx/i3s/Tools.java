/*
 * Exports every point of a point cloud scene layer to a PTS text file. It picks a scene-server or
 * SLPK loader from the input string, loads the layer's node tree from its first point cloud node
 * and keeps only the leaf nodes. A first pass over the leaves sums their vertex counts for the
 * header line. A second pass loads each leaf's geometry and its optional intensity and RGB
 * attributes, transforms every point and writes it as one text line.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

/** Scene layer tools */
public final class Tools
{
	/** Do not allow to create instances */
	private Tools()
	{
	}

	/** Export all the points of a point cloud scene layer (SLPK file or scene server) to a PTS file */
	public static void exportPointsToPTS(final String input_file, final String output_file) throws Exception
	{
		final DataLoader data_loader;
		
		if(input_file.startsWith("https://"))
		{ data_loader = new DataLoaderSceneServer(null,input_file); }
		else
		{ data_loader = new DataLoaderSLPK(input_file); }
		
		final SceneLayer scene_layer = SceneLayer.loadFile(data_loader,"3dSceneLayer.json.gz");

		final PointCloudNode current_node = scene_layer.getPointCloudNode(0);

		// Recursively load all the children, then collect the leaf nodes
		final ArrayList<SceneNode> child_nodes = new ArrayList<SceneNode>();
		scene_layer.loadAllPointCloudNodeChildren(current_node);
		
		current_node.addLeafNodes(child_nodes);

		Message.print("Tools","Found "+child_nodes.size()+" leaf nodes");
		
		// Retrieve intensity and colors (if any)
		final AttributeDeclaration intensity_decl = scene_layer.findAttributeDeclaration("intensity");
		Message.print("Tools","Found intensity? "+(intensity_decl!=null));
		
		final AttributeDeclaration color_decl = scene_layer.findAttributeDeclaration("RGB");
		Message.print("Tools","Found color? "+(color_decl!=null));
		
		// The total is summed as a long before any point is written because PTS puts the point
		// count on the first line.
		long points_count = 0;
		
		for(SceneNode child_node : child_nodes)
		{ points_count += ((PointCloudNode)child_node).getVertexCount(); }

		Message.print("Tools","Writing all "+points_count+" points");
		
		// The writer gets a 4194304-byte buffer, which is 4 * 1024 * 1024, so the many short point
		// lines are written out in large blocks.
		final BufferedWriter output_writer = new BufferedWriter(new FileWriter(output_file),4194304);
		
		// Write PTS file header
		output_writer.write(""+points_count);
		output_writer.newLine();
		
		Message.print("Tools","Exporting all points");
		
		long exported_point_count = 0;
		
		// Export points
		final Coord3dDouble ecef_coord = new Coord3dDouble(0.0,0.0,0.0);
		
		for(SceneNode child_node : child_nodes)
		{
			final PointCloudNode child_point_cloud_node = (PointCloudNode)child_node;
			final DataTypeXYZ points = child_point_cloud_node.loadGeometry();
			final int count = points.getPointCount();
			final Transform3D transform = points.getTransform();

			final ByteBufferRange intensities_buffer;
			final ByteBufferRange colors_buffer;
			
			if(intensity_decl==null)
			{ intensities_buffer = null; }
			else
			{ intensities_buffer = child_point_cloud_node.loadAttribute(intensity_decl,count); }
			
			if(color_decl==null)
			{ colors_buffer = null; }
			else
			{ colors_buffer = child_point_cloud_node.loadAttribute(color_decl,count); }

			final ByteBufferRange buffer_range_xyz = points.getBufferXYZ();

			for(int point_index=0;point_index<count;point_index++)
			{
				// Positions are three little-endian floats per point, 12 bytes apart, read from
				// the start of the backing buffer; for point 2, y is read at 2*12+4 = 28.
				final float local_x = EndianReader.LITTLE.readBufferFloat(buffer_range_xyz.getBuffer(),point_index*12);
				final float local_y = EndianReader.LITTLE.readBufferFloat(buffer_range_xyz.getBuffer(),point_index*12+4);
				final float local_z = EndianReader.LITTLE.readBufferFloat(buffer_range_xyz.getBuffer(),point_index*12+8);
	
				ecef_coord.setX(local_x);
				ecef_coord.setY(local_y);
				ecef_coord.setZ(local_z);

				transform.transformCoordinate(ecef_coord, ecef_coord);
				
				// Intensity takes 2 bytes per point and color 3 bytes per point, blue first as the
				// RGB attribute is loaded; a missing attribute writes 0.
				final int intensity = intensities_buffer==null ? 0 : EndianReader.LITTLE.readBufferShort(intensities_buffer.getBuffer(),2*point_index);
				final int r = colors_buffer==null ? 0 : EndianReader.LITTLE.readBufferByte(colors_buffer.getBuffer(),3*point_index+2);
				final int g = colors_buffer==null ? 0 : EndianReader.LITTLE.readBufferByte(colors_buffer.getBuffer(),3*point_index+1);
				final int b = colors_buffer==null ? 0 : EndianReader.LITTLE.readBufferByte(colors_buffer.getBuffer(),3*point_index);
				
				// Line format: x y z intensity, then color in r g b order.
				output_writer.write(""+ecef_coord.getX()+" "+ecef_coord.getY()+" "+ecef_coord.getZ()+" "+intensity+" "+r+" "+g+" "+b);
				output_writer.newLine();

				exported_point_count++;

				// The progress count runs across all leaves rather than per node, so a message
				// appears after every 100000th point written in total.
				if((exported_point_count%100000)==0)
				{ Message.print("Tools","Exported "+exported_point_count+" points"); }
			}
		}

		output_writer.close();
		
		scene_layer.close();
		
		// Both counts are printed so any gap between the header total and the lines actually
		// written shows in the log.
		Message.print("Tools","Exported all "+exported_point_count+" points, expected "+points_count);
	}
}
