/*
 * Declares the operations a Firebase Realtime Database client offers on a path string: reads and
 * filtered queries answered through a response handler, writes, pushes and partial updates that
 * can stamp a named key with the server time, and deletes. Writes and pushes come in both blocking
 * and callback forms.
 */
package com.belnotix.commons.server.firebase.database;

import com.belnotix.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

public interface FirebaseDatabaseReference {

	void setAuthToken(String authToken);

	<T> void getValue(String ref, Class<T> type, FirebaseDataResponse<T> handler);
	<T> void query(String ref, FirebaseDatabaseQuery query, Class<T> type, FirebaseDataResponse<Map<String, T>> handler);

	<T> boolean setValue(String ref, T value, String timestampKey);
	<T> void setValue(String ref, T value, String timestampKey, Callback1<Throwable> handler);
	<T> String addValue(String ref, T value, String timestampKey);
    <T> void addValue(String ref, T value, String timestampKey, FirebaseDataResponse<String> handler);
	void updateValue(String ref, Map<String, Object> updates, String timestampKey, Callback1<Throwable> handler);

	void deleteValue(String ref, Callback1<Throwable> handler);

}
