package com.torvibex.platform.bentley.product;

/**
 * Plain holder for one product. Fields are public and mutable, so a change to a shared declaration
 * from Products is seen by every caller.
 */
public class ProductDeclaration {

    /**
     * Id of the product
     */
    public int id;

    /**
     * Program id of the product
     */
    public int prgId;

    /**
     * Name of the product
     */
    public String name;

    /**
     * Short version of the product name
     */
    public String shortCode;

    /**
     * Indicates whether the product runs on the server
     */
    public boolean server;

    /**
     * Initialize a ProductDeclaration
     */
    public ProductDeclaration(int id, int prgId, String name, String shortCode, boolean server) {
        this.id = id;
        this.prgId = prgId;
        this.name = name;
        this.shortCode = shortCode;
        this.server = server;
    }

}
