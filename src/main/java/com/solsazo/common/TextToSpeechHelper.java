package com.solsazo.common;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class TextToSpeechHelper implements TextToSpeech.OnInitListener {
	/**
	 * Static, so all helper instances share one engine. speak() uses the one created last, and
	 * cleanUp() on any helper shuts it down for all of them.
	 */
	private static TextToSpeech TTS;
	private Locale locale;
	private Activity activity;
	
	public TextToSpeechHelper(Activity activity, Locale locale) {
		this.activity = activity;
		this.locale = locale;
	}
	
	/* Create intent to determine if TTS capability exists.
	 */
	public void checkTextToSpeech(int checkCode) {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		
		// The result is delivered to the activity's onActivityResult with the given request code
		activity.startActivityForResult(checkIntent, checkCode);  
	} 
	
	/* Creates a new TextToSpeech instance, whose initialization is reported to onInit().
	 */
	public void createTextToSpeechInstance(int resultCode) {
		/* if the device actually has TTS data installed, we create a new instance of 
		 * TextToSpeech.
		 */
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			// Create a new TextToSpeech instance; the language is set in onInit()
			TTS = new TextToSpeech(activity, this);
		} 
		else { // missing data, so create an intent to install
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			
			activity.startActivity(installIntent); 
		}
	}

	/**
	 * Does nothing until an engine has been created. QUEUE_FLUSH drops whatever is queued or still
	 * being spoken.
	 */
	public static void speak(String titleText) {
		if (TTS != null)
			TTS.speak(titleText, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	// Implements TextToSpeech.OnInitListener.
	@Override
	public void onInit(int status) {
		/* TTS engine has been initialized, so we can set the language. Otherwise, log an error.
		 */
		if (status == TextToSpeech.SUCCESS) {
			int result = TTS.setLanguage(locale);
			
			// check if language is not supported by the installed Android TTS engine
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
				Log.e("", "Language is not available.");
			
		} else
			Log.e("", "Could not initialize TextToSpeech."); // error.
	}
	
	/**
	 * Call from the activity's teardown to release the engine.
	 */
	public void cleanUp() {
		if (TTS != null) {
			TTS.stop();
			TTS.shutdown();
		}
	}
}
