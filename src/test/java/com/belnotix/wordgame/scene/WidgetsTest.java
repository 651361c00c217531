package com.belnotix.wordgame.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.ScrollPane;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.wordgame.StandInDevice;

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
public class WidgetsTest {
    private StandInDevice device;
    private Stage stage;

    @Before
    public void start() {
        device = StandInDevice.start(new ApplicationAdapter() {
            @Override
            public void render() {
                stage.act(Gdx.graphics.getDeltaTime());
                stage.draw();
            }
        });
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        stage = new Stage(new ScreenViewport(), AppBatch.getInstance());
        Gdx.input.setInputProcessor(stage);
    }

    @After
    public void stop() {
        device.close();
        ReflectionHelpers.setStaticField(AppSkin.class, "instance", null);
        ReflectionHelpers.setStaticField(AppBatch.class, "instance", null);
    }

    /** Taps the middle of the actor. */
    private void tap(Actor actor) {
        device.tap(actor.getX(1), StandInDevice.HEIGHT - actor.getY(1));
    }

    @Test
    public void buttonsReportClicksAndShowPressedAndDisabledStates() {
        TextButton text = new TextButton("Play", "green");
        Button[] buttons = {text, new AnimatedImageButton("dialog-close-icon", "wood"), new AnimatedButton("shop")};
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            Button shown = buttons[i];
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
                    return seen.add(shown.getBackground());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    seen.add(shown.getScaleX());
                }
            });
        }
        device.frames(1);
        for (Button button : buttons) {
            // Held down for a frame, then up: the animated ones shrink meanwhile.
            float x = button.getX(1), y = StandInDevice.HEIGHT - button.getY(1);
            device.drag(x, y, x, y, x, y);
        }
        assertEquals(9, seen.size());
        for (int i = 0; i < buttons.length; i++) {
            assertSame(buttons[i].getStyle().down, seen.get(3 * i));
            assertEquals("clicked", seen.get(3 * i + 1));
            assertEquals(i > 0, (Float) seen.get(3 * i + 2) < 1);
        }
        assertEquals("Play", text.getLabel().getText().toString());
        assertTrue(text.getLabel().getWidth() <= 160 && text.getLabel().getX(1) == 100);

        device.frames(30);
        seen.clear();
        for (Button button : buttons) {
            button.setTouchable(Touchable.disabled);
            assertSame(button.getStyle().disabled, button.getBackground());
            tap(button);
        }
        assertEquals(List.of(), seen);
        assertEquals(1, buttons[1].getScaleX(), 0);
    }

    @Test
    public void pooledEffectIsScaledFromItsOwnSizeAgain() {
        ParticleEffect template = new ParticleEffect();
        template.getEmitters().add(new ParticleEmitter());
        template.getEmitters().first().getXScale().setHigh(10);
        ParticleEffectPool pool = new ParticleEffectPool(template, 1, 1);
        ParticleEffectPool.ScaledEffect effect = pool.obtain();
        effect.scaleEffect(2);
        effect.free();
        effect = pool.obtain();
        effect.scaleEffect(3);
        assertEquals(30, effect.getEmitters().first().getXScale().getHighMax(), 0.01f);
    }

    @Test
    public void switchTogglesAndTellsItsListener() {
        Switch toggle = new Switch();
        toggle.setBounds(100, 600, 120, 60);
        stage.addActor(toggle);
        List<Boolean> told = new ArrayList<>();
        toggle.addChangeListener(told::add);
        device.frames(1);
        Image knob = (Image) toggle.getChildren().first();
        assertTrue(toggle.isOn());
        assertSame(AppSkin.getInstance().getDrawable("switch-knob-on"), knob.getDrawable());
        assertTrue(knob.getX() > 60);

        tap(toggle);
        device.frames(30);
        assertFalse(toggle.isOn());
        assertEquals(List.of(false), told);
        assertSame(AppSkin.getInstance().getDrawable("switch-knob-off"), knob.getDrawable());
        assertEquals(knob.getWidth() * 0.07f, knob.getX(), 0.5f);
    }

    @Test
    public void tableAndScrollPaneLayOutAndScrollTheirChildren() {
        Table grid = new Table();
        grid.defaults().expand();
        Image[] cells = {new Image("fill"), new Image("fill"), new Image("fill")};
        for (Image cell : cells) cell.setSize(20, 20);
        grid.add(cells[0]);
        grid.add(cells[1]);
        grid.row();
        grid.add(cells[2]);
        grid.setBounds(0, 0, 200, 100);
        stage.addActor(grid);

        Table list = new Table();
        Image[] rows = new Image[10];
        for (int i = 0; i < rows.length; i++) {
            list.add(rows[i] = new Image("dialog-row")).padBottom(i == 9 ? 10 : 0);
            rows[i].setSize(200, 50);
            list.row();
        }
        List<Float> drags = new ArrayList<>();
        ScrollPane pane = new ScrollPane("dialog") {
            {
                flingMinDistance = Integer.MAX_VALUE;
            }

            @Override
            protected void onDragged(float distanceX, float distanceY) {
                drags.add(distanceY);
            }
        };
        pane.setWidget(list);
        pane.setScrollingDisabled(true, false);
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
        assertEquals(-310, list.getY(), 0.01f);
        assertSame(rows[0], stage.hit(150, 390, true));

        device.drag(200, 500, 200, 450, 200, 400, 200, 350, 200, 350).frames(1);
        assertEquals(List.of(150f), drags);
        assertEquals(-160, list.getY(), 0.01f);
        assertSame(rows[3], stage.hit(150, 390, true));

        pane.scrollToCenter(0, rows[9].getY(), 200, 50);
        pane.updateVisualScroll();
        device.frames(1);
        assertEquals(0, list.getY(), 0.01f);
        assertSame(rows[9], stage.hit(150, 215, true));
        // Rows scrolled out are not hit beside the pane.
        assertFalse(stage.hit(150, 450, true) instanceof Image);
    }
}
