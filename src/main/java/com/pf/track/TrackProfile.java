/*
 * Holds a closed track as a chain of segments, each a run of radius-length steps whose heading
 * sweeps linearly, with per-step heights and a 20x20 grid of integer values. Editing calls change
 * the parallel per-point lists, and insertPoint and removePoint then rebuild the traced curve and
 * the side clearances in recomputeBounds. draw traces the steps on screen for editing and returns
 * the segment under the cursor. reset followed by repeated nextFrame calls walks the track one
 * frame at a time, turning heading change, heights and clearances into CarConfig samples. Circuits
 * are saved, loaded and copied by Java serialization, and migrate normalises each loaded one.
 */
package com.pf.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.pf.race.data.CarConfig;
import com.pf.particle.batch.GeometryUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * distances, heights, pointIds, lengths, offsets, baseHeights and points are parallel lists:
 * insertPoint and removePoint change all seven at one index, and the constructor seeds each with
 * one entry, so index 0 is a zero-length anchor segment at the origin.
 */
public final class TrackProfile implements Serializable {
	
	/**
	 * Base heading in degrees for each segment; angleAt adds the swept part to it.
	 */
	private List<Float> distances = new ArrayList<Float>();
	/**
	 * Per segment, heights keyed by step position within the segment (1 up to its length);
	 * setLength moves the entry at the current length key, so that key must exist.
	 */
	public List<Map<Integer, Float>> heights = new ArrayList<Map<Integer,Float>>();
	/**
	 * Length each segment was inserted with; adjustSlope never shortens a segment below it.
	 */
	private List<Integer> pointIds = new ArrayList<Integer>();
	/**
	 * Steps per segment. Segment i covers global steps startOf(i)+1 to startOf(i)+lengths(i), with
	 * step 0 in segment 0; lengths 0,10,10 put step 10 in segment 1 and step 11 in segment 2.
	 */
	private List<Integer> lengths = new ArrayList<Integer>();
	/**
	 * Heading sweep per segment, kept within -55..55 by adjustSlope; the heading falls by
	 * 2*offset/length degrees per step, so offset 10 over 20 steps turns 20 degrees at 1 degree
	 * per step.
	 */
	private List<Float> offsets = new ArrayList<Float>();
	/**
	 * Sets where in the segment the heading equals the base heading: at (baseHeight+50)% of the
	 * length, so 0 puts it at the midpoint.
	 */
	private List<Float> baseHeights = new ArrayList<Float>();
	private List<Vector2> points = new ArrayList<Vector2>();
	/**
	 * One clearance per consecutive pair of curve points, so one fewer than curve; rebuilt by
	 * recomputeBounds and read by draw and nextFrame.
	 */
	private List<Float> upperBounds = new ArrayList<Float>();
	private List<Float> lowerBounds = new ArrayList<Float>();
	/**
	 * Frames per step in nextFrame, where frame/spacing is the current step index.
	 */
	public int spacing = 18;
	
	/**
	 * 20x20 values indexed grid.get(column).get(row), each kept in -256..255 by addToGrid.
	 */
	private List<List<Integer>> grid = new ArrayList<List<Integer>>();
	
	/**
	 * Set by draw, first to its x,y and then to the end of segment selection-1, where the selected
	 * segment begins.
	 */
	public float posX, posY;
	
	/**
	 * Only tested for null; when set, the start step in draw and buildCurve comes from the static
	 * RaceScreen.track.
	 */
	public transient com.pf.track.RaceScreen track;
	/**
	 * Transient, so after deserialization these read 0 (field initializers do not run) until draw
	 * sets them; copy carries zoom across for that reason.
	 */
	public transient float zoom = 1f;
	public transient float scaleX = 1f;
	public transient float scaleY = 1f;
	/**
	 * Written by draw (zoomed) and by sampleValue (unzoomed); whichever ran last leaves its value.
	 */
	public transient float cellWidth = 1f, cellHeight = 1f;
	
	/**
	 * Cumulative step positions traced from the origin by buildCurve, unscaled; null after
	 * deserialization until reset or an edit rebuilds it.
	 */
	public transient List<Vector2> curve = new ArrayList<Vector2>();
	
	private static Texture backgroundTexture;
	
	/**
	 * Frame counter for nextFrame; reset sets -1 so the next call seeds the running state.
	 */
	public int frame;
	/**
	 * Length of one step; adjustSlope also stops once a segment end is within radius/4 of its
	 * point.
	 */
	public float radius;
	private float prevDir = 0f;
	/**
	 * Carried between nextFrame calls and repeated on frames between steps; prevSkew and prevFlip
	 * start at 80, the clearance recomputeBounds starts from.
	 */
	private float prevAngular = 0, prevSkew = 80, prevFlip = 80;
	/**
	 * Last step nextFrame sampled; sampleValue starts from the curve point at this index.
	 */
	private int prevIndex = 0;
	/** The last sample nextFrame made: race state, not part of the circuit that is saved and copied. */
	private transient CarConfig prevSample = new CarConfig();
	
