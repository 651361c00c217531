/*
 * Drives the commons scene2d widgets and actions on a StandInDevice whose app acts and draws a
 * single Stage with AppBatch each frame, using the skin from img/skin.xml. Tests build actors, add
 * them to that stage, advance some frames and then inspect layout, glyph caches, listener calls
 * and pools. Taps and drags go through the device into the stage, which is the input processor.
 * shown() turns a label's font cache back into its characters. stop closes the device and clears
 * the skin, batch, assets and audio singletons so the next test builds them again.
 */
package com.belnotix.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioManagerTest;
import com.belnotix.commons.audio.AudioTrack;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.wordgame.StandInDevice;
import com.belnotix.wordgame.scene.AnimatedButton;
import com.belnotix.wordgame.scene.AnimatedImageButton;
import com.belnotix.wordgame.scene.ParticleEffectPool;
import com.belnotix.wordgame.scene.Switch;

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
public class SceneTest {
    private StandInDevice device;
    private Stage stage;

    @Before
    public void start() {
        // render reads the stage field on each call, so the stage created a few lines down is the
        // one every later frame acts on and draws.
        device = StandInDevice.start(new ApplicationAdapter() {
            @Override
            public void render() {
                stage.act(Gdx.graphics.getDeltaTime());
                stage.draw();
            }
        });
        // The skin must be set up before any widget looks up its styles or drawables.
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        stage = new Stage(new ScreenViewport(), AppBatch.getInstance());
        // Lets device taps and drags reach the stage's actors.
        Gdx.input.setInputProcessor(stage);
    }

