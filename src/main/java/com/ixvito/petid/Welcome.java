/*
 * Sets up the launcher's two ways in. The Facebook login button's callback starts
 * PetOwnerProfileActivity with the profile JSON as the string extra "FBData", or shows a try-again
 * toast on error. The maindirect view starts MainActivity in "createcard" mode without signing in.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

/**
 * The launcher: Facebook sign-in leads to the owner profile with the account's profile JSON as
 * "FBData"; the other way in opens card creation without signing in.
 */
public class Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage);

		LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
		loginButton.registerCallback(new LoginButton.ProfileCallback() {
			@Override
			public void onSignedIn(JSONObject profile) {
				Intent intent = new Intent(Welcome.this, PetOwnerProfileActivity.class);
				// The profile travels as its string form, so the receiving screen has to parse it
				// again.
				intent.putExtra("FBData", profile.toString());
				startActivity(intent);
			}

			@Override
			public void onError(String message) {
				Toast.makeText(Welcome.this, getString(R.string.try_again_later),
						Toast.LENGTH_LONG).show();
			}
		});

		findViewById(R.id.maindirect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Welcome.this, MainActivity.class);
				intent.putExtra("mode", "createcard");
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the welcome menu; returning true lets it show.
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}
}
