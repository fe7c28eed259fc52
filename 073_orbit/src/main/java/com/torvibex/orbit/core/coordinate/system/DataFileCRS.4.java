package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Holds a fixed table of coordinate reference system rows as tab-separated strings. Every row has
 * exactly ten fields, so every row has nine tabs. Field 1 is a numeric code and field 2 a display
 * name. Field 3 is a number and field 4 is the kind: "compound", "vertical", "projected",
 * "geographic 2D", "geographic 3D" or "geocentric". Fields 5 to 10 are filled or left empty
 * according to the kind. The class keeps no state; the rows exist only as literals inside
 * addEntries.
 */
final class DataFileCRS {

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
}
