/*
 * Shows one image file in a full-screen overlay and lets the user zoom it with buttons or a pinch,
 * drag it, and close it. The overlay is inflated once from a layout and added to the parent of
 * parentView. showImage decodes the file, resets the image view to the bitmap's own pixel size and
 * attaches the overlay. The touch listener records the press position and the view's bounds, then
 * sends moves either to the zoom methods or to moveImage. The zoom methods and moveImage share the
 * cached LayoutParams lp. Closing detaches the overlay and recycles the bitmap, so a new showImage
 * call is needed before it is shown again.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.util.UIHelper;

/**
 * Acts as the click listener for the close, enlarge and narrow buttons inside the overlay.
 */
public class ImageScaleView implements View.OnClickListener {

	/**
	 * A press sets MODE_NONE, a second finger sets MODE_PINCH, and a drag past 5 px sets
	 * MODE_SCROLL.
	 */
	public final static int MODE_NONE = 0;
	public final static int MODE_PINCH = 1;
	public final static int MODE_SCROLL = 2; // 移动
	private ImageView imageView;
	private RelativeLayout showImageLy;
	private View parentView;
	private Context context;
	private int parentWidth;
	private int parentHeight;
	private int imgHeight;
	private int imgWidth;
	private LinearLayout.LayoutParams lp;
	private Bitmap showImageBitmap;
	private Button close_image_btn;
	private Button enlarge_image_btn;
	private Button narrow_image_btn;
	private LinearLayout title_image_lay;
	private LinearLayout bottom_image_lay;
	/**
	 * Multiplied twice by Settings.density to give the edge margin that moveImage uses; with 0 the
	 * image edges stop exactly at the visible area's edges.
	 */
	private int moveResponse = 0;
	private int touchMode = MODE_NONE;
	/**
	 * Set on ACTION_DOWN and read on ACTION_MOVE, so drag offsets are measured from the press
	 * point and not from the previous move event.
	 */
	private float[] firstStart; // 记录按下位置
	/**
	 * Bounds of the image view at press time; moveImage adds each offset to these rather than to
	 * the current position.
	 */
	private int downLeft;
	private int downTop;
	private int downRight;
	private int downBottom;
	private float currentDistance; // 缩放时当前两手指间距
	private float initialDistance; // 缩放时最初两手指间距

	public ImageScaleView(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		// Read only once here, so parentView must already be laid out; before layout, getWidth
		// returns 0.
		this.parentWidth = parentView.getWidth();
		this.parentHeight = parentView.getHeight();
		initView();
	}

	private void initView() {
		// The guard keeps the overlay and its listeners from being built more than once.
		if (showImageLy == null) {
			showImageLy = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.view_read_show_image, null);
			imageView = (ImageView) showImageLy.findViewById(R.id.show_image);
			title_image_lay = (LinearLayout) showImageLy
					.findViewById(R.id.title_image_lay);
			bottom_image_lay = (LinearLayout) showImageLy
					.findViewById(R.id.bottom_image_lay);
			close_image_btn = (Button) showImageLy
					.findViewById(R.id.close_image_btn);
			enlarge_image_btn = (Button) showImageLy
					.findViewById(R.id.enlarge_image_btn);
			narrow_image_btn = (Button) showImageLy
					.findViewById(R.id.narrow_image_btn);
			close_image_btn.setOnClickListener(this);
			enlarge_image_btn.setOnClickListener(this);
			narrow_image_btn.setOnClickListener(this);
			showImageLy.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
					// for whichever extra finger is involved.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_DOWN: // 有非主要的手指按下
						touchMode = MODE_PINCH; // 缩放事件发生
						// UIHelper.distance may return -1; the ACTION_MOVE branch below then
						// replaces this baseline with the first valid reading.
						initialDistance = UIHelper.distance(event); // 获取两点的距离
						break;
					case MotionEvent.ACTION_POINTER_UP:// 有非主要的手指松开
						break;
					case MotionEvent.ACTION_DOWN: // 主要的手指按下
						// 移动
						touchMode = MODE_NONE;
						// Each new press resets the mode and the reference point, so a pinch ends
						// when the next gesture begins.
						firstStart = new float[2];
						firstStart[0] = event.getX();
						firstStart[1] = event.getY();
						downLeft = imageView.getLeft();
						downTop = imageView.getTop();
						downRight = imageView.getRight();
						downBottom = imageView.getBottom();
						break;
					case MotionEvent.ACTION_UP:// 主要的手指松开
						break;
					case MotionEvent.ACTION_MOVE: // 触屏点击移动事件发生时触发
						if (touchMode == MODE_PINCH) {
							// 缩放
							currentDistance = UIHelper.distance(event); // 获取当前两点间距
							if (currentDistance != -1) { // 防止计算距离的方法偶然出错
								if (initialDistance == -1) {
									// 当第一次MotionEvent.ACTION_POINTER_DOWN时，该方法出错
									initialDistance = currentDistance; // 记录最初的距离
									break;
								}
								// Each step of 3 px or more zooms once and then moves the
								// baseline. For example, with a baseline of 100 and a reading of
								// 104, the image grows one step and the baseline becomes 104.
								if (Math.abs(currentDistance
										- initialDistance) > 3) {
									float distanceChange = currentDistance
											- initialDistance;
									if (distanceChange > 0) {
										// 放大
										fangda(-1);
									} else {
										// 缩小
										suoxiao(-1);
									}
									initialDistance = currentDistance;
								}
							}
						} else if (touchMode == MODE_NONE
								|| touchMode == MODE_SCROLL) {
							// These absolute values only decide whether the gesture counts as a
							// drag; the signed offsets go to moveImage.
							int movedX = (int) Math.abs(event.getX()
									- firstStart[0]);
							int movedY = (int) Math.abs(event.getY()
									- firstStart[1]);
							// 移动
							moveImage((int) (event.getX() - firstStart[0]),
									(int) (event.getY() - firstStart[1]));
							// 如果有拖动，防止ACTION_MOVE事件时大时小而触发点击
							if (movedX > 5 || movedY > 5) {
								touchMode = MODE_SCROLL;
							}
						}
						break;
					}

