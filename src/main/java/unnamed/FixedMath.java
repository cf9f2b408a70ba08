/*
 * Fixed-point arithmetic with 12 fractional bits, so 1.0 is 4096 (scale). The static initializer
 * sets the shift and pi, fills right-shifted copies of the coefficient tables and counts the
 * decimal digits of scale. mulFixed and divFixed both depend on that shift.
 */
package unnamed;

public abstract class FixedMath {

	private static int shift = 0;
	private static int digits;
	private static int pow10;
	public static int scale;
	private static int pi; // pi in fixed point
	private static final int[] coefs1 = { 16342350, 356589659 };
	private static int[] coefs1Shifted = new int[coefs1.length];
	private static final int[] coefs2 = { -20110432, 79737141, 227756102,
			1686557206 };
	private static int[] coefs2Shifted = new int[coefs2.length];
	private static final int[] coefs3 = { 1431655765, 858993459, 613566760,
			477218077, 390489238, 328862160, 317788895 };
	private static int[] coefs3Shifted = new int[coefs3.length];
	private static final int[] coefs4 = { 357913941, -5965232, 142029, -3550,
			88 };
	private static int[] coefs4Shifted = new int[coefs4.length];

	public static int mulFixed(int x, int y)
	{
		// Widens to long so the product cannot overflow before it is shifted back: 2.0 (8192)
		// times 1.5 (6144) is 50331648, and shifting right by 12 gives 12288, which is 3.0.
		return (int) (((long) x * (long) y) >> shift);
	}

	static {

		// hard-coded constants
		shift = 12;
		scale = 1 << shift;
		pi = 12867;

		// shifted coefficients
		for (int i = 0; i < coefs1.length; i++) {
			coefs1Shifted[i] = coefs1[i] >> 19;
		}
		for (int i = 0; i < coefs2.length; i++) {
			coefs2Shifted[i] = coefs2[i] >> 18;

		}
		for (int i = 0; i < coefs3.length; i++) {
			coefs3Shifted[i] = coefs3[i] >> 19;
		}
		for (int i = 0; i < coefs4.length; i++) {
			coefs4Shifted[i] = coefs4[i] >> 19;
		}

		int s = divFixed(pi, 180 << shift);
		s = divFixed(180 << shift, pi);

		int num = 1;
		// Counts the digits of scale by dividing by ten until it reaches zero: 4096, 409, 40, 4, 0
		// leaves digits at 4 and pow10 at 10000.
		for (digits = 0, pow10 = 1, num = scale; num != 0; ++digits, pow10 *= 10, num /= 10) {
			;
		}
	}

	public static int divFixed(int x, int y) {

		// A zero numerator returns before the divisor check, so 0 divided by 0 gives 0.
		if (x == 0) {
			return 0;
		}
		if (y == 0) {
			// division by zero saturates
			if (x < 0) {
				return Integer.MIN_VALUE + 1;
			}
			return Integer.MAX_VALUE;
		}

		// work on magnitudes, the sign is restored at the end
		boolean xneg = false;
		boolean yneg = false;

		if (x < 0) {
			x = -x;
			xneg = true;
		}
		if (y < 0) {
			y = -y;
			yneg = true;
		}

		// normalize the operands to keep precision in the integer division
		int xcount = 0, ycount = 0;
		// Shifts the numerator's magnitude up until bit 30 is set, the highest bit that keeps it
		// positive, which keeps the most quotient bits.
		for (; (x & (1 << (30 - xcount))) == 0; xcount++) {
		}
		// Counts the divisor's trailing zero bits, so shifting it right loses no set bits; the
		// zero check above keeps this loop finite.
		for (; (y & (1 << ycount)) == 0; ycount++) {
		}

		// Undoes the combined scaling and applies the 12-bit fraction: for 1.0/2.0, 4096 needs 18
		// shifts and 8192 has 13 trailing zeros, giving -19; 2^30 / 1 shifted right 19 is 2048,
		// which is 0.5.
		int shift_ = shift - (xcount + ycount);

		x <<= xcount;
		y >>= ycount;


		int result = x / y;

		// correct the result by the remaining shift
		if (shift_ > 0) {
			result <<= shift_;
		} else {
			result >>= -shift_;
		}

		if (xneg ^ yneg) {
			result = -result;
		}

		return result;
	}
}
