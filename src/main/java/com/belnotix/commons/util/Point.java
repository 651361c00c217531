package com.belnotix.commons.util;

/**
 * A cell of a grid: column x, row y.
 */
public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        // Equal points get equal hashes, as equals requires; e.g. (1, 2) gives 31 + 2 = 33.
        return 31 * x + y;
    }
}
