/*
 * Checks the level select, that stage 1.1's map matches its resource file, and that skirmish
 * builds its slots from segments of that file. It also checks that the ship climbs, fires and
 * fills its meter while the level scrolls. Both maps are compared in 32-column segments of the
 * same layout, 256 columns to a row.
 */
package bmetal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
	@Before
	public void toMenu() throws Exception
	{
		Host.start();
		Host.menu();
	}

	/**
	 * Reads a stage's first map file; stage 1 gives /m11.map.
	 */
	static byte[] stageMap(int stage) throws Exception
	{
		try (InputStream in = PlayTest.class.getResourceAsStream("/m" + stage + "1.map"))
		{
			return in.readAllBytes();
		}
	}

	/** 32 columns of the level map (or of a map file) from column start, row by row. */
	static int[] segment(int[] map, int start)
	{
		// i & 31 is the column within the segment, i >> 5 the row, and each row is 256 entries
		// long, so 320 entries cover ten rows. For example, i = 33 with start 64 reads 64 + 1 +
		// 256 = 321, row 1 column 65.
		int[] columns = new int[320];
		for (int i = 0; i < 320; i++)
		{
			columns[i] = map[start + (i & 31) + ((i >> 5) << 8)];
		}
		return columns;
	}

	static int[] segment(byte[] map, int start)
	{
		// Widens the file's bytes to ints so that both maps go through the same segment method.
		int[] ints = new int[map.length];
		for (int i = 0; i < map.length; i++)
		{
			ints[i] = map[i];
		}
		return segment(ints, start);
	}

	@Test
	public void newGameBuildsStageOneFromItsMap() throws Exception
	{
		Host.select(1);
		assertTrue(Host.hold(Host.FIRE, () -> Host.state() == Host.LEVELSELECT));
		// UP from chapter 1 reaches entry 0.
		assertTrue(Host.hold(Host.UP, () -> Host.selection() == 0));
		assertTrue("the entry before chapter 1 goes back", Host.hold(Host.FIRE, () -> Host.state() == Host.MENU));

		Host.play(1);
		assertEquals(1, Host.num(null, "stage"));
		assertEquals(1, Host.num(null, "subStage"));
		byte[] file = stageMap(1);
		for (int slot = 2; slot < 8; slot++) // slots not yet on screen, their spawns not taken
		{
			// slot << 5 is the slot's first column; slot 2 starts at column 64.
			assertArrayEquals("slot " + slot, segment(file, slot << 5), segment(Host.map(), slot << 5));
		}
	}

	@Test
	public void skirmishStitchesRandomSegmentsAndSavesNoProgress() throws Exception
	{
		// Entry 2 of the menu starts a skirmish.
		Host.play(2);
		assertTrue((Boolean) Host.get("skirmish"));
		byte[] file = stageMap(1);
		for (int slot = 2; slot < 8; slot++)
		{
			boolean found = false;
			for (int source = 0; source < 8; source++)
			{
				// Any of the file's eight segments may fill a slot, in any order and with repeats.
				found |= Arrays.equals(segment(file, source << 5), segment(Host.map(), slot << 5));
			}
			assertTrue("slot " + slot + " is a segment of the stage's map", found);
		}
		Host.shipAtMapEnd();
		assertTrue(Host.waitFor(() -> Host.num(null, "subStage") == 2, 10000));
		// Skirmish moves on to 1.2, yet lastSubStage stays 1.
		assertEquals("no progress saved", 1, Host.num(null, "lastSubStage"));
	}

	@Test
	public void theShipFliesAutoFiresAndTheLevelScrolls() throws Exception
	{
		Host.play(1);
		Object ship = Host.ship();
		int y = Host.num(ship, "pixelY");
		int mapX = Host.num(null, "mapX");
		// pixelY must fall by more than 8 while UP is held.
		assertTrue(Host.hold(Host.UP, () -> Host.num(ship, "pixelY") < y - 8));
		assertTrue("the level scrolls", Host.waitFor(() -> Host.num(null, "mapX") > mapX, 3000));
		// ownerId 0 marks the ship's own shots.
		assertTrue("the ship fires by itself", Host.list("shots").stream().anyMatch(s -> Host.num(s, "ownerId") == 0));
		assertTrue("the flight meter fills", Host.waitFor(() -> Host.num(ship, "airTime") >= 72, 5000));
	}
}
