/*
 * Holds an index range, length, turn count and curvature for one route segment, owned by a
 * TrackBuilder.
 */
package com.pf.track;

final class RouteSegmentData {
   public int startIndex;
   public int endIndex;
   public int length;
   public int turns;
   public float curvature;
   final TrackBuilder owner;

   private RouteSegmentData(TrackBuilder builder) {
      this.owner = builder;
   }

   // Entry point used by the enclosing builder.
   RouteSegmentData(TrackBuilder builder, byte marker) {
      // The marker byte is ignored; this only delegates to the private constructor.
      this(builder);
   }
}
