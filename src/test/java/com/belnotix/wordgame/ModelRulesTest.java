package com.belnotix.wordgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.level.Chapters;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.level.LevelSet;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.RewardStatus;
import com.belnotix.wordgame.status.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The game model's rules on the framework alone (no launcher): level progress, chapters, the shuffle, credits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ModelRulesTest {
    private StandInDevice device;
    private PlayerStatus status;

    @Before
    public void setUp() {
        CommonsTestSupport.android();
        device = StandInDevice.start(new ApplicationAdapter() { });
        // Fetched only after the device is started, so the singleton is created inside this test's
        // setup.
        status = PlayerStatus.getInstance();
    }

    @After
    public void tearDown() {
        device.close();
        // PlayerStatus, LevelManager, Settings and AdManager keep their object in a static field
        // named "instance"; nulling it drops the progress, credits and settings built in this
        // test.
        for (Class<?> singleton : new Class<?>[] {PlayerStatus.class, LevelManager.class, Settings.class, AdManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        CommonsTestSupport.reset();
    }

    /** Account data as the server sends it. */
    private static AccountData server(int credits, int usedHints, Map<Language, Integer> progress) {
        // AccountData exposes no setters for these values, so the server's private fields are
        // written by reflection; a null progress map stands for a reply without progress.
        AccountData data = AbstractAccountData.newAccountData();
        ReflectionHelpers.setField(data, "credits", credits);
        ReflectionHelpers.setField(data, "usedHints", usedHints);
        ReflectionHelpers.setField(data, "progress", progress);
        return data;
    }

    /** The level played at each number from 1 to the count. */
    private static int[] order() {
        // Sized by the active level set's count; order[0] is the original number of the level
        // played first, and so on, which lets two reads be compared element by element.
        int[] order = new int[LevelManager.getInstance().getLevelCount()];
        for (int i = 0; i < order.length; i++) {
            order[i] = LevelManager.getInstance().getOriginalLevelNr(i + 1);
        }
        return order;
    }

    @Test
    public void progressMovesOnlyForwardPerLanguageAndPastTheLastLevelGoesOnRandomly() {
        LevelProgress en = status.getLevelProgress(Language.EN);
        // Completing the current level 1 moves English to 2.
        status.completeLevel(Language.EN, 1);
        assertEquals(2, en.level());
        // Completing 4 jumps to 5, but completing 1 afterwards does not move it back, so progress
        // only rises.
        status.completeLevel(Language.EN, 4);
        status.completeLevel(Language.EN, 1);
        assertEquals(5, en.level());
        assertEquals(1, status.getLevelProgress(Language.DE).level());

        // The server's progress is taken only where it is further, in each language.
        AccountData.getInstance().updateFromServer(server(0, 0, Map.of(Language.EN, 3, Language.DE, 6)));
        assertEquals(5, en.level());
        assertEquals(6, status.getLevelProgress(Language.DE).level());
        // The merged map is written back to the account: English keeps the local 5 over the
        // server's 3, German takes the server's 6.
        assertEquals(Map.of(Language.EN, 5, Language.DE, 6), AccountData.getInstance().getProgress());

        int count = LevelManager.getInstance().getLevelCount();
        en.setLevel(count);
        assertTrue(Chapters.shouldRewardChapterComplete(5));
        status.completeLevel();
        // Completing the last level leaves English one past the count, e.g. 101 for 100 levels.
        assertEquals(count + 1, en.level());
        assertTrue(status.hasCompletedAllLevels());
        assertFalse(Chapters.shouldRewardChapterComplete(5));
        // Past the end, the current progress is a different object from the English one, which
        // stays at count + 1 while random levels are played.
        assertNotSame(en, status.getLevelProgress());
        assertEquals(6, status.getLevelProgress(Language.DE).level());
        TreeSet<Integer> levels = new TreeSet<>();
        // 100 completions of the last level draw a new random level each time; the set ends up
        // holding exactly 1 to count - 1, so the last level itself is never drawn.
        for (int i = 0; i < 100; i++) {
            status.completeLevel(Language.EN, count);
            levels.add(status.getLevelProgress().level());
        }
        assertEquals(count - 1, levels.size());
        assertEquals(1, (int) levels.first());
        assertEquals(count - 1, (int) levels.last());
        assertEquals(count + 1, en.level());
    }

    @Test
    public void chaptersSpanTheirLevelsAndTheSeedShufflesLevelsFromChapterFour() {
        // Pairs of a chapter's first and last level: 1-5, 6-10, 11-20, 21-30, 31-40 and 41-60,
        // then 61 opening chapter 7 and 100 in chapter 8.
        int[] levels = {1, 5, 6, 10, 11, 20, 21, 30, 31, 40, 41, 60, 61, 100};
        int[] chapters = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], chapters[i], Chapters.getChapterForLevel(levels[i]));
            // Only the odd indexes, the levels that end a chapter, pay a chapter reward.
            assertEquals("level " + levels[i], i % 2 == 1, Chapters.shouldRewardChapterComplete(levels[i]));
        }
        // Chapter 1 pays 20, chapter 14 pays 60 and chapter 28 pays 100.
        assertEquals(20, Chapters.getChapterCompleteReward(1));
        assertEquals(60, Chapters.getChapterCompleteReward(14));
        assertEquals(100, Chapters.getChapterCompleteReward(28));
        assertEquals(Chapters.getChapterForLevel(LevelManager.getInstance().getLevelCount()), Chapters.getChapterCount());

        // Sets of 41 levels (a one-level sixth chapter) and 100 levels (8 chapters); the first 20 levels keep their
        // places, the rest are shuffled by the seed within their chapters.
        LevelSet set = new LevelSet(Language.EN);
        LevelManager manager = LevelManager.getInstance();
        // Swaps in an empty set by reflection, so chapter counts and the level order follow the
        // levels added below.
        ReflectionHelpers.setField(manager, "activeLevelSet", set);
        for (int i = 0; i < 100; i++) {
            set.levels.add(Level.create(new String[] {"word"}));
            // Checked after each added level, but it only constrains the moment the set holds
            // exactly 41 levels.
            assertTrue(set.getLevelCount() != 41 || Chapters.getChapterCount() == 6);
        }
        assertEquals(8, Chapters.getChapterCount());
        AccountData.getInstance().setRandomSeed(11);
        manager.reshuffleLevels();
        int[] first = order();
        // A second read gives the same order, so the shuffle is stored until the next reshuffle
        // rather than drawn on each lookup.
        assertArrayEquals(first, order());
        TreeSet<Integer> played = new TreeSet<>();
        for (int i = 0; i < 100; i++) {
            played.add(first[i]);
            assertTrue(i >= 20 || first[i] == i + 1);
            // Each level played at a number belongs to the same chapter as that number, so
            // shuffling never moves a level across chapters.
            assertEquals(Chapters.getChapterForLevel(i + 1), Chapters.getChapterForLevel(first[i]));
        }
        // 100 distinct original numbers mean the order is a permutation with no level repeated or
        // dropped.
        assertEquals(100, played.size());

        // The server's seed, if it is another one and set, reshuffles.
        AccountData.getInstance().updateFromServer(server(0, 0, null));
        assertArrayEquals(first, order());
        AccountData data = server(0, 0, null);
        ReflectionHelpers.setField(data, "randomSeed", 12);
        AccountData.getInstance().updateFromServer(data);
        assertEquals(12, AccountData.getInstance().getRandomSeed());
        assertFalse(Arrays.equals(first, order()));
    }

    @Test
    public void creditsPayOnlyWhatTheyHoldAndHintsCostByLanguage() {
        // A fresh player starts with 300 credits.
        assertEquals(300, status.getAvailableCredits());
        // Asking for 301 of 300 fails and takes nothing; 120 then succeeds, leaving 180.
        assertFalse(status.useCredits(301));
        assertEquals(300, status.getAvailableCredits());
        assertTrue(status.useCredits(120));
        assertEquals(180, status.getAvailableCredits());

        AppConfig config = AppConfig.getInstance();
        assertEquals(120, config.getHintCost());
        Localization.getInstance().setLanguage(Language.IN);
        // The default price is 120; Indonesian pays 90.
        assertEquals(90, config.getHintCost());
        Localization.getInstance().setLanguage(Language.DE);
        assertEquals(120, config.getHintCost());
        ReflectionHelpers.setField(config, "hintPrice", new HashMap<>(Map.of("en", 100.0, "in", 80.5)));
        // With a configured map, German (not in the map) pays the "en" price of 100.
        assertEquals(100, config.getHintCost());
        Localization.getInstance().setLanguage(Language.IN);
        // The configured 80.5 for "in" comes out as 80.
        assertEquals(80, config.getHintCost());
        ReflectionHelpers.setField(config, "hintPrice", new HashMap<>());
        // An empty map gives 120 even with Indonesian selected, not the 90 seen before the map was
        // replaced.
        assertEquals(120, config.getHintCost());

        // The free credits: each source's reward; rating pays nothing where the config does not reward it.
        int[] rewards = new int[Earnable.values().length];
        for (Earnable earnable : Earnable.values()) {
            rewards[earnable.ordinal()] = earnable.getReward();
        }
        // Rewards in the enum's declaration order; the last source pays nothing.
        assertArrayEquals(new int[] {5, 10, 100, 160, 50, 5, 0}, rewards);
        assertEquals(160, Earnable.Rate.earn());
        // The rating's 160 is added to 180, giving 340.
        assertEquals(340, status.getAvailableCredits());
        ReflectionHelpers.setField(config, "noRateReward", new String[] {"in"});
        // With "in" listed in noRateReward and Indonesian selected, rating earns nothing.
        assertEquals(0, Earnable.Rate.earn());
        assertEquals(0, Earnable.OfferWall.earn());
        assertEquals(340, status.getAvailableCredits());
        // Only the one paid rating, 160, was recorded as earned.
        assertEquals(160, (int) ReflectionHelpers.getField(AccountData.getInstance(), "earnedCredits"));
    }

    @Test
    public void registrationKeepsTheMoreCreditsUnlessTheAccountHasUsedHints() {
        AccountData account = AccountData.getInstance();
        account.updateFromRegistration(server(500, 0, null));
        // Registration with 500 replaces the local 300, as it holds more.
        assertEquals(500, status.getAvailableCredits());
        account.updateFromRegistration(server(200, 0, null));
        // 200 is less than the 500 held, so the local credits stay.
        assertEquals(500, status.getAvailableCredits());
        assertFalse(status.getRewardStatus().hasRatedApp());
        assertTrue(AdManager.getInstance().areAdsOn());

        AccountData used = server(200, 2, null);
        ReflectionHelpers.setField(used, "premium", true);
        ReflectionHelpers.setField(used, "login", "player");
        account.updateFromRegistration(used);
        // Because this account has used hints, its 200 is taken even though the local balance of
        // 500 is higher.
        assertEquals(200, status.getAvailableCredits());
        assertEquals(2, account.getUsedHints());
        assertEquals("player", account.getLogin());
        // The premium flag turns ads off.
        assertFalse(AdManager.getInstance().areAdsOn());
        RewardStatus rewards = status.getRewardStatus();
        // These reward flags come back set after this registration, while the daily bonus is not
        // ready.
        assertTrue(rewards.hasRatedApp() && rewards.isFacebookSignUpRewarded() && rewards.isFacebookFanPageLiked());
        assertFalse(rewards.getBonus().isBonusReady());
    }
}
