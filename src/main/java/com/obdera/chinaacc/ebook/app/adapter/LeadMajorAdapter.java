/*
 * Shows a list of majors as rows of two colored tiles, one row per LeadMajorList entry, each with
 * a major0 and a major1. A tile is shown only when its major exists and has a name; its background
 * cycles through six drawables by tile number. Tapping a tile calls startMain on the hosting
 * LeadMajorActivity with that major's id, so the context passed in must be that activity.
 */
package com.obdera.chinaacc.ebook.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.LeadMajorList;
import com.obdera.chinaacc.ebook.app.ui.LeadMajorActivity;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

public class LeadMajorAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<LeadMajorList> majorLists;

	float outerR[] = new float[] { 12, 12, 12, 12, 12, 12, 12, 12 };

	/**
	 * Six tile backgrounds picked in turn by getBgResource.
	 */
	private int[] bg = new int[] { R.drawable.introduction_category_bg1, R.drawable.introduction_category_bg2,
			R.drawable.introduction_category_bg3, R.drawable.introduction_category_bg4,
			R.drawable.introduction_category_bg5, R.drawable.introduction_category_bg6, };

	public LeadMajorAdapter(List<LeadMajorList> majors, Context context) {
		this.context = context;
		this.majorLists = majors;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return majorLists.size();
	}

	@Override
	public Object getItem(int position) {
		return majorLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Captured as final so the click listeners made below open this row's majors.
		final LeadMajorList leadMajorList = majorLists.get(position);
		View itemview = null;

		if (convertView == null) {
			itemview = inflater.inflate(R.layout.activity_lead_major_item, null);
		} else {
			itemview = convertView;
		}

		// The holder lives in the view's tag, so a recycled view skips the findViewById lookups.
		Item item = (Item) itemview.getTag();

		if (item == null) {
			item = new Item();
			item.layout0 = (RelativeLayout) itemview.findViewById(R.id.layout0);
			item.layout1 = (RelativeLayout) itemview.findViewById(R.id.layout1);
			item.text0 = (TextView) itemview.findViewById(R.id.text0);
			item.text1 = (TextView) itemview.findViewById(R.id.text1);
			item.imageCoin0 = (ImageView) itemview.findViewById(R.id.imageicon0);
			item.imageCoin1 = (ImageView) itemview.findViewById(R.id.imageicon1);
			itemview.setTag(item);
		}

		if (leadMajorList.getMajor0() != null) {
			if (StringUtil.isNotNull(leadMajorList.getMajor0().getMajorName())) {
				// Tile numbers run 0,1,2,3,... across rows, so colors alternate within and across
				// rows; e.g. position 4 gives tiles 8 and 9, which map to backgrounds 2 and 3.
				item.layout0.setBackgroundResource(getBgResource(position * 2));
				item.text0.setText(leadMajorList.getMajor0().getMajorName());
				item.layout0.setVisibility(View.VISIBLE);
			} else {
				item.layout0.setVisibility(View.INVISIBLE);
			}

		} else {
			item.layout0.setVisibility(View.INVISIBLE);
		}

		if (leadMajorList.getMajor1() != null) {
			if (StringUtil.isNotNull(leadMajorList.getMajor1().getMajorName())) {
				item.layout1.setBackgroundResource(getBgResource(position * 2 + 1));
				item.text1.setText(leadMajorList.getMajor1().getMajorName());
				item.layout1.setVisibility(View.VISIBLE);
			} else {
				item.layout1.setVisibility(View.INVISIBLE);
			}
		} else {
			item.layout1.setVisibility(View.INVISIBLE);
		}

		// Listeners are set on every bind, whether or not the tile is visible, and read the major
		// when clicked rather than when bound.
		item.layout0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((LeadMajorActivity) context).startMain(leadMajorList.getMajor0().getMajorId());
			}
		});

		item.layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((LeadMajorActivity) context).startMain(leadMajorList.getMajor1().getMajorId());
			}
		});

		return itemview;
	}

	class Item {
		public RelativeLayout layout0, layout1;
		public TextView text0, text1;
		public ImageView imageCoin0, imageCoin1;
	}

	/**
	 * Builds a blurred alpha shadow of the bitmap, draws it at the origin of a canvas 2 pixels
	 * wider and taller, then draws the original on top. Both the shadow and the input bitmap are
	 * recycled, so the caller must not use the input afterwards.
	 */
	private Bitmap drawImageDropShadow(Bitmap originalBitmap) {
		BlurMaskFilter blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		Paint shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		shadowPaint.setAlpha(50);
		shadowPaint.setMaskFilter(blurFilter);

		int[] offsetXY = new int[2];

		Bitmap shadowImage = Bitmap
				.createBitmap(originalBitmap.getWidth() + 2, originalBitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
		Bitmap shadowBitmap = originalBitmap.extractAlpha(shadowPaint, offsetXY);

		Canvas c = new Canvas(shadowImage);
		c.drawBitmap(shadowBitmap, 0, 0, null);
		c.drawBitmap(originalBitmap, 0, 0, null);
		shadowBitmap.recycle();
		originalBitmap.recycle();
		return shadowImage;
	}

	/**
	 * Wraps the tile number with modulo so any count of tiles reuses the six backgrounds; e.g. 7 %
	 * 6 = 1 picks the second one.
	 */
	private int getBgResource(int position) {
		int index = position % bg.length;
		return bg[index];
	}

}
