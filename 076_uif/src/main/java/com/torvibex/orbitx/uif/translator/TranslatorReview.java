/*
 * Compares translation tags used in code with the rows of a translation database export and writes
 * review lists. main reads three input files, named by arguments, into TranslatorItem lists; both
 * code readers add parse problems to one shared error list. The constructor then does all the
 * work: it prints those errors, derives the duplicate, delete and import lists, and writes them to
 * a results directory beside the database file. It also writes a duplicate-in-code file and an
 * all-tags file there. getTagsToImport must run before writeDuplicateCodeFile, because it fills
 * the lookup that method reads.
 */
package com.torvibex.orbitx.uif.translator;

import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Class to review the translation database.
 */
public final class TranslatorReview
{

	/**
	 * Directory that receives every review file; the write methods create it with a single mkdir,
	 * which makes only the last path level.
	 */
	private File outputDirectory;
	/**
	 * Tags and default values parsed from Settings.getLanguage calls; the same tag can appear
	 * several times, once per call site.
	 */
	private ArrayList<TranslatorItem> settingsLanguageItems;
	/**
	 * Tags parsed from ToolActionFactory.create calls, kept without the .name suffix that the
	 * import check appends and the delete check strips.
	 */
	private ArrayList<TranslatorItem> toolActionCreateItems;
	/**
	 * Database rows with module and tag only, each with a null default value; rows that share a
	 * tag were all flagged duplicate while being read.
	 */
	private ArrayList<TranslatorItem> databaseItems;
	/**
	 * Parse problems collected by both code readers, printed once when the review starts.
	 */
	private ArrayList<String> errors;

	/**
	 * Compared by exact string equality with the module column of each database row; matching rows
	 * are dropped in readDatabaseItems and so never reach any list.
	 */
	private static String[] ignoredModuleNames = new String[]
	{"3dmc_viewer", "webclient", "eos_console", "flexpano", "webclient", "web_auth", "web_edl", "web_edl_events",
	"web_edl_news", "web_edl_references", "web_geoportaal", "web_form", "web_iow", "web_iow_iow", "web_iow_news",
	"web_geoportaal_news", "web_geoportaal_portal", "web_iow_admin.user", "flexmap", "webclient_api",
	"ext_fire_brandweer", "ext_fire_gasmelding", "ext_gv_analyse", "ext_gv_begraafplaatsen",
	"ext_gv_connect_begraafplaatsen", "ext_gv_connect_milieu", "ext_gv_connect_util",
	"ext_gv_connect_vergunningenlijst", "ext_gv_crab_adressen", "ext_gv_crab_webservices", "ext_gv_egov",
	"ext_gv_gemeente", "ext_gv_gis", "ext_gv_grab_webservices", "ext_gv_kadlegger", "ext_gv_kadscan",
	"ext_gv_leegstand", "ext_gv_legger", "ext_gv_mailmerge", "ext_gv_milieuvergunningenlijst", "ext_gv_msadb",
	"ext_gv_multinet", "ext_gv_navteq", "ext_gv_notarisbrief", "ext_gv_openbaaronderzoek", "ext_gv_plannenregister",
	"ext_gv_risicogronden", "ext_gv_ropb", "ext_gv_themaloket", "ext_gv_vergunningenlijst", "ext_iow",
	"ext_ps_analyse", "ext_ps_avl", "ext_ps_contingency_planning", "ext_ps_crime", "ext_ps_livesketch",
	"ext_ps_roadblock", "ext_ps_simad", "ext_ps_sketches", "ext_ps_traffic", "ext_ps_vehicle_monitor", "geoportal",
	"infocenter", "iow_beheer", "iow_client", "path_function", "templateeditor", "test"};

	/**
	 * Prefix matches: a database tag with no code counterpart is only warned about, not put on the
	 * delete list, when it starts with any entry. Entries ending in a dot cover whole tag
	 * families, such as every tag under uif.legendeditor.linestyle.
	 */
	private static String[] ignoredTagPrefixes = new String[]
	{"torvibex.product", "license.editor.update_notification.link", "license.editor.maintenance_notification.link",
	"license.expiry.message", "automated_feature_extraction.parameter.description.",
	"automated_feature_extraction.parameter.tooltip.", "uif.products.dialog.description.title",
	"uif.products.dialog.description.text", "uif.products.dialog.description.url",
	"uif.cloud_upload.dialog.description.title", "uif.cloud_upload.dialog.description.text",
	"uif.cloud_upload.dialog.description.url", "uif.legendeditor.linestyle.", "uif.legendeditor.linefillstyle.",
	"uif.legendeditor.symbolrepetitionstyle.", "uif.legendeditor.fillstyle.", "uif.legendeditor.symbolstyle.",
	"uif.legendeditor.textstyle.", "uif.printwizard.help.pagesetup", "uif.printwizard.help.print", "printlayout.type.",
	"mouse.action.", "scalepanel.", "consolidation.error.status", "inventarisatie_suite.verify.inventory.step.default.og_object_id",
	"ext_panorama.", "ext_oblique.", "ext_uas.", "ext_indoor."};

