package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色
 * A shell of ImageAssets' pool, bound to one of the map's actor records (Resources.actorData),
 * or to none: then it is a shot or a grenade. flags is the record's flag short, sign-extended:
 * bit 15 (and so bit 31) marks a bound actor, 2 spawns only when forced, 4 always live, 8 drawn
 * (a foe or item that is gone loses it), 0x10 kept across map changes. Plain actors act by
 * class: 4 an exit, 5 an item, 6 a shot.
 */
public class Actor
{
	public static short[] tempRect = new short[4];

	/**
	 * Frames of play on this map; the hero counts them.
	 */
	public static int globalTimer;

	/**
	 * The record shots and grenades take their type from (class 6); the hero finds it on each
	 * map.
	 */
	static int shotRecord = -1;

	/**
	 * Record properties saved across map changes (flags, position, direction, action), and the
	 * HP.
	 */
	private static final byte[][] SAVE_KEYS = { { 2, 8, 9, 7, 3 }, { 1 } };

	public int id = -1;

	public int type;

	public int layer;

	public int flags;

	public int posX;

	public int posY;

	public int direction;

	public int action;

	public short[] attributes = new short[40];

	public int scriptIndex = -1;

	public int scriptMode;

	/**
	 * The pool slot it is bound in; -1 for none.
	 */
	public int linkIndex = -1;

	public Portrait sprite;

	public boolean pausable;

	public boolean freezable;

	public boolean finished;

	/**
	 * Speed per frame, 8.8 fixed point.
	 */
	public int speedX;

	public int speedY;

	/**
	 * Frames left: of a shot's flight or a grenade's fuse, of an exit's touch, or of the blink
	 * after a hit.
	 */
	public int timer;

	/**
	 * Who threw a shot or grenade.
	 */
	public Actor owner;

	public static final void setProperty(int record, short prop, int value)
	{
		// Writes the shared record itself, so every actor bound to the record sees the change.
		// Values are cut to a short.
		Resources.actorData[Resources.actorOffsets[record] + prop] = (short) value;
	}

	public final boolean hasFlags(int mask)
	{
		return (flags & mask) == mask;
	}

	/**
	 * Takes record n's place and looks; a record that spawns only when forced refuses without
	 * force. With no record (n < 0) it is a drawn shot, which its thrower sets up.
	 */
	public boolean bind(int slot, int n, boolean force)
	{
		// Flag 2 on the record's flag short means it spawns only when forced. vanish sets it.
		if (n >= 0 && (Resources.actorData[Resources.actorOffsets[n] + 2] & 2) != 0 && !force)
		{
			return false;
		}
		linkIndex = slot;
		id = n;
		scriptIndex = -1;
		speedX = 0;
		speedY = 0;
		timer = 0;
		finished = false;
		sprite = null;
		if (n < 0)
		{
			// A shot gets the bound mark (bit 15, sign-extended as a record's short would be) and
			// 8, drawn.
			flags = 0xffff8008;
			layer = 2;
			return true;
		}
		int o = Resources.actorOffsets[n];
		type = Resources.actorData[o];
		layer = Resources.actorData[o + 1];
		// The short cast sign-extends the OR'd bit 15. For example, a record flag short of 8
		// becomes 0xffff8008.
		flags = (short) (Resources.actorData[o + 2] | 0x8000);
		direction = Resources.actorData[o + 7];
		// Positions are 8.8 fixed point: pixel 100 is held as 25600.
		posX = Resources.actorData[o + 8] << 8;
		posY = Resources.actorData[o + 9] << 8;
		// Offset 5 is the full HP. attributes[1] is the current HP and attributes[2] the maximum.
		attributes[1] = Resources.actorData[o + 5];
		attributes[2] = Resources.actorData[o + 5];
		// No action matches -1, so setAction below always builds the Portrait.
		action = -1;
		setAction(Resources.actorData[o + 3]);
		return true;
	}

	public boolean release()
	{
		return true;
	}

	/**
	 * An exit the hero stands on as it spawns (he has just arrived there) waits until he steps
	 * off.
	 */
	public void init()
	{
		if (Resources.classIds[type] == 4 && Painter.intersects(ImageAssets.copyActorRect(id, tempRect), ImageAssets.player.feet()))
		{
			timer = 2;
		}
	}

