/*
 * Plain mutable record holding one chat entry's fields, with no behaviour.
 */
package app.game2;

public final class ChatMessage {
	public int id;
	public String name;
	public String text;
	public int level;
	public int count;
	public boolean online;
}
