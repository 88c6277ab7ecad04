package com.pf.a.editor;

import com.badlogic.gdx.Gdx;

final class HoldIncreaseRunnable implements Runnable
{
   final HoldCurvatureIncreaseListener owner;
   
   HoldIncreaseRunnable( HoldCurvatureIncreaseListener listener )
   {
      this.owner = listener;
   }
   
   @Override
   public final void run()
   {
      // repeats the move while the button is held, stops when the point can't move further
      while( owner.repeating && owner.worker == Thread.currentThread() )
      {
         // This moves the selected point by +1 every 150 ms, on the thread that draws it, and
         // rereads selectedIndex on each pass.
         Gdx.app.postRunnable( new Runnable()
         {
            @Override
            public void run()
            {
               final boolean moved = owner.owner.spline.adjustSlope( owner.owner.selectedIndex, 1f );
               // A blocked move ends the loop even while the button is still held.
               if ( !moved ) owner.repeating = false;
            }
         } );
         try
         {
            Thread.sleep( 150 );
         }
         catch( Exception e ) {}
      }
   }
}
