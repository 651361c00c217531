/*
 * Runs the screen and dialog managers on a StandInDevice inside a Game whose render draws
 * ScreenManager and DialogManager over the current screen. start registers the First, Second and
 * Bare screens, sets the logging Bar as the navigation bar, builds the stages and shows First,
 * then clears the logs. The Logging screens write their show and hide hooks and their touches to
 * the shared log, and Bar writes its calls to barLog. The tests use these logs to check hook
 * order, which screen gets input, the state of the bar and back button, and dialog input. stop
 * closes the device and clears each manager and graphics singleton.
 */
package com.belnotix.commons.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioManagerTest;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.StandInDevice;
import com.belnotix.wordgame.scene.dialogs.DefaultDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ScreensTest {
    /** What the screens and their stages were told, in order; and what the bar was told. */
    static final List<String> log = new ArrayList<>(), barLog = new ArrayList<>();

    private StandInDevice device;

    /** Logs its hooks, and the touches its stage gets. */
    public abstract static class Logging extends AbstractScreen {
        @Override
        public void setupStage() {
            // An actor the size of the stage, so a tap anywhere on a shown screen logs a touch for
            // that screen.
            Actor area = new Actor();
            area.setSize(stage.getWidth(), stage.getHeight());
            area.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // add returns true, which tells scene2d the touch was handled.
                    return log.add(Logging.this + " touched");
                }
            });
            addActor(area);
        }

        @Override
        public void willShow() {
            // The base willShow runs before the hook is logged.
            super.willShow();
            log.add(this + ".willShow");
        }

        @Override
        public void didShow() {
            log.add(this + ".didShow");
        }

        @Override
        public void willHide() {
            log.add(this + ".willHide");
        }

        @Override
        public void didHide() {
            log.add(this + ".didHide");
        }

        @Override
        public String toString() {
            // The simple class name is what the log entries and hooks() use.
            return getClass().getSimpleName();
        }
    }

    public static class First extends Logging {
    }

    public static class Second extends Logging {
    }

    public static class Bare extends Logging {
        @Override
        public boolean displaysNavigationBar() {
            return false;
        }
    }

    static class Bar extends BaseWidgetGroup implements NavigationBar {
        public void show() {
            barLog.add("bar shown");
        }

        public void hide() {
            barLog.add("bar hidden");
        }

        public void showBackButton() {
            barLog.add("back shown");
        }

        public void hideBackButton() {
            barLog.add("back hidden");
        }
    }

    public static class Hello extends DefaultDialog {
        @Override
        public String getTitle() {
            return "Hello";
        }

        Vector2 closeCentre() {
            // The centre of the dialog's close actor in stage coordinates, for tapping it.
            return close.localToStageCoordinates(new Vector2(close.getWidth() / 2, close.getHeight() / 2));
        }
    }

    @Before
    public void start() {
        // As CommonsGame: the managers draw over the screen once there is one.
        Game game = new Game() {
            @Override
            public void create() {
            }

            @Override
            public void render() {
                // Renders the current screen first; the managers then draw over it, and only once
                // a screen is set.
                super.render();
                if (screen != null) {
                    ScreenManager.getInstance().render(Gdx.graphics.getDeltaTime());
                    DialogManager.getInstance().render(Gdx.graphics.getDeltaTime());
                }
            }
        };
        device = StandInDevice.start(game);
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        ScreenManager screens = ScreenManager.getInstance();
        screens.setScreenHandler(game);
        screens.registerScreens(First.class, Second.class, Bare.class);
        Navigation.getInstance().setNavigationBar(new Bar());
        screens.setupStages();
        screens.changeScreen(First.class);
        // One frame lets First show; the logs are then emptied so tests see only their own calls.
        device.frames(1);
        log.clear();
        barLog.clear();
    }

    @After
    public void stop() {
        device.close();
        for (Class<?> type : new Class<?>[] {ScreenManager.class, DialogManager.class, Navigation.class,
                AppSkin.class, AppBatch.class, Assets.class, AudioManager.class}) {
            // Cleared so the next test builds fresh managers against its own device.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    private static List<String> hooks(Object from, Object to) {
        // The hook order a change must produce: the old screen's willHide, the new one's willShow,
        // then didHide and didShow.
        return List.of(from + ".willHide", to + ".willShow", from + ".didHide", to + ".didShow");
    }

    @Test
    public void screenIsPushedPoppedByBackAndChangedWithEachTransition() {
        ScreenManager screens = ScreenManager.getInstance();
        AbstractScreen first = screens.getScreen(First.class);
        AbstractScreen second = screens.getScreen(Second.class);
        assertSame(first, screens.getActiveScreen());

        screens.pushScreen(Second.class, Transition.swipeLeft, 0.1f);
        // Ten frames outlast the 0.1 s swipe; the tap in the middle then reaches the new screen.
        device.frames(10).tap(240, 400);
        assertEquals(List.of("First.willHide", "Second.willShow", "First.didHide", "Second.didShow", "Second touched"), log);
        assertSame(second, screens.getActiveScreen());

        log.clear();
        // Back pops Second and returns to First.
        device.key(KeyEvent.KEYCODE_BACK).frames(10).tap(240, 400);
        assertEquals(List.of("Second.willHide", "First.willShow", "Second.didHide", "First.didShow", "First touched"), log);
        // Only First remains in the graph.
        assertEquals(1, screens.getGraph().size);

        Transition[] kinds = {Transition.none, Transition.fade, Transition.fadeReverse, Transition.swipeLeft,
            Transition.swipeRight, Transition.swipeUp, Transition.swipeDown, Transition.slideLeft, Transition.slideRight,
            Transition.slideUp, Transition.slideDown};
        for (int i = 0; i < kinds.length; i++) {
            // Alternates between First and Second so every change really switches screens.
            AbstractScreen from = i % 2 == 0 ? first : second;
            log.clear();
            Class<? extends Logging> target = i % 2 == 0 ? Second.class : First.class;
            AbstractScreen to = screens.changeScreen(target, kinds[i], 0.1f);
            device.frames(10);
            assertEquals("transition " + i, hooks(from, to), log);
            assertSame(to, screens.getActiveScreen());
            // The new screen's input becomes Gdx's input processor.
            assertSame(to.input, Gdx.input.getInputProcessor());
            // Each transition leaves the stage root at the origin and fully opaque.
            assertEquals("transition " + i, 0, to.stage.getRoot().getX() + to.stage.getRoot().getY(), 0);
            assertEquals("transition " + i, 1, to.stage.getRoot().getColor().a, 0);
        }
        // changeScreen replaced the top entry each time instead of adding to the graph.
        assertEquals(1, screens.getGraph().size);
    }

    @Test
    public void navigationBarShowsTheBackButtonWhileThereIsAScreenBelowAndEscapeGoesBack() {
        ScreenManager screens = ScreenManager.getInstance();
        // Pushing over First shows the back button.
        screens.pushScreen(Second.class, Transition.none);
        // A repeated push adds no second entry: one pop goes back.
        screens.pushScreen(Second.class, Transition.none);
        assertEquals(2, screens.getGraph().size);
        // Bare hides the bar; popping back to Second shows it again.
        screens.pushScreen(Bare.class, Transition.none);
        screens.popScreen(Transition.none);
        // Escape pops as well, back to First, which hides the back button.
        device.key(KeyEvent.KEYCODE_ESCAPE);
        // These four entries are all that barLog receives.
        assertEquals(List.of("back shown", "bar hidden", "bar shown", "back hidden"), barLog);
        assertSame(screens.getScreen(First.class), screens.getActiveScreen());
    }

    @Test
    public void dialogOpensOverTheScreenTakesItsInputAndBackKeyAndCloses() {
        ScreenManager screens = ScreenManager.getInstance();
        screens.pushScreen(Second.class, Transition.none);
        DialogManager dialogs = DialogManager.getInstance();
        dialogs.registerDialogs(Hello.class);
        // showDialog returns the dialog instance it shows.
        Hello hello = dialogs.showDialog(Hello.class);
        device.frames(1);
        assertTrue(hello.isShown() && dialogs.isDialogShown());
        assertSame(dialogs.getStage(), hello.getStage());
        // Opening plays one sound.
        assertEquals(1, AudioManagerTest.playbacks().size());

        log.clear();
        // A tap in the middle, one near the corner and the back key: none reaches the screen, and
        // afterwards the dialog is closed while Second stays pushed.
        device.tap(240, 400).tap(20, 20).key(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of(), log);
        assertFalse(hello.isShown() || dialogs.isDialogShown());
        assertEquals(2, screens.getGraph().size);
        // Closing plays a second sound.
        assertEquals(2, AudioManagerTest.playbacks().size());

        dialogs.showDialog(Hello.class);
        device.frames(1);
        // Read after a frame so the dialog's layout has placed its close actor.
        Vector2 close = hello.closeCentre();
        // The tap on the close actor closes the dialog, so the following tap in the middle reaches
        // Second.
        device.tap(close.x, StandInDevice.HEIGHT - close.y).tap(240, 400);
        assertFalse(hello.isShown());
        assertEquals(List.of("Second touched"), log);
    }
}
