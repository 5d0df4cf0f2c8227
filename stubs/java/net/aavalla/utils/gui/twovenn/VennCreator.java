/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.gui.twovenn;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * Draws area-proportional two-set Venn diagrams: the circle areas are proportional to the set
 * sizes and the overlap's area to the intersection. Region labels go inside their region in the
 * largest common font size that fits; those that do not fit go in a row below the circles.
 */
public class VennCreator {

    private static final Color COLOR_A = new Color(60, 120, 220, 110);
    private static final Color COLOR_B = new Color(220, 70, 50, 110);

    private VennCreator() {
    }

    /** Places the two circles, as large as fits, in an image of the given size. */
    public static VennDrawData calculateVennDrawData(VennParameters p, int width, int height) {
        double a = Math.max(0, p.getaTotal());
        double b = Math.max(0, p.getbTotal());
        double ab = Math.min(Math.max(0, p.getAbIntersect()), Math.min(a, b));
        double ra = Math.sqrt(a / Math.PI);
        double rb = Math.sqrt(b / Math.PI);
        double d = centreDistance(ra, rb, ab);

        // room around the circles for the outline, and below them for the rows of labels
        // that do not fit inside (and the external labels)
        double margin = p.getLineThickness() + 5;
        int rows = p.getExternalLabelType() == VennParameters.LabelType.NONE ? 1 : 2;
        double w = Math.max(0, width - 2 * margin);
        double h = Math.max(0, height - 2 * margin - rows * lineHeight(p));
        double scale = 0;
        if (ra + d + rb > 0) {
            scale = Math.min(w / (ra + d + rb), h / (2 * Math.max(ra, rb)));
        }
        double ax = (width - scale * (ra + d + rb)) / 2 + scale * ra;
        return new VennDrawData(width, height, ax, ax + scale * d, margin + h / 2, scale * ra, scale * rb);
    }

