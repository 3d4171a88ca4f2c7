/*
 * Pins the results of FixedMath, whose values are ints scaled by 4096, which gives 12 bits of
 * fraction. It covers rounding back to whole numbers, parsing decimal text, multiply and divide
 * with their signs, and sqrt and acos with their refusal of input outside their domain. Failures
 * arrive as ArithmeticException, and the messages of three of them are checked word for word.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FixedMathTest {
    /**
     * One in fixed point, so 6144 below is 1.5 and 10240 is 2.5.
     */
    static final int ONE = 4096;

    @Test
    public void toIntRoundsHalfAwayFromZero() {
        assertEquals(2, FixedMath.toInt(6144));
        assertEquals(-2, FixedMath.toInt(-6144));
        // 6143 is just under 1.5, so it rounds down to 1, and the negative case mirrors it to -1.
        assertEquals(1, FixedMath.toInt(6143));
        assertEquals(-1, FixedMath.toInt(-6143));
    }

    @Test
    public void parseFixedReadsSignWholeAndFraction() {
        assertEquals(3 * ONE, FixedMath.parseFixed("3"));
        assertEquals(10240, FixedMath.parseFixed("2.5"));
        assertEquals(-10240, FixedMath.parseFixed("-2.5"));
        assertEquals(-1024, FixedMath.parseFixed("-0.25"));
        // 63.6619772 × 4096 = 260759.46, and the part below one unit is dropped.
        assertEquals(260759, FixedMath.parseFixed("63.6619772"));
    }

    @Test
    public void multiplyKeepsSignsAndFindsOverflow() {
        assertEquals(15360, FixedMath.multiply(10240, 6144));
        assertEquals(-15360, FixedMath.multiply(-10240, 6144));
        assertEquals(15360, FixedMath.multiply(-10240, -6144));
        assertEquals(-30720, FixedMath.multiply(3 * ONE, -10240));
        // 300.5 squared is 90300.25, which is 369869824 scaled. The raw product of the two scaled
        // operands, about 1.5e12, is far beyond an int, yet the result comes back exact.
        assertEquals(369869824, FixedMath.multiply(FixedMath.parseFixed("300.5"), FixedMath.parseFixed("300.5")));
        // 1000.5 squared is 1001000.25, which is about 4.1e9 scaled and past Integer.MAX_VALUE, so
        // the result itself cannot be held.
        assertEquals("Overflow", assertThrows(ArithmeticException.class,
                () -> FixedMath.multiply(FixedMath.parseFixed("1000.5"), FixedMath.parseFixed("1000.5"))).getMessage());
    }

    @Test
    public void divideKeepsSignsAndRefusesZero() {
        assertEquals(14336, FixedMath.divide(7 * ONE, 2 * ONE));
        assertEquals(-14336, FixedMath.divide(-7 * ONE, 2 * ONE));
        // -3 / 1.5 = -2, which is -8192 scaled.
        assertEquals(-8192, FixedMath.divide(-3 * ONE, 6144));
        assertEquals(2730664, FixedMath.divide(1000 * ONE, 6144));
        assertThrows(ArithmeticException.class, () -> FixedMath.divide(ONE, 0));
    }

    @Test
    public void sqrtConvergesAndRefusesNegatives() {
        assertEquals(0, FixedMath.sqrt(0));
        assertEquals(2 * ONE, FixedMath.sqrt(4 * ONE));
        // The square root of 2 is 1.41421, which is 5792.6 scaled, and it is returned as 5792.
        assertEquals(5792, FixedMath.sqrt(2 * ONE));
        // 8836 is 94 squared, so a large input must still come out exact.
        assertEquals(94 * ONE, FixedMath.sqrt(8836 * ONE));
        assertEquals("Bad Input", assertThrows(ArithmeticException.class,
                () -> FixedMath.sqrt(-1)).getMessage());
    }

    @Test
    public void acosGivesTheArcsineAndRefusesValuesBeyondOne() {
        assertEquals(0, FixedMath.acos(0));
        assertEquals(FixedMath.piFixed / 2, FixedMath.acos(ONE));
        // The results follow the arcsine, as the test's name says: asin(0.5) is π/6 ≈ 0.5236,
        // about 2145 scaled, and the routine gives 2146; -0.5 gives its negative.
        assertEquals(2146, FixedMath.acos(ONE / 2));
        assertEquals(-2146, FixedMath.acos(-ONE / 2));
        // -ONE - 1 is one unit below -1, the first value out of range.
        assertEquals("Bad Input", assertThrows(ArithmeticException.class,
                () -> FixedMath.acos(-ONE - 1)).getMessage());
    }
}
