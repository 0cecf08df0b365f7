/*
 * An empty abstract AppCompatActivity base that adds no members of its own.
 */
package com.galmelor.pointer.lib.ui;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseMainActivity extends AppCompatActivity {
}
