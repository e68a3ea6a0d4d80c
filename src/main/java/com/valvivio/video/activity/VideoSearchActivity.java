/*
 * Builds a search form in which the user picks a topic, a department, and a start and an end
 * timestamp from drop-down spinners, then opens NowLiveListActivity with those choices. setView
 * fills every spinner from fixed lists, wires the toolbar and the search button, and requests
 * keyword data from ApiHelper. onRefreshComplete then replaces the topic and department choices
 * with the entries from the server. On a search click, the selected spinner texts are joined into
 * "yyyy-MM-dd HH:mm:ss" strings, checked for format and order, and passed on as intent extras. A
 * spinner position is used both as an index into its string list and into the entity's lists, so
 * these lists must stay aligned.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.FullTopicEntity;
import com.valvivio.video.bean.RoadMonitorGroupEntity;
import com.valvivio.video.bean.VideoKeyWordsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Each spinner has its own Spinner, adapter and backing list in fields. The lists are only
 * appended to during setup, so each setup method must run exactly once per instance.
 */
public class VideoSearchActivity extends BaseActivity {
    /**
     * Holds the activity so the anonymous click listeners can pass it as the Context for Toasts
     * and Intents. It is assigned in onCreate before setView attaches those listeners.
     */
    private VideoSearchActivity mainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setView, because every setup method looks up its
        // views with findViewById and would get null without it.
        setContentView(R.layout.activity_video_search);
        mainActivity = this;
        setView();
    }

    /**
     * Call this once per instance: each spinner setup appends to its list, so a second call would
     * duplicate every entry. The keyword request is started only after the topic and department
     * spinners exist, so the adapters that onRefreshComplete refills are already in place when the
     * response arrives.
     */
    public void setView() {

        // The topic and department spinners start with a single placeholder entry until the
        // keyword data arrives.
        setTopicSpinner();
        setDepartmentSpinner();

        // The start-time spinners are left at position 0, so each shows the first entry of its
        // list until the user changes it.
        setStartTimeDaySpinner();
        setStartTimeHourSpinner();
        setStartTimeMinSpinner();
        setStartTimemonthSpinner();
        setStartTimesecondSpinner();
        setStartTimeYearSpinner();

        // The end-time spinners preselect the current year, month, day and hour. Minutes and
        // seconds are not preselected and stay at "00".
        setEndTimeDaySpinner();
        setEndTimeHourSpinner();
        setEndTimeMinSpinner();
        setEndTimemonthSpinner();
        setEndTimesecondSpinner();
        setEndTimeYearSpinner();
        ToolBar top_bar = (ToolBar) findViewById(R.id.top_bar);
        top_bar.setTitle("视频筛选");
        // The left toolbar button closes this screen without searching.
        top_bar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View searchButton = findViewById(R.id.search_button_id);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the first keyword response has been stored. Before that,
                // the spinners hold only placeholders, and the entity has no matching entries.
                if (videoKeyWordsEntity != null) {
                    // These positions index straight into the entity's topic and department lists.
                    // This relies on onRefreshComplete having filled the spinner lists in the same
                    // order.
                    int tindex = topicSpinner.getSelectedItemPosition();
                    int dindex = departmentSpinner.getSelectedItemPosition();

                    // Each piece is the selected string from its list, already zero-padded to a
                    // fixed width. For example, month position 2 gives "03", minute position 3
                    // gives "15" because minutes step by five, and seconds are always "00".
                    String ststr = yearList.get(yearSpinner.getSelectedItemPosition())
                            + "-" + monthList.get(monthSpinner.getSelectedItemPosition())
                            + "-" + dayList.get(daySpinner.getSelectedItemPosition())
                            + " " + hourList.get(hourSpinner.getSelectedItemPosition())
                            + ":" + minList.get(minSpinner.getSelectedItemPosition())
                            + ":" + secondList.get(secondSpinner.getSelectedItemPosition());
                    // Built the same way from the end-time spinners, whose defaults follow the
                    // current clock down to the hour.
                    String etstr = eyearList.get(eyearSpinner.getSelectedItemPosition())
                            + "-" + emonthList.get(emonthSpinner.getSelectedItemPosition())
                            + "-" + edayList.get(edaySpinner.getSelectedItemPosition())
                            + " " + ehourList.get(ehourSpinner.getSelectedItemPosition())
                            + ":" + eminList.get(eminSpinner.getSelectedItemPosition())
                            + ":" + esecondList.get(esecondSpinner.getSelectedItemPosition());

                    // Logged before validation, so ranges that are rejected below are logged too.
                    BaseType.log(ststr + " " + etstr + " " +
                            videoKeyWordsEntity.getTopics().get(tindex).getId() + " " +
                            videoKeyWordsEntity.getTopics().get(tindex).getDescription() + " " +
                            videoKeyWordsEntity.getDepartments().get(dindex).getGroup_id() + " " +
                            videoKeyWordsEntity.getDepartments().get(dindex).getGroup_name());
                    // The day lists offer 01 to 31 for every month, so the combinations the user
                    // can build are left to this format check to judge.
                    if (!BaseType.isValidTimeString("yyyy-MM-dd HH:mm:ss", ststr)) {
                        Toast.makeText(mainActivity, R.string.error_start_time_format_str,
                                Toast.LENGTH_SHORT).show();
                    } else if (!BaseType.isValidTimeString("yyyy-MM-dd HH:mm:ss", etstr)) {
                        Toast.makeText(mainActivity, R.string.error_end_time_format_str,
                                Toast.LENGTH_SHORT).show();
                    } else if (ststr.compareTo(etstr) >= 0) {
                        Toast.makeText(mainActivity, R.string.error_end_time_and_start_time_str,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached only when both strings pass the format check and the start is
                        // strictly earlier than the end.
                        Intent intent = new Intent(mainActivity, NowLiveListActivity.class);
                        // The value 7 is passed unchanged as the list type; NowLiveListActivity
                        // decides what it selects.
                        intent.putExtra("extra_type_video_list", 7);
                        // Concatenating onto an empty string stores the topic id as a String
                        // extra, whatever the id's own type.
                        intent.putExtra("extra_topic_id",
                                "" + videoKeyWordsEntity.getTopics().get(tindex).getId());
                        // The topic description also serves as the title of the next screen.
                        intent.putExtra("extra_title",
                                videoKeyWordsEntity.getTopics().get(tindex).getDescription());
                        // The group id and name are forwarded exactly as the server returned them
                        // for the selected position.
                        intent.putExtra("extra_group_id",
                                videoKeyWordsEntity.getDepartments().get(dindex).getGroup_id());
                        intent.putExtra("extra_group_name",
                                videoKeyWordsEntity.getDepartments().get(dindex).getGroup_name());
                        // Both times are passed in the same "yyyy-MM-dd HH:mm:ss" text that passed
                        // the format check.
                        intent.putExtra("extra_search_start_time",
                                ststr);
                        intent.putExtra("extra_search_end_time",
                                etstr);

                        // This activity is not finished, so going back returns to the form with
                        // the selections kept.
                        mainActivity.startActivity(intent);
                    }
                }
            }
        });

        // Requests the keyword data once per setView. On success, the topic and department choices
        // are replaced; on an error, its text is shown in a toast; on a failure, the message goes
        // to NetworkUtil.
        ApiHelper.getInstance(this).getFisrtPage(new MyRequestCallBack<VideoKeyWordsEntity>() {
            @Override
            public void onSuccess(VideoKeyWordsEntity result) {
                Logger.d(VideoSearchActivity.class, "Result: " + result);
                // Hands the result to onRefreshComplete, which stores it for the search button and
                // rebuilds both spinners.
                VideoSearchActivity.this.onRefreshComplete(result);
            }

            @Override
            public void onError(String errorInfo) {
                // Keeps the base callback's handling of the error, then shows the server's message
                // to the user.
                super.onError(errorInfo);
                SingleToast.show(VideoSearchActivity.this, errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                // Request failures are passed to NetworkUtil with their message, and no toast is
                // shown here.
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    /**
     * Stores the entity for the search click and rebuilds both spinner lists in the entity's own
     * order, so a spinner position equals the entity's list index. The loop bounds come from the
     * count fields, so each count must not exceed the size of its list. A repeated response
     * replaces the earlier choices instead of adding to them.
     */
    public void onRefreshComplete(VideoKeyWordsEntity result) {
        videoKeyWordsEntity = result;
        while (departmentList.size() > 0) departmentList.remove(0);
        // The loop above has already emptied the list, removing the placeholder or an earlier
        // response's entries, so only the group names of this result remain.
        for(int i=0;i<result.getDepartment_count();i++) {
            departmentList.add(result.getDepartments().get(i).getGroup_name());
        }
        // Setting the adapter again redisplays the list that was changed in place and returns the
        // selection to the first entry.
        departmentSpinner.setAdapter(departmentAdapter);
        while (topicList.size() > 0) topicList.remove(0);
        // Same rebuild for topics: descriptions become the visible text, while ids stay in the
        // entity for the intent.
        for(int i=0;i<result.getTopic_count();i++) {
            topicList.add(result.getTopics().get(i).getDescription());
        }
        topicSpinner.setAdapter(topicAdapter);
    }

    /**
     * Start-year spinner, its adapter, and the list the adapter wraps; spinner positions index
     * this list when the start string is built.
     */
    private Spinner yearSpinner = null;
    private ArrayAdapter<String> yearAdapter;
    private List<String> yearList = new ArrayList<String>();

    /**
     * Adds 20 years: i runs from 15 to 34, giving "2015" through "2034", so position p holds year
     * 2015 + p.
     */
    public void setStartTimeYearSpinner() {
        for (int i = 15; i < 35; i++) {
            yearList.add("20" + i);
        }
        yearSpinner = (Spinner) findViewById(R.id.starttime_year_id);
        yearAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, yearList);
        // Drop-down rows use a one-line item layout, while the closed spinner uses
        // simple_spinner_item.
        yearAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        yearSpinner.setAdapter(yearAdapter);
        // A selection only keeps the spinner visible. Values are read from the spinners at search
        // time, not stored here.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                yearAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        yearSpinner.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // drop-down normally.
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        yearSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner monthSpinner = null;
    private ArrayAdapter<String> monthAdapter;
    private List<String> monthList = new ArrayList<String>();

    /**
     * Nine padded entries "01" to "09", then "10" to "12", make twelve in all; position p holds
     * month p + 1.
     */
    public void setStartTimemonthSpinner() {
        for (int i = 1; i < 10; i++) {
            monthList.add("0" + i);
        }
        // Starting at 10, these entries are two digits long without padding.
        for (int i = 10; i < 13; i++) {
            monthList.add("" + i);
        }

        monthSpinner = (Spinner) findViewById(R.id.starttime_month_id);
        monthAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, monthList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                monthAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        monthSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        monthSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner daySpinner = null;
    private ArrayAdapter<String> dayAdapter;
    private List<String> dayList = new ArrayList<String>();

    /**
     * Offers 31 days for every month; position p holds day p + 1, for example position 30 is "31".
     */
    public void setStartTimeDaySpinner() {
        for (int i = 1; i < 10; i++) {
            dayList.add("0" + i);
        }
        // The values 10 to 31 are already two digits long, so no "0" prefix is added.
        for (int i = 10; i < 32; i++) {
            dayList.add("" + i);
        }

        daySpinner = (Spinner) findViewById(R.id.starttime_day_id);
        dayAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, dayList);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        daySpinner.setAdapter(dayAdapter);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                dayAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        daySpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        daySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner hourSpinner = null;
    private ArrayAdapter<String> hourAdapter;
    private List<String> hourList = new ArrayList<String>();

    /**
     * Twenty-four entries from "00" to "23", so a position equals the hour it shows.
     */
    public void setStartTimeHourSpinner() {
        for (int i = 0; i < 10; i++) {
            hourList.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            hourList.add("" + i);
        }

        hourSpinner = (Spinner) findViewById(R.id.starttime_hour_id);
        hourAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, hourList);
        hourAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        hourSpinner.setAdapter(hourAdapter);
        hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                hourAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        hourSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        hourSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner minSpinner = null;
    private ArrayAdapter<String> minAdapter;
    private List<String> minList = new ArrayList<String>();

    /**
     * Minutes step by five: the first loop adds "00" and "05", and the second adds "10" to "55",
     * twelve entries in all. Position p holds minute 5p, for example position 9 is "45".
     */
    public void setStartTimeMinSpinner() {
        for (int i = 0; i < 10; i += 5) {
            minList.add("0" + i);
        }
        for (int i = 10; i < 60; i += 5) {
            minList.add("" + i);
        }

        minSpinner = (Spinner) findViewById(R.id.starttime_min_id);
        minAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, minList);
        minAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        minSpinner.setAdapter(minAdapter);
        minSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                minAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        minSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        minSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner secondSpinner = null;
    private ArrayAdapter<String> secondAdapter;
    private List<String> secondList = new ArrayList<String>();

    /**
     * A single "00" entry, so every built time has zero seconds and this spinner has only one
     * position.
     */
    public void setStartTimesecondSpinner() {
        secondList.add("00");

        secondSpinner = (Spinner) findViewById(R.id.starttime_second_id);
        secondAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, secondList);
        secondAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        secondSpinner.setAdapter(secondAdapter);
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                secondAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        secondSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        secondSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    /**
     * The end-time fields mirror the start-time ones in separate lists, so the two timestamps are
     * chosen independently.
     */
    private Spinner eyearSpinner = null;
    private ArrayAdapter<String> eyearAdapter;
    private List<String> eyearList = new ArrayList<String>();

    /**
     * Builds the same 20-year list as the start year, then preselects the current year.
     */
    public void setEndTimeYearSpinner() {
        for (int i = 15; i < 35; i++) {
            eyearList.add("20" + i);
        }
        eyearSpinner = (Spinner) findViewById(R.id.endtime_year_id);
        eyearAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, eyearList);
        eyearAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        eyearSpinner.setAdapter(eyearAdapter);
        eyearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                eyearAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        eyearSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        eyearSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Position 0 holds "2015", so the current year minus 2015 is its position; years 2015 to
        // 2034 map to positions 0 to 19.
        int year = Integer.parseInt(BaseType.getCurrentTimeString("yyyy"));
        eyearSpinner.setSelection(year - 2015);
    }

    private Spinner emonthSpinner = null;
    private ArrayAdapter<String> emonthAdapter;
    private List<String> emonthList = new ArrayList<String>();

    /**
     * Builds the same twelve padded months as the start month, then preselects the current month.
     */
    public void setEndTimemonthSpinner() {
        for (int i = 1; i < 10; i++) {
            emonthList.add("0" + i);
        }
        for (int i = 10; i < 13; i++) {
            emonthList.add("" + i);
        }

        emonthSpinner = (Spinner) findViewById(R.id.endtime_month_id);
        emonthAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, emonthList);
        emonthAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        emonthSpinner.setAdapter(emonthAdapter);
        emonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                emonthAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        emonthSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        emonthSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The list starts at "01", so the month minus one is its position; "07" parses to 7 and
        // selects position 6.
        int month = Integer.parseInt(BaseType.getCurrentTimeString("MM"));
        emonthSpinner.setSelection(month - 1);
    }

    private Spinner edaySpinner = null;
    private ArrayAdapter<String> edayAdapter;
    private List<String> edayList = new ArrayList<String>();

    /**
     * Builds the same 31 padded days as the start day, then preselects the current day of the
     * month.
     */
    public void setEndTimeDaySpinner() {
        for (int i = 1; i < 10; i++) {
            edayList.add("0" + i);
        }
        for (int i = 10; i < 32; i++) {
            edayList.add("" + i);
        }

        edaySpinner = (Spinner) findViewById(R.id.endtime_day_id);
        edayAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, edayList);
        edayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        edaySpinner.setAdapter(edayAdapter);
        edaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                edayAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        edaySpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        edaySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The current day of the month, parsed from "dd", maps to position day minus one; "31"
        // selects position 30.
        int day = Integer.parseInt(BaseType.getCurrentTimeString("dd"));
        edaySpinner.setSelection(day - 1);
    }

    private Spinner ehourSpinner = null;
    private ArrayAdapter<String> ehourAdapter;
    private List<String> ehourList = new ArrayList<String>();

    /**
     * Builds the same 24 padded hours as the start hour, then preselects the current hour.
     */
    public void setEndTimeHourSpinner() {
        for (int i = 0; i < 10; i++) {
            ehourList.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            ehourList.add("" + i);
        }

        ehourSpinner = (Spinner) findViewById(R.id.endtime_hour_id);
        ehourAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, ehourList);
        ehourAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ehourSpinner.setAdapter(ehourAdapter);
        ehourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ehourAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        ehourSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        ehourSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The "HH" pattern gives a 24-hour value from 0 to 23, matching the 24 entries of the
        // list.
        int hour = Integer.parseInt(BaseType.getCurrentTimeString("HH"));
        // the hour list starts at "00", so the hour is its own index
        ehourSpinner.setSelection(hour);
    }

    private Spinner eminSpinner = null;
    private ArrayAdapter<String> eminAdapter;
    private List<String> eminList = new ArrayList<String>();

    /**
     * Uses the same five-minute steps as the start minute, but no preselection is made. The end
     * time therefore defaults to the current hour at minute "00".
     */
    public void setEndTimeMinSpinner() {
        for (int i = 0; i < 10; i += 5) {
            eminList.add("0" + i);
        }
        for (int i = 10; i < 60; i += 5) {
            eminList.add("" + i);
        }

        eminSpinner = (Spinner) findViewById(R.id.endtime_min_id);
        eminAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, eminList);
        eminAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        eminSpinner.setAdapter(eminAdapter);
        eminSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                eminAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        eminSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        eminSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner esecondSpinner = null;
    private ArrayAdapter<String> esecondAdapter;
    private List<String> esecondList = new ArrayList<String>();

    /**
     * A single "00" entry, matching the start seconds, so both strings always end in ":00".
     */
    public void setEndTimesecondSpinner() {
        esecondList.add("00");

        esecondSpinner = (Spinner) findViewById(R.id.endtime_second_id);
        esecondAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, esecondList);
        esecondAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        esecondSpinner.setAdapter(esecondAdapter);
        esecondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                esecondAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        esecondSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        esecondSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private Spinner topicSpinner = null;
    private ArrayAdapter<String> topicAdapter;
    private List<String> topicList = new ArrayList<String>();

    /**
     * Starts with one placeholder so the spinner is not empty before the keyword response arrives;
     * onRefreshComplete removes it with the other entries.
     */
    public void setTopicSpinner() {
        topicList.add("工作直播");

        topicSpinner = (Spinner) findViewById(R.id.topic_list_id);
        topicAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, topicList);
        // Uses the standard spinner drop-down row, unlike the one-line rows of the time spinners.
        topicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topicSpinner.setAdapter(topicAdapter);
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                topicAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        topicSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        topicSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private Spinner departmentSpinner = null;
    private ArrayAdapter<String> departmentAdapter;
    private List<String> departmentList = new ArrayList<String>();

    /**
     * Starts with one placeholder department until onRefreshComplete replaces the list with the
     * group names from the response.
     */
    public void setDepartmentSpinner() {
        departmentList.add("所有");

        departmentSpinner = (Spinner) findViewById(R.id.department_list_id);
        // The adapter wraps departmentList itself, so onRefreshComplete can change the list in
        // place and then reset this same adapter.
        departmentAdapter = new ArrayAdapter<String>(VideoSearchActivity.this, android.R.layout.simple_spinner_item, departmentList);
        departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        departmentSpinner.setAdapter(departmentAdapter);
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                departmentAdapter.getItem(arg2);
                /* 将 spinner 显示*/

                arg0.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 设置 spinner 的触摸监听事件
        departmentSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // 设置 spinner 的焦点变化监听事件
        departmentSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Stays null until the first successful response. The search button checks it before indexing
     * the topic and department lists.
     */
    private VideoKeyWordsEntity videoKeyWordsEntity = null;
    private EditText startTime = null;
    private EditText endTime = null;

}
