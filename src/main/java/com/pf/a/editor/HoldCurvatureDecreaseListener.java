package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HoldCurvatureDecreaseListener extends ClickListener
{
   final CircuitEditor owner;
   volatile boolean repeating = true;
   /** The thread of the latest press: a thread of an earlier press stops at its next step. */
   volatile Thread worker;
   
   HoldCurvatureDecreaseListener( CircuitEditor owner )
   {
      this.owner = owner;
   }
   
   /**
    * Each press starts a new repeat thread. Returning true makes this listener receive the
    * matching touchUp, which clears repeating.
    */
   @Override
   public final boolean touchDown ( InputEvent event, float x, float y, int pointer, int button )
   {
      worker = new Thread( new HoldDecreaseRunnable( this ) );
      repeating = true;
      worker.start();
      
      return true;
   }
   
   @Override
   public final void touchUp ( InputEvent event, float x, float y, int pointer, int button )
   {
      repeating = false;
   }
}