	/**
	 * Leaves its place and facing in the record, so the view brings it back where it was.
	 */
	public void onReleased()
	{
		setProperty(id, (short) 8, posX >> 8);
		setProperty(id, (short) 9, posY >> 8);
		setProperty(id, (short) 7, direction);
	}

	public void update()
	{
		if (sprite != null)
		{
			sprite.update();
		}
	}

	/**
	 * Exits start their event when the hero steps on them, items go to the hero who touches them,
	 * shots fly.
	 */
	public void think()
	{
		if (timer > 0)
		{
			timer--;
		}
		Hero hero = ImageAssets.player;
		switch (Resources.classIds[type])
		{
			case 4:
				if (Painter.intersects(ImageAssets.copyActorRect(id, tempRect), hero.feet()))
				{
					// While he stands on the exit, timer is re-armed every frame and stays above 0
					// here. He must be off it for two frames before it fires again.
					if (timer == 0 && inPlainPlay())
					{
						startEvent();
					}
					timer = 2;
				}
				break;
			case 5:
				// Without flag 8 the item was already taken, so it is not picked up twice.
				if (hasFlags(8) && near(hero, 16, 24))
				{
					// Offset 16 is the item kind, an index into the 8 itemCounts.
					int kind = getProperty(16);
					Hero.itemCounts[kind]++;
					ImageAssets.selectedItem = kind;
					ImageAssets.selectedIcon = Painter.loadImage("sp/item");
					vanish();
				}
				break;
			case 6:
				fly();
				break;
		}
	}

	/**
	 * A shot hits the first foe in its way (or, if a foe threw it, the hero); a grenade bursts
	 * when its fuse runs out, shaking the screen and hurting every foe near.
	 */
	private void fly()
	{
		Hero hero = ImageAssets.player;
		// think has already counted timer down: 24 frames for a shot, 14 for a grenade's fuse.
		boolean spent = timer == 0;
		if (action == 1)
		{
			// A grenade hurts nothing until its fuse ends, and then it hurts every foe in range.
			if (spent)
			{
				ScreenEffects.setShake(4, 700);
				burst(1, posX >> 8, posY >> 8);
				hitFoes(48, 40, false);
			}
		}
		else if (owner != hero)
		{
			if (near(hero, 10, 14))
			{
				hero.hurt(5);
				spent = true;
			}
		}
		else
		{
			// With first set, a hero's shot hurts only the first foe in its way.
			spent |= hitFoes(12, 10, true);
		}
		if (spent)
		{
			// A bursting grenade shows both the explosion and the hit effect.
			burst(0, posX >> 8, posY >> 8);
			ImageAssets.releaseActor(linkIndex);
		}
	}

	/**
	 * Hurts the live foes (enemies, minions, the boss) within range; true once one is hit.
	 */
	private boolean hitFoes(int range, int damage, boolean first)
	{
		boolean hit = false;
		// The loop ends after the first hit when first is set.
		for (int i = ImageAssets.activeHead; i >= 0 && !(hit && first); i = ImageAssets.actorNext[i])
		{
			Actor a = ImageAssets.actors[i];
			if ((a instanceof Enemy || a instanceof LinkedActor) && a.hasFlags(8) && near(a, range, range + 4))
			{
				a.hurt(damage);
				hit = true;
			}
		}
		Boss boss = ImageAssets.bossController;
		// The boss gets 16 and 24 more pixels of reach for its bigger body. It is checked only
		// while no foe has been hit in first mode.
		if (!(hit && first) && ImageAssets.bossId != -1 && boss.health > 0 && near(boss, range + 16, range + 24))
		{
			boss.hurt(damage);
			hit = true;
		}
		return hit;
	}

	/**
	 * Whether a's body (centred 12 pixels above its feet) is within dx, dy of this one's centre;
	 * a shot's position is its centre.
	 */
	final boolean near(Actor a, int dx, int dy)
	{
		// Body centres are compared. A record actor's centre is 12 px above its feet; a shot's
		// position is already its centre.
		int y = id < 0 ? posY : posY - (12 << 8);
		return Math.abs(a.posX - posX) >> 8 < dx && Math.abs(a.posY - (12 << 8) - y) >> 8 < dy;
	}

	/**
	 * Loses HP, blinks, and dies at 0.
	 */
	public void hurt(int damage)
	{
		attributes[1] -= damage;
		// timer 4 makes it blink: at 3 and 2 it is hidden, at 1 and 0 it is shown.
		timer = 4;
		if (attributes[1] <= 0)
		{
			attributes[1] = 0;
			die();
		}
	}

