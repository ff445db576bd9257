package com.quadelia.TrulincoKeyboard.keyboard;

/**
 * The size the keyboard takes up on screen, in pixels.
 */
public class Keyboard {
    public int mOccupiedWidth;
    public int mOccupiedHeight;

    public Keyboard(int width, int height) {
        mOccupiedWidth = width;
        mOccupiedHeight = height;
    }
}
