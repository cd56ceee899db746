package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The reward screen, opened before an ad whose rule has a reward.
 * Its button accepts, which makes the pending ad show; Back leaves without one.
 */
public class grin extends Activity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.grin);
        ((TextView) findViewById(R.id.grin_text)).setText( getIntent().getStringExtra("warranties") );
        ((TextView) findViewById(R.id.grin_reward)).setText( String.valueOf( getIntent().getLongExtra("puts", 0) ) );
        findViewById(R.id.grin_watch).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
