/*
 * Shares one Random seeded from the clock on first use. nextIndex masks the sign bit to give 0 to
 * n-1; nextSignedInt can return negatives.
 */
import java.util.Random;

public final class RandomUtil {

	private static Random r;
	
	public static int nextIndex(int n) {
		if (r == null) {
			r = new Random(System.currentTimeMillis());
		}
		
		return (r.nextInt() & 0x7FFFFFFF) % n;
	}
	
	public static int nextSignedInt(int n) {
		if (r == null) {
			r = new Random(System.currentTimeMillis());
		}
		
		return r.nextInt() % n;
	}
}
