package com.MeldeRix;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SearchMsgThread;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送服务
 * 
 * Watches the system messages for this client while logged in: polls the platform, adds new
 * messages to the app's message list and MsgList.xml, and notifies (see PollingService).
 */
public class PushService extends PollingService {

	public static final int NOTIFICATION_ID = 0x5A02;

	@Override
	List<MessageInfo> fetch(PlayerClient pc) {
		return CommonData.getSystemMsgList(pc, getString(R.string.custom_name));
	}

	@Override
	List<MessageInfo> target() {
		if (appMain.getMsgList() == null) {
			appMain.setMsgList(new ArrayList<MessageInfo>());
		}
		return appMain.getMsgList();
	}

	@Override
	String recordPath() {
		SearchMsgThread.MSG_FILE_PATH = "//data//data//" + getPackageName() + "//MsgList.xml";
		return SearchMsgThread.MSG_FILE_PATH;
	}

	@Override
	void tell(FgAlertEvent.ShowMsgNumberListener l, int added) {
		l.showNumber(added, 0);
	}

	@Override
	int notificationId() {
		return NOTIFICATION_ID;
	}

	@Override
	String channelId(boolean sound) {
		return sound ? "message" : "message_silent";
	}

	@Override
	int channelName(boolean sound) {
		return sound ? R.string.sb_channel_msg : R.string.sb_channel_msg_silent;
	}

	@Override
	int titleRes() {
		return R.string.sb_new_message;
	}

	@Override
	int manyTextRes() {
		return R.string.sb_new_messages;
	}

	@Override
	int iconRes() {
		return android.R.drawable.ic_dialog_email;
	}
}