	/**
	 * Checked with startsWithAny, so these act as prefixes too; they filter only settings-language
	 * tags in getTagsToImport, never toolaction tags.
	 */
	private static String[] ignoredImportTags = new String[]
	{"torvibex.frame.title", "torvibex.frame.version"};

	static
	{
		String[] moduleMappings = new String[]
		{"core_interactive;core_interactive", "core_jdsa;core_jdsa", "core_license;core_license",
		"core_tool;core_tool", "core_toolx,core_toolx", "core_uif;core_uif",
		"driver_pointcloud;driver_pointcloud",
		"ext_automated_feature_extraction;ext_ind_automated_feature_extraction",
		"ext_backdrop;ext_ind_backdrop", "ext_bluranderase;ext_ind_bluranderase", "ext_catalog;ext_ind_catalog",
		"ext_clearance_clash;ext_ind_clearance_clash", "ext_consolidation;ext_ind_consolidation",
		"ext_cross_sections;ext_ind_cross_sections", "ext_delivery;ext_ind_delivery",
		"ext_feature_extraction;ext_ind_feature_extraction", "ext_gv_edl_framework;edl_framework",
		"ext_inventory_suite;ext_ind_inventory_suite", "ext_mobile_mapping;ext_ind_mobile_mapping",
		"ext_movie_maker;ext_ind_movie_maker", "ext_obliques;ext_ind_obliques",
		"ext_photolocator;ext_ind_photolocator",
		"ext_post_collection_calibration;ext_ind_post_collection_calibration",
		"ext_trajectory;ext_ind_trajectory", "ext_volume;ext_ind_volume", "torvibex;app_torvibex",
		"torvibex_tools;app_torvibex_tools"};
	}

	/**
	 * Runs the whole review on construction. The list methods must keep this order, because
	 * getTagsToImport fills duplicateLookup, which writeDuplicateCodeFile then reads. Each write
	 * method catches its own exceptions, so a failure on one file does not stop the files after
	 * it.
	 */
	private TranslatorReview(File outputDirectory, ArrayList<TranslatorItem> settingsLanguageItems, ArrayList<TranslatorItem> toolActionCreateItems, ArrayList<TranslatorItem> databaseItems, ArrayList<String> errors, boolean useSystemOut)
	{
		this.outputDirectory = outputDirectory;
		this.settingsLanguageItems = settingsLanguageItems;
		this.toolActionCreateItems = toolActionCreateItems;
		this.databaseItems = databaseItems;
		this.errors = errors;

		// Only code-reader errors are listed here; database parse problems were printed directly
		// while reading.
		Message.print("TranslatorReview", "---------------ERRORS---------------");
		Message.print("TranslatorReview", "Number of Errors = " + this.errors.size());
		for (int i = 0; i < this.errors.size(); i++)
		{
			Message.printError("TranslatorReview", this.errors.get(i));
		}

		Message.print("TranslatorReview", "-------------CREATE LISTS-----------");
		// Always true here, so every ignore and empty-value warning is printed.
		boolean print = true;
		ArrayList<TranslatorItem> duplicateItems = getDuplicateItems();
		writeItemFile(new File(this.outputDirectory, "duplicate_tags_in_database.txt"), duplicateItems, false);

		ArrayList<TranslatorItem> deleteItems = getTagsToDelete(print);
		writeItemFile(new File(this.outputDirectory, "delete_tags_in_database.txt"), deleteItems, false);

		// Maps each tag chosen for import to every code item that produced it.
		HashMap<String, ArrayList<TranslatorItem>> duplicateLookup = new HashMap<String, ArrayList<TranslatorItem>>();
		ArrayList<TranslatorItem> addItems = getTagsToImport(duplicateLookup, print);
		writeItemFile(new File(this.outputDirectory, "import_tags_in_database.txt"), addItems, true);

		writeDuplicateCodeFile(new File(this.outputDirectory, "duplicate_tags_in_code.txt"), duplicateLookup);

		// Built from the code lists alone, so it does not depend on the comparison results above.
		writeAllTagsFile(new File(this.outputDirectory, "all_tags_in_code.txt"), this.settingsLanguageItems, this.toolActionCreateItems);

		// Each summary pairs an input count with the resulting list size, for example 5000 <--> 12
		// when 12 of 5000 database rows share a tag.
		Message.print("TranslatorReview", "**Duplicate tags in the database : " + this.databaseItems.size() + " <--> " + duplicateItems.size());
		Message.print("TranslatorReview", "**Tags to delete in the database : " + this.databaseItems.size() + " <--> " + deleteItems.size());
		Message.print("TranslatorReview", "**Tags to import in the database : " + (this.settingsLanguageItems.size() + this.toolActionCreateItems.size()) + " <--> " + addItems.size());
	}

