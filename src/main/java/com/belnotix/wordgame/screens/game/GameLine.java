/*
 * Draws a curved line from the centre of each selected letter, in order, to the current touch
 * point. Adding or removing letters, or dragging the touch point, rebuilds a sampled Catmull-Rom
 * path and hands it to the drawer. Clearing, touch-up and disabling all empty the line.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.belnotix.wordgame.util.CurvedLineDrawer;

public class GameLine {
    private static final int LINE_SAMPLES = 70;

    private CatmullRomSpline<Vector2> spline = new CatmullRomSpline<Vector2>();

    private Array<Vector2> path = new Array<Vector2>();

    private Array<Vector2> letterPoints = new Array<Vector2>();

    private final float topY;

    private Vector2 touchPoint;

    private CurvedLineDrawer lineDrawer;

    private boolean enabled;

    public GameLine() {
        // Screen height, used to flip touch y, which counts from the top, into bottom-up
        // coordinates.
        topY = Gdx.graphics.getHeight();

        enabled = true;
        lineDrawer = new CurvedLineDrawer("img/line.png");
        lineDrawer.setThickness(Gdx.graphics.getWidth() * 0.023f);
    }

    public void addLetter(Letter letter){
        if(enabled){
            // The letter's centre is converted to stage coordinates so every point shares one
            // space.
            Vector2 newPoint = letter.localToStageCoordinates(
                    new Vector2(letter.getWidth() / 2, letter.getHeight() / 2));
            letterPoints.add(newPoint);
            updatePath();
        }
    }

    public void removeLastLetter(){
        if(enabled){
            letterPoints.pop();
            updatePath();
        }
    }

    public void clearLine(){
        if(enabled){
            letterPoints.clear();
            touchPoint = null;
            updatePath();
        }
    }

    private void updatePath() {
        path.clear();

        // Until there is at least one letter and a touch point, the path stays empty and the
        // drawer erases the line.
        if(letterPoints.size > 0 && touchPoint != null) {
            // First and last control points are duplicated so the curve passes through its ends
            Vector2[] linePoints = new Vector2[letterPoints.size + 3];
            linePoints[0] = letterPoints.get(0);

            for(int i = 0; i < letterPoints.size; i++) {
                linePoints[i + 1] = letterPoints.get(i);
            }

            linePoints[linePoints.length - 2] = touchPoint;
            linePoints[linePoints.length - 1] = touchPoint;

            spline.set(linePoints, false);

            for(int i = 0; i < LINE_SAMPLES; ++i){
                Vector2 point = new Vector2();
                // t goes from 0 to 69/69, so the last sample lands exactly on t = 1.
                spline.valueAt(point, i / ((float) LINE_SAMPLES - 1));
                path.add(point);
            }
        }

        lineDrawer.update(path);
    }

    public void draw(com.badlogic.gdx.graphics.Camera camera){
        lineDrawer.draw(camera);
    }

    public void touchDragged(int x, int y){
        if(enabled){
            if(touchPoint == null) touchPoint = new Vector2();
            touchPoint.set(x, topY - y);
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
        // Clear first, because clearLine does nothing once enabled is false.
        if(!enabled) clearLine();
        this.enabled = enabled;
    }
}
