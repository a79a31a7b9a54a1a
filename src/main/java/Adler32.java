/**
 * Computes the Adler-32 checksum incrementally. update takes a running value and splits it into
 * its two 16-bit sums. It adds len bytes of b starting at off, then returns the recombined value,
 * so calls can be chained over successive chunks.
 */
public final class Adler32 {
    private static final int BASE = 65521;
    private static final int NMAX = 5552;

    public static long update(long adler, byte[] b, int off, int len) {
        if (b == null) {
            // A null array yields 1, the Adler-32 starting value, whatever adler was passed in.
            return 1;
        } else {
            long s1 = adler & 0xffff;
            long s2 = (adler >> 16) & 0xffff;
            while (len > 0) {
                // Bytes are summed in blocks of at most NMAX before both sums are reduced modulo
                // BASE, the largest prime below 65536.
                int n = len < NMAX ? len: NMAX;
                len -= n;
                while (n >= 16) {
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
					s1 += b[off++] & 0xff;
					s2 += s1;
                    n -= 16;
                }
                if (n != 0) {
                    do {
                        s1 += b[off++] & 0xff;
                        s2 += s1;
                    } while (--n != 0);
                }
                s1 %= BASE;
                s2 %= BASE;
            }
            return s2 << 16 | s1;
        }
    }
}
