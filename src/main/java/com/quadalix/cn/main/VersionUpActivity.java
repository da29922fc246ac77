/*
 * Shows a screen with a back control and a phone-number control: back closes the screen, and
 * tapping either the number text or its icon places a call through the AndroidSystem intent
 * helper.
 */
package com.quadalix.cn.main;

import android.os.Bundle;
import android.view.View;

import com.quadalix.MyActivity;
import com.quadalix.R;

import org.talbenor.system.AndroidSystem;

public class VersionUpActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        init();
    }

    private void init() {
        MyListener listener = new MyListener();
        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.phone_num_text).setOnClickListener(listener);
        findViewById(R.id.phone_num_img).setOnClickListener(listener);
    }

    class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_image:
                    finish();
                    break;
                // Both the phone text and the phone icon fall through to the same call.
                case R.id.phone_num_text:
                case R.id.phone_num_img:
                    AndroidSystem.getIntent().onCallPhone(VersionUpActivity.this, "13000000000");
                    break;

            }
        }
    }
}