    /**
     * Draws the diagram.
     * @param opaque true: white background; false: transparent background
     */
    public static BufferedImage createVennImage(VennParameters p, VennDrawData d, boolean opaque) {
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (p.getAntialiase()) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        if (opaque) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, d.width, d.height);
        }
        Ellipse2D ea = new Ellipse2D.Double(d.ax - d.ra, d.y - d.ra, 2 * d.ra, 2 * d.ra);
        Ellipse2D eb = new Ellipse2D.Double(d.bx - d.rb, d.y - d.rb, 2 * d.rb, 2 * d.rb);
        g.setColor(COLOR_A);
        g.fill(ea);
        g.setColor(COLOR_B);
        g.fill(eb);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(p.getLineThickness()));
        if (d.ra > 0) {
            g.draw(ea);
        }
        if (d.rb > 0) {
            g.draw(eb);
        }

        // regions A only, A and B, B only: counts, centre x, free width and height
        int ab = p.getAbIntersect();
        String[] labels = {p.getaLabel(), p.getAbLabel(), p.getbLabel()};
        int[] counts = {p.getaTotal() - ab, ab, p.getbTotal() - ab};
        double aLeft = d.ax - d.ra, aRight = d.ax + d.ra, bLeft = d.bx - d.rb, bRight = d.bx + d.rb;
        double[] left = {aLeft, Math.max(aLeft, bLeft), Math.max(aRight, bLeft)};
        double[] right = {Math.min(aRight, bLeft), Math.min(aRight, bRight), bRight};
        double[] cx = new double[3];
        double[] room = new double[3];
        for (int i = 0; i < 3; i++) {
            cx[i] = (left[i] + right[i]) / 2;
            double chordA = chord(d.ra, cx[i] - d.ax), chordB = chord(d.rb, cx[i] - d.bx);
            room[i] = i == 0 ? chordA : i == 2 ? chordB : Math.min(chordA, chordB);
        }

        Font minFont = new Font(Font.SANS_SERIF, Font.PLAIN, p.getMinFontSize());
        StringBuilder below = new StringBuilder(); // labels that do not fit in their region
        if (p.getEmbeddedLabelType() == VennParameters.LabelType.PREFIXANDNUMBER) {
            boolean[] inside = new boolean[3];
            for (int i = 0; i < 3; i++) {
                inside[i] = fits(g.getFontMetrics(minFont), labels[i], counts[i], right[i] - left[i], room[i]);
            }
            // the largest common font size at which every inside label fits its region
            Font font = minFont;
            for (int size = p.getMaxFontSize(); size > p.getMinFontSize(); size--) {
                Font f = minFont.deriveFont((float) size);
                boolean all = true;
                for (int i = 0; i < 3; i++) {
                    all &= !inside[i] || fits(g.getFontMetrics(f), labels[i], counts[i], right[i] - left[i], room[i]);
                }
                if (all) {
                    font = f;
                    break;
                }
            }
            for (int i = 0; i < 3; i++) {
                if (inside[i]) {
                    drawLines(g, font, cx[i], d.y, labels[i], "" + counts[i]);
                } else {
                    below.append(below.length() > 0 ? "    " : "").append(labels[i]).append(": ").append(counts[i]);
                }
            }
        }
        double row = d.y + Math.max(d.ra, d.rb) + p.getLineThickness() + lineHeight(p) / 2;
        drawLines(g, minFont, d.width / 2.0, row, below.toString());
        if (p.getExternalLabelType() == VennParameters.LabelType.PREFIXANDNUMBER) {
            String ext = "";
            for (int i = 0; i < 3; i++) {
                ext += (i > 0 ? "    " : "") + labels[i] + ": " + counts[i];
            }
            drawLines(g, minFont, d.width / 2.0, row + lineHeight(p), ext);
        }
        g.dispose();
        return img;
    }

    /** Height of one row of labels below the circles. */
    private static double lineHeight(VennParameters p) {
        return 1.4 * p.getMinFontSize();
    }

    /** Whether the label and the count, in two lines, fit a region of the given width and height. */
    private static boolean fits(FontMetrics fm, String label, int count, double width, double height) {
        int w = Math.max(fm.stringWidth(label), fm.stringWidth("" + count));
        return w <= 0.85 * width && 2 * fm.getHeight() <= 0.85 * height;
    }

    /** Length of the vertical chord of a circle of radius r at horizontal offset dx from its centre. */
    private static double chord(double r, double dx) {
        return r > Math.abs(dx) ? 2 * Math.sqrt(r * r - dx * dx) : 0;
    }

    /** Draws the lines centred on (cx, cy). */
    private static void drawLines(Graphics2D g, Font font, double cx, double cy, String... lines) {
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        double top = cy - lines.length * fm.getHeight() / 2.0;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], (float) (cx - fm.stringWidth(lines[i]) / 2.0),
                    (float) (top + i * fm.getHeight() + fm.getAscent()));
        }
    }

    /**
     * Distance between the centres of circles of radii r1 and r2 at which their overlap has the
     * given area. No overlap: the circles stand a little apart; the whole smaller circle: nested.
     */
    private static double centreDistance(double r1, double r2, double area) {
        double rMin = Math.min(r1, r2);
        if (area <= 0) {
            return r1 + r2 + 0.1 * rMin;
        }
        if (area >= Math.PI * rMin * rMin) {
            return Math.abs(r1 - r2);
        }
        double lo = Math.abs(r1 - r2), hi = r1 + r2; // the lens shrinks as the distance grows
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (lensArea(r1, r2, mid) > area) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }

    /** Area of the overlap of circles of radii r1 and r2 at centre distance d (|r1-r2| &lt; d &lt; r1+r2). */
    private static double lensArea(double r1, double r2, double d) {
        double c1 = Math.max(-1, Math.min(1, (d * d + r1 * r1 - r2 * r2) / (2 * d * r1)));
        double c2 = Math.max(-1, Math.min(1, (d * d + r2 * r2 - r1 * r1) / (2 * d * r2)));
        double k = (-d + r1 + r2) * (d + r1 - r2) * (d - r1 + r2) * (d + r1 + r2);
        return r1 * r1 * Math.acos(c1) + r2 * r2 * Math.acos(c2) - 0.5 * Math.sqrt(Math.max(0, k));
    }
}
