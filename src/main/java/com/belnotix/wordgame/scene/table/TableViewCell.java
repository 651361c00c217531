/*
 * A table row widget with a shadowed, left-aligned title label and an optional action indicator
 * group, both placed in `layout`. Subclasses implement `update`, which `setData` calls every time
 * data is assigned. The usual scene2d draw is turned off. `TableViewController` instead calls
 * `draw(CellPart, ...)` once per part with a vertical offset, so it can draw all backgrounds and
 * indicators before any title. `setDisabled` switches the cell tint and the title and shadow
 * colours between two fixed palettes.
 */
package com.belnotix.wordgame.scene.table;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.BaseActor;
import com.belnotix.commons.scene.BaseGroup;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Label;

public abstract class TableViewCell<T> extends BaseWidgetGroup
{
    private static final Color TEXT_COLOR = new Color( 0xffe369ff );
    private static final Color SHADOW_COLOR = new Color( 0x710000ff );

    /**
     * Disabled palette used by `setDisabled`: a translucent grey tint for the whole cell, plus
     * darker text and shadow colours.
     */
    private static final Color DISABLED_COLOR = new Color( 0x99999966 );
    private static final Color TEXT_DISABLED_COLOR = new Color( 0xb96d1cff );
    private static final Color SHADOW_DISABLED_COLOR = new Color( 0x883309ff );

    protected Label title;
    protected BaseGroup actionIndicator;

    /**
     * Last value given to `setData`; null until the first call.
     */
    protected T data;
    private int rowIndex;
    private boolean disabled;
    /**
     * Relative width passed to the indicator's `setSizeX` in `layout`; the one-argument
     * `setActionIndicator` uses 0.2.
     */
    private float actionIndicatorWidth;

    public TableViewCell()
    {
        setBackground( "dialog-row" );
        setupContents();
    }

    private void setupContents()
    {
        // The title is created in the constructor, so it is never null in the other methods;
        // `setTitle` can replace the placeholder text.
        addActor( title = new Label( "Title", Align.left, TEXT_COLOR ) );
        title.setShadowStyle( new Label.ShadowStyle( SHADOW_COLOR, 0.03f, -0.1f ) );
    }

    /**
     * Called by `setData` after the field is stored, so implementations can read either the
     * argument or `data`.
     */
    public abstract void update( T data );

    public void setData( T data )
    {
        this.data = data;
        update( data );
    }

    public T getData()
    {
        return data;
    }

    /**
     * Set by `TableViewController.reloadData` to the row's position; `didSelectRow` reports it
     * back on a click.
     */
    protected void setRowIndex( int rowIndex )
    {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setTitle( String text )
    {
        title.setText( text );
    }

    public void setDisabled( boolean disabled )
    {
        this.disabled = disabled;
        setColor( disabled ? DISABLED_COLOR : Color.WHITE );
        title.setColor( disabled ? TEXT_DISABLED_COLOR : TEXT_COLOR );
        // Changes the colour field of the existing shadow style in place instead of building a new
        // style.
        title.getShadowStyle().color = disabled ? SHADOW_DISABLED_COLOR : SHADOW_COLOR;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setActionIndicator( BaseGroup widget )
    {
        setActionIndicator( widget, 0.2f );
    }

    /**
     * Removes any previous indicator from this group first, so only the newest one stays attached
     * and gets drawn.
     */
    public void setActionIndicator( BaseGroup widget, float relativeWidth )
    {
        if ( actionIndicator != null )
        {
            actionIndicator.remove();
        }
        actionIndicator = widget;
        addActor( actionIndicator );
        actionIndicatorWidth = relativeWidth;
    }

    /**
     * Left empty so the parent's normal child drawing paints nothing here; the controller draws
     * each part through `draw(CellPart, ...)`.
     */
    @Override
    public void draw( Batch batch, float parentAlpha )
    {
        // prevent normal drawing in favor of custom drawing
    }

    /**
     * `BACKGROUND` paints this group's own background at its position shifted by `yOffset`; every
     * other part maps to a child actor and goes to `drawWidget`.
     */
    protected void draw( CellPart part, Batch batch, float parentAlpha, float yOffset )
    {
        if ( part == CellPart.BACKGROUND )
        {
            drawBackground( batch, parentAlpha, getX(), getY() + yOffset );
        }
        else
        {
            com.badlogic.gdx.scenes.scene2d.Actor actor = null;
            switch ( part )
            {
                case TITLE: actor = title; break;
                case ACTION_INDICATOR: actor = actionIndicator; break;
            }
            drawWidget( part, actor, batch, parentAlpha, yOffset );
        }
    }

    /**
     * Moves the child temporarily by the cell's position plus `yOffset`, so it draws where it
     * would appear in the table, then restores both positions so layout state is unchanged.
     * Example: cell y=100, title y=20, yOffset=-40 gives a drawn title y of 80, and afterwards the
     * title is back at 20. A null or hidden actor, such as an unset indicator, is skipped.
     */
    protected void drawWidget( CellPart part, com.badlogic.gdx.scenes.scene2d.Actor actor, Batch batch, float parentAlpha, float yOffset )
    {
        if ( actor == null || !actor.isVisible() )
        {
            return;
        }
        float x = getX();
        float y = getY();
        setPosition( 0, 0 );

        float actorX = actor.getX();
        float actorY = actor.getY();
        actor.setPosition( actorX + x, actorY + y + yOffset );

        // draw independent of parent alpha when the actor ignores it
        if ( actor instanceof BaseActor && ( (BaseActor)actor ).ignoresParentAlpha() )
        {
            // Actors that ignore parent alpha get full opacity, so a faded list leaves them
            // unaffected.
            drawWidget( part, actor, batch, 1.0f );
        }
        else
        {
            drawWidget( part, actor, batch, parentAlpha );
        }
        actor.setPosition( actorX, actorY );

        setPosition( x, y );
    }

    /**
     * Subclasses can override this single per-part hook to change how a child is drawn.
     */
    protected void drawWidget( CellPart part, com.badlogic.gdx.scenes.scene2d.Actor actor, Batch batch, float parentAlpha )
    {
        actor.draw( batch, parentAlpha );
    }

    @Override
    public void layout()
    {
        super.layout();

        // The title gets fixed relative size and position values and is anchored on its left edge.
        title.setSizeX( 0.6f, 0.3f );
        title.setPositionX( 0.06f, 0.54f, Align.left );

        if ( actionIndicator != null )
        {
            // The stored relative width sets the indicator size; the second argument is -1 here.
            actionIndicator.setSizeX( actionIndicatorWidth, -1 );
            actionIndicator.setPositionX( 0.84f, 0.5f, Align.center );
        }
    }


    /**
     * The controller draws `BACKGROUND` and `ACTION_INDICATOR` in a first pass and `TITLE` in a
     * second pass.
     */
    public enum CellPart
    {
        BACKGROUND,
        ACTION_INDICATOR,
        TITLE
    }
}
