/*
 * Shows a filterable, paged list of alarms. It reads up to 20 rows at a time from the local
 * database, and asks the server for older alarms (backward) when the database returns none or less
 * than a page. Each backward load then starts a forward request that puts newer alarms at the
 * front. The type, position and date popups set mtype, mposition, mStartTime and mEndTime, which
 * feed every query, and each filter change clears dataList before reloading. Alarms with no info,
 * or with an update time that FormatTime.timeInterval flags, go into a queue of DownLoadThread
 * objects that iHandler starts one at a time under a shared lock.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.AlarmAdapter;
import com.elmelia.smarthome.adapter.AlarmGridAdapter;
import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.Region;
import com.elmelia.smarthome.bean.SelectModel;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.DownLoadThread;
import com.elmelia.smarthome.util.FormatTime;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiHelper;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;
import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 预警信息
 * 
 */
public class BaoJingXXActivity extends ExActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	private TextView tvAll, tvType, tvPos, tvDate, tvMaintitle;
	private ImageView img1, img2, img3;
	private LinearLayout btn0, btn1, btn2, btn3;
	private ListView myList;
	private PullToRefreshListView mPullRefreshListView;
	// 列表分页加载
	private LinearLayout mLlyLoadMoreBar, mLlyLoadMoreNull;
    private TextView tvLoadMore;
    private View footerView;// 底部加载按钮
	private BaojingReceiver receiver;
	private PopupWindow popupWindow;
	/**
	 * typeId and placeId hold the selected grid position in the type and position popups, where -1
	 * means none; dateId is the index of the RadioButton checked when the date popup opens.
	 */
	private int typeId = -1, placeId = -1, dateId = 3;
	/**
	 * Gates the date radio listener so it acts only once the popup's initial check is done.
	 */
	private boolean radioChecked = false;
	private int datePopHeight = 0;
	private LinearLayout layout;
	private WebServiceAPI server;
	private Database DB;
	private ArrayList<Alarm> dataList;
	private AlarmAdapter mAdapter;
	/**
	 * Items for the grid popup being shown; the type or position click rebuilds it before each
	 * show.
	 */
	private ArrayList<SelectModel> data;
	private ArrayList<Region> regionList;
	/**
	 * Count of blank cells added to fill the grid's last row; the grid click handler subtracts it
	 * from data.size() to find where the real items end.
	 */
	private int emptyNum = 0;

	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isFront = false;
	
	/**
	 * Guards threads, count and threadFinishedCount, which newDownLoadThread and handler cases 1
	 * and 2 all read and change.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Index of the next queued thread to start, which is also the number finished so far; it is
	 * reset to 0 once the queue drains.
	 */
	private int threadFinishedCount = 0;		//控制自动线程
	/**
	 * Number of threads queued since the last reset; case 1 starts a thread only while
	 * threads.size() is at most this.
	 */
	private int count = 0;
	private List<DownLoadThread> threads=new ArrayList<DownLoadThread>();
	/**
	 * Updated by onScroll; visibleLastIndex is one past the last visible position.
	 */
	private int firstVisibleItem = 0, visibleLastIndex = 0, totalItemCount = 0;
	/**
	 * Query state: malarmid is the cursor for backward server paging, mStartTime and mEndTime are
	 * local "yyyy-MM-dd HH:mm:ss" bounds where "" means unbounded, the GMT fields hold them in
	 * UTC, and mtype and mposition set to "" mean all types or places.
	 */
	private String malarmid = "", mStartTime = "", mEndTime = "", mtype = "",
			mposition = "", mdeviceid = "", mstartGMT = "", mendGMT = "";
	/**
	 * Page size. Loaded row counts are compared with it, while the database query passes a literal
	 * "20".
	 */
	private int mcount = 20;
	/**
	 * True while a database read or backward task is running, so loadMoreData won't start another.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Set false in onDestroy so that later results queue no more download threads.
	 */
	private boolean needThread=true;//该变量为true时newDownLoadThread()
	public static final int MSG_REFERSH_ONLINE = 4656;//重新获取报警列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bjxx);
		// Set before initView, which may queue download threads; onDestroy sets it back to false.
		DownLoadThread.isRun=true;
		isFront = true;
		initView();
	}

	@Override
	protected void onResume() {
		// The null check keeps repeated resumes from registering a second receiver; onDestroy
		// unregisters it.
		if(receiver==null){
			receiver=new BaojingReceiver();
			UiHelper.RegistBroadCast(this, receiver,
					"com.elmelia.smarthome.listener.baojingChange");
		}
		// Redraws rows so changes made to dataList while the screen was hidden are shown.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Finds the views, wires their listeners and attaches the adapter to the shared dataList, then
	 * starts the first load. If the database has no rows it fetches older alarms from the server;
	 * otherwise it only asks the server for newer ones.
	 */
	private void initView() {

		tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(R.string.ZNJJ_BJXX_TITLE);
		
		View mainBackLayout = findViewById(R.id.base_img_back);
		mainBackLayout.setOnClickListener(this);
		View mainLayout = findViewById(R.id.base_img_layout);
		mainLayout.setOnClickListener(this);
		

		tvAll = (TextView) findViewById(R.id.tvall);
		tvAll.setOnClickListener(this);

		tvType = (TextView) findViewById(R.id.tvType);
		tvType.setOnClickListener(this);

		tvPos = (TextView) findViewById(R.id.tvPos);
		tvPos.setOnClickListener(this);

		tvDate = (TextView) findViewById(R.id.tvDate);
		tvDate.setOnClickListener(this);

		img1 = (ImageView) findViewById(R.id.imgType);
		img2 = (ImageView) findViewById(R.id.imgPos);
		img3 = (ImageView) findViewById(R.id.imgDate);

		btn0 = (LinearLayout) findViewById(R.id.actMain0);
		btn0.setOnClickListener(this);
		btn1 = (LinearLayout) findViewById(R.id.actMain1);
		btn1.setOnClickListener(this);
		btn2 = (LinearLayout) findViewById(R.id.actMain2);
		btn2.setOnClickListener(this);
		btn3 = (LinearLayout) findViewById(R.id.actMain3);
		btn3.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrAlarm);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					//pull to refresh
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA)
												+ label);
						//设置线程队列
						for (int i = 0; i < dataList.size(); i++) {
							Alarm new_Alarm = dataList.get(i);
							if ((new_Alarm.getInfo()==null||FormatTime.timeInterval(new_Alarm.getUpdatetime()))&&needThread) {
								newDownLoadThread(new_Alarm,i);								
							}
						}
						//关闭刷新
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									Message msg = new Message();
									msg.what = MSG_REFRESH;
									iHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

				});

		// 列表数据源
		myList = mPullRefreshListView.getRefreshableView();
		
		// 底部的“正在加载”
		footerView = LayoutInflater.from(this).inflate(
				R.layout.load_more_footer, null);
		// The footer takes part in item positions, so onItemClick detects it by index.
		myList.setFooterDividersEnabled(true);
		myList.setHeaderDividersEnabled(true);
		myList.addFooterView(footerView); // 此句必需放在setAdapter之前

		mLlyLoadMoreBar = (LinearLayout) footerView
				.findViewById(R.id.llyLoadMoreBar);
		mLlyLoadMoreNull = (LinearLayout) footerView
				.findViewById(R.id.llyLoadMoreNull);
		tvLoadMore = (TextView) footerView.findViewById(R.id.loadMore_text);

		dataList = new ArrayList<Alarm>();

		mAdapter = new AlarmAdapter(this);
		mAdapter.setListView(myList);
		mAdapter.setList(dataList);
		myList.setAdapter(mAdapter);

		data = new ArrayList<SelectModel>();
		myList.setOnItemClickListener(this);
		myList.setOnScrollListener(this);
		
		//获取数据
		if (getAlarmFromDB()==0) {
			new getAlarmListBackwardTask(this, R.string.loading,
					R.string.load_fail, true).execute();
		} else {
			new getAlarmListForwardTask(this, R.string.loading,
					R.string.load_fail, true).execute();
		}
	}
	
	//滑动处理
	
    @Override  
    public void onScroll(AbsListView view, int firstItem, int vItemCount,  
                       int total) {
    	// Stored for onScrollStateChanged and updateSingleRow.
    	firstVisibleItem = firstItem;
    	totalItemCount=total;
    	visibleLastIndex = firstItem+vItemCount;
    }  

    /**
     * 滑动停止且已显示到列表底部时加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { 
    	//最后可见项已到达列表末尾则说明到达了底部
    	boolean totalToVisable = visibleLastIndex >= totalItemCount ? true : false;
        // Example: firstItem 15 with 7 items visible out of total 22 gives visibleLastIndex 22 ≥
        // 22, so more rows are loaded once scrolling stops.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalToVisable){
    		loadMoreData(totalToVisable);
    	}
    }
 
    private void loadMoreData(boolean totalToVisable) {
        // Short-circuit order matters: the database is read only when no load is running, and the
        // server is asked only when the database has no further rows.
        if (!mIsLoadingMore &&  getAlarmFromDB()==0) {
        	new getAlarmListBackwardTask(this, R.string.loading,R.string.load_fail,false).execute();
        }
    }
    
    /**
     * Appends the next database page to dataList and returns how many rows it added. The start
     * bound is the last row's timestamp when the list is not empty, which continues after it, and
     * otherwise mStartTime in UTC. An exception, such as a non-numeric mtype in parseInt, is
     * logged and counts as zero rows.
     */
    private int getAlarmFromDB(){
		// The flag is cleared again at the end even after an exception, because the catch does not
		// return.
		mIsLoadingMore = true;
		ArrayList<Alarm> resultAlarm = new ArrayList<Alarm>();
		int alarmNum = 0;
		try {
			mstartGMT=getUTCTime(mStartTime);
			//从当前列表最后一条的时间开始查询
			if (dataList != null && dataList.size() > 0) {
				int lastIndex = dataList.size()-1;//最后一条的index  
				mstartGMT = dataList.get(lastIndex).getTimestamp();
			}
			mendGMT=getUTCTime(mEndTime);
			// An empty type means all types; it becomes "0" here so that parseInt succeeds.
			if (mtype.equals("")) {
				mtype = "0";
			}
			if (DB == null) {
				DB = new DatabaseImpl();
			}
			// Offset and limit are fixed, so paging works only by moving mstartGMT forward to the
			// last row.
			resultAlarm = DB.getAlarmList("0", "20", mdeviceid, Integer.parseInt(mtype),
					mposition, mstartGMT, mendGMT);
		} catch (Exception e) {
			Log.i("test", "getAlarmFromDB()异常："+ e.toString());
			resultAlarm = null;
		}
		if (resultAlarm != null && resultAlarm.size() > 0) {
			alarmNum = resultAlarm.size();

			for (int i = 0; i < resultAlarm.size(); i++) {
				Alarm resAlarm = resultAlarm.get(i);
				dataList.add(resAlarm);
				if ((resAlarm.getInfo()==null||FormatTime.timeInterval(resAlarm.getUpdatetime()))&&needThread) {
					newDownLoadThread(resAlarm,i);					
				}			
			}
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}
		mIsLoadingMore = false;
		// Example: 20 rows show load_more, 0 rows show no_data and 7 rows show no_more.
		if (alarmNum==mcount) {
			tvLoadMore.setText(R.string.load_more);		
		}else if (alarmNum==0) {
			tvLoadMore.setText(R.string.no_data);
		}else {
			tvLoadMore.setText(R.string.no_more);
		}
		return alarmNum;
    }
    

    //转化本地时间为UTC
    private String getUTCTime(String localtime){
    	// Null or empty input returns "", which the queries treat as no bound; otherwise the same
    	// pattern is read in the default zone and written in UTC.
    	String utctime="";
    	if (localtime!=null&&localtime.length()>0) {
    		  utctime=FormatTime.dateTransformBetweenTimeZone(localtime, "yyyy-MM-dd HH:mm:ss",
						TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
		}
    	return utctime;
    }
   

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		// "All" clears every filter and reloads from scratch.
		case R.id.actMain0:
		case R.id.tvall:
			adaptViews(btn0, tvAll, null);
			typeId = -1;
			placeId = -1;
			dateId = 0;
			mtype = "";	//查询全部类型
			mposition = ""; //查询全部位置
			mStartTime = "";//查询全部时间
			mEndTime = "";
			tvType.setText(R.string.type2);
			tvPos.setText(R.string.position2);
			dataList.clear();
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.GONE);
			
			// Closes any open popup so that a stale listener cannot apply an old filter.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}

			//获取数据
			if (getAlarmFromDB()< mcount) {
				new getAlarmListBackwardTask(this, R.string.loading,R.string.load_fail,false).execute();
			} 
			break;
		// data must be rebuilt before showPopupWindowType, which builds the grid from it.
		case R.id.actMain1:
		case R.id.tvType:
			adaptViews(btn1, tvType, img1);
			data = generateTypeData();
			showPopupWindowType(btn1, tvType, 1);
			break;
		case R.id.actMain2:
		case R.id.tvPos:
			adaptViews(btn2, tvPos, img2);
			data = generateLocationData();
			showPopupWindowType(btn2, tvPos, 2);
			break;
		case R.id.actMain3:
		case R.id.tvDate:
			adaptViews(btn3, tvDate, img3);
			showPopupWindowDate(btn3);
		default:
			break;
		}
	}

	// 高亮选中的筛选项，img为null时不改变箭头
	private void adaptViews(LinearLayout layout, TextView label, ImageView img) {
		btn0.setBackgroundColor(getResources().getColor(R.color.black));
		btn1.setBackgroundColor(getResources().getColor(R.color.black));
		btn2.setBackgroundColor(getResources().getColor(R.color.black));
		btn3.setBackgroundColor(getResources().getColor(R.color.black));
		layout.setBackgroundColor(getResources().getColor(R.color.blue));

		tvAll.setTextColor(getResources().getColor(R.color.gray2));
		tvType.setTextColor(getResources().getColor(R.color.gray2));
		tvPos.setTextColor(getResources().getColor(R.color.gray2));
		tvDate.setTextColor(getResources().getColor(R.color.gray2));
		label.setTextColor(getResources().getColor(R.color.white));

		img1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.alarm_pointer_down));
		img2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.alarm_pointer_down));
		img3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.alarm_pointer_down));

		if (img != null) {
			img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.alarm_pointer_up));
		}
	}

	// 生成typePop
	public void showPopupWindowType(View parent, final TextView target,
			final int iflag) {
		// Reset for each popup, because the padding depends on this popup's item count.
		emptyNum = 0;
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.alarm_basechoose, null);
		GridView typeGrid = (GridView) layout.findViewById(R.id.alarm_grid);
		int iWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Cells are a third of the screen wide and a sixth of it tall, which gives a three-column
		// grid.
		int iHeight = iWidth / 6;
		// 创建适配器，并为适配器设置数据
		final AlarmGridAdapter adapterImage = new AlarmGridAdapter(this,
				iWidth / 3, iHeight);
		adapterImage.setList(data);
		// Padding example: 8 items gives 8 % 3 = 2, so one blank cell; 3 items need none; 1 item
		// gets two.
		if (data.size() % 3 != 0 || data.size() < 3) {
			emptyNum = 3 - data.size() % 3;
			for (int j = 0; j < emptyNum; j++) {
				adapterImage.getList().add(new SelectModel(-1, ""));
			}
		}
		// iflag 1 means the type popup and 2 means the position popup; the stored selection is
		// highlighted again.
		if (iflag == 1) {
			adapterImage.setSelectItem(typeId);
		} else if (iflag == 2) {
			adapterImage.setSelectItem(placeId);
		}
		typeGrid.setAdapter(adapterImage);

		// 监听grid列表献项的事件
		typeGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {// 参数2代表了点击的条目控件
				// Clicks on blank padding cells are ignored.
				if (position < data.size() - emptyNum) {
					// 设置当前选中的变量
					adapterImage.setSelectItem(position);
					// 通知界面刷新
					adapterImage.notifyDataSetInvalidated();
					target.setText(data.get(position).getName());
					if (iflag == 1) {
						typeId = position;
						// The type filter uses the item's numeric id, such as 13, while the
						// position filter below uses the region name.
						mtype = String.valueOf(data.get(position).getId());
						// The last real item is the "all" entry added last by the generators, so
						// picking it clears the filter. Example: 8 type items plus 1 blank gives
						// position 7.
						if (position == data.size() - emptyNum - 1) {
							typeId = -1;
							mtype = "";	//查询全部类型
							target.setText(R.string.type2);
						}
					} else if (iflag == 2) {
						placeId = position;
						mposition = String.valueOf(data.get(position).getName());
						if (position == data.size() - emptyNum - 1) {
							placeId = -1;
							mposition = ""; //查询全部位置
							target.setText(R.string.position2);
						}
					}

					dataList.clear();
					mLlyLoadMoreBar.setVisibility(View.GONE);
					mLlyLoadMoreNull.setVisibility(View.GONE);
					// 获取数据
					if (getAlarmFromDB()< mcount) {
						new getAlarmListBackwardTask(BaoJingXXActivity.this,
								R.string.loading, R.string.load_fail, false)
								.execute();
					}

					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}

		});

		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(this.getWindowManager().getDefaultDisplay()
				.getWidth());
		// Height is one iHeight per row of three. Example: data.size() of 9 gives ceil(3.0) = 3
		// rows.
		popupWindow.setHeight((int) (iHeight * Math.ceil(data.size() / 3f)));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	// 生成dataPop
	public void showPopupWindowDate(View parent) {
		// radioChecked stays false while the saved dateId is checked below, so that programmatic
		// check changes nothing, even while popupWindow still holds a popup closed by a tap outside.
		radioChecked = false;
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.alarm_datechoose, null);
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.alarm_date_group);
		int iWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int iHeight = iWidth / 4;
		// Each radio is a quarter of the screen wide and two-thirds of that tall. Example: width
		// 1080 gives 270 × 180. The children must be ordered today, week, month, no-limit to match
		// dateId.
		for (int i = 0; i < rg.getChildCount(); i++) {
			rg.getChildAt(i).setLayoutParams(
					new LinearLayout.LayoutParams(iWidth / 4, iHeight / 3 * 2));
			((RadioButton) rg.getChildAt(i))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							// Acts only on user checks made after setup, and only while the popup
							// is still referenced.
							if (isChecked && radioChecked && popupWindow != null) {
								// 0算今天 1算一周 2算一月 3算不限
								Calendar c = Calendar.getInstance();
								String curDate = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.getDefault())
										.format(c.getTime());
								String startData = "";
								switch (button.getId()) {
								case R.id.alarm_date_nolimit:
									mStartTime = "";
									mEndTime = "";
									dateId = 3;
									break;
								case R.id.alarm_date_today:
									mStartTime = curDate
											+ " 00:00:00";
									mEndTime = curDate
											+ " 23:59:59";
									dateId = 0;
									break;
								case R.id.alarm_date_week:
									// Calendar.add handles month and year rollover; the range runs
									// from 00:00:00 seven days back to the end of today.
									c.add(Calendar.DAY_OF_MONTH, -7);
									startData = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.getDefault())
											.format(c.getTime());
									mStartTime = startData
											+ " 00:00:00";
									mEndTime = curDate
											+ " 23:59:59";
									dateId = 1;
									break;
								case R.id.alarm_date_month:
									// One month back from today, with the same rollover handling.
									c.add(Calendar.MONTH, -1);
									startData = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.getDefault())
											.format(c.getTime());
									mStartTime = startData
											+ " 00:00:00";
									mEndTime = curDate
											+ " 23:59:59";
									dateId = 2;
									break;
								default:
									break;
								}

								// 清除当前列表
								dataList.clear();
								mLlyLoadMoreBar.setVisibility(View.GONE);
								mLlyLoadMoreNull.setVisibility(View.GONE);
								//获取数据
								if (radioChecked && getAlarmFromDB()< mcount) {
									new getAlarmListBackwardTask(
											BaoJingXXActivity.this,
											R.string.loading,
											R.string.load_fail, false).execute();
								}

								if (popupWindow != null) {
									popupWindow.dismiss();
									popupWindow = null;
								}
							}
						}
					});
		}
		
		// 根据dateId来选中日期项目
		((RadioButton) rg.getChildAt(dateId)).setChecked(true);
		radioChecked = true;

		CalendarCard calendarCard = (CalendarCard) layout
				.findViewById(R.id.alarm_date_calendarCard);
		calendarCard.setOnCellItemClick(new OnCellItemClick() {

			@Override
			public void onCellClick(View v, CardGridItem item) {
				// Formats a copy, so the calendar cell's own Calendar is not changed.
				Calendar c = (Calendar) item.getDate().clone();
				String chooseDate_now = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault()).format(c.getTime());
				mStartTime = chooseDate_now
						+ " 00:00:00";
				mEndTime = chooseDate_now
						+ " 23:59:59";
				// A single day is filtered, but the next date popup checks the no-limit radio.
				dateId = 3;

				// 清除当前列表
				dataList.clear();
				mLlyLoadMoreBar.setVisibility(View.GONE);
				mLlyLoadMoreNull.setVisibility(View.GONE);
				//获取数据	
				if (getAlarmFromDB()< mcount) {
					new getAlarmListBackwardTask(BaoJingXXActivity.this,
							R.string.loading, R.string.load_fail, false)
							.execute();
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// Measures with no limits to get the layout's natural height before it is shown.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);

		// Adds 15% to the measured height. Example: 600 px becomes 690.
		datePopHeight = (int) (layout.getMeasuredHeight() * 1.15);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(this.getWindowManager().getDefaultDisplay()
				.getWidth());
		popupWindow.setHeight(datePopHeight);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//点击的是底部的加载更多
		if ((position-1)==dataList.size()) {
			loadMoreData(true);			
			return;
		}
		ListView listView = (ListView) parent;
		Alarm alarm = (Alarm) listView.getItemAtPosition(position);
		// Marks the row as clicked both in memory and in the database, then redraws.
		Alarm new_model = dataList.get(position-1);
		new_model.setIsClick(1);
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		DB.updateAlarmClick(alarm.getAlarmid(), 1);
		mAdapter.setList(dataList);
		mAdapter.notifyDataSetChanged();
	}

	// 获取报警类型数据
	protected ArrayList<SelectModel> generateTypeData() {
		ArrayList<SelectModel> items = new ArrayList<SelectModel>();
		//服务器返回的数据和设备的类型一一对应，用于查询时将页面上显示的名称转换成id再返回服务器去查询报警		
		items.add(new SelectModel(13, getString(R.string.bj_type1)));
		items.add(new SelectModel(21, getString(R.string.bj_type2)));
		items.add(new SelectModel(40, getString(R.string.bj_type3)));
		items.add(new SelectModel(42, getString(R.string.bj_type4)));
		items.add(new SelectModel(43, getString(R.string.bj_type5)));
		items.add(new SelectModel(44, getString(R.string.bj_type6)));
		items.add(new SelectModel(45, getString(R.string.bj_type7)));
		// Comes last so the popup can treat the last real position as "all"; its id 0 is later
		// read as all types.
		items.add(new SelectModel(0, getString(R.string.all)));
		return items;
	}

	// 获取报警地点数据
	protected ArrayList<SelectModel> generateLocationData() {
		SelectModel resultModel = null;
		ArrayList<SelectModel> items = new ArrayList<SelectModel>();
		// Region ids are list indices and "all" gets regionList.size(). Example: 3 regions give
		// ids 0 to 2 and "all" is 3. With no regions, only "all" appears.
		regionList = Globals.OR_REGIONLIST;
		if (regionList != null) {
			for (int i = 0; i < regionList.size(); i++) {
				resultModel = new SelectModel(i, regionList.get(i).getName());
				items.add(resultModel);
			}
			items.add(new SelectModel(regionList.size(), getString(R.string.all)));
			return items;
		} else {
			items.add(new SelectModel(0, getString(R.string.all)));
			return items;
		}
	}

	/**
	 * Fetches one page of older alarms from the server, appends them, and then always starts a
	 * forward task for newer ones.
	 */
	private class getAlarmListBackwardTask extends
			LoadingDialog<Void, ArrayListResult<Alarm>> {
		public getAlarmListBackwardTask(Activity activity, int id,
				int errorMsgId, boolean isFinishActivityEnd) {
			super(activity, id, errorMsgId, isFinishActivityEnd);
			// Runs on the creating thread before execute, so the loading bar shows at once and
			// further load-more calls are blocked.
			mIsLoadingMore = true;

			mLlyLoadMoreBar.setVisibility(View.VISIBLE);
			mLlyLoadMoreNull.setVisibility(View.GONE);
		}

		@Override
		public ArrayListResult<Alarm> doInBackground(Void... params) {
			ArrayListResult<Alarm> resultModel = null;
			try {
				if (server == null) {
					server = new WebServiceApiImpl();
				}
				
				// The server expects "" for all types, not the "0" used by the database.
				if ("0".equals(mtype)) {
					mtype = "";
				}
				
				mstartGMT = getUTCTime(mStartTime);
				mendGMT = getUTCTime(mEndTime);
				if (dataList != null && dataList.size() > 0) {
					// The oldest loaded alarm is the cursor for the next older page.
					malarmid = dataList.get(dataList.size() - 1).getAlarmid();
				}
				resultModel = server.PCM_GetAlarmsBackward(malarmid, mcount+"",
						mdeviceid, mtype, mposition, mstartGMT, mendGMT);
			} catch (Exception e) {
			}
			return resultModel;
		}

		@Override
		public void doStuffWithResult(ArrayListResult<Alarm> resultModel) {
			Log.i("test", "getAlarmListBackwardTask-->getResultCode:" + resultModel.getResultCode());
			mIsLoadingMore = false;

			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);

			ArrayList<Alarm> result = resultModel.getList();		
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					Alarm resAlarm = result.get(i);
					dataList.add(resAlarm);
					if ((resAlarm.getInfo()==null||FormatTime.timeInterval(resAlarm.getUpdatetime()))
							&&needThread) {
						newDownLoadThread(resAlarm,i);
					}			
				}
				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
				
				// The result code is parsed as an integer; a value above zero leaves the load-more
				// hint showing.
				int historyNum = Integer.parseInt(resultModel.getResultCode());	//历史中获取到的数量
				if (historyNum>0) {
					tvLoadMore.setText(R.string.load_more);		
				}else if (historyNum==0) {
					tvLoadMore.setText(R.string.no_more);
				}
			}else {
				tvLoadMore.setText(R.string.no_data);
			}
			//历史数据请求完成后取更新数据
			new getAlarmListForwardTask(BaoJingXXActivity.this, R.string.loading,R.string.load_fail, false).execute();
		}
	}

	/**
	 * Fetches alarms newer than the first row in the list and puts them at its front.
	 */
	private class getAlarmListForwardTask extends
			LoadingDialog<Void, ArrayListResult<Alarm>> {
		public getAlarmListForwardTask(Activity activity, int id,
				int errorMsgId, boolean isFinishActivityEnd) {
			super(activity, id, errorMsgId, isFinishActivityEnd);
		}

		@Override
		public ArrayListResult<Alarm> doInBackground(Void... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}

			ArrayListResult<Alarm> resultModel;
			try {
				// Together the two checks turn both "" and "0" into "" for the server, while a
				// real id such as "13" is left as it is.
				if ("".equals(mtype)) {
					mtype = "0";
				}
				
				if ("0".equals(mtype)) {
					mtype = "";
				}
				
				mstartGMT = getUTCTime(mStartTime);
				mendGMT = getUTCTime(mEndTime);
				String lastAlarmid = "";
				if (dataList != null && dataList.size() > 0) {
					// The newest row, at index 0, is the cursor; an empty list sends "".
					lastAlarmid = dataList.get(0).getAlarmid();
				}
				resultModel = server.PCM_GetAlarmsForward(mdeviceid,
						mtype, mposition, mstartGMT, mendGMT, lastAlarmid,
						"-1");
			} catch (Exception e) {
				Log.i("bjxx", "Exception:"+e.toString());
				e.printStackTrace();
				resultModel = null;
			}
			return resultModel;
		}

		@Override
		public void doStuffWithResult(ArrayListResult<Alarm> resultModel) {
			Log.i("test", "getAlarmListForwardTask-->getResultCode:" + resultModel.getResultCode());

			ArrayList<Alarm> result = resultModel.getList();
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					Alarm resAlarm = result.get(i);
					if ((resAlarm.getInfo()==null||FormatTime.timeInterval(resAlarm.getUpdatetime()))
							&&needThread) {
						newDownLoadThread(resAlarm,i);
					}					
				}
				// Inserted at index 0 in server order, above the existing rows.
				dataList.addAll(0, result);

				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//更新单项的状态
	private void updateSingleRow(int position){
		// Rebinds a single visible row in place with getView instead of redrawing the whole list.
		// List index i matches dataList position i - 1. When the top is visible, one extra child
		// is skipped. Example: position 4 with firstVisibleItem 0 gives start 1, i = 5 and child
		// 5; with firstVisibleItem 3 it gives child 2. Rows outside the visible range are skipped.
		final int first = firstVisibleItem;
		final int start = first<=1?1:first;
		final int lastIndex = visibleLastIndex;
		View view = null;
		if (myList!=null) {
			for (int i = start; i <= lastIndex; i++) {
				if (position+1==i) {
					if (firstVisibleItem == 0)
						view = myList.getChildAt(i - start+1);//如果存在title就再+1
					else {
						view = myList.getChildAt(i - start);
					}
					mAdapter.getView(position, view, myList);
					return;
				}
			}  
		}
    }  
	
	public final int MSG_REFRESH=4;		//结束下拉刷新
	public final int MSG_GETALARMLIST=5;//刷新预警列表
	/**
	 * Messages 1 and 2 drive the download queue. 1 starts the thread at threadFinishedCount if it
	 * has not started, and 2 takes the Alarm in msg.obj as finished.
	 */
	public Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				lock.lock();
				// threads.size() > threadFinishedCount keeps the index in range, and the isStarted
				// check makes a repeated message 1 harmless while a thread runs.
				if (threads.size()<=count&&threads.size()>threadFinishedCount&&!threads.get(threadFinishedCount).isStarted()) {
					threads.get(threadFinishedCount).start();
					threads.get(threadFinishedCount).setStarted(true);
				}
				lock.unlock();
				break;
			case 2:
				lock.lock();
				Message msg2;
				++threadFinishedCount;
				
				Alarm new_model = (Alarm)msg.obj;
				// Copies the downloaded info into every row with the same alarm id.
				if (new_model.getInfo()!=null) {
					for (Alarm alarm : dataList) {
						if (alarm.getAlarmid().equals(new_model.getAlarmid())) {
							alarm.setInfo(new_model.getInfo());
							alarm.setUpdatetime(new_model.getUpdatetime());
						}
					}
					mAdapter.setList(dataList);
					mAdapter.notifyDataSetChanged();
				}
				
				// Example: with 3 queued, the third message 2 raises threadFinishedCount to 3,
				// which equals the size, so the queue and counters reset.
				if (threads.size()>threadFinishedCount) {
					msg2=new Message();
					msg2.what=1;
					sendMessage(msg2);
				}else{
					threadFinishedCount=0;
					count=0;
					threads.clear();
				}
				lock.unlock();
				break;
			case MSG_REFRESH:
				mPullRefreshListView.onRefreshComplete();				
				break;
			case MSG_REFERSH_ONLINE:
				new getAlarmListForwardTask(BaoJingXXActivity.this, R.string.loading, R.string.load_fail, false).execute();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Enqueues under the lock, then asks the handler to start a thread. If one is already running,
	 * message 1 does nothing and the queue moves on at the next message 2.
	 */
	private void newDownLoadThread(Alarm alarm ,int position) {
		lock.lock();
		++count;
		threads.add(new DownLoadThread(alarm,iHandler,position));
		lock.unlock();
		Message msg = new Message();
		msg.what=1;
		iHandler.sendMessage(msg);					
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further queueing and drops pending threads, and clears the static run flag shared
		// by DownLoadThread.
		needThread=false;
		threads.clear();
		DownLoadThread.isRun=false;
		isFront = false;
		if(receiver!=null)
			UiHelper.UnRegistBroadCast(this, receiver);
	}
	
	//预警
	class  BaojingReceiver extends BroadcastReceiver {
        String value = "";
		@Override
		public void onReceive(Context context, Intent intent) {
			//发送刷新表的命令
			new getAlarmListForwardTask(BaoJingXXActivity.this, R.string.loading, R.string.load_fail, false).execute();
		}
    }
}
