/*
 * Static getters for user-visible labels. Each getter passes a fixed key and an English default to
 * Settings.getLanguage and returns its result. Nothing is cached in this class, so every call
 * repeats the lookup. Keys fall under uif.manage.project.action, uif.manage.project.label and
 * torvibex_tools. Several words, such as Export, Analyze, Process, Clear, Generate, Source File
 * and Source Directory, exist under more than one key, so two getters with the same default can
 * return different text. A few getters build on others by adding dashes or a caller's text outside
 * the lookup.
 */
package com.torvibex.tool.ui;

import com.torvibex.tool.setting.Settings;

/**
 * Simple utility class to provide dynamic text strings based on interface configuration.
 */
public class OrbitNaming {
	
	/**
	 * This key sits directly under uif.manage, unlike every other key here, which is nested in
	 * uif.manage.project or torvibex_tools.
	 */
	public static String getSioIdText() {
		return Settings.getLanguage("uif.manage.sio_id","SIO ID");
	}
	/** Return generic text Get Selected Objects */
	public static String getGetSelectedObjectsText() {
		// The action subgroup below holds button verbs and run states together; changing the entry
		// for one key changes every caller of its getter.
		return Settings.getLanguage("uif.manage.project.action.get_selected_objects", "Get Selected Objects");
	}

	/** Return generic text Done */
	public static String getDoneText() {
		// Done and Start are separate keys, so a run's finished state and its launch button can be
		// worded independently.
		return Settings.getLanguage("uif.manage.project.action.done", "Done");
	}

	/** Return generic text Start */
	public static String getStartText() {
		return Settings.getLanguage("uif.manage.project.action.start", "Start");
	}

	/** Return generic text Select */
	public static String getSelectText() {
		return Settings.getLanguage("uif.manage.project.action.select", "Select");
	}

	/** Return generic text Cancel */
	public static String getCancelText() {
		// Cancel, Cancelled and Cancelling use three distinct keys, one for the command and two
		// for the states that follow it.
		return Settings.getLanguage("uif.manage.project.action.cancel", "Cancel");
	}

	/** Return generic text Cancelled */
	public static String getCancelledText() {
		return Settings.getLanguage("uif.manage.project.action.cancelled", "Cancelled");
	}
	
	public static String getCancellingText() {
		// The ellipsis is part of the default string, so callers that use it get "Cancelling..."
		// without adding dots themselves.
		return Settings.getLanguage("uif.manage.project.action.cancelling", "Cancelling...");
	}

	
	/** Return generic text Failed */
	public static String getFailedText() {
		// Failed and Error below are separate keys even though both describe an unsuccessful run.
		return Settings.getLanguage("uif.manage.project.action.failed", "Failed");
	}

	/** Return generic text Error */
	public static String getErrorText() {
		return Settings.getLanguage("uif.manage.project.action.error", "Error");
	}

	/** Return generic text Stopped */
	public static String getStoppedText() {
		// Stopped is the state and Stop the command, each under its own key.
		return Settings.getLanguage("uif.manage.project.action.stopped", "Stopped");
	}

	/** Return generic text Stop */
	public static String getStopText() {
		return Settings.getLanguage("uif.manage.project.action.stop", "Stop");
	}

	/** Return generic text Open */
	public static String getOpenText() {
		// Open and Save are plain action keys with no label counterpart in this class.
		return Settings.getLanguage("uif.manage.project.action.open", "Open");
	}

	/** Return generic text Save */
	public static String getSaveText() {
		return Settings.getLanguage("uif.manage.project.action.save", "Save");
	}	

	/** Return generic text Export */
	public static String getExportText() {
		// Export, Analyze, Process, Clear and Generate also exist twice. There is one action key
		// here and one label or torvibex_tools key below.
		return Settings.getLanguage("uif.manage.project.action.export", "Export");
	}

	/** Return generic text Convert */
	public static String getConvertText() {
		// Convert has no label key of the same name; the related labels getTextConverted and
		// getTextNotConverted use their own keys.
		return Settings.getLanguage("uif.manage.project.action.convert", "Convert");
	}

	/** Return generic text Optimize */
	public static String getOptimizeText() {
		return Settings.getLanguage("uif.manage.project.action.optimize", "Optimize");
	}

