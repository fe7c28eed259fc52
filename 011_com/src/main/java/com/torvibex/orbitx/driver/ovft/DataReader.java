package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads a tiled dataset described by a property file. Tile files come from a data directory, index
 * files from an index directory, and loaded tiles go through a shared TileCache.
 */
final class DataReader
{


  private File dir;
  private String fileName;

  private File dataDir; //le répertoire des données
  private String dataFilePrefix; //le préfixe du fichier de données

  private File indexDir; //le répertoire des index
  private String indexFilePrefix; //le préfixe du fichier d'index

  private Grid grid; //la grille
  private double[] dataBounds; //l'emprise du dataset

  private TileFile[] tiles; //la liste des tiles du dataset
  private IndexReader[] indexes; //les index reader
  private TileCache cache; //le cache des dataset units
  private ModelDefinition[] definitions; //cache des définition de model

  /**
   * Cree un DataReader sur le fichier de propriété spécifié.
   */
  DataReader(File dir, String fileName, String directory) throws Exception {

    this.dir = dir;
    this.fileName = fileName;

    this.cache = new TileCache(directory);

    DataKeyStore store = DataKeyStore.getReadInstance(new File(dir, fileName).getPath());
    DataKey keys[] = store.readFromFile(new File(dir, fileName).getPath(), new File(dir, fileName).getPath());
    // The keys read from the file are attached under a synthetic "_ROOT_" parent so each section
    // can be found by name with getChild.
    DataKey pk = new DataKey("_ROOT_", "");
    pk.addChildren(keys);

    DataKey k0 = pk.getChild("GridDefinition");
    grid = new Grid(k0);

    DataKey k1 = pk.getChild("DataBounds");
    dataBounds = new double[] {
        k1.getChild("MinX").getDoubleValue(0),
        k1.getChild("MinY").getDoubleValue(0),
        k1.getChild("MaxX").getDoubleValue(0),
        k1.getChild("MaxY").getDoubleValue(0)
    };

    // Drops the last five characters, for example "roads.ovft" becomes "roads". A name shorter
    // than five characters throws.
    String shortName = fileName.substring(0, fileName.length()-".ovft".length()); //nom du fichier sans l'extention

    String dataDirName = pk.getChild("DataDirectory").getValue();
    // An empty DataDirectory value means the data files are next to the property file. Any other
    // value is resolved relative to that directory.
    dataDir = (dataDirName.length()==0) ? this.dir : new File(this.dir, dataDirName);
    dataFilePrefix = pk.getChildValue("DataFilePrefix", shortName);

    String indexDirName = pk.getChild("IndexDirectory").getValue();
    indexDir = (indexDirName.length()==0) ? this.dir : new File(this.dir, indexDirName);
    indexFilePrefix = pk.getChildValue("IndexFilePrefix", shortName);

    //définition des tiles
    tiles = TileFile.listTiles(dataDir, dataFilePrefix, ".ovf");

    //définition des indexes
    indexes = IndexReader.findIndexes(indexDir, indexFilePrefix, ".index");

    //vidage du cache
    cache.clear();
  }

  /**
   * Rend les emprises du dataset : {xmin, ymin, xmax, ymax}.
   */
  final double[] getDataBounds() {
    // Returns the internal array, so changes made by a caller affect every later call.
    return dataBounds;
  }

  /**
   * Rend les définitions des models contenus dans la première tile rencontrée.
   */
  final ModelDefinition[] getDefinitions() throws Exception {

    //si aucun tile n'a été trouvé
    if (tiles.length==0) {
      return new ModelDefinition[0];
    }

    //si la définition a déjà été calculée
    if (this.definitions!=null) {
      return definitions;
    }

    //sinon
    TileFile tile = this.tiles[0];
    Model[] models = OVFFile.readFile(tile.getTileFile().getPath());
    definitions = new ModelDefinition[models.length];
    for (int i=0; i<models.length; i++) {
      definitions[i] = models[i].getDefinition();
    }

    return definitions;
  }

  /**
   * Rend la définition du model spécifié.
   */
  final ModelDefinition getDefinition2(long modelId) throws Exception {
    ModelDefinition[] all = getDefinitions();
    for (int i=0; i<all.length; i++) {
      if (Numbers.equalsLong(all[i].getId(), modelId)) {
        return all[i];
      }
    }
    return null;
  }