	/**
	 * Leaves curve and both bound lists empty; recomputeBounds first runs on insertPoint or
	 * removePoint.
	 */
	public TrackProfile() {
		distances.add(0f);
		Map<Integer, Float> map = new HashMap<Integer, Float>();
		map.put(0, 0f);
		heights.add(map);
		
		pointIds.add(0);
		lengths.add(0);
		offsets.add(0f);
		baseHeights.add(0f);
		points.add(new Vector2(0, 0));
		
		resetGrid();
	}
	
	// Writes one vertex (position, packed colour, texture coordinates); raised cells tint green, lowered ones red
	private static int putVertex(float[] v, float x, float y, float shade, int uu, int vv, int i) {
		// shade is a grid value over 256, so within -1 to just under 1, and only one of green or
		// red is nonzero.
		float value = shade > 0 ? shade : 0;
		float value2 = shade < 0 ? -1*shade : 0;
		// libGDX packs colours as ABGR, so the value shifted by 8 lands in green and the low byte
		// in red; shade 0.5 gives green 127.
		float packed = NumberUtils.intToFloatColor((int) (255f * value) << 8 | (int) (value2 * 255f) | 0x7f000000 | 0x7f0000);
		v[i++] = x;
		v[i++] = y;
		v[i++] = packed;
		v[i++] = uu;
		v[i++] = vv;
		// Returns the next free index, so four calls fill one 20-float quad.
		return i;
	}
	
	// Bilinear sample of the height grid ahead of the current point, smoothed per distance
	public float sampleValue(float distance) {
		float result;
		if(cachedKey == distance) {
			result = cachedValue;
		} else {
			// Starts from the curve point at the last sampled step (or at index points.size()-1 if
			// curve is shorter), y flipped, then moves distance units along prevAngular-90
			// degrees.
			Vector2 pos = (curve.size() > prevIndex ? curve.get(prevIndex) : curve.get(points.size()-1)).cpy().scl(1f, -1f);
			pos.add(new Vector2(MathUtils.cosDeg(prevAngular-90), MathUtils.sinDeg(prevAngular-90)).scl(distance));
			
			int rows = grid.size()-1;
			int cols = grid.get(0).size()-1;
			// Integer division: with 19 cell columns cellWidth is 72, while cellHeight is 1140/19
			// = 60.
			cellWidth = 1375/cols;
			cellHeight = 1140f/rows;
			
			// Converts to fractional grid coordinates, (0,0) mapping to (1.3, 1.1); negatives
			// clamp to 0 and indices past the last cell clamp to cols-1 or rows-1.
			pos.scl(1.5f/cellWidth, 1.5f/cellHeight).add(1.3f, 1.1f);
			if(pos.x < 0) pos.set(0, pos.y);
			if(pos.y < 0) pos.set(pos.x, 0);
			
			int col0 = cols > (int) pos.x ? (int) pos.x : cols-1;
			int col1 = cols > (int) pos.x+1 ? (int) pos.x+1 : cols-1;
			int row0 = rows > (int) pos.y ? (int) pos.y : rows-1;
			int row1 = rows > (int) pos.y+1 ? (int) pos.y+1 : rows-1;
			
			float h00 = grid.get(col0).get(row0).intValue();
			float h01 = grid.get(col0).get(row1).intValue();
			float h10 = grid.get(col1).get(row0).intValue();
			float h11 = grid.get(col1).get(row1).intValue();
			
			float fx = pos.x - (int) pos.x;
			float fy = pos.y - (int) pos.y;
			// fx 0.25, fy 0, h00 0 and h10 100 give 25.
			float value = ((1-fx)*h00 + h10*fx)*(1-fy) + (h11*fx + (1-fx)*h01)*fy;
			
			// The first value seen for a distance seeds the cache, so the first result equals the
			// raw sample.
			if(!cache.containsKey(distance)) cache.put(distance, value);
			
			float previous = cache.get(distance).floatValue();
			// Later calls average with the stored value, but distance 0 moves only 1/401.7 of the
			// way toward the new sample per call.
			if(distance != 0) {
				result = (previous+value)/2;
			} else {
				result = (previous*400.7f+value)/401.7f;
			}
			cache.put(distance, result);
			cachedValue = result;
		}
		return result;
	}
	
	public int pointCount() {
		return pointIds.size();
	}
	
	public int draw(SpriteBatch batch, float x, float y, int selection, Texture circleTexture, float cx, float cy, ItemKind mode, boolean handlesOnly) {
		return draw(batch, x, y, selection, circleTexture, -1, 0, cx, cy, mode, handlesOnly);
	}
	
