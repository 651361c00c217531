package com.belnotix.commons.billing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.localization.CL;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.util.ThreadUtils;

import org.robovm.pods.Callback1;

/**
 * Redeems coupons: from the launch intent (handleCoupon), or by a code the player enters, which the
 * cloud function "getCoupon" looks up. A coupon good for this app goes to the game's callback.
 */
public class CouponManager {
    private static CouponManager instance;

    private Callback1<Object> callback;

    private CouponManager() {
    }

    public static CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    /** Gets each valid coupon (a Coupon). */
    public void setCallback(Callback1<Object> callback) {
        this.callback = callback;
    }

    public void handleCoupon(Coupon coupon) {
        // A coupon with no bundleId is good for every app.
        if (coupon.getBundleId() != null && !coupon.getBundleId().equals(CommonsConfig.getInstance().getPackageName())) {
            NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.coupon.invalid"));
        } else if (callback != null) {
            callback.invoke(coupon);
        }
    }

    /**
     * Looks the code up and handles the coupon, or tells the player it is not valid; onResult (may
     * be null) then gets the coupon or null, on the render thread.
     */
    public void getCoupon(String code, Callback1<Coupon> onResult) {
        // ThreadUtils moves the handling to the render thread, where notifications and the game
        // callback run.
        FirebaseCloudFunctions.getInstance().postFunction("getCoupon", new CouponBody(code), Coupon.class, (coupon, error) -> ThreadUtils.postRunnable(() -> {
            if (coupon != null) {
                handleCoupon(coupon);
            } else {
                NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
                        CL.loc(error == null ? "notification.coupon.invalid" : "notification.error"));
            }
            if (onResult != null) {
                // onResult gets the coupon even when it belongs to another app.
                onResult.invoke(coupon);
            }
        }));
    }

    /** Asks the player for a code and redeems it; done runs once that has ended. */
    public void redeemCoupon(Runnable done) {
        Gdx.input.getTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // done runs for any result, valid or not. An empty code still goes to the cloud
                // function.
                getCoupon(text.trim(), coupon -> done.run());
            }

            @Override
            public void canceled() {
                // Posted so that done runs on the render thread in both outcomes.
                ThreadUtils.postRunnable(done);
            }
        }, CL.loc("dialog.settings.coupon"), "", CL.loc("dialog.settings.coupon.input"));
    }

    private static class CouponBody {
        /**
         * Public so it serializes as the request body with a single "code" field.
         */
        public String code;

        CouponBody(String code) {
            this.code = code;
        }
    }
}
