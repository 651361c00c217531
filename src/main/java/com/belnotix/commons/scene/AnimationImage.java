/*
 * An Image actor that plays a list of texture-region animations one after another. act advances
 * the state time only while running. draw then checks whether the current animation's duration has
 * passed and either loops it, moves on to the next one, or marks the sequence complete and later
 * rewinds it. layout sizes and aligns the frame from the current animation's first key frame, or
 * from the drawable when there is none. With no animations it draws as a plain Image.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class AnimationImage extends Image {
    
    // attributes
    private final Array<com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>> animations = new Array<>();
    /**
     * Optional; when it is null, no start, end or finish callbacks fire.
     */
    private AnimationListener listener;
    private TextureRegion region;

    // state
    private float stateTime;
    /**
     * Index of the key frame last drawn; together with stateTime it tells isFinished whether the
     * image is rewound.
     */
    private int state;
    private boolean running;
    private boolean completed;
    /**
     * Index into animations of the one playing; getCurrentAnimation yields null once it reaches
     * the list size.
     */
    private int animationCounter;
    /**
     * Seconds the last frame is held after the final animation ends, before stop() rewinds
     * everything.
     */
    private float resetDelay;

    public AnimationImage() {
        super();
    }

    public AnimationImage(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation) {
        super();
        this.animations.add(animation);
    }

    public AnimationImage(Array<com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>> animations) {
        super();
        this.animations.addAll(animations);
    }

    public AnimationImage(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>... animations) {
        super();
        this.animations.addAll(animations);
    }

    public void play() {
        play(0);
    }

    /**
     * Starts at the given index. layout runs first, so the size matches that animation's first
     * frame. didStart receives null if the index is out of range.
     */
    public void play(int animationCounter) {
        running = true;
        stateTime = 0f;
        state = 0;
        completed = false;
        this.animationCounter = animationCounter;
        layout();
        if (listener != null)
            listener.didStart(getCurrentAnimation());
    }

    /**
     * Keeps stateTime, so resume continues from the same frame.
     */
    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    /**
     * Rewinds to the first animation and its first frame without notifying the listener.
     */
    public void stop() {
        stateTime = 0f;
        state = 0;
        running = false;
        completed = false;
        animationCounter = 0;
    }

    /**
     * True after completion, and also whenever the image is rewound, which includes never having
     * been played. False with no animations.
     */
    public boolean isFinished() {
        return animations.size != 0 && (completed || (stateTime == 0.0f && state == 0));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animations.size != 0) {
            final float x = getX();
            final float y = getY();
            final float rotation = getRotation();
            final float scaleX = getScaleX();
            final float scaleY = getScaleY();
            com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation = getCurrentAnimation();

            // animate current
            if (animation != null) {
                float duration = animation.getAnimationDuration();

                // Transitions are checked here rather than in act, so the image only moves to the
                // next animation when it is drawn.
                if (stateTime >= duration) {
                    // A looping animation restarts without callbacks and never hands over to the
                    // next one in the list.
                    if (animation.getPlayMode() == com.badlogic.gdx.graphics.g2d.Animation.PlayMode.LOOP) {
                        stateTime = 0;
                        state = 0;
                    } else if (animationCounter < animations.size - 1) {
                        if (listener != null)
                            listener.didEnd(getCurrentAnimation());
                        animationCounter++;
                        // Resetting to 0 drops any time beyond the old duration; a 0.05 overshoot
                        // on a frame change is lost.
                        stateTime = 0;
                        state = 0;
                        animation = getCurrentAnimation();
                        layout();
                        if (listener != null)
                            listener.didStart(animation);
                    } else {
                        // draw keeps reaching this branch every frame after the end, so the
                        // completed flag makes didFinish fire only once.
                        if (!completed && listener != null) {
                            listener.didFinish();
                        }
                        completed = true;
                        // For example, with duration 1.0 and resetDelay 0.5, the last frame holds
                        // until stateTime reaches 1.5, then stop() clears running and rewinds.
                        // With a delay of 0 the rewind happens in the same draw.
                        if (stateTime >= duration + resetDelay) {
                            stop();
                        }
                    }
                }
                // While completed, stateTime stays past the duration; for libGDX's non-looping
                // play modes the index is clamped to the last frame, so that frame stays on
                // screen.
                state = animation.getKeyFrameIndex(stateTime);

                region = animation.getKeyFrames()[state];
                // Alpha is multiplied by parentAlpha so that fading a parent group fades this
                // image too.
                batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
                // Without scale or rotation, the short draw call is used and no origin is needed.
                if (scaleX == 1 && scaleY == 1 && rotation == 0) {
                    batch.draw(region, x + imageX, y + imageY, imageWidth, imageHeight);
                } else {
                    // The origin is passed relative to the frame's corner, so scaling and rotation
                    // pivot on the actor's origin.
                    batch.draw(region, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth, imageHeight, scaleX, scaleY, rotation);
                }
            }
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    public float getStateTime() {
        return stateTime;
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        if (running)
            stateTime += deltaTime;
    }

    @Override
    public void layout() {
        final com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation = getCurrentAnimation();

        float regionWidth;
        float regionHeight;
        // The length check avoids calling getKeyFrame on an animation with no frames.
        if (animation != null && animation.getKeyFrames().length > 0) {
            regionWidth = animation.getKeyFrame(0.0f).getRegionWidth();
            regionHeight = animation.getKeyFrame(0.0f).getRegionHeight();
        } else {
            // Returning here leaves the previous image size and offset in place.
            if (drawable == null) return;
            regionWidth = drawable.getMinWidth();
            regionHeight = drawable.getMinHeight();
        }

        float width = getWidth();
        float height = getHeight();
        // scaling fits the frame size into the actor's width and height, and the result gives the
        // drawn size.
        Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);

        imageWidth = size.x;
        imageHeight = size.y;

        final int align = this.align;
        // Left wins over right. Otherwise the frame is centred: a width of 100 with an image width
        // of 60 gives imageX = 20.
        if ((align & Align.left) != 0)
            imageX = 0;
        else if ((align & Align.right) != 0)
            imageX = width - imageWidth;
        else
            imageX = (width - imageWidth) / 2;

        // y grows upward, so top alignment places the frame at height minus image height.
        if ((align & Align.top) != 0)
            imageY = height - imageHeight;
        else if ((align & Align.bottom) != 0)
            imageY = 0;
        else
            imageY = (height - imageHeight) / 2;
    }

    public boolean isAnimation() {
        return animations.size > 0;
    }

    /**
     * @return the animation
     */
    private com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> getCurrentAnimation() {
        // Null for an empty list or an index past the end.
        return (animations.size <= animationCounter) ? null : animations.get(animationCounter);
    }

    public com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> getAnimation() {
        return getCurrentAnimation();
    }

    /**
     * Replaces the whole list and rewinds the index, but keeps stateTime and running. A null
     * argument leaves the list empty, so draw falls back to the plain Image.
     */
    public void setAnimation(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation) {
        animationCounter = 0;
        animations.clear();
        if (animation != null) {
            animations.add(animation);
            layout();
        }
    }
    
    public void setAnimations(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>... animations) {
        animationCounter = 0;
        this.animations.clear();
        if (animations != null && animations.length > 0) {
            this.animations.addAll(animations);
            layout();
        }
    }

    public void setAnimations(Array<com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>> animations) {
        animationCounter = 0;
        this.animations.clear();
        if (animations != null && animations.size > 0) {
            this.animations.addAll(animations);
            layout();
        }
    }

    /**
     * Covers only the current animation, not the whole sequence, and is 0 when there is none.
     */
    public float getDuration() {
        return getCurrentAnimation() != null ? getCurrentAnimation().getAnimationDuration() : 0;
    }

    /**
     * @return the running
     */
    public boolean isAnimating() {
        // Stays true after the last animation completes until stop() runs after resetDelay.
        return running;
    }

    public void setResetDelay(float resetDelay) {
        this.resetDelay = resetDelay;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        super.reset();
        animations.clear();
        stop();
        resetDelay = 0;
    }

    @Override
    public float getAutoWidth(float height) {
        com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation = getCurrentAnimation();
        if (animation != null && animation.getKeyFrames().length > 0) {
            TextureRegion region = animation.getKeyFrame(0.0f);
            height = height / region.getRegionHeight() * region.getRegionWidth();
        } else if (drawable != null) {
            height = height / drawable.getMinHeight() * drawable.getMinWidth();
        }
        return height;
    }

    @Override
    public float getAutoHeight(float width) {
        com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation = getCurrentAnimation();
        if (animation != null && animation.getKeyFrames().length > 0) {
            final TextureRegion region = animation.getKeyFrame(0.0f);
            width = width / region.getRegionWidth() * region.getRegionHeight();
        } else if (drawable != null) {
            width = width / drawable.getMinWidth() * drawable.getMinHeight();
        }
        return width;
    }

    /**
     * didStart fires on play and on each move to the next animation. didEnd fires only when moving
     * away from an animation that is not the last. didFinish fires once when the last non-looping
     * animation ends.
     */
    public interface AnimationListener {

        public void didStart(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation);

        public void didFinish();

        public void didEnd(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation);
    }
}
