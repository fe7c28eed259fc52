/**
 * Declares the EOS client module: it needs the desktop, tool, orbit and application-service
 * modules, exports its client, plugin, file browser and request packages, and provides a resource
 * loader.
 */
module eos.client {
    requires java.desktop;
    requires core.tool;
    requires core.orbit;
    requires core.appservices;
    exports com.torvibex.orbitx.server.client;
    exports com.torvibex.orbitx.server.client.plugin;
    exports com.torvibex.orbitx.server.filebrowser;
    exports com.torvibex.orbitx.server.request;
    exports com.torvibex.orbitx.server.request.table;
    exports module_eos_client;

    provides com.torvibex.tool.resource.ResourceLoader with  module_eos_client.ModuleResources;
}
