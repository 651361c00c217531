/*
 * Turns game moments into named analytics events. Each public method wraps its arguments in a
 * small private holder class and passes the name and holder through log to EventManager; usedHint
 * and adOptionShown send the name alone. The holders only copy values in their constructors,
 * turning levels, enums and social networks into strings so the trackers see text, while credits,
 * counts, duration and the purchase's transaction are kept as they are.
 */
package com.belnotix.wordgame.events;

import com.belnotix.commons.events.EventManager;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.wordgame.status.LevelTracker;

import org.robovm.pods.billing.Transaction;
import org.robovm.pods.mobile.SocialNetwork;

/**
 * The game's analytics events, handed to EventManager. A parameter object's fields are the event's
 * properties; "Level End", "Sign Up", "Invite", "Share" and "Purchase" are the names the trackers
 * know.
 */
public final class Events {

    private Events() {
    }

    public static void levelStarted(int level) {
        log("Level Start", new Level(level));
    }

    public static void levelEnded(LevelTracker tracker) {
        log("Level End", new LevelEnd(tracker));
    }

    public static void usedHint() {
        EventManager.getInstance().logEvent("Used Hint");
    }

    public static void spentCredits(int credits) {
        log("Spent Credits", new Credits(credits));
    }

    public static void bonusCollected(int credits) {
        log("Bonus Collected", new Credits(credits));
    }

    public static void purchaseCompleted(Transaction transaction) {
        log("Purchase", new Purchase(transaction));
    }

    public static void shared(SocialNetwork network) {
        log("Share", new Network(network));
    }

    public static void invite(SocialNetwork network, int sent, int invited) {
        log("Invite", new Invite(network, sent, invited));
    }

    public static void signUp(SocialNetwork network) {
        log("Sign Up", new Network(network));
    }

    public static void ratedApp(boolean fromGame) {
        log("Rated App", new Rated(fromGame));
    }

    public static void adOptionShown() {
        EventManager.getInstance().logEvent("Ad Option Shown");
    }

    /**
     * @param status NONE when the player bought the removal of ads
     */
    public static void adOptionSelected(ConsentStatus status) {
        log("Ad Option Selected", new AdOption(status));
    }

    /**
     * All events with properties take this one path, so the holder object is the single place
     * where an event's properties are decided.
     */
    private static void log(String name, Object params) {
        EventManager.getInstance().logEvent(name, params);
    }

    private static class Level {
        final String levelName;

        Level(int level) {
            // The level number becomes text, so level 12 is logged as "12"; LevelEnd inherits this
            // field, so Level Start and Level End share the levelName property.
            levelName = String.valueOf(level);
        }
    }

    private static class LevelEnd extends Level {
        final String language;
        final float duration;
        final int hintsUsed, shuffles, startCredits, endCredits, creditsUsed;

        LevelEnd(LevelTracker tracker) {
            super(tracker.level);
            // String.valueOf turns a missing language into the text "null" instead of throwing.
            language = String.valueOf(tracker.language);
            duration = tracker.duration;
            hintsUsed = tracker.hintsUsed;
            shuffles = tracker.shuffles;
            startCredits = tracker.startCredits;
            endCredits = tracker.endCredits;
            creditsUsed = tracker.creditsUsed;
        }
    }

    private static class Credits {
        final int credits;

        Credits(int credits) {
            this.credits = credits;
        }
    }

    private static class Purchase {
        final String productId;
        final Transaction transaction;

        Purchase(Transaction transaction) {
            // A transaction without a product is still logged, with a null productId instead of a
            // NullPointerException.
            productId = transaction.getProduct() != null ? transaction.getProduct().getIdentifier() : null;
            this.transaction = transaction;
        }
    }

    private static class Network {
        final String network;

        Network(SocialNetwork network) {
            // A null network is logged as the text "null" rather than failing.
            this.network = String.valueOf(network);
        }
    }

    private static class Invite extends Network {
        final int sent, invited;

        Invite(SocialNetwork network, int sent, int invited) {
            // Extending Network gives Invite the same network property as Share and Sign Up, plus
            // the sent and invited counts.
            super(network);
            this.sent = sent;
            this.invited = invited;
        }
    }

    private static class Rated {
        final boolean fromGame;

        Rated(boolean fromGame) {
            this.fromGame = fromGame;
        }
    }

    private static class AdOption {
        final String status;

        AdOption(ConsentStatus status) {
            // The consent status is logged by its constant name, so a player who bought ad removal
            // shows as "NONE".
            this.status = String.valueOf(status);
        }
    }
}
