/*
 * Checks BridgeViewer in both directions. Calls made on the viewer reach a bridge lambda, which
 * records each one as its name and the number of values it carries. A JSON signal passed to
 * dispatchSignal is decoded into a MapObject and handed to the listeners of the matching event. A
 * second test only checks that two slice mode constants differ.
 */
package dalratra.mapping3d.sdk.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The viewer forwards its calls through the bridge and turns the signals of the other side into
 * SDK objects.
 */
public class BridgeViewerTest {

    @Test
    public void forwardsCallsAndDispatchesSignals() {
        ArrayList<String> calls = new ArrayList<String>();
        // The bridge lambda returns null for every call, so the test depends only on what is
        // forwarded, not on any answer.
        BridgeViewer viewer = new BridgeViewer("viewer", new AMap<Object>(Collections.TYPE_OBJECT), (name, data, resultExpected) -> {
            calls.add(name + ":" + data.size());
            return null;
        });
        viewer.setSize(800, 600);
        // Width and height travel as two values, hence setSize:2.
        assertEquals("[setSize:2]", calls.toString());

        ArrayList<MapObject> created = new ArrayList<MapObject>();
        // The listener must be added before dispatch for the decoded object to be collected.
        viewer.onOverlayObjectCreated.add(created::add);
        viewer.dispatchSignal("onOverlayObjectCreated", "{\"_t\":\"M\",\"objectId\":\"a1\",\"lineWidth\":2,"
                + "\"spatialLine\":{\"_t\":\"CP\",\"crs\":\"4326\",\"parts\":[{\"_t\":\"CL\",\"crs\":\"4326\",\"points\":["
                + "{\"_t\":\"C\",\"crs\":\"4326\",\"x\":4.0,\"y\":51.0,\"z\":0,\"is3D\":false},"
                + "{\"_t\":\"C\",\"crs\":\"4326\",\"x\":5.5,\"y\":52.0,\"z\":0,\"is3D\":false}]}]},"
                + "\"properties\":{\"kind\":\"road\"}}");

        assertEquals(1, created.size());
        MapObject object = created.get(0);
        assertEquals("a1", object.objectId);
        assertEquals(2.0, object.lineWidth);
        assertEquals("LineString (4.0 51.0,5.5 52.0)", object.spatialLine.asPolylineWKT());
        assertEquals("road", object.properties.get("kind"));
        // Decoded point lists keep Coordinate.TYPE as their element type.
        assertEquals(Coordinate.TYPE, object.spatialLine.parts.get(0).points.getGenericType());

        object.symbolUrl = "symbols/road.png";
        MapObject copy = object.copy();
        assertEquals("symbols/road.png", copy.symbolUrl);
        assertEquals("road", copy.properties.get("kind"));
    }

    /** Each slice mode has its own code, so the free three-point mode is not the vertical one. */
    @Test
    public void sliceModesHaveTheirOwnCodes() {
        assertNotEquals(Constants.SLICE_MODE_VERTICAL_2POINTS, Constants.SLICE_MODE_FREE_3POINTS);
    }

}
