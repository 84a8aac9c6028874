/*
 * Shows the stored debug settings in editable widgets and writes them back. onCreate binds one
 * widget per setting and fills each from its Settings getter. onSaveSettings reads every widget
 * into the matching Settings putter and closes the screen. Both methods use the widget fields, so
 * onSaveSettings depends on onCreate having bound them.
 */
package com.quasalio.whitelabel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

/**
 * This <i>Activity</i> displays the available debug settings to the
 * user.
 *
 */
public class DebugSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while inflating or filling the widgets is logged rather than thrown, so the
        // screen can still open with whichever widgets were filled before the failure.
        try {
            super.onCreate(savedInstanceState);
            // Lifecycle logging is itself one of the settings edited here, so this check reads its
            // currently stored value.
            if (Settings.getLogActivityLifecycle())
                Util.log("DebugSettingsActivity.onCreate");

            setContentView(R.layout.activity_debug_settings);
            mtextHost = Util.getView(this, R.id.textHost);
            mcheckSsl = Util.getView(this, R.id.checkSsl);
            mcheckLogActivityLifecycle = Util.getView(this, R.id.checkLogActivityLifecycle);
            mcheckLogUrls = Util.getView(this, R.id.checkLogUrls);
            mcheckLogMessages = Util.getView(this, R.id.checkLogMessages);
            mcheckLogJavascript = Util.getView(this, R.id.checkLogJavascript);
            mcheckDisplayDebugPane = Util.getView(this, R.id.checkDisplayDebugPane);
            mcheckWriteAppLogsToDebugPane = Util.getView(this, R.id.checkWriteAppLogsToDebugPane);
            mcheckDisplaySplashOnRetry = Util.getView(this, R.id.checkDisplaySplashOnRetry);

            // The host box starts with the stored bare host; the three entries are only dropdown
            // suggestions, and any typed text is accepted.
            mtextHost.setText(Settings.getBareHost());
            mtextHost.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                    new String[] { "www.traffic.example", "www.traffictest.example", "dev.traffic.example" }));
            // Each checkbox starts from its stored value, so saving without edits writes the same
            // values back.
            mcheckSsl.setChecked(Settings.getSslEnabled());
            mcheckLogActivityLifecycle.setChecked(Settings.getLogActivityLifecycle());
            mcheckLogUrls.setChecked(Settings.getLogUrls());
            mcheckLogMessages.setChecked(Settings.getLogMessages());
            mcheckLogJavascript.setChecked(Settings.getLogJavascript());
            mcheckDisplayDebugPane.setChecked(Settings.getDisplayDebugPane());
            mcheckWriteAppLogsToDebugPane.setChecked(Settings.getWriteAppLogsToDebugPane());
            mcheckDisplaySplashOnRetry.setChecked(Settings.getDisplaySplashOnRetry());

        } catch (Exception x) {
            Util.log("Exception (DebugSettingsActivity.onCreate): " + x.getMessage());
        }
    }

    /**
     * Saves every widget's state in the same setting order that onCreate loaded them, then closes
     * the activity. Settings are written only here, so leaving the screen another way keeps the
     * old values.
     */
    public void onSaveSettings(View view) {
        if (Settings.getLogActivityLifecycle())
            Util.log("DebugSettingsActivity.onSaveSettings");

        // The text is stored exactly as typed, with no check against the suggestion list.
        Settings.putHost(mtextHost.getText().toString());
        Settings.putSslEnabled(mcheckSsl.isChecked());
        Settings.putLogActivityLifecycle(mcheckLogActivityLifecycle.isChecked());
        Settings.putLogUrls(mcheckLogUrls.isChecked());
        Settings.putLogMessages(mcheckLogMessages.isChecked());
        Settings.putLogJavascript(mcheckLogJavascript.isChecked());
        Settings.putDisplayDebugPane(mcheckDisplayDebugPane.isChecked());
        Settings.putWriteAppLogsToDebugPane(mcheckWriteAppLogsToDebugPane.isChecked());
        Settings.putDisplaySplashOnRetry(mcheckDisplaySplashOnRetry.isChecked());

        finish();
    }

    // Data members {{{1
    private AutoCompleteTextView    mtextHost;
    /**
     * Each checkbox mirrors one boolean setting; it is bound in onCreate and read in
     * onSaveSettings.
     */
    private CheckBox                mcheckSsl;
    private CheckBox                mcheckLogActivityLifecycle;
    private CheckBox                mcheckLogUrls;
    private CheckBox                mcheckLogMessages;
    private CheckBox                mcheckLogJavascript;
    private CheckBox                mcheckDisplayDebugPane;
    private CheckBox                mcheckWriteAppLogsToDebugPane;
    private CheckBox                mcheckDisplaySplashOnRetry;
    // 1}}}

}
