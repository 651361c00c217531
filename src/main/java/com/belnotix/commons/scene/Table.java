package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Lays out its actors in rows and columns, as libGDX's Table does, but keeps each actor at the
 * size it is given (with the relative helpers): a column is as wide as its widest actor, a row as
 * high as its highest actor plus the cell paddings. Expanding columns and rows share the spare
 * space of the table equally; the grid is centred in the table and each actor in its cell.
 */
public class Table extends BaseWidgetGroup {
    private final Array<Cell> cells = new Array<>();
    private final Cell defaults = new Cell();
    private int column, row;
    private boolean clip;

    private float[] columnWidths = new float[0], rowHeights = new float[0];
    private boolean[] expandColumns = new boolean[0], expandRows = new boolean[0];

    /** Adds the actor in the next column of the current row, with the defaults' settings. */
    public Cell add(Actor actor) {
        // A cell's column and row are fixed when it is added.
        Cell cell = new Cell(defaults, actor, column++, row);
        cells.add(cell);
        addActor(actor);
        return cell;
    }

    /** Ends the current row; returns the defaults, which apply to the cells added after. */
    public Cell row() {
        // row() on an empty row adds no empty row.
        if (column > 0) {
            row++;
            column = 0;
        }
        return defaults;
    }

    /** The settings every cell added afterwards starts with. */
    public Cell defaults() {
        return defaults;
    }

    /** The actor's cell, or null if the actor is not in the table. */
    public Cell getCell(Actor actor) {
        for (Cell cell : cells) {
            // Compared by identity; the first matching cell is returned.
            if (cell.actor == actor) return cell;
        }
        return null;
    }

    /** Whether the children are clipped to the table's bounds. */
    public void setClip(boolean clip) {
        this.clip = clip;
    }

    /** Also removes every cell: the next actor starts the first row again. */
    @Override
    public void clearChildren(boolean unfocus) {
        super.clearChildren(unfocus);
        cells.clear();
        column = 0;
        row = 0;
    }

    @Override
    public void layout() {
        super.layout();
        // Actors are only placed, never sized, by the table.
        resizeCells();
    }

    /** Fits the cells to the actors' current sizes and places the actors in them. */
    public void resizeCells() {
        // measure rebuilds the size arrays that the rest of this method reads.
        float width = measure();
        float height = sum(rowHeights);
        // With no spare space the grid keeps its natural size and overflows the table equally on
        // both sides. Example: table 300, columns 100 and 80, one expanding: that one becomes 220.
        width += share(columnWidths, expandColumns, getWidth() - width);
        height += share(rowHeights, expandRows, getHeight() - height);

        // The top edge of the grid; rows are placed downward from it.
        float left = (getWidth() - width) / 2, top = getHeight() - (getHeight() - height) / 2;
        for (Cell cell : cells) {
            float x = left, y = top;
            for (int i = 0; i < cell.column; i++) x += columnWidths[i];
            for (int i = 0; i < cell.row; i++) y -= rowHeights[i];
            float padTop = cell.getPadTop(), padBottom = cell.getPadBottom();
            // The space inside the paddings, in which the actor is centred vertically. Example:
            // row 60, pads 10 and 10, actor 20: actor 20 below the row's top.
            float areaHeight = rowHeights[cell.row] - padTop - padBottom;
            Actor actor = cell.actor;
            // No horizontal padding: the actor is centred in its column's width.
            actor.setPosition(x + (columnWidths[cell.column] - actor.getWidth()) / 2,
                    y - padTop - areaHeight + (areaHeight - actor.getHeight()) / 2);
        }
    }

    @Override
    public float getPrefWidth() {
        return measure();
    }

    @Override
    public float getPrefHeight() {
        // measure fills rowHeights. The preferred size ignores expansion.
        measure();
        return sum(rowHeights);
    }

    /** Works out the columns' and rows' natural sizes and which expand; returns the grid's width. */
    private float measure() {
        int columns = 0, rows = 0;
        for (Cell cell : cells) {
            columns = Math.max(columns, cell.column + 1);
            rows = Math.max(rows, cell.row + 1);
        }
        columnWidths = new float[columns];
        rowHeights = new float[rows];
        expandColumns = new boolean[columns];
        expandRows = new boolean[rows];
        for (Cell cell : cells) {
            Actor actor = cell.actor;
            columnWidths[cell.column] = Math.max(columnWidths[cell.column], actor.getWidth());
            rowHeights[cell.row] = Math.max(rowHeights[cell.row], actor.getHeight() + cell.getPadTop() + cell.getPadBottom());
            // One expanding cell makes both its column and its row expand.
            expandColumns[cell.column] |= cell.expand;
            expandRows[cell.row] |= cell.expand;
        }
        return sum(columnWidths);
    }

    /** Adds equal parts of the spare space to the expanding sizes; returns what was added. */
    private static float share(float[] sizes, boolean[] expand, float spare) {
        int expanding = 0;
        for (boolean e : expand) {
            if (e) expanding++;
        }
        // Sizes are left untouched when nothing expands or there is no spare space.
        if (spare <= 0 || expanding == 0) return 0;
        for (int i = 0; i < sizes.length; i++) {
            // Example: 90 spare among 3 expanding sizes adds 30 to each.
            if (expand[i]) sizes[i] += spare / expanding;
        }
        return spare;
    }

    private static float sum(float[] sizes) {
        float sum = 0;
        for (float size : sizes) sum += size;
        return sum;
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if (!clip) {
            super.drawChildren(batch, parentAlpha);
            return;
        }
        batch.flush();
        // As in ScrollPane: without a transform the clip is placed at the table's position.
        float x = isTransform() ? 0 : getX(), y = isTransform() ? 0 : getY();
        if (clipBegin(x, y, getWidth(), getHeight())) {
            super.drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}