	/**
	 * Traces the track step by step from (x,y) and returns the segment whose handle lies nearest
	 * the cursor (cx,cy), or -1 if none is close. With startFrame > 0 only startFrame steps from
	 * the current start are drawn, rotated so the first points straight up; otherwise all steps
	 * but the last segment, which the closing loop draws.
	 */
	public int draw(SpriteBatch batch, float x, float y, int selection, Texture circleTexture, int startFrame, float oldAngle, float cx, float cy, ItemKind mode,
			boolean handlesOnly) {
		posY = y;
		posX = x;
		
		// The usable screen (three quarters of the width, the full height, less 50 pixels each) is
		// divided by 1375 and 1150; the trace uses scaleX and scaleY, the grid overlay zoom.
		scaleX = ((Gdx.graphics.getWidth()*3/4)-50)/1375f;
		scaleY = (Gdx.graphics.getHeight()-50)/1150f;
		zoom = scaleX < scaleY ? scaleX : scaleY;
		
		// Height grid overlay
		if(!handlesOnly && (mode == ItemKind.quote || mode == ItemKind.tipoTerreno)) {
			if(backgroundTexture == null) {
				Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
				
				pixmap.setColor(Color.WHITE);
				
				pixmap.fill();
				
				pixmap.setColor(Color.BLACK);
				
				pixmap.drawRectangle(0, 0, 64, 64);
				
				backgroundTexture = new Texture(pixmap);
			}
			
			// m and n count cells, one fewer than grid lines; each quad takes its four corner
			// values, so colour interpolates across it.
			int m = grid.size()-1, n = grid.get(0).size()-1;
			
			// Cells start 25 pixels in from the top-left corner, rows going down the screen.
			float baseY = Gdx.graphics.getHeight()-25;
		    cellWidth = (1375/n)*zoom;
		    cellHeight = (1140f/m)*zoom;
		    
		    for(int a=0;a<n;a++) {
		    	for(int b=0;b<m;b++) {
		    		float[] v = new float[20];
		    		int i = 0;
		    		
		    		i = putVertex(v, 25 + a*cellWidth, baseY-b*cellHeight, grid.get(a).get(b) / 256f, 0, 1, i);
		    		i = putVertex(v, 25 + a*cellWidth, baseY-(b+1)*cellHeight, grid.get(a).get(b+1) / 256f, 0, 0, i);
		    		i = putVertex(v, 25 + (a+1)*cellWidth, baseY-(b+1)*cellHeight, grid.get(a+1).get(b+1) / 256f, 1, 0, i);
		    		i = putVertex(v, 25 + (a+1)*cellWidth, baseY-b*cellHeight, grid.get(a+1).get(b) / 256f, 1, 1, i);
		    			
		    		batch.draw(backgroundTexture, v, 0, 20);
		    	}
		    }
		}
		
		Vector2 pivot = new Vector2(cx, cy);
		ShapeRenderer shapes = new ShapeRenderer();
		
		if(!handlesOnly) batch.draw(circleTexture, x, y);
		
		int start;
		// The start step lags the race frame by defaultSegments-1 segment lengths; a negative
		// result wraps by one lap.
		if(track != null)
			start = (frame-(TrackBuilder.defaultSegments-1)*RaceScreen.track.segmentLength)/spacing;
		else
			start = 0;
		
		if(start < 0) start += totalLength();
		
		int end;
		// With fewer than three points end is the total length, so no closing segment is drawn
		// separately.
		if(startFrame > 0)
			end = startFrame+start;
		else
			end = startOf(pointCount() > 2 ? pointCount()-1 : pointCount());
		
		// Makes angleAt(start)+oldAngle equal 90, so the first drawn step points straight up.
		if(startFrame > 0) oldAngle = -angleAt(start)+90;
		
		int drawn = 0;
		int hit = -1;
		float nearest = 1000;
		float px = x, py = y;
		
		for(int p = startFrame <= 0 ? 0 : start;p<end;p++) {
			drawn++;
			
			// Wraps once, needed only when startFrame pushes end past totalLength.
			int q = p >= totalLength() ? p-totalLength() : p;
			
			Vector2 step = pointAt(q, oldAngle).scl(radius);
			
			px += step.x*scaleX;
			py += step.y*scaleY;
			
			float size = 16;
			float offset;
			
			// A step shares its predecessor's segment unless it is step 0 or starts a new segment.
			if(q != 0 && segmentOf(q-1) == segmentOf(q)) {
				if(!handlesOnly) {
					if(segmentOf(q) == selection) {
						batch.setColor(Color.GREEN);
					} else {
						batch.setColor(Color.WHITE);
					}
				}
				offset = 0;
			} else {
				// first point of a segment is drawn as a larger handle
				if(!handlesOnly) batch.setColor(Color.RED);
				size = 20;
				offset = 2;
			}
			
			// offset shifts the larger 20-unit handle by 2 so it stays centred where a 16-unit dot
			// would be.
			float dist = pivot.cpy().add(offset-px, offset-py).len();
			
			// Only handles within 18 units count and the nearest wins.
			if(dist < 18 && dist < nearest) {
				hit = segmentOf(q);
				nearest = dist;
			}
			
			if(!handlesOnly) {
				batch.draw(circleTexture, px-offset, py-offset, size, size);
			}
			
			// Rewritten for every step of segment selection-1, so its last step remains.
			if(segmentOf(q) == selection-1) {
				this.posY = py;
				this.posX = px;
			}
			
			// Bounds are indexed by drawn, already incremented, so the first step reads index 1;
			// upperBounds always has the same size, so its get is in range. Each line ends offset
			// by half the texture size.
			if(handlesOnly && lowerBounds.size() > drawn) {
				Vector2 bound = pointAt(q, 90+oldAngle).scl(lowerBounds.get(drawn));
				shapes.begin(ShapeRenderer.ShapeType.Line);
				shapes.setColor(0, 1, 0, 1);
				shapes.line(px-offset, py-offset, bound.x+px-offset+circleTexture.getWidth()/2, bound.y+py-offset+circleTexture.getHeight()/2);
				shapes.end();
				
				bound = pointAt(q, oldAngle-90).scl(upperBounds.get(drawn));
				shapes.begin(ShapeRenderer.ShapeType.Line);
				shapes.setColor(0, 0, 1, 1);
				shapes.line(px-offset, py-offset, bound.x+px-offset+circleTexture.getWidth()/2, bound.y+py-offset+circleTexture.getHeight()/2);
				shapes.end();
			}
		}
		
		// Closing segment, blended back towards the start point
		if(pointCount() > 2 && startFrame <= 0) {
			// These steps run on from end without wrapping, since end+m equals totalLength.
			int m = getLength(pointCount()-1);
			
			for(int p=end;p<end+m;p++) {
				drawn++;
				
				Vector2 v1 = pointAt(p, oldAngle).scl(radius);
				
				px += v1.x*scaleX;
				py += v1.y*scaleY;
				
				if(!handlesOnly) {
					if(segmentOf(p) == selection)
						batch.setColor(Color.GREEN);
					else
						batch.setColor(Color.WHITE);
				}
				
				// The hit test uses the unblended traced point, a tighter 6-unit radius and no
				// handle offset.
				float dist = pivot.cpy().sub(px, py).len();
				
				if(dist < 6 && dist < nearest) {
					hit = segmentOf(p);
					nearest = dist;
				}
				
				int k = p-end;
				// Pulls the trace toward the start (x,y) so the loop closes on screen: with m 4
				// and k 2 the dot is midway, and at k 0 exactly on the trace.
				float lx = ((m-k)*px + k*x)/m;
				float ly = ((m-k)*py + k*y)/m;
				
				if(!handlesOnly) batch.draw(circleTexture, lx, ly);
				
				if(handlesOnly && lowerBounds.size() > drawn) {
					Vector2 bound = pointAt(p, 90+oldAngle).scl(lowerBounds.get(drawn));
					shapes.begin(ShapeRenderer.ShapeType.Line);
					shapes.setColor(0, 1, 0, 1);
					shapes.line(lx, ly, lx + bound.x + circleTexture.getWidth()/2, bound.y + ly + circleTexture.getHeight()/2);
					shapes.end();
					
					bound = pointAt(p, oldAngle-90).scl(upperBounds.get(drawn));
					shapes.begin(ShapeRenderer.ShapeType.Line);
					shapes.setColor(0, 0, 1, 1);
					shapes.line(lx, ly, lx + bound.x + circleTexture.getWidth()/2, bound.y + ly + circleTexture.getHeight()/2);
					shapes.end();
				}
			}
		}
		
		if(!handlesOnly)
			batch.setColor(Color.WHITE);
		
		shapes.dispose();
		return hit;
		
	}
	
