/*
 * Pet profile; strings start empty and gender starts at -1 until set.
 */
package com.dravizo.ilovepet.models;

public class Pet {
    public int id;
    public String nickname = "";
    public String avatar;
    public int gender = -1;
    public String breed = "";
    public String species = "";
    public String born = "";
}
