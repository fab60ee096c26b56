/**
 * Static flags. alternateBackground draws rank 4 on its second background.
 */
public class Stdio {
	public static boolean alternateBackground = false;
}
