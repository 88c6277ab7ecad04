/*
 * Turns key and touch events into public flags that other code polls. Presses are dropped while
 * RaceScreen.inputBlocked is set, while key releases and touchUp always apply. Touch areas are
 * measured as fractions of the screen width, and RaceScreen.profile.tiltControl picks between a
 * simple brake and throttle layout and a full layout that also steers. Every handler but touchDown
 * returns false, so those events are reported as not handled.
 */
package com.pf.a.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.pf.track.RaceScreen;

public final class InputHandler implements InputProcessor
{
   /**
    * Bindings are compared with == against one key code each; only the two steering bindings are
    * public and can be rebound from outside, the private ones keep these values.
    */
   public int keySteerLeft = Input.Keys.DPAD_LEFT;
   public int keySteerRight = Input.Keys.DPAD_RIGHT;
   private int keyCodeLeft = Input.Keys.DPAD_LEFT;
   private int keyCodeRight = Input.Keys.DPAD_RIGHT;
   private int keyCodeUp = Input.Keys.DPAD_UP;
   private int keyCodeBrake = Input.Keys.DPAD_DOWN;
   private int keyCodeToggleOne = Input.Keys.S;
   private int keyCodeToggleTwo = Input.Keys.D;
   private int keyCodePause = Input.Keys.P;
   private int keyCodeThrottle = Input.Keys.SPACE;
   private int keyCodeQ = Input.Keys.Q;
   private int keyCodeA = Input.Keys.A;
   private int keyCodeNitro = Input.Keys.O;
   public boolean steerLeftHeld = false;
   public boolean steerRightHeld = false;
   public boolean leftHeld = false;
   public boolean rightHeld = false;
   public boolean upHeld = false;
   public boolean brakeHeld = false;
   public boolean toggleOne = false;
   public boolean toggleTwo = false;
   public boolean throttleHeld = false;
   public boolean qHeld = false;
   public boolean aHeld = false;
   public boolean pausePressed = false;
   public boolean touchEnabled = true;
   public boolean nitroPressed;
   /**
    * Starts at 0, so every sleep in this class lasts 16 ms until it is set to 8 or more, after
    * which they last 1 ms.
    */
   public static int sdkVersion;

   /**
    * Hold the position of the last touchUp; they start at -1 and nothing in this class resets
    * them.
    */
   public float touchX = -1;
   public float touchY = -1;

   /**
    * Clears every held and toggle flag, but not nitroPressed or touchEnabled.
    */
   public final void resetKeys()
   {
      steerLeftHeld = false;
      steerRightHeld = false;
      leftHeld = false;
      rightHeld = false;
      upHeld = false;
      brakeHeld = false;
      toggleOne = false;
      toggleTwo = false;
      pausePressed = false;
      throttleHeld = false;
      qHeld = false;
      aHeld = false;
   }

   @Override
   public final boolean keyDown( int keyCode )
   {
      if ( !RaceScreen.inputBlocked )
      {
         // The first matching branch wins. With the defaults, keySteerLeft and keyCodeLeft are
         // both DPAD_LEFT, so that key sets steerLeftHeld and never reaches leftHeld; the same
         // holds on the right.
         if ( keyCode == keySteerLeft )
         {
            steerLeftHeld = true;
         }
         else if ( keyCode == keySteerRight )
         {
            steerRightHeld = true;
         }
         else if ( keyCode == keyCodeLeft )
         {
            leftHeld = true;
         }
         else if ( keyCode == keyCodeRight )
         {
            rightHeld = true;
         }
         else if ( keyCode == keyCodeUp )
         {
            upHeld = true;
         }
         else if ( keyCode == keyCodeBrake )
         {
            brakeHeld = true;
         }
         else if ( keyCode == keyCodeToggleOne )
         {
            // Each press flips the toggle; keyUp has no branch for it, so only another press or
            // resetKeys turns it off.
            toggleOne = toggleOne ? false : true;
         }
         else if ( keyCode == keyCodeToggleTwo )
         {
            toggleTwo = toggleTwo ? false : true;
         }
         else if ( keyCode == keyCodePause )
         {
            pausePressed = true;
         }
         else if ( keyCode == keyCodeThrottle )
         {
            throttleHeld = true;
         }
         else if ( keyCode == keyCodeQ )
         {
            qHeld = true;
         }
         else if ( keyCode == keyCodeA )
         {
            aHeld = true;
         }
         else if ( keyCode == keyCodeNitro )
         {
            // This is the only place nitroPressed is set, and nothing in this class clears it.
            nitroPressed = true;
         }
      }
      // Returns false even for a matched key, so the event is reported as unhandled.
      return false;
   }

   /**
    * Releases apply even while input is blocked, so keys let go during a block don't stay held.
    * pausePressed is cleared only by resetKeys.
    */
   @Override
   public final boolean keyUp( int keyCode )
   {
      if ( keyCode == keySteerLeft )
      {
         steerLeftHeld = false;
      }
      else if ( keyCode == keySteerRight )
      {
         steerRightHeld = false;
      }
      else if ( keyCode == keyCodeLeft )
      {
         leftHeld = false;
      }
      else if ( keyCode == keyCodeRight )
      {
         rightHeld = false;
      }
      else if ( keyCode == keyCodeUp )
      {
         upHeld = false;
      }
      else if ( keyCode == keyCodeBrake )
      {
         brakeHeld = false;
      }
      else if ( keyCode == keyCodeThrottle )
      {
         throttleHeld = false;
      }
      else if ( keyCode == keyCodeQ )
      {
         qHeld = false;
      }
      else if ( keyCode == keyCodeA )
      {
         aHeld = false;
      }
      return false;
   }

