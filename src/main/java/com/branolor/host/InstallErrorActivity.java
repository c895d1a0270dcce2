/*
 * Shows the install-error layout and closes itself when its exit button is tapped.
 */
package com.branolor.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InstallErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_error);
        Button button = findViewById(R.id.exit_install_error);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing only this activity returns the user to whatever lies beneath it in the
                // back stack, if anything.
                InstallErrorActivity.this.finish();
            }
        });
    }
}
