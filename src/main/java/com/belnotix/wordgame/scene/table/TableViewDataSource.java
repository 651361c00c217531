/*
 * Callbacks a `TableViewController` uses to count, fill, size and select rows.
 */
package com.belnotix.wordgame.scene.table;

public interface TableViewDataSource<T>
{
    int getDataCount();
    T getData( int rowIndex );
    float getRowHeight( int rowIndex );
    void didSelectRow( int rowIndex, TableViewCell<T> cell );
}
