package com.pf.track;

import com.badlogic.gdx.math.Vector3;

final class SegmentPosition {
   public Vector3 position;
   final TrackBuilder owner;

   /**
    * The constructors set only owner, so position stays null until assigned.
    */
   private SegmentPosition(TrackBuilder builder) {
      this.owner = builder;
   }

   // Entry point used by the enclosing builder.
   SegmentPosition(TrackBuilder builder, byte marker) {
      this(builder);
   }
}
