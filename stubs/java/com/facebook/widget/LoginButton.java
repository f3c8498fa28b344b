package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/** Stand-in for the Facebook SDK 3.x login button: a tap opens or closes the stand-in session. */
public class LoginButton extends Button implements View.OnClickListener {

    private Fragment fragment;
    private List<String> readPermissions;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        updateText();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    @Override
    public void onClick(View v) {
        // Opens or closes the file session directly, and the stored fragment and read permissions
        // are never used, unlike in the real button.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            Session.openActiveSession();
        }
        updateText();
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }
}
