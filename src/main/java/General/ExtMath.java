package General;

/**
 * Mathematical helpers missing from java.lang.Math.
 */
public final class ExtMath {
  private ExtMath() {}

  /** logarithm of x to the base */
  public static double log(double x, double base) {
    return Math.log(x) / Math.log(base);
  }

  /** amplitude ratio of a level in dB: 10^(dB/20) */
  public static double dbToLin(double dB) {
    return Math.pow(10.0, dB / 20.0);
  }

  /** all divisors of n > 0, ascending (1 and n included) */
  public static int[] getAllDivisors(int n) {
    int count = 0;
    for (int d = 1; d <= n; d++)
      if (n % d == 0)
        count++;
    int[] divisors = new int[count];
    count = 0;
    for (int d = 1; d <= n; d++)
      if (n % d == 0)
        divisors[count++] = d;
    return divisors;
  }

  private static long getGCD(long a, long b) {
    a = Math.abs(a);
    b = Math.abs(b);
    while (b != 0) {
      long t = a % b;
      a = b;
      b = t;
    }
    return a;
  }

  /** least common multiple */
  public static long getLCM(int a, int b) {
    if (a == 0 || b == 0)
      return 0;
    return Math.abs((long) a / getGCD(a, b) * b);
  }
}
