/*
 * Runs the live-view screen. It hosts a PlayLayout video surface, a horizontal strip of DVRs with
 * a strip of the chosen DVR's channels, a toolbar (snapshot, record, sound, talk, stream, alarm
 * push, add device) and pan/tilt/focus buttons. onCreateView builds the views once, applies the
 * orientation layout and fills the DVR strip from the app-wide list. Picking a DVR fills the
 * channel strip, and tapping an online channel goes through addNode into PlayLayout. PlayLayout
 * reports back through StateChange and SelectChange, which update icons, labels and the allowed
 * screen orientation. The PTZ step length read in onResume, the static isLand and playerState
 * flags, and the lazily bound control buttons are state shared across these paths.
 */
package com.MeldeRix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MeldeRix.AcAddP2PDevice;
import com.MeldeRix.AcLogin;
import com.MeldeRix.AcMain;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.PlayChannelAdapter;
import com.MeldeRix.adapter.PlayDeviceAdapter;
import com.MeldeRix.entity.CanvasSelecterListener;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.StateChangeListener;
import com.MeldeRix.ui.component.HorizontalListView;
import com.MeldeRix.utils.CancelAlarmThread;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.GetAlarmSettingThread;
import com.MeldeRix.utils.SetAlarmPushThread;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;
import com.Player.Source.TAlarmSetInfor;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click listener for every toolbar button and the checked-change
 * listener for the 1/4/16 layout radio group; both are wired in initeView.
 */
