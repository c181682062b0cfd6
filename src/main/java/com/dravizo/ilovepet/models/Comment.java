/*
 * Comment record; a non-null at_user marks a reply to that user.
 */
package com.dravizo.ilovepet.models;

public class Comment {

    public int id;

    public int article_id;

    public String content;

    public User at_user;

    public User user;

    public int created_at;
}
