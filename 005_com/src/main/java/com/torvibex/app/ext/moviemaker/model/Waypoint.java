/*
 * Holds an editable camera waypoint: a crs-tagged position plus an orientation point whose x, y
 * and z carry pan, tilt and field of view. It can be built from a DataKey holding WGS values,
 * which are transformed into the working crs. asDataKey writes the same six child names back after
 * transforming the position to WGS, so a key it produces can be read by the DataKey constructor.
 */
package com.torvibex.app.ext.moviemaker.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.datakey.DataKey;

public final class Waypoint {

    /**
     * Code of the system that stored coordinates use: values read from a DataKey are taken to be
     * in it, and asDataKey transforms into it before writing.
     */
    public final static String WGS = "4326";
    private CRSCoordinate position;
    private OPoint3D orientation;

    public Waypoint(CRSCoordinate position, OPoint3D orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    /**
     *
     * @param datakey key to read
     * @param crs the actual crs
     */
    public Waypoint(DataKey datakey, String crs) {
        // Double.parseDouble throws on text it can't read, so one bad or missing child makes the
        // constructor fail before any field is set.
        double lon = Double.parseDouble(datakey.getChild("Lon").getValue());
        double lat = Double.parseDouble(datakey.getChild("Lat").getValue());
        double z = Double.parseDouble(datakey.getChild("Z").getValue());
        CRSCoordinate coordinate = new CRSCoordinate(WGS, new Coord3dDouble(lon, lat, z));
        // Only the transformed coordinate is kept; the WGS one is dropped.
        this.position = coordinate.transformTo(crs);

        double pan = Double.parseDouble(datakey.getChild("Pan").getValue());
        double tilt = Double.parseDouble(datakey.getChild("Tilt").getValue());
        double fov = Double.parseDouble(datakey.getChild("FieldOfView").getValue());
        this.orientation = new OPoint3D(pan, tilt, fov, false);
    }

    /**
     * Get this waypoint as a DataKey
     * 
     * @return DataKey
     */
    public final DataKey asDataKey() {
        // The position goes back to WGS so the key holds the same system the DataKey constructor
        // reads from.
        OPoint3D point = this.getPosition(WGS);
        DataKey datakey = new DataKey("Waypoint", "");
        datakey.addChild(new DataKey("Lon", "" + point.getX()));
        datakey.addChild(new DataKey("Lat", "" + point.getY()));
        datakey.addChild(new DataKey("Z", "" + point.getZ()));
        datakey.addChild(new DataKey("Pan", "" + orientation.getX()));
        datakey.addChild(new DataKey("Tilt", "" + orientation.getY()));
        datakey.addChild(new DataKey("FieldOfView", "" + orientation.getZ()));
        return datakey;
    }

    /**
     *
     * @param crs if not null, the crs into which the position is transformed.
     * @return
     */
    public final OPoint3D getPosition(String crs) {
        // With a null crs the position comes back in whatever system it is stored in, with no
        // transform.
        if (null == crs) {
            return OPoint3D.fromCoordinate(position.getCoordinate(), true);
        }
        return OPoint3D.fromCoordinate(position.transformTo(crs).getCoordinate(), true);
    }

    public final String getCRS() {
        return this.position.getCRS();
    }

    public final void setPosition(CRSCoordinate position) {
        this.position = position;
    }

    public final OPoint3D getOrientation() {
        return orientation;
    }

    public final void setOrientation(OPoint3D orientation) {
        this.orientation = orientation;
    }
}
