package com.belnotix.wordgame.audio;

import com.belnotix.commons.audio.AudioTrack;

/**
 * The game's sounds and music, each a file under snd/. LETTER_SELECT also has the pitched variants
 * letter-select-1 to letter-select-8 beside it.
 */
public enum GameAudioTrack implements AudioTrack {
    MUSIC("music"),
    NATURE_BACKGROUND("nature-background"),
    BUTTON("button"),
    DIALOG_OPEN("dialog-open"),
    DIALOG_CLOSE("dialog-close"),
    HINT("hint"),
    SHUFFLE("shuffle"),
    LETTER_SELECT("letter-select"),
    WORD_COMPLETE("word-complete"),
    WRONG_WORD("wrong-word"),
    LEVEL_COMPLETE("level-complete"),
    CHAPTER_COMPLETE("chapter-complete"),
    REWARD("reward"),
    BONUS_START("bonus-start"),
    BONUS_END("bonus-end"),
    REEL_STOP("reel-stop");

    private final String path;

    GameAudioTrack(String name) {
        // The path has no extension: MUSIC gives "snd/music". LETTER_SELECT gives
        // "snd/letter-select", the prefix its pitched variants share.
        path = "snd/" + name;
    }

    @Override
    public String getPath() {
        return path;
    }
}
