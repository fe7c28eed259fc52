package com.torvibex.app.torvibex.tool.strip_attributes;

import java.util.ArrayList;

public class StripAttribute {
  private String name;
  private boolean selected;
  private ArrayList<String> descriptions;
  
  /**
   * Create strip attribute.
   * 
   * @param name Name
   * @param selected Selected
   * @param descriptions Descriptions
   */
  public StripAttribute(String name, boolean selected, ArrayList<String> descriptions) {
    this.name = name;
    this.selected = selected;
    // The caller's list is kept, not copied, so later changes to it affect the tooltip and the
    // italic check. It must not be null.
    this.descriptions = descriptions;
  }
  
  /**
   * Get attribute name.
   * 
   * @return Attribute name
   */
  protected String getName() {
    return name;
  }
  
  /**
   * Attribute is selected?
   * 
   * @return True = attribute is selected, false = attribute is not selected
   */
  protected boolean isSelected() {
    return selected;
  }
  
  /**
   * Set selected.
   * 
   * @param selected True = attribute is selected, false = attribute is not selected
   */
  protected void setSelected(boolean selected) {
    this.selected = selected;
  }
  
  /**
   * Attribute has multiple descriptions?
   * 
   * @return True = attribute has multiple descriptions, false = attribute has one description
   */
  protected boolean multipleDescriptions() {
    // Zero or one description counts as single; only two or more return true.
    if (descriptions.size() >= 2) {
      return true;
    }

    return false;
  }
  
  /**
   * Get description as tooltip.
   * 
   * @return Description as tooltip
   */
  protected String getTooltip() {
    // For name "A" and descriptions "x", "y" the result is "<html>Attribute Name :
    // A<br>x<br>y</html>".
    String tooltip = "Attribute Name : " + name;
    
    for (int i = 0; i < descriptions.size(); i++) {
      tooltip += "<br>" + descriptions.get(i);
    }
    
    return "<html>" + tooltip + "</html>";
  }
}
