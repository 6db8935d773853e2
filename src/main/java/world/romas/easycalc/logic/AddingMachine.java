/*
 * Evaluates calculator expressions with BigDecimal arithmetic and recalculates a table of cells
 * whose formulas reference each other. A cell formula passes through sigmaReplace, which wraps
 * bare ranges in ∑, then passingLinks, which puts the referenced cells' results in place of the
 * references, then calculateExpression. calculateExpression strips spaces, checks brackets, splits
 * the text into tokens with Tokenizer, converts them to postfix order through Translator and
 * evaluates them on a stack. After the edited cell is recomputed, findParentCells walks the cells
 * that reference it depth-first, flags them changed and orders them in parentCellSet, and
 * calculate recomputes them in that order. Failures travel as ArithmeticException with localized
 * messages: a failed cell stores ERROR, a reference cycle stores LINK_ERROR, and any formula that
 * reads either of them fails in turn.
 */
package world.romas.easycalc.logic;

import android.util.Log;
import android.widget.Toast;

import ch.obermuhlner.math.big.BigDecimalMath;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;

import world.romas.easycalc.App;
import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.Table;

/**
 * Класс реализует функции калькулятора и пересчёта связанных ячеек.<br>
 * При пересчёте таблицы сначала считается выбранная ячейка,
 * затем выполняется поиск ячеек-потомков, которые ссылаются на выбранную ячейку.
 * При нахождении ячейки-потомка её значение также пересчитывается.
 * Рекурсивный поиск выполняется пока не будут найдены все зависимые ячейки.
 */
public class AddingMachine {

    private static final String TAG = "AddingMachine";

    /**
     * Default count of significant digits; the arithmetic itself reads the instance field
     * precision set by a constructor.
     */
    public static final int PRECISION = 11;

    /**
     * Cells being recalculated; it stays null after the two-argument constructor, which leaves
     * only calculateExpression usable because the methods that look up cells read this field.
     */
    private Table table;
    /**
     * Significant digits for the MathContext built in calculateRPNList and for parsing plain
     * numbers, and also the bound that chooses plain or engineering output.
     */
    private int precision;
    private RoundingMode roundingMode;
    /**
     * Cells on the current depth-first path from the edited cell; reaching one of them again means
     * a reference cycle.
     */
    private Set<String> dfsCellSet = new LinkedHashSet<>();
    /**
     * Dependent cells in recalculation order; a name found again is removed and re-added, so it
     * moves behind the cells that reached it later.
     */
    private Set<String> parentCellSet = new LinkedHashSet<>();


    public AddingMachine(int precision, RoundingMode roundingMode) {
        this.precision = precision;
        this.roundingMode = roundingMode;
    }

    public AddingMachine(final Table table, int precision, RoundingMode roundingMode) {
        this.table = table;
        this.precision = precision;
        this.roundingMode = roundingMode;
    }

    /*
     * Метод выполняет рассчёт выбранной ячейки
     * и запускает рассчёт связанных ячеек.
     *
     * @param selectedCell выбранная ячейка
     */
    public void calculate(final Cell selectedCell) {
        String cellName = selectedCell.getName();
        // Dependents are searched only when calculateCell reports a change; an unchanged cell just
        // gets its stored result shown again.
        if (calculateCell(cellName)) {
            findParentCells(cellName);
            // Recomputes in parentCellSet order, so each cell follows the cell it was reached
            // through. With B1 = [A1]+1 and C1 = [B1]×2, editing A1 gives the order B1, then C1.
            for (String name : parentCellSet) {
                calculateCell(name);
            }
        }
    }

