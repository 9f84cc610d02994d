package com.testbook.tbapp.ui.v2.login.activity;

import android.app.Activity;

/**
 * The sign-in screen.
 */
public class LoginActivityV2 extends Activity {
}
