/*
 * Action that forwards each run call to its ChatBox's submit.
 */
package app.game2;

public final class DelegatingAction implements Action
{
	public final ChatBox target;

	public DelegatingAction(ChatBox target)
	{
		this.target = target;
	}

	public final void run()
	{
		target.submit();
	}
}
