package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.ovf.OVFHeader2;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Least-recently-used cache of models, looked up by name, header file name and model id. Each
 * entry is {String, OVFHeader2, Model}, newest at the end.
 */
final class CacheModels
{


  private ArrayList<Object[]> entries; //le tableau des entrées du cache (String nom, OVFHeader2, Model)
  private int maxSize; //nombre max d'entrée dans le cache
  private int requests;
  private int hits;

  CacheModels() {
    maxSize = Numbers.getInteger(Settings.get("ovft.modelcache.size"), 10);
    // One spare slot for the moment between adding an entry and trimming the list.
    this.entries = new ArrayList<Object[]>(maxSize+1);
  }

  final void clear3() {
    synchronized (entries) {
      entries.clear();
    }
  }

  /**
   * Cette méthode retourne l'index du modèle spécifié, si ce modèle n'a pas été trouvé,
   * la valeur -1 est rendue.
   */
  private int indexOfEntry(String name, OVFHeader2 header, long id) {
    int size = entries.size();
    for (int i=size-1; i>=0; i--) {
      Object[] entry = entries.get(i);
      String n = (String)entry[0];
      OVFHeader2 h = (OVFHeader2)entry[1];
      Model m = (Model)entry[2];
      // Headers are compared by file name, not by identity, so a header read again for the same
      // file still gets a hit.
      if (n.equals(name) && h.getFileName().equals(header.getFileName()) && m.getId()==id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Cette méthode retourne le model du fichier spécifié et ayant l'identifiant spécifié.
   * si ce model est trouvé dans le cache, alors le model retourné provient directement du
   * cache, sinon le model est désérialisé "à la volée", et ajouté au cache.
   */
  final Model getModel(String name, OVFHeader2 header, long id) throws Exception {

    //on regarde d'abord si le model n'est pas dans le cache
    synchronized (entries) {
      requests++;
      int index = indexOfEntry(name, header, id);
      if (index>=0) {
        hits++;
        Object[] entry = entries.get(index);
        Model model = (Model)entry[2];
        entries.remove(index);
        entries.add(entry); //l'entrée est rajoutée à la fin de la liste
        return model;
      }
    }

    //si le model n'a pas été trouvé, on va le lire le model !
    Model model = OVFFile.readModel(header, id);
    if (model==null) {
      return null;
    }

    //on met en cache le modèle qui vient d'être désérialisé
    synchronized (entries) {
      if (indexOfEntry(name, header, id)<0) { //au cas où le modèle serait déjà rajouté en cache par un autre thread
        Object[] entry = new Object[]{name, header, model};
        entries.add(entry);
        int excess = entries.size() - maxSize; //l'éventuel excédent du nombre d'entrées maxi
        if (excess>0) {
          // Example: with maxSize 10 and 11 entries, excess is 1 and index 0, the least recently
          // used entry, is removed.
          entries.subList(0, excess).clear();
        }
      }
    }

    return model;
  }

  /**
   * Cette méthode retourne tous les modèles présents en cache pour le nom spécifié et ayant
   * l'identifiant spécifié.
   */
  final Model[] findModels(String name, long id) {
    ArrayList<Model> models = new ArrayList<Model>();
    synchronized (entries) {
      int size = entries.size();
      for (int i=0; i<size; i++) {
        Object[] entry = entries.get(i);
        String n = (String)entry[0];
        Model model = (Model)entry[2];
        if (n.equals(name) && model.getId()==id) {
          models.add(model);
        }
      }
    }
    return models.toArray(new Model[0]);
  }

}
