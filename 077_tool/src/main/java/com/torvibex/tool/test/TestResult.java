/*
 * Holds one named diagnostic value, together with static helpers that produce, select and read
 * such values. Tests add results to a caller's list through addIfMasked, which keeps only the
 * names the mask selects. findTestResult looks a value up by full name, and parseTestDocument
 * rebuilds results from an XML document. Results are immutable; created results carry their
 * creation time, and parsed results carry the time stored in the document.
 */
package com.torvibex.tool.test;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.pattern.Pattern;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The result of one diagnostic test: a value under a dotted name (unit.test), with optional
 * details and the time it was taken.
 */
public final class TestResult {

  /** Name of the tested unit (dotted). */
  private final String unitName;
  /** Name of the test within its unit. */
  private final String testName;
  /** The result value as text. */
  private final String testResult;
  /** Optional details, may be null. */
  private final String details;
  /** Time of the result, in milliseconds since 1970. */
  private final long timestamp;

  /** Creates a result, taken now. */
  public TestResult(String unitName, String testName, String testResult, String details) {
    this(unitName, testName, testResult, details, System.currentTimeMillis());
  }

  /** Creates a result taken at a time. */
  private TestResult(String unitName, String testName, String testResult, String details, long timestamp) {
    this.unitName = unitName;
    this.testName = testName;
    this.testResult = testResult;
    this.details = details;
    this.timestamp = timestamp;
  }

  /* Name of the tested unit. */
  public String getUnitName() {
    return unitName;
  }

  /* Name of the test within its unit. */
  public String getTestName() {
    return testName;
  }

  /* The full dotted name of the test (unit.test). */
  public String getFullName() {
    // Example: unit "Mem" and test "Free" give "Mem.Free", while an empty or null unit gives just
    // "Free".
    return ((unitName == null) || (unitName.length() == 0)) ? testName : unitName + "." + testName;
  }

  /* The result value as text. */
  public String getTestResult() {
    return testResult;
  }

  /* The details, null when none. */
  public String getDetails() {
    return details;
  }

  /* Time of the result, in milliseconds since 1970. */
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    // Example: "Mem.Free=100 (low)"; the parentheses are left out when details is null.
    return getFullName() + "=" + testResult + ((details == null) ? "" : " (" + details + ")");
  }

  /*
   * Checks if a test (or group of tests) is selected by the mask: null, "*" and "All" select all,
   * otherwise the mask is a wildcard pattern of full names, and a group is selected when the mask
   * names it, or something inside it.
   */
  public static boolean isMasked(String name, String mask) {
    if ((mask == null) || mask.equals("*") || mask.equalsIgnoreCase("All")) return true;
    // A name that the mask pattern matches as a whole is selected.
    if (Pattern.matchesCase(name, mask, false)) return true;
    String lowerName = name.toLowerCase();
    String lowerMask = mask.toLowerCase();
    // Example: mask "Mem" selects "Mem.Free", which lies inside it, and mask "Mem.Free" selects
    // the group "Mem", so that group's tests get run. The added dot keeps mask "Me" from selecting
    // "Mem.Free". The comparison ignores case.
    return lowerName.startsWith(lowerMask + ".") || lowerMask.startsWith(lowerName + ".");
  }

  /* Returns the result of the test with the full name, or defaultValue when absent. */
  public static String findTestResult(TestResult[] results, String fullName, String defaultValue) {
    if (results == null) return defaultValue;
    // Full names are compared without regard to case and the first match is returned, so with
    // duplicates the earliest result wins.
    for (TestResult result : results)
      if (result.getFullName().equalsIgnoreCase(fullName)) return result.getTestResult();
    return defaultValue;
  }

  /* Adds the memory use of this process, in bytes. */
  public static void runMemoryTests(String prefix, String mask, List<TestResult> results) {
    Runtime runtime = Runtime.getRuntime();
    long total = runtime.totalMemory();
    long free = runtime.freeMemory();
    // Used memory is total minus free for the current heap. All values are byte counts written as
    // decimal text.
    addIfMasked(prefix, "UsedMemory2", "" + (total - free), mask, results);
    addIfMasked(prefix, "FreeMemory2", "" + free, mask, results);
    addIfMasked(prefix, "TotalMemory2", "" + total, mask, results);
    // Runtime.maxMemory gives Long.MAX_VALUE when the heap has no set limit.
    addIfMasked(prefix, "MaxMemory2", "" + runtime.maxMemory(), mask, results);
  }

  /* Adds the processor count and system load of this machine. */
  public static void runProcessorTests(String prefix, String mask, List<TestResult> results) {
    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
    addIfMasked(prefix, "ProcessorCount", "" + os.getAvailableProcessors(), mask, results);
    // getSystemLoadAverage is negative where the platform gives no load figure, and that negative
    // value is added as it is.
    addIfMasked(prefix, "SystemLoadAverage", "" + os.getSystemLoadAverage(), mask, results);
  }

  /* Adds a result when the mask selects it. */
  private static void addIfMasked(String prefix, String name, String value, String mask, List<TestResult> results) {
    // The mask is checked against prefix.name, and the result keeps prefix as its unit, so its
    // full name is the same text that was checked.
    if (isMasked(prefix + "." + name, mask)) results.add(new TestResult(prefix, name, value, null));
  }

  /*
   * Reads the results from a test document: every TestResult element, with the child elements
   * UnitName, TestName, TestResult and the optional Details and Timestamp.
   */
  public static ArrayList<TestResult> parseTestDocument(Document document) {
    ArrayList<TestResult> results = new ArrayList<TestResult>();
    // Finds elements at any depth in document order, including the value children that are also
    // named TestResult.
    NodeList elements = document.getElementsByTagName("TestResult");
    for (int i = 0; i < elements.getLength(); i++) {
      Element element = (Element) elements.item(i);
      // The value child of a result is also named TestResult
      if (element.getParentNode().getNodeName().equals("TestResult")) continue;
      // A missing UnitName, TestName or TestResult becomes empty text, a missing Details stays
      // null, and the timestamp falls back to the default 0L passed to Numbers.getLong.
      results.add(new TestResult(
        XMLDocuments.getChildValue(element, "UnitName", ""),
        XMLDocuments.getChildValue(element, "TestName", ""),
        XMLDocuments.getChildValue(element, "TestResult", ""),
        XMLDocuments.getChildValue(element, "Details", null),
        Numbers.getLong(XMLDocuments.getChildValue(element, "Timestamp", null), 0L)));
    }
    // The results are in document order.
    return results;
  }
}
