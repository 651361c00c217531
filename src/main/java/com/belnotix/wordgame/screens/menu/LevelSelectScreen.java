/*
 * Builds a scrollable column of chapter headers and level buttons from the player's progress each
 * time the screen is about to show. setupStage creates the table and its scroll pane once;
 * willShow clears and refills that table, so it relies on setupStage having run; layout fits the
 * pane into the space below the status bar. A level button closes the bar's level list, switches
 * to GameScreen and loads the chosen level into it.
 */
package com.belnotix.wordgame.screens.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.ScrollPane;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.wordgame.level.Chapters;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.screens.BackgroundScreen;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.status.PlayerStatus;

/**
 * The level list under the status bar's level-list header: the chapters up to the player's
 * progress (Chapters), each with its levels up to the current one. A tapped level hides the header
 * and is played in the game screen.
 */
public class LevelSelectScreen extends BackgroundScreen {

    private ScrollPane scrollPane;
    private Table table;

    @Override
    public void setupStage() {
        super.setupStage();

        table = new Table();
        scrollPane = new ScrollPane();
        // Horizontal scrolling is off and vertical scrolling on, so the list only scrolls up and
        // down.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setWidget(table);
        addActor(scrollPane);
    }

    @Override
    public void willShow() {
        super.willShow();

        table.clearChildren();
        float width = Gdx.graphics.getWidth();
        int current = PlayerStatus.getInstance().getLevelProgress().level();
        // The loop stops at the first chapter starting after the current level: if every chapter
        // had 10 levels and the player were on level 23, chapters 1 to 3 (first levels 1, 11, 21)
        // would be listed, not chapter 4 (first level 31).
        for (int chapter = 1; chapter <= Chapters.getChapterCount() && Chapters.getFirstLevelOfChapter(chapter) <= current; chapter++) {
            int first = Chapters.getFirstLevelOfChapter(chapter);
            int last = first + Chapters.getLevelCountOfChapter(chapter) - 1;
            String title = L.loc("menu.level.chapter") + " " + chapter;
            // Only a chapter whose last level is below the current one is marked completed; with
            // current level 23, chapter 2 (levels 11 to 20) is, chapter 3 (21 to 30) is not.
            Label label = new Label(last < current ? title + " - " + L.loc("menu.level.completed") : title, Align.center, "popup");
            label.setSize(width * 0.8f, width * 0.1f);
            table.add(label).padBottom(width * 0.02f);
            table.row();
            // Only levels up to the current one get buttons, so chapter 3 would show levels 21 to
            // 23.
            for (int level = first; level <= Math.min(last, current); level++) {
                table.add(levelButton(level, width)).padBottom(width * 0.02f);
                table.row();
            }
        }
        layout();
    }

    private static AnimatedTextButton levelButton(int level, float width) {
        AnimatedTextButton button = new AnimatedTextButton(L.loc("menu.level.level") + " " + level, "blue");
        button.setSize(width * 0.6f, width * 0.12f);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                StatusBar.getInstance().hideLevelList();
                // changeScreen returns the GameScreen it switches to, and the level is loaded into
                // that instance only after the switch has been started.
                GameScreen gameScreen = ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.4f);
                gameScreen.loadLevel(level);
            }
        });
        return button;
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        // layout can run before setupStage has created the pane, hence the null check.
        if (scrollPane != null) {
            scrollPane.setSize(width, height - StatusBar.HEIGHT());
            scrollPane.setPosition(0, 0);
        }
    }
}
