/*
 * A horizontal scroll pane that moves one whole page at a time. Pages are kept in an Array and
 * added side by side to a Table that serves as the scrolled widget, each one sized to the pane.
 * currentPage sets the scroll offset, which is currentPage times the pane width. Drags, the arrow
 * buttons and showPage all change currentPage, scroll to it, refresh the arrows and notify the
 * OnPageChangeListener, while layout and sizeChanged keep page sizes and the scroll position in
 * step with the pane's size.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioTrack;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.ScrollPane;
import com.belnotix.commons.scene.Table;

public class PageScrollPane extends ScrollPane {
    public interface OnPageChangeListener {
        /**
         * It is called with the new index and its page after each change that lands on an existing
         * page.
         */
        void onPageChange(int page, BaseWidgetGroup content);
    }

    private final Array<BaseWidgetGroup> pages;
    private final Table content;
    private int currentPage;
    private Arrow previous, next;
    private OnPageChangeListener listener;

    public PageScrollPane() {
        pages = new Array<>();
        content = new Table();
        setWidget(content);
        setSmoothScrolling(true);
        setupArrows();
    }

    private void setupArrows() {
        previous = new Arrow(false);
        addActor(previous);
        next = new Arrow(true);
        addActor(next);

        // This runs from the constructor while pages is still empty, so the arrows keep the
        // hidden, untouchable state from Arrow's constructor until updateArrows runs in layout.
        if (pages.size > 0) {
            next.setAlpha(1);
            next.setTouchable(Touchable.enabled);
        }
    }

    private void changedPage(int page) {
        // Out-of-range indices are ignored, so an empty pane never calls the listener.
        if (page >= 0 && page < pages.size) {
            BaseWidgetGroup content = pages.get(page);
            if (listener != null) {
                listener.onPageChange(page, content);
            }
        }
    }

    public BaseWidgetGroup getPage(int page) {
        if (page < 0 || page >= pages.size) {
            throw new IndexOutOfBoundsException();
        }
        return pages.get(page);
    }

    public int getPageCount() {
        return pages.size;
    }

    public BaseWidgetGroup addPage(BaseWidgetGroup page) {
        // A pane that has not been laid out yet has zero size; the page then gets its size in
        // sizeChanged.
        if (getWidth() != 0 && getHeight() != 0) {
            page.setSize(getWidth(), getHeight());
        }
        pages.add(page);
        content.add(page);
        // This makes the new page's text match the current language from the start.
        page.onLanguageChanged(Localization.getInstance().getLanguage());
        return page;
    }

    public void clearPages() {
        // Back to the first page, so the next layout scrolls to a page that exists.
        currentPage = 0;
        pages.clear();
        content.clear();
    }

    private void updateArrows() {
        // Arrows fade over 0.3 s and change touchability only after the fade ends, so an arrow
        // that is fading out can still be tapped during those 0.3 s.
        if (currentPage == 0) {
            previous.clearActions();
            previous.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable(Touchable.disabled)));
        } else {
            previous.clearActions();
            previous.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable(Touchable.enabled)));
        }

        // With a single page, both arrows end up hidden.
        if (currentPage == pages.size - 1) {
            next.clearActions();
            next.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable(Touchable.disabled)));
        } else {
            next.clearActions();
            next.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable(Touchable.enabled)));
        }
    }

    @Override
    protected void onDragged(float distanceX, float distanceY) {
        // The threshold is 5% of the width. On a 1000-wide pane, a drag of -60 moves forward, +60
        // moves back, and -30 snaps back to the current page.
        float minDist = getWidth() * 0.05f;
        if (distanceX <= -minDist) {
            showNextPage();
        } else if (distanceX >= minDist) {
            showPreviousPage();
        } else {
            scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
        }
    }

    private void showNextPage() {
        // On the last page this does nothing, and the listener is not called.
        if (currentPage < pages.size - 1) {
            currentPage++;
            scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
            updateArrows();
            changedPage(currentPage);
        }
    }

    private void showPreviousPage() {
        if (currentPage > 0) {
            currentPage--;
            scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
            updateArrows();
            changedPage(currentPage);
        }
    }

    public void showPage(int page) {
        // Unlike the drag and arrow paths, this throws on a bad index, and it notifies the
        // listener even when page equals currentPage.
        if (page < 0 || page >= pages.size) {
            throw new IndexOutOfBoundsException();
        }
        currentPage = page;
        // The scroll target x is page times width, so page 2 of a 1000-wide pane scrolls to 2000.
        scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
        updateArrows();
        changedPage(currentPage);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void layout() {
        super.layout();
        previous.setSizeX(0.12f, -1);
        previous.setOrigin(Align.center);
        previous.setPositionX(0.03f, 0.6f, Align.center);
        next.setSizeX(0.12f, -1);
        next.setOrigin(Align.center);
        next.setPositionX(0.97f, 0.6f, Align.center);
        // Rerunning these on every layout keeps the arrow state and the scroll offset matched to
        // the current page and width.
        updateArrows();
        scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Paging is handled in onDragged, so flinging is effectively disabled
        flingMinDistance = Integer.MAX_VALUE;
        // Every page is kept exactly the pane's size, which the page-times-width scroll offsets
        // depend on.
        for (BaseWidgetGroup page : pages) {
            page.setSize(getWidth(), getHeight());
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private class Arrow extends BaseWidgetGroup {
        private Image image;

        /**
         * right picks both the arrow image and which page step a tap triggers.
         */
        public Arrow(final boolean right) {
            image = new Image(right ? "arrow-right" : "arrow-left");
            addActor(image);
            setAlpha(0);
            setTouchable(Touchable.disabled);

            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Change page
                    if (right) {
                        showNextPage();
                    } else {
                        showPreviousPage();
                    }

                    // Sound click
                    AudioManager.getInstance().playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);

                    // cancel() stops the touch from propagating further, and returning false means
                    // this listener receives no touchUp or drag for that pointer.
                    event.cancel();
                    return false;
                }
            });
        }

        @Override
        public void layout() {
            super.layout();
            image.setSizeX(-1, 0.4f);
            image.setOrigin(Align.center);
            image.setPositionX(0.5f, 0.5f, Align.center);
        }

        @Override
        public float getAutoWidth(float parentHeight) {
            // The arrow reports its image's automatic size as its own.
            return image.getAutoWidth(parentHeight);
        }

        @Override
        public float getAutoHeight(float parentWidth) {
            return image.getAutoHeight(parentWidth);
        }
    }
}
