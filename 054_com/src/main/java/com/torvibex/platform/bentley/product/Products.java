/*
 * Holds a fixed catalogue of product declarations as static constants, built once in the static
 * initializer and gathered into ALL, which findById scans to map a numeric id back to its
 * declaration. Current entries carry a nonzero program id and a short code, while the OLD_ entries
 * use program id 0 and an empty short code. Nothing is created per call, so every caller shares
 * the same ProductDeclaration objects, and their public fields stay mutable.
 */
package com.torvibex.platform.bentley.product;

public class Products {

    /**
     * The private constructor keeps the class a holder of static constants only.
     */
    private Products() {
    }

    /**
     * Among the current entries, only the publisher tiers set the server flag to true.
     */
    public static final ProductDeclaration PR_Content_Manager;
    public static final ProductDeclaration PR_Feature_Extraction_Basic;
    public static final ProductDeclaration PR_Feature_Extraction_Standard;
    public static final ProductDeclaration PR_Feature_Extraction_Pro;
    public static final ProductDeclaration PR_Feature_Extraction_Server;
    public static final ProductDeclaration PR_Feature_Extraction_Client;
    public static final ProductDeclaration PR_Publisher_10;
    public static final ProductDeclaration PR_Import_Upload_Tool;
    public static final ProductDeclaration PR_Publisher_25;
    public static final ProductDeclaration PR_Publisher_50;
    public static final ProductDeclaration PR_Publisher_100;
    public static final ProductDeclaration PR_Publisher_1000;
    public static final ProductDeclaration PR_Publisher_5000;
    public static final ProductDeclaration PR_Publisher_Unlimited;

    /**
     * Every legacy entry below sets the server flag to true.
     */
    public static final ProductDeclaration OLD_PR_Content_Manager;

    public static final ProductDeclaration OLD_PR_Feature_Extraction;

    public static final ProductDeclaration OLD_PR_Blur_Erase;

    public static final ProductDeclaration OLD_PR_Publisher;

    public static final ProductDeclaration OLD_PR_Cloud;

    static {
        // Each blank static final field must be assigned exactly once in this block, or
        // compilation fails.
        PR_Content_Manager = new ProductDeclaration(3108, 3281, "Orbit 3DM Content Manager", "OCM", false);
        PR_Feature_Extraction_Basic = new ProductDeclaration(3109, 3285, "Orbit 3DM Feature Extraction Basic", "OFEB",
                false);
        PR_Feature_Extraction_Standard = new ProductDeclaration(3110, 3286, "Orbit 3DM Feature Extraction Standard",
                "OFES", false);
        PR_Feature_Extraction_Pro = new ProductDeclaration(3111, 3289, "Orbit 3DM Feature Extraction Pro", "OFEP",
                false);
        PR_Feature_Extraction_Server = new ProductDeclaration(3112, 3288, "Orbit 3DM Feature Extraction Standard Server",
                "OFESS", false);
        PR_Feature_Extraction_Client = new ProductDeclaration(3113, 3287, "Orbit 3DM Feature Extraction Standard Client",
                "OFESC", false);
        PR_Publisher_10 = new ProductDeclaration(3114, 3290, "Orbit 3DM Publisher 10 Server", "OPSAS", true);
        PR_Import_Upload_Tool = new ProductDeclaration(3115, 3364, "Orbit 3DM Import & Upload Tool", "OFIUT", false);
        PR_Publisher_25 = new ProductDeclaration(3116, 3291, "Orbit 3DM Publisher 25 Server", "OPSBS", true);
        PR_Publisher_50 = new ProductDeclaration(3117, 3292, "Orbit 3DM Publisher 50 Server", "OPSCS", true);
        PR_Publisher_100 = new ProductDeclaration(3118, 3293, "Orbit 3DM Publisher 100 Server", "OPSDS", true);
        PR_Publisher_1000 = new ProductDeclaration(3119, 3294, "Orbit 3DM Publisher 1000 Server", "OPSES", true);
        PR_Publisher_5000 = new ProductDeclaration(3120, 3295, "Orbit 3DM Publisher 5000 Server", "OPSFS", true);
        PR_Publisher_Unlimited = new ProductDeclaration(3121, 3365, "Orbit 3DM Publisher Unlimited Server", "OPUS", true);

        OLD_PR_Content_Manager = new ProductDeclaration(6194, 0, "3DM 3DM Content Manager", "", true);

        OLD_PR_Feature_Extraction = new ProductDeclaration(6195, 0, "3DM Feature Extraction", "", true);

        OLD_PR_Blur_Erase = new ProductDeclaration(6196, 0, "3DM Blur and Erase", "", true);

        OLD_PR_Publisher = new ProductDeclaration(6197, 0, "3DM Publisher", "", true);

        OLD_PR_Cloud = new ProductDeclaration(6198, 0, "3DM Cloud", "", true);

    }

    /**
     * Java runs static initializers in textual order, so this array must stay below the static
     * block; moved above it, every element would be null. A new constant is only found by findById
     * once it is also listed here.
     */
    public static final ProductDeclaration[] ALL = { PR_Content_Manager, PR_Feature_Extraction_Basic,
            PR_Feature_Extraction_Standard, PR_Feature_Extraction_Pro, PR_Feature_Extraction_Server,
            PR_Feature_Extraction_Client, PR_Publisher_10, PR_Import_Upload_Tool, PR_Publisher_25, PR_Publisher_50,
            PR_Publisher_100, PR_Publisher_1000, PR_Publisher_5000, PR_Publisher_Unlimited, OLD_PR_Content_Manager,
            OLD_PR_Feature_Extraction, OLD_PR_Blur_Erase, OLD_PR_Publisher, OLD_PR_Cloud };

    /**
     * Find the ProductDeclaration that matches the provided Id
     */
    public static ProductDeclaration findById(int id) {
        // This is a linear scan over the 19 entries; ids are distinct (3108 to 3121 and 6194 to
        // 6198), so at most one entry can match.
        for (ProductDeclaration product : ALL) {
            if (product.id == id) {
                return product;
            }
        }
        // The lookup matches only the id field, never prgId, so findById(0) returns null even
        // though the legacy entries have program id 0; callers must handle null.
        return null;
    }

}
