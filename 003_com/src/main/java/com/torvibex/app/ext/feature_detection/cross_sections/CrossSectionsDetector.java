/*
 * Builds cross sections along a 3D path or one per free section line, then cuts each section's
 * point cloud and detects its height profile with left, center and right points and slopes.
 * detectObjects runs the stages in order: creating or reading the sections, preparing per-section
 * point clouds, then detecting or recalculating profiles. Each stage reads what the one before it
 * wrote under the target directory, so a later run can skip finished stages. Section geometry is
 * computed in DETECTOR_CRS and turned into the target CRS only when files are written. The params
 * object is reset and refilled on every run and is read by all the helper methods.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.detection.util.cross_section.SectionUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Automated cross sections along a 3D path (or along free section lines): creates the section
 * areas, prepares the point cloud of each section, and detects the height profile of each section
 * with its left, center and right points and slopes. Results are written to the target directory.
 */
public class CrossSectionsDetector extends StandardDetector implements FeatureDetector {

    /** Tag used on every message this detector prints. */
    public static String MODULE = "CrossSectionsDetector";

    /**
     * Run options shared by every helper; cleared and refilled from the feature options at the
     * start of each detectObjects call, so values never carry over between runs.
     */
    protected Params params;

    /**
     * The sections and profile-points files sit directly in the target directory; the other three
     * names are per-section files placed through getSectionFile.
     */
    private static String SECTIONS_FILE = "sections.ovf";
    private static String PROFILE_POINTS_FILE = "profile_points.ovf";
    private static String SECTIONS_DIR = "sections";
    private static String SECTION_SELECTION_FILE = "section.ops";
    private static String SECTION_POINTCLOUD_FILE = "section.opc";
    private static String SECTION_PROFILE_FILE = "profile.ovf";

    public CrossSectionsDetector() {
        params = new Params();
    }

