package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class DialogCancelListener extends ClickListener
{
   private final Dialog dialog;
   private final ClickListener listener;

   DialogCancelListener( Dialog dialog, ClickListener listener )
   {
      this.dialog = dialog;
      this.listener = listener;

   }

   @Override
   public final void clicked( InputEvent e, float x, float y )
   {
      // Unlike DialogConfirmListener, listener must not be null here. It runs after the dialog is
      // closed.
      dialog.cancel();
      dialog.hide();
      listener.clicked( e, x, y );
   }
}
