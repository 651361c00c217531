/*
 * Lazily connects to a Firestore instance, either the default app or a named app configured from a
 * bundled services file, and hands out collection and document wrappers bound to it. While privacy
 * consent is missing, no connection is made and null is returned. Once made, the connection is
 * cached and reused. The package-private helpers convert values with Gson so wrappers pass plain
 * maps, lists and primitives to the SDK and rebuild typed objects from results.
 */
package com.belnotix.commons.server.firebase.firestore;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.gson.Gson;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.util.GdxReflectiveHelper;

import java.util.Map;

import org.robovm.pods.android.AndroidConfig;

class AndroidFirestoreDatabase implements FirestoreDatabase {

	private final String name;
	final Gson gson = new Gson();
	private FirebaseFirestore db;

	AndroidFirestoreDatabase(String name) {
		this.name = name;
	}

	private boolean init() {
		// Checked on every call before the cached instance, so if consent later reports false,
		// collection and document return null even after a connection exists.
		if (!PrivacyManager.getInstance().hasConsent()) return false;

		if (db == null) {
			if (name == null || name.equalsIgnoreCase("default")) {
				db = FirebaseFirestore.getInstance();
			} else {
				// Named apps are configured from "<name>-google-services.json" in the internal files
				String filename = String.format("%s-google-services.json", name);
				FileHandle file = GdxReflectiveHelper.getFiles().internal(filename);
                JsonValue json = new JsonReader().parse(file);

                JsonValue project_info = json.get("project_info");
                final String firebaseUrl = project_info.getString("firebase_url");
                final String projectID = project_info.getString("project_id");
                final String storageBucket = project_info.getString("storage_bucket");

                // Only the first client entry and its first api_key entry are read.
                JsonValue client = json.get("client").child;

                JsonValue client_info = client.get("client_info");
                final String applicationID = client_info.getString("mobilesdk_app_id");

                JsonValue api_key = client.get("api_key").child;
                final String apiKey = api_key.getString("current_key");

				com.google.firebase.FirebaseOptions opts = new com.google.firebase.FirebaseOptions.Builder()
						.setApiKey(apiKey)
						.setApplicationId(applicationID)
						.setDatabaseUrl(firebaseUrl)
						.setProjectId(projectID)
						.setStorageBucket(storageBucket)
						.build();

				// Runs only while db is null, so each database object registers its named app once
				// and later calls reuse the cached instance.
				FirebaseApp.initializeApp(AndroidConfig.getLaunchActivity(), opts, name);
				FirebaseApp app = FirebaseApp.getInstance(name);
				db = FirebaseFirestore.getInstance(app);
			}
		}
		return true;
	}

	@Override
	public FirestoreCollection collection(String collectionPath) {
		if (!init()) return null;
		return new AndroidFirestoreCollection(this, db.collection(collectionPath));
	}

	@Override
	public FirestoreDocument document(String documentPath) {
		if (!init()) return null;
		return new AndroidFirestoreDocument(this, db.document(documentPath));
	}

	Object _value(Object object) {
		if (object != null) {
			Class<?> objClass = object.getClass();
			// getClass never reports a primitive class, so only Strings pass through unchanged;
			// anything else is rebuilt from its JSON, e.g. Integer 5 comes back as Double 5.0.
			if (!objClass.isPrimitive() && objClass != String.class) {
				String json = gson.toJson(object);
				object = gson.fromJson(json, Object.class);
			}
		}
		return object;
	}

	Map<String, Object> _map(Map<String, Object> data) {
		Map<String, Object> map = data;
		if (data != null) {
			String json = gson.toJson(data);
			map = (Map<String, Object>) gson.fromJson(json, Object.class);
		}
		return map;
	}

	<T> T _type(Object data, Class<T> type) {
		// Null data yields null; otherwise the value is written to JSON and parsed into type.
		String json = data == null ? null : gson.toJson(data);
		return json == null ? null : gson.fromJson(json, type);
	}

}