	public Vector2 getPoint(int i) {
		// Vector2.cpy leaves the stored point unscaled.
		return points.get(i).cpy().scl(zoom);
	}
	
	/**
	 * Adds a segment of length steps at index i with base heading f, its only height entry (0) at
	 * key length; both pointIds and lengths take length. Indices from i on shift up.
	 */
	public void insertPoint(int i, float f, int length, Vector2 point) {
		distances.add(i, f);
		Map<Integer, Float> map = new HashMap<Integer, Float>();
		map.put(length, 0f);
		heights.add(i, map);
		
		pointIds.add(i, length);
		lengths.add(i, length);
		offsets.add(i, 0f);
		baseHeights.add(i, 0f);
		points.add(i, point);
		
		recomputeBounds();
	}
	
	public void removePoint(int i) {
		pointIds.remove(i);
		lengths.remove(i);
		offsets.remove(i);
		baseHeights.remove(i);
		heights.remove(i);
		distances.remove(i);
		points.remove(i);
		
		recomputeBounds();
	}
	
	public void addToGrid(int x, int y, int v) {
		// A change that would leave -256..255 is dropped, not clamped: 250 plus 10 leaves 250.
		if(grid.get(x).get(y) + v < -256 || grid.get(x).get(y) + v > 255) return;
		
		grid.get(x).set(y, grid.get(x).get(y) + v);
		
	}
	
