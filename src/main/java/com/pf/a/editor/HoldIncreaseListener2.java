package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class HoldIncreaseListener2 extends ClickListener
{
   final CircuitEditor owner;
   boolean repeating = true;
   
   HoldIncreaseListener2( CircuitEditor owner )
   {
      this.owner = owner;
   }
   
   /**
    * Each press starts a new repeat thread. Returning true makes this listener receive the
    * matching touchUp, which clears repeating.
    */
   @Override
   public final boolean touchDown ( InputEvent e, float x, float y, int point, int button )
   {
      repeating = true;
      Thread t = new Thread( new HoldIncreaseRunnable( this ) );
      t.start();
      
      return true;
   }
   
   @Override
   public final void touchUp ( InputEvent e, float x, float y, int point, int button )
   {
      repeating = false;
   }
}
