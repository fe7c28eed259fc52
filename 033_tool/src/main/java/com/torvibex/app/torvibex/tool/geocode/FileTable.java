/*
 * Reads a whole file into an in-memory list of rows when it is constructed and serves those rows
 * through I_Table. The constructor reads the file as dBASE for a .dbf extension and as delimited
 * text otherwise, and both readers fill columns and rows. A query copies the row list into a
 * Result cursor. The write and column methods throw UnsupportedOperationException, the index
 * methods return false, and close empties the rows.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.tool.Files;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.toolx.dbf.DBFFieldValue;
import com.torvibex.toolx.dbf.DBFFile;
import com.torvibex.toolx.dbf.DBFHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The rows of a dBASE file or of a delimited text file (.txt, .csv) for the geocode import,
 * read once into memory. A text file has its column names on the first line, separated by the
 * delimiter found most on it (semicolon, comma or tab); its values are text. Query type 2 gives
 * one row holding the row count; any other type gives all rows, ordered by the sort columns (1
 * based) when given. The table is read only. Column types are those of ColumnDefinition: 4 int,
 * 7 double, 8 string.
 */
final class FileTable implements I_Table {

    /** The query type that returns the row count in column 1. */
    static final int QUERY_ROW_COUNT = 2;

    private String name;
    private ColumnDefinition[] columns;
    /**
     * Each row array has columns.length entries. A query's Result gets a new list that holds these
     * same arrays.
     */
    private ArrayList<Object[]> rows = new ArrayList<Object[]>();

    FileTable(File file) throws Exception {
        name = Files.trimExtension(file.getName());
        // Any file not recognized as dBASE is read as text, whatever its extension.
        if (Files.hasExtension(file.getPath(), "dbf")) {
            readDBF(file);
        } else {
            readText(file);
        }
    }

