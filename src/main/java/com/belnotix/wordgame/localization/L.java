/*
 * Collects the keys of the translation table as string constants and offers static lookups that
 * turn a key into text for the current language. Callers pass one of these constants to loc, or to
 * locU for upper-case text, with optional format arguments. Every lookup goes to the Localization
 * singleton, so the result follows whatever language GraphicsLocalizer.changeLanguage last set.
 */
package com.belnotix.wordgame.localization;

import com.belnotix.commons.localization.Localization;

/**
 * The constants are plain Strings, not instances of L, which is why the lookup methods take a
 * String key.
 */
public final class L {

    // application
    public static final String APP_NAME = "app.name";

    // menu
    public static final String MENU_LEVEL_TITLE = "menu.level.title";
    /**
     * Most key strings are the lower-cased constant name with underscores turned into dots, as in
     * MENU_LEVEL_CHAPTER giving "menu.level.chapter". Several keys below break that pattern, so
     * take key strings from the translation data rather than deriving them from the names.
     */
    public static final String MENU_LEVEL_CHAPTER = "menu.level.chapter";
    public static final String MENU_LEVEL_LEVEL = "menu.level.level";
    public static final String MENU_LEVEL_COMPLETED = "menu.level.completed";
    public static final String MENU_BUTTON_PLAY = "menu.button.play";
    public static final String MENU_BUTTON_LOGIN = "menu.button.login";
    public static final String MENU_BUTTON_CONNECT = "menu.button.connect";

