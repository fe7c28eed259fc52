package com.torvibex.tool.formats;

/**
 * This class contains the project format names, extensions and related names.
 */
public final class ProjectFormats {

    /**
     * Format name for the Mobile Mapping project.
     */
    public static final String D_MOMA = "Orbit Mobile Mapping";

    /**
     * Format extension of the Mobile Mapping project.
     */
    public static final String MOMA = ".moma";

    /**
     * Format extension of the Mobile Mapping project without the dot.
     */
    public static final String _MOMA = "moma";

    /**
     * File system name for Mobile Mapping data.
     */
    public static final String U_MOMA = "Mapping";

    /**
     * Relation class id for Mobile Mapping data.
     */
    public static final String R_MOMA = "ext_mapping";

    /**
     * Format name for the Oblique project.
     */
    public static final String D_OBLIQUE = "Orbit Oblique";

    /**
     * Format extension of the Oblique project.
     */
    public static final String OBLIQUE = ".oblique";

    /**
     * Format extension of the Oblique project without the dot.
     */
    public static final String _OBLIQUE = "oblique";

    /**
     * File system name for Oblique data.
     */
    public static final String U_OBLIQUE = "Oblique";

    /**
     * Relation class id for Oblique data.
     */
    public static final String R_OBLIQUE = "ext_oblique";

    /**
     * Format name for the Moviemaker project.
     */
    public static final String D_OMM = "Orbit Moviemaker";

    /**
     * Format extension of the Moviemaker project.
     */
    public static final String OMM = ".omm";

    /**
     * Format extension of the Moviemaker project without the dot.
     */
    public static final String _OMM = "omm";

    /**
     * File system name for Moviemaker data.
     */
    public static final String U_OMM = "Moviemaker";

    /**
     * Relation class id for Moviemaker data.
     */
    public static final String R_OMM = "ext_moviemaker";

    /**
     * Format name for the Consolidation project.
     */
    public static final String D_OCO = "Orbit Consolidation";

    /**
     * Format extension of the Consolidation project.
     */
    public static final String OCO = ".oco";

    /**
     * Format extension of the Consolidation project without the dot.
     */
    public static final String _OCO = "oco";

    /**
     * File system name for Consolidation data.
     */
    public static final String U_OCO = "Consolidation";

    /**
     * Relation class id for Consolidation source data.
     */
    public static final String R_OCO = "ext_consolidation_source";

    /**
     * Format name for the Template Extraction project.
     */
    public static final String D_OTE = "Orbit Template Extraction";
    /**
     * Format extension of the Template Extraction project.
     */
    public static final String OTE = ".ote";
    /**
     * Format extension of the Template Extraction project without the dot.
     */
    public static final String _OTE = "ote";
    /**
     * File system name for Template Extraction project data.
     */
    public static final String U_OTE = "Template Extraction";
    /**
     * Relation class id for Template Extraction project data.
     */
    public static final String R_OTE = "ext_template_extraction";
    /**
     * Directory name for Template Extraction project data.
     */
    public static final String DIR_OTE = "templateextraction";


    /**
     * Format name for the Volumes project.
     */
    public static final String D_OVL = "Orbit Volumes";
    /**
     * Format extension of the Volumes project.
     */
    public static final String OVL = ".ovl";
    /**
     * Format extension of the Volumes project without the dot.
     */
    public static final String _OVL = "ovl";
    /**
     * File system name for Volumes project data.
     */
    public static final String U_OVL = "Volumes";
    /**
     * Relation class id for Volumes project data.
     */
    public static final String R_OVL = "ext_volumes";
    /**
     * Directory name for Volumes project data.
     */
    public static final String DIR_OVL = "volumes";

    /**
     * Format name for the Mobile Mapping Trajectory Adjustment project.
     */
    public static final String D_OMMTA = "Orbit Mobile Mapping Trajectory Adjustment";

    /**
     * Format extension of the Trajectory Adjustment project.
     */
    public static final String OMMTA = ".ommta";

    /**
     * Format extension of the Trajectory Adjustment project without the dot.
     */
    public static final String _OMMTA = "ommta";

    /**
     * File system name for Trajectory Adjustment data.
     */
    public static final String U_OMMTA = "Trajectory Adjustment";

