/*
 * Inflates the welcome layout and makes its start button launch the editor screen. This screen is
 * not finished when the editor opens.
 */
package com.melneria.pic.blender.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown after the splash; its one button opens the editor.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WelcomeActivity.this is needed here because plain this refers to the anonymous
                // listener, which is not a Context.
                startActivity(new Intent(WelcomeActivity.this, MasterActivity.class));
            }
        });
    }
}
