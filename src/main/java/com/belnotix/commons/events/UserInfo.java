/*
 * Takes a snapshot of the current user's id, country, language, premium flag, purchase count and
 * Facebook id from singletons whenever an instance is created, with the field initializers running
 * in declaration order. CrashReporter uses the id to build each crash document's key.
 */
package com.belnotix.commons.events;

import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;

@SuppressWarnings("FieldCanBeLocal")
public final class UserInfo {
    public final String id = AuthenticationData.getInstance().getUserId();
    public final String country = Localization.getInstance().getCountryCode();
    public final Language language = Localization.getInstance().getLanguage();
    public final boolean premium = AbstractAccountData.getInstance().isPremium();
    public final int purchases = AbstractAccountData.getInstance().getPurchases();
    public final String facebookId = AbstractAccountData.getInstance().getFacebookId();
}
