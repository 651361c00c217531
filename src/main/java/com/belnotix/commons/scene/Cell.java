package com.belnotix.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

/**
 * The layout settings of one Table cell: its actor, its place in the grid, its top and bottom
 * padding and whether it takes a share of the table's spare space.
 */
public class Cell {
    Actor actor;
    int column, row;
    boolean expand;
    /**
     * No padding by default.
     */
    Value padTop = Value.zero, padBottom = Value.zero;

    Cell() {
    }

    /** A cell with the settings of the defaults. */
    Cell(Cell defaults, Actor actor, int column, int row) {
        // The padding values are shared with the defaults, not copied.
        expand = defaults.expand;
        padTop = defaults.padTop;
        padBottom = defaults.padBottom;
        this.actor = actor;
        this.column = column;
        this.row = row;
    }

    /** The cell's column and row share the table's spare width and height with the other expanding ones. */
    public Cell expand() {
        expand = true;
        return this;
    }

    /** The value is taken of the cell's actor (e.g. Value.percentHeight of the actor's height). */
    public Cell padTop(Value value) {
        padTop = value;
        return this;
    }

    public Cell padBottom(float pixels) {
        // A fixed size in pixels, whatever the actor's size.
        padBottom = new Value.Fixed(pixels);
        return this;
    }

    float getPadTop() {
        // Evaluated on each call, so a relative value follows the actor's current size.
        return padTop.get(actor);
    }

    float getPadBottom() {
        return padBottom.get(actor);
    }
}