	/**
	 * Exact, case-sensitive equality against each entry; test must not be null.
	 */
	private static boolean containsExact(String[] contents, String test)
	{
		for (int k = 0; k < contents.length; k++)
		{
			if (test.equals(contents[k]))
				return true;
		}
		return false;
	}

	/**
	 * True as soon as test begins with any entry, checked in array order.
	 */
	private static boolean startsWithAny(String[] beginnings, String test)
	{
		for (int k = 0; k < beginnings.length; k++)
		{
			if (test.startsWith(beginnings[k]))
				return true;
		}
		return false;
	}

	/**
	 * Keeps file order; since readDatabaseItems flags both rows on each repeat, every row of a
	 * repeated tag appears here, including the first.
	 */
	private ArrayList<TranslatorItem> getDuplicateItems()
	{
		ArrayList<TranslatorItem> duplicateItems = new ArrayList<TranslatorItem>();
		for (int i = 0; i < this.databaseItems.size(); i++)
		{
			TranslatorItem databaseItem = this.databaseItems.get(i);
			if (databaseItem.isDuplicate())
				duplicateItems.add(databaseItem);
		}
		return duplicateItems;
	}

	/**
	 * A database tag survives if it equals a code tag, or if stripping a trailing .name, .tooltip
	 * or .icon leaves a code tag. Both code lists are scanned linearly for every row, so the cost
	 * is database rows times code items.
	 */
	private ArrayList<TranslatorItem> getTagsToDelete(boolean print)
	{
		ArrayList<TranslatorItem> deleteItems = new ArrayList<TranslatorItem>();
		for (int i = 0; i < this.databaseItems.size(); i++)
		{
			boolean available = false;
			TranslatorItem databaseItem = this.databaseItems.get(i);
			String databaseTag = databaseItem.getTag();
			String defaultTag = databaseTag;
			String reducedTag = null;
			// Example: tool.zoom.tooltip loses 8 characters and becomes tool.zoom, which matches a
			// toolaction tag stored without suffix; a tag with none of these suffixes keeps
			// reducedTag null and needs an exact match.
			if (defaultTag.endsWith(".name"))
				reducedTag = defaultTag.substring(0, defaultTag.length() - 5);
			else if (defaultTag.endsWith(".tooltip"))
				reducedTag = defaultTag.substring(0, defaultTag.length() - 8);
			else if (defaultTag.endsWith(".icon"))
				reducedTag = defaultTag.substring(0, defaultTag.length() - 5);

			for (int j = 0; j < this.settingsLanguageItems.size(); j++)
			{
				TranslatorItem buildItem = this.settingsLanguageItems.get(j);
				String buildTag = buildItem.getTag();
				if (defaultTag.equals(buildTag))
				{
					available = true;
					break;
				}
				else if (reducedTag != null && reducedTag.equals(buildTag))
				{
					available = true;
					break;
				}
			}
			// Runs even when the first loop already found the tag, because each break leaves only
			// its own inner loop.
			for (int j = 0; j < this.toolActionCreateItems.size(); j++)
			{
				TranslatorItem buildItem = this.toolActionCreateItems.get(j);
				String buildTag = buildItem.getTag();
				if (defaultTag.equals(buildTag))
				{
					available = true;
					break;
				}
				else if (reducedTag != null && reducedTag.equals(buildTag))
				{
					available = true;
					break;
				}
			}
			// Ignored prefixes only suppress deletion; such a tag is logged and not added to
			// deleteItems.
			if (!available)
			{
				if (startsWithAny(TranslatorReview.ignoredTagPrefixes, defaultTag))
				{
					if (print)
						Message.printWarning("TranslatorReview", "IGNORE TAG TO DELETE IN DATABASE '" + defaultTag + "'");
				}
				else
					deleteItems.add(databaseItem);
			}
		}
		return deleteItems;
	}

