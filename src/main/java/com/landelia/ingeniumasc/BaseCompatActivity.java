package com.landelia.ingeniumasc;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat activity that the app's screens extend. */
public class BaseCompatActivity extends AppCompatActivity {
}
