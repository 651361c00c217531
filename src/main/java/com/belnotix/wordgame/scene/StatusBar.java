/*
 * Builds the top navigation bar shown over the game's screens, with pause, level and credits
 * sections. It also provides the level-list overlay, the credits-reward flight and the level and
 * chapter completion animations. Navigation holds the single instance. show() and hide() fade the
 * whole bar, and PlayerStatus drives the credits label through a listener. showLevelList() and
 * switchToDefaultMode() move the bar between its normal layout and the overlay that stands in for
 * it on the level-select screen. The shouldDrawBackground flag and the section alphas record which
 * mode is active. The reward and completion actors are created lazily on the bar's stage, so the
 * bar must already be on a stage when they are first requested.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.commons.screens.NavigationBar;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.commons.util.DesignUtils;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.PauseDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.LevelSelectScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.PlayerStatus;

public class StatusBar extends BaseWidgetGroup implements NavigationBar {

    private static final float FADE_DURATION = 0.5f;
    private static final float CENTER_Y = 0.69f;

    private static final Color TEXT_COLOR = new Color( 0xe6dbbaff );
    private static final Color SHADOW_COLOR = new Color( 0x5c1d05ff );


    public static StatusBar getInstance() {

        return Navigation.getInstance().getNavigationBar();
    }

    /**
     * The height follows the aspect ratio of the bar's background drawable stretched to the screen
     * width. For example, a 360x40 drawable on a 1080-pixel-wide screen gives pixelSize 3 and a
     * height of 120. Before a bar exists, it falls back to 8% of the screen height.
     */
    public static float HEIGHT() {

        BaseWidgetGroup navigationBar =
                Navigation.getInstance().getNavigationBar();

        float height;
        if ( navigationBar != null ) {

            Drawable bg = navigationBar.getBackground();
            float pixelSize = Gdx.graphics.getWidth()
                    / bg.getMinWidth();

            height = bg.getMinHeight() * pixelSize;
        }
        else {

            height = Gdx.graphics.getHeight() * 0.08f;
        }

        return height;
    }

    private PauseSection pauseSection;
    private LevelSection levelSection;
    private ShopSection shopSection;
    private LevelListOverlay levelListOverlay;

    private Sprite darkTop;

    private CreditsReward creditsReward;
    private LevelCompleteAnimation levelCompleteAnimation;
    private ChapterCompleteAnimation chapterCompleteAnimation;
    private LevelTransitioner levelTransitioner;

    private boolean shouldDrawBackground = true;


    public StatusBar() {

        // Starts fully transparent and hidden, so the first show() fades it in from nothing.
        setAlpha( 0 );
        setVisible( false );
        setBackground( "statusbar-bg" );

        pauseSection = new PauseSection();
        addActor( pauseSection );

        levelSection = new LevelSection();
        addActor( levelSection );

        shopSection = new ShopSection();
        addActor( shopSection );

        levelListOverlay = new LevelListOverlay();
        addActor( levelListOverlay );

        // Setup dark top part of the status bar.
        darkTop = new Sprite( AppSkin.getInstance()
                                        .getRegion( "fill" ) );
        darkTop.setColor( 0, 0, 0, 0.3f );


        // Ensure fonts always draw on top of backgrounds of sections.
        LabelDrawLayer labelDrawLayer = new LabelDrawLayer();
        // The layer is added after the sections, so it is drawn after them.
        addActor( labelDrawLayer );

        labelDrawLayer.addLabel( pauseSection.getLabel() );
        labelDrawLayer.addLabel( levelSection.getLevelLabel() );
        labelDrawLayer.addLabel( levelSection.getNumberLabel() );
        labelDrawLayer.addLabel( shopSection.getLabel() );


        // Update amount of credits.
        PlayerStatus.getInstance()
                .listenForCreditsAmountChanged(
                        ( credits ) -> updateCreditsAmount( credits ) );
    }


    /**
     * Each lazy setup adds its actor to the stage, not to the bar, so getStage() must be non-null
     * on first use. Later calls reuse the same actor.
     */
    private void setupCreditsReward() {

        if ( creditsReward == null ) {

            creditsReward = new CreditsReward();
            getStage().addActor( creditsReward );
        }
    }

    private void setupLevelCompleteAnimation() {

        if ( levelCompleteAnimation == null ) {

            // Both completion animations receive the same LevelTransitioner, so it is created
            // before whichever animation is set up first.
            setupLevelTransitioner();

            levelCompleteAnimation = new LevelCompleteAnimation( levelTransitioner );
            getStage().addActor( levelCompleteAnimation );
            levelCompleteAnimation.setY( getSafeAreaOffset() );
        }
    }

    private void setupChapterCompleteAnimation() {

        if ( chapterCompleteAnimation == null ) {

            setupLevelTransitioner();

            chapterCompleteAnimation = new ChapterCompleteAnimation( levelTransitioner );
            getStage().addActor( chapterCompleteAnimation );
            chapterCompleteAnimation.setY( getSafeAreaOffset() );
        }
    }

    private void setupLevelTransitioner() {

        if ( levelTransitioner == null ) {

            levelTransitioner = new LevelTransitioner();
            getStage().addActor( levelTransitioner );
        }
    }


    @Override
    public void showBackButton() {

    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public void show() {

        // Refreshes credits and level before fading in, so stale values never appear during the
        // fade.
        updateCreditsAmount( PlayerStatus
                .getInstance().getAvailableCredits() );

        updateLevel();

        setVisible( true );
        // Cancels a pending hide() sequence, so its visible(false) step cannot run after the bar
        // has been shown again.
        clearActions();
        addAction( Actions.fadeIn( FADE_DURATION ) );
    }

    @Override
    public void hide() {

        clearActions();
        addAction( Actions.sequence(
                Actions.fadeOut( FADE_DURATION ),
                Actions.visible( false )
        ) );
    }

    final void updateCreditsAmount( int credits ) {

        shopSection.updateCreditsAmount( credits );
    }

    public void updateLevel() {

        updateLevel( PlayerStatus.getInstance().getLevelProgress().level() );
    }

    public void updateLevel( int level ) {

        levelSection.updateLevel( level );
    }

    public void showLevelList() {

        switchToLevelListMode();

        Transition transition = Transition.fade;
        // The transition runs in reverse when the level list is opened from the main menu.
        if ( ScreenManager.getInstance()
                .getActiveScreen() instanceof MainMenuScreen ) {

            transition = Transition.fadeReverse;
        }

        ScreenManager.getInstance().pushScreen(
                LevelSelectScreen.class, transition, 1.0f
        );
    }

    public void hideLevelList() {

        switchToDefaultMode( false );
    }

    private void switchToLevelListMode() {

        // When the bar is hidden, which happens when the list is opened from a screen without the
        // bar, the background and sections are blanked so that only the overlay appears once the
        // bar becomes visible.
        if ( !isVisible() ) {

            shouldDrawBackground = false;
            pauseSection.setAlpha( 0 );
            levelSection.setAlpha( 0 );
            shopSection.setAlpha( 0 );
        }

        levelListOverlay.setVisible( true );
        // The overlay is brought in front of the sections and then faded in from zero.
        levelListOverlay.toFront();
        levelListOverlay.setAlpha( 0 );
        levelListOverlay.setTouchable( Touchable.enabled );

        levelListOverlay.clearActions();
        levelListOverlay.addAction( Actions.fadeIn( FADE_DURATION ) );
    }

    private void switchToDefaultMode( boolean immediate ) {

        // Called with true from the overlay's home button, which leaves the bar blank for the main
        // menu. Called with false from hideLevelList and the back button, which restores the
        // background and sections.
        shouldDrawBackground = !immediate;
        pauseSection.setAlpha( immediate ? 0 : 1 );
        levelSection.setAlpha( immediate ? 0 : 1 );
        shopSection.setAlpha( immediate ? 0 : 1 );

        // Undoes the bar fade-out that the level section's click starts when a safe-area inset is
        // present.
        if ( !immediate && DesignUtils
                .getIOSSafeAreaInsets().x > 1 ) {

            addAction( Actions.fadeIn( FADE_DURATION ) );
        }

        // Input is disabled at once rather than after the fade, so the overlay's buttons cannot be
        // pressed while it fades out.
        levelListOverlay.setTouchable( Touchable.disabled );

        levelListOverlay.addAction( Actions.sequence(
                Actions.fadeOut( FADE_DURATION ),
                Actions.visible( false )
        ) );
    }

    public void showEarnCreditsAnimation(
            int reward , Vector2 center ) {

        setupCreditsReward();

        // The reward widget is a quarter of the bar's width and half its height, and it is centred
        // on center, which is read in stage coordinates.
        creditsReward
                .setSize( getWidth() * 0.25f , getHeight() * 0.5f );

        creditsReward.setPosition( center.x , center.y , Align.center );
        creditsReward.setAlpha( 0 );

        creditsReward.setReward( reward );
        creditsReward.setVisible( true );
        creditsReward.toFront();

        // This is the centre of the shop section in stage coordinates, the point the reward flies
        // to.
        Vector2 creditsIconPos = shopSection
                .localToStageCoordinates( new Vector2(
                        shopSection.getWidth() / 2 , shopSection.getHeight() / 2
                ) );

        // Timeline: fade in for 0.1 s; from 0.15 s, fly for 0.8 s; from 0.8 s, fade out for 0.1 s.
        // The reward is therefore invisible at 0.9 s, before it arrives at 0.95 s, and the credits
        // are only added after the move ends. The credits listener registered in the constructor
        // then updates the shop label.
        creditsReward.addAction( Actions.parallel(
                Actions.fadeIn( 0.1f ) ,
                Actions.delay( 0.8f , Actions.fadeOut( 0.1f ) ) ,
                Actions.sequence(
                Actions.delay( 0.15f ) ,
                Actions.moveToAligned(
                        creditsIconPos.x , creditsIconPos.y , Align.center ,
                        0.8f , com.badlogic.gdx.math.Interpolation.sine
                ) ,
                Actions.run( () -> PlayerStatus.getInstance().addCredits( reward ) )
                )
        ) );

        // The sound plays when the animation starts, not when the credits are added.
        AudioManager.getInstance().playSound( GameAudioTrack.REWARD );
    }

    public void showLevelCompleteAnimation( int level ) {

        setupLevelCompleteAnimation();
        levelCompleteAnimation.show( level );
    }

    public void showLevelCompleteAnimation( Level gameLevel ) {

        setupLevelCompleteAnimation();
        levelCompleteAnimation.show( gameLevel );
    }

    public void showChapterCompleteAnimation( int nextLevel ) {

        setupChapterCompleteAnimation();
        chapterCompleteAnimation.show( nextLevel );
    }

    @Override
    public void layout() {

        super.layout();

        float safeAreaOffset = getSafeAreaOffset();

        setSizeX( 1 , -1 );

        // While any action runs on the bar, its position is left unchanged so a layout pass does
        // not override it. The bar is anchored by its top edge, below the screen top by the
        // safe-area offset.
        if ( !hasActions() ) {

            setPositionX( 0.5f , Gdx.graphics.getHeight() - safeAreaOffset , Align.top );
        }

        // -------------------------------------------------------------------
        pauseSection.setSizeX( 0.31f , 0.5f );
        // All three sections share CENTER_Y as their vertical anchor and are aligned left, centre
        // and right respectively.
        pauseSection.setPositionX( 0.02f , CENTER_Y , Align.left );

        // -------------------------------------------------------------------
        levelSection.setSizeX( 0.25f , 0.5f );
        levelSection.setPositionX( 0.495f , CENTER_Y , Align.center );

        // -------------------------------------------------------------------
        shopSection.setSizeX( 0.33f , 0.5f );
        shopSection.setPositionX( 0.98f , CENTER_Y , Align.right );

        // -------------------------------------------------------------------
        levelListOverlay.setSizeX( 1 , -1 );
        // Anchored by its top edge at the bar's height plus the safe-area offset.
        levelListOverlay
                .setPositionX( 0.5f , safeAreaOffset + getHeight() , Align.top );

        // -------------------------------------------------------------------
        darkTop.setSize(
                getWidth() , getHeight() * 2
        );
        // Twice the bar's height, starting at the bar's vertical middle, so it covers the upper
        // half of the bar and extends beyond its top edge.
        darkTop.setPosition(
                getX() , getY() + getHeight() * 0.5f
        );
    }

    private float getSafeAreaOffset() {

        // Uses 68% of the x component of the inset vector. For example, an x of 44 gives an offset
        // of about 29.9.
        return DesignUtils
                .getIOSSafeAreaInsets().x * 0.68f;
    }

    @Override
    protected void drawBackground(
            Batch batch ,
            float parentAlpha ,
            float x ,
            float y ) {

        // When the flag is false, neither the dark strip nor the background drawable is drawn,
        // though children still draw.
        if ( shouldDrawBackground ) {

            if ( isVisible() ) {

                // Drawn before the background drawable, so the background lies on top of the dark
                // strip.
                darkTop.draw( batch , parentAlpha );
            }

            super.drawBackground( batch , parentAlpha , x , y );
        }
    }


    private static class PauseSection extends BaseWidgetGroup {

        private Button button;
        private Label label;

        public PauseSection() {

            button = new AnimatedImageButton( "pause-icon" , "wood" );
            addActor( button );

            label = new Label( Align.center , TEXT_COLOR );
            addActor( label );
            label.setShadowStyle(
                    new Label.ShadowStyle( SHADOW_COLOR , 0 , -0.08f )
            );

            // The listener is on the whole section rather than only the button, so a tap anywhere
            // in it opens the pause dialog.
            addListener( new ClickListener() {

                @Override
                public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event , float x , float y ) {

                    // Show pause dialog.
                    DialogManager.getInstance().showDialog(
                            PauseDialog.class );
                }
            } );
        }

        @Override
        public void layout() {

            super.layout();

            button.setSizeX( -1 , 1.38f );
            button.setPositionX( -0.02f , 0.36f , Align.left );

            label.setSizeX( 0.4f , 0.35f );
            label.setPositionX( 0.65f , 0.54f , Align.center );
        }

        @Override
        public void onLanguageChanged( Language language ) {

            super.onLanguageChanged( language );
            // The label text is only set here, so it stays empty until a language change is
            // delivered.
            label.setText( L.locU( "status.pause" ) );
        }

        public Label getLabel() {

            return label;
        }
    }

    /**
     * Not static, because its click handler calls methods on the enclosing bar.
     */
    private class LevelSection extends BaseWidgetGroup {

        private final Color LEVEL_TEXT_COLOR = new Color( 0xfdc7a3ff );

        private Label level;
        private Label number;

        public LevelSection() {

            level = new Label( Align.center , LEVEL_TEXT_COLOR );
            addActor( level );
            level.setShadowStyle(
                    new Label.ShadowStyle( SHADOW_COLOR ,
                            0.02f , -0.05f )
            );

            number = new Label( Align.center , TEXT_COLOR );
            addActor( number );
            number.setShadowStyle(
                    new Label.ShadowStyle( SHADOW_COLOR ,
                            0.02f , -0.08f )
            );

            addListener( new ClickListener() {

                @Override
                public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event , float x , float y ) {

                    // Fade out when a safe area inset is present.
                    if ( DesignUtils.getIOSSafeAreaInsets().x > 1 ) {

                        StatusBar.this.addAction( Actions.fadeOut( FADE_DURATION ) );
                    }

                    StatusBar.this.showLevelList();
                }
            } );
        }

        @Override
        public void layout() {

            super.layout();

            level.setSizeX( 0.6f , 0.2f );
            level.setPositionX( 0.5f , 0.78f , Align.center );

            number.setSizeX( 0.4f , 0.38f );
            number.setPositionX( 0.5f , 0.43f , Align.center );

        }

        private void updateLevel( int levelNumber ) {

            // Removes every period from the localized string and trims the ends. For example, a
            // result ending in ". " loses both the dot and the space.
            level.setText(
                    L.locU( "status.level" , "" )
                            .replaceAll(
                                    "\\." , ""
                            ).trim()
            );

            number.setText( levelNumber );
        }

        public Label getLevelLabel() {

            return level;
        }

        public Label getNumberLabel() {

            return number;
        }
    }

    /**
     * Like the pause section, it reacts to taps anywhere in its bounds, not only on the shop
     * button.
     */
    private static class ShopSection extends BaseWidgetGroup {

        private Image icon;
        private Label label;
        private Button button;

        public ShopSection() {

            icon = new Image( "credits-icon" );
            addActor( icon );

            label = new Label( Align.center , TEXT_COLOR );
            addActor( label );
            label.setShadowStyle(
                    new Label.ShadowStyle( SHADOW_COLOR , 0 , -0.08f )
            );

            button = new AnimatedButton( "shop" );
            addActor( button );

            addListener( new ClickListener() {

                @Override
                public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event , float x , float y ) {

                    // Show shop dialog.
                    DialogManager.getInstance().showDialog(
                            ShopDialog.class );
                }
            } );
        }

        public void updateCreditsAmount( int amount ) {

            label.setText( amount );
        }

        @Override
        public void layout() {

            super.layout();

            icon.setSizeX( -1 , 0.83f );
            icon.setPositionX( 0.04f , 0.5f , Align.left );

            button.setSizeX( -1 , 0.95f );
            button.setPositionX( 0.97f , 0.5f , Align.right );

            label.setSizeX( 0.42f , 0.35f );
            label.setPositionX( 0.48f , 0.54f , Align.center );
        }

        public Label getLabel() {

            return label;
        }
    }


    private static class CreditsReward extends BaseWidgetGroup {

        private Image creditsIcon;
        private Label credits;

        public CreditsReward() {

            setVisible( false );
            // Touch is disabled so the reward does not catch input while it flies across the
            // screen.
            setTouchable( Touchable.disabled );

            creditsIcon = new Image( "credits-icon" );
            addActor( creditsIcon );

            credits = new Label( Align.left , TEXT_COLOR );
            addActor( credits );
            credits.setShadowStyle(
                    new Label.ShadowStyle( Color.BLACK , 0.03f , -0.03f )
            );
        }

        public void setReward( int reward ) {

            credits.setText( reward );
        }

        @Override
        public void layout() {

            super.layout();

            creditsIcon.setSizeX( -1 , 1.0f );
            creditsIcon.setPositionX( 0.0f , 0.5f , Align.left );

            credits.setSizeX(
                    getWidth() - creditsIcon.getWidth() ,
                    0.5f
            );

            // The amount starts a tenth beyond the icon's right edge, so the gap grows with the
            // icon's x position.
            credits.setPositionX(
                    creditsIcon.getX( Align.right ) * 1.1f , 0.5f , Align.left
            );
        }
    }

    private class LevelListOverlay extends BaseWidgetGroup {

        /**
         * These fields shadow the outer TEXT_COLOR and SHADOW_COLOR, so the overlay's title uses
         * its own colours.
         */
        private final Color TEXT_COLOR = new Color( 0xe3e3e3ff );
        private final Color SHADOW_COLOR = new Color( 0x212821ff );

        private Button home;
        private Button back;
        private Label title;

        public LevelListOverlay() {

            setBackground( "statusbar-level-bg" );
            setVisible( false );
            // Set to ignore parent alpha, so the overlay's fade is not multiplied by the bar's
            // fading alpha.
            setIgnoresParentAlpha( true );

            home = new AnimatedImageButton(
                    "statusbar-home-icon" , "statusbar" );

            back = new AnimatedImageButton(
                    "statusbar-back-icon" , "statusbar" );

            title = new Label( Align.center , TEXT_COLOR );
            title.setShadowStyle(
                    new Label.ShadowStyle(
                            SHADOW_COLOR ,
                            0 , -0.1f
                    )
            );

            addActors( home , back , title );

            home.addListener( new ChangeListener() {

                @Override
                public void changed( ChangeListener.ChangeEvent event , com.badlogic.gdx.scenes.scene2d.Actor actor ) {

                    // Going home blanks the bar at once, because the main menu is shown without
                    // the normal bar.
                    StatusBar.this.switchToDefaultMode( true );

                    ScreenManager.getInstance().changeScreen(
                            MainMenuScreen.class , Transition.fade , 0.4f );
                }
            } );

            back.addListener( new ChangeListener() {

                @Override
                public void changed( ChangeListener.ChangeEvent event , com.badlogic.gdx.scenes.scene2d.Actor actor ) {

                    // Going back restores the normal bar before returning to the game screen.
                    StatusBar.this.switchToDefaultMode( false );

                    ScreenManager.getInstance().changeScreen(
                            GameScreen.class , Transition.fade , 0.4f );
                }
            } );
        }

        @Override
        public void layout() {

            super.layout();

            // When a safe-area inset is present, the buttons move inward and the title is hidden.
            boolean hasSafeArea = DesignUtils
                    .getIOSSafeAreaInsets().x > 1;

            home.setSizeX( -1 , 0.7f );
            home.setPositionX( hasSafeArea ? 0.08f : 0.01f , 0.6f , Align.left );

            back.setSizeX( -1 , 0.7f );
            back.setPositionX( hasSafeArea ? 0.92f : 0.99f , 0.6f , Align.right );

            title.setVisible( !hasSafeArea );
            title.setSizeX( 0.4f , 0.5f );
            title.setPositionX( 0.515f , 0.62f , Align.center );
        }

        @Override
        public void onLanguageChanged( Language language ) {

            super.onLanguageChanged( language );
            title.setText( L.loc( "menu.level.title" ) );
        }
    }
}