	/** Return generic text Analyze */
	public static String getAnalyzeText() {
		// The label counterpart getTextAnalyze uses uif.manage.project.label.analyze with the same
		// default, "Analyze".
		return Settings.getLanguage("uif.manage.project.action.analyze", "Analyze");
	}

	/** Return generic text Calculate */
	public static String getCalculateText() {
		return Settings.getLanguage("uif.manage.project.action.calculate", "Calculate");
	}

	/** Return generic text Create */
	public static String getCreateText() {
		return Settings.getLanguage("uif.manage.project.action.create", "Create");
	}

	/** Return generic text Process */
	public static String getProcessText() {
		// The label counterpart getTextProcess uses uif.manage.project.label.process, so a process
		// button and a process heading can read differently.
		return Settings.getLanguage("uif.manage.project.action.process", "Process");
	}

	/** Return generic text Show */
	public static String getShowText() {
		return Settings.getLanguage("uif.manage.project.action.show", "Show");
	}

	/** Return generic text Clear */
	public static String getClearText() {
		// The label counterpart getTextClear uses uif.manage.project.label.clear with the same
		// default, "Clear".
		return Settings.getLanguage("uif.manage.project.action.clear", "Clear");
	}

	/** Return generic text Draw */
	public static String getDrawText() {
		return Settings.getLanguage("uif.manage.project.action.draw", "Draw");
	}

	/** Return generic text Generate */
	public static String getGenerateText() {
		// The other Generate getter, getTextGenerate, reads torvibex_tools.generate.title, which
		// sits outside the uif.manage.project tree altogether.
		return Settings.getLanguage("uif.manage.project.action.generate", "Generate");
	}

	/** Return generic text Source Directory */
	public static String getSourceDirectoryText() {
		// This action key has no underscore, sourcedirectory; getTextSourceDirectory reads the
		// label key source_directory, and each is looked up on its own.
		return Settings.getLanguage("uif.manage.project.action.sourcedirectory", "Source Directory");
	}

	/** Return generic text Source File */
	public static String getSourceFileText() {
		// As with the directory pair, sourcefile here and source_file in getTextSourceFile are
		// different keys with the same default.
		return Settings.getLanguage("uif.manage.project.action.sourcefile", "Source File");
	}

	public static String getTextChooseMappingRun2() {
		// The dashes are added around the looked-up text, so they always appear whatever the
		// lookup returns; with the default this gives "- Choose Mapping Run -".
		return "- " + getTextChooseMappingRun() + " -";
	}
	
	public static String getTextChooseMappingRun() {
		return Settings.getLanguage("uif.manage.project.label.choose_mapping_run", "Choose Mapping Run");
	}
	
	public static String getTextChoosePointCloud2() {
		// Same wrapping as the mapping-run variant, e.g. "- Choose Point Cloud -" with the default
		// text.
		return "- " + getTextChoosePointCloud() + " -";
	}
	
	public static String getTextChoosePointCloud() {
		return Settings.getLanguage("uif.manage.project.label.choose_point_cloud", "Choose Point Cloud");
	}

	public static String getTextChooseDetector2() {
		// Same wrapping again, giving "- Choose Detector -" when the default is used.
		return "- " + getTextChooseDetector() + " -";
	}
	
	public static String getTextChooseDetector() {
		return Settings.getLanguage("uif.manage.project.label.choose_detector", "Choose Detector");
	}

	public static String getTextSourceMappingRun() {
		// Source Mapping Run has no dashed variant; only the three Choose labels above get one.
		return Settings.getLanguage("uif.manage.project.label.source_mapping_run", "Source Mapping Run");
	}

	
	public static String getTextDirectory() {
		return Settings.getLanguage("uif.manage.project.label.directory", "Directory");
	}

	public static String getTextArea() {
		// Area, Line and Surface below each use a single lowercase word as the last key segment.
		return Settings.getLanguage("uif.manage.project.label.area", "Area");
	}

	public static String getTextLine() {
		return Settings.getLanguage("uif.manage.project.label.line", "Line");
	}

	public static String getTextSurface() {
		return Settings.getLanguage("uif.manage.project.label.surface", "Surface");
	}

	public static String getTextLength() {
		return Settings.getLanguage("uif.manage.project.label.length", "Length");
	}

