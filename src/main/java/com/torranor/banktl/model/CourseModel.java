/*
 * Holds one course list item: text fields for title, thumbnail, score and counts, the int flags
 * is_favorite, is_love and is_xuexiover, boolean display flags and an Android Context. Fields and
 * accessors are interleaved; for example, getIs_love is declared before its field, which Java
 * allows. All values are stored as given. Counts stay strings, and the int flags are not limited
 * to 0 or 1 here.
 */
package com.torranor.banktl.model;

import android.content.Context;

public class CourseModel {
    private String type_name;
    private String view_type_name;
    private String thumb ;
    private String score;
    private String comment_num;
    private String title;
    private String click_num;

    /**
     * Appears above its field is_love, which is fine because declaration order does not matter for
     * fields in Java.
     */
    public int getIs_love() {
        return is_love;
    }

    public void setIs_love(int is_love) {
        this.is_love = is_love;
    }

    /**
     * These int flags default to 0 until set.
     */
    private int    is_favorite;
    private int    is_love;
    private String case_people;
    private String love_num;
    private String addtime;
    /**
     * Stored as an int, not a boolean. Nothing here maps it, so callers decide which values mean
     * shown.
     */
    private int    is_xuexiover; //是否要显示完成标记
    private String id;
    /**
     * Defaults to false until setUiIsRenqi is called.
     */
    private boolean uiIsRenqi;   //是否显示人气图标
    public boolean isUiIsRenqi() {
        return uiIsRenqi;
    }

    public void setUiIsRenqi(boolean uiIsRenqi) {
        this.uiIsRenqi = uiIsRenqi;
    }
    public String getCase_people() {
        return case_people;
    }

    public void setCase_people(String case_people) {
        this.case_people = case_people;
    }
    
    
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Defaults to false, and its accessor pair is isHorizontal and setHorizontal.
     */
    private boolean isHorizontal;
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getView_type_name() {
        return view_type_name;
    }

    public void setView_type_name(String view_type_name) {
        this.view_type_name = view_type_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getLove_num() {
        return love_num;
    }

    public void setLove_num(String love_num) {
        this.love_num = love_num;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }
  

	/**
	 * Stored by reference only. getContext returns null unless setContext ran first.
	 */
	private Context context;

	public int getIs_xuexiover() {
		return is_xuexiover;
	}

	public void setIs_xuexiover(int is_xuexiover) {
		this.is_xuexiover = is_xuexiover;
	}

	public boolean isHorizontal() {
		return isHorizontal;
	}

	public void setHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

}
