/*
 * Checks that launching first shows state 0, then reaches the menu after more than a second with
 * the font and ship images loaded.
 */
package bmetal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void loadingScreenThenMainMenu() throws Exception
	{
		Host.launch();
		assertEquals("the loading screen comes first", 0, Host.state());
		long start = System.currentTimeMillis();
		assertTrue(Host.waitFor(() -> Host.state() == Host.MENU, 10000));
		assertTrue("the logo stays about 2 s", System.currentTimeMillis() - start > 1000);
		assertTrue("images were loaded", Host.get("fontImage") != null && Host.get("shipSprite") != null);
	}
}
