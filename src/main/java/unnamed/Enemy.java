package unnamed;

/**
 * 敌人
 */
public final class Enemy extends Actor
{
}
