package com.ixvito.petid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixvito.petid.server.PetIdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: does the host's part. It starts the PetID server replacement on 127.0.0.1, points
 * the app at it, launches Welcome under Robolectric and writes the screen to target/welcome.png.
 * Run it with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PetIdServer server = PetIdServer.start(0, new HashMap<String, String>());
		System.setProperty("petid.server", server.getAddress());
		View screen = Robolectric.buildActivity(Welcome.class).setup().get().getWindow()
				.getDecorView();
		shadowOf(getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/welcome.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Welcome, with the server replacement at " + server.getAddress()
				+ ", shown in " + png.getAbsolutePath());
		server.stop();
	}
}
