/*
 * The full-screen help window (FloatingShow.createHelpMainWindow in landscape). It pages the
 * project's help images of one help id, <help root>/<helpId>/, with MyViewPager's numbered dots and
 * arrows; the help root is Ones.helpPath, or the project's 帮助 folder when that is empty. Each
 * image is decoded when its page is built. The close button removes the window.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Mimevex.Ones;
import com.zaldetec.Floating.pager.MyViewPager;
import com.zaldetec.Floating.pager.help_zdy;
import com.zaldetec.child.R;

import java.util.ArrayList;

public class FloatingHelpMain extends LinearLayout {
	private ArrayList<View> mPageViews;
	private MyViewPager mMyViewPager;

	public FloatingHelpMain(Context context, int w, int h, int helpId) {
		super(context);
		RelativeLayout main = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guagua_help_view, null);
		addView(main, new LinearLayout.LayoutParams(w, h));

		String helpDir = Ones.helpPath;
		if (helpDir.length() == 0) helpDir = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/帮助";
		mPageViews = help_zdy.getHelpViews(context, helpDir + "/" + helpId);
		mMyViewPager = new MyViewPager(main, mPageViews);

		ViewPager viewPager = (ViewPager) main.findViewById(R.id.viewPager);
		viewPager.setAdapter(new helpAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mMyViewPager.pagerChange(position);
			}
		});
		main.findViewById(R.id.button1).setOnClickListener(new closeClick());
	}

	private final class helpAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPageViews.get(position);
			//页面tag为图片路径
			((ImageView) page).setImageBitmap(BitmapFactory.decodeFile((String) page.getTag()));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			((ImageView) object).setImageBitmap(null);
		}
	}

	private final class closeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FloatingShow.removeHelpMainWindow(getContext());
		}
	}
}
