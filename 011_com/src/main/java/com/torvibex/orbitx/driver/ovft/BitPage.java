/*
 * Keeps 256 flags in eight 32-bit words, one bit per index from 0 to 255, and sets them one at a
 * time while reporting whether each was already set.
 */
package com.torvibex.orbitx.driver.ovft;

/**
 * Cette classe interne à IdentifierSet représente la dernière couche de l'ensemble d'identifiants :
 * une page de 256 bits, un bit par valeur du dernier octet de l'identifiant.
 */
final class BitPage
{


  private int[] bits; //8 mots de 32 bits

  BitPage() {
    bits = new int[8];
  }

  /**
   * Marque le bit spécifié (0 à 255) et rend true s'il était déjà marqué.
   */
  final boolean testAndSet(int index) {
    // Index 77 gives word 77>>>5 = 2 and mask 1<<13.
    int mask = 1<<(index&31);
    int word = index>>>5;
    boolean set = (bits[word]&mask)!=0;
    bits[word] |= mask;
    return set;
  }

  /**
   * Efface tous les bits de la page.
   */
  final void clear() {
    for (int i=0; i<bits.length; i++) {
      bits[i] = 0;
    }
  }

}
