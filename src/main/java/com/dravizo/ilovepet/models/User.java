/*
 * Serializable account with its pets; getPet returns the first pet, or null if pets is empty.
 */
package com.dravizo.ilovepet.models;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable{
    public int id;

    public String login;

    public String nickname;

    public int gender;

    public String avatar;

    public String password;

    public ArrayList<Pet> pets = new ArrayList<Pet>();

    public Pet getPet() {
        return pets.size() > 0 ? pets.get(0) : null;
    }
}
