/*
 * Installs a default uncaught-exception handler that prints the error, passes it on to the handler
 * that was installed before, kills the process on Android and then exits. logException builds a
 * CrashInfo and writes it to the Firestore "crashes" collection under a timestamp key derived from
 * the user id, with a server-set createdAt field. registerCrashReporter has to run first for the
 * previous handler to be chained.
 */
package com.belnotix.commons.events;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.server.firebase.firestore.Firestore;
import com.belnotix.commons.server.firebase.firestore.FirestoreFieldValue;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public final class CrashReporter {

    private static Thread.UncaughtExceptionHandler defaultUEH;

    public static void registerCrashReporter(){
        // Saved before it is replaced, so the previous handler still receives each crash.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((Thread thread, Throwable e) -> handleUncaughtException(thread, e));
    }

    public static void logException(Throwable exception, boolean hasLocalizedMessage){
        // Send the real thing to the server
        sendException(exception, hasLocalizedMessage);
    }

    public static void handleUncaughtException(Thread thread, Throwable e){
        e.printStackTrace();

        if (defaultUEH != null) {
            defaultUEH.uncaughtException(thread, e);
        }

        // Kill the process on Android
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            killAndroid();
        }

        // Reached on other platforms, or on Android when the reflective kill fails; the exit
        // status is 0.
        System.exit(0);
    }

    private static void sendException(Throwable exception, boolean hasLocalizedMessage){
        // Construct crash report
        CrashInfo crashInfo = new CrashInfo(exception);

        // The document id comes from the crashing user's id, so reports from one user fall under
        // keys built from the same id.
        String assignedDocumentId = Firestore.getTimestampKey(crashInfo.user.id);

        Map<String, Object> data = Firestore.convertDataToMap(crashInfo);
        // Added after the conversion so that the Firestore server fills in the time instead of the
        // device.
        data.put("createdAt", FirestoreFieldValue.serverTimestamp());

        // Retrieve the Firestore DB service
        Firestore.getDatabase("BELNOTIX")
                // Select the crashes collection
                .collection("crashes")
                // Use a timestamp key based on the user id as document id
                .document(assignedDocumentId)
                // Send the data
                .set(data, (nothing) -> System.out.println("Crash report sent!"));
    }

    public static void killAndroid(){
        try {
            Class<?> processClass = Class.forName("android.os.Process");

            // myPid and killProcess are static, so both are invoked with a null receiver.
            int pid = (int) processClass.getDeclaredMethod("myPid").invoke(null);

            processClass.getDeclaredMethod("killProcess", int.class).invoke(null, pid);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            e.printStackTrace();
        }
    }
}
