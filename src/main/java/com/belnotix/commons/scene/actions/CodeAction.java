package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/** An action that can run arbitrary code. */
public class CodeAction extends Action {
	private ActionListener runnable;
	private boolean ran;

	public boolean act (float delta) {
		if (!ran) {
			ran = true;
			run();
		}
		return true;
	}

	/**
	 * Runs the listener once with the owning actor, with the pool detached so code inside the
	 * listener cannot free this action mid-run.
	 */
	public void run () {
		Pool pool = getPool();
		setPool(null); // Ensure this action can't be returned to the pool within the runnable.
		try {
			runnable.run(actor);
		} finally {
			// Restored in finally so the action still returns to its pool if the listener throws.
			setPool(pool);
		}
	}

	public void restart () {
		ran = false;
	}

	public void reset () {
		super.reset();
		// ran is not cleared here; restart() resets it, which the base class calls when the action
		// is reused.
		runnable = null;
	}

	public ActionListener getRunnable () {
		return runnable;
	}

	public void setRunnable (ActionListener runnable) {
		this.runnable = runnable;
	}
	
	public static interface ActionListener {
		public void run(Actor actor);
	}
}
