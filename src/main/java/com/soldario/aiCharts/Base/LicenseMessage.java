/*
 * Builds a license notice from the license data and draws it as text centred and scaled on a chart
 * canvas. create picks the missing, expired or trial message, logs it and wraps it in an instance,
 * or returns null for a valid non-trial license, so callers draw only when they get an instance.
 * The constructor splits the text into lines and measures the widest one once, and draw uses that
 * width to scale the text to the bounds.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.soldario.license.LicenseData;

import java.text.MessageFormat;

/**
 * License message manager.
 *
 */
final class LicenseMessage {
	private static final String TAG = "aiCharts";

	private static final String TRIAL = "Trial";

	private static final String MSG_LIC_MISSING = "License file is invalid or missing. \n"
			+ "Please place proper license.lic to /assets folder.";
	private static final String MSG_LIC_EXPIRED = "License trial period has expired "
			+ "{0, date, MMM dd, yyyy}. Please update license.";
	private static final String MSG_LIC_TRIAL = "aiCharts is running with trial license.\n"
			+ "Contact sales@vendor.example for purchase.\n"
			+ "Expire date {0, date, MMM dd, yyyy}";

	private final String[] m_messageLines;
	private final TextPaint m_whitePaint;
	private final TextPaint m_blackPaint;
	/**
	 * Width of the widest line at the paint's default text size; draw divides by it to fit the
	 * text to the bounds.
	 */
	private final float m_maxLine;

	private LicenseMessage(final String message) {
		// Each line is drawn on its own, so the missing-license message becomes two lines.
		m_messageLines = message.split("\n");

		m_whitePaint = new TextPaint();
		m_whitePaint.setAntiAlias(true);
		m_whitePaint.setTextAlign(Paint.Align.CENTER);
		m_whitePaint.setColor(Color.argb(160, 255, 255, 255));
		m_whitePaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Copied from the white paint so both share alignment, anti-aliasing and typeface, and
		// only colour and shadow differ.
		m_blackPaint = new TextPaint(m_whitePaint);
		m_blackPaint.setColor(Color.argb(160, 0, 0, 0));
		m_blackPaint.setShadowLayer(2, 0, 0, Color.BLACK);

		// get size of max line
		float maxLine = 0;
		for (int i = 0; i < m_messageLines.length; i++) {
			maxLine = Math.max(maxLine, m_blackPaint.measureText(m_messageLines[i]));
		}
		m_maxLine = maxLine;
	}

	/**
	 * Draw license information.<br />
	 * <b>Important:</b>Render messages in two color outline.
	 * 
	 * @param canvas           the canvas to draw message
	 * @param bounds           The bounds of the canvas to calculate positions and sizes
	 */
	public void draw(final Canvas canvas, final Rect bounds) {
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();
		final float textSize = m_blackPaint.getTextSize();
		// With bounds 400 px wide and a widest line of 200 px, scale is 1.8, so that line spans
		// 360 px.
		final float scale = 0.90f * bounds.width() / m_maxLine;

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		{
			// Scaling about the centre keeps that point fixed, so the unscaled coordinates below
			// still centre the text.
			canvas.scale(scale, scale, centerX, centerY);
			// Moves the start up by half the block height, so 3 lines at text size 12 start 18
			// above the centre.
			centerY -= m_messageLines.length * textSize / 2;

			// draw
			for (int i = 0; i < m_messageLines.length; i++) {
				canvas.drawText(m_messageLines[i], centerX, centerY, m_blackPaint);
				// The white copy, offset one pixel right and down from the black one, gives the
				// two-colour outline.
				canvas.drawText(m_messageLines[i], centerX + 1, centerY + 1, m_whitePaint);
				centerY += textSize;
			}
		}
		canvas.restore();
	}

	/**
	 * Construct message information.
	 * 
	 * @param licenseData          the license data information
	 * 
	 * @return return message info or null
	 */
	public static final LicenseMessage create(final LicenseData licenseData) {
		LicenseMessage result = null;

		if (licenseData == null) {
			Log.w(TAG, MSG_LIC_MISSING);
			result = new LicenseMessage(MSG_LIC_MISSING);
		}
		else if (!licenseData.isValid()) {
			final MessageFormat msgFormat = new MessageFormat(MSG_LIC_EXPIRED);
			final String msg = msgFormat.format(new Object[] {
						licenseData.getExpirationDate()
					});
			Log.w(TAG, msg);
			result = new LicenseMessage(msg);
		}
		else if (TRIAL.equals(licenseData.getLicenceType())) {
			final MessageFormat msgFormat = new MessageFormat(MSG_LIC_TRIAL);
			final String msg = msgFormat.format(new Object[] {
						licenseData.getExpirationDate()
					});
			Log.i(TAG, msg);
			result = new LicenseMessage(msg);
		}
		return result;
	}
}
