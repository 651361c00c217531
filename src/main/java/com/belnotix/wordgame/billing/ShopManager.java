/*
 * Loads the shop catalog from shop.xml and builds a billing store that finishes transactions
 * automatically and checks each one through PurchaseVerificator. A single observer receives every
 * store callback; it grants credits, removes ads, shows notifications and runs the caller's
 * completion callback. The instance comes from getInstance, and setupStore must run before
 * purchase, restore, product-data or getProduct calls, since they use the store field. Purchases
 * and restores reach the store only after setup has succeeded; before that, their completion runs
 * at once. One pending purchase callback and one pending restore callback are kept, and each is
 * cleared after it runs.
 */
package com.belnotix.wordgame.billing;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.belnotix.commons.Manager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ThreadUtils;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.util.AppUtils;

import java.io.IOException;
import java.util.List;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.BillingObserver;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.ProductCatalog;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Store;
import org.robovm.pods.billing.StoreSetupListener;
import org.robovm.pods.billing.Transaction;

public class ShopManager extends Manager {
	
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static ShopManager instance;
	static final String TAG = ShopManager.class.getSimpleName();
	/**
	 * Null until setupStore runs; it is assigned before the setup result arrives, so it is set
	 * even if setup later fails.
	 */
	Store store;
	/**
	 * Set only in the setup success listener; purchaseProduct and restoreTransactions check it
	 * before using the store.
	 */
	private boolean isSetup;
	
	private ShopManager() { }
	
	//==========================================================
	//					Setup
	//==========================================================
	
	public static ShopManager getInstance()
	{
		if (instance == null)
			instance = new ShopManager();
		return instance;
	}
	
	public void setupStore()
	{
		// Only the first call builds a store, because later calls see a non-null store and do
		// nothing, even when the first setup failed.
		if (store == null)
			setupStore(Gdx.files.internal("shop.xml"));
	}
	
	private void setupStore(FileHandle file)
	{
		final XmlReader xmlReader = new XmlReader();
		final XmlReader.Element root;
		// The parsed root must contain a "products" element, which readProductCatalog walks.
		root = xmlReader.parse(file);
		final ProductCatalog catalog = readProductCatalog(root.getChildByName("products"));
		// The observer registered here is the only listener, so every purchase, restore and
		// product-request outcome goes through it.
		store = new Store.Builder().setAutoFinishTransactions(true).setProductCatalog(catalog).setTransactionVerificator((transaction, callback) -> {
			PurchaseVerificator.verifyTransaction(transaction, callback);
		}, true).addBillingObserver(observer).build();
		
		store.setup(new StoreSetupListener() {
			@Override
			public void onSuccess() {
				isSetup = true;
				Debug.log(TAG, "Store correctly setup!");
				// After setup, product data is requested, Android also restores transactions with
				// no completion, and TransactionList is started.
				requestProductData();
				if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
					restoreTransactions(null);
				TransactionList.start();
			}
			
			@Override
			public void onError(BillingError e) {
				Debug.err(TAG, "Store setup failed: " + e);
				e.printStackTrace();
			}
		});
	}
	
	private ProductCatalog readProductCatalog(XmlReader.Element productsNode)
	{
		final ProductCatalog.Builder builder = new ProductCatalog.Builder();
		// Each product node gives its id, name and price; "consumable" defaults to true and
		// "reward" defaults to 0. For example, a node with reward="5" and no consumable attribute
		// becomes a CONSUMABLE product worth 5 credits.
		for (final XmlReader.Element productNode: productsNode.getChildrenByName("product")) {
			String productId = productNode.get("id");
			builder.newProduct(productId);
			builder.setTitle(productNode.get("name"));
			builder.setPrice(productNode.getFloat("price"), "EUR");
			builder.setType(productNode.getBoolean("consumable", true) == true ? ProductType.CONSUMABLE :
			 ProductType.NON_CONSUMABLE);
			// The id must be the full identifier including the package name, because fromId
			// compares against getIdentifier; ids that match no constant still enter the catalog
			// but carry no credits.
			ShopProduct product = ShopProduct.fromId(productId);
			if (product != null)
				product.setCredits(productNode.getInt("reward", 0));
		}
		return builder.build();
	}
	
	//==========================================================
	//					Product Purchasing
	//==========================================================
	
	public void requestProductData()
	{
		// Skips the call while a request is already running, so retries from the observer do not
		// stack up.
		if (!store.isRequestingProductData())
			store.requestProductData();
	}
	
	public void purchaseProduct(ShopProduct product, Runnable purchaseCompletion)
	{
		purchaseProduct(getProduct(product), purchaseCompletion);
	}
	
