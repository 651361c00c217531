/*
 * Builds two hard-coded sample levels for each language, and picks crossword levels or board
 * levels from the game mode held by the Settings singleton at the moment of the call. getLevel1
 * and getLevel2 each hold one word set per language and pass it to newCrossWordLevel or
 * newBoardLevel, which turn the flag and the words into a Level through Level.create. Crossword
 * levels get their starting layout as a literal string, while board levels build theirs from the
 * letters of the solution words. Callers must set the game mode first, because it is read on each
 * call rather than passed in.
 */
package com.belnotix.wordgame.util;

import com.belnotix.commons.localization.Language;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.status.Settings;

/**
 * Only static members and no fields, so nothing carries over between calls; each call goes through
 * Level.create again.
 */
public final class TestLevels {

    /**
     * Returns the first sample level for the language, or null when the switch matches no case.
     * The crossword and board switches both list the same thirty-one languages, and a null
     * language throws NullPointerException at the enum switch.
     */
    public static Level getLevel1(Language language, boolean fixedInitialState) {
        // The mode is read on every call, so the same language can give different levels depending
        // on what Settings holds at that moment; any mode other than CrossWord takes the board
        // branch.
        if (Settings.getInstance().getGameMode() == GameMode.CrossWord) {
            // Every case returns, so there is no fall-through between languages; a language
            // without a case leaves the switch and reaches the final return.
            switch (language) {
                case BE:
                    // Each crossword entry passes one three-character group per solution word, and
                    // each group ends in h or v; here "00v00h20v" holds three groups for the three
                    // words. The string reaches Level.create unchanged, so its format is checked
                    // there, not here.
                    return newCrossWordLevel(fixedInitialState, "00v00h20v", "ДОМ", "ДОМА", "МОДА");
                case EN:
                    return newCrossWordLevel(fixedInitialState, "13h01h10v", "DO", "ROW", "WORD");
                case BS:
                    return newCrossWordLevel(fixedInitialState, "01h03h10v", "OSA", "SMO", "OSAM");
                case BG:
                    return newCrossWordLevel(fixedInitialState, "03h00h00v", "ДОЛ", "ПОД", "ПЛОД");
                case CS:
                    return newCrossWordLevel(fixedInitialState, "31v10v01h", "LES", "LEV", "VESLO");
                case DA:
                    return newCrossWordLevel(fixedInitialState, "00h12h10v", "NI", "ENG", "IGEN");
                case DE:
                    return newCrossWordLevel(fixedInitialState, "01h03h00v", "ORT", "TOR", "WORT");
                case EL:
                    return newCrossWordLevel(fixedInitialState, "20v00h00v", "ΚΑΙ", "ΣΑΚΙ", "ΣΚΙΑ");
                case ES:
                    return newCrossWordLevel(fixedInitialState, "00h03h10v", "LIS", "SAL", "ISLA");
                case ET:
                    return newCrossWordLevel(fixedInitialState, "02h00h20v", "MUU", "MURU", "RUUM");
                case FI:
                    return newCrossWordLevel(fixedInitialState, "03h00h10v", "JO", "AJO", "JANO");
                case FR:
                    return newCrossWordLevel(fixedInitialState, "00h12h10v", "OR", "NORD", "ROND");
                case HR:
                    return newCrossWordLevel(fixedInitialState, "30v00v00h", "NOS", "SOL", "SLON");
                case HU:
                    return newCrossWordLevel(fixedInitialState, "21h02h20v", "EGY", "MEG", "MEGY");
                case IN:
                    return newCrossWordLevel(fixedInitialState, "31v00v02h", "LUP", "UAP", "PALU");
                case IS:
                    return newCrossWordLevel(fixedInitialState, "02h00h10v", "RÓS", "ÓSK", "SKÓR");
                case IT:
                    return newCrossWordLevel(fixedInitialState, "03h10v01h", "NO", "NASO", "SANO");
                case LT:
                    return newCrossWordLevel(fixedInitialState, "12h00h10v", "SU", "UPĖ", "PUSĖ");
                case LV:
                    return newCrossWordLevel(fixedInitialState, "10v30v00h", "ALA", "ASA", "SALA");
                case NL:
                    return newCrossWordLevel(fixedInitialState, "11h03h10v", "HET", "HEET", "THEE");
                case NO:
                    return newCrossWordLevel(fixedInitialState, "00v20v00h", "DU", "SJU", "DUSJ");
                case PL:
                    return newCrossWordLevel(fixedInitialState, "21v00v01h", "BYK", "KRAB", "RYBAK");
                case PT:
                    return newCrossWordLevel(fixedInitialState, "11h03h10v", "OVO", "VOO", "POVO");
                case RO:
                    return newCrossWordLevel(fixedInitialState, "00h02h00v", "EU", "OU", "ECOU");
                case RU:
                    return newCrossWordLevel(fixedInitialState, "01v20v01h", "КОТ", "РОТ", "КРОТ");
                case SK:
                    return newCrossWordLevel(fixedInitialState, "20v00v02h", "LES", "LEV", "VESLO");
                case SL:
                    return newCrossWordLevel(fixedInitialState, "11h03h10v", "OB", "BAS", "SOBA");
                case SR:
                    return newCrossWordLevel(fixedInitialState, "10h03h10v", "ДЕО", "ЛЕД", "ДОЛЕ");
                case SV:
                    return newCrossWordLevel(fixedInitialState, "21h03h20v", "ARM", "RAM", "VARM");
                case TR:
                    return newCrossWordLevel(fixedInitialState, "03h21h20v", "TOZ", "TUZ", "OTUZ");
                case UK:
                    return newCrossWordLevel(fixedInitialState, "20v00v00h", "НІС", "СОН", "СІНО");
            }
        }
        else {
            // Board level 1 gives one word per language, so newBoardLevel takes its one-word
            // branch, which reads chars 0 to 3; each word listed here is four letters long.
            switch (language) {
                case BE:
                    // The word is both the only solution and, through newBoardLevel, the starting
                    // board, so "ДОМА" starts as "ДОМА".
                    return newBoardLevel(fixedInitialState, "ДОМА");
                case EN:
                    return newBoardLevel(fixedInitialState, "WORD");
                case BS:
                    return newBoardLevel(fixedInitialState, "OSAM");
                case BG:
                    return newBoardLevel(fixedInitialState, "ПЛОД");
                case CS:
                    return newBoardLevel(fixedInitialState, "PLÁŽ");
                case DA:
                    return newBoardLevel(fixedInitialState, "SPIL");
                case DE:
                    return newBoardLevel(fixedInitialState, "WORT");
                case EL:
                    return newBoardLevel(fixedInitialState, "ΣΚΙΑ");
                case ES:
                    return newBoardLevel(fixedInitialState, "ISLA");
                case ET:
                    return newBoardLevel(fixedInitialState, "MURU");
                case FI:
                    return newBoardLevel(fixedInitialState, "JANO");
                case FR:
                    return newBoardLevel(fixedInitialState, "ROUE");
                case HR:
                    return newBoardLevel(fixedInitialState, "SLON");
                case HU:
                    return newBoardLevel(fixedInitialState, "TETŐ");
                case IN:
                    return newBoardLevel(fixedInitialState, "PALU");
                case IS:
                    return newBoardLevel(fixedInitialState, "SKÓR");
                case IT:
                    return newBoardLevel(fixedInitialState, "NASO");
                case LT:
                    return newBoardLevel(fixedInitialState, "PUSĖ");
                case LV:
                    return newBoardLevel(fixedInitialState, "SALA");
                case NL:
                    return newBoardLevel(fixedInitialState, "THEE");
                case NO:
                    return newBoardLevel(fixedInitialState, "GREN");
                case PL:
                    return newBoardLevel(fixedInitialState, "KRAB");
                case PT:
                    return newBoardLevel(fixedInitialState, "LEÃO");
                case RO:
                    return newBoardLevel(fixedInitialState, "TATĂ");
                case RU:
                    return newBoardLevel(fixedInitialState, "КРОТ");
                case SK:
                    return newBoardLevel(fixedInitialState, "PLÁŽ");
                case SL:
                    return newBoardLevel(fixedInitialState, "SOBA");
                case SR:
                    return newBoardLevel(fixedInitialState, "СОВА");
                case SV:
                    return newBoardLevel(fixedInitialState, "SPEL");
                case TR:
                    return newBoardLevel(fixedInitialState, "OTUZ");
                case UK:
                    return newBoardLevel(fixedInitialState, "СІНО");
            }
        }
        // Reached only when the language matches no case in the branch taken, so callers get null
        // rather than an exception and must check for it.
        return null;
    }

