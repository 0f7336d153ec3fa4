/*
 * Shows the ratings for one meal. A list header holds the meal name from the intent, up to six
 * grade option names fetched for the school, the average score and the rating count, and the list
 * below pages through comments ten at a time. onCreate starts the option request and the first
 * page together; scrolling to the bottom while hasNext is set requests the next page. current,
 * hasNext and total are shared between the scroll listener and the page callback, with hasNext
 * guarding against duplicate page requests. Cancelling the loading dialog aborts the request in
 * httpCancel and closes the screen.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.SchoolCommentListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.bean.CommentBean;
import com.rentenex.fangxiang.student.bean.GradeOptionBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil.HttpCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 查看评分
 */
public class SchoolCommentActivity extends BaseActivity {
	
	private TextView tvTitle;
	private TextView tvName;//表头：代购名称
	private TextView tv1;//表头：评分选项1
	private TextView tv2;//表头：评分选项2
	private TextView tv3;//表头：评分选项3
	private TextView tv4;//表头：评分选项4
	private TextView tv5;//表头：评分选项5
	private TextView tv6;//表头：评分选项6
	private TextView tvScore;//表头：评分总分
	private TextView tvCount;//表头：评分个数，“评分(X)”
	private ListView listView;
	
	/**
	 * Page size sent with every comment request.
	 */
	private static final int ROWS = 10;
	
	private List<CommentBean> listData = new ArrayList<CommentBean>();//评论列表数据
	private SchoolCommentListAdapter listAdapter;
	/**
	 * current is the 1-based number of the page last requested; total is the server's count of all
	 * comments for the meal.
	 */
	private int current = 0;
	private int total = 0;
	/**
	 * Set only after a page arrives and more remain, so scroll events cannot request another page
	 * while one is in flight.
	 */
	private boolean hasNext = false;
	
	private String mealName;
	
