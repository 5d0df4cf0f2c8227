/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.util.HashMap;

/**
 * A matrix that stores only the cells that are set. Cells within band of the diagonal live in an
 * array, the others in a map. An unset cell reads as defaultInBand when |row-col| &lt;= band,
 * else as defaultOutOfBand. Setting null unsets a cell.
 */
public class VirtualMatrix<T> {

    private final int rows;
    private final int cols;
    private final int band;
    private final T defaultInBand;
    private final T defaultOutOfBand;
    private final Object[][] inBand; // inBand[row][col - row + band]
    private final HashMap<Long, T> outOfBand = new HashMap<Long, T>();

    public VirtualMatrix(int rows, int cols, int band, T defaultInBand, T defaultOutOfBand) {
        this.rows = rows;
        this.cols = cols;
        this.band = band;
        this.defaultInBand = defaultInBand;
        this.defaultOutOfBand = defaultOutOfBand;
        inBand = new Object[rows][2 * band + 1];
    }

    public void set(int row, int col, T value) {
        check(row, col);
        if (Math.abs(row - col) <= band) {
            inBand[row][col - row + band] = value;
        } else if (value == null) {
            outOfBand.remove(key(row, col));
        } else {
            outOfBand.put(key(row, col), value);
        }
    }

    @SuppressWarnings("unchecked")
    public T get(int row, int col) {
        check(row, col);
        if (Math.abs(row - col) <= band) {
            Object v = inBand[row][col - row + band];
            return v == null ? defaultInBand : (T) v;
        }
        T v = outOfBand.get(key(row, col));
        return v == null ? defaultOutOfBand : v;
    }

    private long key(int row, int col) {
        return (long) row * cols + col;
    }

    private void check(int row, int col) {
        if (row < 0 || row >= rows || col < 0 || col >= cols) {
            throw new IndexOutOfBoundsException("cell (" + row + ", " + col + ") of a " + rows + "x" + cols + " matrix");
        }
    }
}
