/*
 * Builds a three-tab host switched by a radio group instead of tab indicators. Each of
 * radioButton1 to radioButton3 is given the id 1000, 2000 or 3000, and its tab uses the same
 * number as its tag, so the checked-change listener maps a checked id straight to a tag. Tab 1000
 * holds HomeActivity, 2000 AccountManageActivity and 3000 MoreActivity.
 */
package com.vallanor.impay.ui.tyb;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

/**
 * 首页
 */

public class MainMenuIPosActivity extends TabActivity
{
    @SuppressWarnings("deprecation")
    private TabHost mHost;
    private RadioGroup gg;
    private SharedPreferences mSettings;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_ipos_frame);

        // Publishes this activity through BaseActivity's static field.
        BaseActivity.acticityContext = this;

        mHost = this.getTabHost();
        gg = (RadioGroup) findViewById(R.id.tab_main_radio);

        gg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Ids outside 1000, 2000 and 3000 leave the current tab unchanged.
                switch (checkedId)
                {
                case 1000:
                    mHost.setCurrentTabByTag("1000");
                    break;
                case 2000:
                    mHost.setCurrentTabByTag("2000");
                    break;
                case 3000:
                    mHost.setCurrentTabByTag("3000");
                    break;
                }
            }
        });

        for (int i = 0; i < 3; i++)
        {
      
            // Finds the buttons by resource name, "radioButton1" to "radioButton3".
            int id = getResources().getIdentifier("radioButton" + Integer.toString(i + 1), "id", getPackageName());
            RadioButton radio = (RadioButton) findViewById(id);
            
            // Renumbers the button, i=0 to 1000, 1 to 2000, 2 to 3000, matching the listener's
            // cases and the tab tags.
            radio.setId((i + 1) * 1000);

            if (i == 0)
            {
            
                radio.setChecked(true);
                Intent intent = new Intent(this, HomeActivity.class);

                // Tag and indicator are both "1000"; the first tab added becomes the current tab.
                mHost.addTab(mHost.newTabSpec((i + 1) * 1000 + "").setIndicator((i + 1) * 1000 + "").setContent(intent));

            } else if (i == 1){

                Intent intent = new Intent(this, AccountManageActivity.class);               
                mHost.addTab(mHost.newTabSpec((i + 1) * 1000 + "").setIndicator((i + 1) * 1000 + "").setContent(intent));

            }else{
            	
                Intent intent = new Intent(this, MoreActivity.class);               
                mHost.addTab(mHost.newTabSpec((i + 1) * 1000 + "").setIndicator((i + 1) * 1000 + "").setContent(intent));
                
            }
        }
    }
}
