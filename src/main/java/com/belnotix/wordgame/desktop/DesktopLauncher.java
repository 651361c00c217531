package com.belnotix.wordgame.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsGame;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.ScreenSize;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.util.ScreenshotMaker;
import com.belnotix.wordgame.util.VideoPreparer;

/**
 * Desktop launcher: the game class configured in CommonsConfig in a portrait window (LWJGL 3), with
 * the Headless services. Internal files come from the working directory (src/main/assets) or the
 * classpath. Without a sound device libGDX goes on without audio.
 * <p/>
 * Arguments:
 * su=true ==> turn on super user (the game screen's debug keys)
 * screenshots LANGUAGE SIZE ==> ScreenshotMaker.make once the game has started
 * video LANGUAGE ==> VideoPreparer.prepare once the game has started
 */
public class DesktopLauncher {

    /**
     * Parsed first, so bad arguments throw before any window opens.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        Runnable tool = parse(args);
        // The game class needs an accessible no-argument constructor.
        Window.open(CommonsConfig.getInstance().getGameClass().newInstance(), tool);
    }

    /**
     * Sets the switches the arguments name and returns their tool, null for none.
     */
    static Runnable parse(String... args) {
        Runnable tool = null;
        for (int i = 0; i < args.length; i++) {
            // This switch alone ignores case; the others must match exactly.
            if ("su=true".equalsIgnoreCase(args[i])) {
                Debug.setSuperUser(true);
            } else if ("screenshots".equals(args[i]) && i + 2 < args.length) {
                // Language.valueOf throws unless the name is exactly a constant.
                Language language = Language.valueOf(args[++i]);
                ScreenSize screenSize = new ScreenSize();
                screenSize.name = args[++i];
                // If several tools are named, the last one wins.
                tool = () -> new ScreenshotMaker().make(language, screenSize);
            } else if ("video".equals(args[i]) && i + 1 < args.length) {
                Language language = Language.valueOf(args[++i]);
                tool = () -> VideoPreparer.prepare(language);
            } else {
                // An unknown argument, or a tool missing its values, stops the launch.
                throw new IllegalArgumentException("Arguments: [su=true] [screenshots LANGUAGE SIZE | video LANGUAGE], not "
                        + String.join(" ", args));
            }
        }
        return tool;
    }

    /**
     * Runs the action on the render thread once the splash screen has started the game (its texts
     * are set up).
     */
    static void afterStart(Runnable action) {
        Gdx.app.postRunnable(() -> {
            if (Localization.getInstance().isSetup()) {
                action.run();
            } else {
                // Posts itself again each time until the texts are set up, with no limit.
                afterStart(action);
            }
        });
    }

    /**
     * Apart, so that the launcher's arguments are read where the LWJGL 3 backend is missing.
     */
    private static final class Window {
        static void open(CommonsGame game, Runnable tool) {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle(CommonsConfig.getInstance().getAppName());
            // Portrait window, 480 by 800.
            config.setWindowedMode(480, 800);
            config.setWindowListener(new Lwjgl3WindowAdapter() {
                @Override
                public void created(Lwjgl3Window window) {
                    // as on Android: the backend is up, the game is not created yet
                    game.init();
                    if (tool != null) {
                        afterStart(tool);
                    }
                }
            });
            // Runs the game loop and returns only when the application exits.
            new Lwjgl3Application(game, config);
        }
    }
}
