package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.c3dtiles.WebReadyScalableMesh;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.gltf.GLTFWriteOptions;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyToJSON;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.io.File;
import java.util.ArrayList;

/** Tool to export a mesh layer to 3D Tiles files */
public final class ToolExportMesh
{
	/** Do not allow to create instances */
	private ToolExportMesh()
	{
	}

	/** Write the contents of the given node into a file,
	 * extend the given bounds with the written coordinates,
	 * return true if a mesh was written, false if the node has no mesh content */
	private static boolean writeNodeContent(final IntegratedMeshNode current_node, final String node_file,
		final CRSTransform transform, final SpatialBounds aabb, final boolean web_ready) throws Exception
	{
		// Filled by loadMeshModel; its size decides whether this node has mesh content.
		final ArrayList<TextureTriangle> texture_triangles = new ArrayList<TextureTriangle>();
		
		// Load the node mesh model, get some texture triangles
		final Model model = current_node.loadMeshModel(null, texture_triangles);
		// No model or no triangles returns before any folder or file is created, so group nodes
		// leave nothing on disk.
		if(model==null)
			return false;
		final int triangle_count = texture_triangles.size();
		if(triangle_count==0)
			return false;
		
		// Make sure the target directory exists
		final File target_folder = new File(FileSystem.getParentFile(node_file));
		// Node files are spread over several "nodesN" folders, which may not exist yet.
		if(!target_folder.exists())
		{ target_folder.mkdirs(); }
		
		// Retrieve the texture
		final ByteBufferRange texture_range = model.checkInlineBuffer("_inline_texture_data.jpg");
		
		// Write the texture file
		final String texture_file = FileSystem.replaceExtension(node_file, ".jpg");
		// The texture sits next to the node file under the same base name, e.g.
		// "nodes0/node12.b3dm" gets "nodes0/node12.jpg".
		FileSystem.writeFile(texture_file, texture_range.toByteArray());
		
		// Define the texture file name
		final String texture_name = FileSystem.getName(texture_file, true);
		
		final ArrayList<String> texture_filenames = new ArrayList<String>();
		texture_filenames.add(texture_name);
		final ArrayList<SPath> geometry = new ArrayList<SPath>();
		
		for(final TextureTriangle texture_triangle : texture_triangles)
		{
			final TexturePoint texture_point0 = texture_triangle.getPoint0();
			final TexturePoint texture_point1 = texture_triangle.getPoint1();
			final TexturePoint texture_point2 = texture_triangle.getPoint2();
			
			Coord3dDouble c3d0 = texture_point0.getPosition().getCoordinate();
			Coord3dDouble c3d1 = texture_point1.getPosition().getCoordinate();
			Coord3dDouble c3d2 = texture_point2.getPosition().getCoordinate();
			
			// Transform each corner before building the path and before extending the bounds, so
			// the glTF geometry and the bounding volume share one CRS.
			if(transform!=null)
			{
				c3d0 = transform.transform(c3d0);
				c3d1 = transform.transform(c3d1);
				c3d2 = transform.transform(c3d2);
			}
			
			geometry.add(SPath.fromPart(SPart.fromTriangle3D(new TexCoord3d(
				c3d0.getX(),c3d0.getY(),c3d0.getZ(),
				texture_point0.getTexturePosition().getX(),
				texture_point0.getTexturePosition().getY()),
				new TexCoord3d(
				c3d1.getX(),c3d1.getY(),c3d1.getZ(),
				texture_point1.getTexturePosition().getX(),
				texture_point1.getTexturePosition().getY()),
				new TexCoord3d(
				c3d2.getX(),c3d2.getY(),c3d2.getZ(),
				texture_point2.getTexturePosition().getX(),
				texture_point2.getTexturePosition().getY()))));
			
			// The bounds passed in here collect only this node's own triangles.
			aabb.addCoordinate(c3d0);
			aabb.addCoordinate(c3d1);
			aabb.addCoordinate(c3d2);
		}

		final ArrayList<ArrayList<SPath>> geometries = new ArrayList<ArrayList<SPath>>();
		geometries.add(geometry);
		
		final GLTFWriteOptions gltf_write_options = new GLTFWriteOptions();
		// Normals are left out and indexed geometry is written; the WebReady update runs
		// afterwards, so it may override these settings.
		gltf_write_options.normalAttribute = false;
		gltf_write_options.indexAttribute = true;
		if(web_ready)
		{
			WebReadyScalableMesh.updateGltfWriteOptions(gltf_write_options);
		}
		
		// Write the transformed node to a file
		GLTFWriter.writeFile(node_file, texture_filenames, geometries, gltf_write_options);
		
		return true;
	}

