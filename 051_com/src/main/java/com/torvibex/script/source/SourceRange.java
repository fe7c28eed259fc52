/*
 * Marks a span of a SourceFile's content by start index and length, tying parsed text and
 * instructions to source positions. The constructor checks that the start lies inside the content
 * and that the span ends within it. substring builds new checked ranges, while moveStart, moveEnd
 * and trim change this range in place. Line and column output adds 1 to the zero-based indexes
 * from SourceFile.
 */
package com.torvibex.script.source;

public final class SourceRange {

  private SourceFile sourceFile;

  private int contentIndex;

  private int contentLength;

  public SourceRange(SourceFile sourceFile, int contentIndex, int contentLength) {
    // The start must be a real character index, so an empty file cannot hold any range, not even
    // one of length 0.
    if (contentIndex < 0 || contentIndex >= sourceFile.getContentSize()) {
      throw new IllegalArgumentException("SourceRange : Invalid content index " + contentIndex + 
          " for file size " + sourceFile.getContentSize());
    }
    if (contentLength < 0 || contentIndex + contentLength > sourceFile.getContentSize()) {
      throw new IllegalArgumentException("SourceRange : Invalid content index " + contentIndex + 
          " and length " + contentLength + " for file size " + sourceFile.getContentSize());
    }
    this.sourceFile = sourceFile;
    this.contentIndex = contentIndex;
    this.contentLength = contentLength;
  }

  public SourceRange(SourceFile sourceFile) {
    this(sourceFile, 0, sourceFile.getContentSize());
  }

  /**
   * Indexes are relative to this range: for a range at 10 with length 8, substring(2, 5) covers
   * content 12 to 14 with length 3. The result goes through the constructor, so substring(length)
   * on a range that reaches the content end throws.
   */
  public final SourceRange substring(int beginIndex, int endIndex) {
    if (beginIndex < 0) {
      throw new IllegalArgumentException("SourceRange : Invalid substring beginIndex " + beginIndex);
    }
    if (endIndex < beginIndex) {
      throw new IllegalArgumentException("SourceRange : Invalid substring range " + beginIndex + " to " + endIndex);
    }
    if (endIndex > contentLength) {
      throw new IllegalArgumentException("SourceRange : Invalid substring extent " + endIndex + " for " + contentLength);
    }
    return new SourceRange(sourceFile, contentIndex + beginIndex, endIndex - beginIndex);
  }

  public final SourceRange substring(int beginIndex) {
    return this.substring(beginIndex, contentLength);
  }

  public final SourceFile getSourceFile() {
    return sourceFile;
  }

  public final int getContentIndex() {
    return contentIndex;
  }

  /**
   * An empty range returns its start rather than start minus 1, so line lookups stay on the
   * start's line.
   */
  public final int getLastContentIndex() {
    if (contentLength <= 0) {
      return contentIndex;
    } else {
      return contentIndex + contentLength - 1;
    }
  }

  public final int getContentExtentIndex() {
    return contentIndex + contentLength;
  }

  public final int getContentLength() {
    return contentLength;
  }

  public final int getLineNumber() {
    return 1 + sourceFile.getLineIndex(contentIndex);
  }

  public final String asString() {
    return sourceFile.getContent().substring(contentIndex, contentIndex + contentLength);
  }

  /**
   * A range at line index 0, column 4, of length 3 prints "from 1:5 to 1:7".
   */
  public final String getDescription() {
    return "from " + (1 + sourceFile.getLineIndex(contentIndex)) + ":" + (1 + sourceFile.getColumnIndex(contentIndex))
        + " to " + (1 + sourceFile.getLineIndex(contentIndex + contentLength - 1)) + ":"
        + (1 + sourceFile.getColumnIndex(contentIndex + contentLength - 1));
  }

  /**
   * Moves the start and shrinks the length by the same amount, keeping the end fixed; start 10
   * with length 8 after moveStart(3) becomes start 13 with length 5.
   */
  public final void moveStart(int offset) {
    int start = contentIndex + offset;
    if (start < 0 || start >= sourceFile.getContentSize()) {
      throw new RuntimeException("SourceRange : Cannot move start to " + start);
    }
    this.contentIndex = start;
    this.contentLength -= offset;
  }

  /**
   * Changes only the length; the end may reach the content size but not go beyond it.
   */
  public final void moveEnd(int offset) {
    int end = contentLength + offset;
    if (end < 0 || end > sourceFile.getContentSize() - contentIndex) {
      throw new RuntimeException("SourceRange : Cannot move end to " + end);
    }
    this.contentLength = end;
  }

  private static boolean isWhitespace(char c) {
    return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
  }

  /**
   * Trims spaces, tabs, CR and LF from both ends in place and returns this range; an
   * all-whitespace range ends up with length 0, starting at its old end.
   */
  public final SourceRange trim() {
    while (contentLength > 0) {
      char c = sourceFile.getContent().charAt(contentIndex);
      if (!isWhitespace(c)) {
        break;
      }
      contentIndex++;
      contentLength--;
    }
    while (contentLength > 0) {
      char c = sourceFile.getContent().charAt(contentIndex + contentLength - 1);
      if (!isWhitespace(c)) {
        break;
      }
      contentLength--;
    }
    return this;
  }

}