	public static String getTextTrajectory() {
		return Settings.getLanguage("uif.manage.project.label.trajectory", "Trajectory");
	}

	public static String getTextPath() {
		return Settings.getLanguage("uif.manage.project.label.path", "Path");
	}

	public static String getTextShape() {
		return Settings.getLanguage("uif.manage.project.label.shape", "Shape");
	}

	public static String getTextFence() {
		return Settings.getLanguage("uif.manage.project.label.fence", "Fence");
	}

	public static String getTextPoints() {
		// Points and Seed Points are separate keys, so the longer label is not built from the
		// shorter one.
		return Settings.getLanguage("uif.manage.project.label.points", "Points");
	}
	
	public static String getTextSeedPoints() {
		return Settings.getLanguage("uif.manage.project.label.seed_points", "Seed Points");
	}

	public static String getTextViewSettings() {
		return Settings.getLanguage("uif.manage.project.label.view_settings", "View Settings");
	}

	public static String getTextSelection() {
		return Settings.getLanguage("uif.manage.project.label.selection", "Selection");
	}
	
	public static String getTextExport() {
		// Label counterpart of getExportText; both return "Export" by default, but they read
		// different keys.
		return Settings.getLanguage("uif.manage.project.label.export", "Export");
	}
	
	public static String getTextManageAnnotations() {
		return Settings.getLanguage("uif.manage.project.label.manage_annotations", "Manage Annotations");
	}

	public static String getTextAnnotateImages() {
		return Settings.getLanguage("uif.manage.project.label.annotate_images", "Annotate Images");
	}

	public static String getTextDetector() {
		return Settings.getLanguage("uif.manage.project.label.detector", "Detector");
	}

	public static String getTextDetectors() {
		// The singular and plural forms, Detector and Detectors, each have their own key instead
		// of being built by adding a suffix.
		return Settings.getLanguage("uif.manage.project.label.detectors", "Detectors");
	}

	public static String getTextAnnotations() {
		return Settings.getLanguage("uif.manage.project.label.annotations", "Annotations");
	}

	public static String getTextAnnotationType() {
		return Settings.getLanguage("uif.manage.project.label.annotation_type", "Annotation Type");
	}
	
	public static String getTextResults() {
		return Settings.getLanguage("uif.manage.project.label.results", "Results");
	}

	public static String getTextRangeOfInterest() {
		return Settings.getLanguage("uif.manage.project.label.range_of_interest", "Range of Interest");
	}

	public static String getTextSupplement(String supplement) {
		// The caller's text is appended after a comma and a space outside the lookup, e.g.
		// "Supplement, Left side"; a null argument is appended as the word null by Java string
		// concatenation.
		return Settings.getLanguage("uif.manage.project.label.supplement", "Supplement") + ", " + supplement;
	}

	public static String getTextMethod() {
		return Settings.getLanguage("uif.manage.project.label.method", "Method");
	}

	public static String getTextReference() {
		return Settings.getLanguage("uif.manage.project.label.reference", "Reference");
	}

	public static String getTextAnalyze() {
		return Settings.getLanguage("uif.manage.project.label.analyze", "Analyze");
	}

	public static String getTextProcess() {
		return Settings.getLanguage("uif.manage.project.label.process", "Process");
	}

	public static String getTextInput() {
		return Settings.getLanguage("uif.manage.project.label.input", "Input");
	}

	public static String getTextParameters() {
		// Parameters, All Parameters, No parameters and the advanced pair below are all separate
		// keys; the two "No" defaults capitalize only their first word.
		return Settings.getLanguage("uif.manage.project.label.parameters", "Parameters");
	}

	public static String getTextAllParameters() {
		return Settings.getLanguage("uif.manage.project.label.all_parameters", "All Parameters");
	}

	public static String getTextNoParameters() {
		return Settings.getLanguage("uif.manage.project.label.no_parameters", "No parameters");
	}
	
	public static String getTextAdvancedParameters() {
		return Settings.getLanguage("uif.manage.project.label.advanced_parameters", "Advanced Parameters");
	}

	public static String getTextNoAdvancedParameters() {
		return Settings.getLanguage("uif.manage.project.label.no_advanced_parameters", "No advanced parameters");
	}