	/**
	 * Imports code tags that have no exactly equal database tag. addTags holds the tags already
	 * chosen, so a repeat is appended to its duplicateLookup list instead of being imported twice.
	 * A tag skipped for an empty default is not recorded, so a later occurrence with a value can
	 * still be chosen.
	 */
	private ArrayList<TranslatorItem> getTagsToImport(HashMap<String, ArrayList<TranslatorItem>> duplicateLookup, boolean print)
	{
		ArrayList<String> addTags = new ArrayList<String>();
		ArrayList<TranslatorItem> addItems = new ArrayList<TranslatorItem>();
		for (int i = 0; i < this.settingsLanguageItems.size(); i++)
		{
			boolean available = false;
			TranslatorItem buildItem = this.settingsLanguageItems.get(i);
			String buildTag = buildItem.getTag();
			for (int j = 0; j < this.databaseItems.size(); j++)
			{
				TranslatorItem databaseItem = this.databaseItems.get(j);
				String databaseTag = databaseItem.getTag();
				if (buildTag.equals(databaseTag))
				{
					available = true;
					break;
				}
			}
			if (!available)
			{
				if (!addTags.contains(buildTag))
				{
					if (TranslatorReview.startsWithAny(TranslatorReview.ignoredImportTags, buildTag))
					{
						if (print)
							Message.printWarning("TranslatorReview", "IGNORE TAG TO IMPORT IN DATABASE '" + buildTag + "'");
					}
					else
					{
						// Defaults that are blank or whitespace only are warned about and not
						// imported.
						if (buildItem.getDefaultValue().trim().length() == 0)
						{
							if (print)
								Message.printWarning("TranslatorReview", "EMPTY VALUE FOR TAG (settings-language) '" + buildTag + "'");
						}
						else
						{
							addTags.add(buildTag);
							addItems.add(buildItem);
							// Seeds the lookup with the first accepted item so later repeats of
							// the same tag can be appended to it.
							ArrayList<TranslatorItem> duplicateItems = new ArrayList<TranslatorItem>();
							duplicateItems.add(buildItem);
							duplicateLookup.put(buildTag, duplicateItems);
						}
					}
				}
				else
				{
					// Never null here, because addTags and duplicateLookup always gain the same
					// key together.
					ArrayList<TranslatorItem> duplicateItems = duplicateLookup.get(buildTag);
					duplicateItems.add(buildItem);
					if (print)
						Message.printWarning("TranslatorReview", "TAG ALREADY EXIST (settings-language) '" + buildTag + "'");
				}
			}
		}
		for (int i = 0; i < this.toolActionCreateItems.size(); i++)
		{
			boolean available = false;
			TranslatorItem buildItem = this.toolActionCreateItems.get(i);
			// Toolaction tags are compared with .name appended, so tool.zoom is looked up as
			// tool.zoom.name.
			String buildTag = buildItem.getTag() + ".name";
			for (int j = 0; j < this.databaseItems.size(); j++)
			{
				TranslatorItem databaseItem = this.databaseItems.get(j);
				String databaseTag = databaseItem.getTag();
				if (buildTag.equals(databaseTag))
				{
					available = true;
					break;
				}
			}
			if (!available)
			{
				// addTags is shared with the settings-language loop, so a .name tag already chosen
				// from Settings.getLanguage counts as a repeat here.
				if (!addTags.contains(buildTag))
				{
					if (buildItem.getDefaultValue().trim().length() == 0)
					{
						Message.printWarning("TranslatorReview", "EMPTY VALUE FOR TAG (toolaction-create) '" + buildTag + "'");
						if (print)
							Message.printWarning("TranslatorReview", "EMPTY VALUE FOR TAG (toolaction-create) '" + buildTag + "'");
					}
					else
					{
						addTags.add(buildTag);
						// A new item carries the suffixed tag, so the import record and the
						// duplicate comparison use the tag in its database form.
						TranslatorItem nameItem = new TranslatorItem(buildItem.getModuleName(), buildTag, buildItem.getDefaultValue());
						addItems.add(nameItem);
						ArrayList<TranslatorItem> duplicateItems = new ArrayList<TranslatorItem>();
						duplicateItems.add(nameItem);
						duplicateLookup.put(buildTag, duplicateItems);
					}
				}
				else
				{
					ArrayList<TranslatorItem> duplicateItems = duplicateLookup.get(buildTag);
					TranslatorItem nameItem = new TranslatorItem(buildItem.getModuleName(), buildTag, buildItem.getDefaultValue());
					duplicateItems.add(nameItem);
					if (print)
						Message.printWarning("TranslatorReview", "TAG ALREADY EXIST (toolaction-create) '" + buildTag + "'");
				}
			}
		}
		return addItems;
	}

