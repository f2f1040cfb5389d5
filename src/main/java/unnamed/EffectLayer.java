package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 特效层
 * Short effects such as hits and explosions. Each slot of effects is null or {animation, action,
 * x, y (map pixels), frame, tick, front}; front 0 draws behind the actors, 1 in front. An effect
 * plays its action once and frees its slot. Resources.loadMap makes the slots for a map.
 */
public final class EffectLayer
{
	public static short[][] effects;

	public static final void clear()
	{
		if (effects == null)
		{
			return;
		}
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = null;
		}
	}

	public static final void update()
	{
		if (effects == null)
		{
			return;
		}
		for (int i = 0; i < effects.length; i++)
		{
			short[] e = effects[i];
			if (e == null)
			{
				continue;
			}
			Animation animation = Resources.animations[e[0]];
			// When the effect's animation has been released, as on a map change, the effect is
			// dropped.
			if (animation == null)
			{
				effects[i] = null;
				continue;
			}
			short[][] frames = animation.actions[e[1]];
			// e[5] counts ticks. A frame whose seventh short is 3 advances every third update.
			if (++e[5] >= frames[e[4]][6])
			{
				e[5] = 0;
				// After the last frame the slot is freed. Effects never loop.
				if (++e[4] == frames.length)
				{
					effects[i] = null;
				}
			}
		}
	}

	private static void draw(Graphics g, int front)
	{
		if (effects == null)
		{
			return;
		}
		for (int i = 0; i < effects.length; i++)
		{
			short[] e = effects[i];
			if (e != null && e[6] == front && Resources.animations[e[0]] != null)
			{
				// Effects are never mirrored. The anchor is the map position shifted by the
				// camera.
				Resources.animations[e[0]].drawFrame(g, e[1], e[4], e[2] - Camera.x, e[3] - Camera.y, false);
			}
		}
	}

	public final void drawBack(Graphics g)
	{
		draw(g, 0);
	}

	public final void drawFront(Graphics g)
	{
		draw(g, 1);
	}
}
