/*
 * Shows the home's scenes in a three-column grid backed by Globals.SCENEOBJECTLIST, with a
 * trailing blank cell that opens the editor for a new scene. Outside the mode flagged by
 * Globals.ISYANSHISTATE, tapping an existing scene opens SceneSetActivity with request code 1, and
 * tapping the trailing cell opens it with request code 2. A result code of 21 replaces or inserts
 * the returned scene. Pull-to-refresh asks the home controller for the scene list, stores it in
 * Globals and broadcasts an action; the registered receiver answers by rebuilding the grid and
 * stopping the spinner. On destroy the adapter's list is written back to Globals.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.SceneGridAdapter;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.interfaces.SceneListener;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.widget.RefreshLoadLayout;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;

/**
 * 单场景列表页Activity
 */
public class SceneDevListActivity extends ExActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private RefreshLoadLayout swipeLayout;
    private GridView gridView;
    private TextView tvTitle;
    private SceneGridAdapter adapter;
    private ArrayList<Scene> dataList;
    private SceneListener mSceneListener;
    private Button editBtn;
    /**
     * Set when executeSceneResult reports -1 and cleared on any connection-state change.
     */
    private boolean isRunning = false;
    private ProgressDialog progressDialog;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_dev_list);
        initView();
        initListener();
    }

    protected void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elmelia.smarthome.scene");
        // The receiver stays registered from here until onDestroy, and it is what completes each
        // pull-to-refresh.
        registerReceiver(getSceneReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.base_title_text);
        tvTitle.setText(getString(R.string.ZNJJ_SENCE_MAINTITLE));

        editBtn = (Button) findViewById(R.id.base_title_btn);
        //在体验模式下，按钮不能显示
        if (!Globals.ISYANSHISTATE) {
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(this);
            editBtn.setText(getString(R.string.edit));
        }

        findViewById(R.id.base_img_back).setOnClickListener(this);
        findViewById(R.id.base_img_layout).setOnClickListener(this);

        // Each cell is a square one third of the display width, for example 360 px on a 1080 px
        // wide screen.
        int width = getWindowManager().getDefaultDisplay().getWidth() / 3;
        int height = width;

        gridView = (GridView) findViewById(R.id.base_gridview);
        adapter = new SceneGridAdapter(this, width, height);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                if (!Globals.ISYANSHISTATE) {
                    // Every index before the last is a real scene; the last is the add entry
                    // appended by initData.
                    if (position < dataList.size() - 1) {
                        // In edit mode, taps on existing scenes are ignored, but the add entry
                        // still opens the editor.
                        if (!adapter.getEditState()) {
                            Intent intent = new Intent(SceneDevListActivity.this,
                                    SceneSetActivity.class);
                            // The position lets onActivityResult write the edited scene back to
                            // the same slot, and the flag marks the launch as an edit.
                            bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putSerializable("scene", dataList.get(position));
                            //编辑已有场景
                            bundle.putBoolean("flag", true);
                            intent.putExtras(bundle);
                            SceneDevListActivity.this.startActivityForResult(intent, 1);
                        }
                    } else {
                        Intent intent = new Intent(SceneDevListActivity.this,
                                SceneSetActivity.class);
                        // No extras are passed, which SceneSetActivity treats as creating a new
                        // scene.
                        SceneDevListActivity.this.startActivityForResult(intent, 2);
                    }
                }
            }
        });

        swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
        swipeLayout.setGridView(gridView);
        swipeLayout.setOnRefreshListener(this);

        initData();
    }

    private void initListener() {
        mSceneListener = new SceneListener(){

            @Override
            public void onConnectState(int state) {
                isRunning = false;
            }

            @Override
            public void getScenesListResult(int result) {
            }


            @Override
            public void executeSceneResult(int result) {
                if(result == -1){
                    if (!isRunning) {
                        isRunning = true;
                    }
                }
            }

            @Override
            public void addSceneResult(int result) {
            }

        };
    }

    BroadcastReceiver getSceneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt only when Globals holds one, but the refresh spinner is stopped
            // either way.
            if (Globals.SCENEOBJECTLIST != null) {
                initData();
            }
            swipeLayout.setRefreshing(false);
        }
    };

    private void initData() {
        // When Globals.SCENEOBJECTLIST is set, dataList is that same object, so the defaults and
        // the add entry appended below also land in the global list.
        dataList = Globals.SCENEOBJECTLIST;
        if (dataList == null) {
            dataList = new ArrayList<Scene>();
        }
        if (!Globals.ISYANSHISTATE) {
            // An empty list is seeded with three default scenes that have empty scene ids and
            // empty action lists; SceneSetActivity treats an empty id as a scene not yet saved.
            if (dataList.size() == 0) {
                Scene scene = new Scene();
                scene.setName("回家模式");
                scene.setImage("cj_athome.png");
                scene.setSceneId("");
                scene.setActionlist(new ArrayList<>());
                dataList.add(scene);

                scene = new Scene();
                scene.setName("离家模式");
                scene.setImage("cj_leavehome.png");
                scene.setSceneId("");
                scene.setActionlist(new ArrayList<>());
                dataList.add(scene);

                scene = new Scene();
                scene.setName("影音模式");
                scene.setImage("cj_movie.png");
                scene.setSceneId("");
                scene.setActionlist(new ArrayList<>());
                dataList.add(scene);
            }
        }

        // 末尾追加一个空场景，作为“添加场景”入口
        if (!Globals.ISYANSHISTATE) {
            // A blank Scene is appended only when the last entry's name is non-null. The seeding
            // above guarantees the list is non-empty here, so get(size - 1) always has an element.
            if (dataList.get(dataList.size() - 1).getName() != null) {
                dataList.add(new Scene());
            }
        }

        adapter.setList(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 21 is what SceneSetActivity sets after a successful save; any other result
        // leaves the list untouched.
        if (requestCode == 1 && resultCode == 21) {
            if (data != null) {
                int scenePosition = data.getIntExtra("position", -1);
                Scene scene = (Scene) data.getSerializableExtra("scene");
                // Replaces the scene at the slot the editor was launched with, so that position
                // must still be valid for dataList.
                dataList.set(scenePosition, scene);
                adapter.setList(dataList);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2 && resultCode == 21) {
            if (data != null) {
                int scenePosition = data.getIntExtra("position", -1);
                Scene scene = (Scene) data.getSerializableExtra("scene");
                // Inserting at size - 1 keeps the add entry last: [A, B, C, add] becomes [A, B, C,
                // new, add].
                dataList.add(dataList.size() - 1, scene);
                adapter.setList(dataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_img_layout:
            case R.id.base_img_back:
                finish();
                break;
            case R.id.base_title_btn:
                if (adapter.getEditState()) {
                    adapter.setEditState(false);
                    adapter.notifyDataSetChanged();
                    editBtn.setText(R.string.edit);
                } else {
                    // Edit mode is entered only when the list has entries; leaving it just clears
                    // the adapter flag and restores the label.
                    if (dataList.size() > 0) {
                        editBtn.setText(getString(R.string.finish));
                        adapter.setEditState(true);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // 重新读取情景列表，读完由 getSceneReceiver 刷新并收起下拉
        Globals.mCurrentHomeController.getScenesList(new SHResultListener() {
            @Override
            public void onResult(Object result) {
                // A null result keeps the old global list, but the broadcast is still sent so the
                // receiver stops the spinner.
                if (result != null) {
                    Globals.SCENEOBJECTLIST = ObjBuildUtil.str2SceneList((String) result);
                }
                sendBroadcast(new Intent("com.elmelia.smarthome.scene"));
            }
        });
    }

    public void onBackPressed() {
        Log.i("test", "SceneDevListActivity-->onBackPressed");

        // Back first leaves edit mode; only a press outside edit mode closes the screen.
        if (adapter.getEditState()) {
            editBtn.setText(R.string.edit);
            adapter.setEditState(false);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("test", "SceneDevListActivity-->onDestroy");
        // Writes the adapter's current list back, so changes made here remain in Globals after
        // this screen closes.
        Globals.SCENEOBJECTLIST = adapter.getList();
        unregisterReceiver(getSceneReceiver);
        super.onDestroy();
    }

}
