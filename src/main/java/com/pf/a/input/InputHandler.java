package com.pf.a.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.pf.track.RaceScreen;

/**
 * Turns key and touch events into flags that are polled elsewhere. Key and drag handlers return
 * false, so other processors still see those events.
 */
public final class InputHandler implements InputProcessor
{
   public int keyForward = 21; // left
   public int keyBack = 22; // right
   private int keyCodeLeft = 21; // left
   private int keyCodeRight = 22; // right
   private int keyCodeBrake = 19; // up
   private int keyCodeSteerLeft = 20; // down
   private int keyCodeToggleOne = 47; // S
   private int keyCodeToggleTwo = 32; // D
   private int keyCodeN = 44; // P
   private int keyCodeK = 62; // space
   private int keyCodeL = 45; // Q
   private int keyCodeM = 29; // A
   private int keyCodeSpace = 43; // O
   public boolean forwardHeld = false;
   public boolean backHeld = false;
   public boolean leftHeld = false;
   public boolean rightHeld = false;
   public boolean brakeHeld = false;
   public boolean steerLeftHeld = false;
   public boolean toggleOne = false;
   public boolean toggleTwo = false;
   public boolean keyK = false;
   public boolean keyL = false;
   public boolean keyM = false;
   public boolean keyN = false;
   public boolean touchEnabled = true;
   public boolean spacePressed;
   public static int sleepBoost;

   public float touchX = -1;
   public float touchY = -1;

   /**
    * Clears every held and toggle flag, but not spacePressed or touchEnabled.
    */
   public final void resetKeys()
   {
      forwardHeld = false;
      backHeld = false;
      leftHeld = false;
      rightHeld = false;
      brakeHeld = false;
      steerLeftHeld = false;
      toggleOne = false;
      toggleTwo = false;
      keyN = false;
      keyK = false;
      keyL = false;
      keyM = false;
   }

   /**
    * Presses are ignored while RaceScreen.inputBlocked is set. The checks run in order, so a code
    * equal to several fields sets only the first match.
    */
   @Override
   public final boolean keyDown( int keyCode )
   {
      if ( !RaceScreen.inputBlocked )
      {
         if ( keyCode == keyForward )
         {
            forwardHeld = true;
         }
         else if ( keyCode == keyBack )
         {
            backHeld = true;
         }
         else if ( keyCode == keyCodeLeft )
         {
            leftHeld = true;
         }
         else if ( keyCode == keyCodeRight )
         {
            rightHeld = true;
         }
         else if ( keyCode == keyCodeBrake )
         {
            brakeHeld = true;
         }
         else if ( keyCode == keyCodeSteerLeft )
         {
            steerLeftHeld = true;
         }
         else if ( keyCode == keyCodeToggleOne )
         {
            // Toggle keys flip on each press, and keyUp never resets them.
            toggleOne = toggleOne ? false : true;
         }
         else if ( keyCode == keyCodeToggleTwo )
         {
            toggleTwo = toggleTwo ? false : true;
         }
         else if ( keyCode == keyCodeN )
         {
            keyN = true;
         }
         else if ( keyCode == keyCodeK )
         {
            keyK = true;
         }
         else if ( keyCode == keyCodeL )
         {
            keyL = true;
         }
         else if ( keyCode == keyCodeM )
         {
            keyM = true;
         }
         else if ( keyCode == keyCodeSpace )
         {
            // This is the only place spacePressed is set, and nothing in this class clears it.
            spacePressed = true;
         }
      }
      return false;
   }

   /**
    * Releases apply even while input is blocked, so keys let go during a block don't stay held.
    * keyN is cleared only by resetKeys.
    */
   @Override
   public final boolean keyUp( int keyCode )
   {
      if ( keyCode == keyForward )
      {
         forwardHeld = false;
      }
      else if ( keyCode == keyBack )
      {
         backHeld = false;
      }
      else if ( keyCode == keyCodeLeft )
      {
         leftHeld = false;
      }
      else if ( keyCode == keyCodeRight )
      {
         rightHeld = false;
      }
      else if ( keyCode == keyCodeBrake )
      {
         brakeHeld = false;
      }
      else if ( keyCode == keyCodeSteerLeft )
      {
         steerLeftHeld = false;
      }
      else if ( keyCode == keyCodeK )
      {
         keyK = false;
      }
      else if ( keyCode == keyCodeL )
      {
         keyL = false;
      }
      else if ( keyCode == keyCodeM )
      {
         keyM = false;
      }
      return false;
   }

   @Override
   public final boolean keyTyped( char character )
   {
      return false;
   }

