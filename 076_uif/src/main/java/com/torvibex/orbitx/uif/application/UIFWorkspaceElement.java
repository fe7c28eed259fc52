/*
 * Names the workspace elements as string identifiers and answers whether each map view is shown.
 * In the simplified application the 2D and 3D maps always report hidden and the GL map always
 * reports visible. Otherwise the inherited visibility checks decide.
 */
package com.torvibex.orbitx.uif.application;

import com.torvibex.tool.application.ToolWorkspaceElement;
import com.torvibex.tool.start.Start;

public class UIFWorkspaceElement extends ToolWorkspaceElement {
	public static final String RESOURCE_BROWSER = "torvibex_resourcebrowser";
	public static final String OBJECT_INSPECTOR = "torvibex_objectinspector";

	public static final String TOOLS_ANNOTATION = "torvibex_tools_annotation";
	public static final String TOOLS_CONSTRUCTION = "torvibex_tool_construction";
	public static final String TOOLS_EDIT = "torvibex_tool_edit";
	public static final String TOOLS_FENCE = "torvibex_tool_fence";

	public static final String MAP = "torvibex_map";
	public static final String MAP2D = "torvibex_map2D";
	public static final String MAP3D = "torvibex_map3D";
	public static final String MAPGL = "torvibex_mapGL";

	public static final String REPORT_MANAGER = "torvibex_report_manager";
	public static final String TASK_MANAGER = "torvibex_task_manager";
	public static final String FEATURE_DETECTION_MANAGER = "torvibex_feature_detection_manager";

	public static final String SLICE_VIEW = "torvibex_slice_view";

	public static final String MENU_WORKSPACE = "torvibex_menu_workspace";
	public static final String EXTENSIONS_TAB = "torvibex_extensions_tab";

	public static final String SIDEBAR = "torvibex_sidebar";

	public static final String PROCEDURES = "torvibex_procedures";

	public static final String DATASET_LIST = "torvibex_dataset_list";

	public static final String MAIN_TOOLBAR = "torvibex_main_toolbar";

	public static final String PREFERENCE_SETTINGS = "torvibex_preference_settings";

	public static final String LIBRARY_EOS = "torvibex_library_eos";

	public static final String LIBRARY_WEB = "torvibex_library_web";

	public static final String ADD_TO_CATALOG = "torvibex_add_to_catalog";
	
	/**
	 * The simplified application never shows the 2D map, whatever its workspace setting.
	 */
	public static boolean isMap2DVisible() {
		if (Start.isSimplifiedApplication()) {
			return false;
		} else {
			return isVisible(MAP2D);
		}
	}

	public static boolean isMap3DVisible() {
		if (Start.isSimplifiedApplication()) {
			return false;
		} else {
			return isVisible(MAP3D);
		}
	}

	public static boolean isMapGLVisible() {
		if (Start.isSimplifiedApplication()) {
			return true;
		} else {
			// Unlike the 2D and 3D checks, the full application asks the inherited isVisible2 for
			// the GL map.
			return isVisible2(MAPGL);
		}
	}
}
