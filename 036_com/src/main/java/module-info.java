/**
 * core.mapping3d
 */
module core.mapping3d {
   requires java.sql;
   requires java.desktop;
   requires core.tool;
   requires core.toolx;
   requires core.orbit;
   // The static requires are needed at compile time only; at run time these modules are resolved
   // only if present or required elsewhere, so code using their classes must cope with their
   // absence.
   requires static core.uif;
   requires static platform.bentley;
   // Each exported package is accessible to every module reading this one; unlisted packages stay
   // encapsulated.
   exports module_core_mapping3d;
   exports com.torvibex.mapping3d.account;
   exports com.torvibex.mapping3d.cluster;
   exports com.torvibex.mapping3d.model;
   exports com.torvibex.mapping3d.model.bookmark;
   exports com.torvibex.mapping3d.model.publication;
   exports com.torvibex.mapping3d.model.resource;
   exports com.torvibex.mapping3d.model.user;
   exports com.torvibex.mapping3d.model.workspace;
   exports com.torvibex.mapping3d.service.monitor;
   exports com.torvibex.mapping3d.service.portal;
   exports com.torvibex.mapping3d.service.storage;
   exports com.torvibex.mapping3d.service.storage.report;
   exports com.torvibex.mapping3d.session;
   exports com.torvibex.mapping3d.session.request;
   exports com.torvibex.mapping3d.session.upload.filter;
   exports com.torvibex.mapping3d.session.upload.tool;
   // Registers the ResourceLoader implementation so ServiceLoader lookups can find it.
   provides com.torvibex.tool.resource.ResourceLoader with module_core_mapping3d.ModuleResources;
}
