/**
 * Declares the mobile mapping extension module: the JDK desktop module, the core platform modules,
 * data drivers, photo and server client modules, and sibling industry extensions it reads. It
 * exports its root package and each listed panorama package so that other modules can use their
 * public types. It also registers ModuleResources as a provider of the ResourceLoader service.
 */
module ext.ind.mobile.mapping {
    // core
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.orbit;
    requires core.appframework;
    requires core.appservices;
    requires core.mapping3d;
    requires core.scanviewer;
    requires core.imagetools;
    requires core.detection;
    requires core.script;
    requires core.license;
    requires core.uif;

    // These are data drivers read directly by this module; removing one breaks compilation of any
    // code here that uses its packages.
    requires driver.standard;
    requires driver.wms;
    requires driver.dem;
    requires driver.pointcloud;
    requires driver.photo;
    requires driver.triangle.mesh;
    requires core.interactive;

    // These are photo tooling and client/server framework modules, and each must be on the module
    // path for this module to resolve.
    requires tool.photo;
    requires eos.client;
    requires edl.framework;
    requires eos.server;

    // These are other industry extensions this module builds on; if any is absent at startup,
    // module resolution fails before any code here runs.
    requires ext.ind.photolocator;
    requires metadata.extractor;
    requires ext.ind.backdrop;
    requires ext.ind.publisher;
    requires ext.ind.mapping;

    // root
    exports module_ext_ind_mobile_mapping;

    // exported packages
    exports com.torvibex.app.ext.panorama;
    // Each exported package is readable by any module that requires this one, while packages left
    // off this list stay internal to the module.
    exports com.torvibex.app.ext.panorama.client;
    exports com.torvibex.app.ext.panorama.client.action;
    exports com.torvibex.app.ext.panorama.client.image;
    exports com.torvibex.app.ext.panorama.client.overlay;
    exports com.torvibex.app.ext.panorama.client.util;
    exports com.torvibex.app.ext.panorama.datatype;
    exports com.torvibex.app.ext.panorama.geom;
    exports com.torvibex.app.ext.panorama.project;
    exports com.torvibex.app.ext.panorama.project.group;
    exports com.torvibex.app.ext.panorama.project.local;
    exports com.torvibex.app.ext.panorama.project.local.wizard;
    exports com.torvibex.app.ext.panorama.project.online;
    exports com.torvibex.app.ext.panorama.project.online.agiv;
    exports com.torvibex.app.ext.panorama.project.online.cyclomedia;
    exports com.torvibex.app.ext.panorama.project.online.earthmine;
    exports com.torvibex.app.ext.panorama.project.online.google;
    exports com.torvibex.app.ext.panorama.project.online.orbit;
    exports com.torvibex.app.ext.panorama.project.online.wizard;
    exports com.torvibex.app.ext.panorama.project.wizard;
    exports com.torvibex.app.ext.panorama.publics;
    exports com.torvibex.app.ext.panorama.script;
    exports com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping;
    exports com.torvibex.app.ext.panorama.service;
    exports com.torvibex.app.ext.panorama.service.rest;
    exports com.torvibex.app.ext.panorama.trajectory;
    exports com.torvibex.app.ext.panorama.util;
    exports com.torvibex.app.ext.panorama.util.adjustment;
    exports com.torvibex.app.ext.panorama.util.annotation;
    exports com.torvibex.app.ext.panorama.util.annotation.model;
    exports com.torvibex.app.ext.panorama.util.apple;
    exports com.torvibex.app.ext.panorama.util.blurring;
    exports com.torvibex.app.ext.panorama.util.cache;
    exports com.torvibex.app.ext.panorama.util.calibration;
    exports com.torvibex.app.ext.panorama.util.consolidation;
    exports com.torvibex.app.ext.panorama.util.detection;
    exports com.torvibex.app.ext.panorama.util.detection.model;
    exports com.torvibex.app.ext.panorama.util.detection.overlay;
    exports com.torvibex.app.ext.panorama.util.detection.publics;
    exports com.torvibex.app.ext.panorama.util.jpeg;
    exports com.torvibex.app.ext.panorama.util.mesh;
    exports com.torvibex.app.ext.panorama.util.orientation;
    exports com.torvibex.app.ext.panorama.util.ortho;
    exports com.torvibex.app.ext.panorama.util.panorama;
    exports com.torvibex.app.ext.panorama.util.planar;
    exports com.torvibex.app.ext.panorama.util.segmentation;
    exports com.torvibex.app.ext.panorama.util.slope;
    exports com.torvibex.app.ext.panorama.util.viewing;
    exports com.torvibex.app.ext.panorama.util.test;
    exports com.torvibex.app.ext.panorama.util.underground;
    exports com.torvibex.app.ext.panorama.util.virtualpanorama;

    // ServiceLoader finds ModuleResources through this clause when code looks up ResourceLoader
    // implementations. The class must live in this module and be public, with either a public
    // no-argument constructor or a public static provider method.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_mobile_mapping.ModuleResources;
}
