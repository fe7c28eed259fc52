/*
 * Represents a three-part version number that is never changed after construction. parse reads a
 * dotted string, and getString and toString write it back as major.minor.patch. before, after and
 * same compare two versions field by field, with major the most significant.
 */
package com.torvibex.plugin.wsc.model;

public class WSCVersion {

    private int major;
    private int minor;
    private int patch;

    public WSCVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Compares major, then minor, then patch, and decides at the first field that differs; equal
     * versions return false. Example: 1.3.0 before 2.0.0 is true from the majors alone, while
     * 1.3.0 before 1.1.0 is false at the minors.
     */
    public final boolean before(WSCVersion version) {
        if (version.major != major) {
            if (major < version.major) {
                return true;
            } else {
                return false;
            }
        }

        if (version.minor != minor) {
            if (minor < version.minor) {
                return true;
            } else {
                return false;
            }
        }

        if (version.patch != patch) {
            if (patch < version.patch) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Mirrors before with the comparisons reversed, so for two unequal versions exactly one of
     * before and after is true.
     */
    public final boolean after(WSCVersion version) {
        if (version.major != major) {
            if (major > version.major) {
                return true;
            } else {
                return false;
            }
        }

        if (version.minor != minor) {
            if (minor > version.minor) {
                return true;
            } else {
                return false;
            }
        }

        if (version.patch != patch) {
            if (patch > version.patch) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public final boolean same(WSCVersion version) {
        if (version.major == major && version.minor == minor && version.patch == patch) {
            return true;
        } else {
            return false;
        }
    }

    public final String getString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public final String toString() {
        return getString();
    }

    public static WSCVersion parse(String version) {
        int index = version.indexOf(".");

        if (index < 0) {
            int major = Integer.parseInt(version);
            return new WSCVersion(major, 0, 0);
        }

        int major = Integer.parseInt(version.substring(0, index));
        // Drops the major part so that the second dot search looks only at what remains.
        version = version.substring(index + 1);
        int index2 = version.indexOf(".");

        if (index2 < 0) {
            int minor = Integer.parseInt(version);
            return new WSCVersion(major, minor, 0);
        }

        int minor = Integer.parseInt(version.substring(0, index2));
        int fix = Integer.parseInt(version.substring(index2 + 1));

        return new WSCVersion(major, minor, fix);
    }
}
