/*
 * Shows a ranked list of the player and of Facebook friends who use the app, with an invite panel
 * below it. On every show the board stored in Settings is drawn at once. If more than five minutes
 * have passed since the last query, the friends list is requested, falling back to the stored
 * friends on error or cancel, and the cloud leaderboard is then queried for those friends. A
 * returned board gets the player's entry appended, is sorted, stored and redrawn. populateList
 * rebuilds one Row per entry, and layout stacks the rows in a vertically scrolling table. The
 * invite button swaps this dialog for InviteDialog.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.facebook.FacebookGameRequest;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.facebook.friends.FacebookFriendsRequestListener;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseGroup;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.ScrollPane;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.social.LeaderboardCloudFunctions;
import com.belnotix.wordgame.social.LeaderboardEntry;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardDialog extends LargeDialog {

    private static final float REL_ROW_SPACING = 0.15f;
    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes between leaderboard queries.
     */
    private static final long REQUEST_INTERVAL = 1000 * 60 * 5;

    /**
     * Kept in rank order beside the table's children so that layout can size and stack the rows
     * top to bottom.
     */
    private final com.badlogic.gdx.utils.Array<Row> rows = new com.badlogic.gdx.utils.Array<>();

    private BaseGroup table;
    private ScrollPane scrollPane;
    private BaseWidgetGroup inviteSection;
    private Label inviteText;
    private AnimatedTextButton inviteButton;
    private List<LeaderboardEntry> leaderboard;

    /**
     * Starts at 0, so the first show always queries. It is set only when a non-empty friends list
     * is actually queried.
     */
    private long lastLeaderboardRequest;

    @Override
    protected void setup() {
        super.setup();

        table = new BaseGroup();

        scrollPane = new ScrollPane("dialog");
        scrollPane.setWidget(table);
        // Horizontal scrolling is disabled and only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setupFadeScrollBars(0.2f, 1.0f);

        inviteSection = new BaseWidgetGroup();
        inviteSection.setBackground("dialog-content");

        inviteText = new Label(null, Align.center, "popup-content");
        inviteText.setWrap(true);
        inviteSection.addActor(inviteText);

        inviteButton = new AnimatedTextButton(null, "blue");
        inviteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // This dialog is hidden before the invite dialog is shown, so the two are never
                // open together through this button.
                DialogManager.getInstance().hideDialog(LeaderboardDialog.class);
                DialogManager.getInstance().showDialog(InviteDialog.class);
            }
        });

        addActors(scrollPane, inviteSection, inviteButton);
    }

    @Override
    protected void willShow() {
        super.willShow();

        // The stored board is drawn immediately, so the list is filled while the slower network
        // requests run.
        leaderboard = Settings.getInstance().getLeaderboard();
        populateList(leaderboard);

        long period = System.currentTimeMillis() - lastLeaderboardRequest;
        if (period > REQUEST_INTERVAL) {
            requestFriends();
        }
    }

    private void requestFriends() {
        FacebookManager.getInstance().getFriendsManager().requestFriends(FacebookGameRequest.Filter.AppUsers, new FacebookFriendsRequestListener() {

                @Override
                public void onSuccess(List<FacebookFriend> friends) {
                    requestFriendsProgress(friends);
                }

                @Override
                public void onError() {
                    // On error or cancel the friends saved earlier in FacebookSettings are used,
                    // so a failed request can still refresh the board.
                    requestFriendsProgress(FacebookSettings.getInstance().getFriends());
                }

                @Override
                public void onCancel() {
                    requestFriendsProgress(FacebookSettings.getInstance().getFriends());
                }
            });
    }

    private void requestFriendsProgress(List<FacebookFriend> friends) {
        // With no friends, the current board is just redrawn and the timestamp is left alone, so
        // the next show tries again.
        if (friends != null && friends.size() > 0) {
            // Stamped before the result arrives, so even a query that returns null holds off the
            // next one for five minutes.
            lastLeaderboardRequest = System.currentTimeMillis();
            LeaderboardCloudFunctions.queryLeaderboard(friends, result -> {
                if (result != null) {
                    leaderboard = result;
                    // A fresh own entry with the current level is appended before sorting, so the
                    // player is ranked among the friends. The sorted list is both saved and drawn.
                    leaderboard.add(createMe());
                    Collections.sort(leaderboard);
                    Settings.getInstance().setLeaderboard(leaderboard);
                    populateList(leaderboard);
                    
                } else {
                    Debug.log("Leaderboard query returned no results!");
                }
            });
        } else {
            populateList(leaderboard);
        }
    }

    /**
     * Null or empty input becomes a list holding only the player's entry, and that list also
     * replaces the leaderboard field. Then levels are refreshed, the list is re-sorted, and rows
     * are rebuilt with ranks starting at 1.
     */
    private synchronized void populateList(List<LeaderboardEntry> entries) {
        if (entries == null || entries.size() == 0) {
            entries = new ArrayList<>();
            entries.add(createMe());
            leaderboard = entries;
        }
        // The player's own entry shows the current level, also in a stored or earlier board.
        for (LeaderboardEntry entry : entries) {
            if (entry.facebookId == null) entry.setLevel(PlayerStatus.getInstance().getLevelProgress().level());
        }
        // Re-sorted after the level update, because a changed current level can move the player's
        // entry.
        Collections.sort(entries);

        table.clearChildren();
        rows.clear();

        for (int i = 0; i < entries.size(); i++) {
            LeaderboardEntry entry = entries.get(i);
            // Ranks are 1-based positions after sorting. E.g. the fourth entry gets rank 4 and the
            // numbered generic badge.
            Row row = new Row(i + 1, entry);
            table.addActor(row);
            rows.add(row);
        }

        // Called directly so new rows get sizes and positions at once.
        layout();
    }

    private LeaderboardEntry createMe() {
        LeaderboardEntry me = new LeaderboardEntry();
        me.setLevel(PlayerStatus.getInstance().getLevelProgress().level());
        return me;
    }

    @Override
    public void layout() {
        super.layout();

        scrollPane.setSizeX(1.1f, 0.61f);
        scrollPane.setPositionX(0.98f, 0.93f, Align.topRight);

        Drawable rowBg = AppSkin.getInstance().getDrawable("dialog-subrow");
        float w = scrollPane.getWidth() * 0.88f;
        // Row height keeps the subrow drawable's ratio at 88% of the scroll pane's width.
        float h = w / rowBg.getMinWidth() * rowBg.getMinHeight();
        float space = h * REL_ROW_SPACING;

        float tableWidth = w;
        // e.g. 3 rows of height 100 with a 15 gap and a tenth of a row above the first give a table
        // height of 3*100 + 2*15 + 10 = 340.
        float tableHeight = h * rows.size + space * (rows.size - 1) + h * 0.1f;
        table.setSize(tableWidth, tableHeight);

        // Rows are right-aligned inside the scroll pane.
        float x = scrollPane.getWidth() - w;
        // The first row's bottom sits 1.1 row heights below the taller of table and pane. E.g.
        // with table 340, pane 500 and h 100, the rows go at y 390, 275 and 160, so a short list
        // starts at the top of the visible area.
        float y = Math.max(tableHeight, scrollPane.getHeight()) - h * 1.1f;

        for (Row row : rows) {
            row.setSize(w, h);
            row.setPosition(x, y);
            y -= h + space;
        }

        inviteSection.setSizeX(0.85f, -1f);
        // The section's vertical anchor is taken from the scroll pane's y, so it follows the pane
        // rather than a fixed fraction of the dialog.
        inviteSection.setPositionX(0.5f, scrollPane.getY() * 0.98f, Align.top);

        inviteText.setSizeX(0.8f, 0.65f);
        inviteText.setLineHeight(0.19f);
        inviteText.setPositionX(0.5f, 0.48f, Align.center);

        inviteButton.setSizeX(0.5f, -1f);
        inviteButton.setPositionX(0.5f, 0.04f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Both texts are set only here, so they stay empty until a language change is delivered.
        inviteText.setText(L.loc("dialog.invite.message"));
        inviteButton.setText(L.loc("dialog.leaderboard.button"));
    }

    @Override
    public String getTitle() {
        // Read again by the base banner on each language change.
        return L.loc("dialog.leaderboard.title");
    }

    /**
     * The default picture is shown until the asynchronous request delivers one. A null picture
     * keeps the default.
     */
    static class UserPic extends BaseWidgetGroup {
        private Image front;

        public UserPic(String userId) {
            setBackground("userpic-default");

            FacebookManager.getInstance().getUserPicsManager().requestUserPic(userId, (pic, error) -> {
                    if (pic != null) {
                        setBackground(pic);
                    }
                });

            front = new Image("userpic-frame");
            addActors(front);
        }

        @Override
        public void layout() {
            super.layout();
            // The frame is 130% of the picture, so it surrounds the picture's edges.
            front.setSizeX(1.3f, 1.3f);
            front.setPositionX(0.5f, 0.45f, Align.center);
        }
    }

    /**
     * Ranks 1 to 3 get their own artwork with no number. Any other rank gets the generic badge
     * showing its rank, placed slightly higher.
     */
    private static class RankBadge extends BaseWidgetGroup {
        private static final Color TEXT_COLOR = new Color(0x344743ff);
        private static final Color SHADOW_COLOR = Color.WHITE;

        private Image background;
        private Label label;
        private float y;

        public RankBadge(int rank) {
            background = new Image();

            label = new Label(String.valueOf(rank), Align.center, TEXT_COLOR, "letter");
            label.setShadowStyle(new Label.ShadowStyle(SHADOW_COLOR, 0f, -0.01f));
            label.setVisible(false);

            String drawableName;
            // Shared vertical anchor for background and label. The label sits at 1.1 times it,
            // e.g. 0.605 for the generic badge.
            y = 0.53f;

            switch (rank) {
            case 1: drawableName = "leaderboard-badge-1"; break;
            case 2: drawableName = "leaderboard-badge-2"; break;
            case 3: drawableName = "leaderboard-badge-3"; break;
            default:
                drawableName = "leaderboard-badge-n";
                label.setVisible(true);
                y = 0.55f;
                break;
            }

            background.setDrawable(drawableName);
            addActors(background, label);
        }

        @Override
        public void layout() {
            super.layout();

            background.setSizeX(1f, 1f);
            background.setPositionX(0.5f, y, Align.center);

            label.setSizeX(0.55f, 0.37f);
            label.setPositionX(0.48f, y * 1.1f, Align.center);
        }

        /**
         * The auto sizes follow the badge image's proportions, so Row can size the badge by width
         * alone.
         */
        @Override
        public float getAutoWidth(float height) {
            return background.getAutoWidth(height);
        }

        @Override
        public float getAutoHeight(float width) {
            return background.getAutoHeight(width);
        }
    }

    /**
     * One leaderboard line: rank badge, user picture, display name and level, laid out by
     * fractions of the row's size.
     */
    private static class Row extends BaseWidgetGroup {

        private RankBadge badge;
        private UserPic userPic;
        private Label name;
        private Label level;

        public Row(int rank, LeaderboardEntry entry) {

            setBackground("dialog-subrow");

            String displayName = entry.name;
            String fid = entry.facebookId;

            // An entry without a Facebook id stands for the current player
            if (fid == null) {
                displayName = FacebookSettings.getInstance().getUserProfile().getName();
                // A missing profile name, or one equal to the account's user id, is shown as the
                // localized word for "you".
                if (displayName == null || displayName.equals(AuthenticationData.getInstance().getUserId())) {
                    displayName = L.loc("you");
                }
                // The own profile id is used, so the row requests the player's own picture.
                fid = FacebookSettings.getInstance().getUserProfile().getId();
            }

            badge = new RankBadge(rank);
            userPic = new UserPic(fid);
            name = new Label(displayName, "popup-yellow");
            // For the player's entry this is the current level written in populateList.
            level = new Label(L.loc("status.level", entry.getLevel()), "popup");

            addActors(userPic, badge, name, level);
        }

        @Override
        public void layout() {
            super.layout();

            badge.setSizeX(0.15f, -1f);
            badge.setPositionX(0.02f, 0.41f, Align.center);

            userPic.setSizeX(-1f, 0.9f);
            userPic.setPositionX(0.06f, 0.52f, Align.left);

            name.setSizeX(0.7f, 0.23f);
            name.setPositionX(0.27f, 0.67f, Align.left);

            level.setSizeX(0.7f, 0.25f);
            level.setPositionX(0.27f, 0.32f, Align.left);
        }
    }
}
