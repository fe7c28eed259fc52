/**
 * Declares the script module. It depends on the tool and license modules and java.desktop, exports
 * the script packages, and registers its resource loader as a service provider.
 */
module core.script
{
	requires core.tool;
	requires core.license;
	requires java.desktop;

	// Other modules obtain ModuleResources through the ServiceLoader mechanism as an
	// implementation of ResourceLoader.
	provides com.torvibex.tool.resource.ResourceLoader with module_core_script.ModuleResources;

	exports module_core_script;
	exports com.torvibex.script;
	exports com.torvibex.script.icode;
	exports com.torvibex.script.model;
	exports com.torvibex.script.natives;
	exports com.torvibex.script.natives.component;
	exports com.torvibex.script.natives.image;
	exports com.torvibex.script.natives.inputoutput;
	exports com.torvibex.script.natives.math;
	exports com.torvibex.script.natives.system;
	exports com.torvibex.script.runtime;
	exports com.torvibex.script.source;
}
