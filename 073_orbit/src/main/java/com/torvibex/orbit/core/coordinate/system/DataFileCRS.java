package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Holds one fixed table of coordinate reference system records as tab-separated text. Every record
 * has the ten fields named in the header line, in that order. The class is final and
 * package-private, and all members shown are static, so only code in this package can reach the
 * table.
 */
final class DataFileCRS {

    /**
     * Starts as null. The parameter of fillCoordSystemRows has the same name and hides this field
     * inside that method, so filling a list there never assigns or touches this field.
     */
    private static ArrayList<String> coordSystemRows = null;

    /**
     * Adds the header line and the coordinate reference system records, one
     * tab-separated line each, to the given list.
     * @param coordSystemRows list that receives the lines
     */
    private static void fillCoordSystemRows(ArrayList<String> coordSystemRows){

        // The header goes in first, so in a list that was empty on entry the column names sit at
        // index 0 and record k sits at index k. For example, code 2000 is at index 1 and code 3113
        // at index 999, for 1000 lines in all. The list must not be null: the first add would
        // throw NullPointerException before anything is added. Nothing here clears or checks the
        // list, so a second call appends a second header and a second copy of all 999 records.
        coordSystemRows.add("COORD_REF_SYS_CODE\tCOORD_REF_SYS_NAME\tAREA_OF_USE_CODE\tCOORD_REF_SYS_KIND\tCOORD_SYS_CODE\tDATUM_CODE\tSOURCE_GEOGCRS_CODE\tPROJECTION_CONV_CODE\tCMPD_HORIZCRS_CODE\tCMPD_VERTCRS_CODE");
        // Every record ends in two tabs because CMPD_HORIZCRS_CODE and CMPD_VERTCRS_CODE are
        // empty, and DATUM_CODE, the sixth field, is empty as well. String.split("\t") with no
        // limit drops trailing empty strings and returns eight parts for a line like this one.
        // split("\t", -1) keeps all ten. Every record in this table has COORD_REF_SYS_KIND
        // "projected". Codes rise from row to row but leave gaps, so a record's index cannot be
        // computed from its code.
        coordSystemRows.add("2000\tAnguilla 1957 / British West Indies Grid\t3214\tprojected\t4400\t\t4600\t19942\t\t");
        coordSystemRows.add("2001\tAntigua 1943 / British West Indies Grid\t1273\tprojected\t4400\t\t4601\t19942\t\t");
        coordSystemRows.add("2002\tDominica 1945 / British West Indies Grid\t3239\tprojected\t4400\t\t4602\t19942\t\t");
        coordSystemRows.add("2003\tGrenada 1953 / British West Indies Grid\t1551\tprojected\t4400\t\t4603\t19942\t\t");
        coordSystemRows.add("2004\tMontserrat 1958 / British West Indies Grid\t3279\tprojected\t4400\t\t4604\t19942\t\t");
        coordSystemRows.add("2005\tSt. Kitts 1955 / British West Indies Grid\t3297\tprojected\t4400\t\t4605\t19942\t\t");
        coordSystemRows.add("2006\tSt. Lucia 1955 / British West Indies Grid\t3298\tprojected\t4400\t\t4606\t19942\t\t");
        coordSystemRows.add("2007\tSt. Vincent 45 / British West Indies Grid\t3300\tprojected\t4400\t\t4607\t19942\t\t");
        // There is no record for code 2008. The SCoPQ zones follow zone n to PROJECTION_CONV_CODE
        // 17700 + n, so zone 3 gives 17703 and zone 10 gives 17710. All eight rows share
        // SOURCE_GEOGCRS_CODE 4609.
        coordSystemRows.add("2009\tNAD27(CGQ77) / SCoPQ zone 3\t1446\tprojected\t4499\t\t4609\t17703\t\t");
        coordSystemRows.add("2010\tNAD27(CGQ77) / SCoPQ zone 4\t1422\tprojected\t4499\t\t4609\t17704\t\t");
        coordSystemRows.add("2011\tNAD27(CGQ77) / SCoPQ zone 5\t1423\tprojected\t4499\t\t4609\t17705\t\t");
        coordSystemRows.add("2012\tNAD27(CGQ77) / SCoPQ zone 6\t1424\tprojected\t4499\t\t4609\t17706\t\t");
        coordSystemRows.add("2013\tNAD27(CGQ77) / SCoPQ zone 7\t1425\tprojected\t4499\t\t4609\t17707\t\t");
        coordSystemRows.add("2014\tNAD27(CGQ77) / SCoPQ zone 8\t1426\tprojected\t4499\t\t4609\t17708\t\t");
        coordSystemRows.add("2015\tNAD27(CGQ77) / SCoPQ zone 9\t1427\tprojected\t4499\t\t4609\t17709\t\t");
        coordSystemRows.add("2016\tNAD27(CGQ77) / SCoPQ zone 10\t1428\tprojected\t4499\t\t4609\t17710\t\t");
        // These MTM zones reuse the projection codes of the SCoPQ rows above; 2014 and 2017 both
        // carry 17708. Only SOURCE_GEOGCRS_CODE (4609 against 4608) and the area code tell them
        // apart, so the projection code alone does not pick one row. COORD_SYS_CODE changes from
        // 4499 to 4400 at zone 11 (code 2020).
        coordSystemRows.add("2017\tNAD27(76) / MTM zone 8\t1429\tprojected\t4499\t\t4608\t17708\t\t");
        coordSystemRows.add("2018\tNAD27(76) / MTM zone 9\t1430\tprojected\t4499\t\t4608\t17709\t\t");
        coordSystemRows.add("2019\tNAD27(76) / MTM zone 10\t1431\tprojected\t4499\t\t4608\t17710\t\t");
        coordSystemRows.add("2020\tNAD27(76) / MTM zone 11\t1432\tprojected\t4400\t\t4608\t17711\t\t");
        coordSystemRows.add("2021\tNAD27(76) / MTM zone 12\t1433\tprojected\t4400\t\t4608\t17712\t\t");
        coordSystemRows.add("2022\tNAD27(76) / MTM zone 13\t1434\tprojected\t4400\t\t4608\t17713\t\t");
        coordSystemRows.add("2023\tNAD27(76) / MTM zone 14\t1435\tprojected\t4400\t\t4608\t17714\t\t");
        coordSystemRows.add("2024\tNAD27(76) / MTM zone 15\t1436\tprojected\t4400\t\t4608\t17715\t\t");
        coordSystemRows.add("2025\tNAD27(76) / MTM zone 16\t1437\tprojected\t4400\t\t4608\t17716\t\t");
        coordSystemRows.add("2026\tNAD27(76) / MTM zone 17\t1438\tprojected\t4400\t\t4608\t17717\t\t");
        // In this table, UTM north zone n maps to projection 16000 + n; here zone 15N gives 16015.
        // South zone n maps to 16100 + n; for example, 2084 zone 19S gives 16119 and 2133 zone 58S
        // gives 16158.
        coordSystemRows.add("2027\tNAD27(76) / UTM zone 15N\t1439\tprojected\t4400\t\t4608\t16015\t\t");
        coordSystemRows.add("2028\tNAD27(76) / UTM zone 16N\t1440\tprojected\t4400\t\t4608\t16016\t\t");
        coordSystemRows.add("2029\tNAD27(76) / UTM zone 17N\t1441\tprojected\t4400\t\t4608\t16017\t\t");
        coordSystemRows.add("2030\tNAD27(76) / UTM zone 18N\t1442\tprojected\t4400\t\t4608\t16018\t\t");
        coordSystemRows.add("2031\tNAD27(CGQ77) / UTM zone 17N\t1428\tprojected\t4400\t\t4609\t16017\t\t");
        coordSystemRows.add("2032\tNAD27(CGQ77) / UTM zone 18N\t1443\tprojected\t4400\t\t4609\t16018\t\t");
        coordSystemRows.add("2033\tNAD27(CGQ77) / UTM zone 19N\t1444\tprojected\t4400\t\t4609\t16019\t\t");
        coordSystemRows.add("2034\tNAD27(CGQ77) / UTM zone 20N\t1445\tprojected\t4400\t\t4609\t16020\t\t");
        coordSystemRows.add("2035\tNAD27(CGQ77) / UTM zone 21N\t1446\tprojected\t4400\t\t4609\t16021\t\t");
        // Codes 2036 to 2038 are absent.
        coordSystemRows.add("2039\tIsrael 1993 / Israeli TM Grid\t2603\tprojected\t4400\t\t4141\t18204\t\t");
        coordSystemRows.add("2040\tLocodjo 1965 / UTM zone 30N\t1450\tprojected\t4400\t\t4142\t16030\t\t");
        coordSystemRows.add("2041\tAbidjan 1987 / UTM zone 30N\t1450\tprojected\t4400\t\t4143\t16030\t\t");
        coordSystemRows.add("2042\tLocodjo 1965 / UTM zone 29N\t1451\tprojected\t4400\t\t4142\t16029\t\t");
        coordSystemRows.add("2043\tAbidjan 1987 / UTM zone 29N\t1451\tprojected\t4400\t\t4143\t16029\t\t");
        // Six-degree Gauss-Kruger zone n maps to projection 16200 + n. Zone 18 gives 16218, and
        // the same rule gives 16213 for Xian 1980 zone 13 and 16204 for Albanian 1987 zone 4.
        coordSystemRows.add("2044\tHanoi 1972 / Gauss-Kruger zone 18\t1452\tprojected\t4530\t\t4147\t16218\t\t");
        coordSystemRows.add("2045\tHanoi 1972 / Gauss-Kruger zone 19\t1453\tprojected\t4530\t\t4147\t16219\t\t");
        // Names are free text and contain "+", parentheses, dots and commas. Only the tab
        // separates fields, so a name containing a tab would shift every later column of that
        // line.
        coordSystemRows.add("2056\tCH1903+ / LV95\t1286\tprojected\t4400\t\t4150\t19950\t\t");
        coordSystemRows.add("2057\tRassadiran / Nakhl e Taqi\t1338\tprojected\t4400\t\t4153\t19951\t\t");
        coordSystemRows.add("2058\tED50(ED77) / UTM zone 38N\t1464\tprojected\t4400\t\t4154\t16038\t\t");
        coordSystemRows.add("2059\tED50(ED77) / UTM zone 39N\t1465\tprojected\t4400\t\t4154\t16039\t\t");
        coordSystemRows.add("2060\tED50(ED77) / UTM zone 40N\t1466\tprojected\t4400\t\t4154\t16040\t\t");
        coordSystemRows.add("2061\tED50(ED77) / UTM zone 41N\t1467\tprojected\t4400\t\t4154\t16041\t\t");
        coordSystemRows.add("2062\tMadrid 1870 (Madrid) / Spain\t2366\tprojected\t4499\t\t4903\t19921\t\t");
        // This is the only row with COORD_SYS_CODE 6501, and 2066 is the only one with 4407.
        // Across the table this field takes at least 4400, 4403, 4404, 4407, 4495, 4496, 4497,
        // 4499, 4500, 4530, 4531 and 6501, so code that reads it cannot assume only the common
        // values.
        coordSystemRows.add("2065\tS-JTSK (Ferro) / Krovak\t1306\tprojected\t6501\t\t4818\t19952\t\t");
        coordSystemRows.add("2066\tMount Dillon / Tobago Grid\t1322\tprojected\t4407\t\t4157\t19924\t\t");
        coordSystemRows.add("2067\tNaparima 1955 / UTM zone 20N\t3143\tprojected\t4400\t\t4158\t16020\t\t");
        // Libya zone n maps to projection 18235 + n, so zone 5 gives 18240 and zone 13 gives
        // 18248.
        coordSystemRows.add("2068\tELD79 / Libya zone 5\t1470\tprojected\t4499\t\t4159\t18240\t\t");
        coordSystemRows.add("2069\tELD79 / Libya zone 6\t1471\tprojected\t4499\t\t4159\t18241\t\t");
        coordSystemRows.add("2070\tELD79 / Libya zone 7\t1472\tprojected\t4499\t\t4159\t18242\t\t");
        coordSystemRows.add("2071\tELD79 / Libya zone 8\t1473\tprojected\t4499\t\t4159\t18243\t\t");
        coordSystemRows.add("2072\tELD79 / Libya zone 9\t1474\tprojected\t4499\t\t4159\t18244\t\t");
        coordSystemRows.add("2073\tELD79 / Libya zone 10\t1475\tprojected\t4499\t\t4159\t18245\t\t");
        coordSystemRows.add("2074\tELD79 / Libya zone 11\t1476\tprojected\t4499\t\t4159\t18246\t\t");
        coordSystemRows.add("2075\tELD79 / Libya zone 12\t1477\tprojected\t4499\t\t4159\t18247\t\t");
        coordSystemRows.add("2076\tELD79 / Libya zone 13\t1478\tprojected\t4499\t\t4159\t18248\t\t");
        coordSystemRows.add("2077\tELD79 / UTM zone 32N\t1479\tprojected\t4400\t\t4159\t16032\t\t");
        coordSystemRows.add("2078\tELD79 / UTM zone 33N\t1480\tprojected\t4400\t\t4159\t16033\t\t");
        coordSystemRows.add("2079\tELD79 / UTM zone 34N\t1481\tprojected\t4400\t\t4159\t16034\t\t");
        coordSystemRows.add("2080\tELD79 / UTM zone 35N\t1478\tprojected\t4400\t\t4159\t16035\t\t");
        // Three different source CRS codes (4160, 4161, 4254) share projection 18032, so a lookup
        // by projection code can return several rows.
        coordSystemRows.add("2081\tChos Malal 1914 / Argentina 2\t1483\tprojected\t4530\t\t4160\t18032\t\t");
        coordSystemRows.add("2082\tPampa del Castillo / Argentina 2\t1484\tprojected\t4530\t\t4161\t18032\t\t");
        coordSystemRows.add("2083\tHito XVIII 1963 / Argentina 2\t1485\tprojected\t4530\t\t4254\t18032\t\t");
        coordSystemRows.add("2084\tHito XVIII 1963 / UTM zone 19S\t2596\tprojected\t4400\t\t4254\t16119\t\t");
        // In the "TM m NE" names, the projection is 16400 + m: TM 12 NE gives 16412, TM 106 NE
        // gives 16506 and TM 30 NE gives 16430. "TM m NW" gives 17000 + m; TM 1 NW is 17001. "TM m
        // SE" gives 16600 + m; TM 109 SE is 16709.
        coordSystemRows.add("2087\tELD79 / TM 12 NE\t1482\tprojected\t4400\t\t4159\t16412\t\t");
        coordSystemRows.add("2088\tCarthage / TM 11 NE\t1489\tprojected\t4400\t\t4223\t16411\t\t");
        coordSystemRows.add("2089\tYemen NGN96 / UTM zone 38N\t1490\tprojected\t4400\t\t4163\t16038\t\t");
        coordSystemRows.add("2090\tYemen NGN96 / UTM zone 39N\t1491\tprojected\t4400\t\t4163\t16039\t\t");
        // "GK 106 NE" carries 16586, not 16506 as 2094's "TM 106 NE" does, so the TM rule above
        // does not extend to GK names.
        coordSystemRows.add("2093\tHanoi 1972 / GK 106 NE\t1494\tprojected\t4530\t\t4147\t16586\t\t");
        coordSystemRows.add("2094\tWGS 72BE / TM 106 NE\t1495\tprojected\t4400\t\t4324\t16506\t\t");
        coordSystemRows.add("2095\tBissau / UTM zone 28N\t3258\tprojected\t4400\t\t4165\t16028\t\t");
        coordSystemRows.add("2096\tKorean 1985 / East Belt\t1496\tprojected\t4530\t\t4162\t18251\t\t");
        coordSystemRows.add("2097\tKorean 1985 / Central Belt\t3730\tprojected\t4530\t\t4162\t18252\t\t");
        coordSystemRows.add("2098\tKorean 1985 / West Belt\t1498\tprojected\t4530\t\t4162\t18253\t\t");
        coordSystemRows.add("2099\tQatar 1948 / Qatar Grid\t1346\tprojected\t4400\t\t4286\t19953\t\t");
        coordSystemRows.add("2100\tGGRS87 / Greek Grid\t3254\tprojected\t4400\t\t4121\t19930\t\t");
        // These three Maracaibo rows share area 1319, coordinate system 4499 and source 4249. They
        // differ only in code, name and projection (18260 to 18262).
        coordSystemRows.add("2101\tLake / Maracaibo Grid M1\t1319\tprojected\t4499\t\t4249\t18260\t\t");
        coordSystemRows.add("2102\tLake / Maracaibo Grid\t1319\tprojected\t4499\t\t4249\t18261\t\t");
        coordSystemRows.add("2103\tLake / Maracaibo Grid M3\t1319\tprojected\t4499\t\t4249\t18262\t\t");
        coordSystemRows.add("2104\tLake / Maracaibo La Rosa Grid\t1499\tprojected\t4499\t\t4249\t18263\t\t");
        // The NZGD2000 circuit rows 2105 to 2132 take projection codes in code order: projection =
        // code + 15826. Mount Eden 2105 gives 17931, and Bluff 2132 gives 17958. Their area codes
        // do not follow that order (3781, 3779, 3780, 3772, and so on).
        coordSystemRows.add("2105\tNZGD2000 / Mount Eden 2000\t3781\tprojected\t4500\t\t4167\t17931\t\t");
        coordSystemRows.add("2106\tNZGD2000 / Bay of Plenty 2000\t3779\tprojected\t4500\t\t4167\t17932\t\t");
        coordSystemRows.add("2107\tNZGD2000 / Poverty Bay 2000\t3780\tprojected\t4500\t\t4167\t17933\t\t");
        coordSystemRows.add("2108\tNZGD2000 / Hawkes Bay 2000\t3772\tprojected\t4500\t\t4167\t17934\t\t");
        coordSystemRows.add("2109\tNZGD2000 / Taranaki 2000\t3777\tprojected\t4500\t\t4167\t17935\t\t");
        coordSystemRows.add("2110\tNZGD2000 / Tuhirangi 2000\t3778\tprojected\t4500\t\t4167\t17936\t\t");
        coordSystemRows.add("2111\tNZGD2000 / Wanganui 2000\t3776\tprojected\t4500\t\t4167\t17937\t\t");
        coordSystemRows.add("2112\tNZGD2000 / Wairarapa 2000\t3775\tprojected\t4500\t\t4167\t17938\t\t");
        coordSystemRows.add("2113\tNZGD2000 / Wellington 2000\t3774\tprojected\t4500\t\t4167\t17939\t\t");
        coordSystemRows.add("2114\tNZGD2000 / Collingwood 2000\t3782\tprojected\t4500\t\t4167\t17940\t\t");
        coordSystemRows.add("2115\tNZGD2000 / Nelson 2000\t3784\tprojected\t4500\t\t4167\t17941\t\t");
        coordSystemRows.add("2116\tNZGD2000 / Karamea 2000\t3783\tprojected\t4500\t\t4167\t17942\t\t");
        coordSystemRows.add("2117\tNZGD2000 / Buller 2000\t3786\tprojected\t4500\t\t4167\t17943\t\t");
        coordSystemRows.add("2118\tNZGD2000 / Grey 2000\t3787\tprojected\t4500\t\t4167\t17944\t\t");
        coordSystemRows.add("2119\tNZGD2000 / Amuri 2000\t3788\tprojected\t4500\t\t4167\t17945\t\t");
        coordSystemRows.add("2120\tNZGD2000 / Marlborough 2000\t3785\tprojected\t4500\t\t4167\t17946\t\t");
        coordSystemRows.add("2121\tNZGD2000 / Hokitika 2000\t3789\tprojected\t4500\t\t4167\t17947\t\t");
        coordSystemRows.add("2122\tNZGD2000 / Okarito 2000\t3791\tprojected\t4500\t\t4167\t17948\t\t");
        coordSystemRows.add("2123\tNZGD2000 / Jacksons Bay 2000\t3794\tprojected\t4500\t\t4167\t17949\t\t");
        coordSystemRows.add("2124\tNZGD2000 / Mount Pleasant 2000\t3790\tprojected\t4500\t\t4167\t17950\t\t");
        coordSystemRows.add("2125\tNZGD2000 / Gawler 2000\t3792\tprojected\t4500\t\t4167\t17951\t\t");
        coordSystemRows.add("2126\tNZGD2000 / Timaru 2000\t3793\tprojected\t4500\t\t4167\t17952\t\t");
        coordSystemRows.add("2127\tNZGD2000 / Lindis Peak 2000\t3795\tprojected\t4500\t\t4167\t17953\t\t");
        coordSystemRows.add("2128\tNZGD2000 / Mount Nicholas 2000\t3797\tprojected\t4500\t\t4167\t17954\t\t");
        coordSystemRows.add("2129\tNZGD2000 / Mount York 2000\t3799\tprojected\t4500\t\t4167\t17955\t\t");
        coordSystemRows.add("2130\tNZGD2000 / Observation Point 2000\t3796\tprojected\t4500\t\t4167\t17956\t\t");
        coordSystemRows.add("2131\tNZGD2000 / North Taieri 2000\t3798\tprojected\t4500\t\t4167\t17957\t\t");
        coordSystemRows.add("2132\tNZGD2000 / Bluff 2000\t3800\tprojected\t4500\t\t4167\t17958\t\t");
        coordSystemRows.add("2133\tNZGD2000 / UTM zone 58S\t1502\tprojected\t4400\t\t4167\t16158\t\t");
        coordSystemRows.add("2134\tNZGD2000 / UTM zone 59S\t1503\tprojected\t4400\t\t4167\t16159\t\t");
        coordSystemRows.add("2135\tNZGD2000 / UTM zone 60S\t1504\tprojected\t4400\t\t4167\t16160\t\t");
        // COORD_SYS_CODE 4404 appears only on this row and on 2159 and 2160.
        coordSystemRows.add("2136\tAccra / Ghana National Grid\t3252\tprojected\t4404\t\t4168\t19959\t\t");
        coordSystemRows.add("2137\tAccra / TM 1 NW\t1505\tprojected\t4400\t\t4168\t17001\t\t");
        coordSystemRows.add("2138\tNAD27(CGQ77) / Quebec Lambert\t1368\tprojected\t4499\t\t4609\t19944\t\t");
        coordSystemRows.add("2154\tRGF93 / Lambert-93\t1096\tprojected\t4499\t\t4171\t18085\t\t");
        coordSystemRows.add("2157\tIRENET95 / Irish Transverse Mercator\t1305\tprojected\t4400\t\t4173\t19962\t\t");
        coordSystemRows.add("2158\tIRENET95 / UTM zone 29N\t1305\tprojected\t4400\t\t4173\t16029\t\t");
        coordSystemRows.add("2159\tSierra Leone 1924 / New Colony Grid\t1342\tprojected\t4404\t\t4174\t19963\t\t");
        coordSystemRows.add("2160\tSierra Leone 1924 / New War Office Grid\t1342\tprojected\t4404\t\t4174\t19964\t\t");
        coordSystemRows.add("2161\tSierra Leone 1968 / UTM zone 28N\t1509\tprojected\t4400\t\t4175\t16028\t\t");
        coordSystemRows.add("2162\tSierra Leone 1968 / UTM zone 29N\t1510\tprojected\t4400\t\t4175\t16029\t\t");
        coordSystemRows.add("2164\tLocodjo 1965 / TM 5 NW\t2296\tprojected\t4400\t\t4142\t17005\t\t");
        coordSystemRows.add("2165\tAbidjan 1987 / TM 5 NW\t2296\tprojected\t4400\t\t4143\t17005\t\t");
        coordSystemRows.add("2169\tLuxembourg 1930 / Gauss\t1146\tprojected\t4530\t\t4181\t19966\t\t");
        // Poland zone II to V map to 18282 to 18285 (18280 + n). The CS2000 zones below map to
        // 18300 + n, and CS92 takes 18300 itself. The ETRS89 rows use COORD_SYS_CODE 4531, while
        // the Pulkovo rows use 4530.
        coordSystemRows.add("2172\tPulkovo 1942(58) / Poland zone II\t1516\tprojected\t4530\t\t4179\t18282\t\t");
        coordSystemRows.add("2173\tPulkovo 1942(58) / Poland zone III\t1517\tprojected\t4530\t\t4179\t18283\t\t");
        coordSystemRows.add("2174\tPulkovo 1942(58) / Poland zone IV\t1518\tprojected\t4530\t\t4179\t18284\t\t");
        coordSystemRows.add("2175\tPulkovo 1942(58) / Poland zone V\t1519\tprojected\t4530\t\t4179\t18285\t\t");
        coordSystemRows.add("2176\tETRS89 / Poland CS2000 zone 5\t1520\tprojected\t4531\t\t4258\t18305\t\t");
        coordSystemRows.add("2177\tETRS89 / Poland CS2000 zone 6\t1521\tprojected\t4531\t\t4258\t18306\t\t");
        coordSystemRows.add("2178\tETRS89 / Poland CS2000 zone 7\t1522\tprojected\t4531\t\t4258\t18307\t\t");
        coordSystemRows.add("2179\tETRS89 / Poland CS2000 zone 8\t1523\tprojected\t4531\t\t4258\t18308\t\t");
        coordSystemRows.add("2180\tETRS89 / Poland CS92\t1192\tprojected\t4531\t\t4258\t18300\t\t");
        coordSystemRows.add("2188\tAzores Occidental 1939 / UTM zone 25N\t1344\tprojected\t4400\t\t4182\t16025\t\t");
        coordSystemRows.add("2189\tAzores Central 1948 / UTM zone 26N\t1301\tprojected\t4400\t\t4183\t16026\t\t");
        coordSystemRows.add("2190\tAzores Oriental 1940 / UTM zone 26N\t1345\tprojected\t4400\t\t4184\t16026\t\t");
        coordSystemRows.add("2193\tNZGD2000 / New Zealand Transverse Mercator 2000\t3973\tprojected\t4500\t\t4167\t19971\t\t");
        coordSystemRows.add("2195\tNAD83(HARN) / UTM zone 2S\t3110\tprojected\t4400\t\t4152\t16102\t\t");
        coordSystemRows.add("2196\tETRS89 / Kp2000 Jutland\t2531\tprojected\t4400\t\t4258\t18401\t\t");
        coordSystemRows.add("2197\tETRS89 / Kp2000 Zealand\t2532\tprojected\t4400\t\t4258\t18402\t\t");
        coordSystemRows.add("2198\tETRS89 / Kp2000 Bornholm\t2533\tprojected\t4400\t\t4258\t18403\t\t");
        coordSystemRows.add("2200\tATS77 / New Brunswick Stereographic (ATS77)\t1447\tprojected\t4500\t\t4122\t19945\t\t");
        coordSystemRows.add("2201\tREGVEN / UTM zone 18N\t1693\tprojected\t4400\t\t4189\t16018\t\t");
        coordSystemRows.add("2202\tREGVEN / UTM zone 19N\t3859\tprojected\t4400\t\t4189\t16019\t\t");
        coordSystemRows.add("2203\tREGVEN / UTM zone 20N\t3858\tprojected\t4400\t\t4189\t16020\t\t");
        // A name does not always state its unit. This row has no "(ftUS)" yet carries 4497, like
        // the ftUS rows below, so read COORD_SYS_CODE rather than parsing the name. The next row,
        // 2205, uses 4499 with projection 15303 from the 153xx run that the foot rows use.
        coordSystemRows.add("2204\tNAD27 / Tennessee\t1411\tprojected\t4497\t\t4267\t15302\t\t");
        coordSystemRows.add("2205\tNAD83 / Kentucky North\t2202\tprojected\t4499\t\t4269\t15303\t\t");
        // Three-degree Gauss-Kruger zone n maps to projection 16260 + n while n is at most 39:
        // zone 9 gives 16269, and zone 39 gives 16299. From zone 40 on, the codes restart at 16030
        // + n, so zone 40 gives 16070 and zone 64 gives 16094.
        coordSystemRows.add("2206\tED50 / 3-degree Gauss-Kruger zone 9\t1524\tprojected\t4530\t\t4230\t16269\t\t");
        coordSystemRows.add("2207\tED50 / 3-degree Gauss-Kruger zone 10\t1525\tprojected\t4530\t\t4230\t16270\t\t");
        coordSystemRows.add("2208\tED50 / 3-degree Gauss-Kruger zone 11\t1526\tprojected\t4530\t\t4230\t16271\t\t");
        coordSystemRows.add("2209\tED50 / 3-degree Gauss-Kruger zone 12\t1527\tprojected\t4530\t\t4230\t16272\t\t");
        coordSystemRows.add("2210\tED50 / 3-degree Gauss-Kruger zone 13\t1528\tprojected\t4530\t\t4230\t16273\t\t");
        coordSystemRows.add("2211\tED50 / 3-degree Gauss-Kruger zone 14\t1529\tprojected\t4530\t\t4230\t16274\t\t");
        coordSystemRows.add("2212\tED50 / 3-degree Gauss-Kruger zone 15\t1530\tprojected\t4530\t\t4230\t16275\t\t");
        coordSystemRows.add("2213\tETRS89 / TM 30 NE\t2546\tprojected\t4400\t\t4258\t16430\t\t");
        coordSystemRows.add("2215\tManoca 1962 / UTM zone 32N\t2555\tprojected\t4400\t\t4193\t16032\t\t");
        coordSystemRows.add("2216\tQornoq 1927 / UTM zone 22N\t2573\tprojected\t4400\t\t4194\t16022\t\t");
        coordSystemRows.add("2217\tQornoq 1927 / UTM zone 23N\t2572\tprojected\t4400\t\t4194\t16023\t\t");
        coordSystemRows.add("2219\tATS77 / UTM zone 19N\t1531\tprojected\t4400\t\t4122\t16019\t\t");
        coordSystemRows.add("2220\tATS77 / UTM zone 20N\t1532\tprojected\t4400\t\t4122\t16020\t\t");
        // Across 2222 to 2289, PROJECTION_CONV_CODE equals the code plus 13082. For example, 2222
        // gives 15304, 2246 gives 15328 and 2289 gives 15371. The rule still holds across the
        // absent codes 2244 and 2245. Rows named "(ft)" carry 4495 and rows named "(ftUS)" carry
        // 4497; 2222 and 2225 show the pair.
        coordSystemRows.add("2222\tNAD83 / Arizona East (ft)\t2167\tprojected\t4495\t\t4269\t15304\t\t");
        coordSystemRows.add("2223\tNAD83 / Arizona Central (ft)\t2166\tprojected\t4495\t\t4269\t15305\t\t");
        coordSystemRows.add("2224\tNAD83 / Arizona West (ft)\t2168\tprojected\t4495\t\t4269\t15306\t\t");
        coordSystemRows.add("2225\tNAD83 / California zone 1 (ftUS)\t2175\tprojected\t4497\t\t4269\t15307\t\t");
        coordSystemRows.add("2226\tNAD83 / California zone 2 (ftUS)\t2176\tprojected\t4497\t\t4269\t15308\t\t");
        coordSystemRows.add("2227\tNAD83 / California zone 3 (ftUS)\t2177\tprojected\t4497\t\t4269\t15309\t\t");
        coordSystemRows.add("2228\tNAD83 / California zone 4 (ftUS)\t2178\tprojected\t4497\t\t4269\t15310\t\t");
        coordSystemRows.add("2229\tNAD83 / California zone 5 (ftUS)\t2182\tprojected\t4497\t\t4269\t15311\t\t");
        coordSystemRows.add("2230\tNAD83 / California zone 6 (ftUS)\t2180\tprojected\t4497\t\t4269\t15312\t\t");
        coordSystemRows.add("2231\tNAD83 / Colorado North (ftUS)\t2184\tprojected\t4497\t\t4269\t15313\t\t");
        coordSystemRows.add("2232\tNAD83 / Colorado Central (ftUS)\t2183\tprojected\t4497\t\t4269\t15314\t\t");
        coordSystemRows.add("2233\tNAD83 / Colorado South (ftUS)\t2185\tprojected\t4497\t\t4269\t15315\t\t");
        coordSystemRows.add("2234\tNAD83 / Connecticut (ftUS)\t1377\tprojected\t4497\t\t4269\t15316\t\t");
        coordSystemRows.add("2235\tNAD83 / Delaware (ftUS)\t1378\tprojected\t4497\t\t4269\t15317\t\t");
        coordSystemRows.add("2236\tNAD83 / Florida East (ftUS)\t2186\tprojected\t4497\t\t4269\t15318\t\t");
        coordSystemRows.add("2237\tNAD83 / Florida West (ftUS)\t2188\tprojected\t4497\t\t4269\t15319\t\t");
        coordSystemRows.add("2238\tNAD83 / Florida North (ftUS)\t2187\tprojected\t4497\t\t4269\t15320\t\t");
        coordSystemRows.add("2239\tNAD83 / Georgia East (ftUS)\t2189\tprojected\t4497\t\t4269\t15321\t\t");
        coordSystemRows.add("2240\tNAD83 / Georgia West (ftUS)\t2190\tprojected\t4497\t\t4269\t15322\t\t");
        coordSystemRows.add("2241\tNAD83 / Idaho East (ftUS)\t2192\tprojected\t4497\t\t4269\t15323\t\t");
        coordSystemRows.add("2242\tNAD83 / Idaho Central (ftUS)\t2191\tprojected\t4497\t\t4269\t15324\t\t");
        coordSystemRows.add("2243\tNAD83 / Idaho West (ftUS)\t2193\tprojected\t4497\t\t4269\t15325\t\t");
        // Codes 2244 and 2245 are absent, and projections 15326 and 15327 are not used here.
        coordSystemRows.add("2246\tNAD83 / Kentucky North (ftUS)\t2202\tprojected\t4497\t\t4269\t15328\t\t");
        coordSystemRows.add("2247\tNAD83 / Kentucky South (ftUS)\t2203\tprojected\t4497\t\t4269\t15329\t\t");
        coordSystemRows.add("2248\tNAD83 / Maryland (ftUS)\t1389\tprojected\t4497\t\t4269\t15330\t\t");
        coordSystemRows.add("2249\tNAD83 / Massachusetts Mainland (ftUS)\t2209\tprojected\t4497\t\t4269\t15331\t\t");
        coordSystemRows.add("2250\tNAD83 / Massachusetts Island (ftUS)\t2208\tprojected\t4497\t\t4269\t15332\t\t");
        coordSystemRows.add("2251\tNAD83 / Michigan North (ft)\t1723\tprojected\t4495\t\t4269\t15333\t\t");
        coordSystemRows.add("2252\tNAD83 / Michigan Central (ft)\t1724\tprojected\t4495\t\t4269\t15334\t\t");
        coordSystemRows.add("2253\tNAD83 / Michigan South (ft)\t1725\tprojected\t4495\t\t4269\t15335\t\t");
        coordSystemRows.add("2254\tNAD83 / Mississippi East (ftUS)\t2216\tprojected\t4497\t\t4269\t15336\t\t");
        coordSystemRows.add("2255\tNAD83 / Mississippi West (ftUS)\t2217\tprojected\t4497\t\t4269\t15337\t\t");
        coordSystemRows.add("2256\tNAD83 / Montana (ft)\t1395\tprojected\t4495\t\t4269\t15338\t\t");
        coordSystemRows.add("2257\tNAD83 / New Mexico East (ftUS)\t2228\tprojected\t4497\t\t4269\t15339\t\t");
        coordSystemRows.add("2258\tNAD83 / New Mexico Central (ftUS)\t2231\tprojected\t4497\t\t4269\t15340\t\t");
        coordSystemRows.add("2259\tNAD83 / New Mexico West (ftUS)\t2232\tprojected\t4497\t\t4269\t15341\t\t");
        coordSystemRows.add("2260\tNAD83 / New York East (ftUS)\t2234\tprojected\t4497\t\t4269\t15342\t\t");
        coordSystemRows.add("2261\tNAD83 / New York Central (ftUS)\t2233\tprojected\t4497\t\t4269\t15343\t\t");
        coordSystemRows.add("2262\tNAD83 / New York West (ftUS)\t2236\tprojected\t4497\t\t4269\t15344\t\t");
        coordSystemRows.add("2263\tNAD83 / New York Long Island (ftUS)\t2235\tprojected\t4497\t\t4269\t15345\t\t");
        coordSystemRows.add("2264\tNAD83 / North Carolina (ftUS)\t1402\tprojected\t4497\t\t4269\t15346\t\t");
        coordSystemRows.add("2265\tNAD83 / North Dakota North (ft)\t2237\tprojected\t4495\t\t4269\t15347\t\t");
        coordSystemRows.add("2266\tNAD83 / North Dakota South (ft)\t2238\tprojected\t4495\t\t4269\t15348\t\t");
        coordSystemRows.add("2267\tNAD83 / Oklahoma North (ftUS)\t2241\tprojected\t4497\t\t4269\t15349\t\t");
        coordSystemRows.add("2268\tNAD83 / Oklahoma South (ftUS)\t2242\tprojected\t4497\t\t4269\t15350\t\t");
        coordSystemRows.add("2269\tNAD83 / Oregon North (ft)\t2243\tprojected\t4495\t\t4269\t15351\t\t");
        coordSystemRows.add("2270\tNAD83 / Oregon South (ft)\t2244\tprojected\t4495\t\t4269\t15352\t\t");
        coordSystemRows.add("2271\tNAD83 / Pennsylvania North (ftUS)\t2245\tprojected\t4497\t\t4269\t15353\t\t");
        coordSystemRows.add("2272\tNAD83 / Pennsylvania South (ftUS)\t2246\tprojected\t4497\t\t4269\t15354\t\t");
        coordSystemRows.add("2273\tNAD83 / South Carolina (ft)\t1409\tprojected\t4495\t\t4269\t15355\t\t");
        coordSystemRows.add("2274\tNAD83 / Tennessee (ftUS)\t1411\tprojected\t4497\t\t4269\t15356\t\t");
        coordSystemRows.add("2275\tNAD83 / Texas North (ftUS)\t2253\tprojected\t4497\t\t4269\t15357\t\t");
        coordSystemRows.add("2276\tNAD83 / Texas North Central (ftUS)\t2254\tprojected\t4497\t\t4269\t15358\t\t");
        coordSystemRows.add("2277\tNAD83 / Texas Central (ftUS)\t2252\tprojected\t4497\t\t4269\t15359\t\t");
        coordSystemRows.add("2278\tNAD83 / Texas South Central (ftUS)\t2527\tprojected\t4497\t\t4269\t15360\t\t");
        coordSystemRows.add("2279\tNAD83 / Texas South (ftUS)\t2528\tprojected\t4497\t\t4269\t15361\t\t");
        coordSystemRows.add("2280\tNAD83 / Utah North (ft)\t2258\tprojected\t4495\t\t4269\t15362\t\t");
        coordSystemRows.add("2281\tNAD83 / Utah Central (ft)\t2257\tprojected\t4495\t\t4269\t15363\t\t");
        coordSystemRows.add("2282\tNAD83 / Utah South (ft)\t2259\tprojected\t4495\t\t4269\t15364\t\t");
        coordSystemRows.add("2283\tNAD83 / Virginia North (ftUS)\t2260\tprojected\t4497\t\t4269\t15365\t\t");
        coordSystemRows.add("2284\tNAD83 / Virginia South (ftUS)\t2261\tprojected\t4497\t\t4269\t15366\t\t");
        coordSystemRows.add("2285\tNAD83 / Washington North (ftUS)\t2273\tprojected\t4497\t\t4269\t15367\t\t");
        coordSystemRows.add("2286\tNAD83 / Washington South (ftUS)\t2274\tprojected\t4497\t\t4269\t15368\t\t");
        coordSystemRows.add("2287\tNAD83 / Wisconsin North (ftUS)\t2267\tprojected\t4497\t\t4269\t15369\t\t");
        coordSystemRows.add("2288\tNAD83 / Wisconsin Central (ftUS)\t2266\tprojected\t4497\t\t4269\t15370\t\t");
        coordSystemRows.add("2289\tNAD83 / Wisconsin South (ftUS)\t2268\tprojected\t4497\t\t4269\t15371\t\t");
        // COORD_SYS_CODE 4496 first appears here. The NAD83(CSRS) MTM rows use it too.
        coordSystemRows.add("2290\tATS77 / Prince Edward Isl. Stereographic (ATS77)\t1533\tprojected\t4496\t\t4122\t19933\t\t");
        coordSystemRows.add("2294\tATS77 / MTM Nova Scotia zone 4\t1534\tprojected\t4400\t\t4122\t17794\t\t");
        coordSystemRows.add("2295\tATS77 / MTM Nova Scotia zone 5\t1535\tprojected\t4400\t\t4122\t17795\t\t");
        coordSystemRows.add("2308\tBatavia / TM 109 SE\t2577\tprojected\t4400\t\t4211\t16709\t\t");
        coordSystemRows.add("2309\tWGS 84 / TM 116 SE\t2588\tprojected\t4400\t\t4326\t16716\t\t");
        coordSystemRows.add("2310\tWGS 84 / TM 132 SE\t2589\tprojected\t4400\t\t4326\t16732\t\t");
        coordSystemRows.add("2311\tWGS 84 / TM 6 NE\t2981\tprojected\t4400\t\t4326\t16406\t\t");
        coordSystemRows.add("2312\tGaroua / UTM zone 33N\t2590\tprojected\t4400\t\t4197\t16033\t\t");
        coordSystemRows.add("2313\tKousseri / UTM zone 33N\t2591\tprojected\t4400\t\t4198\t16033\t\t");
        // 4403 appears only on this row.
        coordSystemRows.add("2314\tTrinidad 1903 / Trinidad Grid (ftCla)\t1339\tprojected\t4403\t\t4302\t19975\t\t");
        coordSystemRows.add("2315\tCampo Inchauspe / UTM zone 19S\t2596\tprojected\t4400\t\t4221\t16119\t\t");
        coordSystemRows.add("2316\tCampo Inchauspe / UTM zone 20S\t2597\tprojected\t4400\t\t4221\t16120\t\t");
        coordSystemRows.add("2317\tPSAD56 / ICN Regional\t3327\tprojected\t4499\t\t4248\t19976\t\t");
        coordSystemRows.add("2318\tAin el Abd / Aramco Lambert\t3303\tprojected\t4400\t\t4204\t19977\t\t");
        // ED50 / TMm reuses the codes of the Gauss-Kruger CM rows for the same meridian: TM27
        // carries 16305, like "CM 27E", and TM30 carries 16370, like "3-degree CM 30E". Its area
        // codes match the ED50 3-degree zone m / 3. For example, TM27 and zone 9 (2206) both carry
        // 1524.
        coordSystemRows.add("2319\tED50 / TM27\t1524\tprojected\t4530\t\t4230\t16305\t\t");
        coordSystemRows.add("2320\tED50 / TM30\t1525\tprojected\t4530\t\t4230\t16370\t\t");
        coordSystemRows.add("2321\tED50 / TM33\t1526\tprojected\t4530\t\t4230\t16306\t\t");
        coordSystemRows.add("2322\tED50 / TM36\t1527\tprojected\t4530\t\t4230\t16372\t\t");
        coordSystemRows.add("2323\tED50 / TM39\t1528\tprojected\t4530\t\t4230\t16307\t\t");
        coordSystemRows.add("2324\tED50 / TM42\t1529\tprojected\t4530\t\t4230\t16374\t\t");
        coordSystemRows.add("2325\tED50 / TM45\t1530\tprojected\t4530\t\t4230\t16308\t\t");
        // Not every name has the "datum / projection" form; this one has no " / " at all, and
        // neither do the SWEREF99, RT90 and RT38 rows. Splitting a name at " / " will not always
        // give two parts.
        coordSystemRows.add("2326\tHong Kong 1980 Grid System\t1118\tprojected\t4500\t\t4611\t19978\t\t");
        // Xian 1980 Gauss-Kruger zone n uses area 1574 + n, so zone 13 gives 1587. The CM rows
        // below reuse the same areas: the meridian 6n − 3 takes the area of zone n, so CM 75E and
        // zone 13 share 1587. Their projections differ: 16213 for the zone, 16313 for the CM.
        coordSystemRows.add("2327\tXian 1980 / Gauss-Kruger zone 13\t1587\tprojected\t4530\t\t4610\t16213\t\t");
        coordSystemRows.add("2328\tXian 1980 / Gauss-Kruger zone 14\t1588\tprojected\t4530\t\t4610\t16214\t\t");
        coordSystemRows.add("2329\tXian 1980 / Gauss-Kruger zone 15\t1589\tprojected\t4530\t\t4610\t16215\t\t");
        coordSystemRows.add("2330\tXian 1980 / Gauss-Kruger zone 16\t1590\tprojected\t4530\t\t4610\t16216\t\t");
        coordSystemRows.add("2331\tXian 1980 / Gauss-Kruger zone 17\t1591\tprojected\t4530\t\t4610\t16217\t\t");
        coordSystemRows.add("2332\tXian 1980 / Gauss-Kruger zone 18\t1592\tprojected\t4530\t\t4610\t16218\t\t");
        coordSystemRows.add("2333\tXian 1980 / Gauss-Kruger zone 19\t1593\tprojected\t4530\t\t4610\t16219\t\t");
        coordSystemRows.add("2334\tXian 1980 / Gauss-Kruger zone 20\t1594\tprojected\t4530\t\t4610\t16220\t\t");
        coordSystemRows.add("2335\tXian 1980 / Gauss-Kruger zone 21\t1595\tprojected\t4530\t\t4610\t16221\t\t");
        coordSystemRows.add("2336\tXian 1980 / Gauss-Kruger zone 22\t1596\tprojected\t4530\t\t4610\t16222\t\t");
        coordSystemRows.add("2337\tXian 1980 / Gauss-Kruger zone 23\t1597\tprojected\t4530\t\t4610\t16223\t\t");
        // Six-degree CM rows map meridian m east to 16300 + (m + 3) / 6. CM 75E gives 16313, and
        // CM 177E gives 16330. West meridians count as 360 − m, so 177W gives 16331 and 171W gives
        // 16332.
        coordSystemRows.add("2338\tXian 1980 / Gauss-Kruger CM 75E\t1587\tprojected\t4530\t\t4610\t16313\t\t");
        coordSystemRows.add("2339\tXian 1980 / Gauss-Kruger CM 81E\t1588\tprojected\t4530\t\t4610\t16314\t\t");
        coordSystemRows.add("2340\tXian 1980 / Gauss-Kruger CM 87E\t1589\tprojected\t4530\t\t4610\t16315\t\t");
        coordSystemRows.add("2341\tXian 1980 / Gauss-Kruger CM 93E\t1590\tprojected\t4530\t\t4610\t16316\t\t");
        coordSystemRows.add("2342\tXian 1980 / Gauss-Kruger CM 99E\t1591\tprojected\t4530\t\t4610\t16317\t\t");
        coordSystemRows.add("2343\tXian 1980 / Gauss-Kruger CM 105E\t1592\tprojected\t4530\t\t4610\t16318\t\t");
        coordSystemRows.add("2344\tXian 1980 / Gauss-Kruger CM 111E\t1593\tprojected\t4530\t\t4610\t16319\t\t");
        coordSystemRows.add("2345\tXian 1980 / Gauss-Kruger CM 117E\t1594\tprojected\t4530\t\t4610\t16320\t\t");
        coordSystemRows.add("2346\tXian 1980 / Gauss-Kruger CM 123E\t1595\tprojected\t4530\t\t4610\t16321\t\t");
        coordSystemRows.add("2347\tXian 1980 / Gauss-Kruger CM 129E\t1596\tprojected\t4530\t\t4610\t16322\t\t");
        coordSystemRows.add("2348\tXian 1980 / Gauss-Kruger CM 135E\t1597\tprojected\t4530\t\t4610\t16323\t\t");
        // Zone n of these three-degree rows uses area 2686 + n, so zone 25 gives 2711 and zone 45
        // gives 2731. The projection follows the three-degree zone rule noted at 2206, with the
        // break to 16070 at zone 40.
        coordSystemRows.add("2349\tXian 1980 / 3-degree Gauss-Kruger zone 25\t2711\tprojected\t4530\t\t4610\t16285\t\t");
        coordSystemRows.add("2350\tXian 1980 / 3-degree Gauss-Kruger zone 26\t2712\tprojected\t4530\t\t4610\t16286\t\t");
        coordSystemRows.add("2351\tXian 1980 / 3-degree Gauss-Kruger zone 27\t2713\tprojected\t4530\t\t4610\t16287\t\t");
        coordSystemRows.add("2352\tXian 1980 / 3-degree Gauss-Kruger zone 28\t2714\tprojected\t4530\t\t4610\t16288\t\t");
        coordSystemRows.add("2353\tXian 1980 / 3-degree Gauss-Kruger zone 29\t2715\tprojected\t4530\t\t4610\t16289\t\t");
        coordSystemRows.add("2354\tXian 1980 / 3-degree Gauss-Kruger zone 30\t2716\tprojected\t4530\t\t4610\t16290\t\t");
        coordSystemRows.add("2355\tXian 1980 / 3-degree Gauss-Kruger zone 31\t2717\tprojected\t4530\t\t4610\t16291\t\t");
        coordSystemRows.add("2356\tXian 1980 / 3-degree Gauss-Kruger zone 32\t2718\tprojected\t4530\t\t4610\t16292\t\t");
        coordSystemRows.add("2357\tXian 1980 / 3-degree Gauss-Kruger zone 33\t2719\tprojected\t4530\t\t4610\t16293\t\t");
        coordSystemRows.add("2358\tXian 1980 / 3-degree Gauss-Kruger zone 34\t2720\tprojected\t4530\t\t4610\t16294\t\t");
        coordSystemRows.add("2359\tXian 1980 / 3-degree Gauss-Kruger zone 35\t2721\tprojected\t4530\t\t4610\t16295\t\t");
        coordSystemRows.add("2360\tXian 1980 / 3-degree Gauss-Kruger zone 36\t2722\tprojected\t4530\t\t4610\t16296\t\t");
        coordSystemRows.add("2361\tXian 1980 / 3-degree Gauss-Kruger zone 37\t2723\tprojected\t4530\t\t4610\t16297\t\t");
        coordSystemRows.add("2362\tXian 1980 / 3-degree Gauss-Kruger zone 38\t2724\tprojected\t4530\t\t4610\t16298\t\t");
        coordSystemRows.add("2363\tXian 1980 / 3-degree Gauss-Kruger zone 39\t2725\tprojected\t4530\t\t4610\t16299\t\t");
        coordSystemRows.add("2364\tXian 1980 / 3-degree Gauss-Kruger zone 40\t2726\tprojected\t4530\t\t4610\t16070\t\t");
        coordSystemRows.add("2365\tXian 1980 / 3-degree Gauss-Kruger zone 41\t2727\tprojected\t4530\t\t4610\t16071\t\t");
        coordSystemRows.add("2366\tXian 1980 / 3-degree Gauss-Kruger zone 42\t2728\tprojected\t4530\t\t4610\t16072\t\t");
        coordSystemRows.add("2367\tXian 1980 / 3-degree Gauss-Kruger zone 43\t2729\tprojected\t4530\t\t4610\t16073\t\t");
        coordSystemRows.add("2368\tXian 1980 / 3-degree Gauss-Kruger zone 44\t2730\tprojected\t4530\t\t4610\t16074\t\t");
        coordSystemRows.add("2369\tXian 1980 / 3-degree Gauss-Kruger zone 45\t2731\tprojected\t4530\t\t4610\t16075\t\t");
        // A three-degree CM row for meridian m shares its area with zone m / 3; CM 75E and zone 25
        // both carry 2711. When m is three more than a multiple of 6, it reuses the six-degree CM
        // code (75E gives 16313). When m is a multiple of 6, it takes 16360 + m / 3 up to 114E
        // (78E gives 16386, 114E gives 16398). From 120E on it takes 16130 + m / 3 (120E gives
        // 16170, 132E gives 16174). Rows 2338 and 2370 therefore share both source 4610 and
        // projection 16313, and differ only in area.
        coordSystemRows.add("2370\tXian 1980 / 3-degree Gauss-Kruger CM 75E\t2711\tprojected\t4530\t\t4610\t16313\t\t");
        coordSystemRows.add("2371\tXian 1980 / 3-degree Gauss-Kruger CM 78E\t2712\tprojected\t4530\t\t4610\t16386\t\t");
        coordSystemRows.add("2372\tXian 1980 / 3-degree Gauss-Kruger CM 81E\t2713\tprojected\t4530\t\t4610\t16314\t\t");
        coordSystemRows.add("2373\tXian 1980 / 3-degree Gauss-Kruger CM 84E\t2714\tprojected\t4530\t\t4610\t16388\t\t");
        coordSystemRows.add("2374\tXian 1980 / 3-degree Gauss-Kruger CM 87E\t2715\tprojected\t4530\t\t4610\t16315\t\t");
        coordSystemRows.add("2375\tXian 1980 / 3-degree Gauss-Kruger CM 90E\t2716\tprojected\t4530\t\t4610\t16390\t\t");
        coordSystemRows.add("2376\tXian 1980 / 3-degree Gauss-Kruger CM 93E\t2717\tprojected\t4530\t\t4610\t16316\t\t");
        coordSystemRows.add("2377\tXian 1980 / 3-degree Gauss-Kruger CM 96E\t2718\tprojected\t4530\t\t4610\t16392\t\t");
        coordSystemRows.add("2378\tXian 1980 / 3-degree Gauss-Kruger CM 99E\t2719\tprojected\t4530\t\t4610\t16317\t\t");
        coordSystemRows.add("2379\tXian 1980 / 3-degree Gauss-Kruger CM 102E\t2720\tprojected\t4530\t\t4610\t16394\t\t");
        coordSystemRows.add("2380\tXian 1980 / 3-degree Gauss-Kruger CM 105E\t2721\tprojected\t4530\t\t4610\t16318\t\t");
        coordSystemRows.add("2381\tXian 1980 / 3-degree Gauss-Kruger CM 108E\t2722\tprojected\t4530\t\t4610\t16396\t\t");
        coordSystemRows.add("2382\tXian 1980 / 3-degree Gauss-Kruger CM 111E\t2723\tprojected\t4530\t\t4610\t16319\t\t");
        coordSystemRows.add("2383\tXian 1980 / 3-degree Gauss-Kruger CM 114E\t2724\tprojected\t4530\t\t4610\t16398\t\t");
        coordSystemRows.add("2384\tXian 1980 / 3-degree Gauss-Kruger CM 117E\t2725\tprojected\t4530\t\t4610\t16320\t\t");
        coordSystemRows.add("2385\tXian 1980 / 3-degree Gauss-Kruger CM 120E\t2726\tprojected\t4530\t\t4610\t16170\t\t");
        coordSystemRows.add("2386\tXian 1980 / 3-degree Gauss-Kruger CM 123E\t2727\tprojected\t4530\t\t4610\t16321\t\t");
        coordSystemRows.add("2387\tXian 1980 / 3-degree Gauss-Kruger CM 126E\t2728\tprojected\t4530\t\t4610\t16172\t\t");
        coordSystemRows.add("2388\tXian 1980 / 3-degree Gauss-Kruger CM 129E\t2729\tprojected\t4530\t\t4610\t16322\t\t");
        coordSystemRows.add("2389\tXian 1980 / 3-degree Gauss-Kruger CM 132E\t2730\tprojected\t4530\t\t4610\t16174\t\t");
        coordSystemRows.add("2390\tXian 1980 / 3-degree Gauss-Kruger CM 135E\t2731\tprojected\t4530\t\t4610\t16323\t\t");
        // Zone 3 is named "Uniform Coordinate System" but keeps its place in the sequence:
        // projection 18193, area 1538.
        coordSystemRows.add("2391\tKKJ / Finland zone 1\t1536\tprojected\t4530\t\t4123\t18191\t\t");
        coordSystemRows.add("2392\tKKJ / Finland zone 2\t1537\tprojected\t4530\t\t4123\t18192\t\t");
        coordSystemRows.add("2393\tKKJ / Finland Uniform Coordinate System\t1538\tprojected\t4530\t\t4123\t18193\t\t");
        coordSystemRows.add("2394\tKKJ / Finland zone 4\t1539\tprojected\t4530\t\t4123\t18194\t\t");
        coordSystemRows.add("2395\tSouth Yemen / Gauss-Kruger zone 8\t1492\tprojected\t4530\t\t4164\t16208\t\t");
        coordSystemRows.add("2396\tSouth Yemen / Gauss-Kruger zone 9\t1493\tprojected\t4530\t\t4164\t16209\t\t");
        // The three-degree rule noted at 2206 gives 16260 + n here too: zone 3 gives 16263.
        coordSystemRows.add("2397\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 3\t1512\tprojected\t4530\t\t4178\t16263\t\t");
        coordSystemRows.add("2398\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 4\t1513\tprojected\t4530\t\t4178\t16264\t\t");
        coordSystemRows.add("2399\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 5\t1514\tprojected\t4530\t\t4178\t16265\t\t");
        // Beijing 1954 rows 2401 to 2442 repeat the Xian 1980 rows 2349 to 2390 with the same area
        // and projection codes. Only the code (52 higher), the name and the source (4214 against
        // 4610) differ. For example, 2401 matches 2349 with area 2711 and projection 16285.
        coordSystemRows.add("2401\tBeijing 1954 / 3-degree Gauss-Kruger zone 25\t2711\tprojected\t4530\t\t4214\t16285\t\t");
        coordSystemRows.add("2402\tBeijing 1954 / 3-degree Gauss-Kruger zone 26\t2712\tprojected\t4530\t\t4214\t16286\t\t");
        coordSystemRows.add("2403\tBeijing 1954 / 3-degree Gauss-Kruger zone 27\t2713\tprojected\t4530\t\t4214\t16287\t\t");
        coordSystemRows.add("2404\tBeijing 1954 / 3-degree Gauss-Kruger zone 28\t2714\tprojected\t4530\t\t4214\t16288\t\t");
        coordSystemRows.add("2405\tBeijing 1954 / 3-degree Gauss-Kruger zone 29\t2715\tprojected\t4530\t\t4214\t16289\t\t");
        coordSystemRows.add("2406\tBeijing 1954 / 3-degree Gauss-Kruger zone 30\t2716\tprojected\t4530\t\t4214\t16290\t\t");
        coordSystemRows.add("2407\tBeijing 1954 / 3-degree Gauss-Kruger zone 31\t2717\tprojected\t4530\t\t4214\t16291\t\t");
        coordSystemRows.add("2408\tBeijing 1954 / 3-degree Gauss-Kruger zone 32\t2718\tprojected\t4530\t\t4214\t16292\t\t");
        coordSystemRows.add("2409\tBeijing 1954 / 3-degree Gauss-Kruger zone 33\t2719\tprojected\t4530\t\t4214\t16293\t\t");
        coordSystemRows.add("2410\tBeijing 1954 / 3-degree Gauss-Kruger zone 34\t2720\tprojected\t4530\t\t4214\t16294\t\t");
        coordSystemRows.add("2411\tBeijing 1954 / 3-degree Gauss-Kruger zone 35\t2721\tprojected\t4530\t\t4214\t16295\t\t");
        coordSystemRows.add("2412\tBeijing 1954 / 3-degree Gauss-Kruger zone 36\t2722\tprojected\t4530\t\t4214\t16296\t\t");
        coordSystemRows.add("2413\tBeijing 1954 / 3-degree Gauss-Kruger zone 37\t2723\tprojected\t4530\t\t4214\t16297\t\t");
        coordSystemRows.add("2414\tBeijing 1954 / 3-degree Gauss-Kruger zone 38\t2724\tprojected\t4530\t\t4214\t16298\t\t");
        coordSystemRows.add("2415\tBeijing 1954 / 3-degree Gauss-Kruger zone 39\t2725\tprojected\t4530\t\t4214\t16299\t\t");
        coordSystemRows.add("2416\tBeijing 1954 / 3-degree Gauss-Kruger zone 40\t2726\tprojected\t4530\t\t4214\t16070\t\t");
        coordSystemRows.add("2417\tBeijing 1954 / 3-degree Gauss-Kruger zone 41\t2727\tprojected\t4530\t\t4214\t16071\t\t");
        coordSystemRows.add("2418\tBeijing 1954 / 3-degree Gauss-Kruger zone 42\t2728\tprojected\t4530\t\t4214\t16072\t\t");
        coordSystemRows.add("2419\tBeijing 1954 / 3-degree Gauss-Kruger zone 43\t2729\tprojected\t4530\t\t4214\t16073\t\t");
        coordSystemRows.add("2420\tBeijing 1954 / 3-degree Gauss-Kruger zone 44\t2730\tprojected\t4530\t\t4214\t16074\t\t");
        coordSystemRows.add("2421\tBeijing 1954 / 3-degree Gauss-Kruger zone 45\t2731\tprojected\t4530\t\t4214\t16075\t\t");
        coordSystemRows.add("2422\tBeijing 1954 / 3-degree Gauss-Kruger CM 75E\t2711\tprojected\t4530\t\t4214\t16313\t\t");
        coordSystemRows.add("2423\tBeijing 1954 / 3-degree Gauss-Kruger CM 78E\t2712\tprojected\t4530\t\t4214\t16386\t\t");
        coordSystemRows.add("2424\tBeijing 1954 / 3-degree Gauss-Kruger CM 81E\t2713\tprojected\t4530\t\t4214\t16314\t\t");
        coordSystemRows.add("2425\tBeijing 1954 / 3-degree Gauss-Kruger CM 84E\t2714\tprojected\t4530\t\t4214\t16388\t\t");
        coordSystemRows.add("2426\tBeijing 1954 / 3-degree Gauss-Kruger CM 87E\t2715\tprojected\t4530\t\t4214\t16315\t\t");
        coordSystemRows.add("2427\tBeijing 1954 / 3-degree Gauss-Kruger CM 90E\t2716\tprojected\t4530\t\t4214\t16390\t\t");
        coordSystemRows.add("2428\tBeijing 1954 / 3-degree Gauss-Kruger CM 93E\t2717\tprojected\t4530\t\t4214\t16316\t\t");
        coordSystemRows.add("2429\tBeijing 1954 / 3-degree Gauss-Kruger CM 96E\t2718\tprojected\t4530\t\t4214\t16392\t\t");
        coordSystemRows.add("2430\tBeijing 1954 / 3-degree Gauss-Kruger CM 99E\t2719\tprojected\t4530\t\t4214\t16317\t\t");
        coordSystemRows.add("2431\tBeijing 1954 / 3-degree Gauss-Kruger CM 102E\t2720\tprojected\t4530\t\t4214\t16394\t\t");
        coordSystemRows.add("2432\tBeijing 1954 / 3-degree Gauss-Kruger CM 105E\t2721\tprojected\t4530\t\t4214\t16318\t\t");
        coordSystemRows.add("2433\tBeijing 1954 / 3-degree Gauss-Kruger CM 108E\t2722\tprojected\t4530\t\t4214\t16396\t\t");
        coordSystemRows.add("2434\tBeijing 1954 / 3-degree Gauss-Kruger CM 111E\t2723\tprojected\t4530\t\t4214\t16319\t\t");
        coordSystemRows.add("2435\tBeijing 1954 / 3-degree Gauss-Kruger CM 114E\t2724\tprojected\t4530\t\t4214\t16398\t\t");
        coordSystemRows.add("2436\tBeijing 1954 / 3-degree Gauss-Kruger CM 117E\t2725\tprojected\t4530\t\t4214\t16320\t\t");
        coordSystemRows.add("2437\tBeijing 1954 / 3-degree Gauss-Kruger CM 120E\t2726\tprojected\t4530\t\t4214\t16170\t\t");
        coordSystemRows.add("2438\tBeijing 1954 / 3-degree Gauss-Kruger CM 123E\t2727\tprojected\t4530\t\t4214\t16321\t\t");
        coordSystemRows.add("2439\tBeijing 1954 / 3-degree Gauss-Kruger CM 126E\t2728\tprojected\t4530\t\t4214\t16172\t\t");
        coordSystemRows.add("2440\tBeijing 1954 / 3-degree Gauss-Kruger CM 129E\t2729\tprojected\t4530\t\t4214\t16322\t\t");
        coordSystemRows.add("2441\tBeijing 1954 / 3-degree Gauss-Kruger CM 132E\t2730\tprojected\t4530\t\t4214\t16174\t\t");
        coordSystemRows.add("2442\tBeijing 1954 / 3-degree Gauss-Kruger CM 135E\t2731\tprojected\t4530\t\t4214\t16323\t\t");
        coordSystemRows.add("2443\tJGD2000 / Japan Plane Rectangular CS I\t1854\tprojected\t4530\t\t4612\t17801\t\t");
        coordSystemRows.add("2444\tJGD2000 / Japan Plane Rectangular CS II\t1855\tprojected\t4530\t\t4612\t17802\t\t");
        coordSystemRows.add("2445\tJGD2000 / Japan Plane Rectangular CS III\t1856\tprojected\t4530\t\t4612\t17803\t\t");
        coordSystemRows.add("2446\tJGD2000 / Japan Plane Rectangular CS IV\t1857\tprojected\t4530\t\t4612\t17804\t\t");
        coordSystemRows.add("2447\tJGD2000 / Japan Plane Rectangular CS V\t1858\tprojected\t4530\t\t4612\t17805\t\t");
        coordSystemRows.add("2448\tJGD2000 / Japan Plane Rectangular CS VI\t1859\tprojected\t4530\t\t4612\t17806\t\t");
        coordSystemRows.add("2449\tJGD2000 / Japan Plane Rectangular CS VII\t1860\tprojected\t4530\t\t4612\t17807\t\t");
        coordSystemRows.add("2450\tJGD2000 / Japan Plane Rectangular CS VIII\t1861\tprojected\t4530\t\t4612\t17808\t\t");
        coordSystemRows.add("2451\tJGD2000 / Japan Plane Rectangular CS IX\t1862\tprojected\t4530\t\t4612\t17809\t\t");
        coordSystemRows.add("2452\tJGD2000 / Japan Plane Rectangular CS X\t1863\tprojected\t4530\t\t4612\t17810\t\t");
        coordSystemRows.add("2453\tJGD2000 / Japan Plane Rectangular CS XI\t1864\tprojected\t4530\t\t4612\t17811\t\t");
        coordSystemRows.add("2454\tJGD2000 / Japan Plane Rectangular CS XII\t1865\tprojected\t4530\t\t4612\t17812\t\t");
        coordSystemRows.add("2455\tJGD2000 / Japan Plane Rectangular CS XIII\t1866\tprojected\t4530\t\t4612\t17813\t\t");
        coordSystemRows.add("2456\tJGD2000 / Japan Plane Rectangular CS XIV\t1867\tprojected\t4530\t\t4612\t17814\t\t");
        coordSystemRows.add("2457\tJGD2000 / Japan Plane Rectangular CS XV\t1868\tprojected\t4530\t\t4612\t17815\t\t");
        coordSystemRows.add("2458\tJGD2000 / Japan Plane Rectangular CS XVI\t1869\tprojected\t4530\t\t4612\t17816\t\t");
        coordSystemRows.add("2459\tJGD2000 / Japan Plane Rectangular CS XVII\t1870\tprojected\t4530\t\t4612\t17817\t\t");
        coordSystemRows.add("2460\tJGD2000 / Japan Plane Rectangular CS XVIII\t1871\tprojected\t4530\t\t4612\t17818\t\t");
        coordSystemRows.add("2461\tJGD2000 / Japan Plane Rectangular CS XIX\t1872\tprojected\t4530\t\t4612\t17819\t\t");
        coordSystemRows.add("2462\tAlbanian 1987 / Gauss-Kruger zone 4\t3212\tprojected\t4530\t\t4191\t16204\t\t");
        // Pulkovo 1995 CM rows 2463 to 2491 use areas 1763 to 1791 in order. Their projections
        // follow the six-degree CM rule noted at 2338: 21E gives 16304, and 171W gives 16332.
        coordSystemRows.add("2463\tPulkovo 1995 / Gauss-Kruger CM 21E\t1763\tprojected\t4530\t\t4200\t16304\t\t");
        coordSystemRows.add("2464\tPulkovo 1995 / Gauss-Kruger CM 27E\t1764\tprojected\t4530\t\t4200\t16305\t\t");
        coordSystemRows.add("2465\tPulkovo 1995 / Gauss-Kruger CM 33E\t1765\tprojected\t4530\t\t4200\t16306\t\t");
        coordSystemRows.add("2466\tPulkovo 1995 / Gauss-Kruger CM 39E\t1766\tprojected\t4530\t\t4200\t16307\t\t");
        coordSystemRows.add("2467\tPulkovo 1995 / Gauss-Kruger CM 45E\t1767\tprojected\t4530\t\t4200\t16308\t\t");
        coordSystemRows.add("2468\tPulkovo 1995 / Gauss-Kruger CM 51E\t1768\tprojected\t4530\t\t4200\t16309\t\t");
        coordSystemRows.add("2469\tPulkovo 1995 / Gauss-Kruger CM 57E\t1769\tprojected\t4530\t\t4200\t16310\t\t");
        coordSystemRows.add("2470\tPulkovo 1995 / Gauss-Kruger CM 63E\t1770\tprojected\t4530\t\t4200\t16311\t\t");
        coordSystemRows.add("2471\tPulkovo 1995 / Gauss-Kruger CM 69E\t1771\tprojected\t4530\t\t4200\t16312\t\t");
        coordSystemRows.add("2472\tPulkovo 1995 / Gauss-Kruger CM 75E\t1772\tprojected\t4530\t\t4200\t16313\t\t");
        coordSystemRows.add("2473\tPulkovo 1995 / Gauss-Kruger CM 81E\t1773\tprojected\t4530\t\t4200\t16314\t\t");
        coordSystemRows.add("2474\tPulkovo 1995 / Gauss-Kruger CM 87E\t1774\tprojected\t4530\t\t4200\t16315\t\t");
        coordSystemRows.add("2475\tPulkovo 1995 / Gauss-Kruger CM 93E\t1775\tprojected\t4530\t\t4200\t16316\t\t");
        coordSystemRows.add("2476\tPulkovo 1995 / Gauss-Kruger CM 99E\t1776\tprojected\t4530\t\t4200\t16317\t\t");
        coordSystemRows.add("2477\tPulkovo 1995 / Gauss-Kruger CM 105E\t1777\tprojected\t4530\t\t4200\t16318\t\t");
        coordSystemRows.add("2478\tPulkovo 1995 / Gauss-Kruger CM 111E\t1778\tprojected\t4530\t\t4200\t16319\t\t");
        coordSystemRows.add("2479\tPulkovo 1995 / Gauss-Kruger CM 117E\t1779\tprojected\t4530\t\t4200\t16320\t\t");
        coordSystemRows.add("2480\tPulkovo 1995 / Gauss-Kruger CM 123E\t1780\tprojected\t4530\t\t4200\t16321\t\t");
        coordSystemRows.add("2481\tPulkovo 1995 / Gauss-Kruger CM 129E\t1781\tprojected\t4530\t\t4200\t16322\t\t");
        coordSystemRows.add("2482\tPulkovo 1995 / Gauss-Kruger CM 135E\t1782\tprojected\t4530\t\t4200\t16323\t\t");
        coordSystemRows.add("2483\tPulkovo 1995 / Gauss-Kruger CM 141E\t1783\tprojected\t4530\t\t4200\t16324\t\t");
        coordSystemRows.add("2484\tPulkovo 1995 / Gauss-Kruger CM 147E\t1784\tprojected\t4530\t\t4200\t16325\t\t");
        coordSystemRows.add("2485\tPulkovo 1995 / Gauss-Kruger CM 153E\t1785\tprojected\t4530\t\t4200\t16326\t\t");
        coordSystemRows.add("2486\tPulkovo 1995 / Gauss-Kruger CM 159E\t1786\tprojected\t4530\t\t4200\t16327\t\t");
        coordSystemRows.add("2487\tPulkovo 1995 / Gauss-Kruger CM 165E\t1787\tprojected\t4530\t\t4200\t16328\t\t");
        coordSystemRows.add("2488\tPulkovo 1995 / Gauss-Kruger CM 171E\t1788\tprojected\t4530\t\t4200\t16329\t\t");
        coordSystemRows.add("2489\tPulkovo 1995 / Gauss-Kruger CM 177E\t1789\tprojected\t4530\t\t4200\t16330\t\t");
        coordSystemRows.add("2490\tPulkovo 1995 / Gauss-Kruger CM 177W\t1790\tprojected\t4530\t\t4200\t16331\t\t");
        coordSystemRows.add("2491\tPulkovo 1995 / Gauss-Kruger CM 171W\t1791\tprojected\t4530\t\t4200\t16332\t\t");
        // Areas run from 1793 to 1804 for 21E to 87E only. From 2506 (93E) on, each row carries
        // the same area as the Pulkovo 1995 row for that meridian; 2506 and 2475 both carry 1775.
        // An area code is therefore shared across datums.
        coordSystemRows.add("2494\tPulkovo 1942 / Gauss-Kruger CM 21E\t1793\tprojected\t4530\t\t4284\t16304\t\t");
        coordSystemRows.add("2495\tPulkovo 1942 / Gauss-Kruger CM 27E\t1794\tprojected\t4530\t\t4284\t16305\t\t");
        coordSystemRows.add("2496\tPulkovo 1942 / Gauss-Kruger CM 33E\t1795\tprojected\t4530\t\t4284\t16306\t\t");
        coordSystemRows.add("2497\tPulkovo 1942 / Gauss-Kruger CM 39E\t1796\tprojected\t4530\t\t4284\t16307\t\t");
        coordSystemRows.add("2498\tPulkovo 1942 / Gauss-Kruger CM 45E\t1797\tprojected\t4530\t\t4284\t16308\t\t");
        coordSystemRows.add("2499\tPulkovo 1942 / Gauss-Kruger CM 51E\t1798\tprojected\t4530\t\t4284\t16309\t\t");
        coordSystemRows.add("2500\tPulkovo 1942 / Gauss-Kruger CM 57E\t1799\tprojected\t4530\t\t4284\t16310\t\t");
        coordSystemRows.add("2501\tPulkovo 1942 / Gauss-Kruger CM 63E\t1800\tprojected\t4530\t\t4284\t16311\t\t");
        coordSystemRows.add("2502\tPulkovo 1942 / Gauss-Kruger CM 69E\t1801\tprojected\t4530\t\t4284\t16312\t\t");
        coordSystemRows.add("2503\tPulkovo 1942 / Gauss-Kruger CM 75E\t1802\tprojected\t4530\t\t4284\t16313\t\t");
        coordSystemRows.add("2504\tPulkovo 1942 / Gauss-Kruger CM 81E\t1803\tprojected\t4530\t\t4284\t16314\t\t");
        coordSystemRows.add("2505\tPulkovo 1942 / Gauss-Kruger CM 87E\t1804\tprojected\t4530\t\t4284\t16315\t\t");
        coordSystemRows.add("2506\tPulkovo 1942 / Gauss-Kruger CM 93E\t1775\tprojected\t4530\t\t4284\t16316\t\t");
        coordSystemRows.add("2507\tPulkovo 1942 / Gauss-Kruger CM 99E\t1776\tprojected\t4530\t\t4284\t16317\t\t");
        coordSystemRows.add("2508\tPulkovo 1942 / Gauss-Kruger CM 105E\t1777\tprojected\t4530\t\t4284\t16318\t\t");
        coordSystemRows.add("2509\tPulkovo 1942 / Gauss-Kruger CM 111E\t1778\tprojected\t4530\t\t4284\t16319\t\t");
        coordSystemRows.add("2510\tPulkovo 1942 / Gauss-Kruger CM 117E\t1779\tprojected\t4530\t\t4284\t16320\t\t");
        coordSystemRows.add("2511\tPulkovo 1942 / Gauss-Kruger CM 123E\t1780\tprojected\t4530\t\t4284\t16321\t\t");
        coordSystemRows.add("2512\tPulkovo 1942 / Gauss-Kruger CM 129E\t1781\tprojected\t4530\t\t4284\t16322\t\t");
        coordSystemRows.add("2513\tPulkovo 1942 / Gauss-Kruger CM 135E\t1782\tprojected\t4530\t\t4284\t16323\t\t");
        coordSystemRows.add("2514\tPulkovo 1942 / Gauss-Kruger CM 141E\t1783\tprojected\t4530\t\t4284\t16324\t\t");
        coordSystemRows.add("2515\tPulkovo 1942 / Gauss-Kruger CM 147E\t1784\tprojected\t4530\t\t4284\t16325\t\t");
        coordSystemRows.add("2516\tPulkovo 1942 / Gauss-Kruger CM 153E\t1785\tprojected\t4530\t\t4284\t16326\t\t");
        coordSystemRows.add("2517\tPulkovo 1942 / Gauss-Kruger CM 159E\t1786\tprojected\t4530\t\t4284\t16327\t\t");
        coordSystemRows.add("2518\tPulkovo 1942 / Gauss-Kruger CM 165E\t1787\tprojected\t4530\t\t4284\t16328\t\t");
        coordSystemRows.add("2519\tPulkovo 1942 / Gauss-Kruger CM 171E\t1788\tprojected\t4530\t\t4284\t16329\t\t");
        coordSystemRows.add("2520\tPulkovo 1942 / Gauss-Kruger CM 177E\t1789\tprojected\t4530\t\t4284\t16330\t\t");
        coordSystemRows.add("2521\tPulkovo 1942 / Gauss-Kruger CM 177W\t1790\tprojected\t4530\t\t4284\t16331\t\t");
        coordSystemRows.add("2522\tPulkovo 1942 / Gauss-Kruger CM 171W\t1791\tprojected\t4530\t\t4284\t16332\t\t");
        // Pulkovo 1942 three-degree zone n uses area 2646 + n: zone 7 gives 2653, and zone 64
        // gives 2710. The projection follows the rule noted at 2206.
        coordSystemRows.add("2523\tPulkovo 1942 / 3-degree Gauss-Kruger zone 7\t2653\tprojected\t4530\t\t4284\t16267\t\t");
        coordSystemRows.add("2524\tPulkovo 1942 / 3-degree Gauss-Kruger zone 8\t2654\tprojected\t4530\t\t4284\t16268\t\t");
        coordSystemRows.add("2525\tPulkovo 1942 / 3-degree Gauss-Kruger zone 9\t2655\tprojected\t4530\t\t4284\t16269\t\t");
        coordSystemRows.add("2526\tPulkovo 1942 / 3-degree Gauss-Kruger zone 10\t2656\tprojected\t4530\t\t4284\t16270\t\t");
        coordSystemRows.add("2527\tPulkovo 1942 / 3-degree Gauss-Kruger zone 11\t2657\tprojected\t4530\t\t4284\t16271\t\t");
        coordSystemRows.add("2528\tPulkovo 1942 / 3-degree Gauss-Kruger zone 12\t2658\tprojected\t4530\t\t4284\t16272\t\t");
        coordSystemRows.add("2529\tPulkovo 1942 / 3-degree Gauss-Kruger zone 13\t2659\tprojected\t4530\t\t4284\t16273\t\t");
        coordSystemRows.add("2530\tPulkovo 1942 / 3-degree Gauss-Kruger zone 14\t2660\tprojected\t4530\t\t4284\t16274\t\t");
        coordSystemRows.add("2531\tPulkovo 1942 / 3-degree Gauss-Kruger zone 15\t2661\tprojected\t4530\t\t4284\t16275\t\t");
        coordSystemRows.add("2532\tPulkovo 1942 / 3-degree Gauss-Kruger zone 16\t2662\tprojected\t4530\t\t4284\t16276\t\t");
        coordSystemRows.add("2533\tPulkovo 1942 / 3-degree Gauss-Kruger zone 17\t2663\tprojected\t4530\t\t4284\t16277\t\t");
        coordSystemRows.add("2534\tPulkovo 1942 / 3-degree Gauss-Kruger zone 18\t2664\tprojected\t4530\t\t4284\t16278\t\t");
        coordSystemRows.add("2535\tPulkovo 1942 / 3-degree Gauss-Kruger zone 19\t2665\tprojected\t4530\t\t4284\t16279\t\t");
        coordSystemRows.add("2536\tPulkovo 1942 / 3-degree Gauss-Kruger zone 20\t2666\tprojected\t4530\t\t4284\t16280\t\t");
        coordSystemRows.add("2537\tPulkovo 1942 / 3-degree Gauss-Kruger zone 21\t2667\tprojected\t4530\t\t4284\t16281\t\t");
        coordSystemRows.add("2538\tPulkovo 1942 / 3-degree Gauss-Kruger zone 22\t2668\tprojected\t4530\t\t4284\t16282\t\t");
        coordSystemRows.add("2539\tPulkovo 1942 / 3-degree Gauss-Kruger zone 23\t2669\tprojected\t4530\t\t4284\t16283\t\t");
        coordSystemRows.add("2540\tPulkovo 1942 / 3-degree Gauss-Kruger zone 24\t2670\tprojected\t4530\t\t4284\t16284\t\t");
        coordSystemRows.add("2541\tPulkovo 1942 / 3-degree Gauss-Kruger zone 25\t2671\tprojected\t4530\t\t4284\t16285\t\t");
        coordSystemRows.add("2542\tPulkovo 1942 / 3-degree Gauss-Kruger zone 26\t2672\tprojected\t4530\t\t4284\t16286\t\t");
        coordSystemRows.add("2543\tPulkovo 1942 / 3-degree Gauss-Kruger zone 27\t2673\tprojected\t4530\t\t4284\t16287\t\t");
        coordSystemRows.add("2544\tPulkovo 1942 / 3-degree Gauss-Kruger zone 28\t2674\tprojected\t4530\t\t4284\t16288\t\t");
        coordSystemRows.add("2545\tPulkovo 1942 / 3-degree Gauss-Kruger zone 29\t2675\tprojected\t4530\t\t4284\t16289\t\t");
        coordSystemRows.add("2546\tPulkovo 1942 / 3-degree Gauss-Kruger zone 30\t2676\tprojected\t4530\t\t4284\t16290\t\t");
        coordSystemRows.add("2547\tPulkovo 1942 / 3-degree Gauss-Kruger zone 31\t2677\tprojected\t4530\t\t4284\t16291\t\t");
        coordSystemRows.add("2548\tPulkovo 1942 / 3-degree Gauss-Kruger zone 32\t2678\tprojected\t4530\t\t4284\t16292\t\t");
        coordSystemRows.add("2549\tPulkovo 1942 / 3-degree Gauss-Kruger zone 33\t2679\tprojected\t4530\t\t4284\t16293\t\t");
        // Code 2550 is absent, so zone 34 is 2551 although zone 33 is 2549. The code cannot be
        // derived from the zone number.
        coordSystemRows.add("2551\tPulkovo 1942 / 3-degree Gauss-Kruger zone 34\t2680\tprojected\t4530\t\t4284\t16294\t\t");
        coordSystemRows.add("2552\tPulkovo 1942 / 3-degree Gauss-Kruger zone 35\t2681\tprojected\t4530\t\t4284\t16295\t\t");
        coordSystemRows.add("2553\tPulkovo 1942 / 3-degree Gauss-Kruger zone 36\t2682\tprojected\t4530\t\t4284\t16296\t\t");
        coordSystemRows.add("2554\tPulkovo 1942 / 3-degree Gauss-Kruger zone 37\t2683\tprojected\t4530\t\t4284\t16297\t\t");
        coordSystemRows.add("2555\tPulkovo 1942 / 3-degree Gauss-Kruger zone 38\t2684\tprojected\t4530\t\t4284\t16298\t\t");
        coordSystemRows.add("2556\tPulkovo 1942 / 3-degree Gauss-Kruger zone 39\t2685\tprojected\t4530\t\t4284\t16299\t\t");
        // This is the first row past zone 39; the projection drops from 162xx to 16070 by the rule
        // noted at 2206.
        coordSystemRows.add("2557\tPulkovo 1942 / 3-degree Gauss-Kruger zone 40\t2686\tprojected\t4530\t\t4284\t16070\t\t");
        coordSystemRows.add("2558\tPulkovo 1942 / 3-degree Gauss-Kruger zone 41\t2687\tprojected\t4530\t\t4284\t16071\t\t");
        coordSystemRows.add("2559\tPulkovo 1942 / 3-degree Gauss-Kruger zone 42\t2688\tprojected\t4530\t\t4284\t16072\t\t");
        coordSystemRows.add("2560\tPulkovo 1942 / 3-degree Gauss-Kruger zone 43\t2689\tprojected\t4530\t\t4284\t16073\t\t");
        coordSystemRows.add("2561\tPulkovo 1942 / 3-degree Gauss-Kruger zone 44\t2690\tprojected\t4530\t\t4284\t16074\t\t");
        coordSystemRows.add("2562\tPulkovo 1942 / 3-degree Gauss-Kruger zone 45\t2691\tprojected\t4530\t\t4284\t16075\t\t");
        coordSystemRows.add("2563\tPulkovo 1942 / 3-degree Gauss-Kruger zone 46\t2692\tprojected\t4530\t\t4284\t16076\t\t");
        coordSystemRows.add("2564\tPulkovo 1942 / 3-degree Gauss-Kruger zone 47\t2693\tprojected\t4530\t\t4284\t16077\t\t");
        coordSystemRows.add("2565\tPulkovo 1942 / 3-degree Gauss-Kruger zone 48\t2694\tprojected\t4530\t\t4284\t16078\t\t");
        coordSystemRows.add("2566\tPulkovo 1942 / 3-degree Gauss-Kruger zone 49\t2695\tprojected\t4530\t\t4284\t16079\t\t");
        coordSystemRows.add("2567\tPulkovo 1942 / 3-degree Gauss-Kruger zone 50\t2696\tprojected\t4530\t\t4284\t16080\t\t");
        coordSystemRows.add("2568\tPulkovo 1942 / 3-degree Gauss-Kruger zone 51\t2697\tprojected\t4530\t\t4284\t16081\t\t");
        coordSystemRows.add("2569\tPulkovo 1942 / 3-degree Gauss-Kruger zone 52\t2698\tprojected\t4530\t\t4284\t16082\t\t");
        coordSystemRows.add("2570\tPulkovo 1942 / 3-degree Gauss-Kruger zone 53\t2699\tprojected\t4530\t\t4284\t16083\t\t");
        coordSystemRows.add("2571\tPulkovo 1942 / 3-degree Gauss-Kruger zone 54\t2700\tprojected\t4530\t\t4284\t16084\t\t");
        coordSystemRows.add("2572\tPulkovo 1942 / 3-degree Gauss-Kruger zone 55\t2701\tprojected\t4530\t\t4284\t16085\t\t");
        coordSystemRows.add("2573\tPulkovo 1942 / 3-degree Gauss-Kruger zone 56\t2702\tprojected\t4530\t\t4284\t16086\t\t");
        coordSystemRows.add("2574\tPulkovo 1942 / 3-degree Gauss-Kruger zone 57\t2703\tprojected\t4530\t\t4284\t16087\t\t");
        coordSystemRows.add("2575\tPulkovo 1942 / 3-degree Gauss-Kruger zone 58\t2704\tprojected\t4530\t\t4284\t16088\t\t");
        coordSystemRows.add("2576\tPulkovo 1942 / 3-degree Gauss-Kruger zone 59\t2705\tprojected\t4530\t\t4284\t16089\t\t");
        // There is no zone 60 and no code 2577.
        coordSystemRows.add("2578\tPulkovo 1942 / 3-degree Gauss-Kruger zone 61\t2707\tprojected\t4530\t\t4284\t16091\t\t");
        coordSystemRows.add("2579\tPulkovo 1942 / 3-degree Gauss-Kruger zone 62\t2708\tprojected\t4530\t\t4284\t16092\t\t");
        coordSystemRows.add("2580\tPulkovo 1942 / 3-degree Gauss-Kruger zone 63\t2709\tprojected\t4530\t\t4284\t16093\t\t");
        coordSystemRows.add("2581\tPulkovo 1942 / 3-degree Gauss-Kruger zone 64\t2710\tprojected\t4530\t\t4284\t16094\t\t");
        // Three-degree CM rows take their area from zone m / 3 (21E shares 2653 with zone 7).
        // Their projections follow the rules noted at 2370.
        coordSystemRows.add("2582\tPulkovo 1942 / 3-degree Gauss-Kruger CM 21E\t2653\tprojected\t4530\t\t4284\t16304\t\t");
        coordSystemRows.add("2583\tPulkovo 1942 / 3-degree Gauss-Kruger CM 24E\t2654\tprojected\t4530\t\t4284\t16368\t\t");
        coordSystemRows.add("2584\tPulkovo 1942 / 3-degree Gauss-Kruger CM 27E\t2655\tprojected\t4530\t\t4284\t16305\t\t");
        coordSystemRows.add("2585\tPulkovo 1942 / 3-degree Gauss-Kruger CM 30E\t2656\tprojected\t4530\t\t4284\t16370\t\t");
        coordSystemRows.add("2586\tPulkovo 1942 / 3-degree Gauss-Kruger CM 33E\t2657\tprojected\t4530\t\t4284\t16306\t\t");
        coordSystemRows.add("2587\tPulkovo 1942 / 3-degree Gauss-Kruger CM 36E\t2658\tprojected\t4530\t\t4284\t16372\t\t");
        coordSystemRows.add("2588\tPulkovo 1942 / 3-degree Gauss-Kruger CM 39E\t2659\tprojected\t4530\t\t4284\t16307\t\t");
        coordSystemRows.add("2589\tPulkovo 1942 / 3-degree Gauss-Kruger CM 42E\t2660\tprojected\t4530\t\t4284\t16374\t\t");
        coordSystemRows.add("2590\tPulkovo 1942 / 3-degree Gauss-Kruger CM 45E\t2661\tprojected\t4530\t\t4284\t16308\t\t");
        coordSystemRows.add("2591\tPulkovo 1942 / 3-degree Gauss-Kruger CM 48E\t2662\tprojected\t4530\t\t4284\t16376\t\t");
        coordSystemRows.add("2592\tPulkovo 1942 / 3-degree Gauss-Kruger CM 51E\t2663\tprojected\t4530\t\t4284\t16309\t\t");
        coordSystemRows.add("2593\tPulkovo 1942 / 3-degree Gauss-Kruger CM 54E\t2664\tprojected\t4530\t\t4284\t16378\t\t");
        coordSystemRows.add("2594\tPulkovo 1942 / 3-degree Gauss-Kruger CM 57E\t2665\tprojected\t4530\t\t4284\t16310\t\t");
        coordSystemRows.add("2595\tPulkovo 1942 / 3-degree Gauss-Kruger CM 60E\t2666\tprojected\t4530\t\t4284\t16380\t\t");
        coordSystemRows.add("2596\tPulkovo 1942 / 3-degree Gauss-Kruger CM 63E\t2667\tprojected\t4530\t\t4284\t16311\t\t");
        coordSystemRows.add("2597\tPulkovo 1942 / 3-degree Gauss-Kruger CM 66E\t2668\tprojected\t4530\t\t4284\t16382\t\t");
        coordSystemRows.add("2598\tPulkovo 1942 / 3-degree Gauss-Kruger CM 69E\t2669\tprojected\t4530\t\t4284\t16312\t\t");
        coordSystemRows.add("2599\tPulkovo 1942 / 3-degree Gauss-Kruger CM 72E\t2670\tprojected\t4530\t\t4284\t16384\t\t");
        // Code 2600 is absent, so CM 72E is 2599 and CM 75E is 2601.
        coordSystemRows.add("2601\tPulkovo 1942 / 3-degree Gauss-Kruger CM 75E\t2671\tprojected\t4530\t\t4284\t16313\t\t");
        coordSystemRows.add("2602\tPulkovo 1942 / 3-degree Gauss-Kruger CM 78E\t2672\tprojected\t4530\t\t4284\t16386\t\t");
        coordSystemRows.add("2603\tPulkovo 1942 / 3-degree Gauss-Kruger CM 81E\t2673\tprojected\t4530\t\t4284\t16314\t\t");
        coordSystemRows.add("2604\tPulkovo 1942 / 3-degree Gauss-Kruger CM 84E\t2674\tprojected\t4530\t\t4284\t16388\t\t");
        coordSystemRows.add("2605\tPulkovo 1942 / 3-degree Gauss-Kruger CM 87E\t2675\tprojected\t4530\t\t4284\t16315\t\t");
        coordSystemRows.add("2606\tPulkovo 1942 / 3-degree Gauss-Kruger CM 90E\t2676\tprojected\t4530\t\t4284\t16390\t\t");
        coordSystemRows.add("2607\tPulkovo 1942 / 3-degree Gauss-Kruger CM 93E\t2677\tprojected\t4530\t\t4284\t16316\t\t");
        coordSystemRows.add("2608\tPulkovo 1942 / 3-degree Gauss-Kruger CM 96E\t2678\tprojected\t4530\t\t4284\t16392\t\t");
        coordSystemRows.add("2609\tPulkovo 1942 / 3-degree Gauss-Kruger CM 99E\t2679\tprojected\t4530\t\t4284\t16317\t\t");
        coordSystemRows.add("2610\tPulkovo 1942 / 3-degree Gauss-Kruger CM 102E\t2680\tprojected\t4530\t\t4284\t16394\t\t");
        coordSystemRows.add("2611\tPulkovo 1942 / 3-degree Gauss-Kruger CM 105E\t2681\tprojected\t4530\t\t4284\t16318\t\t");
        coordSystemRows.add("2612\tPulkovo 1942 / 3-degree Gauss-Kruger CM 108E\t2682\tprojected\t4530\t\t4284\t16396\t\t");
        coordSystemRows.add("2613\tPulkovo 1942 / 3-degree Gauss-Kruger CM 111E\t2683\tprojected\t4530\t\t4284\t16319\t\t");
        coordSystemRows.add("2614\tPulkovo 1942 / 3-degree Gauss-Kruger CM 114E\t2684\tprojected\t4530\t\t4284\t16398\t\t");
        coordSystemRows.add("2615\tPulkovo 1942 / 3-degree Gauss-Kruger CM 117E\t2685\tprojected\t4530\t\t4284\t16320\t\t");
        coordSystemRows.add("2616\tPulkovo 1942 / 3-degree Gauss-Kruger CM 120E\t2686\tprojected\t4530\t\t4284\t16170\t\t");
        coordSystemRows.add("2617\tPulkovo 1942 / 3-degree Gauss-Kruger CM 123E\t2687\tprojected\t4530\t\t4284\t16321\t\t");
        coordSystemRows.add("2618\tPulkovo 1942 / 3-degree Gauss-Kruger CM 126E\t2688\tprojected\t4530\t\t4284\t16172\t\t");
        coordSystemRows.add("2619\tPulkovo 1942 / 3-degree Gauss-Kruger CM 129E\t2689\tprojected\t4530\t\t4284\t16322\t\t");
        coordSystemRows.add("2620\tPulkovo 1942 / 3-degree Gauss-Kruger CM 132E\t2690\tprojected\t4530\t\t4284\t16174\t\t");
        coordSystemRows.add("2621\tPulkovo 1942 / 3-degree Gauss-Kruger CM 135E\t2691\tprojected\t4530\t\t4284\t16323\t\t");
        coordSystemRows.add("2622\tPulkovo 1942 / 3-degree Gauss-Kruger CM 138E\t2692\tprojected\t4530\t\t4284\t16176\t\t");
        coordSystemRows.add("2623\tPulkovo 1942 / 3-degree Gauss-Kruger CM 141E\t2693\tprojected\t4530\t\t4284\t16324\t\t");
        coordSystemRows.add("2624\tPulkovo 1942 / 3-degree Gauss-Kruger CM 144E\t2694\tprojected\t4530\t\t4284\t16178\t\t");
        coordSystemRows.add("2625\tPulkovo 1942 / 3-degree Gauss-Kruger CM 147E\t2695\tprojected\t4530\t\t4284\t16325\t\t");
        coordSystemRows.add("2626\tPulkovo 1942 / 3-degree Gauss-Kruger CM 150E\t2696\tprojected\t4530\t\t4284\t16180\t\t");
        coordSystemRows.add("2627\tPulkovo 1942 / 3-degree Gauss-Kruger CM 153E\t2697\tprojected\t4530\t\t4284\t16326\t\t");
        coordSystemRows.add("2628\tPulkovo 1942 / 3-degree Gauss-Kruger CM 156E\t2698\tprojected\t4530\t\t4284\t16182\t\t");
        coordSystemRows.add("2629\tPulkovo 1942 / 3-degree Gauss-Kruger CM 159E\t2699\tprojected\t4530\t\t4284\t16327\t\t");
        coordSystemRows.add("2630\tPulkovo 1942 / 3-degree Gauss-Kruger CM 162E\t2700\tprojected\t4530\t\t4284\t16184\t\t");
        coordSystemRows.add("2631\tPulkovo 1942 / 3-degree Gauss-Kruger CM 165E\t2701\tprojected\t4530\t\t4284\t16328\t\t");
        coordSystemRows.add("2632\tPulkovo 1942 / 3-degree Gauss-Kruger CM 168E\t2702\tprojected\t4530\t\t4284\t16186\t\t");
        coordSystemRows.add("2633\tPulkovo 1942 / 3-degree Gauss-Kruger CM 171E\t2703\tprojected\t4530\t\t4284\t16329\t\t");
        coordSystemRows.add("2634\tPulkovo 1942 / 3-degree Gauss-Kruger CM 174E\t2704\tprojected\t4530\t\t4284\t16188\t\t");
        coordSystemRows.add("2635\tPulkovo 1942 / 3-degree Gauss-Kruger CM 177E\t2705\tprojected\t4530\t\t4284\t16330\t\t");
        // Past 180E, the west meridians continue both sequences as if counted 360 − m. 177W takes
        // the area of zone 61 (2707), and 174W gives 16130 + 186 / 3 = 16192.
        coordSystemRows.add("2636\tPulkovo 1942 / 3-degree Gauss-Kruger CM 180E\t2706\tprojected\t4530\t\t4284\t16190\t\t");
        coordSystemRows.add("2637\tPulkovo 1942 / 3-degree Gauss-Kruger CM 177W\t2707\tprojected\t4530\t\t4284\t16331\t\t");
        coordSystemRows.add("2638\tPulkovo 1942 / 3-degree Gauss-Kruger CM 174W\t2708\tprojected\t4530\t\t4284\t16192\t\t");
        coordSystemRows.add("2639\tPulkovo 1942 / 3-degree Gauss-Kruger CM 171W\t2709\tprojected\t4530\t\t4284\t16332\t\t");
        coordSystemRows.add("2640\tPulkovo 1942 / 3-degree Gauss-Kruger CM 168W\t2710\tprojected\t4530\t\t4284\t16194\t\t");
        // Pulkovo 1995 three-degree zones use area 2740 + n for zones 7 to 29: zone 7 gives 2747,
        // and zone 29 gives 2769. From zone 30 (2664) on, the rows carry the Pulkovo 1942 areas
        // 2646 + n, so zone 30 gives 2676. Within one datum, the area is not one formula of the
        // zone.
        coordSystemRows.add("2641\tPulkovo 1995 / 3-degree Gauss-Kruger zone 7\t2747\tprojected\t4530\t\t4200\t16267\t\t");
        coordSystemRows.add("2642\tPulkovo 1995 / 3-degree Gauss-Kruger zone 8\t2748\tprojected\t4530\t\t4200\t16268\t\t");
        coordSystemRows.add("2643\tPulkovo 1995 / 3-degree Gauss-Kruger zone 9\t2749\tprojected\t4530\t\t4200\t16269\t\t");
        coordSystemRows.add("2644\tPulkovo 1995 / 3-degree Gauss-Kruger zone 10\t2750\tprojected\t4530\t\t4200\t16270\t\t");
        coordSystemRows.add("2645\tPulkovo 1995 / 3-degree Gauss-Kruger zone 11\t2751\tprojected\t4530\t\t4200\t16271\t\t");
        coordSystemRows.add("2646\tPulkovo 1995 / 3-degree Gauss-Kruger zone 12\t2752\tprojected\t4530\t\t4200\t16272\t\t");
        coordSystemRows.add("2647\tPulkovo 1995 / 3-degree Gauss-Kruger zone 13\t2753\tprojected\t4530\t\t4200\t16273\t\t");
        coordSystemRows.add("2648\tPulkovo 1995 / 3-degree Gauss-Kruger zone 14\t2754\tprojected\t4530\t\t4200\t16274\t\t");
        coordSystemRows.add("2649\tPulkovo 1995 / 3-degree Gauss-Kruger zone 15\t2755\tprojected\t4530\t\t4200\t16275\t\t");
        coordSystemRows.add("2650\tPulkovo 1995 / 3-degree Gauss-Kruger zone 16\t2756\tprojected\t4530\t\t4200\t16276\t\t");
        coordSystemRows.add("2651\tPulkovo 1995 / 3-degree Gauss-Kruger zone 17\t2757\tprojected\t4530\t\t4200\t16277\t\t");
        coordSystemRows.add("2652\tPulkovo 1995 / 3-degree Gauss-Kruger zone 18\t2758\tprojected\t4530\t\t4200\t16278\t\t");
        coordSystemRows.add("2653\tPulkovo 1995 / 3-degree Gauss-Kruger zone 19\t2759\tprojected\t4530\t\t4200\t16279\t\t");
        coordSystemRows.add("2654\tPulkovo 1995 / 3-degree Gauss-Kruger zone 20\t2760\tprojected\t4530\t\t4200\t16280\t\t");
        coordSystemRows.add("2655\tPulkovo 1995 / 3-degree Gauss-Kruger zone 21\t2761\tprojected\t4530\t\t4200\t16281\t\t");
        coordSystemRows.add("2656\tPulkovo 1995 / 3-degree Gauss-Kruger zone 22\t2762\tprojected\t4530\t\t4200\t16282\t\t");
        coordSystemRows.add("2657\tPulkovo 1995 / 3-degree Gauss-Kruger zone 23\t2763\tprojected\t4530\t\t4200\t16283\t\t");
        coordSystemRows.add("2658\tPulkovo 1995 / 3-degree Gauss-Kruger zone 24\t2764\tprojected\t4530\t\t4200\t16284\t\t");
        coordSystemRows.add("2659\tPulkovo 1995 / 3-degree Gauss-Kruger zone 25\t2765\tprojected\t4530\t\t4200\t16285\t\t");
        coordSystemRows.add("2660\tPulkovo 1995 / 3-degree Gauss-Kruger zone 26\t2766\tprojected\t4530\t\t4200\t16286\t\t");
        coordSystemRows.add("2661\tPulkovo 1995 / 3-degree Gauss-Kruger zone 27\t2767\tprojected\t4530\t\t4200\t16287\t\t");
        coordSystemRows.add("2662\tPulkovo 1995 / 3-degree Gauss-Kruger zone 28\t2768\tprojected\t4530\t\t4200\t16288\t\t");
        coordSystemRows.add("2663\tPulkovo 1995 / 3-degree Gauss-Kruger zone 29\t2769\tprojected\t4530\t\t4200\t16289\t\t");
        coordSystemRows.add("2664\tPulkovo 1995 / 3-degree Gauss-Kruger zone 30\t2676\tprojected\t4530\t\t4200\t16290\t\t");
        coordSystemRows.add("2665\tPulkovo 1995 / 3-degree Gauss-Kruger zone 31\t2677\tprojected\t4530\t\t4200\t16291\t\t");
        coordSystemRows.add("2666\tPulkovo 1995 / 3-degree Gauss-Kruger zone 32\t2678\tprojected\t4530\t\t4200\t16292\t\t");
        coordSystemRows.add("2667\tPulkovo 1995 / 3-degree Gauss-Kruger zone 33\t2679\tprojected\t4530\t\t4200\t16293\t\t");
        coordSystemRows.add("2668\tPulkovo 1995 / 3-degree Gauss-Kruger zone 34\t2680\tprojected\t4530\t\t4200\t16294\t\t");
        coordSystemRows.add("2669\tPulkovo 1995 / 3-degree Gauss-Kruger zone 35\t2681\tprojected\t4530\t\t4200\t16295\t\t");
        coordSystemRows.add("2670\tPulkovo 1995 / 3-degree Gauss-Kruger zone 36\t2682\tprojected\t4530\t\t4200\t16296\t\t");
        coordSystemRows.add("2671\tPulkovo 1995 / 3-degree Gauss-Kruger zone 37\t2683\tprojected\t4530\t\t4200\t16297\t\t");
        coordSystemRows.add("2672\tPulkovo 1995 / 3-degree Gauss-Kruger zone 38\t2684\tprojected\t4530\t\t4200\t16298\t\t");
        coordSystemRows.add("2673\tPulkovo 1995 / 3-degree Gauss-Kruger zone 39\t2685\tprojected\t4530\t\t4200\t16299\t\t");
        coordSystemRows.add("2674\tPulkovo 1995 / 3-degree Gauss-Kruger zone 40\t2686\tprojected\t4530\t\t4200\t16070\t\t");
        coordSystemRows.add("2675\tPulkovo 1995 / 3-degree Gauss-Kruger zone 41\t2687\tprojected\t4530\t\t4200\t16071\t\t");
        coordSystemRows.add("2676\tPulkovo 1995 / 3-degree Gauss-Kruger zone 42\t2688\tprojected\t4530\t\t4200\t16072\t\t");
        coordSystemRows.add("2677\tPulkovo 1995 / 3-degree Gauss-Kruger zone 43\t2689\tprojected\t4530\t\t4200\t16073\t\t");
        coordSystemRows.add("2678\tPulkovo 1995 / 3-degree Gauss-Kruger zone 44\t2690\tprojected\t4530\t\t4200\t16074\t\t");
        coordSystemRows.add("2679\tPulkovo 1995 / 3-degree Gauss-Kruger zone 45\t2691\tprojected\t4530\t\t4200\t16075\t\t");
        coordSystemRows.add("2680\tPulkovo 1995 / 3-degree Gauss-Kruger zone 46\t2692\tprojected\t4530\t\t4200\t16076\t\t");
        coordSystemRows.add("2681\tPulkovo 1995 / 3-degree Gauss-Kruger zone 47\t2693\tprojected\t4530\t\t4200\t16077\t\t");
        coordSystemRows.add("2682\tPulkovo 1995 / 3-degree Gauss-Kruger zone 48\t2694\tprojected\t4530\t\t4200\t16078\t\t");
        coordSystemRows.add("2683\tPulkovo 1995 / 3-degree Gauss-Kruger zone 49\t2695\tprojected\t4530\t\t4200\t16079\t\t");
        coordSystemRows.add("2684\tPulkovo 1995 / 3-degree Gauss-Kruger zone 50\t2696\tprojected\t4530\t\t4200\t16080\t\t");
        coordSystemRows.add("2685\tPulkovo 1995 / 3-degree Gauss-Kruger zone 51\t2697\tprojected\t4530\t\t4200\t16081\t\t");
        coordSystemRows.add("2686\tPulkovo 1995 / 3-degree Gauss-Kruger zone 52\t2698\tprojected\t4530\t\t4200\t16082\t\t");
        coordSystemRows.add("2687\tPulkovo 1995 / 3-degree Gauss-Kruger zone 53\t2699\tprojected\t4530\t\t4200\t16083\t\t");
        coordSystemRows.add("2688\tPulkovo 1995 / 3-degree Gauss-Kruger zone 54\t2700\tprojected\t4530\t\t4200\t16084\t\t");
        coordSystemRows.add("2689\tPulkovo 1995 / 3-degree Gauss-Kruger zone 55\t2701\tprojected\t4530\t\t4200\t16085\t\t");
        coordSystemRows.add("2690\tPulkovo 1995 / 3-degree Gauss-Kruger zone 56\t2702\tprojected\t4530\t\t4200\t16086\t\t");
        coordSystemRows.add("2691\tPulkovo 1995 / 3-degree Gauss-Kruger zone 57\t2703\tprojected\t4530\t\t4200\t16087\t\t");
        coordSystemRows.add("2692\tPulkovo 1995 / 3-degree Gauss-Kruger zone 58\t2704\tprojected\t4530\t\t4200\t16088\t\t");
        coordSystemRows.add("2693\tPulkovo 1995 / 3-degree Gauss-Kruger zone 59\t2705\tprojected\t4530\t\t4200\t16089\t\t");
        // Code 2694 and zone 60 are absent here too.
        coordSystemRows.add("2695\tPulkovo 1995 / 3-degree Gauss-Kruger zone 61\t2707\tprojected\t4530\t\t4200\t16091\t\t");
        coordSystemRows.add("2696\tPulkovo 1995 / 3-degree Gauss-Kruger zone 62\t2708\tprojected\t4530\t\t4200\t16092\t\t");
        coordSystemRows.add("2697\tPulkovo 1995 / 3-degree Gauss-Kruger zone 63\t2709\tprojected\t4530\t\t4200\t16093\t\t");
        coordSystemRows.add("2698\tPulkovo 1995 / 3-degree Gauss-Kruger zone 64\t2710\tprojected\t4530\t\t4200\t16094\t\t");
        // Pulkovo 1995 three-degree CM rows follow the same two area runs as the zones above: 21E
        // to 87E use 2747 to 2769, and 90E onward use 2676 and up.
        coordSystemRows.add("2699\tPulkovo 1995 / 3-degree Gauss-Kruger CM 21E\t2747\tprojected\t4530\t\t4200\t16304\t\t");
        coordSystemRows.add("2700\tPulkovo 1995 / 3-degree Gauss-Kruger CM 24E\t2748\tprojected\t4530\t\t4200\t16368\t\t");
        coordSystemRows.add("2701\tPulkovo 1995 / 3-degree Gauss-Kruger CM 27E\t2749\tprojected\t4530\t\t4200\t16305\t\t");
        coordSystemRows.add("2702\tPulkovo 1995 / 3-degree Gauss-Kruger CM 30E\t2750\tprojected\t4530\t\t4200\t16370\t\t");
        coordSystemRows.add("2703\tPulkovo 1995 / 3-degree Gauss-Kruger CM 33E\t2751\tprojected\t4530\t\t4200\t16306\t\t");
        coordSystemRows.add("2704\tPulkovo 1995 / 3-degree Gauss-Kruger CM 36E\t2752\tprojected\t4530\t\t4200\t16372\t\t");
        coordSystemRows.add("2705\tPulkovo 1995 / 3-degree Gauss-Kruger CM 39E\t2753\tprojected\t4530\t\t4200\t16307\t\t");
        coordSystemRows.add("2706\tPulkovo 1995 / 3-degree Gauss-Kruger CM 42E\t2754\tprojected\t4530\t\t4200\t16374\t\t");
        coordSystemRows.add("2707\tPulkovo 1995 / 3-degree Gauss-Kruger CM 45E\t2755\tprojected\t4530\t\t4200\t16308\t\t");
        coordSystemRows.add("2708\tPulkovo 1995 / 3-degree Gauss-Kruger CM 48E\t2756\tprojected\t4530\t\t4200\t16376\t\t");
        coordSystemRows.add("2709\tPulkovo 1995 / 3-degree Gauss-Kruger CM 51E\t2757\tprojected\t4530\t\t4200\t16309\t\t");
        coordSystemRows.add("2710\tPulkovo 1995 / 3-degree Gauss-Kruger CM 54E\t2758\tprojected\t4530\t\t4200\t16378\t\t");
        coordSystemRows.add("2711\tPulkovo 1995 / 3-degree Gauss-Kruger CM 57E\t2759\tprojected\t4530\t\t4200\t16310\t\t");
        coordSystemRows.add("2712\tPulkovo 1995 / 3-degree Gauss-Kruger CM 60E\t2760\tprojected\t4530\t\t4200\t16380\t\t");
        coordSystemRows.add("2713\tPulkovo 1995 / 3-degree Gauss-Kruger CM 63E\t2761\tprojected\t4530\t\t4200\t16311\t\t");
        coordSystemRows.add("2714\tPulkovo 1995 / 3-degree Gauss-Kruger CM 66E\t2762\tprojected\t4530\t\t4200\t16382\t\t");
        coordSystemRows.add("2715\tPulkovo 1995 / 3-degree Gauss-Kruger CM 69E\t2763\tprojected\t4530\t\t4200\t16312\t\t");
        coordSystemRows.add("2716\tPulkovo 1995 / 3-degree Gauss-Kruger CM 72E\t2764\tprojected\t4530\t\t4200\t16384\t\t");
        coordSystemRows.add("2717\tPulkovo 1995 / 3-degree Gauss-Kruger CM 75E\t2765\tprojected\t4530\t\t4200\t16313\t\t");
        coordSystemRows.add("2718\tPulkovo 1995 / 3-degree Gauss-Kruger CM 78E\t2766\tprojected\t4530\t\t4200\t16386\t\t");
        coordSystemRows.add("2719\tPulkovo 1995 / 3-degree Gauss-Kruger CM 81E\t2767\tprojected\t4530\t\t4200\t16314\t\t");
        coordSystemRows.add("2720\tPulkovo 1995 / 3-degree Gauss-Kruger CM 84E\t2768\tprojected\t4530\t\t4200\t16388\t\t");
        coordSystemRows.add("2721\tPulkovo 1995 / 3-degree Gauss-Kruger CM 87E\t2769\tprojected\t4530\t\t4200\t16315\t\t");
        coordSystemRows.add("2722\tPulkovo 1995 / 3-degree Gauss-Kruger CM 90E\t2676\tprojected\t4530\t\t4200\t16390\t\t");
        coordSystemRows.add("2723\tPulkovo 1995 / 3-degree Gauss-Kruger CM 93E\t2677\tprojected\t4530\t\t4200\t16316\t\t");
        coordSystemRows.add("2724\tPulkovo 1995 / 3-degree Gauss-Kruger CM 96E\t2678\tprojected\t4530\t\t4200\t16392\t\t");
        coordSystemRows.add("2725\tPulkovo 1995 / 3-degree Gauss-Kruger CM 99E\t2679\tprojected\t4530\t\t4200\t16317\t\t");
        coordSystemRows.add("2726\tPulkovo 1995 / 3-degree Gauss-Kruger CM 102E\t2680\tprojected\t4530\t\t4200\t16394\t\t");
        coordSystemRows.add("2727\tPulkovo 1995 / 3-degree Gauss-Kruger CM 105E\t2681\tprojected\t4530\t\t4200\t16318\t\t");
        coordSystemRows.add("2728\tPulkovo 1995 / 3-degree Gauss-Kruger CM 108E\t2682\tprojected\t4530\t\t4200\t16396\t\t");
        coordSystemRows.add("2729\tPulkovo 1995 / 3-degree Gauss-Kruger CM 111E\t2683\tprojected\t4530\t\t4200\t16319\t\t");
        coordSystemRows.add("2730\tPulkovo 1995 / 3-degree Gauss-Kruger CM 114E\t2684\tprojected\t4530\t\t4200\t16398\t\t");
        coordSystemRows.add("2731\tPulkovo 1995 / 3-degree Gauss-Kruger CM 117E\t2685\tprojected\t4530\t\t4200\t16320\t\t");
        coordSystemRows.add("2732\tPulkovo 1995 / 3-degree Gauss-Kruger CM 120E\t2686\tprojected\t4530\t\t4200\t16170\t\t");
        coordSystemRows.add("2733\tPulkovo 1995 / 3-degree Gauss-Kruger CM 123E\t2687\tprojected\t4530\t\t4200\t16321\t\t");
        coordSystemRows.add("2734\tPulkovo 1995 / 3-degree Gauss-Kruger CM 126E\t2688\tprojected\t4530\t\t4200\t16172\t\t");
        coordSystemRows.add("2735\tPulkovo 1995 / 3-degree Gauss-Kruger CM 129E\t2689\tprojected\t4530\t\t4200\t16322\t\t");
        // Rows sit in code order, not grouped by datum, so these two Tete rows fall inside the
        // Pulkovo 1995 run. A new record goes where its code belongs.
        coordSystemRows.add("2736\tTete / UTM zone 36S\t1540\tprojected\t4400\t\t4127\t16136\t\t");
        coordSystemRows.add("2737\tTete / UTM zone 37S\t1541\tprojected\t4400\t\t4127\t16137\t\t");
        coordSystemRows.add("2738\tPulkovo 1995 / 3-degree Gauss-Kruger CM 132E\t2690\tprojected\t4530\t\t4200\t16174\t\t");
        coordSystemRows.add("2739\tPulkovo 1995 / 3-degree Gauss-Kruger CM 135E\t2691\tprojected\t4530\t\t4200\t16323\t\t");
        coordSystemRows.add("2740\tPulkovo 1995 / 3-degree Gauss-Kruger CM 138E\t2692\tprojected\t4530\t\t4200\t16176\t\t");
        coordSystemRows.add("2741\tPulkovo 1995 / 3-degree Gauss-Kruger CM 141E\t2693\tprojected\t4530\t\t4200\t16324\t\t");
        coordSystemRows.add("2742\tPulkovo 1995 / 3-degree Gauss-Kruger CM 144E\t2694\tprojected\t4530\t\t4200\t16178\t\t");
        coordSystemRows.add("2743\tPulkovo 1995 / 3-degree Gauss-Kruger CM 147E\t2695\tprojected\t4530\t\t4200\t16325\t\t");
        coordSystemRows.add("2744\tPulkovo 1995 / 3-degree Gauss-Kruger CM 150E\t2696\tprojected\t4530\t\t4200\t16180\t\t");
        coordSystemRows.add("2745\tPulkovo 1995 / 3-degree Gauss-Kruger CM 153E\t2697\tprojected\t4530\t\t4200\t16326\t\t");
        coordSystemRows.add("2746\tPulkovo 1995 / 3-degree Gauss-Kruger CM 156E\t2698\tprojected\t4530\t\t4200\t16182\t\t");
        coordSystemRows.add("2747\tPulkovo 1995 / 3-degree Gauss-Kruger CM 159E\t2699\tprojected\t4530\t\t4200\t16327\t\t");
        coordSystemRows.add("2748\tPulkovo 1995 / 3-degree Gauss-Kruger CM 162E\t2700\tprojected\t4530\t\t4200\t16184\t\t");
        coordSystemRows.add("2749\tPulkovo 1995 / 3-degree Gauss-Kruger CM 165E\t2701\tprojected\t4530\t\t4200\t16328\t\t");
        coordSystemRows.add("2750\tPulkovo 1995 / 3-degree Gauss-Kruger CM 168E\t2702\tprojected\t4530\t\t4200\t16186\t\t");
        coordSystemRows.add("2751\tPulkovo 1995 / 3-degree Gauss-Kruger CM 171E\t2703\tprojected\t4530\t\t4200\t16329\t\t");
        coordSystemRows.add("2752\tPulkovo 1995 / 3-degree Gauss-Kruger CM 174E\t2704\tprojected\t4530\t\t4200\t16188\t\t");
        coordSystemRows.add("2753\tPulkovo 1995 / 3-degree Gauss-Kruger CM 177E\t2705\tprojected\t4530\t\t4200\t16330\t\t");
        coordSystemRows.add("2754\tPulkovo 1995 / 3-degree Gauss-Kruger CM 180E\t2706\tprojected\t4530\t\t4200\t16190\t\t");
        coordSystemRows.add("2755\tPulkovo 1995 / 3-degree Gauss-Kruger CM 177W\t2707\tprojected\t4530\t\t4200\t16331\t\t");
        coordSystemRows.add("2756\tPulkovo 1995 / 3-degree Gauss-Kruger CM 174W\t2708\tprojected\t4530\t\t4200\t16192\t\t");
        coordSystemRows.add("2757\tPulkovo 1995 / 3-degree Gauss-Kruger CM 171W\t2709\tprojected\t4530\t\t4200\t16332\t\t");
        coordSystemRows.add("2758\tPulkovo 1995 / 3-degree Gauss-Kruger CM 168W\t2710\tprojected\t4530\t\t4200\t16194\t\t");
        // NAD83(HARN) metre rows use the state-zone projection codes, which do not rise with the
        // CRS code. The Hawaii rows carry 15131 to 15135 between Georgia (11032) and Idaho
        // (11131).
        coordSystemRows.add("2759\tNAD83(HARN) / Alabama East\t2154\tprojected\t4499\t\t4152\t10131\t\t");
        coordSystemRows.add("2760\tNAD83(HARN) / Alabama West\t2155\tprojected\t4499\t\t4152\t10132\t\t");
        coordSystemRows.add("2761\tNAD83(HARN) / Arizona East\t2167\tprojected\t4499\t\t4152\t10231\t\t");
        coordSystemRows.add("2762\tNAD83(HARN) / Arizona Central\t2166\tprojected\t4499\t\t4152\t10232\t\t");
        coordSystemRows.add("2763\tNAD83(HARN) / Arizona West\t2168\tprojected\t4499\t\t4152\t10233\t\t");
        coordSystemRows.add("2764\tNAD83(HARN) / Arkansas North\t2169\tprojected\t4499\t\t4152\t10331\t\t");
        coordSystemRows.add("2765\tNAD83(HARN) / Arkansas South\t2170\tprojected\t4499\t\t4152\t10332\t\t");
        coordSystemRows.add("2766\tNAD83(HARN) / California zone 1\t2175\tprojected\t4499\t\t4152\t10431\t\t");
        coordSystemRows.add("2767\tNAD83(HARN) / California zone 2\t2176\tprojected\t4499\t\t4152\t10432\t\t");
        coordSystemRows.add("2768\tNAD83(HARN) / California zone 3\t2177\tprojected\t4499\t\t4152\t10433\t\t");
        coordSystemRows.add("2769\tNAD83(HARN) / California zone 4\t2178\tprojected\t4499\t\t4152\t10434\t\t");
        coordSystemRows.add("2770\tNAD83(HARN) / California zone 5\t2182\tprojected\t4499\t\t4152\t10435\t\t");
        coordSystemRows.add("2771\tNAD83(HARN) / California zone 6\t2180\tprojected\t4499\t\t4152\t10436\t\t");
        coordSystemRows.add("2772\tNAD83(HARN) / Colorado North\t2184\tprojected\t4499\t\t4152\t10531\t\t");
        coordSystemRows.add("2773\tNAD83(HARN) / Colorado Central\t2183\tprojected\t4499\t\t4152\t10532\t\t");
        coordSystemRows.add("2774\tNAD83(HARN) / Colorado South\t2185\tprojected\t4499\t\t4152\t10533\t\t");
        coordSystemRows.add("2775\tNAD83(HARN) / Connecticut\t1377\tprojected\t4499\t\t4152\t10630\t\t");
        coordSystemRows.add("2776\tNAD83(HARN) / Delaware\t1378\tprojected\t4499\t\t4152\t10730\t\t");
        coordSystemRows.add("2777\tNAD83(HARN) / Florida East\t2186\tprojected\t4499\t\t4152\t10931\t\t");
        coordSystemRows.add("2778\tNAD83(HARN) / Florida West\t2188\tprojected\t4499\t\t4152\t10932\t\t");
        coordSystemRows.add("2779\tNAD83(HARN) / Florida North\t2187\tprojected\t4499\t\t4152\t10933\t\t");
        coordSystemRows.add("2780\tNAD83(HARN) / Georgia East\t2189\tprojected\t4499\t\t4152\t11031\t\t");
        coordSystemRows.add("2781\tNAD83(HARN) / Georgia West\t2190\tprojected\t4499\t\t4152\t11032\t\t");
        coordSystemRows.add("2782\tNAD83(HARN) / Hawaii zone 1\t1546\tprojected\t4499\t\t4152\t15131\t\t");
        coordSystemRows.add("2783\tNAD83(HARN) / Hawaii zone 2\t1547\tprojected\t4499\t\t4152\t15132\t\t");
        coordSystemRows.add("2784\tNAD83(HARN) / Hawaii zone 3\t1548\tprojected\t4499\t\t4152\t15133\t\t");
        coordSystemRows.add("2785\tNAD83(HARN) / Hawaii zone 4\t1549\tprojected\t4499\t\t4152\t15134\t\t");
        coordSystemRows.add("2786\tNAD83(HARN) / Hawaii zone 5\t1550\tprojected\t4499\t\t4152\t15135\t\t");
        coordSystemRows.add("2787\tNAD83(HARN) / Idaho East\t2192\tprojected\t4499\t\t4152\t11131\t\t");
        coordSystemRows.add("2788\tNAD83(HARN) / Idaho Central\t2191\tprojected\t4499\t\t4152\t11132\t\t");
        coordSystemRows.add("2789\tNAD83(HARN) / Idaho West\t2193\tprojected\t4499\t\t4152\t11133\t\t");
        coordSystemRows.add("2790\tNAD83(HARN) / Illinois East\t2194\tprojected\t4499\t\t4152\t11231\t\t");
        coordSystemRows.add("2791\tNAD83(HARN) / Illinois West\t2195\tprojected\t4499\t\t4152\t11232\t\t");
        coordSystemRows.add("2792\tNAD83(HARN) / Indiana East\t2196\tprojected\t4499\t\t4152\t11331\t\t");
        coordSystemRows.add("2793\tNAD83(HARN) / Indiana West\t2197\tprojected\t4499\t\t4152\t11332\t\t");
        coordSystemRows.add("2794\tNAD83(HARN) / Iowa North\t2198\tprojected\t4499\t\t4152\t11431\t\t");
        coordSystemRows.add("2795\tNAD83(HARN) / Iowa South\t2199\tprojected\t4499\t\t4152\t11432\t\t");
        coordSystemRows.add("2796\tNAD83(HARN) / Kansas North\t2200\tprojected\t4499\t\t4152\t11531\t\t");
        coordSystemRows.add("2797\tNAD83(HARN) / Kansas South\t2201\tprojected\t4499\t\t4152\t11532\t\t");
        // This row carries 15303, the same projection as 2205 "NAD83 / Kentucky North", while
        // Kentucky South uses 11632.
        coordSystemRows.add("2798\tNAD83(HARN) / Kentucky North\t2202\tprojected\t4499\t\t4152\t15303\t\t");
        coordSystemRows.add("2799\tNAD83(HARN) / Kentucky South\t2203\tprojected\t4499\t\t4152\t11632\t\t");
        coordSystemRows.add("2800\tNAD83(HARN) / Louisiana North\t2204\tprojected\t4499\t\t4152\t11731\t\t");
        coordSystemRows.add("2801\tNAD83(HARN) / Louisiana South\t2529\tprojected\t4499\t\t4152\t11732\t\t");
        coordSystemRows.add("2802\tNAD83(HARN) / Maine East\t2206\tprojected\t4499\t\t4152\t11831\t\t");
        coordSystemRows.add("2803\tNAD83(HARN) / Maine West\t2207\tprojected\t4499\t\t4152\t11832\t\t");
        coordSystemRows.add("2804\tNAD83(HARN) / Maryland\t1389\tprojected\t4499\t\t4152\t11930\t\t");
        coordSystemRows.add("2805\tNAD83(HARN) / Massachusetts Mainland\t2209\tprojected\t4499\t\t4152\t12031\t\t");
        coordSystemRows.add("2806\tNAD83(HARN) / Massachusetts Island\t2208\tprojected\t4499\t\t4152\t12032\t\t");
        coordSystemRows.add("2807\tNAD83(HARN) / Michigan North\t1723\tprojected\t4499\t\t4152\t12141\t\t");
        coordSystemRows.add("2808\tNAD83(HARN) / Michigan Central\t1724\tprojected\t4499\t\t4152\t12142\t\t");
        coordSystemRows.add("2809\tNAD83(HARN) / Michigan South\t1725\tprojected\t4499\t\t4152\t12143\t\t");
        coordSystemRows.add("2810\tNAD83(HARN) / Minnesota North\t2214\tprojected\t4499\t\t4152\t12231\t\t");
        coordSystemRows.add("2811\tNAD83(HARN) / Minnesota Central\t2213\tprojected\t4499\t\t4152\t12232\t\t");
        coordSystemRows.add("2812\tNAD83(HARN) / Minnesota South\t2215\tprojected\t4499\t\t4152\t12233\t\t");
        coordSystemRows.add("2813\tNAD83(HARN) / Mississippi East\t2216\tprojected\t4499\t\t4152\t12331\t\t");
        coordSystemRows.add("2814\tNAD83(HARN) / Mississippi West\t2217\tprojected\t4499\t\t4152\t12332\t\t");
        coordSystemRows.add("2815\tNAD83(HARN) / Missouri East\t2219\tprojected\t4499\t\t4152\t12431\t\t");
        coordSystemRows.add("2816\tNAD83(HARN) / Missouri Central\t2218\tprojected\t4499\t\t4152\t12432\t\t");
        coordSystemRows.add("2817\tNAD83(HARN) / Missouri West\t2220\tprojected\t4499\t\t4152\t12433\t\t");
        coordSystemRows.add("2818\tNAD83(HARN) / Montana\t1395\tprojected\t4499\t\t4152\t12530\t\t");
        coordSystemRows.add("2819\tNAD83(HARN) / Nebraska\t1396\tprojected\t4499\t\t4152\t12630\t\t");
        coordSystemRows.add("2820\tNAD83(HARN) / Nevada East\t2224\tprojected\t4499\t\t4152\t12731\t\t");
        coordSystemRows.add("2821\tNAD83(HARN) / Nevada Central\t2223\tprojected\t4499\t\t4152\t12732\t\t");
        coordSystemRows.add("2822\tNAD83(HARN) / Nevada West\t2225\tprojected\t4499\t\t4152\t12733\t\t");
        coordSystemRows.add("2823\tNAD83(HARN) / New Hampshire\t1398\tprojected\t4499\t\t4152\t12830\t\t");
        coordSystemRows.add("2824\tNAD83(HARN) / New Jersey\t1399\tprojected\t4499\t\t4152\t12930\t\t");
        coordSystemRows.add("2825\tNAD83(HARN) / New Mexico East\t2228\tprojected\t4499\t\t4152\t13031\t\t");
        coordSystemRows.add("2826\tNAD83(HARN) / New Mexico Central\t2231\tprojected\t4499\t\t4152\t13032\t\t");
        coordSystemRows.add("2827\tNAD83(HARN) / New Mexico West\t2232\tprojected\t4499\t\t4152\t13033\t\t");
        coordSystemRows.add("2828\tNAD83(HARN) / New York East\t2234\tprojected\t4499\t\t4152\t13131\t\t");
        coordSystemRows.add("2829\tNAD83(HARN) / New York Central\t2233\tprojected\t4499\t\t4152\t13132\t\t");
        coordSystemRows.add("2830\tNAD83(HARN) / New York West\t2236\tprojected\t4499\t\t4152\t13133\t\t");
        coordSystemRows.add("2831\tNAD83(HARN) / New York Long Island\t2235\tprojected\t4499\t\t4152\t13134\t\t");
        coordSystemRows.add("2832\tNAD83(HARN) / North Dakota North\t2237\tprojected\t4499\t\t4152\t13331\t\t");
        coordSystemRows.add("2833\tNAD83(HARN) / North Dakota South\t2238\tprojected\t4499\t\t4152\t13332\t\t");
        coordSystemRows.add("2834\tNAD83(HARN) / Ohio North\t2239\tprojected\t4499\t\t4152\t13431\t\t");
        coordSystemRows.add("2835\tNAD83(HARN) / Ohio South\t2240\tprojected\t4499\t\t4152\t13432\t\t");
        coordSystemRows.add("2836\tNAD83(HARN) / Oklahoma North\t2241\tprojected\t4499\t\t4152\t13531\t\t");
        coordSystemRows.add("2837\tNAD83(HARN) / Oklahoma South\t2242\tprojected\t4499\t\t4152\t13532\t\t");
        coordSystemRows.add("2838\tNAD83(HARN) / Oregon North\t2243\tprojected\t4499\t\t4152\t13631\t\t");
        coordSystemRows.add("2839\tNAD83(HARN) / Oregon South\t2244\tprojected\t4499\t\t4152\t13632\t\t");
        coordSystemRows.add("2840\tNAD83(HARN) / Rhode Island\t1408\tprojected\t4499\t\t4152\t13830\t\t");
        coordSystemRows.add("2841\tNAD83(HARN) / South Dakota North\t2249\tprojected\t4499\t\t4152\t14031\t\t");
        coordSystemRows.add("2842\tNAD83(HARN) / South Dakota South\t2250\tprojected\t4499\t\t4152\t14032\t\t");
        coordSystemRows.add("2843\tNAD83(HARN) / Tennessee\t1411\tprojected\t4499\t\t4152\t14130\t\t");
        coordSystemRows.add("2844\tNAD83(HARN) / Texas North\t2253\tprojected\t4499\t\t4152\t14231\t\t");
        coordSystemRows.add("2845\tNAD83(HARN) / Texas North Central\t2254\tprojected\t4499\t\t4152\t14232\t\t");
        coordSystemRows.add("2846\tNAD83(HARN) / Texas Central\t2252\tprojected\t4499\t\t4152\t14233\t\t");
        coordSystemRows.add("2847\tNAD83(HARN) / Texas South Central\t2527\tprojected\t4499\t\t4152\t14234\t\t");
        coordSystemRows.add("2848\tNAD83(HARN) / Texas South\t2528\tprojected\t4499\t\t4152\t14235\t\t");
        coordSystemRows.add("2849\tNAD83(HARN) / Utah North\t2258\tprojected\t4499\t\t4152\t14331\t\t");
        coordSystemRows.add("2850\tNAD83(HARN) / Utah Central\t2257\tprojected\t4499\t\t4152\t14332\t\t");
        coordSystemRows.add("2851\tNAD83(HARN) / Utah South\t2259\tprojected\t4499\t\t4152\t14333\t\t");
        coordSystemRows.add("2852\tNAD83(HARN) / Vermont\t1414\tprojected\t4499\t\t4152\t14430\t\t");
        coordSystemRows.add("2853\tNAD83(HARN) / Virginia North\t2260\tprojected\t4499\t\t4152\t14531\t\t");
        coordSystemRows.add("2854\tNAD83(HARN) / Virginia South\t2261\tprojected\t4499\t\t4152\t14532\t\t");
        coordSystemRows.add("2855\tNAD83(HARN) / Washington North\t2273\tprojected\t4499\t\t4152\t14631\t\t");
        coordSystemRows.add("2856\tNAD83(HARN) / Washington South\t2274\tprojected\t4499\t\t4152\t14632\t\t");
        coordSystemRows.add("2857\tNAD83(HARN) / West Virginia North\t2264\tprojected\t4499\t\t4152\t14731\t\t");
        coordSystemRows.add("2858\tNAD83(HARN) / West Virginia South\t2265\tprojected\t4499\t\t4152\t14732\t\t");
        coordSystemRows.add("2859\tNAD83(HARN) / Wisconsin North\t2267\tprojected\t4499\t\t4152\t14831\t\t");
        coordSystemRows.add("2860\tNAD83(HARN) / Wisconsin Central\t2266\tprojected\t4499\t\t4152\t14832\t\t");
        coordSystemRows.add("2861\tNAD83(HARN) / Wisconsin South\t2268\tprojected\t4499\t\t4152\t14833\t\t");
        coordSystemRows.add("2862\tNAD83(HARN) / Wyoming East\t2269\tprojected\t4499\t\t4152\t14931\t\t");
        coordSystemRows.add("2863\tNAD83(HARN) / Wyoming East Central\t2270\tprojected\t4499\t\t4152\t14932\t\t");
        coordSystemRows.add("2864\tNAD83(HARN) / Wyoming West Central\t2272\tprojected\t4499\t\t4152\t14933\t\t");
        coordSystemRows.add("2865\tNAD83(HARN) / Wyoming West\t2271\tprojected\t4499\t\t4152\t14934\t\t");
        coordSystemRows.add("2866\tNAD83(HARN) / Puerto Rico and Virgin Is.\t3634\tprojected\t4499\t\t4152\t15230\t\t");
        // HARN foot rows reuse the area, coordinate system and projection of the NAD83 foot rows
        // and differ only in code, name and source (4152 against 4269). For example, 2867 and 2222
        // both carry 2167, 4495 and 15304. The code offset between the two runs is not constant,
        // because this run skips codes 2889 and 2890 and has no North Carolina row (15346).
        coordSystemRows.add("2867\tNAD83(HARN) / Arizona East (ft)\t2167\tprojected\t4495\t\t4152\t15304\t\t");
        coordSystemRows.add("2868\tNAD83(HARN) / Arizona Central (ft)\t2166\tprojected\t4495\t\t4152\t15305\t\t");
        coordSystemRows.add("2869\tNAD83(HARN) / Arizona West (ft)\t2168\tprojected\t4495\t\t4152\t15306\t\t");
        coordSystemRows.add("2870\tNAD83(HARN) / California zone 1 (ftUS)\t2175\tprojected\t4497\t\t4152\t15307\t\t");
        coordSystemRows.add("2871\tNAD83(HARN) / California zone 2 (ftUS)\t2176\tprojected\t4497\t\t4152\t15308\t\t");
        coordSystemRows.add("2872\tNAD83(HARN) / California zone 3 (ftUS)\t2177\tprojected\t4497\t\t4152\t15309\t\t");
        coordSystemRows.add("2873\tNAD83(HARN) / California zone 4 (ftUS)\t2178\tprojected\t4497\t\t4152\t15310\t\t");
        coordSystemRows.add("2874\tNAD83(HARN) / California zone 5 (ftUS)\t2182\tprojected\t4497\t\t4152\t15311\t\t");
        coordSystemRows.add("2875\tNAD83(HARN) / California zone 6 (ftUS)\t2180\tprojected\t4497\t\t4152\t15312\t\t");
        coordSystemRows.add("2876\tNAD83(HARN) / Colorado North (ftUS)\t2184\tprojected\t4497\t\t4152\t15313\t\t");
        coordSystemRows.add("2877\tNAD83(HARN) / Colorado Central (ftUS)\t2183\tprojected\t4497\t\t4152\t15314\t\t");
        coordSystemRows.add("2878\tNAD83(HARN) / Colorado South (ftUS)\t2185\tprojected\t4497\t\t4152\t15315\t\t");
        coordSystemRows.add("2879\tNAD83(HARN) / Connecticut (ftUS)\t1377\tprojected\t4497\t\t4152\t15316\t\t");
        coordSystemRows.add("2880\tNAD83(HARN) / Delaware (ftUS)\t1378\tprojected\t4497\t\t4152\t15317\t\t");
        coordSystemRows.add("2881\tNAD83(HARN) / Florida East (ftUS)\t2186\tprojected\t4497\t\t4152\t15318\t\t");
        coordSystemRows.add("2882\tNAD83(HARN) / Florida West (ftUS)\t2188\tprojected\t4497\t\t4152\t15319\t\t");
        coordSystemRows.add("2883\tNAD83(HARN) / Florida North (ftUS)\t2187\tprojected\t4497\t\t4152\t15320\t\t");
        coordSystemRows.add("2884\tNAD83(HARN) / Georgia East (ftUS)\t2189\tprojected\t4497\t\t4152\t15321\t\t");
        coordSystemRows.add("2885\tNAD83(HARN) / Georgia West (ftUS)\t2190\tprojected\t4497\t\t4152\t15322\t\t");
        coordSystemRows.add("2886\tNAD83(HARN) / Idaho East (ftUS)\t2192\tprojected\t4497\t\t4152\t15323\t\t");
        coordSystemRows.add("2887\tNAD83(HARN) / Idaho Central (ftUS)\t2191\tprojected\t4497\t\t4152\t15324\t\t");
        coordSystemRows.add("2888\tNAD83(HARN) / Idaho West (ftUS)\t2193\tprojected\t4497\t\t4152\t15325\t\t");
        coordSystemRows.add("2891\tNAD83(HARN) / Kentucky North (ftUS)\t2202\tprojected\t4497\t\t4152\t15328\t\t");
        coordSystemRows.add("2892\tNAD83(HARN) / Kentucky South (ftUS)\t2203\tprojected\t4497\t\t4152\t15329\t\t");
        coordSystemRows.add("2893\tNAD83(HARN) / Maryland (ftUS)\t1389\tprojected\t4497\t\t4152\t15330\t\t");
        coordSystemRows.add("2894\tNAD83(HARN) / Massachusetts Mainland (ftUS)\t2209\tprojected\t4497\t\t4152\t15331\t\t");
        coordSystemRows.add("2895\tNAD83(HARN) / Massachusetts Island (ftUS)\t2208\tprojected\t4497\t\t4152\t15332\t\t");
        coordSystemRows.add("2896\tNAD83(HARN) / Michigan North (ft)\t1723\tprojected\t4495\t\t4152\t15333\t\t");
        coordSystemRows.add("2897\tNAD83(HARN) / Michigan Central (ft)\t1724\tprojected\t4495\t\t4152\t15334\t\t");
        coordSystemRows.add("2898\tNAD83(HARN) / Michigan South (ft)\t1725\tprojected\t4495\t\t4152\t15335\t\t");
        coordSystemRows.add("2899\tNAD83(HARN) / Mississippi East (ftUS)\t2216\tprojected\t4497\t\t4152\t15336\t\t");
        coordSystemRows.add("2900\tNAD83(HARN) / Mississippi West (ftUS)\t2217\tprojected\t4497\t\t4152\t15337\t\t");
        coordSystemRows.add("2901\tNAD83(HARN) / Montana (ft)\t1395\tprojected\t4495\t\t4152\t15338\t\t");
        coordSystemRows.add("2902\tNAD83(HARN) / New Mexico East (ftUS)\t2228\tprojected\t4497\t\t4152\t15339\t\t");
        coordSystemRows.add("2903\tNAD83(HARN) / New Mexico Central (ftUS)\t2231\tprojected\t4497\t\t4152\t15340\t\t");
        coordSystemRows.add("2904\tNAD83(HARN) / New Mexico West (ftUS)\t2232\tprojected\t4497\t\t4152\t15341\t\t");
        coordSystemRows.add("2905\tNAD83(HARN) / New York East (ftUS)\t2234\tprojected\t4497\t\t4152\t15342\t\t");
        coordSystemRows.add("2906\tNAD83(HARN) / New York Central (ftUS)\t2233\tprojected\t4497\t\t4152\t15343\t\t");
        coordSystemRows.add("2907\tNAD83(HARN) / New York West (ftUS)\t2236\tprojected\t4497\t\t4152\t15344\t\t");
        coordSystemRows.add("2908\tNAD83(HARN) / New York Long Island (ftUS)\t2235\tprojected\t4497\t\t4152\t15345\t\t");
        coordSystemRows.add("2909\tNAD83(HARN) / North Dakota North (ft)\t2237\tprojected\t4495\t\t4152\t15347\t\t");
        coordSystemRows.add("2910\tNAD83(HARN) / North Dakota South (ft)\t2238\tprojected\t4495\t\t4152\t15348\t\t");
        coordSystemRows.add("2911\tNAD83(HARN) / Oklahoma North (ftUS)\t2241\tprojected\t4497\t\t4152\t15349\t\t");
        coordSystemRows.add("2912\tNAD83(HARN) / Oklahoma South (ftUS)\t2242\tprojected\t4497\t\t4152\t15350\t\t");
        coordSystemRows.add("2913\tNAD83(HARN) / Oregon North (ft)\t2243\tprojected\t4495\t\t4152\t15351\t\t");
        coordSystemRows.add("2914\tNAD83(HARN) / Oregon South (ft)\t2244\tprojected\t4495\t\t4152\t15352\t\t");
        coordSystemRows.add("2915\tNAD83(HARN) / Tennessee (ftUS)\t1411\tprojected\t4497\t\t4152\t15356\t\t");
        coordSystemRows.add("2916\tNAD83(HARN) / Texas North (ftUS)\t2253\tprojected\t4497\t\t4152\t15357\t\t");
        coordSystemRows.add("2917\tNAD83(HARN) / Texas North Central (ftUS)\t2254\tprojected\t4497\t\t4152\t15358\t\t");
        coordSystemRows.add("2918\tNAD83(HARN) / Texas Central (ftUS)\t2252\tprojected\t4497\t\t4152\t15359\t\t");
        coordSystemRows.add("2919\tNAD83(HARN) / Texas South Central (ftUS)\t2527\tprojected\t4497\t\t4152\t15360\t\t");
        coordSystemRows.add("2920\tNAD83(HARN) / Texas South (ftUS)\t2528\tprojected\t4497\t\t4152\t15361\t\t");
        coordSystemRows.add("2921\tNAD83(HARN) / Utah North (ft)\t2258\tprojected\t4495\t\t4152\t15362\t\t");
        coordSystemRows.add("2922\tNAD83(HARN) / Utah Central (ft)\t2257\tprojected\t4495\t\t4152\t15363\t\t");
        coordSystemRows.add("2923\tNAD83(HARN) / Utah South (ft)\t2259\tprojected\t4495\t\t4152\t15364\t\t");
        coordSystemRows.add("2924\tNAD83(HARN) / Virginia North (ftUS)\t2260\tprojected\t4497\t\t4152\t15365\t\t");
        coordSystemRows.add("2925\tNAD83(HARN) / Virginia South (ftUS)\t2261\tprojected\t4497\t\t4152\t15366\t\t");
        coordSystemRows.add("2926\tNAD83(HARN) / Washington North (ftUS)\t2273\tprojected\t4497\t\t4152\t15367\t\t");
        coordSystemRows.add("2927\tNAD83(HARN) / Washington South (ftUS)\t2274\tprojected\t4497\t\t4152\t15368\t\t");
        coordSystemRows.add("2928\tNAD83(HARN) / Wisconsin North (ftUS)\t2267\tprojected\t4497\t\t4152\t15369\t\t");
        coordSystemRows.add("2929\tNAD83(HARN) / Wisconsin Central (ftUS)\t2266\tprojected\t4497\t\t4152\t15370\t\t");
        coordSystemRows.add("2930\tNAD83(HARN) / Wisconsin South (ftUS)\t2268\tprojected\t4497\t\t4152\t15371\t\t");
        // This follows the TM NE rule noted at 2087 (13 gives 16413) but uses COORD_SYS_CODE 4499,
        // where the other TM rows use 4400.
        coordSystemRows.add("2931\tBeduaram / TM 13 NE\t2771\tprojected\t4499\t\t4213\t16413\t\t");
        coordSystemRows.add("2932\tQND95 / Qatar National Grid\t1346\tprojected\t4400\t\t4614\t19919\t\t");
        coordSystemRows.add("2933\tSegara / UTM zone 50S\t1328\tprojected\t4400\t\t4613\t16150\t\t");
        // CS63 zones A1 to A4 map to 18441 to 18444, and K2 to K4 map to 18446 to 18448. 18445 and
        // a K1 row are not present.
        coordSystemRows.add("2935\tPulkovo 1942 / CS63 zone A1\t2772\tprojected\t4530\t\t4284\t18441\t\t");
        coordSystemRows.add("2936\tPulkovo 1942 / CS63 zone A2\t2773\tprojected\t4530\t\t4284\t18442\t\t");
        coordSystemRows.add("2937\tPulkovo 1942 / CS63 zone A3\t2774\tprojected\t4530\t\t4284\t18443\t\t");
        coordSystemRows.add("2938\tPulkovo 1942 / CS63 zone A4\t2775\tprojected\t4530\t\t4284\t18444\t\t");
        coordSystemRows.add("2939\tPulkovo 1942 / CS63 zone K2\t2776\tprojected\t4530\t\t4284\t18446\t\t");
        coordSystemRows.add("2940\tPulkovo 1942 / CS63 zone K3\t2777\tprojected\t4530\t\t4284\t18447\t\t");
        coordSystemRows.add("2941\tPulkovo 1942 / CS63 zone K4\t2778\tprojected\t4530\t\t4284\t18448\t\t");
        coordSystemRows.add("2942\tPorto Santo / UTM zone 28N\t1314\tprojected\t4400\t\t4615\t16028\t\t");
        coordSystemRows.add("2943\tSelvagem Grande / UTM zone 28N\t2779\tprojected\t4400\t\t4616\t16028\t\t");
        // NAD83(CSRS) MTM zone n reuses the SCoPQ projection 17700 + n with COORD_SYS_CODE 4496.
        // 2949 shares area 1425 with 2013.
        coordSystemRows.add("2945\tNAD83(CSRS) / MTM zone 3\t2290\tprojected\t4496\t\t4617\t17703\t\t");
        coordSystemRows.add("2946\tNAD83(CSRS) / MTM zone 4\t2276\tprojected\t4496\t\t4617\t17704\t\t");
        coordSystemRows.add("2947\tNAD83(CSRS) / MTM zone 5\t2277\tprojected\t4496\t\t4617\t17705\t\t");
        coordSystemRows.add("2948\tNAD83(CSRS) / MTM zone 6\t2278\tprojected\t4496\t\t4617\t17706\t\t");
        coordSystemRows.add("2949\tNAD83(CSRS) / MTM zone 7\t1425\tprojected\t4496\t\t4617\t17707\t\t");
        coordSystemRows.add("2950\tNAD83(CSRS) / MTM zone 8\t2279\tprojected\t4496\t\t4617\t17708\t\t");
        coordSystemRows.add("2951\tNAD83(CSRS) / MTM zone 9\t2280\tprojected\t4496\t\t4617\t17709\t\t");
        coordSystemRows.add("2952\tNAD83(CSRS) / MTM zone 10\t2281\tprojected\t4496\t\t4617\t17710\t\t");
        coordSystemRows.add("2953\tNAD83(CSRS) / New Brunswick Stereographic\t1447\tprojected\t4500\t\t4617\t19946\t\t");
        coordSystemRows.add("2954\tNAD83(CSRS) / Prince Edward Isl. Stereographic (NAD83)\t1533\tprojected\t4496\t\t4617\t19960\t\t");
        coordSystemRows.add("2955\tNAD83(CSRS) / UTM zone 11N\t3528\tprojected\t4400\t\t4617\t16011\t\t");
        coordSystemRows.add("2956\tNAD83(CSRS) / UTM zone 12N\t3527\tprojected\t4400\t\t4617\t16012\t\t");
        coordSystemRows.add("2957\tNAD83(CSRS) / UTM zone 13N\t3526\tprojected\t4400\t\t4617\t16013\t\t");
        coordSystemRows.add("2958\tNAD83(CSRS) / UTM zone 17N\t3416\tprojected\t4400\t\t4617\t16017\t\t");
        coordSystemRows.add("2959\tNAD83(CSRS) / UTM zone 18N\t3417\tprojected\t4400\t\t4617\t16018\t\t");
        coordSystemRows.add("2960\tNAD83(CSRS) / UTM zone 19N\t3524\tprojected\t4400\t\t4617\t16019\t\t");
        coordSystemRows.add("2961\tNAD83(CSRS) / UTM zone 20N\t3525\tprojected\t4400\t\t4617\t16020\t\t");
        coordSystemRows.add("2962\tNAD83(CSRS) / UTM zone 21N\t2151\tprojected\t4400\t\t4617\t16021\t\t");
        // Indiana foot rows come in NAD83 and HARN pairs that share area and projection (15372,
        // 15373). They sit here by code, not beside the other state foot rows.
        coordSystemRows.add("2965\tNAD83 / Indiana East (ftUS)\t2196\tprojected\t4497\t\t4269\t15372\t\t");
        coordSystemRows.add("2966\tNAD83 / Indiana West (ftUS)\t2197\tprojected\t4497\t\t4269\t15373\t\t");
        coordSystemRows.add("2967\tNAD83(HARN) / Indiana East (ftUS)\t2196\tprojected\t4497\t\t4152\t15372\t\t");
        coordSystemRows.add("2968\tNAD83(HARN) / Indiana West (ftUS)\t2197\tprojected\t4497\t\t4152\t15373\t\t");
        coordSystemRows.add("2969\tFort Marigot / UTM zone 20N\t2828\tprojected\t4400\t\t4621\t16020\t\t");
        coordSystemRows.add("2970\tGuadeloupe 1948 / UTM zone 20N\t2829\tprojected\t4400\t\t4622\t16020\t\t");
        coordSystemRows.add("2971\tCSG67 / UTM zone 22N\t3766\tprojected\t4400\t\t4623\t16022\t\t");
        coordSystemRows.add("2972\tRGFG95 / UTM zone 22N\t3144\tprojected\t4400\t\t4624\t16022\t\t");
        coordSystemRows.add("2973\tMartinique 1938 / UTM zone 20N\t3276\tprojected\t4400\t\t4625\t16020\t\t");
        coordSystemRows.add("2975\tRGR92 / UTM zone 40S\t3911\tprojected\t4400\t\t4627\t16140\t\t");
        coordSystemRows.add("2976\tTahiti 52 / UTM zone 6S\t2811\tprojected\t4400\t\t4628\t16106\t\t");
        coordSystemRows.add("2977\tTahaa 54 / UTM zone 5S\t2812\tprojected\t4400\t\t4629\t16105\t\t");
        coordSystemRows.add("2978\tIGN72 Nuku Hiva / UTM zone 7S\t3129\tprojected\t4400\t\t4630\t16107\t\t");
        coordSystemRows.add("2980\tCombani 1950 / UTM zone 38S\t3340\tprojected\t4400\t\t4632\t16138\t\t");
        coordSystemRows.add("2981\tIGN56 Lifou / UTM zone 58S\t2814\tprojected\t4400\t\t4633\t16158\t\t");
        coordSystemRows.add("2987\tSaint Pierre et Miquelon 1950 / UTM zone 21N\t3299\tprojected\t4400\t\t4638\t16021\t\t");
        coordSystemRows.add("2988\tMOP78 / UTM zone 1S\t2815\tprojected\t4400\t\t4639\t16101\t\t");
        // All four Oregon single-zone rows share area 1406. Each projection is shared by a NAD83
        // and a HARN row: 13633 for metres, 15374 for feet.
        coordSystemRows.add("2991\tNAD83 / Oregon LCC (m)\t1406\tprojected\t4499\t\t4269\t13633\t\t");
        coordSystemRows.add("2992\tNAD83 / Oregon GIC Lambert (ft)\t1406\tprojected\t4495\t\t4269\t15374\t\t");
        coordSystemRows.add("2993\tNAD83(HARN) / Oregon LCC (m)\t1406\tprojected\t4499\t\t4152\t13633\t\t");
        coordSystemRows.add("2994\tNAD83(HARN) / Oregon GIC Lambert (ft)\t1406\tprojected\t4495\t\t4152\t15374\t\t");
        coordSystemRows.add("2995\tIGN53 Mare / UTM zone 58S\t3434\tprojected\t4400\t\t4641\t16158\t\t");
        coordSystemRows.add("2996\tST84 Ile des Pins / UTM zone 58S\t2820\tprojected\t4400\t\t4642\t16158\t\t");
        coordSystemRows.add("2997\tST71 Belep / UTM zone 58S\t2821\tprojected\t4400\t\t4643\t16158\t\t");
        coordSystemRows.add("2998\tNEA74 Noumea / UTM zone 58S\t2823\tprojected\t4400\t\t4644\t16158\t\t");
        coordSystemRows.add("2999\tGrand Comoros / UTM zone 38S\t2807\tprojected\t4400\t\t4646\t16138\t\t");
        // Three datums share projection 19905 here, each with its own area.
        coordSystemRows.add("3000\tSegara / NEIEZ\t1360\tprojected\t4499\t\t4613\t19905\t\t");
        coordSystemRows.add("3001\tBatavia / NEIEZ\t1285\tprojected\t4499\t\t4211\t19905\t\t");
        coordSystemRows.add("3002\tMakassar / NEIEZ\t1316\tprojected\t4499\t\t4257\t19905\t\t");
        coordSystemRows.add("3003\tMonte Mario / Italy zone 1\t1718\tprojected\t4499\t\t4265\t18121\t\t");
        coordSystemRows.add("3004\tMonte Mario / Italy zone 2\t1719\tprojected\t4499\t\t4265\t18122\t\t");
        // SWEREF99 zone rows 3007 to 3018 take projection = code + 14314: 3007 gives 17321, and
        // 3018 gives 17332. SWEREF99 TM (3006) takes 17333 and falls outside that rule.
        coordSystemRows.add("3006\tSWEREF99 TM\t1225\tprojected\t4500\t\t4619\t17333\t\t");
        coordSystemRows.add("3007\tSWEREF99 12 00\t2833\tprojected\t4500\t\t4619\t17321\t\t");
        coordSystemRows.add("3008\tSWEREF99 13 30\t2834\tprojected\t4500\t\t4619\t17322\t\t");
        coordSystemRows.add("3009\tSWEREF99 15 00\t2835\tprojected\t4500\t\t4619\t17323\t\t");
        coordSystemRows.add("3010\tSWEREF99 16 30\t2836\tprojected\t4500\t\t4619\t17324\t\t");
        coordSystemRows.add("3011\tSWEREF99 18 00\t2837\tprojected\t4500\t\t4619\t17325\t\t");
        coordSystemRows.add("3012\tSWEREF99 14 15\t2838\tprojected\t4500\t\t4619\t17326\t\t");
        coordSystemRows.add("3013\tSWEREF99 15 45\t2839\tprojected\t4500\t\t4619\t17327\t\t");
        coordSystemRows.add("3014\tSWEREF99 17 15\t2840\tprojected\t4500\t\t4619\t17328\t\t");
        coordSystemRows.add("3015\tSWEREF99 18 45\t2841\tprojected\t4500\t\t4619\t17329\t\t");
        coordSystemRows.add("3016\tSWEREF99 20 15\t2842\tprojected\t4500\t\t4619\t17330\t\t");
        coordSystemRows.add("3017\tSWEREF99 21 45\t2843\tprojected\t4500\t\t4619\t17331\t\t");
        coordSystemRows.add("3018\tSWEREF99 23 15\t2844\tprojected\t4500\t\t4619\t17332\t\t");
        // RT90 and RT38 rows pair up six codes apart, with equal area and projection; 3019 and
        // 3025 both carry 2845 and 17334. "2.5 gon V" takes 19929 rather than a 1733x code.
        coordSystemRows.add("3019\tRT90 7.5 gon V\t2845\tprojected\t4530\t\t4124\t17334\t\t");
        coordSystemRows.add("3020\tRT90 5 gon V\t2846\tprojected\t4530\t\t4124\t17335\t\t");
        coordSystemRows.add("3021\tRT90 2.5 gon V\t2847\tprojected\t4530\t\t4124\t19929\t\t");
        coordSystemRows.add("3022\tRT90 0 gon\t2848\tprojected\t4530\t\t4124\t17336\t\t");
        coordSystemRows.add("3023\tRT90 2.5 gon O\t2849\tprojected\t4530\t\t4124\t17337\t\t");
        coordSystemRows.add("3024\tRT90 5 gon O\t2850\tprojected\t4530\t\t4124\t17338\t\t");
        coordSystemRows.add("3025\tRT38 7.5 gon V\t2845\tprojected\t4530\t\t4308\t17334\t\t");
        coordSystemRows.add("3026\tRT38 5 gon V\t2846\tprojected\t4530\t\t4308\t17335\t\t");
        coordSystemRows.add("3027\tRT38 2.5 gon V\t2847\tprojected\t4530\t\t4308\t19929\t\t");
        coordSystemRows.add("3028\tRT38 0 gon\t2848\tprojected\t4530\t\t4308\t17336\t\t");
        coordSystemRows.add("3029\tRT38 2.5 gon O\t2849\tprojected\t4530\t\t4308\t17337\t\t");
        coordSystemRows.add("3030\tRT38 5 gon O\t2850\tprojected\t4530\t\t4308\t17338\t\t");
        coordSystemRows.add("3033\tWGS 84 / Australian Antarctic Lambert\t2880\tprojected\t4400\t\t4326\t19994\t\t");
        coordSystemRows.add("3034\tETRS89-extended / LCC Europe\t2881\tprojected\t4500\t\t4258\t19985\t\t");
        coordSystemRows.add("3036\tMoznet / UTM zone 36S\t3929\tprojected\t4400\t\t4130\t16136\t\t");
        coordSystemRows.add("3037\tMoznet / UTM zone 37S\t3931\tprojected\t4400\t\t4130\t16137\t\t");
        // In these (N-E) UTM rows, zone n gives area 2094 + n and projection 16000 + n. Zone 28
        // gives 2122 and 16028; zone 37 gives 2131 and 16037. They use 4500, while 2213's ETRS89
        // TM row uses 4400.
        coordSystemRows.add("3040\tETRS89 / UTM zone 28N (N-E)\t2122\tprojected\t4500\t\t4258\t16028\t\t");
        coordSystemRows.add("3041\tETRS89 / UTM zone 29N (N-E)\t2123\tprojected\t4500\t\t4258\t16029\t\t");
        coordSystemRows.add("3042\tETRS89 / UTM zone 30N (N-E)\t2124\tprojected\t4500\t\t4258\t16030\t\t");
        coordSystemRows.add("3043\tETRS89 / UTM zone 31N (N-E)\t2125\tprojected\t4500\t\t4258\t16031\t\t");
        coordSystemRows.add("3044\tETRS89 / UTM zone 32N (N-E)\t2126\tprojected\t4500\t\t4258\t16032\t\t");
        coordSystemRows.add("3045\tETRS89 / UTM zone 33N (N-E)\t2127\tprojected\t4500\t\t4258\t16033\t\t");
        coordSystemRows.add("3046\tETRS89 / UTM zone 34N (N-E)\t2128\tprojected\t4500\t\t4258\t16034\t\t");
        coordSystemRows.add("3047\tETRS89 / UTM zone 35N (N-E)\t2129\tprojected\t4500\t\t4258\t16035\t\t");
        coordSystemRows.add("3048\tETRS89 / UTM zone 36N (N-E)\t2130\tprojected\t4500\t\t4258\t16036\t\t");
        coordSystemRows.add("3049\tETRS89 / UTM zone 37N (N-E)\t2131\tprojected\t4500\t\t4258\t16037\t\t");
        coordSystemRows.add("3054\tHjorsey 1955 / UTM zone 26N\t2851\tprojected\t4400\t\t4658\t16026\t\t");
        coordSystemRows.add("3055\tHjorsey 1955 / UTM zone 27N\t2852\tprojected\t4400\t\t4658\t16027\t\t");
        coordSystemRows.add("3056\tHjorsey 1955 / UTM zone 28N\t2853\tprojected\t4400\t\t4658\t16028\t\t");
        coordSystemRows.add("3057\tISN93 / Lambert 1993\t1120\tprojected\t4499\t\t4659\t19989\t\t");
        coordSystemRows.add("3058\tHelle 1954 / Jan Mayen Grid\t2869\tprojected\t4531\t\t4660\t19991\t\t");
        coordSystemRows.add("3059\tLKS92 / Latvia TM\t1139\tprojected\t4530\t\t4661\t19990\t\t");
        coordSystemRows.add("3060\tIGN72 Grande Terre / UTM zone 58S\t2822\tprojected\t4400\t\t4662\t16158\t\t");
        coordSystemRows.add("3061\tPorto Santo 1995 / UTM zone 28N\t1314\tprojected\t4400\t\t4663\t16028\t\t");
        coordSystemRows.add("3062\tAzores Oriental 1995 / UTM zone 26N\t1345\tprojected\t4400\t\t4664\t16026\t\t");
        coordSystemRows.add("3063\tAzores Central 1995 / UTM zone 26N\t1301\tprojected\t4400\t\t4665\t16026\t\t");
        coordSystemRows.add("3064\tIGM95 / UTM zone 32N\t1718\tprojected\t4400\t\t4670\t16032\t\t");
        coordSystemRows.add("3065\tIGM95 / UTM zone 33N\t1719\tprojected\t4400\t\t4670\t16033\t\t");
        coordSystemRows.add("3066\tED50 / Jordan TM\t1130\tprojected\t4400\t\t4230\t19995\t\t");
        // The name contains a comma, so only the tab can serve as the separator.
        coordSystemRows.add("3067\tETRS89 / TM35FIN(E,N)\t1095\tprojected\t4400\t\t4258\t16065\t\t");
        coordSystemRows.add("3068\tDHDN / Soldner Berlin\t2898\tprojected\t4531\t\t4314\t19996\t\t");
        // NAD27 takes 14811 here, while the NAD83 and HARN rows both take 14841.
        coordSystemRows.add("3069\tNAD27 / Wisconsin Transverse Mercator\t1418\tprojected\t4499\t\t4267\t14811\t\t");
        coordSystemRows.add("3070\tNAD83 / Wisconsin Transverse Mercator\t1418\tprojected\t4499\t\t4269\t14841\t\t");
        coordSystemRows.add("3071\tNAD83(HARN) / Wisconsin Transverse Mercator\t1418\tprojected\t4499\t\t4152\t14841\t\t");
        // Codes 3073 and 3076 are absent. East and West map to 11851 and 11853, and 11852 is not
        // used here.
        coordSystemRows.add("3072\tNAD83 / Maine CS2000 East\t2960\tprojected\t4499\t\t4269\t11851\t\t");
        coordSystemRows.add("3074\tNAD83 / Maine CS2000 West\t2958\tprojected\t4499\t\t4269\t11853\t\t");
        coordSystemRows.add("3075\tNAD83(HARN) / Maine CS2000 East\t2960\tprojected\t4499\t\t4152\t11851\t\t");
        coordSystemRows.add("3077\tNAD83(HARN) / Maine CS2000 West\t2958\tprojected\t4499\t\t4152\t11853\t\t");
        coordSystemRows.add("3078\tNAD83 / Michigan Oblique Mercator\t1391\tprojected\t4499\t\t4269\t12150\t\t");
        coordSystemRows.add("3079\tNAD83(HARN) / Michigan Oblique Mercator\t1391\tprojected\t4499\t\t4152\t12150\t\t");
        // The four Texas rows share area 1412. This one uses 4495 and the others 4499. Code 3083
        // is absent, and 3082 and 3084 share 14253.
        coordSystemRows.add("3080\tNAD27 / Shackleford\t1412\tprojected\t4495\t\t4267\t14252\t\t");
        coordSystemRows.add("3081\tNAD83 / Texas State Mapping System\t1412\tprojected\t4499\t\t4269\t14251\t\t");
        coordSystemRows.add("3082\tNAD83 / Texas Centric Lambert Conformal\t1412\tprojected\t4499\t\t4269\t14253\t\t");
        coordSystemRows.add("3084\tNAD83(HARN) / Texas Centric Lambert Conformal\t1412\tprojected\t4499\t\t4152\t14253\t\t");
        // The metre and ftUS forms of one zone differ in both COORD_SYS_CODE (4499 against 4497)
        // and projection (11630 against 15375).
        coordSystemRows.add("3088\tNAD83 / Kentucky Single Zone\t1386\tprojected\t4499\t\t4269\t11630\t\t");
        coordSystemRows.add("3089\tNAD83 / Kentucky Single Zone (ftUS)\t1386\tprojected\t4497\t\t4269\t15375\t\t");
        coordSystemRows.add("3090\tNAD83(HARN) / Kentucky Single Zone\t1386\tprojected\t4499\t\t4152\t11630\t\t");
        coordSystemRows.add("3091\tNAD83(HARN) / Kentucky Single Zone (ftUS)\t1386\tprojected\t4497\t\t4152\t15375\t\t");
        // Tokyo UTM zone n gives area 2900 + n (51N gives 2951). The JGD2000 rows below give 3908
        // + n (51N gives 3959). Both share projection 16000 + n.
        coordSystemRows.add("3092\tTokyo / UTM zone 51N\t2951\tprojected\t4400\t\t4301\t16051\t\t");
        coordSystemRows.add("3093\tTokyo / UTM zone 52N\t2952\tprojected\t4400\t\t4301\t16052\t\t");
        coordSystemRows.add("3094\tTokyo / UTM zone 53N\t2953\tprojected\t4400\t\t4301\t16053\t\t");
        coordSystemRows.add("3095\tTokyo / UTM zone 54N\t2954\tprojected\t4400\t\t4301\t16054\t\t");
        coordSystemRows.add("3096\tTokyo / UTM zone 55N\t2955\tprojected\t4400\t\t4301\t16055\t\t");
        coordSystemRows.add("3097\tJGD2000 / UTM zone 51N\t3959\tprojected\t4400\t\t4612\t16051\t\t");
        coordSystemRows.add("3098\tJGD2000 / UTM zone 52N\t3960\tprojected\t4400\t\t4612\t16052\t\t");
        coordSystemRows.add("3099\tJGD2000 / UTM zone 53N\t3961\tprojected\t4400\t\t4612\t16053\t\t");
        coordSystemRows.add("3100\tJGD2000 / UTM zone 54N\t3962\tprojected\t4400\t\t4612\t16054\t\t");
        coordSystemRows.add("3101\tJGD2000 / UTM zone 55N\t3963\tprojected\t4400\t\t4612\t16055\t\t");
        coordSystemRows.add("3102\tAmerican Samoa 1962 / American Samoa Lambert\t3109\tprojected\t4497\t\t4169\t15376\t\t");
        coordSystemRows.add("3106\tGulshan 303 / Bangladesh Transverse Mercator\t1041\tprojected\t4400\t\t4682\t16490\t\t");
        coordSystemRows.add("3107\tGDA94 / SA Lambert\t2986\tprojected\t4400\t\t4283\t17359\t\t");
        coordSystemRows.add("3108\tETRS89 / Guernsey Grid\t2989\tprojected\t4400\t\t4258\t19998\t\t");
        coordSystemRows.add("3109\tETRS89 / Jersey Transverse Mercator\t2988\tprojected\t4400\t\t4258\t19999\t\t");
        // Both Vicgrid rows share area 2285 but differ in source (4202 against 4283) and
        // projection (17360 against 17361).
        coordSystemRows.add("3110\tAGD66 / Vicgrid66\t2285\tprojected\t4400\t\t4202\t17360\t\t");
        coordSystemRows.add("3111\tGDA94 / Vicgrid\t2285\tprojected\t4400\t\t4283\t17361\t\t");
        coordSystemRows.add("3112\tGDA94 / Geoscience Australia Lambert\t2575\tprojected\t4400\t\t4283\t17362\t\t");
        // This is the last record, making 999 after the header. A new record needs ten fields in
        // header order, and when the compound CRS fields are empty it ends in "\t\t" like the
        // others.
        coordSystemRows.add("3113\tGDA94 / BCSG02\t2990\tprojected\t4400\t\t4283\t17363\t\t");
    }

    /**
     * Adds tab-separated coordinate reference system records to the given list.
     */
    private static void addCrsRecords(ArrayList<String> list) {
        // Every record has exactly ten tab-separated fields, and empty fields are kept as adjacent
        // tabs. This row splits into [3114, name, 3091, "projected", 4500, "", 4686, 18055, "",
        // ""]. Field 4 is the kind: projected, geographic 2D, geographic 3D, geocentric, vertical
        // or compound. The kind decides which of fields 5 to 10 are filled. Projected rows fill 3,
        // 5, 7 and 8 and leave 6, 9 and 10 empty. Java's String.split("\t") drops trailing empty
        // strings, so this row yields 8 parts, not 10. Only split("\t", -1) returns all ten, and
        // any reader that indexes by position depends on that count. Each call appends to the
        // caller's list and never clears it, so calling it twice on one list adds every record
        // twice. A null list throws NullPointerException at the first add, before anything is
        // added.
        list.add("3114\tMAGNA-SIRGAS / Colombia Far West zone\t3091\tprojected\t4500\t\t4686\t18055\t\t");
        list.add("3115\tMAGNA-SIRGAS / Colombia West zone\t3090\tprojected\t4500\t\t4686\t18056\t\t");
        list.add("3116\tMAGNA-SIRGAS / Colombia Bogota zone\t1599\tprojected\t4500\t\t4686\t18057\t\t");
        list.add("3117\tMAGNA-SIRGAS / Colombia East Central zone\t1600\tprojected\t4500\t\t4686\t18058\t\t");
        list.add("3118\tMAGNA-SIRGAS / Colombia East zone\t1601\tprojected\t4500\t\t4686\t18059\t\t");
        // Field 5 of projected rows is not one constant value. This table uses 4400, 4410, 4495,
        // 4497, 4498, 4499, 4500, 4530, 4531 and 4532 there. Read it per row and do not assume it
        // from the kind.
        list.add("3119\tDouala 1948 / AEF west\t2555\tprojected\t4400\t\t4192\t18415\t\t");
        list.add("3120\tPulkovo 1942(58) / Poland zone I\t1515\tprojected\t4530\t\t4179\t18280\t\t");
        list.add("3121\tPRS92 / Philippines zone 1\t1698\tprojected\t4499\t\t4683\t18171\t\t");
        list.add("3122\tPRS92 / Philippines zone 2\t1699\tprojected\t4499\t\t4683\t18172\t\t");
        list.add("3123\tPRS92 / Philippines zone 3\t1700\tprojected\t4499\t\t4683\t18173\t\t");
        list.add("3124\tPRS92 / Philippines zone 4\t1701\tprojected\t4499\t\t4683\t18174\t\t");
        list.add("3125\tPRS92 / Philippines zone 5\t1702\tprojected\t4499\t\t4683\t18175\t\t");
        list.add("3126\tETRS89 / ETRS-GK19FIN\t3092\tprojected\t4500\t\t4258\t18183\t\t");
        list.add("3127\tETRS89 / ETRS-GK20FIN\t3093\tprojected\t4500\t\t4258\t18184\t\t");
        list.add("3128\tETRS89 / ETRS-GK21FIN\t3094\tprojected\t4500\t\t4258\t18185\t\t");
        list.add("3129\tETRS89 / ETRS-GK22FIN\t3095\tprojected\t4500\t\t4258\t18186\t\t");
        list.add("3130\tETRS89 / ETRS-GK23FIN\t3096\tprojected\t4500\t\t4258\t18187\t\t");
        list.add("3131\tETRS89 / ETRS-GK24FIN\t3097\tprojected\t4500\t\t4258\t18188\t\t");
        list.add("3132\tETRS89 / ETRS-GK25FIN\t3098\tprojected\t4500\t\t4258\t18189\t\t");
        list.add("3133\tETRS89 / ETRS-GK26FIN\t3099\tprojected\t4500\t\t4258\t18190\t\t");
        list.add("3134\tETRS89 / ETRS-GK27FIN\t3100\tprojected\t4500\t\t4258\t18195\t\t");
        list.add("3135\tETRS89 / ETRS-GK28FIN\t3101\tprojected\t4500\t\t4258\t18196\t\t");
        list.add("3136\tETRS89 / ETRS-GK29FIN\t3102\tprojected\t4500\t\t4258\t18197\t\t");
        list.add("3137\tETRS89 / ETRS-GK30FIN\t3103\tprojected\t4500\t\t4258\t18198\t\t");
        list.add("3138\tETRS89 / ETRS-GK31FIN\t3104\tprojected\t4500\t\t4258\t18199\t\t");
        // First-field values are not contiguous: 3138 is followed by 3141. A row's position in the
        // list cannot be derived from its code, and a lookup has to search or index by the first
        // field.
        list.add("3141\tFiji 1956 / UTM zone 60S\t3399\tprojected\t4400\t\t4721\t16160\t\t");
        list.add("3142\tFiji 1956 / UTM zone 1S\t3400\tprojected\t4400\t\t4721\t16101\t\t");
        list.add("3148\tIndian 1960 / UTM zone 48N\t1542\tprojected\t4400\t\t4131\t16048\t\t");
        list.add("3149\tIndian 1960 / UTM zone 49N\t1453\tprojected\t4400\t\t4131\t16049\t\t");
        list.add("3152\tST74\t3408\tprojected\t4531\t\t4619\t19876\t\t");
        list.add("3154\tNAD83(CSRS) / UTM zone 7N\t3409\tprojected\t4400\t\t4617\t16007\t\t");
        list.add("3155\tNAD83(CSRS) / UTM zone 8N\t3410\tprojected\t4400\t\t4617\t16008\t\t");
        list.add("3156\tNAD83(CSRS) / UTM zone 9N\t3411\tprojected\t4400\t\t4617\t16009\t\t");
        list.add("3157\tNAD83(CSRS) / UTM zone 10N\t3412\tprojected\t4400\t\t4617\t16010\t\t");
        list.add("3158\tNAD83(CSRS) / UTM zone 14N\t3413\tprojected\t4400\t\t4617\t16014\t\t");
        list.add("3159\tNAD83(CSRS) / UTM zone 15N\t3414\tprojected\t4400\t\t4617\t16015\t\t");
        list.add("3160\tNAD83(CSRS) / UTM zone 16N\t3415\tprojected\t4400\t\t4617\t16016\t\t");
        // This row and the next share field 3 (1367) and field 8 (19875) and differ only in field
        // 7 (4269 against 4617). Field 8 is therefore not unique across rows and cannot serve as a
        // key on its own.
        list.add("3161\tNAD83 / Ontario MNR Lambert\t1367\tprojected\t4400\t\t4269\t19875\t\t");
        list.add("3162\tNAD83(CSRS) / Ontario MNR Lambert\t1367\tprojected\t4400\t\t4617\t19875\t\t");
        list.add("3163\tRGNC91-93 / Lambert New Caledonia\t3430\tprojected\t4499\t\t4749\t19981\t\t");
        list.add("3164\tST87 Ouvea / UTM zone 58S\t2813\tprojected\t4400\t\t4750\t16158\t\t");
        // This row and the next have the same fields 3, 5 and 7 and differ only in field 8 (19873
        // against 19874) and the name.
        list.add("3165\tNEA74 Noumea / Noumea Lambert\t2823\tprojected\t4499\t\t4644\t19873\t\t");
        list.add("3166\tNEA74 Noumea / Noumea Lambert 2\t2823\tprojected\t4499\t\t4644\t19874\t\t");
        // The "(ch)" row and the "(m)" row below differ in field 5, 4410 against 4400, as well as
        // in field 8.
        list.add("3167\tKertau (RSO) / RSO Malaya (ch)\t1690\tprojected\t4410\t\t4751\t19871\t\t");
        list.add("3168\tKertau (RSO) / RSO Malaya (m)\t1690\tprojected\t4400\t\t4751\t19872\t\t");
        list.add("3169\tRGNC91-93 / UTM zone 57S\t3431\tprojected\t4400\t\t4749\t16157\t\t");
        list.add("3170\tRGNC91-93 / UTM zone 58S\t3432\tprojected\t4400\t\t4749\t16158\t\t");
        list.add("3171\tRGNC91-93 / UTM zone 59S\t3433\tprojected\t4400\t\t4749\t16159\t\t");
        list.add("3172\tIGN53 Mare / UTM zone 59S\t3435\tprojected\t4400\t\t4641\t16159\t\t");
        list.add("3176\tIndian 1960 / TM 106 NE\t1495\tprojected\t4400\t\t4131\t16506\t\t");
        list.add("3177\tLGD2006 / Libya TM\t1143\tprojected\t4499\t\t4754\t18319\t\t");
        list.add("3178\tGR96 / UTM zone 18N\t3449\tprojected\t4400\t\t4747\t16018\t\t");
        list.add("3179\tGR96 / UTM zone 19N\t3450\tprojected\t4400\t\t4747\t16019\t\t");
        list.add("3180\tGR96 / UTM zone 20N\t3451\tprojected\t4400\t\t4747\t16020\t\t");
        list.add("3181\tGR96 / UTM zone 21N\t3452\tprojected\t4400\t\t4747\t16021\t\t");
        list.add("3182\tGR96 / UTM zone 22N\t3453\tprojected\t4400\t\t4747\t16022\t\t");
        list.add("3183\tGR96 / UTM zone 23N\t3454\tprojected\t4400\t\t4747\t16023\t\t");
        list.add("3184\tGR96 / UTM zone 24N\t3455\tprojected\t4400\t\t4747\t16024\t\t");
        list.add("3185\tGR96 / UTM zone 25N\t3456\tprojected\t4400\t\t4747\t16025\t\t");
        list.add("3186\tGR96 / UTM zone 26N\t3457\tprojected\t4400\t\t4747\t16026\t\t");
        list.add("3187\tGR96 / UTM zone 27N\t3458\tprojected\t4400\t\t4747\t16027\t\t");
        list.add("3188\tGR96 / UTM zone 28N\t3459\tprojected\t4400\t\t4747\t16028\t\t");
        list.add("3189\tGR96 / UTM zone 29N\t3460\tprojected\t4400\t\t4747\t16029\t\t");
        list.add("3190\tLGD2006 / Libya TM zone 5\t1470\tprojected\t4499\t\t4754\t18310\t\t");
        list.add("3191\tLGD2006 / Libya TM zone 6\t1471\tprojected\t4499\t\t4754\t18311\t\t");
        list.add("3192\tLGD2006 / Libya TM zone 7\t1472\tprojected\t4499\t\t4754\t18312\t\t");
        list.add("3193\tLGD2006 / Libya TM zone 8\t1473\tprojected\t4499\t\t4754\t18313\t\t");
        list.add("3194\tLGD2006 / Libya TM zone 9\t1474\tprojected\t4499\t\t4754\t18314\t\t");
        list.add("3195\tLGD2006 / Libya TM zone 10\t1475\tprojected\t4499\t\t4754\t18315\t\t");
        list.add("3196\tLGD2006 / Libya TM zone 11\t1476\tprojected\t4499\t\t4754\t18316\t\t");
        list.add("3197\tLGD2006 / Libya TM zone 12\t1477\tprojected\t4499\t\t4754\t18317\t\t");
        list.add("3198\tLGD2006 / Libya TM zone 13\t1478\tprojected\t4499\t\t4754\t18318\t\t");
        list.add("3199\tLGD2006 / UTM zone 32N\t3949\tprojected\t4400\t\t4754\t16032\t\t");
        list.add("3200\tFD58 / Iraq zone\t1300\tprojected\t4400\t\t4132\t19906\t\t");
        list.add("3201\tLGD2006 / UTM zone 33N\t3950\tprojected\t4400\t\t4754\t16033\t\t");
        list.add("3202\tLGD2006 / UTM zone 34N\t3951\tprojected\t4400\t\t4754\t16034\t\t");
        list.add("3203\tLGD2006 / UTM zone 35N\t3941\tprojected\t4400\t\t4754\t16035\t\t");
        list.add("3204\tWGS 84 / SCAR IMW SP19-20\t2991\tprojected\t4400\t\t4326\t17204\t\t");
        list.add("3205\tWGS 84 / SCAR IMW SP21-22\t2992\tprojected\t4400\t\t4326\t17205\t\t");
        list.add("3206\tWGS 84 / SCAR IMW SP23-24\t2993\tprojected\t4400\t\t4326\t17206\t\t");
        list.add("3207\tWGS 84 / SCAR IMW SQ01-02\t2994\tprojected\t4400\t\t4326\t17207\t\t");
        list.add("3208\tWGS 84 / SCAR IMW SQ19-20\t2995\tprojected\t4400\t\t4326\t17208\t\t");
        list.add("3209\tWGS 84 / SCAR IMW SQ21-22\t2996\tprojected\t4400\t\t4326\t17209\t\t");
        list.add("3210\tWGS 84 / SCAR IMW SQ37-38\t2997\tprojected\t4400\t\t4326\t17210\t\t");
        list.add("3211\tWGS 84 / SCAR IMW SQ39-40\t2998\tprojected\t4400\t\t4326\t17211\t\t");
        list.add("3212\tWGS 84 / SCAR IMW SQ41-42\t2999\tprojected\t4400\t\t4326\t17212\t\t");
        list.add("3213\tWGS 84 / SCAR IMW SQ43-44\t3000\tprojected\t4400\t\t4326\t17213\t\t");
        list.add("3214\tWGS 84 / SCAR IMW SQ45-46\t3001\tprojected\t4400\t\t4326\t17214\t\t");
        list.add("3215\tWGS 84 / SCAR IMW SQ47-48\t3002\tprojected\t4400\t\t4326\t17215\t\t");
        list.add("3216\tWGS 84 / SCAR IMW SQ49-50\t3003\tprojected\t4400\t\t4326\t17216\t\t");
        list.add("3217\tWGS 84 / SCAR IMW SQ51-52\t3004\tprojected\t4400\t\t4326\t17217\t\t");
        list.add("3218\tWGS 84 / SCAR IMW SQ53-54\t3005\tprojected\t4400\t\t4326\t17218\t\t");
        list.add("3219\tWGS 84 / SCAR IMW SQ55-56\t3006\tprojected\t4400\t\t4326\t17219\t\t");
        list.add("3220\tWGS 84 / SCAR IMW SQ57-58\t3007\tprojected\t4400\t\t4326\t17220\t\t");
        list.add("3221\tWGS 84 / SCAR IMW SR13-14\t3008\tprojected\t4400\t\t4326\t17221\t\t");
        list.add("3222\tWGS 84 / SCAR IMW SR15-16\t3009\tprojected\t4400\t\t4326\t17222\t\t");
        list.add("3223\tWGS 84 / SCAR IMW SR17-18\t3010\tprojected\t4400\t\t4326\t17223\t\t");
        list.add("3224\tWGS 84 / SCAR IMW SR19-20\t3011\tprojected\t4400\t\t4326\t17224\t\t");
        list.add("3225\tWGS 84 / SCAR IMW SR27-28\t3012\tprojected\t4400\t\t4326\t17225\t\t");
        list.add("3226\tWGS 84 / SCAR IMW SR29-30\t3013\tprojected\t4400\t\t4326\t17226\t\t");
        list.add("3227\tWGS 84 / SCAR IMW SR31-32\t3014\tprojected\t4400\t\t4326\t17227\t\t");
        list.add("3228\tWGS 84 / SCAR IMW SR33-34\t3015\tprojected\t4400\t\t4326\t17228\t\t");
        list.add("3229\tWGS 84 / SCAR IMW SR35-36\t3016\tprojected\t4400\t\t4326\t17229\t\t");
        list.add("3230\tWGS 84 / SCAR IMW SR37-38\t3017\tprojected\t4400\t\t4326\t17230\t\t");
        list.add("3231\tWGS 84 / SCAR IMW SR39-40\t3018\tprojected\t4400\t\t4326\t17231\t\t");
        list.add("3232\tWGS 84 / SCAR IMW SR41-42\t3019\tprojected\t4400\t\t4326\t17232\t\t");
        list.add("3233\tWGS 84 / SCAR IMW SR43-44\t3020\tprojected\t4400\t\t4326\t17233\t\t");
        list.add("3234\tWGS 84 / SCAR IMW SR45-46\t3021\tprojected\t4400\t\t4326\t17234\t\t");
        list.add("3235\tWGS 84 / SCAR IMW SR47-48\t3022\tprojected\t4400\t\t4326\t17235\t\t");
        list.add("3236\tWGS 84 / SCAR IMW SR49-50\t3023\tprojected\t4400\t\t4326\t17236\t\t");
        list.add("3237\tWGS 84 / SCAR IMW SR51-52\t3024\tprojected\t4400\t\t4326\t17237\t\t");
        list.add("3238\tWGS 84 / SCAR IMW SR53-54\t3025\tprojected\t4400\t\t4326\t17238\t\t");
        list.add("3239\tWGS 84 / SCAR IMW SR55-56\t3026\tprojected\t4400\t\t4326\t17239\t\t");
        list.add("3240\tWGS 84 / SCAR IMW SR57-58\t3027\tprojected\t4400\t\t4326\t17240\t\t");
        list.add("3241\tWGS 84 / SCAR IMW SR59-60\t3028\tprojected\t4400\t\t4326\t17241\t\t");
        list.add("3242\tWGS 84 / SCAR IMW SS04-06\t3029\tprojected\t4400\t\t4326\t17242\t\t");
        list.add("3243\tWGS 84 / SCAR IMW SS07-09\t3030\tprojected\t4400\t\t4326\t17243\t\t");
        list.add("3244\tWGS 84 / SCAR IMW SS10-12\t3031\tprojected\t4400\t\t4326\t17244\t\t");
        list.add("3245\tWGS 84 / SCAR IMW SS13-15\t3032\tprojected\t4400\t\t4326\t17245\t\t");
        list.add("3246\tWGS 84 / SCAR IMW SS16-18\t3033\tprojected\t4400\t\t4326\t17246\t\t");
        list.add("3247\tWGS 84 / SCAR IMW SS19-21\t3034\tprojected\t4400\t\t4326\t17247\t\t");
        list.add("3248\tWGS 84 / SCAR IMW SS25-27\t3035\tprojected\t4400\t\t4326\t17248\t\t");
        list.add("3249\tWGS 84 / SCAR IMW SS28-30\t3036\tprojected\t4400\t\t4326\t17249\t\t");
        list.add("3250\tWGS 84 / SCAR IMW SS31-33\t3037\tprojected\t4400\t\t4326\t17250\t\t");
        list.add("3251\tWGS 84 / SCAR IMW SS34-36\t3038\tprojected\t4400\t\t4326\t17251\t\t");
        list.add("3252\tWGS 84 / SCAR IMW SS37-39\t3039\tprojected\t4400\t\t4326\t17252\t\t");
        list.add("3253\tWGS 84 / SCAR IMW SS40-42\t3040\tprojected\t4400\t\t4326\t17253\t\t");
        list.add("3254\tWGS 84 / SCAR IMW SS43-45\t3041\tprojected\t4400\t\t4326\t17254\t\t");
        list.add("3255\tWGS 84 / SCAR IMW SS46-48\t3042\tprojected\t4400\t\t4326\t17255\t\t");
        list.add("3256\tWGS 84 / SCAR IMW SS49-51\t3043\tprojected\t4400\t\t4326\t17256\t\t");
        list.add("3257\tWGS 84 / SCAR IMW SS52-54\t3044\tprojected\t4400\t\t4326\t17257\t\t");
        list.add("3258\tWGS 84 / SCAR IMW SS55-57\t3045\tprojected\t4400\t\t4326\t17258\t\t");
        list.add("3259\tWGS 84 / SCAR IMW SS58-60\t3046\tprojected\t4400\t\t4326\t17259\t\t");
        list.add("3260\tWGS 84 / SCAR IMW ST01-04\t3047\tprojected\t4400\t\t4326\t17260\t\t");
        list.add("3261\tWGS 84 / SCAR IMW ST05-08\t3048\tprojected\t4400\t\t4326\t17261\t\t");
        list.add("3262\tWGS 84 / SCAR IMW ST09-12\t3049\tprojected\t4400\t\t4326\t17262\t\t");
        list.add("3263\tWGS 84 / SCAR IMW ST13-16\t3050\tprojected\t4400\t\t4326\t17263\t\t");
        list.add("3264\tWGS 84 / SCAR IMW ST17-20\t3051\tprojected\t4400\t\t4326\t17264\t\t");
        list.add("3265\tWGS 84 / SCAR IMW ST21-24\t3052\tprojected\t4400\t\t4326\t17265\t\t");
        list.add("3266\tWGS 84 / SCAR IMW ST25-28\t3053\tprojected\t4400\t\t4326\t17266\t\t");
        list.add("3267\tWGS 84 / SCAR IMW ST29-32\t3054\tprojected\t4400\t\t4326\t17267\t\t");
        list.add("3268\tWGS 84 / SCAR IMW ST33-36\t3055\tprojected\t4400\t\t4326\t17268\t\t");
        list.add("3269\tWGS 84 / SCAR IMW ST37-40\t3056\tprojected\t4400\t\t4326\t17269\t\t");
        list.add("3270\tWGS 84 / SCAR IMW ST41-44\t3057\tprojected\t4400\t\t4326\t17270\t\t");
        list.add("3271\tWGS 84 / SCAR IMW ST45-48\t3058\tprojected\t4400\t\t4326\t17271\t\t");
        list.add("3272\tWGS 84 / SCAR IMW ST49-52\t3059\tprojected\t4400\t\t4326\t17272\t\t");
        list.add("3273\tWGS 84 / SCAR IMW ST53-56\t3060\tprojected\t4400\t\t4326\t17273\t\t");
        list.add("3274\tWGS 84 / SCAR IMW ST57-60\t3061\tprojected\t4400\t\t4326\t17274\t\t");
        // The first field jumps from 3274 to 3294, another gap in the code sequence.
        list.add("3294\tWGS 84 / USGS Transantarctic Mountains\t3081\tprojected\t4400\t\t4326\t17294\t\t");
        list.add("3296\tRGPF / UTM zone 5S\t3120\tprojected\t4400\t\t4687\t16105\t\t");
        list.add("3297\tRGPF / UTM zone 6S\t3121\tprojected\t4400\t\t4687\t16106\t\t");
        list.add("3298\tRGPF / UTM zone 7S\t3122\tprojected\t4400\t\t4687\t16107\t\t");
        list.add("3299\tRGPF / UTM zone 8S\t3123\tprojected\t4400\t\t4687\t16108\t\t");
        // This row and the next share field 8 (19938) but differ in fields 3 and 7 (3246/4133
        // against 1090/4180). Matching on field 8 alone would treat two distinct systems as one.
        list.add("3300\tEstonian Coordinate System of 1992\t3246\tprojected\t4530\t\t4133\t19938\t\t");
        list.add("3301\tEstonian Coordinate System of 1997\t1090\tprojected\t4530\t\t4180\t19938\t\t");
        list.add("3302\tIGN63 Hiva Oa / UTM zone 7S\t3130\tprojected\t4400\t\t4689\t16107\t\t");
        list.add("3303\tFatu Iva 72 / UTM zone 7S\t3133\tprojected\t4400\t\t4688\t16107\t\t");
        list.add("3304\tTahiti 79 / UTM zone 6S\t3124\tprojected\t4400\t\t4690\t16106\t\t");
        list.add("3305\tMoorea 87 / UTM zone 6S\t3125\tprojected\t4400\t\t4691\t16106\t\t");
        list.add("3306\tMaupiti 83 / UTM zone 5S\t3126\tprojected\t4400\t\t4692\t16105\t\t");
        list.add("3307\tNakhl-e Ghanem / UTM zone 39N\t2362\tprojected\t4400\t\t4693\t16039\t\t");
        list.add("3308\tGDA94 / NSW Lambert\t3139\tprojected\t4400\t\t4283\t17364\t\t");
        list.add("3312\tCSG67 / UTM zone 21N\t3765\tprojected\t4400\t\t4623\t16021\t\t");
        list.add("3313\tRGFG95 / UTM zone 21N\t3145\tprojected\t4400\t\t4624\t16021\t\t");
        list.add("3316\tKasai 1953 / Congo TM zone 22\t3163\tprojected\t4400\t\t4696\t17422\t\t");
        list.add("3317\tKasai 1953 / Congo TM zone 24\t3164\tprojected\t4400\t\t4696\t17424\t\t");
        list.add("3318\tIGC 1962 / Congo TM zone 12\t3150\tprojected\t4400\t\t4697\t17412\t\t");
        list.add("3319\tIGC 1962 / Congo TM zone 14\t3151\tprojected\t4400\t\t4697\t17414\t\t");
        list.add("3320\tIGC 1962 / Congo TM zone 16\t3160\tprojected\t4400\t\t4697\t17416\t\t");
        list.add("3321\tIGC 1962 / Congo TM zone 18\t3161\tprojected\t4400\t\t4697\t17418\t\t");
        list.add("3322\tIGC 1962 / Congo TM zone 20\t3162\tprojected\t4400\t\t4697\t17420\t\t");
        list.add("3323\tIGC 1962 / Congo TM zone 22\t3163\tprojected\t4400\t\t4697\t17422\t\t");
        list.add("3324\tIGC 1962 / Congo TM zone 24\t3164\tprojected\t4400\t\t4697\t17424\t\t");
        list.add("3325\tIGC 1962 / Congo TM zone 26\t3165\tprojected\t4400\t\t4697\t17426\t\t");
        list.add("3326\tIGC 1962 / Congo TM zone 28\t3166\tprojected\t4400\t\t4697\t17428\t\t");
        list.add("3327\tIGC 1962 / Congo TM zone 30\t3167\tprojected\t4400\t\t4697\t17430\t\t");
        list.add("3328\tPulkovo 1942(58) / GUGiK-80\t3293\tprojected\t4530\t\t4179\t18286\t\t");
        list.add("3329\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 5\t3580\tprojected\t4530\t\t4179\t16265\t\t");
        list.add("3330\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 6\t3581\tprojected\t4530\t\t4179\t16266\t\t");
        list.add("3331\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 7\t3583\tprojected\t4530\t\t4179\t16267\t\t");
        list.add("3332\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 8\t3585\tprojected\t4530\t\t4179\t16268\t\t");
        list.add("3333\tPulkovo 1942(58) / Gauss-Kruger zone 3\t1792\tprojected\t4530\t\t4179\t16203\t\t");
        list.add("3334\tPulkovo 1942(58) / Gauss-Kruger zone 4\t3577\tprojected\t4530\t\t4179\t16204\t\t");
        list.add("3335\tPulkovo 1942(58) / Gauss-Kruger zone 5\t3579\tprojected\t4530\t\t4179\t16205\t\t");
        list.add("3336\tIGN 1962 Kerguelen / UTM zone 42S\t2816\tprojected\t4400\t\t4698\t16142\t\t");
        list.add("3337\tLe Pouce 1934 / Mauritius Grid\t3209\tprojected\t4400\t\t4699\t19899\t\t");
        list.add("3339\tIGCB 1955 / Congo TM zone 12\t3150\tprojected\t4400\t\t4701\t17412\t\t");
        list.add("3340\tIGCB 1955 / Congo TM zone 14\t3151\tprojected\t4400\t\t4701\t17414\t\t");
        list.add("3341\tIGCB 1955 / Congo TM zone 16\t4012\tprojected\t4400\t\t4701\t17416\t\t");
        list.add("3342\tIGCB 1955 / UTM zone 33S\t3171\tprojected\t4400\t\t4701\t16133\t\t");
        list.add("3343\tMauritania 1999 / UTM zone 28N\t3938\tprojected\t4400\t\t4702\t16028\t\t");
        list.add("3344\tMauritania 1999 / UTM zone 29N\t2970\tprojected\t4400\t\t4702\t16029\t\t");
        list.add("3345\tMauritania 1999 / UTM zone 30N\t2969\tprojected\t4400\t\t4702\t16030\t\t");
        list.add("3346\tLKS94 / Lithuania TM\t1145\tprojected\t4530\t\t4669\t19934\t\t");
        list.add("3347\tNAD83 / Statistics Canada Lambert\t1061\tprojected\t4400\t\t4269\t19897\t\t");
        list.add("3348\tNAD83(CSRS) / Statistics Canada Lambert\t1061\tprojected\t4400\t\t4617\t19897\t\t");
        list.add("3350\tPulkovo 1942 / CS63 zone C0\t3173\tprojected\t4530\t\t4284\t18450\t\t");
        list.add("3351\tPulkovo 1942 / CS63 zone C1\t3174\tprojected\t4530\t\t4284\t18451\t\t");
        list.add("3352\tPulkovo 1942 / CS63 zone C2\t3175\tprojected\t4530\t\t4284\t18452\t\t");
        list.add("3353\tMhast (onshore) / UTM zone 32S\t3179\tprojected\t4400\t\t4704\t16132\t\t");
        list.add("3354\tMhast (offshore) / UTM zone 32S\t3180\tprojected\t4400\t\t4705\t16132\t\t");
        list.add("3355\tEgypt Gulf of Suez S-650 TL / Red Belt\t2341\tprojected\t4400\t\t4706\t18072\t\t");
        list.add("3358\tNAD83(HARN) / North Carolina\t1402\tprojected\t4499\t\t4152\t13230\t\t");
        list.add("3360\tNAD83(HARN) / South Carolina\t1409\tprojected\t4499\t\t4152\t13930\t\t");
        // Names ending "(ft)" carry 4495 in field 5, while the metric row above carries 4499.
        // Field 8 also differs, 15355 against 13930.
        list.add("3361\tNAD83(HARN) / South Carolina (ft)\t1409\tprojected\t4495\t\t4152\t15355\t\t");
        list.add("3362\tNAD83(HARN) / Pennsylvania North\t2245\tprojected\t4499\t\t4152\t13731\t\t");
        // Names ending "(ftUS)" carry 4497 in field 5. Read the unit from field 5 rather than the
        // name suffix, because the suffix is free text.
        list.add("3363\tNAD83(HARN) / Pennsylvania North (ftUS)\t2245\tprojected\t4497\t\t4152\t15353\t\t");
        list.add("3364\tNAD83(HARN) / Pennsylvania South\t2246\tprojected\t4499\t\t4152\t13732\t\t");
        list.add("3365\tNAD83(HARN) / Pennsylvania South (ftUS)\t2246\tprojected\t4497\t\t4152\t15354\t\t");
        list.add("3367\tIGN Astro 1960 / UTM zone 28N\t2971\tprojected\t4400\t\t4700\t16028\t\t");
        list.add("3368\tIGN Astro 1960 / UTM zone 29N\t2970\tprojected\t4400\t\t4700\t16029\t\t");
        list.add("3369\tIGN Astro 1960 / UTM zone 30N\t2969\tprojected\t4400\t\t4700\t16030\t\t");
        // 3372 appears here in field 3, and below it is also the first field of the NAD83 UTM zone
        // 59N row, whose own field 3 is 3372 as well. The same number takes unrelated roles in
        // different columns, so a value must be resolved by its column and never by matching it
        // anywhere in the line.
        list.add("3370\tNAD27 / UTM zone 59N\t3372\tprojected\t4400\t\t4267\t16059\t\t");
        list.add("3371\tNAD27 / UTM zone 60N\t3373\tprojected\t4400\t\t4267\t16060\t\t");
        // Against the NAD27 row two lines up, this row keeps fields 3 (3372) and 8 (16059) and
        // changes only field 7 (4267 against 4269).
        list.add("3372\tNAD83 / UTM zone 59N\t3372\tprojected\t4400\t\t4269\t16059\t\t");
        list.add("3373\tNAD83 / UTM zone 60N\t3373\tprojected\t4400\t\t4269\t16060\t\t");
        list.add("3374\tFD54 / UTM zone 29N\t3248\tprojected\t4400\t\t4741\t16029\t\t");
        list.add("3375\tGDM2000 / Peninsula RSO\t3955\tprojected\t4400\t\t4742\t19895\t\t");
        list.add("3376\tGDM2000 / East Malaysia BRSO\t3977\tprojected\t4400\t\t4742\t19894\t\t");
        list.add("3377\tGDM2000 / Johor Grid\t3376\tprojected\t4400\t\t4742\t19893\t\t");
        list.add("3378\tGDM2000 / Sembilan and Melaka Grid\t3377\tprojected\t4400\t\t4742\t19892\t\t");
        list.add("3379\tGDM2000 / Pahang Grid\t3378\tprojected\t4400\t\t4742\t19891\t\t");
        list.add("3380\tGDM2000 / Selangor Grid\t3379\tprojected\t4400\t\t4742\t19890\t\t");
        list.add("3381\tGDM2000 / Terengganu Grid\t3380\tprojected\t4400\t\t4742\t19889\t\t");
        list.add("3382\tGDM2000 / Pinang Grid\t3381\tprojected\t4400\t\t4742\t19888\t\t");
        list.add("3383\tGDM2000 / Kedah and Perlis Grid\t3382\tprojected\t4400\t\t4742\t19887\t\t");
        list.add("3384\tGDM2000 / Perak Grid\t3383\tprojected\t4400\t\t4742\t19886\t\t");
        list.add("3385\tGDM2000 / Kelantan Grid\t3384\tprojected\t4400\t\t4742\t19885\t\t");
        list.add("3386\tKKJ / Finland zone 0\t3092\tprojected\t4530\t\t4123\t18180\t\t");
        list.add("3387\tKKJ / Finland zone 5\t3385\tprojected\t4530\t\t4123\t18205\t\t");
        list.add("3389\tPulkovo 1942 / 3-degree Gauss-Kruger zone 60\t2706\tprojected\t4530\t\t4284\t16099\t\t");
        list.add("3390\tPulkovo 1995 / 3-degree Gauss-Kruger zone 60\t2706\tprojected\t4530\t\t4200\t16099\t\t");
        list.add("3391\tKarbala 1979 / UTM zone 37N\t3387\tprojected\t4400\t\t4743\t16037\t\t");
        list.add("3392\tKarbala 1979 / UTM zone 38N\t3388\tprojected\t4400\t\t4743\t16038\t\t");
        list.add("3393\tKarbala 1979 / UTM zone 39N\t3389\tprojected\t4400\t\t4743\t16039\t\t");
        list.add("3394\tNahrwan 1934 / Iraq zone\t4238\tprojected\t4400\t\t4744\t19906\t\t");
        list.add("3395\tWGS 84 / World Mercator\t3391\tprojected\t4400\t\t4326\t19883\t\t");
        list.add("3396\tPD/83 / 3-degree Gauss-Kruger zone 3\t3392\tprojected\t4530\t\t4746\t16263\t\t");
        list.add("3397\tPD/83 / 3-degree Gauss-Kruger zone 4\t3393\tprojected\t4530\t\t4746\t16264\t\t");
        list.add("3398\tRD/83 / 3-degree Gauss-Kruger zone 4\t3395\tprojected\t4530\t\t4745\t16264\t\t");
        list.add("3399\tRD/83 / 3-degree Gauss-Kruger zone 5\t3394\tprojected\t4530\t\t4745\t16265\t\t");
        list.add("3400\tNAD83 / Alberta 10-TM (Forest)\t2376\tprojected\t4400\t\t4269\t19881\t\t");
        list.add("3401\tNAD83 / Alberta 10-TM (Resource)\t2376\tprojected\t4400\t\t4269\t19882\t\t");
        list.add("3402\tNAD83(CSRS) / Alberta 10-TM (Forest)\t2376\tprojected\t4400\t\t4617\t19881\t\t");
        list.add("3403\tNAD83(CSRS) / Alberta 10-TM (Resource)\t2376\tprojected\t4400\t\t4617\t19882\t\t");
        list.add("3404\tNAD83(HARN) / North Carolina (ftUS)\t1402\tprojected\t4497\t\t4152\t15346\t\t");
        list.add("3405\tVN-2000 / UTM zone 48N\t1452\tprojected\t4400\t\t4756\t16048\t\t");
        list.add("3406\tVN-2000 / UTM zone 49N\t1453\tprojected\t4400\t\t4756\t16049\t\t");
        list.add("3414\tSVY21 / Singapore TM\t1210\tprojected\t4500\t\t4757\t19864\t\t");
        list.add("3415\tWGS 72BE / South China Sea Lambert\t3470\tprojected\t4400\t\t4324\t19863\t\t");
        list.add("3416\tETRS89 / Austria Lambert\t1037\tprojected\t4530\t\t4258\t19947\t\t");
        list.add("3417\tNAD83 / Iowa North (ftUS)\t2198\tprojected\t4497\t\t4269\t15377\t\t");
        list.add("3418\tNAD83 / Iowa South (ftUS)\t2199\tprojected\t4497\t\t4269\t15378\t\t");
        list.add("3419\tNAD83 / Kansas North (ftUS)\t2200\tprojected\t4497\t\t4269\t15379\t\t");
        list.add("3420\tNAD83 / Kansas South (ftUS)\t2201\tprojected\t4497\t\t4269\t15380\t\t");
        list.add("3421\tNAD83 / Nevada East (ftUS)\t2224\tprojected\t4497\t\t4269\t15381\t\t");
        list.add("3422\tNAD83 / Nevada Central (ftUS)\t2223\tprojected\t4497\t\t4269\t15382\t\t");
        list.add("3423\tNAD83 / Nevada West (ftUS)\t2225\tprojected\t4497\t\t4269\t15383\t\t");
        list.add("3424\tNAD83 / New Jersey (ftUS)\t1399\tprojected\t4497\t\t4269\t15384\t\t");
        list.add("3425\tNAD83(HARN) / Iowa North (ftUS)\t2198\tprojected\t4497\t\t4152\t15377\t\t");
        list.add("3426\tNAD83(HARN) / Iowa South (ftUS)\t2199\tprojected\t4497\t\t4152\t15378\t\t");
        list.add("3427\tNAD83(HARN) / Kansas North (ftUS)\t2200\tprojected\t4497\t\t4152\t15379\t\t");
        list.add("3428\tNAD83(HARN) / Kansas South (ftUS)\t2201\tprojected\t4497\t\t4152\t15380\t\t");
        list.add("3429\tNAD83(HARN) / Nevada East (ftUS)\t2224\tprojected\t4497\t\t4152\t15381\t\t");
        list.add("3430\tNAD83(HARN) / Nevada Central (ftUS)\t2223\tprojected\t4497\t\t4152\t15382\t\t");
        list.add("3431\tNAD83(HARN) / Nevada West (ftUS)\t2225\tprojected\t4497\t\t4152\t15383\t\t");
        list.add("3432\tNAD83(HARN) / New Jersey (ftUS)\t1399\tprojected\t4497\t\t4152\t15384\t\t");
        list.add("3433\tNAD83 / Arkansas North (ftUS)\t2169\tprojected\t4497\t\t4269\t15385\t\t");
        list.add("3434\tNAD83 / Arkansas South (ftUS)\t2170\tprojected\t4497\t\t4269\t15386\t\t");
        list.add("3435\tNAD83 / Illinois East (ftUS)\t2194\tprojected\t4497\t\t4269\t15387\t\t");
        list.add("3436\tNAD83 / Illinois West (ftUS)\t2195\tprojected\t4497\t\t4269\t15388\t\t");
        list.add("3437\tNAD83 / New Hampshire (ftUS)\t1398\tprojected\t4497\t\t4269\t15389\t\t");
        list.add("3438\tNAD83 / Rhode Island (ftUS)\t1408\tprojected\t4497\t\t4269\t15390\t\t");
        list.add("3439\tPSD93 / UTM zone 39N\t1544\tprojected\t4400\t\t4134\t16039\t\t");
        list.add("3440\tPSD93 / UTM zone 40N\t1545\tprojected\t4400\t\t4134\t16040\t\t");
        list.add("3441\tNAD83(HARN) / Arkansas North (ftUS)\t2169\tprojected\t4497\t\t4152\t15385\t\t");
        list.add("3442\tNAD83(HARN) / Arkansas South (ftUS)\t2170\tprojected\t4497\t\t4152\t15386\t\t");
        list.add("3443\tNAD83(HARN) / Illinois East (ftUS)\t2194\tprojected\t4497\t\t4152\t15387\t\t");
        list.add("3444\tNAD83(HARN) / Illinois West (ftUS)\t2195\tprojected\t4497\t\t4152\t15388\t\t");
        list.add("3445\tNAD83(HARN) / New Hampshire (ftUS)\t1398\tprojected\t4497\t\t4152\t15389\t\t");
        list.add("3446\tNAD83(HARN) / Rhode Island (ftUS)\t1408\tprojected\t4497\t\t4152\t15390\t\t");
        list.add("3447\tETRS89 / Belgian Lambert 2005\t1347\tprojected\t4499\t\t4258\t19862\t\t");
        list.add("3448\tJAD2001 / Jamaica Metric Grid\t3342\tprojected\t4400\t\t4758\t19860\t\t");
        list.add("3449\tJAD2001 / UTM zone 17N\t3478\tprojected\t4400\t\t4758\t16017\t\t");
        list.add("3450\tJAD2001 / UTM zone 18N\t3479\tprojected\t4400\t\t4758\t16018\t\t");
        list.add("3451\tNAD83 / Louisiana North (ftUS)\t2204\tprojected\t4497\t\t4269\t15391\t\t");
        list.add("3452\tNAD83 / Louisiana South (ftUS)\t2529\tprojected\t4497\t\t4269\t15392\t\t");
        list.add("3453\tNAD83 / Louisiana Offshore (ftUS)\t1387\tprojected\t4497\t\t4269\t15393\t\t");
        list.add("3455\tNAD83 / South Dakota South (ftUS)\t2250\tprojected\t4497\t\t4269\t15395\t\t");
        list.add("3456\tNAD83(HARN) / Louisiana North (ftUS)\t2204\tprojected\t4497\t\t4152\t15391\t\t");
        list.add("3457\tNAD83(HARN) / Louisiana South (ftUS)\t2529\tprojected\t4497\t\t4152\t15392\t\t");
        list.add("3458\tNAD83(HARN) / South Dakota North (ftUS)\t2249\tprojected\t4497\t\t4152\t15394\t\t");
        list.add("3459\tNAD83(HARN) / South Dakota South (ftUS)\t2250\tprojected\t4497\t\t4152\t15395\t\t");
        list.add("3460\tFiji 1986 / Fiji Map Grid\t1094\tprojected\t4400\t\t4720\t19859\t\t");
        list.add("3461\tDabola 1981 / UTM zone 28N\t1468\tprojected\t4400\t\t4155\t16028\t\t");
        list.add("3462\tDabola 1981 / UTM zone 29N\t1469\tprojected\t4400\t\t4155\t16029\t\t");
        list.add("3463\tNAD83 / Maine CS2000 Central\t2959\tprojected\t4499\t\t4269\t11854\t\t");
        list.add("3464\tNAD83(HARN) / Maine CS2000 Central\t2959\tprojected\t4499\t\t4152\t11854\t\t");
        list.add("3465\tNAD83(NSRS2007) / Alabama East\t2154\tprojected\t4499\t\t4759\t10131\t\t");
        list.add("3466\tNAD83(NSRS2007) / Alabama West\t2155\tprojected\t4499\t\t4759\t10132\t\t");
        list.add("3468\tNAD83(NSRS2007) / Alaska zone 1\t2156\tprojected\t4499\t\t4759\t15031\t\t");
        list.add("3469\tNAD83(NSRS2007) / Alaska zone 2\t2158\tprojected\t4499\t\t4759\t15032\t\t");
        list.add("3470\tNAD83(NSRS2007) / Alaska zone 3\t2159\tprojected\t4499\t\t4759\t15033\t\t");
        list.add("3471\tNAD83(NSRS2007) / Alaska zone 4\t2160\tprojected\t4499\t\t4759\t15034\t\t");
        list.add("3472\tNAD83(NSRS2007) / Alaska zone 5\t2161\tprojected\t4499\t\t4759\t15035\t\t");
        list.add("3473\tNAD83(NSRS2007) / Alaska zone 6\t2162\tprojected\t4499\t\t4759\t15036\t\t");
        list.add("3474\tNAD83(NSRS2007) / Alaska zone 7\t2163\tprojected\t4499\t\t4759\t15037\t\t");
        list.add("3475\tNAD83(NSRS2007) / Alaska zone 8\t2164\tprojected\t4499\t\t4759\t15038\t\t");
        list.add("3476\tNAD83(NSRS2007) / Alaska zone 9\t2165\tprojected\t4499\t\t4759\t15039\t\t");
        list.add("3477\tNAD83(NSRS2007) / Alaska zone 10\t2157\tprojected\t4499\t\t4759\t15040\t\t");
        list.add("3478\tNAD83(NSRS2007) / Arizona Central\t2166\tprojected\t4499\t\t4759\t10232\t\t");
        // The metric row above and this "(ft)" row form a unit pair: field 5 is 4499 against 4495,
        // and field 8 is 10232 against 15305. Fields 3 and 7 stay the same.
        list.add("3479\tNAD83(NSRS2007) / Arizona Central (ft)\t2166\tprojected\t4495\t\t4759\t15305\t\t");
        list.add("3480\tNAD83(NSRS2007) / Arizona East\t2167\tprojected\t4499\t\t4759\t10231\t\t");
        list.add("3481\tNAD83(NSRS2007) / Arizona East (ft)\t2167\tprojected\t4495\t\t4759\t15304\t\t");
        list.add("3482\tNAD83(NSRS2007) / Arizona West\t2168\tprojected\t4499\t\t4759\t10233\t\t");
        list.add("3483\tNAD83(NSRS2007) / Arizona West (ft)\t2168\tprojected\t4495\t\t4759\t15306\t\t");
        list.add("3484\tNAD83(NSRS2007) / Arkansas North\t2169\tprojected\t4499\t\t4759\t10331\t\t");
        list.add("3485\tNAD83(NSRS2007) / Arkansas North (ftUS)\t2169\tprojected\t4497\t\t4759\t15385\t\t");
        list.add("3486\tNAD83(NSRS2007) / Arkansas South\t2170\tprojected\t4499\t\t4759\t10332\t\t");
        list.add("3487\tNAD83(NSRS2007) / Arkansas South (ftUS)\t2170\tprojected\t4497\t\t4759\t15386\t\t");
        list.add("3489\tNAD83(NSRS2007) / California zone 1\t2175\tprojected\t4499\t\t4759\t10431\t\t");
        list.add("3490\tNAD83(NSRS2007) / California zone 1 (ftUS)\t2175\tprojected\t4497\t\t4759\t15307\t\t");
        list.add("3491\tNAD83(NSRS2007) / California zone 2\t2176\tprojected\t4499\t\t4759\t10432\t\t");
        list.add("3492\tNAD83(NSRS2007) / California zone 2 (ftUS)\t2176\tprojected\t4497\t\t4759\t15308\t\t");
        list.add("3493\tNAD83(NSRS2007) / California zone 3\t2177\tprojected\t4499\t\t4759\t10433\t\t");
        list.add("3494\tNAD83(NSRS2007) / California zone 3 (ftUS)\t2177\tprojected\t4497\t\t4759\t15309\t\t");
        list.add("3495\tNAD83(NSRS2007) / California zone 4\t2178\tprojected\t4499\t\t4759\t10434\t\t");
        list.add("3496\tNAD83(NSRS2007) / California zone 4 (ftUS)\t2178\tprojected\t4497\t\t4759\t15310\t\t");
        list.add("3497\tNAD83(NSRS2007) / California zone 5\t2182\tprojected\t4499\t\t4759\t10435\t\t");
        list.add("3498\tNAD83(NSRS2007) / California zone 5 (ftUS)\t2182\tprojected\t4497\t\t4759\t15311\t\t");
        list.add("3499\tNAD83(NSRS2007) / California zone 6\t2180\tprojected\t4499\t\t4759\t10436\t\t");
        list.add("3500\tNAD83(NSRS2007) / California zone 6 (ftUS)\t2180\tprojected\t4497\t\t4759\t15312\t\t");
        list.add("3501\tNAD83(NSRS2007) / Colorado Central\t2183\tprojected\t4499\t\t4759\t10532\t\t");
        list.add("3502\tNAD83(NSRS2007) / Colorado Central (ftUS)\t2183\tprojected\t4497\t\t4759\t15314\t\t");
        list.add("3503\tNAD83(NSRS2007) / Colorado North\t2184\tprojected\t4499\t\t4759\t10531\t\t");
        list.add("3504\tNAD83(NSRS2007) / Colorado North (ftUS)\t2184\tprojected\t4497\t\t4759\t15313\t\t");
        list.add("3505\tNAD83(NSRS2007) / Colorado South\t2185\tprojected\t4499\t\t4759\t10533\t\t");
        list.add("3506\tNAD83(NSRS2007) / Colorado South (ftUS)\t2185\tprojected\t4497\t\t4759\t15315\t\t");
        list.add("3507\tNAD83(NSRS2007) / Connecticut\t1377\tprojected\t4499\t\t4759\t10630\t\t");
        list.add("3508\tNAD83(NSRS2007) / Connecticut (ftUS)\t1377\tprojected\t4497\t\t4759\t15316\t\t");
        list.add("3509\tNAD83(NSRS2007) / Delaware\t1378\tprojected\t4499\t\t4759\t10730\t\t");
        list.add("3510\tNAD83(NSRS2007) / Delaware (ftUS)\t1378\tprojected\t4497\t\t4759\t15317\t\t");
        list.add("3511\tNAD83(NSRS2007) / Florida East\t2186\tprojected\t4499\t\t4759\t10931\t\t");
        list.add("3512\tNAD83(NSRS2007) / Florida East (ftUS)\t2186\tprojected\t4497\t\t4759\t15318\t\t");
        list.add("3514\tNAD83(NSRS2007) / Florida North\t2187\tprojected\t4499\t\t4759\t10933\t\t");
        list.add("3515\tNAD83(NSRS2007) / Florida North (ftUS)\t2187\tprojected\t4497\t\t4759\t15320\t\t");
        list.add("3516\tNAD83(NSRS2007) / Florida West\t2188\tprojected\t4499\t\t4759\t10932\t\t");
        list.add("3517\tNAD83(NSRS2007) / Florida West (ftUS)\t2188\tprojected\t4497\t\t4759\t15319\t\t");
        list.add("3518\tNAD83(NSRS2007) / Georgia East\t2189\tprojected\t4499\t\t4759\t11031\t\t");
        list.add("3519\tNAD83(NSRS2007) / Georgia East (ftUS)\t2189\tprojected\t4497\t\t4759\t15321\t\t");
        list.add("3520\tNAD83(NSRS2007) / Georgia West\t2190\tprojected\t4499\t\t4759\t11032\t\t");
        list.add("3521\tNAD83(NSRS2007) / Georgia West (ftUS)\t2190\tprojected\t4497\t\t4759\t15322\t\t");
        list.add("3522\tNAD83(NSRS2007) / Idaho Central\t2191\tprojected\t4499\t\t4759\t11132\t\t");
        list.add("3523\tNAD83(NSRS2007) / Idaho Central (ftUS)\t2191\tprojected\t4497\t\t4759\t15324\t\t");
        list.add("3524\tNAD83(NSRS2007) / Idaho East\t2192\tprojected\t4499\t\t4759\t11131\t\t");
        list.add("3525\tNAD83(NSRS2007) / Idaho East (ftUS)\t2192\tprojected\t4497\t\t4759\t15323\t\t");
        list.add("3526\tNAD83(NSRS2007) / Idaho West\t2193\tprojected\t4499\t\t4759\t11133\t\t");
        list.add("3527\tNAD83(NSRS2007) / Idaho West (ftUS)\t2193\tprojected\t4497\t\t4759\t15325\t\t");
        list.add("3528\tNAD83(NSRS2007) / Illinois East\t2194\tprojected\t4499\t\t4759\t11231\t\t");
        list.add("3529\tNAD83(NSRS2007) / Illinois East (ftUS)\t2194\tprojected\t4497\t\t4759\t15387\t\t");
        list.add("3530\tNAD83(NSRS2007) / Illinois West\t2195\tprojected\t4499\t\t4759\t11232\t\t");
        list.add("3531\tNAD83(NSRS2007) / Illinois West (ftUS)\t2195\tprojected\t4497\t\t4759\t15388\t\t");
        list.add("3532\tNAD83(NSRS2007) / Indiana East\t2196\tprojected\t4499\t\t4759\t11331\t\t");
        list.add("3533\tNAD83(NSRS2007) / Indiana East (ftUS)\t2196\tprojected\t4497\t\t4759\t15372\t\t");
        list.add("3534\tNAD83(NSRS2007) / Indiana West\t2197\tprojected\t4499\t\t4759\t11332\t\t");
        list.add("3535\tNAD83(NSRS2007) / Indiana West (ftUS)\t2197\tprojected\t4497\t\t4759\t15373\t\t");
        list.add("3536\tNAD83(NSRS2007) / Iowa North\t2198\tprojected\t4499\t\t4759\t11431\t\t");
        list.add("3537\tNAD83(NSRS2007) / Iowa North (ftUS)\t2198\tprojected\t4497\t\t4759\t15377\t\t");
        list.add("3538\tNAD83(NSRS2007) / Iowa South\t2199\tprojected\t4499\t\t4759\t11432\t\t");
        list.add("3539\tNAD83(NSRS2007) / Iowa South (ftUS)\t2199\tprojected\t4497\t\t4759\t15378\t\t");
        list.add("3540\tNAD83(NSRS2007) / Kansas North\t2200\tprojected\t4499\t\t4759\t11531\t\t");
        list.add("3541\tNAD83(NSRS2007) / Kansas North (ftUS)\t2200\tprojected\t4497\t\t4759\t15379\t\t");
        list.add("3542\tNAD83(NSRS2007) / Kansas South\t2201\tprojected\t4499\t\t4759\t11532\t\t");
        list.add("3543\tNAD83(NSRS2007) / Kansas South (ftUS)\t2201\tprojected\t4497\t\t4759\t15380\t\t");
        list.add("3544\tNAD83(NSRS2007) / Kentucky North\t2202\tprojected\t4499\t\t4759\t15303\t\t");
        list.add("3545\tNAD83(NSRS2007) / Kentucky North (ftUS)\t2202\tprojected\t4497\t\t4759\t15328\t\t");
        list.add("3546\tNAD83(NSRS2007) / Kentucky Single Zone\t1386\tprojected\t4499\t\t4759\t11630\t\t");
        list.add("3547\tNAD83(NSRS2007) / Kentucky Single Zone (ftUS)\t1386\tprojected\t4497\t\t4759\t15375\t\t");
        list.add("3548\tNAD83(NSRS2007) / Kentucky South\t2203\tprojected\t4499\t\t4759\t11632\t\t");
        list.add("3549\tNAD83(NSRS2007) / Kentucky South (ftUS)\t2203\tprojected\t4497\t\t4759\t15329\t\t");
        list.add("3550\tNAD83(NSRS2007) / Louisiana North\t2204\tprojected\t4499\t\t4759\t11731\t\t");
        list.add("3551\tNAD83(NSRS2007) / Louisiana North (ftUS)\t2204\tprojected\t4497\t\t4759\t15391\t\t");
        list.add("3552\tNAD83(NSRS2007) / Louisiana South\t2529\tprojected\t4499\t\t4759\t11732\t\t");
        list.add("3553\tNAD83(NSRS2007) / Louisiana South (ftUS)\t2529\tprojected\t4497\t\t4759\t15392\t\t");
        list.add("3554\tNAD83(NSRS2007) / Maine CS2000 Central\t2959\tprojected\t4499\t\t4759\t11854\t\t");
        list.add("3555\tNAD83(NSRS2007) / Maine CS2000 East\t2960\tprojected\t4499\t\t4759\t11851\t\t");
        list.add("3556\tNAD83(NSRS2007) / Maine CS2000 West\t2958\tprojected\t4499\t\t4759\t11853\t\t");
        list.add("3557\tNAD83(NSRS2007) / Maine East\t2206\tprojected\t4499\t\t4759\t11831\t\t");
        list.add("3558\tNAD83(NSRS2007) / Maine West\t2207\tprojected\t4499\t\t4759\t11832\t\t");
        list.add("3559\tNAD83(NSRS2007) / Maryland\t1389\tprojected\t4499\t\t4759\t11930\t\t");
        list.add("3560\tNAD83 / Utah North (ftUS)\t2258\tprojected\t4497\t\t4269\t15297\t\t");
        list.add("3561\tOld Hawaiian / Hawaii zone 1\t1546\tprojected\t4497\t\t4135\t15101\t\t");
        list.add("3562\tOld Hawaiian / Hawaii zone 2\t1547\tprojected\t4497\t\t4135\t15102\t\t");
        list.add("3563\tOld Hawaiian / Hawaii zone 3\t1548\tprojected\t4497\t\t4135\t15103\t\t");
        list.add("3564\tOld Hawaiian / Hawaii zone 4\t1549\tprojected\t4497\t\t4135\t15104\t\t");
        list.add("3565\tOld Hawaiian / Hawaii zone 5\t1550\tprojected\t4497\t\t4135\t15105\t\t");
        list.add("3566\tNAD83 / Utah Central (ftUS)\t2257\tprojected\t4497\t\t4269\t15298\t\t");
        list.add("3567\tNAD83 / Utah South (ftUS)\t2259\tprojected\t4497\t\t4269\t15299\t\t");
        list.add("3568\tNAD83(HARN) / Utah North (ftUS)\t2258\tprojected\t4497\t\t4152\t15297\t\t");
        list.add("3569\tNAD83(HARN) / Utah Central (ftUS)\t2257\tprojected\t4497\t\t4152\t15298\t\t");
        list.add("3570\tNAD83(HARN) / Utah South (ftUS)\t2259\tprojected\t4497\t\t4152\t15299\t\t");
        list.add("3580\tNAD83 / NWT Lambert\t3481\tprojected\t4400\t\t4269\t19857\t\t");
        list.add("3581\tNAD83(CSRS) / NWT Lambert\t3481\tprojected\t4400\t\t4617\t19857\t\t");
        list.add("3582\tNAD83(NSRS2007) / Maryland (ftUS)\t1389\tprojected\t4497\t\t4759\t15330\t\t");
        list.add("3583\tNAD83(NSRS2007) / Massachusetts Island\t2208\tprojected\t4499\t\t4759\t12032\t\t");
        list.add("3584\tNAD83(NSRS2007) / Massachusetts Island (ftUS)\t2208\tprojected\t4497\t\t4759\t15332\t\t");
        list.add("3585\tNAD83(NSRS2007) / Massachusetts Mainland\t2209\tprojected\t4499\t\t4759\t12031\t\t");
        list.add("3586\tNAD83(NSRS2007) / Massachusetts Mainland (ftUS)\t2209\tprojected\t4497\t\t4759\t15331\t\t");
        list.add("3587\tNAD83(NSRS2007) / Michigan Central\t1724\tprojected\t4499\t\t4759\t12142\t\t");
        list.add("3588\tNAD83(NSRS2007) / Michigan Central (ft)\t1724\tprojected\t4495\t\t4759\t15334\t\t");
        list.add("3589\tNAD83(NSRS2007) / Michigan North\t1723\tprojected\t4499\t\t4759\t12141\t\t");
        list.add("3590\tNAD83(NSRS2007) / Michigan North (ft)\t1723\tprojected\t4495\t\t4759\t15333\t\t");
        list.add("3591\tNAD83(NSRS2007) / Michigan Oblique Mercator\t1391\tprojected\t4499\t\t4759\t12150\t\t");
        list.add("3592\tNAD83(NSRS2007) / Michigan South\t1725\tprojected\t4499\t\t4759\t12143\t\t");
        list.add("3593\tNAD83(NSRS2007) / Michigan South (ft)\t1725\tprojected\t4495\t\t4759\t15335\t\t");
        list.add("3594\tNAD83(NSRS2007) / Minnesota Central\t2213\tprojected\t4499\t\t4759\t12232\t\t");
        list.add("3595\tNAD83(NSRS2007) / Minnesota North\t2214\tprojected\t4499\t\t4759\t12231\t\t");
        list.add("3596\tNAD83(NSRS2007) / Minnesota South\t2215\tprojected\t4499\t\t4759\t12233\t\t");
        list.add("3597\tNAD83(NSRS2007) / Mississippi East\t2216\tprojected\t4499\t\t4759\t12331\t\t");
        list.add("3598\tNAD83(NSRS2007) / Mississippi East (ftUS)\t2216\tprojected\t4497\t\t4759\t15336\t\t");
        list.add("3599\tNAD83(NSRS2007) / Mississippi West\t2217\tprojected\t4499\t\t4759\t12332\t\t");
        list.add("3600\tNAD83(NSRS2007) / Mississippi West (ftUS)\t2217\tprojected\t4497\t\t4759\t15337\t\t");
        list.add("3601\tNAD83(NSRS2007) / Missouri Central\t2218\tprojected\t4499\t\t4759\t12432\t\t");
        list.add("3602\tNAD83(NSRS2007) / Missouri East\t2219\tprojected\t4499\t\t4759\t12431\t\t");
        list.add("3603\tNAD83(NSRS2007) / Missouri West\t2220\tprojected\t4499\t\t4759\t12433\t\t");
        list.add("3604\tNAD83(NSRS2007) / Montana\t1395\tprojected\t4499\t\t4759\t12530\t\t");
        list.add("3605\tNAD83(NSRS2007) / Montana (ft)\t1395\tprojected\t4495\t\t4759\t15338\t\t");
        list.add("3606\tNAD83(NSRS2007) / Nebraska\t1396\tprojected\t4499\t\t4759\t12630\t\t");
        list.add("3607\tNAD83(NSRS2007) / Nevada Central\t2223\tprojected\t4499\t\t4759\t12732\t\t");
        list.add("3608\tNAD83(NSRS2007) / Nevada Central (ftUS)\t2223\tprojected\t4497\t\t4759\t15382\t\t");
        list.add("3609\tNAD83(NSRS2007) / Nevada East\t2224\tprojected\t4499\t\t4759\t12731\t\t");
        list.add("3610\tNAD83(NSRS2007) / Nevada East (ftUS)\t2224\tprojected\t4497\t\t4759\t15381\t\t");
        list.add("3611\tNAD83(NSRS2007) / Nevada West\t2225\tprojected\t4499\t\t4759\t12733\t\t");
        list.add("3612\tNAD83(NSRS2007) / Nevada West (ftUS)\t2225\tprojected\t4497\t\t4759\t15383\t\t");
        list.add("3613\tNAD83(NSRS2007) / New Hampshire\t1398\tprojected\t4499\t\t4759\t12830\t\t");
        list.add("3614\tNAD83(NSRS2007) / New Hampshire (ftUS)\t1398\tprojected\t4497\t\t4759\t15389\t\t");
        list.add("3615\tNAD83(NSRS2007) / New Jersey\t1399\tprojected\t4499\t\t4759\t12930\t\t");
        list.add("3616\tNAD83(NSRS2007) / New Jersey (ftUS)\t1399\tprojected\t4497\t\t4759\t15384\t\t");
        list.add("3617\tNAD83(NSRS2007) / New Mexico Central\t2231\tprojected\t4499\t\t4759\t13032\t\t");
        list.add("3618\tNAD83(NSRS2007) / New Mexico Central (ftUS)\t2231\tprojected\t4497\t\t4759\t15340\t\t");
        list.add("3619\tNAD83(NSRS2007) / New Mexico East\t2228\tprojected\t4499\t\t4759\t13031\t\t");
        list.add("3620\tNAD83(NSRS2007) / New Mexico East (ftUS)\t2228\tprojected\t4497\t\t4759\t15339\t\t");
        list.add("3621\tNAD83(NSRS2007) / New Mexico West\t2232\tprojected\t4499\t\t4759\t13033\t\t");
        list.add("3622\tNAD83(NSRS2007) / New Mexico West (ftUS)\t2232\tprojected\t4497\t\t4759\t15341\t\t");
        list.add("3623\tNAD83(NSRS2007) / New York Central\t2233\tprojected\t4499\t\t4759\t13132\t\t");
        list.add("3624\tNAD83(NSRS2007) / New York Central (ftUS)\t2233\tprojected\t4497\t\t4759\t15343\t\t");
        list.add("3625\tNAD83(NSRS2007) / New York East\t2234\tprojected\t4499\t\t4759\t13131\t\t");
        list.add("3626\tNAD83(NSRS2007) / New York East (ftUS)\t2234\tprojected\t4497\t\t4759\t15342\t\t");
        list.add("3627\tNAD83(NSRS2007) / New York Long Island\t2235\tprojected\t4499\t\t4759\t13134\t\t");
        list.add("3628\tNAD83(NSRS2007) / New York Long Island (ftUS)\t2235\tprojected\t4497\t\t4759\t15345\t\t");
        list.add("3629\tNAD83(NSRS2007) / New York West\t2236\tprojected\t4499\t\t4759\t13133\t\t");
        list.add("3630\tNAD83(NSRS2007) / New York West (ftUS)\t2236\tprojected\t4497\t\t4759\t15344\t\t");
        list.add("3631\tNAD83(NSRS2007) / North Carolina\t1402\tprojected\t4499\t\t4759\t13230\t\t");
        list.add("3632\tNAD83(NSRS2007) / North Carolina (ftUS)\t1402\tprojected\t4497\t\t4759\t15346\t\t");
        list.add("3633\tNAD83(NSRS2007) / North Dakota North\t2237\tprojected\t4499\t\t4759\t13331\t\t");
        list.add("3634\tNAD83(NSRS2007) / North Dakota North (ft)\t2237\tprojected\t4495\t\t4759\t15347\t\t");
        list.add("3635\tNAD83(NSRS2007) / North Dakota South\t2238\tprojected\t4499\t\t4759\t13332\t\t");
        list.add("3636\tNAD83(NSRS2007) / North Dakota South (ft)\t2238\tprojected\t4495\t\t4759\t15348\t\t");
        list.add("3637\tNAD83(NSRS2007) / Ohio North\t2239\tprojected\t4499\t\t4759\t13431\t\t");
        list.add("3638\tNAD83(NSRS2007) / Ohio South\t2240\tprojected\t4499\t\t4759\t13432\t\t");
        list.add("3639\tNAD83(NSRS2007) / Oklahoma North\t2241\tprojected\t4499\t\t4759\t13531\t\t");
        list.add("3640\tNAD83(NSRS2007) / Oklahoma North (ftUS)\t2241\tprojected\t4497\t\t4759\t15349\t\t");
        list.add("3641\tNAD83(NSRS2007) / Oklahoma South\t2242\tprojected\t4499\t\t4759\t13532\t\t");
        list.add("3642\tNAD83(NSRS2007) / Oklahoma South (ftUS)\t2242\tprojected\t4497\t\t4759\t15350\t\t");
        list.add("3643\tNAD83(NSRS2007) / Oregon LCC (m)\t1406\tprojected\t4499\t\t4759\t13633\t\t");
        list.add("3644\tNAD83(NSRS2007) / Oregon GIC Lambert (ft)\t1406\tprojected\t4495\t\t4759\t15374\t\t");
        list.add("3645\tNAD83(NSRS2007) / Oregon North\t2243\tprojected\t4499\t\t4759\t13631\t\t");
        list.add("3646\tNAD83(NSRS2007) / Oregon North (ft)\t2243\tprojected\t4495\t\t4759\t15351\t\t");
        list.add("3647\tNAD83(NSRS2007) / Oregon South\t2244\tprojected\t4499\t\t4759\t13632\t\t");
        list.add("3648\tNAD83(NSRS2007) / Oregon South (ft)\t2244\tprojected\t4495\t\t4759\t15352\t\t");
        list.add("3649\tNAD83(NSRS2007) / Pennsylvania North\t2245\tprojected\t4499\t\t4759\t13731\t\t");
        list.add("3650\tNAD83(NSRS2007) / Pennsylvania North (ftUS)\t2245\tprojected\t4497\t\t4759\t15353\t\t");
        list.add("3651\tNAD83(NSRS2007) / Pennsylvania South\t2246\tprojected\t4499\t\t4759\t13732\t\t");
        list.add("3652\tNAD83(NSRS2007) / Pennsylvania South (ftUS)\t2246\tprojected\t4497\t\t4759\t15354\t\t");
        list.add("3653\tNAD83(NSRS2007) / Rhode Island\t1408\tprojected\t4499\t\t4759\t13830\t\t");
        list.add("3654\tNAD83(NSRS2007) / Rhode Island (ftUS)\t1408\tprojected\t4497\t\t4759\t15390\t\t");
        list.add("3655\tNAD83(NSRS2007) / South Carolina\t1409\tprojected\t4499\t\t4759\t13930\t\t");
        list.add("3656\tNAD83(NSRS2007) / South Carolina (ft)\t1409\tprojected\t4495\t\t4759\t15355\t\t");
        list.add("3657\tNAD83(NSRS2007) / South Dakota North\t2249\tprojected\t4499\t\t4759\t14031\t\t");
        list.add("3658\tNAD83(NSRS2007) / South Dakota North (ftUS)\t2249\tprojected\t4497\t\t4759\t15394\t\t");
        list.add("3659\tNAD83(NSRS2007) / South Dakota South\t2250\tprojected\t4499\t\t4759\t14032\t\t");
        list.add("3660\tNAD83(NSRS2007) / South Dakota South (ftUS)\t2250\tprojected\t4497\t\t4759\t15395\t\t");
        list.add("3661\tNAD83(NSRS2007) / Tennessee\t1411\tprojected\t4499\t\t4759\t14130\t\t");
        list.add("3662\tNAD83(NSRS2007) / Tennessee (ftUS)\t1411\tprojected\t4497\t\t4759\t15356\t\t");
        list.add("3663\tNAD83(NSRS2007) / Texas Central\t2252\tprojected\t4499\t\t4759\t14233\t\t");
        list.add("3664\tNAD83(NSRS2007) / Texas Central (ftUS)\t2252\tprojected\t4497\t\t4759\t15359\t\t");
        list.add("3666\tNAD83(NSRS2007) / Texas Centric Lambert Conformal\t1412\tprojected\t4499\t\t4759\t14253\t\t");
        list.add("3667\tNAD83(NSRS2007) / Texas North\t2253\tprojected\t4499\t\t4759\t14231\t\t");
        list.add("3668\tNAD83(NSRS2007) / Texas North (ftUS)\t2253\tprojected\t4497\t\t4759\t15357\t\t");
        list.add("3669\tNAD83(NSRS2007) / Texas North Central\t2254\tprojected\t4499\t\t4759\t14232\t\t");
        list.add("3670\tNAD83(NSRS2007) / Texas North Central (ftUS)\t2254\tprojected\t4497\t\t4759\t15358\t\t");
        list.add("3671\tNAD83(NSRS2007) / Texas South\t2528\tprojected\t4499\t\t4759\t14235\t\t");
        list.add("3672\tNAD83(NSRS2007) / Texas South (ftUS)\t2528\tprojected\t4497\t\t4759\t15361\t\t");
        list.add("3673\tNAD83(NSRS2007) / Texas South Central\t2527\tprojected\t4499\t\t4759\t14234\t\t");
        list.add("3674\tNAD83(NSRS2007) / Texas South Central (ftUS)\t2527\tprojected\t4497\t\t4759\t15360\t\t");
        list.add("3675\tNAD83(NSRS2007) / Utah Central\t2257\tprojected\t4499\t\t4759\t14332\t\t");
        list.add("3676\tNAD83(NSRS2007) / Utah Central (ft)\t2257\tprojected\t4495\t\t4759\t15363\t\t");
        // Utah Central has three unit variants in a row: metric 3675 with 4499, "(ft)" 3676 with
        // 4495, and "(ftUS)" 3677 with 4497. All three share field 3 (2257) and field 7 (4759).
        list.add("3677\tNAD83(NSRS2007) / Utah Central (ftUS)\t2257\tprojected\t4497\t\t4759\t15298\t\t");
        list.add("3678\tNAD83(NSRS2007) / Utah North\t2258\tprojected\t4499\t\t4759\t14331\t\t");
        list.add("3679\tNAD83(NSRS2007) / Utah North (ft)\t2258\tprojected\t4495\t\t4759\t15362\t\t");
        list.add("3680\tNAD83(NSRS2007) / Utah North (ftUS)\t2258\tprojected\t4497\t\t4759\t15297\t\t");
        list.add("3681\tNAD83(NSRS2007) / Utah South\t2259\tprojected\t4499\t\t4759\t14333\t\t");
        list.add("3682\tNAD83(NSRS2007) / Utah South (ft)\t2259\tprojected\t4495\t\t4759\t15364\t\t");
        list.add("3683\tNAD83(NSRS2007) / Utah South (ftUS)\t2259\tprojected\t4497\t\t4759\t15299\t\t");
        list.add("3684\tNAD83(NSRS2007) / Vermont\t1414\tprojected\t4499\t\t4759\t14430\t\t");
        list.add("3685\tNAD83(NSRS2007) / Virginia North\t2260\tprojected\t4499\t\t4759\t14531\t\t");
        list.add("3686\tNAD83(NSRS2007) / Virginia North (ftUS)\t2260\tprojected\t4497\t\t4759\t15365\t\t");
        list.add("3687\tNAD83(NSRS2007) / Virginia South\t2261\tprojected\t4499\t\t4759\t14532\t\t");
        list.add("3688\tNAD83(NSRS2007) / Virginia South (ftUS)\t2261\tprojected\t4497\t\t4759\t15366\t\t");
        list.add("3689\tNAD83(NSRS2007) / Washington North\t2273\tprojected\t4499\t\t4759\t14631\t\t");
        list.add("3690\tNAD83(NSRS2007) / Washington North (ftUS)\t2273\tprojected\t4497\t\t4759\t15367\t\t");
        list.add("3691\tNAD83(NSRS2007) / Washington South\t2274\tprojected\t4499\t\t4759\t14632\t\t");
        list.add("3692\tNAD83(NSRS2007) / Washington South (ftUS)\t2274\tprojected\t4497\t\t4759\t15368\t\t");
        list.add("3693\tNAD83(NSRS2007) / West Virginia North\t2264\tprojected\t4499\t\t4759\t14731\t\t");
        list.add("3694\tNAD83(NSRS2007) / West Virginia South\t2265\tprojected\t4499\t\t4759\t14732\t\t");
        list.add("3695\tNAD83(NSRS2007) / Wisconsin Central\t2266\tprojected\t4499\t\t4759\t14832\t\t");
        list.add("3696\tNAD83(NSRS2007) / Wisconsin Central (ftUS)\t2266\tprojected\t4497\t\t4759\t15370\t\t");
        list.add("3697\tNAD83(NSRS2007) / Wisconsin North\t2267\tprojected\t4499\t\t4759\t14831\t\t");
        list.add("3698\tNAD83(NSRS2007) / Wisconsin North (ftUS)\t2267\tprojected\t4497\t\t4759\t15369\t\t");
        list.add("3699\tNAD83(NSRS2007) / Wisconsin South\t2268\tprojected\t4499\t\t4759\t14833\t\t");
        list.add("3700\tNAD83(NSRS2007) / Wisconsin South (ftUS)\t2268\tprojected\t4497\t\t4759\t15371\t\t");
        list.add("3701\tNAD83(NSRS2007) / Wisconsin Transverse Mercator\t1418\tprojected\t4499\t\t4759\t14841\t\t");
        list.add("3702\tNAD83(NSRS2007) / Wyoming East\t2269\tprojected\t4499\t\t4759\t14931\t\t");
        list.add("3703\tNAD83(NSRS2007) / Wyoming East Central\t2270\tprojected\t4499\t\t4759\t14932\t\t");
        list.add("3704\tNAD83(NSRS2007) / Wyoming West Central\t2272\tprojected\t4499\t\t4759\t14933\t\t");
        list.add("3705\tNAD83(NSRS2007) / Wyoming West\t2271\tprojected\t4499\t\t4759\t14934\t\t");
        list.add("3706\tNAD83(NSRS2007) / UTM zone 59N\t3372\tprojected\t4400\t\t4759\t16059\t\t");
        list.add("3707\tNAD83(NSRS2007) / UTM zone 60N\t3373\tprojected\t4400\t\t4759\t16060\t\t");
        list.add("3708\tNAD83(NSRS2007) / UTM zone 1N\t3374\tprojected\t4400\t\t4759\t16001\t\t");
        list.add("3709\tNAD83(NSRS2007) / UTM zone 2N\t3375\tprojected\t4400\t\t4759\t16002\t\t");
        list.add("3710\tNAD83(NSRS2007) / UTM zone 3N\t2133\tprojected\t4400\t\t4759\t16003\t\t");
        list.add("3711\tNAD83(NSRS2007) / UTM zone 4N\t2134\tprojected\t4400\t\t4759\t16004\t\t");
        list.add("3712\tNAD83(NSRS2007) / UTM zone 5N\t2135\tprojected\t4400\t\t4759\t16005\t\t");
        list.add("3713\tNAD83(NSRS2007) / UTM zone 6N\t2136\tprojected\t4400\t\t4759\t16006\t\t");
        list.add("3714\tNAD83(NSRS2007) / UTM zone 7N\t3494\tprojected\t4400\t\t4759\t16007\t\t");
        list.add("3715\tNAD83(NSRS2007) / UTM zone 8N\t3495\tprojected\t4400\t\t4759\t16008\t\t");
        list.add("3716\tNAD83(NSRS2007) / UTM zone 9N\t3496\tprojected\t4400\t\t4759\t16009\t\t");
        list.add("3717\tNAD83(NSRS2007) / UTM zone 10N\t3497\tprojected\t4400\t\t4759\t16010\t\t");
        list.add("3718\tNAD83(NSRS2007) / UTM zone 11N\t3498\tprojected\t4400\t\t4759\t16011\t\t");
        list.add("3719\tNAD83(NSRS2007) / UTM zone 12N\t3499\tprojected\t4400\t\t4759\t16012\t\t");
        list.add("3720\tNAD83(NSRS2007) / UTM zone 13N\t3500\tprojected\t4400\t\t4759\t16013\t\t");
        list.add("3721\tNAD83(NSRS2007) / UTM zone 14N\t3501\tprojected\t4400\t\t4759\t16014\t\t");
        list.add("3722\tNAD83(NSRS2007) / UTM zone 15N\t3502\tprojected\t4400\t\t4759\t16015\t\t");
        list.add("3723\tNAD83(NSRS2007) / UTM zone 16N\t3503\tprojected\t4400\t\t4759\t16016\t\t");
        list.add("3724\tNAD83(NSRS2007) / UTM zone 17N\t3504\tprojected\t4400\t\t4759\t16017\t\t");
        list.add("3725\tNAD83(NSRS2007) / UTM zone 18N\t3505\tprojected\t4400\t\t4759\t16018\t\t");
        list.add("3726\tNAD83(NSRS2007) / UTM zone 19N\t3506\tprojected\t4400\t\t4759\t16019\t\t");
        list.add("3727\tReunion 1947 / TM Reunion\t3337\tprojected\t4499\t\t4626\t19856\t\t");
        // Here an "(ftUS)" row has field 8 13433, although many "(ftUS)" rows have a field 8 in
        // the 15xxx range. The range of field 8 says nothing about the unit; only field 5 does.
        list.add("3728\tNAD83(NSRS2007) / Ohio North (ftUS)\t2239\tprojected\t4497\t\t4759\t13433\t\t");
        list.add("3729\tNAD83(NSRS2007) / Ohio South (ftUS)\t2240\tprojected\t4497\t\t4759\t13434\t\t");
        list.add("3730\tNAD83(NSRS2007) / Wyoming East (ftUS)\t2269\tprojected\t4497\t\t4759\t14935\t\t");
        list.add("3731\tNAD83(NSRS2007) / Wyoming East Central (ftUS)\t2270\tprojected\t4497\t\t4759\t14936\t\t");
        list.add("3732\tNAD83(NSRS2007) / Wyoming West Central (ftUS)\t2272\tprojected\t4497\t\t4759\t14937\t\t");
        list.add("3733\tNAD83(NSRS2007) / Wyoming West (ftUS)\t2271\tprojected\t4497\t\t4759\t14938\t\t");
        list.add("3734\tNAD83 / Ohio North (ftUS)\t2239\tprojected\t4497\t\t4269\t13433\t\t");
        list.add("3735\tNAD83 / Ohio South (ftUS)\t2240\tprojected\t4497\t\t4269\t13434\t\t");
        list.add("3736\tNAD83 / Wyoming East (ftUS)\t2269\tprojected\t4497\t\t4269\t14935\t\t");
        list.add("3737\tNAD83 / Wyoming East Central (ftUS)\t2270\tprojected\t4497\t\t4269\t14936\t\t");
        list.add("3738\tNAD83 / Wyoming West Central (ftUS)\t2272\tprojected\t4497\t\t4269\t14937\t\t");
        list.add("3739\tNAD83 / Wyoming West (ftUS)\t2271\tprojected\t4497\t\t4269\t14938\t\t");
        list.add("3740\tNAD83(HARN) / UTM zone 10N\t3857\tprojected\t4400\t\t4152\t16010\t\t");
        list.add("3741\tNAD83(HARN) / UTM zone 11N\t3852\tprojected\t4400\t\t4152\t16011\t\t");
        list.add("3742\tNAD83(HARN) / UTM zone 12N\t3499\tprojected\t4400\t\t4152\t16012\t\t");
        list.add("3743\tNAD83(HARN) / UTM zone 13N\t3500\tprojected\t4400\t\t4152\t16013\t\t");
        list.add("3744\tNAD83(HARN) / UTM zone 14N\t3860\tprojected\t4400\t\t4152\t16014\t\t");
        list.add("3745\tNAD83(HARN) / UTM zone 15N\t3861\tprojected\t4400\t\t4152\t16015\t\t");
        list.add("3746\tNAD83(HARN) / UTM zone 16N\t3862\tprojected\t4400\t\t4152\t16016\t\t");
        list.add("3747\tNAD83(HARN) / UTM zone 17N\t3863\tprojected\t4400\t\t4152\t16017\t\t");
        list.add("3748\tNAD83(HARN) / UTM zone 18N\t3868\tprojected\t4400\t\t4152\t16018\t\t");
        list.add("3749\tNAD83(HARN) / UTM zone 19N\t3871\tprojected\t4400\t\t4152\t16019\t\t");
        list.add("3750\tNAD83(HARN) / UTM zone 4N\t3488\tprojected\t4400\t\t4152\t16004\t\t");
        list.add("3751\tNAD83(HARN) / UTM zone 5N\t3491\tprojected\t4400\t\t4152\t16005\t\t");
        list.add("3753\tNAD83(HARN) / Ohio North (ftUS)\t2239\tprojected\t4497\t\t4152\t13433\t\t");
        list.add("3754\tNAD83(HARN) / Ohio South (ftUS)\t2240\tprojected\t4497\t\t4152\t13434\t\t");
        list.add("3755\tNAD83(HARN) / Wyoming East (ftUS)\t2269\tprojected\t4497\t\t4152\t14935\t\t");
        list.add("3756\tNAD83(HARN) / Wyoming East Central (ftUS)\t2270\tprojected\t4497\t\t4152\t14936\t\t");
        list.add("3757\tNAD83(HARN) / Wyoming West Central (ftUS)\t2272\tprojected\t4497\t\t4152\t14937\t\t");
        list.add("3758\tNAD83(HARN) / Wyoming West (ftUS)\t2271\tprojected\t4497\t\t4152\t14938\t\t");
        list.add("3759\tNAD83 / Hawaii zone 3 (ftUS)\t1548\tprojected\t4497\t\t4269\t15138\t\t");
        list.add("3760\tNAD83(HARN) / Hawaii zone 3 (ftUS)\t1548\tprojected\t4497\t\t4152\t15138\t\t");
        list.add("3761\tNAD83(CSRS) / UTM zone 22N\t2152\tprojected\t4400\t\t4617\t16022\t\t");
        list.add("3762\tWGS 84 / South Georgia Lambert\t3529\tprojected\t4400\t\t4326\t19854\t\t");
        list.add("3763\tETRS89 / Portugal TM06\t1294\tprojected\t4499\t\t4258\t19853\t\t");
        list.add("3764\tNZGD2000 / Chatham Island Circuit 2000\t2889\tprojected\t4500\t\t4167\t17959\t\t");
        list.add("3765\tHTRS96 / Croatia TM\t3234\tprojected\t4400\t\t4761\t19851\t\t");
        list.add("3766\tHTRS96 / Croatia LCC\t1076\tprojected\t4400\t\t4761\t19852\t\t");
        list.add("3767\tHTRS96 / UTM zone 33N\t3539\tprojected\t4400\t\t4761\t16033\t\t");
        list.add("3768\tHTRS96 / UTM zone 34N\t3538\tprojected\t4400\t\t4761\t16034\t\t");
        list.add("3769\tBermuda 1957 / UTM zone 20N\t3221\tprojected\t4400\t\t4216\t16020\t\t");
        list.add("3770\tBDA2000 / Bermuda 2000 National Grid\t1047\tprojected\t4400\t\t4762\t19849\t\t");
        list.add("3771\tNAD27 / Alberta 3TM ref merid 111 W\t3543\tprojected\t4400\t\t4267\t17722\t\t");
        list.add("3772\tNAD27 / Alberta 3TM ref merid 114 W\t3542\tprojected\t4400\t\t4267\t17723\t\t");
        list.add("3773\tNAD27 / Alberta 3TM ref merid 117 W\t3541\tprojected\t4400\t\t4267\t17724\t\t");
        list.add("3775\tNAD83 / Alberta 3TM ref merid 111 W\t3543\tprojected\t4400\t\t4269\t17722\t\t");
        list.add("3776\tNAD83 / Alberta 3TM ref merid 114 W\t3542\tprojected\t4400\t\t4269\t17723\t\t");
        list.add("3777\tNAD83 / Alberta 3TM ref merid 117 W\t3541\tprojected\t4400\t\t4269\t17724\t\t");
        list.add("3779\tNAD83(CSRS) / Alberta 3TM ref merid 111 W\t3543\tprojected\t4400\t\t4617\t17722\t\t");
        list.add("3780\tNAD83(CSRS) / Alberta 3TM ref merid 114 W\t3542\tprojected\t4400\t\t4617\t17723\t\t");
        list.add("3781\tNAD83(CSRS) / Alberta 3TM ref merid 117 W\t3541\tprojected\t4400\t\t4617\t17724\t\t");
        list.add("3783\tPitcairn 2006 / Pitcairn TM 2006\t3208\tprojected\t4400\t\t4763\t19848\t\t");
        list.add("3784\tPitcairn 1967 / UTM zone 9S\t3208\tprojected\t4400\t\t4729\t16109\t\t");
        list.add("3788\tNZGD2000 / Auckland Islands TM 2000\t3554\tprojected\t4500\t\t4167\t17960\t\t");
        list.add("3789\tNZGD2000 / Campbell Island TM 2000\t3555\tprojected\t4500\t\t4167\t17961\t\t");
        list.add("3790\tNZGD2000 / Antipodes Islands TM 2000\t3556\tprojected\t4500\t\t4167\t17962\t\t");
        list.add("3791\tNZGD2000 / Raoul Island TM 2000\t3557\tprojected\t4500\t\t4167\t17963\t\t");
        list.add("3793\tNZGD2000 / Chatham Islands TM 2000\t2889\tprojected\t4500\t\t4167\t17965\t\t");
        list.add("3794\tSlovenia 1996 / Slovene National Grid\t1212\tprojected\t4400\t\t4765\t19845\t\t");
        list.add("3795\tNAD27 / Cuba Norte\t1487\tprojected\t4532\t\t4267\t18063\t\t");
        list.add("3796\tNAD27 / Cuba Sur\t1488\tprojected\t4532\t\t4267\t18064\t\t");
        list.add("3797\tNAD27 / MTQ Lambert\t1368\tprojected\t4499\t\t4267\t19844\t\t");
        list.add("3798\tNAD83 / MTQ Lambert\t1368\tprojected\t4499\t\t4269\t19844\t\t");
        list.add("3799\tNAD83(CSRS) / MTQ Lambert\t1368\tprojected\t4499\t\t4617\t19844\t\t");
        list.add("3800\tNAD27 / Alberta 3TM ref merid 120 W\t3540\tprojected\t4400\t\t4267\t17726\t\t");
        list.add("3801\tNAD83 / Alberta 3TM ref merid 120 W\t3540\tprojected\t4400\t\t4269\t17726\t\t");
        list.add("3802\tNAD83(CSRS) / Alberta 3TM ref merid 120 W\t3540\tprojected\t4400\t\t4617\t17726\t\t");
        // Field 8 here is 3811, below the record's own first field. Field 8 values in this table
        // run from 3811 up to 19981 with no ordering tied to the first field.
        list.add("3812\tETRS89 / Belgian Lambert 2008\t1347\tprojected\t4499\t\t4258\t3811\t\t");
        list.add("3814\tNAD83 / Mississippi TM\t1393\tprojected\t4499\t\t4269\t3813\t\t");
        list.add("3815\tNAD83(HARN) / Mississippi TM\t1393\tprojected\t4499\t\t4152\t3813\t\t");
        list.add("3816\tNAD83(NSRS2007) / Mississippi TM\t1393\tprojected\t4499\t\t4759\t3813\t\t");
        // This is the first non-projected row. A geographic 2D row puts 6422 in field 5 and fills
        // field 6. It leaves fields 7 and 8 empty when it has no linked 3D row. In this table
        // fields 7 and 8 of a geographic 2D row are either both filled or both empty.
        list.add("3819\tHD1909\t1119\tgeographic 2D\t6422\t1024\t\t\t\t");
        list.add("3821\tTWD67\t3315\tgeographic 2D\t6422\t1025\t\t\t\t");
        // A geocentric row fills only fields 3, 5 (6500) and 6. Fields 7 to 10 stay empty. The
        // same name, TWD97, appears on the next two rows with other kinds, so name plus kind is
        // needed to tell them apart.
        list.add("3822\tTWD97\t1228\tgeocentric\t6500\t1026\t\t\t\t");
        // A geographic 3D row uses 6423 in field 5. Its field 7 refers to the geocentric row 3822
        // above, with 15592 in field 8.
        list.add("3823\tTWD97\t1228\tgeographic 3D\t6423\t1026\t3822\t15592\t\t");
        // The 2D row refers to the 3D row 3823, which refers to the geocentric row 3822. All three
        // share field 6 (1026). Geographic 2D links use 15593 in field 8 and 3D links use 15592.
        list.add("3824\tTWD97\t1228\tgeographic 2D\t6422\t1026\t3823\t15593\t\t");
        // Field 7 of a projected row refers to a row by its first field. Here 3824 is the TWD97
        // geographic 2D record two lines above.
        list.add("3825\tTWD97 / TM2 zone 119\t3563\tprojected\t4499\t\t3824\t3818\t\t");
        list.add("3826\tTWD97 / TM2 zone 121\t3562\tprojected\t4499\t\t3824\t3820\t\t");
        list.add("3827\tTWD67 / TM2 zone 119\t3591\tprojected\t4499\t\t3821\t3818\t\t");
        list.add("3828\tTWD67 / TM2 zone 121\t3982\tprojected\t4499\t\t3821\t3820\t\t");
        list.add("3829\tHu Tzu Shan 1950 / UTM zone 51N\t3315\tprojected\t4400\t\t4236\t16051\t\t");
        list.add("3832\tWGS 84 / PDC Mercator\t3172\tprojected\t4400\t\t4326\t3831\t\t");
        list.add("3833\tPulkovo 1942(58) / Gauss-Kruger zone 2\t3575\tprojected\t4530\t\t4179\t16202\t\t");
        list.add("3834\tPulkovo 1942(83) / Gauss-Kruger zone 2\t3575\tprojected\t4530\t\t4178\t16202\t\t");
        list.add("3835\tPulkovo 1942(83) / Gauss-Kruger zone 3\t3576\tprojected\t4530\t\t4178\t16203\t\t");
        list.add("3836\tPulkovo 1942(83) / Gauss-Kruger zone 4\t3578\tprojected\t4530\t\t4178\t16204\t\t");
        list.add("3837\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 3\t1512\tprojected\t4530\t\t4179\t16263\t\t");
        list.add("3838\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 4\t1513\tprojected\t4530\t\t4179\t16264\t\t");
        list.add("3839\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 9\t3587\tprojected\t4530\t\t4179\t16269\t\t");
        list.add("3840\tPulkovo 1942(58) / 3-degree Gauss-Kruger zone 10\t3588\tprojected\t4530\t\t4179\t16270\t\t");
        list.add("3841\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 6\t3582\tprojected\t4530\t\t4178\t16266\t\t");
        list.add("3844\tPulkovo 1942(58) / Stereo70\t1197\tprojected\t4530\t\t4179\t19926\t\t");
        list.add("3845\tSWEREF99 / RT90 7.5 gon V emulation\t2845\tprojected\t4530\t\t4619\t17339\t\t");
        list.add("3846\tSWEREF99 / RT90 5 gon V emulation\t2846\tprojected\t4530\t\t4619\t17340\t\t");
        list.add("3847\tSWEREF99 / RT90 2.5 gon V emulation\t2847\tprojected\t4530\t\t4619\t17341\t\t");
        list.add("3848\tSWEREF99 / RT90 0 gon emulation\t2848\tprojected\t4530\t\t4619\t17342\t\t");
        list.add("3849\tSWEREF99 / RT90 2.5 gon O emulation\t2849\tprojected\t4530\t\t4619\t17343\t\t");
        list.add("3850\tSWEREF99 / RT90 5 gon O emulation\t2850\tprojected\t4530\t\t4619\t17344\t\t");
        list.add("3851\tNZGD2000 / NZCS2000\t3593\tprojected\t4500\t\t4167\t17964\t\t");
        list.add("3852\tRSRGD2000 / DGLC2000\t3592\tprojected\t4500\t\t4764\t17966\t\t");
        list.add("3854\tCounty ST74\t3608\tprojected\t4531\t\t4619\t3853\t\t");
        // A vertical row uses 6499 in field 5 and fills field 6. Fields 7 to 10 stay empty.
        list.add("3855\tEGM2008 height\t1262\tvertical\t6499\t1027\t\t\t\t");
        list.add("3857\tWGS 84 / Pseudo-Mercator\t3544\tprojected\t4499\t\t4326\t3856\t\t");
        list.add("3873\tETRS89 / GK19FIN\t3595\tprojected\t4500\t\t4258\t3860\t\t");
        list.add("3874\tETRS89 / GK20FIN\t3596\tprojected\t4500\t\t4258\t3861\t\t");
        list.add("3875\tETRS89 / GK21FIN\t3597\tprojected\t4500\t\t4258\t3862\t\t");
        list.add("3876\tETRS89 / GK22FIN\t3598\tprojected\t4500\t\t4258\t3863\t\t");
        list.add("3877\tETRS89 / GK23FIN\t3599\tprojected\t4500\t\t4258\t3864\t\t");
        list.add("3878\tETRS89 / GK24FIN\t3600\tprojected\t4500\t\t4258\t3865\t\t");
        list.add("3879\tETRS89 / GK25FIN\t3601\tprojected\t4500\t\t4258\t3866\t\t");
        list.add("3880\tETRS89 / GK26FIN\t3602\tprojected\t4500\t\t4258\t3867\t\t");
        list.add("3881\tETRS89 / GK27FIN\t3603\tprojected\t4500\t\t4258\t3868\t\t");
        list.add("3882\tETRS89 / GK28FIN\t3604\tprojected\t4500\t\t4258\t3869\t\t");
        list.add("3883\tETRS89 / GK29FIN\t3605\tprojected\t4500\t\t4258\t3870\t\t");
        list.add("3884\tETRS89 / GK30FIN\t3606\tprojected\t4500\t\t4258\t3871\t\t");
        list.add("3885\tETRS89 / GK31FIN\t3607\tprojected\t4500\t\t4258\t3872\t\t");
        list.add("3886\tFao 1979 height\t3625\tvertical\t6499\t1028\t\t\t\t");
        list.add("3887\tIGRS\t1124\tgeocentric\t6500\t1029\t\t\t\t");
        list.add("3888\tIGRS\t1124\tgeographic 3D\t6423\t1029\t3887\t15592\t\t");
        list.add("3889\tIGRS\t1124\tgeographic 2D\t6422\t1029\t3888\t15593\t\t");
        list.add("3890\tIGRS / UTM zone 37N\t3387\tprojected\t4400\t\t3889\t16037\t\t");
        list.add("3891\tIGRS / UTM zone 38N\t3388\tprojected\t4400\t\t3889\t16038\t\t");
        list.add("3892\tIGRS / UTM zone 39N\t3956\tprojected\t4400\t\t3889\t16039\t\t");
        list.add("3893\tED50 / Iraq National Grid\t3625\tprojected\t4400\t\t4230\t19907\t\t");
        list.add("3900\tN2000 height\t3333\tvertical\t6499\t1030\t\t\t\t");
        // A compound row leaves fields 5 to 8 empty and is the only kind that fills fields 9 and
        // 10. Its record therefore ends in two values instead of two empty fields, and it splits
        // into ten parts even without a split limit.
        list.add("3901\tKKJ / Finland Uniform Coordinate System + N60 height\t3333\tcompound\t\t\t\t\t2393\t5717");
        list.add("3902\tETRS89 / TM35FIN(N,E) + N60 height\t3333\tcompound\t\t\t\t\t5048\t5717");
        // Field 10 here is 3900, the N2000 height vertical row two lines above. Field 9 holds the
        // horizontal part and field 10 the vertical part.
        list.add("3903\tETRS89 / TM35FIN(N,E) + N2000 height\t3333\tcompound\t\t\t\t\t5048\t3900");
        list.add("3906\tMGI 1901\t2370\tgeographic 2D\t6422\t1031\t\t\t\t");
        list.add("3912\tMGI 1901 / Slovene National Grid\t1212\tprojected\t4498\t\t3906\t19845\t\t");
        list.add("3920\tPuerto Rico / UTM zone 20N\t3329\tprojected\t4400\t\t4139\t16020\t\t");
        list.add("3942\tRGF93 / CC42\t3545\tprojected\t4499\t\t4171\t18101\t\t");
        list.add("3943\tRGF93 / CC43\t3546\tprojected\t4499\t\t4171\t18102\t\t");
        list.add("3944\tRGF93 / CC44\t3547\tprojected\t4499\t\t4171\t18103\t\t");
        list.add("3945\tRGF93 / CC45\t3548\tprojected\t4499\t\t4171\t18104\t\t");
        list.add("3946\tRGF93 / CC46\t3549\tprojected\t4499\t\t4171\t18105\t\t");
        list.add("3947\tRGF93 / CC47\t3550\tprojected\t4499\t\t4171\t18106\t\t");
        list.add("3948\tRGF93 / CC48\t3551\tprojected\t4499\t\t4171\t18107\t\t");
        list.add("3949\tRGF93 / CC49\t3552\tprojected\t4499\t\t4171\t18108\t\t");
        list.add("3950\tRGF93 / CC50\t3553\tprojected\t4499\t\t4171\t18109\t\t");
        list.add("3968\tNAD83 / Virginia Lambert\t1415\tprojected\t4499\t\t4269\t3967\t\t");
        list.add("3969\tNAD83(HARN) / Virginia Lambert\t1415\tprojected\t4499\t\t4152\t3967\t\t");
        list.add("3970\tNAD83(NSRS2007) / Virginia Lambert\t1415\tprojected\t4499\t\t4759\t3967\t\t");
        list.add("3978\tNAD83 / Canada Atlas Lambert\t1061\tprojected\t4400\t\t4269\t3977\t\t");
        list.add("3979\tNAD83(CSRS) / Canada Atlas Lambert\t1061\tprojected\t4400\t\t4617\t3977\t\t");
        list.add("3986\tKatanga 1955 / Katanga Gauss zone A\t3612\tprojected\t4499\t\t4695\t3981\t\t");
        list.add("3987\tKatanga 1955 / Katanga Gauss zone B\t3611\tprojected\t4499\t\t4695\t3982\t\t");
        list.add("3988\tKatanga 1955 / Katanga Gauss zone C\t3610\tprojected\t4499\t\t4695\t3983\t\t");
        list.add("3989\tKatanga 1955 / Katanga Gauss zone D\t3609\tprojected\t4499\t\t4695\t3984\t\t");
        list.add("3991\tPuerto Rico State Plane CS of 1927\t3294\tprojected\t4497\t\t4139\t15201\t\t");
        list.add("3992\tPuerto Rico / St. Croix\t3330\tprojected\t4497\t\t4139\t15202\t\t");
        list.add("3997\tWGS 84 / Dubai Local TM\t3531\tprojected\t4400\t\t4326\t19839\t\t");
        list.add("4000\tMOLDREF99\t1162\tgeocentric\t6500\t1032\t\t\t\t");
        list.add("4017\tMOLDREF99\t1162\tgeographic 3D\t6423\t1032\t4000\t15592\t\t");
        list.add("4023\tMOLDREF99\t1162\tgeographic 2D\t6422\t1032\t4017\t15593\t\t");
        list.add("4026\tMOLDREF99 / Moldova TM\t1162\tprojected\t4530\t\t4023\t3999\t\t");
        list.add("4037\tWGS 84 / TMzn35N\t3615\tprojected\t4500\t\t4326\t16035\t\t");
        list.add("4038\tWGS 84 / TMzn36N\t3616\tprojected\t4500\t\t4326\t16036\t\t");
        list.add("4039\tRGRDC 2005\t3613\tgeocentric\t6500\t1033\t\t\t\t");
        list.add("4040\tRGRDC 2005\t3613\tgeographic 3D\t6423\t1033\t4039\t15592\t\t");
        list.add("4046\tRGRDC 2005\t3613\tgeographic 2D\t6422\t1033\t4040\t15593\t\t");
        list.add("4048\tRGRDC 2005 / Congo TM zone 12\t3937\tprojected\t4499\t\t4046\t17412\t\t");
        list.add("4049\tRGRDC 2005 / Congo TM zone 14\t3151\tprojected\t4499\t\t4046\t17414\t\t");
        list.add("4050\tRGRDC 2005 / Congo TM zone 16\t3617\tprojected\t4499\t\t4046\t17416\t\t");
        list.add("4051\tRGRDC 2005 / Congo TM zone 18\t3618\tprojected\t4499\t\t4046\t17418\t\t");
        list.add("4056\tRGRDC 2005 / Congo TM zone 20\t3620\tprojected\t4499\t\t4046\t17420\t\t");
        list.add("4057\tRGRDC 2005 / Congo TM zone 22\t3621\tprojected\t4499\t\t4046\t17422\t\t");
        list.add("4058\tRGRDC 2005 / Congo TM zone 24\t3622\tprojected\t4499\t\t4046\t17424\t\t");
        list.add("4059\tRGRDC 2005 / Congo TM zone 26\t3623\tprojected\t4499\t\t4046\t17426\t\t");
        list.add("4060\tRGRDC 2005 / Congo TM zone 28\t3624\tprojected\t4499\t\t4046\t17428\t\t");
        list.add("4061\tRGRDC 2005 / UTM zone 33S\t3626\tprojected\t4499\t\t4046\t16133\t\t");
        list.add("4062\tRGRDC 2005 / UTM zone 34S\t3627\tprojected\t4499\t\t4046\t16134\t\t");
        list.add("4063\tRGRDC 2005 / UTM zone 35S\t3628\tprojected\t4499\t\t4046\t16135\t\t");
        list.add("4071\tChua / UTM zone 23S\t3619\tprojected\t4400\t\t4224\t16123\t\t");
        list.add("4073\tSREF98\t4543\tgeocentric\t6500\t1034\t\t\t\t");
        list.add("4074\tSREF98\t4543\tgeographic 3D\t6423\t1034\t4073\t15592\t\t");
        list.add("4075\tSREF98\t4543\tgeographic 2D\t6422\t1034\t4074\t15593\t\t");
        list.add("4079\tREGCAN95\t3199\tgeocentric\t6500\t1035\t\t\t\t");
        list.add("4080\tREGCAN95\t3199\tgeographic 3D\t6423\t1035\t4079\t15592\t\t");
        list.add("4081\tREGCAN95\t3199\tgeographic 2D\t6422\t1035\t4080\t15593\t\t");
        list.add("4082\tREGCAN95 / UTM zone 27N\t3629\tprojected\t4400\t\t4081\t16027\t\t");
        list.add("4083\tREGCAN95 / UTM zone 28N\t3630\tprojected\t4400\t\t4081\t16028\t\t");
        list.add("4093\tETRS89 / DKTM1\t3631\tprojected\t4400\t\t4258\t4089\t\t");
        list.add("4094\tETRS89 / DKTM2\t3632\tprojected\t4400\t\t4258\t4090\t\t");
        list.add("4095\tETRS89 / DKTM3\t2532\tprojected\t4400\t\t4258\t4091\t\t");
        list.add("4096\tETRS89 / DKTM4\t2533\tprojected\t4400\t\t4258\t4092\t\t");
        // Field 9 is 4093, the ETRS89 / DKTM1 projected row a few lines above, and field 10 is
        // 5799.
        list.add("4097\tETRS89 / DKTM1 + DVR90 height\t3631\tcompound\t\t\t\t\t4093\t5799");
        list.add("4098\tETRS89 / DKTM2 + DVR90 height\t3632\tcompound\t\t\t\t\t4094\t5799");
        list.add("4099\tETRS89 / DKTM3 + DVR90 height\t2532\tcompound\t\t\t\t\t4095\t5799");
        list.add("4100\tETRS89 / DKTM4 + DVR90 height\t2533\tcompound\t\t\t\t\t4096\t5799");
        // From here through 4326, each geographic 2D row has field 6 equal to its first field plus
        // 2000, for example 4120 to 6120 and 4326 to 6326. Rows outside this block break the
        // pattern (HD1909 3819 has 1024, RGSPM06 4463 has 1038), so field 6 must be read and never
        // computed.
        list.add("4120\tGreek\t3254\tgeographic 2D\t6422\t6120\t\t\t\t");
        list.add("4121\tGGRS87\t3254\tgeographic 2D\t6422\t6121\t\t\t\t");
        list.add("4122\tATS77\t1283\tgeographic 2D\t6422\t6122\t\t\t\t");
        list.add("4123\tKKJ\t3333\tgeographic 2D\t6422\t6123\t\t\t\t");
        list.add("4124\tRT90\t1225\tgeographic 2D\t6422\t6124\t\t\t\t");
        list.add("4127\tTete\t3281\tgeographic 2D\t6422\t6127\t\t\t\t");
        list.add("4128\tMadzansua\t1315\tgeographic 2D\t6422\t6128\t\t\t\t");
        list.add("4129\tObservatario\t1329\tgeographic 2D\t6422\t6129\t\t\t\t");
        // A geographic 2D row can carry a 3D link (4953, 15593) in fields 7 and 8 even when most
        // neighbouring 2D rows leave both empty.
        list.add("4130\tMoznet\t1167\tgeographic 2D\t6422\t6130\t4953\t15593\t\t");
        list.add("4131\tIndian 1960\t4007\tgeographic 2D\t6422\t6131\t\t\t\t");
        list.add("4132\tFD58\t1300\tgeographic 2D\t6422\t6132\t\t\t\t");
        list.add("4133\tEST92\t3246\tgeographic 2D\t6422\t6133\t\t\t\t");
        list.add("4134\tPSD93\t3288\tgeographic 2D\t6422\t6134\t\t\t\t");
        list.add("4135\tOld Hawaiian\t1334\tgeographic 2D\t6422\t6135\t\t\t\t");
        list.add("4136\tSt. Lawrence Island\t1332\tgeographic 2D\t6422\t6136\t\t\t\t");
        list.add("4137\tSt. Paul Island\t1333\tgeographic 2D\t6422\t6137\t\t\t\t");
        list.add("4138\tSt. George Island\t1331\tgeographic 2D\t6422\t6138\t\t\t\t");
        list.add("4139\tPuerto Rico\t1335\tgeographic 2D\t6422\t6139\t\t\t\t");
        list.add("4141\tIsrael 1993\t2603\tgeographic 2D\t6422\t6141\t\t\t\t");
        list.add("4142\tLocodjo 1965\t1075\tgeographic 2D\t6422\t6142\t\t\t\t");
        list.add("4143\tAbidjan 1987\t1075\tgeographic 2D\t6422\t6143\t\t\t\t");
        list.add("4144\tKalianpur 1937\t1308\tgeographic 2D\t6422\t6144\t\t\t\t");
        list.add("4145\tKalianpur 1962\t1184\tgeographic 2D\t6422\t6145\t\t\t\t");
        list.add("4146\tKalianpur 1975\t3341\tgeographic 2D\t6422\t6146\t\t\t\t");
        list.add("4147\tHanoi 1972\t3328\tgeographic 2D\t6422\t6147\t\t\t\t");
        list.add("4148\tHartebeesthoek94\t4540\tgeographic 2D\t6422\t6148\t4941\t15593\t\t");
        list.add("4149\tCH1903\t1286\tgeographic 2D\t6422\t6149\t\t\t\t");
        list.add("4150\tCH1903+\t1286\tgeographic 2D\t6422\t6150\t\t\t\t");
        list.add("4151\tCHTRF95\t1286\tgeographic 2D\t6422\t6151\t4933\t15593\t\t");
        list.add("4152\tNAD83(HARN)\t1337\tgeographic 2D\t6422\t6152\t4957\t15593\t\t");
        list.add("4153\tRassadiran\t1338\tgeographic 2D\t6422\t6153\t\t\t\t");
        list.add("4154\tED50(ED77)\t1123\tgeographic 2D\t6422\t6154\t\t\t\t");
        list.add("4155\tDabola 1981\t3257\tgeographic 2D\t6422\t6155\t\t\t\t");
        list.add("4156\tS-JTSK\t1306\tgeographic 2D\t6422\t6156\t\t\t\t");
        list.add("4157\tMount Dillon\t1322\tgeographic 2D\t6422\t6157\t\t\t\t");
        list.add("4158\tNaparima 1955\t3143\tgeographic 2D\t6422\t6158\t\t\t\t");
        list.add("4159\tELD79\t1143\tgeographic 2D\t6422\t6159\t\t\t\t");
        list.add("4160\tChos Malal 1914\t4562\tgeographic 2D\t6422\t6160\t\t\t\t");
        list.add("4161\tPampa del Castillo\t4563\tgeographic 2D\t6422\t6161\t\t\t\t");
        list.add("4162\tKorean 1985\t3266\tgeographic 2D\t6422\t6162\t\t\t\t");
        list.add("4163\tYemen NGN96\t1257\tgeographic 2D\t6422\t6163\t4981\t15593\t\t");
        list.add("4164\tSouth Yemen\t1340\tgeographic 2D\t6422\t6164\t\t\t\t");
        list.add("4165\tBissau\t3258\tgeographic 2D\t6422\t6165\t\t\t\t");
        list.add("4166\tKorean 1995\t3266\tgeographic 2D\t6422\t6166\t\t\t\t");
        list.add("4167\tNZGD2000\t1175\tgeographic 2D\t6422\t6167\t4959\t15593\t\t");
        list.add("4168\tAccra\t1104\tgeographic 2D\t6422\t6168\t\t\t\t");
        list.add("4169\tAmerican Samoa 1962\t3109\tgeographic 2D\t6422\t6169\t\t\t\t");
        list.add("4170\tSIRGAS 1995\t3448\tgeographic 2D\t6422\t6170\t4975\t15593\t\t");
        list.add("4171\tRGF93\t1096\tgeographic 2D\t6422\t6171\t4965\t15593\t\t");
        list.add("4173\tIRENET95\t1305\tgeographic 2D\t6422\t6173\t4943\t15593\t\t");
        list.add("4174\tSierra Leone 1924\t1342\tgeographic 2D\t6422\t6174\t\t\t\t");
        list.add("4175\tSierra Leone 1968\t3306\tgeographic 2D\t6422\t6175\t\t\t\t");
        list.add("4176\tAustralian Antarctic\t1278\tgeographic 2D\t6422\t6176\t4931\t15593\t\t");
        list.add("4178\tPulkovo 1942(83)\t3900\tgeographic 2D\t6422\t6178\t\t\t\t");
        list.add("4179\tPulkovo 1942(58)\t3574\tgeographic 2D\t6422\t6179\t\t\t\t");
        list.add("4180\tEST97\t1090\tgeographic 2D\t6422\t6180\t4935\t15593\t\t");
        list.add("4181\tLuxembourg 1930\t1146\tgeographic 2D\t6422\t6181\t\t\t\t");
        list.add("4182\tAzores Occidental 1939\t1344\tgeographic 2D\t6422\t6182\t\t\t\t");
        list.add("4183\tAzores Central 1948\t1301\tgeographic 2D\t6422\t6183\t\t\t\t");
        list.add("4184\tAzores Oriental 1940\t1345\tgeographic 2D\t6422\t6184\t\t\t\t");
        list.add("4188\tOSNI 1952\t2530\tgeographic 2D\t6422\t6188\t\t\t\t");
        list.add("4189\tREGVEN\t1251\tgeographic 2D\t6422\t6189\t4963\t15593\t\t");
        list.add("4190\tPOSGAR 98\t1033\tgeographic 2D\t6422\t6190\t4961\t15593\t\t");
        list.add("4191\tAlbanian 1987\t3212\tgeographic 2D\t6422\t6191\t\t\t\t");
        list.add("4192\tDouala 1948\t2555\tgeographic 2D\t6422\t6192\t\t\t\t");
        list.add("4193\tManoca 1962\t2555\tgeographic 2D\t6422\t6193\t\t\t\t");
        list.add("4194\tQornoq 1927\t3362\tgeographic 2D\t6422\t6194\t\t\t\t");
        list.add("4195\tScoresbysund 1952\t2570\tgeographic 2D\t6422\t6195\t\t\t\t");
        list.add("4196\tAmmassalik 1958\t2571\tgeographic 2D\t6422\t6196\t\t\t\t");
        list.add("4197\tGaroua\t2590\tgeographic 2D\t6422\t6197\t\t\t\t");
        list.add("4198\tKousseri\t2591\tgeographic 2D\t6422\t6198\t\t\t\t");
        list.add("4199\tEgypt 1930\t3242\tgeographic 2D\t6422\t6199\t\t\t\t");
        list.add("4200\tPulkovo 1995\t1198\tgeographic 2D\t6422\t6200\t\t\t\t");
        list.add("4201\tAdindan\t1271\tgeographic 2D\t6422\t6201\t\t\t\t");
        list.add("4202\tAGD66\t1279\tgeographic 2D\t6422\t6202\t\t\t\t");
        list.add("4203\tAGD84\t2576\tgeographic 2D\t6422\t6203\t\t\t\t");
        list.add("4204\tAin el Abd\t1272\tgeographic 2D\t6422\t6204\t\t\t\t");
        list.add("4205\tAfgooye\t3308\tgeographic 2D\t6422\t6205\t\t\t\t");
        list.add("4206\tAgadez\t1177\tgeographic 2D\t6422\t6206\t\t\t\t");
        list.add("4207\tLisbon\t1294\tgeographic 2D\t6422\t6207\t\t\t\t");
        list.add("4208\tAratu\t1274\tgeographic 2D\t6422\t6208\t\t\t\t");
        list.add("4209\tArc 1950\t1276\tgeographic 2D\t6422\t6209\t\t\t\t");
        list.add("4210\tArc 1960\t1277\tgeographic 2D\t6422\t6210\t\t\t\t");
        list.add("4211\tBatavia\t3666\tgeographic 2D\t6422\t6211\t\t\t\t");
        list.add("4212\tBarbados 1938\t3218\tgeographic 2D\t6422\t6212\t\t\t\t");
        list.add("4213\tBeduaram\t2771\tgeographic 2D\t6422\t6213\t\t\t\t");
        list.add("4214\tBeijing 1954\t1067\tgeographic 2D\t6422\t6214\t\t\t\t");
        list.add("4215\tBelge 1950\t1347\tgeographic 2D\t6422\t6215\t\t\t\t");
        list.add("4216\tBermuda 1957\t3221\tgeographic 2D\t6422\t6216\t\t\t\t");
        // A projected row sits among geographic 2D rows because rows follow first-field order, not
        // kind. Code that assumes records are grouped by kind will misread this row.
        list.add("4217\tNAD83 / BLM 59N (ftUS)\t3372\tprojected\t4497\t\t4269\t4186\t\t");
        list.add("4218\tBogota 1975\t3686\tgeographic 2D\t6422\t6218\t\t\t\t");
        list.add("4219\tBukit Rimpah\t1287\tgeographic 2D\t6422\t6219\t\t\t\t");
        list.add("4220\tCamacupa 1948\t1029\tgeographic 2D\t6422\t6220\t\t\t\t");
        list.add("4221\tCampo Inchauspe\t3843\tgeographic 2D\t6422\t6221\t\t\t\t");
        list.add("4222\tCape\t1290\tgeographic 2D\t6422\t6222\t\t\t\t");
        list.add("4223\tCarthage\t1236\tgeographic 2D\t6422\t6223\t\t\t\t");
        list.add("4224\tChua\t3356\tgeographic 2D\t6422\t6224\t\t\t\t");
        list.add("4225\tCorrego Alegre 1970-72\t1293\tgeographic 2D\t6422\t6225\t\t\t\t");
        list.add("4227\tDeir ez Zor\t1623\tgeographic 2D\t6422\t6227\t\t\t\t");
        list.add("4229\tEgypt 1907\t1086\tgeographic 2D\t6422\t6229\t\t\t\t");
        list.add("4230\tED50\t1296\tgeographic 2D\t6422\t6230\t\t\t\t");
        list.add("4231\tED87\t1297\tgeographic 2D\t6422\t6231\t\t\t\t");
        list.add("4232\tFahud\t4009\tgeographic 2D\t6422\t6232\t\t\t\t");
        list.add("4236\tHu Tzu Shan 1950\t3315\tgeographic 2D\t6422\t6236\t\t\t\t");
        list.add("4237\tHD72\t1119\tgeographic 2D\t6422\t6237\t\t\t\t");
        list.add("4238\tID74\t4020\tgeographic 2D\t6422\t6238\t\t\t\t");
        list.add("4239\tIndian 1954\t1304\tgeographic 2D\t6422\t6239\t\t\t\t");
        list.add("4240\tIndian 1975\t3741\tgeographic 2D\t6422\t6240\t\t\t\t");
        list.add("4241\tJamaica 1875\t3342\tgeographic 2D\t6422\t6241\t\t\t\t");
        list.add("4242\tJAD69\t3342\tgeographic 2D\t6422\t6242\t\t\t\t");
        list.add("4243\tKalianpur 1880\t1307\tgeographic 2D\t6422\t6243\t\t\t\t");
        list.add("4244\tKandawala\t3310\tgeographic 2D\t6422\t6244\t\t\t\t");
        list.add("4245\tKertau 1968\t4223\tgeographic 2D\t6422\t6245\t\t\t\t");
        list.add("4246\tKOC\t3267\tgeographic 2D\t6422\t6246\t\t\t\t");
        list.add("4247\tLa Canoa\t3327\tgeographic 2D\t6422\t6247\t\t\t\t");
        list.add("4248\tPSAD56\t1348\tgeographic 2D\t6422\t6248\t\t\t\t");
        list.add("4249\tLake\t1312\tgeographic 2D\t6422\t6249\t\t\t\t");
        list.add("4250\tLeigon\t1104\tgeographic 2D\t6422\t6250\t\t\t\t");
        list.add("4251\tLiberia 1964\t3270\tgeographic 2D\t6422\t6251\t\t\t\t");
        list.add("4252\tLome\t1232\tgeographic 2D\t6422\t6252\t\t\t\t");
        list.add("4253\tLuzon 1911\t3969\tgeographic 2D\t6422\t6253\t\t\t\t");
        list.add("4254\tHito XVIII 1963\t1303\tgeographic 2D\t6422\t6254\t\t\t\t");
        list.add("4255\tHerat North\t1024\tgeographic 2D\t6422\t6255\t\t\t\t");
        list.add("4256\tMahe 1971\t2369\tgeographic 2D\t6422\t6256\t\t\t\t");
        list.add("4257\tMakassar\t1316\tgeographic 2D\t6422\t6257\t\t\t\t");
        list.add("4258\tETRS89\t1298\tgeographic 2D\t6422\t6258\t4937\t15593\t\t");
        list.add("4259\tMalongo 1987\t3180\tgeographic 2D\t6422\t6259\t\t\t\t");
        list.add("4261\tMerchich\t3280\tgeographic 2D\t6422\t6261\t\t\t\t");
        list.add("4262\tMassawa\t1089\tgeographic 2D\t6422\t6262\t\t\t\t");
        list.add("4263\tMinna\t1178\tgeographic 2D\t6422\t6263\t\t\t\t");
        list.add("4265\tMonte Mario\t3343\tgeographic 2D\t6422\t6265\t\t\t\t");
        list.add("4266\tM'poraloko\t1100\tgeographic 2D\t6422\t6266\t\t\t\t");
        list.add("4267\tNAD27\t1349\tgeographic 2D\t6422\t6267\t\t\t\t");
        list.add("4269\tNAD83\t1350\tgeographic 2D\t6422\t6269\t\t\t\t");
        list.add("4270\tNahrwan 1967\t1351\tgeographic 2D\t6422\t6270\t\t\t\t");
        list.add("4271\tNaparima 1972\t1322\tgeographic 2D\t6422\t6271\t\t\t\t");
        list.add("4272\tNZGD49\t3285\tgeographic 2D\t6422\t6272\t\t\t\t");
        list.add("4273\tNGO 1948\t1352\tgeographic 2D\t6422\t6273\t\t\t\t");
        list.add("4274\tDatum 73\t1294\tgeographic 2D\t6422\t6274\t\t\t\t");
        list.add("4275\tNTF\t3694\tgeographic 2D\t6422\t6275\t\t\t\t");
        list.add("4276\tNSWC 9Z-2\t1262\tgeographic 2D\t6422\t6276\t\t\t\t");
        list.add("4277\tOSGB 1936\t4390\tgeographic 2D\t6422\t6277\t\t\t\t");
        list.add("4278\tOSGB70\t1264\tgeographic 2D\t6422\t6278\t\t\t\t");
        list.add("4279\tOS(SN)80\t1354\tgeographic 2D\t6422\t6279\t\t\t\t");
        list.add("4281\tPalestine 1923\t1356\tgeographic 2D\t6422\t6281\t\t\t\t");
        list.add("4282\tPointe Noire\t1072\tgeographic 2D\t6422\t6282\t\t\t\t");
        list.add("4283\tGDA94\t4177\tgeographic 2D\t6422\t6283\t4939\t15593\t\t");
        list.add("4284\tPulkovo 1942\t2423\tgeographic 2D\t6422\t6284\t\t\t\t");
        list.add("4285\tQatar 1974\t1195\tgeographic 2D\t6422\t6285\t\t\t\t");
        list.add("4286\tQatar 1948\t1346\tgeographic 2D\t6422\t6286\t\t\t\t");
        list.add("4288\tLoma Quintana\t1313\tgeographic 2D\t6422\t6288\t\t\t\t");
        list.add("4289\tAmersfoort\t1275\tgeographic 2D\t6422\t6289\t\t\t\t");
        list.add("4292\tSapper Hill 1943\t3247\tgeographic 2D\t6422\t6292\t\t\t\t");
        list.add("4293\tSchwarzeck\t1169\tgeographic 2D\t6422\t6293\t\t\t\t");
        list.add("4295\tSerindung\t4005\tgeographic 2D\t6422\t6295\t\t\t\t");
        list.add("4297\tTananarive\t1149\tgeographic 2D\t6422\t6297\t\t\t\t");
        list.add("4298\tTimbalai 1948\t1362\tgeographic 2D\t6422\t6298\t\t\t\t");
        list.add("4299\tTM65\t1305\tgeographic 2D\t6422\t6299\t\t\t\t");
        list.add("4300\tTM75\t1305\tgeographic 2D\t6422\t6300\t\t\t\t");
        list.add("4301\tTokyo\t1364\tgeographic 2D\t6422\t6301\t\t\t\t");
        list.add("4302\tTrinidad 1903\t1339\tgeographic 2D\t6422\t6302\t\t\t\t");
        list.add("4303\tTC(1948)\t1363\tgeographic 2D\t6422\t6303\t\t\t\t");
        list.add("4304\tVoirol 1875\t1365\tgeographic 2D\t6422\t6304\t\t\t\t");
        list.add("4306\tBern 1938\t1286\tgeographic 2D\t6422\t6306\t\t\t\t");
        list.add("4307\tNord Sahara 1959\t1026\tgeographic 2D\t6422\t6307\t\t\t\t");
        list.add("4308\tRT38\t3313\tgeographic 2D\t6422\t6308\t\t\t\t");
        list.add("4309\tYacare\t3326\tgeographic 2D\t6422\t6309\t\t\t\t");
        list.add("4310\tYoff\t1207\tgeographic 2D\t6422\t6310\t\t\t\t");
        list.add("4311\tZanderij\t1222\tgeographic 2D\t6422\t6311\t\t\t\t");
        list.add("4312\tMGI\t1037\tgeographic 2D\t6422\t6312\t\t\t\t");
        list.add("4313\tBelge 1972\t1347\tgeographic 2D\t6422\t6313\t\t\t\t");
        list.add("4314\tDHDN\t2326\tgeographic 2D\t6422\t6314\t\t\t\t");
        list.add("4315\tConakry 1905\t3257\tgeographic 2D\t6422\t6315\t\t\t\t");
        list.add("4316\tDealul Piscului 1930\t3295\tgeographic 2D\t6422\t6316\t\t\t\t");
        list.add("4318\tNGN\t3267\tgeographic 2D\t6422\t6318\t\t\t\t");
        list.add("4319\tKUDAMS\t1310\tgeographic 2D\t6422\t6319\t\t\t\t");
        list.add("4322\tWGS 72\t1262\tgeographic 2D\t6422\t6322\t4985\t15593\t\t");
        list.add("4324\tWGS 72BE\t1262\tgeographic 2D\t6422\t6324\t4987\t15593\t\t");
        list.add("4326\tWGS 84\t1262\tgeographic 2D\t6422\t6326\t4979\t15593\t\t");
        list.add("4390\tKertau 1968 / Johor Grid\t3376\tprojected\t4400\t\t4245\t4114\t\t");
        list.add("4391\tKertau 1968 / Sembilan and Melaka Grid\t3377\tprojected\t4400\t\t4245\t4115\t\t");
        list.add("4392\tKertau 1968 / Pahang Grid\t3378\tprojected\t4400\t\t4245\t4116\t\t");
        list.add("4393\tKertau 1968 / Selangor Grid\t3379\tprojected\t4400\t\t4245\t4117\t\t");
        list.add("4394\tKertau 1968 / Terengganu Grid\t3380\tprojected\t4400\t\t4245\t4177\t\t");
        list.add("4395\tKertau 1968 / Pinang Grid\t3381\tprojected\t4400\t\t4245\t4305\t\t");
        list.add("4396\tKertau 1968 / Kedah and Perlis Grid\t3382\tprojected\t4400\t\t4245\t4320\t\t");
        list.add("4397\tKertau 1968 / Perak Revised Grid\t3383\tprojected\t4400\t\t4245\t4321\t\t");
        list.add("4398\tKertau 1968 / Kelantan Grid\t3384\tprojected\t4400\t\t4245\t4323\t\t");
        list.add("4399\tNAD27 / BLM 59N (ftUS)\t3372\tprojected\t4497\t\t4267\t4186\t\t");
        list.add("4400\tNAD27 / BLM 60N (ftUS)\t3373\tprojected\t4497\t\t4267\t4187\t\t");
        list.add("4401\tNAD27 / BLM 1N (ftUS)\t3374\tprojected\t4497\t\t4267\t4101\t\t");
        list.add("4402\tNAD27 / BLM 2N (ftUS)\t3375\tprojected\t4497\t\t4267\t4102\t\t");
        list.add("4403\tNAD27 / BLM 3N (ftUS)\t2133\tprojected\t4497\t\t4267\t4103\t\t");
        list.add("4404\tNAD27 / BLM 4N (ftUS)\t2134\tprojected\t4497\t\t4267\t4104\t\t");
        list.add("4405\tNAD27 / BLM 5N (ftUS)\t2135\tprojected\t4497\t\t4267\t4105\t\t");
        list.add("4406\tNAD27 / BLM 6N (ftUS)\t2136\tprojected\t4497\t\t4267\t4106\t\t");
        list.add("4407\tNAD27 / BLM 7N (ftUS)\t3494\tprojected\t4497\t\t4267\t4107\t\t");
        list.add("4408\tNAD27 / BLM 8N (ftUS)\t3495\tprojected\t4497\t\t4267\t4108\t\t");
        list.add("4409\tNAD27 / BLM 9N (ftUS)\t3496\tprojected\t4497\t\t4267\t4109\t\t");
        list.add("4410\tNAD27 / BLM 10N (ftUS)\t3497\tprojected\t4497\t\t4267\t4110\t\t");
        list.add("4411\tNAD27 / BLM 11N (ftUS)\t3498\tprojected\t4497\t\t4267\t4111\t\t");
        list.add("4412\tNAD27 / BLM 12N (ftUS)\t3499\tprojected\t4497\t\t4267\t4112\t\t");
        list.add("4413\tNAD27 / BLM 13N (ftUS)\t3500\tprojected\t4497\t\t4267\t4113\t\t");
        list.add("4414\tNAD83(HARN) / Guam Map Grid\t3255\tprojected\t4499\t\t4152\t4325\t\t");
        list.add("4415\tKatanga 1955 / Katanga Lambert\t3147\tprojected\t4499\t\t4695\t4416\t\t");
        list.add("4417\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 7\t3584\tprojected\t4530\t\t4178\t16267\t\t");
        list.add("4418\tNAD27 / BLM 18N (ftUS)\t3505\tprojected\t4497\t\t4267\t4118\t\t");
        list.add("4419\tNAD27 / BLM 19N (ftUS)\t3506\tprojected\t4497\t\t4267\t4119\t\t");
        list.add("4420\tNAD83 / BLM 60N (ftUS)\t3373\tprojected\t4497\t\t4269\t4187\t\t");
        list.add("4421\tNAD83 / BLM 1N (ftUS)\t3374\tprojected\t4497\t\t4269\t4101\t\t");
        list.add("4422\tNAD83 / BLM 2N (ftUS)\t3375\tprojected\t4497\t\t4269\t4102\t\t");
        list.add("4423\tNAD83 / BLM 3N (ftUS)\t2133\tprojected\t4497\t\t4269\t4103\t\t");
        list.add("4424\tNAD83 / BLM 4N (ftUS)\t2134\tprojected\t4497\t\t4269\t4104\t\t");
        list.add("4425\tNAD83 / BLM 5N (ftUS)\t2135\tprojected\t4497\t\t4269\t4105\t\t");
        list.add("4426\tNAD83 / BLM 6N (ftUS)\t2136\tprojected\t4497\t\t4269\t4106\t\t");
        list.add("4427\tNAD83 / BLM 7N (ftUS)\t3494\tprojected\t4497\t\t4269\t4107\t\t");
        list.add("4428\tNAD83 / BLM 8N (ftUS)\t3495\tprojected\t4497\t\t4269\t4108\t\t");
        list.add("4429\tNAD83 / BLM 9N (ftUS)\t3496\tprojected\t4497\t\t4269\t4109\t\t");
        list.add("4430\tNAD83 / BLM 10N (ftUS)\t3497\tprojected\t4497\t\t4269\t4110\t\t");
        list.add("4431\tNAD83 / BLM 11N (ftUS)\t3498\tprojected\t4497\t\t4269\t4111\t\t");
        list.add("4432\tNAD83 / BLM 12N (ftUS)\t3499\tprojected\t4497\t\t4269\t4112\t\t");
        list.add("4433\tNAD83 / BLM 13N (ftUS)\t3500\tprojected\t4497\t\t4269\t4113\t\t");
        list.add("4434\tPulkovo 1942(83) / 3-degree Gauss-Kruger zone 8\t3586\tprojected\t4530\t\t4178\t16268\t\t");
        list.add("4437\tNAD83(NSRS2007) / Puerto Rico and Virgin Is.\t3634\tprojected\t4499\t\t4759\t15230\t\t");
        list.add("4438\tNAD83 / BLM 18N (ftUS)\t3505\tprojected\t4497\t\t4269\t4118\t\t");
        list.add("4439\tNAD83 / BLM 19N (ftUS)\t3506\tprojected\t4497\t\t4269\t4119\t\t");
        // A vertical record placed among projected rows, again because of first-field order. Its
        // field 6 value 1039 follows 1038 used by RGSPM06 below, so field 6 values are not in list
        // order either.
        list.add("4440\tNZVD2009 height\t1175\tvertical\t6499\t1039\t\t\t\t");
        list.add("4455\tNAD27 / Pennsylvania South\t2246\tprojected\t4497\t\t4267\t4436\t\t");
        list.add("4456\tNAD27 / New York Long Island\t2235\tprojected\t4497\t\t4267\t4454\t\t");
        list.add("4457\tNAD83 / South Dakota North (ftUS)\t2249\tprojected\t4497\t\t4269\t15394\t\t");
        list.add("4458\tDunedin-Bluff 1960 height\t3806\tvertical\t6499\t1040\t\t\t\t");
        list.add("4462\tWGS 84 / Australian Centre for Remote Sensing Lambert\t2575\tprojected\t4400\t\t4326\t4460\t\t");
        // This geographic 2D row refers in field 7 to 4466, which comes two lines later.
        // References may point forward, so resolving them while still appending or reading in one
        // pass can find the target missing. Resolve them after all rows are loaded.
        list.add("4463\tRGSPM06\t1220\tgeographic 2D\t6422\t1038\t4466\t15593\t\t");
        list.add("4465\tRGSPM06\t1220\tgeocentric\t6500\t1038\t\t\t\t");
        list.add("4466\tRGSPM06\t1220\tgeographic 3D\t6423\t1038\t4465\t15592\t\t");
        list.add("4467\tRGSPM06 / UTM zone 21N\t1220\tprojected\t4400\t\t4463\t16021\t\t");
        list.add("4468\tRGM04\t1159\tgeocentric\t6500\t1036\t\t\t\t");
        list.add("4469\tRGM04\t1159\tgeographic 3D\t6423\t1036\t4468\t15592\t\t");
        list.add("4470\tRGM04\t1159\tgeographic 2D\t6422\t1036\t4469\t15593\t\t");
        list.add("4471\tRGM04 / UTM zone 38S\t1159\tprojected\t4400\t\t4470\t16138\t\t");
        // The 3D row 4472 comes before the geocentric row 4473 it refers to, another forward
        // reference. The 2D row 4475 then refers back to 4472.
        list.add("4472\tCadastre 1997\t3340\tgeographic 3D\t6423\t1037\t4473\t15592\t\t");
        list.add("4473\tCadastre 1997\t3340\tgeocentric\t6500\t1037\t\t\t\t");
        list.add("4475\tCadastre 1997\t3340\tgeographic 2D\t6422\t1037\t4472\t15593\t\t");
        // The geocentric (4479) and 3D (4480) China Geodetic Coordinate System 2000 rows are
        // separated from their 2D row 4490 by the Mexico ITRF92 rows, because 4481 to 4489 fall
        // between them. Rows of one family need not be adjacent.
        list.add("4479\tChina Geodetic Coordinate System 2000\t1067\tgeocentric\t6500\t1043\t\t\t\t");
        list.add("4480\tChina Geodetic Coordinate System 2000\t1067\tgeographic 3D\t6423\t1043\t4479\t15592\t\t");
        list.add("4481\tMexico ITRF92\t1160\tgeocentric\t6500\t1042\t\t\t\t");
        list.add("4482\tMexico ITRF92\t1160\tgeographic 3D\t6423\t1042\t4481\t15592\t\t");
        list.add("4483\tMexico ITRF92\t1160\tgeographic 2D\t6422\t1042\t4482\t15593\t\t");
        list.add("4484\tMexico ITRF92 / UTM zone 11N\t3423\tprojected\t4400\t\t4483\t16011\t\t");
        list.add("4485\tMexico ITRF92 / UTM zone 12N\t3424\tprojected\t4400\t\t4483\t16012\t\t");
        list.add("4486\tMexico ITRF92 / UTM zone 13N\t3425\tprojected\t4400\t\t4483\t16013\t\t");
        list.add("4487\tMexico ITRF92 / UTM zone 14N\t3426\tprojected\t4400\t\t4483\t16014\t\t");
        list.add("4488\tMexico ITRF92 / UTM zone 15N\t3633\tprojected\t4400\t\t4483\t16015\t\t");
        list.add("4489\tMexico ITRF92 / UTM zone 16N\t3635\tprojected\t4400\t\t4483\t16016\t\t");
        // This 2D row refers to the 3D row 4480 eleven lines up, and it closes the chain 4490 to
        // 4480 to 4479.
        list.add("4490\tChina Geodetic Coordinate System 2000\t1067\tgeographic 2D\t6422\t1043\t4480\t15593\t\t");
        // The projected CGCS2000 rows name their base in field 7 as 4490, the row just above, not
        // as the 3D or geocentric row.
        list.add("4491\tCGCS2000 / Gauss-Kruger zone 13\t1587\tprojected\t4530\t\t4490\t16213\t\t");
        list.add("4492\tCGCS2000 / Gauss-Kruger zone 14\t1588\tprojected\t4530\t\t4490\t16214\t\t");
        list.add("4493\tCGCS2000 / Gauss-Kruger zone 15\t1589\tprojected\t4530\t\t4490\t16215\t\t");
        list.add("4494\tCGCS2000 / Gauss-Kruger zone 16\t1590\tprojected\t4530\t\t4490\t16216\t\t");
        list.add("4495\tCGCS2000 / Gauss-Kruger zone 17\t1591\tprojected\t4530\t\t4490\t16217\t\t");
        list.add("4496\tCGCS2000 / Gauss-Kruger zone 18\t3944\tprojected\t4530\t\t4490\t16218\t\t");
        // This is the last record, with the highest first field, 4497. Appending a new record
        // after it keeps the ascending order only if the new first field is greater than 4497.
        list.add("4497\tCGCS2000 / Gauss-Kruger zone 19\t3945\tprojected\t4530\t\t4490\t16219\t\t");
    }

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

    /*
     * Adds coordinate reference system rows to the given list. Each row is a tab-separated record;
     * fields that do not apply to a row's kind are left empty.
     */
    private static void addEntries( ArrayList<String> rows) {
        // A compound row leaves fields 5 to 8 empty and fills fields 9 and 10. For 6164, splitting
        // on tab gives [6164, name, 3668, compound, "", "", "", "", 5124, 5776], so the two filled
        // values sit at zero-based indexes 8 and 9. Because the last field is non-empty, even a
        // plain split("\t") yields all ten pieces for this kind. The method only appends and never
        // clears, so calling it twice on the same list stores every row twice. A null list fails
        // with NullPointerException on this first add, before any row is stored.
        rows.add("6164\tETRS89 / NTM zone 24 + NN54 height\t3668\tcompound\t\t\t\t\t5124\t5776");
        rows.add("6165\tETRS89 / NTM zone 25 + NN54 height\t3669\tcompound\t\t\t\t\t5125\t5776");
        rows.add("6166\tETRS89 / NTM zone 26 + NN54 height\t3671\tcompound\t\t\t\t\t5126\t5776");
        rows.add("6167\tETRS89 / NTM zone 27 + NN54 height\t3672\tcompound\t\t\t\t\t5127\t5776");
        rows.add("6168\tETRS89 / NTM zone 28 + NN54 height\t3673\tcompound\t\t\t\t\t5128\t5776");
        rows.add("6169\tETRS89 / NTM zone 29 + NN54 height\t3674\tcompound\t\t\t\t\t5129\t5776");
        rows.add("6170\tETRS89 / NTM zone 30 + NN54 height\t3676\tcompound\t\t\t\t\t5130\t5776");
        // Field 9 cannot be computed from field 1. 6170 carries 5130, but the very next code,
        // 6171, carries 25831. Any mapping from a compound row to its field 9 value has to be read
        // from the row itself.
        rows.add("6171\tETRS89 / UTM zone 31 + NN54 height\t3636\tcompound\t\t\t\t\t25831\t5776");
        rows.add("6172\tETRS89 / UTM zone 32 + NN54 height\t4066\tcompound\t\t\t\t\t25832\t5776");
        rows.add("6173\tETRS89 / UTM zone 33 + NN54 height\t4067\tcompound\t\t\t\t\t25833\t5776");
        rows.add("6174\tETRS89 / UTM zone 34 + NN54 height\t4068\tcompound\t\t\t\t\t25834\t5776");
        rows.add("6175\tETRS89 / UTM zone 35 + NN54 height\t4069\tcompound\t\t\t\t\t25835\t5776");
        rows.add("6176\tETRS89 / UTM zone 36 + NN54 height\t3676\tcompound\t\t\t\t\t25836\t5776");
        // A vertical row fills fields 5 and 6 and leaves fields 7 to 10 empty, so the string ends
        // in four tabs. Java's String.split("\t") drops trailing empty strings, so this row splits
        // into 6 pieces rather than 10. Code that indexes field 9 or 10 after such a split throws
        // ArrayIndexOutOfBoundsException. split("\t", -1) keeps all ten pieces.
        rows.add("6178\tCais da Pontinha - Funchal height\t4125\tvertical\t6499\t1101\t\t\t\t");
        rows.add("6179\tCais da Vila - Porto Santo height\t3680\tvertical\t6499\t1102\t\t\t\t");
        rows.add("6180\tCais das Velas height\t2875\tvertical\t6499\t1103\t\t\t\t");
        rows.add("6181\tHorta height\t2873\tvertical\t6499\t1104\t\t\t\t");
        rows.add("6182\tCais da Madalena height\t2874\tvertical\t6499\t1105\t\t\t\t");
        rows.add("6183\tSanta Cruz da Graciosa height\t3681\tvertical\t6499\t1106\t\t\t\t");
        rows.add("6184\tCais da Figueirinha - Angra do Heroismo height\t2872\tvertical\t6499\t1107\t\t\t\t");
        rows.add("6185\tSanta Cruz das Flores height\t1344\tvertical\t6499\t1108\t\t\t\t");
        rows.add("6186\tCais da Vila do Porto height\t4126\tvertical\t6499\t1109\t\t\t\t");
        rows.add("6187\tPonta Delgada height\t2871\tvertical\t6499\t1110\t\t\t\t");
        // Codes are not contiguous: 6177 and 6188–6189 are absent, and larger jumps follow, such
        // as 6211 to 6307. A row's position in the list cannot be derived from its code. For
        // example, 6190 is the 24th row added, not the 27th that 6190 − 6164 + 1 would suggest.
        rows.add("6190\tBelge 1972 / Belgian Lambert 72 + Ostend height\t1347\tcompound\t\t\t\t\t31370\t5710");
        // A projected row fills fields 5, 7 and 8 and leaves field 6 empty in the middle. Fields 9
        // and 10 are empty at the end. A plain split("\t") therefore gives 8 pieces: index 5 is
        // still "" because it is not trailing, but indexes 8 and 9 are absent.
        rows.add("6204\tMacedonia State Coordinate System\t1148\tprojected\t4498\t\t3906\t6203\t\t");
        // A geographic 2D row may stand alone, with only fields 5 and 6 filled and fields 7 to 10
        // empty. 6207 is such a row, and it splits into 6 pieces with a plain split. Other
        // geographic 2D rows, such as 6311, also fill fields 7 and 8.
        rows.add("6207\tNepal 1981\t1171\tgeographic 2D\t6422\t1111\t\t\t\t");
        rows.add("6210\tSIRGAS 2000 / UTM zone 23N\t4129\tprojected\t4400\t\t4674\t16023\t\t");
        rows.add("6211\tSIRGAS 2000 / UTM zone 24N\t4133\tprojected\t4400\t\t4674\t16024\t\t");
        rows.add("6307\tNAD83(CORS96) / Puerto Rico and Virgin Is.\t3634\tprojected\t4499\t\t6783\t15230\t\t");
        // These three rows share the name "CGRS93", field 3 (3236) and field 6 (1112), and differ
        // only in code and kind. A lookup by name alone matches three rows. Field 1, or the name
        // together with field 4, is what tells them apart.
        rows.add("6309\tCGRS93\t3236\tgeocentric\t6500\t1112\t\t\t\t");
        // Field 7 of this geographic 3D row holds 6309, the code of the geocentric row just above.
        // Field 7 of the 2D row below holds 6310, the code of this row. The chain runs 6311 → 6310
        // → 6309, and every 3D row that has a field 7 carries 15592 in field 8.
        rows.add("6310\tCGRS93\t3236\tgeographic 3D\t6423\t1112\t6309\t15592\t\t");
        rows.add("6311\tCGRS93\t3236\tgeographic 2D\t6422\t1112\t6310\t15593\t\t");
        rows.add("6312\tCGRS93 / Cyprus Local Transverse Mercator\t3236\tprojected\t4400\t\t6311\t6308\t\t");
        rows.add("6316\tMGI 1901 / Balkans zone 7\t1711\tprojected\t4498\t\t3906\t18277\t\t");
        // The NAD83(2011) rows are added as geocentric 6317, then 2D 6318, then 3D 6319. Field 7
        // of 6318 holds 6319, which is added after it. A reader that resolves field 7 while
        // consuming rows one by one meets a code it has not yet seen. References should be
        // resolved after the whole list is built.
        rows.add("6317\tNAD83(2011)\t1511\tgeocentric\t6500\t1116\t\t\t\t");
        rows.add("6318\tNAD83(2011)\t1511\tgeographic 2D\t6422\t1116\t6319\t15593\t\t");
        rows.add("6319\tNAD83(2011)\t1511\tgeographic 3D\t6423\t1116\t6317\t15592\t\t");
        rows.add("6320\tNAD83(PA11)\t4162\tgeocentric\t6500\t1117\t\t\t\t");
        rows.add("6321\tNAD83(PA11)\t4162\tgeographic 3D\t6423\t1117\t6320\t15592\t\t");
        rows.add("6322\tNAD83(PA11)\t4162\tgeographic 2D\t6422\t1117\t6321\t15593\t\t");
        rows.add("6323\tNAD83(MA11)\t4167\tgeocentric\t6500\t1118\t\t\t\t");
        rows.add("6324\tNAD83(MA11)\t4167\tgeographic 3D\t6423\t1118\t6323\t15592\t\t");
        rows.add("6325\tNAD83(MA11)\t4167\tgeographic 2D\t6422\t1118\t6324\t15593\t\t");
        // Field 7 of every NAD83(2011) projected row holds 6318, the geographic 2D row added
        // above. Removing or renumbering 6318 leaves more than two hundred rows below pointing at
        // a code no row in this list carries.
        rows.add("6328\tNAD83(2011) / UTM zone 59N\t3372\tprojected\t4400\t\t6318\t16059\t\t");
        rows.add("6329\tNAD83(2011) / UTM zone 60N\t3373\tprojected\t4400\t\t6318\t16060\t\t");
        // Rows are added in ascending order of field 1, not in zone order. Zones 59N and 60N
        // (6328, 6329) come before zone 1N (6330). Sorting or searching by zone number has to
        // parse the name, because code order does not give it.
        rows.add("6330\tNAD83(2011) / UTM zone 1N\t3374\tprojected\t4400\t\t6318\t16001\t\t");
        rows.add("6331\tNAD83(2011) / UTM zone 2N\t3375\tprojected\t4400\t\t6318\t16002\t\t");
        rows.add("6332\tNAD83(2011) / UTM zone 3N\t2133\tprojected\t4400\t\t6318\t16003\t\t");
        rows.add("6333\tNAD83(2011) / UTM zone 4N\t2134\tprojected\t4400\t\t6318\t16004\t\t");
        rows.add("6334\tNAD83(2011) / UTM zone 5N\t2135\tprojected\t4400\t\t6318\t16005\t\t");
        rows.add("6335\tNAD83(2011) / UTM zone 6N\t2136\tprojected\t4400\t\t6318\t16006\t\t");
        rows.add("6336\tNAD83(2011) / UTM zone 7N\t3494\tprojected\t4400\t\t6318\t16007\t\t");
        rows.add("6337\tNAD83(2011) / UTM zone 8N\t3495\tprojected\t4400\t\t6318\t16008\t\t");
        rows.add("6338\tNAD83(2011) / UTM zone 9N\t3496\tprojected\t4400\t\t6318\t16009\t\t");
        rows.add("6339\tNAD83(2011) / UTM zone 10N\t3497\tprojected\t4400\t\t6318\t16010\t\t");
        rows.add("6340\tNAD83(2011) / UTM zone 11N\t3498\tprojected\t4400\t\t6318\t16011\t\t");
        rows.add("6341\tNAD83(2011) / UTM zone 12N\t3499\tprojected\t4400\t\t6318\t16012\t\t");
        rows.add("6342\tNAD83(2011) / UTM zone 13N\t3500\tprojected\t4400\t\t6318\t16013\t\t");
        rows.add("6343\tNAD83(2011) / UTM zone 14N\t3501\tprojected\t4400\t\t6318\t16014\t\t");
        rows.add("6344\tNAD83(2011) / UTM zone 15N\t3502\tprojected\t4400\t\t6318\t16015\t\t");
        rows.add("6345\tNAD83(2011) / UTM zone 16N\t3503\tprojected\t4400\t\t6318\t16016\t\t");
        rows.add("6346\tNAD83(2011) / UTM zone 17N\t3504\tprojected\t4400\t\t6318\t16017\t\t");
        rows.add("6347\tNAD83(2011) / UTM zone 18N\t3505\tprojected\t4400\t\t6318\t16018\t\t");
        rows.add("6348\tNAD83(2011) / UTM zone 19N\t3506\tprojected\t4400\t\t6318\t16019\t\t");
        // This compound row refers in field 9 to 6318, a geographic 2D row in this same list.
        // Field 9 of a compound row is therefore not limited to projected rows: 6164 carries 5124,
        // while 6349 carries a geographic code.
        rows.add("6349\tNAD83(2011) + NAVD88 height\t3664\tcompound\t\t\t\t\t6318\t5703");
        rows.add("6351\tNAD83(2011) / EPSG Arctic zone 5-29\t4100\tprojected\t4400\t\t6318\t6029\t\t");
        rows.add("6352\tNAD83(2011) / EPSG Arctic zone 5-31\t4101\tprojected\t4400\t\t6318\t6030\t\t");
        rows.add("6353\tNAD83(2011) / EPSG Arctic zone 6-14\t4110\tprojected\t4400\t\t6318\t6039\t\t");
        rows.add("6354\tNAD83(2011) / EPSG Arctic zone 6-16\t4111\tprojected\t4400\t\t6318\t6040\t\t");
        rows.add("6355\tNAD83(2011) / Alabama East\t2154\tprojected\t4499\t\t6318\t10131\t\t");
        rows.add("6356\tNAD83(2011) / Alabama West\t2155\tprojected\t4499\t\t6318\t10132\t\t");
        // Field 8 is not unique to one row. 6362 and 6372 both carry 6361 but differ in field 7
        // (4483 versus 6365). A lookup keyed on field 8 alone can return several rows.
        rows.add("6362\tMexico ITRF92 / LCC\t1160\tprojected\t4500\t\t4483\t6361\t\t");
        rows.add("6363\tMexico ITRF2008\t1160\tgeocentric\t6500\t1120\t\t\t\t");
        rows.add("6364\tMexico ITRF2008\t1160\tgeographic 3D\t6423\t1120\t6363\t15592\t\t");
        rows.add("6365\tMexico ITRF2008\t1160\tgeographic 2D\t6422\t1120\t6364\t15593\t\t");
        rows.add("6366\tMexico ITRF2008 / UTM zone 11N\t3423\tprojected\t4400\t\t6365\t16011\t\t");
        rows.add("6367\tMexico ITRF2008 / UTM zone 12N\t3424\tprojected\t4400\t\t6365\t16012\t\t");
        rows.add("6368\tMexico ITRF2008 / UTM zone 13N\t3425\tprojected\t4400\t\t6365\t16013\t\t");
        rows.add("6369\tMexico ITRF2008 / UTM zone 14N\t3426\tprojected\t4400\t\t6365\t16014\t\t");
        rows.add("6370\tMexico ITRF2008 / UTM zone 15N\t3633\tprojected\t4400\t\t6365\t16015\t\t");
        rows.add("6371\tMexico ITRF2008 / UTM zone 16N\t3635\tprojected\t4400\t\t6365\t16016\t\t");
        rows.add("6372\tMexico ITRF2008 / LCC\t1160\tprojected\t4500\t\t6365\t6361\t\t");
        // Field 5 does not follow from the name pattern. The Ukraine TM rows carry 4530, while the
        // Mexico UTM rows just above carry 4400, although all are projected rows. Field 5 has to
        // be read from the row.
        rows.add("6381\tUCS-2000 / Ukraine TM zone 7\t3906\tprojected\t4530\t\t5561\t6374\t\t");
        rows.add("6382\tUCS-2000 / Ukraine TM zone 8\t3907\tprojected\t4530\t\t5561\t6375\t\t");
        rows.add("6383\tUCS-2000 / Ukraine TM zone 9\t3908\tprojected\t4530\t\t5561\t6376\t\t");
        rows.add("6384\tUCS-2000 / Ukraine TM zone 10\t3909\tprojected\t4530\t\t5561\t6377\t\t");
        rows.add("6385\tUCS-2000 / Ukraine TM zone 11\t3910\tprojected\t4530\t\t5561\t6378\t\t");
        rows.add("6386\tUCS-2000 / Ukraine TM zone 12\t3912\tprojected\t4530\t\t5561\t6379\t\t");
        rows.add("6387\tUCS-2000 / Ukraine TM zone 13\t3913\tprojected\t4530\t\t5561\t6380\t\t");
        // 6391 is the only row in the list with 1039 in field 5. Code that switches on the field 5
        // values seen elsewhere (4400, 4495, 4497, 4499, 4500, 4530, 4531) must also handle this
        // one.
        rows.add("6391\tCayman Islands National Grid 2011\t1063\tprojected\t1039\t\t6135\t6390\t\t");
        rows.add("6394\tNAD83(2011) / Alaska zone 1\t2156\tprojected\t4499\t\t6318\t15031\t\t");
        rows.add("6395\tNAD83(2011) / Alaska zone 2\t2158\tprojected\t4499\t\t6318\t15032\t\t");
        rows.add("6396\tNAD83(2011) / Alaska zone 3\t2159\tprojected\t4499\t\t6318\t15033\t\t");
        rows.add("6397\tNAD83(2011) / Alaska zone 4\t2160\tprojected\t4499\t\t6318\t15034\t\t");
        rows.add("6398\tNAD83(2011) / Alaska zone 5\t2161\tprojected\t4499\t\t6318\t15035\t\t");
        rows.add("6399\tNAD83(2011) / Alaska zone 6\t2162\tprojected\t4499\t\t6318\t15036\t\t");
        rows.add("6400\tNAD83(2011) / Alaska zone 7\t2163\tprojected\t4499\t\t6318\t15037\t\t");
        rows.add("6401\tNAD83(2011) / Alaska zone 8\t2164\tprojected\t4499\t\t6318\t15038\t\t");
        rows.add("6402\tNAD83(2011) / Alaska zone 9\t2165\tprojected\t4499\t\t6318\t15039\t\t");
        rows.add("6403\tNAD83(2011) / Alaska zone 10\t2157\tprojected\t4499\t\t6318\t15040\t\t");
        rows.add("6404\tNAD83(2011) / Arizona Central\t2166\tprojected\t4499\t\t6318\t10232\t\t");
        // Rows for the same zone come in pairs that share fields 3 and 7 and differ in fields 5
        // and 8. 6404 has 2166, 6318, 4499 and 10232. 6405 has 2166, 6318, 4495 and 15305.
        // Deduplicating on fields 3 and 7 would merge two distinct rows.
        rows.add("6405\tNAD83(2011) / Arizona Central (ft)\t2166\tprojected\t4495\t\t6318\t15305\t\t");
        rows.add("6406\tNAD83(2011) / Arizona East\t2167\tprojected\t4499\t\t6318\t10231\t\t");
        rows.add("6407\tNAD83(2011) / Arizona East (ft)\t2167\tprojected\t4495\t\t6318\t15304\t\t");
        rows.add("6408\tNAD83(2011) / Arizona West\t2168\tprojected\t4499\t\t6318\t10233\t\t");
        rows.add("6409\tNAD83(2011) / Arizona West (ft)\t2168\tprojected\t4495\t\t6318\t15306\t\t");
        rows.add("6410\tNAD83(2011) / Arkansas North\t2169\tprojected\t4499\t\t6318\t10331\t\t");
        // "(ftUS)" rows carry 4497 in field 5, while the "(ft)" rows above carry 4495. The two
        // suffixes are not interchangeable, so a name comparison that strips or normalises the
        // suffix would join rows whose field 5 differs.
        rows.add("6411\tNAD83(2011) / Arkansas North (ftUS)\t2169\tprojected\t4497\t\t6318\t15385\t\t");
        rows.add("6412\tNAD83(2011) / Arkansas South\t2170\tprojected\t4499\t\t6318\t10332\t\t");
        rows.add("6413\tNAD83(2011) / Arkansas South (ftUS)\t2170\tprojected\t4497\t\t6318\t15386\t\t");
        rows.add("6415\tNAD83(2011) / California zone 1\t2175\tprojected\t4499\t\t6318\t10431\t\t");
        rows.add("6416\tNAD83(2011) / California zone 1 (ftUS)\t2175\tprojected\t4497\t\t6318\t15307\t\t");
        rows.add("6417\tNAD83(2011) / California zone 2\t2176\tprojected\t4499\t\t6318\t10432\t\t");
        rows.add("6418\tNAD83(2011) / California zone 2 (ftUS)\t2176\tprojected\t4497\t\t6318\t15308\t\t");
        rows.add("6419\tNAD83(2011) / California zone 3\t2177\tprojected\t4499\t\t6318\t10433\t\t");
        rows.add("6420\tNAD83(2011) / California zone 3 (ftUS)\t2177\tprojected\t4497\t\t6318\t15309\t\t");
        rows.add("6421\tNAD83(2011) / California zone 4\t2178\tprojected\t4499\t\t6318\t10434\t\t");
        rows.add("6422\tNAD83(2011) / California zone 4 (ftUS)\t2178\tprojected\t4497\t\t6318\t15310\t\t");
        rows.add("6423\tNAD83(2011) / California zone 5\t2182\tprojected\t4499\t\t6318\t10435\t\t");
        rows.add("6424\tNAD83(2011) / California zone 5 (ftUS)\t2182\tprojected\t4497\t\t6318\t15311\t\t");
        rows.add("6425\tNAD83(2011) / California zone 6\t2180\tprojected\t4499\t\t6318\t10436\t\t");
        rows.add("6426\tNAD83(2011) / California zone 6 (ftUS)\t2180\tprojected\t4497\t\t6318\t15312\t\t");
        rows.add("6427\tNAD83(2011) / Colorado Central\t2183\tprojected\t4499\t\t6318\t10532\t\t");
        rows.add("6428\tNAD83(2011) / Colorado Central (ftUS)\t2183\tprojected\t4497\t\t6318\t15314\t\t");
        rows.add("6429\tNAD83(2011) / Colorado North\t2184\tprojected\t4499\t\t6318\t10531\t\t");
        rows.add("6430\tNAD83(2011) / Colorado North (ftUS)\t2184\tprojected\t4497\t\t6318\t15313\t\t");
        rows.add("6431\tNAD83(2011) / Colorado South\t2185\tprojected\t4499\t\t6318\t10533\t\t");
        rows.add("6432\tNAD83(2011) / Colorado South (ftUS)\t2185\tprojected\t4497\t\t6318\t15315\t\t");
        rows.add("6433\tNAD83(2011) / Connecticut\t1377\tprojected\t4499\t\t6318\t10630\t\t");
        rows.add("6434\tNAD83(2011) / Connecticut (ftUS)\t1377\tprojected\t4497\t\t6318\t15316\t\t");
        rows.add("6435\tNAD83(2011) / Delaware\t1378\tprojected\t4499\t\t6318\t10730\t\t");
        rows.add("6436\tNAD83(2011) / Delaware (ftUS)\t1378\tprojected\t4497\t\t6318\t15317\t\t");
        rows.add("6437\tNAD83(2011) / Florida East\t2186\tprojected\t4499\t\t6318\t10931\t\t");
        rows.add("6438\tNAD83(2011) / Florida East (ftUS)\t2186\tprojected\t4497\t\t6318\t15318\t\t");
        rows.add("6440\tNAD83(2011) / Florida North\t2187\tprojected\t4499\t\t6318\t10933\t\t");
        rows.add("6441\tNAD83(2011) / Florida North (ftUS)\t2187\tprojected\t4497\t\t6318\t15320\t\t");
        rows.add("6442\tNAD83(2011) / Florida West\t2188\tprojected\t4499\t\t6318\t10932\t\t");
        rows.add("6443\tNAD83(2011) / Florida West (ftUS)\t2188\tprojected\t4497\t\t6318\t15319\t\t");
        rows.add("6444\tNAD83(2011) / Georgia East\t2189\tprojected\t4499\t\t6318\t11031\t\t");
        rows.add("6445\tNAD83(2011) / Georgia East (ftUS)\t2189\tprojected\t4497\t\t6318\t15321\t\t");
        rows.add("6446\tNAD83(2011) / Georgia West\t2190\tprojected\t4499\t\t6318\t11032\t\t");
        rows.add("6447\tNAD83(2011) / Georgia West (ftUS)\t2190\tprojected\t4497\t\t6318\t15322\t\t");
        rows.add("6448\tNAD83(2011) / Idaho Central\t2191\tprojected\t4499\t\t6318\t11132\t\t");
        rows.add("6449\tNAD83(2011) / Idaho Central (ftUS)\t2191\tprojected\t4497\t\t6318\t15324\t\t");
        rows.add("6450\tNAD83(2011) / Idaho East\t2192\tprojected\t4499\t\t6318\t11131\t\t");
        rows.add("6451\tNAD83(2011) / Idaho East (ftUS)\t2192\tprojected\t4497\t\t6318\t15323\t\t");
        rows.add("6452\tNAD83(2011) / Idaho West\t2193\tprojected\t4499\t\t6318\t11133\t\t");
        rows.add("6453\tNAD83(2011) / Idaho West (ftUS)\t2193\tprojected\t4497\t\t6318\t15325\t\t");
        rows.add("6454\tNAD83(2011) / Illinois East\t2194\tprojected\t4499\t\t6318\t11231\t\t");
        rows.add("6455\tNAD83(2011) / Illinois East (ftUS)\t2194\tprojected\t4497\t\t6318\t15387\t\t");
        rows.add("6456\tNAD83(2011) / Illinois West\t2195\tprojected\t4499\t\t6318\t11232\t\t");
        rows.add("6457\tNAD83(2011) / Illinois West (ftUS)\t2195\tprojected\t4497\t\t6318\t15388\t\t");
        rows.add("6458\tNAD83(2011) / Indiana East\t2196\tprojected\t4499\t\t6318\t11331\t\t");
        rows.add("6459\tNAD83(2011) / Indiana East (ftUS)\t2196\tprojected\t4497\t\t6318\t15372\t\t");
        rows.add("6460\tNAD83(2011) / Indiana West\t2197\tprojected\t4499\t\t6318\t11332\t\t");
        rows.add("6461\tNAD83(2011) / Indiana West (ftUS)\t2197\tprojected\t4497\t\t6318\t15373\t\t");
        rows.add("6462\tNAD83(2011) / Iowa North\t2198\tprojected\t4499\t\t6318\t11431\t\t");
        rows.add("6463\tNAD83(2011) / Iowa North (ftUS)\t2198\tprojected\t4497\t\t6318\t15377\t\t");
        rows.add("6464\tNAD83(2011) / Iowa South\t2199\tprojected\t4499\t\t6318\t11432\t\t");
        rows.add("6465\tNAD83(2011) / Iowa South (ftUS)\t2199\tprojected\t4497\t\t6318\t15378\t\t");
        rows.add("6466\tNAD83(2011) / Kansas North\t2200\tprojected\t4499\t\t6318\t11531\t\t");
        rows.add("6467\tNAD83(2011) / Kansas North (ftUS)\t2200\tprojected\t4497\t\t6318\t15379\t\t");
        rows.add("6468\tNAD83(2011) / Kansas South\t2201\tprojected\t4499\t\t6318\t11532\t\t");
        rows.add("6469\tNAD83(2011) / Kansas South (ftUS)\t2201\tprojected\t4497\t\t6318\t15380\t\t");
        rows.add("6470\tNAD83(2011) / Kentucky North\t2202\tprojected\t4499\t\t6318\t15303\t\t");
        rows.add("6471\tNAD83(2011) / Kentucky North (ftUS)\t2202\tprojected\t4497\t\t6318\t15328\t\t");
        rows.add("6472\tNAD83(2011) / Kentucky Single Zone\t1386\tprojected\t4499\t\t6318\t11630\t\t");
        rows.add("6473\tNAD83(2011) / Kentucky Single Zone (ftUS)\t1386\tprojected\t4497\t\t6318\t15375\t\t");
        rows.add("6474\tNAD83(2011) / Kentucky South\t2203\tprojected\t4499\t\t6318\t11632\t\t");
        rows.add("6475\tNAD83(2011) / Kentucky South (ftUS)\t2203\tprojected\t4497\t\t6318\t15329\t\t");
        rows.add("6476\tNAD83(2011) / Louisiana North\t2204\tprojected\t4499\t\t6318\t11731\t\t");
        rows.add("6477\tNAD83(2011) / Louisiana North (ftUS)\t2204\tprojected\t4497\t\t6318\t15391\t\t");
        rows.add("6478\tNAD83(2011) / Louisiana South\t2529\tprojected\t4499\t\t6318\t11732\t\t");
        rows.add("6479\tNAD83(2011) / Louisiana South (ftUS)\t2529\tprojected\t4497\t\t6318\t15392\t\t");
        rows.add("6480\tNAD83(2011) / Maine CS2000 Central\t2959\tprojected\t4499\t\t6318\t11854\t\t");
        rows.add("6481\tNAD83(2011) / Maine CS2000 East\t2960\tprojected\t4499\t\t6318\t11851\t\t");
        rows.add("6482\tNAD83(2011) / Maine CS2000 West\t2958\tprojected\t4499\t\t6318\t11853\t\t");
        rows.add("6483\tNAD83(2011) / Maine East\t2206\tprojected\t4499\t\t6318\t11831\t\t");
        rows.add("6484\tNAD83(2011) / Maine East (ftUS)\t2206\tprojected\t4497\t\t6318\t11833\t\t");
        rows.add("6485\tNAD83(2011) / Maine West\t2207\tprojected\t4499\t\t6318\t11832\t\t");
        rows.add("6486\tNAD83(2011) / Maine West (ftUS)\t2207\tprojected\t4497\t\t6318\t11834\t\t");
        rows.add("6487\tNAD83(2011) / Maryland\t1389\tprojected\t4499\t\t6318\t11930\t\t");
        rows.add("6488\tNAD83(2011) / Maryland (ftUS)\t1389\tprojected\t4497\t\t6318\t15330\t\t");
        rows.add("6489\tNAD83(2011) / Massachusetts Island\t2208\tprojected\t4499\t\t6318\t12032\t\t");
        rows.add("6490\tNAD83(2011) / Massachusetts Island (ftUS)\t2208\tprojected\t4497\t\t6318\t15332\t\t");
        rows.add("6491\tNAD83(2011) / Massachusetts Mainland\t2209\tprojected\t4499\t\t6318\t12031\t\t");
        rows.add("6492\tNAD83(2011) / Massachusetts Mainland (ftUS)\t2209\tprojected\t4497\t\t6318\t15331\t\t");
        rows.add("6493\tNAD83(2011) / Michigan Central\t1724\tprojected\t4499\t\t6318\t12142\t\t");
        rows.add("6494\tNAD83(2011) / Michigan Central (ft)\t1724\tprojected\t4495\t\t6318\t15334\t\t");
        rows.add("6495\tNAD83(2011) / Michigan North\t1723\tprojected\t4499\t\t6318\t12141\t\t");
        rows.add("6496\tNAD83(2011) / Michigan North (ft)\t1723\tprojected\t4495\t\t6318\t15333\t\t");
        rows.add("6497\tNAD83(2011) / Michigan Oblique Mercator\t1391\tprojected\t4499\t\t6318\t12150\t\t");
        rows.add("6498\tNAD83(2011) / Michigan South\t1725\tprojected\t4499\t\t6318\t12143\t\t");
        rows.add("6499\tNAD83(2011) / Michigan South (ft)\t1725\tprojected\t4495\t\t6318\t15335\t\t");
        rows.add("6500\tNAD83(2011) / Minnesota Central\t2213\tprojected\t4499\t\t6318\t12232\t\t");
        rows.add("6501\tNAD83(2011) / Minnesota Central (ftUS)\t2213\tprojected\t4497\t\t6318\t12235\t\t");
        rows.add("6502\tNAD83(2011) / Minnesota North\t2214\tprojected\t4499\t\t6318\t12231\t\t");
        rows.add("6503\tNAD83(2011) / Minnesota North (ftUS)\t2214\tprojected\t4497\t\t6318\t12234\t\t");
        rows.add("6504\tNAD83(2011) / Minnesota South\t2215\tprojected\t4499\t\t6318\t12233\t\t");
        rows.add("6505\tNAD83(2011) / Minnesota South (ftUS)\t2215\tprojected\t4497\t\t6318\t12236\t\t");
        rows.add("6506\tNAD83(2011) / Mississippi East\t2216\tprojected\t4499\t\t6318\t12331\t\t");
        rows.add("6507\tNAD83(2011) / Mississippi East (ftUS)\t2216\tprojected\t4497\t\t6318\t15336\t\t");
        rows.add("6508\tNAD83(2011) / Mississippi TM\t1393\tprojected\t4499\t\t6318\t3813\t\t");
        rows.add("6509\tNAD83(2011) / Mississippi West\t2217\tprojected\t4499\t\t6318\t12332\t\t");
        rows.add("6510\tNAD83(2011) / Mississippi West (ftUS)\t2217\tprojected\t4497\t\t6318\t15337\t\t");
        rows.add("6511\tNAD83(2011) / Missouri Central\t2218\tprojected\t4499\t\t6318\t12432\t\t");
        rows.add("6512\tNAD83(2011) / Missouri East\t2219\tprojected\t4499\t\t6318\t12431\t\t");
        rows.add("6513\tNAD83(2011) / Missouri West\t2220\tprojected\t4499\t\t6318\t12433\t\t");
        rows.add("6514\tNAD83(2011) / Montana\t1395\tprojected\t4499\t\t6318\t12530\t\t");
        rows.add("6515\tNAD83(2011) / Montana (ft)\t1395\tprojected\t4495\t\t6318\t15338\t\t");
        rows.add("6516\tNAD83(2011) / Nebraska\t1396\tprojected\t4499\t\t6318\t12630\t\t");
        // There is no 6517 between 6516 and 6518, so the Nebraska metric row has no "(ftUS)"
        // partner next to it. That partner appears much later as 6880. Pairing metric and foot
        // rows by consecutive code does not hold here.
        rows.add("6518\tNAD83(2011) / Nevada Central\t2223\tprojected\t4499\t\t6318\t12732\t\t");
        rows.add("6519\tNAD83(2011) / Nevada Central (ftUS)\t2223\tprojected\t4497\t\t6318\t15382\t\t");
        rows.add("6520\tNAD83(2011) / Nevada East\t2224\tprojected\t4499\t\t6318\t12731\t\t");
        rows.add("6521\tNAD83(2011) / Nevada East (ftUS)\t2224\tprojected\t4497\t\t6318\t15381\t\t");
        rows.add("6522\tNAD83(2011) / Nevada West\t2225\tprojected\t4499\t\t6318\t12733\t\t");
        rows.add("6523\tNAD83(2011) / Nevada West (ftUS)\t2225\tprojected\t4497\t\t6318\t15383\t\t");
        rows.add("6524\tNAD83(2011) / New Hampshire\t1398\tprojected\t4499\t\t6318\t12830\t\t");
        rows.add("6525\tNAD83(2011) / New Hampshire (ftUS)\t1398\tprojected\t4497\t\t6318\t15389\t\t");
        rows.add("6526\tNAD83(2011) / New Jersey\t1399\tprojected\t4499\t\t6318\t12930\t\t");
        rows.add("6527\tNAD83(2011) / New Jersey (ftUS)\t1399\tprojected\t4497\t\t6318\t15384\t\t");
        rows.add("6528\tNAD83(2011) / New Mexico Central\t2231\tprojected\t4499\t\t6318\t13032\t\t");
        rows.add("6529\tNAD83(2011) / New Mexico Central (ftUS)\t2231\tprojected\t4497\t\t6318\t15340\t\t");
        rows.add("6530\tNAD83(2011) / New Mexico East\t2228\tprojected\t4499\t\t6318\t13031\t\t");
        rows.add("6531\tNAD83(2011) / New Mexico East (ftUS)\t2228\tprojected\t4497\t\t6318\t15339\t\t");
        rows.add("6532\tNAD83(2011) / New Mexico West\t2232\tprojected\t4499\t\t6318\t13033\t\t");
        rows.add("6533\tNAD83(2011) / New Mexico West (ftUS)\t2232\tprojected\t4497\t\t6318\t15341\t\t");
        rows.add("6534\tNAD83(2011) / New York Central\t2233\tprojected\t4499\t\t6318\t13132\t\t");
        rows.add("6535\tNAD83(2011) / New York Central (ftUS)\t2233\tprojected\t4497\t\t6318\t15343\t\t");
        rows.add("6536\tNAD83(2011) / New York East\t2234\tprojected\t4499\t\t6318\t13131\t\t");
        rows.add("6537\tNAD83(2011) / New York East (ftUS)\t2234\tprojected\t4497\t\t6318\t15342\t\t");
        rows.add("6538\tNAD83(2011) / New York Long Island\t2235\tprojected\t4499\t\t6318\t13134\t\t");
        rows.add("6539\tNAD83(2011) / New York Long Island (ftUS)\t2235\tprojected\t4497\t\t6318\t15345\t\t");
        rows.add("6540\tNAD83(2011) / New York West\t2236\tprojected\t4499\t\t6318\t13133\t\t");
        rows.add("6541\tNAD83(2011) / New York West (ftUS)\t2236\tprojected\t4497\t\t6318\t15344\t\t");
        rows.add("6542\tNAD83(2011) / North Carolina\t1402\tprojected\t4499\t\t6318\t13230\t\t");
        rows.add("6543\tNAD83(2011) / North Carolina (ftUS)\t1402\tprojected\t4497\t\t6318\t15346\t\t");
        rows.add("6544\tNAD83(2011) / North Dakota North\t2237\tprojected\t4499\t\t6318\t13331\t\t");
        rows.add("6545\tNAD83(2011) / North Dakota North (ft)\t2237\tprojected\t4495\t\t6318\t15347\t\t");
        rows.add("6546\tNAD83(2011) / North Dakota South\t2238\tprojected\t4499\t\t6318\t13332\t\t");
        rows.add("6547\tNAD83(2011) / North Dakota South (ft)\t2238\tprojected\t4495\t\t6318\t15348\t\t");
        rows.add("6548\tNAD83(2011) / Ohio North\t2239\tprojected\t4499\t\t6318\t13431\t\t");
        rows.add("6549\tNAD83(2011) / Ohio North (ftUS)\t2239\tprojected\t4497\t\t6318\t13433\t\t");
        rows.add("6550\tNAD83(2011) / Ohio South\t2240\tprojected\t4499\t\t6318\t13432\t\t");
        rows.add("6551\tNAD83(2011) / Ohio South (ftUS)\t2240\tprojected\t4497\t\t6318\t13434\t\t");
        rows.add("6552\tNAD83(2011) / Oklahoma North\t2241\tprojected\t4499\t\t6318\t13531\t\t");
        rows.add("6553\tNAD83(2011) / Oklahoma North (ftUS)\t2241\tprojected\t4497\t\t6318\t15349\t\t");
        rows.add("6554\tNAD83(2011) / Oklahoma South\t2242\tprojected\t4499\t\t6318\t13532\t\t");
        rows.add("6555\tNAD83(2011) / Oklahoma South (ftUS)\t2242\tprojected\t4497\t\t6318\t15350\t\t");
        rows.add("6556\tNAD83(2011) / Oregon LCC (m)\t1406\tprojected\t4499\t\t6318\t13633\t\t");
        rows.add("6557\tNAD83(2011) / Oregon GIC Lambert (ft)\t1406\tprojected\t4495\t\t6318\t15374\t\t");
        rows.add("6558\tNAD83(2011) / Oregon North\t2243\tprojected\t4499\t\t6318\t13631\t\t");
        rows.add("6559\tNAD83(2011) / Oregon North (ft)\t2243\tprojected\t4495\t\t6318\t15351\t\t");
        rows.add("6560\tNAD83(2011) / Oregon South\t2244\tprojected\t4499\t\t6318\t13632\t\t");
        rows.add("6561\tNAD83(2011) / Oregon South (ft)\t2244\tprojected\t4495\t\t6318\t15352\t\t");
        rows.add("6562\tNAD83(2011) / Pennsylvania North\t2245\tprojected\t4499\t\t6318\t13731\t\t");
        rows.add("6563\tNAD83(2011) / Pennsylvania North (ftUS)\t2245\tprojected\t4497\t\t6318\t15353\t\t");
        rows.add("6564\tNAD83(2011) / Pennsylvania South\t2246\tprojected\t4499\t\t6318\t13732\t\t");
        rows.add("6565\tNAD83(2011) / Pennsylvania South (ftUS)\t2246\tprojected\t4497\t\t6318\t15354\t\t");
        // 6566 and 6307 have names that differ only before the " / " and share fields 3 (3634) and
        // 8 (15230). They differ in field 5 (4499 versus 4400) and in field 7 (6318 versus 6783).
        // The text after " / " does not identify a row on its own.
        rows.add("6566\tNAD83(2011) / Puerto Rico and Virgin Is.\t3634\tprojected\t4499\t\t6318\t15230\t\t");
        rows.add("6567\tNAD83(2011) / Rhode Island\t1408\tprojected\t4499\t\t6318\t13830\t\t");
        rows.add("6568\tNAD83(2011) / Rhode Island (ftUS)\t1408\tprojected\t4497\t\t6318\t15390\t\t");
        rows.add("6569\tNAD83(2011) / South Carolina\t1409\tprojected\t4499\t\t6318\t13930\t\t");
        rows.add("6570\tNAD83(2011) / South Carolina (ft)\t1409\tprojected\t4495\t\t6318\t15355\t\t");
        rows.add("6571\tNAD83(2011) / South Dakota North\t2249\tprojected\t4499\t\t6318\t14031\t\t");
        rows.add("6572\tNAD83(2011) / South Dakota North (ftUS)\t2249\tprojected\t4497\t\t6318\t15394\t\t");
        rows.add("6573\tNAD83(2011) / South Dakota South\t2250\tprojected\t4499\t\t6318\t14032\t\t");
        rows.add("6574\tNAD83(2011) / South Dakota South (ftUS)\t2250\tprojected\t4497\t\t6318\t15395\t\t");
        rows.add("6575\tNAD83(2011) / Tennessee\t1411\tprojected\t4499\t\t6318\t14130\t\t");
        rows.add("6576\tNAD83(2011) / Tennessee (ftUS)\t1411\tprojected\t4497\t\t6318\t15356\t\t");
        rows.add("6577\tNAD83(2011) / Texas Central\t2252\tprojected\t4499\t\t6318\t14233\t\t");
        rows.add("6578\tNAD83(2011) / Texas Central (ftUS)\t2252\tprojected\t4497\t\t6318\t15359\t\t");
        rows.add("6580\tNAD83(2011) / Texas Centric Lambert Conformal\t1412\tprojected\t4499\t\t6318\t14253\t\t");
        rows.add("6581\tNAD83(2011) / Texas North\t2253\tprojected\t4499\t\t6318\t14231\t\t");
        rows.add("6582\tNAD83(2011) / Texas North (ftUS)\t2253\tprojected\t4497\t\t6318\t15357\t\t");
        rows.add("6583\tNAD83(2011) / Texas North Central\t2254\tprojected\t4499\t\t6318\t14232\t\t");
        rows.add("6584\tNAD83(2011) / Texas North Central (ftUS)\t2254\tprojected\t4497\t\t6318\t15358\t\t");
        rows.add("6585\tNAD83(2011) / Texas South\t2528\tprojected\t4499\t\t6318\t14235\t\t");
        rows.add("6586\tNAD83(2011) / Texas South (ftUS)\t2528\tprojected\t4497\t\t6318\t15361\t\t");
        rows.add("6587\tNAD83(2011) / Texas South Central\t2527\tprojected\t4499\t\t6318\t14234\t\t");
        rows.add("6588\tNAD83(2011) / Texas South Central (ftUS)\t2527\tprojected\t4497\t\t6318\t15360\t\t");
        rows.add("6589\tNAD83(2011) / Vermont\t1414\tprojected\t4499\t\t6318\t14430\t\t");
        rows.add("6590\tNAD83(2011) / Vermont (ftUS)\t1414\tprojected\t4497\t\t6318\t5645\t\t");
        rows.add("6591\tNAD83(2011) / Virginia Lambert\t1415\tprojected\t4499\t\t6318\t3967\t\t");
        rows.add("6592\tNAD83(2011) / Virginia North\t2260\tprojected\t4499\t\t6318\t14531\t\t");
        rows.add("6593\tNAD83(2011) / Virginia North (ftUS)\t2260\tprojected\t4497\t\t6318\t15365\t\t");
        rows.add("6594\tNAD83(2011) / Virginia South\t2261\tprojected\t4499\t\t6318\t14532\t\t");
        rows.add("6595\tNAD83(2011) / Virginia South (ftUS)\t2261\tprojected\t4497\t\t6318\t15366\t\t");
        rows.add("6596\tNAD83(2011) / Washington North\t2273\tprojected\t4499\t\t6318\t14631\t\t");
        rows.add("6597\tNAD83(2011) / Washington North (ftUS)\t2273\tprojected\t4497\t\t6318\t15367\t\t");
        rows.add("6598\tNAD83(2011) / Washington South\t2274\tprojected\t4499\t\t6318\t14632\t\t");
        rows.add("6599\tNAD83(2011) / Washington South (ftUS)\t2274\tprojected\t4497\t\t6318\t15368\t\t");
        rows.add("6600\tNAD83(2011) / West Virginia North\t2264\tprojected\t4499\t\t6318\t14731\t\t");
        rows.add("6601\tNAD83(2011) / West Virginia North (ftUS)\t2264\tprojected\t4497\t\t6318\t14735\t\t");
        rows.add("6602\tNAD83(2011) / West Virginia South\t2265\tprojected\t4499\t\t6318\t14732\t\t");
        rows.add("6603\tNAD83(2011) / West Virginia South (ftUS)\t2265\tprojected\t4497\t\t6318\t14736\t\t");
        rows.add("6605\tNAD83(2011) / Wisconsin Central (ftUS)\t2266\tprojected\t4497\t\t6318\t15370\t\t");
        rows.add("6606\tNAD83(2011) / Wisconsin North\t2267\tprojected\t4499\t\t6318\t14831\t\t");
        rows.add("6607\tNAD83(2011) / Wisconsin North (ftUS)\t2267\tprojected\t4497\t\t6318\t15369\t\t");
        rows.add("6608\tNAD83(2011) / Wisconsin South\t2268\tprojected\t4499\t\t6318\t14833\t\t");
        rows.add("6609\tNAD83(2011) / Wisconsin South (ftUS)\t2268\tprojected\t4497\t\t6318\t15371\t\t");
        rows.add("6610\tNAD83(2011) / Wisconsin Transverse Mercator\t1418\tprojected\t4499\t\t6318\t14841\t\t");
        rows.add("6611\tNAD83(2011) / Wyoming East\t2269\tprojected\t4499\t\t6318\t14931\t\t");
        rows.add("6612\tNAD83(2011) / Wyoming East (ftUS)\t2269\tprojected\t4497\t\t6318\t14935\t\t");
        rows.add("6613\tNAD83(2011) / Wyoming East Central\t2270\tprojected\t4499\t\t6318\t14932\t\t");
        rows.add("6614\tNAD83(2011) / Wyoming East Central (ftUS)\t2270\tprojected\t4497\t\t6318\t14936\t\t");
        rows.add("6615\tNAD83(2011) / Wyoming West\t2271\tprojected\t4499\t\t6318\t14934\t\t");
        rows.add("6616\tNAD83(2011) / Wyoming West (ftUS)\t2271\tprojected\t4497\t\t6318\t14938\t\t");
        rows.add("6617\tNAD83(2011) / Wyoming West Central\t2272\tprojected\t4499\t\t6318\t14933\t\t");
        rows.add("6618\tNAD83(2011) / Wyoming West Central (ftUS)\t2272\tprojected\t4497\t\t6318\t14937\t\t");
        rows.add("6619\tNAD83(2011) / Utah Central\t2257\tprojected\t4499\t\t6318\t14332\t\t");
        rows.add("6620\tNAD83(2011) / Utah North\t2258\tprojected\t4499\t\t6318\t14331\t\t");
        rows.add("6621\tNAD83(2011) / Utah South\t2259\tprojected\t4499\t\t6318\t14333\t\t");
        // 6622 sits inside the run of NAD83(2011) rows but carries 4617, not 6318, in field 7. A
        // run of nearby codes does not share a field 7 value, so each row's own field 7 must be
        // read.
        rows.add("6622\tNAD83(CSRS) / Quebec Lambert\t1368\tprojected\t4499\t\t4617\t19944\t\t");
        rows.add("6625\tNAD83(2011) / Utah Central (ftUS)\t2257\tprojected\t4497\t\t6318\t15298\t\t");
        rows.add("6626\tNAD83(2011) / Utah North (ftUS)\t2258\tprojected\t4497\t\t6318\t15297\t\t");
        rows.add("6627\tNAD83(2011) / Utah South (ftUS)\t2259\tprojected\t4497\t\t6318\t15299\t\t");
        // The NAD83(PA11) projected rows refer in field 7 to 6322, the geographic 2D row in the
        // PA11 group above. That 2D row in turn refers to 6321 and then to 6320.
        rows.add("6628\tNAD83(PA11) / Hawaii zone 1\t1546\tprojected\t4499\t\t6322\t15131\t\t");
        rows.add("6629\tNAD83(PA11) / Hawaii zone 2\t1547\tprojected\t4499\t\t6322\t15132\t\t");
        rows.add("6630\tNAD83(PA11) / Hawaii zone 3\t1548\tprojected\t4499\t\t6322\t15133\t\t");
        rows.add("6631\tNAD83(PA11) / Hawaii zone 4\t1549\tprojected\t4499\t\t6322\t15134\t\t");
        rows.add("6632\tNAD83(PA11) / Hawaii zone 5\t1550\tprojected\t4499\t\t6322\t15135\t\t");
        rows.add("6633\tNAD83(PA11) / Hawaii zone 3 (ftUS)\t1548\tprojected\t4497\t\t6322\t15138\t\t");
        rows.add("6634\tNAD83(PA11) / UTM zone 4N\t3488\tprojected\t4400\t\t6322\t16004\t\t");
        rows.add("6635\tNAD83(PA11) / UTM zone 5N\t3491\tprojected\t4400\t\t6322\t16005\t\t");
        rows.add("6636\tNAD83(PA11) / UTM zone 2S\t3110\tprojected\t4400\t\t6322\t16102\t\t");
        rows.add("6637\tNAD83(MA11) / Guam Map Grid\t3255\tprojected\t4499\t\t6325\t4325\t\t");
        rows.add("6638\tTutuila 1962 height\t2288\tvertical\t6499\t1121\t\t\t\t");
        rows.add("6639\tGuam 1963 height\t3255\tvertical\t6499\t1122\t\t\t\t");
        rows.add("6640\tNMVD03 height\t4171\tvertical\t6499\t1119\t\t\t\t");
        rows.add("6641\tPRVD02 height\t3294\tvertical\t6499\t1123\t\t\t\t");
        rows.add("6642\tVIVD09 height\t3330\tvertical\t6499\t1124\t\t\t\t");
        rows.add("6643\tASVD02 height\t2288\tvertical\t6499\t1125\t\t\t\t");
        rows.add("6644\tGUVD04 height\t3255\tvertical\t6499\t1126\t\t\t\t");
        rows.add("6646\tKarbala 1979 / Iraq National Grid\t3625\tprojected\t4400\t\t4743\t19907\t\t");
        rows.add("6647\tCGVD2013(CGG2013) height\t1061\tvertical\t6499\t1127\t\t\t\t");
        // Field 10 of this compound row holds 6647, the vertical row added two lines above. The
        // rows below all reuse 6647 in field 10 while their field 9 changes. A vertical row can be
        // shared by many compound rows.
        rows.add("6649\tNAD83(CSRS) + CGVD2013 height\t1061\tcompound\t\t\t\t\t4617\t6647");
        rows.add("6650\tNAD83(CSRS) / UTM zone 7N + CGVD2013 height\t3409\tcompound\t\t\t\t\t3154\t6647");
        rows.add("6651\tNAD83(CSRS) / UTM zone 8N + CGVD2013 height\t3410\tcompound\t\t\t\t\t3155\t6647");
        rows.add("6652\tNAD83(CSRS) / UTM zone 9N + CGVD2013 height\t3411\tcompound\t\t\t\t\t3156\t6647");
        rows.add("6653\tNAD83(CSRS) / UTM zone 10N + CGVD2013 height\t3412\tcompound\t\t\t\t\t3157\t6647");
        rows.add("6654\tNAD83(CSRS) / UTM zone 11N + CGVD2013 height\t3528\tcompound\t\t\t\t\t2955\t6647");
        rows.add("6655\tNAD83(CSRS) / UTM zone 12N + CGVD2013 height\t3527\tcompound\t\t\t\t\t2956\t6647");
        rows.add("6656\tNAD83(CSRS) / UTM zone 13N + CGVD2013 height\t3526\tcompound\t\t\t\t\t2957\t6647");
        rows.add("6657\tNAD83(CSRS) / UTM zone 14N + CGVD2013 height\t3413\tcompound\t\t\t\t\t3158\t6647");
        rows.add("6658\tNAD83(CSRS) / UTM zone 15N + CGVD2013 height\t3414\tcompound\t\t\t\t\t3159\t6647");
        rows.add("6659\tNAD83(CSRS) / UTM zone 16N + CGVD2013 height\t3415\tcompound\t\t\t\t\t3160\t6647");
        rows.add("6660\tNAD83(CSRS) / UTM zone 17N + CGVD2013 height\t3416\tcompound\t\t\t\t\t2958\t6647");
        rows.add("6661\tNAD83(CSRS) / UTM zone 18N + CGVD2013 height\t3417\tcompound\t\t\t\t\t2959\t6647");
        rows.add("6662\tNAD83(CSRS) / UTM zone 19N + CGVD2013 height\t3524\tcompound\t\t\t\t\t2960\t6647");
        rows.add("6663\tNAD83(CSRS) / UTM zone 20N + CGVD2013 height\t3525\tcompound\t\t\t\t\t2961\t6647");
        rows.add("6664\tNAD83(CSRS) / UTM zone 21N + CGVD2013 height\t2151\tcompound\t\t\t\t\t2962\t6647");
        rows.add("6665\tNAD83(CSRS) / UTM zone 22N + CGVD2013 height\t2152\tcompound\t\t\t\t\t3761\t6647");
        // Same geocentric, geographic 3D, geographic 2D pattern as CGRS93: 6668 → 6667 → 6666
        // through field 7. The projected JGD2011 rows below all point to 6668.
        rows.add("6666\tJGD2011\t1129\tgeocentric\t6500\t1128\t\t\t\t");
        rows.add("6667\tJGD2011\t1129\tgeographic 3D\t6423\t1128\t6666\t15592\t\t");
        rows.add("6668\tJGD2011\t1129\tgeographic 2D\t6422\t1128\t6667\t15593\t\t");
        rows.add("6669\tJGD2011 / Japan Plane Rectangular CS I\t1854\tprojected\t4530\t\t6668\t17801\t\t");
        rows.add("6670\tJGD2011 / Japan Plane Rectangular CS II\t1855\tprojected\t4530\t\t6668\t17802\t\t");
        rows.add("6671\tJGD2011 / Japan Plane Rectangular CS III\t1856\tprojected\t4530\t\t6668\t17803\t\t");
        rows.add("6672\tJGD2011 / Japan Plane Rectangular CS IV\t1857\tprojected\t4530\t\t6668\t17804\t\t");
        rows.add("6673\tJGD2011 / Japan Plane Rectangular CS V\t1858\tprojected\t4530\t\t6668\t17805\t\t");
        rows.add("6674\tJGD2011 / Japan Plane Rectangular CS VI\t1859\tprojected\t4530\t\t6668\t17806\t\t");
        rows.add("6675\tJGD2011 / Japan Plane Rectangular CS VII\t1860\tprojected\t4530\t\t6668\t17807\t\t");
        rows.add("6676\tJGD2011 / Japan Plane Rectangular CS VIII\t1861\tprojected\t4530\t\t6668\t17808\t\t");
        rows.add("6677\tJGD2011 / Japan Plane Rectangular CS IX\t1862\tprojected\t4530\t\t6668\t17809\t\t");
        rows.add("6678\tJGD2011 / Japan Plane Rectangular CS X\t1863\tprojected\t4530\t\t6668\t17810\t\t");
        rows.add("6679\tJGD2011 / Japan Plane Rectangular CS XI\t1864\tprojected\t4530\t\t6668\t17811\t\t");
        rows.add("6680\tJGD2011 / Japan Plane Rectangular CS XII\t1865\tprojected\t4530\t\t6668\t17812\t\t");
        rows.add("6681\tJGD2011 / Japan Plane Rectangular CS XIII\t1866\tprojected\t4530\t\t6668\t17813\t\t");
        rows.add("6682\tJGD2011 / Japan Plane Rectangular CS XIV\t1867\tprojected\t4530\t\t6668\t17814\t\t");
        rows.add("6683\tJGD2011 / Japan Plane Rectangular CS XV\t1868\tprojected\t4530\t\t6668\t17815\t\t");
        rows.add("6684\tJGD2011 / Japan Plane Rectangular CS XVI\t1869\tprojected\t4530\t\t6668\t17816\t\t");
        rows.add("6685\tJGD2011 / Japan Plane Rectangular CS XVII\t1870\tprojected\t4530\t\t6668\t17817\t\t");
        rows.add("6686\tJGD2011 / Japan Plane Rectangular CS XVIII\t1871\tprojected\t4530\t\t6668\t17818\t\t");
        rows.add("6687\tJGD2011 / Japan Plane Rectangular CS XIX\t1872\tprojected\t4530\t\t6668\t17819\t\t");
        rows.add("6688\tJGD2011 / UTM zone 51N\t3959\tprojected\t4400\t\t6668\t16051\t\t");
        rows.add("6689\tJGD2011 / UTM zone 52N\t3960\tprojected\t4400\t\t6668\t16052\t\t");
        rows.add("6690\tJGD2011 / UTM zone 53N\t3961\tprojected\t4400\t\t6668\t16053\t\t");
        rows.add("6691\tJGD2011 / UTM zone 54N\t3962\tprojected\t4400\t\t6668\t16054\t\t");
        rows.add("6692\tJGD2011 / UTM zone 55N\t3963\tprojected\t4400\t\t6668\t16055\t\t");
        // Field 6 here holds 1129, which is also field 3 of the JGD2011 rows above. Likewise,
        // field 6 of the ITRF rows further down holds 6647, the code of the CGVD2013 vertical row.
        // The same number means different things in different fields, so a value must be read
        // together with its field position.
        rows.add("6693\tJSLD72 height\t4168\tvertical\t6499\t1129\t\t\t\t");
        rows.add("6694\tJGD2000 (vertical) height\t3263\tvertical\t6499\t1130\t\t\t\t");
        rows.add("6695\tJGD2011 (vertical) height\t3263\tvertical\t6499\t1131\t\t\t\t");
        // Both references point to rows in this list: field 9 to geographic 2D 6668 and field 10
        // to vertical 6695. For 6696, field 10 holds 6694, the vertical row just above.
        rows.add("6696\tJGD2000 + JGD2000 (vertical) height\t3263\tcompound\t\t\t\t\t4612\t6694");
        rows.add("6697\tJGD2011 + JGD2011 (vertical) height\t3263\tcompound\t\t\t\t\t6668\t6695");
        rows.add("6700\tTokyo + JSLD72 height\t4168\tcompound\t\t\t\t\t4301\t6693");
        rows.add("6703\tWGS 84 / TM 60 SW\t4172\tprojected\t4400\t\t4326\t6702\t\t");
        rows.add("6704\tRDN2008\t3343\tgeocentric\t6500\t1132\t\t\t\t");
        rows.add("6705\tRDN2008\t3343\tgeographic 3D\t6423\t1132\t6704\t15592\t\t");
        rows.add("6706\tRDN2008\t3343\tgeographic 2D\t6422\t1132\t6705\t15593\t\t");
        // 6707 and 7791 share fields 3 (1718), 7 (6706) and 8 (16032). They differ in field 5
        // (4500 versus 4400) and in the "(N-E)" suffix. The same holds for 6708/7792, 6709/7793,
        // 6875/7794 and 6876/7795. Field 5 is what separates each pair.
        rows.add("6707\tRDN2008 / UTM zone 32N (N-E)\t1718\tprojected\t4500\t\t6706\t16032\t\t");
        rows.add("6708\tRDN2008 / UTM zone 33N (N-E)\t4186\tprojected\t4500\t\t6706\t16033\t\t");
        rows.add("6709\tRDN2008 / UTM zone 34N (N-E)\t4187\tprojected\t4500\t\t6706\t16034\t\t");
        rows.add("6720\tWGS 84 / CIG92\t4169\tprojected\t4400\t\t4326\t6716\t\t");
        rows.add("6721\tGDA94 / CIG94\t4169\tprojected\t4400\t\t4283\t6717\t\t");
        rows.add("6722\tWGS 84 / CKIG92\t1069\tprojected\t4400\t\t4326\t6718\t\t");
        rows.add("6723\tGDA94 / CKIG94\t1069\tprojected\t4400\t\t4283\t6719\t\t");
        rows.add("6736\tGDA94 / MGA zone 46\t4189\tprojected\t4400\t\t4283\t6729\t\t");
        rows.add("6737\tGDA94 / MGA zone 47\t4190\tprojected\t4400\t\t4283\t6730\t\t");
        rows.add("6738\tGDA94 / MGA zone 59\t4179\tprojected\t4400\t\t4283\t6731\t\t");
        // Field 7 of 6307, added near the top, holds 6783, which is only added here. References
        // can point forward across hundreds of rows, not just to the next line. Resolving them in
        // a second pass over the finished list avoids order dependence.
        rows.add("6781\tNAD83(CORS96)\t1511\tgeocentric\t6500\t1133\t\t\t\t");
        rows.add("6782\tNAD83(CORS96)\t1511\tgeographic 3D\t6423\t1133\t6781\t15592\t\t");
        rows.add("6783\tNAD83(CORS96)\t1511\tgeographic 2D\t6422\t1133\t6782\t15593\t\t");
        // Each Oregon zone comes as four rows: CORS96 metric, CORS96 foot, 2011 metric, 2011 foot.
        // Rows of the same unit share field 8 across the two groups: 6784 and 6786 both carry
        // 6741. Field 7 (6783 or 6318) is what tells them apart.
        rows.add("6784\tNAD83(CORS96) / Oregon Baker zone (m)\t4180\tprojected\t4499\t\t6783\t6741\t\t");
        rows.add("6785\tNAD83(CORS96) / Oregon Baker zone (ft)\t4180\tprojected\t4495\t\t6783\t6742\t\t");
        rows.add("6786\tNAD83(2011) / Oregon Baker zone (m)\t4180\tprojected\t4499\t\t6318\t6741\t\t");
        rows.add("6787\tNAD83(2011) / Oregon Baker zone (ft)\t4180\tprojected\t4495\t\t6318\t6742\t\t");
        rows.add("6788\tNAD83(CORS96) / Oregon Bend-Klamath Falls zone (m)\t4192\tprojected\t4499\t\t6783\t6743\t\t");
        rows.add("6789\tNAD83(CORS96) / Oregon Bend-Klamath Falls zone (ft)\t4192\tprojected\t4495\t\t6783\t6744\t\t");
        rows.add("6790\tNAD83(2011) / Oregon Bend-Klamath Falls zone (m)\t4192\tprojected\t4499\t\t6318\t6743\t\t");
        rows.add("6791\tNAD83(2011) / Oregon Bend-Klamath Falls zone (ft)\t4192\tprojected\t4495\t\t6318\t6744\t\t");
        rows.add("6792\tNAD83(CORS96) / Oregon Bend-Redmond-Prineville zone (m)\t4195\tprojected\t4499\t\t6783\t6745\t\t");
        rows.add("6793\tNAD83(CORS96) / Oregon Bend-Redmond-Prineville zone (ft)\t4195\tprojected\t4495\t\t6783\t6746\t\t");
        rows.add("6794\tNAD83(2011) / Oregon Bend-Redmond-Prineville zone (m)\t4195\tprojected\t4499\t\t6318\t6745\t\t");
        rows.add("6795\tNAD83(2011) / Oregon Bend-Redmond-Prineville zone (ft)\t4195\tprojected\t4495\t\t6318\t6746\t\t");
        rows.add("6796\tNAD83(CORS96) / Oregon Bend-Burns zone (m)\t4182\tprojected\t4499\t\t6783\t6747\t\t");
        rows.add("6797\tNAD83(CORS96) / Oregon Bend-Burns zone (ft)\t4182\tprojected\t4495\t\t6783\t6748\t\t");
        rows.add("6798\tNAD83(2011) / Oregon Bend-Burns zone (m)\t4182\tprojected\t4499\t\t6318\t6747\t\t");
        rows.add("6799\tNAD83(2011) / Oregon Bend-Burns zone (ft)\t4182\tprojected\t4495\t\t6318\t6748\t\t");
        rows.add("6800\tNAD83(CORS96) / Oregon Canyonville-Grants Pass zone (m)\t4199\tprojected\t4499\t\t6783\t6749\t\t");
        rows.add("6801\tNAD83(CORS96) / Oregon Canyonville-Grants Pass zone (ft)\t4199\tprojected\t4495\t\t6783\t6750\t\t");
        rows.add("6802\tNAD83(2011) / Oregon Canyonville-Grants Pass zone (m)\t4199\tprojected\t4499\t\t6318\t6749\t\t");
        rows.add("6803\tNAD83(2011) / Oregon Canyonville-Grants Pass zone (ft)\t4199\tprojected\t4495\t\t6318\t6750\t\t");
        rows.add("6804\tNAD83(CORS96) / Oregon Columbia River East zone (m)\t4200\tprojected\t4499\t\t6783\t6751\t\t");
        rows.add("6805\tNAD83(CORS96) / Oregon Columbia River East zone (ft)\t4200\tprojected\t4495\t\t6783\t6752\t\t");
        rows.add("6806\tNAD83(2011) / Oregon Columbia River East zone (m)\t4200\tprojected\t4499\t\t6318\t6751\t\t");
        rows.add("6807\tNAD83(2011) / Oregon Columbia River East zone (ft)\t4200\tprojected\t4495\t\t6318\t6752\t\t");
        rows.add("6808\tNAD83(CORS96) / Oregon Columbia River West zone (m)\t4202\tprojected\t4499\t\t6783\t6753\t\t");
        rows.add("6809\tNAD83(CORS96) / Oregon Columbia River West zone (ft)\t4202\tprojected\t4495\t\t6783\t6754\t\t");
        rows.add("6810\tNAD83(2011) / Oregon Columbia River West zone (m)\t4202\tprojected\t4499\t\t6318\t6753\t\t");
        rows.add("6811\tNAD83(2011) / Oregon Columbia River West zone (ft)\t4202\tprojected\t4495\t\t6318\t6754\t\t");
        rows.add("6812\tNAD83(CORS96) / Oregon Cottage Grove-Canyonville zone (m)\t4203\tprojected\t4499\t\t6783\t6755\t\t");
        rows.add("6813\tNAD83(CORS96) / Oregon Cottage Grove-Canyonville zone (ft)\t4203\tprojected\t4495\t\t6783\t6756\t\t");
        rows.add("6814\tNAD83(2011) / Oregon Cottage Grove-Canyonville zone (m)\t4203\tprojected\t4499\t\t6318\t6755\t\t");
        rows.add("6815\tNAD83(2011) / Oregon Cottage Grove-Canyonville zone (ft)\t4203\tprojected\t4495\t\t6318\t6756\t\t");
        rows.add("6816\tNAD83(CORS96) / Oregon Dufur-Madras zone (m)\t4204\tprojected\t4499\t\t6783\t6757\t\t");
        rows.add("6817\tNAD83(CORS96) / Oregon Dufur-Madras zone (ft)\t4204\tprojected\t4495\t\t6783\t6758\t\t");
        rows.add("6818\tNAD83(2011) / Oregon Dufur-Madras zone (m)\t4204\tprojected\t4499\t\t6318\t6757\t\t");
        rows.add("6819\tNAD83(2011) / Oregon Dufur-Madras zone (ft)\t4204\tprojected\t4495\t\t6318\t6758\t\t");
        rows.add("6820\tNAD83(CORS96) / Oregon Eugene zone (m)\t4197\tprojected\t4499\t\t6783\t6759\t\t");
        rows.add("6821\tNAD83(CORS96) / Oregon Eugene zone (ft)\t4197\tprojected\t4495\t\t6783\t6760\t\t");
        rows.add("6822\tNAD83(2011) / Oregon Eugene zone (m)\t4197\tprojected\t4499\t\t6318\t6759\t\t");
        rows.add("6823\tNAD83(2011) / Oregon Eugene zone (ft)\t4197\tprojected\t4495\t\t6318\t6760\t\t");
        rows.add("6824\tNAD83(CORS96) / Oregon Grants Pass-Ashland zone (m)\t4198\tprojected\t4499\t\t6783\t6761\t\t");
        rows.add("6825\tNAD83(CORS96) / Oregon Grants Pass-Ashland zone (ft)\t4198\tprojected\t4495\t\t6783\t6762\t\t");
        rows.add("6826\tNAD83(2011) / Oregon Grants Pass-Ashland zone (m)\t4198\tprojected\t4499\t\t6318\t6761\t\t");
        rows.add("6827\tNAD83(2011) / Oregon Grants Pass-Ashland zone (ft)\t4198\tprojected\t4495\t\t6318\t6762\t\t");
        rows.add("6828\tNAD83(CORS96) / Oregon Gresham-Warm Springs zone (m)\t4201\tprojected\t4499\t\t6783\t6763\t\t");
        rows.add("6829\tNAD83(CORS96) / Oregon Gresham-Warm Springs zone (ft)\t4201\tprojected\t4495\t\t6783\t6764\t\t");
        rows.add("6830\tNAD83(2011) / Oregon Gresham-Warm Springs zone (m)\t4201\tprojected\t4499\t\t6318\t6763\t\t");
        rows.add("6831\tNAD83(2011) / Oregon Gresham-Warm Springs zone (ft)\t4201\tprojected\t4495\t\t6318\t6764\t\t");
        rows.add("6832\tNAD83(CORS96) / Oregon La Grande zone (m)\t4206\tprojected\t4499\t\t6783\t6765\t\t");
        rows.add("6833\tNAD83(CORS96) / Oregon La Grande zone (ft)\t4206\tprojected\t4495\t\t6783\t6766\t\t");
        rows.add("6834\tNAD83(2011) / Oregon La Grande zone (m)\t4206\tprojected\t4499\t\t6318\t6765\t\t");
        rows.add("6835\tNAD83(2011) / Oregon La Grande zone (ft)\t4206\tprojected\t4495\t\t6318\t6766\t\t");
        rows.add("6836\tNAD83(CORS96) / Oregon Ontario zone (m)\t4207\tprojected\t4499\t\t6783\t6767\t\t");
        rows.add("6837\tNAD83(CORS96) / Oregon Ontario zone (ft)\t4207\tprojected\t4495\t\t6783\t6768\t\t");
        rows.add("6838\tNAD83(2011) / Oregon Ontario zone (m)\t4207\tprojected\t4499\t\t6318\t6767\t\t");
        rows.add("6839\tNAD83(2011) / Oregon Ontario zone (ft)\t4207\tprojected\t4495\t\t6318\t6768\t\t");
        rows.add("6840\tNAD83(CORS96) / Oregon Coast zone (m)\t4208\tprojected\t4499\t\t6783\t6769\t\t");
        rows.add("6841\tNAD83(CORS96) / Oregon Coast zone (ft)\t4208\tprojected\t4495\t\t6783\t6770\t\t");
        rows.add("6842\tNAD83(2011) / Oregon Coast zone (m)\t4208\tprojected\t4499\t\t6318\t6769\t\t");
        rows.add("6843\tNAD83(2011) / Oregon Coast zone (ft)\t4208\tprojected\t4495\t\t6318\t6770\t\t");
        rows.add("6844\tNAD83(CORS96) / Oregon Pendleton zone (m)\t4209\tprojected\t4499\t\t6783\t6771\t\t");
        rows.add("6845\tNAD83(CORS96) / Oregon Pendleton zone (ft)\t4209\tprojected\t4495\t\t6783\t6772\t\t");
        rows.add("6846\tNAD83(2011) / Oregon Pendleton zone (m)\t4209\tprojected\t4499\t\t6318\t6771\t\t");
        rows.add("6847\tNAD83(2011) / Oregon Pendleton zone (ft)\t4209\tprojected\t4495\t\t6318\t6772\t\t");
        rows.add("6848\tNAD83(CORS96) / Oregon Pendleton-La Grande zone (m)\t4210\tprojected\t4499\t\t6783\t6773\t\t");
        rows.add("6849\tNAD83(CORS96) / Oregon Pendleton-La Grande zone (ft)\t4210\tprojected\t4495\t\t6783\t6774\t\t");
        rows.add("6850\tNAD83(2011) / Oregon Pendleton-La Grande zone (m)\t4210\tprojected\t4499\t\t6318\t6773\t\t");
        rows.add("6851\tNAD83(2011) / Oregon Pendleton-La Grande zone (ft)\t4210\tprojected\t4495\t\t6318\t6774\t\t");
        rows.add("6852\tNAD83(CORS96) / Oregon Portland zone (m)\t4211\tprojected\t4499\t\t6783\t6775\t\t");
        rows.add("6853\tNAD83(CORS96) / Oregon Portland zone (ft)\t4211\tprojected\t4495\t\t6783\t6776\t\t");
        rows.add("6854\tNAD83(2011) / Oregon Portland zone (m)\t4211\tprojected\t4499\t\t6318\t6775\t\t");
        rows.add("6855\tNAD83(2011) / Oregon Portland zone (ft)\t4211\tprojected\t4495\t\t6318\t6776\t\t");
        rows.add("6856\tNAD83(CORS96) / Oregon Salem zone (m)\t4212\tprojected\t4499\t\t6783\t6777\t\t");
        rows.add("6857\tNAD83(CORS96) / Oregon Salem zone (ft)\t4212\tprojected\t4495\t\t6783\t6778\t\t");
        rows.add("6858\tNAD83(2011) / Oregon Salem zone (m)\t4212\tprojected\t4499\t\t6318\t6777\t\t");
        rows.add("6859\tNAD83(2011) / Oregon Salem zone (ft)\t4212\tprojected\t4495\t\t6318\t6778\t\t");
        rows.add("6860\tNAD83(CORS96) / Oregon Santiam Pass zone (m)\t4213\tprojected\t4499\t\t6783\t6779\t\t");
        rows.add("6861\tNAD83(CORS96) / Oregon Santiam Pass zone (ft)\t4213\tprojected\t4495\t\t6783\t6780\t\t");
        rows.add("6862\tNAD83(2011) / Oregon Santiam Pass zone (m)\t4213\tprojected\t4499\t\t6318\t6779\t\t");
        rows.add("6863\tNAD83(2011) / Oregon Santiam Pass zone (ft)\t4213\tprojected\t4495\t\t6318\t6780\t\t");
        // 6867 and 6868 reuse field 8 values 13633 and 15374 from the NAD83(2011) rows 6556 and
        // 6557. They differ only in field 7. This is the same shared-field-8 rule seen in the
        // Oregon zone rows.
        rows.add("6867\tNAD83(CORS96) / Oregon LCC (m)\t1406\tprojected\t4499\t\t6783\t13633\t\t");
        rows.add("6868\tNAD83(CORS96) / Oregon GIC Lambert (ft)\t1406\tprojected\t4495\t\t6783\t15374\t\t");
        rows.add("6870\tETRS89 / Albania TM 2010\t3212\tprojected\t4530\t\t4258\t6869\t\t");
        rows.add("6875\tRDN2008 / Italy zone (N-E)\t1127\tprojected\t4500\t\t6706\t6877\t\t");
        rows.add("6876\tRDN2008 / Zone 12 (N-E)\t1127\tprojected\t4500\t\t6706\t6878\t\t");
        rows.add("6879\tNAD83(2011) / Wisconsin Central\t2266\tprojected\t4499\t\t6318\t14832\t\t");
        rows.add("6880\tNAD83(2011) / Nebraska (ftUS)\t1396\tprojected\t4497\t\t6318\t15396\t\t");
        // These geographic 2D rows have no 3D or geocentric rows beside them, and fields 7 to 10
        // are empty. A reader that follows field 7 from a 2D row must stop on an empty field
        // rather than parse it as a number. Integer.parseInt("") throws NumberFormatException.
        rows.add("6881\tAden 1925\t1340\tgeographic 2D\t6422\t1135\t\t\t\t");
        rows.add("6882\tBekaa Valley 1920\t3269\tgeographic 2D\t6422\t1137\t\t\t\t");
        rows.add("6883\tBioko\t4220\tgeographic 2D\t6422\t1136\t\t\t\t");
        rows.add("6884\tNAD83(CORS96) / Oregon North\t2243\tprojected\t4499\t\t6783\t13631\t\t");
        rows.add("6885\tNAD83(CORS96) / Oregon North (ft)\t2243\tprojected\t4495\t\t6783\t15351\t\t");
        rows.add("6886\tNAD83(CORS96) / Oregon South\t2244\tprojected\t4499\t\t6783\t13632\t\t");
        rows.add("6887\tNAD83(CORS96) / Oregon South (ft)\t2244\tprojected\t4495\t\t6783\t15352\t\t");
        rows.add("6892\tSouth East Island 1943\t4183\tgeographic 2D\t6422\t1138\t\t\t\t");
        rows.add("6893\tWGS 84 / World Mercator +  EGM2008 height\t1262\tcompound\t\t\t\t\t3395\t3855");
        rows.add("6894\tGambia\t3250\tgeographic 2D\t6422\t1139\t\t\t\t");
        rows.add("6915\tSouth East Island 1943 / UTM zone 40N\t4183\tprojected\t4400\t\t6892\t16040\t\t");
        // 6916 is a vertical row, and the compound rows 6917 and 6927 both refer to it in field
        // 10. They differ in field 9: 4757 for 6917 and 3414 for 6927.
        rows.add("6916\tSHD height\t1210\tvertical\t6499\t1140\t\t\t\t");
        rows.add("6917\tSVY21 + SHD height\t1210\tcompound\t\t\t\t\t4757\t6916");
        rows.add("6922\tNAD83 / Kansas LCC\t1385\tprojected\t4499\t\t4269\t6920\t\t");
        rows.add("6923\tNAD83 / Kansas LCC (ftUS)\t1385\tprojected\t4497\t\t4269\t6921\t\t");
        rows.add("6924\tNAD83(2011) / Kansas LCC\t1385\tprojected\t4499\t\t6318\t6920\t\t");
        rows.add("6925\tNAD83(2011) / Kansas LCC (ftUS)\t1385\tprojected\t4497\t\t6318\t6921\t\t");
        rows.add("6927\tSVY21 / Singapore TM + SHD height\t1210\tcompound\t\t\t\t\t3414\t6916");
        // 6934 is a geocentric row with no geographic 3D or 2D row referring to it in this list.
        // Not every geocentric row starts a three-row chain.
        rows.add("6934\tIGS08\t2830\tgeocentric\t6500\t1141\t\t\t\t");
        rows.add("6962\tETRS89 / Albania LCC 2010\t3212\tprojected\t4530\t\t4258\t6961\t\t");
        rows.add("6981\tIG05 Intermediate CRS\t2603\tgeocentric\t6500\t1142\t\t\t\t");
        rows.add("6982\tIG05 Intermediate CRS\t2603\tgeographic 3D\t6423\t1142\t6981\t15592\t\t");
        rows.add("6983\tIG05 Intermediate CRS\t2603\tgeographic 2D\t6422\t1142\t6982\t15593\t\t");
        rows.add("6984\tIsraeli Grid 05\t2603\tprojected\t4400\t\t6983\t18204\t\t");
        rows.add("6988\tIG05/12 Intermediate CRS\t2603\tgeocentric\t6500\t1144\t\t\t\t");
        rows.add("6989\tIG05/12 Intermediate CRS\t2603\tgeographic 3D\t6423\t1144\t6988\t15592\t\t");
        rows.add("6990\tIG05/12 Intermediate CRS\t2603\tgeographic 2D\t6422\t1144\t6989\t15593\t\t");
        rows.add("6991\tIsraeli Grid 05/12\t2603\tprojected\t4400\t\t6990\t18204\t\t");
        rows.add("7005\tNahrwan 1934 / UTM zone 37N\t3387\tprojected\t4400\t\t4744\t16037\t\t");
        rows.add("7006\tNahrwan 1934 / UTM zone 38N\t3388\tprojected\t4400\t\t4744\t16038\t\t");
        rows.add("7007\tNahrwan 1934 / UTM zone 39N\t3956\tprojected\t4400\t\t4744\t16039\t\t");
        // The IaRCS rows carry 4497 in field 5 like "(ftUS)" rows, yet their names have no unit
        // suffix. Inferring field 5 from the name text would give the wrong value for 7057 to
        // 7070.
        rows.add("7057\tNAD83(2011) / IaRCS zone 1\t4164\tprojected\t4497\t\t6318\t7043\t\t");
        rows.add("7058\tNAD83(2011) / IaRCS zone 2\t4219\tprojected\t4497\t\t6318\t7044\t\t");
        rows.add("7059\tNAD83(2011) / IaRCS zone 3\t4230\tprojected\t4497\t\t6318\t7045\t\t");
        rows.add("7060\tNAD83(2011) / IaRCS zone 4\t4233\tprojected\t4497\t\t6318\t7046\t\t");
        rows.add("7061\tNAD83(2011) / IaRCS zone 5\t4234\tprojected\t4497\t\t6318\t7047\t\t");
        rows.add("7062\tNAD83(2011) / IaRCS zone 6\t4235\tprojected\t4497\t\t6318\t7048\t\t");
        rows.add("7063\tNAD83(2011) / IaRCS zone 7\t4236\tprojected\t4497\t\t6318\t7049\t\t");
        rows.add("7064\tNAD83(2011) / IaRCS zone 8\t4237\tprojected\t4497\t\t6318\t7050\t\t");
        rows.add("7065\tNAD83(2011) / IaRCS zone 9\t4239\tprojected\t4497\t\t6318\t7051\t\t");
        rows.add("7066\tNAD83(2011) / IaRCS zone 10\t4240\tprojected\t4497\t\t6318\t7052\t\t");
        rows.add("7067\tNAD83(2011) / IaRCS zone 11\t4241\tprojected\t4497\t\t6318\t7053\t\t");
        rows.add("7068\tNAD83(2011) / IaRCS zone 12\t4242\tprojected\t4497\t\t6318\t7054\t\t");
        rows.add("7069\tNAD83(2011) / IaRCS zone 13\t4243\tprojected\t4497\t\t6318\t7055\t\t");
        rows.add("7070\tNAD83(2011) / IaRCS zone 14\t4244\tprojected\t4497\t\t6318\t7056\t\t");
        rows.add("7071\tRGTAAF07\t4246\tgeocentric\t6500\t1113\t\t\t\t");
        rows.add("7072\tRGTAAF07\t4246\tgeographic 3D\t6423\t1113\t7071\t15592\t\t");
        rows.add("7073\tRGTAAF07\t4246\tgeographic 2D\t6422\t1113\t7072\t15593\t\t");
        rows.add("7074\tRGTAAF07 / UTM zone 37S\t3934\tprojected\t4400\t\t7073\t16137\t\t");
        rows.add("7075\tRGTAAF07 / UTM zone 38S\t4245\tprojected\t4400\t\t7073\t16138\t\t");
        rows.add("7076\tRGTAAF07 / UTM zone 39S\t4247\tprojected\t4400\t\t7073\t16139\t\t");
        rows.add("7077\tRGTAAF07 / UTM zone 40S\t4248\tprojected\t4400\t\t7073\t16140\t\t");
        rows.add("7078\tRGTAAF07 / UTM zone 41S\t4249\tprojected\t4400\t\t7073\t16141\t\t");
        rows.add("7079\tRGTAAF07 / UTM zone 42S\t4250\tprojected\t4400\t\t7073\t16142\t\t");
        rows.add("7080\tRGTAAF07 / UTM zone 43S\t4251\tprojected\t4400\t\t7073\t16143\t\t");
        rows.add("7081\tRGTAAF07 / UTM zone 44S\t4252\tprojected\t4400\t\t7073\t16144\t\t");
        // The RMTCRS metric rows 7109–7118 have odd field 8 values (7089, 7091, …), and the foot
        // rows 7119–7128 have the next even value (7090, 7092, …). Metric code + 10 gives the foot
        // code for the same area: 7109 → 7119. 7128 is "(ftUS)" with 4497, while 7119–7127 are
        // "(ft)" with 4495.
        rows.add("7109\tNAD83(2011) / RMTCRS St Mary (m)\t4310\tprojected\t4499\t\t6318\t7089\t\t");
        rows.add("7110\tNAD83(2011) / RMTCRS Blackfeet (m)\t4311\tprojected\t4499\t\t6318\t7091\t\t");
        rows.add("7111\tNAD83(2011) / RMTCRS Milk River (m)\t4312\tprojected\t4499\t\t6318\t7093\t\t");
        rows.add("7112\tNAD83(2011) / RMTCRS Fort Belknap (m)\t4313\tprojected\t4499\t\t6318\t7095\t\t");
        rows.add("7113\tNAD83(2011) / RMTCRS Fort Peck Assiniboine (m)\t4314\tprojected\t4499\t\t6318\t7097\t\t");
        rows.add("7114\tNAD83(2011) / RMTCRS Fort Peck Sioux (m)\t4315\tprojected\t4499\t\t6318\t7099\t\t");
        rows.add("7115\tNAD83(2011) / RMTCRS Crow (m)\t4316\tprojected\t4499\t\t6318\t7101\t\t");
        rows.add("7116\tNAD83(2011) / RMTCRS Bobcat (m)\t4317\tprojected\t4499\t\t6318\t7103\t\t");
        rows.add("7117\tNAD83(2011) / RMTCRS Billings (m)\t4318\tprojected\t4499\t\t6318\t7105\t\t");
        rows.add("7118\tNAD83(2011) / RMTCRS Wind River (m)\t4319\tprojected\t4499\t\t6318\t7107\t\t");
        rows.add("7119\tNAD83(2011) / RMTCRS St Mary (ft)\t4310\tprojected\t4495\t\t6318\t7090\t\t");
        rows.add("7120\tNAD83(2011) / RMTCRS Blackfeet (ft)\t4311\tprojected\t4495\t\t6318\t7092\t\t");
        rows.add("7121\tNAD83(2011) / RMTCRS Milk River (ft)\t4312\tprojected\t4495\t\t6318\t7094\t\t");
        rows.add("7122\tNAD83(2011) / RMTCRS Fort Belknap (ft)\t4313\tprojected\t4495\t\t6318\t7096\t\t");
        rows.add("7123\tNAD83(2011) / RMTCRS Fort Peck Assiniboine (ft)\t4314\tprojected\t4495\t\t6318\t7098\t\t");
        rows.add("7124\tNAD83(2011) / RMTCRS Fort Peck Sioux (ft)\t4315\tprojected\t4495\t\t6318\t7100\t\t");
        rows.add("7125\tNAD83(2011) / RMTCRS Crow (ft)\t4316\tprojected\t4495\t\t6318\t7102\t\t");
        rows.add("7126\tNAD83(2011) / RMTCRS Bobcat (ft)\t4317\tprojected\t4495\t\t6318\t7104\t\t");
        rows.add("7127\tNAD83(2011) / RMTCRS Billings (ft)\t4318\tprojected\t4495\t\t6318\t7106\t\t");
        rows.add("7128\tNAD83(2011) / RMTCRS Wind River (ftUS)\t4319\tprojected\t4497\t\t6318\t7108\t\t");
        rows.add("7131\tNAD83(2011) / San Francisco CS13\t4228\tprojected\t4499\t\t6318\t7129\t\t");
        rows.add("7132\tNAD83(2011) / San Francisco CS13 (ftUS)\t4228\tprojected\t4497\t\t6318\t7130\t\t");
        rows.add("7134\tIGD05\t1126\tgeocentric\t6500\t1114\t\t\t\t");
        rows.add("7135\tIGD05\t1126\tgeographic 3D\t6423\t1114\t6978\t15592\t\t");
        rows.add("7136\tIGD05\t1126\tgeographic 2D\t6422\t1114\t7135\t15593\t\t");
        rows.add("7137\tIGD05/12\t1126\tgeocentric\t6500\t1115\t\t\t\t");
        rows.add("7138\tIGD05/12\t1126\tgeographic 3D\t6423\t1115\t7137\t15592\t\t");
        rows.add("7139\tIGD05/12\t1126\tgeographic 2D\t6422\t1115\t7138\t15593\t\t");
        rows.add("7142\tPalestine 1923 / Palestine Grid modified\t1356\tprojected\t4400\t\t4281\t7141\t\t");
        // The Indiana InGCS rows come in adjacent pairs: metric first, then "(ftUS)". Both codes
        // and field 8 rise by one within a pair: 7257/7143 and 7258/7144. Fields 3 and 7 are
        // shared within each pair.
        rows.add("7257\tNAD83(2011) / InGCS Adams (m)\t4289\tprojected\t4499\t\t6318\t7143\t\t");
        rows.add("7258\tNAD83(2011) / InGCS Adams (ftUS)\t4289\tprojected\t4497\t\t6318\t7144\t\t");
        rows.add("7259\tNAD83(2011) / InGCS Allen (m)\t4285\tprojected\t4499\t\t6318\t7145\t\t");
        rows.add("7260\tNAD83(2011) / InGCS Allen (ftUS)\t4285\tprojected\t4497\t\t6318\t7146\t\t");
        rows.add("7261\tNAD83(2011) / InGCS Bartholomew (m)\t4302\tprojected\t4499\t\t6318\t7147\t\t");
        rows.add("7262\tNAD83(2011) / InGCS Bartholomew (ftUS)\t4302\tprojected\t4497\t\t6318\t7148\t\t");
        rows.add("7263\tNAD83(2011) / InGCS Benton (m)\t4256\tprojected\t4499\t\t6318\t7149\t\t");
        rows.add("7264\tNAD83(2011) / InGCS Benton (ftUS)\t4256\tprojected\t4497\t\t6318\t7150\t\t");
        rows.add("7265\tNAD83(2011) / InGCS Blackford-Delaware (m)\t4291\tprojected\t4499\t\t6318\t7151\t\t");
        rows.add("7266\tNAD83(2011) / InGCS Blackford-Delaware (ftUS)\t4291\tprojected\t4497\t\t6318\t7152\t\t");
        rows.add("7267\tNAD83(2011) / InGCS Boone-Hendricks (m)\t4263\tprojected\t4499\t\t6318\t7153\t\t");
        rows.add("7268\tNAD83(2011) / InGCS Boone-Hendricks (ftUS)\t4263\tprojected\t4497\t\t6318\t7154\t\t");
        rows.add("7269\tNAD83(2011) / InGCS Brown (m)\t4301\tprojected\t4499\t\t6318\t7155\t\t");
        rows.add("7270\tNAD83(2011) / InGCS Brown (ftUS)\t4301\tprojected\t4497\t\t6318\t7156\t\t");
        rows.add("7271\tNAD83(2011) / InGCS Carroll (m)\t4258\tprojected\t4499\t\t6318\t7157\t\t");
        rows.add("7272\tNAD83(2011) / InGCS Carroll (ftUS)\t4258\tprojected\t4497\t\t6318\t7158\t\t");
        rows.add("7273\tNAD83(2011) / InGCS Cass (m)\t4286\tprojected\t4499\t\t6318\t7159\t\t");
        rows.add("7274\tNAD83(2011) / InGCS Cass (ftUS)\t4286\tprojected\t4497\t\t6318\t7160\t\t");
        rows.add("7275\tNAD83(2011) / InGCS Clark-Floyd-Scott (m)\t4308\tprojected\t4499\t\t6318\t7161\t\t");
        rows.add("7276\tNAD83(2011) / InGCS Clark-Floyd-Scott (ftUS)\t4308\tprojected\t4497\t\t6318\t7162\t\t");
        rows.add("7277\tNAD83(2011) / InGCS Clay (m)\t4265\tprojected\t4499\t\t6318\t7163\t\t");
        rows.add("7278\tNAD83(2011) / InGCS Clay (ftUS)\t4265\tprojected\t4497\t\t6318\t7164\t\t");
        rows.add("7279\tNAD83(2011) / InGCS Clinton (m)\t4260\tprojected\t4499\t\t6318\t7165\t\t");
        rows.add("7280\tNAD83(2011) / InGCS Clinton (ftUS)\t4260\tprojected\t4497\t\t6318\t7166\t\t");
        rows.add("7281\tNAD83(2011) / InGCS Crawford-Lawrence-Orange (m)\t4272\tprojected\t4499\t\t6318\t7167\t\t");
        rows.add("7282\tNAD83(2011) / InGCS Crawford-Lawrence-Orange (ftUS)\t4272\tprojected\t4497\t\t6318\t7168\t\t");
        rows.add("7283\tNAD83(2011) / InGCS Daviess-Greene (m)\t4269\tprojected\t4499\t\t6318\t7169\t\t");
        rows.add("7284\tNAD83(2011) / InGCS Daviess-Greene (ftUS)\t4269\tprojected\t4497\t\t6318\t7170\t\t");
        rows.add("7285\tNAD83(2011) / InGCS Dearborn-Ohio-Switzerland (m)\t4306\tprojected\t4499\t\t6318\t7171\t\t");
        rows.add("7286\tNAD83(2011) / InGCS Dearborn-Ohio-Switzerland (ftUS)\t4306\tprojected\t4497\t\t6318\t7172\t\t");
        rows.add("7287\tNAD83(2011) / InGCS Decatur-Rush (m)\t4299\tprojected\t4499\t\t6318\t7173\t\t");
        rows.add("7288\tNAD83(2011) / InGCS Decatur-Rush (ftUS)\t4299\tprojected\t4497\t\t6318\t7174\t\t");
        rows.add("7289\tNAD83(2011) / InGCS DeKalb (m)\t4283\tprojected\t4499\t\t6318\t7175\t\t");
        rows.add("7290\tNAD83(2011) / InGCS DeKalb (ftUS)\t4283\tprojected\t4497\t\t6318\t7176\t\t");
        rows.add("7291\tNAD83(2011) / InGCS Dubois-Martin (m)\t4271\tprojected\t4499\t\t6318\t7177\t\t");
        rows.add("7292\tNAD83(2011) / InGCS Dubois-Martin (ftUS)\t4271\tprojected\t4497\t\t6318\t7178\t\t");
        rows.add("7293\tNAD83(2011) / InGCS Elkhart-Kosciusko-Wabash (m)\t4280\tprojected\t4499\t\t6318\t7179\t\t");
        rows.add("7294\tNAD83(2011) / InGCS Elkhart-Kosciusko-Wabash (ftUS)\t4280\tprojected\t4497\t\t6318\t7180\t\t");
        rows.add("7295\tNAD83(2011) / InGCS Fayette-Franklin-Union (m)\t4300\tprojected\t4499\t\t6318\t7181\t\t");
        rows.add("7296\tNAD83(2011) / InGCS Fayette-Franklin-Union (ftUS)\t4300\tprojected\t4497\t\t6318\t7182\t\t");
        rows.add("7297\tNAD83(2011) / InGCS Fountain-Warren (m)\t4259\tprojected\t4499\t\t6318\t7183\t\t");
        rows.add("7298\tNAD83(2011) / InGCS Fountain-Warren (ftUS)\t4259\tprojected\t4497\t\t6318\t7184\t\t");
        rows.add("7299\tNAD83(2011) / InGCS Fulton-Marshall-St. Joseph (m)\t4279\tprojected\t4499\t\t6318\t7185\t\t");
        rows.add("7300\tNAD83(2011) / InGCS Fulton-Marshall-St. Joseph (ftUS)\t4279\tprojected\t4497\t\t6318\t7186\t\t");
        rows.add("7301\tNAD83(2011) / InGCS Gibson (m)\t4273\tprojected\t4499\t\t6318\t7187\t\t");
        rows.add("7302\tNAD83(2011) / InGCS Gibson (ftUS)\t4273\tprojected\t4497\t\t6318\t7188\t\t");
        rows.add("7303\tNAD83(2011) / InGCS Grant (m)\t4290\tprojected\t4499\t\t6318\t7189\t\t");
        rows.add("7304\tNAD83(2011) / InGCS Grant (ftUS)\t4290\tprojected\t4497\t\t6318\t7190\t\t");
        rows.add("7305\tNAD83(2011) / InGCS Hamilton-Tipton (m)\t4293\tprojected\t4499\t\t6318\t7191\t\t");
        rows.add("7306\tNAD83(2011) / InGCS Hamilton-Tipton (ftUS)\t4293\tprojected\t4497\t\t6318\t7192\t\t");
        rows.add("7307\tNAD83(2011) / InGCS Hancock-Madison (m)\t4294\tprojected\t4499\t\t6318\t7193\t\t");
        rows.add("7308\tNAD83(2011) / InGCS Hancock-Madison (ftUS)\t4294\tprojected\t4497\t\t6318\t7194\t\t");
        rows.add("7309\tNAD83(2011) / InGCS Harrison-Washington (m)\t4307\tprojected\t4499\t\t6318\t7195\t\t");
        rows.add("7310\tNAD83(2011) / InGCS Harrison-Washington (ftUS)\t4307\tprojected\t4497\t\t6318\t7196\t\t");
        rows.add("7311\tNAD83(2011) / InGCS Henry (m)\t4296\tprojected\t4499\t\t6318\t7197\t\t");
        rows.add("7312\tNAD83(2011) / InGCS Henry (ftUS)\t4296\tprojected\t4497\t\t6318\t7198\t\t");
        rows.add("7313\tNAD83(2011) / InGCS Howard-Miami (m)\t4287\tprojected\t4499\t\t6318\t7199\t\t");
        rows.add("7314\tNAD83(2011) / InGCS Howard-Miami (ftUS)\t4287\tprojected\t4497\t\t6318\t7200\t\t");
        rows.add("7315\tNAD83(2011) / InGCS Huntington-Whitley (m)\t4284\tprojected\t4499\t\t6318\t7201\t\t");
        rows.add("7316\tNAD83(2011) / InGCS Huntington-Whitley (ftUS)\t4284\tprojected\t4497\t\t6318\t7202\t\t");
        rows.add("7317\tNAD83(2011) / InGCS Jackson (m)\t4303\tprojected\t4499\t\t6318\t7203\t\t");
        rows.add("7318\tNAD83(2011) / InGCS Jackson (ftUS)\t4303\tprojected\t4497\t\t6318\t7204\t\t");
        rows.add("7319\tNAD83(2011) / InGCS Jasper-Porter (m)\t4254\tprojected\t4499\t\t6318\t7205\t\t");
        rows.add("7320\tNAD83(2011) / InGCS Jasper-Porter (ftUS)\t4254\tprojected\t4497\t\t6318\t7206\t\t");
        rows.add("7321\tNAD83(2011) / InGCS Jay (m)\t4292\tprojected\t4499\t\t6318\t7207\t\t");
        rows.add("7322\tNAD83(2011) / InGCS Jay (ftUS)\t4292\tprojected\t4497\t\t6318\t7208\t\t");
        rows.add("7323\tNAD83(2011) / InGCS Jefferson (m)\t4309\tprojected\t4499\t\t6318\t7209\t\t");
        rows.add("7324\tNAD83(2011) / InGCS Jefferson (ftUS)\t4309\tprojected\t4497\t\t6318\t7210\t\t");
        rows.add("7325\tNAD83(2011) / InGCS Jennings (m)\t4304\tprojected\t4499\t\t6318\t7211\t\t");
        rows.add("7326\tNAD83(2011) / InGCS Jennings (ftUS)\t4304\tprojected\t4497\t\t6318\t7212\t\t");
        rows.add("7327\tNAD83(2011) / InGCS Johnson-Marion (m)\t4297\tprojected\t4499\t\t6318\t7213\t\t");
        rows.add("7328\tNAD83(2011) / InGCS Johnson-Marion (ftUS)\t4297\tprojected\t4497\t\t6318\t7214\t\t");
        rows.add("7329\tNAD83(2011) / InGCS Knox (m)\t4270\tprojected\t4499\t\t6318\t7215\t\t");
        rows.add("7330\tNAD83(2011) / InGCS Knox (ftUS)\t4270\tprojected\t4497\t\t6318\t7216\t\t");
        rows.add("7331\tNAD83(2011) / InGCS LaGrange-Noble (m)\t4281\tprojected\t4499\t\t6318\t7217\t\t");
        rows.add("7332\tNAD83(2011) / InGCS LaGrange-Noble (ftUS)\t4281\tprojected\t4497\t\t6318\t7218\t\t");
        rows.add("7333\tNAD83(2011) / InGCS Lake-Newton (m)\t4253\tprojected\t4499\t\t6318\t7219\t\t");
        rows.add("7334\tNAD83(2011) / InGCS Lake-Newton (ftUS)\t4253\tprojected\t4497\t\t6318\t7220\t\t");
        rows.add("7335\tNAD83(2011) / InGCS LaPorte-Pulaski-Starke (m)\t4255\tprojected\t4499\t\t6318\t7221\t\t");
        rows.add("7336\tNAD83(2011) / InGCS LaPorte-Pulaski-Starke (ftUS)\t4255\tprojected\t4497\t\t6318\t7222\t\t");
        rows.add("7337\tNAD83(2011) / InGCS Monroe-Morgan (m)\t4267\tprojected\t4499\t\t6318\t7223\t\t");
        rows.add("7338\tNAD83(2011) / InGCS Monroe-Morgan (ftUS)\t4267\tprojected\t4497\t\t6318\t7224\t\t");
        rows.add("7339\tNAD83(2011) / InGCS Montgomery-Putnam (m)\t4262\tprojected\t4499\t\t6318\t7225\t\t");
        rows.add("7340\tNAD83(2011) / InGCS Montgomery-Putnam (ftUS)\t4262\tprojected\t4497\t\t6318\t7226\t\t");
        rows.add("7341\tNAD83(2011) / InGCS Owen (m)\t4266\tprojected\t4499\t\t6318\t7227\t\t");
        rows.add("7342\tNAD83(2011) / InGCS Owen (ftUS)\t4266\tprojected\t4497\t\t6318\t7228\t\t");
        rows.add("7343\tNAD83(2011) / InGCS Parke-Vermillion (m)\t4261\tprojected\t4499\t\t6318\t7229\t\t");
        rows.add("7344\tNAD83(2011) / InGCS Parke-Vermillion (ftUS)\t4261\tprojected\t4497\t\t6318\t7230\t\t");
        rows.add("7345\tNAD83(2011) / InGCS Perry (m)\t4278\tprojected\t4499\t\t6318\t7231\t\t");
        rows.add("7346\tNAD83(2011) / InGCS Perry (ftUS)\t4278\tprojected\t4497\t\t6318\t7232\t\t");
        rows.add("7347\tNAD83(2011) / InGCS Pike-Warrick (m)\t4274\tprojected\t4499\t\t6318\t7233\t\t");
        rows.add("7348\tNAD83(2011) / InGCS Pike-Warrick (ftUS)\t4274\tprojected\t4497\t\t6318\t7234\t\t");
        rows.add("7349\tNAD83(2011) / InGCS Posey (m)\t4275\tprojected\t4499\t\t6318\t7235\t\t");
        rows.add("7350\tNAD83(2011) / InGCS Posey (ftUS)\t4275\tprojected\t4497\t\t6318\t7236\t\t");
        rows.add("7351\tNAD83(2011) / InGCS Randolph-Wayne (m)\t4295\tprojected\t4499\t\t6318\t7237\t\t");
        rows.add("7352\tNAD83(2011) / InGCS Randolph-Wayne (ftUS)\t4295\tprojected\t4497\t\t6318\t7238\t\t");
        rows.add("7353\tNAD83(2011) / InGCS Ripley (m)\t4305\tprojected\t4499\t\t6318\t7239\t\t");
        rows.add("7354\tNAD83(2011) / InGCS Ripley (ftUS)\t4305\tprojected\t4497\t\t6318\t7240\t\t");
        rows.add("7355\tNAD83(2011) / InGCS Shelby (m)\t4298\tprojected\t4499\t\t6318\t7241\t\t");
        rows.add("7356\tNAD83(2011) / InGCS Shelby (ftUS)\t4298\tprojected\t4497\t\t6318\t7242\t\t");
        rows.add("7357\tNAD83(2011) / InGCS Spencer (m)\t4277\tprojected\t4499\t\t6318\t7243\t\t");
        rows.add("7358\tNAD83(2011) / InGCS Spencer (ftUS)\t4277\tprojected\t4497\t\t6318\t7244\t\t");
        rows.add("7359\tNAD83(2011) / InGCS Steuben (m)\t4282\tprojected\t4499\t\t6318\t7245\t\t");
        rows.add("7360\tNAD83(2011) / InGCS Steuben (ftUS)\t4282\tprojected\t4497\t\t6318\t7246\t\t");
        rows.add("7361\tNAD83(2011) / InGCS Sullivan (m)\t4268\tprojected\t4499\t\t6318\t7247\t\t");
        rows.add("7362\tNAD83(2011) / InGCS Sullivan (ftUS)\t4268\tprojected\t4497\t\t6318\t7248\t\t");
        rows.add("7363\tNAD83(2011) / InGCS Tippecanoe-White (m)\t4257\tprojected\t4499\t\t6318\t7249\t\t");
        rows.add("7364\tNAD83(2011) / InGCS Tippecanoe-White (ftUS)\t4257\tprojected\t4497\t\t6318\t7250\t\t");
        rows.add("7365\tNAD83(2011) / InGCS Vanderburgh (m)\t4276\tprojected\t4499\t\t6318\t7251\t\t");
        rows.add("7366\tNAD83(2011) / InGCS Vanderburgh (ftUS)\t4276\tprojected\t4497\t\t6318\t7252\t\t");
        rows.add("7367\tNAD83(2011) / InGCS Vigo (m)\t4264\tprojected\t4499\t\t6318\t7253\t\t");
        rows.add("7368\tNAD83(2011) / InGCS Vigo (ftUS)\t4264\tprojected\t4497\t\t6318\t7254\t\t");
        rows.add("7369\tNAD83(2011) / InGCS Wells (m)\t4288\tprojected\t4499\t\t6318\t7255\t\t");
        rows.add("7370\tNAD83(2011) / InGCS Wells (ftUS)\t4288\tprojected\t4497\t\t6318\t7256\t\t");
        rows.add("7371\tONGD14\t1183\tgeocentric\t6500\t1147\t\t\t\t");
        rows.add("7372\tONGD14\t1183\tgeographic 3D\t6423\t1147\t7371\t15592\t\t");
        rows.add("7373\tONGD14\t1183\tgeographic 2D\t6422\t1147\t7372\t15593\t\t");
        rows.add("7374\tONGD14 / UTM zone 39N\t4322\tprojected\t4400\t\t7373\t16039\t\t");
        rows.add("7375\tONGD14 / UTM zone 40N\t4323\tprojected\t4400\t\t7373\t16040\t\t");
        rows.add("7376\tONGD14 / UTM zone 41N\t4324\tprojected\t4400\t\t7373\t16041\t\t");
        // Compound rows from here on refer to codes in fields 9 and 10 that this method does not
        // add, such as 4807 and 5720. A lookup of field 9 or 10 among these rows can come back
        // empty.
        rows.add("7400\tNTF (Paris) + NGF IGN69 height\t1326\tcompound\t\t\t\t\t4807\t5720");
        rows.add("7404\tRT90 + RH70 height\t3313\tcompound\t\t\t\t\t4124\t5718");
        rows.add("7405\tOSGB 1936 / British National Grid + ODN height\t2792\tcompound\t\t\t\t\t27700\t5701");
        rows.add("7406\tNAD27 + NGVD29 height (ftUS)\t1323\tcompound\t\t\t\t\t4267\t5702");
        rows.add("7407\tNAD27 / Texas North + NGVD29 height (ftUS)\t2253\tcompound\t\t\t\t\t32037\t5702");
        rows.add("7409\tETRS89 + EVRF2000 height\t1299\tcompound\t\t\t\t\t4258\t5730");
        // This compound row's name has no " + " separator, unlike the others. Field 4, not the
        // name, is what marks a row as compound.
        rows.add("7410\tPSHD93\t3288\tcompound\t\t\t\t\t4134\t5724");
        rows.add("7411\tNTF (Paris) / Lambert zone II + NGF Lallemand height\t1326\tcompound\t\t\t\t\t27572\t5719");
        rows.add("7414\tTokyo + JSLD69 height\t4166\tcompound\t\t\t\t\t4301\t5723");
        rows.add("7415\tAmersfoort / RD New + NAP height\t1275\tcompound\t\t\t\t\t28992\t5709");
        rows.add("7416\tETRS89 / UTM zone 32N + DVR90 height\t3471\tcompound\t\t\t\t\t25832\t5799");
        rows.add("7417\tETRS89 / UTM zone 33N + DVR90 height\t3472\tcompound\t\t\t\t\t25833\t5799");
        rows.add("7418\tETRS89 / Kp2000 Jutland + DVR90 height\t2531\tcompound\t\t\t\t\t2196\t5799");
        rows.add("7419\tETRS89 / Kp2000 Zealand + DVR90 height\t2532\tcompound\t\t\t\t\t2197\t5799");
        rows.add("7420\tETRS89 / Kp2000 Bornholm + DVR90 height\t2533\tcompound\t\t\t\t\t2198\t5799");
        rows.add("7421\tNTF (Paris) / Lambert zone II + NGF-IGN69 height\t1326\tcompound\t\t\t\t\t27572\t5720");
        rows.add("7422\tNTF (Paris) / Lambert zone III + NGF-IGN69 height\t1733\tcompound\t\t\t\t\t27573\t5720");
        rows.add("7423\tETRS89 + EVRF2007 height\t3594\tcompound\t\t\t\t\t4258\t5621");
        rows.add("7446\tFamagusta 1960 height\t3236\tvertical\t6499\t1148\t\t\t\t");
        rows.add("7447\tPNG08 height\t4384\tvertical\t6499\t1149\t\t\t\t");
        // The WISCRS block adds all metric rows 7528–7586 first, then all "(ftUS)" rows 7587–7645,
        // with the counties in the same order. The foot code is metric code + 59 and the foot
        // field 8 is metric field 8 + 1. For example, 7528 carries 7484 and 7587 carries 7485.
        rows.add("7528\tNAD83(2011) / WISCRS Adams and Juneau (m)\t4360\tprojected\t4499\t\t6318\t7484\t\t");
        rows.add("7529\tNAD83(2011) / WISCRS Ashland (m)\t4320\tprojected\t4499\t\t6318\t7378\t\t");
        rows.add("7530\tNAD83(2011) / WISCRS Barron (m)\t4331\tprojected\t4499\t\t6318\t7426\t\t");
        rows.add("7531\tNAD83(2011) / WISCRS Bayfield (m)\t4321\tprojected\t4499\t\t6318\t7380\t\t");
        rows.add("7532\tNAD83(2011) / WISCRS Brown (m)\t4336\tprojected\t4499\t\t6318\t7428\t\t");
        rows.add("7533\tNAD83(2011) / WISCRS Buffalo (m)\t4337\tprojected\t4499\t\t6318\t7430\t\t");
        rows.add("7534\tNAD83(2011) / WISCRS Burnett (m)\t4325\tprojected\t4499\t\t6318\t7382\t\t");
        // Names may contain commas, as here, as well as slashes, parentheses and plus signs. Tab
        // is the only separator. Splitting on commas or on " / " would cut this name into pieces.
        rows.add("7535\tNAD83(2011) / WISCRS Calumet, Fond du Lac, Outagamie and Winnebago (m)\t4361\tprojected\t4499\t\t6318\t7486\t\t");
        rows.add("7536\tNAD83(2011) / WISCRS Chippewa (m)\t4338\tprojected\t4499\t\t6318\t7432\t\t");
        rows.add("7537\tNAD83(2011) / WISCRS Clark (m)\t4339\tprojected\t4499\t\t6318\t7434\t\t");
        rows.add("7538\tNAD83(2011) / WISCRS Columbia (m)\t4362\tprojected\t4499\t\t6318\t7488\t\t");
        rows.add("7539\tNAD83(2011) / WISCRS Crawford (m)\t4363\tprojected\t4499\t\t6318\t7490\t\t");
        rows.add("7540\tNAD83(2011) / WISCRS Dane (m)\t4364\tprojected\t4499\t\t6318\t7492\t\t");
        rows.add("7541\tNAD83(2011) / WISCRS Dodge and Jefferson (m)\t4365\tprojected\t4499\t\t6318\t7494\t\t");
        rows.add("7542\tNAD83(2011) / WISCRS Door (m)\t4340\tprojected\t4499\t\t6318\t7436\t\t");
        rows.add("7543\tNAD83(2011) / WISCRS Douglas (m)\t4326\tprojected\t4499\t\t6318\t7384\t\t");
        rows.add("7544\tNAD83(2011) / WISCRS Dunn (m)\t4341\tprojected\t4499\t\t6318\t7438\t\t");
        rows.add("7545\tNAD83(2011) / WISCRS Eau Claire (m)\t4342\tprojected\t4499\t\t6318\t7440\t\t");
        rows.add("7546\tNAD83(2011) / WISCRS Florence (m)\t4327\tprojected\t4499\t\t6318\t7386\t\t");
        rows.add("7547\tNAD83(2011) / WISCRS Forest (m)\t4328\tprojected\t4499\t\t6318\t7388\t\t");
        rows.add("7548\tNAD83(2011) / WISCRS Grant (m)\t4366\tprojected\t4499\t\t6318\t7496\t\t");
        rows.add("7549\tNAD83(2011) / WISCRS Green and Lafayette (m)\t4367\tprojected\t4499\t\t6318\t7498\t\t");
        rows.add("7550\tNAD83(2011) / WISCRS Green Lake and Marquette (m)\t4368\tprojected\t4499\t\t6318\t7500\t\t");
        rows.add("7551\tNAD83(2011) / WISCRS Iowa (m)\t4369\tprojected\t4499\t\t6318\t7502\t\t");
        rows.add("7552\tNAD83(2011) / WISCRS Iron (m)\t4329\tprojected\t4499\t\t6318\t7390\t\t");
        rows.add("7553\tNAD83(2011) / WISCRS Jackson (m)\t4343\tprojected\t4499\t\t6318\t7450\t\t");
        rows.add("7554\tNAD83(2011) / WISCRS Kenosha, Milwaukee, Ozaukee and Racine (m)\t4370\tprojected\t4499\t\t6318\t7504\t\t");
        rows.add("7555\tNAD83(2011) / WISCRS Kewaunee, Manitowoc and Sheboygan (m)\t4371\tprojected\t4499\t\t6318\t7506\t\t");
        rows.add("7556\tNAD83(2011) / WISCRS La Crosse (m)\t4372\tprojected\t4499\t\t6318\t7508\t\t");
        rows.add("7557\tNAD83(2011) / WISCRS Langlade (m)\t4344\tprojected\t4499\t\t6318\t7452\t\t");
        rows.add("7558\tNAD83(2011) / WISCRS Lincoln (m)\t4345\tprojected\t4499\t\t6318\t7454\t\t");
        rows.add("7559\tNAD83(2011) / WISCRS Marathon (m)\t4346\tprojected\t4499\t\t6318\t7456\t\t");
        rows.add("7560\tNAD83(2011) / WISCRS Marinette (m)\t4347\tprojected\t4499\t\t6318\t7458\t\t");
        rows.add("7561\tNAD83(2011) / WISCRS Menominee (m)\t4348\tprojected\t4499\t\t6318\t7460\t\t");
        rows.add("7562\tNAD83(2011) / WISCRS Monroe (m)\t4373\tprojected\t4499\t\t6318\t7510\t\t");
        rows.add("7563\tNAD83(2011) / WISCRS Oconto (m)\t4349\tprojected\t4499\t\t6318\t7462\t\t");
        rows.add("7564\tNAD83(2011) / WISCRS Oneida (m)\t4330\tprojected\t4499\t\t6318\t7392\t\t");
        rows.add("7565\tNAD83(2011) / WISCRS Pepin and Pierce (m)\t4350\tprojected\t4499\t\t6318\t7464\t\t");
        rows.add("7566\tNAD83(2011) / WISCRS Polk (m)\t4351\tprojected\t4499\t\t6318\t7466\t\t");
        rows.add("7567\tNAD83(2011) / WISCRS Portage (m)\t4352\tprojected\t4499\t\t6318\t7468\t\t");
        rows.add("7568\tNAD83(2011) / WISCRS Price (m)\t4332\tprojected\t4499\t\t6318\t7394\t\t");
        rows.add("7569\tNAD83(2011) / WISCRS Richland (m)\t4374\tprojected\t4499\t\t6318\t7512\t\t");
        rows.add("7570\tNAD83(2011) / WISCRS Rock (m)\t4375\tprojected\t4499\t\t6318\t7514\t\t");
        rows.add("7571\tNAD83(2011) / WISCRS Rusk (m)\t4353\tprojected\t4499\t\t6318\t7470\t\t");
        rows.add("7572\tNAD83(2011) / WISCRS Sauk (m)\t4376\tprojected\t4499\t\t6318\t7516\t\t");
        rows.add("7573\tNAD83(2011) / WISCRS Sawyer (m)\t4333\tprojected\t4499\t\t6318\t7396\t\t");
        rows.add("7574\tNAD83(2011) / WISCRS Shawano (m)\t4354\tprojected\t4499\t\t6318\t7472\t\t");
        rows.add("7575\tNAD83(2011) / WISCRS St. Croix (m)\t4355\tprojected\t4499\t\t6318\t7474\t\t");
        rows.add("7576\tNAD83(2011) / WISCRS Taylor (m)\t4356\tprojected\t4499\t\t6318\t7476\t\t");
        rows.add("7577\tNAD83(2011) / WISCRS Trempealeau (m)\t4357\tprojected\t4499\t\t6318\t7478\t\t");
        rows.add("7578\tNAD83(2011) / WISCRS Vernon (m)\t4377\tprojected\t4499\t\t6318\t7518\t\t");
        rows.add("7579\tNAD83(2011) / WISCRS Vilas (m)\t4334\tprojected\t4499\t\t6318\t7398\t\t");
        rows.add("7580\tNAD83(2011) / WISCRS Walworth (m)\t4378\tprojected\t4499\t\t6318\t7520\t\t");
        rows.add("7581\tNAD83(2011) / WISCRS Washburn (m)\t4335\tprojected\t4499\t\t6318\t7424\t\t");
        rows.add("7582\tNAD83(2011) / WISCRS Washington (m)\t4379\tprojected\t4499\t\t6318\t7522\t\t");
        rows.add("7583\tNAD83(2011) / WISCRS Waukesha (m)\t4380\tprojected\t4499\t\t6318\t7524\t\t");
        rows.add("7584\tNAD83(2011) / WISCRS Waupaca (m)\t4358\tprojected\t4499\t\t6318\t7480\t\t");
        rows.add("7585\tNAD83(2011) / WISCRS Waushara (m)\t4381\tprojected\t4499\t\t6318\t7526\t\t");
        rows.add("7586\tNAD83(2011) / WISCRS Wood (m)\t4359\tprojected\t4499\t\t6318\t7482\t\t");
        rows.add("7587\tNAD83(2011) / WISCRS Adams and Juneau (ftUS)\t4360\tprojected\t4497\t\t6318\t7485\t\t");
        rows.add("7588\tNAD83(2011) / WISCRS Ashland (ftUS)\t4320\tprojected\t4497\t\t6318\t7379\t\t");
        rows.add("7589\tNAD83(2011) / WISCRS Barron (ftUS)\t4331\tprojected\t4497\t\t6318\t7427\t\t");
        rows.add("7590\tNAD83(2011) / WISCRS Bayfield (ftUS)\t4321\tprojected\t4497\t\t6318\t7381\t\t");
        rows.add("7591\tNAD83(2011) / WISCRS Brown (ftUS)\t4336\tprojected\t4497\t\t6318\t7429\t\t");
        rows.add("7592\tNAD83(2011) / WISCRS Buffalo (ftUS)\t4337\tprojected\t4497\t\t6318\t7431\t\t");
        rows.add("7593\tNAD83(2011) / WISCRS Burnett (ftUS)\t4325\tprojected\t4497\t\t6318\t7383\t\t");
        rows.add("7594\tNAD83(2011) / WISCRS Calumet, Fond du Lac, Outagamie and Winnebago (ftUS)\t4361\tprojected\t4497\t\t6318\t7487\t\t");
        rows.add("7595\tNAD83(2011) / WISCRS Chippewa (ftUS)\t4338\tprojected\t4497\t\t6318\t7433\t\t");
        rows.add("7596\tNAD83(2011) / WISCRS Clark (ftUS)\t4339\tprojected\t4497\t\t6318\t7435\t\t");
        rows.add("7597\tNAD83(2011) / WISCRS Columbia (ftUS)\t4362\tprojected\t4497\t\t6318\t7489\t\t");
        rows.add("7598\tNAD83(2011) / WISCRS Crawford (ftUS)\t4363\tprojected\t4497\t\t6318\t7491\t\t");
        rows.add("7599\tNAD83(2011) / WISCRS Dane (ftUS)\t4364\tprojected\t4497\t\t6318\t7493\t\t");
        rows.add("7600\tNAD83(2011) / WISCRS Dodge and Jefferson (ftUS)\t4365\tprojected\t4497\t\t6318\t7495\t\t");
        rows.add("7601\tNAD83(2011) / WISCRS Door (ftUS)\t4340\tprojected\t4497\t\t6318\t7437\t\t");
        rows.add("7602\tNAD83(2011) / WISCRS Douglas (ftUS)\t4326\tprojected\t4497\t\t6318\t7385\t\t");
        rows.add("7603\tNAD83(2011) / WISCRS Dunn (ftUS)\t4341\tprojected\t4497\t\t6318\t7439\t\t");
        rows.add("7604\tNAD83(2011) / WISCRS Eau Claire (ftUS)\t4342\tprojected\t4497\t\t6318\t7441\t\t");
        rows.add("7605\tNAD83(2011) / WISCRS Florence (ftUS)\t4327\tprojected\t4497\t\t6318\t7387\t\t");
        rows.add("7606\tNAD83(2011) / WISCRS Forest (ftUS)\t4328\tprojected\t4497\t\t6318\t7389\t\t");
        rows.add("7607\tNAD83(2011) / WISCRS Grant (ftUS)\t4366\tprojected\t4497\t\t6318\t7497\t\t");
        rows.add("7608\tNAD83(2011) / WISCRS Green and Lafayette (ftUS)\t4367\tprojected\t4497\t\t6318\t7499\t\t");
        rows.add("7609\tNAD83(2011) / WISCRS Green Lake and Marquette (ftUS)\t4368\tprojected\t4497\t\t6318\t7501\t\t");
        rows.add("7610\tNAD83(2011) / WISCRS Iowa (ftUS)\t4369\tprojected\t4497\t\t6318\t7503\t\t");
        rows.add("7611\tNAD83(2011) / WISCRS Iron (ftUS)\t4329\tprojected\t4497\t\t6318\t7391\t\t");
        rows.add("7612\tNAD83(2011) / WISCRS Jackson (ftUS)\t4343\tprojected\t4497\t\t6318\t7451\t\t");
        rows.add("7613\tNAD83(2011) / WISCRS Kenosha, Milwaukee, Ozaukee and Racine (ftUS)\t4370\tprojected\t4497\t\t6318\t7505\t\t");
        rows.add("7614\tNAD83(2011) / WISCRS Kewaunee, Manitowoc and Sheboygan (ftUS)\t4371\tprojected\t4497\t\t6318\t7507\t\t");
        rows.add("7615\tNAD83(2011) / WISCRS La Crosse (ftUS)\t4372\tprojected\t4497\t\t6318\t7509\t\t");
        rows.add("7616\tNAD83(2011) / WISCRS Langlade (ftUS)\t4344\tprojected\t4497\t\t6318\t7453\t\t");
        rows.add("7617\tNAD83(2011) / WISCRS Lincoln (ftUS)\t4345\tprojected\t4497\t\t6318\t7455\t\t");
        rows.add("7618\tNAD83(2011) / WISCRS Marathon (ftUS)\t4346\tprojected\t4497\t\t6318\t7457\t\t");
        rows.add("7619\tNAD83(2011) / WISCRS Marinette (ftUS)\t4347\tprojected\t4497\t\t6318\t7459\t\t");
        rows.add("7620\tNAD83(2011) / WISCRS Menominee (ftUS)\t4348\tprojected\t4497\t\t6318\t7461\t\t");
        rows.add("7621\tNAD83(2011) / WISCRS Monroe (ftUS)\t4373\tprojected\t4497\t\t6318\t7511\t\t");
        rows.add("7622\tNAD83(2011) / WISCRS Oconto (ftUS)\t4349\tprojected\t4497\t\t6318\t7463\t\t");
        rows.add("7623\tNAD83(2011) / WISCRS Oneida (ftUS)\t4330\tprojected\t4497\t\t6318\t7393\t\t");
        rows.add("7624\tNAD83(2011) / WISCRS Pepin and Pierce (ftUS)\t4350\tprojected\t4497\t\t6318\t7465\t\t");
        rows.add("7625\tNAD83(2011) / WISCRS Polk (ftUS)\t4351\tprojected\t4497\t\t6318\t7467\t\t");
        rows.add("7626\tNAD83(2011) / WISCRS Portage (ftUS)\t4352\tprojected\t4497\t\t6318\t7469\t\t");
        rows.add("7627\tNAD83(2011) / WISCRS Price (ftUS)\t4332\tprojected\t4497\t\t6318\t7395\t\t");
        rows.add("7628\tNAD83(2011) / WISCRS Richland (ftUS)\t4374\tprojected\t4497\t\t6318\t7513\t\t");
        rows.add("7629\tNAD83(2011) / WISCRS Rock (ftUS)\t4375\tprojected\t4497\t\t6318\t7515\t\t");
        rows.add("7630\tNAD83(2011) / WISCRS Rusk (ftUS)\t4353\tprojected\t4497\t\t6318\t7471\t\t");
        rows.add("7631\tNAD83(2011) / WISCRS Sauk (ftUS)\t4376\tprojected\t4497\t\t6318\t7517\t\t");
        rows.add("7632\tNAD83(2011) / WISCRS Sawyer (ftUS)\t4333\tprojected\t4497\t\t6318\t7397\t\t");
        rows.add("7633\tNAD83(2011) / WISCRS Shawano (ftUS)\t4354\tprojected\t4497\t\t6318\t7473\t\t");
        rows.add("7634\tNAD83(2011) / WISCRS St. Croix (ftUS)\t4355\tprojected\t4497\t\t6318\t7475\t\t");
        rows.add("7635\tNAD83(2011) / WISCRS Taylor (ftUS)\t4356\tprojected\t4497\t\t6318\t7477\t\t");
        rows.add("7636\tNAD83(2011) / WISCRS Trempealeau (ftUS)\t4357\tprojected\t4497\t\t6318\t7479\t\t");
        rows.add("7637\tNAD83(2011) / WISCRS Vernon (ftUS)\t4377\tprojected\t4497\t\t6318\t7519\t\t");
        rows.add("7638\tNAD83(2011) / WISCRS Vilas (ftUS)\t4334\tprojected\t4497\t\t6318\t7399\t\t");
        rows.add("7639\tNAD83(2011) / WISCRS Walworth (ftUS)\t4378\tprojected\t4497\t\t6318\t7521\t\t");
        rows.add("7640\tNAD83(2011) / WISCRS Washburn (ftUS)\t4335\tprojected\t4497\t\t6318\t7425\t\t");
        rows.add("7641\tNAD83(2011) / WISCRS Washington (ftUS)\t4379\tprojected\t4497\t\t6318\t7523\t\t");
        rows.add("7642\tNAD83(2011) / WISCRS Waukesha (ftUS)\t4380\tprojected\t4497\t\t6318\t7525\t\t");
        rows.add("7643\tNAD83(2011) / WISCRS Waupaca (ftUS)\t4358\tprojected\t4497\t\t6318\t7481\t\t");
        rows.add("7644\tNAD83(2011) / WISCRS Waushara (ftUS)\t4381\tprojected\t4497\t\t6318\t7527\t\t");
        rows.add("7645\tNAD83(2011) / WISCRS Wood (ftUS)\t4359\tprojected\t4497\t\t6318\t7483\t\t");
        rows.add("7651\tKumul 34 height\t4013\tvertical\t6499\t1150\t\t\t\t");
        rows.add("7652\tKiunga height\t4383\tvertical\t6499\t1151\t\t\t\t");
        // Each WGS 84 realization here has a geocentric row and a geographic 3D row but no 2D row.
        // A 3D row is not always referenced by a 2D row.
        rows.add("7656\tWGS 84 (G730)\t1262\tgeocentric\t6500\t1152\t\t\t\t");
        rows.add("7657\tWGS 84 (G730)\t1262\tgeographic 3D\t6423\t1152\t7656\t15592\t\t");
        rows.add("7658\tWGS 84 (G873)\t1262\tgeocentric\t6500\t1153\t\t\t\t");
        rows.add("7659\tWGS 84 (G873)\t1262\tgeographic 3D\t6423\t1153\t7658\t15592\t\t");
        rows.add("7660\tWGS 84 (G1150)\t1262\tgeocentric\t6500\t1154\t\t\t\t");
        rows.add("7661\tWGS 84 (G1150)\t1262\tgeographic 3D\t6423\t1154\t7660\t15592\t\t");
        rows.add("7662\tWGS 84 (G1674)\t1262\tgeocentric\t6500\t1155\t\t\t\t");
        rows.add("7663\tWGS 84 (G1674)\t1262\tgeographic 3D\t6423\t1155\t7662\t15592\t\t");
        rows.add("7664\tWGS 84 (G1762)\t1262\tgeocentric\t6500\t1156\t\t\t\t");
        rows.add("7665\tWGS 84 (G1762)\t1262\tgeographic 3D\t6423\t1156\t7664\t15592\t\t");
        rows.add("7677\tPZ-90.02\t1262\tgeocentric\t6500\t1157\t\t\t\t");
        rows.add("7678\tPZ-90.02\t1262\tgeographic 3D\t6423\t1157\t7677\t15592\t\t");
        rows.add("7679\tPZ-90.11\t1262\tgeocentric\t6500\t1158\t\t\t\t");
        rows.add("7680\tPZ-90.11\t1262\tgeographic 3D\t6423\t1158\t7679\t15592\t\t");
        rows.add("7681\tGSK-2011\t1198\tgeocentric\t6500\t1159\t\t\t\t");
        rows.add("7682\tGSK-2011\t1198\tgeographic 3D\t6423\t1159\t7681\t15592\t\t");
        rows.add("7683\tGSK-2011\t1198\tgeographic 2D\t6422\t1159\t7682\t15593\t\t");
        rows.add("7684\tKyrg-06\t1137\tgeocentric\t6500\t1160\t\t\t\t");
        rows.add("7685\tKyrg-06\t1137\tgeographic 3D\t6423\t1160\t7684\t15592\t\t");
        rows.add("7686\tKyrg-06\t1137\tgeographic 2D\t6422\t1160\t7685\t15593\t\t");
        rows.add("7692\tKyrg-06 / zone 1\t4385\tprojected\t4400\t\t7686\t7687\t\t");
        rows.add("7693\tKyrg-06 / zone 2\t4386\tprojected\t4400\t\t7686\t7688\t\t");
        rows.add("7694\tKyrg-06 / zone 3\t4387\tprojected\t4400\t\t7686\t7689\t\t");
        rows.add("7695\tKyrg-06 / zone 4\t4388\tprojected\t4400\t\t7686\t7690\t\t");
        rows.add("7696\tKyrg-06 / zone 5\t4389\tprojected\t4400\t\t7686\t7691\t\t");
        rows.add("7699\tDHHN12 height\t3339\tvertical\t6499\t1161\t\t\t\t");
        rows.add("7700\tLatvia 2000 height\t3268\tvertical\t6499\t1162\t\t\t\t");
        rows.add("7707\tODN (Offshore) height\t4391\tvertical\t6499\t1164\t\t\t\t");
        rows.add("7755\tWGS 84 / India NSF LCC\t1121\tprojected\t4499\t\t4326\t7722\t\t");
        rows.add("7756\tWGS 84 / Andhra Pradesh\t4394\tprojected\t4499\t\t4326\t7723\t\t");
        rows.add("7757\tWGS 84 / Arunachal Pradesh\t4395\tprojected\t4499\t\t4326\t7724\t\t");
        rows.add("7758\tWGS 84 / Assam\t4396\tprojected\t4499\t\t4326\t7725\t\t");
        rows.add("7759\tWGS 84 / Bihar\t4397\tprojected\t4499\t\t4326\t7726\t\t");
        rows.add("7760\tWGS 84 / Delhi\t4422\tprojected\t4499\t\t4326\t7727\t\t");
        rows.add("7761\tWGS 84 / Gujarat\t4400\tprojected\t4499\t\t4326\t7728\t\t");
        rows.add("7762\tWGS 84 / Haryana\t4401\tprojected\t4499\t\t4326\t7729\t\t");
        rows.add("7763\tWGS 84 / Himachal Pradesh\t4402\tprojected\t4499\t\t4326\t7730\t\t");
        rows.add("7764\tWGS 84 / Jammu and Kashmir\t4403\tprojected\t4499\t\t4326\t7731\t\t");
        rows.add("7765\tWGS 84 / Jharkhand\t4404\tprojected\t4499\t\t4326\t7732\t\t");
        rows.add("7766\tWGS 84 / Madhya Pradesh\t4407\tprojected\t4499\t\t4326\t7733\t\t");
        rows.add("7767\tWGS 84 / Maharashtra\t4408\tprojected\t4499\t\t4326\t7734\t\t");
        rows.add("7768\tWGS 84 / Manipur\t4409\tprojected\t4499\t\t4326\t7735\t\t");
        rows.add("7769\tWGS 84 / Meghalaya\t4410\tprojected\t4499\t\t4326\t7736\t\t");
        rows.add("7770\tWGS 84 / Nagaland\t4412\tprojected\t4499\t\t4326\t7737\t\t");
        rows.add("7771\tWGS 84 / India Northeast\t4392\tprojected\t4499\t\t4326\t7738\t\t");
        rows.add("7772\tWGS 84 / Orissa\t4413\tprojected\t4499\t\t4326\t7739\t\t");
        rows.add("7773\tWGS 84 / Punjab\t4414\tprojected\t4499\t\t4326\t7740\t\t");
        rows.add("7774\tWGS 84 / Rajasthan\t4415\tprojected\t4499\t\t4326\t7741\t\t");
        rows.add("7775\tWGS 84 / Uttar Pradesh\t4419\tprojected\t4499\t\t4326\t7742\t\t");
        rows.add("7776\tWGS 84 / Uttaranchal\t4420\tprojected\t4499\t\t4326\t7743\t\t");
        rows.add("7777\tWGS 84 / Andaman and Nicobar\t4423\tprojected\t4499\t\t4326\t7744\t\t");
        rows.add("7778\tWGS 84 / Chhattisgarh\t4398\tprojected\t4499\t\t4326\t7745\t\t");
        rows.add("7779\tWGS 84 / Goa\t4399\tprojected\t4499\t\t4326\t7746\t\t");
        rows.add("7780\tWGS 84 / Karnataka\t4405\tprojected\t4499\t\t4326\t7747\t\t");
        rows.add("7781\tWGS 84 / Kerala\t4406\tprojected\t4499\t\t4326\t7748\t\t");
        rows.add("7782\tWGS 84 / Lakshadweep\t4424\tprojected\t4499\t\t4326\t7749\t\t");
        rows.add("7783\tWGS 84 / Mizoram\t4411\tprojected\t4499\t\t4326\t7750\t\t");
        rows.add("7784\tWGS 84 / Sikkim\t4416\tprojected\t4499\t\t4326\t7751\t\t");
        rows.add("7785\tWGS 84 / Tamil Nadu\t4417\tprojected\t4499\t\t4326\t7752\t\t");
        rows.add("7786\tWGS 84 / Tripura\t4418\tprojected\t4499\t\t4326\t7753\t\t");
        rows.add("7787\tWGS 84 / West Bengal\t4421\tprojected\t4499\t\t4326\t7754\t\t");
        // Field 7 of the ITRF2014 geographic 3D row 7912 holds 7789, this row. The two are added
        // about seventy rows apart.
        rows.add("7789\tITRF2014\t2830\tgeocentric\t6500\t1165\t\t\t\t");
        rows.add("7791\tRDN2008 / UTM zone 32N\t1718\tprojected\t4400\t\t6706\t16032\t\t");
        rows.add("7792\tRDN2008 / UTM zone 33N\t4186\tprojected\t4400\t\t6706\t16033\t\t");
        rows.add("7793\tRDN2008 / UTM zone 34N\t4187\tprojected\t4400\t\t6706\t16034\t\t");
        rows.add("7794\tRDN2008 / Italy zone (E-N)\t1127\tprojected\t4400\t\t6706\t6877\t\t");
        rows.add("7795\tRDN2008 / Zone 12 (E-N)\t1127\tprojected\t4400\t\t6706\t6878\t\t");
        rows.add("7796\tBGS2005\t1056\tgeocentric\t6500\t1167\t\t\t\t");
        rows.add("7797\tBGS2005\t1056\tgeographic 3D\t6423\t1167\t7796\t15592\t\t");
        rows.add("7798\tBGS2005\t1056\tgeographic 2D\t6422\t1167\t7797\t15593\t\t");
        // The "(N-E)" BGS2005 rows carry 4531 in field 5, while the plain rows 7803–7805 carry
        // 4400. 7799 and 7803 share fields 3 (4428), 7 (7798) and 8 (16034), so field 5 is what
        // separates them.
        rows.add("7799\tBGS2005 / UTM zone 34N (N-E)\t4428\tprojected\t4531\t\t7798\t16034\t\t");
        rows.add("7800\tBGS2005 / UTM zone 35N (N-E)\t4427\tprojected\t4531\t\t7798\t16035\t\t");
        rows.add("7801\tBGS2005 / CCS2005\t3224\tprojected\t4531\t\t7798\t7802\t\t");
        rows.add("7803\tBGS2005 / UTM zone 34N\t4428\tprojected\t4400\t\t7798\t16034\t\t");
        rows.add("7804\tBGS2005 / UTM zone 35N\t4427\tprojected\t4400\t\t7798\t16034\t\t");
        rows.add("7805\tBGS2005 / UTM zone 36N\t4426\tprojected\t4400\t\t7798\t16036\t\t");
        rows.add("7815\tWGS 84 (Transit)\t1262\tgeocentric\t6500\t1166\t\t\t\t");
        rows.add("7816\tWGS 84 (Transit)\t1262\tgeographic 3D\t6423\t1166\t7815\t15592\t\t");
        rows.add("7825\tPulkovo 1942 / CS63 zone X1\t4435\tprojected\t4530\t\t4284\t7818\t\t");
        rows.add("7826\tPulkovo 1942 / CS63 zone X2\t4429\tprojected\t4530\t\t4284\t7819\t\t");
        rows.add("7827\tPulkovo 1942 / CS63 zone X3\t4430\tprojected\t4530\t\t4284\t7820\t\t");
        rows.add("7828\tPulkovo 1942 / CS63 zone X4\t4431\tprojected\t4530\t\t4284\t7821\t\t");
        rows.add("7829\tPulkovo 1942 / CS63 zone X5\t4432\tprojected\t4530\t\t4284\t7822\t\t");
        rows.add("7830\tPulkovo 1942 / CS63 zone X6\t4433\tprojected\t4530\t\t4284\t7823\t\t");
        rows.add("7831\tPulkovo 1942 / CS63 zone X7\t4434\tprojected\t4530\t\t4284\t7824\t\t");
        rows.add("7832\tPOM96 height\t4425\tvertical\t6499\t1171\t\t\t\t");
        rows.add("7837\tDHHN2016 height\t3339\tvertical\t6499\t1170\t\t\t\t");
        rows.add("7839\tNZVD2016 height\t1175\tvertical\t6499\t1169\t\t\t\t");
        rows.add("7841\tPOM08 height\t4425\tvertical\t6499\t1172\t\t\t\t");
        rows.add("7842\tGDA2020\t4177\tgeocentric\t6500\t1168\t\t\t\t");
        rows.add("7843\tGDA2020\t4177\tgeographic 3D\t6423\t1168\t7842\t15592\t\t");
        rows.add("7844\tGDA2020\t4177\tgeographic 2D\t6422\t1168\t7843\t15593\t\t");
        rows.add("7845\tGDA2020 / GA LCC\t2575\tprojected\t4400\t\t7844\t17362\t\t");
        rows.add("7846\tGDA2020 / MGA zone 46\t4189\tprojected\t4400\t\t7844\t6729\t\t");
        rows.add("7847\tGDA2020 / MGA zone 47\t4190\tprojected\t4400\t\t7844\t6730\t\t");
        rows.add("7848\tGDA2020 / MGA zone 48\t4191\tprojected\t4400\t\t7844\t17348\t\t");
        rows.add("7849\tGDA2020 / MGA zone 49\t4176\tprojected\t4400\t\t7844\t17349\t\t");
        rows.add("7850\tGDA2020 / MGA zone 50\t4178\tprojected\t4400\t\t7844\t17350\t\t");
        rows.add("7851\tGDA2020 / MGA zone 51\t1559\tprojected\t4400\t\t7844\t17351\t\t");
        rows.add("7852\tGDA2020 / MGA zone 52\t1560\tprojected\t4400\t\t7844\t17352\t\t");
        rows.add("7853\tGDA2020 / MGA zone 53\t1561\tprojected\t4400\t\t7844\t17353\t\t");
        rows.add("7854\tGDA2020 / MGA zone 54\t1562\tprojected\t4400\t\t7844\t17354\t\t");
        rows.add("7855\tGDA2020 / MGA zone 55\t1563\tprojected\t4400\t\t7844\t17355\t\t");
        rows.add("7856\tGDA2020 / MGA zone 56\t1564\tprojected\t4400\t\t7844\t17356\t\t");
        rows.add("7857\tGDA2020 / MGA zone 57\t4196\tprojected\t4400\t\t7844\t17357\t\t");
        rows.add("7858\tGDA2020 / MGA zone 58\t4175\tprojected\t4400\t\t7844\t17358\t\t");
        rows.add("7859\tGDA2020 / MGA zone 59\t4179\tprojected\t4400\t\t7844\t6731\t\t");
        rows.add("7877\tAstro DOS 71 / SHLG71\t3183\tprojected\t4400\t\t4710\t7875\t\t");
        rows.add("7878\tAstro DOS 71 / UTM zone 30S\t3183\tprojected\t4400\t\t4710\t16130\t\t");
        rows.add("7879\tSt. Helena Tritan\t3183\tgeocentric\t6500\t1173\t\t\t\t");
        rows.add("7880\tSt. Helena Tritan\t3183\tgeographic 3D\t6423\t1173\t7879\t15592\t\t");
        rows.add("7881\tSt. Helena Tritan\t3183\tgeographic 2D\t6422\t1173\t7880\t15593\t\t");
        rows.add("7882\tSt. Helena Tritan / SHLG(Tritan)\t3183\tprojected\t4400\t\t7881\t7876\t\t");
        rows.add("7883\tSt. Helena Tritan / UTM zone 30S\t3183\tprojected\t4400\t\t7881\t16130\t\t");
        rows.add("7884\tSHGD2015\t3183\tgeocentric\t6500\t1174\t\t\t\t");
        rows.add("7885\tSHGD2015\t3183\tgeographic 3D\t6423\t1174\t7884\t15592\t\t");
        rows.add("7886\tSHGD2015\t3183\tgeographic 2D\t6422\t1174\t7885\t15593\t\t");
        rows.add("7887\tSHMG2015\t3183\tprojected\t4400\t\t7886\t16130\t\t");
        rows.add("7888\tJamestown 1971 height\t3183\tvertical\t6499\t1175\t\t\t\t");
        rows.add("7889\tSt. Helena Tritan 2011 height\t3183\tvertical\t6499\t1176\t\t\t\t");
        rows.add("7890\tSHVD2015 height\t3183\tvertical\t6499\t1177\t\t\t\t");
        rows.add("7899\tGDA2020 / Vicgrid\t2285\tprojected\t4400\t\t7844\t17361\t\t");
        // The ITRF geographic 3D rows fill field 6 with values such as 6647–6656, which overlap
        // the codes of vertical and geographic rows elsewhere in this list. Field 6 must not be
        // looked up against field 1 codes.
        rows.add("7900\tITRF88\t1262\tgeographic 3D\t6423\t6647\t4910\t15592\t\t");
        rows.add("7901\tITRF89\t1262\tgeographic 3D\t6423\t6648\t4911\t15592\t\t");
        rows.add("7902\tITRF90\t1262\tgeographic 3D\t6423\t6649\t4912\t15592\t\t");
        rows.add("7903\tITRF91\t1262\tgeographic 3D\t6423\t6650\t4912\t15592\t\t");
        rows.add("7904\tITRF92\t1262\tgeographic 3D\t6423\t6651\t4914\t15592\t\t");
        rows.add("7905\tITRF93\t1262\tgeographic 3D\t6423\t6652\t4915\t15592\t\t");
        rows.add("7906\tITRF94\t1262\tgeographic 3D\t6423\t6653\t4916\t15592\t\t");
        rows.add("7907\tITRF96\t1262\tgeographic 3D\t6423\t6654\t4917\t15592\t\t");
        rows.add("7908\tITRF97\t1262\tgeographic 3D\t6423\t6655\t4918\t15592\t\t");
        rows.add("7909\tITRF2000\t1262\tgeographic 3D\t6423\t6656\t4919\t15592\t\t");
        rows.add("7910\tITRF2005\t1262\tgeographic 3D\t6423\t6896\t4896\t15592\t\t");
        rows.add("7911\tITRF2008\t1262\tgeographic 3D\t6423\t1061\t5332\t15592\t\t");
        rows.add("7912\tITRF2014\t1262\tgeographic 3D\t6423\t1165\t7789\t15592\t\t");
        // ETRF rows come as geocentric and geographic 3D pairs with consecutive codes. Field 7 of
        // each 3D row holds the code just before it: 7915 → 7914.
        rows.add("7914\tETRF89\t1298\tgeocentric\t6500\t1178\t\t\t\t");
        rows.add("7915\tETRF89\t1298\tgeographic 3D\t6423\t1178\t7914\t15592\t\t");
        rows.add("7916\tETRF90\t1298\tgeocentric\t6500\t1179\t\t\t\t");
        rows.add("7917\tETRF90\t1298\tgeographic 3D\t6423\t1179\t7916\t15592\t\t");
        rows.add("7918\tETRF91\t1298\tgeocentric\t6500\t1180\t\t\t\t");
        rows.add("7919\tETRF91\t1298\tgeographic 3D\t6423\t1180\t7918\t15592\t\t");
        rows.add("7920\tETRF92\t1298\tgeocentric\t6500\t1181\t\t\t\t");
        rows.add("7921\tETRF92\t1298\tgeographic 3D\t6423\t1181\t7920\t15592\t\t");
        rows.add("7922\tETRF93\t1298\tgeocentric\t6500\t1182\t\t\t\t");
        rows.add("7923\tETRF93\t1298\tgeographic 3D\t6423\t1182\t7922\t15592\t\t");
        rows.add("7924\tETRF94\t1298\tgeocentric\t6500\t1183\t\t\t\t");
        rows.add("7925\tETRF94\t1298\tgeographic 3D\t6423\t1183\t7924\t15592\t\t");
        rows.add("7926\tETRF96\t1298\tgeocentric\t6500\t1184\t\t\t\t");
        rows.add("7927\tETRF96\t1298\tgeographic 3D\t6423\t1184\t7926\t15592\t\t");
        rows.add("7928\tETRF97\t1298\tgeocentric\t6500\t1185\t\t\t\t");
        rows.add("7929\tETRF97\t1298\tgeographic 3D\t6423\t1185\t7928\t15592\t\t");
        rows.add("7930\tETRF2000\t1298\tgeocentric\t6500\t1186\t\t\t\t");
        rows.add("7931\tETRF2000\t1298\tgeographic 3D\t6423\t1186\t7930\t15592\t\t");
        // 7954 refers to 7878 (projected) and 7888 (vertical), both added above, and 7955 and 7956
        // follow the same pattern. These are the only compound rows in the list whose fields 9 and
        // 10 both resolve to rows added earlier in this method.
        rows.add("7954\tAstro DOS 71 / UTM zone 30S + Jamestown 1971 height\t3183\tcompound\t\t\t\t\t7878\t7888");
        rows.add("7955\tSt. Helena Tritan / UTM zone 30S +  Tritan 2011 height\t3183\tcompound\t\t\t\t\t7883\t7889");
        rows.add("7956\tSHMG2015 +  SHVD2015 height\t3183\tcompound\t\t\t\t\t7887\t7890");
        // Field 6 of these vertical rows (5152, 5102, 5187) lies in a different range from the
        // 1100s used by the earlier vertical rows. Code should not assume a fixed range for field
        // 6.
        rows.add("7962\tPoolbeg height (m)\t1305\tvertical\t6499\t5152\t\t\t\t");
        rows.add("7968\tNGVD29 height (m)\t1323\tvertical\t6499\t5102\t\t\t\t");
        rows.add("7979\tKOC WD height\t3267\tvertical\t6499\t5187\t\t\t\t");
        rows.add("7991\tNAD27 / MTM zone 10\t1431\tprojected\t4499\t\t4267\t17710\t\t");
        rows.add("7992\tMalongo 1987 / UTM zone 33S\t4447\tprojected\t4400\t\t4259\t16133\t\t");
        // The last rows all refer in field 7 to 7844, the GDA2020 geographic 2D row added above.
        // Appending rows after this line keeps the list in ascending order of field 1 only if the
        // new codes are above 8016.
        rows.add("8013\tGDA2020 / ALB2020\t4439\tprojected\t4400\t\t7844\t7993\t\t");
        rows.add("8014\tGDA2020 / BIO2020\t4438\tprojected\t4400\t\t7844\t7994\t\t");
        rows.add("8015\tGDA2020 / BRO2020\t4441\tprojected\t4400\t\t7844\t7995\t\t");
        rows.add("8016\tGDA2020 / BCG2020\t4437\tprojected\t4400\t\t7844\t7996\t\t");
    }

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
            addEntries(rows);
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
