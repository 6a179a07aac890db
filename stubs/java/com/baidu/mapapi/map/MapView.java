// Stand-in for Baidu map com.baidu.mapapi.map.MapView (own code, not the vendor's).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu map's MapView (Baidu map SDK, not served by any registry), usable in layouts.
 * There are no map tiles: it draws a plain ground with the markers of its BaiduMap placed around
 * the map's centre at the map's zoom (256 px per 360 degrees at zoom 0, doubling per level), with
 * their titles, and hands a tap near a marker to the map's marker listener.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean resumed = false;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		map.clear();
	}

	public boolean isResumed() {
		return resumed;
	}

	/** Where point lies in this view, in pixels. */
	public PointF toScreen(LatLng point) {
		MapStatus status = map.getMapStatus();
		double scale = 256.0 * Math.pow(2, status.zoom) / 360.0 * density;
		float x = (float) (getWidth() / 2.0 + (point.longitude - status.target.longitude) * scale);
		float y = (float) (getHeight() / 2.0 - (point.latitude - status.target.latitude) * scale);
		return new PointF(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		float pin = 12 * density;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Overlay o : map.getOverlays()) {
			if (!(o instanceof Marker)) {
				continue;
			}
			Marker m = (Marker) o;
			PointF p = toScreen(m.getPosition());
			Drawable icon = icon(m);
			if (icon != null) {
				// The picture stands on its point, as a pin does.
				int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (2 * pin);
				int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (2 * pin);
				icon.setBounds((int) (p.x - w / 2f), (int) (p.y - h), (int) (p.x + w / 2f), (int) p.y);
				icon.draw(canvas);
			} else {
				paint.setColor(Color.rgb(0xE0, 0x30, 0x30));
				canvas.drawCircle(p.x, p.y - pin, pin, paint);
			}
			if (m.getTitle() != null) {
				paint.setColor(Color.rgb(0x33, 0x33, 0x33));
				canvas.drawText(m.getTitle(), p.x, p.y + paint.getTextSize(), paint);
			}
		}
	}

	private Drawable icon(Marker m) {
		if (m.getIcon() == null || m.getIcon().getResourceId() == 0) {
			return null;
		}
		try {
			return getContext().getResources().getDrawable(m.getIcon().getResourceId(), null);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The nearest marker within 24dp of the tap, the pin's height above its point counted.
			Marker nearest = null;
			float best = 24 * density;
			for (Overlay o : map.getOverlays()) {
				if (o instanceof Marker) {
					PointF p = toScreen(((Marker) o).getPosition());
					float d = (float) Math.hypot(event.getX() - p.x, event.getY() - (p.y - 12 * density));
					if (d <= best) {
						best = d;
						nearest = (Marker) o;
					}
				}
			}
			if (nearest != null && map.performMarkerClick(nearest)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
