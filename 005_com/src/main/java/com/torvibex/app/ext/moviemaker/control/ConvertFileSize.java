package com.torvibex.app.ext.moviemaker.control;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

/**
 * Provides a simple method for convert a file size expressed by long (exact bytes) to a 
 * short human-friendly string: "256 MB", "1 GB", "2 TB", etc.
 */ 
final class ConvertFileSize {
    private boolean greaterThan2GB;
    
    public ConvertFileSize() {
        
    }

    /**
     * Gets a string with the human-friendly representation of file size. Updates the flag 
     * 'isGreaterThan2GB'
     */
    public String convertToStringRepresentation(final long fileSize) {
        // Decimal units: 1 KB is 1000 bytes, so 2,500,000,000 bytes is 2.5 GB.
        final long K = 1000;
        final long M = K * K;
        final long G = M * K;
        final long T = G * K;
        
        // Largest divider first, so the first divider not exceeding the size picks the unit.
        final long[] dividers = new long[] { T, G, M, K, 1 }; // cascade order!
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" }; // order maps to dividers above
        
        // Reset before validation, so an invalid size also leaves the flag false.
        greaterThan2GB = false;

        if (fileSize < 1) {
            Message.printError("ConvertFileSize", "Invalid file size: " + fileSize);
            return null;
        }

        String result = null;
        // Since fileSize is at least 1 here, the divider 1 always matches and result is never null
        // after the loop.
        for (int i = 0; i < 5; i++) {
            final double divider = dividers[i];
            
            if (fileSize >= divider) {
                final String unit = units[i];
                
                final double decimalValue = divider > 1.0 ? fileSize / divider : fileSize;
                
                if (unit.equals("TB")) {
                    greaterThan2GB = true;
                }
                else if (unit.equals("GB") && decimalValue > 2.0) {
                    greaterThan2GB = true;
                }
                else {
                    greaterThan2GB = false;
                }
                
                result = Numbers.doubleToString(decimalValue, 0) + " " + unit;
                break;
            }
        }

        return result;
    }

    /**
     *  Returns 'true' if the file size of last call to 'convertToStringRepresentation(size)' is greater than 2GB
     */
    public boolean isGreaterThan2GB() {
        return greaterThan2GB;
    }
}
