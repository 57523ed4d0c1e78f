/*
 * Shows one chat conversation and sends text messages into it. initView reads the partner's
 * account from the intent, titles the screen from the chat profile map and attaches an adapter
 * over the messages list. showMessages reloads that list from the chat SDK's conversation on start
 * and after each send. Every row is rendered from the shared messages list, so that list must only
 * change together with notifyDataSetChanged.
 */
package com.quaterel.cliniconcloud.easemob.chatui.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 与一个客服账号（extra "userId" = emName）的文字聊天：显示会话的消息，输入文字后发送。
 * 标题是 getImUserMap() 中该账号的 nickName，没有时用 emName。
 */
public class ChatActivity extends BaseActivity
{
	/**
	 * The other party's account, from the "userId" extra. It names the conversation, the receiver
	 * of each sent message, and which messages sit on the left.
	 */
	private String userId;
	private EditText contentEdit;
	private ListView listView;
	/**
	 * A snapshot of the conversation, refilled by showMessages rather than changed one message at
	 * a time.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/**
	 * The row view is reused as it is, because every bind sets its gravity, time and text again.
	 */
	private final BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return messages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return messages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_list_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			// 对方发来的消息靠左，自己发的靠右
			((LinearLayout) convertView).setGravity(userId.equals(message.getFrom()) ? Gravity.START : Gravity.END);
			((TextView) convertView.findViewById(R.id.chat_message_time)).setText(DateUtil.getFormatDate(message.getMsgTime()));
			((TextView) convertView.findViewById(R.id.chat_message_content)).setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	};

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		// The profile is null for an account not yet in the map, and nickName may be missing or
		// empty. In both cases the title falls back to userId.
		Map<String, String> profile = MyApplication.getApplication().getImUserMap().get(userId);
		String nickName = profile == null ? null : profile.get("nickName");
		ViewUtil.setHead(this, TextUtils.isEmpty(nickName) ? userId : nickName);
		ViewUtil.setBackBtn(this);
		contentEdit = (EditText) findViewById(R.id.chat_edit_content);
		listView = (ListView) findViewById(R.id.chat_listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener()
	{
		findViewById(R.id.chat_btn_send).setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		showMessages();
	}

	/** 重新读取会话的消息并标为已读，滚到最后一条 */
	private void showMessages()
	{
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Jumps to the newest message so the latest exchange is in view after each reload.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are routed here by BaseActivity; only the send button is handled.
		if (v.getId() != R.id.chat_btn_send)
		{
			return;
		}
		String content = contentEdit.getText().toString().trim();
		// Content is trimmed first, so input of only spaces counts as empty and nothing is sent.
		if (content.length() == 0)
		{
			Toast.makeText(ctx, R.string.chat_content_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// The receiver is the conversation's account, so the sent message lands in the same
		// conversation that showMessages reads.
		message.setReceipt(userId);
		// 发送成功的消息在 sendMessage 返回前已加入会话；回调在工作线程
		EMChatManager.getInstance().sendMessage(message, new EMCallBack()
		{
			@Override
			public void onSuccess()
			{
			}

			@Override
			public void onError(int code, String error)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Shows a send-failed toast only; the input is already cleared, so the
						// user retypes the text.
						Toast.makeText(ctx, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status)
			{
			}
		});
		// Clears the input and reloads so the message just sent shows at the bottom without
		// waiting for the callback.
		contentEdit.setText("");
		showMessages();
	}
}
