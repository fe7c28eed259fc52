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
}