	/**
	 * A foe's death: it scores, counts toward the boss tally and bursts.
	 */
	public void die()
	{
		Hero.score += 100;
		ImageAssets.maxCombo++;
		burst(1, posX >> 8, (posY >> 8) - 12);
		vanish();
	}

	/**
	 * Gone: no longer drawn, and its record spawns no more unless forced.
	 */
	final void vanish()
	{
		flags &= ~8;
		// Record flag 2 makes the view skip this record from now on unless it is forced.
		setProperty(id, (short) 2, getProperty(2) | 2);
	}

	/**
	 * Once the hero is near (it would be in the view centred on him), walks toward him, facing
	 * him, and hurts him on contact; false while he is far.
	 */
	final boolean chase(int speed, int damage)
	{
		Hero hero = ImageAssets.player;
		int dx = (hero.posX - posX) >> 8;
		int dy = (hero.posY - posY) >> 8;
		if (Math.abs(dx) > ScreenSize.centerX + 24 || Math.abs(dy) > ScreenSize.centerY + 24)
		{
			return false;
		}
		// The dead zones of 14 px across and 3 px up and down stop it jittering once it is level
		// with the hero.
		speedX = dx > 14 ? speed : dx < -14 ? -speed : 0;
		speedY = dy > 3 ? speed : dy < -3 ? -speed : 0;
		direction = dx < 0 ? 1 : 0;
		if (near(hero, 16, 16))
		{
			hero.hurt(damage);
		}
		return true;
	}

	/**
	 * Throws a shot (kind 0) or a grenade (1) the way it faces, from its chest.
	 */
	final void shoot(int kind, int speed)
	{
		ImageAssets.setPendingActorType(shotRecord);
		Actor shot = ImageAssets.spawnActor(-1, true);
		shot.type = ImageAssets.getActorType(shotRecord);
		shot.owner = this;
		shot.action = kind;
		shot.posX = posX;
		// The shot starts 12 px above the feet, the same chest point near() uses.
		shot.posY = posY - (12 << 8);
		shot.speedX = direction == 1 ? -speed : speed;
		// At the hero's 6 px a frame, a shot flies 24 × 6 = 144 px before it is spent.
		shot.timer = kind == 0 ? 24 : 14;
	}

	/**
	 * Plays an effect (animation 6: 0 hit, 1 explosion) at a map position.
	 */
	static final void burst(int action, int x, int y)
	{
		// When every slot is busy, the effect is dropped.
		for (int i = 0; i < EffectLayer.effects.length; i++)
		{
			if (EffectLayer.effects[i] == null)
			{
				EffectLayer.effects[i] = new short[] { 6, (short) action, (short) x, (short) y, 0, 0, 1 };
				return;
			}
		}
	}

	/**
	 * Play with no event on: the play screen with no freeze or pause wait pending. People and
	 * exits start their events only then.
	 */
	static final boolean inPlainPlay()
	{
		return ImageAssets.screenId == 4 && ScriptEngine.freezeTimer <= 0 && ScriptEngine.pauseTimer <= 0;
	}

	/**
	 * Starts the event of the current map that this actor's record starts.
	 */
	final void startEvent()
	{
		for (int e = 0; e < ScriptEngine.eventArgs.length; e++)
		{
			for (int i = 0; i < ScriptEngine.eventArgs[e].length; i++)
			{
				if (ScriptEngine.eventArgs[e][i] == id)
				{
					ScriptEngine.start(e);
					return;
				}
			}
		}
	}

	public void applyMovement()
	{
		if (id < 0)
		{
			// A shot moves only across, with no wall check.
			posX += speedX;
		}
		else if (speedX != 0 || speedY != 0)
		{
			// Only whole pixels survive place(). A record actor with a speed under 256 (1 px)
			// never moves.
			place((posX + speedX) >> 8, (posY + speedY) >> 8);
		}
	}

