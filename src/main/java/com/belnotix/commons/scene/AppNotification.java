/*
 * Queues short notifications and shows them one at a time in a single popup. show builds a
 * NotificationData with a style picked by type and appends it unless it repeats what is showing or
 * was just queued. update takes the head of the queue only when nothing is showing. It passes
 * clearData to the popup as the disposer, so each update call shows at most one notification and
 * waits until the popup releases it.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.dialogs.DialogManager;

public class AppNotification implements Localizable {
    /**
     * FIFO queue; update removes from index 0 and show appends at the end.
     */
    private Array<NotificationData> notificationData = new Array<>();
    /**
     * The notification on screen. While it is non-null, update leaves the queue untouched.
     */
    private NotificationData currentData;
    private AppNotificationPopup popup;
    private AppNotificationPopup.AppNotificationPopupStyle popupStyle;
    /**
     * Wall-clock milliseconds of the last enqueue, used to let an identical notification through
     * again after one second.
     */
    private long lastNewNotificationTime;
    
    private static AppNotification instance;
    
    private AppNotification() {}
    
    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static AppNotification getInstance() {
        if (instance == null) {
            instance = new AppNotification();
        }
        
        return instance;
    }
    
    /**
     * T must be both a widget group and a popup. It is added to the dialog stage and registered
     * for language changes.
     */
    public <T extends BaseWidgetGroup & AppNotificationPopup> void setPopup(T popup) {
        this.popup = popup;
        DialogManager.getInstance().getStage().addActor(popup);
        Localization.getInstance().registerLocalizable(popup);
    }
    
    public <T extends BaseWidgetGroup & AppNotificationPopup> T getPopup() {
        // Unchecked cast; the caller's chosen type is not verified.
        return (T)popup;
    }
    
    /**
     * validate fills null colors and icons of the given style in place.
     */
    public void setPopupStyle(AppNotificationPopup.AppNotificationPopupStyle popupStyle) {
        this.popupStyle = popupStyle;
        popupStyle.validate();
    }
    
    public AppNotificationPopup.AppNotificationPopupStyle getPopupStyle() {
        if (popupStyle == null) {
            // The skin's style is used when present; otherwise a fresh default style is made,
            // whose fields already hold the defaults.
            popupStyle = AppSkin.getInstance().get(AppNotificationPopup.AppNotificationPopupStyle.class);
            
            if (popupStyle == null) {
                popupStyle = new AppNotificationPopup.AppNotificationPopupStyle();
            } else {
                popupStyle.validate();
            }
        }
        
        return popupStyle;
    }
    
    /**
     * Nothing happens until a popup is set, so notifications queued earlier wait until then.
     */
    public void update() {
        if (popup != null && currentData == null) {
            if (notificationData.size > 0) {
                currentData = notificationData.removeIndex(0);
                popup.show(currentData, this::clearData);
            }
        }
    }
    
    public void show(NotificationType type, String text, Runnable clickAction, float duration) {
        // Null or empty text is ignored.
        if (text != null && !text.isEmpty()) {
            NotificationData data = new NotificationData();
            data.text = text;
            data.duration = duration;
            data.clickAction = clickAction;

            // Info and any other type get the info style.
            switch (type) {
                case Credits:
                    data.style = getPopupStyle().credits;
                    break;
                    
                case Warning:
                    data.style = getPopupStyle().warning;
                    break;
                    
                default:
                    data.style = getPopupStyle().info;
                    break;
            }
            
            // A notification equal to the one showing is dropped. One equal to the last queued
            // entry is accepted only if more than 1000 ms have passed: a repeat 400 ms later is
            // dropped, 1500 ms later it is queued.
            if (currentData == null || !data.equals(currentData)) {
                if (notificationData.size <= 0 || !data.equals(notificationData.peek()) || System.currentTimeMillis() - this.lastNewNotificationTime > 1000) {
                    notificationData.add(data);
                    lastNewNotificationTime = System.currentTimeMillis();
                }
            }
        }
    }
    
    /**
     * Handed to the popup as the disposer; clearing currentData lets the next update show the next
     * entry.
     */
    final void clearData() {
        currentData = null;
    }

    @Override
    public void onLanguageChanged(Language language) {
        if (popup != null)
            ((BaseGroup)popup).onLanguageChanged(language);
    }
    
    public static class NotificationData {
        public AppNotificationPopup.NotificationStyle style;
        public float duration;
        public String text;
        public Runnable clickAction;
        
        @Override
        public boolean equals(Object other) {
            // Two entries are equal when style, duration, text and click action all match;
            // duration is compared as a boxed Float.
            return (other instanceof NotificationData) &&
                equals(this.style, ((NotificationData) other).style) &&
                equals(this.duration, ((NotificationData) other).duration) &&
                equals(this.text, ((NotificationData) other).text) &&
                equals(this.clickAction, ((NotificationData) other).clickAction);
        }
        
        /**
         * Two nulls count as equal.
         */
        private static boolean equals(Object o1, Object o2) {
            return o1 == null ? o2 == null : o1.equals(o2);
        }
    }
    
    public static enum NotificationType {
        Credits,
        Info,
        Warning,
        ;
    }
}
