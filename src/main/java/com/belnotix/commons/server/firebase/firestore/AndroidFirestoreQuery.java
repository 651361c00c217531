package com.belnotix.commons.server.firebase.firestore;

import com.google.firebase.firestore.Query;

/**
 * A query over the Android Firestore SDK, with the database that converts its data.
 */
class AndroidFirestoreQuery {

	/**
	 * Kept with the query so its results are converted by the same database.
	 */
	final AndroidFirestoreDatabase db;
	final Query query;

	AndroidFirestoreQuery(AndroidFirestoreDatabase db, Query query) {
		this.db = db;
		this.query = query;
	}
}