   @Override
   public final boolean keyTyped( char character )
   {
      return false;
   }

   @Override
   public final boolean touchDown( int x, int y, int point, int button )
   {
      // False only while input is blocked; any other touch is reported handled, even one that
      // lands in no zone.
      boolean result = true;

      if ( RaceScreen.inputBlocked )
      {
         result = false;
      }
      else
      {
         final float width = Gdx.graphics.getWidth();

         // top-right corner button
         if ( x > 0.92f * width && y < 0.075f * width )
         {
            pausePressed = true;

            try
            {
               // The sleep runs on the thread that calls this handler, holding it for 16 ms or 1
               // ms per touch.
               Thread.sleep( sdkVersion < 8 ? 16 : 1 );
            }
            catch ( Exception e )
            {

            }
         }
         else
         {
            // At width 1000 the touch toggle spans x from 717.5 to 807.5 with y below 75, and is
            // tested only when RaceScreen.showTouchToggle is set.
            if ( RaceScreen.showTouchToggle && x > 0.92f * width - 2.7f * width * 0.075f && x < 0.92f * width - 1.5f * width * 0.075f && y < 0.075f * width )
            {
               // This class never reads touchEnabled, so flipping it leaves the zones below
               // working here; only the flag others see changes.
               touchEnabled = !touchEnabled ? true : false;
               try
               {
                  Thread.sleep( sdkVersion < 8 ? 16 : 1 );
               }
               catch ( Exception e )
               {

               }
            }
            else
            {
               // At width 1000 in simple mode, x < 380 brakes and x > 620 accelerates; the
               // middle changes nothing.
               if ( RaceScreen.profile.tiltControl )
               {
                  // Each pedal zone sets one flag and clears the other, so a single touch never
                  // leaves brake and throttle both set.
                  if ( x < 380f * width / 1000f )
                  {
                     brakeHeld = true;
                     throttleHeld = false;
                  }
                  else if ( x > Gdx.graphics.getWidth() - 380f * width / 1000f )
                  {
                     throttleHeld = true;
                     brakeHeld = false;
                  }
               }
               else
               {
                  // At width 1000 in full mode: x < 140 brakes, 140–280 accelerates, 760–880 steers left,
                  // above 880 steers right.
                  if ( x < 140f * width / 1000f )
                  {
                     brakeHeld = true;
                     throttleHeld = false;
                  }
                  else if ( x < 280f * width / 1000f )
                  {
                     brakeHeld = false;
                     throttleHeld = true;
                  }
                  else if ( x > Gdx.graphics.getWidth() - 240f * width / 1000f && x <= Gdx.graphics.getWidth() - 120f * width / 1000f )
                  {
                     steerLeftHeld = true;
                     steerRightHeld = false;
                  }
                  else if ( x > Gdx.graphics.getWidth() - width* 120f / 1000f )
                  {
                     steerLeftHeld = false;
                     steerRightHeld = true;
                  }
               }
               // Each handled touch sleeps 16 ms, or 1 ms once sdkVersion reaches 8.
               try
               {
                  Thread.sleep( sdkVersion < 8 ? 16 : 1 );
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
    * Drags update only full controls. At width 1000: 780–880 steers left, above 900 steers right, and
    * 880–900 leaves both flags unchanged.
    */
   @Override
   public final boolean touchDragged( int x, int y, int point )
   {
      // While tilt control is on, a drag changes no flag and only sleeps. The left steering zone
      // here starts at 780 against 760 in touchDown, so at width 1000 a drag between 760 and 780
      // leaves both steering flags as they were.
      if ( !RaceScreen.inputBlocked )
      {
         final float width = Gdx.graphics.getWidth();
         if ( !RaceScreen.profile.tiltControl )
         {
            if ( x < 140f * width / 1000f )
            {
               brakeHeld = true;
               throttleHeld = false;
            }
            else if ( x < 280f * width / 1000f )
            {
               brakeHeld = false;
               throttleHeld = true;
            }
            else if ( x > Gdx.graphics.getWidth() - 220f * width / 1000f && x <= Gdx.graphics.getWidth() - 120f * width / 1000f )
            {
               steerLeftHeld = true;
               steerRightHeld = false;
            }
            else
            {
               if ( x > Gdx.graphics.getWidth() - width * 100f / 1000f )
               {
                  steerLeftHeld = false;
                  steerRightHeld = true;
               }
            }
         }
         try
         {
            Thread.sleep( sdkVersion < 8 ? 16 : 1 );
         }
         catch ( Exception e )
         {

         }
      }
      return false;
   }

   @Override
   public final boolean touchUp( int x, int y, int point, int button )
   {
      // Runs even while input is blocked and clears the steering, brake and throttle flags a touch
      // can set, plus upHeld; pausePressed, the toggles and the key-only flags are kept.
      steerLeftHeld = false;
      steerRightHeld = false;
      upHeld = false;
      brakeHeld = false;
      throttleHeld = false;
      // The release point is stored whether or not input is blocked, so -1 here means no release
      // has happened yet.
      touchX = x;
      touchY = y;

      try
      {
         Thread.sleep( sdkVersion < 8 ? 16 : 1 );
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
