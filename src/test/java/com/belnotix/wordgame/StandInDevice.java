package com.belnotix.wordgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A test stand-in for the device's GL surface and GL thread under Robolectric, which has no GPU, EGL or GL thread.
 * It starts a libGDX AndroidApplication, gives it a GL20 that only hands out ids, and plays the GL thread on the
 * test thread: onSurfaceCreated once, onSurfaceChanged, then onDrawFrame per frame with the main looper idled
 * between frames. Touches and keys go to the GL view as MotionEvents and KeyEvents.
 *
 * Tests need {@code @Config(shadows = StandInDevice.ShadowAndroidGraphics.class,
 * instrumentedPackages = "com.badlogic.gdx.backends.android")}.
 */
public final class StandInDevice {

    /** The surface in pixels, as Gdx.graphics and the Android view both see it. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    /** The time one frame takes on the Robolectric clock, which also drives Gdx.graphics.getDeltaTime(). */
    public static final Duration FRAME = Duration.ofMillis(16);

    /**
     * Set by start() and read by Host.onCreate during setup, because Robolectric builds the
     * activity and no constructor argument can reach it.
     */
    private static ApplicationListener pendingListener;

    private final ActivityController<? extends AndroidApplication> controller;
    private final AndroidGraphics graphics;
    private final GL10 gl;
    /**
     * The time of the last ACTION_DOWN, carried into the MOVE and UP events of the same gesture.
     */
    private long downTime;