    /**
     * Relation class id for Trajectory Adjustment data.
     */
    public static final String R_OMMTA = "ext_trajectory_adjustment";

    /**
     * Format name for the Telco Operations project.
     */
    public static final String D_OTO = "Orbit Telco Operations";
    /**
     * Format extension of the Telco Operations project.
     */
    public static final String OTO = ".oto";
    /**
     * Format extension of the Telco Operations project without the dot.
     */
    public static final String _OTO = "oto";
    /**
     * File system name for Telco Operations project data.
     */
    public static final String U_OTO = "Telco";
    /**
     * Relation class id for Telco Operations project data.
     */
    public static final String R_OTO = "ext_telco";
    /**
     * Directory name for Telco Operations project data.
     */
    public static final String DIR_OTO = "telco";

    /**
     * Format name for the Slopes project.
     */
    public static final String D_OSP = "Orbit Slopes";
    /**
     * Format extension of the Slopes project.
     */
    public static final String OSP = ".osp";
    /**
     * Format extension of the Slopes project without the dot.
     */
    public static final String _OSP = "osp";
    /**
     * File system name for Slopes project data.
     */
    public static final String U_OSP = "Slopes";
    /**
     * Relation class id for Slopes project data.
     */
    public static final String R_OSP = "ext_slopes";
    /**
     * Directory name for Slopes project data.
     */
    public static final String DIR_OSP = "slopes";
    /**
     * Format name for the Rutting project.
     */
    public static final String D_ORT = "Orbit Rutting";
    /**
     * Format extension of the Rutting project.
     */
    public static final String ORT = ".ort";
    /**
     * Format extension of the Rutting project without the dot.
     */
    public static final String _ORT = "ort";
    /**
     * File system name for Rutting project data.
     */
    public static final String U_ORT = "Rutting";
    /**
     * Relation class id for Rutting project data.
     */
    public static final String R_ORT = "ext_rutting";
    /**
     * Directory name for Rutting project data.
     */
    public static final String DIR_ORT = "rutting";

    /**
     * Format name for the Ghost Cleaning project.
     */
    public static final String D_OGC = "Orbit Ghost Cleaning";
    /**
     * Format extension of the Ghost Cleaning project.
     */
    public static final String OGC = ".ogc";
    /**
     * Format extension of the Ghost Cleaning project without the dot.
     */
    public static final String _OGC = "ogc";
    /**
     * File system name for Ghost Cleaning project data.
     */
    public static final String U_OGC = "Ghost Cleaning";
    /**
     * Relation class id for Ghost Cleaning project data.
     */
    public static final String R_OGC = "ext_ghost_cleaning";
    /**
     * Directory name for Ghost Cleaning project data.
     */
    public static final String DIR_OGC = "ghostcleaning";

    /**
     * Format name for the Profiles project.
     */
    public static final String D_OPR = "Orbit Profiles";
    /**
     * Format extension of the Profiles project.
     */
    public static final String OPR = ".opr";
    /**
     * Format extension of the Profiles project without the dot.
     */
    public static final String _OPR = "opr";
    /**
     * File system name for Profiles project data.
     */
    public static final String U_OPR = "Profiles";
    /**
     * Relation class id for Profiles project data.
     */
    public static final String R_OPR = "ext_cross_sections";
    /**
     * Directory name for Profiles project data.
     */
    public static final String DIR_OPR = "profiles";

    /**
     * Format name for the Contour Lines project.
     */
    public static final String D_OCL = "Orbit Contour Lines";
    /**
     * Format extension of the Contour Lines project.
     */
    public static final String OCL = ".ocl";
    /**
     * Format extension of the Contour Lines project without the dot.
     */
    public static final String _OCL = "ocl";
    /**
     * File system name for Contour Lines project data.
     */
    public static final String U_OCL = "Contour Lines";
    /**
     * Relation class id for Contour Lines project data.
     */
    public static final String R_OCL = "ext_contour_lines";
    /**
     * Directory name for Contour Lines project data.
     */
    public static final String DIR_OCL = "contourlines";

