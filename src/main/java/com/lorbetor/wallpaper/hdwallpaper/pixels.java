package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The result screen, showing the message that was put under "ripped"
 * after a wallpaper was set or saved
 */
public class pixels extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        TextView message = new TextView(this);
        message.setText( getSharedPreferences("guidelines", MODE_PRIVATE).getString("ripped", "") );
        setContentView(message);
    }
}
