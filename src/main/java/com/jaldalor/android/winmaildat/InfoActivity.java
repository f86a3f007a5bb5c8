/*
 * Shows two tabs, one with the info text and one with the EULA text, both taken from string
 * resources.
 */
package com.jaldalor.android.winmaildat;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class InfoActivity extends TabActivity {
    private static final String T = InfoActivity.class.getName();
    private final String TAB_INFO_TAG = "TAB1_TAG";
    private final String TAB_EULA_TAG = "TAB2_TAG";
    private TabHost tabHost;
    private TextView textViewInfo, textViewEula;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because both findViewById calls and the tab contents look
        // up views inside it.
        setContentView(R.layout.info_activity);

        tabHost = getTabHost();
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewInfo.setText(R.string.info_text);
        textViewEula = findViewById(R.id.textViewEula);
        textViewEula.setText(R.string.eula_text);
        // Each tab's content is an existing TextView id from the layout, and the two tag constants
        // keep the tabs distinct.
        tabHost.addTab(tabHost.newTabSpec(TAB_INFO_TAG).setIndicator(getString(R.string.tab_info)).setContent(R.id.textViewInfo));
        tabHost.addTab(tabHost.newTabSpec(TAB_EULA_TAG).setIndicator(getString(R.string.tab_eula)).setContent(R.id.textViewEula));
    }
}
