/*
 * Static constants and helpers for the UIF application. The dataset helpers walk the application's
 * extensions and act only on those that implement UsesDataSets, asking or telling each about one
 * dataset identifier. Extensions of other kinds are ignored, so an application without any
 * UsesDataSets extension reports false everywhere.
 */
package com.torvibex.orbitx.uif.application;

import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

public final class UIFApplications {
	public static final int WIDTH_SIDEBAR = 250;
	public static final String MAPCANVAS_MAXIMIZED = "client.mapcanvas.maximized";

	public static final String INTERN_NAME_CATALOG = "catalog";
	public static final String INTERN_NAME_UPLOAD_CLOUD_3DM = "upload_cloud_3dm";
	public static final String INTERN_NAME_UPLOAD_CONTEXTSHARE = "upload_contextshare";
	public static final String INTERN_NAME_BACKDROP = "backdrop";
	public static final String INTERN_NAME_IMAGE_ANNOTATION_CREATOR = "image_annotation_creator";
	public static final String INTERN_NAME_CONTEXT_INSIGHTS = "context_insights";
	public static final String INTERN_NAME_SOFTCOPY = "softcopy";
	public static final String INTERN_NAME_IMAGE_PIXEL = "image_pixel";
	public static final String INTERN_NAME_ASSETS = "assets";
	public static final String INTERN_NAME_POINT_CLOUD_DETECTION = "point_cloud_detection";

	private UIFApplications() {
	}

	/**
	 * The simplified application gets the two upload names. The full one gets catalog, the two
	 * upload names and backdrop. Each call returns a new array.
	 */
	public static String[] getInternNamesMapGL() {
		if (Start.isSimplifiedApplication()) {
			return new String[]{
					UIFApplications.INTERN_NAME_UPLOAD_CLOUD_3DM,
					UIFApplications.INTERN_NAME_UPLOAD_CONTEXTSHARE };
		} else {
			return new String[]{
					UIFApplications.INTERN_NAME_CATALOG,
					UIFApplications.INTERN_NAME_UPLOAD_CLOUD_3DM,
					UIFApplications.INTERN_NAME_UPLOAD_CONTEXTSHARE, UIFApplications.INTERN_NAME_BACKDROP
			};
		}
	}

	/**
	 * Stops at the first extension that reports the dataset visible. Returns false when none does
	 * or none implements UsesDataSets.
	 */
	public static boolean isDataSetVisible(ToolApplication application, String identifier) {
		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof UsesDataSets) {
				UsesDataSets extendable = (UsesDataSets) extension;

				if (extendable.isDataSetVisible(identifier)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Gives the same result as isDataSetVisible, but asks every extension instead of stopping at
	 * the first match.
	 */
	public static boolean isDataSetVisibleInExtensions(ToolApplication application, String identifier) {
		boolean visible = false;

		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof UsesDataSets) {
				UsesDataSets extendable = (UsesDataSets) extension;

				if (extendable.isDataSetVisible(identifier)) {
					visible = true;
				}
			}
		}
		return visible;
	}

	/**
	 * True when at least one extension implements UsesDataSets.
	 */
	public static boolean extensionsInstalled(ToolApplication application) {
		boolean installed = false;

		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof UsesDataSets) {
				installed = true;
			}
		}

		return installed;
	}

	/**
	 * The same visibility is passed to every UsesDataSets extension, whether or not it holds the
	 * dataset.
	 */
	public static void setDataSetVisible(ToolApplication application, String identifier, boolean visible) {
		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof UsesDataSets) {
				UsesDataSets extendable = (UsesDataSets) extension;

				extendable.setDataSetVisible(identifier, visible);
			}
		}
	}

	/**
	 * A null identifier returns false without asking any extension. Otherwise the first extension
	 * that reports the dataset opened is logged by class name and ends the search.
	 */
	public static boolean hasExtensionOpenedDataSet(String identifier, ToolApplication application) {
		if (identifier == null) {
			return false;
		}

		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof UsesDataSets) {
				UsesDataSets extendable = (UsesDataSets) extension;

				if (extendable.hasOpenedDataSet(identifier)) {
					Message.print("UIFApplications", "Dataset '" + identifier + "' has been opened by extension '" + extension.getClass().getName() + "'");

					return true;
				}
			}
		}

		return false;
	}

}
