package unnamed;

/**
 * 人物
 * Starts its event when the hero, touching or facing it close by, presses fire in plain play.
 */
public final class Npc extends Actor
{
	public final void think()
	{
		Hero hero = ImageAssets.player;
		// Positions carry 8 fraction bits. facing means the NPC lies on the side the hero looks,
		// with 0 as right.
		int dx = (posX - hero.posX) >> 8;
		boolean facing = dx > 0 == (hero.direction == 0);
		if (inPlainPlay() && Input.isPressed(16384) && Math.abs(posY - hero.posY) >> 8 < 24 && (Math.abs(dx) < 20 || facing && Math.abs(dx) < 48))
		{
			startEvent();
		}
	}
}
