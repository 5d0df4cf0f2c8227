/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.gui.twovenn;

/**
 * The geometry of a two-set Venn diagram in pixels, made by
 * {@link VennCreator#calculateVennDrawData}: image size, circle centres (on one horizontal line)
 * and radii.
 */
public class VennDrawData {

    final int width;
    final int height;
    final double ax;
    final double bx;
    final double y;
    final double ra;
    final double rb;

    VennDrawData(int width, int height, double ax, double bx, double y, double ra, double rb) {
        this.width = width;
        this.height = height;
        this.ax = ax;
        this.bx = bx;
        this.y = y;
        this.ra = ra;
        this.rb = rb;
    }
}
