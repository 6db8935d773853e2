/*
 * Converts a tokenized infix calculator expression into reverse Polish notation with one
 * shunting-yard pass, checking each token against its neighbours and throwing ArithmeticException
 * with a localized message from App resources on malformed input. translateExpressionListToRPN
 * sends operands straight to the output list and holds operators, prefix functions and parentheses
 * on a stack, and the classification predicates below choose the branch and the popping rule.
 * Functions with comma-separated arguments, such as ∑ and AVR, are tracked on two extra stacks so
 * that their closing parenthesis emits an argument count followed by the function name.
 */
package world.romas.easycalc.logic;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import world.romas.easycalc.App;
import world.romas.easycalc.R;

public class Translator {
    /**
     * Translates an expression to RPN using the Shunting-yard algorithm
     * @param expressionList list of elements in expression
     * @return list, containing expression in RPN
     */
    static List<String> translateExpressionListToRPN(List<String> expressionList) {
        // Holds "(", binary operators, prefix functions and argument-taking function names until
        // precedence or a closing parenthesis moves them to the output.
        Deque<String> operatorStack = new ArrayDeque<>();
        // stack of argument counters for functions, like ∑(2,3)
        Deque<Integer> argsAmountStack = new ArrayDeque<>();
        // stack of booleans, checking whether we are inside of argument
        // needed to influence argument's counters
        Deque<Boolean> isFunctionStack = new ArrayDeque<>();

        // Output in RPN order: numbers, then the operators and functions that apply to them, with
        // each argument-taking function preceded by its argument count.
        List<String> operatorListRPN = new LinkedList<>();

        for (int i = 0; i < expressionList.size(); i++) {
            // put current element into separate var for better editing
            String element = expressionList.get(i);
            // also, get the previous and the next element for checks
            String prev = null;
            // prev, next and nextNext stay null at the list edges, and every validity check below
            // treats null as a missing operand.
            if (i > 0) prev = expressionList.get(i - 1);
            String next = null;
            if (i + 1 < expressionList.size()) next = expressionList.get(i + 1);
            String nextNext = null;
            if (i + 2 < expressionList.size()) nextNext = expressionList.get(i + 2);


            if (isNumber(element)) {
                operatorListRPN.add(element);
            } else if (element.equals("π")) {
                operatorListRPN.add(String.valueOf(Math.PI));
            } else if (element.equals("(")) {
                // Rejects a trailing "(" and an empty pair "()".
                if (next == null || next.equals(")")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message7));
                }

                // mark every parenthesis opened inside a function, so that its ")" is matched
                if (isFunctionStack.size() > 0) {
                    // Inside a function's argument list, each nested "(" gets a false marker so
                    // that its own ")" pops that marker instead of the function's true one;
                    // outside functions nothing is pushed, keeping the marker stack aligned only
                    // with function-related parentheses.
                    isFunctionStack.push(false);
                }
                operatorStack.push(element);
            } else if (element.equals(")")) {
                // ")(" is rejected, so implicit multiplication between groups is not accepted.
                if (next != null && next.equals("(")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message8));
                }

                while(!operatorStack.isEmpty() && !operatorStack.peek().equals("(")) {
                    operatorListRPN.add(operatorStack.pop());
                }
                // remove left parenthesis from opStack
                operatorStack.pop();

                // A true marker means this ")" closes a function call: the count of separators
                // plus one is emitted, then the function name, which sits directly under the
                // removed "(". For example ∑(2,3) yields 2, 3, 2, ∑.
                if (isFunctionStack.size() > 0 && isFunctionStack.pop()) {
                    operatorListRPN.add(
                            Integer.toString(argsAmountStack.pop() + 1));// counter + 1 = real amount of args
                    operatorListRPN.add(operatorStack.pop());
                }

            } else if (element.equals("-")) {
                // A minus cannot end the expression or be followed by ×, ÷, DIV, MOD or ")".
                if (next == null || isMultOperator(next) || next.equals(")")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message6, element));
                }

                // A sign in operand position becomes the prefix function UNARY_MINUS; continue
                // stops the binary "-" from being pushed as well.
                if (isUnaryOperator(element, prev, next)) {
                    operatorStack.push("UNARY_MINUS");
                    continue;
                }

                // Plus and minus have the lowest precedence and are left-associative, so every
                // stacked operator or function above the nearest "(" is emitted first; "(" stops
                // the loop because it matches none of the predicates.
                while (!operatorStack.isEmpty() &&
                        (isPrefixFunction(operatorStack.peek())
                                || isFunctionWithArg(operatorStack.peek())
                                || isBinaryOperator(operatorStack.peek()))) {
                    operatorListRPN.add(operatorStack.pop());
                }

                operatorStack.push(element);
            } else if (element.equals("+")) {
                if (next == null || isMultOperator(next) || next.equals(")")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message6, element));
                }

                // A unary plus changes nothing, so it is dropped without touching either stack.
                if (isUnaryOperator(element, prev, next)) continue;

                while (!operatorStack.isEmpty() &&
                        (isPrefixFunction(operatorStack.peek())
                                || isFunctionWithArg(operatorStack.peek())
                                || isBinaryOperator(operatorStack.peek()))) {
                    operatorListRPN.add(operatorStack.pop());
                }

                operatorStack.push(element);
            } else if (isMultOperator(element)) {
                // Multiplicative operators need an operand on both sides, so they cannot start or
                // end the expression, touch a parenthesis from the inside, or stand next to
                // another multiplicative operator.
                if (prev == null
                        || next == null
                        || isMultOperator(prev)
                        || isMultOperator(next)
                        || prev.equals("(")
                        || next.equals(")")) {
                    throw new ArithmeticException(
                            App.getAppResources().getString(R.string.addingmachine_message6, element));
                }

                // Pops prefix functions and multiplicative operators but leaves + and - on the
                // stack, giving × higher precedence: 2+3×4 becomes 2 3 4 × +, and -2×3 becomes 2
                // UNARY_MINUS 3 ×.
                while (!operatorStack.isEmpty() &&
                        (isPrefixFunction(operatorStack.peek())
                                || isFunctionWithArg(operatorStack.peek())
                                || isMultOperator(operatorStack.peek()))) {
                    operatorListRPN.add(operatorStack.pop());
                }

                operatorStack.push(element);
            } else if (isPrefixFunction(element)) {
                // A prefix function needs an operand after it and cannot directly follow ")" or a
                // postfix function.
                if (next == null || isMultOperator(next)
                        || next.equals(")")
                        || isArgumentSeparator(next) || isPostfixFunction(next)
                        || (prev != null && (prev.equals(")") || isPostfixFunction(prev)))) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message9, element));
                }

                // A square root followed by a minus sign is rejected with its own message.
                if (element.equals("√") && (next.equals("-") || next.equals("UNARY_MINUS"))) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message16));
                }

                operatorStack.push(element);
            } else if (isPostfixFunction(element)) {
                // A postfix function needs a completed operand before it; since that operand is
                // already in the output, the function is emitted at once, so 3+2² becomes 3 2 ² +.
                if (prev == null || isBinaryOperator(prev)
                        || prev.equals("(")
                        || isArgumentSeparator(prev)) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message9, element));
                }

                operatorListRPN.add(element);
            } else if (isFunctionWithArg(element)) {
                // The function name must be followed by "(" and at least one token that is not
                // ")".
                if (next == null || !next.equals("(")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message10, element));
                }
                if (nextNext == null || nextNext.equals(")")) {
                    throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message15, element));
                }

                // The "(" is pushed here and i++ skips it, so the "(" branch never sees it and
                // pushes no false marker on top of this call's true marker.
                operatorStack.push(element);
                operatorStack.push(next);
                // push bracket to get into loop next step and skip the check "isFunctionStack"

                argsAmountStack.push(0);// initialize arguments counter by zero

                isFunctionStack.push(true);
                i++;
            } else if (isArgumentSeparator(element)) {
                // A separator must sit between two operands and directly inside a function's own
                // parentheses; the true marker on top of the stack checks this, so ∑((1,2)) is
                // rejected.
                if (prev == null || isBinaryOperator(prev)
                        || prev.equals("(")
                        || isArgumentSeparator(prev)
                        || next == null || isMultOperator(next)
                        || next.equals(")")
                        || isPostfixFunction(next)
                        || isArgumentSeparator(next)
                        || isFunctionStack.size() == 0
                        || !isFunctionStack.peek()) {
                    throw new ArithmeticException(
                            App.getAppResources()
                                    .getString(R.string.addingmachine_message11));
                }

                // Counts the separator, then flushes the finished argument's operators down to the
                // function's "(".
                argsAmountStack.push(argsAmountStack.pop() + 1);
                while (!operatorStack.isEmpty() && (isPrefixFunction(operatorStack.peek())
                        || isFunctionWithArg(operatorStack.peek())
                        || isBinaryOperator(operatorStack.peek()))) {
                    operatorListRPN.add(operatorStack.pop());
                }
            } else {
                // Any token matching no branch, such as an unknown symbol, is reported by its
                // text.
                throw new ArithmeticException(App.getAppResources().getString(R.string.addingmachine_message12, element));
            }
        }// END FOR LOOP

        while (!operatorStack.isEmpty()) operatorListRPN.add(operatorStack.pop());
        return operatorListRPN;
    }// END TRANSLATE FUNCTION

    private static boolean isArgumentSeparator(String element) { return element.equals(","); }

    /**
     * A sign is unary when it starts the expression or follows an operator, "(", a separator or a
     * prefix function, and it is followed by something that begins an operand. For example in 2×-3
     * the "-" follows × and precedes a number, so it is unary.
     */
    static boolean isUnaryOperator(String element, String prev, String next) {
        if (!element.equals("-")
                && !element.equals("+")) {
            return false;
        }
        if (next == null) {
            return false;
        }

        return (prev == null || isBinaryOperator(prev) || prev.equals("(") || isArgumentSeparator(prev)
                || isPrefixFunction(prev))
                && (isNumber(next) || next.equals("π") || isAddOperator(next) || isPrefixFunction(next) || isFunctionWithArg(next) || next.equals("("));
    }

    static boolean isBinaryOperator(String element) { return isAddOperator(element) || isMultOperator(element); }

    static boolean isAddOperator(String element) { return element.equals("-") || element.equals("+"); }

    static boolean isMultOperator(String element) {
        return element.equals("×")
                || element.equals("÷")
                || element.equals("DIV")
                || element.equals("MOD");
    }
    /**
     * UNARY_MINUS and UNARY_PLUS are listed here so that the popping loops and the check after √
     * treat the internal sign tokens like other prefix functions.
     */
    static boolean isPrefixFunction(String element) {
        return element.equals("√")
                || element.equals("UNARY_MINUS")
                || element.equals("UNARY_PLUS")
                || element.equals("sin")
                || element.equals("cos")
                || element.equals("tan")
                || element.equals("log")
                || element.equals("ln");
    }

    static boolean isFunctionWithArg(String element) {
        return element.equals("∑")
                || element.equals("AVR");
    }

    static boolean isPostfixFunction(String element) {
        return element.equals("²")
                || element.equals("%")
                || element.equals("!");
    }

    /**
     * Matches unsigned decimals with an optional fraction and exponent, so "12", "1.5" and "2E-3"
     * pass while ".5" and "-3" fail; signs reach the translator as separate tokens.
     */
    public static boolean isNumber(String str){
        String expression = "(?:\\d+)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?";
        return str.matches(expression);
    }
}