	/**
	 * Write all
	 * 
	 * @param toFile
	 * @param items
	 */
	private static void writeItemFile(File toFile, ArrayList<TranslatorItem> items, boolean value)
	{
		// Creates only the last level of the parent when it is missing; otherwise an old output
		// file is removed first. value is passed on to getRecord, and the constructor passes true
		// only for the import list.
		try
		{
			if (toFile.getParentFile().exists() == false)
				toFile.getParentFile().mkdir();
			else
				Files.deleteFile(toFile, false);

			// One record per line, each followed by a newline; an empty list writes an empty file.
			String info = "";
			for (int i = 0; i < items.size(); i++)
				info += items.get(i).getRecord(value) + "\n";

			Files.writeText(toFile, info);
		}
		catch (Exception e)
		{
			// The error is only printed, so the caller goes on to the next file.
			Message.printError("TranslatorReview", e, "Error while write tags.");
		}
	}

	/**
	 * Write all items double available in code
	 * 
	 * @param toFile
	 * @param duplicateLookup
	 */
	private static void writeDuplicateCodeFile(File toFile, HashMap<String, ArrayList<TranslatorItem>> duplicateLookup)
	{
		try
		{
			if (toFile.getParentFile().exists() == false)
				toFile.getParentFile().mkdir();
			else
				Files.deleteFile(toFile, false);

			// Counts tags written, not items.
			int duplicates = 0;
			String info = "";
			// HashMap iteration order is unspecified, so the order of groups in the file can
			// differ between runs.
			Set<String> keys = duplicateLookup.keySet();
			for (String key : keys)
			{
				ArrayList<TranslatorItem> items = duplicateLookup.get(key);
				// A single item means the tag was produced once in code.
				if (items.size() == 1)
					continue;

				// Compares the getDuplicateRecord of each item with that of the first; repeats
				// that all agree are not reported.
				String testDefaultValue = null;
				boolean differentValue = false;
				for (int i = 0; i < items.size(); i++)
				{
					TranslatorItem item = items.get(i);
					if (testDefaultValue == null)
						testDefaultValue = item.getDuplicateRecord();
					else if (!testDefaultValue.equals(item.getDuplicateRecord()))
					{
						differentValue = true;
						break;
					}
				}
				if (!differentValue)
					continue;

				// Example: three items where the third differs from the first give one group of
				// three records, then a blank line, and duplicates becomes 1.
				duplicates++;
				for (int i = 0; i < items.size(); i++)
					info += items.get(i).getRecord(true) + "\n";
				info += "\n";
			}
			Files.writeText(toFile, info);
			Message.print("TranslatorReview", "**Duplicate tags in the code : " + duplicates);
		}
		catch (Exception e)
		{
			Message.printError("TranslatorReview", e, "Error while write duplicate tags.");
		}
	}

	/**
	 * Writes each distinct code record once, using getRecord(false) as the key that detects
	 * repeats and getRecord(true) as the written line. headers is a list, so each check is a
	 * linear scan.
	 */
	private static void writeAllTagsFile(File toFile, ArrayList<TranslatorItem> settingsLanguageItems, ArrayList<TranslatorItem> toolActionCreateItems)
	{
		try
		{
			if (toFile.getParentFile().exists() == false)
				toFile.getParentFile().mkdir();
			else
				Files.deleteFile(toFile, false);

			ArrayList<String> headers = new ArrayList<String>();

			String info = "";
			for (int i = 0; i < settingsLanguageItems.size(); i++)
			{
				TranslatorItem item = settingsLanguageItems.get(i);
				String header = item.getRecord(false);
				if (!headers.contains(header))
				{
					info += item.getRecord(true) + "\n";
					headers.add(header);
				}
			}
			for (int i = 0; i < toolActionCreateItems.size(); i++)
			{
				TranslatorItem item = toolActionCreateItems.get(i);
				String header = item.getRecord(false);
				if (!headers.contains(header))
				{
					String tag = item.getTag();
					// Tags that already carry a suffix are written as they are; others are written
					// in their .name form, the same form getTagsToImport compares.
					if (tag.endsWith(".name") || tag.endsWith(".tooltip") || tag.endsWith(".icon"))
					{
						info += item.getRecord(true) + "\n";
						headers.add(header);
					}
					else
					{
						// The suffixed header is checked separately because the check above used
						// the bare tag.
						String extraHeader = item.getRecord(false, ".name");
						if (!headers.contains(extraHeader))
						{
							String extraInfo = item.getRecord(true, ".name");
							// A null record is skipped without recording its header, so a later
							// item with the same tag can still be written.
							if (extraInfo != null)
							{
								info += extraInfo + "\n";
								headers.add(extraHeader);
							}
						}
					}
				}
			}
			Files.writeText(toFile, info);
		}
		catch (Exception e)
		{
			Message.printError("TranslatorReview", e, "Error while write tags.");
		}
	}

