/*
 * Shows a paged list of driving schools (type 1) or coaches (type 2) for the application's current
 * city, loading the next page when the list is scrolled to its end. The field current holds the
 * page number, and hasNext gates scroll loading. getNextPage clears hasNext before each request,
 * and the callbacks set it again, so repeated scroll events do not fetch the same page twice. A
 * non-selectable header holds the apply button, a row tap opens the detail screen, and cancelling
 * the first loading dialog aborts the request and closes the screen.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.SchoolListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchoolActivity extends BaseActivity {

	/**
	 * Page size sent with every request and used to decide whether more pages exist.
	 */
	private static final int ROWS = Constants.SCHOOL_ROWS;	//默认每页显示的记录数
	private TextView tvTitle;
	private ImageButton btnRight;
	private ListView listView;
	private SchoolListAdapter listAdapter;
	private Button btnApply;
	
	private int type;
	private List<SchoolBean> listData = new ArrayList<SchoolBean>();
	/**
	 * One-based page number of the last requested page; 0 before the first load.
	 */
	private int current = 0;
	private int total = 0;
	/**
	 * Becomes true only when the server total exceeds the rows that the loaded pages cover.
	 */
	private boolean hasNext = false;	//标记是否有下一页数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		
		type = getIntent().getIntExtra("type", 1);
		
		initWidget();
		
		getFirstPage();
	}
	
	private void initWidget(){
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(type == 1 ? R.string.school_direct : R.string.trump_coach);
		btnRight = (ImageButton) findViewById(R.id.title_right_btn);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(mClickListener);
		listView = (ListView) findViewById(R.id.listview);
		View header = LayoutInflater.from(this).inflate(type == 1 ? R.layout.activity_school_list_header : R.layout.activity_coach_list_header, null);
		// The header is added as non-selectable and takes position 0, so adapter positions are one
		// ahead of listData indexes.
		listView.addHeaderView(header, null, false);
		btnApply = (Button) header.findViewById(R.id.apply_btn);
		btnApply.setOnClickListener(mClickListener);
		listAdapter = new SchoolListAdapter(this, listData);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setOnScrollListener(mScrollListener);
		
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
		// Shown only for the first page; later pages load without it, and onSuccess dismisses it
		// only if it is showing.
		pDialog.show();
	}
	
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			if(httpCancel != null && ! httpCancel.isCancelled()){
				httpCancel.cancel();
			}
			// Cancelling also closes the screen, since the list has nothing to show without its
			// first page.
			finish();
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_btn:	//右上角问题咨询按钮
				Intent intent = new Intent(SchoolActivity.this, SchoolQuestionActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				break;
				
			case R.id.apply_btn:	//驾校入驻或教练入驻按钮
				if(type == 1){
					Intent i1 = new Intent(SchoolActivity.this, SchoolJoinActivity.class);
					startActivity(i1);
				}else if(type == 2){
					Intent i2 = new Intent(SchoolActivity.this, CoachJoinActivity.class);
					startActivity(i2);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts the header row, e.g. position 1 is listData index 0.
			int index = position - 1;
			SchoolBean bean = listData.get(index);
			Intent intent = new Intent(SchoolActivity.this, SchoolDetailActivity.class);
			intent.putExtra("school", bean);
			startActivity(intent);
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header, so last equals it exactly when the final row is
			// visible.
			int last = firstVisibleItem + visibleItemCount;
			if(last == totalItemCount && hasNext){
				getNextPage();
			}
		}
	};
	
	private void getFirstPage(){
		current = 1;
		getData(BaseApplication.getApp().mCity.getAreano(), current, ROWS);
	}
	
	private void getNextPage(){
		current++;
		// Cleared before the request so further scroll callbacks cannot request the same page
		// again while it loads.
		hasNext = false;
		getData(BaseApplication.getApp().mCity.getAreano(), current, ROWS);
	}
	
	/**
	 * 获取驾校或教练列表数据
	 * @param areano
	 *     所选城市区域号码
	 * @param page
	 *     查看页码（默认为1）
	 * @param size
	 *     每页显示个数（默认为10）
	 */
	private void getData(String areano, int page, int size){
		String command = "";
		if(type == 1){
			command = CommandUtil.getSchoolListParam(areano, page, size);
		}else if(type == 2){
			command = CommandUtil.getCoachListParam(areano, page, size);
		}
		httpCancel = HttpUtil.post(SchoolActivity.this, command, true, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				JsonParser parser = new JsonParser();
				JsonObject all = parser.parse(data).getAsJsonObject();
				total = all.get("total").getAsInt();
				JsonArray json = all.getAsJsonArray("data");
				Gson gson = new Gson();
				Type listType = new TypeToken<LinkedList<SchoolBean>>() {}.getType();
				List<SchoolBean> list = gson.fromJson(json, listType);
				// Page 1 replaces the list; later pages append to it.
				if(current == 1){
					listData.clear();
				}
				if(! CheckUtil.isEmpty(list)){
					listData.addAll(list);
				}
				listAdapter.notifyDataSetChanged();
				// With total 25 and size 10, page 1 (25 > 10) and page 2 (25 > 20) re-enable
				// loading, while page 3 (25 > 30) leaves hasNext false and paging stops.
				if(total > size * page){
					hasNext = true;
				}
			}
			
			@Override
			public void onFail(String error) {
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				// A failed later page rolls current back and re-enables loading, so the next
				// scroll retries the same page; a failed first page leaves hasNext false.
				if(page > 1){
					current--;
					hasNext = true;
				}
			}
		});
	}
}
