/*
 * Tracks bonus words the player finds beyond a level's required words, per language, and pays
 * credits for them in stages. Stage thresholds come from extra_words.json and each language's word
 * list from an encoded levels file, both loaded lazily. Found words and the current stage are
 * persisted through PlayerStatus, which owns the single instance that get() returns. Callers check
 * isExtraWord and record hits with setNewExtraWord; when shouldReward is true they call
 * collectReward to pay and move to the next stage. All per-player queries use the language
 * currently selected in Localization.
 */
package com.belnotix.wordgame.status;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.storage.Coder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExtraWords {
	/**
	 * Languages for which extra words are looked up; isAvailable tests membership in this array.
	 */
	private static final Language[] AVAILABLE_LANGUAGES = {}; 
	
	/**
	 * Number of extra words needed to finish one stage, and the credits paid for it.
	 */
	public static class Stage {
		public final int words;
		public final int reward;
		
		public Stage(int words, int reward) {
			this.words = words;
			this.reward = reward;
		}
	}
	
	/**
	 * Stage number mapped to its threshold, filled by readStages; transient like the word lists,
	 * so only found words and stage numbers are stored.
	 */
	private transient IntMap<Stage> stages = new IntMap<Stage>();
	private transient Map<Language, List<String>> availableExtraWords = new HashMap<Language, List<String>>();
	private Map<Language, List<String>> foundExtraWords = new HashMap<Language, List<String>>();
	/**
	 * Stage reached per language; a missing entry means stage 1.
	 */
	private Map<Language, Integer> currentStage = new HashMap<Language, Integer>();
	
	public static ExtraWords get() {
		ExtraWords extraWords = PlayerStatus.getInstance().getExtraWords();
		// An empty stage map means the JSON has not yet been read into this instance.
		if (extraWords.stages.size == 0) {
			extraWords.readStages();
		}
		return extraWords;
	}
	
	private void readStages() {
		JsonReader json = new JsonReader();
		JsonValue root = json.parse(Gdx.files.internal("extra_words.json"));
		
		for (JsonValue entry = root.child; entry != null; entry = entry.next) {
			// Each top-level key is a stage number, so keys must parse as integers or
			// Integer.valueOf throws.
			int stage = Integer.valueOf(entry.name);
			int words = entry.get("words").asInt();
			int reward = entry.get("reward").asInt();
			stages.put(stage, new Stage(words, reward));
		}
	}
	
	private void readExtraWords(Language language) {
		FileHandle file = Gdx.files.internal(String.format("levels/%s.extra", language.getCode()));
		
		// Turkish text is upper-cased with a Turkish locale so that dotted and dotless i map to
		// that alphabet's letters; every other language uses English casing.
		Locale locale = Locale.ENGLISH;
		if (language == Language.TR) {
			locale = new Locale("tr");
		}
		
		String content = new Coder().decodeFile(file).toUpperCase(locale);
		// Splits on both Unix and Windows line endings; empty lines are skipped below.
		String[] words = content.split("\\r?\\n");
		List<String> extraWords = new ArrayList<String>();
		for (String word : words) {
			if (word != null && !word.isEmpty()) {
				word = word.trim();
				extraWords.add(word);
			}
		}
		availableExtraWords.put(language, extraWords);
	}
	
	public boolean isExtraWord(String word) {
		Language language = Localization.getInstance().getLanguage();
		boolean isExtra = false;
		
		if (isAvailable(language)) {
			if (!availableExtraWords.containsKey(language)) {
				readExtraWords(language);
			}
			// Matching is exact, so the word must be upper case to match the loaded list.
			isExtra = availableExtraWords.get(language).contains(word);
		}
		
		return isExtra;
	}
	
	public boolean isExtraWordFound(String word) {
		Language language = Localization.getInstance().getLanguage();
		if (!foundExtraWords.containsKey(language)) {
			foundExtraWords.put(language, new ArrayList<String>());
		}
		return isAvailable(language) && foundExtraWords.get(language).contains(word);
	}
	
	public void setNewExtraWord(String word) {
		Language language = Localization.getInstance().getLanguage();
		if (!foundExtraWords.containsKey(language)) {
			foundExtraWords.put(language, new ArrayList<String>());
		}
		foundExtraWords.get(language).add(word);
		
		store();
	}
	
	public int getTotalFoundExtraWords() {
		Language language = Localization.getInstance().getLanguage();
		return foundExtraWords.containsKey(language) ? foundExtraWords.get(language).size() : 0;
	}
	
	private int getCurrentStage() {
		Language language = Localization.getInstance().getLanguage();
		return currentStage.containsKey(language) ? currentStage.get(language) : 1;
	}
	
	public int getCurrentlyRequiredWords() {
		int stage = getCurrentStage();
		// Stages past the table reuse the last stage's threshold, for example stage 5 with three
		// stages in the JSON uses stage 3; this assumes stages are numbered 1 to n without gaps.
		if (!stages.containsKey(stage) || stage > stages.size) {
			stage = stages.size;
		}
		return stages.get(stage).words;
	}
	
	public int getCurrentlyCollectedWords() {
		int stage = getCurrentStage();
		int total = getTotalFoundExtraWords();
		
		// Subtracts the thresholds of stages already paid. With thresholds 5, 10 and 15, stage 3
		// and 22 found words, the result is 22 - 5 - 10 = 7 of the 15 required.
		for (int i = 1; i < stage; i++) {
			Stage currentStage = (i > stages.size) ? stages.get(stages.size) : stages.get(i);
			total -= currentStage.words;
		}
		
		return total;
	}
	
	public int getReward() {
		int stage = getCurrentStage();
		if (!stages.containsKey(stage) || stage > stages.size) {
			stage = stages.size;
		}
		return stages.get(stage).reward;
	}
	
	public boolean shouldReward() {
		return getCurrentlyCollectedWords() >= getCurrentlyRequiredWords();
	}
	
	/**
	 * Pays the current stage's reward and advances one stage without checking shouldReward, so
	 * callers check it first.
	 */
	public int collectReward() {
		Language language = Localization.getInstance().getLanguage();
		int reward = getReward();
		currentStage.put(language, getCurrentStage() + 1);
		PlayerStatus.getInstance().addCredits(reward);
		
		store();
		return reward;
	}
	
	private void store() {
		PlayerStatus.getInstance().store();
	}
	
	public static boolean isAvailable() {
		return isAvailable(Localization.getInstance().getLanguage());
	}
	
	public static boolean isAvailable(Language language) {
		return org.apache.commons.lang3.ArrayUtils.contains(AVAILABLE_LANGUAGES, language);
	}
}
