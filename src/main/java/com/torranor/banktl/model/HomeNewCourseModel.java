/*
 * Holds one course item as five strings, an Android Context and an int index, all set and read
 * through plain accessors. The counts are strings and are never parsed here.
 */
package com.torranor.banktl.model;

import android.content.Context;

public class HomeNewCourseModel {
    private String courseId;
    private String courseTitle;
    private String courseThumb;
    private String courseCommentNum;
    private String courseLoveNum ;
    /**
     * The count is stored as a string, like the comment and love counts.
     */
    private String click_num ;
    /**
     * Null until setContext is called, and getContext returns whatever reference was stored.
     */
    private Context context ;
    /**
     * Defaults to 0 until setIndex runs. Nothing here keeps it in step with any list position.
     */
    private int index ;
    
    

    public String getCourseThumb() {
		return courseThumb;
	}

	public void setCourseThumb(String courseThumb) {
		this.courseThumb = courseThumb;
	}

	public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseCommentNum() {
        return courseCommentNum;
    }

    public void setCourseCommentNum(String courseCommentNum) {
        this.courseCommentNum = courseCommentNum;
    }

    public String getCourseLoveNum() {
        return courseLoveNum;
    }

    public void setCourseLoveNum(String courseLoveNum) {
        this.courseLoveNum = courseLoveNum;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}
}
