/*
 * Continues a save made on map 2, makes the hero sturdy, walks to the boss and holds fire until
 * the fight is over, then checks that the score grows by the combo tally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The boss map, continued from a save there: the boss links its minions, fights, falls, and its
 * tally adds to the score.
 */
public class BossTest
{
	@Test
	public void theBossAndItsMinionsFightAndTheTallyScores()
	{
		Phone.start();
		ImageAssets.mapId = 2;
		SaveStore.save("CS_GAME", 1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		ActorTest.screen(4);
		Boss boss = ImageAssets.bossController;
		assertEquals(1, ImageAssets.bossId);
		assertEquals(300, boss.health);
		for (int record = 2; record <= 4; record++)
		{
			/**
			 * Records 2 to 4 must be linked actors owned by boss 1.
			 */
			assertEquals(1, ((LinkedActor) ImageAssets.actors[ImageAssets.actorBinding[record]]).ownerId);
		}
		// Both hero attributes go to 30000 so the fight can run its course.
		ImageAssets.player.attributes[1] = ImageAssets.player.attributes[2] = 30000;
		ActorTest.walkTo(160, 216);
		long end = System.currentTimeMillis() + 60000;
		while (!ImageAssets.bossActive && System.currentTimeMillis() < end)
		{
			ActorTest.hold(Phone.FIRE, 60);
			Phone.sleep(60);
		}
		assertEquals(0, boss.health);
		assertEquals(16, ImageAssets.screenId);
		int score = Hero.score;
		int kills = ImageAssets.maxCombo;
		assertTrue("minions fell", kills > 0);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// After two presses the score must have grown by 100 per kill, so 3 kills add 300.
		assertEquals(score + kills * 100, Hero.score);
	}
}
