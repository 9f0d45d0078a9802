/*
 * Draws song lyrics centred horizontally, with the current line in a bright white paint and the
 * other lines in a translucent grey paint. Each line i is placed at y = offsetY + (SIZEWORD +
 * INTERVAL) * i, so callers scroll the text by changing offsetY and pick the highlighted line with
 * SelectIndex. Whether lyrics or the not-found message are drawn depends on the static blLrc flag,
 * which setLyric sets and stop clears.
 */
package com.beldanor.kgezhiwang.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beldanor.kgezhiwang.pai_hang_bang.Lyric;

public class LyricView extends View {
	Paint paint = new Paint();
	Paint paintHL = new Paint();
	private float mX;
	private float offsetY;// Y偏移量
	Context context;
	int screenWidth;
	/**
	 * Static, so it is shared by every LyricView: setLyric or stop on one instance changes what
	 * all of them draw.
	 */
	private static boolean blLrc = false;
	private Lyric lyric;
	private float touchX;
	private float touchY;
	// 是否卷动
	private boolean blScrollView = false;
	private int lrcIndex = 0;// 歌词行下标
	private int SIZEWORD = 45;// 歌词字体size
	private int INTERVAL = 45;// 间隔的值

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LyricView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With the defaults, offsetY 320 and index 2 put a line at 320 + 90 * 2 = 500 px.
		if (blLrc) {
			paintHL.setTextSize(SIZEWORD);// 设置当前文字大小
			paint.setTextSize(SIZEWORD); // 设置画笔大小

			// 以当前行为中心画出
			Lyric.Line line = lyric.lines[lrcIndex];
			// Prep lines are drawn as an empty string, which keeps their slot in the spacing but
			// shows nothing.
			if (line.isPrep) {
				canvas.drawText("", mX, offsetY + (SIZEWORD + INTERVAL) * lrcIndex, paint);
			} else {
				canvas.drawText(line.lyric
						, mX
						, offsetY + (SIZEWORD + INTERVAL) * lrcIndex
						, paintHL);
			}
			// 当前指针行上面的歌词
			for (int i = lrcIndex - 1; i >= 0; i--) {
				line = lyric.lines[i];
				// Upward drawing stops at the first line whose baseline would be above the top
				// edge.
				if (offsetY + (SIZEWORD + INTERVAL) * i < 0) {
					break;
				} else {
					if (line.isPrep) {
						canvas.drawText("", mX, offsetY + (SIZEWORD + INTERVAL) * i, paint);
					} else {
						canvas.drawText(line.lyric, mX, offsetY + (SIZEWORD + INTERVAL) * i, paint);
					}
				}
			}

			// 当前行下面的歌词
			for (int i = lrcIndex + 1; i < lyric.lines.length; i++) {
				line = lyric.lines[i];
				// Downward drawing stops at a fixed 600 px baseline, regardless of the view's real
				// height.
				if (offsetY + (SIZEWORD + INTERVAL) * i > 600) {// 超过屏幕高度就不画了
					break;
				} else {
					if (line.isPrep) {
						canvas.drawText("", mX, offsetY + (SIZEWORD + INTERVAL) * i, paint);
					} else {
						canvas.drawText(line.lyric, mX, offsetY + (SIZEWORD + INTERVAL) * i, paint);
					}
				}
			}
		} else {
			paint.setTextSize(45);
			canvas.drawText("找不到歌词", mX, 310, paint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Paints are centre-aligned, so drawing at half the width centres every line.
		mX = w * 0.5f;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void init() {
		offsetY = 320;
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);// 以中点位置开始填充
		paint.setColor(Color.LTGRAY);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setAlpha(180);// 设置字体透明度
		paintHL = new Paint();
		paintHL.setTextAlign(Paint.Align.CENTER);// 以中点位置开始填充
		paintHL.setColor(Color.WHITE);
		paintHL.setAntiAlias(true);
		paintHL.setAlpha(255);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public Float SpeedLrc() {
		// Returns the current line's baseline minus 220. With offsetY 320 and lrcIndex 3, that is
		// 320 + 270 - 220 = 370.
		return offsetY + (SIZEWORD + INTERVAL) * lrcIndex - 220;
	}

	// 歌词随着歌曲进度走
	public void SelectIndex(int pos) {
		// Negative positions clamp to 0. There is no upper clamp, so onDraw indexes lyric.lines
		// directly and callers must keep pos below its length.
		lrcIndex = pos < 0 ? 0 : pos;
	}

	public Lyric getLyric() {
		return lyric;
	}

	public void setLyric(Lyric lyric) {
		this.lyric = lyric;
		LyricView.blLrc = true;
	}

	public void stop() {
		LyricView.blLrc = false;
	}

	public static boolean isBlLrc() {
		return blLrc;
	}

	public static void setBlLrc(boolean blLrc) {
		LyricView.blLrc = blLrc;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public int getSIZEWORD() {
		return SIZEWORD;
	}

	public void setSIZEWORD(int sIZEWORD) {
		this.SIZEWORD = sIZEWORD;
	}
}
