package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a legend: cells, such as an icon and a text, side by side.
 */
public class ChartLegendItem {
	/** Space between two cells in pixels. */
	private static final int CELL_SPACING = 4;

	/**
	 * A cell of a legend item.
	 */
	public static abstract class Cell {
		/**
		 * Draws the cell.
		 *
		 * @param canvas the canvas
		 * @param bounds the cell bounds
		 */
		protected abstract void draw(Canvas canvas, Rect bounds);

		/**
		 * Measures the cell.
		 *
		 * @param outSize receives the size
		 */
		protected abstract void measure(Point outSize);
	}

	/**
	 * A cell of text, drawn with its legend's text paint.
	 */
	static final class TextCell extends Cell {
		private final ChartLegendItem m_item;
		private final String m_text;

		TextCell(final ChartLegendItem item, final String text) {
			m_item = item;
			m_text = text == null ? "" : text;
		}

		@Override
		protected void draw(final Canvas canvas, final Rect bounds) {
			final Paint paint = m_item.m_legend.getTextPaint();
			// the baseline puts the text height in the middle of the bounds
			final float baseline = bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2;

			canvas.drawText(m_text, bounds.left, baseline, paint);
		}

		@Override
		protected void measure(final Point outSize) {
			final Paint paint = m_item.m_legend.getTextPaint();

			outSize.set((int) Math.ceil(paint.measureText(m_text)), (int) Math.ceil(paint.descent() - paint.ascent()));
		}
	}

	/** Measured size of the item. */
	protected final Point m_size = new Point();

	/** Bounds of the item in the legend. */
	protected final Rect m_bounds = new Rect();

	/** The legend that shows the item. */
	private ChartLegend m_legend;

	private final ArrayList<Cell> m_cells = new ArrayList<Cell>();
	private final ArrayList<Rect> m_cellBounds = new ArrayList<Rect>();
	private final ArrayList<Point> m_cellSizes = new ArrayList<Point>();

	/**
	 * Gets the cells, which may be changed.
	 *
	 * @return the cells
	 */
	public List<Cell> getCells() {
		return m_cells;
	}

	/**
	 * Adds a text cell.
	 *
	 * @param text the text
	 */
	public void addCell(final String text) {
		m_cells.add(new TextCell(this, text));
	}

	/** Removes all cells. */
	public void clearCells() {
		m_cells.clear();
	}

	/**
	 * Sets the legend that shows the item.
	 *
	 * @param legend the legend
	 */
	public void setLegend(final ChartLegend legend) {
		m_legend = legend;
	}

	/**
	 * Measures the cells.
	 *
	 * @param outSize receives the item size
	 * @param widths  widths of the columns of all items, widened to fit each cell of this item
	 */
	protected void measure(final Point outSize, final ArrayList<Integer> widths) {
		int width = 0;
		int height = 0;

		m_cellSizes.clear();
		for (int i = 0; i < m_cells.size(); i++) {
			final Cell cell = m_cells.get(i);
			final Point size = new Point();

			cell.measure(size);
			m_cellSizes.add(size);

			final int cellWidth = size.x + (i > 0 ? CELL_SPACING : 0);
			if (widths != null) {
				if (widths.size() <= i) {
					widths.add(cellWidth);
				} else if (widths.get(i) < cellWidth) {
					widths.set(i, cellWidth);
				}
			}

			width += cellWidth;
			height = Math.max(height, size.y);
		}

		m_size.set(width, height);
		outSize.set(width, height);
	}

	/**
	 * Places the cells in a row.
	 *
	 * @param bounds     the bounds of the item
	 * @param widths     widths of the columns, used when columns is true
	 * @param columns    true to line the cells up in the legend's columns
	 */
	protected void layout(final Rect bounds, final List<Integer> widths, final boolean columns) {
		m_bounds.set(bounds);
		m_cellBounds.clear();

		int left = bounds.left;
		for (int i = 0; i < m_cells.size(); i++) {
			final int spacing = i > 0 ? CELL_SPACING : 0;
			final int width = (columns && widths != null && i < widths.size()) ? widths.get(i)
					: (i < m_cellSizes.size() ? m_cellSizes.get(i).x + spacing : 0);

			m_cellBounds.add(new Rect(left + spacing, bounds.top, left + width, bounds.bottom));
			left += width;
		}
	}

	/**
	 * Draws the cells.
	 *
	 * @param canvas the canvas
	 */
	protected void draw(final Canvas canvas) {
		for (int i = 0; i < m_cells.size() && i < m_cellBounds.size(); i++) {
			// a copy, as a cell may change the bounds it is given
			m_cells.get(i).draw(canvas, new Rect(m_cellBounds.get(i)));
		}
	}
}
