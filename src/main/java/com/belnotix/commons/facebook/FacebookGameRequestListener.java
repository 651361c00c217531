/*
 * Callback for the outcome of a game request dialog: cancel, error, or success with the result as
 * a JSON value.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

public interface FacebookGameRequestListener {
	public void onCancel();

	public void onError();

	public void onSuccess(JsonValue result);
}
