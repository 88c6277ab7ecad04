/*
 * Default tables with two entries per side: index pairs, 2-by-8 weight arrays, per-entry factors
 * and a count of 30.
 */
package com.pf.track;

public final class SimulationConfig {
   public int[] leftIndices;
   public int[] rightIndices;
   public float[][] leftWeights;
   public float[][] rightWeights;
   public float[] leftFactors;
   public float[] rightFactors;
   public int count;

   public SimulationConfig() {
      this.leftIndices = new int[]{0, 3};
      this.rightIndices = new int[]{1, 0};
      // New float arrays are zero-filled, so every weight stays zero until a caller sets it.
      this.leftWeights = new float[2][8];
      this.rightWeights = new float[2][8];
      this.leftFactors =  new float[]{0.9994F, 0.9994F};
      this.rightFactors =   new float[]{0.998F, 0.998F};
      this.count = 30;
   }
}
