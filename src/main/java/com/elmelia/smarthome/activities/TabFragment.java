/*
 * Shows the devices of one region as a pull-to-refresh list, with plain lights laid out three to a
 * row and dimmable lights and shades listed after them. The region name comes from newInstance or
 * setTitle and survives recreation through the saved state. initData filters and sorts the shared
 * Globals.OBJECTARRAYLIST into three lists, and setAdapterList pads them and hands them to
 * ZZKZAdapter. A pull asks the home controller for a fresh list and posts message 103 to the
 * handler, which rebuilds everything. A broadcast receiver registered in onAttach patches single
 * objects through updateUI.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.ZZKZAdapter;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.comparator.ConfigObjComparator;
import com.elmelia.smarthome.util.BaseCommon;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiHelper;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public final class TabFragment extends Fragment{
	
	/**
	 * Bundle key under which mContent survives recreation.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private String tabTitle = "";
	private View view;
	/**
	 * Number of blank padding entries at the end of baseLightList, so updateUI can leave them out
	 * of its scan.
	 */
	private int addNum = 0;
	private String mContent = "???";
	private TabHostReceiver receiver;
	
	/**
	 * Holds the same list object as Globals.OBJECTARRAYLIST, so sorting it in initData also
	 * reorders the global list.
	 */
	private ArrayList<ConfigObj> objectList;
	private ArrayList<ConfigObj> baseLightList;
	private ArrayList<ConfigObj> dimmableLightList;
	private ArrayList<ConfigObj> shadeList;
	private ListView listView;
	private ZZKZAdapter sAdapter;
	
	private ConfigObj changeObj;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	
	
	/**
	 * mContent is set on the field rather than through fragment arguments, and onSaveInstanceState
	 * carries it from then on.
	 */
	public static TabFragment newInstance(String content) {
		TabFragment fragment = new TabFragment();
	    fragment.mContent = content;
	    return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The null check keeps a second onAttach from registering another receiver before
		// onDestroy has unregistered the first.
		if(receiver == null){
			receiver = new TabHostReceiver();
			UiHelper.RegistBroadCast(activity, receiver, "com.elmelia.smarthome.listener.ObjectValueChange");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		if(receiver != null){
			UiHelper.UnRegistBroadCast(getActivity(), receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_host4, null);
		tabTitle = mContent;
		
		SP = getActivity().getSharedPreferences("Global", Context.MODE_PRIVATE);
		// If the global list is still null, objectList stays null, all three lists stay empty and
		// setAdapterList hides the list view.
		if(Globals.OBJECTARRAYLIST != null ){
			objectList = Globals.OBJECTARRAYLIST;
		}
		
		initData();
		setScrollData();
		return view;
	}
	
	/**
	 * The lists are recreated on every call, so a refresh replaces old entries instead of
	 * appending to them.
	 */
	private void initData(){
		baseLightList = new ArrayList<ConfigObj>();
		dimmableLightList = new ArrayList<ConfigObj>();
		shadeList = new ArrayList<ConfigObj>();
		
		if(objectList != null ){
			Collections.sort(objectList, new ConfigObjComparator());
			/*对象的分类*/
			for(int i = 0; i < objectList.size(); i++){
				// Objects with cluster "1280" or a blank name are skipped, the same filter the
				// handler uses when collecting region names.
				if(objectList.get(i).getCluster().equals("1280")||
				   objectList.get(i).getName().trim().equals("")){
					continue;
				}
				if(tabTitle.equals(objectList.get(i).getRegion())){
					distributeData(objectList.get(i));
				}
			}
			if(dimmableLightList.size()>0){
				// Dimmable lights go in front of the shades so the adapter shows them first, while
				// dimmableLightList itself is kept for updateUI.
				shadeList.addAll(0, dimmableLightList);
			}
		}
	}
	
	/**
	 * Any type other than "DimmableLight" or "Shade" counts as a plain light.
	 */
	private void distributeData(ConfigObj obj){
		if("DimmableLight".equals(obj.getType())){
			dimmableLightList.add(obj);
		}else if("Shade".equals(obj.getType())){
			shadeList.add(obj);
		}else{
			baseLightList.add(obj);
		}
	}
	
	private void setAdapterList(){
		// pad the light list to a multiple of three for the grid rows
		addNum = baseLightList.size() % 3;
		if(addNum > 0){
			addNum = 3 - addNum;
			for(int i = 0 ; i < addNum; i++){
				baseLightList.add(new ConfigObj());
			}
		}
		sAdapter.setLightList(baseLightList);
		// The empty entry at index 0 is why updateUI scans shadeList from 1. This must run once
		// per initData, or the list gets a second placeholder.
		shadeList.add(0, new ConfigObj());
		sAdapter.setList(shadeList);
		// Needs mPullRefreshListView, so setScrollData assigns that before calling here.
		if(objectList == null){
			mPullRefreshListView.setVisibility(View.GONE);
		}
	}
	
	private int viewWidth;
	private int viewHeight;
	/**
	 * Passes the "value" extra, a JSON string, to updateUI.
	 */
	class TabHostReceiver extends BroadcastReceiver{
		String value = "";
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getExtras() != null){
				value = intent.getExtras().getString("value");
				updateUI(value);
			}
		}
	}
	
	
	/**
	 * Created on the fragment's thread, so the controller callback's result is handled there
	 * through message 103.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 103:
				String objectResult = (String)msg.obj;
				if(objectResult != null){
					Globals.OBJECTARRAYLIST = ObjBuildUtil.str2ObjectsList(objectResult);
					objectList = Globals.OBJECTARRAYLIST;
					ArrayList<String> regions = new ArrayList<String>();
					for(int i = 0; i < Globals.OBJECTARRAYLIST.size(); i++){
						ConfigObj object = Globals.OBJECTARRAYLIST.get(i);
						if(object.getCluster().equals("1280")||
						   object.getName().trim().equals("")){
							continue;
						}
						regions.add(object.getRegion());
					}
					// Region names come from the same filtered objects, with duplicates removed.
					Globals.REGIONNAMELIST = BaseCommon.getInstance(getActivity()).removeDuplicate(regions);
					initData();
					setAdapterList();
					sAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
				// This also runs when the result is null, so the refresh indicator stops either
				// way.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private PullToRefreshListView mPullRefreshListView;
	private void setScrollData(){
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.tab_content_shade_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA) + label);
				Log.i("test","setOnRefreshListener");
				
				Globals.mCurrentHomeController.getObjectsList(new SHResultListener() {
					@Override
					public void onResult(Object result) {
						Log.i("test","setOnRefreshListener-->onResult");
						Message msg = new Message();
						msg.what = 103;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});
			}
		});
		
		// Each cell is a square one third of the display width wide.
		viewWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth()/3;
		viewHeight = viewWidth;
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);
		
		sAdapter = new ZZKZAdapter(getActivity(),
				viewWidth,viewHeight);
		listView.setAdapter(sAdapter);
		
		// Called only after sAdapter exists, since setAdapterList hands the lists to it.
		setAdapterList();
		
	}
	
	/**
	 * Only changes mContent; it takes effect at the next onCreateView, where tabTitle is copied
	 * from it.
	 */
	public void setTitle(String title) {
		mContent = title;
	}
	/**
	 * 更新页面状态
	 * @param value 含 id、value、enabled 的 JSON 字符串
	 */
	public void updateUI(String value){
		// Finds the object by id in objectList and updates its value and enabled state, then puts
		// it in place of the entry with the same id in each category list. Any JSON error or
		// missing key lands in the catch and leaves the lists unchanged.
		try{
			if(!"".equals(value)){
				JSONObject jsonObject = new JSONObject(value);
				String id = jsonObject.getString("id");
				String values = jsonObject.getString("value");
				String enable = jsonObject.getString("enabled");
				for(int i=0;i<objectList.size();i++){
					if(id.equals(objectList.get(i).getId())){
						objectList.get(i).setValue(values);
						objectList.get(i).setEnabled(enable);
						changeObj = objectList.get(i);
						break;
					}
				}
				// The bound stops before the addNum padding entries, which were built with
				// no-argument ConfigObj.
				for(int i = 0; i < baseLightList.size()-addNum; i++){
					if(baseLightList.get(i).getId().equals(changeObj.getId())){
						baseLightList.set(i, changeObj);
						break;
					}
				}
				for(int i = 0; i < dimmableLightList.size(); i++){
					if(dimmableLightList.get(i).getId().equals(changeObj.getId())){
						dimmableLightList.set(i, changeObj);
						break;
					}
				}
				
				for(int i = 1; i < shadeList.size(); i++){
					if(shadeList.get(i).getId().equals(changeObj.getId())){
						shadeList.set(i, changeObj);
						break;
					}
				}
				sAdapter.notifyDataSetChanged();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
