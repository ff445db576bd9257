/*
 * Holds one InputMethodManager taken from the application context, so no activity or service
 * context is kept. Both methods synchronize on the class, so concurrent init calls create only one
 * instance, and getInstance throws until init has run.
 */
package com.quadelia.TrulincoKeyboard.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Singleton holding the InputMethodManager of the application context. init must run before
 * getInstance; calling init again does nothing.
 */
public class RichInputMethodManager {
    private static RichInputMethodManager sInstance;

    private final InputMethodManager mImm;

    private RichInputMethodManager(Context context) {
        mImm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new RichInputMethodManager(context);
        }
    }

    public static synchronized RichInputMethodManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("RichInputMethodManager.init has not been called");
        }
        return sInstance;
    }
}
