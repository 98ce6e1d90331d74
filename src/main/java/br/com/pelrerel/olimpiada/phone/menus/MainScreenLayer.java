/*
 * Builds the game's home screen: a background with logo, a main-menu sublayer (play, ranking,
 * medals, about) and a settings sublayer (sound, music, terms, Facebook), plus a Facebook button
 * placed directly on this layer so it shows with either sublayer. Each menu item's button lives in
 * a field of its enum constant, so it is shared through the enum rather than owned by one layer
 * instance, and init() clears both enums before anything is built. The settings and home buttons
 * swap which sublayer is a child and flip touch between the two button groups. The Facebook
 * button's tag doubles as a small state value that onRelease sets and update() advances.
 */
package br.com.pelrerel.olimpiada.phone.menus;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.Button.ButtonListener;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.screens.AboutLayer;
import br.com.pelrerel.olimpiada.phone.screens.CopyrightLayer;
import br.com.pelrerel.olimpiada.phone.screens.MedalsLayer;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.Arrays;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MainScreenLayer extends BasicMenuLayer implements ButtonListener {

	/**
	 * Ids are stored as the Facebook button's tag, so the tag value alone records which step of
	 * the login or invite flow is pending.
	 */
	public enum FacebookButtonStatus {
		NOTHING(0), FACEBOOK_WAITING_LOGIN(1), FACEBOOK_WAITING_INVITE(2);

		/**
		 * Linear search over the constants; any id with no match falls back to NOTHING, so a tag
		 * of 7 reads as NOTHING.
		 */
		static FacebookButtonStatus getStatus(int id) {

			for (FacebookButtonStatus type : FacebookButtonStatus.values()) {
				if (type.mId == id) {
					return type;
				}
			}

			return NOTHING;
		}

		private int mId;

		FacebookButtonStatus(int id) {
			this.mId = id;
		}

		public int getId() {
			return mId;
		}
	}

	/*
	 * Main items
	 */
	public static enum MainMenu {
		Play, Ranking, Medals, About;

		public static MainMenu getMenuItemByTag(int tag) {
			// Tags outside 0 to 3 give null; inside the range the tag is the constant's position,
			// so tag 2 gives Medals.
			if (0 <= tag && tag < MainMenu.values().length) {
				return MainMenu.values()[tag];
			}
			return null;
		}

		/*
		 * Main menu button
		 */
		private Button mButton;

		/**
		 * Disables touch and drops the reference without removing the button from its layer, so
		 * the next getUpdatedButton call builds a fresh button on whatever layer it is given.
		 */
		public static void clear() {
			for (MainMenu item : MainMenu.values()) {
				if (item.mButton != null) {
					item.mButton.setIsTouchEnabled(false);
					item.mButton = null;
				}
			}
		}

		public static void setIsTouchEnabled(boolean isTouchEnabled) {
			PinutsLog.d(MainMenu.class, "setIsTouchEnabled: " + isTouchEnabled);
			for (MainMenu item : MainMenu.values()) {
				if (item.mButton != null) {
					item.mButton.setIsTouchEnabled(isTouchEnabled);
				}
			}
		}

		//@formatter:off
		public int getTag() 				{return Arrays.asList(MainMenu.values()).indexOf(this);}
		/**
		 * The previous button is cleaned up before being replaced, so one constant never holds two
		 * live buttons.
		 */
		public void setButton(Button item) 	{ if (mButton != null) {mButton.cleanup();}; mButton = item;}
		//@formatter:on

		public Button getUpdatedButton(CCLayer layer,
				final ButtonListener listener) {
			final Utils utils = Utils.getInstance();

			// The button is created and added to the layer only once. Later calls ignore both the
			// layer and the listener and only refresh the tag and text.
			if (mButton == null) {
				mButton = new Button(
						utils.getAsset("menus/home/buttons/menuButtonBg"), listener,
						true);
				layer.addChild(mButton);
			}

			// The tag is the constant's position in values(), which getMenuItemByTag uses to map a
			// released button back to its item.
			mButton.setTag(getTag());
			mButton.setText(getButtonTitle(),
					"arial-black.ttf",
					utils.getValue(30.0f),
					ccColor3B.ccc3(205, 213, 250));

			return mButton;
		}

		public String getButtonTitle() {
			String item = null;
			switch (this) {
			case Play:
				item = "Jogar";
				break;
			case Ranking:
				item = "Ranking";
				break;
			case Medals:
				item = "Medalhas";
				break;
			case About:
				item = "Sobre";
				break;
			default:
				break;
			}
			return item;
		}

		/**
		 * The returned Runnable switches on the enclosing constant, so each item opens its own
		 * scene.
		 */
		public Runnable runAction(final MainScreenLayer mainScreenLayer) {
			return new Runnable() {
				public void run() {
					PinutsLog.d(this, getButtonTitle());
					switch (MainMenu.this) {
					case Play:
						MainScreenLayer.showScene(ChooseGameLayer.scene());
						break;
					case Ranking:
						MainScreenLayer.showScene(RankingLayer.scene());
						break;
					case Medals:
						MainScreenLayer.showScene(MedalsLayer.scene());
						break;
					case About:
						MainScreenLayer.showScene(AboutLayer.scene());
						break;
					default:
						break;
					}
				}

			};
		}
	};

	/**
	 * Settings items
	 * 
	 */
	public static enum SettingsMenu {
		Sound, Music, Copyright, Facebook;

		public static SettingsMenu getMenuItemByTag(int tag) {
			// Same mapping as the main menu: tag 0 gives Sound and tag 3 gives Facebook, and
			// anything else gives null.
			if (0 <= tag && tag < SettingsMenu.values().length) {
				return SettingsMenu.values()[tag];
			}
			return null;
		}

		/*
		 * Settings menu button
		 */
		private Button mButton;

		public static void clear() {
			for (SettingsMenu item : SettingsMenu.values()) {
				if (item.mButton != null) {
					item.mButton.setIsTouchEnabled(false);
					item.mButton = null;
				}
			}
		}

		public static void setIsTouchEnabled(boolean isTouchEnabled) {
			PinutsLog.d(SettingsMenu.class, "setIsTouchEnabled: " + isTouchEnabled);
			for (SettingsMenu item : SettingsMenu.values()) {
				if (item.mButton != null) {
					item.mButton.setIsTouchEnabled(isTouchEnabled);
				}
			}
		}

		//@formatter:off
		public int getTag() {return Arrays.asList(SettingsMenu.values()).indexOf(this);}
		public void setButton(Button item) { if (mButton != null) {mButton.cleanup();}; mButton = item;}
		//@formatter:on

		public Button getUpdatedButton(final CCLayer layer,
				final ButtonListener listener) {
			final Utils utils = Utils.getInstance();

			if (mButton == null) {
				mButton = new Button(
						utils.getAsset("menus/home/buttons/menuButtonBg"), listener,
						true);
				layer.addChild(mButton);
			}

			mButton.setTag(getTag());
			mButton.setText(getButtonTitle(),
					"arial-black.ttf",
					utils.getValue(30.0f),
					ccColor3B.ccc3(205, 213, 250));

			return mButton;
		}

		/**
		 * Titles read the current preference and login state each time they are called, so calling
		 * this again after a toggle shows the new state.
		 */
		public String getButtonTitle() {
			String item = null;
			switch (this) {
			case Sound:
				if (PreferencesManager.isAudioEnabled()) {
					item = "Som: Ligado";
				} else {
					item = "Som: Desligado";
				}
				break;
			case Music:
				if (PreferencesManager.isMusicEnabled()) {
					item = "M\u00fasica: Ligada";
				} else {
					item = "M\u00fasica: Desligada";
				}
				break;
			case Copyright:
				item = "Termos de Uso";
				break;
			case Facebook:
				if (FacebookManager.isLogged()) {
					item = "Sair do Facebook";
				} else {
					item = "Entrar no Facebook";
				}
				break;
			default:
				break;
			}
			return item;
		}

		public Runnable runAction(final MainScreenLayer mainScreenLayer) {
			return new Runnable() {
				public void run() {

					PinutsLog.d(this, getButtonTitle());

					switch (SettingsMenu.this) {
					case Sound:
						// Flips the stored audio flag to the opposite of its current value.
						PreferencesManager.setIsAudioOn(!PreferencesManager
								.isAudioEnabled());
						break;
					case Music:
						PreferencesManager.setIsMusicOn(!PreferencesManager
								.isMusicEnabled());
						// Reads the flag back after flipping it to decide whether to start or stop
						// the background music.
						if (PreferencesManager.isMusicEnabled()) {
							mainScreenLayer.startBgMusic();
						} else {
							mainScreenLayer.stopBgMusic();
						}
						break;
					case Copyright:
						MainScreenLayer.showScene(CopyrightLayer.scene());
						break;
					case Facebook:
						// One item handles both directions: it logs out when a session exists and
						// starts a login otherwise.
						if (FacebookManager.isLogged()) {
							MainScreenLayer.doFacebookLogout();
						} else {
							MainScreenLayer.doFacebookLogin();
						}
						break;
					default:
						break;
					}
				};
			};
		}
	};

	/**
	 * mHomeButton and mSettingsButton sit at the same spot on different sublayers, so only the one
	 * on the attached sublayer is visible.
	 */
	protected Button mHomeButton;

	protected Button mSettingsButton;

	protected Button mFacebookButton;

	protected CCLayer mLayerMain;

	protected CCLayer mLayerSettings;

	/**
	 * Instances are meant to be built through scene().
	 */
	protected MainScreenLayer() {
	}

	@Override
	public void update() {

		super.update();

		// Refreshes titles and positions of both menus. The new listeners matter only if a button
		// has to be created again.
		updateSettingsMenu(new SettingsMenuButtonListener());
		updateMainMenu(new MainMenuButtonListener());

		// Advances the Facebook state. A pending login moves to pending invite and opens the
		// invite, and a pending invite returns to NOTHING.
		switch (FacebookButtonStatus.getStatus(mFacebookButton.getTag())) {
		case FACEBOOK_WAITING_LOGIN:
			mFacebookButton.setTag(FacebookButtonStatus.FACEBOOK_WAITING_INVITE
					.getId());
			inviteFacebookFriends();
			break;
		case FACEBOOK_WAITING_INVITE:
			mFacebookButton.setTag(FacebookButtonStatus.NOTHING.getId());
			break;
		default:
			break;
		}

	}

	@Override
	public void init() {

		/*
		 * Create two different menu groups
		 */
		MainMenu.clear();
		SettingsMenu.clear();

		// The background is added first so later children draw above it. The Facebook button is
		// added last, directly on this layer.
		initBg();
		initSettingsLayer();
		initMainLayer();

		initFacebookButton();

	}

	@Override
	public void initBg() {
		CCSprite bg = CCSprite.sprite(mUtils
				.getAsset("menus/home/menuBg"));
		bg.setAnchorPoint(CGPoint.zero());
		addChild(bg);

		CCSprite logo = CCSprite.sprite(mUtils
				.getAsset("menus/home/logoOlimpiadas"));
		CGSize size = CCDirector.sharedDirector().winSize();
		logo.setAnchorPoint(CGPoint.make(0.5f, 1f));
		// Anchored at top centre, the logo hangs 10 points below the top edge.
		logo.setPosition(CGPoint.make(size.width / 2, size.height - 10));
		addChild(logo);
	}

	public void updateSettingsMenu(final ButtonListener listener) {
		PinutsLog.d(this, "updateSettingsMenu");
		final CGSize size = CCDirector.sharedDirector().winSize();
		// The first item is placed at 55% of the screen height, and each next item goes 1.1 button
		// heights lower. With height 800 and buttons 80 high, they sit at 440, 352, 264 and 176.
		float posY = size.height * 11f / 20;

		for (SettingsMenu item : SettingsMenu.values()) {

			final Button itemButton = item.getUpdatedButton(mLayerSettings,
					listener);
			itemButton.setPosition(CGPoint.make(size.width / 2, posY));
			posY -= itemButton.getBoundingBox().size.height * 11f / 10;

		}
	}

	public void initSettingsLayer() {
		// Cleans up any earlier settings layer before a new one replaces it.
		if (mLayerSettings != null) {
			mLayerSettings.cleanup();
		}

		// The settings layer is not attached here; it is added only when the settings button is
		// released.
		mLayerSettings = CCLayer.node();

		initSettingsMenu();
		initHomeButton();
	}

	public void initSettingsMenu() {

		updateSettingsMenu(new SettingsMenuButtonListener());

		SettingsMenu.setIsTouchEnabled(true);
	}

	public void closeSettingsMenu() {
		SettingsMenu.setIsTouchEnabled(false);
	}

	@Override
	public void initHomeButton() {
		mHomeButton = new Button(mUtils.getAsset("menus/home/buttons/buttonHome"),
				this, true);
		final CGSize size = CCDirector.sharedDirector().winSize();
		// The margin is a tenth of the width, so on a 480-wide screen the button sits at (48, 48).
		final float margin = size.width / 10;
		mHomeButton.setPosition(CGPoint.make(margin, margin));
		mLayerSettings.addChild(mHomeButton);
	}

	public void initMainLayer() {
		if (mLayerMain != null) {
			// Cleans up any earlier main layer before a new one replaces it.
			mLayerMain.cleanup();
		}

		mLayerMain = CCLayer.node();

		initSettingsButton();
		initMainMenu();
	}

	public void initSettingsButton() {
		mSettingsButton = new Button(
				mUtils.getAsset("menus/home/buttons/buttonSettings"), this, true);
		final CGSize size = CCDirector.sharedDirector().winSize();
		final float margin = size.width / 10;
		mSettingsButton.setPosition(CGPoint.make(margin, margin));
		mLayerMain.addChild(mSettingsButton);
	}

	public void initMainMenu() {

		updateMainMenu(new MainMenuButtonListener());

		MainMenu.setIsTouchEnabled(true);
	}

	public void initFacebookButton() {
		mFacebookButton = new Button(
				mUtils.getAsset("menus/home/buttons/buttonFacebook"), this, true);
		mFacebookButton.setTag(FacebookButtonStatus.NOTHING.getId());

		final CGSize size = CCDirector.sharedDirector().winSize();
		// The button's own width is the margin, which places it one width in from the right edge
		// and one width up from the bottom.
		final float margin = mFacebookButton.getBoundingBox().size.width;
		mFacebookButton.setPosition(CGPoint.make(size.width - margin, margin));

		addChild(mFacebookButton);
	}

	public void closeMainMenu() {
		MainMenu.setIsTouchEnabled(false);
	}

	public void updateMainMenu(final ButtonListener listener) {
		PinutsLog.d(this, "updateMainMenu");

		final CGSize size = CCDirector.sharedDirector().winSize();
		// Uses the same spacing as the settings menu, so both lists line up when the sublayers are
		// swapped.
		float posY = size.height * 11f / 20;

		for (MainMenu item : MainMenu.values()) {

			final Button itemButton = item.getUpdatedButton(mLayerMain,
					listener);
			itemButton.setPosition(CGPoint.make(size.width / 2, posY));
			posY -= itemButton.getBoundingBox().size.height * 11f / 10;

		}
	}

	@Override
	public void onPressed(Button button) {
		// Every button this layer listens to directly plays the choice sound on press. Menu items
		// use their own listeners with a different sound.
		playSoundEffect(R.raw.choice_menu);
	}

	@Override
	public void onRelease(Button button) {
		if (button == mFacebookButton) {
			// A pending login or invite is reset to NOTHING and then falls through to the shared
			// break, so a new press always starts the flow again.
			switch (FacebookButtonStatus.getStatus(mFacebookButton.getTag())) {
			case FACEBOOK_WAITING_LOGIN:
			case FACEBOOK_WAITING_INVITE:
				mFacebookButton.setTag(FacebookButtonStatus.NOTHING.getId());
			case NOTHING:
				break;
			default:
				return;
			}

			// A logged-in user goes straight to the invite step. Otherwise the tag is set so that
			// update() can continue to the invite after login.
			if (FacebookManager.isLogged()) {
				mFacebookButton
						.setTag(FacebookButtonStatus.FACEBOOK_WAITING_INVITE
								.getId());
				inviteFacebookFriends();
			} else {
				mFacebookButton
						.setTag(FacebookButtonStatus.FACEBOOK_WAITING_LOGIN
								.getId());
				doFacebookLogin();
			}
		} else {

			// Both sublayers are detached first, so exactly one is reattached below depending on
			// which button was released.
			removeChild(mLayerSettings, true);
			removeChild(mLayerMain, true);

			if (button == mHomeButton) {
				PinutsLog.d(this, "Button: HOME");
				closeSettingsMenu();
				addChild(mLayerMain);
				mHomeButton.setIsTouchEnabled(false);
				mSettingsButton.setIsTouchEnabled(true);
				// Turns the main items' touch back on after closeSettingsMenu or showScene
				// disabled it.
				initMainMenu();
			}

			if (button == mSettingsButton) {
				PinutsLog.d(this, "Button: SETTINGS");
				closeMainMenu();
				addChild(mLayerSettings);
				mSettingsButton.setIsTouchEnabled(false);
				mHomeButton.setIsTouchEnabled(true);
				// Turns the settings items' touch back on, and updates their titles and positions,
				// as the settings sublayer is shown.
				initSettingsMenu();
			}
		}
	}

	/**
	 * Because the item buttons live in the enums, their touch is switched off before the scene
	 * changes so they stop taking input.
	 */
	public static void showScene(CCScene scene) {

		MainMenu.setIsTouchEnabled(false);
		SettingsMenu.setIsTouchEnabled(false);

		CCDirector.sharedDirector().replaceScene(scene);
	}

	public class MainMenuButtonListener implements ButtonListener {
		@Override
		public void onPressed(Button button) {
			MainScreenLayer.this.playSoundEffect(R.raw.click_menu);
		}

		@Override
		public void onRelease(Button button) {
			// The tag gives back the menu item, its action runs at once, and then the titles are
			// refreshed.
			MainMenu.getMenuItemByTag(button.getTag()).runAction(
					MainScreenLayer.this).run();
			updateMainMenu(this);
		}
	}

	public class SettingsMenuButtonListener implements ButtonListener {
		@Override
		public void onPressed(Button button) {
			MainScreenLayer.this.playSoundEffect(R.raw.click_menu);
		}

		@Override
		public void onRelease(Button button) {
			// After a toggle, updateSettingsMenu rewrites the titles, for example changing the
			// sound item from on to off.
			SettingsMenu.getMenuItemByTag(button.getTag()).runAction(
					MainScreenLayer.this).run();
			updateSettingsMenu(this);
		}
	}

	/**
	 * Returns an actionable scene with background image and menu layer enabled
	 * 
	 * @return an actionable scene with background image and menu layer enabled
	 */
	public static CCScene scene() {
		// The new scene is stored in the shared scene field before the layer is attached to it.
		sCurrentScene = UpgradeableScene.createUpgradeableScene();
		final MainScreenLayer screenLayer = new MainScreenLayer();
		sCurrentScene.setLayer(screenLayer);

		// Only initMainLayer assigns mLayerMain, so it must have run before this line. Only the
		// main sublayer starts attached.
		screenLayer.addChild(screenLayer.mLayerMain);

		return sCurrentScene;
	}

}
