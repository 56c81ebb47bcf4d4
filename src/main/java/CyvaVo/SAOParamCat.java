package CyvaVo;

/**
 * One SAO parameter category (a row of the DIDB table ParamCat): the characteristic's name,
 * its print format and its allowed range.
 */
public class SAOParamCat {
    private int ident;
    private String name;
    private int width;
    private int fraction;
    private int exponent;
    private float minValue;
    private float maxValue;
    private float fillValue;
    private String description;

    public SAOParamCat(int ident, String name, int width, int fraction, int exponent,
            float minValue, float maxValue, float fillValue) {
        this.ident = ident;
        this.name = name;
        this.width = width;
        this.fraction = fraction;
        this.exponent = exponent;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.fillValue = fillValue;
        this.description = "";
    }

    public int getIdent() {
        return ident;
    }

    public String getName() {
        return name;
    }

    /** Never null. */
    public String getDescription() {
        return description;
    }
}
