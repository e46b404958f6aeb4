/*
 * Holds one comment and its replies, kept as a list of CircleQuestionDetailCommentItem and filled
 * through setters. Most setters store their value as given, but setPraise turns a string flag into
 * a boolean. Nothing here keeps praiseNum or commentNum in step with isPraise or with the size of
 * commentItemList.
 */
package com.torranor.banktl.model;

import java.util.List;

//评论列表对象
public class CircleQuestionDetailCommentM {
    private String commentId;   //评论id
    private String uAvater;     //评论人头像
    private String uUserid;    //评论人id
    private String uNickname;   //评论人昵称
    private String addTime;     //添加评论的时间
    /**
     * Defaults to false until setPraise runs, and only setPraise can change it.
     */
    private boolean isPraise;   //这条评论你是否已经赞了
    private int praiseNum;      //这条评论总共被点赞数
    private String content;     //评论的文字内容
    private int commentNum;     //这条评论被回复的数量
    /**
     * Held as text, not a number, so it cannot be compared or sorted numerically without parsing.
     */
    private String floor;       //楼层(一楼，二楼。。)
    private boolean hotCommentFlag;  //是否是热门评论
    /**
     * Stays null until setCommentItemList is called. The getter returns the stored list itself, so
     * changes made through it show here.
     */
    private List<CircleQuestionDetailCommentItem> commentItemList;   //这条评论下的回复集合

    public List<CircleQuestionDetailCommentItem> getCommentItemList() {
        return commentItemList;
    }

    public void setCommentItemList(List<CircleQuestionDetailCommentItem> commentItemList) {
        this.commentItemList = commentItemList;
    }

    public boolean isHotCommentFlag() {
        return hotCommentFlag;
    }

    public void setHotCommentFlag(boolean hotCommentFlag) {
        this.hotCommentFlag = hotCommentFlag;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getuAvater() {
        return uAvater;
    }

    public void setuAvater(String uAvater) {
        this.uAvater = uAvater;
    }

    public String getuUserid() {
        return uUserid;
    }

    public void setuUserid(String uUserid) {
        this.uUserid = uUserid;
    }

    public String getuNickname() {
        return uNickname;
    }

    public void setuNickname(String uNickname) {
        this.uNickname = uNickname;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isPraise() {
        return isPraise;
    }

    /**
     * Takes a string, not a boolean. Exactly "0" gives false, and any other text, such as "1" or
     * "2", gives true. A null argument throws NullPointerException because equals is called on it.
     */
    public void setPraise(String isPraise) {
    	if(isPraise.equals("0")){
            this.isPraise = false;
    	}
    	else{
    		 this.isPraise = true;
    	}
       
    }

    /**
     * Both counts are ints that default to 0 until set, and no setter rejects negative values.
     */
    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
