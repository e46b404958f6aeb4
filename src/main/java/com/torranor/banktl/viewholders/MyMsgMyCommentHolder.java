/*
 * Renders one row of comments the current user wrote: the user's avatar and name, an optional
 * target user, the time, the content and the course title. showData shows the "reply" view only
 * when a target user is set. It also wires taps: a user-info dialog for either user, the
 * course-detail screen from the title, and a delete request posted to MyMessageActivity.handler.
 * The dialogs and the launch use the static mActivity, which must be set before any tap.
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
import com.torranor.banktl.model.MyCommentModel;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class MyMsgMyCommentHolder extends ViewHolderBase<MyCommentModel>{
	/**
	 * Static and shared by all rows, like the one in MyMsgCommentMeHolder; it is only read inside
	 * click handlers.
	 */
	public static Activity mActivity;
	MyCircleImageView iv_msg_my_comment_userHead;
	TextView tv_msg_my_comment_replyName,tv_msg_my_comment_commentUserName,tv_msg_my_comment_replyTime,tv_msg_my_comment_commentContent,
	tv_msg_my_comment_reply,tv_msg_comment_delete,tv_msg_my_comment_commentTitle;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_user_my_message_activity_my_comment_item, null);
		iv_msg_my_comment_userHead = view.findViewById(R.id.iv_msg_my_comment_userHead);
		tv_msg_my_comment_replyName = view.findViewById(R.id.tv_msg_my_comment_replyName);
		tv_msg_my_comment_commentUserName = view.findViewById(R.id.tv_msg_my_comment_commentUserName);
		tv_msg_my_comment_replyTime = view.findViewById(R.id.tv_msg_my_comment_replyTime);
		tv_msg_my_comment_commentContent = view.findViewById(R.id.tv_msg_my_comment_commentContent);
		tv_msg_my_comment_reply = view.findViewById(R.id.tv_msg_my_comment_reply);
		tv_msg_comment_delete = view.findViewById(R.id.tv_msg_comment_delete);
		tv_msg_my_comment_commentTitle = view.findViewById(R.id.tv_msg_my_comment_commentTitle);
		return view;
	}

	@Override
	public void showData(int position, final MyCommentModel itemData) {
		x.image().bind(iv_msg_my_comment_userHead, itemData.getMyIcon());
		tv_msg_my_comment_replyName.setText(itemData.getMyUname());
		// getToUser() must not be null, or equals throws. An empty string hides the reply view.
		// The else branch is needed because a recycled row may still have it hidden from an
		// earlier item.
		if(itemData.getToUser().equals("")){
			tv_msg_my_comment_reply.setVisibility(View.GONE);
		}else{
			tv_msg_my_comment_reply.setVisibility(View.VISIBLE);
		}
		tv_msg_my_comment_commentUserName.setText(itemData.getToUser());
		tv_msg_my_comment_replyTime.setText(itemData.getReplyTime());
		tv_msg_my_comment_commentContent.setText(itemData.getCommentContent());
		tv_msg_my_comment_commentTitle.setText(itemData.getCommentTitle());
		
		iv_msg_my_comment_userHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The avatar opens the profile of the comment's author, using getU_userid().
				UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, itemData.getU_userid());
				userInfoDialog.show();
			}
		});
		
		// This handler is attached even when the target name is empty, so it then opens the dialog
		// with whatever getToUserId() returns.
		tv_msg_my_comment_commentUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, itemData.getToUserId());
				userInfoDialog.show();
			}
		});
		
		tv_msg_my_comment_commentTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CourseDetailActivity.class);
				intent.putExtra("id", itemData.getKeChengId());
				mActivity.startActivity(intent);
			}
		});
		
		tv_msg_comment_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// what = 2 tells MyMessageActivity.handler this is a delete request rather than
				// the reply request (what = 0). Only the comment id is sent.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("comment_id", itemData.getId());
				message.setData(bundle);
				message.what = 2;
				MyMessageActivity.handler.sendMessage(message);
			}
		});
	}

}
