package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Utility class to handle areas of use in <code>EPSG</code> codes for
 * Spatial Reference Systems (<code>SRS</code>).
 * 
 */

final class DataFileArea {

	/** List of areas of use in the epsg file */
	private static ArrayList<String> areas = null;

	/**
	 * Get a list of areas of use in the EPSG file.
	 * 
	 * @return a list of the areas of use in the EPSG file as strings, one line
	 *         per area
	 */
	static ArrayList<String> getAreas() {

		// The list is built only by a call that finds the field null. Every later call returns the
		// cached list without rebuilding it, so an edit to the entries below never reaches a list
		// that is already built.
		if (areas == null) {

			// The list is filled completely before it is stored in the field.
			ArrayList<String> list = new ArrayList<>(2461);

			// The 2461 is only an initial capacity. The list grows if more entries arrive and
			// keeps unused slots if fewer do, and nothing checks the final count against it.
			loadAreas(list);
			// The literal entries below land after whatever loadAreas and this call added.
			// Swapping the two calls, or moving the literals above them, changes the positions of
			// entries in the returned list.
			addAreaDescriptions(list);

			// Each entry is one tab-separated line: the area code, the area name, then three empty
			// fields. For "3943\tBahrain - onshore\t\t\t", split("\t", -1) gives five fields:
			// "3943", "Bahrain - onshore", "", "", "". A plain split("\t") drops trailing empty
			// strings and gives only two, so code that indexes the later fields needs the negative
			// limit. New entries should keep the three trailing tabs so every line has the same
			// field count.
			list.add("3915\tReunion - west of 54\u00baE\t\t\t");
			list.add("3929\tMozambique - west of 36\u00b0E\t\t\t");
			list.add("3931\tMozambique - 36\u00b0E to 42\u00b0E\t\t\t");
			list.add("3934\tFrench Southern Territories - Europa\t\t\t");
			list.add("3937\tCongo DR (Zaire) - 11\u00b0E to 13\u00b0E\t\t\t");
			list.add("3938\tMauritania - 18\u00b0W to 12\u00b0W\t\t\t");
			list.add("3941\tLibya - east of 24\u00b0E\t\t\t");
			list.add("3943\tBahrain - onshore\t\t\t");
			list.add("3944\tChina - 102\u00b0E to 108\u00b0E\t\t\t");
			list.add("3945\tChina - 108\u00b0E to 114\u00b0E\t\t\t");
			list.add("3946\tChina - 114\u00b0E to 120\u00b0E\t\t\t");
			list.add("3947\tChina - 120\u00b0E to 126\u00b0E\t\t\t");
			list.add("3948\tChina - 126\u00b0E to 132\u00b0E\t\t\t");
			list.add("3949\tLibya - west of 12\u00b0E\t\t\t");
			list.add("3950\tLibya - 12\u00b0E to 18\u00b0E\t\t\t");
			list.add("3951\tLibya - 18\u00b0E to 24\u00b0E\t\t\t");
			list.add("3952\tAlgeria - 6\u00b0W to 0\u00b0W\t\t\t");
			list.add("3953\tAlgeria - 0\u00b0E to 6\u00b0E\t\t\t");
			list.add("3954\tAlgeria - east of 6\u00b0E\t\t\t");
			list.add("3955\tMalaysia - West Malaysia\t\t\t");
			list.add("3956\tIraq - east of 48\u00b0E\t\t\t");
			list.add("3958\tPhilippines - zone I onshore\t\t\t");
			list.add("3959\tJapan - 120\u00b0E to 126\u00b0E\t\t\t");
			list.add("3960\tJapan - 126\u00b0E to 132\u00b0E\t\t\t");
			list.add("3961\tJapan - 132\u00b0E to 138\u00b0E\t\t\t");
			list.add("3962\tJapan - 138\u00b0E to 144\u00b0E\t\t\t");
			list.add("3963\tJapan - 144\u00b0E to 150\u00b0E\t\t\t");
			list.add("3964\tPhilippines - zone II onshore\t\t\t");
			list.add("3965\tPhilippines - zone III onshore\t\t\t");
			list.add("3966\tPhilippines - zone IV onshore\t\t\t");
			list.add("3967\tPhilippines - zone V onshore\t\t\t");
			list.add("3969\tPhilippines - onshore\t\t\t");
			list.add("3970\tNew Zealand - nearshore west of 168\u00b0E\t\t\t");
			list.add("3971\tNew Zealand - nearshore 168\u00b0E to 174\u00b0E\t\t\t");
			list.add("3972\tNew Zealand - nearshore east of 174\u00b0E\t\t\t");
			list.add("3973\tNew Zealand - onshore\t\t\t");
			list.add("3975\tIndonesia - east of 138\u00b0E onshore\t\t\t");
			list.add("3976\tIndonesia - west of 96\u00b0E onshore\t\t\t");
			list.add("3977\tMalaysia - East Malaysia\t\t\t");
			list.add("3978\tIndonesia - 96\u00b0E to 102\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3979\tIndonesia - 102\u00b0E to 108\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3980\tIndonesia - 108\u00b0E to 114\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3981\tIndonesia - 114\u00b0E to 120\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3982\tTaiwan - onshore - mainland\t\t\t");
			list.add("3983\tIndonesia - 120\u00b0E to 126\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3984\tIndonesia - 126\u00b0E to 132\u00b0E, N hemisphere onshore\t\t\t");
			list.add("3985\tIndonesia - 96\u00b0E to 102\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3986\tIndonesia - 102\u00b0E to 108\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3987\tIndonesia - 108\u00b0E to 114\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3988\tIndonesia - 114\u00b0E to 120\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3989\tIndonesia - 120\u00b0E to 126\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3990\tIndonesia - 126\u00b0E to 132\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3991\tIndonesia - 132\u00b0E to 138\u00b0E, S hemisphere onshore\t\t\t");
			list.add("3992\tNew Zealand - offshore 180\u00b0W to 174\u00b0W\t\t\t");
			// Some bounds use decimal degrees instead of minutes. "7.5°E to 10.5°E" is 7°30'E to
			// 10°30'E, a 3° band, and the two following Germany entries continue the same 3° steps
			// from 10.5°E.
			list.add("3993\tGermany - onshore 7.5\u00b0E to 10.5\u00b0E\t\t\t");
			list.add("3996\tGermany - onshore 10.5\u00b0E to 13.5\u00b0E\t\t\t");
			list.add("3998\tGermany - onshore east of 13.5\u00b0E\t\t\t");
			list.add("4002\tYemen - east of 54\u00b0E\t\t\t");
			list.add("4005\tIndonesia - Kalimantan W - coastal\t\t\t");
			list.add("4006\tYemen - west of 42\u00b0E\t\t\t");
			list.add("4007\tAsia - Cambodia and Vietnam - onshore & Cuu Long basin\t\t\t");
			list.add("4008\tOman - mainland east of 54\u00b0E\t\t\t");
			list.add("4009\tOman - mainland\t\t\t");
			list.add("4012\tCongo DR (Zaire) - Bas Congo east of 15\u00b0E\t\t\t");
			list.add("4013\tPapua New Guinea - PFTB\t\t\t");
			list.add("4015\tVietnam - mainland\t\t\t");
			list.add("4018\tCongo DR (Zaire) - south and 29\u00b0E to 31\u00b0E\t\t\t");
			list.add("4019\tArctic - 87\u00b0N to 75\u00b0N, 156\u00b0W to 66\u00b0W\t\t\t");
			list.add("4020\tIndonesia - onshore\t\t\t");
			list.add("4022\tUAE - Abu Dhabi and Dubai - onshore east of 54\u00b0E\t\t\t");
			list.add("4023\tBrazil - west of 72\u00b0W\t\t\t");
			list.add("4024\tBrazil - 72\u00b0W to 66\u00b0W\t\t\t");
			list.add("4025\tAngola - offshore north of 8\u00b0S\t\t\t");
			list.add("4026\tBrazil - 66\u00b0W to 60\u00b0W\t\t\t");
			list.add("4027\tArctic - 87\u00b0N to 75\u00b0N, 84\u00b0W to 6\u00b0E\t\t\t");
			list.add("4028\tArctic - 87\u00b0N to 75\u00b0N, 12\u00b0W to 78\u00b0E\t\t\t");
			list.add("4029\tArctic - 87\u00b0N to 75\u00b0N, 60\u00b0E to 150\u00b0E\t\t\t");
			// Latitude bounds here mix degrees and arc minutes. "84°30'N to 79°30'N" is 84.5°N to
			// 79.5°N, so each of these bands spans 5° of latitude.
			list.add("4030\tArctic - 84\u00b030'N to 79\u00b030'N, 135\u00b0W to 95\u00b0W\t\t\t");
			// A longitude band written east-to-west crosses the 180° meridian. "132°E to 138°W"
			// covers 48° from 132°E to 180° plus 42° from 180° to 138°W, 90° in all. A test of the
			// form "west bound <= lon <= east bound" would treat it as empty.
			list.add("4031\tArctic - 87\u00b0N to 75\u00b0N, 132\u00b0E to 138\u00b0W\t\t\t");
			list.add("4032\tArctic - 79\u00b0N to 67\u00b0N, 156\u00b0W to 66\u00b0W\t\t\t");
			list.add("4033\tArctic - 79\u00b0N to 67\u00b0N, 84\u00b0W to 6\u00b0E\t\t\t");
			list.add("4034\tArctic - 79\u00b0N to 67\u00b0N, 12\u00b0W to 78\u00b0E\t\t\t");
			list.add("4035\tItaly - Emilia-Romagna\t\t\t");
			list.add("4036\tArctic - 84\u00b030'N to 79\u00b030'N, 95\u00b0W to 55\u00b0W\t\t\t");
			list.add("4037\tArctic - 79\u00b0N to 67\u00b0N, 60\u00b0E to 150\u00b0E\t\t\t");
			list.add("4038\tArctic - 79\u00b0N to 67\u00b0N, 132\u00b0E to 138\u00b0W\t\t\t");
			list.add("4039\tArctic - 84\u00b030'N to 79\u00b030'N, 72\u00b0W to 32\u00b0W\t\t\t");
			list.add("4040\tArctic - 71\u00b0N to 59\u00b0N, 156\u00b0W to 66\u00b0W\t\t\t");
			list.add("4041\tArctic - 71\u00b0N to 59\u00b0N, 84\u00b0W to 6\u00b0E\t\t\t");
			list.add("4042\tArctic - 71\u00b0N to 59\u00b0N, 12\u00b0W to 78\u00b0E\t\t\t");
			list.add("4043\tArctic - 71\u00b0N to 59\u00b0N, 60\u00b0E to 150\u00b0E\t\t\t");
			list.add("4044\tArctic - 87\u00b050'N to 82\u00b050'N, 180\u00b0W to 120\u00b0W\t\t\t");
			list.add("4045\tArctic - 71\u00b0N to 59\u00b0N, 132\u00b0E to 138\u00b0W\t\t\t");
			list.add("4046\tArctic - 84\u00b030'N to 79\u00b030'N, 32\u00b0W to 8\u00b0E\t\t\t");
			list.add("4047\tArctic - 87\u00b050'N to 82\u00b050'N, 120\u00b0W to 60\u00b0W\t\t\t");
			list.add("4048\tArctic - 87\u00b050'N to 82\u00b050'N, 60\u00b0W to 0\u00b0E\t\t\t");
			list.add("4049\tArctic - 87\u00b050'N to 82\u00b050'N, 0\u00b0E to 60\u00b0E\t\t\t");
			list.add("4050\tArctic - 87\u00b050'N to 82\u00b050'N, 60\u00b0E to 120\u00b0E\t\t\t");
			list.add("4051\tArctic - 87\u00b050'N to 82\u00b050'N, 120\u00b0E to 180\u00b0E\t\t\t");
			list.add("4052\tArctic - 84\u00b030'N to 79\u00b030'N, 174\u00b0W to 135\u00b0W\t\t\t");
			list.add("4053\tArctic - 84\u00b030'N to 79\u00b030'N, 4\u00b0W to 36\u00b0E\t\t\t");
			list.add("4054\tArctic - 84\u00b030'N to 79\u00b030'N, 33\u00b0E to 73\u00b0E\t\t\t");
			list.add("4055\tArctic - 84\u00b030'N to 79\u00b030'N, 73\u00b0E to 113\u00b0E\t\t\t");
			list.add("4056\tArctic - 84\u00b030'N to 79\u00b030'N, 113\u00b0E to 153\u00b0E\t\t\t");
			list.add("4057\tArctic - 84\u00b030'N to 79\u00b030'N, 146\u00b0E to 174\u00b0W\t\t\t");
			list.add("4058\tArctic - 81\u00b010'N to 76\u00b010'N, 4\u00b0W to 38\u00b0E\t\t\t");
			list.add("4059\tArctic - 81\u00b010'N to 76\u00b010'N, 35\u00b0E to 67\u00b0E\t\t\t");
			list.add("4060\tArctic - 81\u00b010'N to 76\u00b010'N, 67\u00b0E to 98\u00b0E\t\t\t");
			list.add("4061\tArctic - 81\u00b010'N to 76\u00b010'N, 98\u00b0E to 129\u00b0E\t\t\t");
			list.add("4062\tArctic - 81\u00b010'N to 76\u00b010'N, 129\u00b0E to 160\u00b0E\t\t\t");
			list.add("4063\tArctic - 81\u00b010'N to 76\u00b010'N, 160\u00b0E to 169\u00b0W\t\t\t");
			list.add("4064\tArctic - 81\u00b010'N to 76\u00b010'N, 169\u00b0W to 138\u00b0W\t\t\t");
			list.add("4065\tArctic - 81\u00b010'N to 76\u00b010'N, 144\u00b0W to 114\u00b0W\t\t\t");
			list.add("4066\tNorway - onshore - 6\u00b0E to 12\u00b0E\t\t\t");
			list.add("4067\tNorway - onshore - 12\u00b0E to 18\u00b0E\t\t\t");
			list.add("4068\tNorway - onshore - 18\u00b0E to 24\u00b0E\t\t\t");
			list.add("4069\tNorway - onshore - 24\u00b0E to 30\u00b0E\t\t\t");
			list.add("4070\tArctic - 81\u00b010'N to 76\u00b010'N, 114\u00b0W to 84\u00b0W\t\t\t");
			list.add("4072\tArctic - 81\u00b010'N to 76\u00b010'N, Canada east of 84\u00b0W\t\t\t");
			list.add("4073\tArctic - 81\u00b010'N to 76\u00b010'N, Greenland west of 54\u00b0W\t\t\t");
			list.add("4074\tArctic - 81\u00b010'N to 76\u00b010'N, 54\u00b0W to 24\u00b0W\t\t\t");
			list.add("4075\tArctic - 81\u00b010'N to 76\u00b010'N, 24\u00b0W to 3\u00b0E\t\t\t");
			list.add("4076\tArctic - 77\u00b050'N to 72\u00b050'N, 169\u00b0W to 141\u00b0W\t\t\t");
			list.add("4077\tArctic - 77\u00b050'N to 72\u00b050'N, 141\u00b0W to 116\u00b0W\t\t\t");
			list.add("4078\tArctic - 77\u00b050'N to 72\u00b050'N, 116\u00b0W to 91\u00b0W\t\t\t");
			list.add("4079\tArctic - 77\u00b050'N to 72\u00b050'N, 91\u00b0W to 67\u00b0W\t\t\t");
			list.add("4080\tArctic - 77\u00b050'N to 72\u00b050'N, 76\u00b0W to 51\u00b0W\t\t\t");
			list.add("4081\tArctic - 77\u00b050'N to 72\u00b050'N, 51\u00b0W to 26\u00b0W\t\t\t");
			list.add("4082\tArctic - 77\u00b050'N to 72\u00b050'N, 26\u00b0W to 2\u00b0W\t\t\t");
			list.add("4083\tArctic - 77\u00b050'N to 72\u00b050'N, 2\u00b0W to 22\u00b0E\t\t\t");
			list.add("4084\tArctic - 77\u00b050'N to 72\u00b050'N, 22\u00b0E to 46\u00b0E\t\t\t");
			list.add("4085\tArctic - 77\u00b050'N to 72\u00b050'N, 46\u00b0E to 70\u00b0E\t\t\t");
			list.add("4086\tArctic - 77\u00b050'N to 72\u00b050'N, 70\u00b0E to 94\u00b0E\t\t\t");
			list.add("4087\tArctic - 77\u00b050'N to 72\u00b050'N, 94\u00b0E to 118\u00b0E\t\t\t");
			list.add("4088\tArctic - 77\u00b050'N to 72\u00b050'N, 118\u00b0E to 142\u00b0E\t\t\t");
			list.add("4089\tArctic - 77\u00b050'N to 72\u00b050'N, 142\u00b0E to 166\u00b0E\t\t\t");
			list.add("4090\tArctic - 77\u00b050'N to 72\u00b050'N, 166\u00b0E to 169\u00b0W\t\t\t");
			list.add("4091\tArctic - 74\u00b030'N to 69\u00b030'N, 4\u00b0E to 24\u00b0E\t\t\t");
			list.add("4092\tArctic - 74\u00b030'N to 69\u00b030'N, 24\u00b0E to 44\u00b0E\t\t\t");
			list.add("4093\tArctic - 74\u00b030'N to 69\u00b030'N, 44\u00b0E to 64\u00b0E\t\t\t");
			list.add("4094\tArctic - 74\u00b030'N to 69\u00b030'N, 64\u00b0E to 85\u00b0E\t\t\t");
			list.add("4095\tArctic - 74\u00b030'N to 69\u00b030'N, 85\u00b0E to 106\u00b0E\t\t\t");
			list.add("4096\tArctic - 74\u00b030'N to 69\u00b030'N, 106\u00b0E to 127\u00b0E\t\t\t");
			list.add("4097\tArctic - 74\u00b030'N to 69\u00b030'N, 127\u00b0E to 148\u00b0E\t\t\t");
			list.add("4098\tArctic - 74\u00b030'N to 69\u00b030'N, 148\u00b0E to 169\u00b0E\t\t\t");
			// "169°E to 169°W" also crosses the 180° meridian and spans 22° of longitude: 11° on
			// each side.
			list.add("4099\tArctic - 74\u00b030'N to 69\u00b030'N, 169\u00b0E to 169\u00b0W\t\t\t");
			list.add("4100\tArctic - 74\u00b030'N to 69\u00b030'N, 173\u00b0W to 153\u00b0W\t\t\t");
			list.add("4101\tArctic - 74\u00b030'N to 69\u00b030'N, 157\u00b0W to 137\u00b0W\t\t\t");
			list.add("4102\tArctic - 74\u00b030'N to 69\u00b030'N, 141\u00b0W to 121\u00b0W\t\t\t");
			list.add("4103\tArctic - 74\u00b030'N to 69\u00b030'N, 121\u00b0W to 101\u00b0W\t\t\t");
			list.add("4104\tArctic - 74\u00b030'N to 69\u00b030'N, 101\u00b0W to 81\u00b0W\t\t\t");
			list.add("4105\tArctic - 74\u00b030'N to 69\u00b030'N, 81\u00b0W to 61\u00b0W\t\t\t");
			list.add("4106\tArctic - 74\u00b030'N to 69\u00b030'N, 72\u00b0W to 52\u00b0W\t\t\t");
			list.add("4107\tArctic - 74\u00b030'N to 69\u00b030'N, 52\u00b0W to 32\u00b0W\t\t\t");
			list.add("4108\tArctic - 74\u00b030'N to 69\u00b030'N, 32\u00b0W to 12\u00b0W\t\t\t");
			list.add("4109\tArctic - 74\u00b030'N to 69\u00b030'N, 15\u00b0W to 5\u00b0E\t\t\t");
			list.add("4110\tArctic - 71\u00b010'N to 66\u00b010'N, 174\u00b0W to 156\u00b0W\t\t\t");
			list.add("4111\tArctic - 71\u00b010'N to 66\u00b010'N, 156\u00b0W to 138\u00b0W\t\t\t");
			list.add("4112\tArctic - 71\u00b010'N to 66\u00b010'N, 141\u00b0W to 122\u00b0W\t\t\t");
			list.add("4113\tArctic - 71\u00b010'N to 66\u00b010'N, 122\u00b0W to 103\u00b0W\t\t\t");
			list.add("4114\tArctic - 71\u00b010'N to 66\u00b010'N, 103\u00b0W to 84\u00b0W\t\t\t");
			list.add("4115\tArctic - 71\u00b010'N to 66\u00b010'N, 84\u00b0W to 65\u00b0W\t\t\t");
			list.add("4116\tArctic - 71\u00b010'N to 66\u00b010'N, 65\u00b0W to 47\u00b0W\t\t\t");
			list.add("4117\tArctic - 71\u00b010'N to 66\u00b010'N, 47\u00b0W to 29\u00b0W\t\t\t");
			list.add("4118\tArctic - 71\u00b010'N to 66\u00b010'N, 29\u00b0W to 11\u00b0W\t\t\t");
			list.add("4119\tArctic - 67\u00b050'N to 62\u00b050'N, 59\u00b0W to 42\u00b0W\t\t\t");
			list.add("4120\tArctic - 67\u00b050'N to 62\u00b050'N, 42\u00b0W to 25\u00b0W\t\t\t");
			list.add("4123\tArctic - 64\u00b030'N to 59\u00b030'N, 59\u00b0W to 44\u00b0W\t\t\t");
			list.add("4124\tArctic - 64\u00b030'N to 59\u00b030'N, 44\u00b0W to 29\u00b0W\t\t\t");
			list.add("4125\tPortugal - Madeira and Desertas islands onshore\t\t\t");
			list.add("4126\tPortugal - Azores E onshore - Santa Maria and Formigas\t\t\t");
			list.add("4129\tBrazil - 48\u00b0W to 42\u00b0W and north of 0\u00b0N\t\t\t");
			list.add("4133\tBrazil - 42\u00b0W to 36\u00b0W and north of 0\u00b0N\t\t\t");
			list.add("4161\tNorth America - Mexico and USA - onshore\t\t\t");
			list.add("4162\tPacific - US interests Pacific plate\t\t\t");
			list.add("4164\tUSA - Iowa - Spencer\t\t\t");
			list.add("4166\tJapan - onshore - Honshu, Shikoku, Kyushu\t\t\t");
			list.add("4167\tPacific - US interests Mariana plate\t\t\t");
			list.add("4168\tJapan - onshore - Hokkaido\t\t\t");
			list.add("4169\tChristmas Island - onshore\t\t\t");
			list.add("4171\tNorthern Mariana Islands - Rota, Saipan and Tinian\t\t\t");
			list.add("4172\tFalkland Islands -  offshore 63\u00b0W to 57\u00b0W\t\t\t");
			list.add("4175\tAustralasia - Australia and Norfolk Island - 162\u00b0E to 168\u00b0E\t\t\t");
			list.add("4176\tAustralasia - Australia and Christmas Island - 108\u00b0E to 114\u00b0E\t\t\t");
			list.add("4177\tAustralia - GDA\t\t\t");
			list.add("4178\tAustralia - 114\u00b0E to 120\u00b0E\t\t\t");
			list.add("4179\tNorfolk Island - east of 168\u00b0E\t\t\t");
			list.add("4180\tUSA - Oregon - Baker City\t\t\t");
			list.add("4182\tUSA - Oregon - Bend-Burns\t\t\t");
			list.add("4183\tSeychelles - Seychelles Bank\t\t\t");
			list.add("4186\tItaly - 12\u00b0E to 18\u00b0E\t\t\t");
			list.add("4187\tItaly - east of 18\u00b0E\t\t\t");
			list.add("4188\tSpain and Gibraltar - onshore\t\t\t");
			list.add("4189\tCocos (Keeling) Islands - west of 96\u00b0E\t\t\t");
			list.add("4190\tCocos (Keeling) Islands - east of 96\u00b0E\t\t\t");
			list.add("4191\tAustralasia - Australia and Christmas Island - west of 108\u00b0E\t\t\t");
			list.add("4192\tUSA - Oregon - Bend-Klamath Falls\t\t\t");
			list.add("4193\tVietnam - west of 103\u00b030'E onshore\t\t\t");
			list.add("4195\tUSA - Oregon - Bend-Redmond-Prineville\t\t\t");
			list.add("4196\tAustralia and Macquarie - 156\u00b0E to 162\u00b0E\t\t\t");
			list.add("4197\tUSA - Oregon - Eugene\t\t\t");
			list.add("4198\tUSA - Oregon - Grants Pass-Ashland\t\t\t");
			list.add("4199\tUSA - Oregon - Canyonville-Grants Pass\t\t\t");
			list.add("4200\tUSA - Oregon - Columbia River East\t\t\t");
			list.add("4201\tUSA - Oregon - Gresham-Warm Springs\t\t\t");
			list.add("4202\tUSA - Oregon - Columbia River West\t\t\t");
			list.add("4203\tUSA - Oregon - Cottage Grove-Canyonville\t\t\t");
			list.add("4204\tUSA - Oregon - Dufur-Madras\t\t\t");
			list.add("4206\tUSA - Oregon - La Grande\t\t\t");
			list.add("4207\tUSA - Oregon - Ontario\t\t\t");
			list.add("4208\tUSA - Oregon - Oregon Coast\t\t\t");
			list.add("4209\tUSA - Oregon - Pendleton\t\t\t");
			list.add("4210\tUSA - Oregon - Pendleton-La Grande\t\t\t");
			list.add("4211\tUSA - Oregon - Portland\t\t\t");
			list.add("4212\tUSA - Oregon - Salem\t\t\t");
			list.add("4213\tUSA - Oregon - Sweet Home-Sisters\t\t\t");
			list.add("4215\tVietnam - 103.5\u00b0E to 106.5\u00b0E onshore\t\t\t");
			list.add("4217\tVietnam - east of 106.5\u00b0E onshore\t\t\t");
			list.add("4218\tVietnam - Quang Ninh; Da Nang, Quang Nam; Ba Ria-Vung Tau, Dong Nai, Lam Dong\t\t\t");
			list.add("4219\tUSA - Iowa - Mason City\t\t\t");
			list.add("4220\tEquatorial Guinea - Bioko\t\t\t");
			list.add("4223\tAsia - Malaysia (west including SCS) and Singapore\t\t\t");
			list.add("4225\tUAE - Abu Dhabi - onshore\t\t\t");
			list.add("4228\tUSA - California - San Francisco Bay Area\t\t\t");
			list.add("4230\tUSA - Iowa - Elkader\t\t\t");
			list.add("4233\tUSA - Iowa - Sioux City-Iowa Falls\t\t\t");
			list.add("4234\tUSA - Iowa - Waterloo\t\t\t");
			list.add("4235\tUSA - Iowa - Council Bluffs\t\t\t");
			list.add("4236\tUSA - Iowa - Carroll-Atlantic\t\t\t");
			list.add("4237\tUSA - Iowa - Ames-Des Moines\t\t\t");
			list.add("4238\tAsia - Middle East - Iraq and SW Iran\t\t\t");
			list.add("4239\tUSA - Iowa - Newton\t\t\t");
			list.add("4240\tUSA - Iowa - Cedar Rapids\t\t\t");
			list.add("4241\tUSA - Iowa - Dubuque-Davenport\t\t\t");
			list.add("4242\tUSA - Iowa - Red Oak-Ottumwa\t\t\t");
			list.add("4243\tUSA - Iowa - Fairfield\t\t\t");
			list.add("4244\tUSA - Iowa - Burlington\t\t\t");
			list.add("4245\tFrench Southern Territories - Crozet west of 48\u00b0E\t\t\t");
			list.add("4246\tFrench Southern and Antarctic Territories\t\t\t");
			list.add("4247\tFrench Southern Territories - Crozet 48\u00b0E to 54\u00b0E\t\t\t");
			list.add("4248\tFrench Southern Territories - Crozet east of 54\u00b0E\t\t\t");
			list.add("4249\tFrench Southern Territories - 60\u00b0E to 66\u00b0E\t\t\t");
			list.add("4250\tFrench Southern Territories - 66\u00b0E to 72\u00b0E\t\t\t");
			list.add("4251\tFrench Southern Territories - 72\u00b0E to 78\u00b0E\t\t\t");
			list.add("4252\tFrench Southern Territories - east of 78\u00b0E\t\t\t");
			list.add("4253\tUSA - Indiana - Lake and Newton\t\t\t");
			list.add("4254\tUSA - Indiana - Jasper and Porter\t\t\t");
			list.add("4255\tUSA - Indiana - LaPorte, Pulaski, Starke\t\t\t");
			list.add("4256\tUSA - Indiana - Benton\t\t\t");
			list.add("4257\tUSA - Indiana - Tippecanoe and White\t\t\t");
			list.add("4258\tUSA - Indiana - Carroll\t\t\t");
			list.add("4259\tUSA - Indiana - Fountain and Warren\t\t\t");
			list.add("4260\tUSA - Indiana - Clinton\t\t\t");
			list.add("4261\tUSA - Indiana - Parke and Vermillion\t\t\t");
			list.add("4262\tUSA - Indiana - Montgomery and Putnam\t\t\t");
			list.add("4263\tUSA - Indiana - Boone and Hendricks\t\t\t");
			list.add("4264\tUSA - Indiana - Vigo\t\t\t");
			list.add("4265\tUSA - Indiana - Clay\t\t\t");
			list.add("4266\tUSA - Indiana - Owen\t\t\t");
			list.add("4267\tUSA - Indiana - Monroe and Morgan\t\t\t");
			list.add("4268\tUSA - Indiana - Sullivan\t\t\t");
			list.add("4269\tUSA - Indiana - Daviess and Greene\t\t\t");
			list.add("4270\tUSA - Indiana - Knox\t\t\t");
			list.add("4271\tUSA - Indiana - Dubois and Martin\t\t\t");
			list.add("4272\tUSA - Indiana - Crawford, Lawrence, Orange\t\t\t");
			list.add("4273\tUSA - Indiana - Gibson\t\t\t");
			list.add("4274\tUSA - Indiana - Pike and Warrick\t\t\t");
			list.add("4275\tUSA - Indiana - Posey\t\t\t");
			list.add("4276\tUSA - Indiana - Vanderburgh\t\t\t");
			list.add("4277\tUSA - Indiana - Spencer\t\t\t");
			list.add("4278\tUSA - Indiana - Perry\t\t\t");
			list.add("4279\tUSA - Indiana - Fulton, Marshall, St Joseph\t\t\t");
			list.add("4280\tUSA - Indiana - Elkhart, Kosciusko, Wabash\t\t\t");
			list.add("4281\tUSA - Indiana - LaGrange and Noble\t\t\t");
			list.add("4282\tUSA - Indiana - Steuben\t\t\t");
			list.add("4283\tUSA - Indiana - DeKalb\t\t\t");
			list.add("4284\tUSA - Indiana - Huntington and Whitley\t\t\t");
			list.add("4285\tUSA - Indiana - Allen\t\t\t");
			list.add("4286\tUSA - Indiana - Cass\t\t\t");
			list.add("4287\tUSA - Indiana - Howard and Miami\t\t\t");
			list.add("4288\tUSA - Indiana - Wells\t\t\t");
			list.add("4289\tUSA - Indiana - Adams\t\t\t");
			list.add("4290\tUSA - Indiana - Grant\t\t\t");
			list.add("4291\tUSA - Indiana - Blackford and Delaware\t\t\t");
			list.add("4292\tUSA - Indiana - Jay\t\t\t");
			list.add("4293\tUSA - Indiana - Hamilton and Tipton\t\t\t");
			list.add("4294\tUSA - Indiana - Hancock and Madison\t\t\t");
			list.add("4295\tUSA - Indiana - Randolph and Wayne\t\t\t");
			list.add("4296\tUSA - Indiana - Henry\t\t\t");
			list.add("4297\tUSA - Indiana - Johnson and Marion\t\t\t");
			list.add("4298\tUSA - Indiana - Shelby\t\t\t");
			list.add("4299\tUSA - Indiana - Decatur and Rush\t\t\t");
			list.add("4300\tUSA - Indiana - Fayette, Franklin, Union\t\t\t");
			list.add("4301\tUSA - Indiana - Brown\t\t\t");
			list.add("4302\tUSA - Indiana - Bartholomew\t\t\t");
			list.add("4303\tUSA - Indiana - Jackson\t\t\t");
			list.add("4304\tUSA - Indiana - Jennings\t\t\t");
			list.add("4305\tUSA - Indiana - Ripley\t\t\t");
			list.add("4306\tUSA - Indiana - Dearborn, Ohio, Switzerland\t\t\t");
			list.add("4307\tUSA - Indiana - Harrison and Washington\t\t\t");
			list.add("4308\tUSA - Indiana - Clark, Floyd, Scott\t\t\t");
			list.add("4309\tUSA - Indiana - Jefferson\t\t\t");
			list.add("4310\tUSA - Montana - St Mary valley\t\t\t");
			list.add("4311\tUSA - Montana - Blackfeet reservation\t\t\t");
			list.add("4312\tUSA - Montana - Milk River\t\t\t");
			list.add("4313\tUSA - Montana - Fort Belknap\t\t\t");
			list.add("4314\tUSA - Montana - Fort Peck higher areas\t\t\t");
			list.add("4398\tIndia - Chhattisgarh\t\t\t");
			list.add("4399\tIndia - Goa\t\t\t");
			list.add("4400\tIndia - Gujarat\t\t\t");
			list.add("4401\tIndia - Haryana\t\t\t");
			list.add("4402\tIndia - Himachal Pradesh\t\t\t");
			list.add("4403\tIndia - Jammu and Kashmir\t\t\t");
			list.add("4404\tIndia - Jharkhand\t\t\t");
			list.add("4405\tIndia - Karnataka\t\t\t");
			list.add("4406\tIndia - Kerala\t\t\t");
			list.add("4407\tIndia - Madhya Pradesh\t\t\t");
			list.add("4408\tIndia - Maharashtra\t\t\t");
			list.add("4409\tIndia - Manipur\t\t\t");
			list.add("4410\tIndia - Meghalaya\t\t\t");
			list.add("4411\tIndia - Mizoram\t\t\t");
			list.add("4412\tIndia - Nagaland\t\t\t");
			list.add("4413\tIndia - Odisha\t\t\t");
			list.add("4414\tIndia - Punjab\t\t\t");
			list.add("4415\tIndia - Rajasthan\t\t\t");
			list.add("4416\tIndia - Sikkim\t\t\t");
			list.add("4417\tIndia - Tamil Nadu\t\t\t");
			list.add("4418\tIndia - Tripura\t\t\t");
			list.add("4419\tIndia - Uttar Pradesh\t\t\t");
			list.add("4420\tIndia - Uttarakhand\t\t\t");
			list.add("4421\tIndia - West Bengal\t\t\t");
			list.add("4422\tIndia - Delhi\t\t\t");
			list.add("4423\tIndia - Andaman and Nicobar Islands\t\t\t");
			list.add("4424\tIndia - Lakshadweep\t\t\t");
			list.add("4425\tPapua New Guinea - onshore - Central province and Gulf province east of 144\u00b0E\t\t\t");
			list.add("4426\tBulgaria - east of 30\u00b0E\t\t\t");
			list.add("4427\tBulgaria - 24\u00b0E to 30\u00b0E\t\t\t");
			list.add("4428\tBulgaria - west of 24\u00b0E\t\t\t");
			list.add("4429\tUkraine - 25\u00b0E to 28\u00b0E\t\t\t");
			list.add("4430\tUkraine - 28\u00b0E to 31\u00b0E onshore\t\t\t");
			list.add("4431\tUkraine - 31\u00b0E to 34\u00b0E onshore\t\t\t");
			list.add("4432\tUkraine - 34\u00b0E to 37\u00b0E onshore\t\t\t");
			list.add("4433\tUkraine - 37\u00b0E to 40\u00b0E onshore\t\t\t");
			list.add("4434\tUkraine - east of 40\u00b0E\t\t\t");
			list.add("4435\tUkraine - west of 25\u00b0E\t\t\t");
			list.add("4436\tAustralia - Western Australia - Kalgoorlie\t\t\t");
			list.add("4437\tAustralia - Western Australia - Busselton\t\t\t");
			list.add("4438\tAustralia - Western Australia - Barrow\t\t\t");
			list.add("4439\tAustralia - Western Australia - Albany\t\t\t");
			list.add("4440\tAustralia - Western Australia - Jurien Bay\t\t\t");
			list.add("4441\tAustralia - Western Australia - Broome\t\t\t");
			list.add("4442\tAustralia - Western Australia - Carnarvon\t\t\t");
			list.add("4443\tAustralia - Western Australia - Collie\t\t\t");
			list.add("4444\tAustralia - Western Australia - Kalbarri\t\t\t");
			list.add("4445\tAustralia - Western Australia - Esperance\t\t\t");
			list.add("4447\tDR Congo (Zaire) - offshore\t\t\t");
			list.add("4448\tAustralia - Western Australia - Exmouth\t\t\t");
			list.add("4449\tAustralia - Western Australia - Geraldton\t\t\t");
			list.add("4450\tUSA - Arizona - Pima county west\t\t\t");
			list.add("4451\tAustralia - Western Australia - Karratha\t\t\t");
			list.add("4452\tAustralia - Western Australia - Kununurra\t\t\t");
			list.add("4453\tAustralia - Western Australia - Lancelin\t\t\t");
			list.add("4454\tGreenland - 58\u00b0N to 85\u00b0N\t\t\t");
			list.add("4455\tEurope - Upper Austria, Salzburg and Bohemia\t\t\t");
			list.add("4456\tEurope - Lower Austria and Moravia\t\t\t");
			list.add("4457\tAustralia - Western Australia - Margaret River\t\t\t");
			list.add("4458\tUSA - Oregon - Riley-Lakeview\t\t\t");
			list.add("4459\tUSA - Oregon - Burns-Harper\t\t\t");
			list.add("4460\tUSA - Arizona - Pima county central\t\t\t");
			list.add("4461\tGreenland - 59\u00b0N to 84\u00b0N\t\t\t");
			list.add("4462\tAustralia - Western Australia - Perth\t\t\t");
			list.add("4463\tUSA - Oregon - Siskiyou Pass\t\t\t");
			list.add("4465\tUSA - Oregon - Canyon City-Burns\t\t\t");
			list.add("4466\tAustralia - Western Australia - Port Hedland\t\t\t");
			list.add("4467\tTrinidad and Tobago - offshore west of 60\u00b0W\t\t\t");
			list.add("4468\tTrinidad and Tobago - offshore east of 60\u00b0W\t\t\t");
			list.add("4470\tUSA - Oregon - Ukiah-Fox\t\t\t");
			list.add("4471\tUSA - Oregon - Coast Range North\t\t\t");
			list.add("4472\tUSA - Arizona - Pima county east\t\t\t");
			list.add("4473\tUSA - Arizona - Pima county Mt. Lemmon\t\t\t");
			list.add("4474\tUSA - Oregon - Dayville-Prairie City\t\t\t");
			list.add("4475\tUSA - Oregon - Denio-Burns\t\t\t");
			list.add("4476\tUSA - Oregon - Halfway\t\t\t");
			list.add("4477\tUSA - Oregon - Medford-Diamond Lake\t\t\t");
			list.add("4478\tUSA - Oregon - Mitchell\t\t\t");
			list.add("4479\tUSA - Oregon - North Central\t\t\t");
			list.add("4480\tUSA - Oregon - Wallowa\t\t\t");
			list.add("4481\tUSA - Oregon - Ochoco Summit\t\t\t");
			list.add("4482\tUSA - Oregon - Owyhee\t\t\t");
			list.add("4483\tUSA - Oregon - Pilot Rock-Ukiah\t\t\t");
			list.add("4484\tUSA - Oregon - Prairie City-Brogan\t\t\t");
			list.add("4485\tUSA - Nevada - Las Vegas\t\t\t");
			list.add("4486\tUSA - Oregon - Warner Highway\t\t\t");
			list.add("4487\tUSA - Nevada - Las Vegas high elevation\t\t\t");
			list.add("4488\tUSA - Oregon - Willamette Pass\t\t\t");
			list.add("4489\tAntarctica - Adelie Land coastal area west of 138\u00b0E\t\t\t");
			list.add("4490\tGermany - Hamburg\t\t\t");
			list.add("4491\tAustralia - Queensland - Weipa\t\t\t");
			list.add("4492\tAntarctica - Adelie Land coastal area east of 138\u00b0E\t\t\t");
			list.add("4493\tAustralia Christmas and Cocos - onshore\t\t\t");
			list.add("4494\tUSA - Kansas - Hays\t\t\t");
			list.add("4495\tUSA - Kansas - Goodland\t\t\t");
			list.add("4496\tUSA - Kansas - Colby\t\t\t");
			list.add("4497\tUSA - Kansas - Oberlin\t\t\t");
			list.add("4498\tUSA - Kansas - Great Bend\t\t\t");
			list.add("4499\tUSA - Kansas - Beloit\t\t\t");
			list.add("4500\tUSA - Kansas - Salina\t\t\t");
			list.add("4501\tUSA - Kansas - Manhattan\t\t\t");
			list.add("4502\tUSA - Kansas - Emporia\t\t\t");
			list.add("4503\tUSA - Kansas - Atchison\t\t\t");
			list.add("4504\tUSA - Kansas - Kansas City\t\t\t");
			list.add("4505\tUSA - Kansas - Ulysses\t\t\t");
			list.add("4506\tUSA - Kansas - Garden City\t\t\t");
			list.add("4507\tUSA - Kansas - Dodge City\t\t\t");
			list.add("4508\tUSA - Kansas - Larned\t\t\t");
			list.add("4509\tUSA - Kansas - Pratt\t\t\t");
			list.add("4510\tUSA - Kansas - Wichita\t\t\t");
			list.add("4511\tUSA - Kansas - Arkansas City\t\t\t");
			list.add("4512\tUSA - Kansas - Coffeyville\t\t\t");
			list.add("4513\tUSA - Kansas - Pittsburg\t\t\t");
			list.add("4514\tPacific - Guam and NMI west of 144\u00b0E\t\t\t");
			list.add("4515\tUSA - FBN\t\t\t");
			list.add("4518\tPacific - Guam and NMI east of 144\u00b0E\t\t\t");
			// "34°39'N" is 34 + 39/60, about 34.65°N, so this band is about 2.65° tall starting
			// from 32°N.
			list.add("4519\tAlgeria - 32\u00b0N to 34\u00b039'N\t\t\t");
			list.add("4522\tFinland - mainland south of 66\u00b0N\t\t\t");
			list.add("4524\tSaudi Arabia - west of 36\u00b0E\t\t\t");
			list.add("4525\tPacific - Guam and NMI - onshore\t\t\t");
			list.add("4526\tSaudi Arabia - 36\u00b0E to 42\u00b0E\t\t\t");
			list.add("4527\tSaudi Arabia - 42\u00b0E to 48\u00b0E\t\t\t");
			list.add("4528\tSaudi Arabia - 48\u00b0E to 54\u00b0E\t\t\t");
			list.add("4530\tLatin America - Central America and South America\t\t\t");
			list.add("4531\tCosta Rica - offshore Caribbean\t\t\t");
			list.add("4532\tCosta Rica - offshore Pacific\t\t\t");
			list.add("4538\tVietnam - Son La\t\t\t");
			list.add("4539\tAngola - east of 18\u00b0E\t\t\t");
			list.add("4540\tAfrica - South Africa, Lesotho and Eswatini.\t\t\t");
			list.add("4541\tVietnam - Dien Bien and Lai Chau\t\t\t");
			list.add("4542\tKosovo\t\t\t");
			list.add("4543\tSerbia\t\t\t");
			list.add("4545\tVietnam - Ca Mau and Kien Giang\t\t\t");
			list.add("4546\tVietnam - An Giang, Lao Cai, Nghe An, Phu Tho, Yen Bai\t\t\t");
			// Bounds in minutes also appear in longitude. "104°20'E to 106°40'E" is about 104.33°E
			// to 106.67°E, a band of 2°20', which is about 2.33°.
			list.add("4548\tVietnam - 104\u00b020'E to 106\u00b040'E by province\t\t\t");
			list.add("4549\tVietnam - 105\u00b015'E to 107\u00b050'E by province - HCMC\t\t\t");
			list.add("4550\tVietnam - Hoa Binh, Quang Binh and Tuyen Quang\t\t\t");
			list.add("4551\tAngola - west of 12\u00b0E\t\t\t");
			list.add("4552\tVietnam - Binh Phuoc and Quang Tri\t\t\t");
			list.add("4553\tVietnam - Bac Kan and Thai Nguyen\t\t\t");
			list.add("4554\tVietnam - Bac Giang and Thua Thien-Hue\t\t\t");
			list.add("4555\tAngola - 12\u00b0E to 18\u00b0E\t\t\t");
			list.add("4556\tVietnam - Lang Son\t\t\t");
			list.add("4557\tVietnam - Kon Tum\t\t\t");
			list.add("4559\tVietnam - Binh Dinh, Khanh Hoa, Ninh Thuan\t\t\t");
			list.add("4560\tVietnam - Binh Thuan, Dak Lak, Dak Nong, Gia Lai, Phu Yen\t\t\t");
			list.add("4562\tArgentina - Mendoza and Neuquen\t\t\t");
			// Southern bounds are given as decimals with an S suffix. "42.5°S to 50.3°S" is -42.5
			// to -50.3 in signed latitude, a band of 7.8°.
			list.add("4563\tArgentina - 42.5\u00b0S to 50.3\u00b0S\t\t\t");
			list.add("4564\tArgentina - 42.5\u00b0S to 50.3\u00b0S and west of 70.5\u00b0W\t\t\t");
			list.add("4565\tArgentina - 42.5\u00b0S to 50.3\u00b0S and east of 67.5\u00b0W\t\t\t");
			list.add("4569\tArgentina - south Santa Cruz\t\t\t");
			list.add("4570\tArgentina - south Santa Cruz west of 70.5\u00b0W\t\t\t");
			list.add("4571\tArgentina - south Santa Cruz east of 70.5\u00b0W\t\t\t");
			list.add("4573\tArgentina - onshore\t\t\t");

			// The list is stored only after every add has run. If loadAreas or addAreaDescriptions
			// throws, the exception leaves the field null and the partly filled list is dropped.
			// The next call then starts again from an empty list instead of returning a partial
			// one.
			areas = list;
		}

		// Every caller gets the same mutable list instance. An add, remove or sort done by one
		// caller is seen by all later callers. After a successful build the result is never null.
		// Nothing here removes duplicates, so a code that appears both in the literal entries and
		// in what the two calls add shows up twice.
		return areas;
	}
}
