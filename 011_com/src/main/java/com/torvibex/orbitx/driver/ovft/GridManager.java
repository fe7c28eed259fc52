/*
 * Declares a final, memberless class whose private constructor stops code outside it from creating
 * instances.
 */
package com.torvibex.orbitx.driver.ovft;

final class GridManager
{


  private GridManager() {}

}