    // dialog
    public static final String DIALOG_EARN_INVITE_MESSAGE = "dialog.earn.invite.message";
    /**
     * Within the dialog.earn group the keys run in alphabetical order of their strings, so a new
     * key can be placed by name.
     */
    public static final String DIALOG_EARN_INVITE_OFFER_MESSAGE = "dialog.earn.invite.offer.message";
    public static final String DIALOG_EARN_INVITE_OFFER_TITLE = "dialog.earn.invite.offer.title";
    public static final String DIALOG_EARN_INVITE_TITLE = "dialog.earn.invite.title";
    public static final String DIALOG_EARN_LOGIN_CONNECT = "dialog.earn.login.connect";
    public static final String DIALOG_EARN_LOGIN_MESSAGE = "dialog.earn.login.message";
    public static final String DIALOG_EARN_LOGIN_TITLE = "dialog.earn.login.title";
    public static final String DIALOG_EARN_PROMO_MESSAGE = "dialog.earn.promo.message";
    public static final String DIALOG_EARN_PROMO_TITLE = "dialog.earn.promo.title";
    public static final String DIALOG_EARN_VIDEO_BUTTON = "dialog.earn.video.button";
    public static final String DIALOG_EARN_VIDEO_MESSAGE = "dialog.earn.video.message";
    public static final String DIALOG_EARN_VIDEO_TITLE = "dialog.earn.video.title";
    /**
     * These keys sit under "dialog.shop.earn", a different prefix from the dialog.earn keys just
     * above, even though they are listed beside them.
     */
    public static final String DIALOG_SHOP_EARN_CONNECT = "dialog.shop.earn.connect";
    /**
     * The underscore stays inside the last segment, "invite_friends", so the constant name alone
     * does not show which underscores are dots.
     */
    public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS = "dialog.shop.earn.invite_friends";
    /**
     * This key nests one level below the invite_friends key, so a key string can be both a leaf
     * and the prefix of another key.
     */
    public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS_REWARD = "dialog.shop.earn.invite_friends.reward";
    public static final String DIALOG_SHOP_EARN_LIKE_FANPAGE = "dialog.shop.earn.like_fanpage";
    public static final String DIALOG_SHOP_EARN_OFFERWALL = "dialog.shop.earn.offerwall";
    public static final String DIALOG_SHOP_EARN_SHARE = "dialog.shop.earn.share";
    public static final String DIALOG_SHOP_EARN_VIDEO = "dialog.shop.earn.video";
    public static final String DIALOG_INVITE_BUTTON = "dialog.invite.button";
    public static final String DIALOG_INVITE_MESSAGE = "dialog.invite.message";
    public static final String DIALOG_INVITE_STATUS_MULTIPLE = "dialog.invite.status.multiple";
    public static final String DIALOG_INVITE_STATUS_SINGLE = "dialog.invite.status.single";
    public static final String DIALOG_INVITE_TITLE = "dialog.invite.title";
    public static final String DIALOG_LEADERBOARD_BUTTON = "dialog.leaderboard.button";
    public static final String DIALOG_LEADERBOARD_TITLE = "dialog.leaderboard.title";
    public static final String DIALOG_NOTIFICATION_ENABLE_MESSAGE = "dialog.notification.enable.message";
    public static final String DIALOG_NOTIFICATION_ENABLE_TITLE = "dialog.notification.enable.title";
    public static final String DIALOG_PAUSE_HELP = "dialog.pause.help";
    public static final String DIALOG_PAUSE_LANGUAGE = "dialog.pause.language";
    public static final String DIALOG_PAUSE_LEADERBOARD = "dialog.pause.leaderboard";
    public static final String DIALOG_PAUSE_MENU = "dialog.pause.menu";
    public static final String DIALOG_PAUSE_PRIVACY_POLICY = "dialog.pause.privacy_policy";
    public static final String DIALOG_PAUSE_PRIVACY_SETTINGS = "dialog.pause.privacy_settings";
    public static final String DIALOG_PAUSE_SETTINGS = "dialog.pause.settings";
    public static final String DIALOG_PAUSE_TITLE = "dialog.pause.title";
    public static final String DIALOG_RATE_BUTTON = "dialog.rate.button";
    public static final String DIALOG_RATE_MESSAGE = "dialog.rate.message";
    public static final String DIALOG_RATE_REASON = "dialog.rate.reason";
    public static final String DIALOG_RATE_REWARD = "dialog.rate.reward";
    public static final String DIALOG_RATE_THANKS = "dialog.rate.thanks";
    public static final String DIALOG_RATE_TITLE = "dialog.rate.title";
    /**
     * "removeads" is written as a single segment in the key, just as REMOVEADS is a single token
     * in the constant name.
     */
    public static final String DIALOG_REMOVEADS_MESSAGE = "dialog.removeads.message";
    public static final String DIALOG_REMOVEADS_TITLE = "dialog.removeads.title";
    public static final String DIALOG_SETTINGS_ADVERTISEMENTS = "dialog.settings.advertisements";
    public static final String DIALOG_SETTINGS_CONTACT = "dialog.settings.contact";
    public static final String DIALOG_SETTINGS_COUPON = "dialog.settings.coupon";
    /**
     * A child of "dialog.settings.coupon", following the same leaf-and-prefix pattern as the
     * invite_friends reward key.
     */
    public static final String DIALOG_SETTINGS_COUPON_INPUT = "dialog.settings.coupon.input";
    public static final String DIALOG_SETTINGS_FACEBOOK = "dialog.settings.facebook";
    public static final String DIALOG_SETTINGS_FACEBOOK_LOGIN = "dialog.settings.facebook.login";
    public static final String DIALOG_SETTINGS_FACEBOOK_LOGOUT = "dialog.settings.facebook.logout";
    public static final String DIALOG_SETTINGS_LANGUAGE = "dialog.settings.language";
    public static final String DIALOG_SETTINGS_LANGUAGE_SELECT_TITLE = "dialog.settings.language.select.title";
    public static final String DIALOG_SETTINGS_MUSIC = "dialog.settings.music";
    public static final String DIALOG_SETTINGS_NOTIFICATIONS = "dialog.settings.notifications";
    public static final String DIALOG_SETTINGS_SOUND = "dialog.settings.sound";
    public static final String DIALOG_SETTINGS_SUPPORT = "dialog.settings.support";
    public static final String DIALOG_SETTINGS_TITLE = "dialog.settings.title";
    /**
     * The wrong_word segment keeps its underscore, and its confirm keys below hang from it.
     */
    public static final String DIALOG_SETTINGS_WRONG_WORD = "dialog.settings.wrong_word";
    public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_MESSAGE = "dialog.settings.wrong_word.confirm.message";
    public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_TITLE = "dialog.settings.wrong_word.confirm.title";
    /**
     * The bare "dialog.shop" key is also the prefix of every DIALOG_SHOP_* key, including the
     * dialog.shop.earn ones listed earlier.
     */
    public static final String DIALOG_SHOP = "dialog.shop";
    public static final String DIALOG_SHOP_BEST = "dialog.shop.best";
    public static final String DIALOG_SHOP_FREE = "dialog.shop.free";
    public static final String DIALOG_SHOP_HOT = "dialog.shop.hot";
    public static final String DIALOG_SHOP_PREMIUM = "dialog.shop.premium";
    /**
     * The five progress keys share the "dialog.shop.progress" prefix and differ only in their last
     * segment.
     */
    public static final String DIALOG_SHOP_PROGRESS_ERROR = "dialog.shop.progress.error";
    public static final String DIALOG_SHOP_PROGRESS_LOADING = "dialog.shop.progress.loading";
    public static final String DIALOG_SHOP_PROGRESS_PROCESSING = "dialog.shop.progress.processing";
    public static final String DIALOG_SHOP_PROGRESS_SUCCESS = "dialog.shop.progress.success";
    public static final String DIALOG_SHOP_PROGRESS_SUPPORT = "dialog.shop.progress.support";
    public static final String DIALOG_SHOP_REMOVEADS = "dialog.shop.removeads";
    public static final String DIALOG_SHOP_RESTORE = "dialog.shop.restore";
    public static final String DIALOG_SHOP_RESTORE_BUTTON = "dialog.shop.restore.button";
    public static final String DIALOG_SHOP_SWITCH_BUY = "dialog.shop.switch.buy";
    public static final String DIALOG_SHOP_SWITCH_FREE = "dialog.shop.switch.free";
    public static final String DIALOG_SHOP_TITLE = "dialog.shop.title";
    public static final String DIALOG_SKIP_BUTTON = "dialog.skip.button";
    public static final String DIALOG_SKIP_MESSAGE = "dialog.skip.message";
    public static final String DIALOG_SKIP_TITLE = "dialog.skip.title";
    public static final String DIALOG_SURVEY_BUTTON = "dialog.survey.button";
    /**
     * The digit joins the last segment with no dot between them, giving "message1" and not
     * "message.1".
     */
    public static final String DIALOG_SURVEY_MESSAGE1 = "dialog.survey.message1";
    public static final String DIALOG_SURVEY_MESSAGE2 = "dialog.survey.message2";
    public static final String DIALOG_SURVEY_TITLE = "dialog.survey.title";
    /**
     * These generic labels sit directly under "dialog." with no subgroup, and are ordered
     * alphabetically except that no_thanks comes after no.
     */
    public static final String DIALOG_BACK = "dialog.back";
    public static final String DIALOG_CANCEL = "dialog.cancel";
    public static final String DIALOG_CLOSE = "dialog.close";
    public static final String DIALOG_CONTINUE = "dialog.continue";
    public static final String DIALOG_DELAY = "dialog.delay";
    public static final String DIALOG_NEXT = "dialog.next";
    public static final String DIALOG_NO = "dialog.no";
    /**
     * "no_thanks" is one segment with an underscore, not a child of "dialog.no".
     */
    public static final String DIALOG_NO_THANKS = "dialog.no_thanks";
    public static final String DIALOG_OK = "dialog.ok";
    public static final String DIALOG_YES = "dialog.yes";

