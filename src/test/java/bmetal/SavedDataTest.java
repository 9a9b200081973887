/*
 * Checks that QUIT stores progress, the unlocked chapters, the graphics setting and the high-score
 * table. Host.restart then starts the MIDlet again with the record store kept, and the values must
 * come back. LOAD GAME must then replay the saved sub-stage. Each value is changed first: the test
 * reaches 1.2, enters a code and edits the table's arrays in place.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavedDataTest
{
	@Test
	public void quitSavesWhatComesBackOnRestartAndLoadGamePlaysIt() throws Exception
	{
		Host.start();
		Host.play(1);
		Host.shipAtMapEnd();
		assertTrue(Host.waitFor(() -> Host.num(null, "subStage") == 2, 10000));
		Host.menu();
		// *423# sets maxStage to 5.
		Host.tap(Host.STAR, '4', '2', '3', Host.POUND);
		((int[]) Host.get("hiScores"))[0] = 9000;
		((String[]) Host.get("hiScoreNames"))[0] = "abc";
		Host.select(4);
		// Entry 4 toggles the graphics; the hold waits until highGraphics is false.
		assertTrue(Host.hold(Host.FIRE, () -> !(Boolean) Host.get("highGraphics")));
		Host.select(5);
		Object game = MIDletBridge.getCurrentMIDlet();
		// Compares against the MIDlet captured before, since QUIT leaves a different one current.
		assertTrue("QUIT ends the MIDlet", Host.hold(Host.FIRE, () -> MIDletBridge.getCurrentMIDlet() != game));

		Host.restart();
		assertTrue(Host.waitFor(() -> Host.state() == Host.MENU, 5000));
		assertEquals(5, Host.num(null, "maxStage"));
		assertEquals(2, Host.num(null, "lastSubStage"));
		assertFalse((Boolean) Host.get("highGraphics"));
		assertEquals(9000, ((int[]) Host.get("hiScores"))[0]);
		assertEquals("abc", ((String[]) Host.get("hiScoreNames"))[0]);

		// With a saved sub-stage, LOAD GAME is entry 0.
		assertEquals("LOAD GAME is offered", 0, Host.selection());
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.PLAYING));
		assertEquals("the last played level restarts", 2, Host.num(null, "subStage"));
	}
}
