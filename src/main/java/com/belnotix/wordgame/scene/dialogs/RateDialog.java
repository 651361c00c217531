/*
 * Asks the player to rate the app. rateApp uses the native review flow when AppRater reports it is
 * available, and otherwise shows this dialog, whose button runs doAppRate. doAppRate marks the app
 * as rated the first time, logs the event and, when a reward applies, registers a listener that
 * grants the rate reward on the app's next resume. It then opens the store page every time.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.AppRater;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.util.AppUtils;

public class RateDialog extends AlertDialog {
    /**
     * Shared by all instances; on the first resume after it is registered it credits the reward,
     * shows a notification and removes itself, so one registration pays out once.
     */
    private static final LifecycleListener RATE_LISTENER = new LifecycleListener() {
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
            NotificationUtils.showCreditsNotification(Earnable.Rate.earn());
            Gdx.app.removeLifecycleListener(RATE_LISTENER);
        }

        @Override
        public void dispose() {
        }
    };

    /**
     * Passed to Events.ratedApp; it is set after showDialog returns and read only in doAppRate.
     */
    private boolean game;

    private Table starTable;
    private Image[] stars;

    @Override
    protected void setup() {
        super.setup();

        stars = new Image[5];

        addActor(starTable = new Table());
        starTable.defaults().expand();
        for (int i = 0; i < 5; i++) {
            Image image = new Image("star-icon");
            starTable.add(image);
            stars[i] = image;
        }
        
        title.getLabel().setWrap(true);
    }

    public static void rateApp(boolean game) {
        if (AppRater.isNativeReviewAvailable()) {
            AppRater.rateApp(AppUtils.getAppUrl());
        } else {
            RateDialog dialog = DialogManager.getInstance().showDialog(RateDialog.class);
            dialog.game = game;
        }
    }

    @Override
    protected void willShow() {
        super.willShow();

        // The reward text appears only off iOS and when AppConfig enables it; doAppRate applies
        // the same test.
        boolean reward = Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.iOS && AppConfig.getInstance().shouldRewardRate();
        String message = L.loc("dialog.rate.message");
        if (reward) message += " " + L.loc("dialog.rate.reward", AppConfig.getInstance().getReward(Earnable.Rate));
        setContent(L.loc("dialog.rate.title"), message,
                L.loc("dialog.rate.button"), this::doAppRate, null, null, null);
    }

    final void doAppRate() {
        // Only the first rating marks the status, logs the event and registers the reward
        // listener; later taps just reopen the store.
        if (!PlayerStatus.getInstance().getRewardStatus().hasRatedApp()) {
            PlayerStatus.getInstance().getRewardStatus().setAppRated();
            Events.ratedApp(game);
            if (Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.iOS && AppConfig.getInstance().shouldRewardRate())
                Gdx.app.addLifecycleListener(RATE_LISTENER);
        }
        AppRater.rateApp(AppUtils.getAppUrl());
    }

    @Override
    public void layout() {
        // Title and stars are set before super.layout and the message after it, so the message
        // values are the last applied.
        title.getLabel().setLineHeight(0.4f);
        starTable.setSizeX(0.8f, 0.16f);
        starTable.setPositionX(0.5f, 0.64f, Align.center);
        for (Image image : stars) image.setSizeX(-1, 1);

        super.layout();
        
        message.setSizeX(0.85f, 0.22f);
        message.setLineHeight(0.40f);
        message.setPositionX(0.5f, 0.34f, Align.center);
    }
}
