package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class SelectButtonListener extends ClickListener
{
   final CircuitEditor editor;
   
   SelectButtonListener( CircuitEditor editor )
   {
      this.editor = editor;
   }
   
   @Override
   public final void clicked( InputEvent event, float x, float y )
   {
      // Editing needs a selected point past point 0, which has no segment of its own.
      if ( editor.selectedIndex > 0 )
      {
         editor.screen.open();
      }
   }
}
