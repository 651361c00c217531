/*
 * Animates an actor's size toward a target width and height while holding the point named by the
 * alignment fixed, so the actor grows or shrinks around that point.
 */
package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class SizeToAlignedAction extends TemporalAction {
	private float startWidth, startHeight, endWidth, endHeight;
	private float startX, startY;
	private int alignment = Align.bottomLeft;

	@Override
	protected void begin () {
		startWidth = target.getWidth();
		startHeight = target.getHeight();
		// The anchor is captured once; with Align.center, a 100-wide actor at x 0 keeps x center
		// 50, ending at x -50 when 200 wide.
		startX = target.getX(alignment);
		startY = target.getY(alignment);
	}

	@Override
	protected void update (float percent) {
		target.setSize(startWidth + (endWidth - startWidth) * percent, startHeight + (endHeight - startHeight) * percent);
		target.setPosition(startX, startY, alignment);
	}

	public void setSize (float width, float height) {
		endWidth = width;
		endHeight = height;
	}

	public float getWidth () {
		return endWidth;
	}

	public void setWidth (float width) {
		endWidth = width;
	}

	public float getHeight () {
		return endHeight;
	}

	public void setHeight (float height) {
		endHeight = height;
	}

	public void setAlignment (int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment () {
		return alignment;
	}
}
