/*
 * Holds one script's lines and a single content string that joins them without separators, after
 * every '#' comment has been turned into spaces, so each content index maps to exactly one
 * character of one line. getLineIndex and getColumnIndex turn a content index back into a line and
 * a column by subtracting line lengths.
 */
package com.torvibex.script.source;

public final class SourceFile {

  private String fileName;

  private String[] lines;

  private String content;

  public SourceFile(String fileName, String[] lines) {
    this.fileName = fileName;
    this.lines = lines;
    StringBuilder buffer = new StringBuilder();
    for (int index = 0; index < this.lines.length; index++) {
      buffer.append(blankComment(this.lines[index]));
    }
    this.content = buffer.toString();
  }

  public final String getFileName() {
    return fileName;
  }

  /**
   * Overwrites with spaces instead of cutting, so line lengths and all offsets stay the same; "a #
   * b" becomes "a" followed by four spaces.
   */
  private static String blankComment(String str) {
    int hash = str.indexOf("#");
    if (hash < 0) {
      return str;
    }
    StringBuilder buffer = new StringBuilder(str);
    for (int index = hash; index < str.length(); index++) {
      buffer.setCharAt(index, ' ');
    }
    return buffer.toString();
  }

  public final int getContentSize() {
    return content.length();
  }

  public final String getContent() {
    return content;
  }

  public final int getLineIndex(int index) {
    int offset = index;
    for (int line = 0; line < lines.length; line++) {
      String str = lines[line];
      if (offset < str.length()) {
        return line;
      }
      offset -= str.length();
    }
    return 0;
  }

  /**
   * Uses the same walk as getLineIndex but returns the remaining offset; index 3 in the example
   * above gives column 1.
   */
  public final int getColumnIndex(int index) {
    int offset = index;
    for (int line = 0; line < lines.length; line++) {
      String str = lines[line];
      if (offset < str.length()) {
        return offset;
      }
      offset -= str.length();
    }
    return 0;
  }
  
  public final int getCharacterCount() {
    int counter = 0;
    for (String line : lines) {
      counter += line.length();
    }
    return counter;
  }

  public final int getLineCount() {
    return lines.length;
  }

  public final String getLine(int line) {
    return lines[line];
  }

}