	public void purchaseProduct(Product product, Runnable purchaseCompletion)
	{
		// When the product is missing or the store is not ready, the completion runs immediately
		// so the caller is not left waiting.
		if (product != null && isSetup) {
			// Replaces any completion still pending from an earlier purchase.
			this.purchaseCompletion = purchaseCompletion;
			store.purchaseProduct(product);
		} else {
			purchaseCompletion.run();
		}
	}
	
	public void restoreTransactions(Runnable restoreCompletion)
	{
		if (isSetup) {
			this.restoreCompletion = restoreCompletion;
			store.restoreTransactions();
		} else if (restoreCompletion != null) {
			restoreCompletion.run();
		}
	}
	
	//==========================================================
	//					Events
	//==========================================================
	
	private int productRequestRetries;
	private final BillingObserver observer = new BillingObserver() {
		@Override
		public void onPurchaseSuccess(Transaction transaction) {
			Debug.log(TAG, "Purchase success!");
			rewardPurchase(transaction);
		}
		
		@Override
		public void onPurchaseCancel() {
			Debug.log(TAG, "Purchase cancelled!");
			ThreadUtils.postRunnable(() -> {
				purchaseCompleted();
			});
		}
		
		@Override
		public void onPurchaseError(Transaction transaction, BillingError e) {
			Debug.err(TAG, "Purchase failed: " + e);
			e.printStackTrace();
			ThreadUtils.postRunnable(() -> {
				// A purchase attempted before products were loaded triggers a fresh product
				// request.
				if (e.getErrorType() == BillingError.ErrorType.PRODUCTS_NOT_REQUESTED)
					requestProductData();
				
				// Network failures queue the transaction in TransactionList for later
				// verification.
				if (e.getErrorType() == BillingError.ErrorType.NETWORK && transaction != null)
					TransactionList.getInstance().addUnverifiedTransaction(transaction);
				
				// Notifications are shown only once the skin is ready, but purchaseCompleted runs
				// either way.
				if (AppSkin.getInstance().isSetup()) {
					if (transaction != null && transaction.getProduct() != null) {
						ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
						// An already-owned NoAds product with ads still on is treated as a
						// restore: ads are removed, a success notice is shown, and the method
						// returns before the warning. Other already-owned products trigger a
						// restore, and the warning still follows.
						if (e.getErrorType() == BillingError.ErrorType.PRODUCT_ALREADY_OWNED) {
							if (product == ShopProduct.NoAds && AdManager.getInstance().areAdsOn()) {
								//Restore No Ads
								AdManager.getInstance().removeAds();
								NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.restore.success"));
								purchaseCompleted();
								return;
							} else {
								restoreTransactions(null);
							}
						}
					}
					// Tapping the warning opens a support mail prefilled with the transaction and
					// error details.
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.shop.purchase.error"), () -> writePurchaseFailedMail(transaction, e), 7f);
				}
				purchaseCompleted();
			});
		}
		
		@Override
		public void onProductsRequestSuccess(List<Product> products) {
			Debug.log(TAG, "Products requested: " + products);
			// A successful request resets the retry counter used by the cancel and error handlers.
			productRequestRetries = 0;
			ThreadUtils.postRunnable(() -> {
				// Refreshes the shop dialog only if it is currently shown, so it picks up the new
				// product data.
				ShopDialog dialog = DialogManager.getInstance().getDialog(ShopDialog.class);
				if (dialog != null && dialog.isShown()) {
					dialog.update();
				}
			});
		}
		
		@Override
		public void onProductsRequestCancel() {
			Debug.log(TAG, "Products request cancelled!");
			// The counter rises by one for each failed or cancelled request and is shared with
			// onProductsRequestError. After 20 retries in a row, the next failure resets it to 0
			// without requesting again.
			if (productRequestRetries < 20) {
				productRequestRetries++;
				requestProductData();
			} else {
				productRequestRetries = 0;
			}
		}
		
		@Override
		public void onProductsRequestError(BillingError e) {
			Debug.err(TAG, "Products request failed: " + e);
			e.printStackTrace();
			if (productRequestRetries < 20) {
				productRequestRetries++;
				requestProductData();
			} else {
				productRequestRetries = 0;
			}
		}
		
		@Override
		public void onRestoreSuccess(List<Transaction> transactions) {
			Debug.log(TAG, "Restore success! " + transactions);
			ThreadUtils.postRunnable(() -> {
				// NoAds restores remove ads if they are still on, consumables are finished, and
				// any other restored product is left untouched.
				for (Transaction transaction: transactions) {
					ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
					if (product == ShopProduct.NoAds && AdManager.getInstance().areAdsOn()) {
						//Restore No Ads
						AdManager.getInstance().removeAds();
						NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.restore.success"));
					} else if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
						store.finishTransaction(transaction);
					}
				}
				restoreCompleted();
			});
		}
		
