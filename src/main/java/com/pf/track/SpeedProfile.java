/*
 * Holds one segment type's speed, accel, brake and grip values and maps a column index to one of
 * them, using the builder's columnCount and laneWidth. speedAt splits the columns outside the lane
 * into four bands, and valueAt splits them into six.
 */
package com.pf.track;

public final class SpeedProfile {
   public SegmentType type;
   public float speedStart;
   public float speedEnd;
   public float speedMid;
   public float accelStart;
   public float accelEnd;
   public float accelMid;
   public float brakeStart;
   public float brakeEnd;
   public float brakeMid;
   public float gripStart;
   public float gripEnd;

   // Picks the value for a column; the first and last columns are scaled by the builder's angle.
   public final float speedAt(int index, TrackBuilder builder) {
      // Example: columnCount 20 and laneWidth 4 give step 4, so columns 1-3 use brakeStart, 4-7
      // brakeMid, 8-11 brakeEnd, 12-15 gripStart and 16-18 gripEnd.
      int step = (builder.columnCount - builder.laneWidth) / 4;
      return index == 0?this.brakeStart * 60.0F / (Math.abs(builder.angle) + 1.0F):(index < step?this.brakeStart:(index < step * 2?this.brakeMid:(index < step * 2 + builder.laneWidth?this.brakeEnd:(index < step * 3 + builder.laneWidth?this.gripStart:(index == builder.columnCount - 1?this.gripEnd * 60.0F / (Math.abs(builder.angle) + 1.0F):this.gripEnd)))));
   }

   // Linearly interpolates between the profile values over consecutive column ranges.
   public final float valueAt(int index, TrackBuilder builder) {
      // Example: columnCount 20 and laneWidth 2 give step 3. Column 7 falls in the third band and
      // gives (speedMid*2 + speedEnd)/3, while column 0 gives speedMid.
      int step = (builder.columnCount - builder.laneWidth) / 6;
      float value;
      if(index < step) {
         value = this.speedMid;
         value = (this.speedStart * index + value * (step - index)) / step;
      } else if(index < step * 2) {
         value = this.speedStart;
         value = (value * (step - (index - step)) + this.speedMid * (index - step)) / step;
      } else if(index < step * 3) {
         value = this.speedMid;
         value = (value * (step - (index - step * 2)) + this.speedEnd * (index - step * 2)) / step;
      } else if(index < step * 3 + builder.laneWidth) {
         value = this.speedEnd;
         // This band blends speedEnd into accelStart over laneWidth columns rather than over step
         // columns.
         value = value * (builder.laneWidth - (index - step * 3)) + (index - step * 3) * this.accelStart;
         value /= builder.laneWidth;
      } else if(index < step * 4 + builder.laneWidth) {
         value = this.accelStart;
         value = (value * (step - (index - step * 3 - builder.laneWidth)) + this.accelMid * (index - step * 3 - builder.laneWidth)) / step;
      } else if(index < step * 5 + builder.laneWidth) {
         value = this.accelMid;
         value = (value * (step - (index - step * 4 - builder.laneWidth)) + this.accelEnd * (index - step * 4 - builder.laneWidth)) / step;
      } else if(index < step * 6 + builder.laneWidth) {
         value = this.accelEnd;
         value = (value * (step - (index - step * 5 - builder.laneWidth)) + this.accelMid * (index - step * 5 - builder.laneWidth)) / step;
      } else {
         // Columns at or beyond step*6 + laneWidth stay at accelMid.
         value = this.accelMid;
      }

      return value;
   }
}
