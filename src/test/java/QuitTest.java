import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The right soft key quits through GameMidlet.quit, which ends the game's loop. */
public class QuitTest {
	@Test
	public void theRightSoftKeyEndsTheLoop() throws Exception {
		GameRun.start();
		assertTrue(GameRun.waitFor(() -> Controller.ready && Controller.tickCount > 5, 10000));
		GameRun.press(-7);
		Thread.sleep(200);
		int ticks = Controller.tickCount;
		Thread.sleep(300);
		assertEquals(ticks, Controller.tickCount);
	}
}