  /**
   * Cette méthode retourne une instance de ModelIterator pour le modèle dont l'identifiant est spécifié
   * en paramètre. Tous les objets contenus dans le dataset seront exposés à l'itérateur.
   */
  final ModelIterator getModelIterator(String treePath, long modelId) throws Exception {
    ModelIterator it = new OVFTModelIterator(treePath, getDefinition2(modelId), tiles, cache);
    return it;
  }

  /**
   * Cette méthode retourne un itérateur sur les objets des tiles du dataset
   * qui recoupent les limites géométriques spécifiées.
   */
  final ModelIterator getModelIteratorInBounds(String name, long modelId, double minx, double miny, double maxx, double maxy) throws Exception {

    //on filtre la liste des tiles avec les limites spécifiées
    TileFile[] filteredTiles = TileFile.filterTiles(grid, tiles, minx, miny, maxx, maxy);

    //on retourn l'itérateur sur les data !
    ModelIterator it = new OVFTModelIterator(name, getDefinition2(modelId), filteredTiles, cache);

    return it;
  }

  /**
   * Cette méthode retourne le TileFile correspond à l'index spécifié.
   */
  private TileFile findTile(TileIndex ti) {
    for (int i=0; i<tiles.length; i++) {
      if (tiles[i].getIndex().matches(ti)) {
        return tiles[i];
      }
    }
    Message.printError("DataReader", "No tile "+ti+" found");
    return null;
  }

  /**
   * Cette méthode retourne l'index selon l'identifiant du model et le nom de l'attribut.
   */
  private IndexReader findAttributeIndex(long modelID, String attributeSetName, String attributeName) throws Exception {
    for (int i=0; i<indexes.length; i++) {
      if (indexes[i].matchesAttribute(modelID, attributeSetName, attributeName)) {
        return indexes[i];
      }
    }
    Message.printError("DataReader", "No attribute index found for '"+attributeName+"' of '"+attributeSetName+"' of model "+modelID);
    return null;
  }

  /**
   * Cette méthode retourne l'index de l'obbject-id correspondant à l'identifiant de modèle.
   */
  private IndexReader findObjectIdIndex(long modelId) throws Exception {
    for (int i=0; i<indexes.length; i++) {
      if (indexes[i].matchesModel(modelId)) {
        return indexes[i];
      }
    }
    Message.printError("DataReader", "No object-id index found for model "+modelId);
    return null;
  }

  /**
   * Enlève les éléments de la liste 'l' si ils ne se trouve pas dans le tableau 't'.
   */
  private static void retainTiles(TileIndex[] t, ArrayList l) {
    for (int i=l.size()-1; i>=0; i--) {
      TileIndex ti = (TileIndex)l.get(i);
      boolean exists = false;
      for (int j=0; j<t.length; j++) {
        if (t[j].matches(ti)) {
          exists = true;
          break;
        }
      }
      if (exists==false) {
        l.remove(i);
      }
    }
  }

  /**
   * Rend le nombre d'objets stockés.
   */
  final int getObjectCount(long modelId) throws Exception {
    IndexReader ii = findObjectIdIndex(modelId);
    if (ii==null) {
      return 0;
    }
    return ii.getLineCount();
  }

