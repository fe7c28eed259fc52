package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Coordinate reference system records, each held as one tab-separated line.
 */
final class DataFileCRS {

    /**
     * A simple internal method for adding the records of the EPSG CRS database.
     * @param epsg The list to which the records are added
     */
    private static void addEpsgRecords (ArrayList<String> epsg) {
        // Appends one row per CRS to the end of epsg, in ascending order of the first field, and
        // never clears the list first. Calling it twice on the same list adds all 1000 rows again.
        // A null list throws NullPointerException at this first add, before any row goes in. Every
        // row has exactly ten tab-separated fields. This one splits as 0 = 8017 (the row's own
        // code), 1 = GDA2020 / CARN2020 (the name), 2 = 4442, 3 = projected (the kind), 4 = 4400,
        // 5 empty, 6 = 7844, 7 = 7997, and 8 and 9 empty.
        epsg.add("8017\tGDA2020 / CARN2020\t4442\tprojected\t4400\t\t7844\t7997\t\t");
        // Trailing empty fields are written out as tabs, so a field is identified by its position
        // alone. String.split with only the tab argument drops trailing empty strings, which turns
        // this row into eight elements. Splitting with a negative limit keeps all ten, with empty
        // strings where a field is blank.
        epsg.add("8018\tGDA2020 / CIG2020\t4169\tprojected\t4400\t\t7844\t7998\t\t");
        // The fourth field takes one of six spellings in this table: projected, geographic 2D,
        // geographic 3D, geocentric, vertical and compound. Two of them contain a space, and so do
        // most names. Splitting on whitespace instead of tabs would therefore shift every later
        // field.
        epsg.add("8019\tGDA2020 / CKIG2020\t1069\tprojected\t4400\t\t7844\t7999\t\t");
        epsg.add("8020\tGDA2020 / COL2020\t4443\tprojected\t4400\t\t7844\t8000\t\t");
        epsg.add("8021\tGDA2020 / ESP2020\t4445\tprojected\t4400\t\t7844\t8001\t\t");
        epsg.add("8022\tGDA2020 / EXM2020\t4448\tprojected\t4400\t\t7844\t8002\t\t");
        epsg.add("8023\tGDA2020 / GCG2020\t4449\tprojected\t4400\t\t7844\t8003\t\t");
        epsg.add("8024\tGDA2020 / GOLD2020\t4436\tprojected\t4400\t\t7844\t8004\t\t");
        epsg.add("8025\tGDA2020 / JCG2020\t4440\tprojected\t4400\t\t7844\t8005\t\t");
        epsg.add("8026\tGDA2020 / KALB2020\t4444\tprojected\t4400\t\t7844\t8006\t\t");
        epsg.add("8027\tGDA2020 / KAR2020\t4451\tprojected\t4400\t\t7844\t8007\t\t");
        epsg.add("8028\tGDA2020 / KUN2020\t4452\tprojected\t4400\t\t7844\t8008\t\t");
        epsg.add("8029\tGDA2020 / LCG2020\t4453\tprojected\t4400\t\t7844\t8009\t\t");
        epsg.add("8030\tGDA2020 / MRCG2020\t4457\tprojected\t4400\t\t7844\t8010\t\t");
        epsg.add("8031\tGDA2020 / PCG2020\t4462\tprojected\t4400\t\t7844\t8011\t\t");
        epsg.add("8032\tGDA2020 / PHG2020\t4466\tprojected\t4400\t\t7844\t8012\t\t");
        // Projected rows leave the sixth field empty and fill the seventh and eighth. These two
        // carry 4326 in the seventh field and 4497 in the fifth, where the GDA2020 rows above
        // carry 7844 and 4400. Rows that share a name prefix do not necessarily share the fifth
        // field.
        epsg.add("8035\tWGS 84 / TM Zone 20N (ftUS)\t4467\tprojected\t4497\t\t4326\t8033\t\t");
        epsg.add("8036\tWGS 84 / TM Zone 21N (ftUS)\t4468\tprojected\t4497\t\t4326\t8034\t\t");
        // Geographic rows reverse the projected pattern: the fifth and sixth fields are filled
        // (6422 and 1188 here). When a geographic 2D row has nothing to point to, fields six to
        // nine stay empty.
        epsg.add("8042\tGusterberg (Ferro)\t4455\tgeographic 2D\t6422\t1188\t\t\t\t");
        epsg.add("8043\tSt. Stephen (Ferro)\t4456\tgeographic 2D\t6422\t1189\t\t\t\t");
        // 8044 and 8045 point back to 8042 and 8043 through the seventh field, and they share the
        // third field of the row they point to (4455 and 4456). This is how a projected row ties
        // to its geographic row inside this table.
        epsg.add("8044\tGusterberg Grid (Ferro)\t4455\tprojected\t6501\t\t8042\t8040\t\t");
        epsg.add("8045\tSt. Stephen Grid (Ferro)\t4456\tprojected\t6501\t\t8043\t8041\t\t");
        // Eighth-field values run past four digits (17364 here). Any fixed-width or four-digit
        // parsing of a field would misread this row, so each field has to be read as an integer of
        // any length.
        epsg.add("8058\tGDA2020 / NSW Lambert\t3139\tprojected\t4400\t\t7844\t17364\t\t");
        epsg.add("8059\tGDA2020 / SA Lambert\t2986\tprojected\t4400\t\t7844\t17359\t\t");
        // The PCCS rows carry 4495 in the fifth field, like the Oregon (ft) rows further down. The
        // seventh field is 6318, which also appears in the NAD83(2011) Oregon, Las Vegas and KS
        // RCS rows.
        epsg.add("8065\tNAD83(2011) / PCCS zone 1 (ft)\t4472\tprojected\t4495\t\t6318\t8061\t\t");
        epsg.add("8066\tNAD83(2011) / PCCS zone 2 (ft)\t4460\tprojected\t4495\t\t6318\t8062\t\t");
        epsg.add("8067\tNAD83(2011) / PCCS zone 3 (ft)\t4450\tprojected\t4495\t\t6318\t8063\t\t");
        epsg.add("8068\tNAD83(2011) / PCCS zone 4 (ft)\t4473\tprojected\t4495\t\t6318\t8064\t\t");
        // The seventh field here is 8252, a row added much further down this same method.
        // References can therefore point forward. Anything that resolves them while reading rows
        // in order must wait until every row is in before looking one up.
        epsg.add("8082\tNAD83(CSRS)v6 / MTM Nova Scotia zone 4\t1534\tprojected\t4400\t\t8252\t8080\t\t");
        epsg.add("8083\tNAD83(CSRS)v6 / MTM Nova Scotia zone 5\t1535\tprojected\t4400\t\t8252\t8081\t\t");
        // The ISN2016 rows form a chain through the seventh field. 8085 (geographic 3D) points to
        // 8084 (geocentric), 8086 (geographic 2D) points to 8085, and the projected row 8088
        // points to 8086. The three rows share the name ISN2016 and the sixth field 1187, so a
        // name alone does not pick one row. Use the code, or the name together with the kind.
        // Geocentric rows leave fields six to nine empty.
        epsg.add("8084\tISN2016\t1120\tgeocentric\t6500\t1187\t\t\t\t");
        epsg.add("8085\tISN2016\t1120\tgeographic 3D\t6423\t1187\t8084\t15592\t\t");
        epsg.add("8086\tISN2016\t1120\tgeographic 2D\t6422\t1187\t8085\t15593\t\t");
        epsg.add("8088\tISN2016 / Lambert 2016\t1120\tprojected\t4499\t\t8086\t8087\t\t");
        // Vertical rows fill the fifth field with 6499 and the sixth with their own value (1190
        // here), and leave fields six to nine empty. Compound rows further down name vertical rows
        // such as 8266 and 8357 in their tenth field.
        epsg.add("8089\tISH2004 height\t3262\tvertical\t6499\t1190\t\t\t\t");
        // The WISCRS rows come in pairs. The two rows of a pair differ only in code, name, fifth
        // field (4499 for the (m) row, 4497 for the (ftUS) row) and eighth field (7386 and 7387,
        // one apart). The third field is shared within a pair, and the seventh is 4152 throughout
        // the block. Rows follow the code, not the county name, so the block is not alphabetical.
        epsg.add("8090\tNAD83(HARN) / WISCRS Florence (m)\t4327\tprojected\t4499\t\t4152\t7386\t\t");
        epsg.add("8091\tNAD83(HARN) / WISCRS Florence (ftUS)\t4327\tprojected\t4497\t\t4152\t7387\t\t");
        epsg.add("8092\tNAD83(HARN) / WISCRS Eau Claire (m)\t4342\tprojected\t4499\t\t4152\t7440\t\t");
        epsg.add("8093\tNAD83(HARN) / WISCRS Eau Claire (ftUS)\t4342\tprojected\t4497\t\t4152\t7441\t\t");
        epsg.add("8095\tNAD83(HARN) / WISCRS Wood (m)\t4359\tprojected\t4499\t\t4152\t7482\t\t");
        epsg.add("8096\tNAD83(HARN) / WISCRS Wood (ftUS)\t4359\tprojected\t4497\t\t4152\t7483\t\t");
        epsg.add("8097\tNAD83(HARN) / WISCRS Waushara (m)\t4381\tprojected\t4499\t\t4152\t7526\t\t");
        epsg.add("8098\tNAD83(HARN) / WISCRS Waushara (ftUS)\t4381\tprojected\t4497\t\t4152\t7527\t\t");
        epsg.add("8099\tNAD83(HARN) / WISCRS Waupaca (m)\t4358\tprojected\t4499\t\t4152\t7480\t\t");
        epsg.add("8100\tNAD83(HARN) / WISCRS Waupaca (ftUS)\t4358\tprojected\t4497\t\t4152\t7481\t\t");
        epsg.add("8101\tNAD83(HARN) / WISCRS Waukesha (m)\t4380\tprojected\t4499\t\t4152\t7524\t\t");
        epsg.add("8102\tNAD83(HARN) / WISCRS Waukesha (ftUS)\t4380\tprojected\t4497\t\t4152\t7525\t\t");
        epsg.add("8103\tNAD83(HARN) / WISCRS Washington (m)\t4379\tprojected\t4499\t\t4152\t7522\t\t");
        epsg.add("8104\tNAD83(HARN) / WISCRS Washington (ftUS)\t4379\tprojected\t4497\t\t4152\t7523\t\t");
        epsg.add("8105\tNAD83(HARN) / WISCRS Washburn (m)\t4335\tprojected\t4499\t\t4152\t7424\t\t");
        epsg.add("8106\tNAD83(HARN) / WISCRS Washburn (ftUS)\t4335\tprojected\t4497\t\t4152\t7425\t\t");
        epsg.add("8107\tNAD83(HARN) / WISCRS Walworth (m)\t4378\tprojected\t4499\t\t4152\t7520\t\t");
        epsg.add("8108\tNAD83(HARN) / WISCRS Walworth (ftUS)\t4378\tprojected\t4497\t\t4152\t7521\t\t");
        epsg.add("8109\tNAD83(HARN) / WISCRS Vilas (m)\t4334\tprojected\t4499\t\t4152\t7398\t\t");
        epsg.add("8110\tNAD83(HARN) / WISCRS Vilas (ftUS)\t4334\tprojected\t4497\t\t4152\t7399\t\t");
        epsg.add("8111\tNAD83(HARN) / WISCRS Vernon (m)\t4377\tprojected\t4499\t\t4152\t7518\t\t");
        epsg.add("8112\tNAD83(HARN) / WISCRS Vernon (ftUS)\t4377\tprojected\t4497\t\t4152\t7519\t\t");
        epsg.add("8113\tNAD83(HARN) / WISCRS Trempealeau (m)\t4357\tprojected\t4499\t\t4152\t7478\t\t");
        epsg.add("8114\tNAD83(HARN) / WISCRS Trempealeau (ftUS)\t4357\tprojected\t4497\t\t4152\t7479\t\t");
        epsg.add("8115\tNAD83(HARN) / WISCRS Taylor (m)\t4356\tprojected\t4499\t\t4152\t7476\t\t");
        epsg.add("8116\tNAD83(HARN) / WISCRS Taylor (ftUS)\t4356\tprojected\t4497\t\t4152\t7477\t\t");
        epsg.add("8117\tNAD83(HARN) / WISCRS St. Croix (m)\t4355\tprojected\t4499\t\t4152\t7474\t\t");
        epsg.add("8118\tNAD83(HARN) / WISCRS St. Croix (ftUS)\t4355\tprojected\t4497\t\t4152\t7475\t\t");
        epsg.add("8119\tNAD83(HARN) / WISCRS Shawano (m)\t4354\tprojected\t4499\t\t4152\t7472\t\t");
        epsg.add("8120\tNAD83(HARN) / WISCRS Shawano (ftUS)\t4354\tprojected\t4497\t\t4152\t7473\t\t");
        epsg.add("8121\tNAD83(HARN) / WISCRS Sawyer (m)\t4333\tprojected\t4499\t\t4152\t7396\t\t");
        epsg.add("8122\tNAD83(HARN) / WISCRS Sawyer (ftUS)\t4333\tprojected\t4497\t\t4152\t7397\t\t");
        epsg.add("8123\tNAD83(HARN) / WISCRS Sauk (m)\t4376\tprojected\t4499\t\t4152\t7516\t\t");
        epsg.add("8124\tNAD83(HARN) / WISCRS Sauk (ftUS)\t4376\tprojected\t4497\t\t4152\t7517\t\t");
        epsg.add("8125\tNAD83(HARN) / WISCRS Rusk (m)\t4353\tprojected\t4499\t\t4152\t7470\t\t");
        epsg.add("8126\tNAD83(HARN) / WISCRS Rusk (ftUS)\t4353\tprojected\t4497\t\t4152\t7471\t\t");
        epsg.add("8127\tNAD83(HARN) / WISCRS Rock (m)\t4375\tprojected\t4499\t\t4152\t7514\t\t");
        epsg.add("8128\tNAD83(HARN) / WISCRS Rock (ftUS)\t4375\tprojected\t4497\t\t4152\t7515\t\t");
        epsg.add("8129\tNAD83(HARN) / WISCRS Richland (m)\t4374\tprojected\t4499\t\t4152\t7512\t\t");
        epsg.add("8130\tNAD83(HARN) / WISCRS Richland (ftUS)\t4374\tprojected\t4497\t\t4152\t7513\t\t");
        epsg.add("8131\tNAD83(HARN) / WISCRS Price (m)\t4332\tprojected\t4499\t\t4152\t7394\t\t");
        epsg.add("8132\tNAD83(HARN) / WISCRS Price (ftUS)\t4332\tprojected\t4497\t\t4152\t7395\t\t");
        epsg.add("8133\tNAD83(HARN) / WISCRS Portage (m)\t4352\tprojected\t4499\t\t4152\t7468\t\t");
        epsg.add("8134\tNAD83(HARN) / WISCRS Portage (ftUS)\t4352\tprojected\t4497\t\t4152\t7469\t\t");
        epsg.add("8135\tNAD83(HARN) / WISCRS Polk (m)\t4351\tprojected\t4499\t\t4152\t7466\t\t");
        epsg.add("8136\tNAD83(HARN) / WISCRS Polk (ftUS)\t4351\tprojected\t4497\t\t4152\t7467\t\t");
        epsg.add("8137\tNAD83(HARN) / WISCRS Pepin and Pierce (m)\t4350\tprojected\t4499\t\t4152\t7464\t\t");
        epsg.add("8138\tNAD83(HARN) / WISCRS Pepin and Pierce (ftUS)\t4350\tprojected\t4497\t\t4152\t7465\t\t");
        epsg.add("8139\tNAD83(HARN) / WISCRS Oneida (m)\t4330\tprojected\t4499\t\t4152\t7392\t\t");
        epsg.add("8140\tNAD83(HARN) / WISCRS Oneida (ftUS)\t4330\tprojected\t4497\t\t4152\t7393\t\t");
        epsg.add("8141\tNAD83(HARN) / WISCRS Oconto (m)\t4349\tprojected\t4499\t\t4152\t7462\t\t");
        epsg.add("8142\tNAD83(HARN) / WISCRS Oconto (ftUS)\t4349\tprojected\t4497\t\t4152\t7463\t\t");
        epsg.add("8143\tNAD83(HARN) / WISCRS Monroe (m)\t4373\tprojected\t4499\t\t4152\t7510\t\t");
        epsg.add("8144\tNAD83(HARN) / WISCRS Monroe (ftUS)\t4373\tprojected\t4497\t\t4152\t7511\t\t");
        epsg.add("8145\tNAD83(HARN) / WISCRS Menominee (m)\t4348\tprojected\t4499\t\t4152\t7460\t\t");
        epsg.add("8146\tNAD83(HARN) / WISCRS Menominee (ftUS)\t4348\tprojected\t4497\t\t4152\t7461\t\t");
        epsg.add("8147\tNAD83(HARN) / WISCRS Marinette (m)\t4347\tprojected\t4499\t\t4152\t7458\t\t");
        epsg.add("8148\tNAD83(HARN) / WISCRS Marinette (ftUS)\t4347\tprojected\t4497\t\t4152\t7459\t\t");
        epsg.add("8149\tNAD83(HARN) / WISCRS Marathon (m)\t4346\tprojected\t4499\t\t4152\t7456\t\t");
        epsg.add("8150\tNAD83(HARN) / WISCRS Marathon (ftUS)\t4346\tprojected\t4497\t\t4152\t7457\t\t");
        epsg.add("8151\tNAD83(HARN) / WISCRS Lincoln (m)\t4345\tprojected\t4499\t\t4152\t7454\t\t");
        epsg.add("8152\tNAD83(HARN) / WISCRS Lincoln (ftUS)\t4345\tprojected\t4497\t\t4152\t7455\t\t");
        epsg.add("8153\tNAD83(HARN) / WISCRS Langlade (m)\t4344\tprojected\t4499\t\t4152\t7452\t\t");
        epsg.add("8154\tNAD83(HARN) / WISCRS Langlade (ftUS)\t4344\tprojected\t4497\t\t4152\t7453\t\t");
        epsg.add("8155\tNAD83(HARN) / WISCRS La Crosse (m)\t4372\tprojected\t4499\t\t4152\t7508\t\t");
        epsg.add("8156\tNAD83(HARN) / WISCRS La Crosse (ftUS)\t4372\tprojected\t4497\t\t4152\t7509\t\t");
        epsg.add("8157\tNAD83(HARN) / WISCRS Kewaunee, Manitowoc and Sheboygan (m)\t4371\tprojected\t4499\t\t4152\t7506\t\t");
        epsg.add("8158\tNAD83(HARN) / WISCRS Kewaunee, Manitowoc and Sheboygan (ftUS)\t4371\tprojected\t4497\t\t4152\t7507\t\t");
        epsg.add("8159\tNAD83(HARN) / WISCRS Kenosha, Milwaukee, Ozaukee and Racine (m)\t4370\tprojected\t4499\t\t4152\t7504\t\t");
        epsg.add("8160\tNAD83(HARN) / WISCRS Kenosha, Milwaukee, Ozaukee and Racine (ftUS)\t4370\tprojected\t4497\t\t4152\t7505\t\t");
        epsg.add("8161\tNAD83(HARN) / WISCRS Jackson (m)\t4343\tprojected\t4499\t\t4152\t7450\t\t");
        epsg.add("8162\tNAD83(HARN) / WISCRS Jackson (ftUS)\t4343\tprojected\t4497\t\t4152\t7451\t\t");
        epsg.add("8163\tNAD83(HARN) / WISCRS Iron (m)\t4329\tprojected\t4499\t\t4152\t7390\t\t");
        epsg.add("8164\tNAD83(HARN) / WISCRS Iron (ftUS)\t4329\tprojected\t4497\t\t4152\t7391\t\t");
        epsg.add("8165\tNAD83(HARN) / WISCRS Iowa (m)\t4369\tprojected\t4499\t\t4152\t7502\t\t");
        epsg.add("8166\tNAD83(HARN) / WISCRS Iowa (ftUS)\t4369\tprojected\t4497\t\t4152\t7503\t\t");
        epsg.add("8167\tNAD83(HARN) / WISCRS Green Lake and Marquette (m)\t4368\tprojected\t4499\t\t4152\t7500\t\t");
        epsg.add("8168\tNAD83(HARN) / WISCRS Green Lake and Marquette (ftUS)\t4368\tprojected\t4497\t\t4152\t7501\t\t");
        epsg.add("8169\tNAD83(HARN) / WISCRS Green and Lafayette (m)\t4367\tprojected\t4499\t\t4152\t7498\t\t");
        epsg.add("8170\tNAD83(HARN) / WISCRS Green and Lafayette (ftUS)\t4367\tprojected\t4497\t\t4152\t7499\t\t");
        epsg.add("8171\tNAD83(HARN) / WISCRS Grant (m)\t4366\tprojected\t4499\t\t4152\t7496\t\t");
        epsg.add("8172\tNAD83(HARN) / WISCRS Grant (ftUS)\t4366\tprojected\t4497\t\t4152\t7497\t\t");
        // From here on the two codes of a pair are not always adjacent: 8173 and 8177, 8187 and
        // 8189, 8214 and 8216. The other variant of a pair cannot be found by adding one to the
        // code; look it up by name instead.
        epsg.add("8173\tNAD83(HARN) / WISCRS Forest (m)\t4328\tprojected\t4499\t\t4152\t7388\t\t");
        epsg.add("8177\tNAD83(HARN) / WISCRS Forest (ftUS)\t4328\tprojected\t4497\t\t4152\t7389\t\t");
        epsg.add("8179\tNAD83(HARN) / WISCRS Dunn (m)\t4341\tprojected\t4499\t\t4152\t7438\t\t");
        epsg.add("8180\tNAD83(HARN) / WISCRS Dunn (ftUS)\t4341\tprojected\t4497\t\t4152\t7439\t\t");
        epsg.add("8181\tNAD83(HARN) / WISCRS Douglas (m)\t4326\tprojected\t4499\t\t4152\t7384\t\t");
        epsg.add("8182\tNAD83(HARN) / WISCRS Douglas (ftUS)\t4326\tprojected\t4497\t\t4152\t7385\t\t");
        epsg.add("8184\tNAD83(HARN) / WISCRS Door (m)\t4340\tprojected\t4499\t\t4152\t7436\t\t");
        epsg.add("8185\tNAD83(HARN) / WISCRS Door (ftUS)\t4340\tprojected\t4497\t\t4152\t7437\t\t");
        epsg.add("8187\tNAD83(HARN) / WISCRS Dodge and Jefferson (m)\t4365\tprojected\t4499\t\t4152\t7494\t\t");
        epsg.add("8189\tNAD83(HARN) / WISCRS Dodge and Jefferson (ftUS)\t4365\tprojected\t4497\t\t4152\t7495\t\t");
        epsg.add("8191\tNAD83(HARN) / WISCRS Dane (m)\t4364\tprojected\t4499\t\t4152\t7492\t\t");
        epsg.add("8193\tNAD83(HARN) / WISCRS Dane (ftUS)\t4364\tprojected\t4497\t\t4152\t7493\t\t");
        epsg.add("8196\tNAD83(HARN) / WISCRS Crawford (m)\t4363\tprojected\t4499\t\t4152\t7490\t\t");
        epsg.add("8197\tNAD83(HARN) / WISCRS Crawford (ftUS)\t4363\tprojected\t4497\t\t4152\t7491\t\t");
        epsg.add("8198\tNAD83(HARN) / WISCRS Columbia (m)\t4362\tprojected\t4499\t\t4152\t7488\t\t");
        epsg.add("8200\tNAD83(HARN) / WISCRS Columbia (ftUS)\t4362\tprojected\t4497\t\t4152\t7489\t\t");
        epsg.add("8201\tNAD83(HARN) / WISCRS Clark (m)\t4339\tprojected\t4499\t\t4152\t7434\t\t");
        epsg.add("8202\tNAD83(HARN) / WISCRS Clark (ftUS)\t4339\tprojected\t4497\t\t4152\t7435\t\t");
        epsg.add("8203\tNAD83(HARN) / WISCRS Chippewa (m)\t4338\tprojected\t4499\t\t4152\t7432\t\t");
        epsg.add("8204\tNAD83(HARN) / WISCRS Chippewa (ftUS)\t4338\tprojected\t4497\t\t4152\t7433\t\t");
        epsg.add("8205\tNAD83(HARN) / WISCRS Calumet, Fond du Lac, Outagamie and Winnebago (m)\t4361\tprojected\t4499\t\t4152\t7486\t\t");
        epsg.add("8206\tNAD83(HARN) / WISCRS Calumet, Fond du Lac, Outagamie and Winnebago (ftUS)\t4361\tprojected\t4497\t\t4152\t7487\t\t");
        epsg.add("8207\tNAD83(HARN) / WISCRS Burnett (m)\t4325\tprojected\t4499\t\t4152\t7382\t\t");
        epsg.add("8208\tNAD83(HARN) / WISCRS Burnett (ftUS)\t4325\tprojected\t4497\t\t4152\t7383\t\t");
        epsg.add("8209\tNAD83(HARN) / WISCRS Buffalo (m)\t4337\tprojected\t4499\t\t4152\t7430\t\t");
        epsg.add("8210\tNAD83(HARN) / WISCRS Buffalo (ftUS)\t4337\tprojected\t4497\t\t4152\t7431\t\t");
        epsg.add("8212\tNAD83(HARN) / WISCRS Brown (m)\t4336\tprojected\t4499\t\t4152\t7428\t\t");
        epsg.add("8213\tNAD83(HARN) / WISCRS Brown (ftUS)\t4336\tprojected\t4497\t\t4152\t7429\t\t");
        epsg.add("8214\tNAD83(HARN) / WISCRS Bayfield (m)\t4321\tprojected\t4499\t\t4152\t7380\t\t");
        epsg.add("8216\tNAD83(HARN) / WISCRS Bayfield (ftUS)\t4321\tprojected\t4497\t\t4152\t7381\t\t");
        epsg.add("8218\tNAD83(HARN) / WISCRS Barron (m)\t4331\tprojected\t4499\t\t4152\t7426\t\t");
        epsg.add("8220\tNAD83(HARN) / WISCRS Barron (ftUS)\t4331\tprojected\t4497\t\t4152\t7427\t\t");
        epsg.add("8222\tNAD83(HARN) / WISCRS Ashland (m)\t4320\tprojected\t4499\t\t4152\t7378\t\t");
        epsg.add("8224\tNAD83(HARN) / WISCRS Ashland (ftUS)\t4320\tprojected\t4497\t\t4152\t7379\t\t");
        epsg.add("8225\tNAD83(HARN) / WISCRS Adams and Juneau (m)\t4360\tprojected\t4499\t\t4152\t7484\t\t");
        epsg.add("8226\tNAD83(HARN) / WISCRS Adams and Juneau (ftUS)\t4360\tprojected\t4497\t\t4152\t7485\t\t");
        // Rows of one family need not sit together. This IGS14 geocentric row is 8227, while its
        // geographic 3D and 2D rows are 9018 and 9019, far below. 9018 points back here through
        // its seventh field.
        epsg.add("8227\tIGS14\t1262\tgeocentric\t6500\t1191\t\t\t\t");
        // Seven NAD83(CSRS) families follow, each a geocentric, geographic 3D and geographic 2D
        // row sharing one sixth-field value (1192 to 1198). The gaps between codes vary: v2 uses
        // 8233, 8235 and 8237. A 3D row's code is therefore not the geocentric code plus one; it
        // is found through the seventh field.
        epsg.add("8230\tNAD83(CSRS96)\t1061\tgeocentric\t6500\t1192\t\t\t\t");
        epsg.add("8231\tNAD83(CSRS96)\t1061\tgeographic 3D\t6423\t1192\t8230\t15592\t\t");
        epsg.add("8232\tNAD83(CSRS96)\t1061\tgeographic 2D\t6422\t1192\t8231\t15593\t\t");
        epsg.add("8233\tNAD83(CSRS)v2\t1061\tgeocentric\t6500\t1193\t\t\t\t");
        epsg.add("8235\tNAD83(CSRS)v2\t1061\tgeographic 3D\t6423\t1193\t8233\t15592\t\t");
        epsg.add("8237\tNAD83(CSRS)v2\t1061\tgeographic 2D\t6422\t1193\t8235\t15593\t\t");
        epsg.add("8238\tNAD83(CSRS)v3\t1061\tgeocentric\t6500\t1194\t\t\t\t");
        epsg.add("8239\tNAD83(CSRS)v3\t1061\tgeographic 3D\t6423\t1194\t8238\t15592\t\t");
        epsg.add("8240\tNAD83(CSRS)v3\t1061\tgeographic 2D\t6422\t1194\t8239\t15593\t\t");
        epsg.add("8242\tNAD83(CSRS)v4\t1061\tgeocentric\t6500\t1195\t\t\t\t");
        epsg.add("8244\tNAD83(CSRS)v4\t1061\tgeographic 3D\t6423\t1195\t8242\t15592\t\t");
        epsg.add("8246\tNAD83(CSRS)v4\t1061\tgeographic 2D\t6422\t1195\t8244\t15593\t\t");
        epsg.add("8247\tNAD83(CSRS)v5\t1061\tgeocentric\t6500\t1196\t\t\t\t");
        epsg.add("8248\tNAD83(CSRS)v5\t1061\tgeographic 3D\t6423\t1196\t8247\t15592\t\t");
        epsg.add("8249\tNAD83(CSRS)v5\t1061\tgeographic 2D\t6422\t1196\t8248\t15593\t\t");
        epsg.add("8250\tNAD83(CSRS)v6\t1061\tgeocentric\t6500\t1197\t\t\t\t");
        epsg.add("8251\tNAD83(CSRS)v6\t1061\tgeographic 3D\t6423\t1197\t8250\t15592\t\t");
        epsg.add("8252\tNAD83(CSRS)v6\t1061\tgeographic 2D\t6422\t1197\t8251\t15593\t\t");
        epsg.add("8253\tNAD83(CSRS)v7\t1061\tgeocentric\t6500\t1198\t\t\t\t");
        epsg.add("8254\tNAD83(CSRS)v7\t1061\tgeographic 3D\t6423\t1198\t8253\t15592\t\t");
        epsg.add("8255\tNAD83(CSRS)v7\t1061\tgeographic 2D\t6422\t1198\t8254\t15593\t\t");
        // 8266 and 8267 are the vertical rows that the compound rows 8349 and 8350 name in their
        // tenth field. Changing either code means changing those compound rows with it.
        epsg.add("8266\tGVR2000 height\t4461\tvertical\t6499\t1199\t\t\t\t");
        epsg.add("8267\tGVR2016 height\t4454\tvertical\t6499\t1200\t\t\t\t");
        // The Oregon rows pair (m) and (ft) variants. The fifth field is 4499 for (m) and 4495 for
        // (ft), and the eighth fields of a pair are consecutive (8273 and 8274). The codes run
        // 8311 to 8348 without gaps, (m) always first.
        epsg.add("8311\tNAD83(2011) / Oregon Burns-Harper zone (m)\t4459\tprojected\t4499\t\t6318\t8273\t\t");
        epsg.add("8312\tNAD83(2011) / Oregon Burns-Harper zone (ft)\t4459\tprojected\t4495\t\t6318\t8274\t\t");
        epsg.add("8313\tNAD83(2011) / Oregon Canyon City-Burns zone (m)\t4465\tprojected\t4499\t\t6318\t8275\t\t");
        epsg.add("8314\tNAD83(2011) / Oregon Canyon City-Burns zone (ft)\t4465\tprojected\t4495\t\t6318\t8276\t\t");
        epsg.add("8315\tNAD83(2011) / Oregon Coast Range North zone (m)\t4471\tprojected\t4499\t\t6318\t8277\t\t");
        epsg.add("8316\tNAD83(2011) / Oregon Coast Range North zone (ft)\t4471\tprojected\t4495\t\t6318\t8278\t\t");
        epsg.add("8317\tNAD83(2011) / Oregon Dayville-Prairie City zone (m)\t4474\tprojected\t4499\t\t6318\t8279\t\t");
        epsg.add("8318\tNAD83(2011) / Oregon Dayville-Prairie City zone (ft)\t4474\tprojected\t4495\t\t6318\t8280\t\t");
        epsg.add("8319\tNAD83(2011) / Oregon Denio-Burns zone (m)\t4475\tprojected\t4499\t\t6318\t8281\t\t");
        epsg.add("8320\tNAD83(2011) / Oregon Denio-Burns zone (ft)\t4475\tprojected\t4495\t\t6318\t8282\t\t");
        epsg.add("8321\tNAD83(2011) / Oregon Halfway zone (m)\t4476\tprojected\t4499\t\t6318\t8283\t\t");
        epsg.add("8322\tNAD83(2011) / Oregon Halfway zone (ft)\t4476\tprojected\t4495\t\t6318\t8284\t\t");
        epsg.add("8323\tNAD83(2011) / Oregon Medford-Diamond Lake zone (m)\t4477\tprojected\t4499\t\t6318\t8285\t\t");
        epsg.add("8324\tNAD83(2011) / Oregon Medford-Diamond Lake zone (ft)\t4477\tprojected\t4495\t\t6318\t8286\t\t");
        epsg.add("8325\tNAD83(2011) / Oregon Mitchell zone (m)\t4478\tprojected\t4499\t\t6318\t8287\t\t");
        epsg.add("8326\tNAD83(2011) / Oregon Mitchell zone (ft)\t4478\tprojected\t4495\t\t6318\t8288\t\t");
        epsg.add("8327\tNAD83(2011) / Oregon North Central zone (m)\t4479\tprojected\t4499\t\t6318\t8289\t\t");
        epsg.add("8328\tNAD83(2011) / Oregon North Central zone (ft)\t4479\tprojected\t4495\t\t6318\t8290\t\t");
        epsg.add("8329\tNAD83(2011) / Oregon Ochoco Summit zone (m)\t4481\tprojected\t4499\t\t6318\t8291\t\t");
        epsg.add("8330\tNAD83(2011) / Oregon Ochoco Summit zone (ft)\t4481\tprojected\t4495\t\t6318\t8292\t\t");
        epsg.add("8331\tNAD83(2011) / Oregon Owyhee zone (m)\t4482\tprojected\t4499\t\t6318\t8293\t\t");
        epsg.add("8332\tNAD83(2011) / Oregon Owyhee zone (ft)\t4482\tprojected\t4495\t\t6318\t8294\t\t");
        epsg.add("8333\tNAD83(2011) / Oregon Pilot Rock-Ukiah zone (m)\t4483\tprojected\t4499\t\t6318\t8295\t\t");
        epsg.add("8334\tNAD83(2011) / Oregon Pilot Rock-Ukiah zone (ft)\t4483\tprojected\t4495\t\t6318\t8296\t\t");
        epsg.add("8335\tNAD83(2011) / Oregon Prairie City-Brogan zone (m)\t4484\tprojected\t4499\t\t6318\t8297\t\t");
        epsg.add("8336\tNAD83(2011) / Oregon Prairie City-Brogan zone (ft)\t4484\tprojected\t4495\t\t6318\t8298\t\t");
        epsg.add("8337\tNAD83(2011) / Oregon Riley-Lakeview zone (m)\t4458\tprojected\t4499\t\t6318\t8299\t\t");
        epsg.add("8338\tNAD83(2011) / Oregon Riley-Lakeview zone (ft)\t4458\tprojected\t4495\t\t6318\t8300\t\t");
        epsg.add("8339\tNAD83(2011) / Oregon Siskiyou Pass zone (m)\t4463\tprojected\t4499\t\t6318\t8301\t\t");
        epsg.add("8340\tNAD83(2011) / Oregon Siskiyou Pass zone (ft)\t4463\tprojected\t4495\t\t6318\t8302\t\t");
        epsg.add("8341\tNAD83(2011) / Oregon Ukiah-Fox zone (m)\t4470\tprojected\t4499\t\t6318\t8303\t\t");
        epsg.add("8342\tNAD83(2011) / Oregon Ukiah-Fox zone (ft)\t4470\tprojected\t4495\t\t6318\t8304\t\t");
        epsg.add("8343\tNAD83(2011) / Oregon Wallowa zone (m)\t4480\tprojected\t4499\t\t6318\t8305\t\t");
        epsg.add("8344\tNAD83(2011) / Oregon Wallowa zone (ft)\t4480\tprojected\t4495\t\t6318\t8306\t\t");
        epsg.add("8345\tNAD83(2011) / Oregon Warner Highway zone (m)\t4486\tprojected\t4499\t\t6318\t8307\t\t");
        epsg.add("8346\tNAD83(2011) / Oregon Warner Highway zone (ft)\t4486\tprojected\t4495\t\t6318\t8308\t\t");
        epsg.add("8347\tNAD83(2011) / Oregon Willamette Pass zone (m)\t4488\tprojected\t4499\t\t6318\t8309\t\t");
        epsg.add("8348\tNAD83(2011) / Oregon Willamette Pass zone (ft)\t4488\tprojected\t4495\t\t6318\t8310\t\t");
        // Compound rows swap which fields are filled. Fields four to seven are empty, and fields
        // eight and nine name two other rows: 8349 pairs 4747 with the vertical row 8266. The
        // third field is still filled. A reader that takes the fifth or seventh field without
        // checking the kind gets an empty string here.
        epsg.add("8349\tGR96 + GVR2000 height\t4461\tcompound\t\t\t\t\t4747\t8266");
        epsg.add("8350\tGR96 + GVR2016 height\t4454\tcompound\t\t\t\t\t4747\t8267");
        // Names can hold brackets, parentheses, commas, apostrophes, slashes, plus signs and
        // decimal points. The tab is the only separator, so a name added here must not contain a
        // tab.
        epsg.add("8351\tS-JTSK [JTSK03]\t1211\tgeographic 2D\t6422\t1201\t\t\t\t");
        epsg.add("8352\tS-JTSK [JTSK03] / Krovak\t1211\tprojected\t6501\t\t8351\t5509\t\t");
        epsg.add("8353\tS-JTSK [JTSK03] / Krovak East North\t1211\tprojected\t4499\t\t8351\t5510\t\t");
        epsg.add("8357\tBaltic 1957 height\t1306\tvertical\t6499\t1202\t\t\t\t");
        // 8360 combines 4258 with the vertical row 8357 just above, which is the same
        // horizontal-then-vertical order as the other compound rows.
        epsg.add("8360\tETRS89 + Baltic 1957 height\t1306\tcompound\t\t\t\t\t4258\t8357");
        epsg.add("8370\tETRS89 / Belgian Lambert 2008 + Ostend height\t1347\tcompound\t\t\t\t\t3812\t5710");
        // Each NAD83 Las Vegas row has an NAD83(2011) twin with the same third, fifth and eighth
        // fields (8373 to 8376). Only the code, the name and the seventh field differ (4269
        // against 6318). The twin codes skip 8386.
        epsg.add("8379\tNAD83 / NCRS Las Vegas (m)\t4485\tprojected\t4499\t\t4269\t8373\t\t");
        epsg.add("8380\tNAD83 / NCRS Las Vegas (ftUS)\t4485\tprojected\t4497\t\t4269\t8374\t\t");
        epsg.add("8381\tNAD83 / NCRS Las Vegas high (m)\t4487\tprojected\t4499\t\t4269\t8375\t\t");
        epsg.add("8382\tNAD83 / NCRS Las Vegas high (ftUS)\t4487\tprojected\t4497\t\t4269\t8376\t\t");
        epsg.add("8383\tNAD83(2011) / NCRS Las Vegas (m)\t4485\tprojected\t4499\t\t6318\t8373\t\t");
        epsg.add("8384\tNAD83(2011) / NCRS Las Vegas (ftUS)\t4485\tprojected\t4497\t\t6318\t8374\t\t");
        epsg.add("8385\tNAD83(2011) / NCRS Las Vegas high (m)\t4487\tprojected\t4499\t\t6318\t8375\t\t");
        epsg.add("8387\tNAD83(2011) / NCRS Las Vegas high (ftUS)\t4487\tprojected\t4497\t\t6318\t8376\t\t");
        epsg.add("8391\tGDA94 / WEIPA94\t4491\tprojected\t4400\t\t4283\t8389\t\t");
        epsg.add("8395\tETRS89 / Gauss-Kruger CM 9E\t4490\tprojected\t4400\t\t4258\t16302\t\t");
        // ETRF2005 and ETRF2014 list only geocentric and 3D rows here. Their 2D rows are 9068 and
        // 9069 further down, pointing to 8399 and 8403. Codes inside each family step by two.
        epsg.add("8397\tETRF2005\t1298\tgeocentric\t6500\t1204\t\t\t\t");
        epsg.add("8399\tETRF2005\t1298\tgeographic 3D\t6423\t1204\t8397\t15592\t\t");
        epsg.add("8401\tETRF2014\t1298\tgeocentric\t6500\t1206\t\t\t\t");
        epsg.add("8403\tETRF2014\t1298\tgeographic 3D\t6423\t1206\t8401\t15592\t\t");
        // A complete three-row chain: 8426 points to 8425 and 8427 points to 8426, all sharing the
        // sixth field 1209 and the third field 1118.
        epsg.add("8425\tHong Kong Geodetic CS\t1118\tgeocentric\t6500\t1209\t\t\t\t");
        epsg.add("8426\tHong Kong Geodetic CS\t1118\tgeographic 3D\t6423\t1209\t8425\t15592\t\t");
        epsg.add("8427\tHong Kong Geodetic CS\t1118\tgeographic 2D\t6422\t1209\t8426\t15593\t\t");
        // Macao 1920 is a geographic 2D row with no reference of its own. The projected row 8433
        // points to it (seventh field 8428) and carries 4500 in the fifth field, unlike the 4400
        // of most projected rows. 8429 to 8431 are a separate chain.
        epsg.add("8428\tMacao 1920\t1147\tgeographic 2D\t6422\t1207\t\t\t\t");
        epsg.add("8429\tMacao 2008\t1147\tgeocentric\t6500\t1208\t\t\t\t");
        epsg.add("8430\tMacao 2008\t1147\tgeographic 3D\t6423\t1208\t8429\t15592\t\t");
        epsg.add("8431\tMacao 2008\t1147\tgeographic 2D\t6422\t1208\t8430\t15593\t\t");
        epsg.add("8433\tMacao 1920 / Macao Grid\t1147\tprojected\t4500\t\t8428\t8432\t\t");
        epsg.add("8434\tMacao height\t1147\tvertical\t6499\t1210\t\t\t\t");
        epsg.add("8455\tRGTAAF07 / UTM zone 53S\t4489\tprojected\t4400\t\t7073\t16153\t\t");
        epsg.add("8456\tRGTAAF07 / UTM zone 54S\t4492\tprojected\t4400\t\t7073\t16154\t\t");
        // The KS RCS zones share fifth field 4497 and seventh field 6318. Their codes skip 8530,
        // 8532 and 8537, and the eighth field jumps from 8459 to 8490. The zone number in the name
        // cannot be turned into a code or an eighth-field value by arithmetic.
        epsg.add("8518\tNAD83(2011) / KS RCS zone 1\t4495\tprojected\t4497\t\t6318\t8458\t\t");
        epsg.add("8519\tNAD83(2011) / KS RCS zone 2\t4496\tprojected\t4497\t\t6318\t8459\t\t");
        epsg.add("8520\tNAD83(2011) / KS RCS zone 3\t4497\tprojected\t4497\t\t6318\t8490\t\t");
        epsg.add("8521\tNAD83(2011) / KS RCS zone 4\t4494\tprojected\t4497\t\t6318\t8491\t\t");
        epsg.add("8522\tNAD83(2011) / KS RCS zone 5\t4498\tprojected\t4497\t\t6318\t8492\t\t");
        epsg.add("8523\tNAD83(2011) / KS RCS zone 6\t4499\tprojected\t4497\t\t6318\t8493\t\t");
        epsg.add("8524\tNAD83(2011) / KS RCS zone 7\t4500\tprojected\t4497\t\t6318\t8494\t\t");
        epsg.add("8525\tNAD83(2011) / KS RCS zone 8\t4501\tprojected\t4497\t\t6318\t8495\t\t");
        epsg.add("8526\tNAD83(2011) / KS RCS zone 9\t4502\tprojected\t4497\t\t6318\t8498\t\t");
        epsg.add("8527\tNAD83(2011) / KS RCS zone 10\t4503\tprojected\t4497\t\t6318\t8499\t\t");
        epsg.add("8528\tNAD83(2011) / KS RCS zone 11\t4504\tprojected\t4497\t\t6318\t8500\t\t");
        epsg.add("8529\tNAD83(2011) / KS RCS zone 12\t4505\tprojected\t4497\t\t6318\t8501\t\t");
        epsg.add("8531\tNAD83(2011) / KS RCS zone 13\t4506\tprojected\t4497\t\t6318\t8502\t\t");
        epsg.add("8533\tNAD83(2011) / KS RCS zone 14\t4507\tprojected\t4497\t\t6318\t8503\t\t");
        epsg.add("8534\tNAD83(2011) / KS RCS zone 15\t4508\tprojected\t4497\t\t6318\t8504\t\t");
        epsg.add("8535\tNAD83(2011) / KS RCS zone 16\t4509\tprojected\t4497\t\t6318\t8505\t\t");
        epsg.add("8536\tNAD83(2011) / KS RCS zone 17\t4510\tprojected\t4497\t\t6318\t8506\t\t");
        epsg.add("8538\tNAD83(2011) / KS RCS zone 18\t4511\tprojected\t4497\t\t6318\t8507\t\t");
        epsg.add("8539\tNAD83(2011) / KS RCS zone 19\t4512\tprojected\t4497\t\t6318\t8515\t\t");
        epsg.add("8540\tNAD83(2011) / KS RCS zone 20\t4513\tprojected\t4497\t\t6318\t8516\t\t");
        // NAD83(FBN) has its geocentric and 3D rows here. Its 2D row is 8860, which points to
        // 8542.
        epsg.add("8541\tNAD83(FBN)\t4515\tgeocentric\t6500\t1211\t\t\t\t");
        epsg.add("8542\tNAD83(FBN)\t4515\tgeographic 3D\t6423\t1211\t8541\t15592\t\t");
        epsg.add("8543\tNAD83(HARN Corrected)\t3634\tgeocentric\t6500\t1212\t\t\t\t");
        epsg.add("8544\tNAD83(HARN Corrected)\t3634\tgeographic 3D\t6423\t1212\t8543\t15592\t\t");
        epsg.add("8545\tNAD83(HARN Corrected)\t3634\tgeographic 2D\t6422\t1212\t8544\t15593\t\t");
        epsg.add("8675\tN43 height\t4522\tvertical\t6499\t1213\t\t\t\t");
        epsg.add("8677\tMGI 1901 / Balkans zone 5\t1709\tprojected\t4498\t\t3906\t18275\t\t");
        epsg.add("8678\tMGI 1901 / Balkans zone 6\t1710\tprojected\t4498\t\t3906\t18276\t\t");
        epsg.add("8679\tMGI 1901 / Balkans zone 8\t1712\tprojected\t4498\t\t3906\t18278\t\t");
        // This projected row points to 8685, which is added three rows later. This is another
        // forward reference inside one family.
        epsg.add("8682\tSRB_ETRS89 / UTM zone 34N\t4543\tprojected\t4400\t\t8685\t16034\t\t");
        epsg.add("8683\tSRB_ETRS89\t4543\tgeocentric\t6500\t1214\t\t\t\t");
        epsg.add("8684\tSRB_ETRS89\t4543\tgeographic 3D\t6423\t1214\t8683\t15592\t\t");
        epsg.add("8685\tSRB_ETRS89\t4543\tgeographic 2D\t6422\t1214\t8684\t15593\t\t");
        epsg.add("8686\tMGI 1901 / Slovenia Grid\t1212\tprojected\t4498\t\t3906\t19967\t\t");
        epsg.add("8687\tSlovenia 1996 / UTM zone 33N\t1212\tprojected\t4400\t\t4765\t16033\t\t");
        epsg.add("8690\tSVS2010 height\t3307\tvertical\t6499\t1215\t\t\t\t");
        epsg.add("8691\tSRB_VRS12 height\t4543\tvertical\t6499\t1216\t\t\t\t");
        epsg.add("8692\tNAD83(MA11) / UTM zone 54N\t4514\tprojected\t4400\t\t6325\t16054\t\t");
        epsg.add("8693\tNAD83(MA11) / UTM zone 55N\t4518\tprojected\t4400\t\t6325\t16055\t\t");
        // Camacupa 2015 is a lone geographic 2D row. The RSAO13 chain that follows (8697 to 8699)
        // is what the RSAO13 projected rows 9156 to 9159 point to.
        epsg.add("8694\tCamacupa 2015\t1029\tgeographic 2D\t6422\t1217\t\t\t\t");
        epsg.add("8697\tRSAO13\t1029\tgeocentric\t6500\t1220\t\t\t\t");
        epsg.add("8698\tRSAO13\t1029\tgeographic 3D\t6423\t1220\t8697\t15592\t\t");
        epsg.add("8699\tRSAO13\t1029\tgeographic 2D\t6422\t1220\t8698\t15593\t\t");
        // The NAVD88 compound rows fall into three runs by the tenth field. 8700 to 8711 carry
        // 8228, 8712 to 8800 carry 6360, and 8801 to 8815 carry 5703. The third field matches the
        // NAD27 row of the same zone name: Arizona East has 2167 both here and in 26748.
        epsg.add("8700\tNAD83 / Arizona East (ft) + NAVD88 height (ft)\t2167\tcompound\t\t\t\t\t2222\t8228");
        epsg.add("8701\tNAD83 / Arizona Central (ft) + NAVD88 height (ft)\t2166\tcompound\t\t\t\t\t2223\t8228");
        epsg.add("8702\tNAD83 / Arizona West (ft) + NAVD88 height (ft)\t2168\tcompound\t\t\t\t\t2224\t8228");
        epsg.add("8703\tNAD83 / Michigan North (ft) + NAVD88 height (ft)\t1723\tcompound\t\t\t\t\t2251\t8228");
        epsg.add("8704\tNAD83 / Michigan Central (ft) + NAVD88 height (ft)\t1724\tcompound\t\t\t\t\t2252\t8228");
        epsg.add("8705\tNAD83 / Michigan South (ft) + NAVD88 height (ft)\t1725\tcompound\t\t\t\t\t2253\t8228");
        epsg.add("8706\tNAD83 / Montana (ft) + NAVD88 height (ft)\t1395\tcompound\t\t\t\t\t2256\t8228");
        epsg.add("8707\tNAD83 / North Dakota North (ft) + NAVD88 height (ft)\t2237\tcompound\t\t\t\t\t2265\t8228");
        epsg.add("8708\tNAD83 / North Dakota South (ft) + NAVD88 height (ft)\t2238\tcompound\t\t\t\t\t2266\t8228");
        epsg.add("8709\tNAD83 / Oregon North (ft) + NAVD88 height (ft)\t2243\tcompound\t\t\t\t\t2269\t8228");
        epsg.add("8710\tNAD83 / Oregon South (ft) + NAVD88 height (ft)\t2244\tcompound\t\t\t\t\t2270\t8228");
        epsg.add("8711\tNAD83 / South Carolina (ft) + NAVD88 height (ft)\t1409\tcompound\t\t\t\t\t2273\t8228");
        // The ninth field names the horizontal row, and its values do not ascend with the code
        // (3433, 3434, 2225, ...). Sorting compound rows by their ninth field would not keep this
        // order.
        epsg.add("8712\tNAD83 / Arkansas North (ftUS) + NAVD88 height (ftUS)\t2169\tcompound\t\t\t\t\t3433\t6360");
        epsg.add("8713\tNAD83 / Arkansas South (ftUS) + NAVD88 height (ftUS)\t2170\tcompound\t\t\t\t\t3434\t6360");
        epsg.add("8714\tNAD83 / California zone 1 (ftUS) + NAVD88 height (ftUS)\t2175\tcompound\t\t\t\t\t2225\t6360");
        epsg.add("8715\tNAD83 / California zone 2 (ftUS) + NAVD88 height (ftUS)\t2176\tcompound\t\t\t\t\t2226\t6360");
        epsg.add("8716\tNAD83 / California zone 3 (ftUS) + NAVD88 height (ftUS)\t2177\tcompound\t\t\t\t\t2227\t6360");
        epsg.add("8717\tNAD83 / California zone 4 (ftUS) + NAVD88 height (ftUS)\t2178\tcompound\t\t\t\t\t2228\t6360");
        epsg.add("8718\tNAD83 / California zone 5 (ftUS) + NAVD88 height (ftUS)\t2182\tcompound\t\t\t\t\t2229\t6360");
        epsg.add("8719\tNAD83 / California zone 6 (ftUS) + NAVD88 height (ftUS)\t2180\tcompound\t\t\t\t\t2230\t6360");
        epsg.add("8720\tNAD83 / Colorado North (ftUS) + NAVD88 height (ftUS)\t2184\tcompound\t\t\t\t\t2231\t6360");
        epsg.add("8721\tNAD83 / Colorado Central (ftUS) + NAVD88 height (ftUS)\t2183\tcompound\t\t\t\t\t2232\t6360");
        epsg.add("8722\tNAD83 / Colorado South (ftUS) + NAVD88 height (ftUS)\t2185\tcompound\t\t\t\t\t2233\t6360");
        epsg.add("8723\tNAD83 / Connecticut (ftUS) + NAVD88 height (ftUS)\t1377\tcompound\t\t\t\t\t2234\t6360");
        epsg.add("8724\tNAD83 / Delaware (ftUS) + NAVD88 height (ftUS)\t1378\tcompound\t\t\t\t\t2235\t6360");
        epsg.add("8725\tNAD83 / Florida North (ftUS) + NAVD88 height (ftUS)\t2187\tcompound\t\t\t\t\t2238\t6360");
        epsg.add("8726\tNAD83 / Florida East (ftUS) + NAVD88 height (ftUS)\t2186\tcompound\t\t\t\t\t2236\t6360");
        epsg.add("8727\tNAD83 / Florida West (ftUS) + NAVD88 height (ftUS)\t2188\tcompound\t\t\t\t\t2237\t6360");
        epsg.add("8728\tNAD83 / Georgia East (ftUS) + NAVD88 height (ftUS)\t2189\tcompound\t\t\t\t\t2239\t6360");
        epsg.add("8729\tNAD83 / Georgia West (ftUS) + NAVD88 height (ftUS)\t2190\tcompound\t\t\t\t\t2240\t6360");
        epsg.add("8730\tNAD83 / Idaho East (ftUS) + NAVD88 height (ftUS)\t2192\tcompound\t\t\t\t\t2241\t6360");
        epsg.add("8731\tNAD83 / Idaho Central (ftUS) + NAVD88 height (ftUS)\t2191\tcompound\t\t\t\t\t2242\t6360");
        epsg.add("8732\tNAD83 / Idaho West (ftUS) + NAVD88 height (ftUS)\t2193\tcompound\t\t\t\t\t2243\t6360");
        epsg.add("8733\tNAD83 / Illinois East (ftUS) + NAVD88 height (ftUS)\t2194\tcompound\t\t\t\t\t3435\t6360");
        epsg.add("8734\tNAD83 / Illinois West (ftUS) + NAVD88 height (ftUS)\t2195\tcompound\t\t\t\t\t3436\t6360");
        epsg.add("8735\tNAD83 / Indiana East (ftUS) + NAVD88 height (ftUS)\t2196\tcompound\t\t\t\t\t2965\t6360");
        epsg.add("8736\tNAD83 / Indiana West (ftUS) + NAVD88 height (ftUS)\t2197\tcompound\t\t\t\t\t2966\t6360");
        epsg.add("8737\tNAD83 / Iowa North (ftUS) + NAVD88 height (ftUS)\t2198\tcompound\t\t\t\t\t3417\t6360");
        epsg.add("8738\tNAD83 / Iowa South (ftUS) + NAVD88 height (ftUS)\t2199\tcompound\t\t\t\t\t3418\t6360");
        epsg.add("8739\tNAD83 / Kansas North (ftUS) + NAVD88 height (ftUS)\t2200\tcompound\t\t\t\t\t3419\t6360");
        epsg.add("8740\tNAD83 / Kansas South (ftUS) + NAVD88 height (ftUS)\t2201\tcompound\t\t\t\t\t3420\t6360");
        epsg.add("8741\tNAD83 / Kentucky North (ftUS) + NAVD88 height (ftUS)\t2202\tcompound\t\t\t\t\t2246\t6360");
        epsg.add("8742\tNAD83 / Kentucky South (ftUS) + NAVD88 height (ftUS)\t2203\tcompound\t\t\t\t\t2247\t6360");
        epsg.add("8743\tNAD83 / Louisiana North (ftUS) + NAVD88 height (ftUS)\t2204\tcompound\t\t\t\t\t3451\t6360");
        epsg.add("8744\tNAD83 / Louisiana South (ftUS) + NAVD88 height (ftUS)\t2529\tcompound\t\t\t\t\t3452\t6360");
        epsg.add("8745\tNAD83 / Maine East (ftUS) + NAVD88 height (ftUS)\t2206\tcompound\t\t\t\t\t26847\t6360");
        epsg.add("8746\tNAD83 / Maine West (ftUS) + NAVD88 height (ftUS)\t2207\tcompound\t\t\t\t\t26848\t6360");
        epsg.add("8747\tNAD83 / Maryland (ftUS) + NAVD88 height (ftUS)\t1389\tcompound\t\t\t\t\t2248\t6360");
        epsg.add("8748\tNAD83 / Massachusetts Mainland (ftUS) + NAVD88 height (ftUS)\t2209\tcompound\t\t\t\t\t2249\t6360");
        epsg.add("8749\tNAD83 / Massachusetts Island (ftUS) + NAVD88 height (ftUS)\t2208\tcompound\t\t\t\t\t2250\t6360");
        epsg.add("8750\tNAD83 / Minnesota North (ftUS) + NAVD88 height (ftUS)\t2214\tcompound\t\t\t\t\t26849\t6360");
        epsg.add("8751\tNAD83 / Minnesota Central (ftUS) + NAVD88 height (ftUS)\t2213\tcompound\t\t\t\t\t26850\t6360");
        epsg.add("8752\tNAD83 / Minnesota South (ftUS) + NAVD88 height (ftUS)\t2215\tcompound\t\t\t\t\t26851\t6360");
        epsg.add("8753\tNAD83 / Mississippi East (ftUS) + NAVD88 height (ftUS)\t2216\tcompound\t\t\t\t\t2254\t6360");
        epsg.add("8754\tNAD83 / Mississippi West (ftUS) + NAVD88 height (ftUS)\t2217\tcompound\t\t\t\t\t2255\t6360");
        epsg.add("8755\tNAD83 / Nebraska (ftUS) + NAVD88 height (ftUS)\t1396\tcompound\t\t\t\t\t26852\t6360");
        epsg.add("8756\tNAD83 / Nevada East (ftUS) + NAVD88 height (ftUS)\t2224\tcompound\t\t\t\t\t3421\t6360");
        epsg.add("8757\tNAD83 / Nevada Central (ftUS) + NAVD88 height (ftUS)\t2223\tcompound\t\t\t\t\t3422\t6360");
        epsg.add("8758\tNAD83 / Nevada West (ftUS) + NAVD88 height (ftUS)\t2225\tcompound\t\t\t\t\t3423\t6360");
        epsg.add("8759\tNAD83 / New Hampshire (ftUS) + NAVD88 height (ftUS)\t1398\tcompound\t\t\t\t\t3437\t6360");
        epsg.add("8760\tNAD83 / New Jersey (ftUS) + NAVD88 height (ftUS)\t1399\tcompound\t\t\t\t\t3424\t6360");
        epsg.add("8761\tNAD83 / New Mexico East (ftUS) + NAVD88 height (ftUS)\t2228\tcompound\t\t\t\t\t2257\t6360");
        epsg.add("8762\tNAD83 / New Mexico Central (ftUS) + NAVD88 height (ftUS)\t2231\tcompound\t\t\t\t\t2258\t6360");
        epsg.add("8763\tNAD83 / New Mexico West (ftUS) + NAVD88 height (ftUS)\t2232\tcompound\t\t\t\t\t2259\t6360");
        epsg.add("8764\tNAD83 / New York East (ftUS) + NAVD88 height (ftUS)\t2234\tcompound\t\t\t\t\t2260\t6360");
        epsg.add("8765\tNAD83 / New York Central (ftUS) + NAVD88 height (ftUS)\t2233\tcompound\t\t\t\t\t2261\t6360");
        epsg.add("8766\tNAD83 / New York West (ftUS) + NAVD88 height (ftUS)\t2236\tcompound\t\t\t\t\t2262\t6360");
        epsg.add("8767\tNAD83 / New York Long Island (ftUS) + NAVD88 height (ftUS)\t2235\tcompound\t\t\t\t\t2263\t6360");
        epsg.add("8768\tNAD83 / North Carolina (ftUS) + NAVD88 height (ftUS)\t1402\tcompound\t\t\t\t\t2264\t6360");
        epsg.add("8769\tNAD83 / Ohio North (ftUS) + NAVD88 height (ftUS)\t2239\tcompound\t\t\t\t\t3734\t6360");
        epsg.add("8770\tNAD83 / Ohio South (ftUS) + NAVD88 height (ftUS)\t2240\tcompound\t\t\t\t\t3735\t6360");
        epsg.add("8771\tNAD83 / Oklahoma North (ftUS) + NAVD88 height (ftUS)\t2241\tcompound\t\t\t\t\t2267\t6360");
        epsg.add("8772\tNAD83 / Oklahoma South (ftUS) + NAVD88 height (ftUS)\t2242\tcompound\t\t\t\t\t2268\t6360");
        epsg.add("8773\tNAD83 / Pennsylvania North (ftUS) + NAVD88 height (ftUS)\t2245\tcompound\t\t\t\t\t2271\t6360");
        epsg.add("8774\tNAD83 / Pennsylvania South (ftUS) + NAVD88 height (ftUS)\t2246\tcompound\t\t\t\t\t2272\t6360");
        epsg.add("8775\tNAD83 / Rhode Island (ftUS) + NAVD88 height (ftUS)\t1408\tcompound\t\t\t\t\t3438\t6360");
        epsg.add("8776\tNAD83 / South Dakota North (ftUS) + NAVD88 height (ftUS)\t2249\tcompound\t\t\t\t\t4457\t6360");
        epsg.add("8777\tNAD83 / South Dakota South (ftUS) + NAVD88 height (ftUS)\t2250\tcompound\t\t\t\t\t3455\t6360");
        epsg.add("8778\tNAD83 / Tennessee (ftUS) + NAVD88 height (ftUS)\t1411\tcompound\t\t\t\t\t2274\t6360");
        epsg.add("8779\tNAD83 / Texas North (ftUS) + NAVD88 height (ftUS)\t2253\tcompound\t\t\t\t\t2275\t6360");
        epsg.add("8780\tNAD83 / Texas North Central (ftUS) + NAVD88 height (ftUS)\t2254\tcompound\t\t\t\t\t2276\t6360");
        epsg.add("8781\tNAD83 / Texas Central (ftUS) + NAVD88 height (ftUS)\t2252\tcompound\t\t\t\t\t2277\t6360");
        epsg.add("8782\tNAD83 / Texas South Central (ftUS) + NAVD88 height (ftUS)\t2527\tcompound\t\t\t\t\t2278\t6360");
        epsg.add("8783\tNAD83 / Texas South (ftUS) + NAVD88 height (ftUS)\t2528\tcompound\t\t\t\t\t2279\t6360");
        epsg.add("8784\tNAD83 / Utah North (ftUS) + NAVD88 height (ftUS)\t2258\tcompound\t\t\t\t\t3560\t6360");
        epsg.add("8785\tNAD83 / Utah Central (ftUS) + NAVD88 height (ftUS)\t2257\tcompound\t\t\t\t\t3566\t6360");
        epsg.add("8786\tNAD83 / Utah South (ftUS) + NAVD88 height (ftUS)\t2259\tcompound\t\t\t\t\t3567\t6360");
        epsg.add("8787\tNAD83 / Vermont (ftUS) + NAVD88 height (ftUS)\t1414\tcompound\t\t\t\t\t5646\t6360");
        epsg.add("8788\tNAD83 / Virginia North (ftUS) + NAVD88 height (ftUS)\t2260\tcompound\t\t\t\t\t2283\t6360");
        epsg.add("8789\tNAD83 / Virginia South (ftUS) + NAVD88 height (ftUS)\t2261\tcompound\t\t\t\t\t2284\t6360");
        epsg.add("8790\tNAD83 / Washington North (ftUS) + NAVD88 height (ftUS)\t2273\tcompound\t\t\t\t\t2285\t6360");
        epsg.add("8791\tNAD83 / Washington South (ftUS) + NAVD88 height (ftUS)\t2274\tcompound\t\t\t\t\t2286\t6360");
        epsg.add("8792\tNAD83 / West Virginia North (ftUS) + NAVD88 height (ftUS)\t2264\tcompound\t\t\t\t\t26853\t6360");
        epsg.add("8793\tNAD83 / West Virginia South (ftUS) + NAVD88 height (ftUS)\t2265\tcompound\t\t\t\t\t26854\t6360");
        epsg.add("8794\tNAD83 / Wisconsin North (ftUS) + NAVD88 height (ftUS)\t2267\tcompound\t\t\t\t\t2287\t6360");
        epsg.add("8795\tNAD83 / Wisconsin Central (ftUS) + NAVD88 height (ftUS)\t2266\tcompound\t\t\t\t\t2288\t6360");
        epsg.add("8796\tNAD83 / Wisconsin South (ftUS) + NAVD88 height (ftUS)\t2268\tcompound\t\t\t\t\t2289\t6360");
        epsg.add("8797\tNAD83 / Wyoming East (ftUS) + NAVD88 height (ftUS)\t2269\tcompound\t\t\t\t\t3736\t6360");
        epsg.add("8798\tNAD83 / Wyoming East Central (ftUS) + NAVD88 height (ftUS)\t2270\tcompound\t\t\t\t\t3737\t6360");
        epsg.add("8799\tNAD83 / Wyoming West Central (ftUS) + NAVD88 height (ftUS)\t2272\tcompound\t\t\t\t\t3738\t6360");
        epsg.add("8800\tNAD83 / Wyoming West (ftUS) + NAVD88 height (ftUS)\t2271\tcompound\t\t\t\t\t3739\t6360");
        // In this run the ninth field does follow the zone (26929 to 26940 for Alaska-named zones
        // 1 to 10 after the two Alabama rows), and the tenth is always 5703.
        epsg.add("8801\tNAD83 / Alabama East + NAVD88 height\t2154\tcompound\t\t\t\t\t26929\t5703");
        epsg.add("8802\tNAD83 / Alabama West + NAVD88 height\t2155\tcompound\t\t\t\t\t26930\t5703");
        epsg.add("8803\tNAD83 / Alaska zone 1 + NAVD88 height\t2156\tcompound\t\t\t\t\t26931\t5703");
        epsg.add("8804\tNAD83 / Alaska zone 2 + NAVD88 height\t2158\tcompound\t\t\t\t\t26932\t5703");
        epsg.add("8805\tNAD83 / Alaska zone 3 + NAVD88 height\t2159\tcompound\t\t\t\t\t26933\t5703");
        epsg.add("8806\tNAD83 / Alaska zone 4 + NAVD88 height\t2160\tcompound\t\t\t\t\t26934\t5703");
        epsg.add("8807\tNAD83 / Alaska zone 5 + NAVD88 height\t2161\tcompound\t\t\t\t\t26935\t5703");
        epsg.add("8808\tNAD83 / Alaska zone 6 + NAVD88 height\t2162\tcompound\t\t\t\t\t26936\t5703");
        epsg.add("8809\tNAD83 / Alaska zone 7 + NAVD88 height\t2163\tcompound\t\t\t\t\t26937\t5703");
        epsg.add("8810\tNAD83 / Alaska zone 8 + NAVD88 height\t2164\tcompound\t\t\t\t\t26938\t5703");
        epsg.add("8811\tNAD83 / Alaska zone 9 + NAVD88 height\t2165\tcompound\t\t\t\t\t26939\t5703");
        epsg.add("8812\tNAD83 / Alaska zone 10 + NAVD88 height\t2157\tcompound\t\t\t\t\t26940\t5703");
        epsg.add("8813\tNAD83 / Missouri East + NAVD88 height\t2219\tcompound\t\t\t\t\t26996\t5703");
        epsg.add("8814\tNAD83 / Missouri Central + NAVD88 height\t2218\tcompound\t\t\t\t\t26997\t5703");
        epsg.add("8815\tNAD83 / Missouri West + NAVD88 height\t2220\tcompound\t\t\t\t\t26998\t5703");
        // MTRF-2000 family. The five projected rows 8836 to 8840 all point to 8818 through the
        // seventh field and share 4400 in the fifth field.
        epsg.add("8816\tMTRF-2000\t1206\tgeocentric\t6500\t1218\t\t\t\t");
        epsg.add("8817\tMTRF-2000\t1206\tgeographic 3D\t6423\t1218\t8816\t15592\t\t");
        epsg.add("8818\tMTRF-2000\t1206\tgeographic 2D\t6422\t1218\t8816\t15593\t\t");
        // These two compound rows share third field 4393 and name pairs of other rows: 8377 and
        // 8378 for 8820, and 8896 and 8897 for 8821.
        epsg.add("8820\tEPSG example wellbore local cubic CRS - true north\t4393\tcompound\t\t\t\t\t8377\t8378");
        epsg.add("8821\tEPSG example wellbore local cubic CRS - grid north (ft)\t4393\tcompound\t\t\t\t\t8896\t8897");
        epsg.add("8826\tNAD83 / Idaho Transverse Mercator\t1381\tprojected\t4499\t\t4269\t8825\t\t");
        epsg.add("8836\tMTRF-2000 / UTM zone 36N\t4524\tprojected\t4400\t\t8818\t16036\t\t");
        epsg.add("8837\tMTRF-2000 / UTM zone 37N\t4526\tprojected\t4400\t\t8818\t16037\t\t");
        epsg.add("8838\tMTRF-2000 / UTM zone 38N\t4527\tprojected\t4400\t\t8818\t16038\t\t");
        epsg.add("8839\tMTRF-2000 / UTM zone 39N\t4528\tprojected\t4400\t\t8818\t16039\t\t");
        epsg.add("8840\tMTRF-2000 / UTM zone 40N\t3106\tprojected\t4400\t\t8818\t16040\t\t");
        epsg.add("8841\tMVGC height\t3303\tvertical\t6499\t1219\t\t\t\t");
        epsg.add("8860\tNAD83(FBN)\t4515\tgeographic 2D\t6422\t1211\t8542\t15593\t\t");
        epsg.add("8888\tWGS 84 (Transit)\t1262\tgeographic 2D\t6422\t1166\t7816\t15593\t\t");
        epsg.add("8898\tRGWF96\t1255\tgeocentric\t6500\t1223\t\t\t\t");
        epsg.add("8899\tRGWF96\t1255\tgeographic 3D\t6423\t1223\t8898\t15592\t\t");
        epsg.add("8900\tRGWF96\t1255\tgeographic 2D\t6422\t1223\t8899\t15593\t\t");
        epsg.add("8903\tRGWF96 / UTM zone 1S\t1255\tprojected\t4400\t\t8900\t16101\t\t");
        epsg.add("8904\tTWVD 2001 height\t3982\tvertical\t6499\t1224\t\t\t\t");
        // CR-SIRGAS builds up from a chain (8905, 8906, 8907) to projected rows pointing to 8907.
        // The compound row 8912 then names the projected row 8908 and the vertical row 8911, both
        // added just before it.
        epsg.add("8905\tCR-SIRGAS\t1074\tgeocentric\t6500\t1225\t\t\t\t");
        epsg.add("8906\tCR-SIRGAS\t1074\tgeographic 3D\t6423\t1225\t8905\t15592\t\t");
        epsg.add("8907\tCR-SIRGAS\t1074\tgeographic 2D\t6422\t1225\t8906\t15593\t\t");
        epsg.add("8908\tCR-SIRGAS / CRTM05\t3232\tprojected\t4400\t\t8907\t5366\t\t");
        epsg.add("8909\tCR-SIRGAS / UTM zone 16N\t4532\tprojected\t4400\t\t8907\t16016\t\t");
        epsg.add("8910\tCR-SIRGAS / UTM zone 17N\t4531\tprojected\t4400\t\t8907\t16017\t\t");
        epsg.add("8911\tDACR52 height\t3232\tvertical\t6499\t1226\t\t\t\t");
        epsg.add("8912\tCR-SIRGAS / CRTM05 + DACR52 height\t3232\tcompound\t\t\t\t\t8908\t8911");
        // The SIRGAS-CON geocentric and 3D rows come in pairs from 8915 to 8946, all with third
        // field 4530. Their 2D rows are the run from 8972 to 8987, each pointing back to a 3D row:
        // 8972 points to 8916.
        epsg.add("8915\tSIRGAS-CON DGF00P01\t4530\tgeocentric\t6500\t1227\t\t\t\t");
        epsg.add("8916\tSIRGAS-CON DGF00P01\t4530\tgeographic 3D\t6423\t1227\t8915\t15592\t\t");
        epsg.add("8917\tSIRGAS-CON DGF01P01\t4530\tgeocentric\t6500\t1228\t\t\t\t");
        epsg.add("8918\tSIRGAS-CON DGF01P01\t4530\tgeographic 3D\t6423\t1228\t8917\t15592\t\t");
        epsg.add("8919\tSIRGAS-CON DGF01P02\t4530\tgeocentric\t6500\t1229\t\t\t\t");
        epsg.add("8920\tSIRGAS-CON DGF01P02\t4530\tgeographic 3D\t6423\t1229\t8919\t15592\t\t");
        epsg.add("8921\tSIRGAS-CON DGF02P01\t4530\tgeocentric\t6500\t1230\t\t\t\t");
        epsg.add("8922\tSIRGAS-CON DGF02P01\t4530\tgeographic 3D\t6423\t1230\t8921\t15592\t\t");
        epsg.add("8923\tSIRGAS-CON DGF04P01\t4530\tgeocentric\t6500\t1231\t\t\t\t");
        epsg.add("8924\tSIRGAS-CON DGF04P01\t4530\tgeographic 3D\t6423\t1231\t8923\t15592\t\t");
        epsg.add("8925\tSIRGAS-CON DGF05P01\t4530\tgeocentric\t6500\t1232\t\t\t\t");
        epsg.add("8926\tSIRGAS-CON DGF05P01\t4530\tgeographic 3D\t6423\t1232\t8925\t15592\t\t");
        epsg.add("8927\tSIRGAS-CON DGF06P01\t4530\tgeocentric\t6500\t1233\t\t\t\t");
        epsg.add("8928\tSIRGAS-CON DGF06P01\t4530\tgeographic 3D\t6423\t1233\t8927\t15592\t\t");
        epsg.add("8929\tSIRGAS-CON DGF07P01\t4530\tgeocentric\t6500\t1234\t\t\t\t");
        epsg.add("8930\tSIRGAS-CON DGF07P01\t4530\tgeographic 3D\t6423\t1234\t8929\t15592\t\t");
        epsg.add("8931\tSIRGAS-CON DGF08P01\t4530\tgeocentric\t6500\t1235\t\t\t\t");
        epsg.add("8932\tSIRGAS-CON DGF08P01\t4530\tgeographic 3D\t6423\t1235\t8931\t15592\t\t");
        epsg.add("8933\tSIRGAS-CON SIR09P01\t4530\tgeocentric\t6500\t1236\t\t\t\t");
        epsg.add("8934\tSIRGAS-CON SIR09P01\t4530\tgeographic 3D\t6423\t1236\t8933\t15592\t\t");
        epsg.add("8935\tSIRGAS-CON SIR10P01\t4530\tgeocentric\t6500\t1237\t\t\t\t");
        epsg.add("8936\tSIRGAS-CON SIR10P01\t4530\tgeographic 3D\t6423\t1237\t8935\t15592\t\t");
        epsg.add("8937\tSIRGAS-CON SIR11P01\t4530\tgeocentric\t6500\t1238\t\t\t\t");
        epsg.add("8938\tSIRGAS-CON SIR11P01\t4530\tgeographic 3D\t6423\t1238\t8937\t15592\t\t");
        epsg.add("8939\tSIRGAS-CON SIR13P01\t4530\tgeocentric\t6500\t1239\t\t\t\t");
        epsg.add("8940\tSIRGAS-CON SIR13P01\t4530\tgeographic 3D\t6423\t1239\t8939\t15592\t\t");
        epsg.add("8941\tSIRGAS-CON SIR14P01\t4530\tgeocentric\t6500\t1240\t\t\t\t");
        epsg.add("8942\tSIRGAS-CON SIR14P01\t4530\tgeographic 3D\t6423\t1240\t8941\t15592\t\t");
        epsg.add("8943\tSIRGAS-CON SIR15P01\t4530\tgeocentric\t6500\t1241\t\t\t\t");
        epsg.add("8944\tSIRGAS-CON SIR15P01\t4530\tgeographic 3D\t6423\t1241\t8943\t15592\t\t");
        epsg.add("8945\tSIRGAS-CON SIR17P01\t4530\tgeocentric\t6500\t1242\t\t\t\t");
        epsg.add("8946\tSIRGAS-CON SIR17P01\t4530\tgeographic 3D\t6423\t1242\t8945\t15592\t\t");
        // The SIRGAS-Chile 2010, 2013 and 2016 projected rows repeat the same third and eighth
        // fields per zone (3829 and 16118 for 18S, 3811 and 16119 for 19S). Only the code, the
        // name and the seventh field tell them apart.
        epsg.add("8947\tSIRGAS-Chile 2010\t1066\tgeocentric\t6500\t1243\t\t\t\t");
        epsg.add("8948\tSIRGAS-Chile 2010\t1066\tgeographic 3D\t6423\t1243\t8947\t15592\t\t");
        epsg.add("8949\tSIRGAS-Chile 2010\t1066\tgeographic 2D\t6422\t1243\t8948\t15593\t\t");
        epsg.add("8950\tSIRGAS-Chile 2010 / UTM zone 18S\t3829\tprojected\t4400\t\t8949\t16118\t\t");
        epsg.add("8951\tSIRGAS-Chile 2010 / UTM zone 19S\t3811\tprojected\t4400\t\t8949\t16119\t\t");
        epsg.add("8972\tSIRGAS-CON DGF00P01\t4530\tgeographic 2D\t6422\t1227\t8916\t15593\t\t");
        epsg.add("8973\tSIRGAS-CON DGF01P01\t4530\tgeographic 2D\t6422\t1228\t8918\t15593\t\t");
        epsg.add("8974\tSIRGAS-CON DGF01P02\t4530\tgeographic 2D\t6422\t1229\t8918\t15593\t\t");
        epsg.add("8975\tSIRGAS-CON DGF02P01\t4530\tgeographic 2D\t6422\t1230\t8922\t15593\t\t");
        epsg.add("8976\tSIRGAS-CON DGF04P01\t4530\tgeographic 2D\t6422\t1231\t8924\t15593\t\t");
        epsg.add("8977\tSIRGAS-CON DGF05P01\t4530\tgeographic 2D\t6422\t1232\t8926\t15593\t\t");
        epsg.add("8978\tSIRGAS-CON DGF06P01\t4530\tgeographic 2D\t6422\t1233\t8928\t15593\t\t");
        epsg.add("8979\tSIRGAS-CON DGF07P01\t4530\tgeographic 2D\t6422\t1234\t8930\t15593\t\t");
        epsg.add("8980\tSIRGAS-CON DGF08P01\t4530\tgeographic 2D\t6422\t1235\t8932\t15593\t\t");
        epsg.add("8981\tSIRGAS-CON SIR09P01\t4530\tgeographic 2D\t6422\t1236\t8934\t15593\t\t");
        epsg.add("8982\tSIRGAS-CON SIR10P01\t4530\tgeographic 2D\t6422\t1237\t8936\t15593\t\t");
        epsg.add("8983\tSIRGAS-CON SIR11P01\t4530\tgeographic 2D\t6422\t1238\t8938\t15593\t\t");
        epsg.add("8984\tSIRGAS-CON SIR13P01\t4530\tgeographic 2D\t6422\t1239\t8940\t15593\t\t");
        epsg.add("8985\tSIRGAS-CON SIR14P01\t4530\tgeographic 2D\t6422\t1240\t8942\t15593\t\t");
        epsg.add("8986\tSIRGAS-CON SIR15P01\t4530\tgeographic 2D\t6422\t1241\t8944\t15593\t\t");
        epsg.add("8987\tSIRGAS-CON SIR17P01\t4530\tgeographic 2D\t6422\t1242\t8946\t15593\t\t");
        // The ITRF 2D rows point to consecutive codes (7900 to 7912), but their sixth fields are
        // not consecutive: 6647 to 6656, then 6896, 1061 and 1165. 1061 also appears as the third
        // field of the NAD83(CSRS) rows. A number's meaning depends on its field, never on its
        // value.
        epsg.add("8988\tITRF88\t1262\tgeographic 2D\t6422\t6647\t7900\t15593\t\t");
        epsg.add("8989\tITRF89\t1262\tgeographic 2D\t6422\t6648\t7901\t15593\t\t");
        epsg.add("8990\tITRF90\t1262\tgeographic 2D\t6422\t6649\t7902\t15593\t\t");
        epsg.add("8991\tITRF91\t1262\tgeographic 2D\t6422\t6650\t7903\t15593\t\t");
        epsg.add("8992\tITRF92\t1262\tgeographic 2D\t6422\t6651\t7904\t15593\t\t");
        epsg.add("8993\tITRF93\t1262\tgeographic 2D\t6422\t6652\t7905\t15593\t\t");
        epsg.add("8994\tITRF94\t1262\tgeographic 2D\t6422\t6653\t7906\t15593\t\t");
        epsg.add("8995\tITRF96\t1262\tgeographic 2D\t6422\t6654\t7907\t15593\t\t");
        epsg.add("8996\tITRF97\t1262\tgeographic 2D\t6422\t6655\t7908\t15593\t\t");
        epsg.add("8997\tITRF2000\t1262\tgeographic 2D\t6422\t6656\t7909\t15593\t\t");
        epsg.add("8998\tITRF2005\t1262\tgeographic 2D\t6422\t6896\t7910\t15593\t\t");
        epsg.add("8999\tITRF2008\t1262\tgeographic 2D\t6422\t1061\t7911\t15593\t\t");
        epsg.add("9000\tITRF2014\t1262\tgeographic 2D\t6422\t1165\t7912\t15593\t\t");
        // Most IGS families here are full three-row chains. 9013 points to 6934 and 9018 points to
        // 8227, the IGS14 geocentric row added earlier, rather than to the code just before them.
        epsg.add("9001\tIGS97\t1262\tgeocentric\t6500\t1244\t\t\t\t");
        epsg.add("9002\tIGS97\t1262\tgeographic 3D\t6423\t1244\t9001\t15592\t\t");
        epsg.add("9003\tIGS97\t1262\tgeographic 2D\t6422\t1244\t9002\t15593\t\t");
        epsg.add("9004\tIGS00\t1262\tgeocentric\t6500\t1245\t\t\t\t");
        epsg.add("9005\tIGS00\t1262\tgeographic 3D\t6423\t1245\t9004\t15592\t\t");
        epsg.add("9006\tIGS00\t1262\tgeographic 2D\t6422\t1245\t9005\t15593\t\t");
        epsg.add("9007\tIGb00\t1262\tgeocentric\t6500\t1246\t\t\t\t");
        epsg.add("9008\tIGb00\t1262\tgeographic 3D\t6423\t1246\t9007\t15592\t\t");
        epsg.add("9009\tIGb00\t1262\tgeographic 2D\t6422\t1246\t9008\t15593\t\t");
        epsg.add("9010\tIGS05\t1262\tgeocentric\t6500\t1247\t\t\t\t");
        epsg.add("9011\tIGS05\t1262\tgeographic 3D\t6423\t1247\t9010\t15592\t\t");
        epsg.add("9012\tIGS05\t1262\tgeographic 2D\t6422\t1247\t9011\t15593\t\t");
        epsg.add("9013\tIGS08\t1262\tgeographic 3D\t6423\t1141\t6934\t15592\t\t");
        epsg.add("9014\tIGS08\t1262\tgeographic 2D\t6422\t1141\t9013\t15593\t\t");
        epsg.add("9015\tIGb08\t1262\tgeocentric\t6500\t1248\t\t\t\t");
        epsg.add("9016\tIGb08\t1262\tgeographic 3D\t6423\t1248\t9015\t15592\t\t");
        epsg.add("9017\tIGb08\t1262\tgeographic 2D\t6422\t1248\t9016\t15593\t\t");
        epsg.add("9018\tIGS14\t1262\tgeographic 3D\t6423\t1191\t8227\t15592\t\t");
        epsg.add("9019\tIGS14\t1262\tgeographic 2D\t6422\t1191\t9018\t15593\t\t");
        // The fifth field 4532 appears only on this row in the table.
        epsg.add("9040\tISN2016 / LCC Europe\t1120\tprojected\t4532\t\t8086\t19985\t\t");
        epsg.add("9053\tWGS 84 (G730)\t1262\tgeographic 2D\t6422\t1152\t7657\t15593\t\t");
        epsg.add("9054\tWGS 84 (G873)\t1262\tgeographic 2D\t6422\t1153\t7659\t15593\t\t");
        epsg.add("9055\tWGS 84 (G1150)\t1262\tgeographic 2D\t6422\t1154\t7661\t15593\t\t");
        epsg.add("9056\tWGS 84 (G1674)\t1262\tgeographic 2D\t6422\t1155\t7663\t15593\t\t");
        epsg.add("9057\tWGS 84 (G1762)\t1262\tgeographic 2D\t6422\t1156\t7665\t15592\t\t");
        // The ETRF 2D rows share third field 1298 and fifth field 6422. Their seventh fields step
        // by two (7915, 7917, ...) up to 7931, then jump to 8399 and 8403.
        epsg.add("9059\tETRF89\t1298\tgeographic 2D\t6422\t1178\t7915\t15593\t\t");
        epsg.add("9060\tETRF90\t1298\tgeographic 2D\t6422\t1179\t7917\t15593\t\t");
        epsg.add("9061\tETRF91\t1298\tgeographic 2D\t6422\t1180\t7919\t15593\t\t");
        epsg.add("9062\tETRF92\t1298\tgeographic 2D\t6422\t1181\t7921\t15593\t\t");
        epsg.add("9063\tETRF93\t1298\tgeographic 2D\t6422\t1182\t7923\t15593\t\t");
        epsg.add("9064\tETRF94\t1298\tgeographic 2D\t6422\t1183\t7925\t15593\t\t");
        epsg.add("9065\tETRF96\t1298\tgeographic 2D\t6422\t1184\t7927\t15593\t\t");
        epsg.add("9066\tETRF97\t1298\tgeographic 2D\t6422\t1185\t7929\t15592\t\t");
        epsg.add("9067\tETRF2000\t1298\tgeographic 2D\t6422\t1186\t7931\t15593\t\t");
        epsg.add("9068\tETRF2005\t1298\tgeographic 2D\t6422\t1204\t8399\t15593\t\t");
        epsg.add("9069\tETRF2014\t1298\tgeographic 2D\t6422\t1206\t8403\t15593\t\t");
        // Two NAD83 chains of three rows each: MARP00 (sixth field 1221) and PACP00 (sixth field
        // 1249).
        epsg.add("9070\tNAD83(MARP00)\t4167\tgeocentric\t6500\t1221\t\t\t\t");
        epsg.add("9071\tNAD83(MARP00)\t4167\tgeographic 3D\t6423\t1221\t9070\t15592\t\t");
        epsg.add("9072\tNAD83(MARP00)\t4167\tgeographic 2D\t6422\t1221\t9071\t15593\t\t");
        epsg.add("9073\tNAD83(PACP00)\t4162\tgeocentric\t6500\t1249\t\t\t\t");
        epsg.add("9074\tNAD83(PACP00)\t4162\tgeographic 3D\t6423\t1249\t9073\t15592\t\t");
        epsg.add("9075\tNAD83(PACP00)\t4162\tgeographic 2D\t6422\t1249\t9074\t15593\t\t");
        epsg.add("9130\tIGN 2008 LD height\t2893\tvertical\t6499\t1250\t\t\t\t");
        // A full chain followed by one projected row. 9141 points to the 2D row 9140 and uses
        // eighth field 18277.
        epsg.add("9138\tKOSOVAREF01\t4542\tgeocentric\t6500\t1251\t\t\t\t");
        epsg.add("9139\tKOSOVAREF01\t4542\tgeographic 3D\t6423\t1251\t9138\t15592\t\t");
        epsg.add("9140\tKOSOVAREF01\t4542\tgeographic 2D\t6422\t1251\t9139\t15593\t\t");
        epsg.add("9141\tKOSOVAREF01 / Balkans zone 7\t4542\tprojected\t4400\t\t9140\t18277\t\t");
        epsg.add("9146\tSIRGAS-Chile 2013\t1066\tgeocentric\t6500\t1252\t\t\t\t");
        epsg.add("9147\tSIRGAS-Chile 2013\t1066\tgeographic 3D\t6423\t1252\t9146\t15592\t\t");
        epsg.add("9148\tSIRGAS-Chile 2013\t1066\tgeographic 2D\t6422\t1252\t9147\t15593\t\t");
        epsg.add("9149\tSIRGAS-Chile 2013 / UTM zone 18S\t3829\tprojected\t4400\t\t9148\t16118\t\t");
        epsg.add("9150\tSIRGAS-Chile 2013 / UTM zone 19S\t3811\tprojected\t4400\t\t9148\t16119\t\t");
        epsg.add("9151\tSIRGAS-Chile 2016\t1066\tgeocentric\t6500\t1253\t\t\t\t");
        epsg.add("9152\tSIRGAS-Chile 2016\t1066\tgeographic 3D\t6423\t1253\t9151\t15592\t\t");
        epsg.add("9153\tSIRGAS-Chile 2016\t1066\tgeographic 2D\t6422\t1253\t9152\t15593\t\t");
        epsg.add("9154\tSIRGAS-Chile 2016 / UTM zone 18S\t3829\tprojected\t4400\t\t9153\t16118\t\t");
        epsg.add("9155\tSIRGAS-Chile 2016 / UTM zone 19S\t3811\tprojected\t4400\t\t9153\t16119\t\t");
        epsg.add("9156\tRSAO13 / UTM zone 32S\t4551\tprojected\t4400\t\t8699\t16132\t\t");
        epsg.add("9157\tRSAO13 / UTM zone 33S\t4555\tprojected\t4400\t\t8699\t16133\t\t");
        epsg.add("9158\tRSAO13 / UTM zone 34S\t4539\tprojected\t4400\t\t8699\t16134\t\t");
        epsg.add("9159\tRSAO13 / TM 12 SE\t1604\tprojected\t4400\t\t8699\t16612\t\t");
        // SIRGAS-Chile without a year is a separate chain (sixth field 1254) from the dated ones
        // above, even though the names share a prefix.
        epsg.add("9182\tSIRGAS-Chile\t1066\tgeocentric\t6500\t1254\t\t\t\t");
        epsg.add("9183\tSIRGAS-Chile\t1066\tgeographic 3D\t6423\t1254\t9182\t15592\t\t");
        epsg.add("9184\tSIRGAS-Chile\t1066\tgeographic 2D\t6422\t1254\t9183\t15593\t\t");
        // The VN-2000 rows all point to 4756. The eighth field starts at 9058 and then runs 9192
        // to 9204 in step with the codes 9206 to 9218.
        epsg.add("9205\tVN-2000 / TM-3 103-00\t4541\tprojected\t4400\t\t4756\t9058\t\t");
        epsg.add("9206\tVN-2000 / TM-3 104-00\t4538\tprojected\t4400\t\t4756\t9192\t\t");
        epsg.add("9207\tVN-2000 / TM-3 104-30\t4545\tprojected\t4400\t\t4756\t9193\t\t");
        epsg.add("9208\tVN-2000 / TM-3 104-45\t4546\tprojected\t4400\t\t4756\t9194\t\t");
        epsg.add("9209\tVN-2000 / TM-3 105-30\t4548\tprojected\t4400\t\t4756\t9195\t\t");
        epsg.add("9210\tVN-2000 / TM-3 105-45\t4549\tprojected\t4400\t\t4756\t9196\t\t");
        epsg.add("9211\tVN-2000 / TM-3 106-00\t4550\tprojected\t4400\t\t4756\t9197\t\t");
        epsg.add("9212\tVN-2000 / TM-3 106-15\t4552\tprojected\t4400\t\t4756\t9198\t\t");
        epsg.add("9213\tVN-2000 / TM-3 106-30\t4553\tprojected\t4400\t\t4756\t9199\t\t");
        epsg.add("9214\tVN-2000 / TM-3 107-00\t4554\tprojected\t4400\t\t4756\t9200\t\t");
        epsg.add("9215\tVN-2000 / TM-3 107-15\t4556\tprojected\t4400\t\t4756\t9201\t\t");
        epsg.add("9216\tVN-2000 / TM-3 107-30\t4557\tprojected\t4400\t\t4756\t9202\t\t");
        epsg.add("9217\tVN-2000 / TM-3 108-15\t4559\tprojected\t4400\t\t4756\t9203\t\t");
        epsg.add("9218\tVN-2000 / TM-3 108-30\t4560\tprojected\t4400\t\t4756\t9204\t\t");
        epsg.add("9245\tCGVD2013(CGG2013a) height\t1061\tvertical\t6499\t1256\t\t\t\t");
        // The Argentina zone rows use fifth field 4530. Each zone keeps one eighth field (18031
        // for zone 1, 18032 for zone 2) across the Tapi Aike, MMN, MMS, Pampa del Castillo, POSGAR
        // and Campo Inchauspe rows.
        epsg.add("9248\tTapi Aike\t4569\tgeographic 2D\t6422\t1257\t\t\t\t");
        epsg.add("9249\tTapi Aike / Argentina 1\t4570\tprojected\t4530\t\t9248\t18031\t\t");
        epsg.add("9250\tTapi Aike / Argentina 2\t4571\tprojected\t4530\t\t9248\t18032\t\t");
        epsg.add("9251\tMMN\t2357\tgeographic 2D\t6422\t1258\t\t\t\t");
        epsg.add("9252\tMMN / Argentina 2\t2357\tprojected\t4530\t\t9251\t18032\t\t");
        epsg.add("9253\tMMS\t2357\tgeographic 2D\t6422\t1259\t\t\t\t");
        epsg.add("9254\tMMS / Argentina 2\t2357\tprojected\t4530\t\t9253\t18032\t\t");
        epsg.add("9255\tSRVN16 height\t4573\tvertical\t6499\t1260\t\t\t\t");
        epsg.add("9265\tPOSGAR 2007 / UTM zone 19S\t2596\tprojected\t4400\t\t5340\t16119\t\t");
        // MGI has a geocentric and a 3D row here (sixth field 6312). The Austria projected rows
        // point instead to 4312 through the seventh field.
        epsg.add("9266\tMGI\t1037\tgeocentric\t6500\t6312\t\t\t\t");
        epsg.add("9267\tMGI\t1037\tgeographic 3D\t6423\t6312\t9266\t15592\t\t");
        epsg.add("9271\tMGI / Austria West\t1706\tprojected\t4530\t\t4312\t9268\t\t");
        epsg.add("9272\tMGI / Austria Central\t1707\tprojected\t4530\t\t4312\t9269\t\t");
        epsg.add("9273\tMGI / Austria East\t1708\tprojected\t4530\t\t4312\t9270\t\t");
        epsg.add("9274\tEVRF2000 Austria height\t1037\tvertical\t6499\t1261\t\t\t\t");
        epsg.add("9279\tSA LLD height\t3309\tvertical\t6499\t1262\t\t\t\t");
        epsg.add("9284\tPampa del Castillo / Argentina 1\t4564\tprojected\t4530\t\t4161\t18031\t\t");
        epsg.add("9285\tPampa del Castillo / Argentina 3\t4565\tprojected\t4530\t\t4161\t18033\t\t");
        epsg.add("9331\tKSA-GRF17\t1206\tgeocentric\t6500\t1268\t\t\t\t");
        epsg.add("9332\tKSA-GRF17\t1206\tgeographic 3D\t6423\t1268\t9331\t15592\t\t");
        epsg.add("9333\tKSA-GRF17\t1206\tgeographic 2D\t6422\t1268\t9332\t15593\t\t");
        epsg.add("9335\tKSA-VRF14 height\t3303\tvertical\t6499\t1269\t\t\t\t");
        // Codes jump from 9335 to 20004, and ascending order still holds. In this block code,
        // eighth and third fields all follow the zone: zone 4 gives 20004, 16204 and 1763, and
        // zone 32 gives 20032, 16232 and 1791.
        epsg.add("20004\tPulkovo 1995 / Gauss-Kruger zone 4\t1763\tprojected\t4530\t\t4200\t16204\t\t");
        epsg.add("20005\tPulkovo 1995 / Gauss-Kruger zone 5\t1764\tprojected\t4530\t\t4200\t16205\t\t");
        epsg.add("20006\tPulkovo 1995 / Gauss-Kruger zone 6\t1765\tprojected\t4530\t\t4200\t16206\t\t");
        epsg.add("20007\tPulkovo 1995 / Gauss-Kruger zone 7\t1766\tprojected\t4530\t\t4200\t16207\t\t");
        epsg.add("20008\tPulkovo 1995 / Gauss-Kruger zone 8\t1767\tprojected\t4530\t\t4200\t16208\t\t");
        epsg.add("20009\tPulkovo 1995 / Gauss-Kruger zone 9\t1768\tprojected\t4530\t\t4200\t16209\t\t");
        epsg.add("20010\tPulkovo 1995 / Gauss-Kruger zone 10\t1769\tprojected\t4530\t\t4200\t16210\t\t");
        epsg.add("20011\tPulkovo 1995 / Gauss-Kruger zone 11\t1770\tprojected\t4530\t\t4200\t16211\t\t");
        epsg.add("20012\tPulkovo 1995 / Gauss-Kruger zone 12\t1771\tprojected\t4530\t\t4200\t16212\t\t");
        epsg.add("20013\tPulkovo 1995 / Gauss-Kruger zone 13\t1772\tprojected\t4530\t\t4200\t16213\t\t");
        epsg.add("20014\tPulkovo 1995 / Gauss-Kruger zone 14\t1773\tprojected\t4530\t\t4200\t16214\t\t");
        epsg.add("20015\tPulkovo 1995 / Gauss-Kruger zone 15\t1774\tprojected\t4530\t\t4200\t16215\t\t");
        epsg.add("20016\tPulkovo 1995 / Gauss-Kruger zone 16\t1775\tprojected\t4530\t\t4200\t16216\t\t");
        epsg.add("20017\tPulkovo 1995 / Gauss-Kruger zone 17\t1776\tprojected\t4530\t\t4200\t16217\t\t");
        epsg.add("20018\tPulkovo 1995 / Gauss-Kruger zone 18\t1777\tprojected\t4530\t\t4200\t16218\t\t");
        epsg.add("20019\tPulkovo 1995 / Gauss-Kruger zone 19\t1778\tprojected\t4530\t\t4200\t16219\t\t");
        epsg.add("20020\tPulkovo 1995 / Gauss-Kruger zone 20\t1779\tprojected\t4530\t\t4200\t16220\t\t");
        epsg.add("20021\tPulkovo 1995 / Gauss-Kruger zone 21\t1780\tprojected\t4530\t\t4200\t16221\t\t");
        epsg.add("20022\tPulkovo 1995 / Gauss-Kruger zone 22\t1781\tprojected\t4530\t\t4200\t16222\t\t");
        epsg.add("20023\tPulkovo 1995 / Gauss-Kruger zone 23\t1782\tprojected\t4530\t\t4200\t16223\t\t");
        epsg.add("20024\tPulkovo 1995 / Gauss-Kruger zone 24\t1783\tprojected\t4530\t\t4200\t16224\t\t");
        epsg.add("20025\tPulkovo 1995 / Gauss-Kruger zone 25\t1784\tprojected\t4530\t\t4200\t16225\t\t");
        epsg.add("20026\tPulkovo 1995 / Gauss-Kruger zone 26\t1785\tprojected\t4530\t\t4200\t16226\t\t");
        epsg.add("20027\tPulkovo 1995 / Gauss-Kruger zone 27\t1786\tprojected\t4530\t\t4200\t16227\t\t");
        epsg.add("20028\tPulkovo 1995 / Gauss-Kruger zone 28\t1787\tprojected\t4530\t\t4200\t16228\t\t");
        epsg.add("20029\tPulkovo 1995 / Gauss-Kruger zone 29\t1788\tprojected\t4530\t\t4200\t16229\t\t");
        epsg.add("20030\tPulkovo 1995 / Gauss-Kruger zone 30\t1789\tprojected\t4530\t\t4200\t16230\t\t");
        epsg.add("20031\tPulkovo 1995 / Gauss-Kruger zone 31\t1790\tprojected\t4530\t\t4200\t16231\t\t");
        epsg.add("20032\tPulkovo 1995 / Gauss-Kruger zone 32\t1791\tprojected\t4530\t\t4200\t16232\t\t");
        epsg.add("20135\tAdindan / UTM zone 35N\t2827\tprojected\t4400\t\t4201\t16035\t\t");
        epsg.add("20136\tAdindan / UTM zone 36N\t2825\tprojected\t4400\t\t4201\t16036\t\t");
        epsg.add("20137\tAdindan / UTM zone 37N\t1552\tprojected\t4400\t\t4201\t16037\t\t");
        epsg.add("20138\tAdindan / UTM zone 38N\t1553\tprojected\t4400\t\t4201\t16038\t\t");
        // The AGD66 AMG rows use eighth field 17400 plus the zone (zone 49 gives 17449). The third
        // field is irregular: zone 56 has 2291.
        epsg.add("20249\tAGD66 / AMG zone 49\t1557\tprojected\t4400\t\t4202\t17449\t\t");
        epsg.add("20250\tAGD66 / AMG zone 50\t1558\tprojected\t4400\t\t4202\t17450\t\t");
        epsg.add("20251\tAGD66 / AMG zone 51\t1559\tprojected\t4400\t\t4202\t17451\t\t");
        epsg.add("20252\tAGD66 / AMG zone 52\t1560\tprojected\t4400\t\t4202\t17452\t\t");
        epsg.add("20253\tAGD66 / AMG zone 53\t1561\tprojected\t4400\t\t4202\t17453\t\t");
        epsg.add("20254\tAGD66 / AMG zone 54\t1567\tprojected\t4400\t\t4202\t17454\t\t");
        epsg.add("20255\tAGD66 / AMG zone 55\t1568\tprojected\t4400\t\t4202\t17455\t\t");
        epsg.add("20256\tAGD66 / AMG zone 56\t2291\tprojected\t4400\t\t4202\t17456\t\t");
        epsg.add("20257\tAGD66 / AMG zone 57\t1565\tprojected\t4400\t\t4202\t17457\t\t");
        epsg.add("20258\tAGD66 / AMG zone 58\t1566\tprojected\t4400\t\t4202\t17458\t\t");
        // Each AGD84 row shares the eighth field of the AGD66 row for the same zone and differs in
        // the seventh (4203 against 4202). Third fields match only for zones 49 to 51.
        epsg.add("20349\tAGD84 / AMG zone 49\t1557\tprojected\t4400\t\t4203\t17449\t\t");
        epsg.add("20350\tAGD84 / AMG zone 50\t1558\tprojected\t4400\t\t4203\t17450\t\t");
        epsg.add("20351\tAGD84 / AMG zone 51\t1559\tprojected\t4400\t\t4203\t17451\t\t");
        epsg.add("20352\tAGD84 / AMG zone 52\t3687\tprojected\t4400\t\t4203\t17452\t\t");
        epsg.add("20353\tAGD84 / AMG zone 53\t3688\tprojected\t4400\t\t4203\t17453\t\t");
        epsg.add("20354\tAGD84 / AMG zone 54\t3689\tprojected\t4400\t\t4203\t17454\t\t");
        epsg.add("20355\tAGD84 / AMG zone 55\t3690\tprojected\t4400\t\t4203\t17455\t\t");
        epsg.add("20356\tAGD84 / AMG zone 56\t3691\tprojected\t4400\t\t4203\t17456\t\t");
        epsg.add("20436\tAin el Abd / UTM zone 36N\t3107\tprojected\t4400\t\t4204\t16036\t\t");
        epsg.add("20437\tAin el Abd / UTM zone 37N\t1569\tprojected\t4400\t\t4204\t16037\t\t");
        epsg.add("20438\tAin el Abd / UTM zone 38N\t1571\tprojected\t4400\t\t4204\t16038\t\t");
        epsg.add("20439\tAin el Abd / UTM zone 39N\t1570\tprojected\t4400\t\t4204\t16039\t\t");
        epsg.add("20440\tAin el Abd / UTM zone 40N\t3106\tprojected\t4400\t\t4204\t16040\t\t");
        epsg.add("20499\tAin el Abd / Bahrain Grid\t3943\tprojected\t4400\t\t4204\t19900\t\t");
        epsg.add("20538\tAfgooye / UTM zone 38N\t1554\tprojected\t4400\t\t4205\t16038\t\t");
        epsg.add("20539\tAfgooye / UTM zone 39N\t1555\tprojected\t4400\t\t4205\t16039\t\t");
        epsg.add("20790\tLisbon (Lisbon) / Portuguese National Grid\t1294\tprojected\t4499\t\t4803\t19936\t\t");
        epsg.add("20791\tLisbon (Lisbon) / Portuguese Grid\t1294\tprojected\t4499\t\t4803\t19969\t\t");
        // UTM rows throughout the table use eighth field 16000 plus the zone for north zones and
        // 16100 plus the zone for south zones. ED50 zone 32N has 16032 and Camacupa 1948 zone 32S
        // has 16132. One eighth-field value is shared by many rows with different seventh fields.
        epsg.add("20822\tAratu / UTM zone 22S\t1572\tprojected\t4400\t\t4208\t16122\t\t");
        epsg.add("20823\tAratu / UTM zone 23S\t1573\tprojected\t4400\t\t4208\t16123\t\t");
        epsg.add("20824\tAratu / UTM zone 24S\t1574\tprojected\t4400\t\t4208\t16124\t\t");
        epsg.add("20934\tArc 1950 / UTM zone 34S\t1575\tprojected\t4400\t\t4209\t16134\t\t");
        epsg.add("20935\tArc 1950 / UTM zone 35S\t1576\tprojected\t4400\t\t4209\t16135\t\t");
        epsg.add("20936\tArc 1950 / UTM zone 36S\t1577\tprojected\t4400\t\t4209\t16136\t\t");
        epsg.add("21035\tArc 1960 / UTM zone 35S\t1579\tprojected\t4400\t\t4210\t16135\t\t");
        epsg.add("21036\tArc 1960 / UTM zone 36S\t1581\tprojected\t4400\t\t4210\t16136\t\t");
        epsg.add("21037\tArc 1960 / UTM zone 37S\t1583\tprojected\t4400\t\t4210\t16137\t\t");
        epsg.add("21095\tArc 1960 / UTM zone 35N\t1578\tprojected\t4400\t\t4210\t16035\t\t");
        epsg.add("21096\tArc 1960 / UTM zone 36N\t1580\tprojected\t4400\t\t4210\t16036\t\t");
        epsg.add("21097\tArc 1960 / UTM zone 37N\t1582\tprojected\t4400\t\t4210\t16037\t\t");
        epsg.add("21148\tBatavia / UTM zone 48S\t1584\tprojected\t4400\t\t4211\t16148\t\t");
        epsg.add("21149\tBatavia / UTM zone 49S\t1586\tprojected\t4400\t\t4211\t16149\t\t");
        epsg.add("21150\tBatavia / UTM zone 50S\t1585\tprojected\t4400\t\t4211\t16150\t\t");
        epsg.add("21291\tBarbados 1938 / British West Indies Grid\t3218\tprojected\t4400\t\t4212\t19942\t\t");
        epsg.add("21292\tBarbados 1938 / Barbados National Grid\t3218\tprojected\t4400\t\t4212\t19943\t\t");
        // The Beijing 1954 zone rows (21413 to 21423) and CM rows (21453 to 21463) share third
        // fields one-to-one: zone 13 and CM 75E both have 1587. Their eighth fields differ (16213
        // against 16313).
        epsg.add("21413\tBeijing 1954 / Gauss-Kruger zone 13\t1587\tprojected\t4530\t\t4214\t16213\t\t");
        epsg.add("21414\tBeijing 1954 / Gauss-Kruger zone 14\t1588\tprojected\t4530\t\t4214\t16214\t\t");
        epsg.add("21415\tBeijing 1954 / Gauss-Kruger zone 15\t1589\tprojected\t4530\t\t4214\t16215\t\t");
        epsg.add("21416\tBeijing 1954 / Gauss-Kruger zone 16\t1590\tprojected\t4530\t\t4214\t16216\t\t");
        epsg.add("21417\tBeijing 1954 / Gauss-Kruger zone 17\t1591\tprojected\t4530\t\t4214\t16217\t\t");
        epsg.add("21418\tBeijing 1954 / Gauss-Kruger zone 18\t1592\tprojected\t4530\t\t4214\t16218\t\t");
        epsg.add("21419\tBeijing 1954 / Gauss-Kruger zone 19\t1593\tprojected\t4530\t\t4214\t16219\t\t");
        epsg.add("21420\tBeijing 1954 / Gauss-Kruger zone 20\t1594\tprojected\t4530\t\t4214\t16220\t\t");
        epsg.add("21421\tBeijing 1954 / Gauss-Kruger zone 21\t1595\tprojected\t4530\t\t4214\t16221\t\t");
        epsg.add("21422\tBeijing 1954 / Gauss-Kruger zone 22\t1596\tprojected\t4530\t\t4214\t16222\t\t");
        epsg.add("21423\tBeijing 1954 / Gauss-Kruger zone 23\t1597\tprojected\t4530\t\t4214\t16223\t\t");
        epsg.add("21453\tBeijing 1954 / Gauss-Kruger CM 75E\t1587\tprojected\t4530\t\t4214\t16313\t\t");
        epsg.add("21454\tBeijing 1954 / Gauss-Kruger CM 81E\t1588\tprojected\t4530\t\t4214\t16314\t\t");
        epsg.add("21455\tBeijing 1954 / Gauss-Kruger CM 87E\t1589\tprojected\t4530\t\t4214\t16315\t\t");
        epsg.add("21456\tBeijing 1954 / Gauss-Kruger CM 93E\t1590\tprojected\t4530\t\t4214\t16316\t\t");
        epsg.add("21457\tBeijing 1954 / Gauss-Kruger CM 99E\t1591\tprojected\t4530\t\t4214\t16317\t\t");
        epsg.add("21458\tBeijing 1954 / Gauss-Kruger CM 105E\t1592\tprojected\t4530\t\t4214\t16318\t\t");
        epsg.add("21459\tBeijing 1954 / Gauss-Kruger CM 111E\t1593\tprojected\t4530\t\t4214\t16319\t\t");
        epsg.add("21460\tBeijing 1954 / Gauss-Kruger CM 117E\t1594\tprojected\t4530\t\t4214\t16320\t\t");
        epsg.add("21461\tBeijing 1954 / Gauss-Kruger CM 123E\t1595\tprojected\t4530\t\t4214\t16321\t\t");
        epsg.add("21462\tBeijing 1954 / Gauss-Kruger CM 129E\t1596\tprojected\t4530\t\t4214\t16322\t\t");
        epsg.add("21463\tBeijing 1954 / Gauss-Kruger CM 135E\t1597\tprojected\t4530\t\t4214\t16323\t\t");
        epsg.add("21500\tBelge 1950 (Brussels) / Belge Lambert 50\t1347\tprojected\t4499\t\t4809\t19901\t\t");
        // These Swiss rows carry 4498 in the fifth field. 21780 points to 4801, while the two
        // CH1903 rows point to 4149.
        epsg.add("21780\tBern 1898 (Bern) / LV03C\t1286\tprojected\t4498\t\t4801\t19923\t\t");
        epsg.add("21781\tCH1903 / LV03\t1286\tprojected\t4498\t\t4149\t19922\t\t");
        epsg.add("21782\tCH1903 / LV03C-G\t1144\tprojected\t4498\t\t4149\t19841\t\t");
        epsg.add("21818\tBogota 1975 / UTM zone 18N\t1603\tprojected\t4400\t\t4218\t16018\t\t");
        epsg.add("21896\tBogota 1975 / Colombia West zone\t1598\tprojected\t4530\t\t4218\t18051\t\t");
        epsg.add("21897\tBogota 1975 / Colombia Bogota zone\t1599\tprojected\t4530\t\t4218\t18052\t\t");
        epsg.add("21898\tBogota 1975 / Colombia East Central zone\t1600\tprojected\t4530\t\t4218\t18053\t\t");
        epsg.add("21899\tBogota 1975 / Colombia East zone\t1601\tprojected\t4530\t\t4218\t18054\t\t");
        epsg.add("22032\tCamacupa 1948 / UTM zone 32S\t1606\tprojected\t4400\t\t4220\t16132\t\t");
        epsg.add("22033\tCamacupa 1948 / UTM zone 33S\t1607\tprojected\t4400\t\t4220\t16133\t\t");
        epsg.add("22091\tCamacupa 1948 / TM 11.30 SE\t1605\tprojected\t4400\t\t4220\t16611\t\t");
        epsg.add("22092\tCamacupa 1948 / TM 12 SE\t1604\tprojected\t4400\t\t4220\t16612\t\t");
        // The POSGAR 98, POSGAR 94 and Campo Inchauspe rows repeat the same third and eighth
        // fields per zone (1608 and 18031 for zone 1). They differ only in code, name and seventh
        // field (4190, 4694, 4221).
        epsg.add("22171\tPOSGAR 98 / Argentina 1\t1608\tprojected\t4530\t\t4190\t18031\t\t");
        epsg.add("22172\tPOSGAR 98 / Argentina 2\t1609\tprojected\t4530\t\t4190\t18032\t\t");
        epsg.add("22173\tPOSGAR 98 / Argentina 3\t1610\tprojected\t4530\t\t4190\t18033\t\t");
        epsg.add("22174\tPOSGAR 98 / Argentina 4\t1611\tprojected\t4530\t\t4190\t18034\t\t");
        epsg.add("22175\tPOSGAR 98 / Argentina 5\t1612\tprojected\t4530\t\t4190\t18035\t\t");
        epsg.add("22176\tPOSGAR 98 / Argentina 6\t1613\tprojected\t4530\t\t4190\t18036\t\t");
        epsg.add("22177\tPOSGAR 98 / Argentina 7\t1614\tprojected\t4530\t\t4190\t18037\t\t");
        epsg.add("22181\tPOSGAR 94 / Argentina 1\t1608\tprojected\t4530\t\t4694\t18031\t\t");
        epsg.add("22182\tPOSGAR 94 / Argentina 2\t1609\tprojected\t4530\t\t4694\t18032\t\t");
        epsg.add("22183\tPOSGAR 94 / Argentina 3\t1610\tprojected\t4530\t\t4694\t18033\t\t");
        epsg.add("22184\tPOSGAR 94 / Argentina 4\t1611\tprojected\t4530\t\t4694\t18034\t\t");
        epsg.add("22185\tPOSGAR 94 / Argentina 5\t1612\tprojected\t4530\t\t4694\t18035\t\t");
        epsg.add("22186\tPOSGAR 94 / Argentina 6\t1613\tprojected\t4530\t\t4694\t18036\t\t");
        epsg.add("22187\tPOSGAR 94 / Argentina 7\t1614\tprojected\t4530\t\t4694\t18037\t\t");
        epsg.add("22191\tCampo Inchauspe / Argentina 1\t1608\tprojected\t4530\t\t4221\t18031\t\t");
        epsg.add("22192\tCampo Inchauspe / Argentina 2\t1609\tprojected\t4530\t\t4221\t18032\t\t");
        epsg.add("22193\tCampo Inchauspe / Argentina 3\t1610\tprojected\t4530\t\t4221\t18033\t\t");
        epsg.add("22194\tCampo Inchauspe / Argentina 4\t1611\tprojected\t4530\t\t4221\t18034\t\t");
        epsg.add("22195\tCampo Inchauspe / Argentina 5\t1612\tprojected\t4530\t\t4221\t18035\t\t");
        epsg.add("22196\tCampo Inchauspe / Argentina 6\t1613\tprojected\t4530\t\t4221\t18036\t\t");
        epsg.add("22197\tCampo Inchauspe / Argentina 7\t1614\tprojected\t4530\t\t4221\t18037\t\t");
        epsg.add("22234\tCape / UTM zone 34S\t1615\tprojected\t4400\t\t4222\t16134\t\t");
        epsg.add("22235\tCape / UTM zone 35S\t1617\tprojected\t4400\t\t4222\t16135\t\t");
        epsg.add("22332\tCarthage / UTM zone 32N\t1489\tprojected\t4400\t\t4223\t16032\t\t");
        epsg.add("22391\tCarthage / Nord Tunisie\t1619\tprojected\t4499\t\t4223\t18181\t\t");
        epsg.add("22392\tCarthage / Sud Tunisie\t1620\tprojected\t4499\t\t4223\t18182\t\t");
        epsg.add("22521\tCorrego Alegre 1970-72 / UTM zone 21S\t3355\tprojected\t4400\t\t4225\t16121\t\t");
        epsg.add("22522\tCorrego Alegre 1970-72 / UTM zone 22S\t3176\tprojected\t4400\t\t4225\t16122\t\t");
        epsg.add("22523\tCorrego Alegre 1970-72 / UTM zone 23S\t3177\tprojected\t4400\t\t4225\t16123\t\t");
        epsg.add("22524\tCorrego Alegre 1970-72 / UTM zone 24S\t1818\tprojected\t4400\t\t4225\t16124\t\t");
        epsg.add("22525\tCorrego Alegre 1970-72 / UTM zone 25S\t3178\tprojected\t4400\t\t4225\t16125\t\t");
        epsg.add("22770\tDeir ez Zor / Syria Lambert\t1623\tprojected\t4499\t\t4227\t19948\t\t");
        epsg.add("22780\tDeir ez Zor / Levant Stereographic\t1623\tprojected\t4499\t\t4227\t19949\t\t");
        epsg.add("22991\tEgypt 1907 / Blue Belt\t1642\tprojected\t4400\t\t4229\t18071\t\t");
        epsg.add("22992\tEgypt 1907 / Red Belt\t1643\tprojected\t4400\t\t4229\t18072\t\t");
        epsg.add("22993\tEgypt 1907 / Purple Belt\t1644\tprojected\t4400\t\t4229\t18073\t\t");
        epsg.add("22994\tEgypt 1907 / Extended Purple Belt\t1645\tprojected\t4400\t\t4229\t18074\t\t");
        epsg.add("23028\tED50 / UTM zone 28N\t1631\tprojected\t4400\t\t4230\t16028\t\t");
        epsg.add("23029\tED50 / UTM zone 29N\t1632\tprojected\t4400\t\t4230\t16029\t\t");
        epsg.add("23030\tED50 / UTM zone 30N\t1633\tprojected\t4400\t\t4230\t16030\t\t");
        epsg.add("23031\tED50 / UTM zone 31N\t1634\tprojected\t4400\t\t4230\t16031\t\t");
        epsg.add("23032\tED50 / UTM zone 32N\t1635\tprojected\t4400\t\t4230\t16032\t\t");
        epsg.add("23033\tED50 / UTM zone 33N\t1636\tprojected\t4400\t\t4230\t16033\t\t");
        epsg.add("23034\tED50 / UTM zone 34N\t1637\tprojected\t4400\t\t4230\t16034\t\t");
        epsg.add("23035\tED50 / UTM zone 35N\t1638\tprojected\t4400\t\t4230\t16035\t\t");
        epsg.add("23036\tED50 / UTM zone 36N\t1639\tprojected\t4400\t\t4230\t16036\t\t");
        epsg.add("23037\tED50 / UTM zone 37N\t1640\tprojected\t4400\t\t4230\t16037\t\t");
        epsg.add("23038\tED50 / UTM zone 38N\t1641\tprojected\t4400\t\t4230\t16038\t\t");
        epsg.add("23090\tED50 / TM 0 N\t1629\tprojected\t4400\t\t4230\t16400\t\t");
        epsg.add("23095\tED50 / TM 5 NE\t1630\tprojected\t4400\t\t4230\t16405\t\t");
        epsg.add("23239\tFahud / UTM zone 39N\t1544\tprojected\t4400\t\t4232\t16039\t\t");
        epsg.add("23240\tFahud / UTM zone 40N\t4008\tprojected\t4400\t\t4232\t16040\t\t");
        epsg.add("23700\tHD72 / EOV\t1119\tprojected\t4498\t\t4237\t19931\t\t");
        // The DGN95 TM-3 names carry decimal zone labels such as 46.2. Their eighth fields run
        // 17432 to 17447 in step with the codes, while their third fields are irregular.
        epsg.add("23830\tDGN95 / Indonesia TM-3 zone 46.2\t3976\tprojected\t4499\t\t4755\t17432\t\t");
        epsg.add("23831\tDGN95 / Indonesia TM-3 zone 47.1\t3510\tprojected\t4499\t\t4755\t17433\t\t");
        epsg.add("23832\tDGN95 / Indonesia TM-3 zone 47.2\t3511\tprojected\t4499\t\t4755\t17434\t\t");
        epsg.add("23833\tDGN95 / Indonesia TM-3 zone 48.1\t3512\tprojected\t4499\t\t4755\t17435\t\t");
        epsg.add("23834\tDGN95 / Indonesia TM-3 zone 48.2\t3513\tprojected\t4499\t\t4755\t17436\t\t");
        epsg.add("23835\tDGN95 / Indonesia TM-3 zone 49.1\t3514\tprojected\t4499\t\t4755\t17437\t\t");
        epsg.add("23836\tDGN95 / Indonesia TM-3 zone 49.2\t3515\tprojected\t4499\t\t4755\t17438\t\t");
        epsg.add("23837\tDGN95 / Indonesia TM-3 zone 50.1\t3516\tprojected\t4499\t\t4755\t17439\t\t");
        epsg.add("23838\tDGN95 / Indonesia TM-3 zone 50.2\t3517\tprojected\t4499\t\t4755\t17440\t\t");
        epsg.add("23839\tDGN95 / Indonesia TM-3 zone 51.1\t3518\tprojected\t4499\t\t4755\t17441\t\t");
        epsg.add("23840\tDGN95 / Indonesia TM-3 zone 51.2\t3519\tprojected\t4499\t\t4755\t17442\t\t");
        epsg.add("23841\tDGN95 / Indonesia TM-3 zone 52.1\t3520\tprojected\t4499\t\t4755\t17443\t\t");
        epsg.add("23842\tDGN95 / Indonesia TM-3 zone 52.2\t3521\tprojected\t4499\t\t4755\t17444\t\t");
        epsg.add("23843\tDGN95 / Indonesia TM-3 zone 53.1\t3522\tprojected\t4499\t\t4755\t17445\t\t");
        epsg.add("23844\tDGN95 / Indonesia TM-3 zone 53.2\t3523\tprojected\t4499\t\t4755\t17446\t\t");
        epsg.add("23845\tDGN95 / Indonesia TM-3 zone 54.1\t3975\tprojected\t4499\t\t4755\t17447\t\t");
        epsg.add("23846\tID74 / UTM zone 46N\t3976\tprojected\t4400\t\t4238\t16046\t\t");
        epsg.add("23847\tID74 / UTM zone 47N\t3978\tprojected\t4400\t\t4238\t16047\t\t");
        epsg.add("23848\tID74 / UTM zone 48N\t3979\tprojected\t4400\t\t4238\t16048\t\t");
        epsg.add("23849\tID74 / UTM zone 49N\t3980\tprojected\t4400\t\t4238\t16049\t\t");
        epsg.add("23850\tID74 / UTM zone 50N\t3981\tprojected\t4400\t\t4238\t16050\t\t");
        epsg.add("23851\tID74 / UTM zone 51N\t3983\tprojected\t4400\t\t4238\t16051\t\t");
        epsg.add("23852\tID74 / UTM zone 52N\t3984\tprojected\t4400\t\t4238\t16052\t\t");
        epsg.add("23866\tDGN95 / UTM zone 46N\t1647\tprojected\t4400\t\t4755\t16046\t\t");
        epsg.add("23867\tDGN95 / UTM zone 47N\t1649\tprojected\t4400\t\t4755\t16047\t\t");
        epsg.add("23868\tDGN95 / UTM zone 48N\t1651\tprojected\t4400\t\t4755\t16048\t\t");
        epsg.add("23869\tDGN95 / UTM zone 49N\t1653\tprojected\t4400\t\t4755\t16049\t\t");
        epsg.add("23870\tDGN95 / UTM zone 50N\t1655\tprojected\t4400\t\t4755\t16050\t\t");
        epsg.add("23871\tDGN95 / UTM zone 51N\t1657\tprojected\t4400\t\t4755\t16051\t\t");
        epsg.add("23872\tDGN95 / UTM zone 52N\t1659\tprojected\t4400\t\t4755\t16052\t\t");
        epsg.add("23877\tDGN95 / UTM zone 47S\t1650\tprojected\t4400\t\t4755\t16147\t\t");
        epsg.add("23878\tDGN95 / UTM zone 48S\t1652\tprojected\t4400\t\t4755\t16148\t\t");
        epsg.add("23879\tDGN95 / UTM zone 49S\t1654\tprojected\t4400\t\t4755\t16149\t\t");
        epsg.add("23880\tDGN95 / UTM zone 50S\t1656\tprojected\t4400\t\t4755\t16150\t\t");
        epsg.add("23881\tDGN95 / UTM zone 51S\t1658\tprojected\t4400\t\t4755\t16151\t\t");
        epsg.add("23882\tDGN95 / UTM zone 52S\t1660\tprojected\t4400\t\t4755\t16152\t\t");
        epsg.add("23883\tDGN95 / UTM zone 53S\t1662\tprojected\t4400\t\t4755\t16153\t\t");
        epsg.add("23884\tDGN95 / UTM zone 54S\t1663\tprojected\t4400\t\t4755\t16154\t\t");
        epsg.add("23887\tID74 / UTM zone 47S\t3985\tprojected\t4400\t\t4238\t16147\t\t");
        epsg.add("23888\tID74 / UTM zone 48S\t3986\tprojected\t4400\t\t4238\t16148\t\t");
        epsg.add("23889\tID74 / UTM zone 49S\t3987\tprojected\t4400\t\t4238\t16149\t\t");
        epsg.add("23890\tID74 / UTM zone 50S\t3988\tprojected\t4400\t\t4238\t16150\t\t");
        epsg.add("23891\tID74 / UTM zone 51S\t3989\tprojected\t4400\t\t4238\t16151\t\t");
        epsg.add("23892\tID74 / UTM zone 52S\t3990\tprojected\t4400\t\t4238\t16152\t\t");
        epsg.add("23893\tID74 / UTM zone 53S\t3991\tprojected\t4400\t\t4238\t16153\t\t");
        epsg.add("23894\tID74 / UTM zone 54S\t3975\tprojected\t4400\t\t4238\t16154\t\t");
        epsg.add("23946\tIndian 1954 / UTM zone 46N\t1664\tprojected\t4400\t\t4239\t16046\t\t");
        epsg.add("23947\tIndian 1954 / UTM zone 47N\t1665\tprojected\t4400\t\t4239\t16047\t\t");
        epsg.add("23948\tIndian 1954 / UTM zone 48N\t3735\tprojected\t4400\t\t4239\t16048\t\t");
        epsg.add("24047\tIndian 1975 / UTM zone 47N\t1667\tprojected\t4400\t\t4240\t16047\t\t");
        epsg.add("24048\tIndian 1975 / UTM zone 48N\t1666\tprojected\t4400\t\t4240\t16048\t\t");
        epsg.add("24100\tJamaica 1875 / Jamaica (Old Grid)\t3342\tprojected\t4403\t\t4241\t19909\t\t");
        epsg.add("24200\tJAD69 / Jamaica National Grid\t3342\tprojected\t4400\t\t4242\t19910\t\t");
        epsg.add("24305\tKalianpur 1937 / UTM zone 45N\t1674\tprojected\t4400\t\t4144\t16045\t\t");
        epsg.add("24306\tKalianpur 1937 / UTM zone 46N\t1675\tprojected\t4400\t\t4144\t16046\t\t");
        epsg.add("24311\tKalianpur 1962 / UTM zone 41N\t1687\tprojected\t4400\t\t4145\t16041\t\t");
        epsg.add("24312\tKalianpur 1962 / UTM zone 42N\t1688\tprojected\t4400\t\t4145\t16042\t\t");
        epsg.add("24313\tKalianpur 1962 / UTM zone 43N\t1689\tprojected\t4400\t\t4145\t16043\t\t");
        epsg.add("24342\tKalianpur 1975 / UTM zone 42N\t1679\tprojected\t4400\t\t4146\t16042\t\t");
        epsg.add("24343\tKalianpur 1975 / UTM zone 43N\t1680\tprojected\t4400\t\t4146\t16043\t\t");
        epsg.add("24344\tKalianpur 1975 / UTM zone 44N\t1681\tprojected\t4400\t\t4146\t16044\t\t");
        epsg.add("24345\tKalianpur 1975 / UTM zone 45N\t1682\tprojected\t4400\t\t4146\t16045\t\t");
        epsg.add("24346\tKalianpur 1975 / UTM zone 46N\t1683\tprojected\t4400\t\t4146\t16046\t\t");
        epsg.add("24347\tKalianpur 1975 / UTM zone 47N\t1684\tprojected\t4400\t\t4146\t16047\t\t");
        // Rows follow the code, not the zone order. Zone IIb of Kalianpur 1880 is 24382 with
        // eighth field 18113, placed after 24381 even though 18113 falls between the IIa and IIIa
        // values 18112 and 18114.
        epsg.add("24370\tKalianpur 1880 / India zone 0\t1668\tprojected\t4408\t\t4243\t18110\t\t");
        epsg.add("24371\tKalianpur 1880 / India zone I\t1669\tprojected\t4408\t\t4243\t18111\t\t");
        epsg.add("24372\tKalianpur 1880 / India zone IIa\t1670\tprojected\t4408\t\t4243\t18112\t\t");
        epsg.add("24373\tKalianpur 1880 / India zone IIIa\t1672\tprojected\t4408\t\t4243\t18114\t\t");
        epsg.add("24374\tKalianpur 1880 / India zone IVa\t1673\tprojected\t4408\t\t4243\t18116\t\t");
        epsg.add("24375\tKalianpur 1937 / India zone IIb\t3217\tprojected\t4400\t\t4144\t18238\t\t");
        epsg.add("24376\tKalianpur 1962 / India zone I\t1685\tprojected\t4400\t\t4145\t18236\t\t");
        epsg.add("24377\tKalianpur 1962 / India zone IIa\t1686\tprojected\t4400\t\t4145\t18237\t\t");
        epsg.add("24378\tKalianpur 1975 / India zone I\t1676\tprojected\t4400\t\t4146\t18231\t\t");
        epsg.add("24379\tKalianpur 1975 / India zone IIa\t1677\tprojected\t4400\t\t4146\t18232\t\t");
        epsg.add("24380\tKalianpur 1975 / India zone IIb\t1678\tprojected\t4400\t\t4146\t18235\t\t");
        epsg.add("24381\tKalianpur 1975 / India zone IIIa\t1672\tprojected\t4400\t\t4146\t18233\t\t");
        epsg.add("24382\tKalianpur 1880 / India zone IIb\t1671\tprojected\t4408\t\t4243\t18113\t\t");
        epsg.add("24383\tKalianpur 1975 / India zone IVa\t1673\tprojected\t4400\t\t4146\t18234\t\t");
        epsg.add("24500\tKertau 1968 / Singapore Grid\t1210\tprojected\t4400\t\t4245\t19920\t\t");
        epsg.add("24547\tKertau 1968 / UTM zone 47N\t1691\tprojected\t4400\t\t4245\t16047\t\t");
        epsg.add("24548\tKertau 1968 / UTM zone 48N\t1692\tprojected\t4400\t\t4245\t16048\t\t");
        epsg.add("24600\tKOC Lambert\t3267\tprojected\t4400\t\t4246\t19906\t\t");
        epsg.add("24718\tLa Canoa / UTM zone 18N\t1693\tprojected\t4400\t\t4247\t16018\t\t");
        epsg.add("24719\tLa Canoa / UTM zone 19N\t1694\tprojected\t4400\t\t4247\t16019\t\t");
        epsg.add("24720\tLa Canoa / UTM zone 20N\t1695\tprojected\t4400\t\t4247\t16020\t\t");
        epsg.add("24817\tPSAD56 / UTM zone 17N\t3112\tprojected\t4400\t\t4248\t16017\t\t");
        epsg.add("24818\tPSAD56 / UTM zone 18N\t1756\tprojected\t4400\t\t4248\t16018\t\t");
        epsg.add("24819\tPSAD56 / UTM zone 19N\t1758\tprojected\t4400\t\t4248\t16019\t\t");
        epsg.add("24820\tPSAD56 / UTM zone 20N\t1760\tprojected\t4400\t\t4248\t16020\t\t");
        epsg.add("24821\tPSAD56 / UTM zone 21N\t1762\tprojected\t4400\t\t4248\t16021\t\t");
        epsg.add("24877\tPSAD56 / UTM zone 17S\t1755\tprojected\t4400\t\t4248\t16117\t\t");
        epsg.add("24878\tPSAD56 / UTM zone 18S\t1757\tprojected\t4400\t\t4248\t16118\t\t");
        epsg.add("24879\tPSAD56 / UTM zone 19S\t1759\tprojected\t4400\t\t4248\t16119\t\t");
        epsg.add("24880\tPSAD56 / UTM zone 20S\t1761\tprojected\t4400\t\t4248\t16120\t\t");
        epsg.add("24881\tPSAD56 / UTM zone 21S\t3733\tprojected\t4400\t\t4248\t16121\t\t");
        epsg.add("24882\tPSAD56 / UTM zone 22S\t1754\tprojected\t4400\t\t4248\t16122\t\t");
        epsg.add("24891\tPSAD56 / Peru west zone\t1753\tprojected\t4499\t\t4248\t18161\t\t");
        epsg.add("24892\tPSAD56 / Peru central zone\t1752\tprojected\t4499\t\t4248\t18162\t\t");
        epsg.add("24893\tPSAD56 / Peru east zone\t1751\tprojected\t4499\t\t4248\t18163\t\t");
        epsg.add("25000\tLeigon / Ghana Metre Grid\t1104\tprojected\t4400\t\t4250\t19904\t\t");
        epsg.add("25231\tLome / UTM zone 31N\t1232\tprojected\t4400\t\t4252\t16031\t\t");
        epsg.add("25391\tLuzon 1911 / Philippines zone I\t3958\tprojected\t4499\t\t4253\t18171\t\t");
        epsg.add("25392\tLuzon 1911 / Philippines zone II\t3964\tprojected\t4499\t\t4253\t18172\t\t");
        epsg.add("25393\tLuzon 1911 / Philippines zone III\t3965\tprojected\t4499\t\t4253\t18173\t\t");
        epsg.add("25394\tLuzon 1911 / Philippines zone IV\t3966\tprojected\t4499\t\t4253\t18174\t\t");
        epsg.add("25395\tLuzon 1911 / Philippines zone V\t3967\tprojected\t4499\t\t4253\t18175\t\t");
        // ETRS89 UTM zones 28N to 37N take third fields 2122 to 2131, one per zone, in the same
        // order as the codes.
        epsg.add("25828\tETRS89 / UTM zone 28N\t2122\tprojected\t4400\t\t4258\t16028\t\t");
        epsg.add("25829\tETRS89 / UTM zone 29N\t2123\tprojected\t4400\t\t4258\t16029\t\t");
        epsg.add("25830\tETRS89 / UTM zone 30N\t2124\tprojected\t4400\t\t4258\t16030\t\t");
        epsg.add("25831\tETRS89 / UTM zone 31N\t2125\tprojected\t4400\t\t4258\t16031\t\t");
        epsg.add("25832\tETRS89 / UTM zone 32N\t2126\tprojected\t4400\t\t4258\t16032\t\t");
        epsg.add("25833\tETRS89 / UTM zone 33N\t2127\tprojected\t4400\t\t4258\t16033\t\t");
        epsg.add("25834\tETRS89 / UTM zone 34N\t2128\tprojected\t4400\t\t4258\t16034\t\t");
        epsg.add("25835\tETRS89 / UTM zone 35N\t2129\tprojected\t4400\t\t4258\t16035\t\t");
        epsg.add("25836\tETRS89 / UTM zone 36N\t2130\tprojected\t4400\t\t4258\t16036\t\t");
        epsg.add("25837\tETRS89 / UTM zone 37N\t2131\tprojected\t4400\t\t4258\t16037\t\t");
        epsg.add("25884\tETRS89 / TM Baltic93\t1646\tprojected\t4530\t\t4258\t19939\t\t");
        epsg.add("25932\tMalongo 1987 / UTM zone 32S\t3180\tprojected\t4400\t\t4259\t16132\t\t");
        epsg.add("26191\tMerchich / Nord Maroc\t1703\tprojected\t4499\t\t4261\t18131\t\t");
        epsg.add("26192\tMerchich / Sud Maroc\t2787\tprojected\t4499\t\t4261\t18132\t\t");
        epsg.add("26194\tMerchich / Sahara Nord\t2788\tprojected\t4499\t\t4261\t18134\t\t");
        epsg.add("26195\tMerchich / Sahara Sud\t2789\tprojected\t4499\t\t4261\t18135\t\t");
        epsg.add("26237\tMassawa / UTM zone 37N\t1089\tprojected\t4400\t\t4262\t16037\t\t");
        epsg.add("26331\tMinna / UTM zone 31N\t1716\tprojected\t4400\t\t4263\t16031\t\t");
        epsg.add("26332\tMinna / UTM zone 32N\t3812\tprojected\t4400\t\t4263\t16032\t\t");
        epsg.add("26391\tMinna / Nigeria West Belt\t1715\tprojected\t4400\t\t4263\t18151\t\t");
        epsg.add("26392\tMinna / Nigeria Mid Belt\t1714\tprojected\t4400\t\t4263\t18152\t\t");
        epsg.add("26393\tMinna / Nigeria East Belt\t1713\tprojected\t4400\t\t4263\t18153\t\t");
        epsg.add("26632\tM'poraloko / UTM zone 32N\t1696\tprojected\t4400\t\t4266\t16032\t\t");
        epsg.add("26692\tM'poraloko / UTM zone 32S\t1697\tprojected\t4400\t\t4266\t16132\t\t");
        // NAD27 UTM rows use code 26700 plus the zone and eighth field 16000 plus the zone: zone 1
        // gives 26701 and 16001. Third fields start at 3374 and 3375 and then run from 2133.
        epsg.add("26701\tNAD27 / UTM zone 1N\t3374\tprojected\t4400\t\t4267\t16001\t\t");
        epsg.add("26702\tNAD27 / UTM zone 2N\t3375\tprojected\t4400\t\t4267\t16002\t\t");
        epsg.add("26703\tNAD27 / UTM zone 3N\t2133\tprojected\t4400\t\t4267\t16003\t\t");
        epsg.add("26704\tNAD27 / UTM zone 4N\t2134\tprojected\t4400\t\t4267\t16004\t\t");
        epsg.add("26705\tNAD27 / UTM zone 5N\t2135\tprojected\t4400\t\t4267\t16005\t\t");
        epsg.add("26706\tNAD27 / UTM zone 6N\t2136\tprojected\t4400\t\t4267\t16006\t\t");
        epsg.add("26707\tNAD27 / UTM zone 7N\t2137\tprojected\t4400\t\t4267\t16007\t\t");
        epsg.add("26708\tNAD27 / UTM zone 8N\t2138\tprojected\t4400\t\t4267\t16008\t\t");
        epsg.add("26709\tNAD27 / UTM zone 9N\t2139\tprojected\t4400\t\t4267\t16009\t\t");
        epsg.add("26710\tNAD27 / UTM zone 10N\t2140\tprojected\t4400\t\t4267\t16010\t\t");
        epsg.add("26711\tNAD27 / UTM zone 11N\t2141\tprojected\t4400\t\t4267\t16011\t\t");
        epsg.add("26712\tNAD27 / UTM zone 12N\t2142\tprojected\t4400\t\t4267\t16012\t\t");
        epsg.add("26713\tNAD27 / UTM zone 13N\t2143\tprojected\t4400\t\t4267\t16013\t\t");
        epsg.add("26714\tNAD27 / UTM zone 14N\t2144\tprojected\t4400\t\t4267\t16014\t\t");
        epsg.add("26715\tNAD27 / UTM zone 15N\t2145\tprojected\t4400\t\t4267\t16015\t\t");
        epsg.add("26716\tNAD27 / UTM zone 16N\t2146\tprojected\t4400\t\t4267\t16016\t\t");
        epsg.add("26717\tNAD27 / UTM zone 17N\t2147\tprojected\t4400\t\t4267\t16017\t\t");
        epsg.add("26718\tNAD27 / UTM zone 18N\t2148\tprojected\t4400\t\t4267\t16018\t\t");
        epsg.add("26719\tNAD27 / UTM zone 19N\t2149\tprojected\t4400\t\t4267\t16019\t\t");
        epsg.add("26720\tNAD27 / UTM zone 20N\t2150\tprojected\t4400\t\t4267\t16020\t\t");
        epsg.add("26721\tNAD27 / UTM zone 21N\t3891\tprojected\t4400\t\t4267\t16021\t\t");
        epsg.add("26722\tNAD27 / UTM zone 22N\t2152\tprojected\t4400\t\t4267\t16022\t\t");
        epsg.add("26729\tNAD27 / Alabama East\t2154\tprojected\t4497\t\t4267\t10101\t\t");
        epsg.add("26730\tNAD27 / Alabama West\t2155\tprojected\t4497\t\t4267\t10102\t\t");
        epsg.add("26731\tNAD27 / Alaska zone 1\t2156\tprojected\t4497\t\t4267\t15001\t\t");
        epsg.add("26732\tNAD27 / Alaska zone 2\t2158\tprojected\t4497\t\t4267\t15002\t\t");
        epsg.add("26733\tNAD27 / Alaska zone 3\t2159\tprojected\t4497\t\t4267\t15003\t\t");
        epsg.add("26734\tNAD27 / Alaska zone 4\t2160\tprojected\t4497\t\t4267\t15004\t\t");
        epsg.add("26735\tNAD27 / Alaska zone 5\t2161\tprojected\t4497\t\t4267\t15005\t\t");
        epsg.add("26736\tNAD27 / Alaska zone 6\t2162\tprojected\t4497\t\t4267\t15006\t\t");
        epsg.add("26737\tNAD27 / Alaska zone 7\t2163\tprojected\t4497\t\t4267\t15007\t\t");
        epsg.add("26738\tNAD27 / Alaska zone 8\t2164\tprojected\t4497\t\t4267\t15008\t\t");
        epsg.add("26739\tNAD27 / Alaska zone 9\t2165\tprojected\t4497\t\t4267\t15009\t\t");
        epsg.add("26740\tNAD27 / Alaska zone 10\t2157\tprojected\t4497\t\t4267\t15010\t\t");
        epsg.add("26741\tNAD27 / California zone I\t2175\tprojected\t4497\t\t4267\t10401\t\t");
        epsg.add("26742\tNAD27 / California zone II\t2176\tprojected\t4497\t\t4267\t10402\t\t");
        epsg.add("26743\tNAD27 / California zone III\t2177\tprojected\t4497\t\t4267\t10403\t\t");
        epsg.add("26744\tNAD27 / California zone IV\t2178\tprojected\t4497\t\t4267\t10404\t\t");
        epsg.add("26745\tNAD27 / California zone V\t2179\tprojected\t4497\t\t4267\t10405\t\t");
        epsg.add("26746\tNAD27 / California zone VI\t2180\tprojected\t4497\t\t4267\t10406\t\t");
        epsg.add("26748\tNAD27 / Arizona East\t2167\tprojected\t4497\t\t4267\t10201\t\t");
        epsg.add("26749\tNAD27 / Arizona Central\t2166\tprojected\t4497\t\t4267\t10202\t\t");
        epsg.add("26750\tNAD27 / Arizona West\t2168\tprojected\t4497\t\t4267\t10203\t\t");
        epsg.add("26751\tNAD27 / Arkansas North\t2169\tprojected\t4497\t\t4267\t10301\t\t");
        epsg.add("26752\tNAD27 / Arkansas South\t2170\tprojected\t4497\t\t4267\t10302\t\t");
        epsg.add("26753\tNAD27 / Colorado North\t2184\tprojected\t4497\t\t4267\t10501\t\t");
        epsg.add("26754\tNAD27 / Colorado Central\t2183\tprojected\t4497\t\t4267\t10502\t\t");
        epsg.add("26755\tNAD27 / Colorado South\t2185\tprojected\t4497\t\t4267\t10503\t\t");
        epsg.add("26756\tNAD27 / Connecticut\t1377\tprojected\t4497\t\t4267\t10600\t\t");
        epsg.add("26757\tNAD27 / Delaware\t1378\tprojected\t4497\t\t4267\t10700\t\t");
        epsg.add("26758\tNAD27 / Florida East\t2186\tprojected\t4497\t\t4267\t10901\t\t");
        epsg.add("26759\tNAD27 / Florida West\t2188\tprojected\t4497\t\t4267\t10902\t\t");
        epsg.add("26760\tNAD27 / Florida North\t2187\tprojected\t4497\t\t4267\t10903\t\t");
        epsg.add("26766\tNAD27 / Georgia East\t2189\tprojected\t4497\t\t4267\t11001\t\t");
        epsg.add("26767\tNAD27 / Georgia West\t2190\tprojected\t4497\t\t4267\t11002\t\t");
        epsg.add("26768\tNAD27 / Idaho East\t2192\tprojected\t4497\t\t4267\t11101\t\t");
        epsg.add("26769\tNAD27 / Idaho Central\t2191\tprojected\t4497\t\t4267\t11102\t\t");
        epsg.add("26770\tNAD27 / Idaho West\t2193\tprojected\t4497\t\t4267\t11103\t\t");
        epsg.add("26771\tNAD27 / Illinois East\t2194\tprojected\t4497\t\t4267\t11201\t\t");
        epsg.add("26772\tNAD27 / Illinois West\t2195\tprojected\t4497\t\t4267\t11202\t\t");
        epsg.add("26773\tNAD27 / Indiana East\t2196\tprojected\t4497\t\t4267\t11301\t\t");
        epsg.add("26774\tNAD27 / Indiana West\t2197\tprojected\t4497\t\t4267\t11302\t\t");
        epsg.add("26775\tNAD27 / Iowa North\t2198\tprojected\t4497\t\t4267\t11401\t\t");
        epsg.add("26776\tNAD27 / Iowa South\t2199\tprojected\t4497\t\t4267\t11402\t\t");
        epsg.add("26777\tNAD27 / Kansas North\t2200\tprojected\t4497\t\t4267\t11501\t\t");
        epsg.add("26778\tNAD27 / Kansas South\t2201\tprojected\t4497\t\t4267\t11502\t\t");
        epsg.add("26779\tNAD27 / Kentucky North\t2202\tprojected\t4497\t\t4267\t11601\t\t");
        epsg.add("26780\tNAD27 / Kentucky South\t2203\tprojected\t4497\t\t4267\t11602\t\t");
        epsg.add("26781\tNAD27 / Louisiana North\t2204\tprojected\t4497\t\t4267\t11701\t\t");
        epsg.add("26782\tNAD27 / Louisiana South\t2205\tprojected\t4497\t\t4267\t11702\t\t");
        epsg.add("26783\tNAD27 / Maine East\t2206\tprojected\t4497\t\t4267\t11801\t\t");
        epsg.add("26784\tNAD27 / Maine West\t2207\tprojected\t4497\t\t4267\t11802\t\t");
        epsg.add("26785\tNAD27 / Maryland\t1389\tprojected\t4497\t\t4267\t11900\t\t");
        epsg.add("26786\tNAD27 / Massachusetts Mainland\t2209\tprojected\t4497\t\t4267\t12001\t\t");
        epsg.add("26787\tNAD27 / Massachusetts Island\t2208\tprojected\t4497\t\t4267\t12002\t\t");
        epsg.add("26791\tNAD27 / Minnesota North\t2214\tprojected\t4497\t\t4267\t12201\t\t");
        epsg.add("26792\tNAD27 / Minnesota Central\t2213\tprojected\t4497\t\t4267\t12202\t\t");
        epsg.add("26793\tNAD27 / Minnesota South\t2215\tprojected\t4497\t\t4267\t12203\t\t");
        epsg.add("26794\tNAD27 / Mississippi East\t2216\tprojected\t4497\t\t4267\t12301\t\t");
        epsg.add("26795\tNAD27 / Mississippi West\t2217\tprojected\t4497\t\t4267\t12302\t\t");
        epsg.add("26796\tNAD27 / Missouri East\t2219\tprojected\t4497\t\t4267\t12401\t\t");
        epsg.add("26797\tNAD27 / Missouri Central\t2218\tprojected\t4497\t\t4267\t12402\t\t");
        epsg.add("26798\tNAD27 / Missouri West\t2220\tprojected\t4497\t\t4267\t12403\t\t");
        epsg.add("26799\tNAD27 / California zone VII\t2181\tprojected\t4497\t\t4267\t10408\t\t");
        // These NAD83 (ftUS) rows are the targets of compound ninth fields: 8745 names 26847, this
        // row. Renumbering either side breaks the link.
        epsg.add("26847\tNAD83 / Maine East (ftUS)\t2206\tprojected\t4497\t\t4269\t11833\t\t");
        epsg.add("26848\tNAD83 / Maine West (ftUS)\t2207\tprojected\t4497\t\t4269\t11834\t\t");
        epsg.add("26849\tNAD83 / Minnesota North (ftUS)\t2214\tprojected\t4497\t\t4269\t12234\t\t");
        epsg.add("26850\tNAD83 / Minnesota Central (ftUS)\t2213\tprojected\t4497\t\t4269\t12235\t\t");
        epsg.add("26851\tNAD83 / Minnesota South (ftUS)\t2215\tprojected\t4497\t\t4269\t12236\t\t");
        epsg.add("26852\tNAD83 / Nebraska (ftUS)\t1396\tprojected\t4497\t\t4269\t15396\t\t");
        epsg.add("26853\tNAD83 / West Virginia North (ftUS)\t2264\tprojected\t4497\t\t4269\t14735\t\t");
        epsg.add("26854\tNAD83 / West Virginia South (ftUS)\t2265\tprojected\t4497\t\t4269\t14736\t\t");
        // The HARN and NSRS2007 rows copy the third, fifth and eighth fields of the NAD83 rows
        // above (2206, 4497 and 11833 for Maine East). Only the code, the name and the seventh
        // field (4152 and 4759 against 4269) change.
        epsg.add("26855\tNAD83(HARN) / Maine East (ftUS)\t2206\tprojected\t4497\t\t4152\t11833\t\t");
        epsg.add("26856\tNAD83(HARN) / Maine West (ftUS)\t2207\tprojected\t4497\t\t4152\t11834\t\t");
        epsg.add("26857\tNAD83(HARN) / Minnesota North (ftUS)\t2214\tprojected\t4497\t\t4152\t12234\t\t");
        epsg.add("26858\tNAD83(HARN) / Minnesota Central (ftUS)\t2213\tprojected\t4497\t\t4152\t12235\t\t");
        epsg.add("26859\tNAD83(HARN) / Minnesota South (ftUS)\t2215\tprojected\t4497\t\t4152\t12236\t\t");
        epsg.add("26860\tNAD83(HARN) / Nebraska (ftUS)\t1396\tprojected\t4497\t\t4152\t15396\t\t");
        epsg.add("26861\tNAD83(HARN) / West Virginia North (ftUS)\t2264\tprojected\t4497\t\t4152\t14735\t\t");
        epsg.add("26862\tNAD83(HARN) / West Virginia South (ftUS)\t2265\tprojected\t4497\t\t4152\t14736\t\t");
        epsg.add("26863\tNAD83(NSRS2007) / Maine East (ftUS)\t2206\tprojected\t4497\t\t4759\t11833\t\t");
        epsg.add("26864\tNAD83(NSRS2007) / Maine West (ftUS)\t2207\tprojected\t4497\t\t4759\t11834\t\t");
        // Rows added after this one keep the ascending order only if their codes exceed 26865.
        // Each add costs about 8 bytes of bytecode, so 1000 rows use roughly 8,000 of the 65,535
        // bytes the JVM allows in one method. Each distinct literal also adds two constant-pool
        // entries, about 2,000 here. Growth past those limits needs a further method.
        epsg.add("26865\tNAD83(NSRS2007) / Minnesota North (ftUS)\t2214\tprojected\t4497\t\t4759\t12234\t\t");
    }
}