	/**
	 * Moves to a map position in pixels. A record actor stays inside the map's walls, and its
	 * record's rectangle moves with it, so the view spawns and releases it where it is.
	 */
	final void place(int x, int y)
	{
		MapData map = MapData.getInstance();
		// A record actor is kept 24 px from the side edges, 40 px from the top and 16 px from the
		// bottom.
		x = Math.max(24, Math.min(x, map.width - 24));
		y = Math.max(40, Math.min(y, map.height - 16));
		int o = Resources.actorOffsets[id];
		for (int i = 0; i < 4; i++)
		{
			// Offsets 10 to 13 are the record's rectangle. Even ones shift by dx and odd ones by
			// dy. This must run before posX and posY change, since the shift is taken from them.
			Resources.actorData[o + 10 + i] += (i & 1) == 0 ? x - (posX >> 8) : y - (posY >> 8);
		}
		ImageAssets.actorVisibility[id] = ImageAssets.computeVisibilityMask(ImageAssets.copyActorRect(id, tempRect));
		posX = x << 8;
		posY = y << 8;
	}

	/**
	 * Where it stands, as a rectangle {left, top, right, bottom} of one point.
	 */
	final short[] feet()
	{
		short x = (short) (posX >> 8);
		short y = (short) (posY >> 8);
		return new short[] { x, y, x, y };
	}

	/**
	 * Blinks after a hit; a shot is a yellow dot, a grenade a green ball.
	 */
	public void draw(Graphics g)
	{
		// Only bound actors blink. A shot's timer counts its flight.
		if ((timer & 2) != 0 && id >= 0)
		{
			return;
		}
		if (sprite != null)
		{
			sprite.drawWithOwner(g, this);
		}
		else if (id < 0)
		{
			g.setColor(action == 0 ? 0xffff00 : 0x00c000);
			// A shot is a dot 4 px across and a grenade a ball 6 px across, both centred on the
			// position.
			g.fillArc((posX >> 8) - Camera.x - 2 - action, (posY >> 8) - Camera.y - 2 - action, 4 + action * 2, 4 + action * 2, 0, 360);
		}
	}

	/**
	 * One step of the running cutscene script: its data holds, per step and per participant, a
	 * move dx, dy in pixels; steps past the data stand still.
	 */
	public void runScript()
	{
		short[] data = Resources.scriptData[ImageAssets.scriptIndex];
		// The index is (step × participants + this actor's slot) × 2. For example, step 3 with 4
		// participants and slot 1 gives 26 and 27.
		int i = (ImageAssets.scriptStep * Resources.scriptActorCounts[ImageAssets.scriptIndex] + scriptIndex) * 2;
		if (ImageAssets.scriptStep >= 0 && i + 1 < data.length)
		{
			place((posX >> 8) + data[i], (posY >> 8) + data[i + 1]);
		}
	}

	/**
	 * During a pause it stands.
	 */
	public void updatePaused()
	{
		speedX = 0;
		speedY = 0;
	}

	/**
	 * During a freeze nothing moves, not even its animation.
	 */
	public void updateFrozen()
	{
	}

	/**
	 * The record short at offset prop (bit 0x4000 marks a short a record may leave out); 0 past
	 * the record's end.
	 */
	public short getProperty(int prop)
	{
		// The mask drops the 0x4000 mark before the offset is used.
		int o = Resources.actorOffsets[id] + (prop & 0x3fff);
		// The last record runs to the end of actorData.
		int end = id + 1 < Resources.actorCount ? Resources.actorOffsets[id + 1] : Resources.actorData.length;
		return o < end ? Resources.actorData[o] : 0;
	}

	/**
	 * An actor made inactive (a cutscene's trigger once it is over) is finished with what it was
	 * doing.
	 */
	public void setActive(boolean active)
	{
		finished = !active;
	}

	public void setDirection(int d)
	{
		direction = d;
	}

	/**
	 * Plays action a of its record's animation.
	 */
	public void setAction(int a)
	{
		// Asking again for the action it already plays keeps the animation running instead of
		// restarting it.
		if (a == action && sprite != null)
		{
			return;
		}
		action = a;
		int animation = getProperty(4);
		// Offset 4 is the animation id. Below 0 there is none, and a bound actor then draws
		// nothing.
		sprite = animation >= 0 ? new Portrait(Resources.animations[animation], 0, 0, a) : null;
	}

	public byte[][] getSaveKeys()
	{
		return SAVE_KEYS;
	}

	/**
	 * A dialog's face sign: the action of that number, when its animation has one.
	 */
	public void setExpression(int n)
	{
		int animation = getProperty(4);
		if (animation >= 0 && n >= 0 && n < Resources.animations[animation].actions.length)
		{
			setAction(n);
		}
	}

	public void focusCamera()
	{
		Camera.targetX = posX >> 8;
		Camera.targetY = posY >> 8;
	}
}
