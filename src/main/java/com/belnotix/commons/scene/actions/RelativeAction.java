/*
 * Turns the targets of a wrapped move, scale or aligned-size action into fractions of another
 * actor's width and height. setAction records the wrapped action's target values as fractions, and
 * every delegate call rewrites the targets from those fractions and the relative actor's current
 * size before the wrapped action acts.
 */
package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

/**
 * Scales the values of a wrapped MoveToAction, ScaleToAction or
 * SizeToAlignedAction by the width and height of the relative actor,
 * the wrapped action is given with setAction
 **/
public class RelativeAction extends DelegateAction {
	private Actor relativeActor;
	private float relX, relY;

	@Override
	protected boolean delegate (float delta) {
		if (action != null) {
			// With no relative actor, or with any other action type, the wrapped action runs with
			// its targets untouched.
			if (relativeActor != null) {
				if (action instanceof MoveToAction) {
					MoveToAction action = (MoveToAction) this.action;
					// For example, relX 0.5 and a relative actor 200 wide give a target x of 100,
					// and because this runs on every call the target follows later resizes.
					action.setX(relativeActor.getWidth() * relX);
					action.setY(relativeActor.getHeight() * relY);
				} else if (action instanceof ScaleToAction) {
					ScaleToAction action = (ScaleToAction) this.action;
					action.setX(relativeActor.getWidth() * relX);
					action.setY(relativeActor.getHeight() * relY);
				} else if (action instanceof SizeToAlignedAction) {
					SizeToAlignedAction action = (SizeToAlignedAction) this.action;
					action.setWidth(relativeActor.getWidth() * relX);
					action.setHeight(relativeActor.getHeight() * relY);
				}
			}
			return action.act(delta);
		} else {
			// action null
			return true;
		}
	}

	@Override
	public void setAction (Action action) {
		super.setAction(action);
		// The fractions are read only here, so the wrapped action's values must be set before it
		// is wrapped; later changes to them are overwritten on the next act.
		if (action instanceof MoveToAction) {
			MoveToAction moveToAction = (MoveToAction) action;
			relX = moveToAction.getX();
			relY = moveToAction.getY();
		} else if (action instanceof ScaleToAction) {
			ScaleToAction scaleToAction = (ScaleToAction) action;
			relX = scaleToAction.getX();
			relY = scaleToAction.getY();
		} else if (action instanceof SizeToAlignedAction) {
			SizeToAlignedAction sizeToAction = (SizeToAlignedAction) action;
			relX = sizeToAction.getWidth();
			relY = sizeToAction.getHeight();
		}
	}

	public Actor getRelativeActor () {
		return relativeActor;
	}

	public void setRelativeActor (Actor relativeActor) {
		this.relativeActor = relativeActor;
	}
}
