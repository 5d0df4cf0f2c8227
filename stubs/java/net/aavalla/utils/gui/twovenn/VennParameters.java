/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.gui.twovenn;

/**
 * What a two-set Venn diagram shows: the sizes of A, B and their intersection, the labels of the
 * three regions (A only, A and B, B only) and how to draw them.
 */
public class VennParameters implements Cloneable {

    /** What a label shows. */
    public enum LabelType {
        /** the label text and the number */
        PREFIXANDNUMBER,
        /** nothing */
        NONE
    }

    private int aTotal;
    private int bTotal;
    private int abIntersect;
    private String aLabel = "";
    private String bLabel = "";
    private String abLabel = "";
    private int minFontSize = 12;
    private int maxFontSize = 72;
    private LabelType embeddedLabelType = LabelType.PREFIXANDNUMBER;
    private LabelType externalLabelType = LabelType.NONE;
    private boolean antialiase = true;
    private int lineThickness = 1;

    public int getaTotal() {
        return aTotal;
    }

    public void setaTotal(int aTotal) {
        this.aTotal = aTotal;
    }

    public int getbTotal() {
        return bTotal;
    }

    public void setbTotal(int bTotal) {
        this.bTotal = bTotal;
    }

    public int getAbIntersect() {
        return abIntersect;
    }

    public void setAbIntersect(int abIntersect) {
        this.abIntersect = abIntersect;
    }

    /** Label of the region A only. */
    public String getaLabel() {
        return aLabel;
    }

    public void setaLabel(String aLabel) {
        this.aLabel = aLabel;
    }

    /** Label of the region B only. */
    public String getbLabel() {
        return bLabel;
    }

    public void setbLabel(String bLabel) {
        this.bLabel = bLabel;
    }

    /** Label of the intersection. */
    public String getAbLabel() {
        return abLabel;
    }

    public void setAbLabel(String abLabel) {
        this.abLabel = abLabel;
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public void setMinFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    /** Labels inside the three regions (region label and count; a row below if they do not fit). */
    public LabelType getEmbeddedLabelType() {
        return embeddedLabelType;
    }

    public void setEmbeddedLabelType(LabelType embeddedLabelType) {
        this.embeddedLabelType = embeddedLabelType;
    }

    /** A row below the circles with the three region labels and counts. */
    public LabelType getExternalLabelType() {
        return externalLabelType;
    }

    public void setExternalLabelType(LabelType externalLabelType) {
        this.externalLabelType = externalLabelType;
    }

    public boolean getAntialiase() {
        return antialiase;
    }

    public void setAntialiase(boolean antialiase) {
        this.antialiase = antialiase;
    }

    /** Width of the circle outlines in pixels. */
    public int getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(int lineThickness) {
        this.lineThickness = lineThickness;
    }

    @Override
    public VennParameters clone() {
        try {
            return (VennParameters) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
