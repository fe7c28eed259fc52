package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * The DataFileConversion class is responsible for returning the list of the data to construct the coordinate systems db
 */
 final class DataFileConversion {

    /**
     * This attribute is the list of all the strings in the file.
     */
    private static ArrayList<String> cachedEntries = null;


    /**
     * Get the strings contained inside the coordinates file
     * @return The list of the strings contained inside the file
     */
    static ArrayList<String> getEntries() {
        // The list is built lazily on the first call. A null field is the only sign that it has
        // not been built yet.
        if (cachedEntries == null) {
            // 2246 is only the starting capacity. Adding more rows than that makes the list grow
            // without changing its content, and adding fewer leaves unused slots.
            ArrayList<String> content = new ArrayList<String>(2246);
            // The list keeps the order of these calls: the helper rows come first, then the
            // coordinate systems, then the literal rows below. Moving a call moves its rows to a
            // different position.
            addCoordinateOperationRows(content);
            addCoordinateSystems(content);
            // Each row is tab separated: a code, a name, a second numeric code, then two empty
            // fields. A plain split("\t") drops the trailing empty fields and gives 3 parts here
            // ("18134", "Sahara Nord", "9801"). split("\t", -1) keeps all 5.
            content.add("18134\tSahara Nord\t9801\t\t");
            content.add("18135\tSahara Sud\t9801\t\t");
            content.add("18141\tNew Zealand North Island National Grid\t9807\t\t");
            content.add("18142\tNew Zealand South Island National Grid\t9807\t\t");
            content.add("18151\tNigeria West Belt\t9807\t\t");
            content.add("18152\tNigeria Mid Belt\t9807\t\t");
            content.add("18153\tNigeria East Belt\t9807\t\t");
            content.add("18161\tPeru west zone\t9807\t\t");
            content.add("18162\tPeru central zone\t9807\t\t");
            content.add("18163\tPeru east zone\t9807\t\t");
            content.add("18171\tPhilippines zone I\t9807\t\t");
            content.add("18172\tPhilippines zone II\t9807\t\t");
            content.add("18173\tPhilippines zone III\t9807\t\t");
            content.add("18174\tPhilippines zone IV\t9807\t\t");
            content.add("18175\tPhilippines zone V\t9807\t\t");
            content.add("18180\tFinland zone 0\t9807\t\t");
            content.add("18181\tNord Tunisie\t9801\t\t");
            content.add("18182\tSud Tunisie\t9801\t\t");
            content.add("18183\tFinland ETRS-GK19\t9807\t\t");
            content.add("18184\tFinland ETRS-GK20\t9807\t\t");
            content.add("18185\tFinland ETRS-GK21\t9807\t\t");
            content.add("18186\tFinland ETRS-GK22\t9807\t\t");
            content.add("18187\tFinland ETRS-GK23\t9807\t\t");
            content.add("18188\tFinland ETRS-GK24\t9807\t\t");
            content.add("18189\tFinland ETRS-GK25\t9807\t\t");
            content.add("18190\tFinland ETRS-GK26\t9807\t\t");
            content.add("18191\tFinland zone 1\t9807\t\t");
            content.add("18192\tFinland zone 2\t9807\t\t");
            content.add("18193\tFinland Uniform Coordinate System\t9807\t\t");
            content.add("18194\tFinland zone 4\t9807\t\t");
            content.add("18195\tFinland ETRS-GK27\t9807\t\t");
            content.add("18196\tFinland ETRS-GK28\t9807\t\t");
            content.add("18197\tFinland ETRS-GK29\t9807\t\t");
            content.add("18198\tFinland ETRS-GK30\t9807\t\t");
            content.add("18199\tFinland ETRS-GK31\t9807\t\t");
            content.add("18201\tPalestine Grid\t9806\t\t");
            content.add("18202\tPalestine Belt\t9807\t\t");
            content.add("18203\tIsraeli CS\t9806\t\t");
            content.add("18204\tIsraeli TM\t9807\t\t");
            content.add("18205\tFinland zone 5\t9807\t\t");
            content.add("18211\tGuatemala Norte\t9801\t\t");
            content.add("18212\tGuatemala Sur\t9801\t\t");
            content.add("18221\tNGO zone I\t9807\t\t");
            content.add("18222\tNGO zone II\t9807\t\t");
            content.add("18223\tNGO zone III\t9807\t\t");
            content.add("18224\tNGO zone IV\t9807\t\t");
            content.add("18225\tNGO zone V\t9807\t\t");
            content.add("18226\tNGO zone VI\t9807\t\t");
            content.add("18227\tNGO zone VII\t9807\t\t");
            content.add("18228\tNGO zone VIII\t9807\t\t");
            content.add("18231\tIndia zone I (1975 metres)\t9801\t\t");
            content.add("18232\tIndia zone IIa (1975 metres)\t9801\t\t");
            content.add("18233\tIndia zone IIIa (1975 metres)\t9801\t\t");
            content.add("18234\tIndia zone IVa (1975 metres)\t9801\t\t");
            content.add("18235\tIndia zone IIb (1975 metres)\t9801\t\t");
            content.add("18236\tIndia zone I (1962 metres)\t9801\t\t");
            content.add("18237\tIndia zone IIa (1962 metres)\t9801\t\t");
            content.add("18238\tIndia zone IIb (1937 metres)\t9801\t\t");
            content.add("18240\tLibya zone 5\t9807\t\t");
            content.add("18241\tLibya zone 6\t9807\t\t");
            content.add("18242\tLibya zone 7\t9807\t\t");
            content.add("18243\tLibya zone 8\t9807\t\t");
            content.add("18244\tLibya zone 9\t9807\t\t");
            content.add("18245\tLibya zone 10\t9807\t\t");
            content.add("18246\tLibya zone 11\t9807\t\t");
            content.add("18247\tLibya zone 12\t9807\t\t");
            content.add("18248\tLibya zone 13\t9807\t\t");
            content.add("18251\tKorea East Belt\t9807\t\t");
            content.add("18252\tKorea Central Belt\t9807\t\t");
            content.add("18253\tKorea West Belt\t9807\t\t");
            content.add("18260\tMaracaibo Grid (M1)\t9801\t\t");
            content.add("18261\tMaracaibo Grid\t9801\t\t");
            content.add("18262\tMaracaibo Grid (M3)\t9801\t\t");
            content.add("18263\tMaracaibo La Rosa Grid\t9801\t\t");
            content.add("18275\tBalkans zone 5\t9807\t\t");
            content.add("18276\tBalkans zone 6\t9807\t\t");
            content.add("18277\tBalkans zone 7\t9807\t\t");
            content.add("18278\tBalkans zone 8\t9807\t\t");
            content.add("18280\tPoland zone I\t9809\t\t");
            // Names are not unique here. "Poland zone I" appears under both 18280 and 18281, and
            // "Fiji Map Grid", "TM Reunion" and "Irish National Grid" each appear under two codes.
            // Look rows up by the first field, not by the name.
            content.add("18281\tPoland zone I\t9809\t\t");
            content.add("18282\tPoland zone II\t9809\t\t");
            content.add("18283\tPoland zone III\t9809\t\t");
            content.add("18284\tPoland zone IV\t9809\t\t");
            content.add("18285\tPoland zone V\t9807\t\t");
            content.add("18286\tGUGiK-80\t9809\t\t");
            content.add("18300\tPoland CS92\t9807\t\t");
            content.add("18305\tPoland CS2000 zone 5\t9807\t\t");
            content.add("18306\tPoland CS2000 zone 6\t9807\t\t");
            content.add("18307\tPoland CS2000 zone 7\t9807\t\t");
            content.add("18308\tPoland CS2000 zone 8\t9807\t\t");
            content.add("18310\tLibya TM zone 5\t9807\t\t");
            content.add("18311\tLibya TM zone 6\t9807\t\t");
            content.add("18312\tLibya TM zone 7\t9807\t\t");
            content.add("18313\tLibya TM zone 8\t9807\t\t");
            content.add("18314\tLibya TM zone 9\t9807\t\t");
            content.add("18315\tLibya TM zone 10\t9807\t\t");
            content.add("18316\tLibya TM zone 11\t9807\t\t");
            content.add("18317\tLibya TM zone 12\t9807\t\t");
            content.add("18318\tLibya TM zone 13\t9807\t\t");
            content.add("18319\tLibya TM\t9807\t\t");
            content.add("18401\tKp2000 Jylland og Fyn\t9807\t\t");
            content.add("18402\tKp2000 Sjaelland\t9807\t\t");
            content.add("18403\tKp2000 Bornholm\t9807\t\t");
            content.add("18411\tFrench West Africa Senegal zone\t9807\t\t");
            content.add("18412\tFrench West Africa Ivory Coast zone\t9807\t\t");
            content.add("18413\tFrench West Africa Dahomey zone\t9807\t\t");
            content.add("18414\tFrench West Africa Niger zone\t9807\t\t");
            content.add("18415\tFrench Equatorial Africa west zone\t9807\t\t");
            content.add("18416\tFrench Equatorial Africa central zone\t9807\t\t");
            content.add("18417\tFrench Equatorial Africa east zone\t9807\t\t");
            content.add("18441\tCS63 zone A1\t9807\t\t");
            content.add("18442\tCS63 zone A2\t9807\t\t");
            content.add("18443\tCS63 zone A3\t9807\t\t");
            content.add("18444\tCS63 zone A4\t9807\t\t");
            content.add("18446\tCS63 zone K2\t9807\t\t");
            content.add("18447\tCS63 zone K3\t9807\t\t");
            content.add("18448\tCS63 zone K4\t9807\t\t");
            content.add("18450\tCS63 zone C0\t9807\t\t");
            content.add("18451\tCS63 zone C1\t9807\t\t");
            content.add("18452\tCS63 zone C2\t9807\t\t");
            // In the literal rows the first-field codes rise throughout, with a jump here from
            // 18452 to 19839.
            content.add("19839\tDubai Local Transverse Mercator\t9807\t\t");
            content.add("19841\tSwiss Oblique Mercator 1903C (Greenwich)\t9815\t\t");
            content.add("19844\tMinistry of Transport of Quebec Lambert\t9802\t\t");
            content.add("19845\tSlovene National Grid\t9807\t\t");
            content.add("19847\tPopular Visualisation Mercator\t9841\t\t");
            content.add("19848\tPitcairn TM 2006\t9807\t\t");
            content.add("19849\tBermuda 2000 National Grid\t9807\t\t");
            content.add("19851\tCroatia Transverse Mercator\t9807\t\t");
            content.add("19852\tCroatia Lambert Conformal Conic\t9802\t\t");
            content.add("19853\tPortugual TM06\t9807\t\t");
            content.add("19854\tSouth Georgia Lambert\t9802\t\t");
            content.add("19855\tMercator 41\t9804\t\t");
            content.add("19856\tTM Reunion\t9807\t\t");
            content.add("19857\tNorthwest Territories Lambert\t9802\t\t");
            content.add("19859\tFiji Map Grid\t9807\t\t");
            content.add("19860\tJamaica Metric Grid 2001\t9801\t\t");
            content.add("19862\tBelgian Lambert 2005\t9802\t\t");
            content.add("19863\tSouth China Sea Lambert\t9802\t\t");
            content.add("19864\tSingapore Transverse Mercator\t9807\t\t");
            content.add("19871\tRectified Skew Orthomorphic Malaya Grid (chains)\t9812\t\t");
            content.add("19872\tRectified Skew Orthomorphic Malaya Grid (metres)\t9812\t\t");
            content.add("19873\tNoumea Lambert\t9802\t\t");
            content.add("19874\tNoumea Lambert 2\t9802\t\t");
            content.add("19875\tOntario MNR Lambert\t9802\t\t");
            content.add("19876\tST74\t9807\t\t");
            content.add("19879\tViti Levu Grid\t9806\t\t");
            content.add("19880\tFiji Map Grid\t9807\t\t");
            content.add("19881\tAlberta 10-degree TM (Forest)\t9807\t\t");
            content.add("19882\tAlberta 10-degree TM (Resource)\t9807\t\t");
            content.add("19883\tWorld Mercator\t9804\t\t");
            content.add("19885\tKelantan Grid\t9806\t\t");
            content.add("19886\tPerak Grid\t9806\t\t");
            content.add("19887\tKedah and Perlis Grid\t9806\t\t");
            content.add("19888\tPinang Grid\t9806\t\t");
            content.add("19889\tTerengganu Grid\t9806\t\t");
            content.add("19890\tSelangor Grid\t9806\t\t");
            content.add("19891\tPahang Grid\t9806\t\t");
            content.add("19892\tSembilan and Melaka Grid\t9806\t\t");
            content.add("19893\tJohor Grid\t9806\t\t");
            content.add("19894\tBorneo RSO\t9812\t\t");
            content.add("19895\tPeninsular RSO\t9812\t\t");
            content.add("19896\tHong Kong 1963 Grid\t9806\t\t");
            content.add("19897\tStatistics Canada Lambert\t9802\t\t");
            content.add("19898\tPacific Disaster Center Mercator\t9804\t\t");
            content.add("19899\tMauritius Grid\t9801\t\t");
            content.add("19900\tBahrain State Grid\t9807\t\t");
            content.add("19901\tBelge Lambert 50\t9802\t\t");
            content.add("19902\tBelge Lambert 72\t9803\t\t");
            content.add("19903\tNord de Guerre\t9801\t\t");
            content.add("19904\tGhana Metre Grid\t9807\t\t");
            content.add("19905\tNetherlands East Indies Equatorial Zone\t9804\t\t");
            content.add("19906\tIraq zone\t9801\t\t");
            content.add("19907\tIraq National Grid\t9807\t\t");
            content.add("19908\tIrish National Grid\t9807\t\t");
            content.add("19909\tJamaica (Old Grid)\t9801\t\t");
            content.add("19910\tJamaica National Grid\t9801\t\t");
            content.add("19911\tLaborde Grid approximation\t9815\t\t");
            content.add("19913\tRD Old\t9809\t\t");
            content.add("19914\tRD New\t9809\t\t");
            content.add("19915\tAden Zone\t9801\t\t");
            content.add("19916\tBritish National Grid\t9807\t\t");
            content.add("19919\tQatar National Grid\t9807\t\t");
            content.add("19920\tSingapore Grid\t9806\t\t");
            content.add("19921\tSpain\t9801\t\t");
            content.add("19922\tSwiss Oblique Mercator 1903M\t9815\t\t");
            content.add("19923\tSwiss Oblique Mercator 1903C\t9815\t\t");
            content.add("19924\tTobago Grid\t9806\t\t");
            content.add("19925\tTrinidad Grid\t9806\t\t");
            content.add("19926\tStereo 70\t9809\t\t");
            content.add("19927\tStereo 33\t9809\t\t");
            content.add("19928\tKuwait TM\t9807\t\t");
            content.add("19929\tSweden zone 2.5 gon V\t9807\t\t");
            content.add("19930\tGreek Grid\t9807\t\t");
            content.add("19931\tEgyseges Orszagos Vetuleti\t9815\t\t");
            content.add("19933\tPrince Edward Island Stereographic (ATS77)\t9809\t\t");
            content.add("19934\tLithuania 1994\t9807\t\t");
            content.add("19935\tRectified Skew Orthomorphic Malaya Grid\t9812\t\t");
            content.add("19936\tPortuguese National Grid\t9807\t\t");
            content.add("19938\tEstonian National Grid\t9802\t\t");
            content.add("19939\tTM Baltic 93\t9807\t\t");
            content.add("19942\tBritish West Indies Grid\t9807\t\t");
            content.add("19943\tBarbados National Grid\t9807\t\t");
            content.add("19944\tQuebec Lambert Projection\t9802\t\t");
            content.add("19945\tNew Brunswick Stereographic (ATS77)\t9809\t\t");
            content.add("19946\tNew Brunswick Stereographic (NAD83)\t9809\t\t");
            content.add("19947\tAustria Lambert\t9802\t\t");
            content.add("19948\tSyria Lambert\t9801\t\t");
            content.add("19949\tLevant Stereographic\t9809\t\t");
            content.add("19950\tSwiss Oblique Mercator 1995\t9815\t\t");
            content.add("19951\tNakhl e Taqi Oblique Mercator\t9815\t\t");
            content.add("19952\tKrovak\t9819\t\t");
            content.add("19953\tQatar Grid\t9806\t\t");
            content.add("19954\tSuriname Old TM\t9807\t\t");
            content.add("19955\tSuriname TM\t9807\t\t");
            content.add("19956\tRectified Skew Orthomorphic Borneo Grid (chains)\t9815\t\t");
            content.add("19957\tRectified Skew Orthomorphic Borneo Grid (feet)\t9815\t\t");
            content.add("19958\tRectified Skew Orthomorphic Borneo Grid (metres)\t9815\t\t");
            content.add("19959\tGhana National Grid\t9807\t\t");
            content.add("19960\tPrince Edward Isl. Stereographic (NAD83)\t9809\t\t");
            content.add("19961\tBelgian Lambert 72\t9802\t\t");
            content.add("19962\tIrish Transverse Mercator\t9807\t\t");
            content.add("19963\tSierra Leone New Colony Grid\t9807\t\t");
            content.add("19964\tNew War Office Sierra Leone Grid\t9807\t\t");
            content.add("19966\tLuxembourg Gauss\t9807\t\t");
            content.add("19967\tSlovenia Grid\t9807\t\t");
            content.add("19969\tPortuguese Grid\t9807\t\t");
            content.add("19971\tNew Zealand Transverse Mercator 2000\t9807\t\t");
            content.add("19972\tIrish Grid\t9807\t\t");
            content.add("19973\tIrish National Grid\t9807\t\t");
            content.add("19974\tModified Portuguese Grid\t9807\t\t");
            content.add("19975\tTrinidad Grid (Clarke's feet)\t9806\t\t");
            content.add("19976\tICN Regional\t9802\t\t");
            content.add("19977\tAramco Lambert\t9802\t\t");
            content.add("19978\tHong Kong 1980 Grid\t9807\t\t");
            content.add("19981\tLambert New Caledonia\t9802\t\t");
            content.add("19982\tTM Reunion\t9807\t\t");
            content.add("19985\tEurope Conformal 2001\t9802\t\t");
            content.add("19989\tIceland Lambert 1993\t9802\t\t");
            content.add("19990\tLatvian Transverse Mercator\t9807\t\t");
            content.add("19991\tJan Mayen Grid\t9807\t\t");
            content.add("19994\tAustralian Antarctic Lambert\t9802\t\t");
            content.add("19995\tJordan Transverse Mercator\t9807\t\t");
            content.add("19996\tSoldner Berlin\t9806\t\t");
            content.add("19997\tKuwait Transverse Mercator\t9807\t\t");
            content.add("19998\tGuernsey Grid\t9807\t\t");
            content.add("19999\tJersey Transverse Mercator\t9807\t\t");
            // The cache is set only after every row has been added, so a completed call never
            // leaves a partly filled list behind. If either helper throws, cachedEntries stays
            // null and the next call starts again with a fresh list.
            cachedEntries = content;
        }
        // Every call after the first returns this same ArrayList instance, not a copy. Anything a
        // caller adds or removes is seen by all later callers.
        return cachedEntries;
    }
}
