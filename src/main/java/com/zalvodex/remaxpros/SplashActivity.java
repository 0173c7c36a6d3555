/*
 * Shows a splash screen, then opens MainActivity when the screen or logo is touched, or through a
 * SplashTimerTask scheduled 1500 ms after onCreate. navigateToMain is the route out, and
 * proceedToMain exposes it to other classes. onCreate also initializes MapHelper, picks logo
 * images by app id and calls MainActivity.checkConnection.
 */
package com.zalvodex.remaxpros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

import unnamed.MapHelper;
import unnamed.SplashTimerTask;

public class SplashActivity extends Activity implements View.OnTouchListener {
	private ImageView logoBanner;
	private ImageView squareLogoRight;
	private View splashRoot;
	
	
	private void navigateToMain() {
        // Once finish() has run, isFinishing() is true, so a later touch or the timer firing does
        // not start MainActivity a second time.
        if (!isFinishing()) {
    		Intent changePage = new Intent(this, MainActivity.class);
    		startActivity(changePage);
    		finish();
        }
	}
	public static void proceedToMain(SplashActivity activity) {
		activity.navigateToMain();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_page);

        MapHelper.initialize(this);
    	
        splashRoot=findViewById(R.id.splashRoot);
        splashRoot.setOnTouchListener(this);
        logoBanner=(ImageView)findViewById(R.id.logoBanner);
        squareLogoRight=(ImageView)findViewById(R.id.squareLogoRight);
        logoBanner.setOnTouchListener(this);

        Log.e("SPLASH_APPID", this.getText(R.string.appid).toString());
        
        // Substring test: app id text such as "21" or "121" shows the square logo; any other text
        // hides it.
        if (this.getText(R.string.appid).toString().contains("21")) {
            logoBanner.setImageResource(R.drawable.main_banner);
            squareLogoRight.setImageResource(R.drawable.icon);
        } else {
            logoBanner.setImageResource(R.drawable.main_banner);
        	squareLogoRight.setVisibility(View.GONE);
        }
        
        MainActivity.checkConnection( this );
        
        
        new Timer().schedule( new SplashTimerTask ( this ), 1500 );
        
		
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		// it will start MainActivity on any touch..
    		
    		navigateToMain();
    	}
    	
		// Returning false leaves the touch unconsumed.
		return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		navigateToMain();
    	}

    	return super.onTouchEvent(event);
    }
    
}
