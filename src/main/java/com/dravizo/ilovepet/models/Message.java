/*
 * Message record cached as JSON; type holds one TYPE_ constant, 100 to 104, which decides a row's
 * label and visible views.
 */
package com.dravizo.ilovepet.models;

public class Message{
	public static final int TYPE_COMMENT = 100;
	public static final int TYPE_UP = 101;
	public static final int TYPE_ANOUNCE = 102;
	public static final int TYPE_ADD_FOLLOW = 103;
	public static final int TYPE_AT_COMMENT = 104;

    public int article_id;

    public int type;

    public String content;

    public int uid;

    public String login;

    public String avatar;

    public String thumb;

    public int created_at;

    public String getThumb() {
        return thumb;
    }
}
