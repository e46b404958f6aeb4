/*
 * Renders one row of comments other users left for the current user: the commenter's avatar, name
 * and time, the reply text, the user's own comment and the course title. showData rebinds the
 * views and their click handlers for each item. Tapping the avatar opens a user-info dialog,
 * tapping the reply view posts a message to MyMessageActivity.handler, and tapping the title opens
 * CourseDetailActivity. The dialog and the course-detail launch both use the static mActivity, so
 * the hosting screen must set it before any of those taps.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CourseDetailActivity;
import com.torranor.banktl.activity.MyMessageActivity;
import com.torranor.banktl.model.CommentMeModel;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class MyMsgCommentMeHolder extends ViewHolderBase<CommentMeModel>{
	/**
	 * Shared by every instance of this holder; it is read only when a row is clicked, so it must
	 * be non-null by then.
	 */
	public static Activity mActivity;
	MyCircleImageView iv_msg_reply_userHead;
	TextView tv_msg_reply_userName,tv_msg_reply_replyTime,tv_msg_reply_reply,
	tv_msg_reply_replyContent,tv_msg_reply_meComment,tv_msg_reply_replyTitle;
	
	
	
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_user_my_message_activity_comment_me_item, null);
		iv_msg_reply_userHead = view.findViewById(R.id.iv_msg_reply_userHead);
		tv_msg_reply_userName = view.findViewById(R.id.tv_msg_reply_userName);
		tv_msg_reply_replyTime = view.findViewById(R.id.tv_msg_reply_replyTime);
		tv_msg_reply_reply = view.findViewById(R.id.tv_msg_reply_reply);
		tv_msg_reply_replyContent = view.findViewById(R.id.tv_msg_reply_replyContent);
		tv_msg_reply_meComment = view.findViewById(R.id.tv_msg_reply_meComment);
		tv_msg_reply_replyTitle = view.findViewById(R.id.tv_msg_reply_replyTitle);
		
		// Only a placeholder that does nothing; showData replaces it with the real handler each
		// time the row is bound.
		tv_msg_reply_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		return view;
	}

	@Override
	public void showData(final int position, final CommentMeModel itemData) {
		x.image().bind(iv_msg_reply_userHead, itemData.getUserHeadUrl());
		tv_msg_reply_userName.setText(itemData.getCommentUserName());
		tv_msg_reply_replyTime.setText(itemData.getReplyTime());
		// A fixed Chinese label is prepended to the reply and to the user's own comment; a null
		// field shows as "null" after the label.
		tv_msg_reply_replyContent.setText("回复我:"+itemData.getReplyContent());
		tv_msg_reply_meComment.setText("我的评论:"+itemData.getMeComment());
		tv_msg_reply_replyTitle.setText(itemData.getCommentTitle());
		
		// Handlers are reattached on every bind because list rows are recycled, and an old handler
		// would still hold the previous item's data.
		iv_msg_reply_userHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, itemData.getCommentUid());
				userInfoDialog.show();
				
			}
		});
		tv_msg_reply_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// what = 0 marks this as the reply action for the handler, and the bundle keys
				// must match what the handler reads. MyMsgMyCommentHolder uses what = 2 on the
				// same handler.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("kecheng_id", itemData.getKeChengId());
				bundle.putString("comment_id", itemData.getId());
				bundle.putString("commentUser", itemData.getCommentUserName());
				message.setData(bundle);
				message.what = 0;
				MyMessageActivity.handler.sendMessage(message);
			}
		});
		tv_msg_reply_replyTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CourseDetailActivity.class);
				intent.putExtra("id", itemData.getKeChengId());
				mActivity.startActivity(intent);
			}
		});
	}

}