    /*
     * Метод изменяет значение ячейки если это требуется
     *
     * @param cellName имя ячейки для пересчёта
     */
    private boolean calculateCell(String cellName) {
        Cell cell = table.getCell(cellName);
        // TEXT cells are never evaluated; every other type goes through the formula steps.
        if (cell.getType() != Cell.Type.TEXT) {
            String expression = cell.getExpression();
            // Only cells flagged as changed are recomputed.
            if (cell.isChange()) {
                Log.d(TAG, "calculateCell: " + cell.getName());
                try {
                    // Order matters: ranges must be wrapped in ∑ before passingLinks replaces them
                    // with comma-separated values, because after that the range brackets are gone.
                    String expressionWithoutLinks = passingLinks(sigmaReplace(expression));
                    String newResult = calculateExpression(expressionWithoutLinks);
                    cell.setText(newResult);
                    cell.setResult(newResult);
                } catch (ArithmeticException e) {
                    cell.setText("ERROR");
                    cell.setResult("ERROR");
                    Toast.makeText(App.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            } else {
                // Unchanged: the shown text is reset to the stored result, and false stops the
                // dependency search.
                cell.setText(cell.getResult());
            }
        } else {
            if (cell.isChange()) {
                Log.d(TAG, "calculate: " + cell.getName());
                // The TEXT marker makes any formula that references this cell throw in
                // passingLinks.
                cell.setResult("TEXT");
                return true;
            }
        }
        return false;
    }

    /*  Метод выполняет рекурсивный поиск не рассчитанных ячеек
     *  и вызывает обработчик для каждой найденной ячейки
     *
     *  @param cellName выбранная ячейка
     */
    private void findParentCells(String cellName) {
        // Cells whose formulas reference cellName, as reported by the table.
        final Set<String> parentCellNames = table.getReferenceParentCellNameSet(cellName);
        for (String parentCellName : parentCellNames) {
            // A name not yet on the path is pushed, flagged changed, moved to the end of
            // parentCellSet and searched in turn. It is popped once its subtree is done, so
            // another branch may visit the same cell again.
            if (!dfsCellSet.contains(parentCellName)) {
                dfsCellSet.add(parentCellName);
                Cell cell = table.getCell(parentCellName);
                cell.setChange(true);
                parentCellSet.remove(parentCellName);
                parentCellSet.add(parentCellName);
                findParentCells(parentCellName);
                dfsCellSet.remove(parentCellName);
            } else {
                Log.d(TAG, "LINK_ERROR");
                for (String outCellName : dfsCellSet) {
                    table.getCell(outCellName).setText("LINK_ERROR");
                    table.getCell(outCellName).setResult("LINK_ERROR");
                }
                // break ends only this loop; callers higher on the path go on with their own
                // parents.
                break;
            }
        }
    }

    /**
     * Recursive variant that recomputes each dependent at once through calculate(Cell) instead of
     * collecting them first, with the same path-based cycle marking.
     */
    private void calculateParentCell(Cell selectedCell) {
        String selectedCellName = selectedCell.getName();
        final Set<String> parentCellNames = table.getReferenceParentCellNameSet(selectedCellName);
        for (String parentCellName : parentCellNames) {
            if (!dfsCellSet.contains(parentCellName)) {
                dfsCellSet.add(parentCellName);
                Cell cell = table.getCell(parentCellName);
                cell.setChange(true);
                calculate(cell);
                dfsCellSet.remove(parentCellName);
            } else {
                Log.d(TAG, "LINK_ERROR");
                for (String outCellName : dfsCellSet) {
                    table.getCell(outCellName).setText("LINK_ERROR");
                    table.getCell(outCellName).setResult("LINK_ERROR");
                }
                break;
            }
        }
    }

    /*
     * Метод ищет функцию суммы в выражении
     * и подбирает нужное значение спарва и слева, добавляет скобки
     *
     * @param expression выражение
     * @return преобразованное выражение
     */
    private String sigmaReplace(String expression) {
        Log.d(TAG, "sigmaReplace expression: " + expression);
        // The matcher scans the original string while expression is cut down to the unread
        // remainder, so each range is found in order within what remains.
        Matcher matcher = Tokenizer.getExpressionCellRefMatcher(expression);
        StringBuilder newExpression = new StringBuilder();
        String extendedCellRef, left;
        while (matcher.find()) {
            extendedCellRef = matcher.group();
            // Single references stay in the remainder and are copied unchanged later.
            if (extendedCellRef.contains(":")) {
                // Splits at the first occurrence of this bracketed range; the regex built from it
                // holds only letters, digits and a colon, so only the opening bracket needs
                // escaping.
                String[] split = expression.split("\\[" + extendedCellRef.substring(1, extendedCellRef.length() - 1) + "]", 2);
                left = split[0];
                expression = split[1];
                newExpression.append(left);
                // A range right after '(' or ',' is already a function argument, as in
                // AVR([A1:A3]), and stays as it is. Anywhere else it becomes a sum: [A1:A3]+1
                // turns into ∑([A1:A3])+1.
                if (left.length() != 0 && (left.charAt(left.length() - 1) == '(' || left.charAt(left.length() - 1) == ',')) {
                    newExpression.append(extendedCellRef);
                } else {
                    newExpression.append("\u2211(").append(extendedCellRef).append(")");
                }
            }
        }
        // Appends whatever follows the last range.
        newExpression.append(expression);
        Log.d(TAG, "sigmaReplace newExpression: " + newExpression.toString());
        return newExpression.toString();
    }

    /*
     * Метод вызывает пересчёт выбранной ячейки.
     */
    public void calculate() {
        // Does nothing when the table has no selected cell.
        final Cell selectedCell = table.getSelectedCell();
        if (selectedCell != null) {
            calculate(selectedCell);
        }
    }

    /*
     * Метод заменяет ссылки на ячейки их значениями,
     * ссылки на пустые ячейки заменяются нулём.
     *
     * @param expression выражение
     */
    private String passingLinks(String expression) {
        // String.replace swaps every occurrence of the matched reference. Later matches still come
        // from the original string, and replacing a reference already substituted changes nothing.
        Matcher m = Tokenizer.getExpressionCellRefMatcher(expression);
        while (m.find()) {
            // The reference without its brackets, such as A1 or A1:A3, as passed to
            // table.getCells.
            String foundCell = m.group().substring(1, m.group().length() - 1);
            Log.d(TAG, "passingLinks found: " + foundCell);
            List<Cell> cells = new ArrayList<>(table.getCells(foundCell).values());
            // A single cell; a missing cell counts as empty.
            if (cells.size() == 1){
                String cellResult = "";
                if (cells.get(0) != null) {
                    cellResult = cells.get(0).getResult();
                }
                // An error or text cell aborts the whole formula with a message naming the cell.
                if (cellResult.equals("ERROR") || cellResult.equals("LINK_ERROR")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message2, foundCell));
                } else if (cellResult.equals("TEXT")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message1, cells.get(0).getName()));
                }
                // An empty single cell reads as 0, so [A1]+5 with A1 empty gives 5.
                if (cellResult.isEmpty()) {
                    cellResult = "0";
                }
                expression = expression.replace(m.group(), cellResult);
            } else {
                // A range: non-empty results are joined by commas, and empty cells are skipped
                // rather than read as 0. With A1=2, A2 empty and A3=5, ∑([A1:A3]) becomes ∑(2,5),
                // so the range supplies two values, not three.
                StringBuilder newValue = new StringBuilder();
                for (Cell cell : cells) {
                    String cellResult = cell.getResult();
                    if (cellResult.equals("ERROR") || cellResult.equals("LINK_ERROR")) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message2, cell.getName()));
                    } else if (cellResult.equals("TEXT")) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message1, cell.getName()));
                    }
                    if (!cellResult.isEmpty()) {
                        newValue.append(cellResult).append(",");
                    }
                }
                // Drops the trailing comma; a range of only empty cells leaves an empty string.
                if (newValue.length()-1 >= 0 && newValue.charAt(newValue.length()-1) == ',') {
                    newValue.deleteCharAt(newValue.length()-1);
                }
                expression = expression.replace(m.group(), newValue);
            }
        }
        return expression;
    }

    /*
     * Метод выполняет рассчёт выражения.
     * Проверка на корректность вынолняется перед вычислениями,
     * в случае ошибки генерируется исключение
     * вместе с информаций в чём ошибка.
     *
     * @param originIn строка для рассчёта
     * @return результат в виде строки
     */
    public String calculateExpression(String originIn) throws ArithmeticException {
        Log.d(TAG, "Expression for calculate: " + originIn);
        // Only spaces are removed.
        String cleanedExpression = cleaning(originIn);
        // An empty expression yields an empty result, not an error.
        if (cleanedExpression.length() == 0) {
            return "";
        }
        // A plain number skips tokenizing and is only rounded and formatted.
        if (Translator.isNumber(cleanedExpression)) {
            return getFormattedDecimalString(cleanedExpression);
        }
        // Brackets are checked before tokenizing, and a mismatch is reported with its own message.
        if (!checkParentheses(cleanedExpression)) {
            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message14));
        }
        List<String> expressionList = Tokenizer.splitExpression(cleanedExpression);
        if (expressionList.size() == 0) {
            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message17));
        }
        long st = System.currentTimeMillis();
        List<String> rpnExpressionList = Translator.translateExpressionListToRPN(expressionList);
        Log.d(TAG, "RUNTIME: " + (System.currentTimeMillis() - st));
        Log.d(TAG, "rpnExpressionList: " + rpnExpressionList);
        return calculateRPNList(rpnExpressionList);
    }

    /*
     * Метод выполняет вычисление выражения в постфиксной форме.
     *
     * @param expressionList список лексем в постфиксной форме
     * @return плученный результат вычисления
     */
    private String calculateRPNList(List<String> expressionList) {
        // Numbers and most intermediate results are rounded to precision significant digits with
        // roundingMode.
        MathContext mathContext = new MathContext(precision, roundingMode);
        Stack<BigDecimal> stack = new Stack<>();
        BigDecimal value;
        for (int i = 0; i < expressionList.size(); i++) {
            String item = expressionList.get(i);
            // Number tokens also reach the switch below but match none of its cases.
            if (Translator.isNumber(item)) {
                stack.push(new BigDecimal(item, mathContext));
            //  Проверка на нехватку числовых операндов.
            } else if (Translator.isBinaryOperator(item) && stack.size() < 2) {
                throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message3));
            }
            // Binary operators pop the right operand first, so 7 2 - gives 5, not -5.
            switch (item) {
                case "+":
                    value = stack.pop();
                    stack.push(stack.pop().add(value, mathContext));
                    break;
                case "-":
                    value = stack.pop();
                    stack.push(stack.pop().subtract(value, mathContext));
                    break;
                case "×":
                    value = stack.pop();
                    stack.push(stack.pop().multiply(value, mathContext));
                    break;
                case "÷":
                    value = stack.pop();
                    stack.push(stack.pop().divide(value, mathContext));
                    break;
                // DIV keeps the integer part of the quotient, so 7 DIV 2 is 3. MOD keeps a
                // remainder with the dividend's sign, so -7 MOD 2 is -1.
                case "DIV":
                    value = stack.pop();
                    stack.push(stack.pop().divideToIntegralValue(value, mathContext));
                    break;
                case "MOD":
                    value = stack.pop();
                    stack.push(stack.pop().remainder(value, mathContext));
                    break;
                case "UNARY_MINUS":
                    value = stack.pop();
                    stack.push(value.negate(mathContext));
                    break;
                case "!":
                    value = stack.pop();
                    // Factorials above 3000 are refused before BigDecimalMath.factorial is called.
                    if (value.compareTo(new BigDecimal(3000, mathContext)) > 0) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message19));
                    }
                    stack.push(BigDecimalMath.factorial(value, mathContext));
                    break;
                case "∑":
                    // The argument count sits on top of the stack, above the arguments. For 2 5 2
                    // ∑, the count 2 is popped, then 5, then 2 is added, and 7 is pushed.
                    int size = stack.pop().intValue();
                    value = stack.pop();
                    for (int j = 1; j < size; j++) {
                        value = value.add(stack.pop(), mathContext);
                    }
                    stack.push(value);
                    break;
                case "AVR":
                    // Same count rule: 2 5 2 AVR sums to 7 and divides by 2, giving 3.5.
                    size = stack.pop().intValue();
                    value = stack.pop();
                    for (int j = 1; j < size; j++) {
                        value = value.add(stack.pop(), mathContext);
                    }
                    stack.push(value.divide(BigDecimal.valueOf(size), mathContext));
                    break;
                case "%":
                    value = stack.pop();
                    // The percent as a fraction: 10 becomes 0.1.
                    BigDecimal value100 = value.divide(new BigDecimal("100"), mathContext);
                    if (i + 1 < expressionList.size()) {
                        String previousItem = expressionList.get(i - 1);
                        String prePreviousItem = i - 2 >= 0 ? expressionList.get(i - 2) : null;
                        String nextItem = expressionList.get(i + 1);
                        String nextNextItem = i + 2 < expressionList.size() ? expressionList.get(i + 2) : null;
                        // Handles a percent written before its base, e.g. "10%+200" (RPN 10 % 200
                        // +). The base number is read ahead, so + gives 220 and - gives -220, and
                        // both look-ahead tokens are skipped. A number that a postfix function
                        // follows is no plain base, so the percent stays a fraction: 10%+5² is 25.1.
                        if (Translator.isNumber(nextItem)
                                && nextNextItem != null
                                && (Translator.isBinaryOperator(nextNextItem) || Translator.isPostfixFunction(nextNextItem))) {
                            value = new BigDecimal(nextItem, mathContext);
                            switch (nextNextItem) {
                                case "+":
                                    stack.push(value.multiply(BigDecimal.ONE.add(value100, mathContext), mathContext));
                                    break;
                                case "-":
                                    stack.push(value.negate().multiply(BigDecimal.ONE.add(value100, mathContext), mathContext));
                                    break;
                                case "×":
                                    // 10%×200 gives 0.1×200 = 20, and 10%÷200 gives 0.1÷200 =
                                    // 0.0005.
                                    stack.push(value100.multiply(value, mathContext));
                                    break;
                                case "÷":
                                    stack.push(value100.divide(value, mathContext));
                                    break;
                                case "%":
                                default:
                                    // This continue resumes the outer for loop with only the
                                    // fraction pushed, so the number and the token after it are
                                    // processed normally.
                                    stack.push(value100);
                                    continue;
                            }
                            // пропуск уже обработанных числа и оператора
                            i += 2;
                            continue;
                        } else if (Translator.isBinaryOperator(nextItem)) {
                            // When the token two places back is also a percent, the fraction is
                            // pushed as it is and the operator runs on its own.
                            if (prePreviousItem != null && prePreviousItem.equals("%")) {
                                stack.push(value100);
                                continue;
                            }
                            // Pops the base, 200 in the example: + gives 200×1.1 = 220, - gives
                            // 200×0.9 = 180, × gives 20 and ÷ gives 2000. i++ then skips the
                            // operator already used.
                            value = stack.pop();
                            switch (nextItem) {
                                case "+":
                                    stack.push(value.multiply(BigDecimal.ONE.add(value100, mathContext), mathContext));
                                    break;
                                case "-":
                                    stack.push(value.multiply(BigDecimal.ONE.subtract(value100, mathContext), mathContext));
                                    break;
                                case "×":
                                    stack.push(value.multiply(value100, mathContext));
                                    break;
                                case "÷":
                                    stack.push(value.divide(value100, mathContext));
                                    break;
                            }
                            i++;
                            continue;
                        } else {
                            // Any other token after the percent is rejected.
                            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message4));
                        }
                    } else {
                        // A percent that is the last token just pushes the fraction, so 10% gives
                        // 0.1.
                        stack.push(value100);
                    }
                    break;
                case "√":
                    // √ directly followed by ², or ² followed by √, cancel each other and both
                    // tokens are consumed: (√x)² leaves x when x is not negative, √(x²) leaves |x|.
                    if (i + 1 < expressionList.size() && expressionList.get(i + 1).equals("²") && stack.peek().signum() >= 0) {
                        i++;
                        break;
                    }
                    stack.push(sqrt(stack.pop(), mathContext));
                    break;
                case "²":
                    if (i + 1 < expressionList.size() && expressionList.get(i + 1).equals("√")) {
                        stack.push(stack.pop().abs());
                        i++;
                        break;
                    }
                    // pow(2) takes no MathContext, so the square is exact and is not cut to
                    // precision digits.
                    stack.push(stack.pop().pow(2));
                    break;
                case "sin":
                    // Angles are in degrees. A NaN or infinite result, as for tan of 90, becomes
                    // an error naming the function.
                    double sin = sin(stack.pop());
                    if (Double.isNaN(sin) || Double.isInfinite(sin)) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message18, item));
                    }
                    stack.push(new BigDecimal(sin, mathContext));
                    break;
                case "cos":
                    double cos = cos(stack.pop());
                    if (Double.isNaN(cos) || Double.isInfinite(cos)) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message18, item));
                    }
                    stack.push(new BigDecimal(cos, mathContext));
                    break;
                case "tan":
                    double tan = tan(stack.pop());
                    if (Double.isNaN(tan) || Double.isInfinite(tan)) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message18, item));
                    }
                    stack.push(new BigDecimal(tan, mathContext));
                    break;
                case "log":
                    // A zero argument gives -Infinity and a negative one gives NaN, and both are
                    // reported as errors.
                    double log = stack.pop().doubleValue();
                    Log.d(TAG, "log value: " + log);
                    log = Math.log10(log);
                    if (Double.isNaN(log) || Double.isInfinite(log)) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message18, item));
                    }
                    stack.push(new BigDecimal(log, mathContext));
                    break;
                case "ln":
                    log = Math.log(stack.pop().doubleValue());
                    if (Double.isNaN(log) || Double.isInfinite(log)) {
                        throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message18, item));
                    }
                    stack.push(new BigDecimal(log, mathContext));
                    break;
            }
        }
        // Leftover operands, as in 2 3 with no operator, get the same message as a missing
        // operand.
        if (stack.size() > 1) {
            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message3));
        }
        if (stack.empty()){
            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message17));
        }
        return getFormattedDecimalString(stack.pop());
    }

    /**
     * % keeps the dividend's sign (-405 % 360 is -45), so the angle is reduced to its magnitude
     * and the sign is restored afterwards, since tangent is odd; -45 returns -1. Listed angles get
     * exact answers, and 90 and 270 return NaN so the caller reports an error.
     */
    private double tan(BigDecimal degrees) {
        double value = degrees.doubleValue() % 360;
        int sign = 1;
        if (value < 0) {
            value *= -1;
            sign = -1;
        }
        if (value == 0) {
            return 0;
        } else if (value == 45) {
            return 1 * sign;
        } else if (value == 90) {
            return Double.NaN;
        } else if (value == 180) {
            return 0;
        } else if (value == 270) {
            return Double.NaN;
        } else if (value == 360) {
            return 0;
        }
        value = Math.tan(Math.toRadians(value));
        value *= sign;
        return value;
    }

    /**
     * Cosine is even, so the sign is dropped. Exact values for listed angles avoid results such as
     * Math.cos of 90° giving about 6.1E-17 instead of 0.
     */
    private double cos(BigDecimal degrees) {
        double value = degrees.doubleValue() % 360;
        if (value < 0) {
            value *= -1;
        }
        if (value == 0) {
            return 1;
        } else if (value == 60) {
            return 0.5;
        } else if (value == 90) {
            return 0;
        } else if (value == 180) {
            return -1;
        } else if (value == 270) {
            return 0;
        } else if (value == 360) {
            return 1;
        }
        return Math.cos(Math.toRadians(value));
    }

    /**
     * Sine is odd, so the sign is set aside: sin(-270) takes the 270 entry, -1, and the sign turns
     * it into 1.
     */
    private double sin(BigDecimal degrees) {
        double value = degrees.doubleValue() % 360;
        int sign = 1;
        if (value < 0) {
            value *= -1;
            sign = -1;
        }
        if (value == 0) {
            return 0;
        } else if (value == 30) {
            return 0.5 * sign;
        } else if (value == 90) {
            return 1 * sign;
        } else if (value == 180) {
            return 0;
        } else if (value == 270) {
            return -1 * sign;
        } else if (value == 360) {
            return 0;
        }
        value = Math.sin(Math.toRadians(value));
        value *= sign;
        return value;
    }

    /**
     * Trailing zeros are stripped only for a positive scale, so 2.500 becomes 2.5 while an integer
     * such as 100 is never rewritten as 1E+2.
     */
    private String getFormattedDecimalString(BigDecimal value) {
        if (value.scale() > 0) {
            value = value.stripTrailingZeros();
        }
        // With precision 11 the plain range is 1E-10 through 99999999999. Zero, any negative value
        // and anything out of range take toEngineeringString, which writes an exponent only for a
        // negative scale or an adjusted exponent below -6. So -2.5 still prints as -2.5, and 1E-11
        // prints as 10E-12.
        BigDecimal minValue = BigDecimal.ONE.movePointLeft(precision - 1);
        BigDecimal maxValue = BigDecimal.TEN.pow(precision).subtract(BigDecimal.ONE);
        if (value.compareTo(minValue) >= 0 && value.compareTo(maxValue) <= 0) {
            return value.toPlainString();
        } else {
            return value.toEngineeringString();
        }
    }

    /**
     * Parsing with the MathContext rounds typed input to precision significant digits: with 11 and
     * HALF_UP, 1.123456789012 becomes 1.1234567890 and prints as 1.123456789.
     */
    private String getFormattedDecimalString(String decimal) {
        BigDecimal value = new BigDecimal(decimal, new MathContext(precision, roundingMode));
        return getFormattedDecimalString(value);
    }

    private BigDecimal sqrt(BigDecimal value, final MathContext mc) {
        // Целочисленный метод Ньютона над значением, сдвинутым на 2 * precision знаков
        if (value.compareTo(BigDecimal.ZERO) == 0 || value.compareTo(BigDecimal.ONE) == 0) {
            return value;
        } else if (value.compareTo(BigDecimal.ZERO) < 0) {
            throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message5));
        }

        // The shift makes the integer root carry p fraction digits. For 2 with p = 11, n is
        // 2×10^22, and its root 141421356237 becomes 1.41421356237.
        BigInteger n = value.movePointRight(mc.getPrecision() << 1).toBigInteger();

        // The first guess is n shifted right by half its bit length, rounded up, which is of the
        // same order as its square root.
        int bits = (n.bitLength() + 1) >> 1;
        BigInteger ix = n.shiftRight(bits);
        BigInteger ixPrev;

        // Integer Newton step ix = (ix + n/ix)/2, repeated until a step leaves ix unchanged.
        do {
            ixPrev = ix;
            ix = ix.add(n.divide(ix)).shiftRight(1);
        } while (ix.compareTo(ixPrev) != 0);

        // A scale of p turns the integer root back into ix × 10^-p.
        return new BigDecimal(ix, mc.getPrecision());
    }

    /**
     * Round and square brackets must close in matching kind and order. ([)] fails when ] pops (,
     * and ((1) fails because one ( is left on the stack.
     */
    private boolean checkParentheses(String expression) {
        Stack<Character> stack = new Stack<>();
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (c == '(' || c == '[') {
                stack.push(c);
            } else if (c == ')') {
                if (stack.isEmpty() || stack.pop() != '(') {
                    return false;
                }
            } else if (c == ']') {
                if (stack.isEmpty() || stack.pop() != '[') {
                    return false;
                }
            }
        }
        return stack.isEmpty();
    }

    /**
     * Only the space character is removed; tabs and other whitespace stay.
     */
    private String cleaning(String expression) {
        return expression.replace(" ", "");
    }

}
