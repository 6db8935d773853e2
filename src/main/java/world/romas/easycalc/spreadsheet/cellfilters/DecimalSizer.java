package world.romas.easycalc.spreadsheet.cellfilters;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shows a number with exactly size decimals, rounding half up. Text that is not a number passes
 * unchanged.
 */
public class DecimalSizer implements CellFilter {
    private static final int ORDER = 1;
    private final int size;

    public DecimalSizer(int size) {
        this.size = size;
    }

    @Override
    public String filter(String s) {
        try {
            return new BigDecimal(s).setScale(size, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return s;
        }
    }

    @Override
    public Integer getOrder() {
        return ORDER;
    }
}
