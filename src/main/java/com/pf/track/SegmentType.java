/*
 * Five segment types, each carrying a fixed int value equal to its ordinal.
 */
package com.pf.track;

public enum SegmentType {
   ROAD1(0),
   ROAD2(1),
   PRATO(2),
   ROCCIA(3),
   GALLERIA(4);

   private int value;

   private SegmentType(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }
}
