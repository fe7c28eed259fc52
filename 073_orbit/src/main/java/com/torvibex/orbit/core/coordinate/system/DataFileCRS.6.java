package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Package-private holder for a table of coordinate reference system rows, kept as tab-separated
 * strings and built once per loaded class. Nothing here parses the rows; each row is only stored
 * as text and handed out through getEntries.
 */
final class DataFileCRS {
    /**
     * Null means the table has not been built yet. After the first successful build it holds the
     * list for as long as the class stays loaded, because nothing shown ever resets it.
     */
    private static ArrayList<String> coordSystemRows = null;

    /** 
     * Retrieve the static Array with the list of CRS information.
     * @return the cached list of tab-separated CRS rows, built on the first call
     */
    static ArrayList<String> getEntries(){
        // Only null counts as "not built". A list that was built but came out empty would still be
        // cached and returned as it is. The rows go into a local list first, and the field is set
        // only at the very end. If any of the fill steps throws, the field stays null and the next
        // call starts again with a fresh list. Two threads that both find null each build their
        // own complete list, and the one that assigns last is the one kept.
        if(coordSystemRows==null){
            // The starting capacity only saves the list from growing while it fills. If more rows
            // than this are added, ArrayList grows on its own. If fewer are added, the extra slots
            // simply stay unused, so the number does not limit or check the row count.
            ArrayList<String> rows = new ArrayList<String>(5846);
            // Each helper appends to the same list in turn. The order of these calls therefore
            // fixes where each group of rows sits in the list, and the literal rows below always
            // land after everything the helpers add. ArrayList does not reject duplicates. If a
            // helper and this method both add a row with the same first field, the list keeps
            // both.
            fillCoordSystemRows(rows);
            addCrsRecords(rows);
            addCoordinateSystemRecords(rows);
            addMiscRecords(rows);
            addEpsgRecords(rows);
            // Every row has ten tab-separated fields, and no field may contain a tab, or every
            // later field shifts. Taking this row as the example: [0] 26866 is the numeric code,
            // [1] the display name, [2] 2213, [3] the kind "projected", [4] 4497, [5] empty, [6]
            // 4759, [7] 12235, [8] and [9] empty. The trailing empty fields are there only as a
            // pair of tabs at the end. A reader that uses String.split("\t") without a negative
            // limit drops them and gets eight fields, not ten. The literal rows in this method all
            // carry kind "projected" and empty fields [5], [8] and [9]. They also run in strictly
            // ascending order of field [0], which holds only as long as new rows are inserted at
            // their numeric place.
            rows.add("26866\tNAD83(NSRS2007) / Minnesota Central (ftUS)\t2213\tprojected\t4497\t\t4759\t12235\t\t");
            rows.add("26867\tNAD83(NSRS2007) / Minnesota South (ftUS)\t2215\tprojected\t4497\t\t4759\t12236\t\t");
            rows.add("26868\tNAD83(NSRS2007) / Nebraska (ftUS)\t1396\tprojected\t4497\t\t4759\t15396\t\t");
            rows.add("26869\tNAD83(NSRS2007) / West Virginia North (ftUS)\t2264\tprojected\t4497\t\t4759\t14735\t\t");
            rows.add("26870\tNAD83(NSRS2007) / West Virginia South (ftUS)\t2265\tprojected\t4497\t\t4759\t14736\t\t");
            // In the NAD83(CSRS) MTM rows, zones 11 to 17 have field [0] = 26880 + zone and field
            // [7] = 17700 + zone. Zone 14, for example, gives 26894 and 17714. Their field [4] is
            // 4400.
            rows.add("26891\tNAD83(CSRS) / MTM zone 11\t1432\tprojected\t4400\t\t4617\t17711\t\t");
            rows.add("26892\tNAD83(CSRS) / MTM zone 12\t1433\tprojected\t4400\t\t4617\t17712\t\t");
            rows.add("26893\tNAD83(CSRS) / MTM zone 13\t1434\tprojected\t4400\t\t4617\t17713\t\t");
            rows.add("26894\tNAD83(CSRS) / MTM zone 14\t1435\tprojected\t4400\t\t4617\t17714\t\t");
            rows.add("26895\tNAD83(CSRS) / MTM zone 15\t1436\tprojected\t4400\t\t4617\t17715\t\t");
            rows.add("26896\tNAD83(CSRS) / MTM zone 16\t1437\tprojected\t4400\t\t4617\t17716\t\t");
            rows.add("26897\tNAD83(CSRS) / MTM zone 17\t1438\tprojected\t4400\t\t4617\t17717\t\t");
            // Zones 1 and 2 break the 26880 + zone pattern (zone 1 is 26898, not 26881). They also
            // carry field [4] 4496 rather than 4400. The NAD83 MTM rows at 32181 onward follow the
            // same split: zones 1 to 10 carry 4496 and zones 11 to 17 carry 4400.
            rows.add("26898\tNAD83(CSRS) / MTM zone 1\t2226\tprojected\t4496\t\t4617\t17701\t\t");
            rows.add("26899\tNAD83(CSRS) / MTM zone 2\t2227\tprojected\t4496\t\t4617\t17702\t\t");
            
            // For NAD83 UTM north zones, field [0] = 26900 + zone and field [7] = 16000 + zone, so
            // zone 10N gives 26910 and 16010. Every row named "NAD83 / ..." carries field [6]
            // 4269. Field [2] follows no arithmetic pattern and has to be entered row by row.
            rows.add("26901\tNAD83 / UTM zone 1N\t3374\tprojected\t4400\t\t4269\t16001\t\t");
            rows.add("26902\tNAD83 / UTM zone 2N\t3375\tprojected\t4400\t\t4269\t16002\t\t");
            rows.add("26903\tNAD83 / UTM zone 3N\t2133\tprojected\t4400\t\t4269\t16003\t\t");
            rows.add("26904\tNAD83 / UTM zone 4N\t3489\tprojected\t4400\t\t4269\t16004\t\t");
            rows.add("26905\tNAD83 / UTM zone 5N\t3492\tprojected\t4400\t\t4269\t16005\t\t");
            rows.add("26906\tNAD83 / UTM zone 6N\t2136\tprojected\t4400\t\t4269\t16006\t\t");
            rows.add("26907\tNAD83 / UTM zone 7N\t3872\tprojected\t4400\t\t4269\t16007\t\t");
            rows.add("26908\tNAD83 / UTM zone 8N\t3867\tprojected\t4400\t\t4269\t16008\t\t");
            rows.add("26909\tNAD83 / UTM zone 9N\t3866\tprojected\t4400\t\t4269\t16009\t\t");
            rows.add("26910\tNAD83 / UTM zone 10N\t3864\tprojected\t4400\t\t4269\t16010\t\t");
            rows.add("26911\tNAD83 / UTM zone 11N\t3404\tprojected\t4400\t\t4269\t16011\t\t");
            rows.add("26912\tNAD83 / UTM zone 12N\t3405\tprojected\t4400\t\t4269\t16012\t\t");
            rows.add("26913\tNAD83 / UTM zone 13N\t3406\tprojected\t4400\t\t4269\t16013\t\t");
            rows.add("26914\tNAD83 / UTM zone 14N\t3407\tprojected\t4400\t\t4269\t16014\t\t");
            rows.add("26915\tNAD83 / UTM zone 15N\t3114\tprojected\t4400\t\t4269\t16015\t\t");
            rows.add("26916\tNAD83 / UTM zone 16N\t3115\tprojected\t4400\t\t4269\t16016\t\t");
            rows.add("26917\tNAD83 / UTM zone 17N\t3116\tprojected\t4400\t\t4269\t16017\t\t");
            rows.add("26918\tNAD83 / UTM zone 18N\t3117\tprojected\t4400\t\t4269\t16018\t\t");
            rows.add("26919\tNAD83 / UTM zone 19N\t3419\tprojected\t4400\t\t4269\t16019\t\t");
            rows.add("26920\tNAD83 / UTM zone 20N\t3420\tprojected\t4400\t\t4269\t16020\t\t");
            rows.add("26921\tNAD83 / UTM zone 21N\t2151\tprojected\t4400\t\t4269\t16021\t\t");
            rows.add("26922\tNAD83 / UTM zone 22N\t2152\tprojected\t4400\t\t4269\t16022\t\t");
            rows.add("26923\tNAD83 / UTM zone 23N\t2153\tprojected\t4400\t\t4269\t16023\t\t");
            // The NAD83 state rows carry field [4] 4499 and field [6] 4269. In field [7], the last
            // two digits are 31, 32, 33 and so on for numbered or directional zones, and 30 for a
            // state with a single zone. Connecticut is 10630 and Delaware is 10730, for example.
            // Michigan is the exception and uses 41 to 43 (12141 to 12143).
            rows.add("26929\tNAD83 / Alabama East\t2154\tprojected\t4499\t\t4269\t10131\t\t");
            rows.add("26930\tNAD83 / Alabama West\t2155\tprojected\t4499\t\t4269\t10132\t\t");
            rows.add("26931\tNAD83 / Alaska zone 1\t2156\tprojected\t4499\t\t4269\t15031\t\t");
            rows.add("26932\tNAD83 / Alaska zone 2\t2158\tprojected\t4499\t\t4269\t15032\t\t");
            rows.add("26933\tNAD83 / Alaska zone 3\t2159\tprojected\t4499\t\t4269\t15033\t\t");
            rows.add("26934\tNAD83 / Alaska zone 4\t2160\tprojected\t4499\t\t4269\t15034\t\t");
            rows.add("26935\tNAD83 / Alaska zone 5\t2161\tprojected\t4499\t\t4269\t15035\t\t");
            rows.add("26936\tNAD83 / Alaska zone 6\t2162\tprojected\t4499\t\t4269\t15036\t\t");
            rows.add("26937\tNAD83 / Alaska zone 7\t2163\tprojected\t4499\t\t4269\t15037\t\t");
            rows.add("26938\tNAD83 / Alaska zone 8\t2164\tprojected\t4499\t\t4269\t15038\t\t");
            rows.add("26939\tNAD83 / Alaska zone 9\t2165\tprojected\t4499\t\t4269\t15039\t\t");
            rows.add("26940\tNAD83 / Alaska zone 10\t2157\tprojected\t4499\t\t4269\t15040\t\t");
            rows.add("26941\tNAD83 / California zone 1\t2175\tprojected\t4499\t\t4269\t10431\t\t");
            rows.add("26942\tNAD83 / California zone 2\t2176\tprojected\t4499\t\t4269\t10432\t\t");
            rows.add("26943\tNAD83 / California zone 3\t2177\tprojected\t4499\t\t4269\t10433\t\t");
            rows.add("26944\tNAD83 / California zone 4\t2178\tprojected\t4499\t\t4269\t10434\t\t");
            rows.add("26945\tNAD83 / California zone 5\t2182\tprojected\t4499\t\t4269\t10435\t\t");
            rows.add("26946\tNAD83 / California zone 6\t2180\tprojected\t4499\t\t4269\t10436\t\t");
            // Rows follow field [0] rather than the name. Arizona (26948) comes after California
            // zone 6 (26946), and field [0] is not continuous here.
            rows.add("26948\tNAD83 / Arizona East\t2167\tprojected\t4499\t\t4269\t10231\t\t");
            rows.add("26949\tNAD83 / Arizona Central\t2166\tprojected\t4499\t\t4269\t10232\t\t");
            rows.add("26950\tNAD83 / Arizona West\t2168\tprojected\t4499\t\t4269\t10233\t\t");
            rows.add("26951\tNAD83 / Arkansas North\t2169\tprojected\t4499\t\t4269\t10331\t\t");
            rows.add("26952\tNAD83 / Arkansas South\t2170\tprojected\t4499\t\t4269\t10332\t\t");
            rows.add("26953\tNAD83 / Colorado North\t2184\tprojected\t4499\t\t4269\t10531\t\t");
            rows.add("26954\tNAD83 / Colorado Central\t2183\tprojected\t4499\t\t4269\t10532\t\t");
            rows.add("26955\tNAD83 / Colorado South\t2185\tprojected\t4499\t\t4269\t10533\t\t");
            rows.add("26956\tNAD83 / Connecticut\t1377\tprojected\t4499\t\t4269\t10630\t\t");
            rows.add("26957\tNAD83 / Delaware\t1378\tprojected\t4499\t\t4269\t10730\t\t");
            rows.add("26958\tNAD83 / Florida East\t2186\tprojected\t4499\t\t4269\t10931\t\t");
            rows.add("26959\tNAD83 / Florida West\t2188\tprojected\t4499\t\t4269\t10932\t\t");
            rows.add("26960\tNAD83 / Florida North\t2187\tprojected\t4499\t\t4269\t10933\t\t");
            // Hawaii (26961 to 26965) comes before Georgia (26966) because the list is ordered by
            // field [0], not alphabetically.
            rows.add("26961\tNAD83 / Hawaii zone 1\t1546\tprojected\t4499\t\t4269\t15131\t\t");
            rows.add("26962\tNAD83 / Hawaii zone 2\t1547\tprojected\t4499\t\t4269\t15132\t\t");
            rows.add("26963\tNAD83 / Hawaii zone 3\t1548\tprojected\t4499\t\t4269\t15133\t\t");
            rows.add("26964\tNAD83 / Hawaii zone 4\t1549\tprojected\t4499\t\t4269\t15134\t\t");
            rows.add("26965\tNAD83 / Hawaii zone 5\t1550\tprojected\t4499\t\t4269\t15135\t\t");
            rows.add("26966\tNAD83 / Georgia East\t2189\tprojected\t4499\t\t4269\t11031\t\t");
            rows.add("26967\tNAD83 / Georgia West\t2190\tprojected\t4499\t\t4269\t11032\t\t");
            rows.add("26968\tNAD83 / Idaho East\t2192\tprojected\t4499\t\t4269\t11131\t\t");
            rows.add("26969\tNAD83 / Idaho Central\t2191\tprojected\t4499\t\t4269\t11132\t\t");
            rows.add("26970\tNAD83 / Idaho West\t2193\tprojected\t4499\t\t4269\t11133\t\t");
            rows.add("26971\tNAD83 / Illinois East\t2194\tprojected\t4499\t\t4269\t11231\t\t");
            rows.add("26972\tNAD83 / Illinois West\t2195\tprojected\t4499\t\t4269\t11232\t\t");
            rows.add("26973\tNAD83 / Indiana East\t2196\tprojected\t4499\t\t4269\t11331\t\t");
            rows.add("26974\tNAD83 / Indiana West\t2197\tprojected\t4499\t\t4269\t11332\t\t");
            rows.add("26975\tNAD83 / Iowa North\t2198\tprojected\t4499\t\t4269\t11431\t\t");
            rows.add("26976\tNAD83 / Iowa South\t2199\tprojected\t4499\t\t4269\t11432\t\t");
            rows.add("26977\tNAD83 / Kansas North\t2200\tprojected\t4499\t\t4269\t11531\t\t");
            rows.add("26978\tNAD83 / Kansas South\t2201\tprojected\t4499\t\t4269\t11532\t\t");

            rows.add("26980\tNAD83 / Kentucky South\t2203\tprojected\t4499\t\t4269\t11632\t\t");
            rows.add("26981\tNAD83 / Louisiana North\t2204\tprojected\t4499\t\t4269\t11731\t\t");
            // Louisiana South uses field [2] 2529, which sits far from the 22xx values of the rows
            // around it. Each field [2] value is given per row and is not derived from its
            // neighbours.
            rows.add("26982\tNAD83 / Louisiana South\t2529\tprojected\t4499\t\t4269\t11732\t\t");

            rows.add("26983\tNAD83 / Maine East\t2206\tprojected\t4499\t\t4269\t11831\t\t");
            rows.add("26984\tNAD83 / Maine West\t2207\tprojected\t4499\t\t4269\t11832\t\t");

            rows.add("26985\tNAD83 / Maryland\t1389\tprojected\t4499\t\t4269\t11930\t\t");
            rows.add("26986\tNAD83 / Massachusetts Mainland\t2209\tprojected\t4499\t\t4269\t12031\t\t");
            rows.add("26987\tNAD83 / Massachusetts Island\t2208\tprojected\t4499\t\t4269\t12032\t\t");
            rows.add("26988\tNAD83 / Michigan North\t1723\tprojected\t4499\t\t4269\t12141\t\t");
            rows.add("26989\tNAD83 / Michigan Central\t1724\tprojected\t4499\t\t4269\t12142\t\t");
            rows.add("26990\tNAD83 / Michigan South\t1725\tprojected\t4499\t\t4269\t12143\t\t");
            rows.add("26991\tNAD83 / Minnesota North\t2214\tprojected\t4499\t\t4269\t12231\t\t");
            rows.add("26992\tNAD83 / Minnesota Central\t2213\tprojected\t4499\t\t4269\t12232\t\t");
            rows.add("26993\tNAD83 / Minnesota South\t2215\tprojected\t4499\t\t4269\t12233\t\t");
            rows.add("26994\tNAD83 / Mississippi East\t2216\tprojected\t4499\t\t4269\t12331\t\t");
            rows.add("26995\tNAD83 / Mississippi West\t2217\tprojected\t4499\t\t4269\t12332\t\t");
            rows.add("26996\tNAD83 / Missouri East\t2219\tprojected\t4499\t\t4269\t12431\t\t");
            rows.add("26997\tNAD83 / Missouri Central\t2218\tprojected\t4499\t\t4269\t12432\t\t");
            rows.add("26998\tNAD83 / Missouri West\t2220\tprojected\t4499\t\t4269\t12433\t\t");
            // Field [7] alone does not identify a row. The value 16039 appears here for Nahrwan
            // 1967 zone 39N and again for TC(1948), NGN, WGS 72, WGS 72BE and WGS 84 zone 39N.
            // Those rows differ in field [6] (4270 here, 4322 for WGS 72, 4326 for WGS 84). A
            // lookup needs field [0], or field [6] together with field [7].
            rows.add("27039\tNahrwan 1967 / UTM zone 39N\t1749\tprojected\t4400\t\t4270\t16039\t\t");
            rows.add("27040\tNahrwan 1967 / UTM zone 40N\t1750\tprojected\t4400\t\t4270\t16040\t\t");
            rows.add("27120\tNaparima 1972 / UTM zone 20N\t1322\tprojected\t4400\t\t4271\t16020\t\t");
            // For the NZGD49 circuit rows, field [7] = 17900 + (field [0] - 27204). So 27205 gives
            // 17901 and 27220 gives 17916. All of them carry field [4] 4500 and field [6] 4272.
            // Field [2] is not in circuit order (3781, 3779, 3780 ...), so it cannot be worked out
            // from position.
            rows.add("27205\tNZGD49 / Mount Eden Circuit\t3781\tprojected\t4500\t\t4272\t17901\t\t");
            rows.add("27206\tNZGD49 / Bay of Plenty Circuit\t3779\tprojected\t4500\t\t4272\t17902\t\t");
            rows.add("27207\tNZGD49 / Poverty Bay Circuit\t3780\tprojected\t4500\t\t4272\t17903\t\t");

            rows.add("27208\tNZGD49 / Hawkes Bay Circuit\t3772\tprojected\t4500\t\t4272\t17904\t\t");

            rows.add("27209\tNZGD49 / Taranaki Circuit\t3777\tprojected\t4500\t\t4272\t17905\t\t");
            rows.add("27210\tNZGD49 / Tuhirangi Circuit\t3778\tprojected\t4500\t\t4272\t17906\t\t");

            rows.add("27211\tNZGD49 / Wanganui Circuit\t3776\tprojected\t4500\t\t4272\t17907\t\t");

            rows.add("27212\tNZGD49 / Wairarapa Circuit\t3775\tprojected\t4500\t\t4272\t17908\t\t");

            rows.add("27213\tNZGD49 / Wellington Circuit\t3774\tprojected\t4500\t\t4272\t17909\t\t");
            rows.add("27214\tNZGD49 / Collingwood Circuit\t3782\tprojected\t4500\t\t4272\t17910\t\t");

            rows.add("27215\tNZGD49 / Nelson Circuit\t3784\tprojected\t4500\t\t4272\t17911\t\t");
            rows.add("27216\tNZGD49 / Karamea Circuit\t3783\tprojected\t4500\t\t4272\t17912\t\t");
            rows.add("27217\tNZGD49 / Buller Circuit\t3786\tprojected\t4500\t\t4272\t17913\t\t");
            rows.add("27218\tNZGD49 / Grey Circuit\t3787\tprojected\t4500\t\t4272\t17914\t\t");
            rows.add("27219\tNZGD49 / Amuri Circuit\t3788\tprojected\t4500\t\t4272\t17915\t\t");
            rows.add("27220\tNZGD49 / Marlborough Circuit\t3785\tprojected\t4500\t\t4272\t17916\t\t");

            rows.add("27221\tNZGD49 / Hokitika Circuit\t3789\tprojected\t4500\t\t4272\t17917\t\t");
            rows.add("27222\tNZGD49 / Okarito Circuit\t3791\tprojected\t4500\t\t4272\t17918\t\t");
            rows.add("27223\tNZGD49 / Jacksons Bay Circuit\t3794\tprojected\t4500\t\t4272\t17919\t\t");
            rows.add("27224\tNZGD49 / Mount Pleasant Circuit\t3790\tprojected\t4500\t\t4272\t17920\t\t");
            rows.add("27225\tNZGD49 / Gawler Circuit\t3792\tprojected\t4500\t\t4272\t17921\t\t");
            rows.add("27226\tNZGD49 / Timaru Circuit\t3793\tprojected\t4500\t\t4272\t17922\t\t");
            rows.add("27227\tNZGD49 / Lindis Peak Circuit\t3795\tprojected\t4500\t\t4272\t17923\t\t");
            rows.add("27228\tNZGD49 / Mount Nicholas Circuit\t3797\tprojected\t4500\t\t4272\t17924\t\t");
            rows.add("27229\tNZGD49 / Mount York Circuit\t3799\tprojected\t4500\t\t4272\t17925\t\t");

            rows.add("27230\tNZGD49 / Observation Point Circuit\t3796\tprojected\t4500\t\t4272\t17926\t\t");
            rows.add("27231\tNZGD49 / North Taieri Circuit\t3798\tprojected\t4500\t\t4272\t17927\t\t");

            rows.add("27232\tNZGD49 / Bluff Circuit\t3800\tprojected\t4500\t\t4272\t17928\t\t");

            // For the NZGD49 UTM south zones, field [0] = 27200 + zone, field [7] = 16100 + zone
            // and field [2] = 3912 + zone. Zone 59S, for example, gives 27259, 16159 and 3971. A
            // south zone puts a 1 in the hundreds place of field [7], where a north zone puts a 0.
            rows.add("27258\tNZGD49 / UTM zone 58S\t3970\tprojected\t4400\t\t4272\t16158\t\t");
            rows.add("27259\tNZGD49 / UTM zone 59S\t3971\tprojected\t4400\t\t4272\t16159\t\t");
            rows.add("27260\tNZGD49 / UTM zone 60S\t3972\tprojected\t4400\t\t4272\t16160\t\t");

            // Both island grids carry field [4] 4409, unlike the 4500 of the circuit rows just
            // above, even though field [6] is the same 4272.
            rows.add("27291\tNZGD49 / North Island Grid\t1500\tprojected\t4409\t\t4272\t18141\t\t");
            rows.add("27292\tNZGD49 / South Island Grid\t3344\tprojected\t4409\t\t4272\t18142\t\t");
            // Each NGO zone is written as a Roman numeral n in the name. Field [0] = 27390 + n,
            // field [7] = 18220 + n and field [2] = 1740 + n. Zone V, for example, gives 27395,
            // 18225 and 1745. Field [6] is 4817 and field [4] is 4531 throughout.
            rows.add("27391\tNGO 1948 (Oslo) / NGO zone I\t1741\tprojected\t4531\t\t4817\t18221\t\t");
            rows.add("27392\tNGO 1948 (Oslo) / NGO zone II\t1742\tprojected\t4531\t\t4817\t18222\t\t");

            rows.add("27393\tNGO 1948 (Oslo) / NGO zone III\t1743\tprojected\t4531\t\t4817\t18223\t\t");
            rows.add("27394\tNGO 1948 (Oslo) / NGO zone IV\t1744\tprojected\t4531\t\t4817\t18224\t\t");
            rows.add("27395\tNGO 1948 (Oslo) / NGO zone V\t1745\tprojected\t4531\t\t4817\t18225\t\t");
            rows.add("27396\tNGO 1948 (Oslo) / NGO zone VI\t1746\tprojected\t4531\t\t4817\t18226\t\t");
            rows.add("27397\tNGO 1948 (Oslo) / NGO zone VII\t1747\tprojected\t4531\t\t4817\t18227\t\t");
            rows.add("27398\tNGO 1948 (Oslo) / NGO zone VIII\t1748\tprojected\t4531\t\t4817\t18228\t\t");
            // Both Datum 73 rows share field [2] 1294 and field [6] 4274. They differ in field [4]
            // (4400 against 4499) and in field [7].
            rows.add("27429\tDatum 73 / UTM zone 29N\t1294\tprojected\t4400\t\t4274\t16029\t\t");
            rows.add("27493\tDatum 73 / Modified Portuguese Grid\t1294\tprojected\t4499\t\t4274\t19974\t\t");
            rows.add("27500\tATF (Paris) / Nord de Guerre\t1369\tprojected\t4499\t\t4901\t19903\t\t");
            // The NTF (Paris) rows come in two series: 27561 to 27564 with field [7] 18091 to
            // 18094, and 27571 to 27574 with 18081 to 18084. Rows in the same position mostly
            // share field [2] (27561 and 27571 are both 1731). Zone II is the exception, with 1734
            // against 1732 for Lambert Centre France. So field [2] cannot be copied across the
            // series.
            rows.add("27561\tNTF (Paris) / Lambert Nord France\t1731\tprojected\t4499\t\t4807\t18091\t\t");
            rows.add("27562\tNTF (Paris) / Lambert Centre France\t1732\tprojected\t4499\t\t4807\t18092\t\t");
            rows.add("27563\tNTF (Paris) / Lambert Sud France\t1733\tprojected\t4499\t\t4807\t18093\t\t");
            rows.add("27564\tNTF (Paris) / Lambert Corse\t1327\tprojected\t4499\t\t4807\t18094\t\t");
            rows.add("27571\tNTF (Paris) / Lambert zone I\t1731\tprojected\t4499\t\t4807\t18081\t\t");
            rows.add("27572\tNTF (Paris) / Lambert zone II\t1734\tprojected\t4499\t\t4807\t18082\t\t");
            rows.add("27573\tNTF (Paris) / Lambert zone III\t1733\tprojected\t4499\t\t4807\t18083\t\t");
            rows.add("27574\tNTF (Paris) / Lambert zone IV\t1327\tprojected\t4499\t\t4807\t18084\t\t");
            // Each of the single-system rows from here to Qatar carries its own field [6], and no
            // two of them share field [7]. Copying a neighbouring row as a template means changing
            // every numeric field, not just the name and field [0].
            rows.add("27700\tOSGB 1936 / British National Grid\t4390\tprojected\t4400\t\t4277\t19916\t\t");
            rows.add("28191\tPalestine 1923 / Palestine Grid\t1356\tprojected\t4400\t\t4281\t18201\t\t");
            rows.add("28192\tPalestine 1923 / Palestine Belt\t1356\tprojected\t4400\t\t4281\t18202\t\t");
            rows.add("28193\tPalestine 1923 / Israeli CS Grid\t2603\tprojected\t4400\t\t4281\t18203\t\t");
            rows.add("28232\tPointe Noire / UTM zone 32S\t1072\tprojected\t4400\t\t4282\t16132\t\t");
            // For the GDA94 MGA zones, field [0] = 28300 + zone and field [7] = 17300 + zone. Zone
            // 55, for example, gives 28355 and 17355. Field [2] is sequential only for zones 51 to
            // 56 (1559 to 1564). The zones at either end use unrelated values.
            rows.add("28348\tGDA94 / MGA zone 48\t4191\tprojected\t4400\t\t4283\t17348\t\t");
            rows.add("28349\tGDA94 / MGA zone 49\t4176\tprojected\t4400\t\t4283\t17349\t\t");
            rows.add("28350\tGDA94 / MGA zone 50\t4178\tprojected\t4400\t\t4283\t17350\t\t");
            rows.add("28351\tGDA94 / MGA zone 51\t1559\tprojected\t4400\t\t4283\t17351\t\t");
            rows.add("28352\tGDA94 / MGA zone 52\t1560\tprojected\t4400\t\t4283\t17352\t\t");
            rows.add("28353\tGDA94 / MGA zone 53\t1561\tprojected\t4400\t\t4283\t17353\t\t");
            rows.add("28354\tGDA94 / MGA zone 54\t1562\tprojected\t4400\t\t4283\t17354\t\t");
            rows.add("28355\tGDA94 / MGA zone 55\t1563\tprojected\t4400\t\t4283\t17355\t\t");
            rows.add("28356\tGDA94 / MGA zone 56\t1564\tprojected\t4400\t\t4283\t17356\t\t");
            rows.add("28357\tGDA94 / MGA zone 57\t4196\tprojected\t4400\t\t4283\t17357\t\t");
            rows.add("28358\tGDA94 / MGA zone 58\t4175\tprojected\t4400\t\t4283\t17358\t\t");
            // For the Pulkovo 1942 Gauss-Kruger zones, field [0] = 28400 + zone and field [7] =
            // 16200 + zone. Field [2] is 1789 + zone for zones 4 to 15 (zone 15 gives 1804). It
            // then starts again at 1759 + zone for zones 16 to 32 (zone 16 gives 1775, zone 32
            // gives 1791). Field [4] is 4530 throughout.
            rows.add("28404\tPulkovo 1942 / Gauss-Kruger zone 4\t1793\tprojected\t4530\t\t4284\t16204\t\t");
            rows.add("28405\tPulkovo 1942 / Gauss-Kruger zone 5\t1794\tprojected\t4530\t\t4284\t16205\t\t");
            rows.add("28406\tPulkovo 1942 / Gauss-Kruger zone 6\t1795\tprojected\t4530\t\t4284\t16206\t\t");
            rows.add("28407\tPulkovo 1942 / Gauss-Kruger zone 7\t1796\tprojected\t4530\t\t4284\t16207\t\t");
            rows.add("28408\tPulkovo 1942 / Gauss-Kruger zone 8\t1797\tprojected\t4530\t\t4284\t16208\t\t");
            rows.add("28409\tPulkovo 1942 / Gauss-Kruger zone 9\t1798\tprojected\t4530\t\t4284\t16209\t\t");
            rows.add("28410\tPulkovo 1942 / Gauss-Kruger zone 10\t1799\tprojected\t4530\t\t4284\t16210\t\t");
            rows.add("28411\tPulkovo 1942 / Gauss-Kruger zone 11\t1800\tprojected\t4530\t\t4284\t16211\t\t");
            rows.add("28412\tPulkovo 1942 / Gauss-Kruger zone 12\t1801\tprojected\t4530\t\t4284\t16212\t\t");
            rows.add("28413\tPulkovo 1942 / Gauss-Kruger zone 13\t1802\tprojected\t4530\t\t4284\t16213\t\t");
            rows.add("28414\tPulkovo 1942 / Gauss-Kruger zone 14\t1803\tprojected\t4530\t\t4284\t16214\t\t");
            rows.add("28415\tPulkovo 1942 / Gauss-Kruger zone 15\t1804\tprojected\t4530\t\t4284\t16215\t\t");
            rows.add("28416\tPulkovo 1942 / Gauss-Kruger zone 16\t1775\tprojected\t4530\t\t4284\t16216\t\t");
            rows.add("28417\tPulkovo 1942 / Gauss-Kruger zone 17\t1776\tprojected\t4530\t\t4284\t16217\t\t");
            rows.add("28418\tPulkovo 1942 / Gauss-Kruger zone 18\t1777\tprojected\t4530\t\t4284\t16218\t\t");
            rows.add("28419\tPulkovo 1942 / Gauss-Kruger zone 19\t1778\tprojected\t4530\t\t4284\t16219\t\t");
            rows.add("28420\tPulkovo 1942 / Gauss-Kruger zone 20\t1779\tprojected\t4530\t\t4284\t16220\t\t");
            rows.add("28421\tPulkovo 1942 / Gauss-Kruger zone 21\t1780\tprojected\t4530\t\t4284\t16221\t\t");
            rows.add("28422\tPulkovo 1942 / Gauss-Kruger zone 22\t1781\tprojected\t4530\t\t4284\t16222\t\t");
            rows.add("28423\tPulkovo 1942 / Gauss-Kruger zone 23\t1782\tprojected\t4530\t\t4284\t16223\t\t");
            rows.add("28424\tPulkovo 1942 / Gauss-Kruger zone 24\t1783\tprojected\t4530\t\t4284\t16224\t\t");
            rows.add("28425\tPulkovo 1942 / Gauss-Kruger zone 25\t1784\tprojected\t4530\t\t4284\t16225\t\t");
            rows.add("28426\tPulkovo 1942 / Gauss-Kruger zone 26\t1785\tprojected\t4530\t\t4284\t16226\t\t");
            rows.add("28427\tPulkovo 1942 / Gauss-Kruger zone 27\t1786\tprojected\t4530\t\t4284\t16227\t\t");
            rows.add("28428\tPulkovo 1942 / Gauss-Kruger zone 28\t1787\tprojected\t4530\t\t4284\t16228\t\t");
            rows.add("28429\tPulkovo 1942 / Gauss-Kruger zone 29\t1788\tprojected\t4530\t\t4284\t16229\t\t");
            rows.add("28430\tPulkovo 1942 / Gauss-Kruger zone 30\t1789\tprojected\t4530\t\t4284\t16230\t\t");
            rows.add("28431\tPulkovo 1942 / Gauss-Kruger zone 31\t1790\tprojected\t4530\t\t4284\t16231\t\t");
            rows.add("28432\tPulkovo 1942 / Gauss-Kruger zone 32\t1791\tprojected\t4530\t\t4284\t16232\t\t");
            rows.add("28600\tQatar 1974 / Qatar National Grid\t1346\tprojected\t4400\t\t4285\t19919\t\t");
            rows.add("28991\tAmersfoort / RD Old\t1275\tprojected\t4499\t\t4289\t19913\t\t");
            rows.add("28992\tAmersfoort / RD New\t1275\tprojected\t4499\t\t4289\t19914\t\t");
            // For the SAD69 north zones, field [0] = 29150 + zone (18N gives 29168) and field [7]
            // = 16000 + zone.
            rows.add("29168\tSAD69 / UTM zone 18N\t3832\tprojected\t4400\t\t4618\t16018\t\t");
            rows.add("29169\tSAD69 / UTM zone 19N\t3834\tprojected\t4400\t\t4618\t16019\t\t");
            rows.add("29170\tSAD69 / UTM zone 20N\t3839\tprojected\t4400\t\t4618\t16020\t\t");
            rows.add("29171\tSAD69 / UTM zone 21N\t3841\tprojected\t4400\t\t4618\t16021\t\t");
            rows.add("29172\tSAD69 / UTM zone 22N\t1815\tprojected\t4400\t\t4618\t16022\t\t");
            // For the SAD69 south zones, field [0] = 29170 + zone (17S gives 29187) and field [7]
            // = 16100 + zone. Zones 23S to 25S share field [2] 3445 to 3447 with the SIRGAS 2000
            // rows of the same zones (31983 to 31985). Only field [6] tells those pairs apart
            // (4618 against 4674).
            rows.add("29187\tSAD69 / UTM zone 17S\t3831\tprojected\t4400\t\t4618\t16117\t\t");
            rows.add("29188\tSAD69 / UTM zone 18S\t3833\tprojected\t4400\t\t4618\t16118\t\t");
            rows.add("29189\tSAD69 / UTM zone 19S\t3835\tprojected\t4400\t\t4618\t16119\t\t");
            rows.add("29190\tSAD69 / UTM zone 20S\t3840\tprojected\t4400\t\t4618\t16120\t\t");
            rows.add("29191\tSAD69 / UTM zone 21S\t1814\tprojected\t4400\t\t4618\t16121\t\t");
            rows.add("29192\tSAD69 / UTM zone 22S\t1816\tprojected\t4400\t\t4618\t16122\t\t");
            rows.add("29193\tSAD69 / UTM zone 23S\t3445\tprojected\t4400\t\t4618\t16123\t\t");
            rows.add("29194\tSAD69 / UTM zone 24S\t3446\tprojected\t4400\t\t4618\t16124\t\t");
            rows.add("29195\tSAD69 / UTM zone 25S\t3447\tprojected\t4400\t\t4618\t16125\t\t");
            // For the Sapper Hill rows, field [0] = 29200 + zone. Both are south zones, so field
            // [7] is in the 161xx range.
            rows.add("29220\tSapper Hill 1943 / UTM zone 20S\t1820\tprojected\t4400\t\t4292\t16120\t\t");
            rows.add("29221\tSapper Hill 1943 / UTM zone 21S\t1821\tprojected\t4400\t\t4292\t16121\t\t");
            rows.add("29333\tSchwarzeck / UTM zone 33S\t1822\tprojected\t4400\t\t4293\t16133\t\t");
            // The "(Paris)" row and the plain Tananarive rows differ in field [6] (4810 against
            // 4297) and in field [4]. The name suffix and field [6] change together.
            rows.add("29702\tTananarive (Paris) / Laborde Grid approximation\t3273\tprojected\t4530\t\t4810\t19911\t\t");
            rows.add("29738\tTananarive / UTM zone 38S\t1848\tprojected\t4400\t\t4297\t16138\t\t");
            rows.add("29739\tTananarive / UTM zone 39S\t1849\tprojected\t4400\t\t4297\t16139\t\t");
            rows.add("29849\tTimbalai 1948 / UTM zone 49N\t1852\tprojected\t4400\t\t4298\t16049\t\t");
            rows.add("29850\tTimbalai 1948 / UTM zone 50N\t1853\tprojected\t4400\t\t4298\t16050\t\t");
            // The three RSO Borneo rows differ only in the unit named in brackets, and field [4]
            // changes with it: (ch) is 4402, (ftSe) is 4405 and (m) is 4400. Field [7] runs 19956
            // to 19958. The (ftSe) row alone has a different field [2] (1851).
            rows.add("29871\tTimbalai 1948 / RSO Borneo (ch)\t1362\tprojected\t4402\t\t4298\t19956\t\t");
            rows.add("29872\tTimbalai 1948 / RSO Borneo (ftSe)\t1851\tprojected\t4405\t\t4298\t19957\t\t");
            rows.add("29873\tTimbalai 1948 / RSO Borneo (m)\t1362\tprojected\t4400\t\t4298\t19958\t\t");
            // TM65 and TM75 Irish Grid share field [7] 19972 and differ only in field [6] (4299
            // against 4300) and field [2]. This is another case where field [7] by itself matches
            // two rows.
            rows.add("29901\tOSNI 1952 / Irish National Grid\t2530\tprojected\t4400\t\t4188\t19973\t\t");
            rows.add("29902\tTM65 / Irish Grid\t3767\tprojected\t4400\t\t4299\t19972\t\t");
            rows.add("29903\tTM75 / Irish Grid\t1305\tprojected\t4400\t\t4300\t19972\t\t");
            // Each Japan Plane Rectangular CS zone is written as a Roman numeral n in the name.
            // Field [0] = 30160 + n, field [7] = 17800 + n and field [2] = 1853 + n. Zone XIX, for
            // example, gives 30179, 17819 and 1872. Field [6] is 4301 and field [4] is 4530
            // throughout.
            rows.add("30161\tTokyo / Japan Plane Rectangular CS I\t1854\tprojected\t4530\t\t4301\t17801\t\t");
            rows.add("30162\tTokyo / Japan Plane Rectangular CS II\t1855\tprojected\t4530\t\t4301\t17802\t\t");
            rows.add("30163\tTokyo / Japan Plane Rectangular CS III\t1856\tprojected\t4530\t\t4301\t17803\t\t");
            rows.add("30164\tTokyo / Japan Plane Rectangular CS IV\t1857\tprojected\t4530\t\t4301\t17804\t\t");
            rows.add("30165\tTokyo / Japan Plane Rectangular CS V\t1858\tprojected\t4530\t\t4301\t17805\t\t");
            rows.add("30166\tTokyo / Japan Plane Rectangular CS VI\t1859\tprojected\t4530\t\t4301\t17806\t\t");
            rows.add("30167\tTokyo / Japan Plane Rectangular CS VII\t1860\tprojected\t4530\t\t4301\t17807\t\t");
            rows.add("30168\tTokyo / Japan Plane Rectangular CS VIII\t1861\tprojected\t4530\t\t4301\t17808\t\t");
            rows.add("30169\tTokyo / Japan Plane Rectangular CS IX\t1862\tprojected\t4530\t\t4301\t17809\t\t");
            rows.add("30170\tTokyo / Japan Plane Rectangular CS X\t1863\tprojected\t4530\t\t4301\t17810\t\t");
            rows.add("30171\tTokyo / Japan Plane Rectangular CS XI\t1864\tprojected\t4530\t\t4301\t17811\t\t");
            rows.add("30172\tTokyo / Japan Plane Rectangular CS XII\t1865\tprojected\t4530\t\t4301\t17812\t\t");
            rows.add("30173\tTokyo / Japan Plane Rectangular CS XIII\t1866\tprojected\t4530\t\t4301\t17813\t\t");
            rows.add("30174\tTokyo / Japan Plane Rectangular CS XIV\t1867\tprojected\t4530\t\t4301\t17814\t\t");
            rows.add("30175\tTokyo / Japan Plane Rectangular CS XV\t1868\tprojected\t4530\t\t4301\t17815\t\t");
            rows.add("30176\tTokyo / Japan Plane Rectangular CS XVI\t1869\tprojected\t4530\t\t4301\t17816\t\t");
            rows.add("30177\tTokyo / Japan Plane Rectangular CS XVII\t1870\tprojected\t4530\t\t4301\t17817\t\t");
            rows.add("30178\tTokyo / Japan Plane Rectangular CS XVIII\t1871\tprojected\t4530\t\t4301\t17818\t\t");
            rows.add("30179\tTokyo / Japan Plane Rectangular CS XIX\t1872\tprojected\t4530\t\t4301\t17819\t\t");
            // Trinidad Grid is the only row in this method with field [4] 4407.
            rows.add("30200\tTrinidad 1903 / Trinidad Grid\t1339\tprojected\t4407\t\t4302\t19925\t\t");
            rows.add("30339\tTC(1948) / UTM zone 39N\t1850\tprojected\t4400\t\t4303\t16039\t\t");
            rows.add("30340\tTC(1948) / UTM zone 40N\t4022\tprojected\t4400\t\t4303\t16040\t\t");
            // The Voirol 1875 and Voirol 1879 rows pair up by zone. Each pair shares field [2]
            // (1728 or 4519) and field [7] (18011 or 18012) and differs only in field [6] (4304
            // against 4671).
            rows.add("30491\tVoirol 1875 / Nord Algerie (ancienne)\t1728\tprojected\t4499\t\t4304\t18011\t\t");
            rows.add("30492\tVoirol 1875 / Sud Algerie (ancienne)\t4519\tprojected\t4499\t\t4304\t18012\t\t");
            rows.add("30493\tVoirol 1879 / Nord Algerie (ancienne)\t1728\tprojected\t4499\t\t4671\t18011\t\t");
            rows.add("30494\tVoirol 1879 / Sud Algerie (ancienne)\t4519\tprojected\t4499\t\t4671\t18012\t\t");
            // For the Nord Sahara 1959 UTM rows, field [0] = 30700 + zone and field [7] = 16000 +
            // zone. Only zone 29N uses a field [2] outside the 3952 to 3954 run.
            rows.add("30729\tNord Sahara 1959 / UTM zone 29N\t1735\tprojected\t4400\t\t4307\t16029\t\t");
            rows.add("30730\tNord Sahara 1959 / UTM zone 30N\t3952\tprojected\t4400\t\t4307\t16030\t\t");
            rows.add("30731\tNord Sahara 1959 / UTM zone 31N\t3953\tprojected\t4400\t\t4307\t16031\t\t");
            rows.add("30732\tNord Sahara 1959 / UTM zone 32N\t3954\tprojected\t4400\t\t4307\t16032\t\t");
            // Nord Algerie shares field [2] 1728 with the Voirol Nord Algerie rows above, but
            // carries its own field [6] 4307 and field [7] 18021.
            rows.add("30791\tNord Sahara 1959 / Nord Algerie\t1728\tprojected\t4499\t\t4307\t18021\t\t");
            rows.add("30792\tNord Sahara 1959 / Sud Algerie\t1729\tprojected\t4499\t\t4307\t18022\t\t");

            // Field [7] 16028 here is the same value the Conakry 1905, WGS 72 and WGS 84 zone 28N
            // rows carry. These rows are told apart by field [6] (4310 here).
            rows.add("31028\tYoff / UTM zone 28N\t1207\tprojected\t4400\t\t4310\t16028\t\t");
            rows.add("31121\tZanderij / UTM zone 21N\t1222\tprojected\t4400\t\t4311\t16021\t\t");
            rows.add("31154\tZanderij / TM 54 NW\t1727\tprojected\t4400\t\t4311\t17054\t\t");
            rows.add("31170\tZanderij / Suriname Old TM\t3312\tprojected\t4400\t\t4311\t19954\t\t");
            rows.add("31171\tZanderij / Suriname TM\t3312\tprojected\t4400\t\t4311\t19955\t\t");
            // In the MGI rows, every "(Ferro)" name carries field [6] 4805 and every other name
            // carries 4312. Field [2] cycles 1706, 1707, 1708 for West / M28, Central / M31 and
            // East / M34 in every series. The Lambert row (31287) is the only one outside that
            // cycle, with 1037.
            rows.add("31251\tMGI (Ferro) / Austria GK West Zone\t1706\tprojected\t4530\t\t4805\t18001\t\t");
            rows.add("31252\tMGI (Ferro) / Austria GK Central Zone\t1707\tprojected\t4530\t\t4805\t18002\t\t");
            rows.add("31253\tMGI (Ferro) / Austria GK East Zone\t1708\tprojected\t4530\t\t4805\t18003\t\t");
            rows.add("31254\tMGI / Austria GK West\t1706\tprojected\t4530\t\t4312\t18004\t\t");
            rows.add("31255\tMGI / Austria GK Central\t1707\tprojected\t4530\t\t4312\t18005\t\t");
            rows.add("31256\tMGI / Austria GK East\t1708\tprojected\t4530\t\t4312\t18006\t\t");
            rows.add("31257\tMGI / Austria GK M28\t1706\tprojected\t4530\t\t4312\t18007\t\t");
            rows.add("31258\tMGI / Austria GK M31\t1707\tprojected\t4530\t\t4312\t18008\t\t");
            rows.add("31259\tMGI / Austria GK M34\t1708\tprojected\t4530\t\t4312\t18009\t\t");
            // The second MGI (Ferro) series uses field [7] 18041 to 18043. The non-Ferro series
            // after it uses 18044 to 18046, so field [7] keeps counting across the datum change
            // rather than starting again.
            rows.add("31281\tMGI (Ferro) / Austria West Zone\t1706\tprojected\t4530\t\t4805\t18041\t\t");
            rows.add("31282\tMGI (Ferro) / Austria Central Zone\t1707\tprojected\t4530\t\t4805\t18042\t\t");
            rows.add("31283\tMGI (Ferro) / Austria East Zone\t1708\tprojected\t4530\t\t4805\t18043\t\t");
            rows.add("31284\tMGI / Austria M28\t1706\tprojected\t4530\t\t4312\t18044\t\t");
            rows.add("31285\tMGI / Austria M31\t1707\tprojected\t4530\t\t4312\t18045\t\t");
            rows.add("31286\tMGI / Austria M34\t1708\tprojected\t4530\t\t4312\t18046\t\t");
            rows.add("31287\tMGI / Austria Lambert\t1037\tprojected\t4530\t\t4312\t19947\t\t");
            rows.add("31288\tMGI (Ferro) / Austria zone M28\t1706\tprojected\t4530\t\t4805\t18047\t\t");
            rows.add("31289\tMGI (Ferro) / Austria zone M31\t1707\tprojected\t4530\t\t4805\t18048\t\t");
            rows.add("31290\tMGI (Ferro) / Austria zone M34\t1708\tprojected\t4530\t\t4805\t18049\t\t");
            // The two Belge 1972 rows share field [2] 1347 and field [6] 4313. Only field [0],
            // field [7] and the name tell them apart.
            rows.add("31300\tBelge 1972 / Belge Lambert 72\t1347\tprojected\t4499\t\t4313\t19902\t\t");
            rows.add("31370\tBelge 1972 / Belgian Lambert 72\t1347\tprojected\t4499\t\t4313\t19961\t\t");

            // For the DHDN 3-degree Gauss-Kruger zones, field [0] = 31464 + zone, field [7] =
            // 16260 + zone and field [2] = 1622 + zone. Zone 3, for example, gives 31467, 16263
            // and 1625.
            rows.add("31466\tDHDN / 3-degree Gauss-Kruger zone 2\t1624\tprojected\t4530\t\t4314\t16262\t\t");
            rows.add("31467\tDHDN / 3-degree Gauss-Kruger zone 3\t1625\tprojected\t4530\t\t4314\t16263\t\t");
            rows.add("31468\tDHDN / 3-degree Gauss-Kruger zone 4\t1626\tprojected\t4530\t\t4314\t16264\t\t");
            rows.add("31469\tDHDN / 3-degree Gauss-Kruger zone 5\t1627\tprojected\t4530\t\t4314\t16265\t\t");
            rows.add("31528\tConakry 1905 / UTM zone 28N\t1468\tprojected\t4400\t\t4315\t16028\t\t");
            rows.add("31529\tConakry 1905 / UTM zone 29N\t1469\tprojected\t4400\t\t4315\t16029\t\t");
            rows.add("31600\tDealul Piscului 1930 / Stereo 33\t3295\tprojected\t4499\t\t4316\t19927\t\t");
            rows.add("31838\tNGN / UTM zone 38N\t1739\tprojected\t4400\t\t4318\t16038\t\t");
            rows.add("31839\tNGN / UTM zone 39N\t1740\tprojected\t4400\t\t4318\t16039\t\t");
            rows.add("31901\tKUDAMS / KTM\t1310\tprojected\t4400\t\t4319\t19997\t\t");
            // For the SIRGAS 2000 north zones, field [0] = 31954 + zone (11N gives 31965, 22N
            // gives 31976) and field [7] = 16000 + zone. Field [6] is 4674 throughout.
            rows.add("31965\tSIRGAS 2000 / UTM zone 11N\t3748\tprojected\t4400\t\t4674\t16011\t\t");
            rows.add("31966\tSIRGAS 2000 / UTM zone 12N\t3756\tprojected\t4400\t\t4674\t16012\t\t");
            rows.add("31967\tSIRGAS 2000 / UTM zone 13N\t3759\tprojected\t4400\t\t4674\t16013\t\t");
            rows.add("31968\tSIRGAS 2000 / UTM zone 14N\t3763\tprojected\t4400\t\t4674\t16014\t\t");
            rows.add("31969\tSIRGAS 2000 / UTM zone 15N\t3427\tprojected\t4400\t\t4674\t16015\t\t");
            rows.add("31970\tSIRGAS 2000 / UTM zone 16N\t3428\tprojected\t4400\t\t4674\t16016\t\t");
            rows.add("31971\tSIRGAS 2000 / UTM zone 17N\t3421\tprojected\t4400\t\t4674\t16017\t\t");
            rows.add("31972\tSIRGAS 2000 / UTM zone 18N\t3422\tprojected\t4400\t\t4674\t16018\t\t");
            rows.add("31973\tSIRGAS 2000 / UTM zone 19N\t3436\tprojected\t4400\t\t4674\t16019\t\t");
            rows.add("31974\tSIRGAS 2000 / UTM zone 20N\t3437\tprojected\t4400\t\t4674\t16020\t\t");
            rows.add("31975\tSIRGAS 2000 / UTM zone 21N\t3438\tprojected\t4400\t\t4674\t16021\t\t");
            rows.add("31976\tSIRGAS 2000 / UTM zone 22N\t3439\tprojected\t4400\t\t4674\t16022\t\t");
            // For the SIRGAS 2000 south zones, field [0] = 31960 + zone (17S gives 31977, 25S
            // gives 31985) and field [7] = 16100 + zone.
            rows.add("31977\tSIRGAS 2000 / UTM zone 17S\t1824\tprojected\t4400\t\t4674\t16117\t\t");
            rows.add("31978\tSIRGAS 2000 / UTM zone 18S\t3440\tprojected\t4400\t\t4674\t16118\t\t");
            rows.add("31979\tSIRGAS 2000 / UTM zone 19S\t3441\tprojected\t4400\t\t4674\t16119\t\t");
            rows.add("31980\tSIRGAS 2000 / UTM zone 20S\t3442\tprojected\t4400\t\t4674\t16120\t\t");
            rows.add("31981\tSIRGAS 2000 / UTM zone 21S\t3443\tprojected\t4400\t\t4674\t16121\t\t");
            rows.add("31982\tSIRGAS 2000 / UTM zone 22S\t3444\tprojected\t4400\t\t4674\t16122\t\t");
            rows.add("31983\tSIRGAS 2000 / UTM zone 23S\t3445\tprojected\t4400\t\t4674\t16123\t\t");
            rows.add("31984\tSIRGAS 2000 / UTM zone 24S\t3446\tprojected\t4400\t\t4674\t16124\t\t");
            rows.add("31985\tSIRGAS 2000 / UTM zone 25S\t3447\tprojected\t4400\t\t4674\t16125\t\t");
            // For the SIRGAS 1995 north zones, field [0] = 31969 + zone (17N gives 31986). Field
            // [6] is 4170. Field [2] runs 1823, 1825, 1827 ... with the odd values used by the
            // north zones.
            rows.add("31986\tSIRGAS 1995 / UTM zone 17N\t1823\tprojected\t4400\t\t4170\t16017\t\t");
            rows.add("31987\tSIRGAS 1995 / UTM zone 18N\t1825\tprojected\t4400\t\t4170\t16018\t\t");
            rows.add("31988\tSIRGAS 1995 / UTM zone 19N\t1827\tprojected\t4400\t\t4170\t16019\t\t");
            rows.add("31989\tSIRGAS 1995 / UTM zone 20N\t1829\tprojected\t4400\t\t4170\t16020\t\t");
            rows.add("31990\tSIRGAS 1995 / UTM zone 21N\t1831\tprojected\t4400\t\t4170\t16021\t\t");
            rows.add("31991\tSIRGAS 1995 / UTM zone 22N\t1833\tprojected\t4400\t\t4170\t16022\t\t");
            // For the SIRGAS 1995 south zones, field [0] = 31975 + zone (17S gives 31992, 25S
            // gives 32000). Field [2] mostly takes the even values 1826 to 1836. Zone 17S is the
            // exception with 3638, and zones 23S to 25S continue at 1835 to 1837.
            rows.add("31992\tSIRGAS 1995 / UTM zone 17S\t3638\tprojected\t4400\t\t4170\t16117\t\t");
            rows.add("31993\tSIRGAS 1995 / UTM zone 18S\t1826\tprojected\t4400\t\t4170\t16118\t\t");
            rows.add("31994\tSIRGAS 1995 / UTM zone 19S\t1828\tprojected\t4400\t\t4170\t16119\t\t");
            rows.add("31995\tSIRGAS 1995 / UTM zone 20S\t1830\tprojected\t4400\t\t4170\t16120\t\t");
            rows.add("31996\tSIRGAS 1995 / UTM zone 21S\t1832\tprojected\t4400\t\t4170\t16121\t\t");
            rows.add("31997\tSIRGAS 1995 / UTM zone 22S\t1834\tprojected\t4400\t\t4170\t16122\t\t");
            rows.add("31998\tSIRGAS 1995 / UTM zone 23S\t1835\tprojected\t4400\t\t4170\t16123\t\t");
            rows.add("31999\tSIRGAS 1995 / UTM zone 24S\t1836\tprojected\t4400\t\t4170\t16124\t\t");
            rows.add("32000\tSIRGAS 1995 / UTM zone 25S\t1837\tprojected\t4400\t\t4170\t16125\t\t");
            // The NAD27 state rows carry field [4] 4497 and field [6] 4267. In field [7], the last
            // two digits are 01, 02, 03 for zones and 00 for a single-zone state. Nevada East, for
            // example, is 12701, where the NAD83 Nevada East row further down carries 12731. New
            // Hampshire is 12800 here and 12830 for NAD83.
            rows.add("32001\tNAD27 / Montana North\t2211\tprojected\t4497\t\t4267\t12501\t\t");
            rows.add("32002\tNAD27 / Montana Central\t2210\tprojected\t4497\t\t4267\t12502\t\t");
            rows.add("32003\tNAD27 / Montana South\t2212\tprojected\t4497\t\t4267\t12503\t\t");
            rows.add("32005\tNAD27 / Nebraska North\t2221\tprojected\t4497\t\t4267\t12601\t\t");
            rows.add("32006\tNAD27 / Nebraska South\t2222\tprojected\t4497\t\t4267\t12602\t\t");
            rows.add("32007\tNAD27 / Nevada East\t2224\tprojected\t4497\t\t4267\t12701\t\t");
            rows.add("32008\tNAD27 / Nevada Central\t2223\tprojected\t4497\t\t4267\t12702\t\t");
            rows.add("32009\tNAD27 / Nevada West\t2225\tprojected\t4497\t\t4267\t12703\t\t");
            rows.add("32010\tNAD27 / New Hampshire\t1398\tprojected\t4497\t\t4267\t12800\t\t");
            rows.add("32011\tNAD27 / New Jersey\t1399\tprojected\t4497\t\t4267\t12900\t\t");
            rows.add("32012\tNAD27 / New Mexico East\t2228\tprojected\t4497\t\t4267\t13001\t\t");
            rows.add("32013\tNAD27 / New Mexico Central\t2229\tprojected\t4497\t\t4267\t13002\t\t");
            rows.add("32014\tNAD27 / New Mexico West\t2230\tprojected\t4497\t\t4267\t13003\t\t");
            rows.add("32015\tNAD27 / New York East\t2234\tprojected\t4497\t\t4267\t13101\t\t");
            rows.add("32016\tNAD27 / New York Central\t2233\tprojected\t4497\t\t4267\t13102\t\t");
            rows.add("32017\tNAD27 / New York West\t2236\tprojected\t4497\t\t4267\t13103\t\t");
            rows.add("32019\tNAD27 / North Carolina\t1402\tprojected\t4497\t\t4267\t13200\t\t");
            rows.add("32020\tNAD27 / North Dakota North\t2237\tprojected\t4497\t\t4267\t13301\t\t");
            rows.add("32021\tNAD27 / North Dakota South\t2238\tprojected\t4497\t\t4267\t13302\t\t");
            rows.add("32022\tNAD27 / Ohio North\t2239\tprojected\t4497\t\t4267\t13401\t\t");
            rows.add("32023\tNAD27 / Ohio South\t2240\tprojected\t4497\t\t4267\t13402\t\t");
            rows.add("32024\tNAD27 / Oklahoma North\t2241\tprojected\t4497\t\t4267\t13501\t\t");
            rows.add("32025\tNAD27 / Oklahoma South\t2242\tprojected\t4497\t\t4267\t13502\t\t");
            rows.add("32026\tNAD27 / Oregon North\t2243\tprojected\t4497\t\t4267\t13601\t\t");
            rows.add("32027\tNAD27 / Oregon South\t2244\tprojected\t4497\t\t4267\t13602\t\t");
            rows.add("32028\tNAD27 / Pennsylvania North\t2245\tprojected\t4497\t\t4267\t13701\t\t");
            rows.add("32030\tNAD27 / Rhode Island\t1408\tprojected\t4497\t\t4267\t13800\t\t");
            rows.add("32031\tNAD27 / South Carolina North\t2247\tprojected\t4497\t\t4267\t13901\t\t");
            rows.add("32033\tNAD27 / South Carolina South\t2248\tprojected\t4497\t\t4267\t13902\t\t");
            rows.add("32034\tNAD27 / South Dakota North\t2249\tprojected\t4497\t\t4267\t14001\t\t");
            rows.add("32035\tNAD27 / South Dakota South\t2250\tprojected\t4497\t\t4267\t14002\t\t");
            rows.add("32037\tNAD27 / Texas North\t2253\tprojected\t4497\t\t4267\t14201\t\t");
            rows.add("32038\tNAD27 / Texas North Central\t2254\tprojected\t4497\t\t4267\t14202\t\t");
            rows.add("32039\tNAD27 / Texas Central\t2252\tprojected\t4497\t\t4267\t14203\t\t");
            rows.add("32040\tNAD27 / Texas South Central\t2256\tprojected\t4497\t\t4267\t14204\t\t");
            rows.add("32041\tNAD27 / Texas South\t2255\tprojected\t4497\t\t4267\t14205\t\t");
            rows.add("32042\tNAD27 / Utah North\t2258\tprojected\t4497\t\t4267\t14301\t\t");
            rows.add("32043\tNAD27 / Utah Central\t2257\tprojected\t4497\t\t4267\t14302\t\t");
            rows.add("32044\tNAD27 / Utah South\t2259\tprojected\t4497\t\t4267\t14303\t\t");
            rows.add("32045\tNAD27 / Vermont\t1414\tprojected\t4497\t\t4267\t14400\t\t");
            rows.add("32046\tNAD27 / Virginia North\t2260\tprojected\t4497\t\t4267\t14501\t\t");
            rows.add("32047\tNAD27 / Virginia South\t2261\tprojected\t4497\t\t4267\t14502\t\t");
            rows.add("32048\tNAD27 / Washington North\t2262\tprojected\t4497\t\t4267\t14601\t\t");
            rows.add("32049\tNAD27 / Washington South\t2263\tprojected\t4497\t\t4267\t14602\t\t");
            rows.add("32050\tNAD27 / West Virginia North\t2264\tprojected\t4497\t\t4267\t14701\t\t");
            rows.add("32051\tNAD27 / West Virginia South\t2265\tprojected\t4497\t\t4267\t14702\t\t");
            rows.add("32052\tNAD27 / Wisconsin North\t2267\tprojected\t4497\t\t4267\t14801\t\t");
            rows.add("32053\tNAD27 / Wisconsin Central\t2266\tprojected\t4497\t\t4267\t14802\t\t");
            rows.add("32054\tNAD27 / Wisconsin South\t2268\tprojected\t4497\t\t4267\t14803\t\t");
            rows.add("32055\tNAD27 / Wyoming East\t2269\tprojected\t4497\t\t4267\t14901\t\t");
            rows.add("32056\tNAD27 / Wyoming East Central\t2270\tprojected\t4497\t\t4267\t14902\t\t");
            rows.add("32057\tNAD27 / Wyoming West Central\t2272\tprojected\t4497\t\t4267\t14903\t\t");
            rows.add("32058\tNAD27 / Wyoming West\t2271\tprojected\t4497\t\t4267\t14904\t\t");
            // The BLM (ftUS) rows exist for three datums with the same field [7] 15914 to 15917.
            // Field [0] is 32050 + zone for NAD27, 32150 + zone for NAD83 and 32650 + zone for WGS
            // 84, so zone 14N gives 32064, 32164 and 32664. NAD27 and NAD83 share field [2] (3637,
            // 3640, 3641, 3642), while WGS 84 uses 2171 to 2174.
            rows.add("32064\tNAD27 / BLM 14N (ftUS)\t3637\tprojected\t4497\t\t4267\t15914\t\t");
            rows.add("32065\tNAD27 / BLM 15N (ftUS)\t3640\tprojected\t4497\t\t4267\t15915\t\t");
            rows.add("32066\tNAD27 / BLM 16N (ftUS)\t3641\tprojected\t4497\t\t4267\t15916\t\t");
            rows.add("32067\tNAD27 / BLM 17N (ftUS)\t3642\tprojected\t4497\t\t4267\t15917\t\t");
            // For the NAD27 MTM rows, field [0] = 32080 + zone and field [7] = 17700 + zone.
            // Unlike the NAD83 MTM rows, zones 1 to 6 here all carry field [4] 4400. Zones 1 and 2
            // share field [2] 2226 and 2227 with both NAD83 MTM series.
            rows.add("32081\tNAD27 / MTM zone 1\t2226\tprojected\t4400\t\t4267\t17701\t\t");
            rows.add("32082\tNAD27 / MTM zone 2\t2227\tprojected\t4400\t\t4267\t17702\t\t");
            rows.add("32083\tNAD27 / MTM zone 3\t2275\tprojected\t4400\t\t4267\t17703\t\t");
            rows.add("32084\tNAD27 / MTM zone 4\t3875\tprojected\t4400\t\t4267\t17704\t\t");
            rows.add("32085\tNAD27 / MTM zone 5\t3865\tprojected\t4400\t\t4267\t17705\t\t");
            rows.add("32086\tNAD27 / MTM zone 6\t3880\tprojected\t4400\t\t4267\t17706\t\t");
            // The NAD27 and NAD83 Quebec Lambert rows (32098 and 32198) share field [7] 19944. The
            // Louisiana Offshore pair does not: 11703 with field [4] 4497 here, against 11733 with
            // 4499 for NAD83.
            rows.add("32098\tNAD27 / Quebec Lambert\t1368\tprojected\t4499\t\t4267\t19944\t\t");
            rows.add("32099\tNAD27 / Louisiana Offshore\t1387\tprojected\t4497\t\t4267\t11703\t\t");
            // The NAD83 state rows continue here with field [4] 4499 and field [6] 4269, and use
            // the same 30/31/32 ending scheme in field [7] as the earlier NAD83 block.
            rows.add("32100\tNAD83 / Montana\t1395\tprojected\t4499\t\t4269\t12530\t\t");
            rows.add("32104\tNAD83 / Nebraska\t1396\tprojected\t4499\t\t4269\t12630\t\t");
            rows.add("32107\tNAD83 / Nevada East\t2224\tprojected\t4499\t\t4269\t12731\t\t");
            rows.add("32108\tNAD83 / Nevada Central\t2223\tprojected\t4499\t\t4269\t12732\t\t");
            rows.add("32109\tNAD83 / Nevada West\t2225\tprojected\t4499\t\t4269\t12733\t\t");
            rows.add("32110\tNAD83 / New Hampshire\t1398\tprojected\t4499\t\t4269\t12830\t\t");
            rows.add("32111\tNAD83 / New Jersey\t1399\tprojected\t4499\t\t4269\t12930\t\t");
            rows.add("32112\tNAD83 / New Mexico East\t2228\tprojected\t4499\t\t4269\t13031\t\t");
            // Field [2] does not always match the NAD27 row of the same zone. New Mexico Central
            // is 2231 here against 2229 at 32013, and New Mexico West is 2232 against 2230.
            rows.add("32113\tNAD83 / New Mexico Central\t2231\tprojected\t4499\t\t4269\t13032\t\t");
            rows.add("32114\tNAD83 / New Mexico West\t2232\tprojected\t4499\t\t4269\t13033\t\t");
            rows.add("32115\tNAD83 / New York East\t2234\tprojected\t4499\t\t4269\t13131\t\t");
            rows.add("32116\tNAD83 / New York Central\t2233\tprojected\t4499\t\t4269\t13132\t\t");
            rows.add("32117\tNAD83 / New York West\t2236\tprojected\t4499\t\t4269\t13133\t\t");
            rows.add("32118\tNAD83 / New York Long Island\t2235\tprojected\t4499\t\t4269\t13134\t\t");
            rows.add("32119\tNAD83 / North Carolina\t1402\tprojected\t4499\t\t4269\t13230\t\t");
            rows.add("32120\tNAD83 / North Dakota North\t2237\tprojected\t4499\t\t4269\t13331\t\t");
            rows.add("32121\tNAD83 / North Dakota South\t2238\tprojected\t4499\t\t4269\t13332\t\t");
            rows.add("32122\tNAD83 / Ohio North\t2239\tprojected\t4499\t\t4269\t13431\t\t");
            rows.add("32123\tNAD83 / Ohio South\t2240\tprojected\t4499\t\t4269\t13432\t\t");
            rows.add("32124\tNAD83 / Oklahoma North\t2241\tprojected\t4499\t\t4269\t13531\t\t");
            rows.add("32125\tNAD83 / Oklahoma South\t2242\tprojected\t4499\t\t4269\t13532\t\t");
            rows.add("32126\tNAD83 / Oregon North\t2243\tprojected\t4499\t\t4269\t13631\t\t");
            rows.add("32127\tNAD83 / Oregon South\t2244\tprojected\t4499\t\t4269\t13632\t\t");
            rows.add("32128\tNAD83 / Pennsylvania North\t2245\tprojected\t4499\t\t4269\t13731\t\t");
            rows.add("32129\tNAD83 / Pennsylvania South\t2246\tprojected\t4499\t\t4269\t13732\t\t");
            rows.add("32130\tNAD83 / Rhode Island\t1408\tprojected\t4499\t\t4269\t13830\t\t");
            rows.add("32133\tNAD83 / South Carolina\t1409\tprojected\t4499\t\t4269\t13930\t\t");
            rows.add("32134\tNAD83 / South Dakota North\t2249\tprojected\t4499\t\t4269\t14031\t\t");
            rows.add("32135\tNAD83 / South Dakota South\t2250\tprojected\t4499\t\t4269\t14032\t\t");
            rows.add("32136\tNAD83 / Tennessee\t1411\tprojected\t4499\t\t4269\t14130\t\t");
            rows.add("32137\tNAD83 / Texas North\t2253\tprojected\t4499\t\t4269\t14231\t\t");
            rows.add("32138\tNAD83 / Texas North Central\t2254\tprojected\t4499\t\t4269\t14232\t\t");
            rows.add("32139\tNAD83 / Texas Central\t2252\tprojected\t4499\t\t4269\t14233\t\t");
            // Texas South Central and Texas South use field [2] 2527 and 2528, where the NAD27
            // rows use 2256 and 2255.
            rows.add("32140\tNAD83 / Texas South Central\t2527\tprojected\t4499\t\t4269\t14234\t\t");
            rows.add("32141\tNAD83 / Texas South\t2528\tprojected\t4499\t\t4269\t14235\t\t");
            rows.add("32142\tNAD83 / Utah North\t2258\tprojected\t4499\t\t4269\t14331\t\t");
            rows.add("32143\tNAD83 / Utah Central\t2257\tprojected\t4499\t\t4269\t14332\t\t");
            rows.add("32144\tNAD83 / Utah South\t2259\tprojected\t4499\t\t4269\t14333\t\t");
            rows.add("32145\tNAD83 / Vermont\t1414\tprojected\t4499\t\t4269\t14430\t\t");
            rows.add("32146\tNAD83 / Virginia North\t2260\tprojected\t4499\t\t4269\t14531\t\t");
            rows.add("32147\tNAD83 / Virginia South\t2261\tprojected\t4499\t\t4269\t14532\t\t");
            // Washington North and South use field [2] 2273 and 2274, where the NAD27 rows use
            // 2262 and 2263.
            rows.add("32148\tNAD83 / Washington North\t2273\tprojected\t4499\t\t4269\t14631\t\t");
            rows.add("32149\tNAD83 / Washington South\t2274\tprojected\t4499\t\t4269\t14632\t\t");
            rows.add("32150\tNAD83 / West Virginia North\t2264\tprojected\t4499\t\t4269\t14731\t\t");
            rows.add("32151\tNAD83 / West Virginia South\t2265\tprojected\t4499\t\t4269\t14732\t\t");
            rows.add("32152\tNAD83 / Wisconsin North\t2267\tprojected\t4499\t\t4269\t14831\t\t");
            rows.add("32153\tNAD83 / Wisconsin Central\t2266\tprojected\t4499\t\t4269\t14832\t\t");
            rows.add("32154\tNAD83 / Wisconsin South\t2268\tprojected\t4499\t\t4269\t14833\t\t");
            rows.add("32155\tNAD83 / Wyoming East\t2269\tprojected\t4499\t\t4269\t14931\t\t");
            rows.add("32156\tNAD83 / Wyoming East Central\t2270\tprojected\t4499\t\t4269\t14932\t\t");
            rows.add("32157\tNAD83 / Wyoming West Central\t2272\tprojected\t4499\t\t4269\t14933\t\t");
            rows.add("32158\tNAD83 / Wyoming West\t2271\tprojected\t4499\t\t4269\t14934\t\t");
            rows.add("32161\tNAD83 / Puerto Rico & Virgin Is.\t2251\tprojected\t4499\t\t4269\t15230\t\t");
            rows.add("32164\tNAD83 / BLM 14N (ftUS)\t3637\tprojected\t4497\t\t4269\t15914\t\t");
            rows.add("32165\tNAD83 / BLM 15N (ftUS)\t3640\tprojected\t4497\t\t4269\t15915\t\t");
            rows.add("32166\tNAD83 / BLM 16N (ftUS)\t3641\tprojected\t4497\t\t4269\t15916\t\t");
            rows.add("32167\tNAD83 / BLM 17N (ftUS)\t3642\tprojected\t4497\t\t4269\t15917\t\t");
            // For the NAD83 MTM rows, field [0] = 32180 + zone and field [7] = 17700 + zone. Zone
            // 7, for example, gives 32187 and 17707. Zones 1 to 10 carry field [4] 4496.
            rows.add("32181\tNAD83 / MTM zone 1\t2226\tprojected\t4496\t\t4269\t17701\t\t");
            rows.add("32182\tNAD83 / MTM zone 2\t2227\tprojected\t4496\t\t4269\t17702\t\t");
            rows.add("32183\tNAD83 / MTM zone 3\t2290\tprojected\t4496\t\t4269\t17703\t\t");
            rows.add("32184\tNAD83 / MTM zone 4\t2276\tprojected\t4496\t\t4269\t17704\t\t");
            rows.add("32185\tNAD83 / MTM zone 5\t2277\tprojected\t4496\t\t4269\t17705\t\t");
            rows.add("32186\tNAD83 / MTM zone 6\t2278\tprojected\t4496\t\t4269\t17706\t\t");
            rows.add("32187\tNAD83 / MTM zone 7\t1425\tprojected\t4496\t\t4269\t17707\t\t");
            rows.add("32188\tNAD83 / MTM zone 8\t2279\tprojected\t4496\t\t4269\t17708\t\t");
            rows.add("32189\tNAD83 / MTM zone 9\t2280\tprojected\t4496\t\t4269\t17709\t\t");
            rows.add("32190\tNAD83 / MTM zone 10\t2281\tprojected\t4496\t\t4269\t17710\t\t");
            // From zone 11 on, field [4] switches to 4400. This matches the NAD83(CSRS) MTM rows
            // for zones 11 to 17, which also share field [2] 1432 to 1438 and field [7] with these
            // rows.
            rows.add("32191\tNAD83 / MTM zone 11\t1432\tprojected\t4400\t\t4269\t17711\t\t");
            rows.add("32192\tNAD83 / MTM zone 12\t1433\tprojected\t4400\t\t4269\t17712\t\t");
            rows.add("32193\tNAD83 / MTM zone 13\t1434\tprojected\t4400\t\t4269\t17713\t\t");
            rows.add("32194\tNAD83 / MTM zone 14\t1435\tprojected\t4400\t\t4269\t17714\t\t");
            rows.add("32195\tNAD83 / MTM zone 15\t1436\tprojected\t4400\t\t4269\t17715\t\t");
            rows.add("32196\tNAD83 / MTM zone 16\t1437\tprojected\t4400\t\t4269\t17716\t\t");
            rows.add("32197\tNAD83 / MTM zone 17\t1438\tprojected\t4400\t\t4269\t17717\t\t");
            rows.add("32198\tNAD83 / Quebec Lambert\t1368\tprojected\t4499\t\t4269\t19944\t\t");
            rows.add("32199\tNAD83 / Louisiana Offshore\t1387\tprojected\t4499\t\t4269\t11733\t\t");
            // For the WGS 72 north zones, field [0] = 32200 + zone, field [7] = 16000 + zone and
            // field [2] = 1871 + 2 * zone. Zone 1N gives 1873 and zone 60N gives 1991. Field [6]
            // is 4322 throughout.
            rows.add("32201\tWGS 72 / UTM zone 1N\t1873\tprojected\t4400\t\t4322\t16001\t\t");
            rows.add("32202\tWGS 72 / UTM zone 2N\t1875\tprojected\t4400\t\t4322\t16002\t\t");
            rows.add("32203\tWGS 72 / UTM zone 3N\t1877\tprojected\t4400\t\t4322\t16003\t\t");
            rows.add("32204\tWGS 72 / UTM zone 4N\t1879\tprojected\t4400\t\t4322\t16004\t\t");
            rows.add("32205\tWGS 72 / UTM zone 5N\t1881\tprojected\t4400\t\t4322\t16005\t\t");
            rows.add("32206\tWGS 72 / UTM zone 6N\t1883\tprojected\t4400\t\t4322\t16006\t\t");
            rows.add("32207\tWGS 72 / UTM zone 7N\t1885\tprojected\t4400\t\t4322\t16007\t\t");
            rows.add("32208\tWGS 72 / UTM zone 8N\t1887\tprojected\t4400\t\t4322\t16008\t\t");
            rows.add("32209\tWGS 72 / UTM zone 9N\t1889\tprojected\t4400\t\t4322\t16009\t\t");
            rows.add("32210\tWGS 72 / UTM zone 10N\t1891\tprojected\t4400\t\t4322\t16010\t\t");
            rows.add("32211\tWGS 72 / UTM zone 11N\t1893\tprojected\t4400\t\t4322\t16011\t\t");
            rows.add("32212\tWGS 72 / UTM zone 12N\t1895\tprojected\t4400\t\t4322\t16012\t\t");
            rows.add("32213\tWGS 72 / UTM zone 13N\t1897\tprojected\t4400\t\t4322\t16013\t\t");
            rows.add("32214\tWGS 72 / UTM zone 14N\t1899\tprojected\t4400\t\t4322\t16014\t\t");
            rows.add("32215\tWGS 72 / UTM zone 15N\t1901\tprojected\t4400\t\t4322\t16015\t\t");
            rows.add("32216\tWGS 72 / UTM zone 16N\t1903\tprojected\t4400\t\t4322\t16016\t\t");
            rows.add("32217\tWGS 72 / UTM zone 17N\t1905\tprojected\t4400\t\t4322\t16017\t\t");
            rows.add("32218\tWGS 72 / UTM zone 18N\t1907\tprojected\t4400\t\t4322\t16018\t\t");
            rows.add("32219\tWGS 72 / UTM zone 19N\t1909\tprojected\t4400\t\t4322\t16019\t\t");
            rows.add("32220\tWGS 72 / UTM zone 20N\t1911\tprojected\t4400\t\t4322\t16020\t\t");
            rows.add("32221\tWGS 72 / UTM zone 21N\t1913\tprojected\t4400\t\t4322\t16021\t\t");
            rows.add("32222\tWGS 72 / UTM zone 22N\t1915\tprojected\t4400\t\t4322\t16022\t\t");
            rows.add("32223\tWGS 72 / UTM zone 23N\t1917\tprojected\t4400\t\t4322\t16023\t\t");
            rows.add("32224\tWGS 72 / UTM zone 24N\t1919\tprojected\t4400\t\t4322\t16024\t\t");
            rows.add("32225\tWGS 72 / UTM zone 25N\t1921\tprojected\t4400\t\t4322\t16025\t\t");
            rows.add("32226\tWGS 72 / UTM zone 26N\t1923\tprojected\t4400\t\t4322\t16026\t\t");
            rows.add("32227\tWGS 72 / UTM zone 27N\t1925\tprojected\t4400\t\t4322\t16027\t\t");
            rows.add("32228\tWGS 72 / UTM zone 28N\t1927\tprojected\t4400\t\t4322\t16028\t\t");
            rows.add("32229\tWGS 72 / UTM zone 29N\t1929\tprojected\t4400\t\t4322\t16029\t\t");
            rows.add("32230\tWGS 72 / UTM zone 30N\t1931\tprojected\t4400\t\t4322\t16030\t\t");
            rows.add("32231\tWGS 72 / UTM zone 31N\t1933\tprojected\t4400\t\t4322\t16031\t\t");
            rows.add("32232\tWGS 72 / UTM zone 32N\t1935\tprojected\t4400\t\t4322\t16032\t\t");
            rows.add("32233\tWGS 72 / UTM zone 33N\t1937\tprojected\t4400\t\t4322\t16033\t\t");
            rows.add("32234\tWGS 72 / UTM zone 34N\t1939\tprojected\t4400\t\t4322\t16034\t\t");
            rows.add("32235\tWGS 72 / UTM zone 35N\t1941\tprojected\t4400\t\t4322\t16035\t\t");
            rows.add("32236\tWGS 72 / UTM zone 36N\t1943\tprojected\t4400\t\t4322\t16036\t\t");
            rows.add("32237\tWGS 72 / UTM zone 37N\t1945\tprojected\t4400\t\t4322\t16037\t\t");
            rows.add("32238\tWGS 72 / UTM zone 38N\t1947\tprojected\t4400\t\t4322\t16038\t\t");
            rows.add("32239\tWGS 72 / UTM zone 39N\t1949\tprojected\t4400\t\t4322\t16039\t\t");
            rows.add("32240\tWGS 72 / UTM zone 40N\t1951\tprojected\t4400\t\t4322\t16040\t\t");
            rows.add("32241\tWGS 72 / UTM zone 41N\t1953\tprojected\t4400\t\t4322\t16041\t\t");
            rows.add("32242\tWGS 72 / UTM zone 42N\t1955\tprojected\t4400\t\t4322\t16042\t\t");
            rows.add("32243\tWGS 72 / UTM zone 43N\t1957\tprojected\t4400\t\t4322\t16043\t\t");
            rows.add("32244\tWGS 72 / UTM zone 44N\t1959\tprojected\t4400\t\t4322\t16044\t\t");
            rows.add("32245\tWGS 72 / UTM zone 45N\t1961\tprojected\t4400\t\t4322\t16045\t\t");
            rows.add("32246\tWGS 72 / UTM zone 46N\t1963\tprojected\t4400\t\t4322\t16046\t\t");
            rows.add("32247\tWGS 72 / UTM zone 47N\t1965\tprojected\t4400\t\t4322\t16047\t\t");
            rows.add("32248\tWGS 72 / UTM zone 48N\t1967\tprojected\t4400\t\t4322\t16048\t\t");
            rows.add("32249\tWGS 72 / UTM zone 49N\t1969\tprojected\t4400\t\t4322\t16049\t\t");
            rows.add("32250\tWGS 72 / UTM zone 50N\t1971\tprojected\t4400\t\t4322\t16050\t\t");
            rows.add("32251\tWGS 72 / UTM zone 51N\t1973\tprojected\t4400\t\t4322\t16051\t\t");
            rows.add("32252\tWGS 72 / UTM zone 52N\t1975\tprojected\t4400\t\t4322\t16052\t\t");
            rows.add("32253\tWGS 72 / UTM zone 53N\t1977\tprojected\t4400\t\t4322\t16053\t\t");
            rows.add("32254\tWGS 72 / UTM zone 54N\t1979\tprojected\t4400\t\t4322\t16054\t\t");
            rows.add("32255\tWGS 72 / UTM zone 55N\t1981\tprojected\t4400\t\t4322\t16055\t\t");
            rows.add("32256\tWGS 72 / UTM zone 56N\t1983\tprojected\t4400\t\t4322\t16056\t\t");
            rows.add("32257\tWGS 72 / UTM zone 57N\t1985\tprojected\t4400\t\t4322\t16057\t\t");
            rows.add("32258\tWGS 72 / UTM zone 58N\t1987\tprojected\t4400\t\t4322\t16058\t\t");
            rows.add("32259\tWGS 72 / UTM zone 59N\t1989\tprojected\t4400\t\t4322\t16059\t\t");
            rows.add("32260\tWGS 72 / UTM zone 60N\t1991\tprojected\t4400\t\t4322\t16060\t\t");
            // For the WGS 72 south zones, field [0] = 32300 + zone, field [7] = 16100 + zone and
            // field [2] = 1872 + 2 * zone. Zone 1S gives 1874 and zone 60S gives 1992. The north
            // and south values of field [2] interleave.
            rows.add("32301\tWGS 72 / UTM zone 1S\t1874\tprojected\t4400\t\t4322\t16101\t\t");
            rows.add("32302\tWGS 72 / UTM zone 2S\t1876\tprojected\t4400\t\t4322\t16102\t\t");
            rows.add("32303\tWGS 72 / UTM zone 3S\t1878\tprojected\t4400\t\t4322\t16103\t\t");
            rows.add("32304\tWGS 72 / UTM zone 4S\t1880\tprojected\t4400\t\t4322\t16104\t\t");
            rows.add("32305\tWGS 72 / UTM zone 5S\t1882\tprojected\t4400\t\t4322\t16105\t\t");
            rows.add("32306\tWGS 72 / UTM zone 6S\t1884\tprojected\t4400\t\t4322\t16106\t\t");
            rows.add("32307\tWGS 72 / UTM zone 7S\t1886\tprojected\t4400\t\t4322\t16107\t\t");
            rows.add("32308\tWGS 72 / UTM zone 8S\t1888\tprojected\t4400\t\t4322\t16108\t\t");
            rows.add("32309\tWGS 72 / UTM zone 9S\t1890\tprojected\t4400\t\t4322\t16109\t\t");
            rows.add("32310\tWGS 72 / UTM zone 10S\t1892\tprojected\t4400\t\t4322\t16110\t\t");
            rows.add("32311\tWGS 72 / UTM zone 11S\t1894\tprojected\t4400\t\t4322\t16111\t\t");
            rows.add("32312\tWGS 72 / UTM zone 12S\t1896\tprojected\t4400\t\t4322\t16112\t\t");
            rows.add("32313\tWGS 72 / UTM zone 13S\t1898\tprojected\t4400\t\t4322\t16113\t\t");
            rows.add("32314\tWGS 72 / UTM zone 14S\t1900\tprojected\t4400\t\t4322\t16114\t\t");
            rows.add("32315\tWGS 72 / UTM zone 15S\t1902\tprojected\t4400\t\t4322\t16115\t\t");
            rows.add("32316\tWGS 72 / UTM zone 16S\t1904\tprojected\t4400\t\t4322\t16116\t\t");
            rows.add("32317\tWGS 72 / UTM zone 17S\t1906\tprojected\t4400\t\t4322\t16117\t\t");
            rows.add("32318\tWGS 72 / UTM zone 18S\t1908\tprojected\t4400\t\t4322\t16118\t\t");
            rows.add("32319\tWGS 72 / UTM zone 19S\t1910\tprojected\t4400\t\t4322\t16119\t\t");
            rows.add("32320\tWGS 72 / UTM zone 20S\t1912\tprojected\t4400\t\t4322\t16120\t\t");
            rows.add("32321\tWGS 72 / UTM zone 21S\t1914\tprojected\t4400\t\t4322\t16121\t\t");
            rows.add("32322\tWGS 72 / UTM zone 22S\t1916\tprojected\t4400\t\t4322\t16122\t\t");
            rows.add("32323\tWGS 72 / UTM zone 23S\t1918\tprojected\t4400\t\t4322\t16123\t\t");
            rows.add("32324\tWGS 72 / UTM zone 24S\t1920\tprojected\t4400\t\t4322\t16124\t\t");
            rows.add("32325\tWGS 72 / UTM zone 25S\t1922\tprojected\t4400\t\t4322\t16125\t\t");
            rows.add("32326\tWGS 72 / UTM zone 26S\t1924\tprojected\t4400\t\t4322\t16126\t\t");
            rows.add("32327\tWGS 72 / UTM zone 27S\t1926\tprojected\t4400\t\t4322\t16127\t\t");
            rows.add("32328\tWGS 72 / UTM zone 28S\t1928\tprojected\t4400\t\t4322\t16128\t\t");
            rows.add("32329\tWGS 72 / UTM zone 29S\t1930\tprojected\t4400\t\t4322\t16129\t\t");
            rows.add("32330\tWGS 72 / UTM zone 30S\t1932\tprojected\t4400\t\t4322\t16130\t\t");
            rows.add("32331\tWGS 72 / UTM zone 31S\t1934\tprojected\t4400\t\t4322\t16131\t\t");
            rows.add("32332\tWGS 72 / UTM zone 32S\t1936\tprojected\t4400\t\t4322\t16132\t\t");
            rows.add("32333\tWGS 72 / UTM zone 33S\t1938\tprojected\t4400\t\t4322\t16133\t\t");
            rows.add("32334\tWGS 72 / UTM zone 34S\t1940\tprojected\t4400\t\t4322\t16134\t\t");
            rows.add("32335\tWGS 72 / UTM zone 35S\t1942\tprojected\t4400\t\t4322\t16135\t\t");
            rows.add("32336\tWGS 72 / UTM zone 36S\t1944\tprojected\t4400\t\t4322\t16136\t\t");
            rows.add("32337\tWGS 72 / UTM zone 37S\t1946\tprojected\t4400\t\t4322\t16137\t\t");
            rows.add("32338\tWGS 72 / UTM zone 38S\t1948\tprojected\t4400\t\t4322\t16138\t\t");
            rows.add("32339\tWGS 72 / UTM zone 39S\t1950\tprojected\t4400\t\t4322\t16139\t\t");
            rows.add("32340\tWGS 72 / UTM zone 40S\t1952\tprojected\t4400\t\t4322\t16140\t\t");
            rows.add("32341\tWGS 72 / UTM zone 41S\t1954\tprojected\t4400\t\t4322\t16141\t\t");
            rows.add("32342\tWGS 72 / UTM zone 42S\t1956\tprojected\t4400\t\t4322\t16142\t\t");
            rows.add("32343\tWGS 72 / UTM zone 43S\t1958\tprojected\t4400\t\t4322\t16143\t\t");
            rows.add("32344\tWGS 72 / UTM zone 44S\t1960\tprojected\t4400\t\t4322\t16144\t\t");
            rows.add("32345\tWGS 72 / UTM zone 45S\t1962\tprojected\t4400\t\t4322\t16145\t\t");
            rows.add("32346\tWGS 72 / UTM zone 46S\t1964\tprojected\t4400\t\t4322\t16146\t\t");
            rows.add("32347\tWGS 72 / UTM zone 47S\t1966\tprojected\t4400\t\t4322\t16147\t\t");
            rows.add("32348\tWGS 72 / UTM zone 48S\t1968\tprojected\t4400\t\t4322\t16148\t\t");
            rows.add("32349\tWGS 72 / UTM zone 49S\t1970\tprojected\t4400\t\t4322\t16149\t\t");
            rows.add("32350\tWGS 72 / UTM zone 50S\t1972\tprojected\t4400\t\t4322\t16150\t\t");
            rows.add("32351\tWGS 72 / UTM zone 51S\t1974\tprojected\t4400\t\t4322\t16151\t\t");
            rows.add("32352\tWGS 72 / UTM zone 52S\t1976\tprojected\t4400\t\t4322\t16152\t\t");
            rows.add("32353\tWGS 72 / UTM zone 53S\t1978\tprojected\t4400\t\t4322\t16153\t\t");
            rows.add("32354\tWGS 72 / UTM zone 54S\t1980\tprojected\t4400\t\t4322\t16154\t\t");
            rows.add("32355\tWGS 72 / UTM zone 55S\t1982\tprojected\t4400\t\t4322\t16155\t\t");
            rows.add("32356\tWGS 72 / UTM zone 56S\t1984\tprojected\t4400\t\t4322\t16156\t\t");
            rows.add("32357\tWGS 72 / UTM zone 57S\t1986\tprojected\t4400\t\t4322\t16157\t\t");
            rows.add("32358\tWGS 72 / UTM zone 58S\t1988\tprojected\t4400\t\t4322\t16158\t\t");
            rows.add("32359\tWGS 72 / UTM zone 59S\t1990\tprojected\t4400\t\t4322\t16159\t\t");
            rows.add("32360\tWGS 72 / UTM zone 60S\t1992\tprojected\t4400\t\t4322\t16160\t\t");
            // For the WGS 72BE rows, field [0] = 32400 + zone for north and 32500 + zone for
            // south, with field [6] 4324. Field [7] matches the WGS 72 row of the same zone, and
            // most field [2] values do too.
            rows.add("32401\tWGS 72BE / UTM zone 1N\t1873\tprojected\t4400\t\t4324\t16001\t\t");
            // Field [2] here is 1876, not the 1875 that WGS 72 zone 2N carries. Every field [2] is
            // entered per row rather than copied from the WGS 72 block.
            rows.add("32402\tWGS 72BE / UTM zone 2N\t1876\tprojected\t4400\t\t4324\t16002\t\t");
            rows.add("32403\tWGS 72BE / UTM zone 3N\t1877\tprojected\t4400\t\t4324\t16003\t\t");
            rows.add("32404\tWGS 72BE / UTM zone 4N\t1879\tprojected\t4400\t\t4324\t16004\t\t");
            rows.add("32405\tWGS 72BE / UTM zone 5N\t1881\tprojected\t4400\t\t4324\t16005\t\t");
            rows.add("32406\tWGS 72BE / UTM zone 6N\t1883\tprojected\t4400\t\t4324\t16006\t\t");
            rows.add("32407\tWGS 72BE / UTM zone 7N\t1885\tprojected\t4400\t\t4324\t16007\t\t");
            rows.add("32408\tWGS 72BE / UTM zone 8N\t1887\tprojected\t4400\t\t4324\t16008\t\t");
            rows.add("32409\tWGS 72BE / UTM zone 9N\t1889\tprojected\t4400\t\t4324\t16009\t\t");
            rows.add("32410\tWGS 72BE / UTM zone 10N\t1891\tprojected\t4400\t\t4324\t16010\t\t");
            rows.add("32411\tWGS 72BE / UTM zone 11N\t1893\tprojected\t4400\t\t4324\t16011\t\t");
            rows.add("32412\tWGS 72BE / UTM zone 12N\t1895\tprojected\t4400\t\t4324\t16012\t\t");
            rows.add("32413\tWGS 72BE / UTM zone 13N\t1897\tprojected\t4400\t\t4324\t16013\t\t");
            rows.add("32414\tWGS 72BE / UTM zone 14N\t1899\tprojected\t4400\t\t4324\t16014\t\t");
            rows.add("32415\tWGS 72BE / UTM zone 15N\t1901\tprojected\t4400\t\t4324\t16015\t\t");
            rows.add("32416\tWGS 72BE / UTM zone 16N\t1903\tprojected\t4400\t\t4324\t16016\t\t");
            rows.add("32417\tWGS 72BE / UTM zone 17N\t1905\tprojected\t4400\t\t4324\t16017\t\t");
            rows.add("32418\tWGS 72BE / UTM zone 18N\t1907\tprojected\t4400\t\t4324\t16018\t\t");
            rows.add("32419\tWGS 72BE / UTM zone 19N\t1909\tprojected\t4400\t\t4324\t16019\t\t");
            rows.add("32420\tWGS 72BE / UTM zone 20N\t1911\tprojected\t4400\t\t4324\t16020\t\t");
            rows.add("32421\tWGS 72BE / UTM zone 21N\t1913\tprojected\t4400\t\t4324\t16021\t\t");
            rows.add("32422\tWGS 72BE / UTM zone 22N\t1915\tprojected\t4400\t\t4324\t16022\t\t");
            rows.add("32423\tWGS 72BE / UTM zone 23N\t1917\tprojected\t4400\t\t4324\t16023\t\t");
            rows.add("32424\tWGS 72BE / UTM zone 24N\t1919\tprojected\t4400\t\t4324\t16024\t\t");
            rows.add("32425\tWGS 72BE / UTM zone 25N\t1921\tprojected\t4400\t\t4324\t16025\t\t");
            rows.add("32426\tWGS 72BE / UTM zone 26N\t1923\tprojected\t4400\t\t4324\t16026\t\t");
            rows.add("32427\tWGS 72BE / UTM zone 27N\t1925\tprojected\t4400\t\t4324\t16027\t\t");
            rows.add("32428\tWGS 72BE / UTM zone 28N\t1927\tprojected\t4400\t\t4324\t16028\t\t");
            rows.add("32429\tWGS 72BE / UTM zone 29N\t1929\tprojected\t4400\t\t4324\t16029\t\t");
            rows.add("32430\tWGS 72BE / UTM zone 30N\t1931\tprojected\t4400\t\t4324\t16030\t\t");
            rows.add("32431\tWGS 72BE / UTM zone 31N\t1933\tprojected\t4400\t\t4324\t16031\t\t");
            rows.add("32432\tWGS 72BE / UTM zone 32N\t1935\tprojected\t4400\t\t4324\t16032\t\t");
            // Zones 33N and 34N use field [2] 3464 and 3465 instead of the 1937 and 1939 of the
            // WGS 72 rows.
            rows.add("32433\tWGS 72BE / UTM zone 33N\t3464\tprojected\t4400\t\t4324\t16033\t\t");
            rows.add("32434\tWGS 72BE / UTM zone 34N\t3465\tprojected\t4400\t\t4324\t16034\t\t");
            rows.add("32435\tWGS 72BE / UTM zone 35N\t1941\tprojected\t4400\t\t4324\t16035\t\t");
            rows.add("32436\tWGS 72BE / UTM zone 36N\t1943\tprojected\t4400\t\t4324\t16036\t\t");
            rows.add("32437\tWGS 72BE / UTM zone 37N\t1945\tprojected\t4400\t\t4324\t16037\t\t");
            rows.add("32438\tWGS 72BE / UTM zone 38N\t1947\tprojected\t4400\t\t4324\t16038\t\t");
            rows.add("32439\tWGS 72BE / UTM zone 39N\t1949\tprojected\t4400\t\t4324\t16039\t\t");
            rows.add("32440\tWGS 72BE / UTM zone 40N\t1951\tprojected\t4400\t\t4324\t16040\t\t");
            rows.add("32441\tWGS 72BE / UTM zone 41N\t1953\tprojected\t4400\t\t4324\t16041\t\t");
            rows.add("32442\tWGS 72BE / UTM zone 42N\t1955\tprojected\t4400\t\t4324\t16042\t\t");
            rows.add("32443\tWGS 72BE / UTM zone 43N\t1957\tprojected\t4400\t\t4324\t16043\t\t");
            rows.add("32444\tWGS 72BE / UTM zone 44N\t1959\tprojected\t4400\t\t4324\t16044\t\t");
            rows.add("32445\tWGS 72BE / UTM zone 45N\t1961\tprojected\t4400\t\t4324\t16045\t\t");
            rows.add("32446\tWGS 72BE / UTM zone 46N\t1963\tprojected\t4400\t\t4324\t16046\t\t");
            rows.add("32447\tWGS 72BE / UTM zone 47N\t1965\tprojected\t4400\t\t4324\t16047\t\t");
            // Zones 48N and 49N use field [2] 1993 and 1994. Further down, 49S uses 1995, where
            // the WGS 72 rows use 1967, 1969 and 1970.
            rows.add("32448\tWGS 72BE / UTM zone 48N\t1993\tprojected\t4400\t\t4324\t16048\t\t");
            rows.add("32449\tWGS 72BE / UTM zone 49N\t1994\tprojected\t4400\t\t4324\t16049\t\t");
            rows.add("32450\tWGS 72BE / UTM zone 50N\t1971\tprojected\t4400\t\t4324\t16050\t\t");
            rows.add("32451\tWGS 72BE / UTM zone 51N\t1973\tprojected\t4400\t\t4324\t16051\t\t");
            rows.add("32452\tWGS 72BE / UTM zone 52N\t1975\tprojected\t4400\t\t4324\t16052\t\t");
            rows.add("32453\tWGS 72BE / UTM zone 53N\t1977\tprojected\t4400\t\t4324\t16053\t\t");
            rows.add("32454\tWGS 72BE / UTM zone 54N\t1979\tprojected\t4400\t\t4324\t16054\t\t");
            rows.add("32455\tWGS 72BE / UTM zone 55N\t1981\tprojected\t4400\t\t4324\t16055\t\t");
            rows.add("32456\tWGS 72BE / UTM zone 56N\t1983\tprojected\t4400\t\t4324\t16056\t\t");
            rows.add("32457\tWGS 72BE / UTM zone 57N\t1985\tprojected\t4400\t\t4324\t16057\t\t");
            rows.add("32458\tWGS 72BE / UTM zone 58N\t1987\tprojected\t4400\t\t4324\t16058\t\t");
            rows.add("32459\tWGS 72BE / UTM zone 59N\t1989\tprojected\t4400\t\t4324\t16059\t\t");
            rows.add("32460\tWGS 72BE / UTM zone 60N\t1991\tprojected\t4400\t\t4324\t16060\t\t");
            rows.add("32501\tWGS 72BE / UTM zone 1S\t1874\tprojected\t4400\t\t4324\t16101\t\t");
            rows.add("32502\tWGS 72BE / UTM zone 2S\t1876\tprojected\t4400\t\t4324\t16102\t\t");
            rows.add("32503\tWGS 72BE / UTM zone 3S\t1878\tprojected\t4400\t\t4324\t16103\t\t");
            rows.add("32504\tWGS 72BE / UTM zone 4S\t1880\tprojected\t4400\t\t4324\t16104\t\t");
            rows.add("32505\tWGS 72BE / UTM zone 5S\t1882\tprojected\t4400\t\t4324\t16105\t\t");
            rows.add("32506\tWGS 72BE / UTM zone 6S\t1884\tprojected\t4400\t\t4324\t16106\t\t");
            rows.add("32507\tWGS 72BE / UTM zone 7S\t1886\tprojected\t4400\t\t4324\t16107\t\t");
            rows.add("32508\tWGS 72BE / UTM zone 8S\t1888\tprojected\t4400\t\t4324\t16108\t\t");
            rows.add("32509\tWGS 72BE / UTM zone 9S\t1890\tprojected\t4400\t\t4324\t16109\t\t");
            rows.add("32510\tWGS 72BE / UTM zone 10S\t1892\tprojected\t4400\t\t4324\t16110\t\t");
            rows.add("32511\tWGS 72BE / UTM zone 11S\t1894\tprojected\t4400\t\t4324\t16111\t\t");
            rows.add("32512\tWGS 72BE / UTM zone 12S\t1896\tprojected\t4400\t\t4324\t16112\t\t");
            rows.add("32513\tWGS 72BE / UTM zone 13S\t1898\tprojected\t4400\t\t4324\t16113\t\t");
            rows.add("32514\tWGS 72BE / UTM zone 14S\t1900\tprojected\t4400\t\t4324\t16114\t\t");
            rows.add("32515\tWGS 72BE / UTM zone 15S\t1902\tprojected\t4400\t\t4324\t16115\t\t");
            rows.add("32516\tWGS 72BE / UTM zone 16S\t1904\tprojected\t4400\t\t4324\t16116\t\t");
            rows.add("32517\tWGS 72BE / UTM zone 17S\t1906\tprojected\t4400\t\t4324\t16117\t\t");
            rows.add("32518\tWGS 72BE / UTM zone 18S\t1908\tprojected\t4400\t\t4324\t16118\t\t");
            rows.add("32519\tWGS 72BE / UTM zone 19S\t1910\tprojected\t4400\t\t4324\t16119\t\t");
            rows.add("32520\tWGS 72BE / UTM zone 20S\t1912\tprojected\t4400\t\t4324\t16120\t\t");
            rows.add("32521\tWGS 72BE / UTM zone 21S\t1914\tprojected\t4400\t\t4324\t16121\t\t");
            rows.add("32522\tWGS 72BE / UTM zone 22S\t1916\tprojected\t4400\t\t4324\t16122\t\t");
            rows.add("32523\tWGS 72BE / UTM zone 23S\t1918\tprojected\t4400\t\t4324\t16123\t\t");
            rows.add("32524\tWGS 72BE / UTM zone 24S\t1920\tprojected\t4400\t\t4324\t16124\t\t");
            rows.add("32525\tWGS 72BE / UTM zone 25S\t1922\tprojected\t4400\t\t4324\t16125\t\t");
            rows.add("32526\tWGS 72BE / UTM zone 26S\t1924\tprojected\t4400\t\t4324\t16126\t\t");
            rows.add("32527\tWGS 72BE / UTM zone 27S\t1926\tprojected\t4400\t\t4324\t16127\t\t");
            rows.add("32528\tWGS 72BE / UTM zone 28S\t1928\tprojected\t4400\t\t4324\t16128\t\t");
            rows.add("32529\tWGS 72BE / UTM zone 29S\t1930\tprojected\t4400\t\t4324\t16129\t\t");
            rows.add("32530\tWGS 72BE / UTM zone 30S\t1932\tprojected\t4400\t\t4324\t16130\t\t");
            rows.add("32531\tWGS 72BE / UTM zone 31S\t1934\tprojected\t4400\t\t4324\t16131\t\t");
            rows.add("32532\tWGS 72BE / UTM zone 32S\t1936\tprojected\t4400\t\t4324\t16132\t\t");
            rows.add("32533\tWGS 72BE / UTM zone 33S\t1938\tprojected\t4400\t\t4324\t16133\t\t");
            rows.add("32534\tWGS 72BE / UTM zone 34S\t1940\tprojected\t4400\t\t4324\t16134\t\t");
            rows.add("32535\tWGS 72BE / UTM zone 35S\t1942\tprojected\t4400\t\t4324\t16135\t\t");
            rows.add("32536\tWGS 72BE / UTM zone 36S\t1944\tprojected\t4400\t\t4324\t16136\t\t");
            rows.add("32537\tWGS 72BE / UTM zone 37S\t1946\tprojected\t4400\t\t4324\t16137\t\t");
            rows.add("32538\tWGS 72BE / UTM zone 38S\t1948\tprojected\t4400\t\t4324\t16138\t\t");
            rows.add("32539\tWGS 72BE / UTM zone 39S\t1950\tprojected\t4400\t\t4324\t16139\t\t");
            rows.add("32540\tWGS 72BE / UTM zone 40S\t1952\tprojected\t4400\t\t4324\t16140\t\t");
            rows.add("32541\tWGS 72BE / UTM zone 41S\t1954\tprojected\t4400\t\t4324\t16141\t\t");
            rows.add("32542\tWGS 72BE / UTM zone 42S\t1956\tprojected\t4400\t\t4324\t16142\t\t");
            rows.add("32543\tWGS 72BE / UTM zone 43S\t1958\tprojected\t4400\t\t4324\t16143\t\t");
            rows.add("32544\tWGS 72BE / UTM zone 44S\t1960\tprojected\t4400\t\t4324\t16144\t\t");
            rows.add("32545\tWGS 72BE / UTM zone 45S\t1962\tprojected\t4400\t\t4324\t16145\t\t");
            rows.add("32546\tWGS 72BE / UTM zone 46S\t1964\tprojected\t4400\t\t4324\t16146\t\t");
            rows.add("32547\tWGS 72BE / UTM zone 47S\t1966\tprojected\t4400\t\t4324\t16147\t\t");
            rows.add("32548\tWGS 72BE / UTM zone 48S\t1968\tprojected\t4400\t\t4324\t16148\t\t");
            rows.add("32549\tWGS 72BE / UTM zone 49S\t1995\tprojected\t4400\t\t4324\t16149\t\t");
            rows.add("32550\tWGS 72BE / UTM zone 50S\t1972\tprojected\t4400\t\t4324\t16150\t\t");
            rows.add("32551\tWGS 72BE / UTM zone 51S\t1974\tprojected\t4400\t\t4324\t16151\t\t");
            rows.add("32552\tWGS 72BE / UTM zone 52S\t1976\tprojected\t4400\t\t4324\t16152\t\t");
            rows.add("32553\tWGS 72BE / UTM zone 53S\t1978\tprojected\t4400\t\t4324\t16153\t\t");
            rows.add("32554\tWGS 72BE / UTM zone 54S\t1980\tprojected\t4400\t\t4324\t16154\t\t");
            rows.add("32555\tWGS 72BE / UTM zone 55S\t1982\tprojected\t4400\t\t4324\t16155\t\t");
            rows.add("32556\tWGS 72BE / UTM zone 56S\t1984\tprojected\t4400\t\t4324\t16156\t\t");
            rows.add("32557\tWGS 72BE / UTM zone 57S\t1986\tprojected\t4400\t\t4324\t16157\t\t");
            rows.add("32558\tWGS 72BE / UTM zone 58S\t1988\tprojected\t4400\t\t4324\t16158\t\t");
            rows.add("32559\tWGS 72BE / UTM zone 59S\t1990\tprojected\t4400\t\t4324\t16159\t\t");
            rows.add("32560\tWGS 72BE / UTM zone 60S\t1992\tprojected\t4400\t\t4324\t16160\t\t");
            // For the WGS 84 north zones, field [0] = 32600 + zone, field [7] = 16000 + zone and
            // field [2] = 1998 + 2 * zone. Zone 32N, for example, gives 32632, 16032 and 2062.
            // Field [6] is 4326 throughout.
            rows.add("32601\tWGS 84 / UTM zone 1N\t2000\tprojected\t4400\t\t4326\t16001\t\t");
            rows.add("32602\tWGS 84 / UTM zone 2N\t2002\tprojected\t4400\t\t4326\t16002\t\t");
            rows.add("32603\tWGS 84 / UTM zone 3N\t2004\tprojected\t4400\t\t4326\t16003\t\t");
            rows.add("32604\tWGS 84 / UTM zone 4N\t2006\tprojected\t4400\t\t4326\t16004\t\t");
            rows.add("32605\tWGS 84 / UTM zone 5N\t2008\tprojected\t4400\t\t4326\t16005\t\t");
            rows.add("32606\tWGS 84 / UTM zone 6N\t2010\tprojected\t4400\t\t4326\t16006\t\t");
            rows.add("32607\tWGS 84 / UTM zone 7N\t2012\tprojected\t4400\t\t4326\t16007\t\t");
            rows.add("32608\tWGS 84 / UTM zone 8N\t2014\tprojected\t4400\t\t4326\t16008\t\t");
            rows.add("32609\tWGS 84 / UTM zone 9N\t2016\tprojected\t4400\t\t4326\t16009\t\t");
            rows.add("32610\tWGS 84 / UTM zone 10N\t2018\tprojected\t4400\t\t4326\t16010\t\t");
            rows.add("32611\tWGS 84 / UTM zone 11N\t2020\tprojected\t4400\t\t4326\t16011\t\t");
            rows.add("32612\tWGS 84 / UTM zone 12N\t2022\tprojected\t4400\t\t4326\t16012\t\t");
            rows.add("32613\tWGS 84 / UTM zone 13N\t2024\tprojected\t4400\t\t4326\t16013\t\t");
            rows.add("32614\tWGS 84 / UTM zone 14N\t2026\tprojected\t4400\t\t4326\t16014\t\t");
            rows.add("32615\tWGS 84 / UTM zone 15N\t2028\tprojected\t4400\t\t4326\t16015\t\t");
            rows.add("32616\tWGS 84 / UTM zone 16N\t2030\tprojected\t4400\t\t4326\t16016\t\t");
            rows.add("32617\tWGS 84 / UTM zone 17N\t2032\tprojected\t4400\t\t4326\t16017\t\t");
            rows.add("32618\tWGS 84 / UTM zone 18N\t2034\tprojected\t4400\t\t4326\t16018\t\t");
            rows.add("32619\tWGS 84 / UTM zone 19N\t2036\tprojected\t4400\t\t4326\t16019\t\t");
            rows.add("32620\tWGS 84 / UTM zone 20N\t2038\tprojected\t4400\t\t4326\t16020\t\t");
            rows.add("32621\tWGS 84 / UTM zone 21N\t2040\tprojected\t4400\t\t4326\t16021\t\t");
            rows.add("32622\tWGS 84 / UTM zone 22N\t2042\tprojected\t4400\t\t4326\t16022\t\t");
            rows.add("32623\tWGS 84 / UTM zone 23N\t2044\tprojected\t4400\t\t4326\t16023\t\t");
            rows.add("32624\tWGS 84 / UTM zone 24N\t2046\tprojected\t4400\t\t4326\t16024\t\t");
            rows.add("32625\tWGS 84 / UTM zone 25N\t2048\tprojected\t4400\t\t4326\t16025\t\t");
            rows.add("32626\tWGS 84 / UTM zone 26N\t2050\tprojected\t4400\t\t4326\t16026\t\t");
            rows.add("32627\tWGS 84 / UTM zone 27N\t2052\tprojected\t4400\t\t4326\t16027\t\t");
            rows.add("32628\tWGS 84 / UTM zone 28N\t2054\tprojected\t4400\t\t4326\t16028\t\t");
            rows.add("32629\tWGS 84 / UTM zone 29N\t2056\tprojected\t4400\t\t4326\t16029\t\t");
            rows.add("32630\tWGS 84 / UTM zone 30N\t2058\tprojected\t4400\t\t4326\t16030\t\t");
            rows.add("32631\tWGS 84 / UTM zone 31N\t2060\tprojected\t4400\t\t4326\t16031\t\t");
            rows.add("32632\tWGS 84 / UTM zone 32N\t2062\tprojected\t4400\t\t4326\t16032\t\t");
            rows.add("32633\tWGS 84 / UTM zone 33N\t2064\tprojected\t4400\t\t4326\t16033\t\t");
            rows.add("32634\tWGS 84 / UTM zone 34N\t2066\tprojected\t4400\t\t4326\t16034\t\t");
            rows.add("32635\tWGS 84 / UTM zone 35N\t2068\tprojected\t4400\t\t4326\t16035\t\t");
            rows.add("32636\tWGS 84 / UTM zone 36N\t2070\tprojected\t4400\t\t4326\t16036\t\t");
            rows.add("32637\tWGS 84 / UTM zone 37N\t2072\tprojected\t4400\t\t4326\t16037\t\t");
            rows.add("32638\tWGS 84 / UTM zone 38N\t2074\tprojected\t4400\t\t4326\t16038\t\t");
            rows.add("32639\tWGS 84 / UTM zone 39N\t2076\tprojected\t4400\t\t4326\t16039\t\t");
            rows.add("32640\tWGS 84 / UTM zone 40N\t2078\tprojected\t4400\t\t4326\t16040\t\t");
            rows.add("32641\tWGS 84 / UTM zone 41N\t2080\tprojected\t4400\t\t4326\t16041\t\t");
            rows.add("32642\tWGS 84 / UTM zone 42N\t2082\tprojected\t4400\t\t4326\t16042\t\t");
            rows.add("32643\tWGS 84 / UTM zone 43N\t2084\tprojected\t4400\t\t4326\t16043\t\t");
            rows.add("32644\tWGS 84 / UTM zone 44N\t2086\tprojected\t4400\t\t4326\t16044\t\t");
            rows.add("32645\tWGS 84 / UTM zone 45N\t2088\tprojected\t4400\t\t4326\t16045\t\t");
            rows.add("32646\tWGS 84 / UTM zone 46N\t2090\tprojected\t4400\t\t4326\t16046\t\t");
            rows.add("32647\tWGS 84 / UTM zone 47N\t2092\tprojected\t4400\t\t4326\t16047\t\t");
            rows.add("32648\tWGS 84 / UTM zone 48N\t2094\tprojected\t4400\t\t4326\t16048\t\t");
            rows.add("32649\tWGS 84 / UTM zone 49N\t2096\tprojected\t4400\t\t4326\t16049\t\t");
            rows.add("32650\tWGS 84 / UTM zone 50N\t2098\tprojected\t4400\t\t4326\t16050\t\t");
            rows.add("32651\tWGS 84 / UTM zone 51N\t2100\tprojected\t4400\t\t4326\t16051\t\t");
            rows.add("32652\tWGS 84 / UTM zone 52N\t2102\tprojected\t4400\t\t4326\t16052\t\t");
            rows.add("32653\tWGS 84 / UTM zone 53N\t2104\tprojected\t4400\t\t4326\t16053\t\t");
            rows.add("32654\tWGS 84 / UTM zone 54N\t2106\tprojected\t4400\t\t4326\t16054\t\t");
            rows.add("32655\tWGS 84 / UTM zone 55N\t2108\tprojected\t4400\t\t4326\t16055\t\t");
            rows.add("32656\tWGS 84 / UTM zone 56N\t2110\tprojected\t4400\t\t4326\t16056\t\t");
            rows.add("32657\tWGS 84 / UTM zone 57N\t2112\tprojected\t4400\t\t4326\t16057\t\t");
            rows.add("32658\tWGS 84 / UTM zone 58N\t2114\tprojected\t4400\t\t4326\t16058\t\t");
            rows.add("32659\tWGS 84 / UTM zone 59N\t2116\tprojected\t4400\t\t4326\t16059\t\t");
            rows.add("32660\tWGS 84 / UTM zone 60N\t2118\tprojected\t4400\t\t4326\t16060\t\t");
            // The WGS 84 BLM rows sit between the north and south UTM runs because field [0] 32664
            // to 32667 falls there. They carry field [4] 4497, not the 4400 of the UTM rows around
            // them.
            rows.add("32664\tWGS 84 / BLM 14N (ftUS)\t2171\tprojected\t4497\t\t4326\t15914\t\t");
            rows.add("32665\tWGS 84 / BLM 15N (ftUS)\t2172\tprojected\t4497\t\t4326\t15915\t\t");
            rows.add("32666\tWGS 84 / BLM 16N (ftUS)\t2173\tprojected\t4497\t\t4326\t15916\t\t");
            rows.add("32667\tWGS 84 / BLM 17N (ftUS)\t2174\tprojected\t4497\t\t4326\t15917\t\t");
            // For the WGS 84 south zones, field [0] = 32700 + zone, field [7] = 16100 + zone and
            // field [2] = 1999 + 2 * zone. Zone 32S, for example, gives 32732, 16132 and 2063.
            rows.add("32701\tWGS 84 / UTM zone 1S\t2001\tprojected\t4400\t\t4326\t16101\t\t");
            rows.add("32702\tWGS 84 / UTM zone 2S\t2003\tprojected\t4400\t\t4326\t16102\t\t");
            rows.add("32703\tWGS 84 / UTM zone 3S\t2005\tprojected\t4400\t\t4326\t16103\t\t");
            rows.add("32704\tWGS 84 / UTM zone 4S\t2007\tprojected\t4400\t\t4326\t16104\t\t");
            rows.add("32705\tWGS 84 / UTM zone 5S\t2009\tprojected\t4400\t\t4326\t16105\t\t");
            rows.add("32706\tWGS 84 / UTM zone 6S\t2011\tprojected\t4400\t\t4326\t16106\t\t");
            rows.add("32707\tWGS 84 / UTM zone 7S\t2013\tprojected\t4400\t\t4326\t16107\t\t");
            rows.add("32708\tWGS 84 / UTM zone 8S\t2015\tprojected\t4400\t\t4326\t16108\t\t");
            rows.add("32709\tWGS 84 / UTM zone 9S\t2017\tprojected\t4400\t\t4326\t16109\t\t");
            rows.add("32710\tWGS 84 / UTM zone 10S\t2019\tprojected\t4400\t\t4326\t16110\t\t");
            rows.add("32711\tWGS 84 / UTM zone 11S\t2021\tprojected\t4400\t\t4326\t16111\t\t");
            rows.add("32712\tWGS 84 / UTM zone 12S\t2023\tprojected\t4400\t\t4326\t16112\t\t");
            rows.add("32713\tWGS 84 / UTM zone 13S\t2025\tprojected\t4400\t\t4326\t16113\t\t");
            rows.add("32714\tWGS 84 / UTM zone 14S\t2027\tprojected\t4400\t\t4326\t16114\t\t");
            rows.add("32715\tWGS 84 / UTM zone 15S\t2029\tprojected\t4400\t\t4326\t16115\t\t");
            rows.add("32716\tWGS 84 / UTM zone 16S\t2031\tprojected\t4400\t\t4326\t16116\t\t");
            rows.add("32717\tWGS 84 / UTM zone 17S\t2033\tprojected\t4400\t\t4326\t16117\t\t");
            rows.add("32718\tWGS 84 / UTM zone 18S\t2035\tprojected\t4400\t\t4326\t16118\t\t");
            rows.add("32719\tWGS 84 / UTM zone 19S\t2037\tprojected\t4400\t\t4326\t16119\t\t");
            rows.add("32720\tWGS 84 / UTM zone 20S\t2039\tprojected\t4400\t\t4326\t16120\t\t");
            rows.add("32721\tWGS 84 / UTM zone 21S\t2041\tprojected\t4400\t\t4326\t16121\t\t");
            rows.add("32722\tWGS 84 / UTM zone 22S\t2043\tprojected\t4400\t\t4326\t16122\t\t");
            rows.add("32723\tWGS 84 / UTM zone 23S\t2045\tprojected\t4400\t\t4326\t16123\t\t");
            rows.add("32724\tWGS 84 / UTM zone 24S\t2047\tprojected\t4400\t\t4326\t16124\t\t");
            rows.add("32725\tWGS 84 / UTM zone 25S\t2049\tprojected\t4400\t\t4326\t16125\t\t");
            rows.add("32726\tWGS 84 / UTM zone 26S\t2051\tprojected\t4400\t\t4326\t16126\t\t");
            rows.add("32727\tWGS 84 / UTM zone 27S\t2053\tprojected\t4400\t\t4326\t16127\t\t");
            rows.add("32728\tWGS 84 / UTM zone 28S\t2055\tprojected\t4400\t\t4326\t16128\t\t");
            rows.add("32729\tWGS 84 / UTM zone 29S\t2057\tprojected\t4400\t\t4326\t16129\t\t");
            rows.add("32730\tWGS 84 / UTM zone 30S\t2059\tprojected\t4400\t\t4326\t16130\t\t");
            rows.add("32731\tWGS 84 / UTM zone 31S\t2061\tprojected\t4400\t\t4326\t16131\t\t");
            rows.add("32732\tWGS 84 / UTM zone 32S\t2063\tprojected\t4400\t\t4326\t16132\t\t");
            rows.add("32733\tWGS 84 / UTM zone 33S\t2065\tprojected\t4400\t\t4326\t16133\t\t");
            rows.add("32734\tWGS 84 / UTM zone 34S\t2067\tprojected\t4400\t\t4326\t16134\t\t");
            rows.add("32735\tWGS 84 / UTM zone 35S\t2069\tprojected\t4400\t\t4326\t16135\t\t");
            rows.add("32736\tWGS 84 / UTM zone 36S\t2071\tprojected\t4400\t\t4326\t16136\t\t");
            rows.add("32737\tWGS 84 / UTM zone 37S\t2073\tprojected\t4400\t\t4326\t16137\t\t");
            rows.add("32738\tWGS 84 / UTM zone 38S\t2075\tprojected\t4400\t\t4326\t16138\t\t");
            rows.add("32739\tWGS 84 / UTM zone 39S\t2077\tprojected\t4400\t\t4326\t16139\t\t");
            rows.add("32740\tWGS 84 / UTM zone 40S\t2079\tprojected\t4400\t\t4326\t16140\t\t");
            rows.add("32741\tWGS 84 / UTM zone 41S\t2081\tprojected\t4400\t\t4326\t16141\t\t");
            rows.add("32742\tWGS 84 / UTM zone 42S\t2083\tprojected\t4400\t\t4326\t16142\t\t");
            rows.add("32743\tWGS 84 / UTM zone 43S\t2085\tprojected\t4400\t\t4326\t16143\t\t");
            rows.add("32744\tWGS 84 / UTM zone 44S\t2087\tprojected\t4400\t\t4326\t16144\t\t");
            rows.add("32745\tWGS 84 / UTM zone 45S\t2089\tprojected\t4400\t\t4326\t16145\t\t");
            rows.add("32746\tWGS 84 / UTM zone 46S\t2091\tprojected\t4400\t\t4326\t16146\t\t");
            rows.add("32747\tWGS 84 / UTM zone 47S\t2093\tprojected\t4400\t\t4326\t16147\t\t");
            rows.add("32748\tWGS 84 / UTM zone 48S\t2095\tprojected\t4400\t\t4326\t16148\t\t");
            rows.add("32749\tWGS 84 / UTM zone 49S\t2097\tprojected\t4400\t\t4326\t16149\t\t");
            rows.add("32750\tWGS 84 / UTM zone 50S\t2099\tprojected\t4400\t\t4326\t16150\t\t");
            rows.add("32751\tWGS 84 / UTM zone 51S\t2101\tprojected\t4400\t\t4326\t16151\t\t");
            rows.add("32752\tWGS 84 / UTM zone 52S\t2103\tprojected\t4400\t\t4326\t16152\t\t");
            rows.add("32753\tWGS 84 / UTM zone 53S\t2105\tprojected\t4400\t\t4326\t16153\t\t");
            rows.add("32754\tWGS 84 / UTM zone 54S\t2107\tprojected\t4400\t\t4326\t16154\t\t");
            rows.add("32755\tWGS 84 / UTM zone 55S\t2109\tprojected\t4400\t\t4326\t16155\t\t");
            rows.add("32756\tWGS 84 / UTM zone 56S\t2111\tprojected\t4400\t\t4326\t16156\t\t");
            rows.add("32757\tWGS 84 / UTM zone 57S\t2113\tprojected\t4400\t\t4326\t16157\t\t");
            rows.add("32758\tWGS 84 / UTM zone 58S\t2115\tprojected\t4400\t\t4326\t16158\t\t");
            rows.add("32759\tWGS 84 / UTM zone 59S\t2117\tprojected\t4400\t\t4326\t16159\t\t");
            rows.add("32760\tWGS 84 / UTM zone 60S\t2119\tprojected\t4400\t\t4326\t16160\t\t");
            // This is the highest field [0] in the literal rows. Because the rows here ascend, a
            // new row with a larger code belongs after this line.
            rows.add("32766\tWGS 84 / TM 36 SE\t1726\tprojected\t4400\t\t4326\t16636\t\t");

            // The list is published only once every add above has finished, so the field never
            // refers to a list that is still being filled by this thread.
            coordSystemRows = rows;
        }
        // Every call after the first returns the same mutable list instance. A caller that adds,
        // removes or replaces rows changes what every later caller of getEntries receives.
        return coordSystemRows;
    }
    
}
