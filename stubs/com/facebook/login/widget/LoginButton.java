/*
 * Stand-in for the Facebook sign-in button, whose SDK is not served here. A click signs in the
 * account that the run names, with no network: the system property "facebook.account" holds that
 * account's profile as JSON (id, name, first_name, email, ...), and the callback receives it.
 * With no account named, the sign-in fails.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginButton extends Button {

	public interface ProfileCallback {
		void onSignedIn(JSONObject profile);

		void onError(String message);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerCallback(final ProfileCallback callback) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = System.getProperty("facebook.account");
				if (account == null) {
					callback.onError("No account to sign in");
					return;
				}
				try {
					callback.onSignedIn(new JSONObject(account));
				} catch (JSONException e) {
					callback.onError(e.getMessage());
				}
			}
		});
	}
}
