/*
 * Opens an OPC3 container, reads its "file" record and checks the record's version bits against
 * the license before loading per-level directory and geometry readers plus the attribute readers.
 * open is the entry point: it builds the object, runs load and attaches a sibling ".opd" delete
 * file if one exists. Attribute readers come from embedded parts, from sibling ".opa" files
 * matched by name, and from files named through setAttributeParameters, which are opened on demand
 * and cached. As a FileMonitorListener the reader lets the monitor release cached files or
 * announce a new delete file, and close unregisters it and closes everything.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudAttributeParameters;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileMonitorListener;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

final class FileReader implements FileMonitorListener {

    private String filePath;
    private ContainerFile container;
    private FileRecord record;
    private DirectoryReader[] directoryReaders;
    private GeometryReader[] geometryReaders;
    private AttributeReader[] attributeReaders;
    private ExternalAttributeReader deleteFileReader;
    /**
     * Readers opened for files named by attribute parameters, keyed by the exact path string.
     * getExternalAttributeReader, getOpenFiles and releaseFile lock this map itself.
     */
    private TreeMap<String, ExternalAttributeReader> externalReaders;
    /**
     * Keyed by attribute name with a case-insensitive comparator, so "Intensity" and "intensity"
     * are one entry.
     */
    private TreeMap<String, PointCloudAttributeParameters> attributeParameters;

    /**
     * With loadAttributes false, as open passes it, nothing is read here and load must be called
     * before any getter that uses the readers. Registration with FileMonitor comes last.
     */
    FileReader(String filePath, ContainerFile container, FileRecord record, boolean loadAttributes, boolean validation) throws Exception {
        this.filePath = filePath;
        this.container = container;
        this.record = record;
        this.directoryReaders = null;
        this.geometryReaders = null;
        this.attributeReaders = null;
        this.deleteFileReader = null;
        this.attributeParameters = new TreeMap<>(Strings.getCaseInsensitiveComparator());
        if (loadAttributes) {
            load(false);
        }
        this.externalReaders = new TreeMap<>();
        FileMonitor.addListener(this);
    }

    final static FileReader open(String filePath, boolean validation) throws Exception {
        ContainerFile container = ContainerFile.read(filePath, "OPC3");
        ContainerFilePart rec = container.getPart("file");
        FileRecord record = FileRecord.read(rec.getFileAccess(), rec.getOffset(), rec.getSize());

        // The version field is also read as license bits: a version with 0x10 set and 0x8 clear
        // maps to type 101.
        Resources.isOpenAllowed(filePath, toLicenseType(record.getVersion()), true);

        // validation only changes which level prefetching starts from inside load.
        FileReader self = new FileReader(filePath, container, record, false, false).load(validation);
        String deleteFilePath;
        // The delete file is the main path with its extension replaced by "opd". It is checked
        // with verifyMatch before open returns.
        if (FileSystem.fileExists(deleteFilePath = FileSystem.replaceExtension(self.filePath, "opd"))) {
            Message.print("FileReader", "Opening 'delete' file '" + deleteFilePath + "'");
            self.deleteFileReader = new ExternalAttributeReader(deleteFilePath);
            self.deleteFileReader.verifyMatch(self);
        }

        return self;
    }

    /**
     * Scans the main file's directory for sibling ".opa" files and appends a reader for each to
     * the given list, renaming clashing embedded attributes.
     */
    private void addExternalAttributes(ArrayList<AttributeReader> internalAttributes) throws Exception {
        ArrayList<AttributeReader> externalAttributes = new ArrayList<>();

        String parentDir;
        // Without a parent directory no siblings can be listed, so only the embedded attributes
        // remain.
        if ((parentDir = FileSystem.getParentFile(this.filePath)) == null) {
            return; //no way to find the external files!!
        }

        // A file qualifies when its name starts with the getName(filePath, false) result plus
        // ".attribute." and ends with ".opa". For example, "site" matches
        // "site.attribute.rgb.opa".
        String attPrefix = FileSystem.getName(this.filePath, false) + ".attribute.";
        String[] files = FileSystem.listChildren(parentDir);
        int count = files.length;
        for (int i = 0; i < count; i++) {
            String fp = files[i];
            String name;
            if (Strings.endsWith(name = FileSystem.getName(fp, true), ".opa")) {
                if (Strings.startsWith(name, attPrefix)) {
                    Message.print("FileReader", "Adding external attribute '" + name + "'");

                    ExternalAttributeReader reader = new ExternalAttributeReader(fp);
                    externalAttributes.add(reader);
                    String attName = ((AttributeReader) reader).getAttribute().getName();
                    // An embedded attribute whose name equals the external one, ignoring case,
                    // gets "0" appended, so "rgb" becomes "rgb0". A lookup of "rgb" in
                    // getAttributeReader then reaches the external file even though embedded
                    // readers are searched first.
                    for (AttributeReader a : internalAttributes) {
                        if (Strings.equalsIgnoreCase(a.getAttribute().getName(), attName)) {
                            String attName2 = attName + "0";
                            Message.print("FileReader", "Overriding the embedded attribute name to '" + attName2 + "'");
                            a.getAttribute().setName(attName2);
                        }
                    }
                }
            }
        }

        // External readers go after all embedded ones, so indices 0 to attributeCount-1 stay the
        // embedded parts.
        for (AttributeReader a : externalAttributes) {
            internalAttributes.add(a);
        }
    }

    /**
     * Builds every reader in two passes over the same calls, logs grid and count statistics, and
     * returns this so open can chain it.
     */
    private FileReader load(boolean validation) throws Exception {
        FileContents load1;
        long totalPointCount;
        int totalTileCount, totalBlockCount, l, k, i;
        Message.print("FileReader", "Opening OPC with " + this.record.getLevelCount() + " levels (crs " + this.record.getCrs() + ", lazy? " + validation + ")");
        Message.print("FileReader", "Container has " + this.container.getPartCount() + " parts");
        Message.print("FileReader", "Loading " + this.record.getLevelCount() + " levels and " + this.record.getAttributeCount() + " attributes");
        FileContents fc = new FileContents();
        // Prefetch starts six levels below the top. With 9 levels loadLevel is 3; with 4 levels it
        // clamps to 0. When validation is false it is 0 for all level counts. Directories at
        // levels at or above loadLevel get true as loadDirectory's first argument.
        int loadLevel = this.record.getLevelCount() - 6;
        if (loadLevel < 0) {
            loadLevel = 0;
        }
        if (!validation) {
            loadLevel = 0;
        }
        Message.print("FileReader", "Prefetching from level " + loadLevel);
        // First pass: every reader is handed the same empty FileContents fc.
        this.directoryReaders = new DirectoryReader[this.record.getLevelCount()];
        for (l = 0; l < this.directoryReaders.length; ++l) {
            this.directoryReaders[l] = new DirectoryReader(this, l);
            this.directoryReaders[l].loadDirectory(l >= loadLevel, fc);
        }
        this.geometryReaders = new GeometryReader[this.record.getLevelCount()];
        for (l = 0; l < this.geometryReaders.length; ++l) {
            this.geometryReaders[l] = new GeometryReader(this, l);
            this.geometryReaders[l].load(fc);
        }
        ArrayList<AttributeReader> attributeList = new ArrayList<>();
        for (l = 0; l < this.record.getAttributeCount(); ++l) {
            attributeList.add(new EmbeddedAttributeReader(this.container, l, this.record.getLevelCount()));
            ((EmbeddedAttributeReader)attributeList.get(l)).loadDefinition(fc);
        }
        fc.printInfo();
        // readFileContents(fc) returns the contents fed to the second pass. That pass repeats the
        // calls in the same order on the readers built in the first pass.
        load1 = FileSystem.readFileContents(fc);
        for (k = 0; k < this.directoryReaders.length; ++k) {
            this.directoryReaders[k].loadDirectory(k >= loadLevel, load1);
        }
        for (k = 0; k < this.geometryReaders.length; ++k) {
            this.geometryReaders[k].load(load1);
        }
        for (k = 0; k < this.record.getAttributeCount(); ++k) {
            ((EmbeddedAttributeReader)attributeList.get(k)).loadDefinition(load1);
        }
        // Must follow the embedded definitions, because renaming reads getAttribute() of each
        // embedded reader.
        addExternalAttributes(attributeList);
        this.attributeReaders = attributeList.<AttributeReader>toArray(new AttributeReader[0]);
        // Level 0 bounds and grid are only logged here.
        Message.print("FileReader", "OPC bounds are " + this.geometryReaders[0].getRecord().getBounds());
        Grid3D grid = this.geometryReaders[0].getRecord().getGrid();
        OPoint3D cellSize = grid.getCellSize();
        Message.print("FileReader", "OPC level0 tile size is (" + cellSize.getX() + "," + cellSize.getY() + "," + cellSize.getZ() + ")");
        Message.print("FileReader", "OPC level0 tile origin is (" + grid.getX0() + "," + grid.getY0() + "," + grid.getZ0() + ")");
        totalPointCount = 0L;
        totalTileCount = 0;
        totalBlockCount = 0;
        for (i = 0; i < this.record.getLevelCount(); ++i) {
            final DirectoryRecord dirRec = this.directoryReaders[i].getDirectoryRecord();
            Message.print("FileReader", "Level " + i + " has " + dirRec.getPointCount() + " points, " + dirRec.getTileCount() + " tiles, " + dirRec.getBlockCount() + " blocks");
            // Point counts are summed as long through Numbers.addLong; tile and block counts as
            // int.
            totalPointCount = Numbers.addLong(totalPointCount, dirRec.getPointCount());
            totalTileCount += dirRec.getTileCount();
            totalBlockCount += dirRec.getBlockCount();
        }
        Message.print("FileReader", "Pointcloud has " + totalPointCount + " points, " + totalTileCount + " tiles, " + totalBlockCount + " blocks");
        Message.print("FileReader", "Pointcloud has " + this.attributeReaders.length + " attributes:");
        for (i = 0; i < this.attributeReaders.length; ++i) {
            Message.print("FileReader", "Attribute " + i + ": " + this.attributeReaders[i].getAttribute());
            Message.print("FileReader", " min: " + this.attributeReaders[i].getValue());
            Message.print("FileReader", " max: " + this.attributeReaders[i].getDefaultValue());
        }

        return this;
    }

    /**
     * Unregisters first so no monitor callback reaches readers being closed. Failures closing the
     * delete file or the container are logged, not thrown, and the fields are nulled either way.
     */
    final void close() {
        FileMonitor.removeListener(this);

        if (this.deleteFileReader != null) {
            try {
                this.deleteFileReader.close();
            } catch (final Exception exc) {
                Message.printError("FileReader", exc, "Error while closing delete file of '" + this.filePath + "'");
            }
        }
        this.deleteFileReader = null;

        // Embedded and sibling ".opa" readers close first, then the parameter-based cache, which
        // is then emptied.
        for (AttributeReader a : this.attributeReaders) {
            a.close();
        }

        for (ExternalAttributeReader e : this.externalReaders.values()) {
            e.close();
        }

        this.externalReaders.clear();

        if (this.container != null) {
            try {
                this.container.close(true);
            } catch (final Exception exc2) {
                Message.printError("FileReader", exc2, "Error while closing container file '" + this.filePath + "'");
            }
        }
        this.container = null;

        FileSystem.releaseFile(this.filePath);
    }

    final String getFilePath() {
        return this.filePath;
    }

    final ContainerFile getContainer() {
        return this.container;
    }

    final FileRecord getRecord() {
        return this.record;
    }

    final int getLevelCount() {
        return this.record.getLevelCount();
    }

    final DirectoryReader getDirectoryReader(final int level) {
        return this.directoryReaders[level];
    }

    final GeometryReader getGeometryReader(final int level) {
        return this.geometryReaders[level];
    }

    final TreeMap<Integer, Long> getPointCountHistogram() throws Exception {
        return TileHistogram.readX(this.container, 0);
    }

    final TreeMap<Integer, Long> getTileCountHistogram() throws Exception {
        return TileHistogram.readY(this.container, 0);
    }

    final TreeMap<Integer, Long> getBlockCountHistogram() throws Exception {
        return TileHistogram.readZ(this.container, 0);
    }

    final ExternalAttributeReader getDeleteFileReader() {
        return this.deleteFileReader;
    }

    final AttributeReader[] getAttributeReaders() {
        return this.attributeReaders;
    }

    /**
     * Lists only the names registered through setAttributeParameters, in the map's
     * case-insensitive order. Embedded and sibling attributes are not included.
     */
    final ArrayList<String> getAttributeNames(){
        ArrayList<String> names = new ArrayList<>();
        for (String n : this.attributeParameters.keySet()) {
            names.add(n);
        }
        return names;
    }

    final PointCloudAttributeParameters getAttributeParameters(String attributeName) throws Exception {
        return this.attributeParameters.get(attributeName);
    }

    /**
     * A null parameters value unregisters the name; otherwise it replaces any entry whose name
     * matches ignoring case.
     */
    final void setAttributeParameters(String attributeName, PointCloudAttributeParameters parameters) throws Exception {
        if(parameters == null) {
            this.attributeParameters.remove(attributeName);
        } else {
            this.attributeParameters.put(attributeName, parameters);
        }
    }

    /**
     * Order is every reader in attributeReaders, then one reader per registered name whose file
     * exists. Names whose file is missing are left out.
     */
    final ArrayList<AttributeReader> getAllAttributeReaders() throws Exception {
        ArrayList<AttributeReader> all = new ArrayList<>();
        for (final AttributeReader a : this.attributeReaders) {
            all.add(a);
        }
        for (String n : this.attributeParameters.keySet()) {
            ExternalAttributeReader ata;
            if ((ata = this.getExternalAttributeReader(this.attributeParameters.get(n).getAttributeFileName())) != null) {
                all.add(ata);
            }
        }
        return all;
    }

    /**
     * Searches loaded readers by name ignoring case, first match wins, and only then tries the
     * registered parameters. Returns null when neither yields a reader.
     */
    final AttributeReader getAttributeReader(final String name) throws Exception {
        for (final AttributeReader a : this.attributeReaders) {
            if (Strings.equalsIgnoreCase(a.getAttribute().getName(), name)) {
                return a;
            }
        }
        PointCloudAttributeParameters params;
        ExternalAttributeReader era;
        if ((params = this.attributeParameters.get(name)) != null && (era = this.getExternalAttributeReader(params.getAttributeFileName())) != null) {
            return era;
        }

        return null;
    }

    /**
     * Opens a file on first request, checks it with verifyMatch and caches it. Later calls reuse
     * the cached reader, but return null while its path no longer exists, without evicting it.
     */
    final ExternalAttributeReader getExternalAttributeReader(final String fileName) throws Exception {
        synchronized (this.externalReaders) {
            ExternalAttributeReader ret;
            if ((ret = this.externalReaders.get(fileName)) == null) {
                if (!FileSystem.exists(fileName)) {
                    return null;
                }
                (ret = new ExternalAttributeReader(fileName)).verifyMatch(this);
                this.externalReaders.put(fileName, ret);
            }
            else if (!FileSystem.exists(ret.getPath())) {
                return null;
            }
            return ret;
        }
    }

    /**
     * Appends to the caller's list rather than replacing it.
     */
    public final void getOpenFiles(final ArrayList<String> fileList) {
        synchronized (this.externalReaders) {
            for (final String k : this.externalReaders.keySet()) {
                fileList.add(k);
            }
        }
        if (this.deleteFileReader != null) {
            fileList.add(this.deleteFileReader.getPath());
        }
    }

    @Override
    public final void releaseFile(final String filePath) throws Exception {
        synchronized (this.externalReaders) {
            ExternalAttributeReader ear;
            if ((ear = this.externalReaders.get(filePath)) != null) {
                Message.print("FileReader", "Releasing cached attribute file '" + filePath + "'");
                this.externalReaders.remove(filePath);
                ear.close();
            }
        }
        if (this.deleteFileReader != null && FileSystem.sameFile(this.deleteFileReader.getPath(), filePath)) {
            Message.print("FileReader", "Releasing 'delete' file '" + filePath + "'");
            this.deleteFileReader.close();
            this.deleteFileReader = null;
        }
    }

    @Override
    public final void createdFile(final String filePath) {
        try {
            String dfn;
            if (FileSystem.sameFile(dfn = FileSystem.replaceExtension(this.filePath, "opd"), filePath)) {
                if (this.deleteFileReader != null) {
                    this.deleteFileReader.close();
                }
                Message.print("FileReader", "Creating 'delete' file '" + dfn + "'");
                this.deleteFileReader = new ExternalAttributeReader(dfn);
            }
        }
        catch (final Exception e) {
            Message.printError("FileReader", e, "Error while refreshing the 'delete' file '" + filePath + "'");
        }
    }

    /**
     * Adds the bit that toLicenseType reads for the current license type: type 0 adds 8, 101 adds
     * 16, doubling up to 105, which adds 256. Other types leave offset unchanged. Offset 3 with
     * type 102 gives 35, which toLicenseType maps back to 102.
     */
    static int applyLicenseOffset(int offset) {
        int type;
        if ((type = Resources.getLicenseType()) == 0) {
            offset += 8;
        }
        if (type == 101) {
            offset += 16;
        }
        if (type == 102) {
            offset += 32;
        }
        if (type == 103) {
            offset += 64;
        }
        if (type == 104) {
            offset += 128;
        }
        if (type == 105) {
            offset += 256;
        }
        return offset;
    }

    /**
     * Bits are tested from 0x8 upward and the first set one wins, so 0x18 gives 0. A key with none
     * of these bits set also gives 0.
     */
    private static int toLicenseType(final int key) {
        if ((key & 0x8) != 0x0) {
            return 0;
        }
        if ((key & 0x10) != 0x0) {
            return 101;
        }
        if ((key & 0x20) != 0x0) {
            return 102;
        }
        if ((key & 0x40) != 0x0) {
            return 103;
        }
        if ((key & 0x80) != 0x0) {
            return 104;
        }
        if ((key & 0x100) != 0x0) {
            return 105;
        }
        return 0;
    }

    /**
     * Reads only the file record and releases the path, then asks Resources with false instead of
     * true as open does.
     */
    public static boolean hasValidLicenseType(final String fileName) throws Exception {
        final ContainerFile container = ContainerFile.read(fileName, "OPC3");
        final ContainerFilePart part = container.getPart("file");
        final FileAccess file = part.getFileAccess();
        final FileRecord record = FileRecord.read(file, part.getOffset(), part.getSize());
        FileSystem.releaseFile(fileName);
        return Resources.isOpenAllowed(fileName, toLicenseType(record.getVersion()), false);
    }

    /**
     * Same record read as hasValidLicenseType, but returns the mapped type without asking
     * Resources.
     */
    public static int getLicenseType(final String fileName) throws Exception {
        final ContainerFile container = ContainerFile.read(fileName, "OPC3");
        final ContainerFilePart part = container.getPart("file");
        final FileAccess file = part.getFileAccess();
        final FileRecord record = FileRecord.read(file, part.getOffset(), part.getSize());
        FileSystem.releaseFile(fileName);
        return toLicenseType(record.getVersion());
    }
}
