/*
 * Writes a TimeStamp's when text and reads it back. It builds that text from Unix seconds as an
 * ISO-8601 instant in UTC.
 */
package com.torvibex.orbitx.kml.time;

import com.torvibex.tool.XMLDocuments;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.w3c.dom.Node;

/**
 * A moment, written as "when" in UTC (such as "2022-07-04T12:00:00Z").
 */
public class TimeStamp extends TimePrimitive {

    private String when;

    /**
     * @param unixTime seconds since 1970-01-01 UTC
     */
    public static TimeStamp createUnix(long unixTime) {
        TimeStamp timeStamp = new TimeStamp();
        // For example, 0 gives "1970-01-01T00:00:00Z" and 86400 gives "1970-01-02T00:00:00Z".
        timeStamp.when = Instant.ofEpochSecond(unixTime).truncatedTo(ChronoUnit.SECONDS).toString();
        return timeStamp;
    }

    public String getWhen() {
        return when;
    }

    @Override
    public String getElementName() {
        return "TimeStamp";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        // A stamp with no when is written as an empty element.
        if (when != null) {
            XMLDocuments.appendElement(node, "when", when);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // The text is kept as read, without parsing.
        when = XMLDocuments.getChildValue(node, "when", null);
    }
}