    private void readDBF(File file) throws Exception {
        DBFFile dbf = new DBFFile(file.getPath());
        try {
            DBFHeader header = dbf.getHeader();
            columns = new ColumnDefinition[header.getFieldCount()];
            for (int i = 0; i < columns.length; i++) {
                byte type = header.getFieldDescriptor(i).getType();
                // Only N and F fields become doubles (type 7); every other field type is kept as a
                // string (type 8).
                boolean numeric = type == 'N' || type == 'F';
                columns[i] = new ColumnDefinition(header.getFieldDescriptor(i).getName(),
                        numeric ? 7 : 8, header.getFieldDescriptor(i).getLength());
            }
            int size = header.getRecordSize();
            // A single record buffer is reused for every record, so each row copies the values out
            // of it before the next read.
            byte[] buffer = new byte[size];
            DBFFieldValue value = new DBFFieldValue(header);
            for (int r = 0; r < header.getRecordCount(); r++) {
                dbf.readRecords(r, 1, buffer, 0);
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    value.set(dbf.createRecord(buffer, 0), header.getFieldDescriptor(i));
                    String text = value.getString().trim();
                    // An empty numeric field stays the empty string rather than a Double, so a
                    // type 7 column can hold "" and Result.getDouble on it throws
                    // NumberFormatException.
                    row[i] = (columns[i].getType() == 7 && text.length() > 0) ? Double.valueOf(value.getDouble()) : text;
                }
                rows.add(row);
            }
        } finally {
            // The dBASE file is closed even when reading a record fails.
            dbf.close();
        }
    }

    private void readText(File file) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            if (header == null) {
                // A file without even a header line is an error; a header with no data lines gives
                // zero rows.
                throw new RuntimeException("FileTable : Empty file '" + file + "'");
            }
            // This strips a UTF-8 byte order mark, which would otherwise stick to the first column
            // name.
            if (header.startsWith("\uFEFF")) {
                header = header.substring(1);
            }
            char delimiter = ';';
            int most = count(header, ';');
            for (char c : new char[] { ',', '\t' }) {
                // Comma or tab wins only when it appears strictly more often. For "a,b;c" the
                // counts tie at 1, so semicolon stays. A header with none of the three characters
                // gives one column.
                if (count(header, c) > most) {
                    most = count(header, c);
                    delimiter = c;
                }
            }
            String[] names = split(header, delimiter);
            columns = new ColumnDefinition[names.length];
            for (int i = 0; i < names.length; i++) {
                columns[i] = new ColumnDefinition(names[i].trim(), 8);
            }
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                // Rows are padded with null or cut to the column count. With three columns, "x;y"
                // becomes {"x", "y", null}. Passing Object[].class keeps the array type Object[].
                rows.add(Arrays.copyOf(split(line, delimiter), columns.length, Object[].class));
            }
        }
    }

    private static int count(String text, char c) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    /** Splits a line on the delimiter, outside double quotes, and removes the quotes. */
    private static String[] split(String line, char delimiter) {
        // Each double quote toggles quoting and is dropped, with no escape for quotes. With ';',
        // "x;y";z gives [x;y, z], and "a""b" gives ab.
        ArrayList<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == delimiter && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        // The last value is added after the loop, so a trailing delimiter yields an empty last
        // value and an empty line yields one empty value.
        values.add(value.toString());
        return values.toArray(new String[0]);
    }

    @Override
    public String getTableName() {
        return name;
    }

    @Override
    public ColumnDefinition[] getColumnDefinitions() {
        return columns;
    }

    @Override
    public ColumnDefinition getColumnDefinition(String columnName) {
        int index = ColumnDefinition.indexOf(columns, columnName);
        // indexOf gives a negative index for an unknown name, which is reported as null.
        return (index < 0) ? null : columns[index];
    }

    @Override
    public I_QueryResult query(int queryType, ColumnFilter columnFilter, RowFilter rowFilter, final int[] sortedColumns) throws Exception {
        if (queryType == QUERY_ROW_COUNT) {
            // The count query returns one row with one int column and does not look at the filters
            // or the sort columns.
            ArrayList<Object[]> count = new ArrayList<Object[]>();
            count.add(new Object[] { Integer.valueOf(rows.size()) });
            return new Result(new ColumnDefinition[] { new ColumnDefinition("COUNT", 4) }, count);
        }
        // Sorting a copy leaves the table's own row order unchanged.
        ArrayList<Object[]> result = new ArrayList<Object[]>(rows);
        if (sortedColumns != null) {
            result.sort(new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    for (int column : sortedColumns) {
                        // Values are compared as text, using 1-based column numbers, so 10.0 sorts
                        // before 9.0 and a null value compares as "null". Later sort columns only
                        // break ties left by earlier ones.
                        int c = String.valueOf(a[column - 1]).compareTo(String.valueOf(b[column - 1]));
                        if (c != 0) {
                            return c;
                        }
                    }
                    return 0;
                }
            });
        }
        return new Result(columns, result);
    }

    @Override
    public void close() {
        // After close, later queries return no rows and a row count of 0.
        rows.clear();
    }

    /**
     * Every write method throws through this one factory, so they all report the same message.
     */
    private static UnsupportedOperationException readOnly() {
        return new UnsupportedOperationException("FileTable : The table is read only");
    }

    @Override
    public void insert(Object[] record) {
        throw readOnly();
    }

    @Override
    public Object prepareInsert() {
        throw readOnly();
    }

    @Override
    public void insertPrepared(Object preparation, Object[] record) {
        throw readOnly();
    }

    @Override
    public void closeInsertPreparation(Object preparation) {
        throw readOnly();
    }

    @Override
    public Object[] insert2(String[] columnsToUpdate, Object[] record, String[] primaryKeysTableFilter) {
        throw readOnly();
    }

    @Override
    public Object prepareInsert2(String[] columnsToUpdate, String[] primaryKeysTableFilter) {
        throw readOnly();
    }

    @Override
    public Object[] insertPrepared2(Object preparation, Object[] record) {
        throw readOnly();
    }

    @Override
    public void closeInsertPreparation2(Object preparation) {
        throw readOnly();
    }

    @Override
    public void update(String[] columnsToUpdate, Object[] values, RowFilter rowFilter) {
        throw readOnly();
    }

    @Override
    public void remove(RowFilter rowFilter) {
        throw readOnly();
    }

    @Override
    public void removeAll() {
        throw readOnly();
    }

    @Override
    public boolean createIndex(String indexName, String[] columnsNames) {
        return false;
    }

    @Override
    public boolean dropIndex(String indexName) {
        return false;
    }

    @Override
    public void insertColumns(ColumnDefinition[] columnDefs) {
        throw readOnly();
    }

    /**
     * The rows of a query; columns are numbered from 1.
     */
    private static final class Result implements I_QueryResult {
        private ColumnDefinition[] columns;
        private ArrayList<Object[]> rows;
        /**
         * The cursor starts before the first row, so the first next() moves it to row 0.
         */
        private int index = -1;

        Result(ColumnDefinition[] columns, ArrayList<Object[]> rows) {
            this.columns = columns;
            this.rows = rows;
        }

        public ColumnDefinition[] getColumnDefinitions() {
            return columns;
        }

        public boolean next() {
            // The index keeps increasing past the end, and next() keeps returning false.
            return ++index < rows.size();
        }

        public Object getObject(int column) {
            // Columns are 1-based. Calling this before next() uses index -1, and ArrayList.get
            // throws IndexOutOfBoundsException.
            return rows.get(index)[column - 1];
        }

        public Object[] getObjects() {
            // The clone keeps callers from changing the table's stored row.
            return rows.get(index).clone();
        }

        public int getInt(int column) {
            Object value = getObject(column);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            // Text values, which is every value from a text file, are parsed after trimming; the
            // count query's Integer takes the Number branch.
            return Integer.parseInt(String.valueOf(value).trim());
        }

        public double getDouble(int column) {
            // Every value is parsed from its string form; for a dBASE Double that is
            // Double.toString, which parses back to the same value.
            return Double.parseDouble(String.valueOf(getObject(column)).trim());
        }

        public void close() {
        }
    }
}
