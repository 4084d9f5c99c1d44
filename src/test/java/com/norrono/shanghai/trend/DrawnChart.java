package com.norrono.shanghai.trend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.shanghai.common.BarChart;

import java.util.ArrayList;
import java.util.List;

/** What a chart shows once its growing animation has ended: the texts it draws and its bars. */
final class DrawnChart extends Canvas {
	final List<String> texts = new ArrayList<>();
	/** The colour of each text. */
	final List<Integer> colors = new ArrayList<>();
	private final List<Float> m_barHeights = new ArrayList<>();

	private DrawnChart() {
		super(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
	}

	/** The chart inside the given frame, drawn frame after frame as the screen would. */
	static DrawnChart of(ViewGroup frame) {
		BarChart chart = null;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof BarChart)
				chart = (BarChart) frame.getChildAt(i);
		DrawnChart drawn = null;
		for (int i = 0; i < 60; i++) {
			drawn = new DrawnChart();
			((View) chart).draw(drawn);
		}
		return drawn;
	}

	/** Positions of the bars that rise above the axis. */
	List<Integer> filledBars() {
		List<Integer> filled = new ArrayList<>();
		for (int i = 0; i < m_barHeights.size(); i++)
			if (m_barHeights.get(i) > 0)
				filled.add(i);
		return filled;
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
		colors.add(paint.getColor());
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		m_barHeights.add(bottom - top);
	}
}
