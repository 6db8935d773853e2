/*
 * Runs CurrencySelector.main with standard output redirected to a buffer. It then checks that main
 * printed one line per available locale, and that the US dollar and euro lines take their expected
 * formats.
 */
package world.romas.easycalc;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import world.romas.easycalc.input.currencypicker.CurrencySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: CurrencySelector.main runs on a plain JVM, without Android, and prints each locale's
 * currency format of 1.0.
 */
public class CurrencySelectorMainTest {

  @Test
  public void mainPrintsEachLocalesCurrencyFormatOfOne() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // UTF-8 with autoflush, matching the decode below, so the euro sign and the no-break space
    // survive the round trip.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      CurrencySelector.main(new String[0]);
    } finally {
      // Restored in finally so that a failing main does not leave later tests printing into the
      // buffer.
      System.setOut(out);
    }

    List<String> lines = Arrays.asList(printed.toString("UTF-8").split(System.lineSeparator()));
    assertEquals(Locale.getAvailableLocales().length, lines.size());
    assertTrue(lines.contains("USD: $1.00"));
    assertTrue(lines.contains("EUR: 1,00\u00a0€"));
  }
}