	public static String getTextParametersCandidates() {
		// The comma in this default and in the detector one below is part of the string itself,
		// not added by code.
		return Settings.getLanguage("uif.manage.project.label.parameters_candidates", "Parameters, Candidates");
	}

	public static String getTextParametersDetector() {
		return Settings.getLanguage("uif.manage.project.label.parameters_detector", "Parameters, Detector");
	}

	public static String getTextDelimitation() {
		return Settings.getLanguage("uif.manage.project.label.delimitation", "Delimitation");
	}
	
	public static String getTextAreaDelimitation() {
		return Settings.getLanguage("uif.manage.project.label.area_delimitation", "Area Delimitation");
	}

	public static String getTextAreasOfInterest() {
		return Settings.getLanguage("uif.manage.project.label.areas_of_interest", "Areas of Interest");
	}

	public static String getTextLinesOfInterest() {
		return Settings.getLanguage("uif.manage.project.label.lines_of_interest", "Lines of Interest");
	}

	public static String getTextClustersOfPoints() {
		// The key ends in cluster_of_points in the singular, while the method name and default use
		// the plural Clusters.
		return Settings.getLanguage("uif.manage.project.label.cluster_of_points", "Clusters of Points");
	}

	public static String getTextTest() {
		return Settings.getLanguage("uif.manage.project.label.test", "Test");
	}

	public static String getTextName() {
		return Settings.getLanguage("uif.manage.project.label.name", "Name");
	}

	public static String getTextDetected() {
		return Settings.getLanguage("uif.manage.project.label.detected", "Detected");
	}

	public static String getTextCandidates() {
		return Settings.getLanguage("uif.manage.project.label.candidates", "Candidates");
	}

	public static String getTextConverted() {
		return Settings.getLanguage("uif.manage.project.label.converted", "Converted");
	}

	public static String getTextNotConverted() {
		// Converted and Not converted have separate keys, so the negative form is not built by
		// adding a prefix to the positive one.
		return Settings.getLanguage("uif.manage.project.label.not_converted", "Not converted");
	}

	public static String getTextHits() {
		// Hits and Near Hits are separate keys, like the points pair above.
		return Settings.getLanguage("uif.manage.project.label.hits", "Hits");
	}

	public static String getTextNearHits() {
		return Settings.getLanguage("uif.manage.project.label.near_hits", "Near Hits");
	}

	public static String getTextWatchList() {
		return Settings.getLanguage("uif.manage.project.label.watch_list", "Watch List");
	}

	public static String getTextProject() {
		// Project, Job and Preferences are plain label keys; getTextShowPreferences further below
		// has its own key and does not build on this one.
		return Settings.getLanguage("uif.manage.project.label.project", "Project");
	}

	public static String getTextJob() {
		return Settings.getLanguage("uif.manage.project.label.job", "Job");
	}

	public static String getTextPreferences() {
		return Settings.getLanguage("uif.manage.project.label.preferences", "Preferences");
	}

	public static String getTextAction() {
		return Settings.getLanguage("uif.manage.project.label.action", "Action");
	}

	public static String getTextAlgorithm() {
		return Settings.getLanguage("uif.manage.project.label.algorithm", "Algorithm");
	}

	public static String getTextOutput() {
		return Settings.getLanguage("uif.manage.project.label.output", "Output");
	}

	public static String getTextFiltering() {
		return Settings.getLanguage("uif.manage.project.label.filtering", "Filtering");
	}
	
	public static String getTextSourceFile() {
		// The label counterpart of getSourceFileText, with source_file in place of the action
		// key's sourcefile.
		return Settings.getLanguage("uif.manage.project.label.source_file", "Source File");
	}

	public static String getTextSourceDirectory() {
		// The label counterpart of getSourceDirectoryText, with source_directory in place of
		// sourcedirectory.
		return Settings.getLanguage("uif.manage.project.label.source_directory", "Source Directory");
	}

	public static String getTextImport() {
		return Settings.getLanguage("uif.manage.project.label.import", "Import");
	}
	
	public static String getTextClear() {
		// The label counterpart of getClearText.
		return Settings.getLanguage("uif.manage.project.label.clear", "Clear");
	}
	
