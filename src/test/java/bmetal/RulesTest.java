/*
 * Checks the rules of play in a running stage 1.1: breakable tiles and turrets, floor and hazard
 * damage, spawns from the map, drops, explosion drawing, pickups, the charged beam and the loss of
 * a life. Before each test, rows 0 to 7 are cleared and the ship is put at column 40, so that each
 * test lays only the tiles it needs. The map is one int array of 256 entries a row, indexed by
 * column + (row << 8).
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules that a level's play rests on, in a running stage 1.1. */
public class RulesTest
{
	/**
	 * The current game's ship, taken once play has started.
	 */
	private Object ship;

	@Before
	public void newGame() throws Exception
	{
		Host.start();
		Host.menu();
		Host.play(1);
		ship = Host.ship();
		int[] map = Host.map();
		// 8 << 8 = 2048 entries, which is rows 0 to 7.
		for (int i = 0; i < 8 << 8; i++) // an empty sky over the floor
		{
			map[i] = 0;
		}
		Host.shipAt(40);
	}

	private int column(int ahead)
	{
		// pixelX >> 4 gives the ship's column, at 16 pixels a column.
		return (Host.num(ship, "pixelX") >> 4) + ahead;
	}

	private void putTile(int column, int row, int code)
	{
		Host.map()[column + (row << 8)] = code;
	}

	private int tile(int column, int row)
	{
		return Host.map()[column + (row << 8)];
	}

	/** A monster of the given kind on the ship, or ahead of it in its line of fire. */
	private Object monster(int kind, int ahead)
	{
		// Made by the game's class loader and added to its monsters list. It sits level with the
		// ship, ahead pixels along x, and velX 0 keeps it there.
		Object monster = Host.make("Monster", 0, 0, (byte) kind, 0);
		Host.set(monster, "posX", Host.num(ship, "pixelX") + ahead);
		Host.set(monster, "posY", Host.num(ship, "pixelY"));
		Host.set(monster, "velX", 0);
		Host.call(Host.get("monsters"), "add", monster);
		return monster;
	}

	/** A power-up carrier shot down: the drop it leaves, on the ship. */
	private Object drop() throws InterruptedException
	{
		// Kind 7 sits on the ship. One takeDamage call brings it down, and the wait ends when the
		// drop it leaves is engaged.
		Object drop = monster(7, 0);
		Host.call(drop, "takeDamage", 1);
		assertTrue(Host.waitFor(() -> (Boolean) Host.get(drop, "engaged"), 2000));
		return drop;
	}

	@Test
	public void shotsBreakTilesAndWreckTurrets() throws Exception
	{
		// pixelY 40 is in row 2 (40 >> 4), so tiles in rows 2 and 3 are in the line of fire.
		Host.set(ship, "pixelY", 40);
		int column = column(5);
		putTile(column, 2, 22);
		putTile(column, 3, 22);
		putTile(column + 1, 2, 27);
		putTile(column + 1, 3, 30);
		// Two 22 tiles sum to 44, so any lower sum means one of them broke.
		assertTrue("the breakable tile breaks", Host.waitFor(() -> tile(column, 2) + tile(column, 3) < 44, 3000));
		// Clearing the column lets the fire reach the turret behind it, 27 over 30. The wrecked
		// forms are 25 and 26.
		putTile(column, 2, 0);
		putTile(column, 3, 0);
		assertTrue("a hit turret is wrecked", Host.waitFor(() -> tile(column + 1, 2) == 25 || tile(column + 1, 3) == 26, 3000));
	}

	@Test
	public void wallsAndHazardsHurtTheShip() throws Exception
	{
		Host.set(ship, "pixelY", 128); // on the floor
		assertTrue(Host.waitFor(() -> Host.num(ship, "energy") < 100, 2000));
		Host.set(ship, "pixelY", 40);
		int energy = Host.num(ship, "energy");
		putTile(column(1), 3, 33);
		// Code 33 hurts only when lit, hence the 3 s wait for a loss of at least 15.
		assertTrue("a flashing hazard hurts when lit", Host.waitFor(() -> Host.num(ship, "energy") <= energy - 15, 3000));
	}

	@Test
	public void turretsAndMonstersFromTheMapShoot() throws Exception
	{
		int column = column(8);
		// Code 45 in row 7 turns to 0 once the map spawns its monster.
		putTile(column, 7, 45);
		putTile(column + 1, 7, 27);
		assertTrue("the map spawns its monster", Host.waitFor(() -> tile(column, 7) == 0, 2000));
		assertTrue(Host.list("monsters").stream().anyMatch(m -> Host.num(m, "kind") == 0));
		// ownerId 1, unlike the ship's 0, marks shots fired at the ship.
		assertTrue("they fire at the ship", Host.waitFor(() -> Host.list("shots").stream()
				.anyMatch(s -> Host.num(s, "ownerId") == 1), 6000));
	}

