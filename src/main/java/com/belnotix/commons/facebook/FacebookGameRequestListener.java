package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.t;

/**
 * Result callbacks for a game request dialog; exactly one is expected per request.
 */
public interface FacebookGameRequestListener {
	public void onCancel();

	public void onError();

	public void onSuccess(t result);
}
