package world.romas.easycalc.data;

import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import world.romas.easycalc.App;
import world.romas.easycalc.R;
import world.romas.easycalc.data.cellstyles.BackgroundColor;
import world.romas.easycalc.data.cellstyles.BoldText;
import world.romas.easycalc.data.cellstyles.CellStyle;
import world.romas.easycalc.data.cellstyles.CurrencySuffix;
import world.romas.easycalc.data.cellstyles.DecimalSize;
import world.romas.easycalc.data.cellstyles.ItalicText;
import world.romas.easycalc.data.cellstyles.StrikethroughText;
import world.romas.easycalc.data.cellstyles.TextAlign;
import world.romas.easycalc.data.cellstyles.TextColor;
import world.romas.easycalc.data.cellstyles.UnderlinedText;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

public class Cell extends Observable implements Serializable {
    private static final long serialVersionUID = 100;
    private static final String TAG = "Data.Cell";

    private String expression = "";
    private String text = "";
    private String result = "";
    private Type type;
    private Set<CellStyle> styleSet = new HashSet<>();
    private Set<CellStyle> customStyleSet = new HashSet<>();
    private final String name;
    private transient boolean isChange = false;

    /**
     * Create new cell with default values (Type = DIGITAL, styles of Cell.Type.DIGITAL)
     *
     * @param name name of cell
     */
    public Cell(String name) {
        this.name = name;
        setType(Type.DIGITAL);
    }

    private Cell(String name, String expression, String text, String result, Type type, Set<CellStyle> styleSet, Set<CellStyle> customStyleSet) {
        this.name = name;
        this.expression = expression;
        this.text = text;
        this.result = result;
        this.type = type;
        this.styleSet = new HashSet<>(styleSet);
        this.customStyleSet = new HashSet<>(customStyleSet);
    }

