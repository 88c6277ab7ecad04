package com.pf.particle.batch;

import com.badlogic.gdx.math.Vector2;

/**
 * Static helpers for 2D line geometry on libgdx Vector2 values.
 */
public final class GeometryUtils {

	/**
	 * Intersezione tra la perpendicolare alla retta r passante per one e la retta s
	 * @param one primo punto retta r
	 * @param two secondo punto retta r
	 * @param three primo punto retta s
	 * @param four secondo punto retta s
	 * @return punto d'intersezione (dentro il segmento s) o null se non esiste
	 */
	public static Vector2 segmentIntersection(final Vector2 one, final Vector2 two, final Vector2 three, final Vector2 four) {

		Vector2 s;

		// perpendicolare a r parallela a s: nessuna intersezione
		if((one.y == two.y && three.x == four.x) || (one.x == two.x && three.y == four.y)) return null;

		// se r orizzontale la perpendicolare e' verticale
		if(one.y == two.y) {
			// s cannot be vertical here, because that case returned null above.
			final float m_s = (four.y - three.y)/(four.x - three.x);
			s = new Vector2(one.x, m_s*(one.x - three.x) + three.y);
		}
		// se s non verticale
		else if(three.x != four.x) {
			// If r is vertical its slope is infinite, so m_p comes out as -0 and the perpendicular
			// is treated as horizontal.
			final float m_p = -1.0f/((two.y - one.y)/(two.x - one.x));
			final float m_s = (four.y - three.y)/(four.x - three.x);
			if(m_p == m_s) s = null;
			else {
				s = new Vector2();
				// Solves m_p*(x - one.x) + one.y = m_s*(x - three.x) + three.y for x.
				s.x = (three.y - one.y + one.x*m_p - three.x*m_s)/(m_p - m_s);
				s.y = m_p*(s.x - one.x) + one.y;
			}
		}
		// se s verticale
		else {
			final float m_p = -1.0f/((two.y - one.y)/(two.x - one.x));
			s = new Vector2(three.x, m_p*(three.x - one.x) + one.y);
		}

		// Il punto deve cadere entro il segmento s (altrimenti null).
		if(s != null) {
			// The point already lies on line s, so being no farther than the segment length from
			// both ends places it between them. For example, with ends (0,0) and (4,0), the point
			// (5,0) is 5 from (0,0), which exceeds 4, so the result is null.
			final float length = three.cpy().sub(four).len();
			if(three.cpy().sub(s).len() > length || four.cpy().sub(s).len() > length) s = null;
		}

		return s;
	}

	/** Returns true if the cross product of (two - one) and (three - one) is negative */
	public static boolean isCounterClockwise(final Vector2 one, final Vector2 two, final Vector2 three) {
		// True when the cross product is below zero; collinear points give false.
		return (three.y - one.y) * (two.x - one.x) < (three.x - one.x) * (two.y - one.y);
	}

	/** Distance between a and the projection of c onto the line a-b,
	 * positive if (centroid, a, c) satisfies isCounterClockwise, negative otherwise */
	public static float signedDistanceToLine(final Vector2 a, final Vector2 b, final Vector2 c, final Vector2 centroid) {
		// proj is a fresh vector, so sub() leaves the inputs untouched.
		final Vector2 proj = projectOntoLine(a, b, c);
		return (isCounterClockwise(centroid, a, c) ? 1: -1) * proj.sub(a).len();
	}

	public static Vector2 projectOntoLine(final Vector2 a, final Vector2 b, final Vector2 vertex) {
		final Vector2 line = b.cpy().sub(a);				
		final Vector2 vec1 = vertex.cpy().sub(a);

		final float dot = line.dot(vec1);
		final float length2 = line.len2();

		// a and b must differ, or length2 is zero. For example, a (0,0), b (2,0) and vertex (1,5)
		// give dot 2, length2 4 and the result (1,0).
		return new Vector2(a.x + line.x * dot / length2, a.y + line.y * dot / length2);
	}

}
