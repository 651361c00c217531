package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Turns the transform of the group this action is attached to on or off, and finishes at once.
 **/
public class TransformAction extends Action {
	private boolean transform;

	@Override
	public boolean act (float delta) {
		((Group) target).setTransform(transform);
		// True ends the action after one act.
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		// Back to off for reuse from a pool.
		transform = false;
	}

	public void setTransform (boolean transform) {
		this.transform = transform;
	}
}