    @Override
    public boolean canDetectFeatures(String featureType, String name) {
        // Accepts only the cross-section feature type with the method name "automated".
        return Strings.equals(featureType, DetectorManager.FEATURETYPE_CROSS_SECTION) && Strings.equals("automated", name);
    }

    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> sets, Map<String, Object> featureOptions,
            Map<String, Object> commonDetectionOptions, ProgressMonitor taskMonitor) throws Exception {
        // Reset comes first so that even the early returns below leave no options from a previous
        // run behind.
        params.reset();
        setProgressMonitor(taskMonitor);
        if (sets == null || sets.isEmpty()) {
            Message.print(MODULE, "No dataset found.");
            return false;
        }
        params.setDetectionParameters(featureOptions);
        if (params._targetDir == null) {
            Message.print(MODULE, "No target directory given.");
            return false;
        }
        // The sections follow one path, so they are made on the first dataset.
        setPointCloudAndLocalCRS(sets.get(0).getDataSetName());
        // Output CRS falls back to the point cloud CRS when no target CRS is configured.
        String targetCRS = (params._targetCRS == null) ? POINTCLOUD_CRS : params._targetCRS;
        File targetDir = new File(params._targetDir);
        if (!targetDir.exists()) targetDir.mkdirs();
        // The same file is written when sections are created and read when they are not, so a run
        // with creation off reuses the sections of an earlier run.
        File sectionsFile = MultisetWriteSimplified.getProjectVectorFile(targetDir, SECTIONS_FILE);

        List<CrossSection> sections;
        // Created sections are written in the target CRS; readSections transforms them back into
        // DETECTOR_CRS.
        if (params._createSections) {
            startNewIndeterminateTaskMonitor("Creating cross sections");
            sections = createSections();
            writeSections(sections, sectionsFile, targetCRS);
        } else {
            sections = readSections(sectionsFile);
        }
        Message.print(MODULE, "Number of cross sections: " + sections.size());

        if (params._prepareSections && !monitorStopOrCancel()) {
            startNewTaskMonitor("Preparing cross sections");
            for (int i = 0; i < sections.size() && !monitorStopOrCancel(); i++) {
                CrossSection section = sections.get(i);
                // Progress is reported before each section is handled, e.g. section index 3 of 10
                // gives 0.3, so the last value shown in the loop is (n-1)/n.
                updateMonitorTo(i / (double) sections.size());
                // Sections that report they were not created are skipped here and again in the
                // profile stage.
                if (!section.isCreated()) continue;
                // When a single section is requested, every other ID is skipped and only that
                // section's files are rebuilt.
                if (params._prepareOneSection != null && params._prepareOneSection != section.getID()) continue;
                // The selection file must exist before the point cloud is cut from it, and it is
                // deleted afterwards; only the section point cloud is kept for the profile stage.
                section.getSelection(getSectionFile(targetDir, section, SECTION_SELECTION_FILE).getAbsolutePath(), this);
                section.getPointCloud(getSectionFile(targetDir, section, SECTION_POINTCLOUD_FILE).getAbsolutePath(), params._targetCRS, this);
                section.deleteSelectionFile();
            }
            finishTaskMonitor();
        }

        // One loop serves both a fresh detection from the section point clouds and a recalculation
        // of slopes from the existing profile files.
        if ((params._detectProfiles || params._recalculateSlopes) && !monitorStopOrCancel()) {
            startNewTaskMonitor("Detecting cross section profiles");
            for (int i = 0; i < sections.size() && !monitorStopOrCancel(); i++) {
                CrossSection section = sections.get(i);
                updateMonitorTo(i / (double) sections.size());
                if (!section.isCreated()) continue;
                File profileFile = getSectionFile(targetDir, section, SECTION_PROFILE_FILE);
                if (params._detectProfiles) {
                    section.detectProfile(getSectionFile(targetDir, section, SECTION_POINTCLOUD_FILE), params._targetCRS, this);
                } else {
                    // Slopes are recalculated from the (possibly edited) profile files.
                    section.updateProfile(profileFile, DETECTOR_CRS);
                }
                // Width is 0 for the two-lines and area options, where the width comes from an
                // object rather than a number.
                section.updateProfilePoints(getSectionWidth(), this);
                section.calculateAnglesProfile();
                // The profile file is written only after a fresh detection, so a recalculation run
                // never overwrites profile files that were edited by hand.
                if (params._detectProfiles && section.isDetected()) {
                    List<Coord3dDouble> coords = new ArrayList<>();
                    for (Coordinate c : section.getProfile().getCoordinatesProfile3D()) {
                        // Profile coordinates are kept in DETECTOR_CRS inside the section and
                        // transformed one by one into the output CRS for the file.
                        coords.add(CRSTransform.transformCoordinate(c, DETECTOR_CRS, targetCRS));
                    }
                    FileUtils.printCoordinates(coords, profileFile.getAbsolutePath(), targetCRS, null);
                }
                if (section.isDetected()) {
                    PotholeDetector.createSlopesFromProfile(section, this);
                }
            }
            // Slopes between neighbours need the points of both sections, so they are set only
            // after every section in the loop has been handled.
            setAnglesNextPrevious(sections);
            writeProfilePoints(sections, MultisetWriteSimplified.getProjectVectorFile(targetDir, PROFILE_POINTS_FILE), targetCRS);
            finishTaskMonitor();
        }
        // The point cloud is closed before the cancel check, so it is closed on both the cancelled
        // and the finished path.
        closePointCloud();
        // A cancelled run returns false even though files from the finished stages are already
        // written.
        if (monitorCancel()) {
            return false;
        }
        finishTaskMonitorFinal();
        return true;
    }

    /**
     * Places a per-section file in a subdirectory of SECTIONS_DIR named by the section ID, so
     * sections never share files.
     */
    private File getSectionFile(File targetDir, CrossSection section, String name) {
        return MultisetWriteSimplified.getProjectSubFile(targetDir, SECTIONS_DIR, section.getID(), name);
    }

    /**
     * Width of the section for the fixed and offset options, 0 when the width comes from an object.
     */
    private double getSectionWidth() {
        // For the offset option the two sides are added, e.g. left 2.0 and right 3.0 give a width
        // of 5.0.
        if (params._width_option == Params.WIDTH_OPTION_FIXED) return params._widthFixed;
        if (params._width_option == Params.WIDTH_OPTION_LEFT_RIGHT_OFFSET) return params._widthLeft + params._widthRight;
        return 0.0;
    }

    /**
     * Sections every interval along the 3D path, or one per free section line.
     */
    private List<CrossSection> createSections() throws Exception {
        // Every section is a slab of the given thickness centered on its position; half of it lies
        // on each side along the path, e.g. thickness 0.5 gives 0.25 each way.
        List<CrossSection> sections = new ArrayList<>();
        double half = 0.5 * params._crossSectionThickness;
        // Free section lines take precedence over the 3D path; each line becomes one section with
        // its first vertex as the left point and its last as the right, and vertices in between
        // are ignored.
        if (params._freeSectionLinePath != null) {
            List<SpatialLine> lines = getLines(params._freeSectionLinePath);
            for (SpatialLine line : lines) {
                Coordinate[] c = line.listCoordinates();
                OPoint3D left = OPoint3D.fromCoordinate(c[0], true);
                OPoint3D right = OPoint3D.fromCoordinate(c[c.length - 1], true);
                // The center is the midpoint of the straight segment between the two end points,
                // not of the polyline.
                OPoint3D center = OPoint3D.fromCoordinate(OLine3D.fromCoordinates(c[0], c[c.length - 1]).getPoint(0.5).getCoordinate(), true);
                OPlane3D plane = OPlane3D.createVertical(center, left);
                OPoint2D across = plane.getDirection1().to2D();
                // along is across turned a quarter turn, (x, y) to (y, -x); e.g. across (0, 1)
                // gives along (1, 0).
                OPoint2D along = new OPoint2D(across.getY(), -across.getX(), true);
                // Width is measured in the horizontal plane, e.g. ends at (0, 0) and (6, 8) give
                // 10, split as 5 on each side of the center.
                double width = left.to2D().getDistance(right.to2D());
                SPath area = getRectangle(center, across, along, 0.5 * width, 0.5 * width, half);
                // IDs are 1-based positions in the list, so they follow the order of the lines in
                // the file.
                CrossSection section = new CrossSection(sections.size() + 1, center, area, plane);
                section.setFreeSectionPoints(left, center, right);
                sections.add(section);
            }
            return sections;
        }
        List<SpatialLine> lines = getLines(params._path3DFilePath);
        if (lines.isEmpty()) {
            Message.print(MODULE, "No path found to create the cross sections.");
            return sections;
        }
        WidthLines widthLines = null;
        WidthArea widthArea = null;
        if (params._width_option == Params.WIDTH_OPTION_2_LINES) {
            List<SpatialLine> wl = getLines(params._widthObjectFilepath);
            // With fewer than two width lines no section is created at all, and the empty list is
            // returned.
            if (wl.size() < 2) {
                Message.print(MODULE, "Two width lines are needed.");
                return sections;
            }
            // Both CRS arguments are DETECTOR_CRS because getLines has already transformed the
            // lines.
            widthLines = new WidthLines(wl.toArray(new SpatialLine[wl.size()]), DETECTOR_CRS, DETECTOR_CRS);
        } else if (params._width_option == Params.WIDTH_OPTION_AREA) {
            List<SpatialArea> areas = FileUtils.getAreas(MODULE, params._widthObjectFilepath);
            if (areas == null || areas.isEmpty()) {
                Message.print(MODULE, "No width area found.");
                return sections;
            }
            // Only the first area of the file is used, given with the CRS of its file.
            widthArea = new WidthArea(areas.get(0), DataSetCRS.getResourceCRS(params._widthObjectFilepath), DETECTOR_CRS);
        }
        // A fixed width is split equally, e.g. 8.0 gives 4.0 left and 4.0 right; for the object
        // options these values are not used.
        double widthLeft = (params._width_option == Params.WIDTH_OPTION_LEFT_RIGHT_OFFSET) ? params._widthLeft : 0.5 * params._widthFixed;
        double widthRight = (params._width_option == Params.WIDTH_OPTION_LEFT_RIGHT_OFFSET) ? params._widthRight : 0.5 * params._widthFixed;

        // The manager walks the path lines from the offset onward and yields one position per
        // interval until it returns null.
        Path3DManager manager = new Path3DManager(lines.toArray(new SpatialLine[lines.size()]), params._offset, params._interval);
        Path3DManager.PathPosition pos;
        // Stopping ends the walk early; the sections made so far are still returned and written.
        while ((pos = manager.getNextPosition()) != null && !monitorStopOrCancel()) {
            OLine3D line = pos.getLine();
            OPoint3D center = line.getPoint(pos.getLinePosition()).asImmutable();
            OPlane3D plane = PlaneUtils.createVertical(line, center);
            // Plane X (across the path) points to the left of the path direction.
            OPoint2D across = plane.getDirection1().to2D();
            OPoint2D along = new OPoint2D(across.getY(), -across.getX(), true);
            SPath area;
            if (widthLines != null || widthArea != null) {
                // Two lines across the path at -half and +half along it bound the slab; the width
                // object then closes it on the sides.
                OLine2D cross1 = crossLine(center, across, along, -half);
                OLine2D cross2 = crossLine(center, across, along, half);
                // A center outside the width area gives a null area, but the section is still
                // added, so IDs stay one per path position.
                area = (widthLines != null) ? widthLines.createPathFrom(cross1, cross2, true)
                        : (widthArea.contains(center) ? widthArea.createPathFrom(cross1, cross2, center, true) : null);
            } else {
                area = getRectangle(center, across, along, widthLeft, widthRight, half);
            }
            sections.add(new CrossSection(sections.size() + 1, center, area, plane));
        }
        return sections;
    }

    /**
     * Lines of a file, in the detector CRS (an empty list when there are none).
     */
    private List<SpatialLine> getLines(String path) throws Exception {
        // A file that yields no lines gives an empty list rather than null, so callers can just
        // check isEmpty.
        List<SpatialLine> result = new ArrayList<>();
        List<SpatialLine> lines = FileUtils.getLines(MODULE, path);
        if (lines == null) return result;
        String crs = DataSetCRS.getResourceCRS(path);
        for (SpatialLine line : lines) {
            result.add((SpatialLine) line.transformCRS(crs, DETECTOR_CRS));
        }
        return result;
    }

    /**
     * The line passes through the center shifted by offset along the path and runs in the across
     * direction; e.g. center (10, 0), along (1, 0), offset -0.25 gives a start at (9.75, 0) and a
     * second point at that start plus across.
     */
    private static OLine2D crossLine(OPoint3D center, OPoint2D across, OPoint2D along, double offset) {
        OPoint2D p = new OPoint2D(center.getX() + along.getX() * offset, center.getY() + along.getY() * offset, true);
        return new OLine2D(p, new OPoint2D(p.getX() + across.getX(), p.getY() + across.getY(), true), true);
    }

    /**
     * Corners: the left edge lies at +across*left and the right edge at -across*right, each spread
     * by half along the path, all at the center's height; e.g. center (0, 0), across (0, 1), along
     * (1, 0), left 2, right 3, half 0.25 give (-0.25, 2), (0.25, 2), (0.25, -3), (-0.25, -3).
     */
    private static SPath getRectangle(OPoint3D center, OPoint2D across, OPoint2D along, double left, double right, double half) {
        double z = center.getZ();
        Coordinate[] c = new Coordinate[4];
        c[0] = new Coord3dDouble(center.getX() + across.getX() * left - along.getX() * half, center.getY() + across.getY() * left - along.getY() * half, z);
        c[1] = new Coord3dDouble(center.getX() + across.getX() * left + along.getX() * half, center.getY() + across.getY() * left + along.getY() * half, z);
        c[2] = new Coord3dDouble(center.getX() - across.getX() * right + along.getX() * half, center.getY() - across.getY() * right + along.getY() * half, z);
        c[3] = new Coord3dDouble(center.getX() - across.getX() * right - along.getX() * half, center.getY() - across.getY() * right - along.getY() * half, z);
        return SPath.fromPart(SPart.fromCoordinates(c, true));
    }

    private void writeSections(List<CrossSection> sections, File file, String targetCRS) {
        ModelDefinition model = SectionUtils.getModelDefinitionSections();
        DetectedProject project = new DetectedProject(model, targetCRS);
        project.setExtensionDirectory(params._extensionDir);
        for (CrossSection section : sections) {
            // Sections that yield no area object are left out of the file.
            SpatialInformationObject sio = section.getSpatialInformationObjectArea(model, DETECTOR_CRS, targetCRS);
            if (sio != null) project.addObject(sio);
        }
        MultisetWriteSimplified.addVectorDataToProject(file, project);
    }

    /**
     * Sections written by an earlier run. The center is the middle of the area and the vertical
     * plane runs along the longest side of the area (across the path).
     */
    private List<CrossSection> readSections(File file) throws Exception {
        // An unreadable or empty sections file gives an empty list, so the later stages just do
        // nothing.
        List<CrossSection> sections = new ArrayList<>();
        DataSetObject[] objects = SectionUtils.getSections(file);
        if (objects == null) {
            Message.print(MODULE, "No cross sections found in " + file);
            return sections;
        }
        String crs = DataSetCRS.getResourceCRS(file.getAbsolutePath());
        for (DataSetObject object : objects) {
            SpatialArea area = (SpatialArea) object.getObject().getSpatialObject().transformCRS(crs, DETECTOR_CRS);
            Coordinate[] c = area.getPath().listCoordinates();
            double x = 0, y = 0, z = 0;
            int longest = 0;
            double longestLength = -1;
            // The modulo also checks the closing edge from the last vertex back to the first; e.g.
            // a 10 by 0.5 rectangle picks one of its 10-long sides.
            for (int i = 0; i < c.length; i++) {
                x += c[i].getX();
                y += c[i].getY();
                z += c[i].getZ();
                Coordinate n = c[(i + 1) % c.length];
                double length = Math.hypot(n.getX() - c[i].getX(), n.getY() - c[i].getY());
                if (length > longestLength) {
                    longestLength = length;
                    longest = i;
                }
            }
            // The center is the plain average of the vertices, height included.
            OPoint3D center = new OPoint3D(x / c.length, y / c.length, z / c.length, false);
            Coordinate n = c[(longest + 1) % c.length];
            // A second point one edge vector away from the center makes the vertical plane run
            // parallel to the longest side.
            OPoint3D side = center.move(n.getX() - c[longest].getX(), n.getY() - c[longest].getY(), 0.0);
            // The ID comes from the number stored with the object, not from the list position, so
            // per-section files written earlier are found again.
            sections.add(new CrossSection(SectionUtils.getNumber(object), center.asImmutable(), area.getPath(), OPlane3D.createVertical(center, side)));
        }
        return sections;
    }

    /**
     * Slopes from each section to the next (and back from the next), for its left, center and
     * right points.
     */
    private void setAnglesNextPrevious(List<CrossSection> sections) {
        // Only neighbours in list order are paired; a pair with an undetected section is skipped
        // and leaves those angles unset.
        for (int i = 0; i + 1 < sections.size(); i++) {
            CrossSection s0 = sections.get(i);
            CrossSection s1 = sections.get(i + 1);
            if (!s0.isDetected() || !s1.isDetected()) continue;
            double l = CrossSectionProfile.getSlope(s0.getPoint3DLeft(), s1.getPoint3DLeft());
            double c = CrossSectionProfile.getSlope(s0.getPoint3D(), s1.getPoint3D());
            double r = CrossSectionProfile.getSlope(s0.getPoint3DRight(), s1.getPoint3DRight());
            // The previous slopes of the next section are the negated forward values, not
            // recomputed; e.g. a left slope of 0.02 becomes -0.02 on s1.
            s0.setAngleNext(l, c, r);
            s1.setAnglePrevious(-l, -c, -r);
        }
    }

    /**
     * Writes the left, center and right profile points of all sections as 3D points with a number
     * attribute and the profile point attributes.
     */
    private void writeProfilePoints(List<CrossSection> sections, File file, String targetCRS) {
        AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributes.add(new AttributeDefinition("number", null, 5, null));
        for (AttributeDefinition ad : CrossSection.getAttributesPoints()) {
            attributes.add(ad);
        }
        ModelDefinition model = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributes});
        DetectedProject project = new DetectedProject(model, targetCRS);
        project.setExtensionDirectory(params._extensionDir);
        int id = 1;
        for (CrossSection section : sections) {
            for (String position : new String[]{CrossSection.PROFILE_POSITION_LEFT, CrossSection.PROFILE_POSITION_CENTER, CrossSection.PROFILE_POSITION_RIGHT}) {
                SpatialInformationObject sio = section.getSpatialInformationObjectPoint(model, DETECTOR_CRS, targetCRS, position, id);
                if (sio != null) {
                    project.addObject(sio);
                    // The ID grows only when a point is written, so IDs run on without gaps; e.g.
                    // three points of section 1 get 1 to 3, and if section 2 has none, section 3
                    // gets 4 to 6.
                    id++;
                }
            }
        }
        MultisetWriteSimplified.addVectorDataToProject(file, project);
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method, ArrayList<I_DataSet> sets,
            Object geoInput, String sourceCRS, Map<String, Object> featureOptions, Map<String, Object> commonDetectionOptions,
            ProgressMonitor taskMonitor) throws Exception {
        // Always returns null; this detector produces its results only through detectObjects and
        // its files.
        return null;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int version) {
        return CrossSection.getAttributesPoints();
    }

    @Override
    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_CROSS_SECTION;
    }

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> detected, ArrayList<SpatialInformationObject> mesh,
            ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediatePolygons) {
        // Fills none of the lists and only reports the CRS they would be in.
        return DETECTOR_CRS;
    }

    @Override
    public boolean displayProgressbar() {
        return true;
    }

    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.cross_section.name", "Cross Sections Detector");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.cross_section.feature_name", "Cross Section");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.cross_section.features_name", "Cross Sections");
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> selectedFeatures) {
        return null;
    }

    @Override
    public boolean createSelectionFile(I_DataSet set, File selectionFile, SpatialBox selectionBox, ViewDefinition viewDefinition, Map<String, Object> selectionOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File destinationFile, File sourceDtmFile, ViewDefinition viewDefinition, Map<String, Object> groundOptions, ProgressMonitor taskMonitor) throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // The preference panel uses the measure-function property list, not the full detection
        // list.
        return params.getDetectionPropertyListMeasureFunction();
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }
}
