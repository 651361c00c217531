package com.belnotix.wordgame.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Draws a textured ribbon of a given thickness along a line of points, in the world coordinates of
 * the camera it is drawn with. The texture runs along the line (u) and across it (v).
 */
public class CurvedLineDrawer implements Disposable {

    /** x, y, packed colour, u, v per vertex. */
    private static final int VERTEX_SIZE = 5;

    private final Texture texture;
    private final ShaderProgram shader;
    private final Vector2 normal = new Vector2();
    private Mesh mesh;
    /**
     * The array only grows. A shorter line reuses the larger array and mesh, and vertexCount marks
     * the part in use.
     */
    float[] vertices = new float[0];
    /** Vertices of the strip, two per point. */
    int vertexCount;
    private float thickness = 1;

    public CurvedLineDrawer(String texturePath) {
        texture = new Texture(Gdx.files.internal(texturePath));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shader = SpriteBatch.createDefaultShader();
    }

    public void setThickness(float pixels) {
        thickness = pixels;
    }

    /**
     * Builds the ribbon along the points: each point gets two vertices, half the thickness to
     * either side of the line. Fewer than two points draw nothing.
     */
    public void update(Array<Vector2> points) {
        // Two points give 4 vertices, which is two triangles of the strip. One point or none gives
        // 0, and draw then skips.
        vertexCount = points.size < 2 ? 0 : points.size * 2;
        // The mesh is rebuilt only with a larger array, sized to the new count. The old mesh is
        // disposed first so its buffers are released.
        if (vertices.length < vertexCount * VERTEX_SIZE) {
            vertices = new float[vertexCount * VERTEX_SIZE];
            if (mesh != null) {
                mesh.dispose();
            }
            mesh = new Mesh(false, vertexCount, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                    VertexAttribute.ColorPacked(), VertexAttribute.TexCoords(0));
        }
        // The vertex colour is white, so the default shader shows the texture's colours unchanged.
        float color = Color.WHITE.toFloatBits();
        int v = 0;
        for (int i = 0; i < vertexCount / 2; i++) {
            // The direction at a point is that from its predecessor to its successor; where they
            // coincide, the last normal is kept.
            Vector2 from = points.get(Math.max(i - 1, 0));
            Vector2 to = points.get(Math.min(i + 1, points.size - 1));
            if (!from.epsilonEquals(to)) {
                // Turning the direction (dx, dy) a quarter turn gives (-dy, dx). From (0,0) to
                // (2,0) that gives (0,1), and a thickness of 4 makes it (0,2). If the first points
                // coincide, the normal left from the last update is used, which is zero at the
                // start.
                normal.set(from.y - to.y, to.x - from.x).nor().scl(thickness / 2);
            }
            Vector2 point = points.get(i);
            // u runs from 0 at the first point to 1 at the last, spaced by index, not by length.
            // With 5 points it is 0, 0.25, 0.5, 0.75 and 1.
            float u = i / (points.size - 1f);
            // The vertex on the normal's side gets v 0, and the opposite one gets v 1.
            v = put(v, point.x + normal.x, point.y + normal.y, color, u, 0);
            v = put(v, point.x - normal.x, point.y - normal.y, color, u, 1);
        }
        if (vertexCount > 0) {
            // v counts floats here, vertexCount × 5, not vertices.
            mesh.setVertices(vertices, 0, v);
        }
    }

    private int put(int index, float x, float y, float color, float u, float v) {
        vertices[index] = x;
        vertices[index + 1] = y;
        vertices[index + 2] = color;
        vertices[index + 3] = u;
        vertices[index + 4] = v;
        return index + VERTEX_SIZE;
    }

    public void draw(Camera camera) {
        if (vertexCount == 0) {
            return;
        }
        // Blending is turned on here and is left on after the draw.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Texture unit 0 matches the u_texture value set below.
        texture.bind(0);
        shader.bind();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        // A strip of n vertices draws n − 2 triangles.
        mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    @Override
    public void dispose() {
        texture.dispose();
        shader.dispose();
        // The mesh is null if update never built one.
        if (mesh != null) {
            mesh.dispose();
        }
    }
}
