/*
 * Feeds expression strings to an AddingMachine set to 11 significant digits with HALF_UP rounding,
 * and compares the printed results. An input that fails must throw an ArithmeticException whose
 * message equals the given string resource formatted with its arguments. The cases cover
 * precedence, unary signs, percent, root and square, trigonometry in degrees, list functions,
 * integer division, the factorial limit, syntax messages and number formatting.
 */
package world.romas.easycalc.logic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.RoundingMode;

import world.romas.easycalc.App;
import world.romas.easycalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The calculator's rules: precedence, signs, percent, functions, limits, each syntax error with
 * its message, and the printing of numbers at the precision's edges.
 */
@RunWith(RobolectricTestRunner.class)
public class AddingMachineTest {

  private final AddingMachine machine = new AddingMachine(11, RoundingMode.HALF_UP);

  private String calc(String expression) {
    return machine.calculateExpression(expression);
  }

  /**
   * fail sits inside the try: if calc returns instead of throwing, fail's AssertionError is not an
   * ArithmeticException, so it escapes and reports the unexpected result.
   */
  private void assertError(String expression, int message, Object... args) {
    try {
      fail(expression + " gave " + calc(expression));
    } catch (ArithmeticException e) {
      assertEquals(expression, App.getAppResources().getString(message, args), e.getMessage());
    }
  }

  @Test
  public void precedenceAndUnarySigns() {
    assertEquals("14", calc("2+3×4"));
    assertEquals("20", calc("(2+3)×4"));
    assertEquals("3", calc("10-4-3"));
    assertEquals("1", calc("12÷4÷3"));
    assertEquals("-6", calc("-2×3"));
    assertEquals("-6", calc("2×-3"));
    assertEquals("-5", calc("-(2+3)"));
    assertEquals("5", calc("2--3"));
    assertEquals("1", calc("2-+1"));
    assertEquals("1", calc("2+-1"));
    assertEquals("-1", calc("+-1"));
    // −2π to 11 significant digits: 6.28318530717|9… rounds up to 6.2831853072.
    assertEquals("-6.2831853072", calc("2×-π"));
  }

  @Test
  public void percentTakesItsBaseFromTheNeighbouringNumber() {
    // With + and − the percent is taken of the left number (200+10% is 200+20). With × and ÷ it is
    // the plain fraction (200×0.1, 200÷0.1). In 10%+200 the base comes from the right, but in
    // 10%+5² the 10% stays 0.1 and is added to 25.
    assertEquals("220", calc("200+10%"));
    assertEquals("180", calc("200-10%"));
    assertEquals("20", calc("200×10%"));
    assertEquals("2000", calc("200÷10%"));
    assertEquals("0.5", calc("50%"));
    assertEquals("220", calc("10%+200"));
    assertEquals("25.1", calc("10%+5²"));
    assertError("5%!", R.string.addingmachine_message4);
  }

  @Test
  public void rootAndSquareCancelExactly() {
    assertEquals("1.41421356237", calc("√2"));
    assertEquals("9", calc("3²"));
    // √(-4)² gives 4, so the square applies to (-4) before the root. (√2)² gives exactly 2, yet
    // (√(1-5))² still fails, so the root of a negative number is never hidden by a following
    // square.
    assertEquals("2", calc("√2²"));
    assertEquals("2", calc("(√2)²"));
    assertEquals("4", calc("√(-4)²"));
    assertError("√(1-5)", R.string.addingmachine_message5);
    assertError("(√(1-5))²", R.string.addingmachine_message5);
    // A minus written straight after √ gets its own message (16), distinct from a root of a
    // negative result (5).
    assertError("√-4", R.string.addingmachine_message16);
  }

  @Test
  public void trigonometryIsInDegreesWithExactAngles() {
    // Angles are in degrees and come out exact: sin(180) is 0 with no residue, and sin(390)
    // reduces to sin(30).
    assertEquals("0.5", calc("sin(30)"));
    assertEquals("0", calc("sin(180)"));
    assertEquals("-1", calc("sin(-90)"));
    assertEquals("0.5", calc("sin(390)"));
    assertEquals("0.5", calc("cos(60)"));
    assertEquals("0", calc("cos(90)"));
    assertEquals("-1", calc("cos(180)"));
    assertEquals("0.5", calc("cos(-60)"));
    assertEquals("1", calc("tan(45)"));
    assertEquals("-1", calc("tan(-45)"));
    assertEquals("0.70710678119", calc("sin(45)"));
    // tan(90) is undefined; the message is formatted with the function's name.
    assertError("tan(90)", R.string.addingmachine_message18, "tan");
  }

  @Test
  public void listFunctionsIntegerDivisionAndFactorial() {
    assertEquals("6", calc("∑(1,2,3)"));
    assertEquals("3", calc("AVR(2,3,4)"));
    assertEquals("4", calc("∑(1,AVR(2,4))"));
    assertEquals("3", calc("7DIV2"));
    assertEquals("1", calc("7MOD2"));
    // 7MOD4 is 3, times 2 is 6, plus 2 is 8, so MOD groups with × and is evaluated left to right.
    assertEquals("8", calc("2+7MOD4×2"));
    assertEquals("120", calc("5!"));
    // 3000! is the largest allowed factorial and prints in E notation with exponent 9129; 3001! is
    // refused.
    assertTrue(calc("3000!").endsWith("E+9129"));
    assertError("3001!", R.string.addingmachine_message19);
  }

  @Test
  public void eachSyntaxErrorHasItsOwnMessage() {
    assertError("(1+2", R.string.addingmachine_message14);
    assertError("1+2)", R.string.addingmachine_message14);
    assertError("2×", R.string.addingmachine_message6, "×");
    assertError("sin", R.string.addingmachine_message9, "sin");
    assertError("sin²", R.string.addingmachine_message9, "sin");
    // A number followed directly by π is an error: there is no implied multiplication.
    assertError("2π", R.string.addingmachine_message3);
    assertError("2&3", R.string.addingmachine_message12, "&");
    assertError(".5", R.string.addingmachine_message12, ".");
    assertError("abc+1", R.string.addingmachine_message12, "abc");
    // A comma outside a function's argument list, or an empty argument between commas, gives
    // message 11.
    assertError("1,2", R.string.addingmachine_message11);
    assertError("∑(1,,2)", R.string.addingmachine_message11);
    assertError("()", R.string.addingmachine_message7);
    assertError("(1)(2)", R.string.addingmachine_message8);
    assertError("∑()", R.string.addingmachine_message15, "∑");
  }

  @Test
  public void numbersArePrintedPlainWithinThePrecision() {
    assertEquals("99999999999", calc("99999999999"));
    // Eleven digits print plain, but a twelfth switches to E notation. In both examples the
    // exponent is a multiple of three (E+9 here, E-12 below).
    assertEquals("123.45678901E+9", calc("123456789012"));
    assertEquals("0.0000000001", calc("0.0000000001"));
    assertEquals("10E-12", calc("0.00000000001"));
    // Rounded to 11 significant digits this is 1.1234567890, and the trailing zero is dropped.
    assertEquals("1.123456789", calc("1.123456789012"));
    assertEquals("0.66666666667", calc("2÷3"));
    assertEquals("100", calc("100"));
    assertEquals("2", calc("2.000"));
    assertEquals("1500", calc("1.5e3"));
    // Blank input gives an empty string, not an error.
    assertEquals("", calc("  "));
  }
}
