/*
 * A screen of the larger app that lies outside this code: declared so that the app can start it.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumSearchActivity extends AppCompatActivity {
}