					// Returning false lets the overlay's own onTouchEvent see each event as well.
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_image_btn:
			// Hides and detaches the overlay and releases the bitmap, the same steps that
			// childViewBack performs.
			showImageLy.setVisibility(View.INVISIBLE);
			((ViewGroup) parentView.getParent()).removeView(showImageLy);
			if (showImageBitmap != null) {
				showImageBitmap.recycle();
			}
			break;
		case R.id.enlarge_image_btn:
			// 0.5f adds half the original height: with imgHeight 400 and a current height of 400,
			// the new height is 600 and the width follows the aspect ratio.
			fangda(0.5f);
			break;
		case R.id.narrow_image_btn:
			suoxiao(0.5f);
			break;
		}
	}

	public void showImage(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha, which halves the memory of the default
		// ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		// decodeFile returns null if the file can't be decoded; the overlay is then left as it
		// was.
		if (bitmap != null) {
			imgHeight = bitmap.getHeight();
			imgWidth = bitmap.getWidth();
			// Resets the view to the bitmap's own size, so any zoom from an earlier image is
			// dropped.
			initImage();
			imageView.setImageBitmap(bitmap);
			showImageBitmap = bitmap;
			this.showImageLy.setVisibility(View.VISIBLE);
			// Always ends with the overlay attached to parentView's parent as its last child,
			// detaching it from any other parent first.
			if (showImageLy.getParent() == null) {
				((ViewGroup) parentView.getParent()).addView(showImageLy);
			} else {
				((ViewGroup) showImageLy.getParent()).removeView(showImageLy);
				((ViewGroup) parentView.getParent()).addView(showImageLy);
			}
		}
	}

	private void initImage() {
		if (lp == null) {
			// The cast requires the image view's parent in the inflated layout to be a
			// LinearLayout.
			lp = (android.widget.LinearLayout.LayoutParams) imageView
					.getLayoutParams();
		}
		lp.height = imgHeight;
		lp.width = imgWidth;
		imageView.setLayoutParams(lp);
	}

	/**
	 * 放大图片
	 */
	private void fangda(float multiples) {
		if (lp == null) {
			lp = (android.widget.LinearLayout.LayoutParams) imageView
					.getLayoutParams();
		}

		// Growth happens only while both sides are under twice the original size. A single step
		// can still pass that limit: with imgHeight 400 and a height of 700, a button press gives
		// 900.
		if (lp.width < imgWidth * 2 && lp.height < imgHeight * 2) {
			if (multiples == -1) {
				// A pinch step is 1/50 of the original height. For images under 50 px, imgHeight /
				// 50 is 0 in integer division, so the step becomes 1/5.
				if (imgHeight >= 50) {
					lp.height = lp.height + (imgHeight / 50);
					// Width is recomputed from height to keep the aspect ratio: with imgWidth 300,
					// imgHeight 400 and a new height of 408, the width is 306.
					lp.width = lp.height * imgWidth / imgHeight;
				} else {
					lp.height = lp.height + (imgHeight / 5);
					lp.width = lp.height * imgWidth / imgHeight;
				}
			} else {
				lp.height = (int) (lp.height + imgHeight * multiples);
				lp.width = lp.height * imgWidth / imgHeight;
			}
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * 缩小图片
	 */
	private void suoxiao(float multiples) {
		if (lp == null) {
			lp = (android.widget.LinearLayout.LayoutParams) imageView
					.getLayoutParams();
		}
		// Shrinking happens only while both sides are above half the original size; the step sizes
		// mirror the growing method.
		if (lp.width > imgWidth / 2 && lp.height > imgHeight / 2) {
			if (multiples == -1) {
				if (imgHeight >= 50) {
					lp.height = lp.height - (imgHeight / 50);
					lp.width = lp.height * imgWidth / imgHeight;
				} else {
					lp.height = lp.height - (imgHeight / 5);
					lp.width = lp.height * imgWidth / imgHeight;
				}
			} else {
				lp.height = (int) (lp.height - imgHeight * multiples);
				lp.width = lp.height * imgWidth / imgHeight;
			}
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * 移动图片
	 */
	private void moveImage(int xDistance, int yDistance) {
		if (lp == null) {
			lp = (android.widget.LinearLayout.LayoutParams) imageView
					.getLayoutParams();
		}
		// These locals hide the fields; they hold the currently displayed size, not the bitmap
		// size.
		int imgWidth = lp.width;
		int imgHeight = lp.height;
		// Recomputed on each move as the parent's height minus the title and bottom bars.
		parentHeight = parentView.getHeight()
				- (bottom_image_lay.getHeight() + title_image_lay.getHeight());
		// Only an axis on which the image is larger than the visible area can move; an image that
		// fits both ways stays put.
		if (imgWidth > parentWidth && imgHeight > parentHeight) {
			// The left edge may not pass the margin to the right, and the right edge may not pass
			// parentWidth minus the margin to the left. With parentWidth 720, bounds 0..1000 and
			// margin 0, a drag of -400 is clamped to -280, which puts the right edge at 720.
			if (downLeft + xDistance >= moveResponse * Settings.density
					* Settings.density) {
				xDistance = (int) (moveResponse * Settings.density
						* Settings.density - downLeft);
			}
			if (downRight + xDistance <= parentWidth - moveResponse
					* Settings.density * Settings.density) {
				xDistance = (int) (parentWidth - moveResponse
						* Settings.density * Settings.density - downRight);
			}
			if (downTop + yDistance >= moveResponse * Settings.density
					* Settings.density) {
				yDistance = (int) (moveResponse * Settings.density
						* Settings.density - downTop);
			}
			if (downBottom + yDistance <= parentHeight - moveResponse
					* Settings.density * Settings.density) {
				yDistance = (int) (parentHeight - moveResponse
						* Settings.density * Settings.density - downBottom);
			}
			// layout() moves the view directly without changing lp, so the next layout pass, such
			// as one after a zoom, places it back according to lp.
			imageView.layout(downLeft + xDistance, downTop + yDistance,
					downRight + xDistance, downBottom + yDistance);
		} else if (imgWidth > parentWidth) {
			if (downLeft + xDistance >= moveResponse * Settings.density
					* Settings.density) {
				xDistance = (int) (moveResponse * Settings.density
						* Settings.density - downLeft);
			}
			if (downRight + xDistance <= parentWidth - moveResponse
					* Settings.density * Settings.density) {
				xDistance = (int) (parentWidth - moveResponse
						* Settings.density * Settings.density - downRight);
			}
			imageView.layout(downLeft + xDistance, downTop, downRight
					+ xDistance, downBottom);
		} else if (imgHeight > parentHeight) {
			if (downTop + yDistance >= moveResponse * Settings.density
					* Settings.density) {
				yDistance = (int) (moveResponse * Settings.density
						* Settings.density - downTop);
			}
			if (downBottom + yDistance <= parentHeight - moveResponse
					* Settings.density * Settings.density) {
				yDistance = (int) (parentHeight - moveResponse
						* Settings.density * Settings.density - downBottom);
			}
			imageView.layout(downLeft, downTop + yDistance, downRight,
					downBottom + yDistance);
		}

	}

	/**
	 * 返回按钮调用
	 */
	public boolean childViewBack() {
		// Returns true when no overlay was open, so the caller carries on with its own back
		// handling. Returns false when the call closed the overlay.
		boolean isExit = true;
		if (showImageLy != null
				&& showImageLy.getVisibility() == View.VISIBLE
				&& showImageLy.getParent() != null) {
			showImageLy.setVisibility(View.INVISIBLE);
			((ViewGroup) showImageLy.getParent()).removeView(showImageLy);
			if (showImageBitmap != null) {
				showImageBitmap.recycle();
			}
			isExit = false;
		}
		return isExit;
	}

}
