/*
 * Orders ClassificationClass objects ascending by class code; ClassificationClasses uses it to
 * sort its array.
 */
package com.torvibex.orbit.system.dataset.descriptor.classification;

import java.util.Comparator;

public class ClassificationClassComparator implements Comparator<ClassificationClass> {

  @Override
  public int compare(ClassificationClass cc1, ClassificationClass cc2) {
    return cc1.getClassCode().compareTo(cc2.getClassCode());
  }
}
