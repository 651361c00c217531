/*
 * Draws registered Labels itself instead of letting them draw in their own place in the scene
 * graph. Each act computes every label's stage-space origin, adjusted by the offset of a Button it
 * sits in, into the Vector2 stored for that label. draw temporarily moves each visible label by
 * that position relative to this layer's parent, calls drawFromLayer, and restores the old
 * position. Registering a label makes its own draw skip rendering, so labels should be removed or
 * cleared when the layer is dropped.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * Draws {@link Label}s on a separate layer.
 */
public class LabelDrawLayer extends Actor {
    /**
     * Maps each label to its last computed stage position; values are reused and overwritten in
     * place.
     */
    private final ObjectMap<Label, Vector2> labels;

    public LabelDrawLayer() {
        labels = new ObjectMap<>();
    }

    public void addLabel(final Label actor) {
        // The start value is a placeholder until the first act computes the real position.
        labels.put(actor, new Vector2(-actor.getWidth(), -actor.getHeight()));
        actor.setLayer(this);
    }

    public void removeLabel(final Label actor) {
        labels.remove(actor);
        actor.setLayer(null);
    }

    public void clearLabels() {
        Iterator iterator = labels.keys().iterator();
        while (iterator.hasNext()) ((Label) iterator.next()).setLayer(null);
        labels.clear();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        calculateLabelPositions();
    }

    private void calculateLabelPositions() {
        Iterator iterator = labels.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
            calculateLabelPosition((Label) entry.key, (Vector2) entry.value);
        }
    }

    private void calculateLabelPosition(final Label label, final Vector2 outPosition) {
        // Converts the label's local origin (0,0) to stage coordinates, written into the stored
        // vector.
        label.localToStageCoordinates(outPosition.setZero());
        Group current = label.getParent();

        //Label is inside a button
        //Checks the parent and up to two further ancestors for a button
        for (int i = 2; i >= 0; i--) {
            if (current instanceof Button) {
                Button button = (Button) current;
                // Disabled takes precedence over pressed; offsets are fractions of the button
                // size, so a 100-wide button with pressedOffsetX 0.02 shifts by 2 pixels.
                if ((!button.isPressed()) || button.isDisabled()) {
                    if (button.isDisabled()) {
                        outPosition.add(button.getWidth() * button.style.disabledOffsetX, button.getHeight() * button.style.disabledOffsetY);
                    } else {
                        outPosition.add(button.getWidth() * button.style.unpressedOffsetX, button.getHeight() * button.style.unpressedOffsetY);
                    }
                } else {
                    outPosition.add(button.getWidth() * button.style.pressedOffsetX, button.getHeight() * button.style.pressedOffsetY);
                }
                // Only the nearest Button is applied.
                break;
            }
            if (current != null) {
                current = current.getParent();
            } else {
                break;
            }
        }

    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Labels are stored in stage coordinates; offset them by the parent's position
        float px = getParent().getX();
        float py = getParent().getY();
        // With a transformed parent the batch is already in the parent's space, so labels are
        // drawn at their own positions unchanged.
        boolean transform = getParent().isTransform();
        Iterator iterator = labels.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
            Label label = (Label) entry.key;
            if (label.isVisible()) {
                float cx = label.getX();
                float cy = label.getY();
                if (!transform) label.setPosition(((Vector2) entry.value).x - px, ((Vector2) entry.value).y - py);
                // Labels that ignore parent alpha are drawn with full layer alpha.
                if (label.ignoresParentAlpha()) {
                    label.drawFromLayer(batch, 1f);
                } else {
                    label.drawFromLayer(batch, parentAlpha);
                }
                // Restoring the position leaves the label's layout unaffected by the layer.
                if (!transform) label.setPosition(cx, cy);
            }
        }
    }
}
