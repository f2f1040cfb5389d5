package unnamed;

/**
 * 附属角色
 */
public final class LinkedActor extends Actor
{
	public int ownerId;
}
