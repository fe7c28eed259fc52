/*
 * Command-line tool that, after an in-house check, requests an activation for a product id and
 * activation key and builds a dongle activation key from the dongle id and the raw response. It
 * writes a text report to a file named after the dongle, the user and the time. The report holds
 * the request data, the response key lines, the decoded license tags sorted by name, and the new
 * key both wrapped and on a single line. After writing, it checks the response and exits with
 * status 0; any exception prints an error and exits with status 1.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTagDefinition;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.StringEncoder;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Creation of a dongle activation
 *
 */
public final class DongleActivationTool {

	/**
	 * The dateFormat
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
	        "yyyy-MM-dd_HH-mm-ss");

	/**
	 * Main
	 * 
	 * @param args
	 *            Arguments:<br>
	 *            -productId token The product id<br>
	 *            -activationKey token The activation key<br>
	 *            -targetDir dir The target directory to write the dongle
	 *            activation files to
	 */
	public static void main(String[] args) {
		try {
			Arguments arguments = new Arguments(args);

			Start.init(arguments);

			LicenseManager.assertInhouse();

			String productId = arguments.getValue("productId", "").trim();
			// Each missing argument has its own exit status: 2 for the product id, 3 for the
			// activation key, 4 for the target directory. Because of the trim, a value made only
			// of whitespace counts as missing.
			if (productId.length() == 0) {
				Message.print("DongleActivationTool", "Missing product id");
				Start.exit(2);
			}
			Message.print("DongleActivationTool", "The product id is '"
			        + productId + "'");

			String activationKey = arguments.getValue("activationKey", "")
			        .trim();
			if (activationKey.length() == 0) {
				Message.print("DongleActivationTool",
				        "Missing activation key");
				Start.exit(3);
			}
			Message.print("DongleActivationTool", "The activation key is '"
			        + activationKey + "'");

			String targetDir = arguments.getValue("targetDir", "").trim();
			if (targetDir.length() == 0) {
				Message.print("DongleActivationTool",
				        "Missing target directory");
				Start.exit(4);
			}
			Message.print("DongleActivationTool", "The target dir is '"
			        + targetDir + "'");

			// Only keys of exactly 21 characters after trimming go on. This check and the response
			// checks below return from main without calling Start.exit.
			if (activationKey.length() != 21) {
				Message.print("DongleActivationTool",
				        "Invalid activation key length");
				return;
			}

			// The request is sent with a null third argument and the name checkDongleActivation. A
			// response that is not valid stops the tool after printing its status code.
			TypeActivation.ActivationResponse response = TypeActivation.requestActivation(productId,
			        activationKey, null, "checkDongleActivation");
			if (!response.isValid()) {
				Message.print("DongleActivationTool",
				        "Got invalid activation response, status '"
				                + response.getStatusCode() + "'");
				return;
			}

			String responseString = response.getResponseString();
			if (responseString == null || responseString.length() == 0) {
				Message.print("DongleActivationTool",
				        "Got invalid activation response string");
				return;
			}

			DataKey responseKey = response.getResponseKey();

			// The dongle id is read as a child value of the response key and is needed for both
			// the encoded key and the file name.
			String dongleId = responseKey.getChildValue("dongleId", null);
			if (dongleId == null || dongleId.length() == 0) {
				Message.print("DongleActivationTool",
				        "Got activation response key does not contain a dongle identifier");
				return;
			}

			// The license string from the response is decoded only to list its properties and tags
			// in the report.
			LicenseKey licenseKey = LicenseDecoder.decode(response
			        .getLicenseString());

			// Produce the dongle activation key
			String dongleActivationString = "dn=" + dongleId + "&pi="
			        + productId + "&ak=" + activationKey + "&ar="
			        + responseString;
			String encodedString = StringEncoder.encode(dongleActivationString);
			if (!encodedString.startsWith("[sc3:")) {
				Message.print("DongleActivationTool",
				        "Invalid string encoding '" + encodedString + "'");
				return;
			}
			// The key is the activation key, then "-D", then the encoded string without its
			// five-character prefix and final character. For example, an encoded string of length
			// 50 keeps characters 5 to 48, which is 44 characters.
			String dongleActivationKey = activationKey + "-D"
			        + encodedString.substring(5, encodedString.length() - 1);

			// Produce the dongle activation file
			String dateString = dateFormat.format(new Date());
			String userName = System.getProperty("user.name");
			ArrayList<String> lines = new ArrayList<String>();
			lines.add("User: " + userName);
			lines.add("Date: " + dateString);
			lines.add("ProductId: " + productId);
			lines.add("DongleId: " + dongleId);
			lines.add("----------");
			lines.add("ActivationKey: " + activationKey);
			lines.add("ActivationResponse: " + responseString);
			List<String> responseKeyLines = responseKey.getPrintLines(4);
			for (String line : responseKeyLines) {
				lines.add(line);
			}
			lines.add("----------");
			lines.add("LicenseKey: " + licenseKey.toProperties());
			// The TreeMap lists the tags sorted by name; if a name occurs twice, only the last
			// value is kept.
			TreeMap<String, String> orderedTags = new TreeMap<String, String>();
			for (int i = 0; i < licenseKey.getTagCount(); i++) {
				orderedTags.put(licenseKey.getTag(i).getName(), licenseKey
				        .getTag(i).getValue());
			}
			for (String tagName : orderedTags.keySet()) {
				LicenseTagDefinition def = LicenseTags
				        .findTagDefinitionV2(tagName);
				// A tag with no definition is looked up again by the part before its first
				// underscore, so "abc_2" falls back to "abc". A tag still without a definition is
				// printed with only its name and value.
				if (def == null && tagName.contains("_")) {
					def = LicenseTags.findTagDefinitionV2(tagName.substring(0,
					        tagName.indexOf("_")));
				}
				if (def != null) {
					lines.add("LicenseTag: " + tagName + " : '"
					        + orderedTags.get(tagName) + "', "
					        + def.getUserName() + ", " + def.getDescription());
				} else {
					lines.add("LicenseTag: " + tagName + " : '"
					        + orderedTags.get(tagName) + "'");
				}
			}
			lines.add("----------");

			// Add dongle activation key as lines of at most 80 characters
			lines.add("Dongle Activation Key");
			lines.add("");
			lines.add("Short lines:");
			String remainingActivationKey = dongleActivationKey;
			// A key of 170 characters gives lines of 80, 80 and 10 characters. A key of exactly 80
			// characters stays on one line.
			while (remainingActivationKey.length() > 80) {
				lines.add(remainingActivationKey.substring(0, 80));
				remainingActivationKey = remainingActivationKey.substring(80);
			}
			lines.add(remainingActivationKey);
			// Add dongle activation key 1 line
			lines.add("");
			lines.add("Full line (length " +
			        ("" + dongleActivationKey.length()) + "):");
			lines.add(dongleActivationKey);

			// The date pattern uses only dashes and underscores, so the timestamp adds no colons
			// to the file name.
			String fileName = targetDir + "/dongle_activation__" + dongleId
			        + "__" + userName + "__" + dateString + ".txt";
			FileSystem.writeWholeTextFile(fileName, lines);

			// Check response
			TypeActivation.checkResponse(response);

			// Status 0 is reached only after the file is written and TypeActivation.checkResponse
			// has returned.
			Start.exit(0);

		} catch (Exception e) {
			// Exceptions from decoding, encoding, writing or the response check all end here with
			// exit status 1.
			Message.printError("DongleActivationTool", e,
			        "Error while creating dongle activation");
			Start.exit(1);
		}
	}

}
