/*
 * Returns an object to a pool once an action chain reaches this action, and finishes in a single
 * act call.
 */
package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * When action chain reaches this action, any Poolable scheduled for removal will
 * be freed
 **/
public class PoolableAction extends Action {
	private Pool<Object> pool;
	private Object poolable;

	@Override
	public boolean act (float delta) {
		// With no object set, the owning actor itself is freed; with no pool set, Pools.free uses
		// the pool registered for the object's class.
		if (poolable == null) poolable = getActor();
		if (pool == null) {
			Pools.free(poolable);
		} else {
			pool.free(poolable);
		}
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		pool = null;
		poolable = null;
	}

	@SuppressWarnings("unchecked")
	public void setPoolable (Pool<?> pool, Object poolable) {
		this.pool = (Pool<Object>) pool;
		this.poolable = poolable;
	}
}
