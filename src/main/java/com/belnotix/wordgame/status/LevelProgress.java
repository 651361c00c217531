/*
 * Holds the saved state of the level the player is on in one language: level number, board and
 * character strings, star count, per-word completion and removed board cells. startLevel copies a
 * level's data and saves it. isLevelStarted tells whether the saved state still matches the level
 * data, so it can be resumed. Changes are persisted by storing the whole PlayerStatus, and
 * setLevel also notifies its listeners.
 */
package com.belnotix.wordgame.status;

import com.belnotix.commons.localization.Language;
import com.belnotix.commons.util.Point;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.level.LevelManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LevelProgress {
	private int level = 1;
	private String board;
	private String characters;
	private int stars;
	private final List<WordStatus> words = new ArrayList<WordStatus>();
	private final List<Point> removedLetters = new ArrayList<Point>();
	
	/**
	 * Language this progress belongs to; PlayerStatus compares it to pick or replace instances.
	 */
	public Language language;
	
	@SuppressWarnings("unused")
	private LevelProgress() {
	}
	
	public LevelProgress(Language language) {
		this.language = language;
	}

	public void startLevel(int level) {
		startLevel(level, LevelManager.getInstance().getLevelData(level));
	}
	
	public void startLevel(int level, Level levelData) {
		this.level = level;
		board = levelData.getBoard();
		characters = levelData.getCharacters();
		stars = levelData.getStars();
		
		words.clear();
		removedLetters.clear();
		for (String word : levelData.getWords()) {
			words.add(new WordStatus(word));
		}
		
		store();
	}
	
	public boolean isLevelStarted() {
		Level levelData = LevelManager.getInstance().getLevelData(level);
		String board = levelData.getBoard();
		// Saved state counts as started only if the board and, ignoring case, the set of words
		// still equal the level data; otherwise the caller should start the level again.
		if (!StringUtils.equals(this.board, board)) {
			return false;
		}
		
		String[] words = levelData.getWords();
		if (this.words.size() != words.length) {
			return false;
		}
		
		for (String word : words) {
			boolean found = false;
			for (WordStatus status : this.words) {
				if (status.word.equalsIgnoreCase(word)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		
		return true;
	}
	
	public List<WordStatus> getWordStatuses() {
		return words;
	}
	
	public WordStatus getWordStatus(int index) {
		WordStatus wordStatus = null;
		if (index < words.size()) {
			// Only reached with an index below size, so this clamps a negative index to the first
			// word; an index at or past the end returns null.
			index = Math.max(0, index >= words.size() ? words.size() - 1 : index);
			wordStatus = words.get(index);
		}
		
		return wordStatus;
	}
	
	public WordStatus findWord(String word) {
		for (WordStatus status : words) {
			if (status.word.equalsIgnoreCase(word)) {
				return status;
			}
		}
		return null;
	}
	
	public void completeWord(WordStatus status) {
		if (!status.completed) {
			status.completed = true;
			store();
		}
	}
	
	public void removeLetter(int row, int col) {
		// Removed letters are not stored here; they are saved with the next store call.
		removedLetters.add(new Point(row, col));
	}
	
	public void removeLetters(List<Point> selectedLetters) {
		removedLetters.addAll(selectedLetters);
	}
	
	public List<Point> getRemovedLetters() {
		return removedLetters;
	}
	
	public boolean isLevelCompleted() {
		for (WordStatus word : words) {
			if (!word.completed) {
				return false;
			}
		}
		// A level with no words counts as completed.
		return true;
	}
	
	public String getBoard() {
		return board;
	}
	
	public String getCharacters() {
		return characters;
	}
	
	public int getStars() {
		return stars;
	}
	
	public void store() {
		PlayerStatus.getInstance().store();
	}

	/**
	 * Clears only the word statuses; board, characters and removed letters remain until the next
	 * startLevel.
	 */
	public void reset() {
		words.clear();
	}

	public int level() {
		return level;
	}

	/**
	 * Moves to another level and clears the words, so isLevelStarted reports false for any level
	 * with words until startLevel runs; PlayerStatus then stores and notifies listeners.
	 */
	public void setLevel(int level) {
		this.level = level;
		reset();
		reportLevelProgressChanged();
	}
	
	private void reportLevelProgressChanged() {
		PlayerStatus.getInstance().reportLevelProgressChanged(this);
	}

}
