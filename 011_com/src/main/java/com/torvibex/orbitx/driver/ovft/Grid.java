package com.torvibex.orbitx.driver.ovft;

import com.torvibex.tool.datakey.DataKey;

/**
 * Regular grid. Cell (col, row) spans originX+col*cellWidth to one cell further in x, and the same
 * way in y.
 */
final class Grid
{


  private double originX; //l'origine de la grille
  private double originY;
  private double cellWidth; //la taille d'une cellule
  private double cellHeight;

  /**
   * Cree la grille à partir d'une DataKey.
   */
  Grid(DataKey gridKey) {
    originX = gridKey.getChild("X0").getDoubleValue(0.0);
    originY = gridKey.getChild("Y0").getDoubleValue(0.0);
    cellWidth = gridKey.getChild("Width").getDoubleValue(0.0);
    cellHeight = gridKey.getChild("Height").getDoubleValue(0.0);
  }

  /**
   * Rend true si le rectangle de cellule {col, row} intersecte les limites spécifiées.
   */
  final boolean intersects(int col, int row, double minx, double miny, double maxx, double maxy) {

    //on calcule les limites de la cellule
    double x0 = originX + col*cellWidth;
    double x1 = x0 + cellWidth;
    double y0 = originY + row*cellHeight;
    double y1 = y0 + cellHeight;

    // Taking min and max handles negative cell sizes. For example, originY 100, cellHeight -10 and
    // row 2 give y from 70 to 80.
    double cx0 = Math.min(x0, x1);
    double cx1 = Math.max(x0, x1);
    double cy0 = Math.min(y0, y1);
    double cy1 = Math.max(y0, y1);

    //on vérifie que la cellule recoupe les limites
    if (cx1>=minx && cx0<=maxx && cy1>=miny && cy0<=maxy) {
      return true;
    }
    else {
      return false;
    }

  }

}
