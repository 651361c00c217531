/*
 * A vertically scrolling list that builds one pooled cell per row from a `TableViewDataSource`.
 * Call `registerReusableCellClass` and `setDataSource` before `reloadData`, which builds the rows.
 * Each row is sized by the data source and stored in an `IntMap` keyed by row index. A click is
 * hit-tested and walked up the parent chain to the enclosing cell, which is reported to
 * `didSelectRow` unless disabled. `drawChildren` replaces normal drawing with two passes over the
 * cells, so every title sits above every background and indicator.
 */
package com.belnotix.wordgame.scene.table;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.IntMap;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioTrack;
import com.belnotix.commons.scene.Cell;
import com.belnotix.commons.scene.ScrollPane;
import com.belnotix.commons.scene.Table;

public class TableViewController<T> extends ScrollPane
{
    private Table tableView;
    /**
     * Keys run 0 to count-1 after `reloadData`; `getCell`, `scrollToRow` and `setRowMargin` look
     * rows up here.
     */
    private IntMap<TableViewCell<T>> cells = new IntMap<>();
    private Pool<TableViewCell> cellPool;
    private TableViewDataSource<T> dataSource;

    public TableViewController()
    {
        super( "dialog" );
        tableView = new Table();
        tableView.defaults().padTop( Value.percentHeight( 0.02f ) );
        setWidget( tableView );
        // Horizontal scrolling is disabled and vertical scrolling stays enabled.
        setScrollingDisabled( true, false );
        setupFadeScrollBars( 0.2f, 1f );

        addListener( new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                // `hit` with touchable=true returns the deepest touchable actor under the point,
                // often the title rather than the cell itself.
                TableViewController.this.onClick( TableViewController.this.hit( x, y, true ) );
            }
        } );
    }

    /**
     * Recurses through parents until a cell is found. A null result or a non-touchable ancestor
     * ends the search with no selection.
     */
    private void onClick( Actor actor )
    {
        if ( actor instanceof TableViewCell )
        {
            TableViewCell cell = (TableViewCell)actor;
            if ( !cell.isDisabled() && dataSource != null )
            {
                dataSource.didSelectRow( cell.getRowIndex(), cell );
                // The click sound plays only when a selection is actually delivered.
                AudioManager.getInstance().playSound( AudioTrack.DEFAULT_CLICK_AUDIO_TRACK );
            }
        }
        else if ( actor != null && actor.isTouchable() )
        {
            onClick( actor.getParent() );
        }
    }

    public void reloadData()
    {
        // Does nothing until both a cell class and a data source are set.
        if ( cellPool != null && dataSource != null )
        {
            tableView.clearChildren();
            for ( TableViewCell<T> cell : cells.values() )
            {
                cellPool.free( cell );
            }
            // Clearing the pool after freeing discards the old cells, so each `obtain` below
            // builds a fresh cell through the pool.
            cellPool.clear();

            cells.clear();
            int dataCount = dataSource.getDataCount();
            for ( int i = 0; i < dataCount; i++ )
            {
                TableViewCell cell = cellPool.obtain();
                cell.setRowIndex( i );
                tableView.add( cell );
                // Width uses the 0.95 relative value; the height comes from the data source for
                // this row.
                cell.setSizeX( 0.95f, dataSource.getRowHeight( i ) );
                // `setData` calls the subclass's `update`, filling the cell before it is stored.
                cell.setData( dataSource.getData( i ) );
                cells.put( i, cell );

                tableView.row();
            }
        }
    }

    public void scrollToRow( int rowIndex )
    {
        if ( dataSource != null )
        {
            int rowCount = dataSource.getDataCount();
            // Clamps only the upper end: with 5 rows, a request for 9 scrolls to row 4. Negative
            // rows, or an empty table (row -1), find no cell and nothing happens.
            int row = rowIndex >= rowCount ? rowCount - 1 : rowIndex;
            TableViewCell<T> cell = cells.get( row );
            if ( cell != null )
            {
                // Lays out first so the cell's coordinates are current before centring on it.
                layout();
                scrollToCenter( cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight() );
                updateVisualScroll();
            }
        }
    }

    public void setRowMargin( int row, float margin )
    {
        TableViewCell cell = cells.get( row );
        if ( cell != null )
        {
            Cell tableCell = tableView.getCell( cell );
            if ( tableCell != null )
            {
                tableCell.padBottom( margin );
                // Invalidates the hierarchy so the new bottom padding changes the table size, then
                // lays out right away.
                tableView.invalidateHierarchy();
                layout();
            }
        }
    }

    public TableViewCell<T> getCell( int row )
    {
        // The bounds check against `cells.size` relies on the keys being contiguous from 0.
        return row >= 0 && row < cells.size ? cells.get( row ) : null;
    }

    public void setDataSource( TableViewDataSource<T> dataSource )
    {
        this.dataSource = dataSource;
    }

    public TableViewDataSource<T> getDataSource()
    {
        return dataSource;
    }

    public void registerReusableCellClass( Class<? extends TableViewCell> cellClass )
    {
        // `Pools.get` returns a reflection pool for the class, so the cell class needs a
        // no-argument constructor.
        cellPool = (Pool) Pools.get( cellClass );
    }

    @Override
    protected void drawChildren( com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha )
    {
        // The table's current y is passed as each cell's `yOffset`, so parts follow the table's
        // vertical position.
        final float y = tableView.getY();

        for ( TableViewCell<T> cell : cells.values() )
        {
            cell.draw( TableViewCell.CellPart.BACKGROUND, batch, parentAlpha, y );
            cell.draw( TableViewCell.CellPart.ACTION_INDICATOR, batch, parentAlpha, y );
        }

        // A second loop, so every title is drawn after every row's background and indicator.
        for ( TableViewCell<T> cell : cells.values() )
        {
            cell.draw( TableViewCell.CellPart.TITLE, batch, parentAlpha, y );
        }
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();

        // The table is sized to fill this pane.
        tableView.setSizeX( 1, 1 );

        if ( dataSource == null )
        {
            return;
        }

        int rowCount = dataSource.getDataCount();
        for ( int i = 0; i < rowCount; i++ )
        {
            TableViewCell<T> cell = cells.get( i );
            if ( cell != null )
            {
                // Reapplies row sizes after a resize; rows without a cell are skipped.
                cell.setSizeX( 0.95f, dataSource.getRowHeight( i ) );
            }
        }
    }
}
