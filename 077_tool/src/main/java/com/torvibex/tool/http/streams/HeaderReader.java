/*
 * Reads an HTTP-style header block byte by byte from an input stream. The constructor skips blank
 * lines, keeps the first non-empty line as the start line and then, unless told not to, calls
 * readHeaderLines to parse field lines up to the first empty line into two parallel arrays of
 * names and values. readLine, helped by readByte, supplies every line with its CRLF removed, and
 * it throws EOFException if the stream ends before the line does. Lookups by name go through
 * findField, which matches case-insensitively, and both arrays stay null until readHeaderLines has
 * run.
 */
package com.torvibex.tool.http.streams;

import com.torvibex.tool.message.Message;

import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Used to read the header fields from a header block in an input stream. The
 * content of the block has the format: StartLine \r\n *<field-name> :
 * <field-text>CRLF CRLF
 */
public class HeaderReader {

    /**
     * The content of the start line.
     */
    private String startLine;

    /**
     * The name of each field in the header.
     */
    private String[] fieldNames;

    /**
     * The value of each field in the header.
     */
    private String[] fieldValues;

    /**
     * Constructor, automatically reads the header.
     *
     * @param istream The input stream to read the header from.
     * @throws Exception if an error occurs.
     */
    public HeaderReader(InputStream istream) throws Exception {
        // Always reads the fields, so the field getters work as soon as construction returns.
        this(istream, true);
    }

    /**
     * Constructor. Starts reading the header, CRLF's are removed, header
     * extensions recombined in the read header.
     *
     * @param stream The input stream to read the header from.
     * @param readFields True to read header fields.
     * @throws Exception if an error occurs.
     */
    public HeaderReader(InputStream stream, boolean readFields) throws Exception {
        String fline;
        // Read the first line, ignoring blank lines.
        do {
            fline = readLine(stream);
        } while (fline.length() == 0);
        startLine = fline;
        // When readFields is false, the stream is left just after the start line, and
        // readHeaderLines must be called on the same stream before the field getters are used,
        // because fieldNames and fieldValues are still null.
        if (readFields) {
            readHeaderLines(stream);
        }
    }

