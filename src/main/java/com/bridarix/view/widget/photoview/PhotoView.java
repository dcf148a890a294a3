/*
 * Draws the drawable with an image matrix made of two parts. base fits the image centered in the
 * view, and zoom holds the user's scale and pan; draw is base followed by zoom and is what
 * setImageMatrix receives. Gestures change only zoom, and fixBounds then rebuilds draw and pulls
 * the image back into bounds. update recomputes base whenever the frame or the drawable changes.
 */
package com.bridarix.view.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the middle, zooms it by pinch or double tap (1x to 3x)
 * and pans it when zoomed. While zoomed, a parent ViewPager gets the swipe only at an edge.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix base = new Matrix();
	private final Matrix zoom = new Matrix();
	/**
	 * Because zoom is applied after base, a zoom scale of 1 means the fitted size, and zoom's
	 * translation is in view pixels.
	 */
	private final Matrix draw = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX mode is required for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float s = getScale();
				// At scale 1 the factor is 2/1, zooming to 2x about the tap. At any scale above
				// 1.01, for example 2.5, the factor is 1/2.5, which returns to fit. The 1.01
				// margin absorbs float error left after pinching back to 1.
				zoomBy((s > 1.01f ? 1f : DOUBLE_TAP_SCALE) / s, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the distance scrolled since the last callback, so subtracting them
				// moves the image with the finger.
				zoom.postTranslate(-dx, -dy);
				boolean atEdge = fixBounds();
				// Control goes back to the parent only at an edge and outside a pinch, so a
				// ViewPager can take over the swipe.
				if (getParent() != null && atEdge && !scaleDetector.isInProgress()) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	/** The zoom over the fitted image: 1 fits the view. */
	public float getScale() {
		zoom.getValues(values);
		// zoom is only ever scaled uniformly, so the x scale also stands for the y scale.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Claiming the stream on ACTION_DOWN keeps a parent pager from stealing the first
			// move; onScroll hands it back at an edge.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Returning true for every event keeps the following moves and the up coming to this view.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// zoom is still null if this runs from ImageView's constructor, before this class's field
		// initializers have run.
		if (zoom != null) {
			zoom.reset();
			update();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// A layout or size change refits base to the new frame.
		update();
		return changed;
	}

	private void zoomBy(float factor, float x, float y) {
		float s = getScale();
		// Clamps the resulting scale to 1..3. At scale 2.5, a pinch factor of 1.5 becomes
		// min(3/2.5 = 1.2, 1.5) = 1.2, ending at 3. A factor of 0.2 becomes max(1/2.5 = 0.4, 0.2)
		// = 0.4, ending at 1.
		factor = Math.max(1f / s, Math.min(MAX_SCALE / s, factor));
		zoom.postScale(factor, factor, x, y);
		fixBounds();
	}

	/** Keeps the image on screen; returns true when it rests on its left or right edge. */
	private boolean fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			// With no image, true lets the parent take the swipe.
			return true;
		}
		// Maps the image's intrinsic rectangle through base and then zoom to find where it sits on
		// screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		draw.set(base);
		draw.postConcat(zoom);
		draw.mapRect(rect);
		int w = getWidth(), h = getHeight();
		float tx = 0, ty = 0;
		boolean edge = false;
		// An image narrower than the view is centered. A wider one has any gap closed: in a 1080
		// px view, an image with left at 50 gets tx of -50, and one with right at 1000 gets tx of
		// 80.
		if (rect.width() <= w) {
			tx = (w - rect.width()) / 2 - rect.left;
			edge = true;
		} else if (rect.left > 0) {
			tx = -rect.left;
			edge = true;
		} else if (rect.right < w) {
			tx = w - rect.right;
			edge = true;
		}
		// Vertical bounds follow the same rules but don't affect the returned edge flag.
		if (rect.height() <= h) {
			ty = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			ty = -rect.top;
		} else if (rect.bottom < h) {
			ty = h - rect.bottom;
		}
		// The correction goes into both matrices, so zoom keeps it for the next gesture and draw
		// already matches.
		zoom.postTranslate(tx, ty);
		draw.postTranslate(tx, ty);
		setImageMatrix(draw);
		return edge;
	}

	private void update() {
		Drawable d = getDrawable();
		// Skips the work before layout (width 0) and for drawables without an intrinsic size, such
		// as a color, which would give an empty source rectangle.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio. A 1000x500 image in a 500x800 view scales by 0.5 to
		// 500x250 and sits 275 px down.
		base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		fixBounds();
	}
}