	public void draw(SpriteBatch batch, float x, float y, int selection, Texture circleTexture, ItemKind mode) {
		// The cursor is at (0,0) and the hit result is discarded.
		draw(batch, x, y, selection, circleTexture, -1, 0, 0, 0, mode, false);
	}
	
	/**
	 * Moves the height at the old end key to the new length, so the segment still ends on it.
	 */
	private void setLength(int i, int length) {
		float f = heights.get(i).get(lengths.get(i));
		heights.get(i).remove(lengths.get(i));
		heights.get(i).put(length, f);
		lengths.set(i, length);
	}
	
	/**
	 * Changes offsets[i], returning false if the result leaves -55..55, then alters the segment
	 * length one step at a time until offsetPoint comes within radius/4 of points[i]. Lengthening,
	 * used when the change pushes the offset further from zero, is limited to five steps;
	 * shortening stops at the inserted length. A step that moves the end farther away is undone.
	 * Returns true even if the tolerance is not reached.
	 */
	public boolean adjustSlope(int i, float offset) {
		if(offsets.get(i) + offset > 55 || offsets.get(i) + offset < -55) return false;
		
		offsets.set(i, offsets.get(i) + offset);
		
		boolean lengthen = false;
		int steps = 0;
		
		if((offset > 0 && offsets.get(i) > 0 || offset < 0 && offsets.get(i) < 0)) {
			lengthen = true;
		}
		
		Vector2 v1 = points.get(i).cpy();
		Vector2 v2 = offsetPoint(i);
		
		v2.add(v1.cpy().scl(-1));
		
		// change the segment length until its end lands close to the next point
		while(v2.len() > radius/4) {
			if(lengthen) {
				steps++;
				
				if(steps > 5) break;
				setLength(i, lengths.get(i)+1);
			} else {
				if(lengths.get(i).equals(pointIds.get(i))) break;
				setLength(i, lengths.get(i)-1);
			}
			
			Vector2 next = offsetPoint(i);
			
			next.add(v1.cpy().scl(-1));
			
			// the last step moved away from the point: undo it
			if(next.len() > v2.len()) {
				setLength(i, (lengthen ? -1 : 1) + lengths.get(i));
				break;
			}
			
			v2 = next;
		}
		
		return true;
	}
	
	/**
	 * Global step where segment p begins; startOf(0) is 0.
	 */
	private int startOf(int p) {
		int start = 0;
		
		for(int i=0;i<p;i++) {
			start += lengths.get(i);
		}
		
		return start;
	}
	
	public int totalLength() {
		return startOf(lengths.size());
	}
	
	/**
	 * Where segment id ends when traced from the previous point (the last point for id 0):
	 * lengths(id) steps from global step startOf(id), each adding a radius-length vector at its
	 * heading.
	 */
	private Vector2 offsetPoint(int id) {
		Vector2 pv = points.get(id > 0 ? id-1 : points.size()-1).cpy();
		
		int j = startOf(id);
		
		for(int i=j;i<j+lengths.get(id);i++) {
			Vector2 v2 = pointAt(i, 0);
			v2 = v2.scl(radius);
			pv.add(v2);
		}
		
		return pv;
	}
	
	public int getLength(int i) {
		return lengths.get(i);
	}
	
	/**
	 * Heading in degrees at global step f: base plus offset*2*(c - position)/length, with c at
	 * (baseHeight+50)% of the length. Base 0, offset 10, length 20: c is 10, so position 0 gives
	 * +10, 10 gives 0, 20 gives -10. Zero length divides by 1.
	 */
	private float angleAt(int f) {
		int i = segmentOf(f);
		
		int position = f-startOf(i);
		
		int size = lengths.get(i);
		float divisor = size <= 0 ? 1 : size;
		
		return ((baseHeights.get(i)+50)*size/100f - position) * offsets.get(i) * 2 / divisor + distances.get(i);
	}
	
	private Vector2 pointAt(int f, float angleOffset) {
		float angle = angleAt(f) + angleOffset;
		return new Vector2(MathUtils.cosDeg(angle), MathUtils.sinDeg(angle));
	}
	