    // notifications
    public static final String NOTIFICATION_COUPON_INVALID = "notification.coupon.invalid";
    /**
     * The three success keys share the prefix "notification.coupon.success" and differ only by
     * their last segment.
     */
    public static final String NOTIFICATION_COUPON_SUCCESS_CREDITS = "notification.coupon.success.credits";
    public static final String NOTIFICATION_COUPON_SUCCESS_LEVEL = "notification.coupon.success.level";
    public static final String NOTIFICATION_COUPON_SUCCESS_PREMIUM = "notification.coupon.success.premium";
    public static final String NOTIFICATION_ERROR = "notification.error";
    public static final String NOTIFICATION_ERROR_FACEBOOK_LOGIN = "notification.error.facebook.login";
    public static final String NOTIFICATION_ERROR_FACEBOOK_PERMISSIONS = "notification.error.facebook.permissions";
    public static final String NOTIFICATION_ERROR_SHARE = "notification.error.share";
    public static final String NOTIFICATION_HELP = "notification.help";
    public static final String NOTIFICATION_INVITE_SUCCESS = "notification.invite.success";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_MULTIPLE = "notification.shop.incentive.earn.multiple";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_SINGLE = "notification.shop.incentive.earn.single";
    public static final String NOTIFICATION_SHOP_INCENTIVE_VIDEO_MAX = "notification.shop.incentive.video.max";
    public static final String NOTIFICATION_SHOP_PURCHASE_CREDITS_SUCCESS = "notification.shop.purchase.credits.success";
    public static final String NOTIFICATION_SHOP_PURCHASE_ERROR = "notification.shop.purchase.error";
    public static final String NOTIFICATION_SHOP_PURCHASE_PREMIUM_SUCCESS = "notification.shop.purchase.premium.success";
    public static final String NOTIFICATION_SHOP_PURCHASE_REMOVEADS_SUCCESS = "notification.shop.purchase.removeads.success";
    public static final String NOTIFICATION_SHOP_RESTORE_ERROR = "notification.shop.restore.error";
    public static final String NOTIFICATION_SHOP_RESTORE_SUCCESS = "notification.shop.restore.success";
    /**
     * The numbered keys glue the digit to "game", as in "notification.game1". They are separate
     * from the "notification.game." keys below, which use a dot before the next segment.
     */
    public static final String NOTIFICATION_GAME1 = "notification.game1";
    public static final String NOTIFICATION_GAME2 = "notification.game2";
    public static final String NOTIFICATION_GAME3 = "notification.game3";
    public static final String NOTIFICATION_GAME4 = "notification.game4";
    public static final String NOTIFICATION_GAME_INSTRUCTION = "notification.game.instruction";
    public static final String NOTIFICATION_GAME_WORD = "notification.game.word";
    public static final String NOTIFICATION_GAME_ALL_WORDS = "notification.game.all_words";
    public static final String NOTIFICATION_GAME_EXTRA_WORD = "notification.game.extra_word";
    /**
     * Nests under the extra_word key above, which is both a leaf and a prefix.
     */
    public static final String NOTIFICATION_GAME_EXTRA_WORD_BUBBLE = "notification.game.extra_word.bubble";
    /**
     * The same numbering style as game1 to game4: bonus runs from 1 to 3 and video from 1 to 2,
     * with the digit joined to the segment.
     */
    public static final String NOTIFICATION_BONUS1 = "notification.bonus1";
    public static final String NOTIFICATION_BONUS2 = "notification.bonus2";
    public static final String NOTIFICATION_BONUS3 = "notification.bonus3";
    public static final String NOTIFICATION_VIDEO1 = "notification.video1";
    public static final String NOTIFICATION_VIDEO2 = "notification.video2";
    public static final String NOTIFICATION_FRIEND_START = "notification.friend.start";

