package com.torvibex.orbitx.uif.printlayout.content;

/**
 * Is used internally by the TablePrintBlock to store the data lines in one list.
 *
 * @see TablePrintBlock
 */
final class TableLineHolder {


    /**
     * kind is 0 for a data line, 1 for an empty line and 2 for a page break. fields is null unless
     * kind is 0.
     */
    int kind;
    Object[] fields;
    Object cargo;
    double height;


    /**
     * Constructor.
     */
    TableLineHolder(int kind, Object[] fields, Object cargo) {
        this.kind = kind;
        this.fields = fields;
        this.cargo = cargo;
    }

}
