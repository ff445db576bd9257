package com.quadelia.TrulincoKeyboard.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quadelia.TrulincoKeyboard.R;

/**
 * A popup that shows the row_clipboard layout, keeps the soft input visible, fills the width and
 * takes its height from the keyboard_height dimension.
 */
public class ClipboardPopup extends PopupWindow {
    Context mContext;
    View rootView;

    public ClipboardPopup(View rootView, Context context) {
        super(context);
        mContext = context;
        this.rootView = rootView;
        setContentView(createCustomView());

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // setSize takes width first: the width fills the parent and keyboard_height sets the
        // height.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.keyboard_height));
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    private View createCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the root layout params from the XML are not applied, so the popup's size
        // comes only from setSize.
        return inflater.inflate(R.layout.row_clipboard, null, false);
    }
}
