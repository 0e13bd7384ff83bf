/*
 * Shows a splash screen, then onResume picks one of two paths from the saved preferences. With
 * saved credentials it starts a background login. OnBackgroundOperationCompleted then chains the
 * login result into a server-version request, loads the app data once and opens HomeMenu.
 * Otherwise a timer thread waits and then opens Welcome, finishing the splash.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class SplashScreen extends SuperActivity
{
    /**
     * Guards the data loads so they run at most once per instance, even if onResume starts the
     * login again.
     */
    private Boolean dataLoaded = Boolean.valueOf(false);
    protected boolean _active = true;
    private boolean loginSuccess = false;

    // Splash screen length
    protected int _splashTime = 2000;

  

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        tracker.trackPageView("/SplashScreen");
    }



    @Override
    protected void onResume()
    {
        super.onResume();

        // See if the user wants us to log them in automatically
        TeltaRioSystem.LoadPreferences(this);
        
        // onResume runs each time the screen comes back to the front, so this choice is made again
        // then, not only on first launch.
        if (TeltaRioSystem.PreferencesSaveCredentials)
        {
            AttemptToLogin();
        }
        else
        {
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        int waited = 0;
                        // Ends after _splashTime or as soon as _active is false; waited grows only
                        // while _active holds.
                        while (_active && (waited < _splashTime))
                        {
                            sleep(100);
                            if (_active)
                            {
                                waited += 100;
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing
                    }
                    finally
                    {
                        // Placed in finally so an interrupted wait still leads on to Welcome; it
                        // is called from this background thread.
                        startHomeScreen();
                    }
                }
            };
            splashTread.start();
        }
    }



    private void startHomeScreen()
    {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setClassName(this, Welcome.class.getName());
        startActivity(myIntent);
        // Back on Welcome must leave the app, not resume this screen and open Welcome again. After
        // a remembered login the splash stays under HomeMenu, so logging out comes back here and
        // on to Welcome.
        finish();
    }


	@Override
    public void OnBackgroundOperationCompleted(int what)
    {
        // 15: automatic login finished
        if (BackgroundActivityCode == BACKGROUND_ACTIVITY_LOGIN)
        {
            // 1 means the login succeeded; any other value is treated as failure and falls back to
            // Welcome.
            if (what == 1)
            {
                loginSuccess = true;
                // Only sets the flag and asks for the server version. The data loads and HomeMenu
                // wait for that second completion, which the loginSuccess check ties to this
                // login.
                GetServerVersion();
            }
            else
            {
                Toast.makeText(this, "Unable to login...", Toast.LENGTH_LONG).show();
                startHomeScreen();
            }

        }
        // 28: server version request finished
        else if (BackgroundActivityCode == BACKGROUND_ACTIVITY_GET_SERVER_VERSION && loginSuccess)
        {
            Toast.makeText(this, "Login Successful!!!!!!!!!", Toast.LENGTH_LONG).show();

            if (!dataLoaded)
            {
                TeltaRioSystem.LoadClientData(this);
                TeltaRioSystem.LoadScriptData(this);
                TeltaRioSystem.LoadUserData(this);
                TeltaRioSystem.LoadReportData(this);
                TeltaRioSystem.LoadTimerCategories(this);
                TeltaRioSystem.LoadGroupData(this);
                dataLoaded = true;
            }

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setClassName(this, HomeMenu.class.getName());
            startActivity(myIntent);
        }
    }
}
