package com.pf.particle.batch;

import com.badlogic.gdx.math.Vector2;

/**
 * Static helpers for 2D line geometry on libgdx Vector2 values.
 */
public final class GeometryUtils {

	/**
	 * Intersezione tra la perpendicolare alla retta r passante per rStart e la retta s
	 * @param rStart primo punto retta r
	 * @param rEnd secondo punto retta r
	 * @param sStart primo punto retta s
	 * @param sEnd secondo punto retta s
	 * @return punto d'intersezione (dentro il segmento s) o null se non esiste
	 */
	public static Vector2 segmentIntersection(final Vector2 rStart, final Vector2 rEnd, final Vector2 sStart, final Vector2 sEnd) {

		Vector2 intersection;

		// perpendicolare a r parallela a s: nessuna intersezione
		if((rStart.y == rEnd.y && sStart.x == sEnd.x) || (rStart.x == rEnd.x && sStart.y == sEnd.y)) return null;

		// se r orizzontale la perpendicolare e' verticale
		if(rStart.y == rEnd.y) {
			// s cannot be vertical here, because that case returned null above.
			final float m_s = (sEnd.y - sStart.y)/(sEnd.x - sStart.x);
			intersection = new Vector2(rStart.x, m_s*(rStart.x - sStart.x) + sStart.y);
		}
		// se s non verticale
		else if(sStart.x != sEnd.x) {
			// If r is vertical its slope is infinite, so m_p comes out as -0 and the perpendicular
			// is treated as horizontal.
			final float m_p = -1.0f/((rEnd.y - rStart.y)/(rEnd.x - rStart.x));
			final float m_s = (sEnd.y - sStart.y)/(sEnd.x - sStart.x);
			if(m_p == m_s) intersection = null;
			else {
				intersection = new Vector2();
				// Solves m_p*(x - rStart.x) + rStart.y = m_s*(x - sStart.x) + sStart.y for x.
				intersection.x = (sStart.y - rStart.y + rStart.x*m_p - sStart.x*m_s)/(m_p - m_s);
				intersection.y = m_p*(intersection.x - rStart.x) + rStart.y;
			}
		}
		// se s verticale
		else {
			final float m_p = -1.0f/((rEnd.y - rStart.y)/(rEnd.x - rStart.x));
			intersection = new Vector2(sStart.x, m_p*(sStart.x - rStart.x) + rStart.y);
		}

		// Il punto deve cadere entro il segmento s (altrimenti null).
		if(intersection != null) {
			// The point already lies on line s, so being no farther than the segment length from
			// both ends places it between them. For example, with ends (0,0) and (4,0), the point
			// (5,0) is 5 from (0,0), which exceeds 4, so the result is null.
			final float length = sStart.cpy().sub(sEnd).len();
			if(sStart.cpy().sub(intersection).len() > length || sEnd.cpy().sub(intersection).len() > length) intersection = null;
		}

		return intersection;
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
		final Vector2 toVertex = vertex.cpy().sub(a);

		final float dot = line.dot(toVertex);
		final float length2 = line.len2();

		// a and b must differ, or length2 is zero. For example, a (0,0), b (2,0) and vertex (1,5)
		// give dot 2, length2 4 and the result (1,0).
		return new Vector2(a.x + line.x * dot / length2, a.y + line.y * dot / length2);
	}

}
