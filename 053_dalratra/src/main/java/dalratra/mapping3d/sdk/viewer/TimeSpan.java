/*
 * Holds a time span as two public doubles. SerializeUtil sets them from the members start and end
 * of a JSON object with the code TS, overwriting the zeros it passes to the constructor.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Represents a span of time, as used for the workspace time filter
 * 
 */
public class TimeSpan {

    /**
     * Tag for AList of time spans.
     */
    public static final String TYPE = "TS";

    // The start of the span, in milliseconds since 1970-01-01 UTC (a JavaScript time value)
    public double start;

    // The end of the span, in milliseconds since 1970-01-01 UTC
    public double end;

    public TimeSpan(double start, double end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "[TimeSpan:start=" + Strings.toStringDouble(start) + ",end=" + Strings.toStringDouble(end) + "]";
    }

}
