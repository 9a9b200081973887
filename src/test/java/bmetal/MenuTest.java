/*
 * Checks the main menu from the keypad: moving the selection, HELP, the graphics toggle and the
 * star codes. The tests share one running MIDlet and each one starts at the menu, so the entry
 * numbers assume no saved level and no paused game.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void toMenu() throws Exception
	{
		Host.start();
		Host.menu();
	}

	@Test
	public void upAndDownMoveBetweenTheEntries() throws Exception
	{
		assertEquals("no saved level, no paused game: LOAD GAME is not offered", 1, Host.selection());
		Host.tap(Host.UP);
		// UP on the first entry does not wrap.
		assertEquals(1, Host.selection());
		Host.select(5);
		Host.tap(Host.DOWN);
		assertEquals("QUIT is the last entry", 5, Host.selection());
		// hold returns only once the selection has changed, so the move up is checked by its
		// result.
		assertTrue(Host.hold(Host.UP, () -> Host.selection() == 4));
	}

	@Test
	public void helpShowsTheInstructionsUntilFire() throws Exception
	{
		Host.select(3);
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.INFO));
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.MENU));
	}

	@Test
	public void graphicsTogglesHighAndLow() throws Exception
	{
		Host.select(4);
		boolean before = (Boolean) Host.get("highGraphics");
		assertTrue(Host.hold(Host.FIRE, () -> (Boolean) Host.get("highGraphics") != before));
		assertTrue(Host.hold(Host.FIRE, () -> (Boolean) Host.get("highGraphics") == before));
	}

	@Test
	public void codesUnlockTheChaptersAndInvincibility() throws Exception
	{
		// The digits are sent as their characters, which are their MIDP key codes. A wrong code
		// leaves maxStage at 1.
		Host.tap(Host.STAR, '4', '2', '4', Host.POUND);
		assertEquals("a wrong code does nothing", 1, Host.num(null, "maxStage"));
		assertFalse((Boolean) Host.get("cheatActive"));
		// *423# unlocks all five chapters, and *932# turns the cheat on.
		Host.tap(Host.STAR, '4', '2', '3', Host.POUND);
		assertEquals(5, Host.num(null, "maxStage"));
		Host.tap(Host.STAR, '9', '3', '2', Host.POUND);
		assertTrue((Boolean) Host.get("cheatActive"));

		Host.play(1);
		Object ship = Host.ship();
		Host.shipAt(40);
		Host.set(ship, "energy", (byte) 1);
		Host.set(ship, "pixelY", 128); // on the floor
		// With the cheat on, the energy lost on the floor comes back to 100 instead of costing a
		// life.
		assertTrue(Host.waitFor(() -> Host.num(ship, "energy") == 100, 3000));
		assertEquals("no life is lost", 3, Host.num(ship, "lives"));
	}
}
