package com.dravizo.ilovepet.base;

/**
 * Runs the action that BaseActivity.somethingNeedsLogin guards once the user is logged in.
 */
public interface NeedLoginListener {
    void pass();
}
