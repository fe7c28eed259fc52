/**
 * Declares the module holding the publisher's dataset, action, service and utility packages, built
 * on core, license, driver and extension modules. Only the listed packages are visible to
 * dependent modules; the rest stay encapsulated. It registers ModuleResources as its
 * ResourceLoader service so ServiceLoader can find this module's resources.
 */
module ext.ind.publisher2 {
    // Needed for java.awt types such as Color and AffineTransform used by the image layer factory.
    requires java.desktop;

    // Dependencies
    requires core.appservices;
    requires core.orbit;
    requires core.tool;
    requires core.toolx;

    // Dependencies : TorviBex
    requires core.license;

    // Dependencies : Drivers
    requires driver.standard;
    requires driver.photo;
    requires driver.pointcloud;
    requires driver.dem;
    requires driver.triangle.mesh;
    requires driver.wms;
    requires driver.gltf;
    requires driver.kml;

    requires core.uif;
    requires core.mapping3d;
    requires core.mapping3d.sdk;
    requires ext.ind.movie.maker;
    requires ext.ind.mobile.mapping;
    requires ext.ind.obliques;
    requires ext.ind.publisher;
    requires ext.ind.telco;
    requires ext.ind.volume;

    // Holds ModuleResources, the class named in the provides clause below.
    exports module_ext_ind_publisher2;

    // Actions
    exports com.torvibex.orbitx.publisher.actions;

    // Dataset resources
    exports com.torvibex.orbitx.publisher.dataset;
    exports com.torvibex.orbitx.publisher.generic;

    exports com.torvibex.orbitx.publisher.mapobject;
    exports com.torvibex.orbitx.publisher.mobile;
    exports com.torvibex.orbitx.publisher.publics;
    exports com.torvibex.orbitx.publisher.publics.model;
    exports com.torvibex.orbitx.publisher.publics.model.workspace;

    // Other
    exports com.torvibex.orbitx.publisher.service;
    exports com.torvibex.orbitx.publisher.service.filebrowser;
    exports com.torvibex.orbitx.publisher.sliceview;
    exports com.torvibex.orbitx.publisher.util;
    exports com.torvibex.orbitx.publisher.util.rest;

    exports com.torvibex.resource;

    // Resource loader of this module
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_publisher2.ModuleResources;
}
