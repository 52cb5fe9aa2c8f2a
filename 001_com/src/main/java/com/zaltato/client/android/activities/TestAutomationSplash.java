/*
 * Shows a screen with one button that starts SplashActivity. Nothing finishes this activity, so it
 * stays beneath the splash on the back stack.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltato.client.android.R;

public class TestAutomationSplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_automation_splash);

        Button testAutomationClicker = (Button) findViewById(R.id.testautomationclicker);

        testAutomationClicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent	intent = new Intent(TestAutomationSplash.this, SplashActivity.class);
                TestAutomationSplash.this.startActivity(intent);
            }
        });
    }
}