    /**
     * Second sample level, with the same mode lookup, null fallback and null-language behaviour as
     * getLevel1, but with four crossword words or two board words per language.
     */
    public static Level getLevel2(Language language, boolean fixedInitialState) {
        if (Settings.getInstance().getGameMode() == GameMode.CrossWord) {
            switch (language) {
                case BE:
                    // Four solution words go with four three-character groups, so the layout
                    // string grows to twelve characters.
                    return newCrossWordLevel(fixedInitialState, "00h10v41v02h", "ТВАР", "ВАРТА", "ТАВАР", "ТРАВА");
                case EN:
                    return newCrossWordLevel(fixedInitialState, "04h30v11v11h", "ANT", "PAN", "PLAN", "PLANT");
                case BS:
                    return newCrossWordLevel(fixedInitialState, "42h10v40v00h", "KRV", "VRT", "TRKA", "KVART");
                case BG:
                    return newCrossWordLevel(fixedInitialState, "40v03h01h00v", "ОТ", "БРАТ", "ОБРАТ", "ТОРБА");
                case CS:
                    return newCrossWordLevel(fixedInitialState, "01v20v40v01h", "STO", "PRST", "SPORT", "STROP");
                case DA:
                    return newCrossWordLevel(fixedInitialState, "01v40v21v01h", "PÅ", "ÆG", "LÅG", "PÅLÆG");
                case DE:
                    return newCrossWordLevel(fixedInitialState, "30v32h10v00h", "EIS", "SIE", "TIER", "STIER");
                case EL:
                    return newCrossWordLevel(fixedInitialState, "33h11v30v01h", "ΟΛΟΙ", "ΛΟΦΟΣ", "ΦΙΛΟΣ", "ΦΛΟΙΟΣ");
                case ES:
                    return newCrossWordLevel(fixedInitialState, "04h11v40v12h", "GOL", "ALGO", "LAGO", "LARGO");
                case ET:
                    return newCrossWordLevel(fixedInitialState, "01v20v41v01h", "KIIR", "KIRI", "TIIK", "KRIIT");
                case FI:
                    return newCrossWordLevel(fixedInitialState, "22h00v30v00h", "OVI", "VOI", "HUVI", "VUOHI");
                case FR:
                    return newCrossWordLevel(fixedInitialState, "01v30v20h02h", "GRUE", "ORGE", "ROUE", "ROUGE");
                case HR:
                    return newCrossWordLevel(fixedInitialState, "02h40v00v00h", "DAR", "RAD", "ZID", "ZIDAR");
                case HU:
                    return newCrossWordLevel(fixedInitialState, "42v32h30v00h", "IS", "KI", "SOK", "KOCSI");
                case IN:
                    return newCrossWordLevel(fixedInitialState, "23h20v41v01h", "MUR", "DRUM", "DURI", "MURID");
                case IS:
                    return newCrossWordLevel(fixedInitialState, "11v40v04h11h", "SALA", "SALT", "TALA", "SALAT");
                case IT:
                    return newCrossWordLevel(fixedInitialState, "00v20v12h00h", "ME", "TRE", "REMO", "METRO");
                case LT:
                    return newCrossWordLevel(fixedInitialState, "32v02h10h10v", "AVIS", "ILGAS", "VAGIS", "VALGIS");
                case LV:
                    return newCrossWordLevel(fixedInitialState, "40v22v01v02h", "OLA", "OTA", "OSTA", "SLOTA");
                case NL:
                    return newCrossWordLevel(fixedInitialState, "02v30h30v02h", "DAK", "DAN", "DANK", "DRANK");
                case NO:
                    return newCrossWordLevel(fixedInitialState, "10v30v22h00h", "OG", "GREN", "REGN", "NORGE");
                case PL:
                    return newCrossWordLevel(fixedInitialState, "23h00v20v00h", "AŻ", "ŁYK", "ŻYŁA", "ŁYŻKA");
                case PT:
                    return newCrossWordLevel(fixedInitialState, "30v01v21v01h", "LÃ", "MÃO", "LEÃO", "MELÃO");
                case RO:
                    return newCrossWordLevel(fixedInitialState, "21v00v03h01h", "SAT", "STAT", "TATĂ", "TASTĂ");
                case RU:
                    return newCrossWordLevel(fixedInitialState, "03h40v00v00h", "ЛОБ", "БОЛТ", "СТОЛ", "СТОЛБ");
                case SK:
                    return newCrossWordLevel(fixedInitialState, "10v13h21v01h", "PO", "POT", "PLOT", "LOPTA");
                case SL:
                    return newCrossWordLevel(fixedInitialState, "00v13h30v00h", "OKO", "TOK", "OTOK", "OTROK");
                case SR:
                    return newCrossWordLevel(fixedInitialState, "10v41v14h01h", "СОК", "КОСА", "СОВА", "ВОСАК");
                case SV:
                    return newCrossWordLevel(fixedInitialState, "11v40h40v02h", "TÅ", "ÅR", "ÅRA", "TÅRTA");
                case TR:
                    return newCrossWordLevel(fixedInitialState, "03h30v11v11h", "ELİ", "İLE", "BİLE", "BİLYE");
                case UK:
                    return newCrossWordLevel(fixedInitialState, "14h00v32v02h", "ВОДА", "МОВА", "МОДА", "ВДОМА");
            }
        }
        else {
            // Each pair lists a four-letter word and then a five-letter word, which fits the
            // indices newBoardLevel's two-word branch reads: 0 to 3 of the first word and 0 to 4
            // of the second.
            switch (language) {
                case BE:
                    // "КАЗА" and "ДРЭВА" become a nine-letter starting board that mixes the
                    // letters of both words, as traced in newBoardLevel.
                    return newBoardLevel(fixedInitialState, "КАЗА", "ДРЭВА");
                case BG:
                    return newBoardLevel(fixedInitialState, "КУЧЕ", "КОТКА");
                case BS:
                    return newBoardLevel(fixedInitialState, "DRVO", "MAČKA");
                case CS:
                    return newBoardLevel(fixedInitialState, "OVCE", "KOČKA");
                case DA:
                    return newBoardLevel(fixedInitialState, "HUND", "LAMPE");
                case DE:
                    return newBoardLevel(fixedInitialState, "HUND", "KATZE");
                case EL:
                    return newBoardLevel(fixedInitialState, "ΓΆΤΑ", "ΜΠΆΛΑ");
                case ES:
                    return newBoardLevel(fixedInitialState, "GATO", "PERRO");
                case ET:
                    return newBoardLevel(fixedInitialState, "KASS", "EESEL");
                case FI:
                    return newBoardLevel(fixedInitialState, "PELI", "KISSA");
                case FR:
                    return newBoardLevel(fixedInitialState, "OURS", "CHIEN");
                case EN:
                    return newBoardLevel(fixedInitialState, "TREE", "HOUSE");
                case HR:
                    return newBoardLevel(fixedInitialState, "DRVO", "MAČKA");
                case HU:
                    return newBoardLevel(fixedInitialState, "EGÉR", "KUTYA");
                case IN:
                    return newBoardLevel(fixedInitialState, "ATAP", "RUMAH");
                case IS:
                    return newBoardLevel(fixedInitialState, "GEIT", "BOLTI");
                case IT:
                    return newBoardLevel(fixedInitialState, "CANE", "GATTO");
                case LT:
                    return newBoardLevel(fixedInitialState, "KATĖ", "MEDIS");
                case LV:
                    return newBoardLevel(fixedInitialState, "SUNS", "KAĶIS");
                case NL:
                    return newBoardLevel(fixedInitialState, "HOND", "LICHT");
                case NO:
                    return newBoardLevel(fixedInitialState, "KATT", "SPILL");
                case PL:
                    return newBoardLevel(fixedInitialState, "PIES", "KROWA");
                case PT:
                    return newBoardLevel(fixedInitialState, "GATO", "CABRA");
                case RO:
                    return newBoardLevel(fixedInitialState, "OAIE", "MUNTE");
                case RU:
                    return newBoardLevel(fixedInitialState, "МЫШЬ", "ЛАМПА");
                case SK:
                    return newBoardLevel(fixedInitialState, "OVCA", "MAČKA");
                case SL:
                    return newBoardLevel(fixedInitialState, "KOZA", "MAČKA");
                case SR:
                    return newBoardLevel(fixedInitialState, "ДРВО", "МАЧКА");
                case SV:
                    return newBoardLevel(fixedInitialState, "KATT", "LAMPA");
                case TR:
                    return newBoardLevel(fixedInitialState, "KEDI", "KÖPEK");
                case UK:
                    return newBoardLevel(fixedInitialState, "МИША", "КІШКА");
            }
        }
        return null;
    }