    @After
    public void stop() {
        device.close();
        for (Class<?> type : new Class<?>[] {AppSkin.class, AppBatch.class, Assets.class, AudioManager.class}) {
            // Clears each singleton so the next test sets them up against its own device.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** The characters the label's cache holds, lines joined with '|'. */
    private static String shown(Label label) {
        StringBuilder shown = new StringBuilder();
        // Only the cache's first layout is read; each glyph run adds one '|'-separated part.
        for (GlyphLayout.GlyphRun run : label.getBitmapFontCache().getLayouts().first().runs) {
            if (shown.length() > 0) shown.append('|');
            // A glyph's id is its character code.
            for (Glyph glyph : run.glyphs) shown.append((char) glyph.id);
        }
        return shown.toString();
    }

    @Test
    public void labelFitsWrapsEllipsisesAndRelocalises() {
        Label fitted = new Label("Hello words", "popup");
        fitted.setSize(150, 40);
        Label wrapped = new Label("", "popup-content");
        wrapped.setWrap(true);
        wrapped.setSize(100, 150);
        // Set after wrap and size, so the text is laid out for a 100-wide box.
        wrapped.setText("A long sentence that has to wrap over several lines");
        Label cut = new Label("A long line of text", "letter");
        cut.setEllipsis(true);
        cut.setSize(60, 20);
        // A quarter font scale on a 60-wide label; the text still has to end in an ellipsis.
        cut.setFontScale(0.25f);
        stage.addActor(fitted);
        stage.addActor(wrapped);
        stage.addActor(cut);
        // One frame lets the labels lay out their caches.
        device.frames(1);

        assertSame(AppSkin.getInstance().getFont("latin-font"), fitted.getFont());
        assertEquals("Hello words", shown(fitted));
        GlyphLayout text = fitted.getBitmapFontCache().getLayouts().first();
        // The width must be close to the full 150 without going past it, which shows the text was
        // sized to fill the box rather than left at its natural size.
        assertTrue(text.width + " x " + text.height, text.width <= 150.5f && text.width > 140 && text.height <= 40);

        text = wrapped.getBitmapFontCache().getLayouts().first();
        // More than two runs means the text wrapped onto at least three lines.
        assertTrue(shown(wrapped), shown(wrapped).split("\\|").length > 2);
        assertTrue(text.width + " x " + text.height, text.width <= 100 && text.height <= 150);

        assertTrue(shown(cut), shown(cut).endsWith("..."));
        assertTrue(cut.getBitmapFontCache().getLayouts().first().width <= 60);

        // As GraphicsLocalizer does for a non-Latin language.
        for (Label.LabelStyle style : AppSkin.getInstance().getAll(Label.LabelStyle.class).values()) {
            style.font = "non-latin-font";
        }
        // The label picks up the changed style font and is laid out again with the same text.
        fitted.onLanguageChanged(Language.RU);
        device.frames(1);
        assertSame(AppSkin.getInstance().getFont("non-latin-font"), fitted.getFont());
        assertEquals("Hello words", shown(fitted));
    }

    @Test
    public void animationImagePlaysLoopsAndStops() {
        TextureRegion frame = AppSkin.getInstance().getRegion("fill");
        // Two frames of 0.05 s make each animation last 0.1 s.
        Animation<TextureRegion> first = new Animation<>(0.05f, frame, frame);
        Animation<TextureRegion> second = new Animation<>(0.05f, frame, frame);
        List<String> events = new ArrayList<>();
        // The image plays its animations in this order.
        AnimationImage image = new AnimationImage(first, second);
        image.setListener(new AnimationImage.AnimationListener() {
            public void didStart(Animation<TextureRegion> animation) {
                events.add(animation == first ? "start 1" : "start 2");
            }

            public void didEnd(Animation<TextureRegion> animation) {
                events.add(animation == first ? "end 1" : "end 2");
            }

            public void didFinish() {
                events.add("finish");
            }
        });
        Group faded = new Group();
        // Half alpha on the parent, which the image's drawing carries into the batch colour.
        faded.getColor().a = 0.5f;
        faded.addActor(image);
        stage.addActor(faded);
        image.setSize(40, 40);

        image.play();
        device.frames(3);
        assertEquals(List.of("start 1"), events);
        assertEquals(0.5f, AppBatch.getInstance().getColor().a, 0.01f);
        device.frames(20);
        // Both animations played; the first reports its end, while the last reports finish after
        // its start.
        assertEquals(List.of("start 1", "end 1", "start 2", "finish"), events);
        assertTrue(image.isFinished());
        assertFalse(image.isAnimating());

        // A looping animation of the same 0.1 s length.
        image.setAnimation(new Animation<>(0.05f, com.badlogic.gdx.utils.Array.with(frame, frame), Animation.PlayMode.LOOP));
        image.play();
        device.frames(30);
        assertTrue(image.isAnimating());
        // After thirty frames the state time is still below one loop's length of 0.1 s, so it
        // wraps around.
        assertTrue(image.getStateTime() < 0.1f);
        // Looping adds only one event in thirty frames, not one per loop.
        assertEquals(5, events.size());

        // Stopping also resets the state time to zero.
        image.stop();
        device.frames(2);
        assertFalse(image.isAnimating());
        assertEquals(0, image.getStateTime(), 0);

        // Past the list's end an image without a drawable draws nothing.
        image.play(1);
        device.frames(2);
        assertNull(image.getAnimation());
    }

    @Test
    public void actionsActOnRealActors() {
        Group parent = new Group();
        parent.setSize(200, 100);
        stage.addActor(parent);
        Image moved = new Image("fill");
        Image sized = new Image("fill");
        sized.setBounds(10, 10, 20, 20);
        Actor[] ran = new Actor[1];
        parent.addActor(moved);
        parent.addActor(sized);
        // Coordinates relative to the 200 by 100 parent: 0.5 and 0.25 give (100, 25), reached
        // within the 0.05 s.
        moved.addAction(Actions.relative(Actions.moveTo(0.5f, 0.25f, 0.05f), parent));
        // Relative size 0.5 by 0.5 of the parent gives 100 by 50, kept centred on the old centre
        // (20, 20) from bounds 10, 10, 20, 20. The origin is then centred, giving originY 25, the
        // run action receives the actor, and the click sound plays at volume 0.5.
        sized.addAction(Actions.sequence(Actions.relative(Actions.sizeToAligned(0.5f, 0.5f, Align.center), parent),
                Actions.origin(Align.center), Actions.run(actor -> ran[0] = actor),
                Actions.playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK, 0.5f)));
        // Six frames let the move and the whole sequence complete.
        device.frames(6);

        assertEquals(100, moved.getX(), 0.01f);
        assertEquals(25, moved.getY(), 0.01f);
        assertEquals(100, sized.getWidth(), 0.01f);
        assertEquals(50, sized.getHeight(), 0.01f);
        assertEquals(20, sized.getX(Align.center), 0.01f);
        assertEquals(25, sized.getOriginY(), 0.01f);
        assertSame(sized, ran[0]);
        // The sound's volume reaches the recorded playback as its left volume.
        assertEquals(0.5f, AudioManagerTest.playbacks().get(0).leftVolume, 0);

        // A freed image goes back to its pool; the pooled freePool action must not free it twice.
        Pool<Image> pool = Pools.get(Image.class);
        // Obtained from the pool, then freed by its freePool action on the next frame.
        Image pooled = pool.obtain();
        Image other = new Image("fill");
        parent.addActor(pooled);
        pooled.addAction(Actions.freePool());
        device.frames(1);
        // The action is added before the image is on the stage; it still frees the image once the
        // image has been added and acts.
        other.addAction(Actions.freePool());
        parent.addActor(other);
        device.frames(1);
        // Two free objects: each image went into the pool once.
        assertEquals(2, pool.getFree());
        // libGDX pools hand back the most recently freed object first, so the image freed last
        // comes out first.
        assertSame(other, pool.obtain());
        assertSame(pooled, pool.obtain());
    }

    /** Taps the middle of the actor. */
    private void tap(Actor actor) {
        // getX(1) and getY(1) use centre alignment (1); y is flipped because device coordinates
        // run down from the top of a screen StandInDevice.HEIGHT high.
        device.tap(actor.getX(1), StandInDevice.HEIGHT - actor.getY(1));
    }

    @Test
    public void buttonsReportClicksAndShowPressedAndDisabledStates() {
        TextButton text = new TextButton("Play", "green");
        Button[] buttons = {text, new AnimatedImageButton("dialog-close-icon", "wood"), new AnimatedButton("shop")};
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            Button shown = buttons[i];
            // Buttons are stacked 200 apart so each tap hits only one of them.
            shown.setBounds(100, 100 + 200 * i, 200, 100);
            stage.addActor(shown);
            shown.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    seen.add("clicked");
                }
            });
            shown.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // seen.add returns true, so this listener accepts the touch and also gets
                    // touchUp; it records the background while the button is pressed.
                    return seen.add(shown.getBackground());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Records the scale at release.
                    seen.add(shown.getScaleX());
                }
            });
        }
        device.frames(1);
        for (Button button : buttons) {
            // Held down for a frame, then up: the animated ones shrink meanwhile.
            float x = button.getX(1), y = StandInDevice.HEIGHT - button.getY(1);
            // Down, move and up at the same point, the centre of the button.
            device.drag(x, y, x, y, x, y);
        }
        // Three entries per button: the background on press, the click, and the scale on release.
        assertEquals(9, seen.size());
        for (int i = 0; i < buttons.length; i++) {
            assertSame(buttons[i].getStyle().down, seen.get(3 * i));
            assertEquals("clicked", seen.get(3 * i + 1));
            // Only the animated buttons, at index 1 and 2, are shrunk at release.
            assertEquals(i > 0, (Float) seen.get(3 * i + 2) < 1);
        }
        assertEquals("Play", text.getLabel().getText().toString());
        // The label fits within 160 of the 200 width and is centred: its centre x is 100, half the
        // button's width.
        assertTrue(text.getLabel().getWidth() <= 160 && text.getLabel().getX(1) == 100);

        // Thirty frames let the shrink animations finish before the disabled checks.
        device.frames(30);
        seen.clear();
        for (Button button : buttons) {
            button.setTouchable(Touchable.disabled);
            // A disabled touchable switches the button to its disabled background.
            assertSame(button.getStyle().disabled, button.getBackground());
            tap(button);
        }
        // Disabled buttons get neither touch nor change events.
        assertEquals(List.of(), seen);
        // The animated image button is back at full scale.
        assertEquals(1, buttons[1].getScaleX(), 0);
    }

    @Test
    public void pooledEffectIsScaledFromItsOwnSizeAgain() {
        ParticleEffect template = new ParticleEffect();
        template.getEmitters().add(new ParticleEmitter());
        // The template's x scale high value is 10.
        template.getEmitters().first().getXScale().setHigh(10);
        // An initial capacity of one and at most one pooled effect.
        ParticleEffectPool pool = new ParticleEffectPool(template, 1, 1);
        ParticleEffectPool.ScaledEffect effect = pool.obtain();
        // Scales to 20 before it is freed.
        effect.scaleEffect(2);
        effect.free();
        effect = pool.obtain();
        // Scaled by 3 from the template size: 10 × 3 = 30, not 20 × 3 = 60.
        effect.scaleEffect(3);
        assertEquals(30, effect.getEmitters().first().getXScale().getHighMax(), 0.01f);
    }

    @Test
    public void switchTogglesAndTellsItsListener() {
        // A new switch starts on.
        Switch toggle = new Switch();
        toggle.setBounds(100, 600, 120, 60);
        stage.addActor(toggle);
        List<Boolean> told = new ArrayList<>();
        toggle.addChangeListener(told::add);
        device.frames(1);
        // The knob is the switch's first child.
        Image knob = (Image) toggle.getChildren().first();
        assertTrue(toggle.isOn());
        assertSame(AppSkin.getInstance().getDrawable("switch-knob-on"), knob.getDrawable());
        // On puts the knob in the right half of the 120-wide switch.
        assertTrue(knob.getX() > 60);

        tap(toggle);
        // Thirty frames let the knob slide to its off position.
        device.frames(30);
        assertFalse(toggle.isOn());
        assertEquals(List.of(false), told);
        assertSame(AppSkin.getInstance().getDrawable("switch-knob-off"), knob.getDrawable());
        // Off places the knob at 7% of its own width from the left edge, to within half a pixel.
        assertEquals(knob.getWidth() * 0.07f, knob.getX(), 0.5f);
    }

    @Test
    public void tableAndScrollPaneLayOutAndScrollTheirChildren() {
        Table grid = new Table();
        // Expanding cells share the table's space evenly.
        grid.defaults().expand();
        Image[] cells = {new Image("fill"), new Image("fill"), new Image("fill")};
        for (Image cell : cells) cell.setSize(20, 20);
        grid.add(cells[0]);
        grid.add(cells[1]);
        grid.row();
        grid.add(cells[2]);
        // 200 by 100 split into two columns and two rows gives cells of 100 by 50.
        grid.setBounds(0, 0, 200, 100);
        stage.addActor(grid);

        Table list = new Table();
        Image[] rows = new Image[10];
        Vector3 drawn = new Vector3();
        rows[0] = new Image("dialog-row") {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Records where the batch transform puts the row's position, to compare with where
                // the stage's hit test finds it.
                drawn.set(getX(), getY(), 0).mul(batch.getTransformMatrix());
                super.draw(batch, parentAlpha);
            }
        };
        for (int i = 0; i < rows.length; i++) {
            // Ten rows of 50, plus 10 of padding under the last, make a list 510 high.
            list.add(rows[i] = i == 0 ? rows[0] : new Image("dialog-row")).padBottom(i == 9 ? 10 : 0);
            rows[i].setSize(200, 50);
            list.row();
        }
        List<Float> drags = new ArrayList<>();
        ScrollPane pane = new ScrollPane("dialog") {
            {
                // Sets the fling threshold to Integer.MAX_VALUE so no drag is long enough to count
                // as a fling.
                flingMinDistance = Integer.MAX_VALUE;
            }

            @Override
            protected void onDragged(float distanceX, float distanceY) {
                // Records the vertical distance each reported drag covers.
                drags.add(distanceY);
            }
        };
        pane.setWidget(list);
        // Only vertical scrolling.
        pane.setScrollingDisabled(true, false);
        // A 200 by 200 pane whose top is at stage y 400.
        pane.setBounds(100, 200, 200, 200);
        stage.addActor(pane);
        device.frames(1);

        // Two expanding columns of 100 and rows of 50, each actor in the middle of its cell.
        float[] expected = {40, 65, 140, 65, 40, 15};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(expected[2 * i], cells[i].getX(), 0.01f);
            assertEquals(expected[2 * i + 1], cells[i].getY(), 0.01f);
        }
        // The list's top at the pane's top: the pane shows rows 0 to 3.
        assertEquals(510, list.getHeight(), 0.01f);
        // 200 − 510 = −310 puts the list's top at the pane's top.
        assertEquals(-310, list.getY(), 0.01f);
        // Stage y 390 is 10 below the pane's top, inside row 0, which spans the top 50.
        assertSame(rows[0], stage.hit(150, 390, true));
        // The row is drawn where it is hit.
        assertEquals(rows[0].localToStageCoordinates(new Vector2()), new Vector2(drawn.x, drawn.y));

        // Drags 150 pixels from screen y 500 to 350, with the last point repeated before release.
        device.drag(200, 500, 200, 450, 200, 400, 200, 350, 200, 350).frames(1);
        // The whole 150-pixel drag is reported once.
        assertEquals(List.of(150f), drags);
        // The list moves up by the same 150: −310 + 150 = −160.
        assertEquals(-160, list.getY(), 0.01f);
        // List-local y is now 390 − 200 + 160 = 350, inside row 3's band from 310 to 360.
        assertSame(rows[3], stage.hit(150, 390, true));

        // Centres row 9's rectangle; the pane can scroll no further than the list's bottom.
        pane.scrollToCenter(0, rows[9].getY(), 200, 50);
        // Applies the scroll at once rather than over later frames.
        pane.updateVisualScroll();
        device.frames(1);
        // Scrolled to the bottom, the list sits at y 0 in the pane.
        assertEquals(0, list.getY(), 0.01f);
        // Stage y 215 is list y 15, inside row 9, which sits on the 10 of padding.
        assertSame(rows[9], stage.hit(150, 215, true));
        // Rows scrolled out are not hit beside the pane.
        assertFalse(stage.hit(150, 450, true) instanceof Image);
    }
}