	@Test
	public void monstersDieIntoDrops() throws Exception
	{
		Host.set(ship, "pixelY", 40);
		// Kind 1, 40 pixels ahead in the line of fire. Once it is shot down its kind turns to 9,
		// the coin drop that the pickups test collects.
		Object monster = monster(1, 40);
		assertTrue(Host.waitFor(() -> Host.num(monster, "kind") == 9, 3000));
		assertTrue("an explosion where it was hit", Host.list("explosions").stream()
				.anyMatch(e -> Math.abs(Host.num(e, "x") - Host.num(monster, "posX")) < 48));
	}

	@Test
	public void explosionsAreDrawnWhereTheHitWas() throws Exception
	{
		Host.set("running", false); // the game loop stops; the test paints
		// Gives the game thread time to see running as false before this thread paints.
		Thread.sleep(300);
		try
		{
			Image screen = Image.createImage(Host.num(null, "screenWidth"), Host.num(null, "screenHeight"));
			// drawExplosions paints through the static graphics field, so pointing that field at
			// an offscreen image lets its pixels be read.
			Host.set("graphics", screen.getGraphics());
			Object explosions = Host.get("explosions");
			Host.call(explosions, "clear");
			// The world x of the screen's left edge: mapX columns of 16 pixels, less scroll.
			// Adding 60 places the explosion 60 pixels in.
			int camera = (Host.num(null, "mapX") << 4) - Host.num(null, "scroll");
			Host.call(explosions, "add", Host.make("Enemy", camera + 60, Host.num(null, "scrollY") + 40, (byte) 0));
			Host.call(null, "drawExplosions");
			int width = screen.getWidth();
			int[] pixels = new int[width * screen.getHeight()];
			screen.getRGB(pixels, 0, width, 0, 0, width, screen.getHeight());
			// Reads x 68 and y topOffset + 48, which are 8 pixels right of and below the placed 60
			// and 40.
			assertEquals("the explosion's colour", 0xffff7800, pixels[68 + (Host.num(null, "topOffset") + 48) * width]);
		}
		finally
		{
			// Clearing gameThread before calling startThread gets the game loop running again for
			// the tests that follow.
			Host.set("gameThread", null);
			Host.call(Host.get(MIDletBridge.getCurrentMIDlet(), "canvas"), "startThread");
		}
	}

	@Test
	public void pickupsGiveSpeedThenPowerThenALevelAndALife() throws Exception
	{
		// The first drop raises speed from 2 to 3, and the next four raise power from 1 to 4. The
		// sixth resets power to 0 and gives level 2 and a fourth life.
		assertEquals(2, Host.num(ship, "speed"));
		drop();
		assertEquals(3, Host.num(ship, "speed"));
		for (int power = 1; power <= 4; power++)
		{
			drop();
			assertEquals(power, Host.num(ship, "power"));
		}
		drop();
		assertEquals(0, Host.num(ship, "power"));
		assertEquals(2, Host.num(ship, "level"));
		assertEquals(4, Host.num(ship, "lives"));

		Host.set(ship, "energy", (byte) 50);
		// Kind 8 fills energy back to 100.
		Object energy = monster(8, 0);
		assertTrue(Host.waitFor(() -> (Boolean) Host.get(energy, "engaged"), 2000));
		assertEquals(100, Host.num(ship, "energy"));

		int score = Host.num(ship, "score");
		// Kind 9 adds 30 to the score.
		Object coin = monster(9, 0);
		assertTrue(Host.waitFor(() -> (Boolean) Host.get(coin, "engaged"), 2000));
		assertTrue(Host.waitFor(() -> Host.num(ship, "score") == score + 30, 2000));
	}

	@Test
	public void aFullFlightMeterAndFireSendTheChargedBeam() throws Exception
	{
		// With airTime at 72, holding FIRE must send a shot of shotType 2.
		assertTrue(Host.waitFor(() -> Host.num(ship, "airTime") >= 72, 5000));
		assertTrue(Host.hold(Host.FIRE, () -> Host.list("shots").stream().anyMatch(s -> Host.num(s, "shotType") == 2)));
		assertTrue("the meter empties", Host.num(ship, "airTime") < 72);
	}

	@Test
	public void losingAllEnergyCostsALifeAndShowsTheLives() throws Exception
	{
		Host.set(ship, "energy", (byte) 1);
		// Energy 1 on the floor takes the last point, so a life is lost.
		Host.set(ship, "pixelY", 128);
		assertTrue(Host.waitFor(() -> Host.num(ship, "lives") == 2, 2000));
		assertTrue("stunned while the lives are shown", Host.num(ship, "stunTimer") > 0);
		assertTrue("then back in play", Host.waitFor(() -> Host.num(ship, "stunTimer") == 0, 5000));
		assertEquals(100, Host.num(ship, "energy"));
	}
}
