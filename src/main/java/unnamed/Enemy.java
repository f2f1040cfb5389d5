package unnamed;

/**
 * 敌人
 * A soldier: once the hero is near it comes for him and, level with him, shoots at him.
 */
public final class Enemy extends Actor
{
	public final void think()
	{
		if (timer > 0)
		{
			timer--;
		}
		speedX = 0;
		speedY = 0;
		if (!hasFlags(8) || !chase(256, 10))
		{
			setAction(0);
			return;
		}
		setAction(speedX != 0 || speedY != 0 ? 1 : 0);
		// The id × 13 offset keeps foes from firing on the same frame. Each fires once in 40
		// frames, and only within 12 px of the hero's height.
		if ((globalTimer + id * 13) % 40 == 0 && Math.abs(ImageAssets.player.posY - posY) >> 8 < 12)
		{
			shoot(0, 4 << 8);
		}
	}
}
