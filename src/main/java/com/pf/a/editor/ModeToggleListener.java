/*
 * Flips the editor between add and edit mode on each click, keeping the button label, its color
 * and the two icons in step with appendMode so that exactly one icon shows after any click.
 */
package com.pf.a.editor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class ModeToggleListener extends ClickListener
{
   final CircuitEditor editor;
   private final TextButton modeButton;
   private final ImageButton editIcon;
   private final ImageButton addIcon;

   ModeToggleListener( CircuitEditor editor, TextButton modeButton, ImageButton editIcon, ImageButton addIcon )
   {
      this.editor = editor;
      this.modeButton = modeButton;
      this.editIcon = editIcon;
      this.addIcon= addIcon;
   }

   @Override
   public final void clicked( InputEvent event, float x, float y )
   {
      // The branch is chosen by the value before the click: appendMode true leads to edit mode, a
      // green button and the edit icon, and false leads to add mode, yellow and the add icon.
      if ( editor.appendMode )
      {
         editor.appendMode = false;
         modeButton.setText( "modo: edit" );
         modeButton.setColor( Color.GREEN );
         editIcon.setVisible( true );
         addIcon.setVisible( false );
      }
      else
      {
         editor.appendMode = true;
         modeButton.setText( "modo: add" );
         modeButton.setColor( Color.YELLOW );
         addIcon.setVisible( true );
         editIcon.setVisible( false );
      }
   }
}
