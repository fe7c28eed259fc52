package com.torvibex.tool.test;

import java.util.List;

/**
 * An object that can run diagnostic tests on itself and report their results.
 */
public interface Testable {
  /* Runs the tests selected by the mask ("*" for all) and adds their results, named under the prefix. */
  public void runTests(String prefix, String mask, List<TestResult> results) throws Exception;
}
