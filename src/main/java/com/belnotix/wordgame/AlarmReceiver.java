/*
 * Supplies the two values CommonsAlarm asks subclasses for: an icon drawable and the launcher
 * activity class.
 */
package com.belnotix.wordgame;

import com.belnotix.commons.notifications.CommonsAlarm;

public class AlarmReceiver extends CommonsAlarm {
    @Override
    public int getIcon() {
        return R.drawable.icon;
    }

    @Override
    public Class<?> getLauncherClass() {
        return AndroidLauncher.class;
    }
}
