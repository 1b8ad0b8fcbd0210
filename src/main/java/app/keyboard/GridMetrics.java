/*
 * Turns a grid size and its insets into a usable area. Each input is clamped, so at least one
 * column and one row always remain. The constructor computes the start column and row, the width
 * left after the end inset, and the height left after the bottom inset. It can also split a gap
 * band off the bottom of that height. create only forwards its arguments to the constructor.
 */
package app.keyboard;

public final class GridMetrics {
	public final int columns;
	public final int rows;
	public final int startColumn;
	public final int cellColumns;
	public final int startRow;
	public final int freeHeight;
	public final int startRowOffset;
	public final int gap;
	public final int columnOffset;
	public final int cellWidthCount;
	public final int rowStart;
	public final int cellRows;

	public GridMetrics(int columns, int rows, int startColumn, int startRow,
			int endInset, int bottomInset, int step, boolean withGap) {
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.startColumn = Math.max(0, Math.min(this.columns - 1, startColumn));
		int availableColumns = this.columns - this.startColumn;
		// The end inset is capped at availableColumns - 1, so cellColumns is at least 1;
		// bottomInset is capped the same way, so freeHeight is at least 1.
		int clampedEndInset = Math.max(0, Math.min(availableColumns - 1, endInset));
		this.startRow = Math.max(0, Math.min(this.rows - 1, startRow));
		int availableRows = this.rows - this.startRow;
		this.startRowOffset = Math.max(0, Math.min(availableRows - 1, bottomInset));
		this.cellColumns = availableColumns - clampedEndInset;
		this.freeHeight = availableRows - this.startRowOffset;
		int unit = Math.max(1, step);
		int height = this.freeHeight / unit;
		// About a third of the free height, rounded down to a multiple of two steps
		int gap = 2 * (height / 6) * unit;
		// When freeHeight is 1 the min gives 0, so there may be no gap even when one is requested.
		// Otherwise the gap is at least 1 and leaves at least one row.
		int gapHeight = withGap ? Math.min(this.freeHeight - 1, Math.max(1, gap)) : 0;
		this.gap = gapHeight;
		this.columnOffset = this.startColumn;
		// Rows used by cells start above the bottom inset and the gap band.
		this.rowStart = this.startRowOffset + this.gap;
		this.cellWidthCount = this.cellColumns;
		this.cellRows = this.freeHeight - this.gap;
	}

	public static GridMetrics create(int columns, int rows, int startColumn, int startRow,
			int endInset, int bottomInset, int step, boolean withGap) {
		return new GridMetrics(columns, rows, startColumn, startRow, endInset, bottomInset, step, withGap);
	}
}