   /**
    * Returns false only while input is blocked.
    */
   @Override
   public final boolean touchDown( int x, int y, int point, int button )
   {
      boolean result = true;

      if ( RaceScreen.inputBlocked )
      {
         result = false;
      }
      else
      {
         // Every zone, including the y limit, is a fraction of width. At width 1000 the corner
         // button is x > 920, y < 75.
         final float width = Gdx.graphics.getWidth();

         // top-right corner button
         if ( x > 0.92f * width && y < 0.075f * width )
         {
            keyN = true;

            try
            {
               Thread.sleep( sleepBoost < 8 ? 16 : 1 );
            }
            catch ( Exception e )
            {

            }
         }
         else
         {
            // The touch toggle zone is active only when shown. At width 1000 it spans x 717.5 to
            // 807.5.
            if ( RaceScreen.showTouchToggle && x > 0.92f * width - 2.7f * width * 0.075f && x < 0.92f * width - 1.5f * width * 0.075f && y < 0.075f * width )
            {
               touchEnabled = !touchEnabled ? true : false;
               try
               {
                  Thread.sleep( sleepBoost < 8 ? 16 : 1 );
               }
               catch ( Exception e )
               {

               }
            }
            else
            {
               // At width 1000 in simple mode, x < 380 steers left and x > 620 sets keyK; the
               // middle changes nothing.
               if ( RaceScreen.profile.tiltControl )
               {
                  if ( x < 380f * width / 1000f )
                  {
                     steerLeftHeld = true;
                     keyK = false;
                  }
                  else if ( x > Gdx.graphics.getWidth() - 380f * width / 1000f )
                  {
                     keyK = true;
                     steerLeftHeld = false;
                  }
               }
               else
               {
                  // At width 1000 in full mode: x < 140 steers left, 140–280 sets keyK, 760–880 is
                  // forward, above 880 is back.
                  if ( x < 140f * width / 1000f )
                  {
                     steerLeftHeld = true;
                     keyK = false;
                  }
                  else if ( x < 280f * width / 1000f )
                  {
                     steerLeftHeld = false;
                     keyK = true;
                  }
                  else if ( x > Gdx.graphics.getWidth() - 240f * width / 1000f && x <= Gdx.graphics.getWidth() - 120f * width / 1000f )
                  {
                     forwardHeld = true;
                     backHeld = false;
                  }
                  else if ( x > Gdx.graphics.getWidth() - width* 120f / 1000f )
                  {
                     forwardHeld = false;
                     backHeld = true;
                  }
               }
               // Each handled touch sleeps 16 ms, or 1 ms once sleepBoost reaches 8.
               try
               {
                  Thread.sleep( sleepBoost < 8 ? 16 : 1 );
               }
               catch ( Exception e )
               {

               }
            }
         }
      }

      return result;
   }

   /**
    * Drags update only full controls. At width 1000: 780–880 is forward, above 900 is back, and
    * 880–900 leaves both flags unchanged.
    */
   @Override
   public final boolean touchDragged( int x, int y, int point )
   {
      if ( !RaceScreen.inputBlocked )
      {
         final float width = Gdx.graphics.getWidth();
         if ( !RaceScreen.profile.tiltControl )
         {
            if ( x < 140f * width / 1000f )
            {
               steerLeftHeld = true;
               keyK = false;
            }
            else if ( x < 280f * width / 1000f )
            {
               steerLeftHeld = false;
               keyK = true;
            }
            else if ( x > Gdx.graphics.getWidth() - 220f * width / 1000f && x <= Gdx.graphics.getWidth() - 120f * width / 1000f )
            {
               forwardHeld = true;
               backHeld = false;
            }
            else
            {
               if ( x > Gdx.graphics.getWidth() - width * 100f / 1000f )
               {
                  forwardHeld = false;
                  backHeld = true;
               }
            }
         }
         try
         {
            Thread.sleep( sleepBoost < 8 ? 16 : 1 );
         }
         catch ( Exception e )
         {

         }
      }
      return false;
   }

   /**
    * Any release clears the movement flags, even while blocked, and records its position. touchX
    * and touchY stay -1 until the first release.
    */
   @Override
   public final boolean touchUp( int x, int y, int point, int button )
   {
      forwardHeld = false;
      backHeld = false;
      brakeHeld = false;
      steerLeftHeld = false;
      keyK = false;
      touchX = x;
      touchY = y;

      try
      {
         Thread.sleep( sleepBoost < 8 ? 16 : 1 );
      }
      catch ( Exception e )
      {

      }
      return false;
   }

   @Override
   public final boolean mouseMoved( int x, int y )
   {
      return false;
   }

   @Override
   public final boolean scrolled( float amountX, float amountY )
   {
      return false;
   }
}