	/**
	 * Find Tag
	 * 
	 * @param items
	 *            Items
	 * @param tag
	 *            Tag
	 * @return Translator Item
	 */
	private static TranslatorItem findItemByTag(ArrayList<TranslatorItem> items, String tag)
	{
		// Linear scan returning the first item with an equal tag, or null; readDatabaseItems calls
		// it once per row, so duplicate detection grows with the square of the row count.
		for (int i = 0; i < items.size(); i++)
		{
			TranslatorItem item = items.get(i);
			if (item.getTag().equals(tag))
				return item;
		}
		return null;
	}

	/**
	 * Read Language Code
	 * 
	 * @param codeFile
	 *            Code File
	 * @param errors
	 *            Errors
	 * @param useSystemOut
	 *            Use System Out
	 * @return Items
	 * @throws Exception
	 *             Exception
	 */
	private static ArrayList<TranslatorItem> readSettingsLanguageCode(File codeFile, ArrayList<String> errors, boolean useSystemOut)
			throws Exception
	{
		// Each line holds a module name before its first comma and one Settings.getLanguage call
		// with doubled quotes. A line that cannot be parsed adds a message to errors and is
		// skipped; a null file content yields an empty list.
		ArrayList<TranslatorItem> items = new ArrayList<TranslatorItem>();
		ArrayList<String> codeFileContents = FileSystem.readWholeTextFile(codeFile.getAbsolutePath());
		if (codeFileContents != null)
		{
			Message.print("TranslatorReview", "* Number of record-translations from code (settings-language) = " + (codeFileContents.size() - 1));
			for (int i = 0; i < codeFileContents.size(); i++)
			{
				String codeLine = codeFileContents.get(i);

				int separator = codeLine.indexOf(",");
				if (separator < 0)
				{
					errors.add("NO MODULE NAME : " + codeLine);
					continue;
				}
				String moduleName = codeLine.substring(0, separator);

				// The marker is 26 characters long, and the substring below starts right after it.
				int index = codeLine.indexOf("Settings.getLanguage(\"\"\",\"");
				if (index < 0)
				{
					errors.add("NO SETTINGS-LANGUAGE METHOD : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				// Example: core_uif,x Settings.getLanguage(""","uif.ok"",""OK"") leaves
				// uif.ok"",""OK"") at this point.
				codeLine = codeLine.substring(index + 26, codeLine.length());

				// Search double codes
				index = codeLine.indexOf("Settings.getLanguage(");
				// A second call on the same line rejects the whole line rather than parsing either
				// call.
				if (index >= 0)
				{
					errors.add("DOUBLE SETTINGS-LANGUAGE METHOD : " + codeLine + " (" + moduleName + ")");
					continue;
				}

				// Cutting at the first "") leaves uif.ok"",""OK, which the split below turns into
				// tag uif.ok and default OK.
				index = codeLine.indexOf("\"\")");
				if (index < 0)
				{
					errors.add("NO SETTINGS-LANGUAGE END BRACKET \"\") : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				codeLine = codeLine.substring(0, index);
				String[] sections = codeLine.split("\"\",\"\"");

				// String.split drops trailing empty strings, so uif.ok"","" yields one section;
				// that form and a bare tag with no quotes are kept with a null default.
				if (sections.length != 2)
				{
					if (codeLine.endsWith("\"\",\"\""))
					{
						String tag = codeLine.replace("\"\",\"\"", "");
						items.add(new TranslatorItem(moduleName, tag, null));
					}
					else if (!codeLine.contains("\""))
						items.add(new TranslatorItem(moduleName, codeLine, null));
					else
					{
						errors.add("NO USABLE SETTINGS-LANGUAGE : " + codeLine + " (" + moduleName + ")");
					}
					continue;
				}

				// A blank tag is rejected, while any default text is accepted here; blank defaults
				// are filtered later in getTagsToImport.
				String tag = sections[0];
				if (tag.trim().length() == 0)
				{
					errors.add("NO USABLE SETTINGS-LANGUAGE : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				String defaultValue = sections[1];

				items.add(new TranslatorItem(moduleName, tag, defaultValue));
			}
		}
		return items;
	}

	/**
	 * Read Toolaction Create Code
	 * 
	 * @param codeFile
	 *            Code File
	 * @param errors
	 *            Errors
	 * @param useSystemOut
	 *            Use System Out
	 * @return Items
	 * @throws Exception
	 *             Exception
	 */
	private static ArrayList<TranslatorItem> readToolActionCreateCode(File codeFile, ArrayList<String> errors, boolean useSystemOut)
			throws Exception
	{
		// Same line layout as the settings-language file, but the call is ToolActionFactory.create
		// and the tag comes from the second doubled-quote argument. Rejected lines add to errors;
		// accepted items can have a null default.
		ArrayList<TranslatorItem> items = new ArrayList<TranslatorItem>();
		ArrayList<String> codeFileContents = FileSystem.readWholeTextFile(codeFile.getAbsolutePath());
		if (codeFileContents != null)
		{
			Message.print("TranslatorReview", "* Number of record-translations from code (toolaction-create) = " + (codeFileContents.size() - 1));
			for (int i = 0; i < codeFileContents.size(); i++)
			{
				String codeLine = codeFileContents.get(i);

				int separator = codeLine.indexOf(",");
				if (separator < 0)
				{
					errors.add("NO MODULE NAME : " + codeLine);
					continue;
				}
				String moduleName = codeLine.substring(0, separator);

				int index = codeLine.indexOf("ToolActionFactory.create(\"\"\",\"");
				if (index < 0)
				{
					errors.add("NO TOOLACTION-CREATE METHOD : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				// Skips the 30-character marker; parameters then run up to the first ); after it.
				codeLine = codeLine.substring(index + 30, codeLine.length());

				index = codeLine.indexOf(");");
				if (index < 0)
				{
					errors.add("NO TOOLACTION-CREATE END SEMICOLON ); : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				String parameters = codeLine.substring(0, index);

				// Case where the first argument is empty. Example: "",""tool.zoom"",""Zoom"",x
				// leaves tool.zoom"",""Zoom"",x, giving tag tool.zoom and default Zoom.
				if (parameters.startsWith("\"\",\"\""))
				{
					String parameterRest = parameters.substring(5, parameters.length());
					// A rest starting with "", means the tag argument itself is empty.
					if (parameterRest.startsWith("\"\","))
					{
						errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
						continue;
					}

					index = parameterRest.indexOf("\"");
					if (index < 0)
					{
						errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
						continue;
					}
					String tag = parameterRest.substring(0, index);
					String defaultValue = null;
					String value = tag + "\"\",\"\"";
					// The default is read only when the tag is directly followed by another
					// doubled-quote argument; otherwise it stays null.
					if (parameterRest.startsWith(value))
					{
						// Value available
						String valueRest = parameterRest.substring(value.length(), parameterRest.length());
						index = valueRest.indexOf("\"\",");
						if (index >= 0)
							defaultValue = valueRest.substring(0, index);
					}
					items.add(new TranslatorItem(moduleName, tag, defaultValue));
					continue;
				}
				// A missing "", pair (-1) and one at the very start (0) are both rejected.
				if (parameters.indexOf("\"\",") <= 0)
				{
					errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
					continue;
				}

				// Example: a"",""tool.zoom"",""Zoom"",x splits into a, tool.zoom and Zoom"",x, and
				// the second section is the tag.
				String[] sections = parameters.split("\"\",\"\"");
				if (sections.length <= 1)
				{
					errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				String tag = sections[1];
				if (tag.trim().length() == 0)
				{
					errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
					continue;
				}
				// Cuts off text after a "", that is not followed by another doubled quote, so
				// tool.zoom"",x becomes tool.zoom.
				if (tag.indexOf("\"\",") >= 0)
					tag = tag.substring(0, tag.indexOf("\"\","));

				// Any space or quote left in the tag rejects the line.
				if (tag.trim().length() == 0 || tag.contains(" ") || tag.contains("\""))
				{
					errors.add("NO USABLE TOOLACTION-CREATE : " + codeLine + " (" + moduleName + ")");
					continue;
				}

				String defaultValue = null;
				String value = tag + "\"\",\"\"";
				// Searched in codeLine, which still holds the text after );, and the first
				// occurrence is used. In the example above the default is Zoom; a blank default
				// becomes null.
				index = codeLine.indexOf(value);
				if (index >= 0)
				{
					// Value available
					defaultValue = codeLine.substring(index + value.length(), codeLine.length());
					if (defaultValue.indexOf("\"\",") >= 0)
						defaultValue = defaultValue.substring(0, defaultValue.indexOf("\"\","));
					if (defaultValue.trim().length() == 0)
						defaultValue = null;
				}
				items.add(new TranslatorItem(moduleName, tag, defaultValue));
			}
		}
		return items;
	}

	/**
	 * Read Database Items
	 * 
	 * @param databaseFile
	 *            Database File
	 * @return Items
	 * @throws Exception
	 *             Exception
	 */
	private static ArrayList<TranslatorItem> readDatabaseItems(File databaseFile, boolean useSystemOut)
			throws Exception
	{
		// Each line must be two quoted fields, module then tag; malformed lines are printed as
		// errors and skipped rather than added to the errors list. Example: "core_uif","uif.ok"
		// gives module core_uif and tag uif.ok.
		ArrayList<TranslatorItem> items = new ArrayList<TranslatorItem>();
		ArrayList<String> databaseFileContents = FileSystem.readWholeTextFile(databaseFile.getAbsolutePath());
		if (databaseFileContents != null)
		{
			Message.print("TranslatorReview", "* Number of record-translations from database = " + databaseFileContents.size());
			for (int i = 0; i < databaseFileContents.size(); i++)
			{
				String databaseLine = databaseFileContents.get(i);
				int length = databaseLine.length();
				// Seven characters is the shortest line with two one-character quoted fields, such
				// as "a","b".
				if (length < 7)
				{
					Message.printError("TranslatorReview", "Too few characters '\"'! (" + databaseLine + " / " + length + ")");
					continue;
				}
				if (!databaseLine.startsWith("\""))
				{
					Message.printError("TranslatorReview", "Record doesn't start with '\"'! (" + databaseLine + ")");
					continue;
				}
				if (!databaseLine.endsWith("\""))
				{
					Message.printError("TranslatorReview", "Record doesn't end with '\"'! (" + databaseLine + ")");
					continue;
				}
				String recordContent = databaseLine.substring(1, databaseLine.length() - 1);
				// A quote-comma-quote inside a field produces more than two parts and rejects the
				// line.
				String[] databaseLineNames = recordContent.split("\",\"");
				if (databaseLineNames.length != 2)
				{
					Message.printError("TranslatorReview", "Can't split in 2! (" + databaseLine + ")");
					continue;
				}
				String moduleName = databaseLineNames[0];
				String tag = databaseLineNames[1];
				if (TranslatorReview.containsExact(TranslatorReview.ignoredModuleNames, moduleName))
				{
					Message.printError("TranslatorReview", "Ignore tag '" + tag + "' because module-name '" + moduleName + "' is available in ignore-list!");
					continue;
				}

				// Database rows carry no default value.
				TranslatorItem currentItem = new TranslatorItem(moduleName, tag, null);

				// Both the earlier row and the new one are flagged, so a tag seen three times has
				// all three rows flagged.
				TranslatorItem firstItem = TranslatorReview.findItemByTag(items, tag);
				if (firstItem != null)
				{
					Message.printWarning("TranslatorReview", "DUPLICATE TAG '" + tag + "'");
					currentItem.setDuplicate();
					firstItem.setDuplicate();
				}

				items.add(currentItem);
			}
		}
		return items;
	}

	/**
	 * Expects the arguments translations_code_settings_language,
	 * translations_code_toolaction_create and translations_database, each a file path. Any
	 * exception ends the run with a printed error, and one thrown before the constructor runs
	 * leaves no output files.
	 */
	public static void main(String[] args)
	{
		try
		{
			Arguments arguments;
			Start.init(arguments = new Arguments(args));

			// Shared by both code readers and handed to the constructor, which prints it.
			ArrayList<String> errors = new ArrayList<String>();

			Message.print("TranslatorReview", "----------------START--------------");

			//read translation code of Settings.getLanguage
			File codeSettingsLanguageFile = new File(arguments.getValue("translations_code_settings_language"));
			Message.print("TranslatorReview", "Translations code file (settings-language) = " + codeSettingsLanguageFile.getAbsolutePath());
			ArrayList<TranslatorItem> settingsLanguageItems = readSettingsLanguageCode(codeSettingsLanguageFile, errors, false);
			Message.print("TranslatorReview", "* Number of code items (settings-language) = " + settingsLanguageItems.size());

			//read translation code of ToolActionFactory.create
			File codeToolActionCreateFile = new File(arguments.getValue("translations_code_toolaction_create"));
			Message.print("TranslatorReview", "Translations code file (toolaction-create) = " + codeToolActionCreateFile.getAbsolutePath());
			ArrayList<TranslatorItem> toolActionCreateItems = readToolActionCreateCode(codeToolActionCreateFile, errors, false);
			Message.print("TranslatorReview", "* Number of code items (toolaction-create) = " + toolActionCreateItems.size());

			//read the tag database
			File databaseFile = new File(arguments.getValue("translations_database"));
			Message.print("TranslatorReview", "Translations database file = " + databaseFile.getAbsolutePath());
			ArrayList<TranslatorItem> databaseItems = readDatabaseItems(databaseFile, true);
			Message.print("TranslatorReview", "* Number of database items = " + databaseItems.size());

			// Output goes to a results directory beside the database file; the write methods
			// create it when only that level is missing.
			File databaseReviewOutputDirectory = new File(databaseFile.getParentFile(), "results");
			new TranslatorReview(databaseReviewOutputDirectory, settingsLanguageItems, toolActionCreateItems, databaseItems, errors, true);

			Message.print("TranslatorReview", "----------------DONE--------------");
		}
		catch (Exception ex)
		{
			Message.printError("TranslatorReview", ex, "Error while translator reviewing");
		}
	}
}
