/*
 * Builds a video filter screen from two chained topic spinners, a department spinner and six
 * tappable date labels, then opens NowLiveListActivity with the chosen filters. Setup starts two
 * independent network requests, one for top-level topics and one for departments, and fills the
 * date value lists locally. Picking a top-level topic starts a further request whose children fill
 * the second spinner, and the topic last picked in either spinner is kept in parentId. Each date
 * label opens a SpinnerPopupWindow held in the single shared field mSpinerPopWindow, and the item
 * callback writes the chosen value back with a unit suffix. The search button acts only once both
 * responses have arrived and a department is selected.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.FullTopicEntity;
import com.valvivio.video.bean.RoadMonitorGroupEntity;
import com.valvivio.video.bean.VideoKeyWordsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.view.AdapterItemClick;
import com.valvivio.video.view.SpinnerPopupWindow;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class VideoSearchActivity1 extends BaseActivity {

	@ViewInject(R.id.top_bar)
	ToolBar topBar;
	
	@ViewInject(R.id.spinner_video_classify_1)
	Spinner spinner_video_classify_1;
	
	@ViewInject(R.id.spinner_video_classify_2)
	Spinner spinner_video_classify_2;
	
	@ViewInject(R.id.belongto_department)
	Spinner belongto_department;
	
	@ViewInject(R.id.start_spinner_year)
	TextView start_spinner_year;
	
	@ViewInject(R.id.start_spinner_month)
	TextView start_spinner_month;
	
	@ViewInject(R.id.start_spinner_date)
	TextView start_spinner_date;
	
	@ViewInject(R.id.end_spinner_year)
	TextView end_spinner_year;
	
	@ViewInject(R.id.end_spinner_month)
	TextView end_spinner_month;
	
	@ViewInject(R.id.end_spinner_date)
	TextView end_spinner_date;
	
	/**
	 * Value lists shared by the start and end popups: years, two-digit months "01" to "12" and
	 * days "01" to "31", filled once by getDate.
	 */
	private ArrayList<String> dataYear = new ArrayList<String>();
	private ArrayList<String> dataMonth = new ArrayList<String>();
	private ArrayList<String> dataDay = new ArrayList<String>();
	/**
	 * Position i in topicFirstList and departmentList holds the text of item i in the matching
	 * response list, so a spinner position can index straight back into the entity at search time.
	 */
	private List<String> topicFirstList = new ArrayList<String>();
	private List<String> topicSecondList = new ArrayList<String>();
	private List<String> departmentList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	private ArrayAdapter<String> dateAdapter;
	private ArrayAdapter<String> topicFirstAdapter;
	private ArrayAdapter<String> topicSecondAdapter;
	private ArrayAdapter<String> departmentAdapter;
	
    /**
     * Only one popup exists at a time: each date label click replaces this field, and dismissal,
     * touch handling and the item callback all act on whatever it holds at that moment.
     */
    private SpinnerPopupWindow mSpinerPopWindow;
    /**
     * Topic and department responses, in that order; each stays null until its request succeeds,
     * and the search button checks both.
     */
    private VideoKeyWordsEntity videoKeyWordsEntity,videoKeyWordsEntity1;
    /**
     * parentId is the id of the topic most recently chosen in either spinner and is sent as the
     * topic filter; descripte is the description of the chosen top-level topic, reused as the
     * first row of the second spinner.
     */
    String parentId,descripte;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search_1);
		// Injection must run before any injected view field is used, including topBar just below.
		ViewUtils.inject(this);
		
		topBar.setTitle("视频筛选");
        topBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts both network loads and fills the date lists and labels, which needs no network.
		findViews();
	}


	private void findViews() {
		getVideoClassifyNetData();
		getDepartmentNetData();
		getDate();
	}

	private void getDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// DAY_OF_MONTH minus one is paired with day+1 further down, so the end label shows today's
		// day; MONTH is zero-based, so month+1 is the calendar month.
		int day = cal.get(Calendar.DAY_OF_MONTH)-1;
		// Twenty years: with current year Y the list runs from Y-1 through Y+18.
		for(int i = 0;i <= 19; i++){
			dataYear.add(""+ (cal.get(Calendar.YEAR)+i-1));
		}
		for (int i = 1; i <= 12; i++) {
			dataMonth.add("" + (i < 10 ? ("0" + i) : i));
		}
		
		for (int i = 1; i <= 31; i++) {
			dataDay.add("" + (i < 10 ? ("0" + i) : i));
		}
		
		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_year));
        mSpinerPopWindow.setList(dataYear);
        // Start defaults to the first entry of each list (first of January of last year); the end
        // labels default to today.
        start_spinner_year.setText(dataYear.get(0)+"年");
        
        mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_month));
        mSpinerPopWindow.setList(dataMonth);
        start_spinner_month.setText(dataMonth.get(0)+"月");
        
        mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_date));
        mSpinerPopWindow.setList(dataDay);
        start_spinner_date.setText(dataDay.get(0)+"日");
        
        mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_year));
        mSpinerPopWindow.setList(dataYear);
        end_spinner_year.setText(year+"年");
        
        mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_month));
        mSpinerPopWindow.setList(dataMonth);
        // Pads single-digit months: MONTH 8 shows "09月", MONTH 9 shows "10月".
        end_spinner_month.setText((month<9?("0"+(month+1)):(month+1))+"月");
        
        mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_date));
        mSpinerPopWindow.setList(dataDay);
        // On the 5th, day is 4 and the label reads "05日"; on the 10th, day is 9 and it reads
        // "10日".
        end_spinner_date.setText((day<9?("0"+(day+1)):(day+1))+"日");
	}
	

	private void getVideoClassifyNetData() {
		ApiHelper.getInstance(mthis).getFisrtPage(new MyRequestCallBack<VideoKeyWordsEntity>() {
			@Override
			public void onSuccess(VideoKeyWordsEntity result) {
				// On failure videoKeyWordsEntity stays null and the first spinner empty, so the
				// search button does nothing.
				onRefreshComplete(result);
			}
			@Override
			public void onFailure(String msg) {
			} 
		});
	}
	
	private void getDepartmentNetData() {
		// Cleared before the request so rows from an earlier call are not repeated.
		if (departmentList.size() > 0)
			departmentList.clear();
		ApiHelper.getInstance(mthis).getDepartment(new MyRequestCallBack<VideoKeyWordsEntity>() {
			@Override
			public void onSuccess(VideoKeyWordsEntity result) {
				// Department names are added in response order, so spinner position dindex maps to
				// getDepartments().get(dindex) at search time.
				videoKeyWordsEntity1 = result;
				final List<RoadMonitorGroupEntity> departments = result.getDepartments();
				int count = departments.size();
				for (int i = 0; i < count; i++) {
					departmentList.add(departments.get(i).getGroup_name());
				}
				departmentAdapter = new ArrayAdapter<String>(mthis,android.R.layout.simple_spinner_item, departmentList);
		    	departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    	belongto_department.setAdapter(departmentAdapter);
			}
			@Override
			public void onFailure(String msg) {
			} 
		});
	}

	/**
	 * 第一个下拉框显示顶级分类，选择后将其子分类加载到第二个下拉框
	 */
	public void onRefreshComplete(final VideoKeyWordsEntity result) {
		// Kept so the search handler can read the selected top-level title by spinner position;
		// the list is rebuilt from scratch, each row being the description at the same index of
		// getTopics().
		videoKeyWordsEntity = result;
		if (topicFirstList.size() > 0)
			topicFirstList.clear();
		for(int i=0;i<result.getTopics().size();i++){
			topicFirstList.add(result.getTopics().get(i).getDescription());
			
		}
		topicFirstAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, topicFirstList);
		topicFirstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_video_classify_1.setAdapter(topicFirstAdapter);
		spinner_video_classify_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				topicFirstAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
				
				// Choosing a top-level topic makes it the current filter before its children load,
				// so a topic without children can still be searched.
				parentId = result.getTopics().get(position).getId();
				descripte = result.getTopics().get(position).getDescription();
				addSpinnerSecondData(parentId);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	/**
	 * 通过 getSecondPage 接口加载子分类
	 * @param parentTopicId
	 */
	private void addSpinnerSecondData(final String parentTopicId) {
		// A null or empty id skips the request and leaves the second spinner as it was.
		if(!TextUtils.isEmpty(parentTopicId)){
			if (topicSecondList.size() > 0)
				topicSecondList.clear();
			ApiHelper.getInstance(mthis).getSecondPage(new MyRequestCallBack<VideoKeyWordsEntity>() {
				@Override
				public void onSuccess(final VideoKeyWordsEntity result) {
					// A reply is used only while parentId still equals the id it was requested
					// for, so a late reply for an earlier top-level choice cannot replace the
					// children of the current one.
					if (!parentTopicId.equals(parentId))
						return;
					topicSecondList.clear();
					// Row 0 stands for the parent itself, so child i sits at row i+1; with
					// children A and B the rows are parent, A, B.
					topicSecondList.add(0, descripte);
					for(int i=0;i<result.getTopics().size();i++){
						topicSecondList.add(result.getTopics().get(i).getDescription());
					}
					topicSecondAdapter = new ArrayAdapter<String>(mthis, android.R.layout.simple_spinner_item, topicSecondList);
				   	topicSecondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_video_classify_2.setAdapter(topicSecondAdapter);
					spinner_video_classify_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v,
								int position, long id) {
							
							// Row 0 restores the parent id; in the example above row 2 reads
							// getTopics().get(1), which is B's id.
							if(position==0){
								parentId = parentTopicId;
							}else{
								parentId = result.getTopics().get(position-1).getId();
							}
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
				@Override
				public void onFailure(String msg) {
				} 
			},parentTopicId);
		}
	}
	
	/**
	 * 正则表达式去除中文汉字
	 */
	public static String filterChinese(String chin){
		// The range U+4E00 to U+9FA5 covers the common CJK ideographs, including the 年, 月 and 日
		// suffixes of the date labels, so "05月" becomes "05"; all other characters are kept.
		String reg = "[\\u4e00-\\u9fa5]";
		Pattern pat = Pattern.compile(reg);
		String repickStr = pat.matcher(chin).replaceAll("");
		return repickStr;
	}
	
	@OnClick({R.id.start_spinner_year,R.id.start_spinner_month,
			R.id.start_spinner_date,R.id.end_spinner_year,
			R.id.end_spinner_month,R.id.end_spinner_date,
			R.id.btn_search})    
    public void OnClick(View view) {
    	// While a popup is open, any handled click only closes it, so moving from one date label
    	// to another takes two taps.
    	if(mSpinerPopWindow!=null&&mSpinerPopWindow.isShowing()){
    		mSpinerPopWindow.dismiss();
    	}else{
    		switch (view.getId()) {  
        	case R.id.start_spinner_year:
        		// A fresh popup bound to the tapped label replaces the shared field before
        		// showSpinWindow, which reads that field.
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_year));
                mSpinerPopWindow.setList(dataYear);
            	showSpinWindow(start_spinner_year);
    			break;
        	case R.id.start_spinner_month:
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_month));
                mSpinerPopWindow.setList(dataMonth);
            	showSpinWindow(start_spinner_month);
    			break;
        	case R.id.start_spinner_date:
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(start_spinner_date));
                mSpinerPopWindow.setList(dataDay);
            	showSpinWindow(start_spinner_date);
    			break;
        	case R.id.end_spinner_year:
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_year));
                mSpinerPopWindow.setList(dataYear);
            	showSpinWindow(end_spinner_year);
    			break;
        	case R.id.end_spinner_month:
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_month));
                mSpinerPopWindow.setList(dataMonth);
            	showSpinWindow(end_spinner_month);
    			break;
        	case R.id.end_spinner_date:
        		mSpinerPopWindow = new SpinnerPopupWindow(mthis, new MyAdapterItemClick(end_spinner_date));
                mSpinerPopWindow.setList(dataDay);
            	showSpinWindow(end_spinner_date);
    			break;
        	case R.id.btn_search:
        		 // Searching is only possible once the first-level topics and a department have loaded.
        		 if(videoKeyWordsEntity!=null&&videoKeyWordsEntity1!=null&&belongto_department.getSelectedItemPosition()>=0){
        			 int tindex = spinner_video_classify_1.getSelectedItemPosition();
        			 int dindex = belongto_department.getSelectedItemPosition();
        			 String startYear = start_spinner_year.getText().toString();
        			 String startMonth = start_spinner_month.getText().toString();
        			 String startDate = start_spinner_date.getText().toString();
        			 // Suffixes are stripped and the parts joined with hyphens, so labels "Y年",
        			 // "03月" and "07日" give "Y-03-07".
        			 String startDateRange = filterChinese(startYear)+"-"+filterChinese(startMonth)
        					 +"-"+filterChinese(startDate);
        			 
        			 String endYear = end_spinner_year.getText().toString();
        			 String endMonth = end_spinner_month.getText().toString();
        			 String endDate = end_spinner_date.getText().toString();
        			 String endDateRange = filterChinese(endYear)+"-"+filterChinese(endMonth)
        					 +"-"+filterChinese(endDate);
        			 
        			Intent intent = new Intent(mthis,NowLiveListActivity.class);
        			intent.putExtra("extra_type_video_list", 7);
        			// parentId may be a second-level id, while extra_title is the top-level
        			// description at tindex.
        			intent.putExtra("extra_topic_id", parentId);
        			intent.putExtra("extra_title", videoKeyWordsEntity.getTopics().get(tindex).getDescription());
        			intent.putExtra("extra_group_id", videoKeyWordsEntity1.getDepartments().get(dindex).getGroup_id());
        			intent.putExtra("extra_group_name", videoKeyWordsEntity1.getDepartments().get(dindex).getGroup_name());
        			intent.putExtra("extra_search_start_time", startDateRange);
        			intent.putExtra("extra_search_end_time", endDateRange);
        			startActivity(intent);
        		 }
    			break;
    		default:
    			break;
    		}
    	}
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that reach the activity unhandled close any open popup before the default
    	// handling runs.
    	if(mSpinerPopWindow!=null&&mSpinerPopWindow.isShowing()){
    		mSpinerPopWindow.dismiss();
    	}
		return super.onTouchEvent(event);
    }

    /**
     * 显示PopupWindow窗口
     * @param tv
     */
    private void showSpinWindow(TextView tv){
    	// Sizes the popup to the label's width and anchors it below; expects mSpinerPopWindow to
    	// already hold the popup built for this label, and an id outside the six shows nothing.
    	switch (tv.getId()) {
    	case R.id.start_spinner_year:
    		mSpinerPopWindow.setWidth(start_spinner_year.getWidth());
        	mSpinerPopWindow.showAsDropDown(start_spinner_year);
		    break;
    	case R.id.start_spinner_month:
    		mSpinerPopWindow.setWidth(start_spinner_month.getWidth());
        	mSpinerPopWindow.showAsDropDown(start_spinner_month);
		    break;
    	case R.id.start_spinner_date:
    		mSpinerPopWindow.setWidth(start_spinner_date.getWidth());
        	mSpinerPopWindow.showAsDropDown(start_spinner_date);
		    break;
    	case R.id.end_spinner_year:
    		mSpinerPopWindow.setWidth(end_spinner_year.getWidth());
        	mSpinerPopWindow.showAsDropDown(end_spinner_year);
		    break;
    	case R.id.end_spinner_month:
    		mSpinerPopWindow.setWidth(end_spinner_month.getWidth());
        	mSpinerPopWindow.showAsDropDown(end_spinner_month);
		    break;
    	case R.id.end_spinner_date:
    		mSpinerPopWindow.setWidth(end_spinner_date.getWidth());
        	mSpinerPopWindow.showAsDropDown(end_spinner_date);
		    break;
		default:
			break;
		}
    }
    
    /**
     * 设置spinner值
     */
    public class MyAdapterItemClick implements AdapterItemClick {

    	/**
    	 * The label this callback writes to; only its id is read, to pick which of the six labels
    	 * receives the value.
    	 */
    	private  TextView tx;
    	public MyAdapterItemClick(TextView textView) {
    		tx = textView;
		}
		@Override
		public void itemClick(Object object,int pos) {
			// The value gets the same unit suffix as the defaults from getDate, which
			// filterChinese strips again when searching.
			String result = object.toString(); 
			switch (tx.getId()) {
			case R.id.start_spinner_year:
				start_spinner_year.setText(result+"年");
				break;
			case R.id.start_spinner_month:
				start_spinner_month.setText(result+"月");
				break;
			case R.id.start_spinner_date:
				start_spinner_date.setText(result+"日");
				break;
				
			case R.id.end_spinner_year:
				end_spinner_year.setText(result+"年");
				break;
			case R.id.end_spinner_month:
				end_spinner_month.setText(result+"月");
				break;
			case R.id.end_spinner_date:
				end_spinner_date.setText(result+"日");
				break;
			default:
				break;
			}
			// Closes the popup in the shared field, which is the one just shown because OnClick
			// replaces the field before showing it.
			mSpinerPopWindow.dismiss();
		}
    }
}