		@Override
		public void onRestoreCancel() {
			Debug.log(TAG, "Restore cancelled!");
			ThreadUtils.postRunnable(() -> {
				restoreCompleted();
			});
		}
		
		@Override
		public void onRestoreError(BillingError e) {
			Debug.err(TAG, "Restore failed: " + e);
			e.printStackTrace();
			ThreadUtils.postRunnable(() -> {
				NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.shop.restore.error"));
				restoreCompleted();
			});
		}
	};
	
	protected void rewardPurchase(Transaction transaction)
	{
		// The reward work runs inside ThreadUtils.postRunnable, like the other observer handlers.
		ThreadUtils.postRunnable(() -> {
			
			ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
			
			if (product != null) {
				// A known product records the purchase event and increments the account purchase
				// count, and it adds credits only when its reward is positive.
				Events.purchaseCompleted(transaction);
				AccountData.getInstance().addPurchase();
				
				int credits = product.getCredits();
				if (credits > 0)
					PlayerStatus.getInstance().addCredits(credits);
				
				String message;
				if (product == ShopProduct.NoAds) {
					AdManager.getInstance().removeAds();
					// The NoAds message also receives the credit count, which is 0 unless shop.xml
					// gives it a reward.
					message = L.loc("notification.shop.purchase.removeads.success", product.getCredits());
				} else {
					message = L.loc("notification.shop.purchase.credits.success", product.getCredits());
				}
				NotificationUtils.showNotification(AppNotification.NotificationType.Credits, message);
			} else {
				//Shouldn't happen (unknown product)
				BillingError error = new BillingError(BillingError.ErrorType.UNKNOWN_PRODUCT_IDENTIFIER);
				error.printStackTrace();
				NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
					L.loc("notification.shop.purchase.error"), () -> writePurchaseFailedMail(transaction, error), 7f);
				
			}
			// Runs on both the known and unknown product paths, so the caller's completion always
			// fires.
			purchaseCompleted();
		});
	}
	
	//==========================================================
	//					Getters/Setters
	//==========================================================
	
	public boolean isProductAvailable(ShopProduct product)
	{
		return isProductAvailable(getProduct(product));
	}
	
	public boolean isProductAvailable(Product product)
	{
		// NoAds availability ignores the store's own flag and depends only on whether the account
		// is premium.
		if (product.getIdentifier().equals(ShopProduct.NoAds.getIdentifier()))
			//No Ads is only available if the account isn't premium yet
			return !AccountData.getInstance().isPremium();
		return product.isAvailable();
	}
	
	public Product getProduct(ShopProduct product)
	{
		// Looks the product up by its full, package-prefixed identifier.
		return store.getProductCatalog().getProduct(product.getIdentifier());
	}
	
	public boolean isSetup()
	{
		return isSetup;
	}
	
	protected Store getStore()
	{
		return store;
	}
	
	//==========================================================
	//					utils
	//==========================================================
	
	private Runnable purchaseCompletion;
	final void purchaseCompleted()
	{
		// The callback runs at most once per purchase, because the field is cleared right after it
		// runs.
		if (purchaseCompletion != null) {
			purchaseCompletion.run();
			purchaseCompletion = null;
		}
	}
	
	private Runnable restoreCompletion;
	final void restoreCompleted()
	{
		if (restoreCompletion != null) {
			restoreCompletion.run();
			restoreCompletion = null;
		}
	}
	
	//==========================================================
	//					IDisposable
	//==========================================================

	@Override
	public void dispose() {
		// The store is disposed only when it exists and reports itself as available.
		if (store != null && store.isAvailable())
			store.dispose();
	}
	
	//==========================================================
	//					utils
	//==========================================================
	
	protected static void writePurchaseFailedMail(Transaction transaction, BillingError error)
	{
		String subject = AppUtils.getDefaultEmailSubject() + ": Purchase failed!";
		
		String body = "My purchase failed!";
		// Purchase details are appended only when both the transaction and its product are known;
		// the error message is appended separately.
		if (transaction != null && transaction.getProduct() != null) {
			String transactionData = "\n\n\n\n\n==PURCHASE DATA==\n" +
				"Transaction ID: %s\n" +
				"Product ID: %s\n" +
				"Value: %s\n" +
				"User ID: %s";
			transactionData = String.format(transactionData,
				transaction.getIdentifier(),
				transaction.getProduct().getIdentifier(),
				transaction.getProduct().getFormattedPrice(),
				AuthenticationData.getInstance().getUserId()
				);
			body += transactionData;
		}
		
		if (error != null)
			body += "\n" + error.getMessage();
		
		AppUtils.writeEmail("support@studio.example", subject, body);
	}
}
