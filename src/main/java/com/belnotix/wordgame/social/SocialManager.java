/*
 * Routes text and screenshot shares to social networks, runs Facebook invites, and decides when to
 * prompt the player with invite or share dialogs. The public share methods first check the
 * incentive cooldown, then log in to Facebook if needed, then hand a ShareItem to the ItemSharer
 * or to the ScreenshotSharer that wraps it. Result handlers record incentivized shares, grant
 * credits, send analytics and then invoke the caller's completion. A single lazily created
 * instance owns the sharer and gives it a callback that sends other-Facebook shares back through
 * this class.
 */
package com.belnotix.wordgame.social;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.facebook.FacebookLoginListener;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.facebook.FacebookUserProfile;
import com.belnotix.commons.facebook.invite.FacebookInviteListener;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ScreenshotSharer;
import com.belnotix.commons.util.ThreadUtils;
import com.belnotix.commons.util.TimeFormatUtils;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.InvitePromptDialog;
import com.belnotix.wordgame.scene.dialogs.ShareDialog;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.util.AppUtils;

import java.util.Set;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public final class SocialManager {
	
	private static final String TAG = SocialManager.class.getSimpleName();
	/**
	 * Milliseconds in one day: 24*60*60*1000 = 86,400,000, well inside int range;
	 * shouldAskInviteAfterShop compares the time since the last invite ask against it.
	 */
	private static final int INVITE_ASK_DELAY = 1 * 24 * 60 * 60 * 1000; // 1 day
	
	private static SocialManager instance;
	
	/**
	 * The constructor installs the other-Facebook callback on this sharer before wrapping it in
	 * the ScreenshotSharer, so text and screenshot shares both go through the same sharer.
	 */
	private ItemSharer sharer = new ItemSharer();
	private ScreenshotSharer screenshotSharer;
	
	private SocialManager() {
		setupOtherFacebookCallback(sharer);
		screenshotSharer = new ScreenshotSharer(sharer);
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SocialManager getInstance() {
		if (instance == null)
			instance = new SocialManager();
		return instance;
	}
	
	/**
	 * Shares the message with the app name as subject and the app URL attached. An incentivized
	 * share still on cooldown gets Cancelled at once, after a notification. Facebook requires a
	 * login first: a login cancel maps to Cancelled, a login error to Failed, and success
	 * continues the share.
	 */
	public void share(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
		if (incentivized && !canShareIncentivized(network)) {
			completion.invoke(ShareResult.Cancelled);
		} else if (network == SocialNetwork.Facebook && !FacebookManager.getInstance().isLoggedIn()) {
			FacebookManager.getInstance().login(new FacebookLoginListener() {
				@Override
				public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
					doShare(network, message, incentivized, completion);
				}
				@Override
				public void onCancel() {
					completion.invoke(ShareResult.Cancelled);
				}
				@Override
				public void onError() {
					completion.invoke(ShareResult.Failed);
				}
			});
		} else {
			doShare(network, message, incentivized, completion);
		}
	}
	
	/**
	 * Same gating as share, but a successful path captures and shares a screenshot instead of
	 * plain text.
	 */
	public void shareScreenshot(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
		if (incentivized && !canShareIncentivized(network)) {
			completion.invoke(ShareResult.Cancelled);
		} else if (network == SocialNetwork.Facebook && !FacebookManager.getInstance().isLoggedIn()) {
			FacebookManager.getInstance().login(new FacebookLoginListener() {
				@Override
				public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
					doShareScreenshot(network, message, incentivized, completion);
				}
				@Override
				public void onCancel() {
					completion.invoke(ShareResult.Cancelled);
				}
				@Override
				public void onError() {
					completion.invoke(ShareResult.Failed);
				}
			});
		} else {
			doShareScreenshot(network, message, incentivized, completion);
		}
	}
	
	/**
	 * Asks the player's share-time record whether this network is off cooldown; if not, it shows
	 * an info notification with the remaining wait formatted by TimeFormatUtils with argument 3,
	 * and returns false.
	 */
	private boolean canShareIncentivized(SocialNetwork network) {
		boolean canShare = PlayerStatus.getInstance().getRewardStatus().getShareTimes().canShare(network);
		if (!canShare) {
			NotificationUtils.showNotification(AppNotification.NotificationType.Info, 
					L.loc("notification.error.share",
							TimeFormatUtils.formatTime(
									PlayerStatus.getInstance().getRewardStatus().getShareTimes().getRemainingWaitTime(network),
									3)));
		}
		return canShare;
	}
	
	private void doShare(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
		doShare(network, new ShareItem().setSubject(L.loc("app.name")).setMessage(message).setUrl(AppUtils.getAppUrl()), incentivized, completion);
	}
	
	private void doShare(final SocialNetwork network, final ShareItem item, final boolean incentivized, final Callback1<ShareResult> completion) {
		sharer.share(item, network, result -> {
			// Result handling is queued through ThreadUtils.postRunnable rather than run inside
			// the sharer callback; the screenshot path handles its result directly.
			ThreadUtils.postRunnable(() -> { // Queue the result handling
				// Only Done records the share time and grants the Share reward for incentivized
				// shares, and logs analytics; Failed shows a warning; any other result, such as
				// Cancelled, only reaches the completion.
				if (result == ShareResult.Done) {
					if (incentivized) {
						// Register share
						PlayerStatus.getInstance().getRewardStatus().getShareTimes().share(network);
						// Notify
						int credits = Earnable.Share.earn();
						NotificationUtils.showCreditsNotification(credits);
					}
					// Analytics
					Events.shared(network);
				} else if (result == ShareResult.Failed) {
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
				}
				Debug.log(TAG, "Did share with result: " + result);
				// Completion may be null, as it is when the other-Facebook callback starts a
				// share.
				if (completion != null)
					completion.invoke(result);
			});
		});
	}
	
	private void doShareScreenshot(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
		doShareScreenshot(network, new ShareItem().setSubject(L.loc("app.name")).setMessage(message).setUrl(AppUtils.getAppUrl()), incentivized, completion);
	}
	
	private void doShareScreenshot(final SocialNetwork network, final ShareItem item, final boolean incentivized, final Callback1<ShareResult> completion) {
		// Screens 1500 pixels tall or more are captured at half scale: a 2048-pixel height gives
		// 0.5, while 1334 keeps 1.0.
		float scale = Gdx.graphics.getHeight() < 1500 ? 1.0f : 0.5f;
		screenshotSharer.share(network, item, scale, result -> {
			if (result == ShareResult.Done) {
				if (incentivized) {
					// Register share
					PlayerStatus.getInstance().getRewardStatus().getShareTimes().share(network);
					// Notify
					int credits = Earnable.Share.earn();
					NotificationUtils.showCreditsNotification(credits);
				}
				// Analytics
				Events.shared(network);
			} else if (result == ShareResult.Failed) {
				NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
			}
			Debug.log(TAG, "Did share screenshot with result: " + result);
			if (completion != null)
				completion.invoke(result);
		});
	}
	
	/**
	 * Opens the Facebook invite flow with a localized title and message; success, error and cancel
	 * each run the completion if one is given, and only success with reward set grants credits.
	 */
	public void invite(final boolean reward, final Runnable completion) {
		FacebookManager.getInstance().getInviteManager().invite(L.loc("invite.title"), L.loc("invite.message"), true, new FacebookInviteListener() {
			@Override
			public void onSuccess(int sent, int invited) {
				// Analytics
				Events.invite(SocialNetwork.Facebook, sent, invited);
				// Grant reward
				if (reward) {
					// Credits scale with the number of friends invited: if getReward returned 10,
					// three invited friends give 30; zero invited gives no credits but still shows
					// the notification.
					int credits = Earnable.Invite.getReward() * invited;
					PlayerStatus.getInstance().addCredits(credits);
					// Notify
					NotificationUtils.showNotification(AppNotification.NotificationType.Credits, L.loc("notification.invite.success", invited, credits));
				}
				if (completion != null)
					completion.run();
			}
			@Override
			public void onError() {
				if (completion != null)
					completion.run();
			}
			@Override
			public void onCancel() {
				if (completion != null)
					completion.run();
			}
		});
	}
	
	/**
	 * The invite prompt takes priority; the share dialog is considered only when the invite check
	 * fails.
	 */
	public void askForSocial() {
		if (shouldAskInvite()) {
			DialogManager.getInstance().showDialog(InvitePromptDialog.class);
		} else if (shouldAskShare()) {
			DialogManager.getInstance().showDialog(ShareDialog.class);
		}
	}
	
	/**
	 * Requires the remote share flag, Facebook off cooldown, no purchases, fewer than 500 credits,
	 * and a level on the phase schedule up to 200.
	 */
	private boolean shouldAskShare() {
		if (!AppConfig.getInstance().shouldShowShareDialog())
			return false;
		if (!PlayerStatus.getInstance().getRewardStatus().getShareTimes().canShare(SocialNetwork.Facebook))
			return false;
		if (AccountData.getInstance().getPurchases() > 0)
			return false;
		
		// An interval of 20 and a phase of 17 shows the dialog at levels 17, 37, 57, etc.
		final int phase = 17;
		final int interval = 20;
		
		// Don't show if the player already has plenty of credits
		if (PlayerStatus.getInstance().getAvailableCredits() >= 500)
			return false;
		
		// Level 217 gives 217 % 20 = 17 but is past the 200 cap, so the last share prompt is at
		// level 197.
		int level = PlayerStatus.getInstance().getLevelProgress().level();
		
		// Don't show in the early levels
		if (level < phase)
			return false;
		// Don't show after a certain level
		if (level > 200)
			return false;
		// Show only every N levels
		if ((level % interval) != phase)
			return false;
		
		return true;
	}
	
	/**
	 * Needs a Facebook login and no purchases; outside max-invite mode it also stops once any
	 * friend has been invited or after three asks.
	 */
	private boolean shouldAskInvite() {
		if (!FacebookManager.getInstance().isLoggedIn())
			return false;
		if (AccountData.getInstance().getPurchases() > 0)
			return false;
		if (!AppConfig.getInstance().isMaxInviteMode()) {
			if (FacebookSettings.getInstance().getInvitedFriends().size() > 0)
				return false;
			if (Settings.getInstance().getInviteAsks() >= 3)
				return false;
		}
		
		// An interval of 20 and a phase of 12 shows the dialog at levels 12, 32, 52, etc.
		final int phase = 12;
		final int interval = 20;
		
		// Don't show if the player already has plenty of credits
		if (PlayerStatus.getInstance().getAvailableCredits() >= 500)
			return false;
		
		// Same schedule as the share prompt with phase 12: levels 12, 32, …, 192; level 212 is
		// past the 200 cap.
		int level = PlayerStatus.getInstance().getLevelProgress().level();
		
		// Don't show in the early levels
		if (level < phase)
			return false;
		// Don't show after a certain level
		if (level > 200)
			return false;
		// Show only every N levels
		if ((level % interval) != phase)
			return false;
			
		return true;
	}
	
	public void askInviteAfterShop() {
		if (shouldAskInviteAfterShop())
			DialogManager.getInstance().showDialog(InvitePromptDialog.class);
	}
	
	/**
	 * Post-shop prompt conditions: logged in, at least two friends, at most three already invited,
	 * credits below one hint's cost, fewer than three asks, and at least a day since the last ask.
	 */
	private boolean shouldAskInviteAfterShop() {
		if (!FacebookManager.getInstance().isLoggedIn())
			return false;
		if (FacebookSettings.getInstance().getTotalFriends() < 2)
			return false;
		if (FacebookSettings.getInstance().getInvitedFriends().size() > 3)
			return false;
		if (PlayerStatus.getInstance().getAvailableCredits() >= AppConfig.getInstance().getHintCost())
			return false;
		if (Settings.getInstance().getInviteAsks() >= 3)
			return false;
		// A last ask 20 hours ago gives 72,000,000 ms, under 86,400,000, so there is no prompt
		// yet. This method only reads the ask count and time and does not update them.
		if (System.currentTimeMillis() - Settings.getInstance().getLastInviteAsk() < INVITE_ASK_DELAY)
			return false;
		return true;
	}
	
	public static String getFacebookFanpageLink() {
		return "https://www.facebook.com/examplefanpage";
	}
	
	/**
	 * Shares sent down the sharer's other-Facebook route are redirected into this class. After
	 * logging in if needed, an installed iOS Facebook app gets the screenshot path with the item
	 * unchanged; otherwise only the item's message is shared as text. Both use no incentive and no
	 * completion, and a cancelled or failed login drops the share.
	 */
	private void setupOtherFacebookCallback(ItemSharer sharer) {
		sharer.setOtherFacebookCallback(item -> {
			// As if the user were sharing on the Facebook social network callback...
			if (!FacebookManager.getInstance().isLoggedIn()) {
				FacebookManager.getInstance().login(new FacebookLoginListener() {
					@Override
					public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
						if (isIOSFacebookAppInstalled()) {
							// Use screenshot sharer
							doShareScreenshot(SocialNetwork.Facebook, item, false, null);
						} else {
							// Just share the text message
							share(SocialNetwork.Facebook, item.getMessage(), false, null);
						}
					}
					@Override
					public void onCancel() {}
					@Override
					public void onError() {}
				});
			} else {
				if (isIOSFacebookAppInstalled()) {
					// Use screenshot sharer
					doShareScreenshot(SocialNetwork.Facebook, item, false, null);
				} else {
					// Just share the text message
					share(SocialNetwork.Facebook, item.getMessage(), false, null);
				}
			}
		});
	}
	
	final boolean isIOSFacebookAppInstalled() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			// Look up the iOS classes by reflection
			try {
				Class<?> uiAppClass = Class.forName("org.robovm.apple.uikit.UIApplication");
				Class<?> nsUrlClass = Class.forName("org.robovm.apple.foundation.NSURL");
				
				// getSharedApplication is static, hence the null receiver.
				Object sharedApp = uiAppClass.getDeclaredMethod("getSharedApplication").invoke(null);
				Object url = nsUrlClass.getDeclaredConstructor(String.class).newInstance("fb://");
				return (Boolean) uiAppClass.getDeclaredMethod("canOpenURL", nsUrlClass).invoke(sharedApp, url);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return false;
	}
}
