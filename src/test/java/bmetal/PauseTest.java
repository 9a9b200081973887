/*
 * Checks that a game in play pauses to the menu with UNPAUSE first, and that FIRE there resumes
 * it. The soft key, the star key and the emulator's pauseApp then startApp are each tried in turn.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest
{
	@Before
	public void newGame() throws Exception
	{
		Host.start();
		Host.menu();
		Host.play(1);
	}

	private static void assertPausedAtMenu() throws InterruptedException
	{
		assertTrue(Host.waitFor(() -> Host.state() == Host.MENU, 3000));
		// UNPAUSE takes entry 0, ahead of the entries a plain menu starts at.
		assertEquals("UNPAUSE is offered", 0, Host.selection());
	}

	@Test
	public void softKeyStarAndThePhonePauseTheGame() throws Exception
	{
		Host.tap(Host.SOFT);
		assertPausedAtMenu();
		Host.hold(Host.FIRE, () -> Host.state() == Host.PLAYING);

		Host.tap(Host.STAR);
		assertPausedAtMenu();
		Host.hold(Host.FIRE, () -> Host.state() == Host.PLAYING);

		Object ship = Host.ship();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertPausedAtMenu();
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.PLAYING));
		// The same ship object shows that the game was resumed, not restarted.
		assertEquals("the resumed game is the same", ship, Host.ship());
	}

	@Test
	public void unpauseGoesOnWithTheGame() throws Exception
	{
		Object ship = Host.ship();
		// shipAt(100) sets mapX to 100 - 5 = 95, which the check below expects to be kept or
		// passed.
		Host.shipAt(100);
		Host.set(ship, "score", 1234);
		Host.tap(Host.SOFT);
		assertPausedAtMenu();
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.PLAYING));
		assertTrue("the same level goes on", Host.num(null, "mapX") >= 95);
		assertEquals(1234, Host.num(ship, "score"));
	}
}
