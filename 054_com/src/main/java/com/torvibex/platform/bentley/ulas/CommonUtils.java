/*
 * Turns machine and user names into fixed-length hex strings: both public methods lower-case their
 * input with Locale.ROOT and pass it to hash, which takes the SHA-256 digest of its UTF-8 bytes
 * and formats it as 64 hex characters.
 */
package com.torvibex.platform.bentley.ulas;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;

/**
 * Hashes that a usage-log record carries instead of the plain machine and user names (cSID and
 * uSID). Names are hashed in lower case, so the case in which they were typed does not matter.
 */
final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The SHA-256 hash of the machine name, as lower case hex text.
     */
    static String CreateMachineNameHash(String machineName) {
        // A null machine name throws here, because toLowerCase is called on it directly.
        // Locale.ROOT keeps the result the same whatever the default locale is.
        return hash(machineName.toLowerCase(Locale.ROOT));
    }

    /**
     * The SHA-256 hash of the user name and the machine name joined by '@', as lower case hex text.
     * A null machine name counts as empty.
     */
    static String CreateUserNameHash(String userName, String machineName) {
        String machine = (machineName == null) ? "" : machineName;
        // Example: user "Jan" on machine "HOST" is hashed as "jan@host". With a null machine name
        // it is hashed as "jan@".
        return hash((userName + "@" + machine).toLowerCase(Locale.ROOT));
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, including an unknown algorithm name, leaves as an unchecked
            // RuntimeException that keeps the cause.
            throw new RuntimeException("CommonUtils : Error while hashing", e);
        }
    }
}