  /**
   * Returns null, not an empty array, when a restriction has no allowed values, has no attribute
   * index, or finds no tile. It also returns null when there are no restrictions, because the tile
   * list stays empty.
   */
  final ObjectHolder[] findObjects(String treePath, AttributeRestriction restriction) throws Exception {

    //on va lister les tiles concernées par la recherche d'objets
    //on va retraiter l'ensemble des restrictions et on applique un "et" entre les résultats
    ArrayList tiles = new ArrayList();
    // The tile list is the intersection of all restrictions. For example, {A,B,C} from the first
    // restriction and {B,C,D} from the second leave {B,C}.
    for (int i=0; i<restriction.getRestrictionCount(); i++) {
      String setName = restriction.getAttributeSetName(i);
      String attributeName = restriction.getAttributeName(i);
      Object[] keys = restriction.getAllowedValues(i);
      Message.print("DataReader", "Finding tiles for '"+attributeName+"' of set '"+setName+"'");
      if (keys==null || keys.length==0) {
        //aucune valeur autorisée : pas de recherche par index
        return null;
      }
      IndexReader reader = findAttributeIndex((short)restriction.getModelId(), setName, attributeName);
      if (reader==null) {
        return null;
      }
      //on retourn les tiles correspondant à toutes les clés spécifiées
      TileIndex[] temporaryTiles = reader.findTilesForKeys(keys);
      Message.print("DataReader", "Found "+temporaryTiles.length+" tiles for the "+keys.length+" values");
      if (temporaryTiles.length==0) {
        //pas de tiles : aucun objet ne pourra matcher !
        return null;
      }
      if (i==0) {
        //première tile à traiter, pas besoin de retraiter
        for (int j=0; j<temporaryTiles.length; j++) {
          tiles.add(temporaryTiles[j]);}
      }
      else {
        //tiles déjà des tiles précédentes, il faut enlever les tiles présentes dans cette liste mais pas dans la précédente
        retainTiles(temporaryTiles, tiles);
        if (tiles.size()==0) {
          return null;
        }
      }
    }

    //si aucune tile n'a été trouvée
    if (tiles.size()==0) {
      return null;
    }
    Message.print("DataReader", "Checking "+tiles.size()+" possible tiles for objects");

    //on lit les objects correspondant exactement à la restriction
    com.torvibex.tool.identifier.IdentifierSet identifiers = new com.torvibex.tool.identifier.IdentifierSet();
    ArrayList objects = new ArrayList();
    for (int i=0; i<tiles.size(); i++) {
      TileFile file = findTile((TileIndex)tiles.get(i));
      if (file==null) {
        continue;
      }
      // Tiles are loaded through the shared cache, so repeated searches reuse the units already
      // loaded.
      Model[] models = cache.getDataSetUnit(file).getModels();
      Model m = null;
      for (int j=0; j<models.length; j++) {
        if (models[j].getId()==restriction.getModelId()) {
          m = models[j];
          break;
        }
      }
      if (m==null) continue;
      SpatialInformationObject[] sio = restriction.getModelObjects(null, m);
      for (SpatialInformationObject it : sio) {
        //si l'objet n'a pas déjà été retenu (cas rare mais possible)
        if (identifiers.contains((int)it.getObjectId())==false) {
          objects.add(new ObjectHolder(treePath, m.getId(), it));
          identifiers.add((int)it.getObjectId());
        }
      }
    }
    Message.print("DataReader", "Found "+objects.size()+" objects");

    //on rend le tableau des objets
    return (ObjectHolder[])objects.toArray(new ObjectHolder[0]);
  }

  /**
   * Rend l'objet du modèle spécifié ayant l'identifiant spécifié, ou null s'il n'est pas trouvé.
   */
  final SpatialInformationObject findObject(long modelId, long objectId) throws Exception {
    //on regarde dabord si l'objet n'est pas déjà dans le cache
    SpatialInformationObject io2 = cache.findObject(modelId, objectId);
    if (io2!=null) {
      return io2;
    }
    //retourne l'index des objectId pour le modèle
    IndexReader ii = findObjectIdIndex(modelId);
    if (ii==null) {
      return null;
    }
    //retourne les tiles correspondant à l'objectId
    TileIndex[] tiles = ii.findTiles(""+objectId);
    if (tiles==null) {
      return null;
    }
    Message.print("DataReader", "Checking "+tiles.length+" possible tiles for objects");
    ArrayList objects = new ArrayList();
    // Returns the first object found. The remaining candidate tiles are not read.
    for (int i=0; i<tiles.length; i++) {
      TileIndex tile = tiles[i];
      TileFile file = findTile(tile);
      if (file==null) {
        continue;
      }
      Message.print("DataReader", "Reading tile "+tile);
      Model[] models = cache.getDataSetUnit(file).getModels();
      Model m = null;
      for (int j=0; j<models.length; j++) {
        if (Numbers.equalsLong(models[j].getId(), modelId)) {
          m = models[j];
          break;
        }
      }
      if (m!=null) {
        SpatialInformationObject o = m.findObject(objectId);
        if (o!=null) {
          return o;
        }
      }
    }
    Message.print("DataReader", "Object not found");
    return null;
  }

}
