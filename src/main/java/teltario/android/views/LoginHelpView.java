/*
 * Shows the static login help layout titled "Login Help" and records a page view with the
 * inherited tracker; it has no other behaviour.
 */
package teltario.android.views;

import android.os.Bundle;

import teltario.android.R;
import teltario.android.utility.SuperActivity;

public class LoginHelpView extends SuperActivity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        tracker.trackPageView("/LoginHelpView");
        
        setContentView(R.layout.loginhelpview);
        setTitle("Login Help");
    }
}
