/*
 * Shows recommended apps in a list, three per row, each with an icon and name that can be tapped
 * to install or update that app. getCount and getView turn a flat app list into rows, so row r
 * covers items r*3 to r*3+2. An icon click carries its row index as the view tag, and onClick
 * turns it back into an app and passes it to the AppRecommandInstaller built in the constructor.
 */
package com.obdera.chinaacc.ebook.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.AppRecommandInstaller;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the click listener itself so one instance handles all three icons in every row.
 */
public class AppRecommendAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<MoreAppInfo> items;
	private AppRecommandInstaller installer;
	// 每一行有三个View
	private static final int EACH_ROW_OF_TOTAL_COUNT = 3;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public AppRecommendAdapter(Context context, List<MoreAppInfo> items) {
		this.context = context;
		this.items = items;
		installer = new AppRecommandInstaller(context);
		// Icons show a default drawable while loading or on failure and are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.recommend_app1)
				.showImageOnFail(R.drawable.recommend_app1).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * Counts rows, rounding up: 7 apps give 7/3 = 2 plus 1 = 3 rows; 6 apps give 2; an empty list
	 * gives 0.
	 */
	@Override
	public int getCount() {
		int size = items.size();
		return size % EACH_ROW_OF_TOTAL_COUNT == 0 ? size / EACH_ROW_OF_TOTAL_COUNT : size / EACH_ROW_OF_TOTAL_COUNT + 1;
	}

	/**
	 * Returns null and 0 because a row holds three apps, not one item.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_app_recommend, null);
			holder = new ViewHolder();
			holder.tv_appname1 = (TextView) convertView.findViewById(R.id.tv_appname1);
			holder.tv_appname2 = (TextView) convertView.findViewById(R.id.tv_appname2);
			holder.tv_appname3 = (TextView) convertView.findViewById(R.id.tv_appname3);
			holder.iv_appicon1 = (ImageView) convertView.findViewById(R.id.iv_appicon1);
			holder.iv_appicon2 = (ImageView) convertView.findViewById(R.id.iv_appicon2);
			holder.iv_appicon3 = (ImageView) convertView.findViewById(R.id.iv_appicon3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first slot always exists for any row getCount allows; slots two and three are read
		// only when in range, e.g. 7 apps, row 2: index 7 and 8 are not below 7, so both stay
		// null.
		final MoreAppInfo app1 = items.get(position * EACH_ROW_OF_TOTAL_COUNT + 0);
		MoreAppInfo app2 = null, app3 = null;
		if (position * EACH_ROW_OF_TOTAL_COUNT + 1 < items.size()) {
			app2 = items.get(position * EACH_ROW_OF_TOTAL_COUNT + 1);
		}
		if (position * EACH_ROW_OF_TOTAL_COUNT + 2 < items.size()) {
			app3 = items.get(position * EACH_ROW_OF_TOTAL_COUNT + 2);
		}
		// 三个app推荐
		if (app1 != null) {
			holder.tv_appname1.setText(app1.getAppName().trim());
			ImageLoader.getInstance().displayImage(app1.getAppUrl(), holder.iv_appicon1, options,
					animateFirstListener);

			holder.iv_appicon1.setOnClickListener(this);
			holder.iv_appicon1.setTag(position);
		}
		if (app2 != null) {
			holder.tv_appname2.setText(app2.getAppName().trim());
			ImageLoader.getInstance().displayImage(app2.getAppUrl(), holder.iv_appicon2, options,
					animateFirstListener);
			holder.iv_appicon2.setOnClickListener(this);
			holder.iv_appicon2.setTag(position);
		} else {
			holder.tv_appname2.setText("");
			ImageLoader.getInstance().displayImage(null, holder.iv_appicon2, options);
			holder.iv_appicon2.setOnClickListener(null);
			holder.iv_appicon2.setTag(null);
		}
		if (app3 != null) {
			holder.tv_appname3.setText(app3.getAppName().trim());
			ImageLoader.getInstance().displayImage(app3.getAppUrl(), holder.iv_appicon3, options,
					animateFirstListener);
			holder.iv_appicon3.setOnClickListener(this);
			holder.iv_appicon3.setTag(position);
		} else {
			holder.tv_appname3.setText("");
			ImageLoader.getInstance().displayImage(null, holder.iv_appicon3, options);
			holder.iv_appicon3.setOnClickListener(null);
			holder.iv_appicon3.setTag(null);
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// The tag is the row index; e.g. row 1 on the third icon gives item 1*3+2 = 5.
		int postion = (Integer) view.getTag();
		switch (view.getId()) {
		case R.id.iv_appicon1:
			install(items.get(postion * EACH_ROW_OF_TOTAL_COUNT + 0));
			break;

		case R.id.iv_appicon2:
			install(items.get(postion * EACH_ROW_OF_TOTAL_COUNT + 1));
			break;

		case R.id.iv_appicon3:
			install(items.get(postion * EACH_ROW_OF_TOTAL_COUNT + 2));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 安装或更新app
	 * @param app 要安装的app
	 */
	private void install(MoreAppInfo app){
		// The installer is reused, so the app must be set before each install call.
		if(app!=null){
			// 设置App
			installer.setItem(app);
			installer.installerApp();
		}
	}

	class ViewHolder {
		ImageView iv_appicon1, iv_appicon2, iv_appicon3;
		TextView tv_appname1, tv_appname2, tv_appname3;
	}

	/**
	 * The URI list is static, so it is shared by all instances of this adapter, and an icon fades
	 * in over 1000 ms only the first time its URI finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
