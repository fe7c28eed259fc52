/*
 * Represents one node of a 3D tile tree, built recursively from a parsed DataKey so that each tile
 * inherits and composes its ancestors' transform and derives spatial bounds from its own volumes.
 * Content moves through states 0, 1 and 2 in readContent, which picks a format from the layer type
 * or the URL suffix. Nested JSON and i3s content replace the child array with tiles from the
 * loaded data. Whole-subtree walks count loading tiles, total content bytes, and close or reset GL
 * resources.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.Compressions;
import com.torvibex.tool.Strings;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.orbit.core.geom.GridPoint3D;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

// Note: the content is loaded lazily

public final class Tile implements DataModelBlock {
    /**
     * Shared by all tiles and bumped under the class lock, so each tile in the process gets a
     * distinct id; getBlockIndex and getPath build on it.
     */
    private static int idCounter = 0;
    private TileSet tileSet;
    private Tile parent;
    private int depth;
    private DataKey dataKey;
    private int id;
    private double geometricError;
    private String refineMode;
    private Transform3D transform;
    private Volume boundingVolume;
    private Volume viewerRequestVolume;
    private Volume contentBoundingVolume;
    private SpatialBounds spatialBounds;
    private String contentURL;
    private int contentState;   // 0: not loaded yet; 1: loading; 2: loaded
    /**
     * Byte length of the decoded content, after any zlib inflation; it stays 0 while unloaded and
     * for tiles without a usable format.
     */
    private int contentSize;
    private TileContentFormat content;
    private Tile[] children;
    /**
     * Only stored and returned here; 0.0 until a caller sets it.
     */
    private double accessTime;

    /**
     * Builds the whole subtree depth-first, and counter is increased once per tile created, so a
     * root with two leaf children adds 3 and gets depths 0, 1, 1.
     */
    public Tile(TileSet tileSet, Tile parent, int depth, Transform3D parentTransform, DataKey dataKey, MInteger counter) {
        this.tileSet = tileSet;
        this.parent = parent;
        this.depth = depth;
        this.dataKey = dataKey;
        synchronized (Tile.class) {
            id = idCounter++;
        }
        if (counter != null) {
            counter.increase();
        }
        // Missing keys fall back to an error of 0.0 and the REPLACE refine mode.
        geometricError = dataKey.getChildDoubleValue("geometricError", 0.0);
        refineMode = dataKey.getChildValue("refine", "REPLACE");
        Transform3D localTransform = Transform3D.fromColumnMajor(dataKey.getChildDoubleValues("transform"));
        // For the root only, a layer flag can drop the tile's own transform so that the parent
        // transform passed in is used unchanged.
        if ((parent == null) && (tileSet.getLayer() != null) && tileSet.getLayer().isIgnoreRootTransform()) {
            localTransform = null;
        }
        if (localTransform == null) {
            this.transform = parentTransform;
        } else {
            // Each tile stores the accumulated transform, which children receive as their
            // parentTransform, so no tile has to walk up the tree to place itself.
            this.transform = Transform3D.multiply2(parentTransform, localTransform);
        }
        boundingVolume = VolumeFactory.create(dataKey.getChild("boundingVolume"));
        viewerRequestVolume = VolumeFactory.create(dataKey.getChild("viewerRequestVolume"));
        DataKey contentKey = dataKey.getChild("content");
        contentURL = null;
        contentBoundingVolume = null;
        if (contentKey != null) {
            contentURL = contentKey.getChildValue("url", null);
            if (contentURL == null) {
                // Accepts either "url" or "uri" for the content reference, preferring "url" when
                // both are present.
                contentURL = contentKey.getChildValue("uri", null);
            }
            contentBoundingVolume = VolumeFactory.create(contentKey.getChild("boundingVolume"));
        }
        contentState = 0;
        contentSize = 0;
        content = null;
        // The content volume is preferred over the tile volume; with neither, spatialBounds stays
        // null and getSpatialBounds takes an ancestor's bounds instead.
        if (contentBoundingVolume != null) {
            spatialBounds = contentBoundingVolume.getSpatialBounds(this.transform, tileSet.getCRS());
        } else if (boundingVolume != null) {
            spatialBounds = boundingVolume.getSpatialBounds(this.transform, tileSet.getCRS());
        } else {
            Message.printWarning("Tile", "Tile '" + getPath() + "' has no spatial bounds");
        }
        // Important: children are created only after the transform has been computed
        DataKey[] childKeys = dataKey.getChildren("children");
        children = new Tile[childKeys.length];
        for (int i = 0; i < children.length; i++) {
            children[i] = new Tile(tileSet, this, depth + 1, this.transform, childKeys[i], counter);
        }
        accessTime = 0.0;
    }

    /**
     * Closes children before its own content; contentState is left as it is.
     */
    public final void close(GLGraphics gl) {
        for (Tile child: children) {
            child.close(gl);
        }
        if (content != null) {
            content.close(gl);
        }
        content = null;
    }

    public final TileSet getTileSet() {
        return tileSet;
    }

    public final int getId() {
        return id;
    }

    public final double getGeometricError() {
        return geometricError;
    }

    public final String getRefineMode() {
        return refineMode;
    }

    public final int getChildCount() {
        return children.length;
    }

    public final Tile getChild(int index) {
        return children[index];
    }

    public final Tile[] getChildren() {
        return children;
    }

    /**
     * Joins ids from the root down, e.g. a root with id 0 and a child with id 5 gives "/0/5".
     */
    public final String getPath() {
        if (parent == null) {
            return "/" + id;
        } else {
            return parent.getPath() + "/" + id;
        }
    }

    /**
     * Joins contentURL values from the root down, e.g. "tileset.json" then "a.b3dm" gives
     * "/tileset.json/a.b3dm".
     */
    public final String getContentPath() {
        if (parent == null) {
            return "/" + contentURL;
        } else {
            return parent.getContentPath() + "/" + contentURL;
        }
    }

    /**
     * Returns "?" when either the SMHeader child or its id is absent.
     */
    public final String getScalableMeshId() {
        DataKey smHeader = dataKey.getChild("SMHeader");
        if (smHeader == null) {
            return "?";
        }
        return smHeader.getChildValue("id", "?");
    }

    public final String getScalableMeshIdPath() {
        if (parent == null) {
            return "/" + getScalableMeshId();
        } else {
            return parent.getScalableMeshIdPath() + "/" + getScalableMeshId();
        }
    }

    public final Tile getParent() {
        return parent;
    }

    /**
     * A leaf returns 0, and each level adds one to its deepest child, so root → child → grandchild
     * gives 2.
     */
    public final int getBottomDepth() {
        int maxDepth = 0;
        if (children != null) {
            for (Tile child: children) {
                int d = 1 + child.getBottomDepth();
                if (d > maxDepth) {
                    maxDepth = d;
                }
            }
        }
        return maxDepth;
    }

    public final Transform3D getTransform() {
        return transform;
    }

    public final String getContentURL() {
        return contentURL;
    }

    public final boolean hasContentB3DM() {
        if (contentURL == null) {
            return false;
        }
        return Strings.endsWith(contentURL, ".b3dm");
    }

    public final boolean hasContentGLTF() {
        if (contentURL == null) {
            return false;
        }
        return Strings.endsWith(contentURL, ".gltf");
    }

    /**
     * For .b3dm and .gltf URLs this answers true before anything is loaded; any other tile depends
     * on loaded content reporting canRender.
     */
    public final boolean hasRenderContent() {
        if (hasContentB3DM()) {
            return true;
        }
        if (hasContentGLTF()) {
            return true;
        }
        if (content != null) {
            return content.canRender();
        }
        return false;
    }

    public final boolean hasContentJSON() {
        if (contentURL == null) {
            return false;
        }
        return Strings.endsWith(contentURL, ".json");
    }

    public final String getContentFileName() {
        if (contentURL == null) {
            return null;
        }
        // The content URL is resolved next to the tileset's own file, not against the working
        // directory.
        return FileSystem.getSiblingFile(tileSet.getFileName(), contentURL);
    }

    /**
     * Returning to state 0 lets the next readContent load again; children set by earlier JSON or
     * i3s loads are kept.
     */
    public final void clearContent() {
        content = null;
        contentState = 0;
        contentSize = 0;
    }

    /**
     * Starts a new thread on every call, and errors are only printed there, never passed back to
     * the caller.
     */
    public final void readContentNonBlocking() throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readContent();
                } catch (Exception e) {
                    Message.printError("Tile", e, "Error while reading tile content");
                }
            }
        }).start();
    }

    /**
     * Null and short input pass through unchanged; only data of at least three bytes starting with
     * the two bytes noted below is inflated.
     */
    public static byte[] decodeRawFileData(byte[] raw) {
        if (raw == null) {
            return raw;
        }
        if ((raw.length > 2) && (raw[0] == 120) && (raw[1] == 94)) {        // 0x78, 0x5E
            // The file is probably compressed with Zlib
            byte[] uncompressed = Compressions.decodeZLIB(raw, 0, raw.length);
            return uncompressed;
        }
        return raw;
    }

    /**
     * Acts only in state 0, and marks state 1 before any I/O so that repeated calls return at
     * once; if reading throws, the state stays 1 and the exception reaches the caller.
     */
    public final Tile readContent() throws Exception {
        if (contentState != 0) {
            return this;
        }
        contentState = 1;
        // Without a layer, the tile is treated as plain 3D Tiles.
        int type = (tileSet.getLayer() == null) ? C3DTilesLayer.TYPE_3DTILES : tileSet.getLayer().getType();
        if (contentURL == null) {
            contentState = 2;
            contentSize = 0;
            tileSet.requestViewUpdate("Loaded no content", this);
            return this;
        }
        // For this layer type the loaded format supplies the children, bounding volume and
        // geometric error, and bounds are computed with a fresh Transform3D rather than the tile's
        // transform.
        if (type == 1) {        // i3s layer
            FormatI3S f = new FormatI3S(this);
            FormatI3S data = f.loadContent();
            children = data.getChildren();
            boundingVolume = data.getBoundingVolume();
            spatialBounds = boundingVolume.getSpatialBounds(new Transform3D(), tileSet.getCRS());
            geometricError = data.getGeometricError();
            content = data;
            contentState = 2;
            tileSet.requestViewUpdate("Loaded i3s content", this);
        } else if (Strings.endsWith(contentURL, ".b3dm")) {
            String fileName = getContentFileName();
            if (TileSet.DEBUG) {
                Message.print("Tile", "Reading 3D batched model '" + fileName + "'");
            }
            byte[] raw = FileSystem.readFile(fileName);
            byte[] uncompressed = decodeRawFileData(raw);
            // Size is taken after decoding, so compressed files count their inflated length.
            contentSize = uncompressed.length;
            content = new FormatB3DM(this, fileName, uncompressed);
            contentState = 2;
            tileSet.requestViewUpdate("Loaded b3dm content", this);
        } else if (Strings.endsWith(contentURL, ".gltf")) {
            String fileName = getContentFileName();
            if (TileSet.DEBUG) {
                Message.print("Tile", "Reading GLTF model '" + fileName + "'");
            }
            byte[] raw = FileSystem.readFile(fileName);
            byte[] uncompressed = decodeRawFileData(raw);
            contentSize = uncompressed.length;
            content = new FormatGLTF(this, fileName, uncompressed, null);
            contentState = 2;
            tileSet.requestViewUpdate("Loaded gltf content", this);
        } else if (Strings.endsWith(contentURL, ".json")) {
            String fileName = getContentFileName();
            if (TileSet.DEBUG) {
                Message.print("Tile", "Reading nested json '" + fileName + "'");
            }
            byte[] raw = FileSystem.readFile(fileName);
            byte[] uncompressed = decodeRawFileData(raw);
            contentSize = uncompressed.length;
            FormatJSON json = new FormatJSON(this, fileName, uncompressed);
            content = json;
            contentState = 2;
            // Any children read from the DataKey are replaced by a single child, the root tile of
            // the nested tileset.
            children = new Tile[1];
            children[0] = json.getTileSet().getRootTile();
            tileSet.requestViewUpdate("Loaded tileset content", this);
        } else if (Strings.endsWith(contentURL, ".pnts")) {
            String fileName = getContentFileName();
            if (TileSet.DEBUG) {
                Message.print("Tile", "Reading points model '" + fileName + "'");
            }
            byte[] raw = FileSystem.readFile(fileName);
            byte[] uncompressed = decodeRawFileData(raw);
            contentSize = uncompressed.length;
            content = new FormatPNTS(this, fileName, uncompressed);
            contentState = 2;
            tileSet.requestViewUpdate("Loaded points content", this);
        } else {
            if (TileSet.DEBUG) {
                Message.print("Tile", "Unknown tile content format '" + contentURL + "'");
            }
            // Unknown formats are still marked as state 2 so they are not read again; with content
            // null and a URL set, isLoading then reports true for this tile.
            contentState = 2;
            contentSize = 0;
            tileSet.requestViewUpdate("Load content failed", this);
        }
        return this;
    }

    /**
     * A tile without a content URL counts as ready; otherwise readiness comes from the loaded
     * content.
     */
    public final boolean isContentReady() {
        if (contentURL == null) {
            return true;
        }
        if (content == null) {
            return false;
        }
        return content.isContentReady();
    }

    public final TileContentFormat getContent() {
        return content;
    }

    public final int getContentSize() {
        return contentSize;
    }

    public final int getDepth() {
        return depth;
    }

    public final GridPoint3D getBlockIndex() {
        return new GridPoint3D(id, 0, 0);     // The ID of the tile makes an unique index
    }

    /**
     * Walks up through parents until a tile with bounds is found, so a tile without volumes
     * reports an ancestor's bounds.
     */
    public final SpatialBounds getSpatialBounds() {
        Tile tile = this;
        while (tile.spatialBounds == null) {
            tile = tile.parent;
        }
        return tile.spatialBounds;
    }

    /**
     * True only in state 2 with ready content; state 2 with content not yet ready still counts as
     * loading.
     */
    public final boolean isLoaded() {
        boolean loading = ((contentState == 2) && !isContentReady());
        if (loading) {
            return false;
        }
        if (contentState == 2) {
            return true;
        }
        return false;
    }

    /**
     * True in state 1, and also in state 2 while content is not ready, so isLoaded and isLoading
     * are never both true.
     */
    public final boolean isLoading() {
        boolean loading = ((contentState == 2) && !isContentReady());
        if (loading) {
            return true;
        }
        if (contentState == 1) {
            return true;
        }
        return false;
    }

    public final boolean isUnloaded() {
        if (contentState == 0) {
            return true;
        }
        return false;
    }

    public final double getAccessTime() {
        return accessTime;
    }

    public final void setAccessTime(double accessTime) {
        this.accessTime = accessTime;
    }

    public final String getLabel() {
        return contentURL;
    }

    /**
     * Walks the whole subtree; each tile adds to at most one counter, and unloaded tiles add to
     * neither.
     */
    public final void countLoadingTiles(Counter nLoading, Counter nLoaded) {
        if (isLoading()) {
            nLoading.next();
        }
        if (isLoaded()) {
            nLoaded.next();
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].countLoadingTiles(nLoading, nLoaded);
            }
        }
    }

    /**
     * Sums contentSize over this tile and all descendants, e.g. 100 bytes here plus children of 40
     * and 0 gives 140.0.
     */
    public final double getTotalContentSize() {
        double s = 0.0;
        s += contentSize;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                s += children[i].getTotalContentSize();
            }
        }
        return s;
    }

    /**
     * Resets its own content before its children, the reverse of close.
     */
    public final void resetGL(GLGraphics gl) {
        if (content != null) {
            content.resetGL(gl);
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].resetGL(gl);
            }
        }
    }

    public final String toString() {
        return "[Tile:contentURL='"+contentURL+"']";
    }
}