    public Cell(String name, Cell other) {
        this(name, other.getExpression(), other.getText(), other.getResult(), other.getType(), other.getStyles(), other.getCustomStyles());
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        if (type == null) {
            type = Type.DIGITAL;
        }
        if (styleSet == null) {
            styleSet = new HashSet<>();
            styleSet.addAll(type.getStyles());
        }
        if (customStyleSet == null) {
            customStyleSet = new HashSet<>();
        }
        applyStyles();
        isChange = false;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * Get cell name
     *
     * @return name of cell
     */
    public String getName() {
        return name;
    }

    /**
     * Get expression from cell
     *
     * @return expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Set expression to cell and also set expression as text
     *
     * @param expression its new expression
     */
    public void setExpression(String expression) {
        setChange(true);
        this.expression = expression;
        setText(expression);
        setChanged();
        notifyObservers("setExpression");
    }

    /**
     * Get text to show
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Set text to cell
     *
     * @param text will show as this
     */
    public void setText(String text) {
        this.text = text;
        setChanged();
        notifyObservers("setText");
    }

    /**
     * Get result from cell
     *
     * @return result
     */
    public String getResult() {
        return result;
    }

    /**
     * Set result to cell
     *
     * @param result its new result
     */
    public void setResult(String result) {
        setChange(false);
        this.result = result;
    }

    /**
     * Get cell's type
     *
     * @return type of this cell
     */
    public Type getType() {
        return type;
    }

    /**
     * Set cell's type
     * Its make changes from templates {@link Type}
     *
     * @param type new type
     */
    public void setType(Type type) {
        setChange(true);
        this.type = type;
        this.styleSet = new HashSet<>(type.getStyles());
        applyStyles();
        setChanged();
        notifyObservers("setType");
    }

    /**
     * Reset styles to default and clear all user custom styles
     */
    public void resetStyles() {
        customStyleSet = new HashSet<>();
        styleSet = new HashSet<>(type.getStyles());
        setChanged();
        notifyObservers("resetStyles");
        applyStyles();
    }

    /**
     * Add style or styles to cell
     * Its uses for apply new styles
     *
     * @param styles new styles
     */
    public void addCustomStyles(CellStyle... styles) {
        for (CellStyle cellStyle : styles) {
            if (!customStyleSet.add(cellStyle)) {
                customStyleSet.remove(cellStyle);
                customStyleSet.add(cellStyle);
            }
        }
        setChanged();
        notifyObservers("addCustomStyles");
        applyStyles();
    }

    /**
     * Add custom styles to cell
     * Its uses for apply new styles
     *
     * @param styles new styles
     */
    public void addCustomStyles(Set<CellStyle> styles) {
        for (CellStyle cellStyle : styles) {
            if (!customStyleSet.add(cellStyle)) {
                customStyleSet.remove(cellStyle);
                customStyleSet.add(cellStyle);
            }
        }
        setChanged();
        notifyObservers("addCustomStyles");
        applyStyles();
    }

    public Set<CellStyle> getCustomStyles() {
        return customStyleSet;
    }


    /**
     * Writes the current styles to the cell from the list of custom styles
     */
    public void applyStyles() {
        for (CellStyle cellStyle : customStyleSet) {
            if (!styleSet.add(cellStyle)) {
                styleSet.remove(cellStyle);
                styleSet.add(cellStyle);
            }
        }
        setChanged();
        notifyObservers("applyStyles");
    }


    /**
     * Get styles of cell
     *
     * @return all styles
     * Note: Don't modify styles set directly, use methods for modify styles
     */
    public Set<CellStyle> getStyles() {
        return styleSet;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
    }

    /**
     * Forces to apply current changes to the cell
     */
    public void updateCell() {
        setChanged();
        notifyObservers("update");
    }


    /**
     * Default data type for cells
     * DIGITAL, TEXT, FINANCIAL
     */
    public enum Type {
        DIGITAL, TEXT, FINANCIAL;
        private Set<CellStyle> styleSet = new HashSet<>();

        private void createStyles(CellStyle... initStyles) {
            styleSet.clear();
            styleSet.addAll(Arrays.asList(initStyles));
        }

        /**
         * Rebuild default styles of all types and return styles of this type
         *
         * @return cells styles
         */
        public Set<CellStyle> getStyles() {
            DIGITAL.createStyles(
                    new TextAlign(TextAlign.Type.RIGHT),
                    new TextColor(Color.BLACK),
                    new BackgroundColor(Color.WHITE),
                    new StrikethroughText(false),
                    new BoldText(false),
                    new ItalicText(false),
                    new UnderlinedText(false),
                    new DecimalSize(DecimalSize.DISABLED),
                    new CurrencySuffix(CurrencySuffix.DISABLED));

            FINANCIAL.createStyles(
                    new TextAlign(TextAlign.Type.RIGHT),
                    new TextColor(Color.BLACK),
                    new BackgroundColor(Color.WHITE),
                    new StrikethroughText(false),
                    new BoldText(false),
                    new ItalicText(false),
                    new UnderlinedText(false),
                    new DecimalSize(DecimalSize.FINANCIAL_SIZE),
                    new CurrencySuffix(CurrencySelector.getInstance().getLastSelected()));

            TEXT.createStyles(new TextAlign(TextAlign.Type.LEFT),
                    new TextColor(Color.BLACK),
                    new BackgroundColor(Color.WHITE),
                    new StrikethroughText(false),
                    new BoldText(false),
                    new ItalicText(false),
                    new UnderlinedText(false),
                    new DecimalSize(DecimalSize.DISABLED),
                    new CurrencySuffix(CurrencySuffix.DISABLED));

            return styleSet;
        }


        @Override
        public String toString() {
            switch (this) {
                case DIGITAL:
                    return App.getContext().getString(R.string.cell_type_digital);
                case TEXT:
                    return App.getContext().getString(R.string.cell_type_text);
                case FINANCIAL:
                    return App.getContext().getString(R.string.cell_type_financial);
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Marks the cell as changed and notifies observers about the event
     *
     * @param event Any String
     */
    public void notifyCellWasChange(String event) {
        Log.d(TAG, name + " notifyCellWasChange: " + event);
        setChange(true);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public String toString() {
        return getText();
    }

}
