/*
 * Spreadsheet model that stores cells in a map keyed by letters-then-row names, with columns
 * numbered from 0 as A. A second map records, for each cell, the names its formula refers to, and
 * it is searched backwards to find the cells that depend on a given cell. The table observes every
 * cell it creates or pastes; on edits it marks itself changed and passes the event to a
 * CellChangeListener. copyCells stores a rectangular block in a Buffer, together with the cells
 * that referred to each block cell, and it must run before pastCells or shiftExpressionCellRef,
 * which read that buffer. pastCells rebuilds the block at a new corner, moving in-block formula
 * references by the offset, and for a cut it also rewrites outside formulas that pointed into the
 * block.
 */
package world.romas.easycalc.data;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Matcher;

import world.romas.easycalc.logic.Tokenizer;

/**
 * Serializable so that cells, size and references can be saved; Observer so that it hears edits
 * made on its cells.
 */
public class Table implements Serializable, Observer {

    private static final String TAG = "Table";
    /**
     * Read by getNumberByLetters, where each letter's position plus one is its digit value.
     */
    private static final String alphabet = "abcdefghijklmnopqrstuvwxyz";
    private static final long serialVersionUID = 10;
    /**
     * Keyed by the name as given to createCell, while getCell upper-cases its argument, so names
     * must be stored in upper case for getCell to find them.
     */
    private Map<String, Cell> cells = new HashMap<>();
    /**
     * Table bounds: pastCells skips any block cell whose column number or row number reaches
     * these.
     */
    private int rows;
    private int columns;
    /**
     * For each cell name, the names its formula refers to, with ranges expanded;
     * getReferenceParentCellNameSet reads it backwards.
     */
    private Map<String, Set<String>> referenceCellsMap = new HashMap<>();
    /**
     * View observers by cell name, attached again to fresh cells in pastCells; transient, so
     * readObject must recreate it.
     */
    private transient Map<String, Observer> observerMap = new HashMap<>();
    /**
     * True for a new table, false right after loading, and set again by edits, clears and pastes.
     */
    private transient boolean isChanged = true;
    private transient Cell selectedCell;
    /**
     * Only copyCells assigns it, so the last block stays available after a paste.
     */
    private transient Buffer buffer;
    private transient CellChangeListener cellChangeListener;

//---------------------------------        Класс Table    --------------------------------------//

    /**
     * Класс Table конструктор.
     */
    public Table(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Класс Table readObject. Служит для восстановления значеий не сохраненных переменных
     *
     * @param in используется для чтения.
     * @throws IOException            Исключение - ошибка ввода вывода
     * @throws ClassNotFoundException Искюлчение - класс не найден
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Left null when the stream carries no value for it, since field initializers do not run
        // during deserialization.
        if (referenceCellsMap == null) referenceCellsMap = new HashMap<>();
        // Transient fields come back null, so this map must exist again before addObservers or
        // pastCells use it.
        if (observerMap == null) observerMap = new HashMap<>();
        isChanged = false;
    }

    /**
     * Класс Table addObservers. Присваиваем всем ячейкам табицы обьекты наблюдатели
     */
    public void addObservers(String name, Observer observer) {
        // The observer is kept even when no cell exists yet, so a later pastCells can attach it to
        // the cell it creates.
        observerMap.put(name, observer);
        if (containsCell(name)) {
            Cell cell = getCell(name);
            cell.addObserver(observer);
            cell.addObserver(this);
            cell.updateCell();
        }
    }

    /**
     * Класс Table update. Класс для перегрузки метода update.
     * Вызывается если Текущая таблица является обсервером
     */
    @Override
    public void update(Observable observable, Object o) {
        // Only the four string events below mark the table changed and reach the listener; any
        // other argument is ignored.
        if (o instanceof String) {
            String str = (String) o;
            Cell cell = (Cell) observable;
            switch (str) {
                case "setExpression":
                case "setType":
                case "resetStyles":
                case "addCustomStyles":
                    isChanged = true;

                    if (cellChangeListener != null) cellChangeListener.onChange(cell, str);
                    break;
            }
        }
    }

