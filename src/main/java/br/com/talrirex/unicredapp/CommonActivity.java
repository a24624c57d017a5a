/*
 * Base activity that adds nothing beyond calling the platform onCreate; it only gives subclasses a
 * shared parent.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

@SuppressLint("Registered")
public class CommonActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
