package unnamed;

/**
 * 人物
 */
public final class Npc extends Actor
{
}