    /**
     * Passes the caller's layout string and words straight through. The only thing decided here is
     * the third argument, which is Integer.MAX_VALUE when fixedInitialState is true and 0
     * otherwise.
     */
    public static Level newCrossWordLevel(boolean fixedInitialState, String initialBoardState, String... solutions) {
        return Level.create(initialBoardState, solutions, fixedInitialState ? Integer.MAX_VALUE : 0);
    }

    /**
     * Builds the starting board from the solution letters instead of taking a layout string, then
     * creates the level with the same third-argument rule as newCrossWordLevel.
     */
    public static Level newBoardLevel(boolean fixedInitialState, String... solutions) {
        String initialBoardState;
        // Exactly one word picks the short layout. Any other count, including zero or three, takes
        // the nine-letter branch, which reads solutions[0] and solutions[1]: it throws
        // ArrayIndexOutOfBoundsException with fewer than two words and leaves words after the
        // second out of the board.
        if (solutions.length == 1) {
            // The leading "" makes the + chain string concatenation; without it, the first char +
            // char would add the two values as ints. The result is the first four chars in order,
            // so "WORD" gives "WORD", and a word shorter than four chars throws
            // StringIndexOutOfBoundsException.
            initialBoardState = "" + solutions[0].charAt(0) + solutions[0].charAt(1) + solutions[0].charAt(2) + solutions[0].charAt(3);
        }
        else {
            // Interleaves both words into nine chars in this order: second[0], first[3], first[2],
            // second[1], first[0], first[1], second[2], second[3], second[4]. For "TREE" and
            // "HOUSE" this gives "HEEOTRUSE". Each index of a four-char first word and a five-char
            // second word is used once, so the board holds exactly the letters of the two
            // solutions; longer words add letters to the solutions that do not appear on the
            // board.
            initialBoardState = "" + solutions[1].charAt(0) + solutions[0].charAt(3) + solutions[0].charAt(2) + solutions[1].charAt(1) +
                    solutions[0].charAt(0) + solutions[0].charAt(1) + solutions[1].charAt(2) + solutions[1].charAt(3) + solutions[1].charAt(4);
        }

        // Receives all the solutions, including any past the second that the layout ignored.
        return Level.create(initialBoardState, solutions, fixedInitialState ? Integer.MAX_VALUE : 0);
    }

}
