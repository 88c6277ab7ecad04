/*
 * Closes its dialog through cancel and hide, then forwards the same click to the wrapped listener
 * if there is one; a null listener makes the button only close the dialog.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class DialogConfirmListener extends ClickListener
{
   private final Dialog dialog;
   private final ClickListener listener;
   
   DialogConfirmListener( Dialog dialog, ClickListener listener )
   {
      this.dialog = dialog;
      this.listener = listener;
   }
   
   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      dialog.cancel();
      dialog.hide();
      
      if ( listener != null )
      {
         listener.clicked( e, x, y );
      }
   }
}
