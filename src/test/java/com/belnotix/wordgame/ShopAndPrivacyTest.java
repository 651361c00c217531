/*
 * Drives the launcher under Robolectric to check the shop, the privacy consent, the privacy
 * settings and the ad options dialog. sell lists products through BillingClient's test hooks with
 * ids prefixed by the package, and testMarkPaid decides whether a launched purchase succeeds, so
 * taps on unpaid products run the failure path. adConsent joins the consent held by Tapjoy and
 * AppLovin and the ad request personalization into one string, so a single assertion checks all
 * three. tearDown resets those statics and the default locale because they outlive a test. started
 * waits for the activity's next intent, which covers both links and mail.
 */
package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.privacy.PrivacyProperty;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.dialogs.Dialog;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.commons.storage.SecurePreferences;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.ShopProduct;
import com.belnotix.wordgame.billing.TransactionList;
import com.belnotix.wordgame.scene.dialogs.AdOptionsDialog;
import com.belnotix.wordgame.scene.dialogs.FreeCoinsDialog;
import com.belnotix.wordgame.scene.dialogs.PauseDialog;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.tapjoy.Tapjoy;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.ads.AdNetworkSetup;
import org.robovm.pods.billing.AndroidTransaction;
import org.robovm.pods.billing.Transaction;

