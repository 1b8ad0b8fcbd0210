/*
 * Plain character record; syncValue stores rawValue as unsigned, so -1 becomes 255, and isLocked
 * means state -1.
 */
package app.game2;

public final class CharacterData
{
	public byte state;
	public byte rawValue;
	public int value;
	public String title = "";
	public byte slot;
	public String note = "";
	public byte rank;
	public byte grade;
	public int count;

	public void syncValue()
	{
		value = rawValue & 255;
	}

	public boolean isLocked()
	{
		return state == -1;
	}
}