    /**
     * Only one listener is kept, and it is transient, so it must be set again after loading.
     */
    public void setCellChangeListener(CellChangeListener cellChangeListener) {
        this.cellChangeListener = cellChangeListener;
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Lets callers reset the flag; later edits, clears and pastes set it again.
     */
    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * Replaces any earlier set for name; pastCells writes to the same map for pasted and shifted
     * cells.
     */
    public void addReferenceCellsSet(String name, Set<String> set) {
        referenceCellsMap.put(name, set);
    }

    public Set<String> getReferenceParentCellNameSet(String childName) {
        Set<String> referenceParentCellNameSet = new HashSet<>();
        // Scans every entry: if B1 refers to A1..A3, asking for A2 returns B1; the result is empty
        // when nothing refers to the cell.
        for (Map.Entry<String, Set<String>> entry : referenceCellsMap.entrySet()) {
            String key = entry.getKey();
            Set<String> cellSet = entry.getValue();
            if (cellSet.contains(childName)) referenceParentCellNameSet.add(key);
        }
        return referenceParentCellNameSet;
    }

    public Cell getSelectedCell() {
        return selectedCell;
    }

    public void setSelectedCell(Cell selectedCell) {
        this.selectedCell = selectedCell;
        this.selectedCell.applyStyles();
    }

    public void setSelectedCell(String name) {
        // getCell returns null for a name with no cell, so the name must exist before applyStyles
        // is called.
        this.selectedCell = getCell(name);
        this.selectedCell.applyStyles();
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public boolean containsCell(String name) {
        return cells.containsKey(name);
    }

    public Cell createCell(String name) {
        Cell cell = new Cell(name);
        cells.put(name, cell);
        // The table observes each cell it creates, so edits to it pass through update.
        cell.addObserver(this);
        return cell;
    }

    public Cell getCell(String name) {
        // Upper-casing lets 'a1' find the cell stored as 'A1'; names never created give null.
        return cells.get(name.toUpperCase());
    }

    public Map<String, Cell> getCells(String name) {
        Map<String, Cell> cells = new HashMap<>();
        // A single name gives a one-entry map; a range 'X:Y' gives every name in the rectangle,
        // with null values for names that have no cell.
        if (!Tokenizer.isCellExtended(name)) {
            cells.put(name, getCell(name));
        } else {
            String[] strings = name.split(":");
            Pair<String, String> firstCellNamePair = getSplitedPairHeaders(strings[0]);
            Pair<String, String> lastCellNamePair = getSplitedPairHeaders(strings[1]);
            int startColumn = getNumberByLetters(firstCellNamePair.first);
            int endColumn = getNumberByLetters(lastCellNamePair.first);
            // Counts are inclusive: 'A1:B2' gives columns 0..1 and rows 1..2, so A1, A2, B1, B2; a
            // range written bottom-right first gives a count of zero or less and an empty map.
            int columns = endColumn - startColumn + 1;
            int startRow = Integer.valueOf(firstCellNamePair.second);
            int endRow = Integer.valueOf(lastCellNamePair.second);
            int rows = endRow - startRow + 1;

            for (int i = 0; i < columns; i++)
                for (int j = 0; j < rows; j++) {
                    String cellName = getLettersByNumber(i + startColumn) + (j + startRow);
                    cells.put(cellName, getCell(cellName));
                }
        }
        return cells;
    }

    public Map<String, Cell> getCells() {
        // Returns the live map itself, so changes made through it change the table.
        return cells;
    }

    public static String getLettersByNumber(int number) {
        // Zero-based number to bijective base-26 letters: 0 -> A, 25 -> Z, 26 -> AA, 701 -> ZZ,
        // 702 -> AAA. Negative numbers get a minus sign before the letters of -number-1, so -1
        // gives -A.
        if (number < 0) return "-" + getLettersByNumber(-number - 1);
        int quotient = number / 26;
        int remainder = number % 26;
        char letter = (char) ('A' + remainder);
        if (quotient == 0) return "" + letter;
        // Subtracting one because a leading A stands for one full cycle: 26 has quotient 1 and
        // remainder 0, so it becomes getLettersByNumber(0) + A = AA.
        return getLettersByNumber(quotient - 1) + letter;
    }

    /**
     * Обратное преобразование к getLettersByNumber: "A" -> 0, "Z" -> 25, "AA" -> 26
     */
    public static int getNumberByLetters(String letters) {
        int number = 0;
        for (char letter : letters.toLowerCase().toCharArray())
            number = number * 26 + alphabet.indexOf(letter) + 1;
        // Each letter counts 1..26, so the total is one above the index: 'AB' gives (1*26 + 2) - 1
        // = 27. Characters outside a–z add zero at their position.
        return number - 1;
    }

    public static Pair<String, String> getSplitedPairHeaders(String cellName) {
        // Splits where a non-digit meets a digit: 'AB12' -> ('AB', '12'). A name with no digit has
        // no second part, and reading it throws.
        String[] split = cellName.split("(?<=\\D)(?=\\d)");
        return new Pair<>(split[0], split[1]);
    }

    public void clearCells(String name) {
        isChanged = true;
        Map<String, Cell> cells = getCells(name);
        // Dropping the cleared cells' reference sets means they no longer count as parents of
        // other cells.
        for (String cellName : cells.keySet())
            referenceCellsMap.remove(cellName);
        // Every name in the range must already have a cell, since getCells maps missing names to
        // null.
        for (Cell cell : cells.values()) {
            cell.setExpression("");
            cell.setResult("");
            cell.setType(Cell.Type.DIGITAL);
            cell.resetStyles();
            cell.setChange(true);
            if (cellChangeListener != null) cellChangeListener.onChange(cell, "clear");
        }
    }

    /**
     * True once any copy or cut has run, as nothing here resets the buffer to null.
     */
    public boolean isBufferFull() {
        return buffer != null;
    }

    public void copyCells(String startCellName, String endCellName, boolean isCut) {
        // Captures, at copy time, the cells that refer to each block cell, so a cut paste can find
        // outside formulas pointing into the block.
        Map<String, Set<String>> referenceParentCellsMap = new HashMap<>();
        Map<String, Cell> selectedCells = getCells(startCellName + ":" + endCellName);
        for (String name : selectedCells.keySet()) {
            referenceParentCellsMap.put(name, getReferenceParentCellNameSet(name));
        }
        // Replaces any earlier buffer; startCellName must be the top-left corner and endCellName
        // the bottom-right one.
        buffer = new Buffer(startCellName, endCellName, selectedCells, referenceParentCellsMap, isCut);
    }

    /**
     * Вставка ячеек из буфера
     *
     * @param name имя ячейки, с которой начинается вставка
     */
    public Map<String, Cell> pastCells(String name) {
        isChanged = true;
        Map<String, Cell> actualCells = new HashMap<>();

        // The given cell is the paste's top-left corner; buffer must already be set by copyCells.
        int startColumn = getNumberByLetters(getSplitedPairHeaders(name).first);
        int startRow = Integer.valueOf(getSplitedPairHeaders(name).second);
        Cell[][] bufferCells = buffer.getCells();
        // A parent outside the block is rewritten once, however many cells of the block it uses.
        Set<String> shiftedParents = new HashSet<>();

        // i walks block columns and j walks block rows, matching the Buffer's [column][row]
        // layout.
        for (int i = 0; i < buffer.getColumns(); i++)
            for (int j = 0; j < buffer.getRows(); j++) {
                int columnNumber = startColumn + i;
                int rowNumber = startRow + j;
                // break leaves only the row loop. Later rows only grow, and a column past the edge
                // breaks at its first row, so the block is clipped: a 3-wide block pasted at
                // column D of a 5-column table pastes D and E and skips F.
                if ((columnNumber >= columns) || (rowNumber >= rows))
                    break;
                //Формирование названия
                String actualName = getLettersByNumber(columnNumber) + rowNumber;
                //создание копии ячейки на базе которой будет создана реальная ячейка
                Cell bufferCell = new Cell("", bufferCells[i][j]);
                //Получение множества ячеек на которые ссылается текущая ячейка (копия)
                Set<String> shiftedReferenceCells = shiftExpressionCellRef(startColumn, startRow, bufferCell);
                //запоминаем множество ячеек на которые ссылается текущая ячейка
                referenceCellsMap.put(actualName, new HashSet<>(shiftedReferenceCells));

                //если включен режим вырезания, сдвигаем ссылки на вырезаемую ячейку в других ячейках
                if (buffer.isCut()) {
                    // Parents come from the snapshot taken in copyCells, not from the current
                    // reference map.
                    Set<String> referenceParentCellNameSet = buffer.getParentReferenceCells(bufferCells[i][j].getName());
                    Log.d(TAG, "referenceParentCellNameSet: " + bufferCells[i][j].getName() + ": " + referenceParentCellNameSet.toString());
                    for (String parentName : referenceParentCellNameSet) {
                        // Parents inside the block are skipped because their own pasted copies
                        // were already shifted as block cells.
                        if (!buffer.contains(parentName) && shiftedParents.add(parentName)) {
                            Cell parentCell = getCell(parentName);
                            // The live parent's formula is rewritten in place so that its
                            // references into the block follow the paste offset.
                            Set<String> parentShiftedReferenceCells = shiftExpressionCellRef(startColumn, startRow, parentCell);
                            referenceCellsMap.put(parentName, new HashSet<>(parentShiftedReferenceCells));
                            Log.d(TAG, "shiftExpressionCellRef: " + parentName + ": " + parentShiftedReferenceCells.toString());
                        }
                    }
                }

                Cell actualCell = new Cell(actualName, bufferCell);
                //записываем кто наблюдает за данной ячейкой
                actualCell.addObserver(observerMap.get(actualName));
                actualCell.addObserver(this);
                actualCell.updateCell();

                // Replaces any cell object stored under this name, which is then no longer
                // reachable through the table.
                cells.put(actualName, actualCell);
                actualCell.setChange(true);
                if (cellChangeListener != null) cellChangeListener.onChange(actualCell, "paste");
                actualCells.put(actualName, actualCell);
            }
        // Only cells actually pasted are returned, keyed by target name; clipped cells are absent.
        return actualCells;
    }

    /**
     * Необходим для копирования и перемещения ячеек. Сдвигает в формуле ячейки ссылки на ячейки,
     * попавшие в буфер, относительно начала вставки.
     *
     * @param startColumn столбец начала вставки
     * @param startRow    строка начала вставки
     * @param cell        ячейка, ссылки в формуле которой необходимо сдвинуть
     * @return множество ячеек (диапазоны раскрыты), на которые ссылается ячейка после сдвига
     */
    @NonNull
    public Set<String> shiftExpressionCellRef(int startColumn, int startRow, Cell cell) {
        //набор ссылок на ячейки или диапазоны ячеек
        ArrayList<String> cellRefsExpressionItems = new ArrayList<>();
        // TEXT cells are treated as having no references, so they return an empty set and their
        // text is left alone.
        if ((cell.getType() != Cell.Type.TEXT)) {
            Matcher matcher = Tokenizer.getExpressionCellRefMatcher(cell.getExpression());
            while (matcher.find())
                cellRefsExpressionItems.add(matcher.group().replace("[", "").replace("]", ""));
        }
        // Offset from the block's original corner to the paste corner: copy from B2, paste at D5
        // gives dx = 2, dy = 3.
        int dx = startColumn - buffer.getStartColumn();
        int dy = startRow - buffer.getStartRow();
        // Names farthest along the shift go first, so a shifted name never meets one still to be
        // shifted: [A0]+[A1] pasted one row down becomes [A1]+[A2], not [A2]+[A2].
        cellRefsExpressionItems.sort((a, b) -> Integer.compare(along(b, dx, dy), along(a, dx, dy)));
        Set<String> shiftedReferenceCells = new HashSet<>();
        for (String name : cellRefsExpressionItems) {
            String shiftedName = name;
            // Only references lying wholly inside the block move; a cell outside it, or a range
            // with one end outside, keeps its text but still counts in the result.
            if (buffer.contains(name)) {
                if (Tokenizer.isCellExtended(name)) {
                    String[] ss = name.split(":");
                    shiftedName = "[" + shiftCellName(ss[0], dx, dy) + ":" + shiftCellName(ss[1], dx, dy) + "]";
                    // String.replace changes every occurrence at once, so a name repeated in the
                    // formula is shifted once, and its later duplicate entry finds nothing left to
                    // replace.
                    cell.setExpression(cell.getExpression().replace("[" + name + "]", shiftedName));
                } else {
                    shiftedName = "[" + shiftCellName(name, dx, dy) + "]";
                    cell.setExpression(cell.getExpression().replace("[" + name + "]", shiftedName));
                }
            }
            shiftedName = shiftedName.replace("[", "").replace("]", "");
            // Ranges are expanded, so A1:A3 adds A1, A2 and A3 whether or not those cells exist.
            shiftedReferenceCells.addAll(getCells(shiftedName).keySet());
        }
        return shiftedReferenceCells;
    }

    /**
     * How far the cell, or a range's first cell, lies along the shift (dx, dy).
     */
    private static int along(String name, int dx, int dy) {
        Pair<String, String> headers = getSplitedPairHeaders(name.split(":")[0]);
        // Dot product of the first cell's (column, row) with (dx, dy): B3 with dx = 2, dy = 1
        // gives 1*2 + 3*1 = 5.
        return getNumberByLetters(headers.first) * dx + Integer.parseInt(headers.second) * dy;
    }

    /**
     * @param name имя ячейки которое необходимо сдвинуть
     * @param dx   односитель сдвиг по ску
     * @param dy   относитель сдвиг по игрику
     * @return - возвращает имя сдвинутой ячейки
     */
    private String shiftCellName(String name, int dx, int dy) {
        Pair<String, String> splitedPairHeaders = getSplitedPairHeaders(name);
        int columnNumber = getNumberByLetters(splitedPairHeaders.first);
        int row = Integer.parseInt(splitedPairHeaders.second);
        String newFirst = getLettersByNumber(columnNumber + dx);
        int newSecond = row + dy;
        // B3 with dx = 1, dy = -1 gives column 2 and row 2, so C2; moving left of column A yields
        // a minus-prefixed name from getLettersByNumber.
        return newFirst + newSecond;
    }

    /**
     * The event name is one of the four passed on by update, or 'clear' or 'paste' from this
     * class.
     */
    public interface CellChangeListener {
        void onChange(Cell cell, String type);
    }

    /**
     * Класс Буфера для чранения вырезаных и скопипрованых ячеест
     */
    private class Buffer {

        /**
         * Block cells indexed [column][row] from the block's top-left corner.
         */
        private final Cell[][] cells;
        private final String firstCellName;
        private final String lastCellName;
        private final int startColumn;
        private final int startRow;
        private final int endRow;
        private final int endColumn;
        private int rows = 0;
        private int columns = 0;
        /**
         * Parent sets of each block name, as captured by copyCells.
         */
        private Map<String, Set<String>> parentReferenceCellsMap;
        private boolean isCut;

        public Buffer(String firstCellName, String lastCellName, Map<String, Cell> selectedCells, Map<String, Set<String>> referenceParentCellsMap, boolean isCut) {
            this.firstCellName = firstCellName;
            this.lastCellName = lastCellName;
            this.parentReferenceCellsMap = referenceParentCellsMap;
            Pair<String, String> firstCellNamePair = getSplitedPairHeaders(firstCellName);
            Pair<String, String> lastCellNamePair = getSplitedPairHeaders(lastCellName);
            this.startColumn = getNumberByLetters(firstCellNamePair.first);
            this.endColumn = getNumberByLetters(lastCellNamePair.first);
            this.isCut = isCut;
            // Inclusive size: B2:C4 gives 2 columns and 3 rows.
            columns = endColumn - startColumn + 1;
            this.startRow = Integer.valueOf(firstCellNamePair.second);
            this.endRow = Integer.valueOf(lastCellNamePair.second);
            rows = endRow - startRow + 1;
            this.cells = new Cell[columns][rows];
            for (int i = 0; i < columns; i++)
                for (int j = 0; j < rows; j++) {
                    String name = getLettersByNumber(startColumn + i) + (startRow + j);
                    Log.d(TAG, "name: " + name);
                    // Each entry is built under its original name, which pastCells uses to look up
                    // the parent snapshot on a cut.
                    cells[i][j] = new Cell(name, selectedCells.get(name));
                }
            Log.d(TAG, "Buffer: " + Arrays.deepToString(cells));
        }

        public String getFirstCellName() {
            return firstCellName;
        }

        public String getLastCellName() {
            return lastCellName;
        }

        public Set<String> getParentReferenceCells(String name) {
            return parentReferenceCellsMap.get(name);
        }

        public Cell[][] getCells() {
            return cells;
        }

        public int getRows() {
            return rows;
        }

        public int getColumns() {
            return columns;
        }

        public int getStartColumn() {
            return startColumn;
        }

        public int getStartRow() {
            return startRow;
        }

        /**
         * @param name Если одиночная точка "D6" или диапазон "D3:X8"
         */
        public boolean contains(String name) {
            // A range counts as inside only when both corners are; because the block is a
            // rectangle, the whole range then lies within it.
            if (Tokenizer.isCellExtended(name)) {
                String[] ss = name.split(":");
                return checkContains(ss[0]) && checkContains(ss[1]);
            } else
                return checkContains(name);
        }

        private boolean checkContains(String name) {
            Pair<String, String> splitedPairHeaders = getSplitedPairHeaders(name);
            int columnNumber = getNumberByLetters(splitedPairHeaders.first);
            int rowNumber = Integer.valueOf(splitedPairHeaders.second);

            // Bounds are inclusive: block B2:C4 contains C4 but not D4 or B1.
            return columnNumber >= startColumn && columnNumber <= endColumn && rowNumber >= startRow && rowNumber <= endRow;
        }

        public boolean isCut() {
            return isCut;
        }
    }

}
