package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.g;
import com.badlogic.gdx.math.b_2;
import com.badlogic.gdx.math.n;
import com.badlogic.gdx.utils.a_2;
import com.belnotix.wordgame.util.CurvedLineDrawer;

/**
 * Draws the line through the chosen letters' centres and on to the current touch point. All input
 * changes are ignored while disabled.
 */
public class GameLine {
    private static final int LINE_SAMPLES = 70;

    private b_2<n> spline = new b_2<n>();

    private a_2<n> path = new a_2<n>();

    private a_2<n> letterPoints = new a_2<n>();

    private final float topY;

    private n touchPoint;

    private CurvedLineDrawer lineDrawer;

    private boolean enabled;

    public GameLine() {
        topY = g.graphics.b();

        enabled = true;
        lineDrawer = new CurvedLineDrawer("img/line.png");
        lineDrawer.setThickness(g.graphics.a() * 0.023f);
    }

    public void addLetter(Letter letter){
        if(enabled){
            // The letter's centre, taken in its own coordinates and then converted to stage
            // coordinates.
            n newPoint = letter.localToStageCoordinates(
                    new n(letter.getWidth() / 2, letter.getHeight() / 2));
            letterPoints.a(newPoint);
            updatePath();
        }
    }

    public void removeLastLetter(){
        if(enabled){
            letterPoints.a();
            updatePath();
        }
    }

    public void clearLine(){
        if(enabled){
            letterPoints.d();
            touchPoint = null;
            updatePath();
        }
    }

    private void updatePath() {
        path.d();

        // A curve is built only when there is at least one letter and a touch point. Otherwise the
        // empty path is passed on, so the drawn line vanishes.
        if(letterPoints.b > 0 && touchPoint != null) {
            // First and last control points are duplicated so the curve passes through its ends
            n[] linePoints = new n[letterPoints.b + 3];
            linePoints[0] = letterPoints.a(0);

            for(int i = 0; i < letterPoints.b; i++) {
                linePoints[i + 1] = letterPoints.a(i);
            }

            linePoints[linePoints.length - 2] = touchPoint;
            linePoints[linePoints.length - 1] = touchPoint;

            spline.a(linePoints, false);

            for(int i = 0; i < LINE_SAMPLES; ++i){
                n point = new n();
                // Dividing by LINE_SAMPLES - 1 makes the parameter run from 0 to 1 inclusive: i =
                // 69 gives 69 / 69 = 1.
                spline.a(point, i / ((float) LINE_SAMPLES - 1));
                path.a(point);
            }
        }

        lineDrawer.update(path);
    }

    public void draw(com.badlogic.gdx.graphics.a_2 canvas){
        lineDrawer.draw(canvas);
    }

    public void touchDragged(int x, int y){
        if(enabled){
            // Created once per gesture and reused after that. clearLine sets it back to null.
            if(touchPoint == null) touchPoint = new n();
            // Y is flipped against topY. For example, with topY 800, y = 100 becomes 700.
            touchPoint.a(x, topY - y);
            updatePath();
        }
    }

    public void touchUp() {
        clearLine();
    }

    public void dispose(){
        lineDrawer.dispose();
    }

    public void setEnabled(boolean enabled){
        // Cleared before the flag changes, because clearLine does nothing once disabled.
        if(!enabled) clearLine();
        this.enabled = enabled;
    }
}
