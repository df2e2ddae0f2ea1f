/*
 * Shows the string stored under "Codes" in the "login" preferences in a text view, and closes the
 * screen when the back image is tapped.
 */
package com.example.agent.homepage.my;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

public class LicenseActivity extends MyBaseActivity {
    private String codes;
    private TextView license;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_main);
        findid();
        method();
        SharedPreferences sharedPreferences = getSharedPreferences("login",
                MODE_PRIVATE);
        // The empty default leaves the text view blank when the key has never been stored.
        codes = sharedPreferences.getString("Codes", "");
        license.setText(codes);
    }

    private void findid() {
        license = (TextView) findViewById(R.id.license);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void method() {

    }

}
