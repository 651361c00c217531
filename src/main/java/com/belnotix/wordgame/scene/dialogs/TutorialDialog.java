/*
 * Builds a paged tutorial dialog that shows either a short tutorial sequence or the full
 * how-to-play guide. A caller picks the page set with setContent, which fills a PageScrollPane
 * with Page subclasses and rebuilds the Navigation dots from the resulting page count. Each page
 * change runs the pane's listener, which starts the new page's show animation, hides all other
 * pages, fades in that page's title and moves the highlighted dot. The dialog's gameMode is read
 * from Settings before pages are built, because the inner pages choose their widgets and texts
 * from it. Tutorial pages carry a button that closes the dialog through DialogManager.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioTrack;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.BaseWidget;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.SizeUtils;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.PageScrollPane;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameButton;
import com.belnotix.wordgame.screens.game.LetterBox;
import com.belnotix.wordgame.screens.game.ShuffleButton;
import com.belnotix.wordgame.screens.game.SquareLetterBox;
import com.belnotix.wordgame.screens.game.WordList;
import com.belnotix.wordgame.status.ExtraWords;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.status.WordStatus;
import com.belnotix.wordgame.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TutorialDialog extends DefaultDialog {

	/**
	 * Defaults to HOW_TO_PLAY, so layout uses the smaller pane size until setContent picks a
	 * tutorial content.
	 */
	private Content content = Content.HOW_TO_PLAY;
	/**
	 * Localization key of the title on screen; set in setup so updateTitle and getTitle have a key
	 * before any page is shown.
	 */
	private String currentTitleKey;
	private PageScrollPane pane;
	private Navigation navigation;
	private GameMode gameMode = GameMode.CrossWord;

	@Override
	protected void setup() {
		super.setup();
		currentTitleKey = "game.tutorial.intro.title";
		title.getLabel().setWrap(true);
		pane = new PageScrollPane();
		// Runs on each page change: the new page starts its show animation and every other page
		// runs hide, so fades never stay on a page that is off screen.
		pane.setOnPageChangeListener(new PageScrollPane.OnPageChangeListener() {
			@Override
			public void onPageChange(int index, BaseWidgetGroup actor) {
				Page page = (Page) actor;
				page.show();
				for (int i = 0; i < pane.getPageCount(); i++) {
					Page p = (Page) pane.getPage(i);
					if (p != page) {
						p.hide();
					}
				}
				currentTitleKey = page.titleKey;
				updateTitle();
				navigation.setPage(index);
			}
		});
		navigation = new Navigation(pane);
		addActors(pane, navigation);
	}

	/**
	 * Rebuilds the pane for the chosen content; the three TUTORIAL_* cases hide the dot
	 * navigation, while HOW_TO_PLAY shows it and lists all pages.
	 */
	public void setContent(Content content) {
		this.content = content;
		// Must come before the pages are built, because PageHowToPlay, PageCorrectWords and
		// PageHints read gameMode in their constructors.
		gameMode = Settings.getInstance().getGameMode();
		pane.clearPages();
		switch (content) {
			case TUTORIAL_WELCOME:
				pane.addPage(new PageHowToPlay(true));
				pane.addPage(new PageCorrectWords(true));
				navigation.setVisible(false);
				break;
			case TUTORIAL_HINTS:
				pane.addPage(new PageHints());
				pane.addPage(new PageAskFriends(true));
				navigation.setVisible(false);
				break;
			case TUTORIAL_EXTRA_WORDS:
				pane.addPage(new PageExtraWords(true));
				navigation.setVisible(false);
				break;
			case HOW_TO_PLAY:
				pane.addPage(new PageHowToPlay(false));
				pane.addPage(new PageCorrectWords(false));
				pane.addPage(new PageHints());
				// The extra-words page is added only when ExtraWords.isAvailable(), so the
				// HOW_TO_PLAY page count is five or six.
				if (ExtraWords.isAvailable()) {
					pane.addPage(new PageExtraWords(false));
				}
				pane.addPage(new PageAskFriends(false));
				pane.addPage(new PageContact());
				navigation.setVisible(true);
				break;
		}
		// Called after all pages are added, since it creates one dot for each page the pane now
		// holds.
		navigation.update();
		pane.showPage(0);
		pane.updateVisualScroll();
	}

	@Override
	void updateTitle() {
		// Skips the fade while no key is set; after setup the key is always non-null.
		if (currentTitleKey != null) {
			title.getLabel().fadeText(L.loc(currentTitleKey), 0.2f);
		}
	}

	@Override
	public void layout() {
		super.layout();
		// Tutorial contents have no page navigation, so the pane can take more room
		boolean large = content != Content.HOW_TO_PLAY;
		pane.setSizeX(0.9f, large ? 0.88f : 0.84f);
		pane.setPositionX(0.5f, large ? 0.48f : 0.51f, Align.center);
		navigation.setSizeX(SizeUtils.isLandscape() ? 0.2f : 0.25f, 0.03f);
		navigation.setPositionX(0.5f, 0.05f, Align.center);
		// Brings pane and title above the other actors, with the title drawn last.
		pane.toFront();
		title.toFront();
	}

	@Override
	public String getTitle() {
		return L.loc(currentTitleKey);
	}

	/**
	 * Row of dots, one per page; the dot of the current page is tinted ON_COLOR and the others
	 * OFF_COLOR, and tapping a dot scrolls the pane to that page.
	 */
	private static class Navigation extends Table {

		private static final Color ON_COLOR = new Color(0xff7800ff);
		private static final Color OFF_COLOR = new Color(0x6e290eff);
		private final com.badlogic.gdx.utils.Array<BaseWidgetGroup> circles = new com.badlogic.gdx.utils.Array<>();
		/**
		 * Index of the highlighted dot; setPage compares against it, so it must match the dot that
		 * actually has ON_COLOR.
		 */
		private int currentPage;
		private final PageScrollPane pane;

		public Navigation(PageScrollPane pane) {
			this.pane = pane;
			defaults().expand();
		}

		/**
		 * Throws away the old dots and builds new ones from the pane's page count; dot 0 starts in
		 * ON_COLOR and every other dot in OFF_COLOR without animation.
		 */
		public void update() {
			circles.clear();
			clearChildren();
			for (int index = 0; index < pane.getPageCount(); index++) {
				BaseWidgetGroup actor = new BaseWidgetGroup();
				actor.setBackground("circle");
				actor.setColor(index == 0 ? ON_COLOR : OFF_COLOR);
				// Larger invisible touch area around each circle
				BaseWidget input = new BaseWidget();
				input.setTouchable(Touchable.enabled);
				actor.addActor(input);
				// The touch area is stored as user object so layout can find and size it again for
				// each dot.
				actor.setUserObject(input);
				// Copied into a final local so each click listener keeps its own page index.
				final int page = index;
				input.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						pane.showPage(page);
						AudioManager.getInstance().playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);
					}
				});
				add(actor);
				circles.add(actor);
			}
			// If currentPage was already 0 this does nothing, which is fine because dot 0 was just
			// tinted ON_COLOR directly.
			setPage(0);
		}

		@Override
		public void layout() {
			super.layout();
			for (BaseWidgetGroup group : circles) {
				group.setSizeX(-1, 1);
				BaseWidget input = (BaseWidget) group.getUserObject();
				// The touch area is 2.5 times the dot and centred on it, making small dots easier
				// to hit.
				input.setSizeRelative(2.5f, 2.5f, group);
				input.setPositionX(0.5f, 0.5f, Align.center);
			}
			resizeCells();
		}

		/**
		 * Fades the old dot to OFF_COLOR and the new one to ON_COLOR over 0.3 s; clearing actions
		 * first stops an unfinished fade from overriding the new colour.
		 */
		public void setPage(int page) {
			if (currentPage != page) {
				// After update rebuilds fewer dots, the old index may be out of range, so its fade
				// is skipped.
				if (currentPage < circles.size) {
					getCircle(currentPage).clearActions();
					getCircle(currentPage).addAction(Actions.color(OFF_COLOR, 0.3f));
				}
				currentPage = page;
				getCircle(currentPage).clearActions();
				getCircle(currentPage).addAction(Actions.color(ON_COLOR, 0.3f));
			}
		}

		private BaseWidgetGroup getCircle(int index) {
			return circles.get(index);
		}
	}

	/**
	 * Base of all pages: a bottom description panel whose text is loaded in onLanguageChanged,
	 * plus show and hide hooks called by the pane listener.
	 */
	private static abstract class Page extends BaseWidgetGroup {

		/**
		 * Read by the dialog on page change to set its title.
		 */
		String titleKey;
		BaseWidgetGroup description;
		private String descriptionKey;
		private Label descriptionLabel;

		public Page(String titleKey, String descriptionKey) {
			this.titleKey = titleKey;
			this.descriptionKey = descriptionKey;
			description = new BaseWidgetGroup();
			description.setBackground("dialog-content");
			// Created without text; the text is set only in onLanguageChanged from descriptionKey.
			descriptionLabel = new Label(null, Align.center, "popup-content-letter");
			descriptionLabel.setWrap(true);
			description.addActor(descriptionLabel);
			addActors(description);
		}

		public abstract void show();

		public abstract void hide();

		/**
		 * Format arguments for the description text; null here, and no page shown overrides it.
		 */
		Object[] getDescriptionArgs() {
			return null;
		}

		@Override
		public void layout() {
			super.layout();
			description.setSizeX(0.93f, -1);
			description.setPositionX(0.5f, 0, Align.bottom);
			descriptionLabel.setSizeX(0.8f, 0.73f);
			// Font line height is tied to the label's own height (62 %), so the text scales with
			// the dialog.
			descriptionLabel.setFontLineHeight(descriptionLabel.getHeight() * 0.62f);
			descriptionLabel.setLineHeight(0.22f);
			descriptionLabel.setPositionX(0.5f, 0.48f, Align.center);
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			descriptionLabel.setText(L.loc(descriptionKey, getDescriptionArgs()));
		}
	}

	/**
	 * Non-static so it can read the dialog's gameMode to choose a circular or square letter box.
	 */
	private class PageHowToPlay extends Page {

		private LetterBox letterBox;
		private Image background = new Image("tutorial-letters-bg");

		/**
		 * The welcome tutorial uses the intro title, the guide the page1 title; both share the
		 * page1 message.
		 */
		public PageHowToPlay(boolean welcomeScreen) {
			super(welcomeScreen ? "game.tutorial.intro.title" : "game.tutorial.page1.title", "game.tutorial.page1.message");
			if (gameMode == GameMode.CrossWord) {
				letterBox = new CircleLetterBox();
			} else {
				letterBox = new SquareLetterBox();
			}
			// Display only: the letter box plays a demo and takes no touches.
			letterBox.setTouchable(Touchable.disabled);
			addActors(background, letterBox);
		}

		@Override
		public void layout() {
			super.layout();
			background.setSizeX(-1, 0.55f);
			background.setPositionX(0.5f, 0.7f, Align.center);
			letterBox.setSizeRelative(0.8f, 0.8f, background);
			letterBox.setPositionRelative(0.5f, 0.5f, 1, background);
		}

		@Override
		public void show() {
			// Lays out first so the letter box has its size before setup fills it.
			layout();
			if (gameMode == GameMode.CrossWord) {
				// In CrossWord mode the box holds the letters of one localized word, which is the
				// only target word of the demo.
				String letters = L.locU("word");
				letterBox.setup(letters);
				List<WordStatus> words = new ArrayList<>();
				words.add(new WordStatus(letters));
				letterBox.startTutorial(words, true);
			} else {
				// Other modes use two words per language: the first must have at least five
				// letters and the second at least four, or the interleave below throws
				// StringIndexOutOfBoundsException.
				String[] words;
				switch (Localization.getInstance().getLanguage()) {
					case DE:
						words = new String[]{"KATZE", "HUND"};
						break;
					case DA:
						words = new String[]{"LAMPE", "HUND"};
						break;
					case NL:
						words = new String[]{"LICHT", "HOND"};
						break;
					case HR:
						words = new String[]{"MAČKA", "DRVO"};
						break;
					case PT:
						words = new String[]{"CABRA", "GATO"};
						break;
					case RU:
						words = new String[]{"ЛАМПА", "МЫШЬ"};
						break;
					case IT:
						words = new String[]{"GATTO", "CANE"};
						break;
					case ES:
						words = new String[]{"PERRO", "GATO"};
						break;
					case FR:
						words = new String[]{"CHIEN", "OURS"};
						break;
					case FI:
						words = new String[]{"KISSA", "PELI"};
						break;
					case SV:
						words = new String[]{"LAMPA", "KATT"};
						break;
					case NO:
						words = new String[]{"SPILL", "KATT"};
						break;
					case IS:
						words = new String[]{"BOLTI", "GEIT"};
						break;
					case LV:
						words = new String[]{"KAĶIS", "SUNS"};
						break;
					case ET:
						words = new String[]{"EESEL", "KASS"};
						break;
					case IN:
						words = new String[]{"RUMAH", "ATAP"};
						break;
					case LT:
						words = new String[]{"MEDIS", "KATĖ"};
						break;
					case PL:
						words = new String[]{"KROWA", "PIES"};
						break;
					case RO:
						words = new String[]{"MUNTE", "OAIE"};
						break;
					case SL:
						words = new String[]{"MAČKA", "KOZA"};
						break;
					case BS:
						words = new String[]{"MAČKA", "DRVO"};
						break;
					case CS:
						words = new String[]{"KOČKA", "OVCE"};
						break;
					case SK:
						words = new String[]{"MAČKA", "OVCA"};
						break;
					case HU:
						words = new String[]{"KUTYA", "EGÉR"};
						break;
					case BG:
						words = new String[]{"КОТКА", "КУЧЕ"};
						break;
					case TR:
						words = new String[]{"KÖPEK", "KEDI"};
						break;
					case BE:
						words = new String[]{"ДРЭВА", "КАЗА"};
						break;
					case UK:
						words = new String[]{"КІШКА", "МИША"};
						break;
					case EL:
						words = new String[]{"ΜΠΆΛΑ", "ΓΆΤΑ"};
						break;
					case SR:
						words = new String[]{"МАЧКА", "ДРВО"};
						break;
					default:
						words = new String[]{"HOUSE", "TREE"};
						break;
				}
				// Interleave the letters of both words into one nine-letter grid
				String letters = String.valueOf(words[0].charAt(0)) + words[1].charAt(3) +
						words[1].charAt(1) + words[0].charAt(1) +
						words[1].charAt(0) + words[1].charAt(2) +
						words[0].charAt(2) + words[0].charAt(3) +
						words[0].charAt(4);
				// Example with the default words HOUSE and TREE: H, E, R, O, T, E, U, S, E gives
				// HEROTEUSE, nine letters that hold every letter of both words.
				letterBox.setup(letters);
				List<WordStatus> wordStatuses = new ArrayList<>();
				wordStatuses.add(new WordStatus(words[0]));
				wordStatuses.add(new WordStatus(words[1]));
				letterBox.startTutorial(wordStatuses, true);
			}
		}

		@Override
		public void hide() {

		}
	}

	/**
	 * Shows a sample word list; in the tutorial it also fades in a Play button that closes the
	 * dialog.
	 */
	private class PageCorrectWords extends Page {

		private WordList wordList;
		private AnimatedTextButton playButton;
		private boolean tutorial;

		public PageCorrectWords(boolean tutorial) {
			super("game.tutorial.page2.title", "game.tutorial.page2.message");
			this.tutorial = tutorial;
			wordList = new WordList();
			playButton = new AnimatedTextButton(L.loc("menu.button.play"), "green");
			// Built in every case but visible only in the tutorial, where it ends the welcome
			// sequence.
			playButton.setVisible(tutorial);
			playButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					DialogManager.getInstance().hideDialog(TutorialDialog.class);
				}
			});
			addActors(wordList, playButton);
			// Z-order: description above the word list, Play button above both.
			description.toFront();
			playButton.toFront();
		}

		@Override
		public void layout() {
			super.layout();
			wordList.setSizeX(-1, tutorial ? 0.42f : 0.5f);
			wordList.setPositionX(0.5f, tutorial ? 0.78f : 0.70f, Align.center);
			playButton.setSizeX(-1, 0.2f);
			playButton.setPositionX(0.5f, 0.1f, Align.center);
			// In the tutorial the description moves up to leave room for the Play button beneath
			// it.
			if (tutorial) {
				description.setPositionX(0.5f, 0.18f, Align.bottom);
			}
		}

		@Override
		public void show() {
			// Reset before each setup so returning to the page replays the word list from scratch.
			wordList.reset();
			if (gameMode == GameMode.CrossWord) {
				List<WordStatus> words = new ArrayList<>();
				words.add(new WordStatus("TY"));
				words.add(new WordStatus("ART"));
				words.add(new WordStatus("PARTY"));
				// Three CrossWord words placed by the layout string, using 5 as the last size
				// argument, while the other mode passes no layout string and 3.
				wordList.setup(words, "12h10v00h", 5);
			} else {
				List<WordStatus> words = new ArrayList<>();
				words.add(new WordStatus("DA"));
				words.add(new WordStatus("DAS"));
				wordList.setup(words, null, 3);
			}
			// Starts fully transparent so each visit fades the button in over 0.3 s.
			playButton.setAlpha(0);
			playButton.clearActions();
			playButton.addAction(Actions.fadeIn(0.3f));
		}

		@Override
		public void hide() {
			// Clearing actions first stops a running fade-in from ending after the fade-out.
			playButton.clearActions();
			playButton.addAction(Actions.fadeOut(0.3f));
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			playButton.setText(L.loc("menu.button.play"));
		}
	}

	/**
	 * Non-static because gameMode picks both the description text and whether a shuffle button is
	 * shown.
	 */
	private class PageHints extends Page {

		private GameButton hintButton;
		private ShuffleButton shuffleButton;

		public PageHints() {
			super("game.tutorial.page3.title", gameMode == GameMode.CrossWord ? "game.tutorial.page3.message_c" : "game.tutorial.page3.message_b");
			hintButton = new GameButton(GameButton.ButtonType.HINT);
			addActor(hintButton);
			hintButton.setTouchable(Touchable.disabled);
			// The shuffle button exists only in CrossWord mode; layout tests it for null to pick
			// the two-button or one-button arrangement.
			if (gameMode == GameMode.CrossWord) {
				shuffleButton = new ShuffleButton();
				addActor(shuffleButton);
				shuffleButton.setTouchable(Touchable.disabled);
			}
		}

		@Override
		public void layout() {
			super.layout();
			// Two buttons sit side by side on either side of the centre (0.47 and 0.53); one
			// button alone is centred.
			if (shuffleButton != null) {
				hintButton.setSizeX(-1, 0.36f);
				hintButton.setPositionX(0.47f, 0.65f, Align.right);
				shuffleButton.setSizeX(-1, 0.3f);
				shuffleButton.setPositionX(0.53f, 0.67f, Align.left);
			} else {
				hintButton.setSizeX(-1, 0.42f);
				hintButton.setPositionX(0.5f, 0.65f, Align.center);
			}
		}

		@Override
		public void show() {

		}

		@Override
		public void hide() {

		}
	}

	/**
	 * Shows the extra-words basket; the tutorial variant uses its own texts and a Continue button
	 * that closes the dialog.
	 */
	private static class PageExtraWords extends Page {

		private Image basket;
		private AnimatedTextButton playButton;
		private boolean tutorial;

		public PageExtraWords(boolean tutorial) {
			super(tutorial ? "game.tutorial.extra_words.title" : "game.tutorial.page4.title",
					tutorial ? "game.tutorial.extra_words.message" : "game.tutorial.page4.message");
			this.tutorial = tutorial;
			basket = new Image("extra-words-basket");
			addActor(basket);
			playButton = new AnimatedTextButton(L.loc("dialog.continue"), "green");
			addActor(playButton);
			playButton.setVisible(tutorial);
			playButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					DialogManager.getInstance().hideDialog(TutorialDialog.class);
				}
			});
		}

		@Override
		public void layout() {
			super.layout();
			// The tutorial variant uses a smaller basket placed higher, to make room for the
			// Continue button and the raised description.
			basket.setSizeX(-1, tutorial ? 0.5f : 0.6f);
			basket.setPositionX(0.5f, tutorial ? 0.72f : 0.68f, Align.center);
			playButton.setSizeX(-1, 0.2f);
			playButton.setPositionX(0.5f, 0.1f, Align.center);
			if (tutorial) {
				description.setPositionX(0.5f, 0.21f, Align.bottom);
			}
		}

		@Override
		public void show() {
			// Same fade pattern as the other pages: alpha 0, then a 0.3 s fade-in on each visit.
			playButton.setAlpha(0);
			playButton.clearActions();
			playButton.addAction(Actions.fadeIn(0.3f));
		}

		@Override
		public void hide() {
			playButton.clearActions();
			playButton.addAction(Actions.fadeOut(0.3f));
		}
	}

	/**
	 * Shows the ask-friends button as an image; the tutorial variant adds a Continue button that
	 * closes the dialog.
	 */
	private static class PageAskFriends extends Page {

		private GameButton askFriendsButton;
		private AnimatedTextButton continueButton;
		private boolean tutorial;

		public PageAskFriends(boolean tutorial) {
			super("game.tutorial.page5.title", "game.tutorial.page5.message");
			this.tutorial = tutorial;
			askFriendsButton = new GameButton(GameButton.ButtonType.ASK_FRIENDS);
			addActor(askFriendsButton);
			// Display only, so a tap does not ask friends from inside the tutorial.
			askFriendsButton.setTouchable(Touchable.disabled);
			continueButton = new AnimatedTextButton(L.loc("dialog.continue"), "green");
			addActor(continueButton);
			continueButton.setVisible(tutorial);
			continueButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					DialogManager.getInstance().hideDialog(TutorialDialog.class);
				}
			});
		}

		@Override
		public void layout() {
			super.layout();
			// In the tutorial the button sits higher (0.78) than in the guide (0.65) so the raised
			// description does not cover it.
			askFriendsButton.setSizeX(-1, tutorial ? 0.4f : 0.42f);
			askFriendsButton.setPositionX(0.5f, tutorial ? 0.78f : 0.65f, Align.center);
			continueButton.setSizeX(-1, 0.2f);
			continueButton.setPositionX(0.5f, 0.1f, Align.center);
			if (tutorial) {
				description.setPositionX(0.5f, 0.2f, Align.bottom);
			}
		}

		@Override
		public void show() {
			continueButton.setAlpha(0);
			continueButton.clearActions();
			continueButton.addAction(Actions.fadeIn(0.3f));
		}

		@Override
		public void hide() {
			continueButton.clearActions();
			continueButton.addAction(Actions.fadeOut(0.3f));
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			// The button text is loaded once in the constructor, so it is set again here when the
			// language changes.
			continueButton.setText(L.loc("dialog.continue"));
		}
	}

	/**
	 * Last guide page: a button that opens an email draft to support, using AppUtils' default
	 * subject.
	 */
	private static class PageContact extends Page {

		private AnimatedTextButton contactButton;

		public PageContact() {
			super("game.tutorial.page6.title", "game.tutorial.page6.message");
			// Unlike the other buttons, this label does not change when the language changes
			// later.
			contactButton = new AnimatedTextButton(L.loc("dialog.settings.contact"), "red");
			addActor(contactButton);
			contactButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					AppUtils.writeEmail("support@mail.example", AppUtils.getDefaultEmailSubject(),
							"Please write in English.");
				}
			});
		}

		@Override
		public void layout() {
			super.layout();
			contactButton.setSizeX(-1, 0.3f);
			contactButton.setPositionX(0.5f, 0.65f, Align.center);
		}

		@Override
		public void show() {

		}

		@Override
		public void hide() {

		}
	}

	/**
	 * The three TUTORIAL_* values hold one or two pages with no navigation; HOW_TO_PLAY holds
	 * every page and shows the dots.
	 */
	public enum Content {
		TUTORIAL_WELCOME, TUTORIAL_HINTS, TUTORIAL_EXTRA_WORDS, HOW_TO_PLAY
	}
}
