/*
 * Builds the in-app shop: a table of credit packs, a separate remove-ads row, and two buttons that
 * open the free-coins dialog or restore past purchases. In update, each Row reads its product from
 * ShopManager and shows the formatted price. Credit packs also show a percentage bonus measured
 * against the single pack. willShow asks for fresh product and offerwall data and then refreshes
 * every row. update finishes with layout because row text positions depend on bonus visibility,
 * and the bottom area depends on the current ad state. Purchases and restores show the loading
 * state until their callback arrives.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.ShopProduct;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.social.SocialManager;

import java.util.Locale;

import org.robovm.pods.billing.Product;

public class ShopDialog extends LargeDialog {

    private Table container;
    /**
     * Credit-pack rows in table order. The remove-ads row is kept out of this list, so it is not
     * sized as a table row, and update refreshes it separately.
     */
    private com.badlogic.gdx.utils.Array<Row> rows;
    private Row removeAdsRow;
    private FreeCoinsButton freeCoinsButton;
    private RestoreButton restoreButton;

    @Override
    protected void setup() {
        super.setup();

        // Rows
        rows = new com.badlogic.gdx.utils.Array<>();

        // Container
        container = new Table();
        addActor(container);
        // Every cell expands, so the rows share the table's space.
        container.defaults().expand();

        // Product rows
        addRow(new Row(ShopProduct.Credits1));
        addRow(new Row(ShopProduct.Credits3));
        addRow(new Row(ShopProduct.Credits5));
        addRow(new Row(ShopProduct.Credits10));
        addRow(new Row(ShopProduct.Credits20));

        // Remove ads
        removeAdsRow = new Row(ShopProduct.NoAds);

        // Free credits
        freeCoinsButton = new FreeCoinsButton();

        // Restore
        restoreButton = new RestoreButton();

        addActors(removeAdsRow, freeCoinsButton, restoreButton);
    }

    /**
     * Keeps the list and the table in step: each row goes into both, and container.row() ends the
     * table line so each pack sits on its own line.
     */
    private <T extends Row> void addRow(T row) {
        rows.add(row);
        container.add(row);
        container.row();
    }

    @Override
    public void layout() {
        super.layout();

        // Container
        container.setSizeX(0.90f, 0.65f);
        container.setPositionX(0.5f, 0.60f, Align.center);

        // Rows
        float rowHeight = 1f / (rows.size + 0.2f);
        for (Row row : rows) {
            row.setSizeX(1f, rowHeight);
        }

        // Remove ads
        boolean areAdsOn = AdManager.getInstance().areAdsOn();
        removeAdsRow.setVisible(areAdsOn);
        float removeAdsHeight = 0.11f;
        removeAdsRow.setSizeX(0.9f, removeAdsHeight);
        removeAdsRow.setPositionX(0.5f, 0.20f, Align.center);

        // Free coins button
        float bottomRowHeight = areAdsOn ? 0.10f : 0.11f;
        float bottomRowY = areAdsOn ? 0.075f : 0.16f;
        freeCoinsButton.setSizeX(-1, bottomRowHeight);
        // After sizing, each button is widened by 15%. They meet around the center: this one is
        // right-aligned at 0.49 and the restore button is left-aligned at 0.51.
        freeCoinsButton.setWidth(freeCoinsButton.getWidth() * 1.15f);
        freeCoinsButton.setPositionX(0.49f, bottomRowY, Align.right);

        // Restore button
        restoreButton.setSizeX(-1, bottomRowHeight);
        restoreButton.setWidth(restoreButton.getWidth() * 1.15f);
        restoreButton.setPositionX(0.51f, bottomRowY, Align.left);
    }

    @Override
    protected void willShow() {
        super.willShow();

        // Update billing
        ShopManager.getInstance().requestProductData();

        // Update offerwall
        AdManager.getInstance().requestOfferwallRewards();

        update();

        endLoading();
    }

    @Override
    protected void didHide() {
        super.didHide();

        // Update offerwall
        AdManager.getInstance().requestOfferwallRewards();

        SocialManager.getInstance().askInviteAfterShop();
    }

    /**
     * Refreshes every credit row and the remove-ads row, then lays out again, since a row's bonus
     * visibility moves its credit amount.
     */
    public void update() {
        for (Row row : rows) {
            row.update();
        }
        removeAdsRow.update();

        layout();
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.shop.title");
    }

    // RESTORE BUTTON //////////////////////////////////////////////////////////////////

    class RestoreButton extends AnimatedTextButton {

        public RestoreButton() {
            super(L.loc("dialog.shop.restore"), "red");

            // A new style is built from the current one and changed before setStyle, giving this
            // button its own font proportions.
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) getStyle());
            style.fontWidth = 0.98f;
            style.fontHeight = 0.60f;
            setStyle(style);

            getLabel().setWrap(true);

            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    ShopDialog.this.startLoading();
                    // After the restore callback the whole dialog is refreshed, so every row is
                    // redrawn from ShopManager, not just one.
                    ShopManager.getInstance().restoreTransactions(() -> {
                        ShopDialog.this.update();
                        ShopDialog.this.endLoading();
                    });
                }
            });
        }

        @Override
        public void layout() {
            super.layout();
            getLabel().setLineHeight(0.45f);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            setText(L.loc("dialog.shop.restore"));
        }
    }

    // FREE COINS BUTTON //////////////////////////////////////////////////////////////////

    private static class FreeCoinsButton extends AnimatedTextButton {

        private Image icon;

        public FreeCoinsButton() {
            super(L.loc("dialog.shop.switch.free"), "blue");
            // The icon is a child of the button and is positioned in layout relative to the label
            // text.
            this.icon = new Image("free-coins-icon");
            addActor(icon);

            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) getStyle());
            style.fontWidth = 0.65f;
            style.fontHeight = 0.60f;
            style.left = 0.13f;
            style.bottom = 0.15f;
            setStyle(style);

            getLabel().setWrap(true);

            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().showDialog(FreeCoinsDialog.class);
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            getLabel().setLineHeight(0.45f);
            // getTextBounds().x serves as the text width, and the icon is centered at 60% of the
            // text's left edge. For example, a label centered at 100 with text 80 wide has its
            // left edge at 60, so the icon's center is at 36.
            float textWidth = getLabel().getTextBounds().x;
            icon.setSizeX(-1, 0.58f);
            icon.setPositionX((getLabel().getX(Align.center) - textWidth / 2f) * 0.6f, 0.58f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            setText(L.loc("dialog.shop.switch.free"));
        }
    }

    // ROW //////////////////////////////////////////////////////////////////

    class Row extends BaseWidgetGroup {

        /**
         * Icon height as a fraction of the row; the constructor's switch raises it for the larger
         * packs.
         */
        private float iconHeight = 0.92f;
        private ShopProduct product;
        private Image icon;
        private Label creditsAmount;
        private Label freeAmount;
        private TextButton buyButton;
        private Image frame;
        private Image sign;

        public Row(ShopProduct product) {
            this.product = product;
            // NoAds uses a different background and label style from the credit packs.
            setBackground(product == ShopProduct.NoAds ? "dialog-subrow" : "dialog-row");

            String iconName;
            // Picks the icon for each product. Credits5 and Credits20 also get a frame and a sign,
            // which stay null for every other product and are checked in layout. The sign is made
            // untouchable so taps on it reach the row's listener.
            switch (product) {
                case Credits1: default: iconName = "credits-icon-s"; break;
                case Credits3: iconName = "credits-icon-m"; iconHeight = 0.95f; break;
                case Credits5: iconName = "credits-icon-l"; iconHeight = 1; addActor(frame = new Image("shop-hot-frame")); addActor(sign = new Image("shop-hot")); sign.setTouchable(Touchable.disabled); break;
                case Credits10: iconName = "credits-icon-xl"; iconHeight = 1; break;
                case Credits20: iconName = "credits-icon-xxxl"; iconHeight = 1.20f; addActor(frame = new Image("shop-best-frame")); addActor(sign = new Image("shop-best")); sign.setTouchable(Touchable.disabled); break;
                case Credits50: iconName = "credits-icon-xxxl"; iconHeight = 1.20f; break;
                case NoAds: iconName = "remove-ads-icon"; iconHeight = 0.80f; break;
            }
            icon = new Image(iconName);
            creditsAmount = new Label(null, Align.left, (product == ShopProduct.NoAds ? "popup" : "popup-yellow"));
            freeAmount = new Label(null, Align.left, "popup");

            buyButton = new AnimatedTextButton(null, "small-green");
            buyButton.getLabel().setStyle("green-button-bold");

            addActors(icon, creditsAmount, freeAmount, buyButton);

            setTouchable(Touchable.enabled);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true; // Need to handle touchDown to handle touchUp
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // touchUp gets row-local coordinates, so onTap fires only when the finger is
                    // released inside the row; releasing outside cancels the tap.
                    if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                        onTap();
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                    }
                }
            });

            // Fills the texts at construction, so ShopManager must already return a product for
            // this product and for Credits1.
            update();
        }

        public void update() {
            Product billingProduct = ShopManager.getInstance().getProduct(product);
            // The bonus text is hidden first and turned on only for a bonus of at least 10
            // percent.
            freeAmount.setVisible(false);

            if (product != ShopProduct.NoAds) {
                creditsAmount.setText(product.getCredits());

                double creditsPrice = ShopManager.getInstance().getProduct(ShopProduct.Credits1).getPrice();
                double productPrice = billingProduct.getPrice();
                // Compares the pack's credits with what its price would buy at Credits1's rate.
                // For example, with Credits1 giving 100 credits at price 1.0 and a pack giving 550
                // at 5.0, the rate gives 100 / 1.0 * 5.0 = 500, and 550 / 500 - 1 = 0.1.
                double free = (product.getCredits() / (ShopProduct.Credits1.getCredits() / creditsPrice * productPrice) - 1);
                // Rounds to the nearest ten percent: 0.1 gives round(1.0) * 10 = 10, 0.26 gives
                // 30, and 0.04 gives 0, which keeps the label hidden.
                free = Math.round(free * 10) * 10;
                if (free >= 10) {
                    freeAmount.setText(L.loc("dialog.shop.free", free).toLowerCase(Locale.ENGLISH));
                    freeAmount.setVisible(true);
                }
            }

            // The price text comes formatted from billing, for NoAds as well.
            buyButton.setText(billingProduct.getFormattedPrice());
        }

        @Override
        public void layout() {
            super.layout();

            boolean hasCredits = product != ShopProduct.NoAds;

            icon.setSizeX(-1, iconHeight);
            icon.setPositionX(hasCredits ? 0.15f : 0.11f, hasCredits ? 0.53f : 0.46f, Align.center);
            if (hasCredits) {
                creditsAmount.setSizeX(0.32f, 0.32f);
                // When the bonus shows, the credit amount moves up from 0.53 to 0.68, leaving the
                // bonus text at 0.30 below it.
                creditsAmount.setPositionX(0.34f, freeAmount.isVisible() ? 0.68f : 0.53f, Align.left);
            } else {
                // The NoAds label holds a localized sentence rather than a number, so it wraps in
                // a wider and taller box.
                creditsAmount.setWrap(true);
                creditsAmount.setSizeX(0.38f, 0.8f);
                creditsAmount.setLineHeight(0.4f);
                creditsAmount.setPositionX(0.26f, 0.51f, Align.left);
            }

            if (frame != null) {
                frame.setSizeX(1f, 0.92f);
                frame.setPositionX(0.5f, 0.545f, Align.center);
            }

            if (sign != null) {
                sign.setSizeX(-1, 1.1f);
                sign.setPositionX(0.89f, 0.16f, Align.bottomLeft);
            }

            freeAmount.setSizeX(0.32f, 0.18f);
            freeAmount.setPositionX(0.34f, 0.30f, Align.left);

            buyButton.setSizeX(0.30f, 0.80f);
            buyButton.setPositionX(0.97f, 0.48f, Align.right);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            // Only the NoAds text depends on language; credit rows show numbers set in update.
            if (product == ShopProduct.NoAds) {
                creditsAmount.setText(L.loc("dialog.shop.removeads"));
            }
        }

        protected void onTap() {
            // Only this row is refreshed in the purchase callback, after the loading state ends.
            ShopDialog.this.startLoading();
            ShopManager.getInstance().purchaseProduct(product, () -> {
                ShopDialog.this.endLoading();
                update();
            });
        }
    }
}
