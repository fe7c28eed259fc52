package com.torvibex.orbitx.driver.ovft;

/**
 * Cette classe interne à IdentifierSet représente une couche de 256 entrées de l'ensemble d'identifiants.
 */
final class IdentifierSetNode
{


  /**
   * Each slot holds null, another IdentifierSetNode or a BitPage, and the 256 slots cover one byte
   * of the identifier.
   */
  private Object[] children;

  IdentifierSetNode() {
    children = new Object[256];
  }

  final Object get(int index) {
    return children[index];
  }

  final void set(int index, Object data) {
    children[index] = data;
  }

  /**
   * Vide récursivement les noeuds et les bitpages de cette couche.
   */
  final void clear() {
    // Child nodes and pages are cleared but left in their slots, so the tree keeps its allocated
    // structure.
    for (int i=0; i<children.length; i++) {
      Object child = children[i];
      //si le noeud est un autre noeud
      if (child instanceof IdentifierSetNode) {
        IdentifierSetNode node = (IdentifierSetNode)child;
        node.clear();
      }
      //si ce noeud est un bitpage
      if (child instanceof BitPage) {
        BitPage page = (BitPage)child;
        page.clear();
      }
    }
  }

}
