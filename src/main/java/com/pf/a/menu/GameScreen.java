/*
 * Shows a generated track model turning slowly on a black background, with Home and Genera buttons
 * drawn over it. create must run before render: it builds the DragInput stage, camera, batch and
 * buttons and asks TrackGenerator for a first track. Each render polls the generator for a newer
 * result, advances the rotation from wall-clock time, draws the model, then acts and draws the
 * stage.
 */
package com.pf.a.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pf.track.RaceScreen;
import com.pf.particle.batch.TrackData;
import com.pf.particle.batch.TrackGenerator;
import com.pf.a.input.DragInput;
import com.pf.render.GlStateCache;

import java.util.Date;

public final class GameScreen
{
   public DragInput inputProcessor;

   ModelBatch modelBatch;
   PerspectiveCamera camera;
   TrackData building;
   public RaceScreen game;

   private long lastTime;

   TrackGenerator generator = new TrackGenerator();

   private float rotation = 0f;
   
   /**
    * render tolerates a null building and swaps in any later result from takeResult.
    */
   public final void create()
   {
      inputProcessor = new DragInput();

      final Skin skin = new Skin( Gdx.files.internal( "data/uiskin.json" ) );
      final float width = Gdx.graphics.getWidth();
      final float height = Gdx.graphics.getHeight();
      modelBatch = new ModelBatch();
      camera = new PerspectiveCamera( 60, width, height );
      
      final BitmapFont font = skin.getFont( "default-font" );
      // Font scale grows with screen width: width 1000 gives 1, 1900 gives 2 and 550 gives 0.5.
      final float factor = 1f + ( width - 1000f )/ 900f;
      font.getData().setScale( factor );
      
      TextButton home = new TextButton( "Home", skin );
      home.setPosition( 0f, height - 150f );
      home.setSize( 250f, 150f );
      home.addListener( new BackListener( this ) );
      inputProcessor.addActor( home );
      
      TextButton generate = new TextButton( "Genera", skin );
      generate.setPosition( 250f, height - 150f );
      generate.setSize( 250f, 150f );
      generate.addListener( new MenuReturnListener( this ) );
      inputProcessor.addActor( generate );
      
      building = generator.generate( "EEEECEECEEDEECEECEEE", "FK", 2, false );
   }
   
   public final void render()
   {
      final TrackData gen = generator.takeResult();
      if ( gen != null ) building = gen;
      
      final long dTime = new Date().getTime() - lastTime;
      // Gaps over one second count as zero, which also covers the first frame, when lastTime is
      // still 0.
      final long delta = dTime > 1000 ? 0 : dTime;
      lastTime = new Date().getTime();
      // Rotation grows by half a degree per second of elapsed time about the y axis.
      rotation += delta / 2000f;
      
      // Once past 200 it drops by 360, so 200.5 becomes -159.5 and the angle stays within one
      // turn.
      if ( rotation > 200f )
      {
         rotation -= 360f;
      }
      if ( building != null )
      {
         // idt resets the transform first, so the rotation is absolute instead of adding to last
         // frame's.
         building.model.worldTransform.idt().rotate( 0f, 1f, 0f, rotation );
      }
      
      GlStateCache.enableCap( GL20.GL_DEPTH_TEST );
      GlStateCache.enableCap( GL20.GL_CULL_FACE );
      GlStateCache.setCullFace( GL20.GL_BACK );
      GlStateCache.setDepthFunc( GL20.GL_LESS );
      GlStateCache.disableCap( GL20.GL_DITHER );

      GlStateCache.setClearColor( 0f, 0f, 0f, 0f );
      // The coverage buffer bit is added only when the framebuffer reports coverage sampling.
      Gdx.gl.glClear( ( Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0 ) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
      
      final Vector3 pos = camera.position;
      // The camera backs off and rises with the track level: level 2 puts it at (-150, 85, 10),
      // and no track at (-100, 65, 10).
      final float x = -100 - ( building == null ? 0 : 25 * building.level );
      final float y = 65 + ( building == null ? 0 : 10 * building.level );
      final float z = 10f;
      pos.set( x, y, z );
      camera.lookAt( 0f, 0f, 0f );
      camera.up.set( 0f, 1f, 0f );
      
      camera.far = 1600;
      camera.fieldOfView = 60;
      camera.update();
      
      modelBatch.begin( camera );
      
      if ( building != null )
      {
         modelBatch.render( building.model );
      }

      modelBatch.end();

      // The stage is drawn after the model batch ends, so the buttons sit on top of the track.
      inputProcessor.act( Gdx.graphics.getDeltaTime() );
      inputProcessor.draw();
   }
}
