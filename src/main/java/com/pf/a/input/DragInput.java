/*
 * Stage that records, in screen pixels, where the current touch began and where it last was, while
 * still passing every touch on to its actors. A value of -1 means no touch is active; tracking
 * gates recording on touchDown and touchDragged, but touchUp always resets all four fields.
 */
package com.pf.a.input;

import com.badlogic.gdx.scenes.scene2d.Stage;

public final class DragInput extends Stage
{
   public float startX = -1f;
   public float startY = -1f;
   public float lastX = -1f;
   public float lastY = -1f;
   public boolean tracking = true;

   @Override
   public final boolean touchDragged( int x, int y, int point )
   {
      if ( tracking )
      {
         lastX = x;
         lastY = y;
      }

      return super.touchDragged( x, y, point );
   }

   @Override
   public final boolean touchDown( int x, int y, int point, int button )
   {
      if ( tracking )
      {
         startX = x;
         startY = y;

         lastX = x;
         lastY = y;
      }

      return super.touchDown( x, y, point, button );
   }

   @Override
   public final boolean touchUp( int x, int y, int point, int button )
   {
      startX = -1f;
      startY = -1f;
      lastX = -1f;
      lastY = -1f;

      return super.touchUp( x, y, point, button );
   }
}
