/*
 * Fills one row of the recent-chat list from the EMConversation at the given position in the
 * adapter's list. The peer's display name comes from the application's IM user map, which
 * CommonUtil.openIMActivity writes to, and falls back to the account name. The last message
 * supplies the preview text and the time, and the unread count drives a badge.
 */
package com.quaterel.cliniconcloud.easemob.chatui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.DataListAdapter;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.DateUtil;

import java.util.Map;

/**
 * 最近会话列表：对方昵称（getImUserMap 中没有时用账号名）、最后一条消息、时间和未读数。
 */
public class ChatListAdapter extends DataListAdapter<EMConversation>
{
	public ChatListAdapter(Activity activity)
	{
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row keeps its old contents, so every field below is set on each call,
		// including the empty-string and GONE cases; otherwise text from another conversation
		// would show.
		if (convertView == null)
		{
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_list_chat, parent, false);
		}
		EMConversation conversation = list.get(position);
		// The map is keyed by the IM account name; a missing entry and an empty nickName both fall
		// back to that name.
		Map<String, String> profile = MyApplication.getApplication().getImUserMap().get(conversation.getUserName());
		String nickName = profile == null ? null : profile.get("nickName");
		((TextView) convertView.findViewById(R.id.chat_list_name)).setText(TextUtils.isEmpty(nickName) ? conversation.getUserName() : nickName);
		// A conversation with no last message shows an empty preview and an empty time.
		EMMessage last = conversation.getLastMessage();
		((TextView) convertView.findViewById(R.id.chat_list_message)).setText(last == null ? "" : ((TextMessageBody) last.getBody()).getMessage());
		((TextView) convertView.findViewById(R.id.chat_list_time)).setText(last == null ? "" : DateUtil.getFormatDate(last.getMsgTime()));
		TextView unread = (TextView) convertView.findViewById(R.id.chat_list_unread);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// Zero hides the badge; a count of 3 shows "3".
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
