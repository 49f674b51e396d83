/*
 * A screen of the larger app that lies outside this code: declared so that the app can start it.
 */
package com.wellaren.activity;

import android.support.v7.app.AppCompatActivity;

public class WebActionActivity extends AppCompatActivity {
}
