/*
 * Callback for a Graph request's outcome: cancel, error, or success with the response as a JSON
 * value.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

public interface FacebookRequestListener {
	public void onCancel();

	public void onError();

	public void onSuccess(JsonValue result);
}
