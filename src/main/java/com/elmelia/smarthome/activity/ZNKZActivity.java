/*
 * Hosts a tabbed pager: a fixed first tab "我家" followed by one tab per distinct region found among
 * the configured objects. setData rebuilds the region list from Globals.OBJECTARRAYLIST and tells
 * both the pager adapter and the tab indicator to refresh; updateRegion exposes that rebuild to
 * other code. A broadcast receiver for the "com.elmelia.smarthome.object" action stays registered
 * from onCreate until onDestroy. The public command methods forward an object id to
 * Globals.mCurrentHomeController and discard the reply.
 */
package com.elmelia.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.TabFragment;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.comparator.RegionComparator;
import com.elmelia.smarthome.receiver.ObjectListReceiver;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.TabPageIndicator;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ZNKZActivity extends FragmentActivity implements View.OnClickListener {
    private TabPageIndicator indicator;
    private SharedPreferences SP;
    private Button            showLeftMenu;
    /**
     * Static, so it is shared by every instance and reachable from other classes without a
     * reference to this activity.
     */
    public static ProgressDialog progressDialog        = null;
    private GoogleMusicAdapter adapter;
    private ViewPager          pager;
    /**
     * Tab titles in page order. After setData, index 0 is "我家", and the adapter's count and titles
     * read this list directly.
     */
    private ArrayList<String> regions = new ArrayList<String>();
    private ObjectListReceiver objReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
        initView();
        // The field is null on a fresh instance, so each instance registers once. onDestroy
        // unregisters it and nulls the field, which keeps registration and unregistration paired.
        if (objReceiver == null) {
            objReceiver = new ObjectListReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elmelia.smarthome.object");
            registerReceiver(objReceiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Makes this activity UiCommon's current activity each time it returns to the foreground.
        UiCommon.INSTANCE.setCurrActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (objReceiver != null) {
            unregisterReceiver(objReceiver);
            objReceiver = null;
        }
        super.onDestroy();
    }

    private void initView() {
        adapter = new GoogleMusicAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The starting tab comes from Globals.DEFAULT_ZZKZITEM. setData runs only after the pager
        // and indicator are wired, because it notifies both.
        indicator.setCurrentItem(Globals.DEFAULT_ZZKZITEM);
        setData();
        showLeftMenu = (Button) findViewById(R.id.main_show_left_menu);
        showLeftMenu.setOnClickListener(this);
    }




    private void setData() {
        regions.clear();
        if(Globals.OBJECTARRAYLIST!=null){
            ArrayList<String> r = new ArrayList<String>();
            for(int i=0 ; i< Globals.OBJECTARRAYLIST.size();i++){
                ConfigObj c = Globals.OBJECTARRAYLIST.get(i);
                String cluster = c.getCluster();
                 // An object whose cluster is "1280", or whose name is blank after trimming,
                 // contributes no region.
                 if(!cluster.equals("1280") && !c.getName().trim().equals("") ){
                    r.add(c.getRegion());
               }
            }
            // For example, object regions "B", "A", "B" become two unique entries ordered by
            // RegionComparator. The next step puts "我家" in front, giving three tabs.
            regions = removeDuplicate(r);
        }
        // Added after deduplication and sorting so it always sits at index 0, even when the object
        // list is null and no other tab exists.
        regions.add(0,"我家");
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    public void updateRegion(){
        setData();
    }

    //将集合中的重复元素去掉，并按区域排序
    private ArrayList removeDuplicate(ArrayList r){
        // The HashSet drops duplicates but loses the original order, which the sort then restores.
        // The same list object is cleared, refilled and returned.
        HashSet h = new HashSet(r);
        r.clear();
        r.addAll(h);
        Collections.sort(r,new RegionComparator());
        return r;
    }


    /**
     * Sends the command and returns at once; the empty listener discards the controller's reply,
     * so the caller gets no result.
     */
    public void toggleOnOff(String cluster,String objectid){
        Globals.mCurrentHomeController.toggleOnOff(objectid, new SHResultListener() {
            @Override
            public void onResult(Object result) {
            }
        });
    }

    public void setIASEnable(String cluster,String objectId,boolean state){
        Globals.mCurrentHomeController.setIASEnable(objectId,state, new SHResultListener() {
            @Override
            public void onResult(Object result) {

            }
        });
    }

    /**
     * value is passed unchanged to the controller as the target level.
     */
    public void moveLevelObject(String cluster, String objectid,int value){
		Globals.mCurrentHomeController.moveLevelObject(objectid, value, new SHResultListener() {
            @Override
            public void onResult(Object object) {

            }
        });
    }

    public void stopLevelObject(String cluster,String objectId){
        Globals.mCurrentHomeController.stopLevelObject(objectId, new SHResultListener() {
            @Override
            public void onResult(Object object) {

            }
        });
    }

    public void setWarning(String cluster,String objectId,boolean state){
        Globals.mCurrentHomeController.setWarning(objectId, state, new SHResultListener() {
            @Override
            public void onResult(Object object) {

            }
        });
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For any position below getCount, the modulo leaves the index unchanged.
            return regions.get(position % regions.size()).toUpperCase();
        }

        @Override
        public int getCount() {
            return regions.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is always the ZhijiaActivity fragment; every other page is a TabFragment for
            // the region at that index.
            if(position == 0){
                return ZhijiaActivity.newInstance("我家");
            }else {
                return (TabFragment.newInstance(regions.get(position % regions.size())));
            }
        }

        /**
         * super.instantiateItem can return a fragment the FragmentManager kept from earlier. The
         * title is therefore set again here from the current regions list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment;
            if(position == 0){
                fragment = (ZhijiaActivity) super.instantiateItem(container,position);
            }else {
                TabFragment tab =(TabFragment)  super.instantiateItem(container, position);
                fragment = tab;
                tab.setTitle(regions.get(position));
            }
            return fragment;
        }
        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * pages are rebuilt to match the new region list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_show_left_menu:
                // Opens the side menu through a static call on MenuTabActivity.
                MenuTabActivity.showLeftMenuM();
                break;
            default:
                break;
        }
    }

    /**
     * Loading-dialog task that first checks the host channel connection. If the check fails it
     * returns -2, and doStuffWithResult turns that into a connection-failed tip.
     */
    class HomeState extends LoadingDialog<Object, Integer> {
        private String type = "";
        private String objectId = "";
        private int level = 0;
        private boolean state = true;

        public HomeState(Activity activity, int loadingMsg,
                         int failMsg, boolean showDialog) {
            super(activity, loadingMsg, failMsg, showDialog);
        }

        @Override
        public Integer doInBackground(Object... params) {
            if (!UiCommon.INSTANCE.connectChannel()) {
                return -2;
            } else {
                type = (String) params[0];
                objectId = (String) params[1];
                // params are type, objectId and an optional value. "Shade" reads a level only when
                // a third value is given, and "IASZone" and "1282" read a Boolean state.
                // "DimmableLight" reads a level and is the only type that sends a command here.
                // Every connected call returns 1.
                if ("Shade".equals(type)) {
                    if (params.length != 2) {
                        level = (Integer) params[2];
                    }
                } else if ("IASZone".equals(type)) {
                    state = (Boolean) params[2];
                } else if ("1282".equals(type)) {
                    state = (Boolean) params[2];
                } else if ("DimmableLight".equals(type)) {
                    level = (Integer) params[2];
                    Globals.mCurrentHomeController.moveLevelObject(objectId, level, new SHResultListener() {
                        @Override
                        public void onResult(Object object) {
                            Log.i("test","333333333333"+(Integer)object);
                        }
                    });
                }
                return 1;
            }
        }

        @Override
        public void doStuffWithResult(Integer result) {
            // Only -2 produces feedback; a result of 1 is silent.
            if (result == -2) {
                UiCommon.INSTANCE.showTip(ZNKZActivity.this.getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
            }
        }
    }


}
