/*
 * Opens the news screen and finishes at once, so this activity leaves no entry on the back stack.
 */
package com.quarilia.gxtw.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 中转界面：频道编辑后重新打开TWAtyNews，使新的频道标签生效
 */
public class TWAtyRedirect extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TWAtyNews.class));
        finish();
    }
}
