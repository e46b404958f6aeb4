/*
 * Renders one column comment with its nested replies. createView inflates the row and keeps the
 * avatar, name, time, content and reply container. showData fills these, then rebuilds the reply
 * container with one inflated sub-row per child comment, using the static activity's inflater.
 * Tapping any avatar opens a centered UserInfoDialog for that commenter. Tapping a reply sends its
 * ids and author name through ColumnCommentListActivity's static handler, so the activity and the
 * handler must exist before rows are bound or tapped.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.ColumnCommentListActivity;
import com.torranor.banktl.model.ColumnCommentListChildM;
import com.torranor.banktl.model.ColumnCommentListM;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import java.util.List;

import org.xutils.x;

public class ColumnCommentListHolder extends ViewHolderBase<ColumnCommentListM> {

    /**
     * Shared by every instance; it inflates the reply sub-rows and owns the user info dialogs.
     */
    public static Activity mActivity;

    MyCircleImageView civ_commentList_item_head;
    TextView tv_commentList_item_userName;
    TextView tv_commentList_item_addTime;
    TextView tv_commentList_item_content;
    LinearLayout ll_commentList_item_child;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.tl_column_comment_list_item, null);

        // 评论人头像
        civ_commentList_item_head = v.findViewById(R.id.civ_commentList_item_head);
        // 评论人昵称
        tv_commentList_item_userName = v.findViewById(R.id.tv_commentList_item_userName);
        // 评论时间
        tv_commentList_item_addTime = v.findViewById(R.id.tv_commentList_item_addTime);
        // 评论内容
        tv_commentList_item_content = v.findViewById(R.id.tv_commentList_item_content);
        // 评论中的子评论
        ll_commentList_item_child = v.findViewById(R.id.ll_commentList_item_child);

        return v;
    }

    @Override
    public void showData(int position, final ColumnCommentListM itemData) {
        x.image().bind(civ_commentList_item_head, itemData.getCommentUavatar());
        tv_commentList_item_userName.setText(itemData.getCommentUname());
        tv_commentList_item_addTime.setText(itemData.getCommentDate());
        tv_commentList_item_content.setText(itemData.getCommentContent());

        final List<ColumnCommentListChildM> child = itemData.getChilds();
        // The reply container is shown only when there is at least one child comment.
        if (child.size() > 0) {
            ll_commentList_item_child.setVisibility(View.VISIBLE);
        } else {
            ll_commentList_item_child.setVisibility(View.GONE);
        }
        for (int i = 0; i < child.size(); i++) {
            // Rows are reused, so the previous item's replies are cleared before the first new one
            // is added; without this, sub-rows from earlier items would pile up. With an empty
            // list the loop never runs and the old sub-rows stay, but the container was just
            // hidden.
            if (i == 0) {
                ll_commentList_item_child.removeAllViews();
            }
            View view = mActivity.getLayoutInflater().inflate(R.layout.tl_column_comment_list_item_addview, null);
            MyCircleImageView civ_commentList_item_head_add = view.findViewById(R.id.civ_commentList_item_head_add);
            TextView tv_commentList_item_userName_add = view.findViewById(R.id.tv_commentList_item_userName_add);
            TextView tv_commentList_item_addTime_add = view.findViewById(R.id.tv_commentList_item_addTime_add);
            TextView tv_commentList_item_content_add = view.findViewById(R.id.tv_commentList_item_content_add);

            // Final so that both click listeners below capture the reply of this iteration, not
            // the last one.
            final ColumnCommentListChildM childM = child.get(i);

            x.image().bind(civ_commentList_item_head_add, childM.getCommentUavatar());
            tv_commentList_item_userName_add.setText(childM.getCommentUname());
            tv_commentList_item_addTime_add.setText(childM.getCommentDate());
            tv_commentList_item_content_add.setText(childM.getCommentContent());

            civ_commentList_item_head_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoDialog dialog = new UserInfoDialog(mActivity, childM.getCommentUid());
                    // Gravity is set on the window attributes before show, so the dialog opens in
                    // the center of the screen.
                    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    dialog.show();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler receives what = 0 with four strings: bUser, bCommentid, parentId
                    // (the child's own comment id) and uName (the child's author name).
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("bUser", childM.getBelongUser());
                    b.putString("bCommentid", childM.getBelongCommentid());
                    b.putString("parentId", childM.getCommentId());
                    b.putString("uName", childM.getCommentUname());
                    msg.setData(b);
                    msg.what = 0;
                    ColumnCommentListActivity.mHandler.sendMessage(msg);
                }
            });
            ll_commentList_item_child.addView(view);
        }

        civ_commentList_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemData is final, so this listener opens the dialog for the comment bound in
                // this call.
                UserInfoDialog dialog = new UserInfoDialog(mActivity, itemData.getCommentUid());
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                dialog.show();
            }
        });
    }
}
