/*
 * Six terrain kinds as plain constants, with no fields or methods.
 */
package com.pf.track;

public enum TerrainType {
   prato,
   roccia,
   neve,
   deserto,
   arido,
   porfido;
}
