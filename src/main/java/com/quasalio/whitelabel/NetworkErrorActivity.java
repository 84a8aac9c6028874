/*
 * A screen for failed map loads. It offers a retry that returns to MapActivity with a cache-clear
 * flag, and a hidden debug-settings button revealed by repeated taps.
 */
package com.quasalio.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class NetworkErrorActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_network_error);

        mbtnDebugSettings = Util.getView(this, R.id.btnDebugSettings);
        mbtnDebugSettings.setVisibility(View.INVISIBLE);
    }

    private View mbtnDebugSettings;
    private long mtickFirstDebugTap = 0;
    private int mnDebugTaps = 0;
    /**
     * Five taps within ten seconds of the first tap reveal the button. Taps at 0, 1, 2, 3 and 4 s
     * reach the count of 5; a tap at 11 s starts a new window at 1. Once shown, the button stays
     * visible.
     */
    public void onDebugTap(View view)
    {
        long tickNow = System.currentTimeMillis();
        if (tickNow - mtickFirstDebugTap > 10000L)
        {
            mtickFirstDebugTap = tickNow;
            mnDebugTaps = 0;
        }

        if (++mnDebugTaps >= 5)
        {
            mbtnDebugSettings.setVisibility(View.VISIBLE);
        }
    }

    public void onDebugSettings(View view)
    {
        startActivity(new Intent(this, DebugSettingsActivity.class));
    }

    public void onTryAgain(View view)
    {
        Util.log("NetworkErrorActivity.onTryAgain");

        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra(MapActivity.EXTRA_CLEAR_CACHE, true);
        // CLEAR_TOP reuses a MapActivity already in the task and finishes everything above it,
        // including this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
