package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Sets local origin of the actor this action is attached to
 **/
public class OriginAction extends Action {
	private float originX, originY;
	/**
	 * Any align value of 0 or more takes precedence over originX/originY; -1 means use the
	 * coordinates.
	 */
	private int align = -1; // Align, set this if you don't want to use origin x/y coordinates

	@Override
	public boolean act (float delta) {
		// Applied once on the first act and finishes immediately by returning true.
		if (align >= 0) {
			actor.setOrigin(align);
		} else {
			actor.setOrigin(originX, originY);
		}

		return true;
	}

	@Override
	public void reset () {
		super.reset();
		originX = 0;
		originY = 0;
		align = -1;
	}

	public void setOrigin (float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void setOrigin (int align) {
		this.align = align;
	}
}