	private int schoolId;
	private int mealId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_comment);
		schoolId = getIntent().getIntExtra("schoolId", 0);
		mealId = getIntent().getIntExtra("mealId", 0);
		mealName = getIntent().getStringExtra("mealName");
		initWidget();
		getOptions();
		getFirstPage();
	}
	
	private void initWidget()
	{
		tvTitle = (TextView)findViewById(R.id.title_tv);
		tvTitle.setText(R.string.school_comment);
		
		listView = (ListView)findViewById(R.id.listview);
		View headerView = LayoutInflater.from(SchoolCommentActivity.this).inflate(R.layout.activity_school_comment_header, null);
		// Added as non-selectable so it does not act as a row, but it still counts in
		// totalItemCount seen by onScroll.
		listView.addHeaderView(headerView, null, false);
		
		tvName = (TextView)headerView.findViewById(R.id.name_tv);
		tvName.setText(mealName);//代购名称，固定，不用从网络取了
		tv1 = (TextView)headerView.findViewById(R.id.tv1);//评分选项，从网络取
		tv2 = (TextView)headerView.findViewById(R.id.tv2);//评分选项，从网络取
		tv3 = (TextView)headerView.findViewById(R.id.tv3);//评分选项，从网络取
		tv4 = (TextView)headerView.findViewById(R.id.tv4);//评分选项，从网络取
		tv5 = (TextView)headerView.findViewById(R.id.tv5);//评分选项，从网络取
		tv6 = (TextView)headerView.findViewById(R.id.tv6);//评分选项，从网络取
		tvScore = (TextView)headerView.findViewById(R.id.score_tv);//评分总分，从网络取
		tvCount = (TextView)headerView.findViewById(R.id.count_tv);//评分个数，从网络取
		
		listAdapter = new SchoolCommentListAdapter(SchoolCommentActivity.this, listData);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(mScrollListener);
		
		pDialog = DialogUtil.getLoadingDialog(SchoolCommentActivity.this, R.string.please_wait, mCancelListener);
		// Shown once for the first page; later pages load without it, and each response dismisses
		// it only if it is still showing.
		pDialog.show();
	}
	
	private OnCancelListener mCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (httpCancel != null && !httpCancel.isCancelled()) {
				httpCancel.cancel();
			}
			// Unlike the rating form, cancelling here also leaves the screen.
			finish();
		}
	};
	
	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header: with the header and 10 rows (11 items), first
			// visible 3 plus 8 visible gives 11, so page 2 is requested if hasNext is set.
			int position = firstVisibleItem + visibleItemCount;
			if(position==totalItemCount && hasNext)//滚动到了最下方并还有下一页
			{
				getNextPage();
			}
		}
		
	};
	
	private void getFirstPage()
	{
		current = 1;
		getData(mealId,current,ROWS);
	}
	
	private void getNextPage()
	{
		current ++;
		// Cleared before the request so the repeated onScroll calls at the bottom do not fire the
		// same page again.
		hasNext = false;
		getData(mealId,current,ROWS);
	}
	
	private void getData(int mealId,final int page,final int size)
	{
		String command = CommandUtil.getCommentList(mealId, page, size);
		httpCancel = HttpUtil.post(SchoolCommentActivity.this, command, true, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result).getAsJsonObject();
				// total is read from every response; scoreAvg is read only for the first page and
				// parsed as an int.
				total = obj.get("total").getAsInt();
				JsonArray data = obj.getAsJsonArray("data");
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<CommentBean>>(){}.getType();
				List<CommentBean> list = gson.fromJson(data, type);
				// Tests the field current rather than page, so the header totals are written from
				// the first page's response.
				if(current==1)
				{
					int scoreAvg = obj.get("scoreAvg").getAsInt();//总评分
					tvScore.setText(String.valueOf(scoreAvg));
					tvCount.setText(getString(R.string.school_evaluate)+"（"+total+"）");
				}
				if(!CheckUtil.isEmpty(list))
				{
					listData.addAll(list);
				}
				listAdapter.notifyDataSetChanged();
				// More pages remain while total exceeds the rows covered so far: total 25 with
				// size 10 sets hasNext after page 2 (25 > 20) but not after page 3 (25 > 30 is
				// false).
				if(total>size*page)
				{
					hasNext = true;
				}
			}
			
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// A failed later page rolls current back and re-arms hasNext, so the next scroll
				// to the bottom retries the same page; a failed first page leaves hasNext false.
				if(page>1)
				{
					current --;
					hasNext = true;
				}
			}
		});
	}
	
	private void getOptions()
	{
		String command = CommandUtil.getGradeOption(schoolId);
		// getFirstPage runs right after this and stores its own handle in httpCancel, so the
		// dialog's cancel acts on the comment request.
		httpCancel = HttpUtil.post(SchoolCommentActivity.this, command, false, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<GradeOptionBean>>(){}.getType();
				List<GradeOptionBean> data = gson.fromJson(result, type);
				if(!CheckUtil.isEmpty(data))
				{
					initOptions(data);
				}
			}
			
			// On failure the header option columns keep the state the layout gave them.
			@Override
			public void onFail(String error) {
			}
		});
	}
	
	private void initOptions(List<GradeOptionBean> options)
	{
		// Names fill the header columns in order, up to six; columns past the list size are left
		// untouched.
		if(options.size()>0)
		{
			tv1.setText(options.get(0).getName());
			tv1.setVisibility(View.VISIBLE);
		}
		if(options.size()>1)
		{
			tv2.setText(options.get(1).getName());
			tv2.setVisibility(View.VISIBLE);
		}
		if(options.size()>2)
		{
			tv3.setText(options.get(2).getName());
			tv3.setVisibility(View.VISIBLE);
		}
		if(options.size()>3)
		{
			tv4.setText(options.get(3).getName());
			tv4.setVisibility(View.VISIBLE);
		}
		if(options.size()>4)
		{
			tv5.setText(options.get(4).getName());
			tv5.setVisibility(View.VISIBLE);
		}
		if(options.size()>5)
		{
			tv6.setText(options.get(5).getName());
			tv6.setVisibility(View.VISIBLE);
		}
	}

}
