package com.torvibex.orbitx.pointcloud.format.opc.file2;

/** Helper for the flags and size of binary OPC point records. */
final class PointRecord {
    // Hide constructor.
    private PointRecord() {}

    /**
     * Returns true if point has flag 1.
     * @param flags Point flags.
     * @return Does point have flag 1?
     */
    static boolean hasFlag1(int flags) {
        if ((flags & 0x00000001) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if point has flag 2.
     * @param flags Point flags.
     * @return Does point have flag 2?
     */
    static boolean hasFlag2(int flags) {
        if ((flags & 0x00000002) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if point has flag 4.
     * @param flags Point flags.
     * @return Does point have flag 4?
     */
    static boolean hasFlag4(int flags) {
        if ((flags & 0x00000004) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns actual binary point record size.
     * @param flags Point flags.
     * @return Actual point record size in bytes.
     */
    static int recordSize(int flags) {
        // Six bytes are always present, and each flag bit adds its field size. Flags 0x03 give 6 +
        // 3 + 2 = 11 bytes; all five bits give 17. Bits above 0x10 do not change the size.
        int s = 6;
        if (hasFlag1(flags)) {
            s += 3;
        }
        if (hasFlag2(flags)) {
            s += 2;
        }
        if (hasFlag4(flags)) {
            s += 4;
        }
        if ((flags & 0x00000008) != 0) {
            s += 1;
        }
        if ((flags & 0x00000010) != 0) {
            s += 1;
        }
        return s;
    }
}
