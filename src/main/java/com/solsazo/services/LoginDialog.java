/*
 * Shows a login form and checks the entered email and password by querying the given content
 * provider on a background LongWaitingThread. The run callback stores its outcome in the passFail
 * and error fields, and the finish callback reads them to either report success to the
 * OnLoginListener and close the dialog, or show the error text. setDefault can prefill both
 * fields, and SetOnLoginListener must be called before login is pressed for a success to be
 * reported.
 */
package com.solsazo.services;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;
import com.solsazo.common.LongWaitingThread;
import com.solsazo.common.OnFinishedListener;
import com.solsazo.common.OnRunListener;
import com.solsazo.common.R;

public class LoginDialog extends Dialog {
	
	private EditText editTextEmail, editTextPassword;
	private TextView textViewError, textViewInfo;
	private Button buttonLogin, buttonRegister, buttonCancel;
	private ApplicationUtility applicationUtility;
	private OnLoginListener onLoginListener = null;
	/**
	 * passFail and error are written by the run callback and read by the finish callback of the
	 * same login attempt; both are reset at the start of every attempt, so a stale result cannot
	 * carry over.
	 */
	private boolean passFail = false;
	private String error;	
	
	public LoginDialog(final Context context, final Uri contentURI, final ContentResolver contentResolver) {
		super(context);
		applicationUtility = new ApplicationUtility(context);
		setTitle("ExampleSoft - " + context.getText(R.string.labelLogin));
		setContentView(R.layout.login);
		
		editTextEmail = (EditText)findViewById(R.id.editTextEmail);
		editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		textViewError = (TextView)findViewById(R.id.textViewError);
		textViewInfo = (TextView)findViewById(R.id.textViewInfo);
		buttonLogin = (Button)findViewById(R.id.buttonLogin);
		buttonRegister = (Button)findViewById(R.id.buttonRegister);
		buttonCancel = (Button)findViewById(R.id.buttonCancel);
		
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				LongWaitingThread loginThread = new LongWaitingThread(new OnRunListener(){
					public void OnRun() {
						passFail = false;
						error = "";
						// The credentials go in as selection arguments with an empty selection and
						// sort order, so the provider behind contentURI alone decides how to check
						// them.
						String selectionArgs[] = new String[] {editTextEmail.getText().toString(), editTextPassword.getText().toString()};
						String projections[] = {"login"};
						Cursor cursor = contentResolver.query(contentURI, projections, "", selectionArgs, "");					
						if (cursor != null && cursor.moveToFirst()) {
							error = cursor.getString(cursor.getColumnIndex("error"));
							// A row whose error column is null or empty counts as a successful
							// login, and any other text becomes the failure message; a null cursor
							// or one with no rows gets the generic login-failed message instead.
							if (error == null || error.equalsIgnoreCase("")) {
								passFail = true;
							}
						}
						else {
							error = context.getString(R.string.messageLoginFailed);
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				}, new OnFinishedListener() {
					public void OnFinished() {
						if (passFail) {
							if (onLoginListener != null) {
								// The fields are read again here, so the listener receives their
								// text as it stands when the background work finishes.
								onLoginListener.onLogin(editTextEmail.getText().toString(), editTextPassword.getText().toString());
							}
							dismiss();
						}
						else {
							displayError(error);
						}
					}
				});
				loginThread.start();				
			}
		});
		
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applicationUtility.showWebSite("ExampleSoft - " + context.getString(R.string.labelRegister), "https://examplesoft.example/mobile/maccount/androidembedregisterfromlogin");					
			}
		});		
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void SetOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}
	
	public void setDefault(String userId, String password) {
		editTextEmail.setText(userId);
		editTextPassword.setText(password);
	}
	
	private void displayError(String error) {
		textViewError.setText(error);
		// Within this class textViewInfo is only ever made visible, not hidden again.
		textViewInfo.setVisibility(View.VISIBLE);
	}
}
