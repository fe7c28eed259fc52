/*
 * Holds a built-in table of coordinate operations as tab-separated text rows and hands it out
 * through one lazily built, cached list. The first call to the getter fills a list with a header
 * row naming five columns, followed by one row per operation. It stores that list in the static
 * field, and every later call returns the same list object. Each data row gives an operation code,
 * a readable name, an empty method column, and the source and target reference system codes. A
 * caller parses rows by splitting on tabs and matching positions against the header.
 */
package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * List of coordinate Concatenated operations embedded in the application.
 *
 */
final class DataFileConcatenatedOperation {

    /**
     * Cache for the table. It stays null until the first getOperations call, then holds the one
     * list every caller receives; nothing in this class clears or replaces it after that.
     */
    private static ArrayList<String> operations = null;

    /**
     * Returns the table with the header at index 0 and data rows from index 1. Because the cached
     * list itself is returned, an element added or removed by one caller is seen by all later
     * callers.
     */
    static ArrayList<String> getOperations() {
        // Only the first call takes this branch. The list is built completely in a local variable
        // and assigned to the field at the end, so within one thread the field never points at a
        // half-filled table.
        if (operations == null) {
            // The capacity of 168 equals the number of add calls below (one header plus 167
            // operations), so the backing array never has to grow. Adding or removing rows without
            // updating it changes allocation only, not behaviour.
            ArrayList ar = new ArrayList(168);
            // Header row. Its column order fixes the meaning of every row below: field positions 0
            // to 4 are code, name, method code, source code and target code.
            ar.add("COORD_OP_CODE\tCOORD_OP_NAME\tCOORD_OP_METHOD_CODE\tSOURCE_CRS_CODE\tTARGET_CRS_CODE");
            // Each row holds an empty method column between two tabs. Splitting this row with
            // String.split on a tab yields five fields, ["3896", "MGI (Ferro) to WGS 84 (2)", "",
            // "4805", "4326"]; the empty field is kept because it is not at the end of the string.
            ar.add("3896\tMGI (Ferro) to WGS 84 (2)\t\t4805\t4326");
            ar.add("3966\tMGI (Ferro) to WGS 84 (1)\t\t4805\t4326");
            ar.add("4435\tPuerto Rico to NAD83(HARN) (1)\t\t4139\t4152");
            ar.add("4837\tAmersfoort to ED50 (1)\t\t4289\t4230");
            ar.add("5190\tTokyo 1892 to Korea 2000 (1)\t\t5132\t4737");
            ar.add("5192\tTokyo 1892 to WGS 84 (1)\t\t5132\t4326");
            ar.add("5230\tS-JTSK (Ferro) to WGS 84 (2)\t\t4818\t4326");
            ar.add("5240\tS-JTSK/05 (Ferro) to WGS 84 (1)\t\t5229\t4326");
            ar.add("5242\tS-JTSK (Ferro) to WGS 84 (3)\t\t4818\t4326");
            ar.add("5838\tLisbon (Lisbon) to WGS 84 (2)\t\t4803\t4326");
            ar.add("6714\tTokyo to JGD2011 (1)\t\t4301\t6668");
            // Rows are ordered by ascending operation code, not by name, which is why variant (22)
            // of this name sits here while (1) to (21) follow from 8460 onward. The codes are
            // strictly increasing and so unique, which means a search by code finds at most one
            // row.
            ar.add("6739\tNAD27 to NAD83(HARN) (22)\t\t4267\t4152");
            ar.add("6874\tTananarive (Paris) to WGS 84 (2)\t\t4810\t4326");
            ar.add("7810\tNTF (Paris) to RGF93 (1)\t\t4807\t4171");
            ar.add("7811\tNTF (Paris) to RGF93 (2)\t\t4807\t4171");
            ar.add("7965\tPoolbeg height (ft(Br36)) to Malin Head height (1)\t\t5754\t5731");
            ar.add("7967\tPoolbeg height (ft(Br36)) to Belfast height (1)\t\t5754\t5732");
            ar.add("7973\tNGVD29 height (ftUS) to NAVD88 height (1)\t\t5702\t5703");
            ar.add("7974\tNGVD29 height (ftUS) to NAVD88 height (2)\t\t5702\t5703");
            ar.add("7975\tNGVD29 height (ftUS) to NAVD88 height (3)\t\t5702\t5703");
            ar.add("7983\tHKPD height to HKCD depth (1)\t\t5738\t5739");
            ar.add("7986\tKOC CD height to KOC WD depth (1)\t\t5790\t5789");
            ar.add("7987\tKOC CD height to KOC WD depth (ft) (1)\t\t5790\t5614");
            ar.add("8047\tED50 to WGS 84 (15)\t\t4230\t4326");
            ar.add("8094\tNTF (Paris) to WGS 84 (1)\t\t4807\t4326");
            ar.add("8174\tBogota 1975 (Bogota) to WGS 84 (1)\t\t4802\t4326");
            ar.add("8175\tMonte Mario (Rome) to WGS 84 (1)\t\t4806\t4326");
            ar.add("8176\tTananarive (Paris) to WGS 84 (1)\t\t4810\t4326");
            ar.add("8178\tBatavia (Jakarta) to WGS 84 (1)\t\t4813\t4326");
            ar.add("8186\tNTF (Paris) to ED50 (1)\t\t4807\t4230");
            ar.add("8188\tNTF (Paris) to WGS 72 (1)\t\t4807\t4322");
            ar.add("8211\tVoirol 1875 (Paris) to WGS 84 (1)\t\t4811\t4326");
            ar.add("8241\tMadrid 1870 (Madrid) to WGS 84 (1)\t\t4903\t4326");
            ar.add("8363\tETRS89 + Baltic 1957 height to ETRS89 + EVRF2007 height (1)\t\t8360\t7423");
            ar.add("8442\tETRS89 to S-JTSK (5)\t\t4258\t4156");
            ar.add("8443\tS-JTSK to ETRS89 (6)\t\t4156\t4258");
            // Many rows share the same source and target codes, here 4267 to 4152 for dozens of
            // variants. Looking up an operation by its source and target pair alone can therefore
            // match several rows; only the distinct code and the number in parentheses in the name
            // tell them apart.
            ar.add("8460\tNAD27 to NAD83(HARN) (1)\t\t4267\t4152");
            ar.add("8461\tNAD27 to NAD83(HARN) (2)\t\t4267\t4152");
            ar.add("8462\tNAD27 to NAD83(HARN) (3)\t\t4267\t4152");
            ar.add("8463\tNAD27 to NAD83(HARN) (4)\t\t4267\t4152");
            ar.add("8464\tNAD27 to NAD83(HARN) (5)\t\t4267\t4152");
            ar.add("8465\tNAD27 to NAD83(HARN) (6)\t\t4267\t4152");
            ar.add("8466\tNAD27 to NAD83(HARN) (7)\t\t4267\t4152");
            ar.add("8467\tNAD27 to NAD83(HARN) (8)\t\t4267\t4152");
            ar.add("8468\tNAD27 to NAD83(HARN) (9)\t\t4267\t4152");
            ar.add("8469\tNAD27 to NAD83(HARN) (10)\t\t4267\t4152");
            ar.add("8470\tNAD27 to NAD83(HARN) (11)\t\t4267\t4152");
            ar.add("8471\tNAD27 to NAD83(HARN) (12)\t\t4267\t4152");
            ar.add("8472\tNAD27 to NAD83(HARN) (13)\t\t4267\t4152");
            ar.add("8473\tNAD27 to NAD83(HARN) (14)\t\t4267\t4152");
            ar.add("8474\tNAD27 to NAD83(HARN) (15)\t\t4267\t4152");
            ar.add("8475\tNAD27 to NAD83(HARN) (16)\t\t4267\t4152");
            ar.add("8476\tNAD27 to NAD83(HARN) (17)\t\t4267\t4152");
            ar.add("8477\tNAD27 to NAD83(HARN) (18)\t\t4267\t4152");
            ar.add("8478\tNAD27 to NAD83(HARN) (19)\t\t4267\t4152");
            ar.add("8479\tNAD27 to NAD83(HARN) (20)\t\t4267\t4152");
            ar.add("8480\tNAD27 to NAD83(HARN) (21)\t\t4267\t4152");
            ar.add("8483\tNAD27 to NAD83(HARN) (23)\t\t4267\t4152");
            ar.add("8484\tNAD27 to NAD83(HARN) (24)\t\t4267\t4152");
            ar.add("8485\tNAD27 to NAD83(HARN) (25)\t\t4267\t4152");
            ar.add("8486\tNAD27 to NAD83(HARN) (26)\t\t4267\t4152");
            ar.add("8487\tNAD27 to NAD83(HARN) (27)\t\t4267\t4152");
            ar.add("8488\tNAD27 to NAD83(HARN) (28)\t\t4267\t4152");
            ar.add("8489\tNAD27 to NAD83(HARN) (29)\t\t4267\t4152");
            ar.add("8508\tOld Hawaiian to NAD83(HARN) (1)\t\t4135\t4152");
            ar.add("8509\tNAD27 to NAD83(HARN) (30)\t\t4267\t4152");
            ar.add("8510\tNAD27 to NAD83(HARN) (31)\t\t4267\t4152");
            ar.add("8511\tNAD27 to NAD83(HARN) (32)\t\t4267\t4152");
            ar.add("8512\tNAD27 to NAD83(HARN) (33)\t\t4267\t4152");
            ar.add("8513\tNAD27 to NAD83(HARN) (34)\t\t4267\t4152");
            ar.add("8514\tNAD27 to NAD83(HARN) (35)\t\t4267\t4152");
            ar.add("8517\tChos Malal 1914 to WGS 84 (1)\t\t4160\t4326");
            ar.add("8532\tIndian 1960 to WGS 84 (1)\t\t4131\t4326");
            ar.add("8537\tEgypt 1907 to WGS 84 (2)\t\t4229\t4326");
            ar.add("8553\tNAD27 to NAD83(HARN) (36)\t\t4267\t4152");
            ar.add("8554\tNAD27 to NAD83(HARN) (37)\t\t4267\t4152");
            ar.add("8562\tNord Sahara 1959 to WGS 84 (3)\t\t4307\t4326");
            ar.add("8568\tDeir ez Zor to WGS 84 (1)\t\t4227\t4326");
            ar.add("8569\tED50 to WGS 84 (21)\t\t4230\t4326");
            ar.add("8571\tAccra to WGS 84 (2)\t\t4168\t4326");
            ar.add("8581\tPSD93 to WGS 84 (2)\t\t4134\t4326");
            ar.add("8582\tOld Hawaiian to WGS 84 (2)\t\t4135\t4326");
            ar.add("8583\tPuerto Rico to WGS 84 (2)\t\t4139\t4326");
            ar.add("8585\tNAD27 to WGS 84 (36)\t\t4267\t4326");
            ar.add("8586\tNAD27 to NAD83(HARN) (38)\t\t4267\t4152");
            ar.add("8587\tNAD27 to NAD83(HARN) (39)\t\t4267\t4152");
            ar.add("8588\tNAD27 to NAD83(HARN) (40)\t\t4267\t4152");
            ar.add("8589\tNAD27 to NAD83(HARN) (41)\t\t4267\t4152");
            ar.add("8590\tNAD27 to WGS 84 (37)\t\t4267\t4326");
            ar.add("8591\tNAD27 to WGS 84 (38)\t\t4267\t4326");
            ar.add("8592\tNAD27 to WGS 84 (39)\t\t4267\t4326");
            ar.add("8593\tNAD27 to WGS 84 (40)\t\t4267\t4326");
            ar.add("8594\tNAD27 to WGS 84 (41)\t\t4267\t4326");
            ar.add("8595\tNAD27 to WGS 84 (42)\t\t4267\t4326");
            ar.add("8596\tNAD27 to WGS 84 (43)\t\t4267\t4326");
            ar.add("8597\tNAD27 to WGS 84 (44)\t\t4267\t4326");
            ar.add("8598\tNAD27 to WGS 84 (45)\t\t4267\t4326");
            ar.add("8599\tNAD27 to WGS 84 (46)\t\t4267\t4326");
            ar.add("8600\tNAD27 to WGS 84 (47)\t\t4267\t4326");
            ar.add("8601\tNAD27 to WGS 84 (48)\t\t4267\t4326");
            ar.add("8602\tNAD27 to WGS 84 (49)\t\t4267\t4326");
            ar.add("8603\tNAD27 to WGS 84 (50)\t\t4267\t4326");
            ar.add("8604\tNAD27 to WGS 84 (51)\t\t4267\t4326");
            ar.add("8605\tNAD27 to WGS 84 (52)\t\t4267\t4326");
            ar.add("8606\tNAD27 to WGS 84 (53)\t\t4267\t4326");
            ar.add("8607\tNAD27 to WGS 84 (54)\t\t4267\t4326");
            ar.add("8608\tNAD27 to WGS 84 (55)\t\t4267\t4326");
            ar.add("8609\tNAD27 to WGS 84 (56)\t\t4267\t4326");
            ar.add("8610\tNAD27 to WGS 84 (57)\t\t4267\t4326");
            ar.add("8611\tNAD27 to WGS 84 (58)\t\t4267\t4326");
            ar.add("8612\tNAD27 to WGS 84 (59)\t\t4267\t4326");
            ar.add("8613\tNAD27 to WGS 84 (60)\t\t4267\t4326");
            ar.add("8614\tNAD27 to WGS 84 (61)\t\t4267\t4326");
            ar.add("8615\tNAD27 to WGS 84 (62)\t\t4267\t4326");
            ar.add("8616\tNAD27 to WGS 84 (63)\t\t4267\t4326");
            ar.add("8617\tNAD27 to WGS 84 (64)\t\t4267\t4326");
            ar.add("8618\tNAD27 to WGS 84 (65)\t\t4267\t4326");
            ar.add("8619\tNAD27 to WGS 84 (66)\t\t4267\t4326");
            ar.add("8620\tNAD27 to WGS 84 (67)\t\t4267\t4326");
            ar.add("8621\tNAD27 to WGS 84 (68)\t\t4267\t4326");
            ar.add("8622\tNAD27 to WGS 84 (69)\t\t4267\t4326");
            ar.add("8623\tNAD27 to WGS 84 (70)\t\t4267\t4326");
            ar.add("8624\tNAD27 to WGS 84 (71)\t\t4267\t4326");
            ar.add("8625\tNAD27 to WGS 84 (72)\t\t4267\t4326");
            ar.add("8626\tNAD27 to WGS 84 (73)\t\t4267\t4326");
            ar.add("8627\tNAD27 to WGS 84 (74)\t\t4267\t4326");
            ar.add("8628\tNAD27 to WGS 84 (75)\t\t4267\t4326");
            ar.add("8629\tNAD27 to WGS 84 (76)\t\t4267\t4326");
            ar.add("8630\tNAD27 to WGS 84 (77)\t\t4267\t4326");
            ar.add("8631\tGaroua to WGS 84 (1)\t\t4197\t4326");
            ar.add("8632\tKousseri to WGS 84 (1)\t\t4198\t4326");
            ar.add("8633\tYoff to WGS 84 (1)\t\t4310\t4326");
            ar.add("8634\tBeduaram to WGS 84 (1)\t\t4213\t4326");
            ar.add("8635\tNAD27 to NAD83(CSRS) (3)\t\t4267\t4617");
            ar.add("8636\tCarthage (Paris) to WGS 84 (1)\t\t4816\t4326");
            ar.add("8638\tMakassar (Jakarta) to WGS 84 (1)\t\t4804\t4326");
            ar.add("8639\tNGO 1948 (Oslo) to WGS 84 (1)\t\t4817\t4326");
            ar.add("8641\tSegara (Jakarta) to WGS 84 (1)\t\t4820\t4326");
            ar.add("8642\tS-JTSK (Ferro) to WGS 84 (1)\t\t4818\t4326");
            ar.add("8643\tGreek to WGS 84 (1)\t\t4120\t4326");
            ar.add("8644\tGreek (Athens) to WGS 84 (1)\t\t4815\t4326");
            ar.add("8647\tNAD27 to WGS 84 (78)\t\t4267\t4326");
            ar.add("8648\tLisbon 1890 (Lisbon) to WGS 84 (1)\t\t4904\t4326");
            ar.add("8649\tLisbon 1890 (Lisbon) to WGS 84 (2)\t\t4904\t4326");
            ar.add("8650\tPalestine 1923 to WGS 84 (2)\t\t4281\t4326");
            ar.add("8651\tVientiane 1982 to WGS 84 (1)\t\t4676\t4326");
            ar.add("8652\tLao 1993 to WGS 84 (1)\t\t4677\t4326");
            ar.add("8653\tED50 to WGS 84 (14)\t\t4230\t4326");
            ar.add("8654\tED50 to ETRS89 (2)\t\t4230\t4258");
            ar.add("8655\tManoca 1962 to WGS 84 (2)\t\t4193\t4326");
            ar.add("8656\tMhast (offshore) to WGS 84 (1)\t\t4705\t4326");
            ar.add("8657\tEgypt Gulf of Suez S-650 TL to WGS 84 (1)\t\t4706\t4326");
            ar.add("8659\tKertau (RSO) to WGS 84 (1)\t\t4751\t4326");
            // These rows all target 4959 from several different sources, and the ITRF2008 and
            // ITRF2014 groups again repeat the same pair under different codes.
            ar.add("9091\tITRF97 to NZGD2000 (1)\t\t4918\t4959");
            ar.add("9092\tITRF2000 to NZGD2000 (1)\t\t4919\t4959");
            ar.add("9093\tITRF2005 to NZGD2000 (1)\t\t4896\t4959");
            ar.add("9094\tITRF2008 to NZGD2000 (1)\t\t5332\t4959");
            ar.add("9095\tITRF2008 to NZGD2000 (2)\t\t5332\t4959");
            ar.add("9096\tITRF2008 to NZGD2000 (3)\t\t5332\t4959");
            ar.add("9097\tITRF2008 to NZGD2000 (4)\t\t5332\t4959");
            ar.add("9098\tITRF2008 to NZGD2000 (5)\t\t5332\t4959");
            ar.add("9099\tITRF2008 to NZGD2000 (6)\t\t5332\t4959");
            ar.add("9100\tITRF2014 to NZGD2000 (1)\t\t7789\t4959");
            ar.add("9101\tITRF2014 to NZGD2000 (2)\t\t7789\t4959");
            ar.add("9102\tITRF2014 to NZGD2000 (3)\t\t7789\t4959");
            // The last two rows go from 4267 to 7789, a code that also appears as a source at 9100
            // to 9102. The list records each operation on its own and keeps no link between rows.
            ar.add("9103\tNAD27 to ITRF2014 (1)\t\t4267\t7789");
            ar.add("9104\tNAD27 to ITRF2014 (2)\t\t4267\t7789");
            // Assigned only after the last row is added, so the field goes from null straight to
            // the full 168-element list.
            operations = ar;
        }
        // On every call after the first, this returns the cached instance without rebuilding it.
        return operations;
    }
}
