/*
 * Ends a game through the Host reflection helpers and checks what follows the last lost life. A
 * score that makes the table leads to name entry, and a low one goes back to the menu. Name entry
 * is driven key by key. FIRE adds the letter under the cursor, and LEFT and RIGHT move the cursor.
 * Entry 27 deletes and entry 28 enters.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameOverTest
{
	@Before
	public void toMenu() throws Exception
	{
		Host.start();
		Host.menu();
	}

	/**
	 * The name-entry cursor, read from GameCanvas's static scrollY field.
	 */
	private static int letter()
	{
		return Host.num(null, "scrollY");
	}

	/**
	 * The name being typed: the hiScoreNames entry at hiScoreIndex.
	 */
	private static String name()
	{
		return ((String[]) Host.get("hiScoreNames"))[Host.num(null, "hiScoreIndex")];
	}

	/**
	 * Leaves the ship one life and one energy point, then puts it on the floor to lose them. The
	 * (byte) casts are needed because Field.set does not narrow an Integer into a byte field.
	 */
	private static void loseTheLastLife(int score) throws InterruptedException
	{
		Host.play(1);
		Object ship = Host.ship();
		Host.shipAt(40);
		Host.set(ship, "score", score);
		Host.set(ship, "lives", (byte) 1);
		Host.set(ship, "energy", (byte) 1);
		Host.set(ship, "pixelY", 128); // on the floor
		assertTrue(Host.waitFor(() -> Host.num(ship, "lives") == 0, 3000));
		assertEquals("GAME OVER shows the score", Integer.toString(score), Host.get("scoreText").toString());
	}

	@Test
	public void gameOverWithAHiScoreAsksForAName() throws Exception
	{
		loseTheLastLife(5000);
		assertTrue(Host.waitFor(() -> Host.state() == Host.HISCORE, 10000));
		// Expects 5000 first, with 1000 in second place.
		assertEquals(5000, ((int[]) Host.get("hiScores"))[0]);
		assertEquals(1000, ((int[]) Host.get("hiScores"))[1]);
	}

	@Test
	public void gameOverWithALowScoreGoesToTheMenu() throws Exception
	{
		loseTheLastLife(10);
		assertTrue(Host.waitFor(() -> Host.state() == Host.MENU, 10000));
		// 10 stays out of the table, whose fifth place is still 1000.
		assertEquals(1000, ((int[]) Host.get("hiScores"))[4]);
	}

	@Test
	public void aNameOfUpToThreeLettersIsEntered() throws Exception
	{
		Host.set(Host.ship(), "score", 7000);
		// Skips play: with the score set directly, calling checkHiScore enters name entry at once.
		Host.call(null, "checkHiScore");
		assertEquals(Host.HISCORE, Host.state());
		for (int i = 0; i < 4; i++) // A, B, C, and no fourth letter
		{
			int length = name().length();
			// On the fourth pass the name does not grow, so hold gives up after 3 s; that result
			// is not asserted.
			Host.hold(Host.FIRE, () -> name().length() > length);
			int next = letter() + 1;
			assertTrue(Host.hold(Host.RIGHT, () -> letter() == next));
		}
		assertEquals("ABC", name());
		// Walks back to entry 27, which FIRE treats as DELETE.
		while (letter() > 27)
		{
			int next = letter() - 1;
			assertTrue(Host.hold(Host.LEFT, () -> letter() == next));
		}
		assertTrue("DELETE", Host.hold(Host.FIRE, () -> name().equals("AB")));
		assertTrue(Host.hold(Host.RIGHT, () -> letter() == 28));
		assertTrue("ENTER", Host.hold(Host.FIRE, () -> Host.state() == Host.MENU));
		assertEquals("AB", ((String[]) Host.get("hiScoreNames"))[0]);
		assertEquals(7000, ((int[]) Host.get("hiScores"))[0]);
	}
}
