// Stand-in for com.qozix.tileview's Tile: one 256 px tile of a detail level, by column and row, with the level's data.
package com.qozix.tileview.tiles;

public class Tile {
    private final int column;
    private final int row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** The data given to addDetailLevel, e.g. a path pattern filled with column then row. */
    public Object getData() {
        return data;
    }
}
