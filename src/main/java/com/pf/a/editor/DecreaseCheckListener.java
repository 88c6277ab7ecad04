package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class DecreaseCheckListener extends ClickListener
{
   final CircuitEditor editor;
   
   DecreaseCheckListener( CircuitEditor editor )
   {
      this.editor = editor;
   }
   
   @Override
   public final void clicked( InputEvent event, float x, float y )
   {
      // This mirrors IncreaseCheckListener. Checking it unchecks the increase button, clears dragMode
      // and sets dragging; unchecking only clears dragging.
      if ( editor.decreaseButton.isChecked() )
      {
         editor.increaseButton.setChecked( false );
         editor.dragMode = false;
         editor.dragging = true;
      }
      else
      {
         editor.dragging = false;
      }
   }
}
