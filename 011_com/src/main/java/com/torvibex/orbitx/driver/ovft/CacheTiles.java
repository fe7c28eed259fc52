package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Least-recently-used cache of DataSetUnits, looked up by dataset name and tile file name. Each
 * entry is {String, String, DataSetUnit}, newest at the end.
 */
final class CacheTiles
{

  private ArrayList<Object[]> entries; //le tableau des entrées du cache (String nom, String nom de fichier de la tile, DataSetUnit)
  private int maxSize; //nombre max d'entrée dans le cache
  private int requests;
  private int hits;

  CacheTiles() {
    maxSize = Numbers.getInteger(Settings.get("ovft.tilecache.size"), 10);
    // One spare slot for the moment between adding an entry and trimming the list.
    this.entries = new ArrayList<Object[]>(maxSize+1);
  }

  final void clear4() {
    synchronized (entries) {
      entries.clear();
    }
  }

  /**
   * Cette méthode retourne l'index de la tile spécifiée, si cette tile n'a pas été trouvée,
   * la valeur -1 est rendue.
   */
  private int indexOfEntry(String name, String tileName) {
    int size = entries.size();
    for (int i=size-1; i>=0; i--) {
      Object[] entry = entries.get(i);
      String n = (String)entry[0];
      String t = (String)entry[1];
      if (n.equals(name) && t.equals(tileName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Cette méthode retourne l'unité du fichier spécifié et ayant le nom spécifié.
   * si cette unité est trouvée dans le cache, alors l'unité retournée provient directement du
   * cache, sinon l'unité est désérialisée "à la volée", et ajoutée au cache.
   */
  final DataSetUnit getUnit(String name, String tileFileName) throws Exception {

    //on regarde d'abord si l'unité n'est pas dans le cache
    synchronized (entries) {
      requests++;
      int index = indexOfEntry(name, tileFileName);
      if (index>=0) {
        hits++;
        Object[] entry = entries.get(index);
        DataSetUnit unit = (DataSetUnit)entry[2];
        entries.remove(index);
        entries.add(entry); //l'entrée est rajoutée à la fin de la liste
        return unit;
      }
    }

    //si l'unité n'a pas été trouvée, on lit les modèles du fichier de la tile
    Model[] models = OVFFile.readFile(tileFileName);
    if (models==null) {
      return null;
    }

    //on crée la nouvelle unité
    DataSetUnit unit = new DataSetUnit("dataset", models, null);

    //on met en cache l'unité qui vient d'être désérialisée
    synchronized (entries) {
      if (indexOfEntry(name, tileFileName)<0) { //au cas où l'unité serait déjà rajoutée en cache par un autre thread
        Object[] entry = new Object[]{name, tileFileName, unit};
        entries.add(entry);
        int excess = entries.size() - maxSize; //l'éventuel excédent du nombre d'entrées maxi
        if (excess>0) {
          // Example: with maxSize 10 and 11 entries, the single oldest entry at index 0 is
          // dropped.
          entries.subList(0, excess).clear();
        }
      }
    }

    return unit;
  }

  /**
   * Same lookup as getUnit, but it never reads the file and returns null on a miss. A hit still
   * moves to the end, and the lookup is not counted in requests or hits.
   */
  final DataSetUnit getCachedUnit(String name, String tileFileName) {
    synchronized (entries) {
      int index = indexOfEntry(name, tileFileName);
      if (index>=0) {
        Object[] entry = entries.get(index);
        DataSetUnit unit = (DataSetUnit)entry[2];
        entries.remove(index);
        entries.add(entry); //l'entrée est rajoutée à la fin de la liste
        return unit;
      }
    }
    return null;
  }

  /**
   * Cette méthode retourne toutes les tiles présentes en cache et concernant le dataset définit par
   * le paramètre.
   */
  final DataSetUnit[] getUnits(String name) {
    ArrayList<DataSetUnit> units = new ArrayList<DataSetUnit>();
    synchronized (entries) {
      int size = entries.size();
      for (int i=0; i<size; i++) {
        Object[] entry = entries.get(i);
        String n = (String)entry[0];
        DataSetUnit unit = (DataSetUnit)entry[2];
        if (n.equals(name)) {
          units.add(unit);
        }
      }
    }
    return units.toArray(new DataSetUnit[0]);
  }

}