	/**
	 * Height at global step f, linear between the keys around its position. Below the segment's
	 * first key it starts from the previous segment's last height, wrapping to the last segment
	 * when i-1 is 0 or less. Keys {4:10, 10:20} at position 7 give 10 + (10/6)*3 = 15.
	 */
	private float sampleHeight(int f) {
		int i = 0;
		
		i = segmentOf(f);
		
		int position = f - startOf(i);
		
		int minIndex = Integer.MAX_VALUE;
		
		for(Integer k : heights.get(i).keySet()) {
			if (k < minIndex && k >= position) {
				minIndex = k;
			}
			
		}	
		
		float r, last;
		int keySmallerNeighbor = 0;
		
		keySmallerNeighbor = maxKeyBelow(i, minIndex);
		
		r = heights.get(i).get(minIndex);
		
		if(keySmallerNeighbor <= 0) {
			last = lastValue(i-1 <= 0 ? heights.size()-1 : i-1);
			keySmallerNeighbor = 0;
		} else last = heights.get(i).get(keySmallerNeighbor);
		
		// Only a key of 0 reaches this, as maxKeyBelow then returns 0 too.
		if(minIndex - keySmallerNeighbor == 0) return r;
		
		return last + (r - last)/(minIndex - keySmallerNeighbor) * (position - keySmallerNeighbor);
	}
	
	/**
	 * Largest key strictly between 0 and max, or 0 when none.
	 */
	public int maxKeyBelow(int i, float max) {
		int max2 = 0;
		
		for(Integer k : heights.get(i).keySet()) {
			if (k > max2 && k < max) {
				max2 = k;
			}
		}
		
		return max2;
	}
	
	/**
	 * Height at the largest key, key 0 included; 0 for an empty map.
	 */
	public float lastValue(int i) {
		int max = -1;
		float r = 0;
		for(Integer k : heights.get(i).keySet()) {
			if (k > max) {
				max = k;
				r = heights.get(i).get(k);
			}
		}
		
		return r;
	}
	
	/**
	 * Smallest key above min, or -1 when none.
	 */
	public int minKeyAbove(int i, float min) {
		int r = -1, min2 = Integer.MAX_VALUE;
		for(Integer k : heights.get(i).keySet()) {
			if (k > min && k < min2) {
				min2 = k;
				r = k;
			}
		}
		
		return r;
	}
	
	/**
	 * Sums lengths until they reach f; f must be at most totalLength().
	 */
	private int segmentOf(int f) {
		int i, j;
		i = j = 0;
		if(f == 0) return 0;
		while(j < f) {
			if(i < lengths.size()) j += lengths.get(i++);
		}
		
		i--;
		
		return i;
	}
	
	/**
	 * Serializes every non-transient field, the cache and race state included; empty on failure.
	 */
	public byte[] toBytes() {
		return serialize();
	}
	
	/** The circuit toBytes wrote (a saved .circ); null if the bytes hold none. */
	public static TrackProfile fromBytes(byte[] bytes) {
		return deserialize(bytes);
	}
	
	/**
	 * Run on each deserialized circuit: single Float heights become one-entry maps keyed at the
	 * segment length, and the grid becomes 20x20.
	 */
	private void migrate() {
		
		List<Map<Integer, Float>> heights_ = new ArrayList<Map<Integer,Float>>();
		
		for(int i=0;i<heights.size();i++) {
			Object entry = heights.get(i);
			
			// older data stored a single height per point
			if(entry instanceof Float) {
				Map<Integer, Float> map = new HashMap<Integer, Float>();
				map.put(lengths.get(i), (Float) entry);
				heights_.add(map);
			} else 
				heights_.add((Map<Integer, Float>) entry);
		}
		
		heights = heights_;
		
		// spacing divides frame in nextFrame, so a zero becomes 4.
		if(spacing == 0) spacing = 4;
		
		resetGrid();
		
	}
	
	private static TrackProfile deserialize(byte[] bytes) {
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try {
          in = new ObjectInputStream(stream);
          // Any failure, a wrong cast included, prints the trace and yields null.
          TrackProfile circuit = (TrackProfile) in.readObject();
          circuit.migrate();
          return circuit;
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        } finally {
          try {
            stream.close();
          } catch (IOException ex) {
            // ignore close exception
          }
          try {
            if (in != null) {
              in.close();
            }
          } catch (IOException ex) {
            // ignore close exception
          }
        }
	}
	
	/**
	 * Deep copy by a serialization round trip; transient state is lost, so track and zoom are set
	 * by hand, while curve stays null until rebuilt.
	 */
	public TrackProfile copy() {
		TrackProfile circuit = deserialize(serialize());
		circuit.track = track;
		circuit.zoom = zoom;
		return circuit;
	}
	
	// Resizes the height grid to 20x20, keeping existing values
	private void resetGrid() {
		
		List<List<Integer>> grid_ = new ArrayList<List<Integer>>();
		
		List<Integer> row, row_;
		
		for(int a=0;a<20;a++) {
			row = new ArrayList<Integer>();
			
			// Larger grids are truncated; missing rows and cells, or a null grid, give 0.
			if(grid != null && grid.size() > a) row_ = grid.get(a);
			else row_ = null;
			
			for(int b=0;b<20;b++) {
				
				if(row_ != null && row_.size() > b) {
					row.add(row_.get(b));
				} else {
					row.add(0);
				}
				
			}
			
			grid_.add(row);
			
		}
		
		grid = grid_;
		
	}
	
