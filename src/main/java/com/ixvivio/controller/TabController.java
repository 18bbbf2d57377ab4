/*
 * Keeps a row of tab views and a ViewPager in step: clicking a tab moves the pager, and any page
 * selection marks only the matching tab as selected. Call activityCreate before initTabs so that a
 * restored page index is applied. activitySaveInstanceState stores the current index under
 * "currentItem". Scroll and selection events are forwarded to an optional outside listener.
 */
package com.ixvivio.controller;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

public class TabController {
	private ViewPager contentViewPager;
	/**
	 * The page shown when initTabs runs; it stays 0 unless activityCreate restored a saved value.
	 */
	private int defaultCurrentItem;
	private View[]  tabs;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	public TabController(ViewPager contentViewPager, View... tabs) {
		this.contentViewPager = contentViewPager;
		this.tabs=tabs;
	}
	
	
	public void activityCreate(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			defaultCurrentItem=savedInstanceState.getInt("currentItem",0);
		}
	}
	
	public void initTabs() {
		//tab 点击监听
		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are the Integer positions assigned below, so a tab's tag equals its index
				// in tabs.
				int position = (int) v.getTag();
				contentViewPager.setCurrentItem(position);
				int index=0;
				for (View tab:tabs) {
					// With three tabs and position 1, only the middle tab ends up selected.
					tab.setSelected(index++==position);
				}
			}
		};
		int index=0;
		for (View tab:tabs) {
			tab.setTag(index++);
			tab.setOnClickListener(tabClickListener);
		}
		
		
		contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The outside listener is read when each event arrives, so setOnPageChangeListener
                // works before or after initTabs.
                if (onPageChangeListener!=null) {
                    onPageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
			}

			@Override
			public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener!=null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
			}

			@Override
			public void onPageSelected(int position) {
				int index=0;
				for (View tab:tabs) {
					tab.setSelected(index++==position);
				}
                if (onPageChangeListener!=null) {
                    onPageChangeListener.onPageSelected(position);
                }

			}
		});
		
		//设置ViewPager当前项，必须在viewPager设置完监听器后执行
		contentViewPager.setCurrentItem(defaultCurrentItem);
		//这是一个特殊处理，因为setCurrentItem不会触发ViewPager.OnpagerChangeListener,而tab点击处理方法onClick里的setSelected无法执行
		//而恰好defaultCurrentItem=0的时候问题就会由此发生。所以需要执行这一行代码将默认的tab项设置为选中状态
		if (defaultCurrentItem==0) {
			tabs[0].setSelected(true);
		}
	}
	
	public void activitySaveInstanceState(Bundle outState) {
		outState.putInt("currentItem", contentViewPager.getCurrentItem());
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}
}
