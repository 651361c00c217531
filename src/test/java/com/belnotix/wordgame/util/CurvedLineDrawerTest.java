/*
 * Checks CurvedLineDrawer's ribbon geometry. For four points at thickness 4 it builds a left and a
 * right vertex per point; each pair must be centred on its point, 4 apart, and perpendicular to
 * the line's direction there. The ribbon is then drawn once. A single point must leave no vertices
 * and still draw and dispose.
 */
package com.belnotix.wordgame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.wordgame.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CurvedLineDrawerTest {
    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    public void ribbonFollowsItsPointsAtItsThickness() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        CurvedLineDrawer line = new CurvedLineDrawer("img/line.png");
        line.setThickness(4);
        Array<Vector2> points = new Array<>(new Vector2[] {new Vector2(0, 0), new Vector2(10, 0), new Vector2(20, 10), new Vector2(20, 30)});
        line.update(points);
        // Two vertices per point, so four points give 8.
        assertEquals(8, line.vertexCount);
        for (int i = 0; i < points.size; i++) {
            // Vertices take 5 floats each, x and y first, so point i's left vertex starts at i*10
            // and its right at i*10+5.
            Vector2 left = new Vector2(line.vertices[i * 10], line.vertices[i * 10 + 1]);
            Vector2 right = new Vector2(line.vertices[i * 10 + 5], line.vertices[i * 10 + 6]);
            // The direction at a point runs from its previous to its next neighbour, clamped at
            // the ends; at point 1 it is (20,10)-(0,0) = (20,10), and at point 0 it is
            // (10,0)-(0,0) = (10,0).
            Vector2 direction = points.get(Math.min(i + 1, points.size - 1)).cpy().sub(points.get(Math.max(i - 1, 0)));
            // Either side of the point, half the thickness away, across the line's direction there.
            assertTrue("point " + i, points.get(i).epsilonEquals(left.cpy().add(right).scl(0.5f), 1e-4f));
            assertEquals("point " + i, 4, left.dst(right), 1e-4f);
            // A zero dot product means the left-to-right offset is perpendicular to that
            // direction.
            assertEquals("point " + i, 0, left.sub(right).dot(direction), 1e-4f);
        }
        line.draw(new OrthographicCamera(StandInDevice.WIDTH, StandInDevice.HEIGHT));

        // One point makes no segment, so the ribbon is emptied.
        line.update(new Array<>(new Vector2[] {new Vector2(5, 5)}));
        assertEquals(0, line.vertexCount);
        line.draw(new OrthographicCamera());
        line.dispose();
        device.close();
    }
}