    /**
     * Format name for the Automated Extraction project.
     */
    public static final String D_OAE = "Orbit Automated Extraction";
    /**
     * Format extension of the Automated Extraction project.
     */
    public static final String OAE = ".oae";
    /**
     * Format extension of the Automated Extraction project without the dot.
     */
    public static final String _OAE = "oae";
    /**
     * File system name for Automated Extraction project data.
     */
    public static final String U_OAE = "Automated Extraction";
    /**
     * Relation class id for Automated Extraction project data.
     */
    public static final String R_OAE = "ext_automated_feature_extraction";

    /**
     * Format name for the Clash Detection project.
     */
    public static final String D_OCD = "Orbit Clash Detection";
    /**
     * Format extension of the Clash Detection project.
     */
    public static final String OCD = ".occ";
    /**
     * Format extension of the Clash Detection project without the dot.
     */
    public static final String _OCD = "occ";
    /**
     * File system name for Clash Detection project data.
     */
    public static final String U_OCD = "Clash Detection";
    /**
     * Relation class id for Clash Detection project data.
     */
    public static final String R_OCD = "ext_clash_detection";
    /**
     * Directory name for Clash Detection project data.
     */
    public static final String DIR_OCD = "clashdetection";

    /**
     * Format name for the Image Pixel Detection project.
     */
    public static final String D_OIP = "Orbit Image Pixel Detection";
    /**
     * File system name for Image Pixel Detection project data.
     */
    public static final String U_OIP = "Image Annotations to Objects";
    /**
     * Relation class id for Image Pixel Detection project data.
     */
    public static final String R_OIP = "ext_image_pixel_detection";
    /**
     * Directory name for Image Pixel Detection project data.
     */
    public static final String DIR_OIP = "image_pixel_detection";

    /**
     * Format name for the second Clash Detection project format.
     */
    public static final String D_OCD_2 = "Orbit Clash Detection";
    /**
     * Format extension of the second Clash Detection project format.
     */
    public static final String OCD_2 = ".ocd";
    /**
     * Format extension of the second Clash Detection project format without the dot.
     */
    public static final String _OCD_2 = "ocd";
    /**
     * File system name for Clash Detection project data.
     */
    public static final String U_OCD_2 = "Clash Detection";
    /**
     * Relation class id for Clash Detection project data.
     */
    public static final String R_OCD_2 = "ext_clash_detection2";
    /**
     * Directory name for Clash Detection project data.
     */
    public static final String DIR_OCD_2 = "clash_detection";

    /**
     * Format name for the Clearance Checker project.
     */
    public static final String D_OCC = "Orbit Clearance Checker";
    /**
     * Format extension of the Clearance Checker project.
     */
    public static final String OCC = ".occ";
    /**
     * Format extension of the Clearance Checker project without the dot.
     */
    public static final String _OCC = "occ";
    /**
     * File system name for Clearance Checker project data.
     */
    public static final String U_OCC = "Clearance Checker";
    /**
     * Relation class id for Clearance Checker project data.
     */
    public static final String R_OCC = "ext_clearance_checker";
    /**
     * Directory name for Clearance Checker project data.
     */
    public static final String DIR_OCC = "clearance_checker";

    /**
     * Format name for the Delivery project, in xml format.
     */
    public static final String D_DELIVERY = "Orbit Delivery";
    /**
     * Format extension of the Delivery project.
     */
    public static final String DELIVERY = ".xml";
    /**
     * Format extension of the Delivery project without the dot.
     */
    public static final String _DELIVERY = "xml";
    /**
     * File system name for Delivery data.
     */
    public static final String U_DELIVERY = "Delivery";
    /**
     * Relation class id for Delivery data.
     */
    public static final String R_DELIVERY = "ext_delivery";

    /**
     * Format name for the Trees project.
     */
    public static final String D_OTR = "Orbit Trees";
    /**
     * Format extension of the Trees project.
     */
    public static final String OTR = ".otr";
    /**
     * Format extension of the Trees project without the dot.
     */
    public static final String _OTR = "otr";
    /**
     * File system name for Trees project data.
     */
    public static final String U_OTR = "Trees";
    /**
     * Relation class id for Trees project data.
     */
    public static final String R_OTR = "ext_trees";
    /**
     * Directory name for Trees project data.
     */
    public static final String DIR_OTR = "trees";