	private byte[] serialize() {
      byte[] bytes = new byte[0];
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutput out = null;
      try {
        out = new ObjectOutputStream(bos);
        out.writeObject(this);
        bytes = bos.toByteArray();
      } catch (IOException ex) {
        // an empty array is returned on failure
      } finally {
        try {
          if (out != null) {
            out.close();
          }
        } catch (IOException ex) {
          // ignore close exception
        }
        try {
          bos.close();
        } catch (IOException ex) {
          // ignore close exception
        }
      }
      return bytes;
	}
	
	// Measures, for every curve point, the free distance on both sides before the track crosses itself
	private void recomputeBounds() {
		curve = buildCurve();
		
		if(upperBounds == null) upperBounds = new ArrayList<Float>();
		if(lowerBounds == null) lowerBounds = new ArrayList<Float>();
		
		upperBounds.clear();
		lowerBounds.clear();
		
		// a stops at size-2, so b never actually wraps.
		for(int a=0;a<curve.size()-1;a++) {
			int b = a+1;
			
			if(b >= curve.size()) b = b-curve.size();
			
			Vector2 v1 = curve.get(a).cpy();
			Vector2 v2 = curve.get(b).cpy();
			
			// 80 stands when nothing crosses; each crossing lowers the side it lies on to half its
			// distance from v1.
			float upper = 80;
			float lower = 80;
			
			// Forward scan over segments 5 to 30 steps ahead (fewer on short curves), wrapping
			// past the curve's end.
			for(int c=4;c<(curve.size() > 31 ? 30 : curve.size()-1);c++) {
				int d = a+c+1;
				
				if(d >= curve.size()) d = d-curve.size();
				
				int e = d+1;
				
				if(e >= curve.size()) e = e-curve.size();
				
				Vector2 v3 = curve.get(d).cpy();
				Vector2 v4 = curve.get(e).cpy();
				
				Vector2 isec = GeometryUtils.segmentIntersection(v1, v2, v3, v4);
				
				if(isec != null) {
					
					float dist = isec.cpy().sub(v1).len()/2;
					
					boolean ccw = GeometryUtils.isCounterClockwise(v1, v2, isec);
					
					if(ccw) {
						if(upper > dist) upper = dist;
					} else {
						if(lower > dist) lower = dist;
					}
					
				}
			}
			
			// Backward scan over segments 5 to 89 steps behind, without wrapping.
			for(int c=5;c<(curve.size() > 91 ? 90 : curve.size()-1);c++) {
				
				int d = a-c, e = d-1;
				
				if(d >= 0 && e >= 0) {
					
					Vector2 v3 = curve.get(d).cpy();
					Vector2 v4 = curve.get(e).cpy();
					
					Vector2 isec = GeometryUtils.segmentIntersection(v1, v2, v3, v4);
					
					if(isec != null) {
						
						float dist = isec.cpy().sub(v1).len()/2;
						
						boolean ccw = GeometryUtils.isCounterClockwise(v1, v2, isec);
						
						if(ccw) {
							if(upper > dist) upper = dist;
						} else if(lower > dist) lower = dist;
						
					}
				}
			}
			
			upperBounds.add(upper);
			lowerBounds.add(lower);
		}
		
		// Smooth each bound towards the minimum of its neighbourhood
		List<Float> upper2 = new ArrayList<Float>(), lower2 = new ArrayList<Float>(); 
		
		for(int a=0;a<upperBounds.size();a++) {
			float upper, lower;
			
			upper = upperBounds.get(a);
			lower = lowerBounds.get(a);
			
			// The window runs from a-6 to a+35 and wraps, round a short track more than once. For
			// example, an own value of 80 and a window minimum of 16 give (15*16+80)/16 = 20.
			for(int b=0;b<42;b++) {
				int c = a-6+b;
				
				while(c < 0) c += upperBounds.size();
				while(c >= upperBounds.size()) c -= upperBounds.size();
				
				if(upper > upperBounds.get(c))
					upper = upperBounds.get(c);
				
				if(lower > lowerBounds.get(c))
					lower = lowerBounds.get(c);
			
			}
			
			upper2.add(a, (15*upper+upperBounds.get(a))/16);
			lower2.add(a, (15*lower+lowerBounds.get(a))/16);
		}
		
		upperBounds = upper2;
		lowerBounds = lower2;
	}
	
