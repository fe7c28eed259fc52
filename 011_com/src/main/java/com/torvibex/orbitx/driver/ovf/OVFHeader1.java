package com.torvibex.orbitx.driver.ovf;

import com.torvibex.tool.license.Resources;

/**
 * OVFHeader1 contains OVF header information.
 *
 */
public class OVFHeader1 {
    /** The file name */
    private String fileName;
    /** Its version */
    private int version;
    /** Its options */
    private int options;

    /**
     * constructor.
     *
     * @param fileName The model file name
     * @param version Its version
     * @param options Options defined in this file
     */
    public OVFHeader1(String fileName, int version, int options) {
        this.fileName = fileName;
        this.version = version;
        this.options = options;
    }

    /**
     * Return the file name.
     *
     * @return The file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Return the version.
     *
     * @return The version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Return the options.
     *
     * @return The options
     */
    public int getOptions() {
        return options;
    }

    /**
     * Add the flag of the current license type to a set of options.
     *
     * @param options The input options
     * @return The output options
     */
    static int adjustOptions(int options) {
        int licenseType;

        licenseType = Resources.getLicenseType();
        if (licenseType == 0) {
            options += 8;
        }
        if (licenseType == 101) {
            options += 16;
        }
        if (licenseType == 102) {
            options += 32;
        }
        if (licenseType == 103) {
            options += 64;
        }
        if (licenseType == 104) {
            options += 128;
        }
        if (licenseType == 105) {
            options += 256;
        }

        return options;
    }

    /**
     * Decode the options field generated using
     * {@link #adjustOptions} to return the type
     * of license used for the generation of this OVF
     * file.
     *
     * @param options The generation options
     * @return The license used for the file generation.
     */
    static int decodeLicenseType(int options) {
        // Bits are tested from lowest to highest, so the first set bit decides. With no license
        // bit set the result is 0, the same as for bit 8.
        if ((options & 0x08) != 0) {
            return 0;
        } else if ((options & 0x10) != 0) {
            return 101;
        } else if ((options & 0x20) != 0) {
            return 102;
        } else if ((options & 0x40) != 0) {
            return 103;
        } else if ((options & 0x80) != 0) {
            return 104;
        } else if ((options & 0x100) != 0) {
            return 105;
        } else {
            return 0;
        }
    }

    /**
     * Check if this file can be opened.
     *
     * @param name The file name
     * @param options The input options
     */
    static void checkOpenAllowed(String name, int options) {
        int licenseType;

        // The license type comes from the file's option bits, not from the current license.
        licenseType = decodeLicenseType(options);
        Resources.isOpenAllowed(name, licenseType, true);
    }
}
