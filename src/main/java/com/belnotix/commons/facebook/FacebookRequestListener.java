package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.t;

/**
 * Exactly one of these is expected per request; onSuccess receives the parsed JSON response.
 */
public interface FacebookRequestListener {
	public void onCancel();

	public void onError();

	public void onSuccess(t result);
}