    /**
     * Format name for the Poles project.
     */
    public static final String D_OPO = "Orbit Poles";
    /**
     * Format extension of the Poles project.
     */
    public static final String OPO = ".opo";
    /**
     * Format extension of the Poles project without the dot.
     */
    public static final String _OPO = "opo";
    /**
     * File system name for Poles project data.
     */
    public static final String U_OPO = "Poles";
    /**
     * Relation class id for Poles project data.
     */
    public static final String R_OPO = "ext_poles";
    /**
     * Directory name for Poles project data.
     */
    public static final String DIR_OPO = "poles";

    /**
     * Format name for the Traffic Signs project.
     */
    public static final String D_OTS = "Orbit Traffic Signs";
    /**
     * Format extension of the Traffic Signs project.
     */
    public static final String OTS = ".ots";
    /**
     * Format extension of the Traffic Signs project without the dot.
     */
    public static final String _OTS = "ots";
    /**
     * File system name for Traffic Signs project data.
     */
    public static final String U_OTS = "Traffic Signs";
    /**
     * Relation class id for Traffic Signs project data.
     */
    public static final String R_OTS = "ext_traffic_signs";
    /**
     * Directory name for Traffic Signs project data.
     */
    public static final String DIR_OTS = "trafficsigns";

    /**
     * Format name for the Intensity Template project.
     */
    public static final String D_OIT = "Orbit Intensity Template 2D";
    /**
     * Format extension of the Intensity Template project.
     */
    public static final String OIT = ".oit";
    /**
     * Format extension of the Intensity Template project without the dot.
     */
    public static final String _OIT = "oit";
    /**
     * File system name for Intensity Template project data.
     */
    public static final String U_OIT = "Intensity Template";
    /**
     * Relation class id for Intensity Template project data.
     */
    public static final String R_OIT = "ext_template_2d";
    /**
     * Directory name for Intensity Template project data.
     */
    public static final String DIR_OIT = "template_2ds";

    /**
     * Format name for the Rails project.
     */
    public static final String D_ORA = "Orbit Rails";
    /**
     * Format extension of the Rails project.
     */
    public static final String ORA = ".ora";
    /**
     * Format extension of the Rails project without the dot.
     */
    public static final String _ORA = "ora";
    /**
     * File system name for Rails project data.
     */
    public static final String U_ORA = "Rails";
    /**
     * Relation class id for Rails project data.
     */
    public static final String R_ORA = "ext_rails";
    /**
     * Directory name for Rails project data.
     */
    public static final String DIR_ORA = "rails";

    /**
     * Format name for the Point Cloud Change project.
     */
    public static final String D_OPCC = "Orbit Point Cloud Change";
    /**
     * Format extension of the Point Cloud Change project.
     */
    public static final String OPCC = ".opcc";
    /**
     * Format extension of the Point Cloud Change project without the dot.
     */
    public static final String _OPCC = "opcc";
    /**
     * File system name for Point Cloud Change project data.
     */
    public static final String U_OPCC = "Point Cloud Change";
    /**
     * Relation class id for Point Cloud Change project data.
     */
    public static final String R_OPCC = "ext_point_cloud_change";
    /**
     * Directory name for Point Cloud Change project data.
     */
    public static final String DIR_OPCC = "point_cloud_change";

    /**
     * Format name for the Image Coverage project.
     */
    public static final String D_OIC = "Orbit Image Coverage";
    /**
     * File system name for the Image Coverage project.
     */
    public static final String U_OIC = "Point Cloud Image Coverage";
    /**
     * Relation class id for Image Coverage project data.
     */
    public static final String R_OIC = "ext_image_coverage";
    /**
     * Directory name for Image Coverage project data.
     */
    public static final String DIR_OIC = "image_coverage";

    /**
     * Format name for the Reflectors project.
     */
    public static final String D_ORE = "Orbit Reflectors";
    /**
     * Format extension of the Reflectors project.
     */
    public static final String ORE = ".ore";
    /**
     * Format extension of the Reflectors project without the dot.
     */
    public static final String _ORE = "ore";
    /**
     * File system name for Reflectors project data.
     */
    public static final String U_ORE = "Reflectors";
    /**
     * Relation class id for Reflectors project data.
     */
    public static final String R_ORE = "ext_reflectors";
    /**
     * Directory name for Reflectors project data.
     */
    public static final String DIR_ORE = "reflectors";

    /**
     * Constructor.
     */
    private ProjectFormats() {

    }

}
