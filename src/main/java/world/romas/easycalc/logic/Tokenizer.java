package world.romas.easycalc.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс работает с регулярными выражениями.<br>
 * Класс используется:
 * <ul>
 * <li>
 * для разбиения строки на лексемы.
 * </li>
 * <li>
 * для поиска ссылок на ячейки в формулах.
 * </li>
 * <li>
 * для поиска нередактируемых частей выражения.
 * </li>
 * </ul>
 */ // \u00d7 - × , \u00f7 - ÷, \u221a - √, \u00b2 - ², \u2211 - ∑
public class Tokenizer {

    private static final String TAG = "Tokenizer";

    /**
     * A reference is "[A1]" or a range "[A1:B3]": upper-case letters, then digits. Lower-case
     * letters or a missing row number do not form a reference.
     */
    private static final Pattern expressionCellRefPattern = Pattern.compile(
            "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:])|" +
                    "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:[:])(?:[A-Z]+)(?:[0-9]+)(?:])");

    /**
     * Matches the same references plus any run of letters or underscores, such as function names.
     */
    private static final Pattern expressionNotEditablePattern = Pattern.compile(
            "(?:[a-zA-Z_]+)|" +
                    "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:])|" +
                    "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:[:])(?:[A-Z]+)(?:[0-9]+)(?:])");

    /**
     * Alternatives are tried in order at each position, and words come first, so "sin" or "MOD" is
     * one token. A number may have a fraction and an exponent, as in "1.5e-3", but never a sign,
     * so '-' is always its own token.
     */
    private static final Pattern lexemePattern = Pattern.compile(
            "(?:[a-zA-Z_]+)|" +
                    "(?:\\d+)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|" +
                    "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:])|" +
                    "(?:\\[)(?:[A-Z]+)(?:[0-9]+)(?:[:])(?:[A-Z]+)(?:[0-9]+)(?:])|" +
                    "(?:[(])|(?:[)])|" +
                    "(?:[%])|" +
                    "(?:[-])|" +
                    "(?:[+])|" +
                    "(?:[\u00d7])|" +
                    "(?:[\u00f7])|" +
                    "(?:[\u221a])|" +
                    "(?:[\u00b2])|" +
                    "(?:[\u2211])|" +
                    "(?:[,])|" +
                    "(?:[\u03c0])|" +
                    "(?:[!])|" +
                    "(?:.)");

    public static Matcher getExpressionCellRefMatcher(final String expression) {
        return expressionCellRefPattern.matcher(expression);
    }

    public static Matcher getExpressionNotEditableMatcher(final String expression) {
        return expressionNotEditablePattern.matcher(expression);
    }

    /**
     * Метод разбивает выражение на лексемы.
     *
     * @param expression входное выражение в виде строки
     * @return список лексем
     */
    static List<String> splitExpression(final String expression) {
        List<String> tokenList = new ArrayList<>();
        Matcher m = lexemePattern.matcher(expression);
        // A character no other alternative matches, such as the '.' in ".5" or a lone '[', is a
        // token of its own, which the translator rejects as unknown.
        while (m.find()) {
            tokenList.add(m.group());
        }
        return tokenList;
    }

    /**
     * True for range references like "[A1:B3]", which hold a colon.
     */
    public static boolean isCellExtended(String token) {
        return token.contains(":");
    }
}
