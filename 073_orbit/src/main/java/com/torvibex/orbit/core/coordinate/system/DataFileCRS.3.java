package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Holds the built-in table of coordinate reference system rows as string literals. The method
 * shown is private and static, so only code inside DataFileCRS can reach it, and it needs no
 * instance.
 */
final class DataFileCRS {

    /**
     * Appends one tab-separated record per coordinate reference system to the caller's list, in
     * source order, and never clears or reads it back. Each string holds ten fields: first the
     * row's own code, then name, a third numeric field, the kind, and six more fields whose use
     * depends on the kind. A null list fails with a NullPointerException at the first add. Calling
     * this twice on one list appends every row a second time, since ArrayList keeps duplicates.
     */
    private static void addCoordinateSystemRecords(ArrayList<String> lines) {
        //-------------------------------------------------------------------
        //
        //  CRS
        //
        //-------------------------------------------------------------------
        lines.add("4498\tCGCS2000 / Gauss-Kruger zone 20\t3946\tprojected\t4530\t\t4490\t16220\t\t");
        // All CGCS2000 rows share the fifth field 4530 and the seventh field 4490; only name,
        // third and eighth fields vary. The eighth field follows the zone here: zone 21 gives
        // 16221, zone 23 gives 16223.
        lines.add("4499\tCGCS2000 / Gauss-Kruger zone 21\t3947\tprojected\t4530\t\t4490\t16221\t\t");
        lines.add("4500\tCGCS2000 / Gauss-Kruger zone 22\t3948\tprojected\t4530\t\t4490\t16222\t\t");
        lines.add("4501\tCGCS2000 / Gauss-Kruger zone 23\t1597\tprojected\t4530\t\t4490\t16223\t\t");
        // The "CM" rows reuse eighth-field values that other datums also use. 16313 appears on
        // 4502, 4534, 4579 and 4782. The eighth field is shared across rows and is not unique per
        // row; only the first field identifies a row.
        lines.add("4502\tCGCS2000 / Gauss-Kruger CM 75E\t1587\tprojected\t4530\t\t4490\t16313\t\t");
        lines.add("4503\tCGCS2000 / Gauss-Kruger CM 81E\t1588\tprojected\t4530\t\t4490\t16314\t\t");
        lines.add("4504\tCGCS2000 / Gauss-Kruger CM 87E\t1589\tprojected\t4530\t\t4490\t16315\t\t");
        lines.add("4505\tCGCS2000 / Gauss-Kruger CM 93E\t1590\tprojected\t4530\t\t4490\t16316\t\t");
        lines.add("4506\tCGCS2000 / Gauss-Kruger CM 99E\t1591\tprojected\t4530\t\t4490\t16317\t\t");
        lines.add("4507\tCGCS2000 / Gauss-Kruger CM 105E\t3944\tprojected\t4530\t\t4490\t16318\t\t");
        lines.add("4508\tCGCS2000 / Gauss-Kruger CM 111E\t3945\tprojected\t4530\t\t4490\t16319\t\t");
        lines.add("4509\tCGCS2000 / Gauss-Kruger CM 117E\t3946\tprojected\t4530\t\t4490\t16320\t\t");
        lines.add("4510\tCGCS2000 / Gauss-Kruger CM 123E\t3947\tprojected\t4530\t\t4490\t16321\t\t");
        lines.add("4511\tCGCS2000 / Gauss-Kruger CM 129E\t3948\tprojected\t4530\t\t4490\t16322\t\t");
        lines.add("4512\tCGCS2000 / Gauss-Kruger CM 135E\t1597\tprojected\t4530\t\t4490\t16323\t\t");
        // The eighth field is 16260 plus the zone only up to zone 39. Zone 25 gives 16285 and zone
        // 39 gives 16299, but zone 40 jumps to 16070 and zone 45 to 16075. New rows must copy the
        // value, not extrapolate it.
        lines.add("4513\tCGCS2000 / 3-degree Gauss-Kruger zone 25\t2711\tprojected\t4530\t\t4490\t16285\t\t");
        lines.add("4514\tCGCS2000 / 3-degree Gauss-Kruger zone 26\t2712\tprojected\t4530\t\t4490\t16286\t\t");
        lines.add("4515\tCGCS2000 / 3-degree Gauss-Kruger zone 27\t2713\tprojected\t4530\t\t4490\t16287\t\t");
        lines.add("4516\tCGCS2000 / 3-degree Gauss-Kruger zone 28\t2714\tprojected\t4530\t\t4490\t16288\t\t");
        lines.add("4517\tCGCS2000 / 3-degree Gauss-Kruger zone 29\t2715\tprojected\t4530\t\t4490\t16289\t\t");
        lines.add("4518\tCGCS2000 / 3-degree Gauss-Kruger zone 30\t2716\tprojected\t4530\t\t4490\t16290\t\t");
        lines.add("4519\tCGCS2000 / 3-degree Gauss-Kruger zone 31\t2717\tprojected\t4530\t\t4490\t16291\t\t");
        lines.add("4520\tCGCS2000 / 3-degree Gauss-Kruger zone 32\t2718\tprojected\t4530\t\t4490\t16292\t\t");
        lines.add("4521\tCGCS2000 / 3-degree Gauss-Kruger zone 33\t2719\tprojected\t4530\t\t4490\t16293\t\t");
        lines.add("4522\tCGCS2000 / 3-degree Gauss-Kruger zone 34\t2720\tprojected\t4530\t\t4490\t16294\t\t");
        lines.add("4523\tCGCS2000 / 3-degree Gauss-Kruger zone 35\t2721\tprojected\t4530\t\t4490\t16295\t\t");
        lines.add("4524\tCGCS2000 / 3-degree Gauss-Kruger zone 36\t2722\tprojected\t4530\t\t4490\t16296\t\t");
        lines.add("4525\tCGCS2000 / 3-degree Gauss-Kruger zone 37\t2723\tprojected\t4530\t\t4490\t16297\t\t");
        lines.add("4526\tCGCS2000 / 3-degree Gauss-Kruger zone 38\t2724\tprojected\t4530\t\t4490\t16298\t\t");
        lines.add("4527\tCGCS2000 / 3-degree Gauss-Kruger zone 39\t2725\tprojected\t4530\t\t4490\t16299\t\t");
        lines.add("4528\tCGCS2000 / 3-degree Gauss-Kruger zone 40\t2726\tprojected\t4530\t\t4490\t16070\t\t");
        lines.add("4529\tCGCS2000 / 3-degree Gauss-Kruger zone 41\t2727\tprojected\t4530\t\t4490\t16071\t\t");
        lines.add("4530\tCGCS2000 / 3-degree Gauss-Kruger zone 42\t2728\tprojected\t4530\t\t4490\t16072\t\t");
        lines.add("4531\tCGCS2000 / 3-degree Gauss-Kruger zone 43\t2729\tprojected\t4530\t\t4490\t16073\t\t");
        lines.add("4532\tCGCS2000 / 3-degree Gauss-Kruger zone 44\t2730\tprojected\t4530\t\t4490\t16074\t\t");
        lines.add("4533\tCGCS2000 / 3-degree Gauss-Kruger zone 45\t2731\tprojected\t4530\t\t4490\t16075\t\t");
        // The 3-degree CM rows mix two eighth-field series. Every second row reuses the 6-degree
        // value (CM 75E is 16313, like 4502), and the rows between take 16386, 16388 and so on.
        // From CM 120E the in-between rows switch to 16170, 16172 and 16174 instead of continuing
        // at 16400.
        lines.add("4534\tCGCS2000 / 3-degree Gauss-Kruger CM 75E\t2711\tprojected\t4530\t\t4490\t16313\t\t");
        lines.add("4535\tCGCS2000 / 3-degree Gauss-Kruger CM 78E\t2712\tprojected\t4530\t\t4490\t16386\t\t");
        lines.add("4536\tCGCS2000 / 3-degree Gauss-Kruger CM 81E\t2713\tprojected\t4530\t\t4490\t16314\t\t");
        lines.add("4537\tCGCS2000 / 3-degree Gauss-Kruger CM 84E\t2714\tprojected\t4530\t\t4490\t16388\t\t");
        lines.add("4538\tCGCS2000 / 3-degree Gauss-Kruger CM 87E\t2715\tprojected\t4530\t\t4490\t16315\t\t");
        lines.add("4539\tCGCS2000 / 3-degree Gauss-Kruger CM 90E\t2716\tprojected\t4530\t\t4490\t16390\t\t");
        lines.add("4540\tCGCS2000 / 3-degree Gauss-Kruger CM 93E\t2717\tprojected\t4530\t\t4490\t16316\t\t");
        lines.add("4541\tCGCS2000 / 3-degree Gauss-Kruger CM 96E\t2718\tprojected\t4530\t\t4490\t16392\t\t");
        lines.add("4542\tCGCS2000 / 3-degree Gauss-Kruger CM 99E\t2719\tprojected\t4530\t\t4490\t16317\t\t");
        lines.add("4543\tCGCS2000 / 3-degree Gauss-Kruger CM 102E\t2720\tprojected\t4530\t\t4490\t16394\t\t");
        lines.add("4544\tCGCS2000 / 3-degree Gauss-Kruger CM 105E\t2721\tprojected\t4530\t\t4490\t16318\t\t");
        lines.add("4545\tCGCS2000 / 3-degree Gauss-Kruger CM 108E\t2722\tprojected\t4530\t\t4490\t16396\t\t");
        lines.add("4546\tCGCS2000 / 3-degree Gauss-Kruger CM 111E\t2723\tprojected\t4530\t\t4490\t16319\t\t");
        lines.add("4547\tCGCS2000 / 3-degree Gauss-Kruger CM 114E\t2724\tprojected\t4530\t\t4490\t16398\t\t");
        lines.add("4548\tCGCS2000 / 3-degree Gauss-Kruger CM 117E\t2725\tprojected\t4530\t\t4490\t16320\t\t");
        lines.add("4549\tCGCS2000 / 3-degree Gauss-Kruger CM 120E\t2726\tprojected\t4530\t\t4490\t16170\t\t");
        lines.add("4550\tCGCS2000 / 3-degree Gauss-Kruger CM 123E\t2727\tprojected\t4530\t\t4490\t16321\t\t");
        lines.add("4551\tCGCS2000 / 3-degree Gauss-Kruger CM 126E\t2728\tprojected\t4530\t\t4490\t16172\t\t");
        lines.add("4552\tCGCS2000 / 3-degree Gauss-Kruger CM 129E\t2729\tprojected\t4530\t\t4490\t16322\t\t");
        lines.add("4553\tCGCS2000 / 3-degree Gauss-Kruger CM 132E\t2730\tprojected\t4530\t\t4490\t16174\t\t");
        lines.add("4554\tCGCS2000 / 3-degree Gauss-Kruger CM 135E\t2731\tprojected\t4530\t\t4490\t16323\t\t");
        // A geographic 2D row with empty seventh and eighth fields has no base row. The New
        // Beijing projected rows below all point to 4555 through their seventh field.
        lines.add("4555\tNew Beijing\t3228\tgeographic 2D\t6422\t1045\t\t\t\t");
        // This chain shows how non-projected rows link. The geocentric row 4556 has no base. The
        // geographic 3D row 4557 names 4556 in its seventh field, the 2D row 4558 names 4557, and
        // the projected row 4559 names 4558. Names repeat across such a chain, so a name alone
        // does not pick out one row.
        lines.add("4556\tRRAF 1991\t2824\tgeocentric\t6500\t1047\t\t\t\t");
        // The eighth field is 15592 on every geographic 3D row that names a geocentric base. It is
        // 15593 on every geographic 2D row that names a 3D base. This holds for each such pair in
        // the list.
        lines.add("4557\tRRAF 1991\t2824\tgeographic 3D\t6423\t1047\t4556\t15592\t\t");
        lines.add("4558\tRRAF 1991\t2824\tgeographic 2D\t6422\t1047\t4557\t15593\t\t");
        lines.add("4559\tRRAF 1991 / UTM zone 20N\t3825\tprojected\t4400\t\t4558\t16020\t\t");
        // For these rows the eighth field is 16200 plus the zone, and the third field rises by one
        // per zone. The third field is not tied to the zone across datums. Zone 20 has third field
        // 1594 here but 3946 under CGCS2000 (4498), while both carry 16220.
        lines.add("4568\tNew Beijing / Gauss-Kruger zone 13\t1587\tprojected\t4530\t\t4555\t16213\t\t");
        lines.add("4569\tNew Beijing / Gauss-Kruger zone 14\t1588\tprojected\t4530\t\t4555\t16214\t\t");
        lines.add("4570\tNew Beijing / Gauss-Kruger zone 15\t1589\tprojected\t4530\t\t4555\t16215\t\t");
        lines.add("4571\tNew Beijing / Gauss-Kruger zone 16\t1590\tprojected\t4530\t\t4555\t16216\t\t");
        lines.add("4572\tNew Beijing / Gauss-Kruger zone 17\t1591\tprojected\t4530\t\t4555\t16217\t\t");
        lines.add("4573\tNew Beijing / Gauss-Kruger zone 18\t1592\tprojected\t4530\t\t4555\t16218\t\t");
        lines.add("4574\tNew Beijing / Gauss-Kruger zone 19\t1593\tprojected\t4530\t\t4555\t16219\t\t");
        lines.add("4575\tNew Beijing / Gauss-Kruger zone 20\t1594\tprojected\t4530\t\t4555\t16220\t\t");
        lines.add("4576\tNew Beijing / Gauss-Kruger zone 21\t1595\tprojected\t4530\t\t4555\t16221\t\t");
        lines.add("4577\tNew Beijing / Gauss-Kruger zone 22\t1596\tprojected\t4530\t\t4555\t16222\t\t");
        lines.add("4578\tNew Beijing / Gauss-Kruger zone 23\t1597\tprojected\t4530\t\t4555\t16223\t\t");
        lines.add("4579\tNew Beijing / Gauss-Kruger CM 75E\t1587\tprojected\t4530\t\t4555\t16313\t\t");
        lines.add("4580\tNew Beijing / Gauss-Kruger CM 81E\t1588\tprojected\t4530\t\t4555\t16314\t\t");
        lines.add("4581\tNew Beijing / Gauss-Kruger CM 87E\t1589\tprojected\t4530\t\t4555\t16315\t\t");
        lines.add("4582\tNew Beijing / Gauss-Kruger CM 93E\t1590\tprojected\t4530\t\t4555\t16316\t\t");
        lines.add("4583\tNew Beijing / Gauss-Kruger CM 99E\t1591\tprojected\t4530\t\t4555\t16317\t\t");
        lines.add("4584\tNew Beijing / Gauss-Kruger CM 105E\t1592\tprojected\t4530\t\t4555\t16318\t\t");
        lines.add("4585\tNew Beijing / Gauss-Kruger CM 111E\t1593\tprojected\t4530\t\t4555\t16319\t\t");
        lines.add("4586\tNew Beijing / Gauss-Kruger CM 117E\t1594\tprojected\t4530\t\t4555\t16320\t\t");
        lines.add("4587\tNew Beijing / Gauss-Kruger CM 123E\t1595\tprojected\t4530\t\t4555\t16321\t\t");
        lines.add("4588\tNew Beijing / Gauss-Kruger CM 129E\t1596\tprojected\t4530\t\t4555\t16322\t\t");
        lines.add("4589\tNew Beijing / Gauss-Kruger CM 135E\t1597\tprojected\t4530\t\t4555\t16323\t\t");
        // In this run the sixth field is often the first field plus 2000 (4600 gives 6600), but
        // not always. 4617 carries 6140, 4662 carries 6634 and 4669 carries 6126. Always take the
        // sixth field as written.
        lines.add("4600\tAnguilla 1957\t3214\tgeographic 2D\t6422\t6600\t\t\t\t");
        lines.add("4601\tAntigua 1943\t1273\tgeographic 2D\t6422\t6601\t\t\t\t");
        lines.add("4602\tDominica 1945\t3239\tgeographic 2D\t6422\t6602\t\t\t\t");
        lines.add("4603\tGrenada 1953\t1551\tgeographic 2D\t6422\t6603\t\t\t\t");
        lines.add("4604\tMontserrat 1958\t3279\tgeographic 2D\t6422\t6604\t\t\t\t");
        lines.add("4605\tSt. Kitts 1955\t3297\tgeographic 2D\t6422\t6605\t\t\t\t");
        lines.add("4606\tSt. Lucia 1955\t3298\tgeographic 2D\t6422\t6606\t\t\t\t");
        lines.add("4607\tSt. Vincent 1945\t3300\tgeographic 2D\t6422\t6607\t\t\t\t");
        lines.add("4608\tNAD27(76)\t1367\tgeographic 2D\t6422\t6608\t\t\t\t");
        lines.add("4609\tNAD27(CGQ77)\t1368\tgeographic 2D\t6422\t6609\t\t\t\t");
        lines.add("4610\tXian 1980\t3228\tgeographic 2D\t6422\t6610\t\t\t\t");
        lines.add("4611\tHong Kong 1980\t1118\tgeographic 2D\t6422\t6611\t\t\t\t");
        // References may point forward: 4612 names 4947, which is added much later. 4617 names
        // 4955, and 4765 names 4883. The list is not in dependency order, so a row cannot be
        // resolved while reading top to bottom. Its base may not have been seen yet.
        lines.add("4612\tJGD2000\t1129\tgeographic 2D\t6422\t6612\t4947\t15593\t\t");
        lines.add("4613\tSegara\t1360\tgeographic 2D\t6422\t6613\t\t\t\t");
        lines.add("4614\tQND95\t1346\tgeographic 2D\t6422\t6614\t\t\t\t");
        lines.add("4615\tPorto Santo\t1314\tgeographic 2D\t6422\t6615\t\t\t\t");
        lines.add("4616\tSelvagem Grande\t2779\tgeographic 2D\t6422\t6616\t\t\t\t");
        // The sixth field of a derived 2D row matches the sixth field of the 3D and geocentric
        // rows it links to. 4617, 4954 and 4955 all carry 6140, even though the first-plus-2000
        // pattern of this run would give 6617.
        lines.add("4617\tNAD83(CSRS)\t1061\tgeographic 2D\t6422\t6140\t4955\t15593\t\t");
        lines.add("4618\tSAD69\t1358\tgeographic 2D\t6422\t6618\t\t\t\t");
        lines.add("4619\tSWEREF99\t1225\tgeographic 2D\t6422\t6619\t4977\t15593\t\t");
        lines.add("4620\tPoint 58\t2790\tgeographic 2D\t6422\t6620\t\t\t\t");
        lines.add("4621\tFort Marigot\t2828\tgeographic 2D\t6422\t6621\t\t\t\t");
        lines.add("4622\tGuadeloupe 1948\t2829\tgeographic 2D\t6422\t6622\t\t\t\t");
        lines.add("4623\tCSG67\t3105\tgeographic 2D\t6422\t6623\t\t\t\t");
        lines.add("4624\tRGFG95\t1097\tgeographic 2D\t6422\t6624\t4967\t15593\t\t");
        lines.add("4625\tMartinique 1938\t3276\tgeographic 2D\t6422\t6625\t\t\t\t");
        lines.add("4626\tReunion 1947\t3337\tgeographic 2D\t6422\t6626\t\t\t\t");
        lines.add("4627\tRGR92\t3902\tgeographic 2D\t6422\t6627\t4971\t15593\t\t");
        lines.add("4628\tTahiti 52\t2811\tgeographic 2D\t6422\t6628\t\t\t\t");
        lines.add("4629\tTahaa 54\t2812\tgeographic 2D\t6422\t6629\t\t\t\t");
        lines.add("4630\tIGN72 Nuku Hiva\t3129\tgeographic 2D\t6422\t6630\t\t\t\t");
        lines.add("4632\tCombani 1950\t3340\tgeographic 2D\t6422\t6632\t\t\t\t");
        lines.add("4633\tIGN56 Lifou\t2814\tgeographic 2D\t6422\t6633\t\t\t\t");
        lines.add("4636\tPetrels 1972\t2817\tgeographic 2D\t6422\t6636\t\t\t\t");
        lines.add("4637\tPerroud 1950\t2818\tgeographic 2D\t6422\t6637\t\t\t\t");
        lines.add("4638\tSaint Pierre et Miquelon 1950\t3299\tgeographic 2D\t6422\t6638\t\t\t\t");
        lines.add("4639\tMOP78\t2815\tgeographic 2D\t6422\t6639\t\t\t\t");
        lines.add("4641\tIGN53 Mare\t2819\tgeographic 2D\t6422\t6641\t\t\t\t");
        lines.add("4642\tST84 Ile des Pins\t2820\tgeographic 2D\t6422\t6642\t\t\t\t");
        lines.add("4643\tST71 Belep\t2821\tgeographic 2D\t6422\t6643\t\t\t\t");
        lines.add("4644\tNEA74 Noumea\t2823\tgeographic 2D\t6422\t6644\t\t\t\t");
        lines.add("4646\tGrand Comoros\t2807\tgeographic 2D\t6422\t6646\t\t\t\t");
        // A projected row may use 4400 in the fifth field where the Gauss-Kruger rows use 4530.
        // Rows that differ only in a name suffix such as "(zE-N)" or "(N-zE)" differ in that
        // field. 4647 and 5652 share the seventh field 4258 and the eighth field 4648 but carry
        // 4400 and 4500.
        lines.add("4647\tETRS89 / UTM zone 32N (zE-N)\t2861\tprojected\t4400\t\t4258\t4648\t\t");
        // The New Beijing 3-degree zones are split. Zones 25 to 29 are here, and zone 30 onwards
        // resumes at 4766. The first field does not follow the zone number, so a zone cannot be
        // turned into a row code by arithmetic.
        lines.add("4652\tNew Beijing / 3-degree Gauss-Kruger zone 25\t2711\tprojected\t4530\t\t4555\t16285\t\t");
        lines.add("4653\tNew Beijing / 3-degree Gauss-Kruger zone 26\t2712\tprojected\t4530\t\t4555\t16286\t\t");
        lines.add("4654\tNew Beijing / 3-degree Gauss-Kruger zone 27\t2713\tprojected\t4530\t\t4555\t16287\t\t");
        lines.add("4655\tNew Beijing / 3-degree Gauss-Kruger zone 28\t2714\tprojected\t4530\t\t4555\t16288\t\t");
        lines.add("4656\tNew Beijing / 3-degree Gauss-Kruger zone 29\t2715\tprojected\t4530\t\t4555\t16289\t\t");
        lines.add("4657\tReykjavik 1900\t3262\tgeographic 2D\t6422\t6657\t\t\t\t");
        lines.add("4658\tHjorsey 1955\t3262\tgeographic 2D\t6422\t6658\t\t\t\t");
        lines.add("4659\tISN93\t1120\tgeographic 2D\t6422\t6659\t4945\t15593\t\t");
        lines.add("4660\tHelle 1954\t2869\tgeographic 2D\t6422\t6660\t\t\t\t");
        lines.add("4661\tLKS92\t1139\tgeographic 2D\t6422\t6661\t4949\t15593\t\t");
        lines.add("4662\tIGN72 Grande Terre\t2822\tgeographic 2D\t6422\t6634\t\t\t\t");
        lines.add("4663\tPorto Santo 1995\t1314\tgeographic 2D\t6422\t6663\t\t\t\t");
        lines.add("4664\tAzores Oriental 1995\t1345\tgeographic 2D\t6422\t6664\t\t\t\t");
        lines.add("4665\tAzores Central 1995\t1301\tgeographic 2D\t6422\t6665\t\t\t\t");
        lines.add("4666\tLisbon 1890\t1294\tgeographic 2D\t6422\t6666\t\t\t\t");
        lines.add("4667\tIKBD-92\t2876\tgeographic 2D\t6422\t6667\t\t\t\t");
        lines.add("4668\tED79\t1297\tgeographic 2D\t6422\t6668\t\t\t\t");
        lines.add("4669\tLKS94\t1145\tgeographic 2D\t6422\t6126\t4951\t15593\t\t");
        lines.add("4670\tIGM95\t3343\tgeographic 2D\t6422\t6670\t4983\t15593\t\t");
        lines.add("4671\tVoirol 1879\t1365\tgeographic 2D\t6422\t6671\t\t\t\t");
        lines.add("4672\tChatham Islands 1971\t2889\tgeographic 2D\t6422\t6672\t\t\t\t");
        lines.add("4673\tChatham Islands 1979\t2889\tgeographic 2D\t6422\t6673\t\t\t\t");
        lines.add("4674\tSIRGAS 2000\t3418\tgeographic 2D\t6422\t6674\t4989\t15593\t\t");
        lines.add("4675\tGuam 1963\t4525\tgeographic 2D\t6422\t6675\t\t\t\t");
        lines.add("4676\tVientiane 1982\t1138\tgeographic 2D\t6422\t6676\t\t\t\t");
        lines.add("4677\tLao 1993\t1138\tgeographic 2D\t6422\t6677\t4991\t15593\t\t");
        lines.add("4678\tLao 1997\t1138\tgeographic 2D\t6422\t6678\t4993\t15593\t\t");
        lines.add("4679\tJouik 1961\t2967\tgeographic 2D\t6422\t6679\t\t\t\t");
        lines.add("4680\tNouakchott 1965\t2968\tgeographic 2D\t6422\t6680\t\t\t\t");
        lines.add("4682\tGulshan 303\t1041\tgeographic 2D\t6422\t6682\t\t\t\t");
        lines.add("4683\tPRS92\t1190\tgeographic 2D\t6422\t6683\t4995\t15593\t\t");
        lines.add("4684\tGan 1970\t3274\tgeographic 2D\t6422\t6684\t\t\t\t");
        lines.add("4686\tMAGNA-SIRGAS\t1070\tgeographic 2D\t6422\t6686\t4997\t15593\t\t");
        lines.add("4687\tRGPF\t1098\tgeographic 2D\t6422\t6687\t4999\t15593\t\t");
        lines.add("4688\tFatu Iva 72\t3133\tgeographic 2D\t6422\t6688\t\t\t\t");
        lines.add("4689\tIGN63 Hiva Oa\t3130\tgeographic 2D\t6422\t6689\t\t\t\t");
        lines.add("4690\tTahiti 79\t3124\tgeographic 2D\t6422\t6690\t\t\t\t");
        lines.add("4691\tMoorea 87\t3125\tgeographic 2D\t6422\t6691\t\t\t\t");
        lines.add("4692\tMaupiti 83\t3126\tgeographic 2D\t6422\t6692\t\t\t\t");
        lines.add("4693\tNakhl-e Ghanem\t2362\tgeographic 2D\t6422\t6693\t\t\t\t");
        lines.add("4694\tPOSGAR 94\t1033\tgeographic 2D\t6422\t6694\t4929\t15593\t\t");
        lines.add("4695\tKatanga 1955\t3147\tgeographic 2D\t6422\t6695\t\t\t\t");
        lines.add("4696\tKasai 1953\t3148\tgeographic 2D\t6422\t6696\t\t\t\t");
        lines.add("4697\tIGC 1962 6th Parallel South\t3149\tgeographic 2D\t6422\t6697\t\t\t\t");
        lines.add("4698\tIGN 1962 Kerguelen\t2816\tgeographic 2D\t6422\t6698\t\t\t\t");
        lines.add("4699\tLe Pouce 1934\t3209\tgeographic 2D\t6422\t6699\t\t\t\t");
        lines.add("4700\tIGN Astro 1960\t3277\tgeographic 2D\t6422\t6700\t\t\t\t");
        lines.add("4701\tIGCB 1955\t3171\tgeographic 2D\t6422\t6701\t\t\t\t");
        lines.add("4702\tMauritania 1999\t1157\tgeographic 2D\t6422\t6702\t4925\t15593\t\t");
        lines.add("4703\tMhast 1951\t1318\tgeographic 2D\t6422\t6703\t\t\t\t");
        lines.add("4704\tMhast (onshore)\t3179\tgeographic 2D\t6422\t6704\t\t\t\t");
        lines.add("4705\tMhast (offshore)\t3180\tgeographic 2D\t6422\t6705\t\t\t\t");
        lines.add("4706\tEgypt Gulf of Suez S-650 TL\t2341\tgeographic 2D\t6422\t6706\t\t\t\t");
        lines.add("4707\tTern Island 1961\t3181\tgeographic 2D\t6422\t6707\t\t\t\t");
        lines.add("4708\tCocos Islands 1965\t1069\tgeographic 2D\t6422\t6708\t\t\t\t");
        lines.add("4709\tIwo Jima 1945\t3200\tgeographic 2D\t6422\t6709\t\t\t\t");
        lines.add("4710\tAstro DOS 71\t3183\tgeographic 2D\t6422\t6710\t\t\t\t");
        lines.add("4711\tMarcus Island 1952\t1872\tgeographic 2D\t6422\t6711\t\t\t\t");
        lines.add("4712\tAscension Island 1958\t3182\tgeographic 2D\t6422\t6712\t\t\t\t");
        lines.add("4713\tAyabelle Lighthouse\t1081\tgeographic 2D\t6422\t6713\t\t\t\t");
        lines.add("4714\tBellevue\t3193\tgeographic 2D\t6422\t6714\t\t\t\t");
        lines.add("4715\tCamp Area Astro\t3205\tgeographic 2D\t6422\t6715\t\t\t\t");
        lines.add("4716\tPhoenix Islands 1966\t3196\tgeographic 2D\t6422\t6716\t\t\t\t");
        lines.add("4717\tCape Canaveral\t3206\tgeographic 2D\t6422\t6717\t\t\t\t");
        lines.add("4718\tSolomon 1968\t1213\tgeographic 2D\t6422\t6718\t\t\t\t");
        lines.add("4719\tEaster Island 1967\t3188\tgeographic 2D\t6422\t6719\t\t\t\t");
        lines.add("4720\tFiji 1986\t1094\tgeographic 2D\t6422\t6720\t\t\t\t");
        lines.add("4721\tFiji 1956\t3398\tgeographic 2D\t6422\t6721\t\t\t\t");
        lines.add("4722\tSouth Georgia 1968\t3529\tgeographic 2D\t6422\t6722\t\t\t\t");
        lines.add("4723\tGCGD59\t3185\tgeographic 2D\t6422\t6723\t\t\t\t");
        lines.add("4724\tDiego Garcia 1969\t3189\tgeographic 2D\t6422\t6724\t\t\t\t");
        lines.add("4725\tJohnston Island 1961\t3201\tgeographic 2D\t6422\t6725\t\t\t\t");
        lines.add("4726\tSIGD61\t3186\tgeographic 2D\t6422\t6726\t\t\t\t");
        lines.add("4727\tMidway 1961\t3202\tgeographic 2D\t6422\t6727\t\t\t\t");
        lines.add("4728\tPico de las Nieves 1984\t3873\tgeographic 2D\t6422\t6728\t\t\t\t");
        lines.add("4729\tPitcairn 1967\t3208\tgeographic 2D\t6422\t6729\t\t\t\t");
        lines.add("4730\tSanto 1965\t3194\tgeographic 2D\t6422\t6730\t\t\t\t");
        lines.add("4732\tMarshall Islands 1960\t3191\tgeographic 2D\t6422\t6732\t\t\t\t");
        lines.add("4733\tWake Island 1952\t3190\tgeographic 2D\t6422\t6733\t\t\t\t");
        lines.add("4734\tTristan 1968\t3184\tgeographic 2D\t6422\t6734\t\t\t\t");
        lines.add("4735\tKusaie 1951\t3192\tgeographic 2D\t6422\t6735\t\t\t\t");
        lines.add("4736\tDeception Island\t3204\tgeographic 2D\t6422\t6736\t\t\t\t");
        lines.add("4737\tKorea 2000\t1135\tgeographic 2D\t6422\t6737\t4927\t15593\t\t");
        lines.add("4738\tHong Kong 1963\t1118\tgeographic 2D\t6422\t6738\t\t\t\t");
        lines.add("4739\tHong Kong 1963(67)\t1118\tgeographic 2D\t6422\t6739\t\t\t\t");
        lines.add("4740\tPZ-90\t1262\tgeographic 2D\t6422\t6740\t4923\t15593\t\t");
        lines.add("4741\tFD54\t3248\tgeographic 2D\t6422\t6741\t\t\t\t");
        lines.add("4742\tGDM2000\t1151\tgeographic 2D\t6422\t6742\t4921\t15593\t\t");
        lines.add("4743\tKarbala 1979\t3625\tgeographic 2D\t6422\t6743\t\t\t\t");
        lines.add("4744\tNahrwan 1934\t4238\tgeographic 2D\t6422\t6744\t\t\t\t");
        lines.add("4745\tRD/83\t2545\tgeographic 2D\t6422\t6745\t\t\t\t");
        lines.add("4746\tPD/83\t2544\tgeographic 2D\t6422\t6746\t\t\t\t");
        lines.add("4747\tGR96\t1107\tgeographic 2D\t6422\t6747\t4909\t15593\t\t");
        lines.add("4748\tVanua Levu 1915\t3401\tgeographic 2D\t6422\t6748\t\t\t\t");
        lines.add("4749\tRGNC91-93\t1174\tgeographic 2D\t6422\t6749\t4907\t15593\t\t");
        lines.add("4750\tST87 Ouvea\t2813\tgeographic 2D\t6422\t6750\t\t\t\t");
        lines.add("4751\tKertau (RSO)\t1309\tgeographic 2D\t6422\t6751\t\t\t\t");
        lines.add("4752\tViti Levu 1912\t3195\tgeographic 2D\t6422\t6752\t\t\t\t");
        lines.add("4753\tfk89\t3248\tgeographic 2D\t6422\t6753\t\t\t\t");
        lines.add("4754\tLGD2006\t1143\tgeographic 2D\t6422\t6754\t4900\t15593\t\t");
        lines.add("4755\tDGN95\t1122\tgeographic 2D\t6422\t6755\t4898\t15593\t\t");
        lines.add("4756\tVN-2000\t3328\tgeographic 2D\t6422\t6756\t\t\t\t");
        lines.add("4757\tSVY21\t1210\tgeographic 2D\t6422\t6757\t\t\t\t");
        lines.add("4758\tJAD2001\t1128\tgeographic 2D\t6422\t6758\t4895\t15593\t\t");
        lines.add("4759\tNAD83(NSRS2007)\t1511\tgeographic 2D\t6422\t6759\t4893\t15593\t\t");
        lines.add("4760\tWGS 66\t1262\tgeographic 2D\t6422\t6760\t4891\t15593\t\t");
        lines.add("4761\tHTRS96\t1076\tgeographic 2D\t6422\t6761\t4889\t15593\t\t");
        lines.add("4762\tBDA2000\t1047\tgeographic 2D\t6422\t6762\t4887\t15593\t\t");
        lines.add("4763\tPitcairn 2006\t3208\tgeographic 2D\t6422\t6763\t\t\t\t");
        lines.add("4764\tRSRGD2000\t3558\tgeographic 2D\t6422\t6764\t4885\t15593\t\t");
        lines.add("4765\tSlovenia 1996\t1212\tgeographic 2D\t6422\t6765\t4883\t15593\t\t");
        // This continues the New Beijing 3-degree run from 4656. Zone 40 again maps to eighth
        // field 16070, matching the CGCS2000 row 4528, because the projected rows of both datums
        // share their eighth-field values.
        lines.add("4766\tNew Beijing / 3-degree Gauss-Kruger zone 30\t2716\tprojected\t4530\t\t4555\t16290\t\t");
        lines.add("4767\tNew Beijing / 3-degree Gauss-Kruger zone 31\t2717\tprojected\t4530\t\t4555\t16291\t\t");
        lines.add("4768\tNew Beijing / 3-degree Gauss-Kruger zone 32\t2718\tprojected\t4530\t\t4555\t16292\t\t");
        lines.add("4769\tNew Beijing / 3-degree Gauss-Kruger zone 33\t2719\tprojected\t4530\t\t4555\t16293\t\t");
        lines.add("4770\tNew Beijing / 3-degree Gauss-Kruger zone 34\t2720\tprojected\t4530\t\t4555\t16294\t\t");
        lines.add("4771\tNew Beijing / 3-degree Gauss-Kruger zone 35\t2721\tprojected\t4530\t\t4555\t16295\t\t");
        lines.add("4772\tNew Beijing / 3-degree Gauss-Kruger zone 36\t2722\tprojected\t4530\t\t4555\t16296\t\t");
        lines.add("4773\tNew Beijing / 3-degree Gauss-Kruger zone 37\t2723\tprojected\t4530\t\t4555\t16297\t\t");
        lines.add("4774\tNew Beijing / 3-degree Gauss-Kruger zone 38\t2724\tprojected\t4530\t\t4555\t16298\t\t");
        lines.add("4775\tNew Beijing / 3-degree Gauss-Kruger zone 39\t2725\tprojected\t4530\t\t4555\t16299\t\t");
        lines.add("4776\tNew Beijing / 3-degree Gauss-Kruger zone 40\t2726\tprojected\t4530\t\t4555\t16070\t\t");
        lines.add("4777\tNew Beijing / 3-degree Gauss-Kruger zone 41\t2727\tprojected\t4530\t\t4555\t16071\t\t");
        lines.add("4778\tNew Beijing / 3-degree Gauss-Kruger zone 42\t2728\tprojected\t4530\t\t4555\t16072\t\t");
        lines.add("4779\tNew Beijing / 3-degree Gauss-Kruger zone 43\t2729\tprojected\t4530\t\t4555\t16073\t\t");
        lines.add("4780\tNew Beijing / 3-degree Gauss-Kruger zone 44\t2730\tprojected\t4530\t\t4555\t16074\t\t");
        lines.add("4781\tNew Beijing / 3-degree Gauss-Kruger zone 45\t2731\tprojected\t4530\t\t4555\t16075\t\t");
        lines.add("4782\tNew Beijing / 3-degree Gauss-Kruger CM 75E\t2711\tprojected\t4530\t\t4555\t16313\t\t");
        lines.add("4783\tNew Beijing / 3-degree Gauss-Kruger CM 78E\t2712\tprojected\t4530\t\t4555\t16386\t\t");
        lines.add("4784\tNew Beijing / 3-degree Gauss-Kruger CM 81E\t2713\tprojected\t4530\t\t4555\t16314\t\t");
        lines.add("4785\tNew Beijing / 3-degree Gauss-Kruger CM 84E\t2714\tprojected\t4530\t\t4555\t16388\t\t");
        lines.add("4786\tNew Beijing / 3-degree Gauss-Kruger CM 87E\t2715\tprojected\t4530\t\t4555\t16315\t\t");
        lines.add("4787\tNew Beijing / 3-degree Gauss-Kruger CM 90E\t2716\tprojected\t4530\t\t4555\t16390\t\t");
        lines.add("4788\tNew Beijing / 3-degree Gauss-Kruger CM 93E\t2717\tprojected\t4530\t\t4555\t16316\t\t");
        lines.add("4789\tNew Beijing / 3-degree Gauss-Kruger CM 96E\t2718\tprojected\t4530\t\t4555\t16392\t\t");
        lines.add("4790\tNew Beijing / 3-degree Gauss-Kruger CM 99E\t2719\tprojected\t4530\t\t4555\t16317\t\t");
        lines.add("4791\tNew Beijing / 3-degree Gauss-Kruger CM 102E\t2720\tprojected\t4530\t\t4555\t16394\t\t");
        lines.add("4792\tNew Beijing / 3-degree Gauss-Kruger CM 105E\t2721\tprojected\t4530\t\t4555\t16318\t\t");
        lines.add("4793\tNew Beijing / 3-degree Gauss-Kruger CM 108E\t2722\tprojected\t4530\t\t4555\t16396\t\t");
        lines.add("4794\tNew Beijing / 3-degree Gauss-Kruger CM 111E\t2723\tprojected\t4530\t\t4555\t16319\t\t");
        lines.add("4795\tNew Beijing / 3-degree Gauss-Kruger CM 114E\t2724\tprojected\t4530\t\t4555\t16398\t\t");
        lines.add("4796\tNew Beijing / 3-degree Gauss-Kruger CM 117E\t2725\tprojected\t4530\t\t4555\t16320\t\t");
        lines.add("4797\tNew Beijing / 3-degree Gauss-Kruger CM 120E\t2726\tprojected\t4530\t\t4555\t16170\t\t");
        lines.add("4798\tNew Beijing / 3-degree Gauss-Kruger CM 123E\t2727\tprojected\t4530\t\t4555\t16321\t\t");
        lines.add("4799\tNew Beijing / 3-degree Gauss-Kruger CM 126E\t2728\tprojected\t4530\t\t4555\t16172\t\t");
        lines.add("4800\tNew Beijing / 3-degree Gauss-Kruger CM 129E\t2729\tprojected\t4530\t\t4555\t16322\t\t");
        // Rows with a city in parentheses repeat a datum name under another city. Most keep 6422
        // in the fifth field like other geographic 2D rows, but all the "(Paris)" rows carry 6403.
        // Examples are 4807, 4810, 4811, 4816, 4821 and 4901.
        lines.add("4801\tBern 1898 (Bern)\t1286\tgeographic 2D\t6422\t6801\t\t\t\t");
        lines.add("4802\tBogota 1975 (Bogota)\t3229\tgeographic 2D\t6422\t6802\t\t\t\t");
        lines.add("4803\tLisbon (Lisbon)\t1294\tgeographic 2D\t6422\t6803\t\t\t\t");
        lines.add("4804\tMakassar (Jakarta)\t1316\tgeographic 2D\t6422\t6804\t\t\t\t");
        lines.add("4805\tMGI (Ferro)\t1321\tgeographic 2D\t6422\t6805\t\t\t\t");
        lines.add("4806\tMonte Mario (Rome)\t3343\tgeographic 2D\t6422\t6806\t\t\t\t");
        lines.add("4807\tNTF (Paris)\t3694\tgeographic 2D\t6403\t6807\t\t\t\t");
        lines.add("4809\tBelge 1950 (Brussels)\t1347\tgeographic 2D\t6422\t6809\t\t\t\t");
        lines.add("4810\tTananarive (Paris)\t3273\tgeographic 2D\t6403\t6810\t\t\t\t");
        lines.add("4811\tVoirol 1875 (Paris)\t1365\tgeographic 2D\t6403\t6811\t\t\t\t");
        // 4812 belongs to the New Beijing CM series ending at 4800, but its first field places it
        // among unrelated rows. Rows are kept in ascending first-field order, not grouped by
        // series.
        lines.add("4812\tNew Beijing / 3-degree Gauss-Kruger CM 132E\t2730\tprojected\t4530\t\t4555\t16174\t\t");
        lines.add("4813\tBatavia (Jakarta)\t1285\tgeographic 2D\t6422\t6813\t\t\t\t");
        lines.add("4814\tRT38 (Stockholm)\t3313\tgeographic 2D\t6422\t6814\t\t\t\t");
        lines.add("4815\tGreek (Athens)\t3254\tgeographic 2D\t6422\t6815\t\t\t\t");
        lines.add("4816\tCarthage (Paris)\t1618\tgeographic 2D\t6403\t6816\t\t\t\t");
        lines.add("4817\tNGO 1948 (Oslo)\t1352\tgeographic 2D\t6422\t6817\t\t\t\t");
        lines.add("4818\tS-JTSK (Ferro)\t1306\tgeographic 2D\t6422\t6818\t\t\t\t");
        lines.add("4820\tSegara (Jakarta)\t1360\tgeographic 2D\t6422\t6820\t\t\t\t");
        lines.add("4821\tVoirol 1879 (Paris)\t1365\tgeographic 2D\t6403\t6821\t\t\t\t");
        // 4822 closes the New Beijing CM series from 4812. It uses eighth field 16323, the same
        // value as the CGCS2000 CM 135E row 4554.
        lines.add("4822\tNew Beijing / 3-degree Gauss-Kruger CM 135E\t2731\tprojected\t4530\t\t4555\t16323\t\t");
        lines.add("4823\tSao Tome\t3645\tgeographic 2D\t6422\t1044\t\t\t\t");
        lines.add("4824\tPrincipe\t3646\tgeographic 2D\t6422\t1046\t\t\t\t");
        // The fifth field is not limited to the few common values. 4826 carries 1024, and later
        // rows carry 4497, 4499, 6501, 1029, 4403 and 1039.
        lines.add("4826\tWGS 84 / Cape Verde National\t1062\tprojected\t1024\t\t4326\t4825\t\t");
        lines.add("4839\tETRS89 / LCC Germany (N-E)\t3339\tprojected\t4500\t\t4258\t4838\t\t");
        // From here geocentric and geographic 3D rows come in adjacent pairs. In each pair the 3D
        // row names the geocentric row just above it, as 4883 names 4882. The matching 2D rows sit
        // earlier in the list and point forward to the 3D row, as 4765 does to 4883.
        lines.add("4882\tSlovenia 1996\t1212\tgeocentric\t6500\t6765\t\t\t\t");
        lines.add("4883\tSlovenia 1996\t1212\tgeographic 3D\t6423\t6765\t4882\t15592\t\t");
        lines.add("4884\tRSRGD2000\t3558\tgeocentric\t6500\t6764\t\t\t\t");
        lines.add("4885\tRSRGD2000\t3558\tgeographic 3D\t6423\t6764\t4884\t15592\t\t");
        lines.add("4886\tBDA2000\t1047\tgeocentric\t6500\t6762\t\t\t\t");
        lines.add("4887\tBDA2000\t1047\tgeographic 3D\t6423\t6762\t4886\t15592\t\t");
        lines.add("4888\tHTRS96\t1076\tgeocentric\t6500\t6761\t\t\t\t");
        lines.add("4889\tHTRS96\t1076\tgeographic 3D\t6423\t6761\t4888\t15592\t\t");
        lines.add("4890\tWGS 66\t1262\tgeocentric\t6500\t6760\t\t\t\t");
        lines.add("4891\tWGS 66\t1262\tgeographic 3D\t6423\t6760\t4890\t15592\t\t");
        lines.add("4892\tNAD83(NSRS2007)\t1511\tgeocentric\t6500\t6759\t\t\t\t");
        lines.add("4893\tNAD83(NSRS2007)\t1511\tgeographic 3D\t6423\t6759\t4892\t15592\t\t");
        lines.add("4894\tJAD2001\t1128\tgeocentric\t6500\t6758\t\t\t\t");
        lines.add("4895\tJAD2001\t1128\tgeographic 3D\t6423\t6758\t4894\t15592\t\t");
        // Some geocentric rows have no 3D or 2D partner here, such as 4896 and the run from 4910
        // to 4919. A geocentric row never needs a row that refers to it.
        lines.add("4896\tITRF2005\t1262\tgeocentric\t6500\t6896\t\t\t\t");
        lines.add("4897\tDGN95\t1122\tgeocentric\t6500\t6755\t\t\t\t");
        lines.add("4898\tDGN95\t1122\tgeographic 3D\t6423\t6755\t4897\t15592\t\t");
        lines.add("4899\tLGD2006\t1143\tgeocentric\t6500\t6754\t\t\t\t");
        lines.add("4900\tLGD2006\t1143\tgeographic 3D\t6423\t6754\t4899\t15592\t\t");
        lines.add("4901\tATF (Paris)\t1326\tgeographic 2D\t6403\t6901\t\t\t\t");
        lines.add("4903\tMadrid 1870 (Madrid)\t2366\tgeographic 2D\t6422\t6903\t\t\t\t");
        lines.add("4904\tLisbon 1890 (Lisbon)\t1294\tgeographic 2D\t6422\t6904\t\t\t\t");
        lines.add("4906\tRGNC91-93\t1174\tgeocentric\t6500\t6749\t\t\t\t");
        lines.add("4907\tRGNC91-93\t1174\tgeographic 3D\t6423\t6749\t4906\t15592\t\t");
        lines.add("4908\tGR96\t1107\tgeocentric\t6500\t6747\t\t\t\t");
        lines.add("4909\tGR96\t1107\tgeographic 3D\t6423\t6747\t4908\t15592\t\t");
        lines.add("4910\tITRF88\t1262\tgeocentric\t6500\t6647\t\t\t\t");
        lines.add("4911\tITRF89\t1262\tgeocentric\t6500\t6648\t\t\t\t");
        lines.add("4912\tITRF90\t1262\tgeocentric\t6500\t6649\t\t\t\t");
        lines.add("4913\tITRF91\t1262\tgeocentric\t6500\t6650\t\t\t\t");
        lines.add("4914\tITRF92\t1262\tgeocentric\t6500\t6651\t\t\t\t");
        lines.add("4915\tITRF93\t1262\tgeocentric\t6500\t6652\t\t\t\t");
        lines.add("4916\tITRF94\t1262\tgeocentric\t6500\t6653\t\t\t\t");
        lines.add("4917\tITRF96\t1262\tgeocentric\t6500\t6654\t\t\t\t");
        lines.add("4918\tITRF97\t1262\tgeocentric\t6500\t6655\t\t\t\t");
        lines.add("4919\tITRF2000\t1262\tgeocentric\t6500\t6656\t\t\t\t");
        lines.add("4920\tGDM2000\t1151\tgeocentric\t6500\t6742\t\t\t\t");
        lines.add("4921\tGDM2000\t1151\tgeographic 3D\t6423\t6742\t4920\t15592\t\t");
        lines.add("4922\tPZ-90\t1262\tgeocentric\t6500\t6740\t\t\t\t");
        lines.add("4923\tPZ-90\t1262\tgeographic 3D\t6423\t6740\t4922\t15592\t\t");
        lines.add("4924\tMauritania 1999\t1157\tgeocentric\t6500\t6702\t\t\t\t");
        lines.add("4925\tMauritania 1999\t1157\tgeographic 3D\t6423\t6702\t4924\t15592\t\t");
        lines.add("4926\tKorea 2000\t1135\tgeocentric\t6500\t6737\t\t\t\t");
        lines.add("4927\tKorea 2000\t1135\tgeographic 3D\t6423\t6737\t4926\t15592\t\t");
        lines.add("4928\tPOSGAR 94\t1033\tgeocentric\t6500\t6694\t\t\t\t");
        lines.add("4929\tPOSGAR 94\t1033\tgeographic 3D\t6423\t6694\t4928\t15592\t\t");
        lines.add("4930\tAustralian Antarctic\t1278\tgeocentric\t6500\t6176\t\t\t\t");
        lines.add("4931\tAustralian Antarctic\t1278\tgeographic 3D\t6423\t6176\t4930\t15592\t\t");
        lines.add("4932\tCHTRF95\t1286\tgeocentric\t6500\t6151\t\t\t\t");
        lines.add("4933\tCHTRF95\t1286\tgeographic 3D\t6423\t6151\t4932\t15592\t\t");
        lines.add("4934\tEST97\t1090\tgeocentric\t6500\t6180\t\t\t\t");
        lines.add("4935\tEST97\t1090\tgeographic 3D\t6423\t6180\t4934\t15592\t\t");
        lines.add("4936\tETRS89\t1298\tgeocentric\t6500\t6258\t\t\t\t");
        lines.add("4937\tETRS89\t1298\tgeographic 3D\t6423\t6258\t4936\t15592\t\t");
        lines.add("4938\tGDA94\t4177\tgeocentric\t6500\t6283\t\t\t\t");
        lines.add("4939\tGDA94\t4177\tgeographic 3D\t6423\t6283\t4938\t15592\t\t");
        lines.add("4940\tHartebeesthoek94\t4540\tgeocentric\t6500\t6148\t\t\t\t");
        lines.add("4941\tHartebeesthoek94\t4540\tgeographic 3D\t6423\t6148\t4940\t15592\t\t");
        lines.add("4942\tIRENET95\t1305\tgeocentric\t6500\t6173\t\t\t\t");
        lines.add("4943\tIRENET95\t1305\tgeographic 3D\t6423\t6173\t4942\t15592\t\t");
        lines.add("4944\tISN93\t1120\tgeocentric\t6500\t6659\t\t\t\t");
        lines.add("4945\tISN93\t1120\tgeographic 3D\t6423\t6659\t4944\t15592\t\t");
        lines.add("4946\tJGD2000\t1129\tgeocentric\t6500\t6612\t\t\t\t");
        lines.add("4947\tJGD2000\t1129\tgeographic 3D\t6423\t6612\t4946\t15592\t\t");
        lines.add("4948\tLKS92\t1139\tgeocentric\t6500\t6661\t\t\t\t");
        lines.add("4949\tLKS92\t1139\tgeographic 3D\t6423\t6661\t4948\t15592\t\t");
        lines.add("4950\tLKS94\t1145\tgeocentric\t6500\t6126\t\t\t\t");
        lines.add("4951\tLKS94\t1145\tgeographic 3D\t6423\t6126\t4950\t15592\t\t");
        lines.add("4952\tMoznet\t1167\tgeocentric\t6500\t6130\t\t\t\t");
        lines.add("4953\tMoznet\t1167\tgeographic 3D\t6423\t6130\t4952\t15592\t\t");
        lines.add("4954\tNAD83(CSRS)\t1061\tgeocentric\t6500\t6140\t\t\t\t");
        lines.add("4955\tNAD83(CSRS)\t1061\tgeographic 3D\t6423\t6140\t4954\t15592\t\t");
        lines.add("4956\tNAD83(HARN)\t1337\tgeocentric\t6500\t6152\t\t\t\t");
        lines.add("4957\tNAD83(HARN)\t1337\tgeographic 3D\t6423\t6152\t4956\t15592\t\t");
        lines.add("4958\tNZGD2000\t1175\tgeocentric\t6500\t6167\t\t\t\t");
        lines.add("4959\tNZGD2000\t1175\tgeographic 3D\t6423\t6167\t4958\t15592\t\t");
        lines.add("4960\tPOSGAR 98\t1033\tgeocentric\t6500\t6190\t\t\t\t");
        lines.add("4961\tPOSGAR 98\t1033\tgeographic 3D\t6423\t6190\t4960\t15592\t\t");
        lines.add("4962\tREGVEN\t1251\tgeocentric\t6500\t6189\t\t\t\t");
        lines.add("4963\tREGVEN\t1251\tgeographic 3D\t6423\t6189\t4962\t15592\t\t");
        lines.add("4964\tRGF93\t1096\tgeocentric\t6500\t6171\t\t\t\t");
        lines.add("4965\tRGF93\t1096\tgeographic 3D\t6423\t6171\t4964\t15592\t\t");
        lines.add("4966\tRGFG95\t1097\tgeocentric\t6500\t6624\t\t\t\t");
        lines.add("4967\tRGFG95\t1097\tgeographic 3D\t6423\t6624\t4966\t15592\t\t");
        lines.add("4970\tRGR92\t3902\tgeocentric\t6500\t6627\t\t\t\t");
        lines.add("4971\tRGR92\t3902\tgeographic 3D\t6423\t6627\t4970\t15592\t\t");
        lines.add("4974\tSIRGAS 1995\t3448\tgeocentric\t6500\t6170\t\t\t\t");
        lines.add("4975\tSIRGAS 1995\t3448\tgeographic 3D\t6423\t6170\t4974\t15592\t\t");
        lines.add("4976\tSWEREF99\t1225\tgeocentric\t6500\t6619\t\t\t\t");
        lines.add("4977\tSWEREF99\t1225\tgeographic 3D\t6423\t6619\t4976\t15592\t\t");
        // Within a pair the third field usually matches: 4936 and 4937 both carry 1298. 4978 and
        // 4979 do not match, with 1262 against 2830, so the third field of a 3D row cannot be
        // copied from its geocentric partner.
        lines.add("4978\tWGS 84\t1262\tgeocentric\t6500\t6326\t\t\t\t");
        lines.add("4979\tWGS 84\t2830\tgeographic 3D\t6423\t6326\t4978\t15592\t\t");
        lines.add("4980\tYemen NGN96\t1257\tgeocentric\t6500\t6163\t\t\t\t");
        lines.add("4981\tYemen NGN96\t1257\tgeographic 3D\t6423\t6163\t4980\t15592\t\t");
        lines.add("4982\tIGM95\t3343\tgeocentric\t6500\t6670\t\t\t\t");
        lines.add("4983\tIGM95\t3343\tgeographic 3D\t6423\t6670\t4982\t15592\t\t");
        lines.add("4984\tWGS 72\t1262\tgeocentric\t6500\t6322\t\t\t\t");
        lines.add("4985\tWGS 72\t1262\tgeographic 3D\t6423\t6322\t4984\t15592\t\t");
        lines.add("4986\tWGS 72BE\t1262\tgeocentric\t6500\t6324\t\t\t\t");
        lines.add("4987\tWGS 72BE\t1262\tgeographic 3D\t6423\t6324\t4986\t15592\t\t");
        lines.add("4988\tSIRGAS 2000\t3418\tgeocentric\t6500\t6674\t\t\t\t");
        lines.add("4989\tSIRGAS 2000\t3418\tgeographic 3D\t6423\t6674\t4988\t15592\t\t");
        lines.add("4990\tLao 1993\t1138\tgeocentric\t6500\t6677\t\t\t\t");
        lines.add("4991\tLao 1993\t1138\tgeographic 3D\t6423\t6677\t4990\t15592\t\t");
        lines.add("4992\tLao 1997\t1138\tgeocentric\t6500\t6678\t\t\t\t");
        lines.add("4993\tLao 1997\t1138\tgeographic 3D\t6423\t6678\t4992\t15592\t\t");
        lines.add("4994\tPRS92\t1190\tgeocentric\t6500\t6683\t\t\t\t");
        lines.add("4995\tPRS92\t1190\tgeographic 3D\t6423\t6683\t4994\t15592\t\t");
        lines.add("4996\tMAGNA-SIRGAS\t1070\tgeocentric\t6500\t6686\t\t\t\t");
        lines.add("4997\tMAGNA-SIRGAS\t1070\tgeographic 3D\t6423\t6686\t4996\t15592\t\t");
        lines.add("4998\tRGPF\t1098\tgeocentric\t6500\t6687\t\t\t\t");
        lines.add("4999\tRGPF\t1098\tgeographic 3D\t6423\t6687\t4998\t15592\t\t");
        // This group is ordered geocentric, 3D, 2D, projected: 5011, 5012, 5013, then 5014 to
        // 5016, which name 5013. Later groups such as 5244 to 5247 and 5250 to 5259 follow the
        // same order.
        lines.add("5011\tPTRA08\t3670\tgeocentric\t6500\t1041\t\t\t\t");
        lines.add("5012\tPTRA08\t3670\tgeographic 3D\t6423\t1041\t5011\t15592\t\t");
        lines.add("5013\tPTRA08\t3670\tgeographic 2D\t6422\t1041\t5012\t15593\t\t");
        lines.add("5014\tPTRA08 / UTM zone 25N\t3682\tprojected\t4400\t\t5013\t16025\t\t");
        lines.add("5015\tPTRA08 / UTM zone 26N\t3677\tprojected\t4400\t\t5013\t16026\t\t");
        lines.add("5016\tPTRA08 / UTM zone 28N\t3678\tprojected\t4400\t\t5013\t16028\t\t");
        lines.add("5018\tLisbon / Portuguese Grid New\t1294\tprojected\t4499\t\t4207\t5020\t\t");
        lines.add("5048\tETRS89 / TM35FIN(N,E)\t1095\tprojected\t4500\t\t4258\t16065\t\t");
        // NTM zones map by plain offsets. The first field is the zone plus 5100 and the eighth
        // field is the zone plus 5130, so zone 5 gives 5105 with 5135 and zone 30 gives 5130 with
        // 5160. The third field skips values (3636, 3639, 3647, ...) and must be copied.
        lines.add("5105\tETRS89 / NTM zone 5\t3636\tprojected\t4500\t\t4258\t5135\t\t");
        lines.add("5106\tETRS89 / NTM zone 6\t3639\tprojected\t4500\t\t4258\t5136\t\t");
        lines.add("5107\tETRS89 / NTM zone 7\t3647\tprojected\t4500\t\t4258\t5137\t\t");
        lines.add("5108\tETRS89 / NTM zone 8\t3648\tprojected\t4500\t\t4258\t5138\t\t");
        lines.add("5109\tETRS89 / NTM zone 9\t3649\tprojected\t4500\t\t4258\t5139\t\t");
        lines.add("5110\tETRS89 / NTM zone 10\t3650\tprojected\t4500\t\t4258\t5140\t\t");
        lines.add("5111\tETRS89 / NTM zone 11\t3651\tprojected\t4500\t\t4258\t5141\t\t");
        lines.add("5112\tETRS89 / NTM zone 12\t3653\tprojected\t4500\t\t4258\t5142\t\t");
        lines.add("5113\tETRS89 / NTM zone 13\t3654\tprojected\t4500\t\t4258\t5143\t\t");
        lines.add("5114\tETRS89 / NTM zone 14\t3655\tprojected\t4500\t\t4258\t5144\t\t");
        lines.add("5115\tETRS89 / NTM zone 15\t3656\tprojected\t4500\t\t4258\t5145\t\t");
        lines.add("5116\tETRS89 / NTM zone 16\t3657\tprojected\t4500\t\t4258\t5146\t\t");
        lines.add("5117\tETRS89 / NTM zone 17\t3658\tprojected\t4500\t\t4258\t5147\t\t");
        lines.add("5118\tETRS89 / NTM zone 18\t3660\tprojected\t4500\t\t4258\t5148\t\t");
        lines.add("5119\tETRS89 / NTM zone 19\t3661\tprojected\t4500\t\t4258\t5149\t\t");
        lines.add("5120\tETRS89 / NTM zone 20\t3662\tprojected\t4500\t\t4258\t5150\t\t");
        lines.add("5121\tETRS89 / NTM zone 21\t3663\tprojected\t4500\t\t4258\t5151\t\t");
        lines.add("5122\tETRS89 / NTM zone 22\t3665\tprojected\t4500\t\t4258\t5152\t\t");
        lines.add("5123\tETRS89 / NTM zone 23\t3667\tprojected\t4500\t\t4258\t5153\t\t");
        lines.add("5124\tETRS89 / NTM zone 24\t3668\tprojected\t4500\t\t4258\t5154\t\t");
        lines.add("5125\tETRS89 / NTM zone 25\t3669\tprojected\t4500\t\t4258\t5155\t\t");
        lines.add("5126\tETRS89 / NTM zone 26\t3671\tprojected\t4500\t\t4258\t5156\t\t");
        lines.add("5127\tETRS89 / NTM zone 27\t3672\tprojected\t4500\t\t4258\t5157\t\t");
        lines.add("5128\tETRS89 / NTM zone 28\t3673\tprojected\t4500\t\t4258\t5158\t\t");
        lines.add("5129\tETRS89 / NTM zone 29\t3674\tprojected\t4500\t\t4258\t5159\t\t");
        lines.add("5130\tETRS89 / NTM zone 30\t3676\tprojected\t4500\t\t4258\t5160\t\t");
        // 5132 is a geographic 2D row with no base. The Tokyo 1892 belt rows just below name it in
        // their seventh field.
        lines.add("5132\tTokyo 1892\t1364\tgeographic 2D\t6422\t1048\t\t\t\t");
        lines.add("5167\tKorean 1985 / East Sea Belt\t3720\tprojected\t4530\t\t4162\t5049\t\t");
        lines.add("5168\tKorean 1985 / Central Belt Jeju\t3721\tprojected\t4530\t\t4162\t5131\t\t");
        lines.add("5169\tTokyo 1892 / Korea West Belt\t3713\tprojected\t4530\t\t5132\t18253\t\t");
        lines.add("5170\tTokyo 1892 / Korea Central Belt\t3716\tprojected\t4530\t\t5132\t18252\t\t");
        lines.add("5171\tTokyo 1892 / Korea East Belt\t3726\tprojected\t4530\t\t5132\t18251\t\t");
        lines.add("5172\tTokyo 1892 / Korea East Sea Belt\t3727\tprojected\t4530\t\t5132\t5049\t\t");
        // Korean 1985 and Korea 2000 rows share eighth-field values and differ in the seventh
        // field. 5177 and 5184 both carry 5165 and 5049 respectively with bases 4162 and 4737.
        // 5172 also reuses 5049 with base 5132.
        lines.add("5173\tKorean 1985 / Modified West Belt\t1498\tprojected\t4530\t\t4162\t5161\t\t");
        lines.add("5174\tKorean 1985 / Modified Central Belt\t3730\tprojected\t4530\t\t4162\t5162\t\t");
        lines.add("5175\tKorean 1985 / Modified Central Belt Jeju\t3721\tprojected\t4530\t\t4162\t5163\t\t");
        lines.add("5176\tKorean 1985 / Modified East Belt\t1496\tprojected\t4530\t\t4162\t5164\t\t");
        lines.add("5177\tKorean 1985 / Modified East Sea Belt\t3720\tprojected\t4530\t\t4162\t5165\t\t");
        lines.add("5178\tKorean 1985 / Unified CS\t3266\tprojected\t4530\t\t4162\t5100\t\t");
        lines.add("5179\tKorea 2000 / Unified CS\t1135\tprojected\t4530\t\t4737\t5100\t\t");
        lines.add("5180\tKorea 2000 / West Belt\t1498\tprojected\t4530\t\t4737\t18253\t\t");
        lines.add("5181\tKorea 2000 / Central Belt\t3730\tprojected\t4530\t\t4737\t18252\t\t");
        lines.add("5182\tKorea 2000 / Central Belt Jeju\t3721\tprojected\t4530\t\t4737\t5131\t\t");
        lines.add("5183\tKorea 2000 / East Belt\t1496\tprojected\t4530\t\t4737\t18251\t\t");
        lines.add("5184\tKorea 2000 / East Sea Belt\t3720\tprojected\t4530\t\t4737\t5049\t\t");
        // The "2010" belts keep the base of the older belts, 4737, but take new eighth-field
        // values. The West Belt has 18253 in 5180 but 5101 in 5185, so the two are separate rows,
        // not aliases.
        lines.add("5185\tKorea 2000 / West Belt 2010\t1498\tprojected\t4530\t\t4737\t5101\t\t");
        lines.add("5186\tKorea 2000 / Central Belt 2010\t1497\tprojected\t4530\t\t4737\t5102\t\t");
        lines.add("5187\tKorea 2000 / East Belt 2010\t1496\tprojected\t4530\t\t4737\t5103\t\t");
        lines.add("5188\tKorea 2000 / East Sea Belt 2010\t3720\tprojected\t4530\t\t4737\t5104\t\t");
        // Vertical rows carry only the fifth field, always 6499, and the sixth field. Fields seven
        // to ten stay empty.
        lines.add("5193\tIncheon height\t3739\tvertical\t6499\t1049\t\t\t\t");
        lines.add("5195\tTrieste height\t2370\tvertical\t6499\t1050\t\t\t\t");
        lines.add("5214\tGenoa height\t3736\tvertical\t6499\t1051\t\t\t\t");
        lines.add("5221\tS-JTSK (Ferro) / Krovak East North\t1306\tprojected\t4499\t\t4818\t5218\t\t");
        lines.add("5223\tWGS 84 / Gabon TM\t3249\tprojected\t4499\t\t4326\t5222\t\t");
        lines.add("5228\tS-JTSK/05\t1079\tgeographic 2D\t6422\t1052\t\t\t\t");
        lines.add("5229\tS-JTSK/05 (Ferro)\t1079\tgeographic 2D\t6422\t1055\t\t\t\t");
        lines.add("5233\tSLD99\t3310\tgeographic 2D\t6422\t1053\t\t\t\t");
        lines.add("5234\tKandawala / Sri Lanka Grid\t3310\tprojected\t4400\t\t4244\t5231\t\t");
        lines.add("5235\tSLD99 / Sri Lanka Grid 1999\t3310\tprojected\t4400\t\t5233\t5232\t\t");
        lines.add("5237\tSLVD height\t3310\tvertical\t6499\t1054\t\t\t\t");
        lines.add("5243\tETRS89 / LCC Germany (E-N)\t3339\tprojected\t4400\t\t4258\t4838\t\t");
        lines.add("5244\tGDBD2009\t1055\tgeocentric\t6500\t1056\t\t\t\t");
        lines.add("5245\tGDBD2009\t1055\tgeographic 3D\t6423\t1056\t5244\t15592\t\t");
        lines.add("5246\tGDBD2009\t1055\tgeographic 2D\t6422\t1056\t5245\t15593\t\t");
        lines.add("5247\tGDBD2009 / Brunei BRSO\t1055\tprojected\t4400\t\t5246\t19894\t\t");
        lines.add("5250\tTUREF\t1237\tgeocentric\t6500\t1057\t\t\t\t");
        lines.add("5251\tTUREF\t1237\tgeographic 3D\t6423\t1057\t5250\t15592\t\t");
        lines.add("5252\tTUREF\t1237\tgeographic 2D\t6422\t1057\t5251\t15593\t\t");
        lines.add("5253\tTUREF / TM27\t1524\tprojected\t4530\t\t5252\t16305\t\t");
        lines.add("5254\tTUREF / TM30\t1525\tprojected\t4530\t\t5252\t16370\t\t");
        lines.add("5255\tTUREF / TM33\t1526\tprojected\t4530\t\t5252\t16306\t\t");
        lines.add("5256\tTUREF / TM36\t1527\tprojected\t4530\t\t5252\t16372\t\t");
        lines.add("5257\tTUREF / TM39\t1528\tprojected\t4530\t\t5252\t16307\t\t");
        lines.add("5258\tTUREF / TM42\t1529\tprojected\t4530\t\t5252\t16374\t\t");
        lines.add("5259\tTUREF / TM45\t1530\tprojected\t4530\t\t5252\t16308\t\t");
        lines.add("5262\tDRUKREF 03\t1048\tgeocentric\t6500\t1058\t\t\t\t");
        lines.add("5263\tDRUKREF 03\t1048\tgeographic 3D\t6423\t1058\t5262\t15592\t\t");
        lines.add("5264\tDRUKREF 03\t1048\tgeographic 2D\t6422\t1058\t5263\t15593\t\t");
        lines.add("5266\tDRUKREF 03 / Bhutan National Grid\t1048\tprojected\t4400\t\t5264\t5265\t\t");
        lines.add("5269\tTUREF / 3-degree Gauss-Kruger zone 9\t1524\tprojected\t4530\t\t5252\t16269\t\t");
        lines.add("5270\tTUREF / 3-degree Gauss-Kruger zone 10\t1525\tprojected\t4530\t\t5252\t16270\t\t");
        lines.add("5271\tTUREF / 3-degree Gauss-Kruger zone 11\t1526\tprojected\t4530\t\t5252\t16271\t\t");
        lines.add("5272\tTUREF / 3-degree Gauss-Kruger zone 12\t1527\tprojected\t4530\t\t5252\t16272\t\t");
        lines.add("5273\tTUREF / 3-degree Gauss-Kruger zone 13\t1528\tprojected\t4530\t\t5252\t16273\t\t");
        lines.add("5274\tTUREF / 3-degree Gauss-Kruger zone 14\t1529\tprojected\t4530\t\t5252\t16274\t\t");
        lines.add("5275\tTUREF / 3-degree Gauss-Kruger zone 15\t1530\tprojected\t4530\t\t5252\t16275\t\t");
        lines.add("5292\tDRUKREF 03 / Bumthang TM\t3734\tprojected\t4400\t\t5264\t5268\t\t");
        lines.add("5293\tDRUKREF 03 / Chhukha TM\t3737\tprojected\t4400\t\t5264\t5276\t\t");
        lines.add("5294\tDRUKREF 03 / Dagana TM\t3738\tprojected\t4400\t\t5264\t5277\t\t");
        lines.add("5295\tDRUKREF 03 / Gasa TM\t3740\tprojected\t4400\t\t5264\t5278\t\t");
        lines.add("5296\tDRUKREF 03 / Ha TM\t3742\tprojected\t4400\t\t5264\t5279\t\t");
        lines.add("5297\tDRUKREF 03 / Lhuentse TM\t3743\tprojected\t4400\t\t5264\t5280\t\t");
        lines.add("5298\tDRUKREF 03 / Mongar TM\t3745\tprojected\t4400\t\t5264\t5281\t\t");
        lines.add("5299\tDRUKREF 03 / Paro TM\t3746\tprojected\t4400\t\t5264\t5282\t\t");
        lines.add("5300\tDRUKREF 03 / Pemagatshel TM\t3747\tprojected\t4400\t\t5264\t5283\t\t");
        lines.add("5301\tDRUKREF 03 / Punakha TM\t3749\tprojected\t4400\t\t5264\t5313\t\t");
        lines.add("5302\tDRUKREF 03 / Samdrup Jongkhar TM\t3750\tprojected\t4400\t\t5264\t5285\t\t");
        lines.add("5303\tDRUKREF 03 / Samtse TM\t3751\tprojected\t4400\t\t5264\t5286\t\t");
        lines.add("5304\tDRUKREF 03 / Sarpang TM\t3752\tprojected\t4400\t\t5264\t5287\t\t");
        lines.add("5305\tDRUKREF 03 / Thimphu TM\t3753\tprojected\t4400\t\t5264\t5312\t\t");
        lines.add("5306\tDRUKREF 03 / Trashigang TM\t3754\tprojected\t4400\t\t5264\t5289\t\t");
        lines.add("5307\tDRUKREF 03 / Trongsa TM\t3755\tprojected\t4400\t\t5264\t5290\t\t");
        lines.add("5308\tDRUKREF 03 / Tsirang TM\t3757\tprojected\t4400\t\t5264\t5284\t\t");
        lines.add("5309\tDRUKREF 03 / Wangdue Phodrang TM\t3758\tprojected\t4400\t\t5264\t5288\t\t");
        lines.add("5310\tDRUKREF 03 / Yangtse TM\t3760\tprojected\t4400\t\t5264\t5314\t\t");
        lines.add("5311\tDRUKREF 03 / Zhemgang TM\t3761\tprojected\t4400\t\t5264\t5291\t\t");
        lines.add("5316\tETRS89 / Faroe TM\t1093\tprojected\t4400\t\t4258\t5315\t\t");
        lines.add("5317\tFVR09 height\t3248\tvertical\t6499\t1059\t\t\t\t");
        // A compound row leaves fields five to eight empty and names two other rows in fields nine
        // and ten. 5318 combines the projected row 5316 and the vertical row 5317, both just above
        // it. Components may also be a geographic 2D row, as 5628 names 4619.
        lines.add("5318\tETRS89 / Faroe TM + FVR09 height\t3248\tcompound\t\t\t\t\t5316\t5317");
        lines.add("5320\tNAD83 / Teranet Ontario Lambert\t1367\tprojected\t4499\t\t4269\t5319\t\t");
        lines.add("5321\tNAD83(CSRS) / Teranet Ontario Lambert\t1367\tprojected\t4499\t\t4617\t5319\t\t");
        lines.add("5322\tISN2004\t1120\tgeocentric\t6500\t1060\t\t\t\t");
        lines.add("5323\tISN2004\t1120\tgeographic 3D\t6423\t1060\t5322\t15592\t\t");
        lines.add("5324\tISN2004\t1120\tgeographic 2D\t6422\t1060\t5323\t15593\t\t");
        lines.add("5325\tISN2004 / Lambert 2004\t1120\tprojected\t4499\t\t5324\t5326\t\t");
        lines.add("5329\tSegara (Jakarta) / NEIEZ\t1360\tprojected\t4499\t\t4820\t5328\t\t");
        lines.add("5330\tBatavia (Jakarta) / NEIEZ\t1285\tprojected\t4499\t\t4813\t5328\t\t");
        lines.add("5331\tMakassar (Jakarta) / NEIEZ\t1316\tprojected\t4499\t\t4804\t5328\t\t");
        lines.add("5332\tITRF2008\t1262\tgeocentric\t6500\t1061\t\t\t\t");
        lines.add("5337\tAratu / UTM zone 25S\t3808\tprojected\t4400\t\t4208\t16125\t\t");
        // Here the 2D row 5340 comes before its own base 5342, which in turn names 5341. Even
        // inside one datum's group the rows are not ordered base first.
        lines.add("5340\tPOSGAR 2007\t1033\tgeographic 2D\t6422\t1062\t5342\t15593\t\t");
        lines.add("5341\tPOSGAR 2007\t1033\tgeocentric\t6500\t1062\t\t\t\t");
        lines.add("5342\tPOSGAR 2007\t1033\tgeographic 3D\t6423\t1062\t5341\t15592\t\t");
        lines.add("5343\tPOSGAR 2007 / Argentina 1\t1608\tprojected\t4530\t\t5340\t18031\t\t");
        lines.add("5344\tPOSGAR 2007 / Argentina 2\t1609\tprojected\t4530\t\t5340\t18032\t\t");
        lines.add("5345\tPOSGAR 2007 / Argentina 3\t1610\tprojected\t4530\t\t5340\t18033\t\t");
        lines.add("5346\tPOSGAR 2007 / Argentina 4\t1611\tprojected\t4530\t\t5340\t18034\t\t");
        lines.add("5347\tPOSGAR 2007 / Argentina 5\t1612\tprojected\t4530\t\t5340\t18035\t\t");
        lines.add("5348\tPOSGAR 2007 / Argentina 6\t1613\tprojected\t4530\t\t5340\t18036\t\t");
        lines.add("5349\tPOSGAR 2007 / Argentina 7\t1614\tprojected\t4530\t\t5340\t18037\t\t");
        lines.add("5352\tMARGEN\t1049\tgeocentric\t6500\t1063\t\t\t\t");
        lines.add("5353\tMARGEN\t1049\tgeographic 3D\t6423\t1063\t5352\t15592\t\t");
        lines.add("5354\tMARGEN\t1049\tgeographic 2D\t6422\t1063\t5353\t15593\t\t");
        lines.add("5355\tMARGEN / UTM zone 20S\t1761\tprojected\t4400\t\t5354\t16120\t\t");
        lines.add("5356\tMARGEN / UTM zone 19S\t3827\tprojected\t4400\t\t5354\t16119\t\t");
        lines.add("5357\tMARGEN / UTM zone 21S\t3733\tprojected\t4400\t\t5354\t16121\t\t");
        lines.add("5358\tSIRGAS-Chile 2002\t1066\tgeocentric\t6500\t1064\t\t\t\t");
        lines.add("5359\tSIRGAS-Chile 2002\t1066\tgeographic 3D\t6423\t1064\t5358\t15592\t\t");
        lines.add("5360\tSIRGAS-Chile 2002\t1066\tgeographic 2D\t6422\t1064\t5359\t15593\t\t");
        lines.add("5361\tSIRGAS-Chile 2002 / UTM zone 19S\t3811\tprojected\t4400\t\t5360\t16119\t\t");
        lines.add("5362\tSIRGAS-Chile 2002 / UTM zone 18S\t3829\tprojected\t4400\t\t5360\t16118\t\t");
        lines.add("5363\tCR05\t1074\tgeocentric\t6500\t1065\t\t\t\t");
        lines.add("5364\tCR05\t1074\tgeographic 3D\t6423\t1065\t5363\t15592\t\t");
        lines.add("5365\tCR05\t1074\tgeographic 2D\t6422\t1065\t5364\t15593\t\t");
        lines.add("5367\tCR05 / CRTM05\t3849\tprojected\t4500\t\t5365\t5366\t\t");
        // The MACARIO SOLIS and Peru96 rows interleave. 5370 names 5368, two rows up, not the
        // Peru96 row 5369 directly above it. Links follow the seventh field, never row adjacency.
        lines.add("5368\tMACARIO SOLIS\t1186\tgeocentric\t6500\t1066\t\t\t\t");
        lines.add("5369\tPeru96\t1189\tgeocentric\t6500\t1067\t\t\t\t");
        lines.add("5370\tMACARIO SOLIS\t1186\tgeographic 3D\t6423\t1066\t5368\t15592\t\t");
        lines.add("5371\tMACARIO SOLIS\t1186\tgeographic 2D\t6422\t1066\t5370\t15593\t\t");
        lines.add("5372\tPeru96\t1189\tgeographic 3D\t6423\t1067\t5369\t15592\t\t");
        lines.add("5373\tPeru96\t1189\tgeographic 2D\t6422\t1067\t5372\t15593\t\t");
        lines.add("5379\tSIRGAS-ROU98\t1247\tgeocentric\t6500\t1068\t\t\t\t");
        lines.add("5380\tSIRGAS-ROU98\t1247\tgeographic 3D\t6423\t1068\t5379\t15592\t\t");
        lines.add("5381\tSIRGAS-ROU98\t1247\tgeographic 2D\t6422\t1068\t5380\t15593\t\t");
        lines.add("5382\tSIRGAS-ROU98 / UTM zone 21S\t3826\tprojected\t4400\t\t5381\t16121\t\t");
        lines.add("5383\tSIRGAS-ROU98 / UTM zone 22S\t3828\tprojected\t4400\t\t5381\t16122\t\t");
        lines.add("5387\tPeru96 / UTM zone 18S\t3838\tprojected\t4400\t\t5373\t16118\t\t");
        lines.add("5389\tPeru96 / UTM zone 19S\t3836\tprojected\t4400\t\t5373\t16119\t\t");
        lines.add("5391\tSIRGAS_ES2007.8\t1087\tgeocentric\t6500\t1069\t\t\t\t");
        lines.add("5392\tSIRGAS_ES2007.8\t1087\tgeographic 3D\t6423\t1069\t5391\t15592\t\t");
        lines.add("5393\tSIRGAS_ES2007.8\t1087\tgeographic 2D\t6422\t1069\t5392\t15593\t\t");
        lines.add("5396\tSIRGAS 2000 / UTM zone 26S\t3842\tprojected\t4400\t\t4674\t16126\t\t");
        lines.add("5451\tOcotepeque 1935\t3876\tgeographic 2D\t6422\t1070\t\t\t\t");
        lines.add("5456\tOcotepeque 1935 / Costa Rica Norte\t3869\tprojected\t4499\t\t5451\t5390\t\t");
        lines.add("5457\tOcotepeque 1935 / Costa Rica Sur\t3870\tprojected\t4499\t\t5451\t5394\t\t");
        lines.add("5459\tOcotepeque 1935 / Guatemala Sur\t2121\tprojected\t4499\t\t5451\t18212\t\t");
        lines.add("5460\tOcotepeque 1935 / El Salvador Lambert\t3243\tprojected\t4499\t\t5451\t5399\t\t");
        lines.add("5461\tOcotepeque 1935 / Nicaragua Norte\t3844\tprojected\t4499\t\t5451\t5439\t\t");
        lines.add("5462\tOcotepeque 1935 / Nicaragua Sur\t3847\tprojected\t4499\t\t5451\t5444\t\t");
        lines.add("5463\tSAD69 / UTM zone 17N\t3830\tprojected\t4400\t\t4618\t16017\t\t");
        lines.add("5464\tSibun Gorge 1922\t3219\tgeographic 2D\t6422\t1071\t\t\t\t");
        lines.add("5467\tPanama-Colon 1911\t3290\tgeographic 2D\t6422\t1072\t\t\t\t");
        lines.add("5469\tPanama-Colon 1911 / Panama Lambert\t3290\tprojected\t4499\t\t5467\t5468\t\t");
        lines.add("5479\tRSRGD2000 / MSLC2000\t3853\tprojected\t4500\t\t4764\t5475\t\t");
        lines.add("5480\tRSRGD2000 / BCLC2000\t3854\tprojected\t4500\t\t4764\t5476\t\t");
        lines.add("5481\tRSRGD2000 / PCLC2000\t3855\tprojected\t4500\t\t4764\t5477\t\t");
        lines.add("5487\tRGAF09\t2824\tgeocentric\t6500\t1073\t\t\t\t");
        lines.add("5488\tRGAF09\t2824\tgeographic 3D\t6423\t1073\t5487\t15592\t\t");
        lines.add("5489\tRGAF09\t2824\tgeographic 2D\t6422\t1073\t5488\t15593\t\t");
        lines.add("5490\tRGAF09 / UTM zone 20N\t3825\tprojected\t4400\t\t5489\t16020\t\t");
        // These compound rows name 5703 in field ten, and that vertical row is added later.
        // Compound references can point forward just like base references.
        lines.add("5498\tNAD83 + NAVD88 height\t3664\tcompound\t\t\t\t\t4269\t5703");
        lines.add("5499\tNAD83(HARN) + NAVD88 height\t1323\tcompound\t\t\t\t\t4152\t5703");
        lines.add("5500\tNAD83(NSRS2007) + NAVD88 height\t1323\tcompound\t\t\t\t\t4759\t5703");
        // Two projected rows with the same base 4156 differ in both the fifth field (6501 against
        // 4499) and the eighth field (5509 against 5510). A shared base and name prefix do not
        // make rows interchangeable.
        lines.add("5513\tS-JTSK / Krovak\t1306\tprojected\t6501\t\t4156\t5509\t\t");
        lines.add("5514\tS-JTSK / Krovak East North\t1306\tprojected\t4499\t\t4156\t5510\t\t");
        lines.add("5518\tCI1971 / Chatham Islands Map Grid\t2889\tprojected\t4500\t\t4672\t5517\t\t");
        lines.add("5519\tCI1979 / Chatham Islands Map Grid\t2889\tprojected\t4500\t\t4673\t5517\t\t");
        lines.add("5520\tDHDN / 3-degree Gauss-Kruger zone 1\t3892\tprojected\t4530\t\t4314\t16261\t\t");
        lines.add("5523\tWGS 84 / Gabon TM 2011\t1100\tprojected\t4499\t\t4326\t5522\t\t");
        lines.add("5524\tCorrego Alegre 1961\t3874\tgeographic 2D\t6422\t1074\t\t\t\t");
        lines.add("5527\tSAD69(96)\t1053\tgeographic 2D\t6422\t1075\t\t\t\t");
        lines.add("5531\tSAD69(96) / UTM zone 21S\t3881\tprojected\t4400\t\t5527\t16121\t\t");
        lines.add("5533\tSAD69(96) / UTM zone 23S\t3445\tprojected\t4400\t\t5527\t16123\t\t");
        lines.add("5534\tSAD69(96) / UTM zone 24S\t3446\tprojected\t4400\t\t5527\t16124\t\t");
        lines.add("5535\tSAD69(96) / UTM zone 25S\t3447\tprojected\t4400\t\t5527\t16125\t\t");
        lines.add("5536\tCorrego Alegre 1961 / UTM zone 21S\t3355\tprojected\t4400\t\t5524\t16121\t\t");
        lines.add("5537\tCorrego Alegre 1961 / UTM zone 22S\t3176\tprojected\t4400\t\t5524\t16122\t\t");
        lines.add("5538\tCorrego Alegre 1961 / UTM zone 23S\t3177\tprojected\t4400\t\t5524\t16123\t\t");
        lines.add("5539\tCorrego Alegre 1961 / UTM zone 24S\t3877\tprojected\t4400\t\t5524\t16124\t\t");
        lines.add("5544\tPNG94\t1187\tgeocentric\t6500\t1076\t\t\t\t");
        lines.add("5545\tPNG94\t1187\tgeographic 3D\t6423\t1076\t5544\t15592\t\t");
        lines.add("5546\tPNG94\t1187\tgeographic 2D\t6422\t1076\t5545\t15593\t\t");
        lines.add("5550\tPNG94 / PNGMG94 zone 54\t3882\tprojected\t4400\t\t5546\t5547\t\t");
        lines.add("5551\tPNG94 / PNGMG94 zone 55\t3885\tprojected\t4400\t\t5546\t5548\t\t");
        lines.add("5552\tPNG94 / PNGMG94 zone 56\t3888\tprojected\t4400\t\t5546\t5549\t\t");
        lines.add("5554\tETRS89 / UTM zone 31N + DHHN92 height\t3901\tcompound\t\t\t\t\t25831\t5783");
        lines.add("5555\tETRS89 / UTM zone 32N + DHHN92 height\t3904\tcompound\t\t\t\t\t25832\t5783");
        lines.add("5556\tETRS89 / UTM zone 33N + DHHN92 height\t3879\tcompound\t\t\t\t\t25833\t5783");
        lines.add("5558\tUCS-2000\t1242\tgeocentric\t6500\t1077\t\t\t\t");
        lines.add("5559\tOcotepeque 1935 / Guatemala Norte\t2120\tprojected\t4499\t\t5451\t18211\t\t");
        lines.add("5560\tUCS-2000\t1242\tgeographic 3D\t6423\t1077\t5558\t15592\t\t");
        lines.add("5561\tUCS-2000\t1242\tgeographic 2D\t6422\t1077\t5560\t15593\t\t");
        lines.add("5562\tUCS-2000 / Gauss-Kruger zone 4\t3895\tprojected\t4530\t\t5561\t16204\t\t");
        lines.add("5563\tUCS-2000 / Gauss-Kruger zone 5\t3898\tprojected\t4530\t\t5561\t16205\t\t");
        lines.add("5564\tUCS-2000 / Gauss-Kruger zone 6\t3903\tprojected\t4530\t\t5561\t16206\t\t");
        lines.add("5565\tUCS-2000 / Gauss-Kruger zone 7\t3905\tprojected\t4530\t\t5561\t16207\t\t");
        lines.add("5566\tUCS-2000 / Gauss-Kruger CM 21E\t3895\tprojected\t4530\t\t5561\t16304\t\t");
        lines.add("5567\tUCS-2000 / Gauss-Kruger CM 27E\t3898\tprojected\t4530\t\t5561\t16305\t\t");
        lines.add("5568\tUCS-2000 / Gauss-Kruger CM 33E\t3903\tprojected\t4530\t\t5561\t16306\t\t");
        lines.add("5569\tUCS-2000 / Gauss-Kruger CM 39E\t3905\tprojected\t4530\t\t5561\t16307\t\t");
        lines.add("5588\tNAD27 / New Brunswick Stereographic (NAD27)\t1447\tprojected\t1029\t\t4267\t5587\t\t");
        lines.add("5589\tSibun Gorge 1922 / Colony Grid\t3219\tprojected\t4403\t\t5464\t5465\t\t");
        lines.add("5591\tFEH2010\t3889\tgeocentric\t6500\t1078\t\t\t\t");
        lines.add("5592\tFEH2010\t3889\tgeographic 3D\t6423\t1078\t5591\t15592\t\t");
        lines.add("5593\tFEH2010\t3889\tgeographic 2D\t6422\t1078\t5592\t15593\t\t");
        lines.add("5596\tFEH2010 / Fehmarnbelt TM\t3889\tprojected\t4400\t\t5593\t5595\t\t");
        lines.add("5597\tFCSVR10 height\t3890\tvertical\t6499\t1079\t\t\t\t");
        lines.add("5598\tFEH2010 / Fehmarnbelt TM + FCSVR10 height\t3890\tcompound\t\t\t\t\t5596\t5597");
        // The sixth field of vertical rows does not follow the first field. For 5701 to 5712 it is
        // the first field minus 600 (5701 gives 5101), but 5713 gives 5114 and 5600 gives 5195.
        lines.add("5600\tNGPF height\t3134\tvertical\t6499\t5195\t\t\t\t");
        lines.add("5601\tIGN 1966 height\t3124\tvertical\t6499\t5196\t\t\t\t");
        lines.add("5602\tMoorea SAU 1981 height\t3125\tvertical\t6499\t5197\t\t\t\t");
        lines.add("5603\tRaiatea SAU 2001 height\t3136\tvertical\t6499\t5198\t\t\t\t");
        lines.add("5604\tMaupiti SAU 2001 height\t3126\tvertical\t6499\t5199\t\t\t\t");
        lines.add("5605\tHuahine SAU 2001 height\t3135\tvertical\t6499\t5200\t\t\t\t");
        lines.add("5606\tTahaa SAU 2001 height\t3138\tvertical\t6499\t5201\t\t\t\t");
        lines.add("5607\tBora Bora SAU 2001 height\t3137\tvertical\t6499\t5202\t\t\t\t");
        lines.add("5608\tIGLD 1955 height\t3468\tvertical\t6499\t5204\t\t\t\t");
        lines.add("5609\tIGLD 1985 height\t3468\tvertical\t6499\t5205\t\t\t\t");
        lines.add("5610\tHVRS71 height\t3234\tvertical\t6499\t5207\t\t\t\t");
        lines.add("5611\tCaspian height\t1291\tvertical\t6499\t5106\t\t\t\t");
        lines.add("5613\tRH2000 height\t3313\tvertical\t6499\t5208\t\t\t\t");
        lines.add("5615\tRH00 height\t3313\tvertical\t6499\t5209\t\t\t\t");
        lines.add("5616\tIGN 1988 LS height\t2895\tvertical\t6499\t5210\t\t\t\t");
        lines.add("5617\tIGN 1988 MG height\t2894\tvertical\t6499\t5211\t\t\t\t");
        lines.add("5618\tIGN 1992 LD height\t2893\tvertical\t6499\t5212\t\t\t\t");
        lines.add("5619\tIGN 1988 SB height\t2891\tvertical\t6499\t5213\t\t\t\t");
        lines.add("5620\tIGN 1988 SM height\t2890\tvertical\t6499\t5214\t\t\t\t");
        lines.add("5621\tEVRF2007 height\t3594\tvertical\t6499\t5215\t\t\t\t");
        lines.add("5623\tNAD27 / Michigan East\t1720\tprojected\t4497\t\t4267\t12101\t\t");
        lines.add("5624\tNAD27 / Michigan Old Central\t1721\tprojected\t4497\t\t4267\t12102\t\t");
        lines.add("5625\tNAD27 / Michigan West\t3652\tprojected\t4497\t\t4267\t12103\t\t");
        lines.add("5627\tED50 / TM 6 NE\t3897\tprojected\t4400\t\t4230\t16406\t\t");
        lines.add("5628\tSWEREF99 + RH2000 height\t3313\tcompound\t\t\t\t\t4619\t5613");
        lines.add("5629\tMoznet / UTM zone 38S\t1541\tprojected\t4400\t\t4130\t16138\t\t");
        // Names ending in "(E-N)" carry 4400 in the fifth field. 5243 and 4839 share base 4258 and
        // eighth field 4838, and differ only in that field and the suffix "(E-N)" against "(N-E)".
        lines.add("5631\tPulkovo 1942(58) / Gauss-Kruger zone 2 (E-N)\t3575\tprojected\t4400\t\t4179\t16202\t\t");
        lines.add("5632\tPTRA08 / LCC Europe\t3670\tprojected\t4500\t\t5013\t19985\t\t");
        lines.add("5634\tREGCAN95 / LCC Europe\t3199\tprojected\t4500\t\t4081\t19985\t\t");
        lines.add("5637\tTUREF / LCC Europe\t1237\tprojected\t4500\t\t5252\t19985\t\t");
        lines.add("5639\tISN2004 / LCC Europe\t1120\tprojected\t4500\t\t5324\t19985\t\t");
        lines.add("5643\tED50 / SPBA LCC\t3899\tprojected\t4400\t\t4230\t5642\t\t");
        lines.add("5644\tRGR92 / UTM zone 39S\t3915\tprojected\t4400\t\t4627\t16139\t\t");
        lines.add("5646\tNAD83 / Vermont (ftUS)\t1414\tprojected\t4497\t\t4269\t5645\t\t");
        lines.add("5649\tETRS89 / UTM zone 31N (zE-N)\t2860\tprojected\t4400\t\t4258\t5647\t\t");
        lines.add("5650\tETRS89 / UTM zone 33N (zE-N)\t2862\tprojected\t4400\t\t4258\t5648\t\t");
        lines.add("5651\tETRS89 / UTM zone 31N (N-zE)\t2860\tprojected\t4500\t\t4258\t5647\t\t");
        lines.add("5652\tETRS89 / UTM zone 32N (N-zE)\t2861\tprojected\t4500\t\t4258\t4648\t\t");
        lines.add("5653\tETRS89 / UTM zone 33N (N-zE)\t2862\tprojected\t4500\t\t4258\t5648\t\t");
        lines.add("5654\tNAD83(HARN) / Vermont (ftUS)\t1414\tprojected\t4497\t\t4152\t5645\t\t");
        lines.add("5655\tNAD83(NSRS2007) / Vermont (ftUS)\t1414\tprojected\t4497\t\t4759\t5645\t\t");
        lines.add("5659\tMonte Mario / TM Emilia-Romagna\t4035\tprojected\t4499\t\t4265\t5658\t\t");
        lines.add("5663\tPulkovo 1942(58) / Gauss-Kruger zone 3 (E-N)\t1792\tprojected\t4400\t\t4179\t16203\t\t");
        lines.add("5664\tPulkovo 1942(83) / Gauss-Kruger zone 2 (E-N)\t3575\tprojected\t4400\t\t4178\t16202\t\t");
        lines.add("5665\tPulkovo 1942(83) / Gauss-Kruger zone 3 (E-N)\t3576\tprojected\t4400\t\t4178\t16203\t\t");
        lines.add("5666\tPD/83 / 3-degree Gauss-Kruger zone 3 (E-N)\t3392\tprojected\t4400\t\t4746\t16263\t\t");
        lines.add("5667\tPD/83 / 3-degree Gauss-Kruger zone 4 (E-N)\t3393\tprojected\t4400\t\t4746\t16264\t\t");
        lines.add("5668\tRD/83 / 3-degree Gauss-Kruger zone 4 (E-N)\t3395\tprojected\t4400\t\t4745\t16264\t\t");
        lines.add("5669\tRD/83 / 3-degree Gauss-Kruger zone 5 (E-N)\t3394\tprojected\t4400\t\t4745\t16265\t\t");
        lines.add("5670\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 3 (E-N)\t1512\tprojected\t4400\t\t4179\t16263\t\t");
        lines.add("5671\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 4 (E-N)\t1513\tprojected\t4400\t\t4179\t16264\t\t");
        lines.add("5672\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 5 (E-N)\t3580\tprojected\t4400\t\t4179\t16265\t\t");
        lines.add("5673\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 3 (E-N)\t1512\tprojected\t4400\t\t4178\t16263\t\t");
        lines.add("5674\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 4 (E-N)\t1513\tprojected\t4400\t\t4178\t16264\t\t");
        lines.add("5675\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 5 (E-N)\t1514\tprojected\t4400\t\t4178\t16265\t\t");
        lines.add("5676\tDHDN / 3-degree Gauss-Kruger zone 2 (E-N)\t1624\tprojected\t4400\t\t4314\t16262\t\t");
        lines.add("5677\tDHDN / 3-degree Gauss-Kruger zone 3 (E-N)\t1625\tprojected\t4400\t\t4314\t16263\t\t");
        lines.add("5678\tDHDN / 3-degree Gauss-Kruger zone 4 (E-N)\t1626\tprojected\t4400\t\t4314\t16264\t\t");
        lines.add("5679\tDHDN / 3-degree Gauss-Kruger zone 5 (E-N)\t1627\tprojected\t4400\t\t4314\t16265\t\t");
        lines.add("5680\tDHDN / 3-degree Gauss-Kruger zone 1 (E-N)\t3892\tprojected\t4400\t\t4314\t16261\t\t");
        // 5681 names 5830, which is added further down and itself names 5828. The projected rows
        // 5682 to 5685 name 5681, and the compound rows 5832 to 5835 name those four together with
        // 5783.
        lines.add("5681\tDB_REF\t3339\tgeographic 2D\t6422\t1081\t5830\t15593\t\t");
        lines.add("5682\tDB_REF / 3-degree Gauss-Kruger zone 2 (E-N)\t1624\tprojected\t4400\t\t5681\t16262\t\t");
        lines.add("5683\tDB_REF / 3-degree Gauss-Kruger zone 3 (E-N)\t3993\tprojected\t4400\t\t5681\t16263\t\t");
        lines.add("5684\tDB_REF / 3-degree Gauss-Kruger zone 4 (E-N)\t3996\tprojected\t4400\t\t5681\t16264\t\t");
        lines.add("5685\tDB_REF / 3-degree Gauss-Kruger zone 5 (E-N)\t3998\tprojected\t4400\t\t5681\t16265\t\t");
        lines.add("5698\tRGF93 / Lambert-93 + NGF-IGN69 height\t1326\tcompound\t\t\t\t\t2154\t5720");
        lines.add("5699\tRGF93 / Lambert-93 + NGF-IGN78 height\t1327\tcompound\t\t\t\t\t2154\t5721");
        lines.add("5700\tNZGD2000 / UTM zone 1S\t3992\tprojected\t4400\t\t4167\t16101\t\t");
        lines.add("5701\tODN height\t2792\tvertical\t6499\t5101\t\t\t\t");
        // 5703 is the vertical row named in field ten by the compound rows 5498 to 5500 added
        // above.
        lines.add("5703\tNAVD88 height\t4161\tvertical\t6499\t5103\t\t\t\t");
        lines.add("5705\tBaltic 1977 height\t2423\tvertical\t6499\t5105\t\t\t\t");
        lines.add("5707\tNTF (Paris) / Lambert zone I + NGF-IGN69 height\t1731\tcompound\t\t\t\t\t27571\t5720");
        lines.add("5708\tNTF (Paris) / Lambert zone IV + NGF-IGN78 height\t1327\tcompound\t\t\t\t\t27574\t5721");
        lines.add("5709\tNAP height\t1275\tvertical\t6499\t5109\t\t\t\t");
        lines.add("5710\tOstend height\t1347\tvertical\t6499\t5110\t\t\t\t");
        lines.add("5711\tAHD height\t4493\tvertical\t6499\t5111\t\t\t\t");
        lines.add("5712\tAHD (Tasmania) height\t2947\tvertical\t6499\t5112\t\t\t\t");
        lines.add("5713\tCGVD28 height\t1289\tvertical\t6499\t5114\t\t\t\t");
        lines.add("5714\tMSL height\t1262\tvertical\t6499\t5100\t\t\t\t");
        lines.add("5716\tPiraeus height\t3254\tvertical\t6499\t5115\t\t\t\t");
        lines.add("5717\tN60 height\t3333\tvertical\t6499\t5116\t\t\t\t");
        lines.add("5718\tRH70 height\t3313\tvertical\t6499\t5117\t\t\t\t");
        lines.add("5719\tNGF Lallemand height\t1326\tvertical\t6499\t5118\t\t\t\t");
        lines.add("5720\tNGF-IGN69 height\t1326\tvertical\t6499\t5119\t\t\t\t");
        lines.add("5721\tNGF-IGN78 height\t1327\tvertical\t6499\t5120\t\t\t\t");
        lines.add("5722\tMaputo height\t3281\tvertical\t6499\t5121\t\t\t\t");
        lines.add("5723\tJSLD69 height\t4166\tvertical\t6499\t5122\t\t\t\t");
        lines.add("5724\tPHD93 height\t3288\tvertical\t6499\t5123\t\t\t\t");
        lines.add("5725\tFahud HD height\t4009\tvertical\t6499\t5124\t\t\t\t");
        lines.add("5726\tHa Tien 1960 height\t1302\tvertical\t6499\t5125\t\t\t\t");
        lines.add("5727\tHon Dau 1992 height\t4015\tvertical\t6499\t5126\t\t\t\t");
        lines.add("5728\tLN02 height\t1286\tvertical\t6499\t5127\t\t\t\t");
        lines.add("5729\tLHN95 height\t1286\tvertical\t6499\t5128\t\t\t\t");
        lines.add("5730\tEVRF2000 height\t1299\tvertical\t6499\t5129\t\t\t\t");
        lines.add("5731\tMalin Head height\t1305\tvertical\t6499\t5130\t\t\t\t");
        lines.add("5732\tBelfast height\t2530\tvertical\t6499\t5131\t\t\t\t");
        lines.add("5733\tDNN height\t3237\tvertical\t6499\t5132\t\t\t\t");
        lines.add("5735\tBlack Sea height\t3251\tvertical\t6499\t5134\t\t\t\t");
        lines.add("5736\tYellow Sea 1956 height\t3228\tvertical\t6499\t5104\t\t\t\t");
        lines.add("5737\tYellow Sea 1985 height\t3228\tvertical\t6499\t5137\t\t\t\t");
        lines.add("5738\tHKPD height\t3334\tvertical\t6499\t5135\t\t\t\t");
        lines.add("5740\tODN Orkney height\t2793\tvertical\t6499\t5138\t\t\t\t");
        lines.add("5741\tFair Isle height\t2794\tvertical\t6499\t5139\t\t\t\t");
        lines.add("5742\tLerwick height\t2795\tvertical\t6499\t5140\t\t\t\t");
        lines.add("5743\tFoula height\t2796\tvertical\t6499\t5141\t\t\t\t");
        lines.add("5744\tSule Skerry height\t2797\tvertical\t6499\t5142\t\t\t\t");
        lines.add("5745\tNorth Rona height\t2798\tvertical\t6499\t5143\t\t\t\t");
        lines.add("5746\tStornoway height\t2799\tvertical\t6499\t5144\t\t\t\t");
        lines.add("5747\tSt Kilda height\t2800\tvertical\t6499\t5145\t\t\t\t");
        lines.add("5748\tFlannan Isles height\t2801\tvertical\t6499\t5146\t\t\t\t");
        lines.add("5749\tSt Marys height\t2802\tvertical\t6499\t5147\t\t\t\t");
        lines.add("5750\tDouglas height\t2803\tvertical\t6499\t5148\t\t\t\t");
        lines.add("5751\tFao height\t3390\tvertical\t6499\t5149\t\t\t\t");
        lines.add("5752\tBandar Abbas height\t3336\tvertical\t6499\t5150\t\t\t\t");
        lines.add("5753\tNGNC height\t2822\tvertical\t6499\t5151\t\t\t\t");
        lines.add("5755\tNGG1977 height\t3146\tvertical\t6499\t5153\t\t\t\t");
        lines.add("5756\tMartinique 1987 height\t3276\tvertical\t6499\t5154\t\t\t\t");
        lines.add("5757\tGuadeloupe 1988 height\t2892\tvertical\t6499\t5155\t\t\t\t");
        lines.add("5758\tReunion 1989 height\t3337\tvertical\t6499\t5156\t\t\t\t");
        lines.add("5759\tAuckland 1946 height\t3764\tvertical\t6499\t5157\t\t\t\t");
        lines.add("5760\tBluff 1955 height\t3801\tvertical\t6499\t5158\t\t\t\t");
        lines.add("5761\tDunedin 1958 height\t3803\tvertical\t6499\t5159\t\t\t\t");
        lines.add("5762\tGisborne 1926 height\t3771\tvertical\t6499\t5160\t\t\t\t");
        lines.add("5763\tLyttelton 1937 height\t3804\tvertical\t6499\t5161\t\t\t\t");
        lines.add("5764\tMoturiki 1953 height\t3768\tvertical\t6499\t5162\t\t\t\t");
        lines.add("5765\tNapier 1962 height\t3772\tvertical\t6499\t5163\t\t\t\t");
        lines.add("5766\tNelson 1955 height\t3802\tvertical\t6499\t5164\t\t\t\t");
        lines.add("5767\tOne Tree Point 1964 height\t3762\tvertical\t6499\t5165\t\t\t\t");
        lines.add("5768\tTararu 1952 height\t3818\tvertical\t6499\t5166\t\t\t\t");
        lines.add("5769\tTaranaki 1970 height\t3769\tvertical\t6499\t5167\t\t\t\t");
        lines.add("5770\tWellington 1953 height\t3773\tvertical\t6499\t5168\t\t\t\t");
        lines.add("5771\tChatham Island 1959 height\t3894\tvertical\t6499\t5169\t\t\t\t");
        lines.add("5772\tStewart Island 1977 height\t3338\tvertical\t6499\t5170\t\t\t\t");
        lines.add("5773\tEGM96 height\t1262\tvertical\t6499\t5171\t\t\t\t");
        lines.add("5774\tNG-L height\t1146\tvertical\t6499\t5172\t\t\t\t");
        lines.add("5775\tAntalya height\t3322\tvertical\t6499\t5173\t\t\t\t");
        lines.add("5776\tNN54 height\t1352\tvertical\t6499\t5174\t\t\t\t");
        lines.add("5777\tDurres height\t3212\tvertical\t6499\t5175\t\t\t\t");
        lines.add("5778\tGHA height\t1037\tvertical\t6499\t5176\t\t\t\t");
        lines.add("5779\tSVS2000 height\t3307\tvertical\t6499\t5177\t\t\t\t");
        lines.add("5780\tCascais height\t1294\tvertical\t6499\t5178\t\t\t\t");
        lines.add("5781\tConstanta height\t3295\tvertical\t6499\t5179\t\t\t\t");
        lines.add("5782\tAlicante height\t4188\tvertical\t6499\t5180\t\t\t\t");
        // 5783 is the vertical row named by several compound rows, some added above it, such as
        // 5554 to 5556, and some below, such as 5832 to 5835.
        lines.add("5783\tDHHN92 height\t3339\tvertical\t6499\t5181\t\t\t\t");
        lines.add("5784\tDHHN85 height\t2326\tvertical\t6499\t5182\t\t\t\t");
        lines.add("5785\tSNN76 height\t1343\tvertical\t6499\t5183\t\t\t\t");
        lines.add("5786\tBaltic 1982 height\t3224\tvertical\t6499\t5184\t\t\t\t");
        lines.add("5787\tEOMA 1980 height\t1119\tvertical\t6499\t5185\t\t\t\t");
        lines.add("5788\tKuwait PWD height\t3267\tvertical\t6499\t5186\t\t\t\t");
        lines.add("5790\tKOC CD height\t3267\tvertical\t6499\t5188\t\t\t\t");
        lines.add("5791\tNGC 1948 height\t1327\tvertical\t6499\t5189\t\t\t\t");
        lines.add("5792\tDanger 1950 height\t3299\tvertical\t6499\t5190\t\t\t\t");
        lines.add("5793\tMayotte 1950 height\t3340\tvertical\t6499\t5191\t\t\t\t");
        lines.add("5794\tMartinique 1955 height\t3276\tvertical\t6499\t5192\t\t\t\t");
        lines.add("5795\tGuadeloupe 1951 height\t2892\tvertical\t6499\t5193\t\t\t\t");
        lines.add("5796\tLagos 1955 height\t3287\tvertical\t6499\t5194\t\t\t\t");
        lines.add("5797\tAIOC95 height\t2592\tvertical\t6499\t5133\t\t\t\t");
        lines.add("5798\tEGM84 height\t1262\tvertical\t6499\t5203\t\t\t\t");
        lines.add("5799\tDVR90 height\t3237\tvertical\t6499\t5206\t\t\t\t");
        lines.add("5825\tAGD66 / ACT Standard Grid\t2283\tprojected\t4400\t\t4202\t5824\t\t");
        lines.add("5828\tDB_REF\t3339\tgeocentric\t6500\t1081\t\t\t\t");
        lines.add("5829\tInstantaneous Water Level height\t1262\tvertical\t6499\t5113\t\t\t\t");
        lines.add("5830\tDB_REF\t3339\tgeographic 3D\t6423\t1081\t5828\t15592\t\t");
        lines.add("5832\tDB_REF / 3-degree Gauss-Kruger zone 2 (E-N) + DHHN92 height\t1624\tcompound\t\t\t\t\t5682\t5783");
        lines.add("5833\tDB_REF / 3-degree Gauss-Kruger zone 3 (E-N) + DHHN92 height\t3993\tcompound\t\t\t\t\t5683\t5783");
        lines.add("5834\tDB_REF / 3-degree Gauss-Kruger zone 4 (E-N) + DHHN92 height\t3996\tcompound\t\t\t\t\t5684\t5783");
        lines.add("5835\tDB_REF / 3-degree Gauss-Kruger zone 5 (E-N) + DHHN92 height\t3998\tcompound\t\t\t\t\t5685\t5783");
        lines.add("5836\tYemen NGN96 / UTM zone 37N\t4006\tprojected\t4400\t\t4163\t16037\t\t");
        lines.add("5837\tYemen NGN96 / UTM zone 40N\t4002\tprojected\t4400\t\t4163\t16040\t\t");
        lines.add("5839\tPeru96 / UTM zone 17S\t3837\tprojected\t4400\t\t5373\t16117\t\t");
        lines.add("5842\tWGS 84 / TM 12 SE\t4025\tprojected\t4400\t\t4326\t16612\t\t");
        lines.add("5843\tRas Ghumays height\t4225\tvertical\t6499\t1146\t\t\t\t");
        lines.add("5844\tRGRDC 2005 / Congo TM zone 30\t4018\tprojected\t4499\t\t4046\t17430\t\t");
        // For these compound rows field nine runs from 3006 to 3018, one per row, while field ten
        // is always 5613. That is the vertical row added earlier at 5613.
        lines.add("5845\tSWEREF99 TM + RH2000 height\t3313\tcompound\t\t\t\t\t3006\t5613");
        lines.add("5846\tSWEREF99 12 00 + RH2000 height\t2833\tcompound\t\t\t\t\t3007\t5613");
        lines.add("5847\tSWEREF99 13 30 + RH2000 height\t2834\tcompound\t\t\t\t\t3008\t5613");
        lines.add("5848\tSWEREF99 15 00 + RH2000 height\t2835\tcompound\t\t\t\t\t3009\t5613");
        lines.add("5849\tSWEREF99 16 30 + RH2000 height\t2836\tcompound\t\t\t\t\t3010\t5613");
        lines.add("5850\tSWEREF99 18 00 + RH2000 height\t2837\tcompound\t\t\t\t\t3011\t5613");
        lines.add("5851\tSWEREF99 14 15 + RH2000 height\t2838\tcompound\t\t\t\t\t3012\t5613");
        lines.add("5852\tSWEREF99 15 45 + RH2000 height\t2839\tcompound\t\t\t\t\t3013\t5613");
        lines.add("5853\tSWEREF99 17 15 + RH2000 height\t2840\tcompound\t\t\t\t\t3014\t5613");
        lines.add("5854\tSWEREF99 18 45 + RH2000 height\t2841\tcompound\t\t\t\t\t3015\t5613");
        lines.add("5855\tSWEREF99 20 15 + RH2000 height\t2842\tcompound\t\t\t\t\t3016\t5613");
        lines.add("5856\tSWEREF99 21 45 + RH2000 height\t2843\tcompound\t\t\t\t\t3017\t5613");
        lines.add("5857\tSWEREF99 23 15 + RH2000 height\t2844\tcompound\t\t\t\t\t3018\t5613");
        lines.add("5858\tSAD69(96) / UTM zone 22S\t3878\tprojected\t4400\t\t5527\t16122\t\t");
        // The sixth fields of these rows do not follow the first fields. 5868 gives 1092, 5872
        // gives 1082 and 5874 gives 1094.
        lines.add("5868\tMHW height\t1262\tvertical\t6499\t1092\t\t\t\t");
        lines.add("5869\tMHHW height\t1262\tvertical\t6499\t1090\t\t\t\t");
        lines.add("5870\tMHWS height\t1262\tvertical\t6499\t1088\t\t\t\t");
        lines.add("5871\tHHWLT height\t1262\tvertical\t6499\t1084\t\t\t\t");
        lines.add("5872\tHAT height\t1262\tvertical\t6499\t1082\t\t\t\t");
        lines.add("5874\tHigh Water height\t1262\tvertical\t6499\t1094\t\t\t\t");
        lines.add("5875\tSAD69(96) / UTM zone 18S\t4023\tprojected\t4400\t\t5527\t16118\t\t");
        lines.add("5876\tSAD69(96) / UTM zone 19S\t4024\tprojected\t4400\t\t5527\t16119\t\t");
        lines.add("5877\tSAD69(96) / UTM zone 20S\t4026\tprojected\t4400\t\t5527\t16120\t\t");
        lines.add("5879\tCadastre 1997 / UTM zone 38S\t3340\tprojected\t4400\t\t4475\t16138\t\t");
        lines.add("5884\tTGD2005\t1234\tgeocentric\t6500\t1095\t\t\t\t");
        lines.add("5885\tTGD2005\t1234\tgeographic 3D\t6423\t1095\t5884\t15592\t\t");
        lines.add("5886\tTGD2005\t1234\tgeographic 2D\t6422\t1095\t5885\t15593\t\t");
        lines.add("5887\tTGD2005 / Tonga Map Grid\t1234\tprojected\t4400\t\t5886\t5883\t\t");
        lines.add("5896\tVN-2000 / TM-3 zone 481\t4193\tprojected\t4400\t\t4756\t5892\t\t");
        lines.add("5897\tVN-2000 / TM-3 zone 482\t4215\tprojected\t4400\t\t4756\t5893\t\t");
        lines.add("5898\tVN-2000 / TM-3 zone 491\t4217\tprojected\t4400\t\t4756\t5894\t\t");
        lines.add("5899\tVN-2000 / TM-3 107-45\t4218\tprojected\t4400\t\t4756\t5895\t\t");
        // Zones A1 to C5 take eighth fields 5906 to 5920 in order, one per row. The third field
        // rises with gaps (4029 to 4031, 4034 to 4037), so it must be copied.
        lines.add("5921\tWGS 84 / EPSG Arctic Regional zone A1\t4019\tprojected\t4400\t\t4326\t5906\t\t");
        lines.add("5922\tWGS 84 / EPSG Arctic Regional zone A2\t4027\tprojected\t4400\t\t4326\t5907\t\t");
        lines.add("5923\tWGS 84 / EPSG Arctic Regional zone A3\t4028\tprojected\t4400\t\t4326\t5908\t\t");
        lines.add("5924\tWGS 84 / EPSG Arctic Regional zone A4\t4029\tprojected\t4400\t\t4326\t5909\t\t");
        lines.add("5925\tWGS 84 / EPSG Arctic Regional zone A5\t4031\tprojected\t4400\t\t4326\t5910\t\t");
        lines.add("5926\tWGS 84 / EPSG Arctic Regional zone B1\t4032\tprojected\t4400\t\t4326\t5911\t\t");
        lines.add("5927\tWGS 84 / EPSG Arctic Regional zone B2\t4033\tprojected\t4400\t\t4326\t5912\t\t");
        lines.add("5928\tWGS 84 / EPSG Arctic Regional zone B3\t4034\tprojected\t4400\t\t4326\t5913\t\t");
        lines.add("5929\tWGS 84 / EPSG Arctic Regional zone B4\t4037\tprojected\t4400\t\t4326\t5914\t\t");
        lines.add("5930\tWGS 84 / EPSG Arctic Regional zone B5\t4038\tprojected\t4400\t\t4326\t5915\t\t");
        lines.add("5931\tWGS 84 / EPSG Arctic Regional zone C1\t4040\tprojected\t4400\t\t4326\t5916\t\t");
        lines.add("5932\tWGS 84 / EPSG Arctic Regional zone C2\t4041\tprojected\t4400\t\t4326\t5917\t\t");
        lines.add("5933\tWGS 84 / EPSG Arctic Regional zone C3\t4042\tprojected\t4400\t\t4326\t5918\t\t");
        lines.add("5934\tWGS 84 / EPSG Arctic Regional zone C4\t4043\tprojected\t4400\t\t4326\t5919\t\t");
        lines.add("5935\tWGS 84 / EPSG Arctic Regional zone C5\t4045\tprojected\t4400\t\t4326\t5920\t\t");
        // 5941 is the vertical row named in field ten by every NN2000 compound row that follows.
        lines.add("5941\tNN2000 height\t1352\tvertical\t6499\t1096\t\t\t\t");
        lines.add("5942\tETRS89 + NN2000 height\t1352\tcompound\t\t\t\t\t4258\t5941");
        // For the NTM compound rows the first field is the zone plus 5940 and field nine is the
        // zone plus 5100. Zone 5 gives 5945 with 5105, and zone 30 gives 5970 with 5130.
        lines.add("5945\tETRS89 / NTM zone 5 + NN2000 height\t3636\tcompound\t\t\t\t\t5105\t5941");
        lines.add("5946\tETRS89 / NTM zone 6 + NN2000 height\t3639\tcompound\t\t\t\t\t5106\t5941");
        lines.add("5947\tETRS89 / NTM zone 7 + NN2000 height\t3647\tcompound\t\t\t\t\t5107\t5941");
        lines.add("5948\tETRS89 / NTM zone 8 + NN2000 height\t3648\tcompound\t\t\t\t\t5108\t5941");
        lines.add("5949\tETRS89 / NTM zone 9 + NN2000 height\t3649\tcompound\t\t\t\t\t5109\t5941");
        lines.add("5950\tETRS89 / NTM zone 10 + NN2000 height\t3650\tcompound\t\t\t\t\t5110\t5941");
        lines.add("5951\tETRS89 / NTM zone 11 + NN2000 height\t3651\tcompound\t\t\t\t\t5111\t5941");
        lines.add("5952\tETRS89 / NTM zone 12 + NN2000 height\t3653\tcompound\t\t\t\t\t5112\t5941");
        lines.add("5953\tETRS89 / NTM zone 13 + NN2000 height\t3654\tcompound\t\t\t\t\t5113\t5941");
        lines.add("5954\tETRS89 / NTM zone 14 + NN2000 height\t3655\tcompound\t\t\t\t\t5114\t5941");
        lines.add("5955\tETRS89 / NTM zone 15 + NN2000 height\t3656\tcompound\t\t\t\t\t5115\t5941");
        lines.add("5956\tETRS89 / NTM zone 16 + NN2000 height\t3657\tcompound\t\t\t\t\t5116\t5941");
        lines.add("5957\tETRS89 / NTM zone 17 + NN2000 height\t3658\tcompound\t\t\t\t\t5117\t5941");
        lines.add("5958\tETRS89 / NTM zone 18 + NN2000 height\t3660\tcompound\t\t\t\t\t5118\t5941");
        lines.add("5959\tETRS89 / NTM zone 19 + NN2000 height\t3661\tcompound\t\t\t\t\t5119\t5941");
        lines.add("5960\tETRS89 / NTM zone 20 + NN2000 height\t3662\tcompound\t\t\t\t\t5120\t5941");
        lines.add("5961\tETRS89 / NTM zone 21 + NN2000 height\t3663\tcompound\t\t\t\t\t5121\t5941");
        lines.add("5962\tETRS89 / NTM zone 22 + NN2000 height\t3665\tcompound\t\t\t\t\t5122\t5941");
        lines.add("5963\tETRS89 / NTM zone 23 + NN2000 height\t3667\tcompound\t\t\t\t\t5123\t5941");
        lines.add("5964\tETRS89 / NTM zone 24 + NN2000 height\t3668\tcompound\t\t\t\t\t5124\t5941");
        lines.add("5965\tETRS89 / NTM zone 25 + NN2000 height\t3669\tcompound\t\t\t\t\t5125\t5941");
        lines.add("5966\tETRS89 / NTM zone 26 + NN2000 height\t3671\tcompound\t\t\t\t\t5126\t5941");
        lines.add("5967\tETRS89 / NTM zone 27 + NN2000 height\t3672\tcompound\t\t\t\t\t5127\t5941");
        lines.add("5968\tETRS89 / NTM zone 28 + NN2000 height\t3673\tcompound\t\t\t\t\t5128\t5941");
        lines.add("5969\tETRS89 / NTM zone 29 + NN2000 height\t3674\tcompound\t\t\t\t\t5129\t5941");
        lines.add("5970\tETRS89 / NTM zone 30 + NN2000 height\t3676\tcompound\t\t\t\t\t5130\t5941");
        // Field nine here is 25800 plus the zone: zone 31 gives 25831, and zone 36 gives 25836.
        // 25831 is also used by 5554, whose name spells the zone as "31N", so names are not a
        // reliable key for these rows.
        lines.add("5971\tETRS89 / UTM zone 31 + NN2000 height\t3636\tcompound\t\t\t\t\t25831\t5941");
        lines.add("5972\tETRS89 / UTM zone 32 + NN2000 height\t4066\tcompound\t\t\t\t\t25832\t5941");
        lines.add("5973\tETRS89 / UTM zone 33 + NN2000 height\t4067\tcompound\t\t\t\t\t25833\t5941");
        lines.add("5974\tETRS89 / UTM zone 34 + NN2000 height\t4068\tcompound\t\t\t\t\t25834\t5941");
        lines.add("5975\tETRS89 / UTM zone 35 + NN2000 height\t4069\tcompound\t\t\t\t\t25835\t5941");
        lines.add("5976\tETRS89 / UTM zone 36 + NN2000 height\t3676\tcompound\t\t\t\t\t25836\t5941");
        // Arctic zone rows do not keep their eighth field in first-field order: 6067 carries 5943
        // after 6066 carried 6049. The same zone can also appear under several bases. 6053 and
        // 6103 both carry 6002 but name 4747 and 4617.
        lines.add("6050\tGR96 / EPSG Arctic zone 1-25\t4048\tprojected\t4400\t\t4747\t5979\t\t");
        lines.add("6051\tGR96 / EPSG Arctic zone 2-18\t4039\tprojected\t4400\t\t4747\t5987\t\t");
        lines.add("6052\tGR96 / EPSG Arctic zone 2-20\t4046\tprojected\t4400\t\t4747\t5988\t\t");
        lines.add("6053\tGR96 / EPSG Arctic zone 3-29\t4073\tprojected\t4400\t\t4747\t6002\t\t");
        lines.add("6054\tGR96 / EPSG Arctic zone 3-31\t4074\tprojected\t4400\t\t4747\t6003\t\t");
        lines.add("6055\tGR96 / EPSG Arctic zone 3-33\t4075\tprojected\t4400\t\t4747\t6004\t\t");
        lines.add("6056\tGR96 / EPSG Arctic zone 4-20\t4080\tprojected\t4400\t\t4747\t6009\t\t");
        lines.add("6057\tGR96 / EPSG Arctic zone 4-22\t4081\tprojected\t4400\t\t4747\t6010\t\t");
        lines.add("6058\tGR96 / EPSG Arctic zone 4-24\t4082\tprojected\t4400\t\t4747\t6011\t\t");
        lines.add("6059\tGR96 / EPSG Arctic zone 5-41\t4106\tprojected\t4400\t\t4747\t6035\t\t");
        lines.add("6060\tGR96 / EPSG Arctic zone 5-43\t4107\tprojected\t4400\t\t4747\t6036\t\t");
        lines.add("6061\tGR96 / EPSG Arctic zone 5-45\t4108\tprojected\t4400\t\t4747\t6037\t\t");
        lines.add("6062\tGR96 / EPSG Arctic zone 6-26\t4116\tprojected\t4400\t\t4747\t6045\t\t");
        lines.add("6063\tGR96 / EPSG Arctic zone 6-28\t4117\tprojected\t4400\t\t4747\t6046\t\t");
        lines.add("6064\tGR96 / EPSG Arctic zone 6-30\t4118\tprojected\t4400\t\t4747\t6047\t\t");
        lines.add("6065\tGR96 / EPSG Arctic zone 7-11\t4119\tprojected\t4400\t\t4747\t6048\t\t");
        lines.add("6066\tGR96 / EPSG Arctic zone 7-13\t4120\tprojected\t4400\t\t4747\t6049\t\t");
        lines.add("6067\tGR96 / EPSG Arctic zone 8-20\t4123\tprojected\t4400\t\t4747\t5943\t\t");
        lines.add("6068\tGR96 / EPSG Arctic zone 8-22\t4124\tprojected\t4400\t\t4747\t5944\t\t");
        lines.add("6069\tETRS89 / EPSG Arctic zone 2-22\t4053\tprojected\t4400\t\t4258\t5989\t\t");
        lines.add("6070\tETRS89 / EPSG Arctic zone 3-11\t4058\tprojected\t4400\t\t4258\t5993\t\t");
        lines.add("6071\tETRS89 / EPSG Arctic zone 4-26\t4083\tprojected\t4400\t\t4258\t6012\t\t");
        lines.add("6072\tETRS89 / EPSG Arctic zone 4-28\t4084\tprojected\t4400\t\t4258\t6013\t\t");
        lines.add("6073\tETRS89 / EPSG Arctic zone 5-11\t4091\tprojected\t4400\t\t4258\t6020\t\t");
        lines.add("6074\tETRS89 / EPSG Arctic zone 5-13\t4092\tprojected\t4400\t\t4258\t6021\t\t");
        lines.add("6075\tWGS 84 / EPSG Arctic zone 2-24\t4054\tprojected\t4400\t\t4326\t5990\t\t");
        lines.add("6076\tWGS 84 / EPSG Arctic zone 2-26\t4055\tprojected\t4400\t\t4326\t5991\t\t");
        lines.add("6077\tWGS 84 / EPSG Arctic zone 3-13\t4059\tprojected\t4400\t\t4326\t5994\t\t");
        lines.add("6078\tWGS 84 / EPSG Arctic zone 3-15\t4060\tprojected\t4400\t\t4326\t5995\t\t");
        lines.add("6079\tWGS 84 / EPSG Arctic zone 3-17\t4061\tprojected\t4400\t\t4326\t5996\t\t");
        lines.add("6080\tWGS 84 / EPSG Arctic zone 3-19\t4062\tprojected\t4400\t\t4326\t5997\t\t");
        lines.add("6081\tWGS 84 / EPSG Arctic zone 4-30\t4085\tprojected\t4400\t\t4326\t6014\t\t");
        lines.add("6082\tWGS 84 / EPSG Arctic zone 4-32\t4086\tprojected\t4400\t\t4326\t6015\t\t");
        lines.add("6083\tWGS 84 / EPSG Arctic zone 4-34\t4087\tprojected\t4400\t\t4326\t6016\t\t");
        lines.add("6084\tWGS 84 / EPSG Arctic zone 4-36\t4088\tprojected\t4400\t\t4326\t6017\t\t");
        lines.add("6085\tWGS 84 / EPSG Arctic zone 4-38\t4089\tprojected\t4400\t\t4326\t6018\t\t");
        lines.add("6086\tWGS 84 / EPSG Arctic zone 4-40\t4090\tprojected\t4400\t\t4326\t6019\t\t");
        lines.add("6087\tWGS 84 / EPSG Arctic zone 5-15\t4093\tprojected\t4400\t\t4326\t6022\t\t");
        lines.add("6088\tWGS 84 / EPSG Arctic zone 5-17\t4094\tprojected\t4400\t\t4326\t6023\t\t");
        lines.add("6089\tWGS 84 / EPSG Arctic zone 5-19\t4095\tprojected\t4400\t\t4326\t6024\t\t");
        lines.add("6090\tWGS 84 / EPSG Arctic zone 5-21\t4096\tprojected\t4400\t\t4326\t6025\t\t");
        lines.add("6091\tWGS 84 / EPSG Arctic zone 5-23\t4097\tprojected\t4400\t\t4326\t6026\t\t");
        lines.add("6092\tWGS 84 / EPSG Arctic zone 5-25\t4098\tprojected\t4400\t\t4326\t6027\t\t");
        lines.add("6093\tWGS 84 / EPSG Arctic zone 5-27\t4099\tprojected\t4400\t\t4326\t6028\t\t");
        lines.add("6094\tNAD83(NSRS2007) / EPSG Arctic zone 5-29\t4100\tprojected\t4400\t\t4759\t6029\t\t");
        lines.add("6095\tNAD83(NSRS2007) / EPSG Arctic zone 5-31\t4101\tprojected\t4400\t\t4759\t6030\t\t");
        lines.add("6096\tNAD83(NSRS2007) / EPSG Arctic zone 6-14\t4110\tprojected\t4400\t\t4759\t6039\t\t");
        lines.add("6097\tNAD83(NSRS2007) / EPSG Arctic zone 6-16\t4111\tprojected\t4400\t\t4759\t6040\t\t");
        lines.add("6098\tNAD83(CSRS) / EPSG Arctic zone 1-23\t4047\tprojected\t4400\t\t4617\t5978\t\t");
        lines.add("6099\tNAD83(CSRS) / EPSG Arctic zone 2-14\t4030\tprojected\t4400\t\t4617\t5985\t\t");
        lines.add("6100\tNAD83(CSRS) / EPSG Arctic zone 2-16\t4036\tprojected\t4400\t\t4617\t5986\t\t");
        lines.add("6101\tNAD83(CSRS) / EPSG Arctic zone 3-25\t4065\tprojected\t4400\t\t4617\t6000\t\t");
        lines.add("6102\tNAD83(CSRS) / EPSG Arctic zone 3-27\t4070\tprojected\t4400\t\t4617\t6001\t\t");
        lines.add("6103\tNAD83(CSRS) / EPSG Arctic zone 3-29\t4072\tprojected\t4400\t\t4617\t6002\t\t");
        lines.add("6104\tNAD83(CSRS) / EPSG Arctic zone 4-14\t4077\tprojected\t4400\t\t4617\t6006\t\t");
        lines.add("6105\tNAD83(CSRS) / EPSG Arctic zone 4-16\t4078\tprojected\t4400\t\t4617\t6007\t\t");
        lines.add("6106\tNAD83(CSRS) / EPSG Arctic zone 4-18\t4079\tprojected\t4400\t\t4617\t6008\t\t");
        lines.add("6107\tNAD83(CSRS) / EPSG Arctic zone 5-33\t4102\tprojected\t4400\t\t4617\t6031\t\t");
        lines.add("6108\tNAD83(CSRS) / EPSG Arctic zone 5-35\t4103\tprojected\t4400\t\t4617\t6032\t\t");
        lines.add("6109\tNAD83(CSRS) / EPSG Arctic zone 5-37\t4104\tprojected\t4400\t\t4617\t6033\t\t");
        lines.add("6110\tNAD83(CSRS) / EPSG Arctic zone 5-39\t4105\tprojected\t4400\t\t4617\t6034\t\t");
        lines.add("6111\tNAD83(CSRS) / EPSG Arctic zone 6-18\t4112\tprojected\t4400\t\t4617\t6041\t\t");
        lines.add("6112\tNAD83(CSRS) / EPSG Arctic zone 6-20\t4113\tprojected\t4400\t\t4617\t6042\t\t");
        lines.add("6113\tNAD83(CSRS) / EPSG Arctic zone 6-22\t4114\tprojected\t4400\t\t4617\t6043\t\t");
        lines.add("6114\tNAD83(CSRS) / EPSG Arctic zone 6-24\t4115\tprojected\t4400\t\t4617\t6044\t\t");
        lines.add("6115\tWGS 84 / EPSG Arctic zone 1-27\t4049\tprojected\t4400\t\t4326\t5980\t\t");
        lines.add("6116\tWGS 84 / EPSG Arctic zone 1-29\t4050\tprojected\t4400\t\t4326\t5981\t\t");
        lines.add("6117\tWGS 84 / EPSG Arctic zone 1-31\t4051\tprojected\t4400\t\t4326\t5982\t\t");
        lines.add("6118\tWGS 84 / EPSG Arctic zone 1-21\t4044\tprojected\t4400\t\t4326\t5977\t\t");
        lines.add("6119\tWGS 84 / EPSG Arctic zone 2-28\t4056\tprojected\t4400\t\t4326\t5992\t\t");
        lines.add("6120\tWGS 84 / EPSG Arctic zone 2-10\t4057\tprojected\t4400\t\t4326\t5983\t\t");
        lines.add("6121\tWGS 84 / EPSG Arctic zone 2-12\t4052\tprojected\t4400\t\t4326\t5984\t\t");
        lines.add("6122\tWGS 84 / EPSG Arctic zone 3-21\t4063\tprojected\t4400\t\t4326\t5998\t\t");
        lines.add("6123\tWGS 84 / EPSG Arctic zone 3-23\t4064\tprojected\t4400\t\t4326\t5999\t\t");
        lines.add("6124\tWGS 84 / EPSG Arctic zone 4-12\t4076\tprojected\t4400\t\t4326\t6005\t\t");
        lines.add("6125\tETRS89 / EPSG Arctic zone 5-47\t4109\tprojected\t4400\t\t4258\t6038\t\t");
        // Two projected rows can share an eighth field and differ only in base. 6128 and 6129 both
        // carry 6127 and name 4723 and 4726, which were added earlier.
        lines.add("6128\tGrand Cayman National Grid 1959\t3185\tprojected\t1039\t\t4723\t6127\t\t");
        lines.add("6129\tSister Islands National Grid 1961\t3186\tprojected\t1039\t\t4726\t6127\t\t");
        // The CIGD11 group links the usual way: 6134 names 6133 and 6135 names 6134, with 15592
        // and 15593 in the eighth field.
        lines.add("6133\tCIGD11\t1063\tgeocentric\t6500\t1100\t\t\t\t");
        lines.add("6134\tCIGD11\t1063\tgeographic 3D\t6423\t1100\t6133\t15592\t\t");
        lines.add("6135\tCIGD11\t1063\tgeographic 2D\t6422\t1100\t6134\t15593\t\t");
        // The NN54 compound rows mirror the NN2000 ones with field ten set to 5776. The first
        // field here is the zone plus 6140, so zone 5 gives 6145 with 5105 and zone 23 gives 6163
        // with 5123.
        lines.add("6144\tETRS89 + NN54 height\t1352\tcompound\t\t\t\t\t4258\t5776");
        lines.add("6145\tETRS89 / NTM zone 5 + NN54 height\t3636\tcompound\t\t\t\t\t5105\t5776");
        lines.add("6146\tETRS89 / NTM zone 6 + NN54 height\t3639\tcompound\t\t\t\t\t5106\t5776");
        lines.add("6147\tETRS89 / NTM zone 7 + NN54 height\t3647\tcompound\t\t\t\t\t5107\t5776");
        lines.add("6148\tETRS89 / NTM zone 8 + NN54 height\t3648\tcompound\t\t\t\t\t5108\t5776");
        lines.add("6149\tETRS89 / NTM zone 9 + NN54 height\t3649\tcompound\t\t\t\t\t5109\t5776");
        lines.add("6150\tETRS89 / NTM zone 10 + NN54 height\t3650\tcompound\t\t\t\t\t5110\t5776");
        lines.add("6151\tETRS89 / NTM zone 11 + NN54 height\t3651\tcompound\t\t\t\t\t5111\t5776");
        lines.add("6152\tETRS89 / NTM zone 12 + NN54 height\t3653\tcompound\t\t\t\t\t5112\t5776");
        lines.add("6153\tETRS89 / NTM zone 13 + NN54 height\t3654\tcompound\t\t\t\t\t5113\t5776");
        lines.add("6154\tETRS89 / NTM zone 14 + NN54 height\t3655\tcompound\t\t\t\t\t5114\t5776");
        lines.add("6155\tETRS89 / NTM zone 15 + NN54 height\t3656\tcompound\t\t\t\t\t5115\t5776");
        lines.add("6156\tETRS89 / NTM zone 16 + NN54 height\t3657\tcompound\t\t\t\t\t5116\t5776");
        lines.add("6157\tETRS89 / NTM zone 17 + NN54 height\t3658\tcompound\t\t\t\t\t5117\t5776");
        lines.add("6158\tETRS89 / NTM zone 18 + NN54 height\t3660\tcompound\t\t\t\t\t5118\t5776");
        lines.add("6159\tETRS89 / NTM zone 19 + NN54 height\t3661\tcompound\t\t\t\t\t5119\t5776");
        lines.add("6160\tETRS89 / NTM zone 20 + NN54 height\t3662\tcompound\t\t\t\t\t5120\t5776");
        lines.add("6161\tETRS89 / NTM zone 21 + NN54 height\t3663\tcompound\t\t\t\t\t5121\t5776");
        lines.add("6162\tETRS89 / NTM zone 22 + NN54 height\t3665\tcompound\t\t\t\t\t5122\t5776");
        lines.add("6163\tETRS89 / NTM zone 23 + NN54 height\t3667\tcompound\t\t\t\t\t5123\t5776");
    }
}
