/*
 * Checks how play moves through sub-stages and stages, starting from a new game of 1.1. The map's
 * end leads on and is saved, the boss of sub-stage 4 ends the stage, each boss kind falls through
 * its phases, and finishing 5.3 goes to the menu. Progress is jumped ahead by setting fields
 * rather than by playing, and the waits are long enough to span level changes.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ProgressTest
{
	@Before
	public void newGame() throws Exception
	{
		Host.start();
		Host.menu();
		Host.play(1);
	}

	private static int num(String name)
	{
		return Host.num(null, name);
	}

	private static Object boss()
	{
		// A boss is a monster of kind 11 or more; returns the first one found, or null.
		return Host.list("monsters").stream().filter(m -> Host.num(m, "kind") >= 11).findFirst().orElse(null);
	}

	@Test
	public void theMapsEndLeadsToTheNextSubStageAndIsSaved() throws Exception
	{
		Host.shipAtMapEnd();
		assertTrue(Host.waitFor(() -> num("subStage") == 2 && Host.state() == Host.PLAYING, 10000));
		assertEquals(1, num("stage"));
		assertEquals(2, num("lastSubStage"));
	}

	@Test
	public void aBossEndsTheStageUnlocksTheChaptersAndLeadsOn() throws Exception
	{
		// From 3, the map's end leads to sub-stage 4, where the boss appears.
		Host.set("subStage", (byte) 3);
		Host.shipAtMapEnd();
		assertTrue(Host.waitFor(() -> num("subStage") == 4 && boss() != null, 10000));
		Object boss = boss();
		assertEquals("stage 1's boss", 11, Host.num(boss, "kind"));
		Host.set(boss, "frameEnd", 1); // its last phase, nearly spent
		Host.set(boss, "health", 0);
		Object ship = Host.ship();
		assertTrue("the boss falls to the ship's fire", Host.waitFor(() ->
		{
			// Every 20 ms poll moves the ship to 20 pixels below the boss's posY.
			Host.set(ship, "pixelY", Host.num(boss, "posY") + 20);
			return (Boolean) Host.get(boss, "engaged");
		}, 10000));
		assertTrue(Host.waitFor(() -> num("stage") == 2 && Host.state() == Host.PLAYING, 20000));
		assertEquals(1, num("subStage"));
		assertEquals("all chapters unlocked", 5, num("maxStage"));
	}

	@Test
	public void eachBossFallsThroughItsPhases() throws Exception
	{
		// The phase count for boss kinds 11 to 14, indexed by kind - 11.
		int[] phases = {3, 2, 3, 3};
		for (int kind = 11; kind <= 14; kind++)
		{
			// Made outside the game's lists, so only the calls below act on it.
			Object boss = Host.make("Monster", 0, 40, (byte) kind, 0);
			int fallen = 0;
			while (!(Boolean) Host.get(boss, "engaged"))
			{
				int phase = Host.num(boss, "frameEnd");
				// Calls checkPlayerHit at the boss's posX for each y from 0 to 119 and stops once
				// frameEnd drops. A phase that no y reaches fails the assert below.
				for (int y = 0; y < 120 && Host.num(boss, "frameEnd") == phase; y++)
				{
					Host.call(boss, "checkPlayerHit", 1000, Host.num(boss, "posX"), y, 7);
				}
				assertTrue("boss " + kind + " phase " + phase + " can be hit", Host.num(boss, "frameEnd") < phase);
				fallen++;
			}
			assertEquals("boss " + kind, phases[kind - 11], fallen);
		}
	}

	@Test
	public void finishingStageFiveThreeEndsTheGameAtTheMenu() throws Exception
	{
		// Stage 5.3 is the last one, so its end must lead to the menu.
		Host.set("stage", (byte) 5);
		Host.set("subStage", (byte) 3);
		Host.shipAtMapEnd();
		assertTrue(Host.waitFor(() -> Host.state() == Host.MENU, 10000));
		// The extra half second checks that the menu is not left for a stage 5.4.
		Thread.sleep(500);
		assertEquals("no stage 5.4 is started", Host.MENU, Host.state());
		assertFalse("nothing left to unpause", (Boolean) Host.get("paused"));
	}
}