/** The shop, the privacy consent and settings and the ad options through the real AndroidLauncher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ShopAndPrivacyTest {
    private static final String PACKAGE = "com.belnotix.wordgame";
    /**
     * Static final, so it is read once when the class initializes, before any test changes the
     * locale; tearDown puts it back.
     */
    private static final Locale DEVICE_LOCALE = Locale.getDefault();
    private StandInDevice device;

    @After
    public void tearDown() {
        LaunchSupport.stop(device);
        BillingClient.testReset();
        Locale.setDefault(DEVICE_LOCALE);
        // The consent statics of both networks and the personalization flag stay in memory after
        // the launcher stops, so each test starts from no consent.
        ReflectionHelpers.setStaticField(Tapjoy.class, "userConsent", null);
        ReflectionHelpers.setStaticField(AppLovinPrivacySettings.class, "hasUserConsent", false);
        AdNetworkSetup.setPersonalizedAds(false);
    }

    /** Play lists the product (id without the package) at the price. */
    private static void sell(String product, String price, long micros) throws Exception {
        // The JSON uses Play's SKU fields with the currency fixed to EUR; for example
        // sell(".noads", "€1.49", 1490000) lists com.belnotix.wordgame.noads at €1.49, 1490000
        // micros being 1.49.
        BillingClient.testAddSku("{\"productId\":\"" + PACKAGE + product + "\",\"type\":\"inapp\",\"title\":\"" + product
                + "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"EUR\"}");
    }

    private StandInDevice tap(Object owner, String field) {
        return LaunchSupport.tap(device, ReflectionHelpers.<Actor>getField(owner, field));
    }

    private ShopDialog openShop() {
        tap(Navigation.getInstance().getNavigationBar(), "shopSection");
        ShopDialog shop = DialogManager.getInstance().getDialog(ShopDialog.class);
        assertTrue(shop.isShown());
        return shop;
    }

    /** The row of the shop's product list. */
    private static Actor row(ShopDialog shop, int index) {
        return ReflectionHelpers.<Array<Actor>>getField(shop, "rows").get(index);
    }

    private static String text(Object owner, String field) {
        Object actor = ReflectionHelpers.getField(owner, field);
        // Accepts either a Label or a TextButton, whose text is read from its label; any other
        // actor fails the cast.
        return (actor instanceof Label ? (Label) actor : ((TextButton) actor).getLabel()).getText().toString();
    }

    /** Tapjoy's consent, AppLovin's and the personalization of the ad requests. */
    private static String adConsent() {
        // The order is Tapjoy, AppLovin, then personalization: the tests expect "1 true true"
        // after full consent and "0 true false" for non-personalized ads.
        return ReflectionHelpers.getStaticField(Tapjoy.class, "userConsent") + " "
                + ReflectionHelpers.getStaticField(AppLovinPrivacySettings.class, "hasUserConsent") + " "
                + ReflectionHelpers.getStaticField(AdNetworkSetup.class, "personalizedAds");
    }

    /** What the app starts next (a link's page, a mail). */
    private Intent started() throws InterruptedException {
        // peek leaves the intent in place while waiting, and get then removes it, so each call
        // returns one intent and the next call waits for a new one.
        LaunchSupport.await(device, () -> shadowOf(device.activity()).peekNextStartedActivity() != null);
        return shadowOf(device.activity()).getNextStartedActivity();
    }

    private static String privacy(PrivacyProperty property) {
        return PrivacyManager.getInstance().getPrivacyProperty(property);
    }

    private static int credits() {
        return PlayerStatus.getInstance().getAvailableCredits();
    }

    /** Clicks the button of the native dialog shown last. */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // One frame lets the click's effect run on the game loop before the caller checks it.
        device.frames(1);
    }

    @Test
    public void privacyConsentOnFirstStart() throws Exception {
        // Without returningPlayer this is a first start, so tapping play brings up the consent
        // dialog.
        device = LaunchSupport.start();
        tap(LaunchSupport.<MainMenuScreen>screen(), "playButton");
        PrivacyConsentDialog consent = DialogManager.getInstance().getDialog(PrivacyConsentDialog.class);
        assertEquals(privacy(PrivacyProperty.CONSENT_ACCEPT), text(consent, "acceptButton"));
        tap(consent, "ppBackground");
        assertEquals(privacy(PrivacyProperty.PRIVACY_POLICY_LINK), started().getDataString());
        tap(consent, "tosBackground");
        assertEquals(privacy(PrivacyProperty.TERMS_OF_SERVICE_LINK), started().getDataString());
        // Opening the policy and terms links grants no consent; only the accept button does.
        assertFalse(PrivacyManager.getInstance().hasConsent());

        tap(consent, "acceptButton");
        assertFalse(consent.isShown());
        assertEquals(ConsentStatus.PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        // The consent reaches the ad networks.
        assertEquals("1 true true", adConsent());
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof GameScreen);
    }

    @Test
    public void adOptionsDialogOfferedOnceFromTheFirstInterstitialLevel() throws Exception {
        LaunchSupport.returningPlayer();
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        // The asked flag is reset so the dialog may be offered, and Play lists the no-ads product
        // at €1.49 so its price appears in the message.
        preferences.putBoolean(ReflectionHelpers.getStaticField(AdManager.class, "ASKED_TO_REMOVE_ADS"), false);
        preferences.flush();
        sell(".noads", "€1.49", 1490000);
        device = LaunchSupport.start();
        // Level 7 is the first level with interstitials in this scenario, and loading it offers
        // the dialog.
        PlayerStatus.getInstance().getLevelProgress().setLevel(7);
        LaunchSupport.<GameScreen>screen().loadCurrentLevel();
        AdOptionsDialog options = DialogManager.getInstance().getDialog(AdOptionsDialog.class);
        LaunchSupport.await(device, options::isShown);
        assertTrue(text(options, "message").contains("€1.49"));
        // The back key leaves the dialog open, so the player has to choose.
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(options.isShown());
        tap(options, "ppLink");
        assertEquals(privacy(PrivacyProperty.PRIVACY_POLICY_LINK), started().getDataString());

        // Unpaid, the purchase leaves the dialog open; non-personalized ads reach the networks and the analytics.
        tap(options, "buyButton");
        assertTrue(options.isShown() && AdManager.getInstance().areAdsOn());
        // Declining gives non-personalized consent, marks the dialog as shown and logs the choice
        // to AppLovin's events.
        tap(options, "leftButton");
        assertFalse(options.isShown());
        assertTrue(ReflectionHelpers.<Boolean>getField(Settings.getInstance(), "showedAdOptionsDialog"));
        assertEquals(ConsentStatus.NON_PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        assertEquals("0 true false", adConsent());
        assertTrue(AppLovinEventService.events.contains("Ad_Option_Selected {status=NON_PERSONALIZED_ADS}"));

        // The dialog is offered again on request: the right button gives full consent, and a paid
        // purchase closes it, turns ads off and logs status NONE.
        AdManager.getInstance().askToRemoveAds();
        tap(options, "rightButton");
        assertEquals("1 true true", adConsent());
        AdManager.getInstance().askToRemoveAds();
        BillingClient.testMarkPaid(PACKAGE + ".noads");
        tap(options, "buyButton");
        LaunchSupport.await(device, () -> !options.isShown());
        assertFalse(AdManager.getInstance().areAdsOn());
        assertTrue(AppLovinEventService.events.contains("Ad_Option_Selected {status=NONE}"));
    }

    @Test
    public void privacySettingsFromThePauseDialogInTheChosenLanguage() throws Exception {
        // English is chosen on a German device.
        RuntimeEnvironment.setQualifiers("de-rDE");
        RuntimeEnvironment.getApplication().getSharedPreferences(PACKAGE + ".localization", 0).edit()
                .putString("language", "EN").commit();
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        tap(Navigation.getInstance().getNavigationBar(), "pauseSection");
        // The fourth pause row opens the privacy settings; both privacy tests pick it by position.
        Actor privacyRow = ReflectionHelpers.<Array<Actor>>getField(DialogManager.getInstance().getDialog(PauseDialog.class), "rows").get(3);
        LaunchSupport.tap(device, privacyRow);
        assertEquals("Privacy settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(privacy(PrivacyProperty.PRIVACY_POLICY_LINK), started().getDataString());

        LaunchSupport.tap(device, privacyRow);
        // Neutral opens the change message, and a second neutral picks non-personalized ads, which
        // reach both ad networks.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(privacy(PrivacyProperty.CHANGE_MESSAGE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ConsentStatus.NON_PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        assertEquals("0 true false", adConsent());

        // A privacy request: a mail to the privacy contact, with the device's identifiers if the player agrees.
        LaunchSupport.tap(device, privacyRow);
        // Negative starts a privacy request; agreeing to the identifiers question adds them to the
        // mail, whose body then names the advertising id.
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(privacy(PrivacyProperty.REQUEST_IDENTIFIERS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent mail = started();
        assertEquals("mailto:" + privacy(PrivacyProperty.CONTACT_MAIL), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Privacy request] AppID: " + PACKAGE));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("advertisingId: "));
    }

    @Test
    public void nonPersonalizedAdsChosenInThePrivacySettingsStayAfterARestart() throws Exception {
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        tap(Navigation.getInstance().getNavigationBar(), "pauseSection");
        LaunchSupport.tap(device, ReflectionHelpers.<Array<Actor>>getField(DialogManager.getInstance().getDialog(PauseDialog.class), "rows").get(3));
        click(AlertDialog.BUTTON_NEUTRAL);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ConsentStatus.NON_PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        // The restart keeps the stored choice, while Tapjoy keeps the consent already in its
        // static field.
        LaunchSupport.stop(device);
        // Tapjoy keeps the consent it was given; the ad requests' personalization is set again at the start.
        AdNetworkSetup.setPersonalizedAds(true);

        device = LaunchSupport.start();
        assertEquals(ConsentStatus.NON_PERSONALIZED_ADS, PrivacyManager.getInstance().getConsentStatus());
        assertEquals("0 true false", adConsent());
    }

    @Test
    public void shopShowsProductsAndPricesAndAnUnpaidPurchaseKeepsTheCredits() throws Exception {
        LaunchSupport.returningPlayer();
        sell(".credits1", "€1.09", 1090000);
        sell(".noads", "€1.99", 1990000);
        device = LaunchSupport.start();
        ShopDialog shop = openShop();
        // The credits come from shop.xml, the price from Play where it lists the product, else from shop.xml.
        assertEquals("100 €1.09", text(row(shop, 0), "creditsAmount") + " " + text(row(shop, 0), "buyButton"));
        // With no free share, the free amount label of the first row is hidden.
        assertFalse(ReflectionHelpers.<Actor>getField(row(shop, 0), "freeAmount").isVisible());
        assertEquals("350 €2.99 30% free", text(row(shop, 1), "creditsAmount") + " " + text(row(shop, 1), "buyButton")
                + " " + text(row(shop, 1), "freeAmount"));
        Actor noAds = ReflectionHelpers.getField(shop, "removeAdsRow");
        assertTrue(noAds.isVisible());
        assertEquals("€1.99", text(noAds, "buyButton"));

        int credits = credits();
        LaunchSupport.tap(device, row(shop, 0));
        // Tapping an unpaid product changes no credits and leaves the shop out of its loading
        // state.
        assertEquals(credits, credits());
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(Dialog.class, shop, "isLoading"));
        tap(shop, "freeCoinsButton");
        assertTrue(DialogManager.getInstance().getDialog(FreeCoinsDialog.class).isShown());
    }

    @Test
    public void shopRestoreGivesBackNoAdsBoughtOnAnotherDevice() throws Exception {
        LaunchSupport.returningPlayer();
        sell(".noads", "€2.99", 2990000);
        device = LaunchSupport.start();
        BillingClient.testMarkPaid(PACKAGE + ".noads");
        // The purchase is made through a separate BillingClient, outside the app's own shop flow,
        // so the app does not know it owns no-ads until it restores.
        BillingClient.newBuilder(device.activity()).setListener((code, purchases) -> { }).build().launchBillingFlow(
                device.activity(), BillingFlowParams.newBuilder().setSku(PACKAGE + ".noads").setType("inapp").build());
        ShopDialog shop = openShop();
        assertTrue(AdManager.getInstance().areAdsOn());

        // Restore reads what Play holds, turns ads off and hides the no-ads row.
        tap(shop, "restoreButton");
        assertFalse(AdManager.getInstance().areAdsOn());
        assertFalse(ReflectionHelpers.<Actor>getField(shop, "removeAdsRow").isVisible());
    }

    @Test
    public void shopPurchaseMarkedPaidGrantsCreditsAndNoAdsOnce() throws Exception {
        LaunchSupport.returningPlayer();
        sell(".credits1", "€0.99", 990000);
        sell(".noads", "€2.99", 2990000);
        device = LaunchSupport.start();
        int credits = credits();
        ShopDialog shop = openShop();
        // Marking the product paid before the tap makes the purchase succeed; the wait covers the
        // asynchronous grant of 100 credits.
        BillingClient.testMarkPaid(PACKAGE + ".credits1");
        LaunchSupport.tap(device, row(shop, 0));
        LaunchSupport.await(device, () -> credits() == credits + 100);
        BillingClient.testMarkPaid(PACKAGE + ".noads");
        tap(shop, "removeAdsRow");
        LaunchSupport.await(device, () -> !AdManager.getInstance().areAdsOn());

        // Nothing is paid again, neither later nor at the next start (which restores what Play holds).
        LaunchSupport.stop(device);
        device = LaunchSupport.start().frames(60);
        assertEquals(credits + 100, credits());
        assertFalse(AdManager.getInstance().areAdsOn());
    }

    @Test
    public void shopRemoveAdsPromptFromTheBanner() throws Exception {
        LaunchSupport.returningPlayer();
        sell(".noads", "€2.99", 2990000);
        device = LaunchSupport.start();
        // Tapping the banner opens the remove-ads prompt with the listed price.
        tap(LaunchSupport.screen(), "bannerSection");
        com.belnotix.wordgame.scene.dialogs.AlertDialog prompt =
                DialogManager.getInstance().getDialog(com.belnotix.wordgame.scene.dialogs.AlertDialog.class);
        assertTrue(prompt.isShown() && text(prompt, "message").contains("€2.99"));
        BillingClient.testMarkPaid(PACKAGE + ".noads");
        tap(prompt, "rightButton");
        LaunchSupport.await(device, () -> !AdManager.getInstance().areAdsOn());
        assertFalse(prompt.isShown());
    }

    @Test
    public void purchaseOutcomesWithVerificationOffAndOnAnUnreachableServer() throws Exception {
        LaunchSupport.returningPlayer();
        sell(".credits1", "€0.99", 990000);
        sell(".credits3", "€2.99", 2990000);
        device = LaunchSupport.start();
        int credits = credits();
        // The server is stopped and detached, so any step that needs it cannot reach it.
        LaunchSupport.server.stop();
        LaunchSupport.server = null;
        // Verification off: shop.xml's credits are paid once, without the server.
        ReflectionHelpers.setField(AppConfig.getInstance(), "verifyTransactions", false);
        BillingClient.testMarkPaid(PACKAGE + ".credits3");
        ShopDialog shop = openShop();
        // Row 1 is the 350-credit product, paid once from shop.xml's amount while verification is
        // off.
        LaunchSupport.tap(device, row(shop, 1)).frames(60);
        assertEquals(credits + 350, credits());

        // Verification on, the server unreachable: the purchase is kept unpaid.
        ReflectionHelpers.setField(AppConfig.getInstance(), "verifyTransactions", true);
        BillingClient.testMarkPaid(PACKAGE + ".credits1");
        LaunchSupport.tap(device, row(shop, 0));
        // With verification on and no server, the paid purchase stays in the transaction list and
        // pays nothing.
        List<Transaction> kept = ReflectionHelpers.getField(TransactionList.getInstance(), "transactions");
        LaunchSupport.await(device, () -> kept.size() == 1);
        assertEquals(credits + 350, credits());
        // A purchase Play never made (its receipt altered to a larger product) is kept as well.
        AndroidTransaction forged = new AndroidTransaction(ShopManager.getInstance().getProduct(ShopProduct.Credits50));
        forged.setToken(kept.get(0).getToken() + "-forged");
        forged.setIdentifier(kept.get(0).getIdentifier());
        forged.setReceipt(kept.get(0).getReceipt().replace("credits1", "credits50"));
        TransactionList.getInstance().addUnverifiedTransaction(forged);

        // The next start reaches the server: the purchase is valid and paid once, the forged one invalid and dropped.
        LaunchSupport.stop(device);
        device = LaunchSupport.start();
        // 450 is 350 from the first purchase plus 100 from the verified one; the forged purchase
        // pays nothing and the list ends empty.
        LaunchSupport.await(device, () -> credits() == credits + 450
                && ReflectionHelpers.<List<?>>getField(TransactionList.getInstance(), "transactions").isEmpty());
        // The 60 extra frames check that no later pass pays the purchase again.
        device.frames(60);
        assertEquals(credits + 450, credits());
    }
}
