/*
 * A loading screen that shows a background and a localized logo at once and loads the rest while a
 * progress icon spins. `show` blocks on the background texture, the logo texture and the splash
 * atlas. It then queues the garden atlas, the language's texture atlas and `assets.xml`. Each
 * `render` swaps in an animated `GardenBackground` once the garden atlas has loaded. It also
 * advances loading until done, then runs the completion handler once; pausing stops the advance.
 * `updateMainMenuScreen` hands the current background and logo drawables to the main menu screen.
 */
package com.belnotix.wordgame.screens;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.screens.AbstractScreen;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.screens.menu.GardenBackground;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;

public class SplashScreen extends AbstractScreen
{
    private static final String TEXTURE_ATLAS_PATH = "img/splash.atlas";
    private static final String BACKGROUND_PATH = "img/splash/splash-background.png";

    private boolean paused;
    private boolean finished;
    /**
     * Defaults to a no-op, so `render` can call it without a null check.
     */
    private Runnable completion = () -> {};
    private Image logo;
    private Image background;
    private Image progressIcon;
    private boolean animationLoaded;
    /**
     * Kept apart from the image so `layout` can put it back if the image has no drawable, and so
     * it can be passed to the main menu.
     */
    private Drawable backgroundDrawable;

    @Override
    public void setupStage()
    {
        // empty
    }

    @Override
    public void show()
    {
        super.show();

        // Linear filtering for both minification and magnification of the scaled splash textures.
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;

        loadBackground( parameter );
        loadLogo( parameter );
        loadTextureAtlas();
        loadAssets();
    }

    private void loadBackground( AssetLoaderParameters<Texture> parameter )
    {
        assets.load( BACKGROUND_PATH, Texture.class, parameter );
        // `finishLoading` blocks until the queue is empty, so the texture can be read right away.
        assets.finishLoading();

        background = new Image( assets.get( BACKGROUND_PATH, Texture.class ) );
        backgroundDrawable = background.getDrawable();
        stage.addActor( background );
        layoutBackground();
    }

    private void loadLogo( AssetLoaderParameters<Texture> parameter )
    {
        Language language = Localization.getInstance().getLanguage();
        String path = GraphicsLocalizer.getLocalizedAppLogoPath( language );

        assets.load( path, Texture.class, parameter );
        assets.finishLoading();

        logo = new Image( assets.get( path, Texture.class ) );
        logo.setAlpha( 0 );
        logo.addAction( Actions.fadeIn( 0.5f ) );
        stage.addActor( logo );
        layoutLogo();
    }

    private void loadTextureAtlas()
    {
        assets.load( TEXTURE_ATLAS_PATH, TextureAtlas.class );
        assets.finishLoading();

        TextureAtlas atlas = assets.get( TEXTURE_ATLAS_PATH, TextureAtlas.class );
        progressIcon = new Image( new TextureRegionDrawable( atlas.findRegion( "loading-icon" ) ) );
        progressIcon.setAlpha( 0 );
        progressIcon.addAction( Actions.alpha( 0.9f, 0.5f ) );
        // The icon fades to 0.9 alpha over 0.5 s while turning one full clockwise revolution every
        // 0.6 s.
        progressIcon.addAction( Actions.forever( Actions.rotateBy( -360, 0.6f ) ) );
        addActor( progressIcon );

        // Queued after the blocking call, so it loads asynchronously through `assets.update()` in
        // `render`.
        assets.load( "img/splash/garden.atlas", TextureAtlas.class );
    }

    private void loadAssets()
    {
        Language language = Localization.getInstance().getLanguage();
        String textureAtlasPath = GraphicsLocalizer.getLocalizedTextureAtlasPath( language );
        // A null path means no localized atlas is queued for this language.
        if ( textureAtlasPath != null )
        {
            assets.load( textureAtlasPath, TextureAtlas.class );
        }

        assets.load( Gdx.files.internal( "assets.xml" ) );
    }

    @Override
    public void layout( int width, int height )
    {
        super.layout( width, height );

        // If the background has lost its drawable, the saved one is restored and both the
        // background and the logo are laid out again.
        if ( background != null && background.getDrawable() == null )
        {
            background.setDrawable( backgroundDrawable );
            layoutBackground();
            layoutLogo();
        }

        if ( progressIcon != null )
        {
            progressIcon.setSizeX( -1, 0.05f );
            // A centred origin makes the rotation spin the icon in place.
            progressIcon.setOrigin( Align.center );
            progressIcon.setPositionX( 0.5f, 0.17f, Align.center );
        }
    }

    private void layoutLogo()
    {
        if ( logo != null )
        {
            // Logo width is 70% of the screen width in pixels.
            logo.setSizeX( Gdx.graphics.getWidth() * 0.7f, -1 );
            logo.setPositionX( 0.5f, 0.72f, Align.center );
        }
    }

    private void layoutBackground()
    {
        background.setSizeX( 1, -1 );
        if ( background.getHeight() < Gdx.graphics.getHeight() )
        {
            background.setSizeX( -1, 1 );
        }
        background.setPositionX( 0.5f, 0.5f, Align.center );
    }

    public void setCompletionHandler( Runnable completion )
    {
        this.completion = completion;
    }

    @Override
    public void render( float delta )
    {
        super.render( delta );

        // Polled each frame; the flag ensures the animated background replaces the static one only
        // once.
        if ( !animationLoaded && assets.isLoaded( "img/splash/garden.atlas", TextureAtlas.class ) )
        {
            animationLoaded = true;
            backgroundDrawable = new GardenBackground( true );
            background.setDrawable( backgroundDrawable );
        }
        // `assets.update()` returns true once everything queued is loaded. `finished` ensures the
        // completion handler runs only once, and while paused loading does not advance here.
        if ( !finished && !paused && assets.update() )
        {
            finished = true;
            completion.run();
        }
    }

    @Override
    public boolean displaysNavigationBar()
    {
        return false;
    }

    @Override
    public void pause()
    {
        paused = true;
        super.pause();
    }

    @Override
    public void resume()
    {
        paused = false;
        super.resume();
    }

    @Override
    public void didHide()
    {
        super.didHide();
        // Only the splash atlas is unloaded; the garden atlas and the other assets stay in the
        // manager.
        unloadResources();
    }

    @Override
    public void willHide()
    {
        super.willHide();
        // Assumes `show` has already created the progress icon.
        progressIcon.addAction( Actions.fadeOut( 0.5f ) );
    }

    private void unloadResources()
    {
        assets.unload( TEXTURE_ATLAS_PATH );
    }

    /**
     * Needs both screens registered and the splash screen already shown, since it reads `logo`.
     * The background passed is whichever is current: the animated garden if it loaded, otherwise
     * the static texture.
     */
    public static void updateMainMenuScreen()
    {
        SplashScreen splashScreen = ScreenManager.getInstance().getScreen( SplashScreen.class );

        MainMenuScreen mainMenuScreen = ScreenManager.getInstance().getScreen( MainMenuScreen.class );
        mainMenuScreen.setBackgroundDrawable( splashScreen.backgroundDrawable );
        mainMenuScreen.setLogoDrawable( splashScreen.logo.getDrawable() );
    }
}
