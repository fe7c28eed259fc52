/*
 * Names a content type and links it to an optional parent, forming a single-inheritance chain that
 * isInstanceOf walks upward. Types are compared by content-type string only, and the constructor
 * rejects a parent chain that already holds the new type's name.
 */
package com.torvibex.orbit.core.model.definition;

import com.torvibex.tool.Strings;

/**
 * A named attribute content-type with an optional parent type.
 */
public final class AttributeContentType 
{
  private String contentType;
  private AttributeContentType parent;

  public AttributeContentType(String contentType, AttributeContentType parent) 
  {
    if (contentType == null) {
      throw new IllegalArgumentException("AttributeContentType : Cannot accept a null content-type");
    }
    if (Strings.getLength(contentType) == 0) {
      throw new IllegalArgumentException("AttributeContentType : Cannot accept an empty content-type");
    }
    this.contentType = contentType;
    this.parent = parent;
    // A type named 'string' with parent url, whose chain is url then string, throws here, while
    // 'url' with parent string passes.
    if (hasAncestor(this)) {
      throw new IllegalArgumentException("AttributeContentType : Cannot accept a circular parent chain");
    }
  }

  public final String getContentType() { return contentType; }
  
  public final AttributeContentType getParent() { return parent; }

  public final boolean same(AttributeContentType type)
  {
    return Strings.equals(type.contentType, contentType);
  }

  public final boolean isInstanceOf(AttributeContentType type)
  {
    AttributeContentType mark = this;
    for (;;) {
      // The walk starts with this type itself, so a type is an instance of itself; image/jpeg
      // tested against string visits image/jpeg, image, base64-binary and string, and returns
      // true.
      if (type.same(mark)) return true;
      mark = mark.parent;
      if (mark == null) return false;
    }
  }

  public final boolean hasAncestor(AttributeContentType type)
  { 
    if (parent == null) return false;
    return parent.isInstanceOf(type);
  }

  @Override
  public final String toString()
  {
    return "[AttributeContentType:contentType='" + contentType + "',parent=" + parent + "]";
  }
}
