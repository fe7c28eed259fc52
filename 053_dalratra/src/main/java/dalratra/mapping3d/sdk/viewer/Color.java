/*
 * Holds one RGBA color as four public ints with no range checks and formats it as dot-separated
 * component strings in RGB, RGBA or ARGB order.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Color.
 * 
 */
public class Color {

    public static final String TYPE = "O";

    public int red;
    public int green;
    public int blue;
    public int alpha;

    public Color(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static Color fromRGB(int red, int green, int blue) {
        // Alpha defaults to 255, so fromRGB(10, 20, 30) has the same components as fromRGBA(10,
        // 20, 30, 255).
        return new Color(red, green, blue, 255);
    }

    public static Color fromRGBA(int red, int green, int blue, int alpha) {
        return new Color(red, green, blue, alpha);
    }

    public String toStringRGB() {
        return Strings.toStringInt(red) + "." + Strings.toStringInt(green) + "." + Strings.toStringInt(blue);
    }

    public String toStringRGBA() {
        return Strings.toStringInt(red) + "." + Strings.toStringInt(green) + "." + Strings.toStringInt(blue) + "." + Strings.toStringInt(alpha);
    }

    public String toStringARGB() {
        // Alpha comes first here, unlike toStringRGBA where it is last.
        return Strings.toStringInt(alpha) + "." + Strings.toStringInt(red) + "." + Strings.toStringInt(green) + "." + Strings.toStringInt(blue);
    }

    public Color copy() {
        // Returns a separate instance, so changing the public fields of the copy leaves this color
        // unchanged.
        return new Color(this.red, this.green, this.blue, this.alpha);
    }

    @Override
    public String toString() {
        return "[Color:r=" + Strings.toStringInt(red) + ",g=" + Strings.toStringInt(green) + ",b=" + Strings.toStringInt(blue) + ",a=" + Strings.toStringInt(alpha) + "]";
    }

}