public class FgPlay extends Fragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	public AppMain appMain;
	private Button btnMenu, btnList;
	/**
	 * Mirrors whether the PTZ and focus buttons are visible; only showControlBtnEx writes it, and
	 * the playview_cloud_control button toggles it.
	 */
	private boolean isShowControlBtn = false;
	private boolean isShot = false;
	ImageButton btnSnap;
	CheckBox btnRecord;
	ImageButton btnAlarm;
	private ImageButton btnStop;
	private ImageButton btnSound;
	private ImageButton btnTalk, Talkbtn ;
	private ImageButton btnAddDevice;
	private ImageButton btnStream ;
	/**
	 * Static, so its value is shared by every instance; configuration sets it true in landscape
	 * and false in portrait.
	 */
	public static boolean isLand = false;
	private View layoutTitle, layoutMenu;
	TextView tvTitle, tvState, tvState1;
	private SlidingMenu sm;
	/**
	 * Last state code reported by StateChange.stateChange, using the codes that showState turns
	 * into text (0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 10 buffering).
	 */
	public static int playerState = 0;

	private Button down, left, up, right, leftDown, leftUp, rightUp, rightDown,
			btnFocusAdd, btnFocusSub, btnApertureAdd, btnApertureSub;

	/**
	 * PTZ command bytes handed to playLayout.setPTZ. The chained ones work out as MD_UP 9, MD_DOWN
	 * 10, MD_LEFT 11 and MD_RIGHT 12; MD_STOP 0 is sent on every button release.
	 */
	public static final byte MD_STOP = 0, ACTION_ZOOMReduce = 5,
			ACTION_ZOOMADD = 6, ACTION_FOCUSADD = 7,
			ACTION_FOCUSReduce = 8, MD_UP = 9,
			MD_DOWN = MD_UP + 1, MD_LEFT = MD_DOWN + 1, MD_RIGHT = MD_LEFT + 1,
			ACTION_Circle_Add = 13, ACTION_Circle_Reduce = 14,
			CORE_UP_LEFT = 35, CORE_UP_RIGHT = 36, CORE_DOWN_LEFT = 37,
			CORE_DOWN_RIGHT = 38;

	/**
	 * Passed together with nodeList to playLayout.initeData for multi-node playback.
	 */
	public int parentId;

	final String TAG = "FgPlay--->";

	private View view;
	ViewGroup container;
	LayoutInflater inflater;
	Activity context;
	private Activity con;

	public PlayLayout playLayout;
	/**
	 * Holds the nodes for multi-pane playback; initePlayLayout and initeNodeListAndPlay hand it to
	 * PlayLayout.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);

	private int screenScale;
	private RadioButton rbPlay;

	/**
	 * The single channel currently chosen; addNode compares a new node against it to decide
	 * whether playback must restart.
	 */
	private PlayNode playNode;
	public boolean isPlaying;
	private String titleName;

	/**
	 * currentStream goes back to -1 each time addNode accepts a different node.
	 */
	public int currentStream = -1, currentChannel = 0;
	/**
	 * PTZ step used for direction commands; onResume reloads it from the "progresslength" setting,
	 * default 3.
	 */
	private int length;

	/**
	 * Clears nodeList and copies the given elements into it, keeping the same list object; it does
	 * not start playback, which is left to initeNodeListAndPlay. The list must not be null,
	 * because addAll would throw.
	 */
	public void setNodeList(List<PlayNode> list, int parentId) {
		if (nodeList == null) {
			nodeList = new ArrayList<PlayNode>();
		}
		this.parentId = parentId;
		nodeList.clear();
		nodeList.addAll(list);
	}

	// 添加节点
	public boolean addNode(PlayNode pn) {
		// True only when no node is set yet or pn is not equal to the current one. In that case
		// the stream index is reset and the alarm icon re-queried for the new device; passing the
		// same node again changes nothing and returns false.
		boolean changed = false;

		if (playNode == null || !playNode.equals(pn)) {
			changed = true;
			playNode = pn;
			currentStream = -1;
			getAlartState();
		}
		return changed;
	}

	/**
	 * Locks the activity to portrait at creation; StateChange later allows sensor rotation only
	 * while a stream is playing. sp is keyed by this class's name and stores the chosen pane
	 * count. screenScale is read once, so a value of 1 keeps the panes stretched even in portrait.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = FgPlay.this.getActivity();
		titleName = getString(R.string.main_category_live);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sp = context.getSharedPreferences(this.getClass().getName(),
				Context.MODE_PRIVATE);
		screenScale = SharedPrefsUtil.getValue(context, "screen_scale", 0);
		Log.i("slide", "ActivityFragment-->onCreate");
	}

    View devicelist_layout;
    private HorizontalListView dvrListView, chListView;
    PlayDeviceAdapter dvrAdapter;
    PlayChannelAdapter chAdapter;
    /**
     * Given to PlayLayout in initePlayLayout; every message it receives calls refreshIMG.
     */
    Handler refreshListhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshIMG();
            super.handleMessage(msg);
        }
    };

	/**
	 * The view is inflated only on the first call and reused afterwards, so widgets and listeners
	 * keep their state across fragment switches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		this.con = getActivity();
        this.appMain = (AppMain) this.con.getApplicationContext();
		if (view == null) {
			initeView(inflater, container);
		}
		// Applied on every creation, so a stretch setting changed meanwhile takes effect.
		Configuration conf = getResources().getConfiguration();
		configuration(conf);

		// Control buttons left visible from an earlier showing are hidden again whenever the view
		// is handed out.
		if (isShowControlBtn) {
			showControlBtnEx(false);
		}

        Log.i("ActivityFragment", "ActivityFragment-->onCreateView");
        // Reloads the DVR strip on each creation, so devices added meanwhile appear, and may send
        // the user to the login screen.
        initeListViewData();
		// A View can have only one parent, so the cached view must be detached from its old
		// container before the framework adds it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

    /**
     * Inflates fragment_play and binds every toolbar widget to this fragment's click handler. It
     * creates both strip adapters and ends by setting up the PlayLayout, which needs the inflated
     * view.
     */
    private void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_play, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        layoutTitle = view.findViewById(R.id.title_layout);
        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnList = (Button) view.findViewById(R.id.menu_btn1);
        tvState = (TextView) view.findViewById(R.id.tvState);
        tvState1 = (TextView) view.findViewById(R.id.tvState1);

        btnMenu.setOnClickListener(this);
        btnList.setOnClickListener(this);
        layoutMenu = view.findViewById(R.id.menu_layout);
        btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
        btnRecord = (CheckBox) view
                .findViewById(R.id.btn_record);
        btnAlarm = (ImageButton) view
                .findViewById(R.id.playview_cloud_alarm);
        btnStop = (ImageButton) view
                .findViewById(R.id.playview_cloud_stop);
        btnSound = (ImageButton) view
                .findViewById(R.id.playview_cloud_sound);
        btnTalk = (ImageButton) view
                .findViewById(R.id.playview_cloud_talk);
        btnAddDevice = (ImageButton) view.findViewById(R.id.add_device);
        btnStream = (ImageButton) view
                .findViewById(R.id.playview_cloud_stream);

        btnStop.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnTalk.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnAddDevice.setOnClickListener(this);
        btnStream.setOnClickListener(this);
        view.findViewById(R.id.playview_cloud_control).setOnClickListener(this);
        ((RadioGroup) view.findViewById(R.id.rb_prew1).getParent()).setOnCheckedChangeListener(this);

        devicelist_layout = view.findViewById(R.id.devicelist_layout);
        dvrListView = (HorizontalListView) view.findViewById(R.id.layout_dvr);
        chListView = (HorizontalListView) view.findViewById(R.id.layout_channel);

        dvrAdapter = new PlayDeviceAdapter(con);
        chAdapter = new PlayChannelAdapter(con);
        dvrListView.setAdapter(dvrAdapter);
        chListView.setAdapter(chAdapter);

        chListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes chList, so chList and the channel adapter must be kept in step;
                // chooseDvr sets both together.
                PlayNode pn = chList.get(position);
                // Offline channels only show a toast and never reach playChannel.
                if (pn.isOnline()) {
                    playChannel(pn);
                } else {
                    Show.toast(context, R.string.camera_offline);
                }

            }
        });

        dvrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PlayNode pn = dvrList.get(position);
                chooseDvr(pn);
            }
        });

        initePlayLayout();

    }

    /**
     * Back the two strips: getDvrList refreshes dvrList, and chooseDvr refreshes chList.
     */
    private List<PlayNode> chList, dvrList;

    /**
     * Builds the DVR's child list from the app-wide node list, shows it in the channel strip and
     * highlights the DVR in the device strip; it does not start playback.
     */
    public void chooseDvr(PlayNode pn) {
        chList = CommonData.GetDevChildrenList(pn, appMain.getNodeList());
        chAdapter.setNodeList(chList);
        dvrAdapter.setCurrentNodeId(pn.getNode().dwNodeId);
    }

    /**
     * Restarts playback only when addNode reports a new node, so tapping the channel already
     * playing does nothing; the highlight moves only in that case too.
     */
    public void playChannel(PlayNode pn) {
        if (addNode(pn)) {
            chAdapter.setCurrentNodeId(pn.getNode().dwNodeId);
            initePlayDataAndPlay();
        }
    }

    /**
     * Opens the login screen when both Config.ThumbDir is empty and no user is known. It then
     * fills the DVR strip and preselects the first DVR's channels.
     */
    public void initeListViewData(){

        if (TextUtils.isEmpty(Config.ThumbDir) &&  appMain.getUserInfo() == null) {
            startActivity(new Intent(con, AcLogin.class));
            con.finish();
        }

        List<PlayNode> list = getDvrList();

        dvrAdapter.setNodeList(list);

        // With an empty DVR list the channel strip keeps whatever it showed before.
        if (list.size() != 0) {
            PlayNode pn = list.get(0);
            if (pn != null) {
                chooseDvr(pn);
                chAdapter.setCurrentNodeId(pn.getNode().dwNodeId);
            }
        }
    }

    public List<PlayNode> getDvrList() {
        dvrList =  appMain.getDvrList();
        return  dvrList;
    }

    /**
     * Computes how far to pull a Gallery left through a negative left margin. For a 1080 px
     * screen, 200 px items and 10 px spacing the screen is wider, so result = 1080 - 200 - 40 =
     * 840 and the margin becomes -840. For a 180 px screen with the same items, result = 90 - 100
     * - 10 = -20, which gives a left margin of +20.
     */
    @SuppressLint("NewApi")
    private void alignGalleryToLeft(Gallery gallery, int itemWidthID,
                                    int spacingID) {
        int result;
        /**
         * 获取屏幕的宽度像素
         */
        int windowWidth = context.getWindowManager().getDefaultDisplay()
                .getWidth();
        /**
         * 获取每个图标的像素宽度
         */
        int itemWidth = context.getResources().getDimensionPixelSize(
                itemWidthID);
        /**
         * 获取每个图标横向上的Padding像素宽度
         */
        int spacing = context.getResources().getDimensionPixelSize(spacingID);

        /**
         * 判断屏幕的宽度是否小于每个图标的宽度
         */
        if (windowWidth <= itemWidth) {
            /**
             * 如果小于则用屏幕宽度/2 - 图标图标宽度/2 可得需要移动的长度
             */
            result = windowWidth / 2 - itemWidth / 2 - spacing;
        } else {
            result = windowWidth - itemWidth
                    - (spacing * 4);
        }

        /**
         * 获取Gallery的布局参数
         */
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
                .getLayoutParams();
        // Only the left margin is replaced; the other three margins are kept from the existing
        // layout params.
        mlp.setMargins(-result, mlp.topMargin, mlp.rightMargin,
                mlp.bottomMargin);
    }

    /**
     * Does nothing without a current node. Otherwise a background thread fetches the device's
     * alarm settings and posts them to a Handler, which needs a Looper on the calling thread. The
     * icon turns highlighted when Utils.showIfNotify reports that notification is on; a null
     * result leaves both alarmInfo and the icon unchanged.
     */
    public void getAlartState() {
        if(playNode != null) {
            GetAlarmSettingThread getAlarmSettingThread = new GetAlarmSettingThread(playNode.getDeviceId(), appMain.getPlayerclient(), new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    alarmInfo = (TAlarmSetInfor) msg.obj;
                    if (alarmInfo != null) {
                        btnAlarm.setImageResource(Utils.showIfNotify(con, alarmInfo) ? R.drawable.playview_cloud_alarm_h : R.drawable.playview_cloud_alarm);
                    }
                }
            });
            getAlarmSettingThread.start();
        }
    }

    public void refreshIMG(){

    }

	/**
	 * Single-node playback: loads playNode into the layout, shows its name as the title and starts
	 * play with audio off. It does nothing while no node has been chosen.
	 */
	public void initePlayDataAndPlay() {
        if (playNode != null) {
            playLayout.initeData(playNode);
            tvTitle.setText(playNode.getName());
            playLayout.play();
            playLayout.setIsAudio(false);
        }
    }

    /**
     * Multi-node playback of nodeList under parentId, starting the current page with audio off.
     */
    public void initeNodeListAndPlay() {
        if (nodeList != null) {
            playLayout.initeData(con, nodeList, false, parentId);
            playLayout.playCurrentPage();
            playLayout.setIsAudio(false);
        }
    }

    TAlarmSetInfor alarmInfo;

    /**
     * Registers every PlayLayout callback before loading nodeList, so state changes raised while
     * loading reach this fragment; no playback is started here.
     */
    public void initePlayLayout() {
        playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
        playLayout.setRefreshListhandler(refreshListhandler);
        playLayout.setSelecterListener(new SelectChange());
        playLayout.setTitleView(tvTitle);
        playLayout.setShowListener(new ShowStopLayout());

        playLayout.setStateChangeListener(new StateChange());
        playLayout.initeData(con, nodeList, false, parentId);
    }

    /**
     * Binds the PTZ and focus buttons on first use; showControlBtnEx calls it while down is still
     * null. All of them share one OnCloudClick touch listener.
     */
    void initeControlBtn(View view) {

        OnCloudClick onCloudClick = new OnCloudClick();

        down = (Button) view.findViewById(R.id.btn_down);
        left = (Button) view.findViewById(R.id.btn_left);
        up = (Button) view.findViewById(R.id.btn_up);
        right = (Button) view.findViewById(R.id.btn_right);
        leftDown = (Button) view.findViewById(R.id.btn_left_down);
        leftUp = (Button) view.findViewById(R.id.btn_left_up);
        rightUp = (Button) view.findViewById(R.id.btn_right_up);
        rightDown = (Button) view.findViewById(R.id.btn_right_down);

        btnFocusAdd = (Button) view.findViewById(R.id.btn_foucos_add);
        btnFocusSub = (Button) view.findViewById(R.id.btn_foucos_sub);
        btnApertureAdd = (Button) view.findViewById(R.id.btn_aperture_add);
        btnApertureSub = (Button) view.findViewById(R.id.btn_aperture_sub);

        android.graphics.Rect rects = new android.graphics.Rect(playLayout.getLeft(), playLayout.getTop(), playLayout.getRight(), playLayout.getBottom());
        if (rects != null) {
            // The gap between the video area's right edge and the focus-add button's right edge is
            // reused as the vertical margin for all four lens buttons.
            int margin = rects.right - btnFocusAdd.getRight();
            setAddPosition(btnFocusAdd, rects, margin);
            setAddPosition(btnApertureAdd, rects, margin);
            setSubPosition(btnFocusSub, rects, margin);
            setSubPosition(btnApertureSub, rects, margin);

        }

        btnFocusAdd.setOnTouchListener(onCloudClick);
        btnFocusSub.setOnTouchListener(onCloudClick);
        btnApertureAdd.setOnTouchListener(onCloudClick);
        btnApertureSub.setOnTouchListener(onCloudClick);

        down.setOnTouchListener(onCloudClick);
        up.setOnTouchListener(onCloudClick);
        right.setOnTouchListener(onCloudClick);
        left.setOnTouchListener(onCloudClick);
        leftDown.setOnTouchListener(onCloudClick);
        leftUp.setOnTouchListener(onCloudClick);
        rightUp.setOnTouchListener(onCloudClick);
        rightDown.setOnTouchListener(onCloudClick);
    }

    /**
     * Puts a button a quarter of the way down the area. With rect.bottom 800, margin 20 and a 100
     * px button: (800 - 40 - 100) / 4 + 20 = 185 px top margin. setSubPosition applies the same
     * value as a bottom margin, so the "sub" buttons sit mirrored from the bottom.
     */
    void setAddPosition(Button btn, android.graphics.Rect rect, int margin) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        int topMargin = (rect.bottom - margin * 2 - btn.getHeight()) / 4 + margin;
        Log.d("getDrawingRect", "getDrawingRect heiht:" + topMargin);
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
        btn.setLayoutParams(lp);
    }

    void setSubPosition(Button btn, android.graphics.Rect rect, int margin) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        int bottomMargin = (rect.bottom - margin * 2 - btn.getHeight()) / 4 + margin;
        Log.d("getDrawingRect", "getDrawingRect heiht:" + bottomMargin);
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, bottomMargin);
        btn.setLayoutParams(lp);
    }

    /**
     * 云台控制
     **/
    public class OnCloudClick implements View.OnTouchListener {
        /**
         * A press sends the button's command and a release sends stop, so a camera moves only
         * while a button is held. Returning true claims the whole gesture, which is how the
         * matching ACTION_UP reaches this listener. Exceptions are swallowed so that a failed
         * command does not crash the touch handling.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            try {
                switch (v.getId()) {

                    // Hold-to-talk: push-to-talk is on only while the talk button is pressed.
                    case R.id.talk:
                        if (action == MotionEvent.ACTION_DOWN) {
                            Talkbtn.setImageResource(R.drawable.talk_h);
                            playLayout.setPPT(true);
                        } else if (action == MotionEvent.ACTION_UP) {
                            Talkbtn.setImageResource(R.drawable.talk);
                            playLayout.setPPT(false);
                        }

                        break;
                    case R.id.btn_left:
                        ExcuteCommand(left, R.drawable.btn_left_0, R.drawable.btn_left_1, action, MD_LEFT);
                        break;
                    case R.id.btn_aperture_add:
                        ExcuteCommand(btnApertureAdd, R.drawable.btn_aperture_add, R.drawable.btn_aperture_add_h, action, ACTION_ZOOMReduce);
                        break;
                    case R.id.btn_aperture_sub:
                        ExcuteCommand(btnApertureSub, R.drawable.btn_aperture_sub, R.drawable.btn_aperture_sub_h, action, ACTION_ZOOMADD);
                        break;
                    case R.id.btn_foucos_add:
                        ExcuteCommand(btnFocusAdd, R.drawable.btn_focus_add, R.drawable.btn_focus_add_h, action, ACTION_FOCUSADD);
                        break;
                    case R.id.btn_foucos_sub:
                        ExcuteCommand(btnFocusSub, R.drawable.btn_focus_sub, R.drawable.btn_focus_sub_h, action, ACTION_FOCUSReduce);
                        break;
                    case R.id.btn_down:
                        ExcuteCommand(down, R.drawable.btn_down_0, R.drawable.btn_down_1, action, MD_DOWN);
                        break;
                    case R.id.btn_up:
                        ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1, action, MD_UP);
                        break;
                    case R.id.btn_right:
                        ExcuteCommand(right, R.drawable.btn_right_0, R.drawable.btn_right_1, action, MD_RIGHT);
                        break;

                    case R.id.btn_left_up:
                        ExcuteCommand(leftUp, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1, action, CORE_UP_LEFT);
                        break;

                    case R.id.btn_left_down:
                        ExcuteCommand(leftDown, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1, action, CORE_DOWN_LEFT);
                        break;

                    case R.id.btn_right_up:
                        ExcuteCommand(rightUp, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1, action, CORE_UP_RIGHT);
                        break;

                    case R.id.btn_right_down:
                        ExcuteCommand(rightDown, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1, action, CORE_DOWN_RIGHT);
                        break;

                    default:
                        break;
                }

            } catch (Exception ex) {

            }

            return true;
        }
    }

    /**
     * bgDown is shown while pressed and bgUp restored on release. For example, holding MD_LEFT
     * (11) with a step of 3 calls setPTZ(11, 3), and lifting calls setPTZ(MD_STOP, 0) whatever the
     * command was. Other actions are ignored.
     */
    private void ExcuteCommand(View btn, int bgUp, int bgDown, int action, byte command) {
        if (action == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(bgDown);
            // direction commands use the configured step length, the others a fixed one
            if (command == MD_DOWN || command == MD_UP || command == MD_LEFT || command == MD_RIGHT || command == CORE_UP_LEFT || command == CORE_UP_RIGHT || command == CORE_DOWN_LEFT || command == CORE_DOWN_RIGHT) {
                System.out.println("发送云台命令：" + command + ",云台步长：" + length );
                playLayout.setPTZ(command, length);
            } else {
                playLayout.setPTZ(command, 2);
                System.out.println("发送云台命令：" + command + ",云台步长：" + 0);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            btn.setBackgroundResource(bgUp);
            playLayout.setPTZ(MD_STOP, 0);
        }

    }


    /**
     * Re-applies the portrait or landscape layout and ends any active talk session, resetting the
     * talk icon.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration(newConfig);

        if (playLayout.isPPT()) {
            playLayout.setPPT(false);
            Talkbtn.setImageResource(R.drawable.talk);
        }
    }

    public void configuration(Configuration newConfig) {
        // Landscape hides the title and menu bars, pins the sliding menu on its content with
        // sliding disabled, and goes full screen. Portrait undoes each step; the panes stay
        // stretched there too while the stretch setting (screen_scale 1) is on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            isLand = true;
            layoutTitle.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.GONE);
            if (sm != null) {
                sm.showContent();
                sm.setSlidingEnabled(false);
            }
            fullScreenChange(isLand);

            playLayout.setLand(isLand || screenScale == 1);
        } else { // 竖屏
            isLand = false;
            layoutTitle.setVisibility(View.VISIBLE);
            layoutMenu.setVisibility(View.VISIBLE);
            if (sm != null) {
                sm.setSlidingEnabled(true);
            }
            fullScreenChange(isLand);
            playLayout.setLand(isLand || screenScale == 1);
        }
    }

    /**
     * Binds the buttons on first call, then shows or hides all twelve together. INVISIBLE keeps
     * their layout space, so the margins computed in initeControlBtn remain valid. Returns the new
     * visibility flag.
     */
    boolean showControlBtnEx(boolean ifShow) {
        if (down == null) {
            initeControlBtn(view);
        }

        if (ifShow) {
            Log.i("showControlBtn", "showControlBtn: show!!");
            btnFocusAdd.setVisibility(View.VISIBLE);
            btnFocusSub.setVisibility(View.VISIBLE);
            btnApertureAdd.setVisibility(View.VISIBLE);
            btnApertureSub.setVisibility(View.VISIBLE);
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            leftDown.setVisibility(View.VISIBLE);
            leftUp.setVisibility(View.VISIBLE);
            rightUp.setVisibility(View.VISIBLE);
            rightDown.setVisibility(View.VISIBLE);
        } else {
            Log.i("showControlBtn", "showControlBtn: hide!!");
            btnFocusAdd.setVisibility(View.INVISIBLE);
            btnFocusSub.setVisibility(View.INVISIBLE);
            btnApertureAdd.setVisibility(View.INVISIBLE);
            btnApertureSub.setVisibility(View.INVISIBLE);
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
            leftDown.setVisibility(View.INVISIBLE);
            leftUp.setVisibility(View.INVISIBLE);
            rightUp.setVisibility(View.INVISIBLE);
            rightDown.setVisibility(View.INVISIBLE);
        }
        isShowControlBtn = ifShow;
        return isShowControlBtn;
    }

    /**
     * true sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the video can cover the status bar
     * area; false clears both.
     */
    public void fullScreenChange(boolean state) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (!state) {
            winParams.flags &= ~bits;
            win.setAttributes(winParams);
            win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            winParams.flags |= bits;
            win.setAttributes(winParams);
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Playback is stopped with a delay while the fragment is paused; onResume calls
     * stopDelayed(false).
     */
    @Override
    public void onPause() {

		if (playLayout != null) {
			playLayout.stopDelayed(true);
		}
		super.onPause();
		Log.i("ActivityFragment", "ActivityFragment-->onPause");
	}

	/**
	 * menu_btn1 casts the host to AcMain, so this fragment must live in that activity. A failed
	 * record start unchecks the record box. The talk button swaps the device strip for the
	 * hold-to-talk button, binding that button on first use. Sound flips audio, and stream asks
	 * PlayLayout to switch stream type; StateChange later updates the stream icon.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			((AcMain) this.context).fragmentTransaction(1);
			AcMain.isChooseToPlay = true;

			break;
		case R.id.btn_snap:

			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.add_device:
			Intent it1 = new Intent(con, AcAddP2PDevice.class);
			// The result goes to the activity because it is started through con, not this
			// fragment, with requestCode 4; the activity hands it on to onActivityResult here.
			con.startActivityForResult(it1, requestCode);
			break;
        case R.id.playview_cloud_stop:
            playLayout.playAndStop();
            break;
        case R.id.btn_record:
            try {
                if (!playLayout.record()) {
                    btnRecord.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.playview_cloud_talk:
            if (devicelist_layout.getVisibility() == View.VISIBLE) {
                if (Talkbtn == null) {
                    Talkbtn = (ImageButton) view.findViewById(R.id.talk);
                    Talkbtn.setOnTouchListener(new OnCloudClick());
                }
                Talkbtn.setVisibility(View.VISIBLE);
                devicelist_layout.setVisibility(View.GONE);
                btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
                btnAddDevice.setVisibility(View.GONE);
            } else {
                Talkbtn.setVisibility(View.GONE);
                devicelist_layout.setVisibility(View.VISIBLE);
                btnAddDevice.setVisibility(View.VISIBLE);
                btnTalk.setImageResource(R.drawable.playview_cloud_talk);
            }
            break;
        case R.id.playview_cloud_sound:
            if (!playLayout.getAudio()) {
                playLayout.setIsAudio(true);
            } else {
                playLayout.setIsAudio(false);
            }
            break;
        case R.id.playview_cloud_alarm:
            if (playNode != null) {
                // One handler takes both threads' codes: 0/1 from arming, 2/3 from cancelling.
                Handler alarmHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getAlartState();
                    }
                };
                // Arms push when no settings are known yet or notification is off, otherwise
                // cancels it; either way the handler re-queries the state to refresh the icon.
                if (alarmInfo == null || !Utils.showIfNotify(con, alarmInfo)) {
                    new SetAlarmPushThread(con, appMain.getPlayerclient(), playNode.getDeviceId(),
                            Utils.getImsi(con), alarmHandler).start();
                } else {
                    new CancelAlarmThread(con, appMain.getPlayerclient(), playNode.getDeviceId(),
                            alarmHandler).start();
                }
            }
            break;
        case R.id.playview_cloud_stream:
            playLayout.setMediaStreamType();
            break;

        case R.id.playview_cloud_control:
            if(isShowControlBtn){
                showControlBtnEx(false);
            }else{
                showControlBtnEx(true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Request code for the add-device screen, also checked by the host activity when it forwards
     * the result.
     */
    public final static int requestCode = 4;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device was added from add_device: the strip shows it.
        if (resultCode == Activity.RESULT_OK) {
            initeListViewData();
        }
    }

	/**
	 * Switches the video area to 1, 4 or 16 panes and remembers the choice in sp under ROW_TOTAL.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_prew1:
			playLayout.playCanvas(1);
			this.setSharedSharedPreferences(1);
			break;
		case R.id.rb_prew4:
			playLayout.playCanvas(4);
			this.setSharedSharedPreferences(4);
			break;
		case R.id.rb_prew16:
			playLayout.playCanvas(16);
			this.setSharedSharedPreferences(16);
			break;
		default:
			break;
		}
	}

	private final static String ROW_TOTAL = "ROW_TOTAL";
	private SharedPreferences sp;

	/**
	 * sp is set in onCreate, so this must not run earlier; commit writes synchronously.
	 */
	public void setSharedSharedPreferences(int rowTotal) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ROW_TOTAL, rowTotal);
		editor.commit();
	}

	/**
	 * Stops the stream. The title reset and hiding of the controls happen only while the fragment
	 * is visible, and the controls are hidden only if they were ever bound.
	 */
	public void Stop() {
		playLayout.stopRun();
		if (isVisible()) {
			tvTitle.setText(titleName);
			if (down != null)
				showControlBtnEx(false);
		}
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}


	/**
	 * When a pane is selected, its id is resolved to a node id in the app-wide list and that
	 * channel is highlighted in the strip.
	 */
	class SelectChange implements CanvasSelecterListener {
		@Override
		public void selectChange(int position, String id) {
			Log.i("position", "selector------->" + position);
			chAdapter.setCurrentNodeId(CommonData.GetNodeID(id, appMain.getNodeList()));

		}
	}

	class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {
		boolean isMoveed = false;
		boolean isShown = false;

		@Override
		public void showStateListener(boolean isShow) {
		}

		@Override
		public void isMoveVisibleListener(boolean isMoveVisible) {
		}

		@Override
		public void isStop(boolean isStop) {
		}
	}

	/**
	 * Mirrors PlayLayout state into the UI. State 2 (playing) allows sensor rotation, so landscape
	 * full screen is reachable only while a stream plays; any other state forces portrait. Stream
	 * type 1 shows the SD icon and every other value the HD icon.
	 */
	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int position, int state, String str,
				String devName) {
			playerState = state;
			tvState.setText(showState(state));
			tvState1.setText(str + "");
			Log.d("StateChange", position + ",StateChange: " + str);
			if (state == 2) {
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			int stream = playLayout.getStreamType();
			if (stream == 1) {
				btnStream.setImageResource(R.drawable.playview_sd);
			} else {
				btnStream.setImageResource(R.drawable.playview_hd);
			}
		}

		@Override
		public void isPlaying(int position, boolean isPlaying) {
			if (isPlaying)
				btnStop.setImageResource(R.drawable.playview_play);
			else
				btnStop.setImageResource(R.drawable.playview_puase);

		}

		@Override
		public void isRecord(int position, boolean isRecord) {
			// Keeps the record box in step when recording starts or stops inside PlayLayout.
			btnRecord.setChecked(isRecord);
		}

		@Override
		public void isAudio(int position, boolean isAudio) {
			if (isAudio)
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			else
				btnSound.setImageResource(R.drawable.playview_cloud_sound);

		}

		@Override
		public void isTalk(int position, boolean isTalk) {
		}

		@Override
		public void showControlBtn(int position, boolean isShow) {
			Log.w("FgPlay--->isShow", "isShow :---->" + isShow);
			if (isShow)
				showControlBtnEx(true);
			else {
				showControlBtnEx(false);
			}
		}

        @Override
        public void isMainStream(int position, int stream) {
        }

		/**
		 * Maps a player state code to display text; for example 10 gives "buffering" and -102 the
		 * wrong-password text. Any code not listed falls back to the connect-failed text.
		 */
		String showState(int state) {
			String stateText = "";
			if (state == 1) {
				stateText = context.getString(R.string.connecting);

			} else if (state == 2) {
				stateText = context.getString(R.string.playing);

			} else if (state == 3) {
				stateText = context.getString(R.string.connect_fail);

			} else if (state == 4) {
				stateText = context.getString(R.string.stop);

			} else if (state == -102) {
				stateText = context.getString(R.string.passworderro);
			} else if (state == -101) {
				stateText = context.getString(R.string.usererro);
			} else if (state == -111) {
				stateText = context
						.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else if (state == 0) {
				stateText = context.getString(R.string.ready);
			} else if (state == 10) {
				stateText = context.getString(R.string.buffering);
			} else {
				stateText = context.getString(R.string.connect_fail);
			}
			return stateText;

		}
	}

	/**
	 * Returns 0 before the layout exists, so it is safe to call from onDestroy even if no view was
	 * ever built.
	 */
	public long getDataCount() {
		return (playLayout == null) ? 0 : playLayout.getDataCount();
	}

	public void stopAll() {

	}

	@Override
	public void onResume() {

		Log.i("ActivityFragment", "ActivityFragment-->onResume");
		// The step length is re-read on every resume, so a change made in settings applies to the
		// next PTZ press.
		length = SharedPrefsUtil.getValue(context, "progresslength", 3);
		playLayout.stopDelayed(false);
		if (playLayout != null) {
			playLayout.startGetState();
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ActivityFragment", "ActivityFragment-->onStart");
		super.onStart();
	}

	/**
	 * Stops playback, then stores the final data count in appMain after the fragment is torn down.
	 */
	@Override
	public void onDestroy() {
		playLayout.stopDelayed(true);
		Log.i("ActivityFragment", "ActivityFragment-->onDestroy");

		super.onDestroy();
		appMain.setDataCount(getDataCount());
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "ActivityFragment-->onStop");
	}

	@Override
	public void onDestroyView() {
		Log.i("ActivityFragment", "ActivityFragment-->onDestroyView");
		super.onDestroyView();

	}

	@Override
	public View getView() {
		Log.i("ActivityFragment", "ActivityFragment-->getView");
		return super.getView();
	}

 }