    // statuses
    public static final String STATUS_BONUS = "status.bonus";
    /**
     * The five status keys share the "status." prefix with no deeper nesting.
     */
    public static final String STATUS_EXTRA = "status.extra";
    public static final String STATUS_LEVEL = "status.level";
    public static final String STATUS_PAUSE = "status.pause";
    public static final String STATUS_PRIZE = "status.prize";

    // game
    public static final String GAME_ASK_FRIENDS = "game.ask_friends";
    public static final String GAME_CHAPTER_COMPLETE = "game.chapter.complete";
    public static final String GAME_COMPLETE_MESSAGE = "game.complete.message";
    public static final String GAME_COMPLETE_TITLE = "game.complete.title";
    public static final String GAME_EXTRA_WORDS_COLLECT = "game.extra_words.collect";
    public static final String GAME_EXTRA_WORDS_DESCRIPTION = "game.extra_words.description";
    public static final String GAME_EXTRA_WORDS_TITLE = "game.extra_words.title";
    public static final String GAME_EXTRA_WORDS_WORD = "game.extra_words.word";
    public static final String GAME_HINT = "game.hint";
    public static final String GAME_LEVEL_COMPLETE = "game.level.complete";
    public static final String GAME_LEVEL_CONTINUE = "game.level.continue";
    public static final String GAME_SHUFFLE = "game.shuffle";
    public static final String GAME_SKIP = "game.skip";
    public static final String GAME_TUTORIAL_EXTRA_WORDS_MESSAGE = "game.tutorial.extra_words.message";
    public static final String GAME_TUTORIAL_EXTRA_WORDS_TITLE = "game.tutorial.extra_words.title";
    public static final String GAME_TUTORIAL_INTRO_TITLE = "game.tutorial.intro.title";
    public static final String GAME_TUTORIAL_PAGE1_MESSAGE = "game.tutorial.page1.message";
    public static final String GAME_TUTORIAL_PAGE1_TITLE = "game.tutorial.page1.title";
    public static final String GAME_TUTORIAL_PAGE2_MESSAGE = "game.tutorial.page2.message";
    public static final String GAME_TUTORIAL_PAGE2_TITLE = "game.tutorial.page2.title";
    /**
     * Page 3 has two message keys, with suffixes _b and _c, and no plain message key, unlike the
     * other tutorial pages.
     */
    public static final String GAME_TUTORIAL_PAGE3_MESSAGE_B = "game.tutorial.page3.message_b";
    public static final String GAME_TUTORIAL_PAGE3_MESSAGE_C = "game.tutorial.page3.message_c";
    public static final String GAME_TUTORIAL_PAGE3_TITLE = "game.tutorial.page3.title";
    public static final String GAME_TUTORIAL_PAGE4_MESSAGE = "game.tutorial.page4.message";
    public static final String GAME_TUTORIAL_PAGE4_TITLE = "game.tutorial.page4.title";
    public static final String GAME_TUTORIAL_PAGE5_MESSAGE = "game.tutorial.page5.message";
    public static final String GAME_TUTORIAL_PAGE5_TITLE = "game.tutorial.page5.title";
    public static final String GAME_TUTORIAL_PAGE6_MESSAGE = "game.tutorial.page6.message";
    public static final String GAME_TUTORIAL_PAGE6_TITLE = "game.tutorial.page6.title";
    /**
     * Fourteen numbered keys run from celebration1 to celebration14 with no gaps; the digit is
     * joined to the segment with no dot.
     */
    public static final String GAME_WIN_CELEBRATION1 = "game.win.celebration1";
    public static final String GAME_WIN_CELEBRATION2 = "game.win.celebration2";
    public static final String GAME_WIN_CELEBRATION3 = "game.win.celebration3";
    public static final String GAME_WIN_CELEBRATION4 = "game.win.celebration4";
    public static final String GAME_WIN_CELEBRATION5 = "game.win.celebration5";
    public static final String GAME_WIN_CELEBRATION6 = "game.win.celebration6";
    public static final String GAME_WIN_CELEBRATION7 = "game.win.celebration7";
    public static final String GAME_WIN_CELEBRATION8 = "game.win.celebration8";
    public static final String GAME_WIN_CELEBRATION9 = "game.win.celebration9";
    public static final String GAME_WIN_CELEBRATION10 = "game.win.celebration10";
    public static final String GAME_WIN_CELEBRATION11 = "game.win.celebration11";
    public static final String GAME_WIN_CELEBRATION12 = "game.win.celebration12";
    public static final String GAME_WIN_CELEBRATION13 = "game.win.celebration13";
    public static final String GAME_WIN_CELEBRATION14 = "game.win.celebration14";
    /**
     * Lives under "game.win.chapter", unlike the numbered celebration keys, which sit directly
     * under "game.win".
     */
    public static final String GAME_WIN_CHAPTER_SHARE = "game.win.chapter.share";

