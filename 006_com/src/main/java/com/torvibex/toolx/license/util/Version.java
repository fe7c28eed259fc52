package com.torvibex.toolx.license.util;

/**
 * A major.minor.patch version that compares its parts in that order.
 */
public final class Version {

    // ------------------------------------------------------
    // >> Member Variables
    // ------------------------------------------------------
    
    private int major;
    private int minor;
    private int patch;

    // ------------------------------------------------------
    // >> Constructors
    // ------------------------------------------------------
    
    /**
     * Creates a version.
     * @param major a major version.
     * @param minor a minor version.
     * @param patch a patch version.
     */
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
    
    // ------------------------------------------------------
    // >> Public API
    // ------------------------------------------------------
    
    /**
     * Determine whether this version is before the compared version.
     * @param compare the comparison version.
     * @return a flag.
     */
    public final boolean before(Version compare) {
        // The first part that differs decides the result. Example: 1.10.0 is after 1.9.5, because
        // 10 > 9 and the patch is never looked at.
        if (compare.major!=this.major) {
            if (this.major<compare.major) {
                return true;
            } else {
                return false;
            }
        } else if (compare.minor!=this.minor) {
            if (this.minor<compare.minor) {
                return true;
            } else {
                return false;
            }
        } else if (compare.patch!=this.patch) {
            if (this.patch<compare.patch) {
                return true;
            } else {
                return false;
            }
        }
        // Equal versions are neither before nor after each other.
        return false;
    }
    
    /**
     * Determine whether this version is after the compared version.
     * @param compare the comparison version.
     * @return a flag.
     */
    public final boolean after(Version compare) {
        if (compare.major!=this.major) {
            if (this.major>compare.major) {
                return true;
            } else {
                return false;
            }
        } else if (compare.minor!=this.minor) {
            if (this.minor>compare.minor) {
                return true;
            } else {
                return false;
            }
        } else if (compare.patch!=this.patch) {
            if (this.patch>compare.patch) {
                return true;
            } else {
                return false;
            }
        }
        // Equal versions return false here as well; use same() to test equality.
        return false;
    }
    
    /**
     * Determine whether this version is the same as the compared version.
     * @param compare the comparison version. 
     * @return a flag.
     */
    public final boolean same(Version compare) {
        return (compare.major==this.major &&
                compare.minor==this.minor &&
                compare.patch==this.patch);
    }
    
    public final String getString() {
        return "" + major + "." + minor + "." + patch;
    }
    
    @Override
    public final String toString() {
        return getString();
    }
    
    // ------------------------------------------------------
    // >> Static API
    // ------------------------------------------------------
    
    /**
     * Parses a version string. The format is as follows:
     * <ul>
     *   <li>1</li>
     *   <li>1.1</li>
     *   <li>1.2.1</li>
     * </ul>
     * @param version a version string.
     * @return a version.
     */
    public static Version parse(String version) {
        // A null string gives a null version. An empty or non-numeric part makes Integer.parseInt
        // throw NumberFormatException.
        if (version==null) {
            return null;
        }
        int index = version.indexOf('.');
        // Missing parts default to 0. Example: "2" gives 2.0.0 and "2.10" gives 2.10.0.
        if (index<0) {
            int major = Integer.parseInt(version);
            return new Version(major, 0, 0);
        }
        int major = Integer.parseInt(version.substring(0, index));
        String rest = version.substring(index + 1);
        index = rest.indexOf('.');
        if (index<0) {
            int minor = Integer.parseInt(rest);
            return new Version(major, minor, 0);
        }
        int minor = Integer.parseInt(rest.substring(0, index));
        rest = rest.substring(index + 1);
        int patch = Integer.parseInt(rest);
        return new Version(major, minor, patch);
    }
}
