/*
 * Dialog whose preferred height is fixed at 200 times scale, whatever its content: scale 1.5 gives
 * 300.
 */
package com.pf.a.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

final class SizedDialog extends Dialog
{
   private final float scale;
   
   SizedDialog( String title, Skin skin, float scale )
   {
      super( title, skin );
      this.scale = scale;
   }
   
   @Override
   public final float getPrefHeight()
   {
      return 100 * 2f * scale;
   }
}
