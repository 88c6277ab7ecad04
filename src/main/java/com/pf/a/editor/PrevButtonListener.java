/*
 * Steps the editor's selection back one point, wrapping to the last point, then enables or
 * disables the delete button for the new selection.
 */
package com.pf.a.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class PrevButtonListener extends ClickListener
{
   final CircuitEditor editor;
   
   PrevButtonListener( CircuitEditor editor )
   {
      this.editor = editor;
   }
   
   @Override
   public final void clicked( InputEvent event, float x, float y )
   {
      // Nothing changes unless there are at least three points.
      if ( editor.spline.pointCount() > 2 )
      {
         if ( editor.selectedIndex <= 0 ) editor.selectedIndex = editor.spline.pointCount() - 1;
         else --editor.selectedIndex;

         // Index 0 is never kept: with 5 points, index 1 steps to 0 and then wraps to 4, while
         // index 2 steps to 1, which disables delete.
         if ( editor.selectedIndex <= 0 )
         {
            editor.selectedIndex = editor.spline.pointCount() - 1;
         }

         if ( editor.selectedIndex == 1 || editor.spline.pointCount() < 2 )
         {
            editor.deleteButton.setDisabled( true );
         }
         else
         {
            editor.deleteButton.setDisabled( false );
         }
      }
   }
}
