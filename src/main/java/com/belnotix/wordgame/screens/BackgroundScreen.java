/*
 * A base screen that adds a background image, a black strip at the bottom, and a bottom banner
 * area sized for ads. Layout covers the screen with the background and sets the strip to the
 * bottom safe-area inset. `layout` and `willShow` resize the banner area from the ad manager's
 * current height. A listener registered with the ad manager resizes it again whenever the banner
 * height changes. Subclasses override `hasBannerAd` to show the area and `onBannerHeightChanged`
 * to react to new heights. Tapping the area with privacy consent offers the no-ads purchase.
 */
package com.belnotix.wordgame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.screens.AbstractScreen;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.DesignUtils;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.ShopProduct;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.AlertDialog;

public abstract class BackgroundScreen extends AbstractScreen
{
    /**
     * Declared as `BaseWidgetGroup` but always created as a `BannerSection`; the casts below
     * depend on that.
     */
    protected BaseWidgetGroup bannerSection;
    protected Image background;
    protected Image bottom;

    @Override
    public void setupStage()
    {
        setupBackground();
        setupBannerSection();
    }

    private void setupBackground()
    {
        addActor( background = new Image( "background" ) );
        addActor( bottom = new Image( "fill" ) );
        bottom.setColor( Color.BLACK );
    }

    private void setupBannerSection()
    {
        addActor( bannerSection = new BannerSection( this ) );
    }

    @Override
    public void willShow()
    {
        super.willShow();
        // The height is recomputed on each show from the ad manager's current banner height and
        // ads state.
        if ( bannerSection != null )
        {
            ( (BannerSection)bannerSection ).changeSize();
        }
    }

    @Override
    public void layout( int width, int height )
    {
        super.layout( width, height );

        layoutBackground();

        if ( bannerSection != null )
        {
            ( (BannerSection)bannerSection ).changeSize();
            bannerSection.setPositionX( 0.5f, 0, Align.bottom );
            // Hidden unless a subclass returns true from `hasBannerAd`; the default is false.
            bannerSection.setVisible( hasBannerAd() );
        }
    }

    protected void layoutBackground()
    {
        Vector2 insets = DesignUtils.getIOSSafeAreaInsets();

        // Fits the width first, and fits the height instead if the image would be shorter than the
        // screen. Example: a 1080x1920 image on a 1080x2400 screen is 1920 high after fitting the
        // width, so it is refit to the full height.
        background.setSizeX( 1, -1 );
        if ( background.getHeight() < Gdx.graphics.getHeight() )
        {
            background.setSizeX( -1, 1 );
        }
        // The vertical centre is offset by the bottom safe-area inset, matching the black strip
        // placed below.
        background.setPositionX( 0.5f, Gdx.graphics.getHeight() * 0.5f + insets.y, Align.center );

        // The strip's height equals the bottom inset, so it is zero-height when there is no inset.
        bottom.setSizeX( 1, insets.y );
        bottom.setPositionRelative( 0.5f, 0, 2, background );
    }

    @Override
    public boolean hasBannerAd()
    {
        return false;
    }

    /**
     * Hook called by `BannerSection.changeSize` only when the height actually changes.
     */
    protected void onBannerHeightChanged( float bannerHeight )
    {
        // empty
    }

    private static class BannerSection extends BaseWidgetGroup implements Localizable
    {
        private BackgroundScreen screen;

        public BannerSection( BackgroundScreen screen )
        {
            this.screen = screen;
            changeSize();

            addListener( new ClickListener()
            {
                @Override
                public void clicked( InputEvent event, float x, float y )
                {
                    // Without privacy consent, taps on the banner area are ignored.
                    if ( PrivacyManager.getInstance().hasConsent() )
                    {
                        final ShopProduct product = ShopProduct.NoAds;
                        String message = L.loc(
                                "dialog.removeads.message",
                                ShopManager.getInstance().getProduct( product ).getFormattedPrice() );

                        // Only the "yes" button has an action; it starts the purchase, and the
                        // purchase callback hides the current dialog.
                        AlertDialog.show(
                                L.loc( "dialog.removeads.title" ),
                                message,
                                L.loc( "dialog.no" ),
                                null,
                                L.loc( "dialog.yes" ),
                                () -> ShopManager.getInstance().purchaseProduct( product, () -> {
                                    DialogManager.getInstance().hideDialog();
                                } ) );
                    }
                }
            } );

            // Each banner area keeps its height in step with later banner-height updates from the
            // ad manager.
            AdManager.getInstance().registerBannerHeightChangeListener( newHeight ->
            {
                changeSize( newHeight );
            } );
        }

        public void changeSize()
        {
            float bannerHeight = AdManager.getInstance().getBannerHeight();
            changeSize( bannerHeight );
        }

        /**
         * Height is the bottom inset plus the banner height, forced to 0 when ads are off, and the
         * width always tracks the screen. Example: inset 34 and banner 50 give 84; a repeated call
         * with 84 changes nothing and does not notify the screen, because `MathUtils.isEqual`
         * compares within a tolerance.
         */
        final void changeSize( float bannerHeight )
        {
            Vector2 insets = DesignUtils.getIOSSafeAreaInsets();
            float newHeight = insets.y + bannerHeight;
            if ( !AdManager.getInstance().areAdsOn() )
            {
                newHeight = 0;
            }
            setWidth( Gdx.graphics.getWidth() );
            if ( !com.badlogic.gdx.math.MathUtils.isEqual( getHeight(), newHeight ) )
            {
                setHeight( newHeight );
                screen.onBannerHeightChanged( newHeight );
            }
        }
    }
}
