/*
 * Declares the popup contract and its style types. A popup gets one notification and a disposer to
 * run when it is done, and AppNotification shows nothing else until that disposer runs. A style
 * holds one NotificationStyle per notification type. validate fills any null icon or color from
 * the built-in defaults.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.Color;

public interface AppNotificationPopup {
    /**
     * The disposer must be run when the popup is finished, or AppNotification never shows the next
     * queued notification.
     */
    public void show(AppNotification.NotificationData data, Runnable disposer);
    
    public static class NotificationStyle {
        public String iconDrawable;
        /**
         * The icon color starts as white; the front and back colors stay null until validate fills
         * them.
         */
        public Color iconColor = Color.WHITE;
        public Color frontColor, backColor;
        
        public NotificationStyle() {}
        
        public NotificationStyle(String icon, Color iconColor, Color front, Color back) {
            this.iconDrawable = icon;
            this.iconColor = iconColor;
            this.frontColor = front;
            this.backColor = back;
        }
        
        @Override
        public boolean equals(Object other) {
            // Field-by-field equality, used when AppNotification compares notification entries.
            return (other instanceof NotificationStyle) &&
                equals(this.iconDrawable, ((NotificationStyle) other).iconDrawable) &&
                equals(this.iconColor, ((NotificationStyle) other).iconColor) &&
                equals(this.frontColor, ((NotificationStyle) other).frontColor) &&
                equals(this.backColor, ((NotificationStyle) other).backColor);
        }
        
        private static boolean equals(Object o1, Object o2) {
            return o1 == null ? o2 == null : o1.equals(o2);
        }
    }
    
    public static class AppNotificationPopupStyle {
        /**
         * These start as the shared static default instances, not copies.
         */
        public NotificationStyle credits = DEFAULT_CREDITS;
        public NotificationStyle warning = DEFAULT_WARNING;
        public NotificationStyle info = DEFAULT_INFO;
        
        /**
         * Static fields initialize in textual order, so these colors must stay above the defaults
         * that use them. Channels are given on a 0 to 255 scale and divided by 255, so 249 becomes
         * about 0.976.
         */
        private static final Color ORANGE_FRONT = new Color(249f / 255f, 190f / 255f, 11f / 255f, 1f);
        private static final Color ORANGE_BACK = new Color(146f / 255f, 111f / 255f, 6f / 255f, 1f);
        private static final Color GREEN_FRONT = new Color(139f / 255f, 223f / 255f, 0, 1f);
        private static final Color GREEN_BACK = new Color(76f / 255f, 122f / 255f, 0, 1f);
        private static final Color WHITE_FRONT = new Color(238f / 255f, 238f / 255f, 238f / 255f, 1f);
        private static final Color WHITE_BACK = new Color(135f / 255f, 135f / 255f, 135f / 255f, 1f);

        private static final NotificationStyle DEFAULT_CREDITS = new NotificationStyle("notification-credits-icon", Color.WHITE, GREEN_FRONT, GREEN_BACK);
        private static final NotificationStyle DEFAULT_WARNING = new NotificationStyle("notification-warning-icon", Color.WHITE, ORANGE_FRONT, ORANGE_BACK);
        private static final NotificationStyle DEFAULT_INFO = new NotificationStyle("notification-info-icon", Color.WHITE, WHITE_FRONT, WHITE_BACK);

        /**
         * Mutates the three styles in place and expects none of them to be null.
         */
        protected void validate() {
            fixStyle(credits, DEFAULT_CREDITS);
            fixStyle(warning, DEFAULT_WARNING);
            fixStyle(info, DEFAULT_INFO);
        }
        
        /**
         * Each null field takes the matching field of the default, so a skin style that sets only
         * a front color keeps it and gets the rest from the default.
         */
        private void fixStyle(NotificationStyle style, NotificationStyle def) {
            if (style.iconDrawable == null)
                style.iconDrawable = def.iconDrawable;
            
            if (style.iconColor == null)
                style.iconColor = def.iconColor;
            
            if (style.frontColor == null)
                style.frontColor = def.frontColor;
            
            if (style.backColor == null)
                style.backColor = def.backColor;
        }
    }
}
