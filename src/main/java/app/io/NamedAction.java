package app.io;

import app.game2.Callback;

/**
 * Pairs a display label with its callback. The label can change, the action cannot.
 */
public final class NamedAction {
	public final Callback action;
	public String label;
	public NamedAction(String label,Callback action){
		this.label=label;
		this.action=action;
	}
}
