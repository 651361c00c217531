package com.belnotix.commons.server.firebase.firestore;

import com.google.android.gms.d.c;
import com.google.android.gms.d.g;
import com.google.firebase.firestore.a_2;
import com.google.firebase.firestore.b_2;

import java.util.Map;

import org.robovm.pods.Callback2;

/**
 * Collection wrapper over the Android Firestore SDK; document wrappers share the same database
 * object.
 */
class AndroidFirestoreCollection extends AndroidFirestoreQuery implements FirestoreCollection {

	private final a_2 collection;

	AndroidFirestoreCollection(AndroidFirestoreDatabase db, a_2 collection) {
		super(db, collection);
		this.collection = collection;
	}

	@Override
	public String getId() {
		return collection.a();
	}

	@Override
	public FirestoreDocument getParent() {
		b_2 ref = collection.b();
		return ref == null ? null : new AndroidFirestoreDocument(db, ref);
	}

	@Override
	public String getPath() {
		return collection.c();
	}

	@Override
	public FirestoreDocument document() {
		// No id given, so the SDK generates a new one for the document.
		return new AndroidFirestoreDocument(db, collection.d());
	}

	@Override
	public FirestoreDocument document(String documentId) {
		return new AndroidFirestoreDocument(db, collection.a(documentId));
	}

	@Override
	public void add(Map<String, Object> data, final Callback2<FirestoreDocument, Throwable> onComplete) {
		// The map is first passed through the database's JSON round trip so that only plain maps,
		// lists and primitives reach the SDK.
		g task = collection.a(db._map(data));
		task.a(new c() {
			@Override
			public void onComplete(g task) {
				if (task.b()) {
					b_2 ref = (b_2) task.d();
					// A successful task yields the new document's reference; the callback gets
					// either that document or the task's exception.
					onComplete.invoke(ref == null ? null : new AndroidFirestoreDocument(db, ref), null);
				} else {
					onComplete.invoke(null, task.e());
				}
			}
		});
	}

	@Override
	public void add(Object object, final Callback2<FirestoreDocument, Throwable> onComplete) {
		// Arbitrary objects are flattened through JSON before the write, like maps above.
		g task = collection.a(db._value(object));
		task.a(new c() {
			@Override
			public void onComplete(g task) {
				if (task.b()) {
					b_2 ref = (b_2) task.d();
					onComplete.invoke(ref == null ? null : new AndroidFirestoreDocument(db, ref), null);
				} else {
					onComplete.invoke(null, task.e());
				}
			}
		});
	}

}
