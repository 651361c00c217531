/*
 * Holds the player's account record as a persisted singleton of the subclass named by
 * CommonsConfig. getInstance loads it from StorageManager or builds it by reflection, then runs
 * init. init refreshes the app version, sets the creation time to the install time and registers
 * the object for language changes. Every setter writes through with store(). Data from a server or
 * from registration is merged field by field, with rules that only move values one way rather than
 * overwriting them.
 */
package com.belnotix.commons.account;

import static com.belnotix.commons.account.AccountDataComparison.ComparisonType.BIGGER;
import static com.belnotix.commons.account.AccountDataComparison.ComparisonType.NOT_EQUAL;

import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsData;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AbstractAccountData<T extends AbstractAccountData> extends Storage<AbstractAccountData> implements Localizable {

    private static AbstractAccountData instance;

    /**
     * Fixed at construction from the running backend, such as Android or iOS.
     */
    protected final String platform = Gdx.app.getType().name();
    /**
     * These annotations give a comparison rule per field and are kept at run time for reflective
     * readers.
     */
    @AccountDataComparison(NOT_EQUAL) protected long createdAt;
    protected Language language;
    protected String country;
    protected String facebookId;
    @AccountDataComparison(NOT_EQUAL) protected int randomSeed;

    protected boolean premium;
    @AccountDataComparison(BIGGER) protected int purchases;

    protected String appVersion;
    protected String login;

    protected AbstractAccountData() {
        // Instances made by newDataForRegistration get only this step, never init.
        appVersion = CommonsConfig.getInstance().getAppVersion();
    }

    protected void init() {
        appVersion = CommonsConfig.getInstance().getAppVersion();
        // createdAt is reset to the install time on every load, replacing any stored value.
        createdAt = CommonsData.getInstance().getGameInstallTime();
        // After registration, a language change reaches onLanguageChanged, which stores the new
        // language and country.
        Localization.getInstance().registerLocalizable(this);
    }

    public static <T extends AbstractAccountData> T getInstance() {
        if(instance == null) {
            // The stored object is taken to be of the configured account class.
            instance = StorageManager.getInstance().get(CommonsConfig.getInstance().getAccountClass());
            if(instance == null) {
                instance = newAccountData();
            }
            // If reflection failed, instance stays null, init is skipped, and callers get null
            // until a later call succeeds.
            if(instance != null) {
                instance.init();
            }
        }
        return (T) instance;
    }

    public static <T extends AbstractAccountData> T newAccountData() {
        AbstractAccountData tmpInstance = null;
        try {
            Constructor constructor = CommonsConfig.getInstance().getAccountClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            tmpInstance = (AbstractAccountData) constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return (T) tmpInstance;
    }

    public T newDataForRegistration() {
        AbstractAccountData tmpInstance = newAccountData();
        if(tmpInstance != null) {
            // The copy is seeded by passing this account to update, then given the language
            // currently selected in Localization.
            tmpInstance.update(this);
            tmpInstance.language = Localization.getInstance().getLanguage();
        }
        return (T) tmpInstance;
    }

    public void updateFromRegistration(T tmpAccount) {
        // A null login from registration leaves the local login unchanged.
        if(tmpAccount.login != null) {
            login = tmpAccount.login;
        }
        updateFromServer(tmpAccount);
    }

    public void updateFromServer(T account) {
        // The seed is taken only when the server's is positive. Purchases only grow: local 3 with
        // server 5 gives 5, while local 5 with server 3 keeps 5. facebookId only fills an empty
        // local value. The merged result is stored once at the end.
        if(account.randomSeed > 0) {
            randomSeed = account.randomSeed;
        }
        if(account.purchases > purchases) {
            purchases = account.purchases;
        }
        if(facebookId == null && account.facebookId != null) {
            facebookId = account.facebookId;
        }
        store();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
        store();
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium() {
        this.premium = true;
        store();
    }

    public int getPurchases() {
        return purchases;
    }

    public void addPurchase() {
        this.purchases++;
        store();
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
        store();
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public void setRandomSeed(int seed) {
        this.randomSeed = seed;
        store();
    }

    public void generateRandomSeed() {
        // A seed is made only when none is set; random(1, 100000000) is inclusive, so the result
        // is always positive and passes the check in updateFromServer.
        if(randomSeed <= 0) {
            setRandomSeed(com.badlogic.gdx.math.MathUtils.random(1, 100000000));
        }
    }

    @Override
    public void onLanguageChanged(Language language) {
        this.language = language;
        // The country is read from Localization at the moment of the change, since it is not
        // passed in.
        this.country = Localization.getInstance().getCountryCode();
        store();
    }

}
