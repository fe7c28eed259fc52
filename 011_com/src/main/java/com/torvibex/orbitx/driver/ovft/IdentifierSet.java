package com.torvibex.orbitx.driver.ovft;

/**
 * Cette classe représente un ensemble d'identifiants.
 * Elle fonctionne par plusieurs couches (un octet de l'identifiant par couche) pour ne pas prendre
 * trop de mémoire.
 */
final class IdentifierSet
{


  private IdentifierSetNode root; //la premiere couche

  IdentifierSet() {
    root = new IdentifierSetNode();
  }

  /**
   * Cette méthode teste et marque l'identifiant spécifié dans le set, et rend le résultat
   * de la page de bits concernée.
   */
  final boolean testAndSet(int identifier) {

    //on recupere le premier octet (octet de poid le plus fort)
    {int rootIndex = identifier>>>24;
    IdentifierSetNode node1 = (IdentifierSetNode)root.get(rootIndex);
    //si la racine associé à cet octet n'existe pas
    if (node1==null) {
      node1 = new IdentifierSetNode();
      root.set(rootIndex, node1);
    }

    //on recupere le second octet
    {int node1Index = (identifier>>16)&0xff;
    IdentifierSetNode node2 = (IdentifierSetNode)node1.get(node1Index);
    //si ce noeud n'existe pas, on le créé
    if (node2==null) {
      node2 = new IdentifierSetNode();
      node1.set(node1Index, node2);
    }

    //on recupere le troisieme octet
    {int node2Index = (identifier>>8)&0xff;
    BitPage page = (BitPage)node2.get(node2Index);
    //si le bitpage n'existe pas, on le créé
    if (page==null) {
      page = new BitPage();
      node2.set(node2Index, page);
    }

    //on recupere le dernier octet
    int dataIndex = identifier&0xff;
    return page.testAndSet(dataIndex);
  }}}}

  /**
   * Cette méthode vide toutes les données du set.
   */
  final void clear() {
    root.clear();
  }

}
