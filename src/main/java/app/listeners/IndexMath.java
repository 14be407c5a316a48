/*
 * Row-major flat index: row 2, 5 columns, column 3 and offset 1 give 14.
 */
package app.listeners;

public final class IndexMath {

    public static int linearIndex(int row, int columnCount, int column, int offset) {
        return row * columnCount + column + offset;
    }
}