	public static String getTextAdd() {
		return Settings.getLanguage("uif.manage.project.label.add", "Add");
	}

	public static String getTextFocus() {
		return Settings.getLanguage("uif.manage.project.label.focus", "Focus");
	}
	
	public static String getTextAddSelection() {
		// Add and Add Selection each have their own key; the longer label is not built from the
		// shorter one.
		return Settings.getLanguage("uif.manage.project.label.add_selection", "Add Selection");
	}

	public static String getTextReplace() {
		return Settings.getLanguage("uif.manage.project.label.replace", "Replace");
	}
	
	public static String getTextDelete() {
		return Settings.getLanguage("uif.manage.project.label.delete", "Delete");
	}

	public static String getTextReprocess() {
		return Settings.getLanguage("uif.manage.project.label.reprocess", "Reprocess");
	}

	public static String getTextImage() {
		return Settings.getLanguage("uif.manage.project.label.image", "Image");
	}

	public static String getTextVector() {
		return Settings.getLanguage("uif.manage.project.label.vector", "Vector");
	}

	public static String getTextPointCloud() {
		// The last key segment is pointcloud with no underscore, while getTextChoosePointCloud
		// uses choose_point_cloud.
		return Settings.getLanguage("uif.manage.project.label.pointcloud", "Point Cloud");
	}

	public static String getTextMesh() {
		return Settings.getLanguage("uif.manage.project.label.mesh", "Mesh");
	}

	public static String getTextShowPreferences() {
		return Settings.getLanguage("uif.manage.project.label.show_preferences", "Show Preferences");
	}

	/**
	 * Keys from here on use the torvibex_tools prefix, not uif.manage.project.
	 */
	public static String getTextChooseFormat() {
		// Keys under torvibex_tools end with a .title segment, apart from the tooltip and
		// search-text keys of the filename filter.
		return Settings.getLanguage("torvibex_tools.choose_format.title", "Choose format");
	}

	public static String getTextFilenameFilter() {
		return Settings.getLanguage("torvibex_tools.filename_filter.title", "Filename filter");
	}
	
	public static String getTooltipFilenameFilter() {
		// The filename filter has three keys, for its title, its tooltip and its search
		// placeholder, which differ only in their last segment.
		return Settings.getLanguage("torvibex_tools.filename_filter.tooltip", "Select a filename to filter the source files in the directory");
	}

	public static String getSearchTextFilenameFilter() {
		// The default includes surrounding spaces and dashes inside the string, so unlike the
		// dashed Choose variants, the lookup controls them here.
		return Settings.getLanguage("torvibex_tools.filename_filter.search_text", " - Search filename - ");
	}

	public static String getTextSource() {
		return Settings.getLanguage("torvibex_tools.source.title", "Source");
	}

	public static String getTextTarget() {
		return Settings.getLanguage("torvibex_tools.target.title", "Target");
	}

	public static String getTextOrbitContextInsightsJob() {
		// The key segment oci_job stands for the three-word default and is used as written.
		return Settings.getLanguage("torvibex_tools.oci_job.title", "Orbit ContextInsights Job");
	}

	public static String getTextOption() {
		return Settings.getLanguage("torvibex_tools.option.title", "Option");
	}

	public static String getTextOptions() {
		// Option and Options each have their own key, like the other singular and plural pairs
		// above.
		return Settings.getLanguage("torvibex_tools.options.title", "Options");
	}

	public static String getTextGenerate() {
		// The third Generate getter besides getGenerateText; its key is in the torvibex_tools
		// group, so it resolves separately from the action key.
		return Settings.getLanguage("torvibex_tools.generate.title", "Generate");
	}

	public static String getTextOverlays() {
		return Settings.getLanguage("torvibex_tools.overlays.title", "Overlays");
	}

	public static String getTextEditor() {
		return Settings.getLanguage("torvibex_tools.editor.title", "Editor");
	}

	public static String getTextTargetOptions() {
		return Settings.getLanguage("torvibex_tools.target_options.title", "Target Options");
	}

	public static String getTextSourceOptions() {
		// The target and source option labels use separate keys rather than combining
		// getTextTarget or getTextSource with getTextOptions.
		return Settings.getLanguage("torvibex_tools.source_options.title", "Source Options");
	}
}
