/*
 * Pairs a display label with the Action it triggers; ListLayout measures the label.
 */
package app.io;

import app.game2.Action;

public final class NamedAction {
	public final Action action;
	public String label;
	public NamedAction(String label,Action action){
		this.label=label;
		this.action=action;
	}
}