    /**
     * This method reads out the remaining fields of the header (after the
     * startline).
     *
     * @param stream Stream to read.
     * @throws Exception if an error occurs.
     */
    public void readHeaderLines(InputStream stream) throws Exception {
        // The two lists keep each name and its value at the same index. They are copied into the
        // arrays only after the blank line, so an exception partway through leaves any earlier
        // arrays unchanged.
        ArrayList<String> fieldlist = new ArrayList<>();
        ArrayList<String> valuelist = new ArrayList<>();
        String fline;
        while (true) {
            fline = readLine(stream);
            if (fline.length() == 0) {
                // End of the header.
                break;
            }
            // A line that starts with a space or a tab continues the previous field; any other
            // line must have the form name:value.
            if (fline.charAt(0) != ' ' && fline.charAt(0) != '\t') {
                // This is a header field line.
                int colon = fline.indexOf(':');
                if (colon < 0) {
                    throw new RuntimeException("HeaderReader : Expected ':' " + "character in message header line");
                } else {
                    // Only the first colon splits the line, so 'Host: a:8080' gives the name
                    // 'Host' and the value 'a:8080'. The value is trimmed but the name is not, so
                    // 'Host : x' stores 'Host ' with a trailing space.
                    String fname = fline.substring(0, colon);
                    String fvalue = fline.substring(colon + 1).trim();

                    // Check if we already have one with this name.
                    int i;
                    boolean found = false;
                    // The linear search keeps the first spelling of a name. For example, 'Accept:
                    // a' followed by 'accept: b' leaves one field 'Accept' with the value 'a,b'.
                    for (i = 0; i < fieldlist.size(); i++) {
                        String s = fieldlist.get(i);
                        // Case insensitive on name.
                        if (fname.equalsIgnoreCase(s)) {
                            // Same field: the values are joined, separated by
                            // a ','.
                            valuelist.set(i, valuelist.get(i) + "," + fvalue);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        fieldlist.add(fname);
                        valuelist.add(fvalue);
                    }
                }
            } else {
                // This is extending the last header fields.
                if (valuelist.size() == 0) {
                    throw new RuntimeException("HeaderReader : The first line of " + "the header cannot be an extension line");
                }
                // The raw continuation text, leading whitespace included, is appended to the last
                // entry in the list, which is the most recently added distinct field name.
                String s2 = valuelist.get(valuelist.size() - 1);
                valuelist.set(valuelist.size() - 1, s2 + fline);
            }
        }
        // Passing zero-length arrays to toArray yields arrays of exactly the right size. A header
        // with no fields gives empty arrays, so getFieldCount returns 0.
        fieldNames = fieldlist.toArray(new String[0]);
        fieldValues = valuelist.toArray(new String[0]);
    }

    /**
     * Reads the next byte from the stream. The buffer is only used in the
     * error message if the read fails.
     *
     * @param stream The stream to read byte from.
     * @param buf The content read so far on the current line.
     * @return Byte read, or -1 if no bytes are left.
     * @throws Exception if an error occurs.
     */
    private static int readByte(InputStream stream, StringBuilder buf) throws Exception {
        int c;
        try {
            // A read exception is logged together with the partial line for context and then
            // rethrown unchanged. The -1 that marks end of stream is passed through to readLine.
            c = stream.read();
        } catch (Exception e) {
            Message.printError("HeaderReader", "Error '" + e.getClass().getName() + "' during socket read, buffer is '" + buf + "'");
            throw e;
        }
        return c;
    }

    /**
     * Reads the next line from the input stream. The CR-LF sequence is not
     * added to the returned string.
     *
     * @param stream The stream to read.
     * @return The next read line.
     * @throws Exception if an error occurs.
     */
    private static String readLine(InputStream stream) throws Exception {
        StringBuilder buf = new StringBuilder();
        int c, d;
        while (true) {
            c = readByte(stream, buf);
            if (c < 0) {
                throw new EOFException("HeaderReader : Unexpected end of stream at '" + buf + "'");
            } else {
                // Only a CR followed by an LF ends a line. A bare LF is kept as an ordinary
                // character, and a CR followed by some other byte is kept together with that byte,
                // so the bytes a, CR, b, CR, LF give the line 'a\rb'.
                if (c == '\r') {
                    d = readByte(stream, buf);
                    if (d < 0) {
                        throw new EOFException("HeaderReader : Unexpected end " + "of stream at '" + buf + "'");
                    } else if (d == '\n') {
                        // This is the end of the line.
                        break;
                    } else {
                        buf.append('\r');
                        c = d;
                    }
                }
                // Each byte becomes one char in the range 0 to 255, so no charset decoding is done
                // and multi-byte text arrives as separate chars.
                buf.append((char) c);
            }
        }
        return buf.toString();
    }

    /**
     * Get the content of the start line.
     *
     * @return The content of the start line.
     */
    public String getStartLine() {
        return startLine;
    }

    /**
     * Return the number of fields in the header.
     *
     * @return The number of fields in the header.
     */
    public int getFieldCount() {
        return fieldNames.length;
    }

    /**
     * Return the name of the n-th field.
     *
     * @param n Index of the field to get the name of.
     * @return Name of the n-th field.
     */
    public String getFieldName(int n) {
        // n must be from 0 to getFieldCount() minus 1; any other index throws
        // ArrayIndexOutOfBoundsException.
        return fieldNames[n];
    }

    /**
     * Return the value of the n-th field.
     *
     * @param n Index of the field to get the value of.
     * @return The value of the n-th field.
     */
    public String getFieldValue(int n) {
        return fieldValues[n];
    }

    /**
     * Find the index of a field. Field names are case insensitive here.
     *
     * @param fname Name of the field to find.
     * @return The index of the field in the field names list, -1 if not found
     * or if fname is null.
     */
    public int findField(String fname) {
        // A null name is rejected before the loop, so equalsIgnoreCase never sees null.
        if (fname == null) {
            return -1;
        }
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equalsIgnoreCase(fname)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the value for the given field, this field name is case
     * insensitive. This is equivalent to calling : getFieldValue(fname, null).
     *
     * @param fname Name of the field to get.
     * @return The value of the name field, null if not found.
     */
    public String getFieldValue(String fname) {
        // A null fname also yields null, because findField returns -1 for it.
        return getFieldValue(fname, null);
    }

    /**
     * Return the value for the given field, this field name is case
     * insensitive.
     *
     * @param fname Name of the field to get.
     * @param defval The default value to return if not found.
     * @return The value of the name field, defval if not found.
     */
    public String getFieldValue(String fname, String defval) {
        int n = findField(fname);
        if (n < 0) {
            return defval;
        }
        return getFieldValue(n);
    }

    /**
     * Sets a new field value. Field names are case insensitive here. If no
     * field with the given name is found, nothing is done.
     *
     * @param fname Name of the field (case insensitive search).
     * @param fvalue The value of the field.
     * @return True if a field was updated, false otherwise.
     */
    public boolean _setFieldValue(String fname, String fvalue) {
        int n = findField(fname);
        if (n >= 0) {
            // Only the first matching field changes and no new field is ever added. The given
            // value replaces the joined text that was read from the stream.
            fieldValues[n] = fvalue;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Print the content of the HTTP header in a command line window.
     */
    public void print() {
        Message.print("HeaderReader", "First line: " + startLine);
        // fieldNames is null when the fields were never read, and in that case only the start line
        // is printed.
        if (fieldNames != null) {
            for (int i = 0; i < fieldNames.length; i++) {
                Message.print("HeaderReader", "Field '" + getFieldName(i) + "' : " + getFieldValue(i));
            }
        }
    }

}