    // bonus
    public static final String BONUS_COLLECT = "bonus.collect";
    /**
     * The bonus keys share the "bonus." prefix, and each has a single segment after it.
     */
    public static final String BONUS_SPIN = "bonus.spin";
    public static final String BONUS_TITLE = "bonus.title";

    /**
     * The keys from here to the end have no group heading, and each sits in its own short
     * top-level namespace.
     */
    public static final String INVITE_MESSAGE = "invite.message";
    public static final String INVITE_TITLE = "invite.title";

    public static final String OFFER_MESSAGE = "offer.message";
    public static final String OFFER_TITLE = "offer.title";

    public static final String SHARE_HELP = "share.help";
    public static final String SHARE_MESSAGE = "share.message";

    /**
     * These two are single-segment keys at the root of the table, with no dots.
     */
    public static final String WORD = "word";
    public static final String YOU = "you";

    /**
     * Set only by the constructor and returned by value(); the string constants above never pass
     * through it.
     */
    private String value;

    /**
     * Package-private, so only code in com.belnotix.wordgame.localization can create an L.
     */
    L(String value) {
        this.value = value;
    }

    /**
     * Returns exactly the string passed to the constructor.
     */
    public String value() {
        return value;
    }

    /**
     * Looks the key up at call time, so after a language change the next call returns the new
     * language's text. A String kept from an earlier call does not change.
     */
    public static String loc(String key) {
        return Localization.getInstance().get(key);
    }

    /**
     * A call with only a key binds to the one-argument overload above, because Java considers
     * varargs methods only when no fixed-arity method fits. Arguments given here are passed on
     * unchanged to Localization.get.
     */
    public static String loc(String key, Object... args) {
        return Localization.getInstance().get(key, args);
    }

    /**
     * Gives the same lookup as loc(key) but through Localization.getUpperCase.
     */
    public static String locU(String key) {
        return Localization.getInstance().getUpperCase(key);
    }

    /**
     * The upper-case counterpart of loc(key, args); the arguments are passed on unchanged to
     * getUpperCase.
     */
    public static String locU(String key, Object... args) {
        return Localization.getInstance().getUpperCase(key, args);
    }
}