	/** Read a mesh layer node, transform its geometry and write the resulting mesh to a 3D Tiles or WebReady Scalable Mesh file */
	private static DataKey exportNode(final IntegratedMeshNode current_node, final String target_file,
		final MInteger node_index, final DataKey parent_key,
		final CRSTransform transform, final SpatialBounds aabb, final boolean web_ready, final ProgressMonitor progression_monitor
		) throws Exception
	{
		// A cancelled export returns null and writes no further nodes.
		if((progression_monitor!=null) && progression_monitor.shouldCancel())
		{ return null; }
		
		// Build a suitable node file name (b3dm aka 3D Tile)
		final String node_file_name = "nodes"+(node_index.get()/1000)+"/node"+node_index.get()+".b3dm";
		final String node_file = FileSystem.getSiblingFile(target_file,node_file_name);

		final SpatialBounds current_aabb = new SpatialBounds();
		
		// If the node contains a mesh, write its content, otherwise consider this as a group node
		final boolean has_mesh_content = writeNodeContent(current_node, node_file,
			transform, current_aabb, web_ready);
		
		// Read before the increment below: index 0 is the first node visited, the root.
		final boolean is_root_node = node_index.get()==0;
		
		// Increment before recursing so each child takes the next free index.
		node_index.add(1);
		
		// Add child nodes to the tree, recursive call
		final DataKey node_key = new DataKey("","");
		
		final ArrayList<String> child_ids = new ArrayList<String>();
		current_node.getChildNodeIds(child_ids);
		for(String child_id : child_ids)
		{
			if((progression_monitor!=null) && progression_monitor.shouldCancel())
			{ return null; }
			
			final IntegratedMeshNode child_node = current_node.getSceneLayer().getIntegratedMeshNode(child_id);
			// Children extend this node's bounds, current_aabb; their returned keys are not used.
			exportNode(child_node,target_file,node_index,node_key,
				transform,current_aabb,web_ready,progression_monitor);
		}
		
		// A subtree without any mesh content falls back to the caller's running bounds.
		if(!current_aabb.isValid())
		{ current_aabb.add(aabb); }
		
		// Fold this node's bounds, descendants included, into the caller's running bounds.
		aabb.add(current_aabb);
		
		// Write the boundingVolume key
		final DataKey bv_key = node_key.addChild(new DataKey("boundingVolume",""));
		// The box is a center followed by three half-axis vectors; the bounds are axis aligned, so
		// only the diagonal is non zero, e.g. a 200 wide X extent gives 100.
		bv_key.addChild(new DataKey("box",""+current_aabb.getCenterX()));
		bv_key.addChild(new DataKey("box",""+current_aabb.getCenterY()));
		bv_key.addChild(new DataKey("box",""+current_aabb.getCenterZ()));
		bv_key.addChild(new DataKey("box",""+(0.5*current_aabb.getSizeX())));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.5*current_aabb.getSizeY())));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.0)));
		bv_key.addChild(new DataKey("box",""+(0.5*current_aabb.getSizeZ())));
		
		// Write the geometric error, nodes without mesh content get a much larger one
		final double geometric_error_factor = has_mesh_content ? 1.0 : 1000.0;
		// Group nodes carry 1000 times the transformed error of the node, mesh nodes the error
		// itself.
		final double geometric_error = geometric_error_factor*current_node.getTransformedGeometricError(transform);
		node_key.addChild(new DataKey("geometricError",""+geometric_error));
	
		// Write the refine mode
		node_key.addChild(new DataKey("refine","REPLACE"));
		
		if(has_mesh_content)
		{
			// Write the content and associated key
			final DataKey content_key = node_key.addChild(new DataKey("content",""));
			content_key.addChild(new DataKey("url",node_file_name));
		}
		
		// The first node becomes "root" under the top key; every other node is added as a
		// "children" entry of its parent's node key.
		if(is_root_node)
		{
			node_key.setName("root");
			node_key.setValue("");
			parent_key.addChild(node_key);
		}
		else
		{
			node_key.setName("children");
			node_key.setValue("[]");
			parent_key.addChild(node_key);
		}
		
		return node_key;
	}

	/** Export the mesh of an I3S layer to 3D Tiles */
	public static Code exportMeshTo3DTiles(final String input_file,
		final String target_file, final ProgressMonitor progression_monitor) throws Exception
	{
		// The target extension alone selects WebReady ScalableMesh output over plain 3D Tiles.
		final boolean web_ready = target_file.endsWith(".w3sm");
		Message.print("ToolExportMesh","Exporting to "+(web_ready?"WebReady ScalableMesh":"3D Tiles")+" file '"+target_file+"'");
		Message.print("ToolExportMesh","Opening source scene layer '"+input_file+"'");
		
		final SceneLayer input_layer = SceneFactory.openFile(input_file);
		// Layers that are not integrated meshes are closed and rejected before anything is
		// written.
		if(!Strings.equalsIgnoreCase(input_layer.getLayerType(),"IntegratedMesh"))
		{
			Message.print("ToolExportMesh","Scene layer is not a mesh");
			input_layer.close();
			return MeshUtils.ERROR;
		}
		
		final IntegratedMeshNode input_node = input_layer.getIntegratedMeshNode("root");

		// Retrieve the original CRS
		final String source_crs = DataSetCRS.getResourceCRS(input_file);
		
		// Retrieve transform
		String source_transform_crs = source_crs;
		// The CRS stored with the input file takes precedence; the layer's own CRS is the
		// fallback.
		if(source_transform_crs==null)
		{ source_transform_crs = input_layer.getCRS(); }
		// Keep this target equal to crs_out below, which is the CRS recorded for the output file.
		final CRSTransform transform = new CRSTransform(source_transform_crs,"4978");
		
		final String crs_out = "4978";
		
		Message.print("ToolExportMesh","The scene CRS is '"+source_transform_crs+"'");
		Message.print("ToolExportMesh","The target CRS is '"+crs_out+"'");

		/////////////////////
		// Write JSON file //
		/////////////////////

		final DataKey root_key = new DataKey("","");
		
		// Write asset key
		final DataKey asset_key = root_key.addChild(new DataKey("asset",""));
		asset_key.addChild(new DataKey("generator","TorviBex"));
		asset_key.addChild(new DataKey("version","1.0"));
		asset_key.addChild(new DataKey("gltfUpAxis","Z"));
		
		// Recursively create the 3D Tiles
		exportNode(input_node, target_file, new MInteger(0), root_key, transform, new SpatialBounds(),
			web_ready, progression_monitor);

		// Cancellation is checked only after the whole tree; node files already written stay, but
		// no JSON or companion files are written.
		if((progression_monitor!=null) && progression_monitor.shouldCancel())
		{
			Message.print("ToolExportMesh","Export cancelled");
			input_layer.close();
			return MeshUtils.CANCELLED_BY_USER;
		}
		
		if(web_ready)
		{
			WebReadyScalableMesh.addTreeConfigurationProperties(root_key, crs_out);
		}
		
		// Write actual file
		DataKeyToJSON.dataKeyToJSON(root_key,FileSystem.replaceExtension(target_file,".json"));

		// Create an empty file with the tile set extension
		FileSystem.writeWholeTextFile(FileSystem.replaceExtension(target_file,
			web_ready ? ".w3sm" : ".3dtiles"),
			new ArrayList<String>());
		
		// Companion files are written empty; only their names and presence matter here.
		FileSystem.writeWholeTextFile(FileSystem.replaceExtension(target_file,".ini"),
			new ArrayList<String>());

		// Set the target file CRS
		DataSetCRS.setResourceCRS(target_file, crs_out);
		
		Message.print("ToolExportMesh","Export done");
		
		input_layer.close();

		// Null is the completion code; rejection and cancellation return MeshUtils codes.
		return null;
	}
}
