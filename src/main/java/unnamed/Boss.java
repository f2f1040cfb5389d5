package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 首领
 * ImageAssets.bossController: the boss named by the map's class-200 record, whose offset 15 (the
 * boss id) is that record's own index; its minions' records carry the same id. It stays level
 * with the hero, shoots at him and hurts him on contact, and updates and draws its minions. Its
 * defeat opens the kill tally and starts the event its record starts.
 */
public final class Boss extends Actor
{
	/**
	 * The slot of whom it aims at; -1 is the hero, the only one it fights.
	 */
	public int targetIndex;

	public int health;

	private int[] minions = new int[8];

	private int minionCount;

	/**
	 * Frames to its next shot.
	 */
	private int clock;

	/**
	 * No boss, no minions.
	 */
	public final void reset()
	{
		id = -1;
		health = 0;
		minionCount = 0;
		sprite = null;
	}

	public final void load(int id)
	{
		// Slot -1 because the boss sits in no pool slot. force binds it even when its record is
		// marked to spawn only when forced.
		bind(-1, id, true);
	}

	/**
	 * The fight begins; its first shot comes after a moment.
	 */
	public final void start()
	{
		clock = 40;
	}

	public final void addMinion(int slot)
	{
		// There is room for 8 minions.
		minions[minionCount++] = slot;
	}

	public final void updateMinions()
	{
		update();
		think();
		applyMovement();
		for (int i = 0; i < minionCount; i++)
		{
			Actor minion = ImageAssets.actors[minions[i]];
			minion.update();
			minion.think();
			minion.applyMovement();
		}
	}

	public final void think()
	{
		// speedY is cleared before the health check, so a dead boss stops moving.
		speedY = 0;
		if (health <= 0)
		{
			return;
		}
		if (timer > 0)
		{
			timer--;
		}
		Hero hero = ImageAssets.player;
		int dy = (hero.posY - posY) >> 8;
		// It moves only up and down, 1 px a frame, with a 2 px dead zone.
		speedY = dy > 2 ? 256 : dy < -2 ? -256 : 0;
		direction = hero.posX < posX ? 1 : 0;
		if (near(hero, 28, 28))
		{
			hero.hurt(10);
		}
		// The first shot comes 40 frames after start(), then one every 30.
		if (--clock <= 0)
		{
			clock = 30;
			shoot(0, 4 << 8);
		}
	}

	/**
	 * At 0 health the minions fall with it, and the tally (ImageAssets.bossActive) and its event
	 * begin.
	 */
	public final void hurt(int damage)
	{
		health -= damage;
		timer = 4;
		if (health > 0)
		{
			return;
		}
		health = 0;
		for (int i = 0; i < minionCount; i++)
		{
			ImageAssets.actors[minions[i]].vanish();
		}
		burst(1, posX >> 8, (posY >> 8) - 24);
		ScreenEffects.setShake(4, 1400);
		ImageAssets.bossActive = true;
		startEvent();
	}

	/**
	 * The boss with its health bar at the top of the screen, and its live minions.
	 */
	public final void draw(Graphics g)
	{
		if (health > 0)
		{
			super.draw(g);
			g.setColor(0xff0000);
			// The bar is 100 px at full HP (offset 5). For example, 30 of 60 HP draws 50 px.
			g.fillRect(54, 4, 100 * health / getProperty(5), 4);
		}
		for (int i = 0; i < minionCount; i++)
		{
			if (ImageAssets.actors[minions[i]].hasFlags(8))
			{
				ImageAssets.actors[minions[i]].draw(g);
			}
		}
	}
}