	/**
	 * Traces the same steps as draw with startFrame <= 0, from the origin and unscaled, but does
	 * not blend the closing segment back to the start. The first entry is the position after step
	 * 0.
	 */
	private List<Vector2> buildCurve() {
		List<Vector2> curve2 = new ArrayList<Vector2>();
		
		int start = track != null ? ((frame-((TrackBuilder.defaultSegments-1)*RaceScreen.track.segmentLength))/spacing) : 0;
		
		if(start < 0) start += totalLength();
		
		int end = startOf(pointCount() > 2 ?  pointCount()-1 : pointCount());
		
		float x_ = 0, y_ = 0;
		
		for(int i=0;i<end;i++) {
			int step = i >= totalLength() ? i-totalLength() : i;
			
			Vector2 v1 = pointAt(step, 0).scl(radius);
			
			x_ += v1.x;
			y_ += v1.y;
			
			curve2.add(new Vector2(x_, y_));
			
		}
		
		if(pointCount() > 2) {
			int m = getLength(pointCount()-1);
			
			for(int j=end;j<end+m;j++) {
				Vector2 v1 = pointAt(j, 0).scl(radius);
				
				x_ += v1.x;
				y_ += v1.y;
				
				curve2.add(new Vector2(x_, y_));
			}
		}
		return curve2;
	}
	
	/** Before a race (or its restart) on the circuit: the lap starts again from its beginning. */
	public void reset() {
		curve = buildCurve();
		cache = new HashMap<Float, Float>();
		
		cachedKey = -10000;
		frame = -1;
	}
	
	/**
	 * Height from the last sampleHeight call in nextFrame.
	 */
	private float prevAngle = 0f;
	
	/**
	 * Returns the CarConfig for the current frame, then advances it. Every spacing-th frame
	 * computes values for step frame/spacing; frames between repeat them. The heading change
	 * divided by spacing goes in maxSpeed (capped at 9 from above only), the height in
	 * acceleration, upper clearance in maxBrakeForce and lower in mass.
	 */
	public CarConfig nextFrame() {
		
		if(frame < 0) {
			frame = 0;
			prevDir = angleAt(0);
			prevAngle = sampleHeight(0);
		}
		
		CarConfig sample = new CarConfig();
		
		sample.frictionFront = 1.1f;
		sample.frictionRear = 1.1f;
		sample.curve = this;
		sample.skidding = frame == 0;
		
		if(frame%spacing == 0) {
			prevIndex = frame/spacing;
			float angle = angleAt(frame/spacing);
			float dir = prevDir-angle;
			// Across a sign change a full turn is removed or added: prevDir 170 and angle -170
			// give (170-360)+170 = -20; otherwise 90 is added or taken off until within 90.
			if(Math.abs(dir) > 90) {
				if(prevDir > 0 && angle < 0) {
					dir = (prevDir-360)-angle;
				} else if(prevDir < 0 && angle > 0) {
					dir = (prevDir+360)-angle;
				} else {
					int correction = dir > 0 ? -90 : 90;
					while(Math.abs(dir) > 90) {
						dir = dir+correction;
					}
				}
			}
			
			// close to either end of the track the value is blended with the previous one
			if(frame/spacing < totalLength()-6 && frame/spacing >= 5 || prevSample == null) {
				sample.maxSpeed = dir / spacing;
			} else {
				sample.maxSpeed = (dir/spacing+10*prevSample.maxSpeed)/11;
			}

			if(sample.maxSpeed > 9) sample.maxSpeed = 9;
			prevDir = angle;
			// sampleValue reads this as its heading.
			prevAngular = sample.maxSpeed;
			
			sample.acceleration = sampleHeight(frame/spacing);
			prevAngle = sample.acceleration;
			
			// Past the end of the bounds the previous clearance is kept.
			sample.maxBrakeForce = upperBounds.size() > frame/spacing ? upperBounds.get(frame/spacing) : prevFlip;
			sample.mass = lowerBounds.size() > frame/spacing ? lowerBounds.get(frame/spacing) : prevSkew;
			
			prevSkew = sample.mass;
			prevFlip = sample.maxBrakeForce;
			
		} else {
			sample.maxSpeed = prevAngular;
			sample.acceleration = prevAngle;
			sample.mass = prevSkew;
			sample.maxBrakeForce = prevFlip;
		}
		
		sample.lapIndex = prevIndex;
		
		frame++;

		// With spacing 18 and 100 steps frame returns to 0 after 1800 frames, so a lap covers
		// steps 0 to 99.
		if(frame/spacing == totalLength()) {
			frame = 0;
		}
		
		prevSample = sample;
		
		return sample;
	}
	
	public float startHeight() {
		// The heading nextFrame seeds prevDir with; while segment 0 has zero length it is just
		// distances[0].
		return angleAt(0);
	}
	
	/**
	 * Smoothed sampleValue result per distance; cleared by reset but serialized with the circuit.
	 */
	private Map<Float, Float> cache = new HashMap<Float, Float>();
	
	/**
	 * cachedKey is assigned only by reset; cachedValue holds the last sampleValue result.
	 */
	float cachedKey = -10000, cachedValue;
	
}
