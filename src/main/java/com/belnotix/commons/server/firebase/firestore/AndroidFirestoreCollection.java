/*
 * Wraps an Android Firestore CollectionReference as a FirestoreCollection. It inherits query
 * behaviour from AndroidFirestoreQuery and wraps each DocumentReference it yields in an
 * AndroidFirestoreDocument tied to the same database. Both add methods convert the data through
 * the database's Gson helpers before handing it to the SDK. They then report either the new
 * document or the task's exception through the callback.
 */
package com.belnotix.commons.server.firebase.firestore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;

import java.util.Map;

import org.robovm.pods.Callback2;

class AndroidFirestoreCollection extends AndroidFirestoreQuery implements FirestoreCollection {

	private final CollectionReference collection;

	AndroidFirestoreCollection(AndroidFirestoreDatabase db, CollectionReference collection) {
		super(db, collection);
		this.collection = collection;
	}

	@Override
	public String getId() {
		return collection.getId();
	}

	@Override
	public FirestoreDocument getParent() {
		DocumentReference ref = collection.getParent();
		// A root collection has no parent document, so the SDK's null is passed through rather
		// than wrapped.
		return ref == null ? null : new AndroidFirestoreDocument(db, ref);
	}

	@Override
	public String getPath() {
		return collection.getPath();
	}

	@Override
	public FirestoreDocument document() {
		// The SDK assigns an automatically generated ID to this new document reference.
		return new AndroidFirestoreDocument(db, collection.document());
	}

	@Override
	public FirestoreDocument document(String documentId) {
		return new AndroidFirestoreDocument(db, collection.document(documentId));
	}

	@Override
	public void add(Map<String, Object> data, final Callback2<FirestoreDocument, Throwable> onComplete) {
		// _map round-trips the data through Gson so nested custom objects become plain maps, lists
		// and primitives the SDK can store.
		Task task = collection.add(db._map(data));
		task.addOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Task task) {
				if (task.isSuccessful()) {
					DocumentReference ref = (DocumentReference) task.getResult();
					onComplete.invoke(ref == null ? null : new AndroidFirestoreDocument(db, ref), null);
				} else {
					onComplete.invoke(null, task.getException());
				}
			}
		});
	}

	@Override
	public void add(Object object, final Callback2<FirestoreDocument, Throwable> onComplete) {
		Task task = collection.add(db._value(object));
		task.addOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Task task) {
				if (task.isSuccessful()) {
					DocumentReference ref = (DocumentReference) task.getResult();
					onComplete.invoke(ref == null ? null : new AndroidFirestoreDocument(db, ref), null);
				} else {
					onComplete.invoke(null, task.getException());
				}
			}
		});
	}

}
