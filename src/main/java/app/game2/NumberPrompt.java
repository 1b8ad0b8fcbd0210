/*
 * Shows a quantity prompt on the shared battleScreen Menu, creating that Menu if it is absent, and
 * passes a valid number to the callback. The one-element handled array is shared by the OK and
 * cancel actions, so only one of them acts. Each action also checks that the Menu is still the
 * current dialog and still bound to that action, so actions left from an earlier prompt on the
 * same Menu do nothing. Input is digits only, from 1 to maxNumber; invalid input shows the prompt
 * again with an error line and the typed text.
 */
package app.game2;

import app.state.GameController;

public final class NumberPrompt
{
	public static void askNumber(String label, final int maxNumber, final NumberCallback callback)
	{
		// A maximum below 1 leaves no valid answer, so no prompt is shown.
		if (maxNumber < 1) return;
		if (GameController.battleScreen == null) GameController.battleScreen = new Menu();
		final Menu prompt = GameController.battleScreen;
		final String question = "Nhập số lượng " + label + " (1-" + maxNumber + "):";
		final boolean[] handled = {false};
		final Action cancelAction = new Action() {
			public void run() {
				if (handled[0] || GameController.currentDialog != prompt || prompt.cancelAction != this) return;
				handled[0] = true;
				GameController.hideDialog();
			}
		};
		prompt.showInput(question, new Action() {
				public void run() {
					if (handled[0] || GameController.currentDialog != prompt || prompt.okAction != this) return;
					String raw = prompt.input.text.trim();
					int value = -1;
					if (raw.length() != 0) {
						boolean numeric = true;
						value = 0;
						for (int i = 0; i < raw.length(); i++) {
							char c = raw.charAt(i);
							if (c < '0' || c > '9') { numeric = false; break; }
							value = value * 10 + c - 48;
							// Parsing stops as soon as the value passes the maximum, which also
							// keeps it from overflowing; with a maximum of 50, "75" fails at 75.
							if (value > maxNumber) { numeric = false; break; }
						}
						if (!numeric) value = -1;
					}
					if (value < 1) {
						prompt.showInput(
							"Số lượng phải từ 1 đến " + maxNumber + ". " + question,
							this, cancelAction, 1);
						// The input length is limited to the maximum's digit count, so a maximum
						// of 50 allows 2 characters.
						prompt.input.maxLength = String.valueOf(maxNumber).length();
						prompt.input.setText(raw);
						GameController.currentDialog = prompt;
						return;
					}
					handled[0] = true;
					GameController.hideDialog();
					callback.accept(value);
				}
			}, cancelAction, 1);
		prompt.input.maxLength = String.valueOf(maxNumber).length();
		prompt.input.setText("1");
		GameController.currentDialog = prompt;
	}

	public interface NumberCallback
	{
		void accept(int value);
	}
}
