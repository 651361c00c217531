package com.belnotix.commons.server.firebase.firestore;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * A document over the Android Firestore SDK.
 */
class AndroidFirestoreDocument implements FirestoreDocument {

	private final AndroidFirestoreDatabase db;
	private final DocumentReference ref;

	AndroidFirestoreDocument(AndroidFirestoreDatabase db, DocumentReference ref) {
		this.db = db;
		this.ref = ref;
	}

	/**
	 * The data goes through the database's JSON round trip; a FirestoreFieldValue.serverTimestamp()
	 * entry becomes the SDK's server timestamp.
	 */
	@Override
	public void set(Map<String, Object> data, Callback1<Throwable> onComplete) {
		Map<String, Object> map = db._map(data);
		// Matched by identity in the given data, one level deep; a placeholder inside a nested map
		// is not replaced.
		data.forEach((key, value) -> {
			if (value == FirestoreFieldValue.serverTimestamp()) {
				map.put(key, FieldValue.serverTimestamp());
			}
		});
		// onComplete gets null once written.
		ref.set(map).addOnCompleteListener(task -> onComplete.invoke(task.getException()));
	}
}
