package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;
import com.belnotix.commons.audio.AudioTrack;

/**
 * Factory methods for this library's actions, extending the libGDX Actions so one import covers
 * both sets. Every method obtains its action from the pool through action(), so callers must not
 * keep references after the action finishes.
 */
public class Actions extends com.badlogic.gdx.scenes.scene2d.actions.Actions {

	// Util

	/** Returns a TransformAction **/
	public static TransformAction transform(boolean transform) {
		TransformAction out = action(TransformAction.class);
		out.setTransform(transform);
		return out;
	}

	/**
	 * Wraps specified action to use float values as a percentage of relative
	 * actor's dimensions
	 **/
	public static RelativeAction relative(Action action,
			Actor relativeActor) {
		// Set the wrapped action before adding this to an actor: setAction reads its current
		// target values as the relative factors.
		RelativeAction out = action(RelativeAction.class);
		out.setAction(action);
		out.setRelativeActor(relativeActor);
		return out;
	}

	/**
	 * Returns a CodeAction, method to call is specified with an implementation
	 * of CodeAction.ActionListener
	 **/
	public static CodeAction run(CodeAction.ActionListener listener) {
		CodeAction out = action(CodeAction.class);
		out.setRunnable(listener);
		return out;
	}

	/**
	 * Returns a PoolableAction, when Action acts it will call Pools.free() on
	 * the source actor
	 **/
	public static PoolableAction freePool() {
		return action(PoolableAction.class);
	}

	/**
	 * Returns a PoolableAction, when Action acts it will free the specified
	 * Poolable to the pool of its class
	 **/
	public static PoolableAction freePool(Poolable poolable) {
		PoolableAction out = action(PoolableAction.class);
		// The pool is looked up from the poolable's runtime class, so a subclass is freed into its
		// own pool, not the declared type's.
		out.setPoolable(Pools.get(poolable.getClass()), poolable);
		return out;
	}

	/**
	 * Returns a PoolableAction, when Action acts it will call pool.free() on
	 * the source actor
	 **/
	public static PoolableAction freePool(Pool<?> pool) {
		PoolableAction out = action(PoolableAction.class);
		// A null poolable makes the action free whatever actor it is attached to when it acts.
		out.setPoolable(pool, null);
		return out;
	}

	/**
	 * Returns a PoolableAction, when Action acts it will call pool.free() on
	 * the specified Poolable
	 **/
	public static PoolableAction freePool(Pool<?> pool, Poolable poolable) {
		PoolableAction out = action(PoolableAction.class);
		out.setPoolable(pool, poolable);
		return out;
	}

	/**
	 * Returns a SoundAction, when Action acts it will call
	 * AudioManager.getInstance().playSound(AudioTrack)
	 **/
	public static SoundAction playSound(AudioTrack track) {
		SoundAction out = action(SoundAction.class);
		out.setTrack(track);
		return out;
	}

	/**
	 * Returns a SoundAction, when Action acts it will call
	 * AudioManager.getInstance().playSound(AudioTrack, float)
	 **/
	public static SoundAction playSound(AudioTrack track, float volume) {
		SoundAction out = action(SoundAction.class);
		// Volume is set before the track, but order does not matter; -1 is the only value that
		// means "no explicit volume".
		out.setVolume(volume);
		out.setTrack(track);
		return out;
	}
	
	// Transform Actions

	/** Returns an OriginAction */
	public static OriginAction origin(int align) {
		OriginAction out = action(OriginAction.class);
		out.setOrigin(align);
		return out;
	}

	/** Returns an OriginAction */
	public static OriginAction origin(float originX, float originY) {
		OriginAction out = action(OriginAction.class);
		out.setOrigin(originX, originY);
		return out;
	}

	/** Returns a SizeToAlignedAction with the given alignment */
	public static SizeToAlignedAction sizeToAligned(float x, float y, int alignment) {
		// Duration 0 with null interpolation resizes in a single frame.
		return sizeToAligned(x, y, alignment, 0, null);
	}

	/** Returns a SizeToAlignedAction with the given alignment */
	public static SizeToAlignedAction sizeToAligned(float x, float y, int alignment, float duration) {
		return sizeToAligned(x, y, alignment, duration, null);
	}

	/** Returns a SizeToAlignedAction with the given alignment */
	public static SizeToAlignedAction sizeToAligned(float x, float y, int alignment, float duration, Interpolation interpolation) {
		SizeToAlignedAction action = action(SizeToAlignedAction.class);
		action.setSize(x, y);
		action.setAlignment(alignment);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
}
