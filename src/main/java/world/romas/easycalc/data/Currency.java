/*
 * Immutable currency value. Equality and hash use only the code, so two instances with the same
 * code but different symbols or names are interchangeable as set members or map keys.
 */
package world.romas.easycalc.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A currency: its ISO code, symbol and name. Two currencies are equal when their codes are.
 */
public class Currency implements Serializable {
    /**
     * Java serialisation checks this against the value stored in a stream. Changing it makes
     * streams written with the old value fail to load.
     */
    private static final long serialVersionUID = 1000;
    private final String code;
    private final String symbol;
    private final String name;

    public Currency(String code, String symbol, String name) {
        this.code = code;
        this.symbol = symbol;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(code, ((Currency) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
