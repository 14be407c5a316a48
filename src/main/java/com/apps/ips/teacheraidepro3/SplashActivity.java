/*
 * Starts TeacherAidePro at once and finishes itself, so pressing Back from the main screen does
 * not return here.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(SplashActivity.this, TeacherAidePro.class);
        startActivity(i);
        SplashActivity.this.finish();
    }
}
