/*
 * Keeps the increase and decrease toggle buttons exclusive and sets the editor's drag flags.
 * Checking increase unchecks decrease and turns dragMode on with dragging off; unchecking clears
 * dragMode and leaves dragging as it is.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class IncreaseCheckListener extends ClickListener
{
   final CircuitEditor editor;
   
   IncreaseCheckListener( CircuitEditor editor )
   {
      this.editor = editor;
   }
   
   @Override
   public final void clicked( InputEvent event, float x, float y )
   {
      if ( editor.increaseButton.isChecked() )
      {
         editor.decreaseButton.setChecked( false );
         editor.dragMode = true;
         editor.dragging = false;
      }
      else
      {
         editor.dragMode = false;
      }
   }
}
