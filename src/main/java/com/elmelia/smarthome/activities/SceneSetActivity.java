/*
 * Edits one scene's name, icon and device actions, then saves the scene through the home
 * controller. With extras it loads the passed Scene, its position and its edit flag; without them
 * it starts an empty action list, and an empty scene id marks a scene that has never been saved.
 * The public static actionList and objectList hold the actions and their matching ConfigObj
 * entries, and onRestart reloads the adapter from them whenever this screen returns to the front.
 * The finish button validates the input, rejects names already in Globals.SCENEOBJECTLIST, sends
 * the scene as JSON and, on success, returns result code 21 with the position and scene to the
 * caller.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activity.EditTextActivity;
import com.elmelia.smarthome.activity.SelectLogoActivity;
import com.elmelia.smarthome.adapter.SceneAdapter;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 新建/修改场景设置页Activity
 */
public class SceneSetActivity extends ExActivity implements View.OnClickListener {
    private TextView tvtitle;
    private ListView listView;
    private View footerView;
    private SceneAdapter adapter;
    /**
     * Static and public, so it is shared by every instance and reassigned by each onCreate.
     */
    public static ArrayList<Action> actionList;
    /**
     * Holds the ConfigObj entries found for actionList and is rebuilt by setData; it can be
     * shorter than actionList when an action's object is missing from Globals.OBJECTARRAYLIST.
     */
    public static ArrayList<ConfigObj> objectList;
    private Button btntitle;
    private ImageView addDev;
    private TextView name_tv;
    private RelativeLayout name_re;
    private ImageView logo_iv;
    private RelativeLayout logo_re;
    /**
     * Drawable resource id of the icon last picked in SelectLogoActivity.
     */
    private int icon;

