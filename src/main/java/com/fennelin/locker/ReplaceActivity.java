/*
 * An activity that only runs the default creation and sets no layout of its own.
 */
package com.fennelin.locker;

import android.app.Activity;
import android.os.Bundle;

public class ReplaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