    private StandInDevice(ActivityController<? extends AndroidApplication> controller) {
        this.controller = controller;
        graphics = (AndroidGraphics) controller.get().getGraphics();
        graphics.onSurfaceCreated(null, null);
        gl = (GL10) graphics.getGL20();
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /** Starts a bare AndroidApplication running the listener; create() and resize() have run on return. */
    public static StandInDevice start(ApplicationListener listener) {
        pendingListener = listener;
        return launch(Host.class, null);
    }

    /** Starts the activity (which calls initialize itself), with the intent if not null, and brings up its surface. */
    public static StandInDevice launch(Class<? extends AndroidApplication> activityClass, Intent intent) {
        // At mdpi one dp is one pixel, so the display is 480 by 800 pixels, matching WIDTH and
        // HEIGHT.
        RuntimeEnvironment.setQualifiers("+w" + WIDTH + "dp-h" + HEIGHT + "dp-port-mdpi");
        ActivityController<? extends AndroidApplication> controller = intent == null
                ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        controller.setup();
        // Runs what the lifecycle posted to the main looper before the surface comes up.
        shadowOf(Looper.getMainLooper()).idle();
        return new StandInDevice(controller);
    }

    /** The running activity. */
    public AndroidApplication activity() {
        return controller.get();
    }

    /** Plays n frames: each idles the main looper for one frame's time, then draws. */
    public StandInDevice frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each idle moves the Robolectric clock on by 16 ms, so the frame's delta time comes
            // out near 0.016 s.
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            graphics.onDrawFrame(gl);
        }
        return this;
    }

    /** Touches down and up at the pixel (y down), a frame after each. */
    public StandInDevice tap(float x, float y) {
        // With one pair the move loop does not run, so the touch goes down and up at the same
        // pixel.
        return drag(x, y);
    }

    /** Touches down at the first pixel point (x, y pairs, y down), moves through the rest and lifts at the last. */
    public StandInDevice drag(float... points) {
        // The points must hold at least one pair and an even count.
        touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        return touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /** Presses and releases the Android key (e.g. KeyEvent.KEYCODE_BACK) on the GL view, a frame after. */
    public StandInDevice key(int keyCode) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return frames(1);
    }

    private StandInDevice touch(int action, float x, float y) {
        // The Robolectric clock only moves in frames(), so each event of a drag is 16 ms after the
        // one before.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool right away.
        event.recycle();
        return frames(1);
    }

    /** Sends the app to the background (onPause, onStop); the listener's pause() has run on return. */
    public StandInDevice pause() {
        // The shadow's pause() draws the frame in which the listener's pause() runs.
        controller.pause().stop();
        return this;
    }

    /** Brings the app back (onRestart, onStart, onResume) and plays a frame, in which the listener's resume() runs. */
    public StandInDevice resume() {
        controller.restart().resume();
        return frames(1);
    }

    /** Finishes and destroys the activity; the listener's pause() and dispose() have run on return. */
    public void close() {
        // finish() comes first so the activity is already finishing when onPause runs.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    /** The bare activity of start(listener). */
    public static class Host extends AndroidApplication {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener comes from start(); launch() with another activity class leaves this
            // class unused.
            initialize(pendingListener, new AndroidApplicationConfiguration());
        }
    }

    /** Robolectric shadow of libGDX's AndroidGraphics standing in for EGL, GL and the GL thread's waits. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @RealObject
        private AndroidGraphics real;

        @Implementation
        protected boolean checkGL20() {
            // There is no real GL to probe, so GL20 is always reported as available.
            return true;
        }

        @Implementation
        public void onSurfaceCreated(GL10 ignored, EGLConfig config) {
            GL20 gl = standInGl();
            // Sets the field getGL20() reads, so the device and the backend share this one
            // instance.
            ReflectionHelpers.setField(real, "gl20", gl);
            Gdx.gl = gl;
            Gdx.gl20 = gl;
            ReflectionHelpers.callInstanceMethod(real, "setupGL", ClassParameter.from(GL10.class, gl));
        }

        /** The real pause waits on the UI thread for the GL thread to draw once; here it draws that frame itself. */
        @Implementation
        protected void pause() {
            // Without this guard, close() after pause() would draw a second pause frame and call
            // the listener's pause() twice.
            if (!ReflectionHelpers.<Boolean>getField(real, "running")) {
                return;
            }
            ReflectionHelpers.setField(real, "running", false);
            ReflectionHelpers.setField(real, "pause", true);
            real.onDrawFrame(null);
        }

        /** Like pause: destroy is picked up by one drawn frame. */
        @Implementation
        protected void destroy() {
            // Unlike pause() this has no running guard, so a destroy always draws its frame.
            ReflectionHelpers.setField(real, "running", false);
            ReflectionHelpers.setField(real, "destroy", true);
            real.onDrawFrame(null);
        }
    }

    /** A GL20 (and GL10) that hands out rising ids, reports compiles and links as done, and does nothing else. */
    static GL20 standInGl() {
        // An array so the lambda can raise it; ids start at 1, so 0, GL's "no object", is never
        // handed out.
        int[] lastId = {0};
        return (GL20) Proxy.newProxyInstance(StandInDevice.class.getClassLoader(),
                new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (method.getDeclaringClass() == Object.class) {
                        return name.equals("equals") ? proxy == args[0]
                                : name.equals("hashCode") ? System.identityHashCode(proxy) : "StandInGL";
                    }
                    // && binds tighter than ||, so only glGen calls that return an int take this
                    // branch.
                    if (name.equals("glCreateShader") || name.equals("glCreateProgram")
                            || name.startsWith("glGen") && type == int.class) {
                        return ++lastId[0];
                    }
                    if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer ids = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            // Absolute puts leave the buffer position where it was; with lastId 3
                            // and n 2 this writes 4 and 5.
                            ids.put(ids.position() + i, ++lastId[0]);
                        }
                        return null;
                    }
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        int param = (Integer) args[1];
                        // Only compile and link status report 1; every other query, such as a log
                        // length, reports 0.
                        boolean done = param == GL20.GL_COMPILE_STATUS || param == GL20.GL_LINK_STATUS;
                        ((IntBuffer) args[2]).put(0, done ? 1 : 0);
                        return null;
                    }
                    if (name.equals("glGetString")) {
                        // The same version string is returned whatever name is asked for.
                        return "OpenGL ES 2.0";
                    }
                    if (name.endsWith("InfoLog")) {
                        return "";
                    }
                    // Every call not matched above returns 0, false or null, by its return type.
                    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                });
    }
}
