/*
 * Settings screen that copies stored preferences into its widgets and writes every change straight
 * back. onCreate first loads the saved maximum distance and three flags into the seek bar, the
 * text field and the toggles, and only then registers listeners, so filling the widgets saves
 * nothing. Two listeners keep the distance seek bar and text field in step, and only the seek bar
 * listener saves. Picking a language saves it and restarts this screen. The header and Back both
 * leave for PeakActivity.
 */
package eu.calrirex.ourhills.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.constants.Constants;
import eu.calrirex.ourhills.helper.KeyboardHelper;
import eu.calrirex.ourhills.timer.BigAdInterface;
import eu.calrirex.ourhills.utils.PreferencesUtil;

public class AppSettings extends MyActivity implements BigAdInterface {
	private static final String TAG = AppSettings.class.getName();

	private SeekBar maxDistanceSeekbar;
	private EditText maxDistanceEditTxt;
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start activity.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings);
		
		// The same stored value seeds both the seek bar and the text field, so they start out
		// equal.
		int maxDistanceVal = PreferencesUtil.LoadMaxDistanceMaxValue(getApplicationContext());
		
		maxDistanceSeekbar = (SeekBar)findViewById(R.id.appSettings_max_distance_seekbar);
		// Range is 0 to 50. The text watcher clamps typed values to the same 50, so the two limits
		// must change together.
		maxDistanceSeekbar.setMax(50);
		maxDistanceSeekbar.setProgress(maxDistanceVal);
		
		maxDistanceEditTxt = (EditText)findViewById(R.id.appSettings_max_distance_edittext);
		maxDistanceEditTxt.setText(String.valueOf(maxDistanceVal));
		
		( (ToggleButton)findViewById(R.id.appsettings_search_gps_in_bg) ).
		setChecked(PreferencesUtil.LoadSearchGpsInBackground(getApplicationContext()));

		( (ToggleButton)findViewById(R.id.appsettings_keep_calibration) ).
		setChecked(PreferencesUtil.LoadKeepCalibration(getApplicationContext()));
		
		( (ToggleButton)findViewById(R.id.appsettings_show_start_dialog) ).
		setChecked(PreferencesUtil.LoadShowStartDialog(getApplicationContext()));

		KeyboardHelper.hideKeyboard(this);
		// Listeners are attached after every widget is filled, so the setProgress, setText and
		// setChecked calls above trigger no saves and no text rewrites.
		registerListeners();
		
		initDonateVersion();
	}
	
	/**
	 * The empty body means the call at the end of onCreate does nothing on this screen.
	 */
	@Override
	protected void initDonateVersion(){
	}
	
	private void registerListeners() {
		// Tapping the header behaves exactly like Back.
		findViewById(R.id.appsettings_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		( (ToggleButton)findViewById(R.id.appsettings_search_gps_in_bg) ).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle saves its flag at once on every change, so nothing is held back
				// until the screen closes.
				PreferencesUtil.SaveSearchGpsInBackground(getApplicationContext(), isChecked);
			}
		});
		
		( (ToggleButton)findViewById(R.id.appsettings_keep_calibration) ).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtil.SaveKeepCalibration(getApplicationContext(), isChecked);
			}
		});
		
		( (ToggleButton)findViewById(R.id.appsettings_show_start_dialog) ).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtil.SaveShowStartDialog(getApplicationContext(), isChecked);
			}
		});
	    
		// Turns the typed text into a value and pushes it into the seek bar. Calling setText
		// inside afterTextChanged fires this watcher again. The repeat call ends because the
		// rewritten value is always between 0 and 50.
		maxDistanceEditTxt.addTextChangedListener(new TextWatcher(){
		       public void onTextChanged(CharSequence s, int start, int before, int count){}
		       public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		       public void afterTextChanged(Editable s) {
		    	   // An empty field becomes "0". The repeat call then parses 0 and moves the bar
		    	   // to 0.
		    	   if (s.toString().isEmpty()) {
		    		   maxDistanceEditTxt.setText("0");
		    	   } else {
		    		   int progress = 0;
		    		   try {
		    			   progress = Integer.parseInt(s.toString());
		    		   } catch (Exception e){ progress = Integer.MAX_VALUE; } // digits only: too long for an int
		    		   // Example: typing 75 rewrites the text to 50 here without touching the bar.
		    		   // The re-entered watcher then parses 50 and sets the bar to 50. The
		    		   // MAX_VALUE from the catch takes the same path.
		    		   if (progress > 50) {
		    			   progress = 50;
		    			   maxDistanceEditTxt.setText( String.valueOf(progress) );
		    		   } else {
		    			   maxDistanceSeekbar.setProgress(progress);
		    		   }
		    	   }
		       }
		    });
		
		// This is the only place the distance is saved. It is reached both by dragging the bar and
		// by the watcher's setProgress.
		maxDistanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// Only user drags copy the value into the text. Changes made by code come from the
            	// watcher, which already holds that text, so skipping them avoids rewriting the
            	// field being edited.
            	if (fromUser) {
            		maxDistanceEditTxt.setText(String.valueOf(progress));
            	}
        		PreferencesUtil.SaveMaxDistanceMaxValue(getApplicationContext(), progress);
            }
        });

		findViewById(R.id.appsettings_lang_cz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.SaveSelectedLanguage(AppSettings.this, Constants.LANGUAGE_CZ);
				reopenAppSettings();
			}
		});
		
		findViewById(R.id.appsettings_lang_sk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.SaveSelectedLanguage(AppSettings.this, Constants.LANGUAGE_SK);
				reopenAppSettings();
			}
		});
		
		findViewById(R.id.appsettings_lang_de).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.SaveSelectedLanguage(AppSettings.this, Constants.LANGUAGE_DE);
				reopenAppSettings();
			}
		});
		
		findViewById(R.id.appsettings_lang_en).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.SaveSelectedLanguage(AppSettings.this, Constants.LANGUAGE_EN);
				reopenAppSettings();
			}
		});
	}

	/**
	 * Finishing after the start removes this screen, so it is not reached again by Back.
	 */
	private void openPeakActivity() {
		Intent myIntent = new Intent(getApplicationContext(), PeakActivity.class);
		startActivity(myIntent);
		finish();
	}
	
	/**
	 * Starts a fresh AppSettings and finishes this one, so the layout is built again after the
	 * language is saved.
	 */
	private void reopenAppSettings() {
		Intent myIntent = new Intent(getApplicationContext(), AppSettings.class);
		startActivity(myIntent);
		finish();
	}
	
	/**
	 * Does not call super, so Back always goes through openPeakActivity.
	 */
	@Override
	public void onBackPressed() {
		openPeakActivity();
	}
}
