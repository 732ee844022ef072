/*
 * Drives a four-tab menu bar inside DiyActivity. It looks up the tab views once, then on each
 * click shows the linear container, puts the previously lit tab back to its off image and white
 * text, lights the clicked tab with its on image and yellow text, and passes the clicked view's id
 * to activity.setTabMenuType. tabSelected is the only state it keeps: the id of the lit tab, or -1
 * when no tab is lit.
 */
package com.minenix.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.DiyActivity;

public class DiyMenuHelper {

	private DiyActivity activity;
	
	private LinearLayout diy_templet, diy_music, diy_filter, diy_text;
	private ImageView diy_templet_bg, diy_music_bg, diy_filter_bg, diy_text_bg;
	private TextView diy_templet_txt, diy_music_txt, diy_filter_txt, diy_text_txt;
	
	/**
	 * -1 means no tab is lit, and any value of 0 or more makes the next selection reset all four
	 * tabs. Android resource ids are positive, so a real tab id never looks like -1.
	 */
	private int tabSelected = -1;
	
	private RelativeLayout linear;
	
	/**
	 * Create this only after the activity has set its content view, because initView finds the
	 * views with findViewById, which returns null before the layout exists; a null view would then
	 * throw in doSelectTab.
	 */
	public DiyMenuHelper(DiyActivity activity) {
		this.activity = activity;
		initView();
	}
	
	private void initView() {
		linear = (RelativeLayout)activity.findViewById(R.id.linear);
		
		diy_templet = (LinearLayout)activity.findViewById(R.id.diy_templet);
		diy_templet_bg = (ImageView)activity.findViewById(R.id.diy_templet_bg);
		diy_templet_txt = (TextView)activity.findViewById(R.id.diy_templet_txt);
		
		diy_music = (LinearLayout)activity.findViewById(R.id.diy_music);
		diy_music_bg = (ImageView)activity.findViewById(R.id.diy_music_bg);
		diy_music_txt = (TextView)activity.findViewById(R.id.diy_music_txt);
		
		diy_filter = (LinearLayout)activity.findViewById(R.id.diy_filter);
		diy_filter_bg = (ImageView)activity.findViewById(R.id.diy_filter_bg);
		diy_filter_txt = (TextView)activity.findViewById(R.id.diy_filter_txt);
		
		diy_text = (LinearLayout)activity.findViewById(R.id.diy_text);
		diy_text_bg = (ImageView)activity.findViewById(R.id.diy_text_bg);
		diy_text_txt = (TextView)activity.findViewById(R.id.diy_text_txt);
	}
	
	/**
	 * 选择选项卡
	 * @param v
	 */
	public void onTabClicked(View v) {
		// The container is made visible on every click, including a repeat click on the tab that
		// is already lit.
		linear.setVisibility(View.VISIBLE);
		// Highlight first, then tell the activity; both steps use the clicked view's id, so v must
		// be one of the four tab layouts for a highlight to happen.
		doSelectTab(v.getId());
		doInitMenu(v.getId());
	}
	
	public void onActivityResume() {
	}
	
	/**
	 * 初始化菜单参数
	 * @param vId
	 */
	private void doInitMenu(int vId) {
		activity.setTabMenuType(vId);
	}
	
	/**
	 * 选中选项卡
	 * @param vId
	 */
	private void doSelectTab(int vId) {
		
		// Resets all four tabs, not just the lit one, but only when a tab was lit. On the very
		// first click tabSelected is -1, so the tabs keep whatever look the layout gave them.
		doUnselectTab(tabSelected);
		switch (vId) {
		case R.id.diy_templet:
			diy_templet_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_templet_on));
			diy_templet_txt.setTextColor(activity.getResources().getColor(R.color.wasai_yellow));
			break;
		case R.id.diy_music:
			diy_music_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_music_on));
			diy_music_txt.setTextColor(activity.getResources().getColor(R.color.wasai_yellow));
			break;
		case R.id.diy_filter:
			diy_filter_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_filter_on));
			diy_filter_txt.setTextColor(activity.getResources().getColor(R.color.wasai_yellow));
			break;
		case R.id.diy_text:
			diy_text_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_text_on));
			diy_text_txt.setTextColor(activity.getResources().getColor(R.color.wasai_yellow));
			break;
		// An unknown id lights nothing but is still stored below, so the next click resets all
		// four tabs.
		default:
			break;
		}
		this.tabSelected = vId;
	}
	
	private void doUnselectTab(int id){
		if(id>=0){
			doUnselectTabs();
			tabSelected = -1;
		}
	}
	
	/**
	 * Sets every tab to its off image and white text, whichever one was lit.
	 */
	private void doUnselectTabs() {
		diy_templet_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_templet_off));
		diy_music_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_music_off));
		diy_filter_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_filter_off));
		diy_text_bg.setBackground(activity.getResources().getDrawable(R.drawable.diy_text_off));
		
		diy_templet_txt.setTextColor(activity.getResources().getColor(R.color.profile_white));
		diy_music_txt.setTextColor(activity.getResources().getColor(R.color.profile_white));
		diy_filter_txt.setTextColor(activity.getResources().getColor(R.color.profile_white));
		diy_text_txt.setTextColor(activity.getResources().getColor(R.color.profile_white));
		tabSelected = -1;
		
	}
}
