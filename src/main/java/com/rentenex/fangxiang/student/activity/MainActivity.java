/*
 * Hosts the five main tabs in a non-swiping pager driven by a bottom radio group, and shows a city
 * picker in a popup. The current city comes from the location and city list held in
 * BaseApplication; picking a different city replaces it and refreshes the home tab. A handler runs
 * a delayed update check after start, and also clears the back-press flag that makes a second
 * press within three seconds exit the process. Analytics page tracking and push registration start
 * with the screen.
 */
package com.rentenex.fangxiang.student.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.CityBean;
import com.rentenex.fangxiang.student.fragment.ActivityFragment;
import com.rentenex.fangxiang.student.fragment.HomeFragment;
import com.rentenex.fangxiang.student.fragment.SubjectFragment;
import com.rentenex.fangxiang.student.fragment.TaskEmptyFragment;
import com.rentenex.fangxiang.student.fragment.UserFragment;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.UpdateUtils;
import com.rentenex.fangxiang.student.widget.UnScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup radioGroup;
	private TextView tvCity;
	private PopupWindow popupWindow;
	private UnScrollViewPager viewPager;
	private BaseViewPagerAdapter vpAdapter;
	/**
	 * The order of this list defines page indexes 0 to 4, which onCheckedChanged must match.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private HomeFragment homeFrame;
	private SubjectFragment subFragment;
	private TaskEmptyFragment taskEmptyFragment;
	private ActivityFragment actFragment;
	private UserFragment userFragment;

    /**
     * Page name reported to the analytics start and end calls in onResume and onPause.
     */
    private final String mPageName = "AnalyticsHome";
    
    /**
     * True for 3 seconds after the first back press; a second press in that window exits.
     */
    private boolean isDoubleClick = false;
    
    // 0: check for updates, 1: reset the double-click-to-exit flag
    private Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				UpdateUtils update = new UpdateUtils(MainActivity.this, false);
				update.checkUpdate();
				break;
			case 1:
				isDoubleClick = false;
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initWidget();
		initData();
		// The update check runs 15000 ms (15 s) after creation, through message 0.
		mHanlder.sendEmptyMessageDelayed(0, 15000);
		
		initUMeng();
		// Registers this app with the Baidu push service using the given API key.
		PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
	}
	
	private void initUMeng(){
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	
	private void initWidget(){
		tvCity = (TextView) findViewById(R.id.city_tv);
		tvCity.setOnClickListener(mClickListener);
		
		homeFrame = new HomeFragment();
		subFragment = new SubjectFragment();
		taskEmptyFragment = new TaskEmptyFragment();
		actFragment = new ActivityFragment();
		userFragment = new UserFragment();
		
		mFragments.add(homeFrame);
		mFragments.add(subFragment);
		mFragments.add(taskEmptyFragment);
		mFragments.add(actFragment);
		mFragments.add(userFragment);
		
		viewPager = (UnScrollViewPager) findViewById(R.id.viewpager);
		vpAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(), mFragments);
		viewPager.setAdapter(vpAdapter);
		// A limit of 5 keeps all five fragments alive, so switching tabs never recreates them.
		viewPager.setOffscreenPageLimit(5);
		
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Checked before the listener is attached, so this initial selection does not trigger
		// onCheckedChanged.
		radioGroup.check(R.id.home_rb);
		radioGroup.setOnCheckedChangeListener(this);
		
		initPopupWindow();
	}
	
	private void initPopupWindow(){
		// With an empty city list no popup is built, and popupWindow stays null, which the city
		// click handler checks.
		if(!CheckUtil.isEmpty(BaseApplication.getApp().mListCity)){
			ListView listview = new ListView(this);
			listview.setBackgroundResource(R.mipmap.pop_bg);
	        // The adapter shows each CityBean via its toString in the city_item layout.
	        ArrayAdapter<CityBean> adapter = new ArrayAdapter<CityBean>(this, R.layout.city_item, BaseApplication.getApp().mListCity);
	        listview.setAdapter(adapter);//给ListView设置内容
	        listview.setOnItemClickListener(mItemClickListener);
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // Width is 32% of the screen width, truncated, for example 1080 px × 0.32 = 345.6,
	        // which becomes 345 px.
	        popupWindow = new PopupWindow(listview, (int) (dm.widthPixels * 0.32f), ViewGroup.LayoutParams.WRAP_CONTENT);
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setFocusable(true);
	        // A background drawable is set so that the outside-touchable popup dismisses when
	        // touched outside on older Android versions.
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.update();
		}
	}
	
	private void initData(){
		BDLocation location = BaseApplication.getApp().mLocation;
		List<CityBean> citys = BaseApplication.getApp().mListCity;
		if(location != null && !CheckUtil.isEmpty(location.getCity()) && !CheckUtil.isEmpty(citys)){
			// The loop has no break, so if several entries share the located city name, the last
			// one wins.
			for(int i=0; i<citys.size(); i++){
				String cityName = citys.get(i).getCityName();
				if(location.getCity().equals(cityName)){
					BaseApplication.getApp().mCity = citys.get(i);
				}
			}
		}
		// When no city matches, the city already held in BaseApplication.mCity is shown, so it
		// must be non-null by this point.
		tvCity.setText(BaseApplication.getApp().mCity.getCityName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears pending messages, so the delayed update check and flag reset cannot run after the
		// activity is gone.
		mHanlder.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			popupWindow.dismiss();
			// The list position indexes mListCity directly, because the adapter was built on that
			// same list.
			CityBean city = BaseApplication.getApp().mListCity.get(position);
			// Picking the current city again only closes the popup, with no refresh.
			if(!city.equals(BaseApplication.getApp().mCity)){
				BaseApplication.getApp().mCity = city;
				tvCity.setText(city.getCityName());
				homeFrame.refresh();
			}
		}
		
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(popupWindow != null){
				popupWindow.showAsDropDown(tvCity);
			}
		}
		
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		switch(id){
		case R.id.home_rb:
			// Passing false jumps to the page without a scroll animation.
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.subject_rb:
			viewPager.setCurrentItem(1, false);
			break;
		case R.id.task_rb:
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.activity_rb:
			viewPager.setCurrentItem(3, false);
			break;
		case R.id.my_rb:
			viewPager.setCurrentItem(4, false);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the default back behaviour never closes
		// this screen.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDoubleClick) {
				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			} else {
				isDoubleClick = true;
				// Message 1 clears the flag after 3000 ms, so for example presses 4 seconds apart
				// show the toast twice instead of exiting.
				mHanlder.sendEmptyMessageDelayed(1, 3000);
				Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
