package com.belnotix.commons.server.firebase.firestore;

import com.badlogic.gdx.b.a_2;
import com.badlogic.gdx.utils.s;
import com.badlogic.gdx.utils.t;
import com.google.f.f;
import com.google.firebase.b_2;
import com.google.firebase.firestore.h;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.util.GdxReflectiveHelper;

import java.util.Map;

import org.robovm.pods.android.AndroidConfig;

/**
 * Firestore access that opens the SDK lazily and returns null from every lookup while privacy
 * consent is missing.
 */
class AndroidFirestoreDatabase implements FirestoreDatabase {

	private final String name;
	final f gson = new f();
	private h db;

	AndroidFirestoreDatabase(String name) {
		this.name = name;
	}

	private boolean init() {
		// Checked on every call, so withdrawing consent blocks later lookups even after the
		// database was opened.
		if (!PrivacyManager.getInstance().hasConsent()) return false;

		if (db == null) {
			// A null name or "default", in any case, uses the default app; any other name
			// registers a named app.
			if (name == null || name.equalsIgnoreCase("default")) {
				db = h.a();
			} else {
				// Named apps are configured from "<name>-google-services.json" in the internal files
				String filename = String.format("%s-google-services.json", name);
				a_2 file = GdxReflectiveHelper.getFiles().internal(filename);
                t json = new s().a(file);

                t project_info = json.a("project_info");
                final String firebaseUrl = project_info.f("firebase_url");
                final String projectID = project_info.f("project_id");
                final String storageBucket = project_info.f("storage_bucket");

                // Only the first client entry and its first API key are used.
                t client = json.a("client").b;

                t client_info = client.a("client_info");
                final String applicationID = client_info.f("mobilesdk_app_id");

                t api_key = client.a("api_key").b;
                final String apiKey = api_key.f("current_key");

				com.google.firebase.f opts = new com.google.firebase.f.a_2()
						.a(apiKey)
						.b(applicationID)
						.c(firebaseUrl)
						.e(projectID)
						.d(storageBucket)
						.a();

				// Registers the app under name before fetching it; a second registration of the
				// same name is avoided only because db is cached.
				b_2.a(AndroidConfig.getLaunchActivity(), opts, name);
				b_2 app = b_2.a(name);
				db = h.a(app);
			}
		}
		return true;
	}

	@Override
	public FirestoreCollection collection(String collectionPath) {
		if (!init()) return null;
		com.google.firebase.firestore.a_2 collection = db.a(collectionPath);
		return new AndroidFirestoreCollection(this, collection);
	}

	@Override
	public FirestoreDocument document(String documentPath) {
		if (!init()) return null;
		com.google.firebase.firestore.b_2 document = db.b(documentPath);
		return new AndroidFirestoreDocument(this, document);
	}

	Object _value(Object object) {
		if (object != null) {
			Class<?> objClass = object.getClass();
			// Strings and boxed values also go through the round trip; only String is exempt,
			// since boxed types are never primitive classes.
			if (!objClass.isPrimitive() && objClass != String.class) {
				String json = gson.a(object);
				object = gson.a(json, Object.class);
			}
		}
		return object;
	}

	Map<String, Object> _map(Map<String, Object> data) {
		Map<String, Object> map = data;
		if (data != null) {
			String json = gson.a(data);
			// Gson turns a JSON object into a map, so this cast holds for any non-null input map.
			map = (Map<String, Object>) gson.a(json, Object.class);
		}
		return map;
	}

	<T> T _type(Object data, Class<T> type) {
		// Null data maps straight to null without calling Gson.
		String json = data == null ? null : gson.a(data);
		return json == null ? null : gson.a(json, type);
	}

}
