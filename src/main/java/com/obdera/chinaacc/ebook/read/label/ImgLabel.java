/*
 * Places an image on its own block: it moves to the start of a line, scales the bitmap to fit the
 * page's content area while keeping its aspect ratio, and either draws it or reports a page break.
 * A file that cannot be found is replaced by a built-in "load failed" drawable. pageJisu runs the
 * same placement without drawing and stores the resulting rect. drawContent reuses that rect when
 * present, so layout and drawing land the image in the same place. The bitmap is decoded again on
 * every call and recycled before returning.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImgLabel extends BasicLabel {
	/**
	 * True when the last pass found the image file; false when the fallback drawable was used.
	 */
	public boolean fileExists=false;
	public String HtmlSrc ;
	public String labelSrc;
	public Bitmap bitmap;
	/**
	 * Set by the first pass that fits the image on a page; once set, drawContent draws into it
	 * instead of the current point.
	 */
	public Rect rect;
	@Override
	public Point drawContent(Context context, Canvas canvas, Point point,
			int firstPosition, boolean withBorder, int witchPage) {
		
		String imgPath;
		// Sources of 3 characters or fewer are skipped and the point is returned unchanged.
		if(labelSrc!=null && labelSrc.length()>3){
			// The first two characters of labelSrc are dropped and the rest is appended to the
			// book id. For example, "../img/a.png" becomes base + "/" + bookId + "/img/a.png",
			// where base is path if bought and freePath otherwise.
			File f;
			//图片的路径：已购买用path，否则用freePath
			imgPath = (ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath)+"/"+ReadActivity.cruBookId+labelSrc.substring(2);
			f= new File(imgPath);
			
			if(f!=null&&f.exists()){//有图片，正常情况
				// Above the top margin, y snaps to the margin. At the left margin (a fresh line),
				// y is kept. Otherwise y moves down one text line so the image starts below the
				// text.
				point.y = point.y<Settings.getMaginTop() ? Settings.getMaginTop()
						:( point.x==Settings.getMaginLeft() ? point.y:point.y+Settings.getLineSpace()+Settings.getTextSize());
				point.x = Settings.getMaginLeft();
				bitmap=decodeFileDIY(imgPath);
				fileExists=true;
			}else{//找不到图片时，显示加载失败的图片
				point.y = point.y<Settings.getMaginTop() ? Settings.getMaginTop()
						:( point.x==Settings.getMaginLeft() ? point.y:point.y+Settings.getLineSpace()+Settings.getTextSize());
				point.x = Settings.getMaginLeft();
				bitmap=decodeStreamDIY(context,R.drawable.img_load_fail);
				fileExists=false;
			}
			
			if(bitmap!=null){
				int picWidth=bitmap.getWidth();
				int picHeight=bitmap.getHeight();
				// Only images larger than the content area are scaled. The side that overflows
				// relatively more is clamped. For example, with a 600x900 area (ratio 0.67) and a
				// 1200x800 bitmap (ratio 1.5), the width becomes 600 and the height 400.
				float boliPic=(float)picWidth/(float)picHeight;
				float boliDevice=(float)(Settings.deviceWidth-Settings.getMaginLeft()*2)/(float)(Settings.deviceHeigh-Settings.getMaginTop()*2);
				if(picWidth>Settings.deviceWidth-Settings.getMaginLeft()*2 || picHeight>Settings.deviceHeigh-Settings.getMaginTop()*2 ){
					if(boliPic>boliDevice){
						picWidth=Settings.deviceWidth-Settings.getMaginLeft()*2;
						picHeight=(int) (picWidth/boliPic);
					}else{
						picHeight=Settings.deviceHeigh-Settings.getMaginTop()*2;
						picWidth=(int) (picHeight*boliPic);
					}
				}
				
				// A page break is needed when the image bottom plus a bottom margin equal to the
				// top margin passes the screen height. Nothing is drawn and y is reset to 0.
				if(point.y+picHeight+Settings.getMaginTop()>Settings.deviceHeigh){//如果高度超出页面，需要换页
					point.x=-1987;
					point.y=0;
				}else{//在一个页面内能画完
					Paint p=new Paint();
					// The rect is filled with a shadowed paint under the bitmap, which gives the
					// picture a drop shadow.
					p.setShadowLayer(4, 3, 2,context.getResources().getColor(R.color.black));
					if(rect!=null){
						canvas.drawRect(rect, p);
						canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), rect, Settings.getPaint(context));
					}else{
						rect=new Rect(point.x, point.y,(point.x+picWidth), (point.y+picHeight));
						canvas.drawRect(rect, p);
						canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), rect, Settings.getPaint(context));
					}
					// The next element continues from the image's bottom-right corner.
					point.x = rect.right;
					point.y = rect.bottom;
				}

				// The bitmap is released after every call, so it must not be used after
				// drawContent returns.
				bitmap.recycle();
			}	
			bitmap=null;
		}
		
		return point;
	}

	@Override
	public Point pageJisu(Context context, Point point, int firstPosition) {
		String imgPath;
		if(labelSrc!=null && labelSrc.length()>3){
			File f;
			//图片的路径：已购买用path，否则用freePath
			imgPath = (ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath)+"/"+ReadActivity.cruBookId+labelSrc.substring(2);
			f= new File(imgPath);
			
			if(f!=null&&f.exists()){//有图片，正常情况
				point.y = point.y<Settings.getMaginTop() ? Settings.getMaginTop()
						:( point.x==Settings.getMaginLeft() ? point.y:point.y+Settings.getLineSpace()+Settings.getTextSize());
				point.x = Settings.getMaginLeft();
				bitmap=decodeFileDIY(imgPath);
				fileExists=true;
			}else{//找不到图片时，显示加载失败的图片
				point.y = point.y<Settings.getMaginTop() ? Settings.getMaginTop()
						:( point.x==Settings.getMaginLeft() ? point.y:point.y+Settings.getLineSpace()+Settings.getTextSize());
				point.x = Settings.getMaginLeft();
				bitmap=decodeStreamDIY(context,R.drawable.img_load_fail);
				fileExists=false;
			}
			
			if(bitmap!=null){
				int picWidth=bitmap.getWidth();
				int picHeight=bitmap.getHeight();
				float boliPic=1f*picWidth/picHeight;
				float boliDevice=1f*(Settings.deviceWidth-Settings.getMaginLeft()*2)/(Settings.deviceHeigh-Settings.getMaginTop()*2);
				if(picWidth>Settings.deviceWidth-Settings.getMaginLeft()*2 || picHeight>Settings.deviceHeigh-Settings.getMaginTop()*2 ){
					if(boliPic>boliDevice){
						picWidth=Settings.deviceWidth-Settings.getMaginLeft()*2;
						picHeight=(int) (picWidth/boliPic);
					}else{
						picHeight=Settings.deviceHeigh-Settings.getMaginTop()*2;
						picWidth=(int) (picHeight*boliPic);
					}
				}
				
				// Same fit test as drawContent, but it reports -1988 so layout passes can be told
				// apart from drawing.
				if(point.y+picHeight+Settings.getMaginTop()>Settings.deviceHeigh){//如果高度超出页面
					point.x=-1988;
					point.y=0;
				}else{//在一个页面内能画完
					// This rect is what drawContent later reuses. y advances by picHeight, which
					// equals rect.bottom.
					rect=new Rect(point.x, point.y,(point.x+picWidth), (point.y+picHeight));
					point.x = rect.right;
					point.y += picHeight;
				}

				bitmap.recycle();
			}	
			bitmap=null;
		}
		
		return point;
	}
	
	/**
	 * 使用带有BitmapFactory.Options的方式从文件解析图片，以降低内存占用
	 * @param pathname 要解析的文件的路径
	 * @return 返回解析出来的bitmap
	 */
	private Bitmap decodeFileDIY(String pathname) {
		Bitmap b=null;
		// ALPHA_8 and inSampleSize 2 cut memory. Each side is halved at decode time, so a 1200x800
		// file decodes to 600x400 before any page scaling. A missing file yields null, and the
		// caller then skips drawing.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream is = null;
		File file = new File(pathname);
		try {
		    is = new FileInputStream(file);
		    opt.inSampleSize = 2; 
		    b = BitmapFactory.decodeStream(is, null, opt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
		    // The stream is closed whether or not decoding succeeded.
		    try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	/**
	 * 用来从res中解析
	 * @param context 上下文
	 * @param id res id
	 */
	private Bitmap decodeStreamDIY(Context context,int id) {
		Bitmap b=null;
		// Decodes a drawable resource with the same low-memory options, but with no subsampling.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(id);
		b = BitmapFactory.decodeStream(is, null, opt);
		return b;
	}

	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point point, int itemFirstPos, boolean b, int witchPage,
			int startXInTable, int maxWidthInTable, int drawWhichLine) {
		// Images are not laid out inside table cells by this class; the point is returned as
		// given.
		return point;
	}

	@Override
	public Point pageJisuInTable(Context context, Point point,
			int itemFirstPos, int startXInTable, int maxWidthInTable, int drawWhichLine) {
		return point;
	}


}