    /**
     * Empty until the scene has a saved id; an empty value selects the add title and the new-id
     * path in onClick.
     */
    private String chooseSceneId = "";
    private int position = -1;
    private Scene scene;
    private boolean isModify = false;
    private String sceneName = "";
    private String iconName = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_set);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            scene = (Scene) bundle.getSerializable("scene");
            position = bundle.getInt("position");
            isModify = bundle.getBoolean("flag");
            chooseSceneId = scene.getSceneId();
            sceneName = scene.getName();
            iconName = scene.getImage();
            actionList = scene.getActionlist();
        } else {
            actionList = new ArrayList<Action>();
        }
        initView();
    }

    protected void onRestart() {
        super.onRestart();
        // Picks up changes made to the static lists while this activity was stopped.
        adapter.setList(objectList);
        adapter.setActions(actionList);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        tvtitle = (TextView) findViewById(R.id.base_title_text);
        btntitle = (Button) findViewById(R.id.base_title_btn);
        listView = (ListView) findViewById(R.id.scene_set_list);

        name_re = (RelativeLayout) findViewById(R.id.scene_set_name_re);
        name_re.setOnClickListener(this);

        logo_re = (RelativeLayout) findViewById(R.id.scene_set_logo_re);
        logo_re.setOnClickListener(this);
        logo_iv = (ImageView) findViewById(R.id.scene_set_logo);
        // An icon is looked up only for a non-empty name; -1 from the lookup means no matching
        // resource, and the view then keeps its layout default.
        if (!iconName.equals("")) {
            int iconId = UiCommon.INSTANCE.getBigIconResourceId(iconName,
                    ".", "");
            if (iconId != -1) {
                logo_iv.setImageResource(iconId);
            }
        }
        name_tv = (TextView) findViewById(R.id.scene_set_name);
        if (!sceneName.equals("")) {
            name_tv.setText(sceneName);
        }

        // Title choice: an empty id gives the add title; otherwise the title is modify when flag
        // was true and start when it was false. The default scenes seeded by SceneDevListActivity
        // have empty ids, so editing one of them shows the add title.
        if (chooseSceneId.equals("")) {
            tvtitle.setText(getString(R.string.add_scene));
        } else {
            if(isModify){
                tvtitle.setText(getString(R.string.modify_scene));
            }else{
                tvtitle.setText(getString(R.string.start_scene));
            }
            name_tv.setText(sceneName);
            int iconId = UiCommon.INSTANCE.getBigIconResourceId(iconName,
                    ".", "");
            // For a saved scene, an unknown icon falls back to cj_default instead of keeping the
            // layout's image.
            if (iconId != -1) {
                logo_iv.setImageResource(iconId);
            } else {
                logo_iv.setImageResource(R.drawable.cj_default);
            }
        }

        btntitle.setText(getString(R.string.finish));
        btntitle.setVisibility(View.VISIBLE);

        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_adddev, null);
        addDev = (ImageView) footerView.findViewById(R.id.footer_add_btn);

        // The footer is added before setAdapter, which ListView requires on older Android
        // versions, and setData runs first so the adapter receives a filled objectList.
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(footerView);
        setData();
        adapter = new SceneAdapter(this);
        adapter.setList(objectList);
        adapter.setActions(actionList);
        listView.setAdapter(adapter);

        addDev.setOnClickListener(this);
        btntitle.setOnClickListener(this);
        ((RelativeLayout) addDev.getParent()).setOnClickListener(this);

        findViewById(R.id.base_img_back).setOnClickListener(this);
        findViewById(R.id.base_img_layout).setOnClickListener(this);
    }

    /**
     * For each action, takes the first object in Globals.OBJECTARRAYLIST with the same id and
     * stops scanning. Actions with no match add nothing, and a null global list or action list
     * leaves objectList empty. For example, three actions where only two ids match give two
     * entries.
     */
    private void setData() {
        objectList = new ArrayList<ConfigObj>();
        if (Globals.OBJECTARRAYLIST != null) {
            if (actionList != null) {
                for (Action action : actionList) {
                    for (ConfigObj object : Globals.OBJECTARRAYLIST) {
                        if (action.getObjectId().equals(object.getId())) {
                            objectList.add(object);
                            break;
                        }
                    }
                }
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
            case R.id.footer_add_btn:
            case R.id.footer_add_layout:
                UiCommon.INSTANCE.showActivity(21, null);
                break;
            case R.id.base_title_btn:
                // Saving needs at least one action, a name and an icon, checked in that order; the
                // first two share the null_error tip.
                if (actionList.size() == 0) {
                    UiCommon.INSTANCE.showTip(getString(R.string.null_error));
                    return;
                }
                if (sceneName.equals("")) {
                    UiCommon.INSTANCE.showTip(getString(R.string.null_error));
                    return;
                }
                if (iconName.equals("")) {
                    UiCommon.INSTANCE.showTip("请选择图标");
                    return;
                }
                if (chooseSceneId.equals("")) {
                    scene = new Scene();
                    // A new scene gets an id of "scene_" followed by an upper-case random UUID.
                    String guid = UUID.randomUUID().toString().toUpperCase();
                    chooseSceneId = "scene_" + guid;
                    scene.setSceneId(chooseSceneId);
                    // For a new scene, any entry with the same name blocks the save; entries with
                    // null names are skipped.
                    for (Scene scene_in_list : Globals.SCENEOBJECTLIST) {
                        if (scene_in_list.getName() != null) {
                            if (scene_in_list.getName().equals(sceneName)) {
                                UiCommon.INSTANCE.showTip(getString(R.string.scenename_existed));
                                return;
                            }
                        }
                    }
                } else {
                    // For a saved scene, only entries with a different id count, so keeping the
                    // scene's own name is allowed.
                    for (Scene scene_in_list : Globals.SCENEOBJECTLIST) {
                        if (scene_in_list.getName() != null) {
                            if (!scene_in_list.getSceneId().equals(
                                    chooseSceneId)
                                    && scene_in_list.getName().equals(
                                    sceneName)) {
                                UiCommon.INSTANCE.showTip(getString(R.string.scenename_existed));
                                return;
                            }
                        }
                    }
                }
                scene.setActionlist(actionList);
                scene.setName(sceneName);
                scene.setImage(iconName);

                // The scene is sent as Gson JSON under its id, and the callback decides whether to
                // leave this screen.
                Globals.mCurrentHomeController.addScene(chooseSceneId, new Gson().toJson(scene),new SHResultListener() {
                    @Override
                    public void onResult(Object result) {
                        int state = (Integer)result;
                        // A result of 0 means saved: the caller receives result 21 with position
                        // and scene, and this screen closes. A result of -1 shows set_fail, and
                        // any other value does nothing.
                        if(state == 0){
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            intent.putExtra("scene", scene);
                            SceneSetActivity.this.setResult(21, intent);
                            SceneSetActivity.this.finish();
                        }else if(state == -1){
                            UiCommon.INSTANCE.showTip(SceneSetActivity.this.getString(R.string.set_fail));
                        }
                    }
                });

                break;
            case R.id.scene_set_name_re:
                Intent intent1 = new Intent(this, EditTextActivity.class);
                intent1.putExtra("name", sceneName);
                intent1.putExtra("title", getString(R.string.add_scene_name));
                // Request 1 expects result code 11 with the new name.
                startActivityForResult(intent1, 1);
                break;
            case R.id.scene_set_logo_re:
                Intent intent2 = new Intent(this, SelectLogoActivity.class);
                intent2.putExtra("icon", iconName);
                // Request 2 expects result code 21 with both the drawable id and the icon name.
                startActivityForResult(intent2, 2);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are applied only when data is present and the request/result pair matches; any
        // other result code changes nothing.
        if (data != null && requestCode == 1 && resultCode == 11) {
            sceneName = data.getStringExtra("name");
            name_tv.setText(sceneName);
        } else if (data != null && requestCode == 2 && resultCode == 21) {
            icon = data.getIntExtra("icon", -1);
            iconName = data.getStringExtra("iconName");
            logo_iv.setImageResource(icon);
        }
    }

    /**
     * Flips the command value of every action whose object id equals id: on becomes off, off
     * becomes on, 255 becomes 0 and 0 becomes 255. Any other value is left as is, so an action at
     * "255" becomes "0" while one at "128" stays. The adapter is refreshed once after the loop.
     */
    public void updateState(String id) {
        for (int i = 0; i < actionList.size(); i++) {
            if (id.equals(actionList.get(i).getObjectId())) {
                if (actionList.get(i).getCommandValue().equals("on")) {
                    actionList.get(i).setCommandValue("off");
                } else if (actionList.get(i).getCommandValue().equals("off")) {
                    actionList.get(i).setCommandValue("on");
                } else if (actionList.get(i).getCommandValue().equals("255")) {
                    actionList.get(i).setCommandValue("0");
                } else if (actionList.get(i).getCommandValue().equals("0")) {
                    actionList.get(i).setCommandValue("255");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
