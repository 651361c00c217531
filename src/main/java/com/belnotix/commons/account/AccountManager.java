package com.belnotix.commons.account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belnotix.commons.Manager;
import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.account.AccountDataComparison.ComparisonType;
import com.belnotix.commons.util.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Keeps the cloud copy of the account data (AbstractAccountData) in step with the device. The
 * subclass signs in and moves the data; this class decides what to send: saveData(true) (or a
 * first save) sends the whole object, saveData() only the fields that changed since the last
 * save. Compared are the sync fields and the fields marked with AccountDataComparison, by the
 * field's rule (NOT_EQUAL when unmarked): NOT_EQUAL sends any change, BIGGER only a larger and
 * SMALLER only a smaller number. Saves run every dataStoreInterval and on pause; the cloud copy is
 * loaded and merged (AbstractAccountData.updateFromServer) every dataReloadInterval and on resume.
 */
public abstract class AccountManager extends Manager {

    protected static String TAG = AccountManager.class.getSimpleName();

    /** The subclass getInstance() makes. */
    private static String managerClass = "com.belnotix.commons.account.firebase.database.FirebaseDatabaseAccountManager";

    private static AccountManager instance;

    private final Gson gson = new Gson();
    private String[] syncFields = {};
    private float storeTime;
    private float reloadTime;

    protected boolean authenticating;

    /** The data as last saved to the cloud; null forces a full save. */
    protected JsonObject lastStoredData;

    public static AccountManager getInstance() {
        if (instance == null) {
            try {
                // Loaded by name, so the class must have a public no-argument constructor. A
                // missing class or constructor fails here with a RuntimeException.
                instance = (AccountManager) Class.forName(managerClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create the account manager " + managerClass, e);
            }
        }
        return instance;
    }

    public abstract void authenticate();

    public abstract void registerWithFacebook();

    /**
     * Whether credentials are stored (the account was created on this device before).
     */
    public boolean isRegistered() {
        AuthenticationData data = AuthenticationData.getInstance();
        // Both the email and the password must be stored. An email alone does not count as
        // registered.
        return data.getEmail() != null && data.getPassword() != null;
    }

    public boolean isRegisteredWithFacebook() {
        return AuthenticationData.getInstance().registeredWithFacebook;
    }

    protected void completeFacebookRegistration() {
        AuthenticationData data = AuthenticationData.getInstance();
        data.registeredWithFacebook = true;
        data.store();
    }

    public void setSyncFields(String... fieldNames) {
        syncFields = fieldNames;
    }

    public void saveData() {
        saveData(false);
    }

    public void saveData(boolean force) {
        AbstractAccountData data = AbstractAccountData.getInstance();
        // The snapshot is taken at call time, so what gets recorded as stored matches the data
        // when the save began, not when the callback fires.
        JsonObject current = gson.toJsonTree(data).getAsJsonObject();
        if (force || lastStoredData == null) {
            // lastStoredData changes only on success. After a failed first save it stays null, so
            // the next call saves in full again.
            saveDataExecute(data, () -> lastStoredData = current, this::failed);
            return;
        }
        Map<String, Object> updates = new HashMap<>();
        // Walks up to Object so that fields declared in superclasses of the data class are
        // compared too.
        for (Class<?> type = data.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                AccountDataComparison comparison = field.getAnnotation(AccountDataComparison.class);
                String name = field.getName();
                // Static and transient fields are skipped because Gson leaves them out of the tree
                // as well.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                        || comparison == null && !Arrays.asList(syncFields).contains(name)
                        || !changed(comparison == null ? ComparisonType.NOT_EQUAL : comparison.value(), current.get(name), lastStoredData.get(name))) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // The live field value is sent, while the snapshot value is what gets recorded
                    // as stored.
                    updates.put(name, field.get(data));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Could not read " + field, e);
                }
            }
        }
        if (!updates.isEmpty()) {
            // Captured so the callback updates the snapshot this diff was made against, even if a
            // full save replaces lastStoredData in the meantime.
            JsonObject stored = lastStoredData;
            updateDataExecute(updates, () -> {
                for (String name : updates.keySet()) {
                    // Only sent fields move their baseline. Under BIGGER, a smaller value that was
                    // not sent keeps the old stored value.
                    stored.add(name, current.get(name));
                }
            }, this::failed);
        }
    }

    /**
     * Example: a BIGGER field stored as 100 is sent at 120, but not at 90, and 100 stays the
     * baseline.
     */
    private static boolean changed(ComparisonType rule, JsonElement now, JsonElement before) {
        // A field that appears or disappears always counts as a change, whatever its rule. Null on
        // both sides is no change.
        if (now == null || before == null || rule == ComparisonType.NOT_EQUAL) {
            return now == null ? before != null : !now.equals(before);
        }
        // BIGGER and SMALLER need numeric values on both sides.
        double difference = now.getAsDouble() - before.getAsDouble();
        return rule == ComparisonType.BIGGER ? difference > 0 : difference < 0;
    }

    private void loadData() {
        loadDataExecute(data -> AbstractAccountData.getInstance().updateFromServer(data), this::failed);
    }

    /**
     * A null error means not signed in.
     */
    private void failed(Throwable error) {
        Debug.log(TAG, "Account data not synced: " + (error == null ? "not authenticated" : error));
    }

    protected abstract void loadDataExecute(Callback1<AbstractAccountData> onSuccess, Callback1<Throwable> onError);

    protected abstract void updateDataExecute(Map<String, Object> updates, Runnable onSuccess, Callback1<Throwable> onError);

    protected abstract void saveDataExecute(AbstractAccountData data, Runnable onSuccess, Callback1<Throwable> onError);

    @Override
    public void render(float delta) {
        ServerConfig config = ServerConfig.getInstance();
        // Both timers add up frame time and reset to zero rather than subtracting the interval, so
        // time past the interval is dropped.
        storeTime += delta;
        reloadTime += delta;
        if (storeTime >= config.getDataStoreInterval()) {
            storeTime = 0;
            saveData();
        }
        if (reloadTime >= config.getDataReloadInterval()) {
            reloadTime = 0;
            loadData();
        }
    }

    @Override
    public void pause() {
        // Pause sends only the changed fields, not a full save.
        saveData();
    }

    @Override
    public void resume() {
        loadData();
    }
}
