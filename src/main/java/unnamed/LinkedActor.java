package unnamed;

/**
 * 附属角色
 * A boss's minion: its record's offset 15 names the boss's record. The boss updates and draws
 * it; it comes for the hero.
 */
public final class LinkedActor extends Actor
{
	public int ownerId;

	public final boolean bind(int slot, int n, boolean force)
	{
		boolean bound = super.bind(slot, n, force);
		// This runs after super.bind has set id, since getProperty finds the record by id.
		ownerId = getProperty(15);
		return bound;
	}

	public final void think()
	{
		if (timer > 0)
		{
			timer--;
		}
		speedX = 0;
		speedY = 0;
		if (hasFlags(8))
		{
			chase(512, 10);
		}
	}
}
