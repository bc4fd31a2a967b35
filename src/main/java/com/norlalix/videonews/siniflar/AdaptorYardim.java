/*
 * Pages a fixed set of three drawable screenshots in a ViewPager, one padded ImageView per page.
 * The ImageView itself serves as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.norlalix.videonews.siniflar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlalix.videonews.R;

public class AdaptorYardim extends PagerAdapter {
	private Context context;
	private Resources resource;
	private int[] GalImages = new int[] {
			R.drawable.screen001,
			R.drawable.screen002,
			R.drawable.screen003
	};
	
	public AdaptorYardim(Context context){
		this.context=context;
		resource = this.context.getResources();
	}
	
	@Override
	public int getCount() {
		return GalImages.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
	
		return view == object;
	}
	
	/**
	 * Decodes the full bitmap for the page. If decoding throws OutOfMemoryError, the view is
	 * returned without being added to the container, and the page shows nothing.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		int boslukBoyutu = context.getResources().getDimensionPixelSize(R.dimen.genelYarimBosluk);
		imageView.setPadding(boslukBoyutu, boslukBoyutu, boslukBoyutu, boslukBoyutu);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		try{
			imageView.setImageBitmap(BitmapFactory.decodeResource(resource, GalImages[position]));
			container.addView(imageView);
		}
		catch(OutOfMemoryError ome ){
		}
		
		return imageView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if( object!=null ){
			container.removeView((ImageView) object);
		}
	}
}
