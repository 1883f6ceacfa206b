package com.ixvito.petid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;


import com.ixvito.petid.server.PetIdServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh PetID server replacement on 127.0.0.1, with the app's
 * AsyncTasks queued so that flush() runs them and their callbacks to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PetIdTestCase {

	static final String CLUB2_PASSWORD = "crc-secret";
	static final String CLUB3_PASSWORD = "bunny-secret";

	PetIdServer mServer;
	PausedExecutorService mExecutor;
	HttpServer mFaultyServer;
	String mFaultyAnswer;

	@Before
	public void startServer() throws IOException {
		Map<String, String> passwords = new HashMap<String, String>();
		passwords.put("2", CLUB2_PASSWORD);
		passwords.put("3", CLUB3_PASSWORD);
		mServer = PetIdServer.start(0, passwords);
		System.setProperty("petid.server", mServer.getAddress());
		mExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
		// The profile screens show the Facebook picture; no test fetches it.
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void stopServer() {
		mServer.stop();
		if (mFaultyServer != null) {
			mFaultyServer.stop(0);
		}
	}

	/** Points the tasks made from now on at a server that answers every request with body. */
	void serverAnswers(String body) throws IOException {
		mFaultyAnswer = body;
		if (mFaultyServer == null) {
			mFaultyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			mFaultyServer.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					byte[] out = mFaultyAnswer.getBytes(StandardCharsets.UTF_8);
					exchange.getRequestBody().readAllBytes();
					exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
					exchange.getResponseBody().write(out);
					exchange.close();
				}
			});
			mFaultyServer.start();
		}
		System.setProperty("petid.server", "http://127.0.0.1:"
				+ mFaultyServer.getAddress().getPort());
	}

	/** Runs queued tasks and main-thread work until nothing is left. */
	void flush() {
		do {
			mExecutor.runAll();
			shadowOf(getMainLooper()).idle();
		} while (mExecutor.hasQueuedTasks());
	}

	Context context() {
		return RuntimeEnvironment.getApplication();
	}

	<T extends Activity> T start(Class<T> activity, Intent intent) {
		T a = Robolectric.buildActivity(activity, intent).setup().get();
		flush();
		return a;
	}

	/** Starts the activity that the given one asked for last, checking its class. */
	<T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A form POST straight to the server, as the app's tasks send it. */
	String post(String script, String... keyValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.getAddress()
				+ "/app/petid/api/" + script).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return answer;
	}

	/** A user as addfacebookinfo.php makes one; returns the user id. */
	String newUser(String fbapiid, String name) throws IOException {
		String answer = post("addfacebookinfo.php", "fbapiid", fbapiid, "nameofuser", name,
				"hometown", "Khon Kaen", "location", "Phuket", "email", fbapiid + "@example.com");
		return answer.replaceAll(".*\"user_id\":\"(\\d+)\".*", "$1");
	}

	/** A pet registered as register.php takes it, photo included; returns e.g. "DG0000001". */
	String registerPet(String code, String nameTh, String nameEn, String birthday, int color)
			throws IOException {
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.addBinaryBody("image", jpeg(color, 70, 90), org.apache.http.entity.ContentType
				.create("image/jpeg"), "image.jpg");
		String[] fields = { "name_th", nameTh, "name_en", nameEn, "lastname_th", "Lastth",
				"lastname_en", "Lasten", "birthday", birthday, "address", "Bangkok", "pettype",
				code, "gender", "1", "breed", "Mixed", "color", "Brown" };
		for (int i = 0; i < fields.length; i += 2) {
			entity.addTextBody(fields[i], fields[i + 1]);
		}
		HttpPost request = new HttpPost(mServer.getAddress() + "/app/petid/api/register.php");
		request.setEntity(entity.build());
		return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
	}

	/** Registers a pet and links it to the user; returns its full id. */
	String ownedPet(String userId, String code, String nameTh, String nameEn, int color)
			throws IOException {
		String id = registerPet(code, nameTh, nameEn, "2020-3-15", color);
		post("connectid.php", "userid", userId, "petid", id.substring(2), "pettype", code);
		return id;
	}

	/**
	 * Browses for a photo of one colour as a person would: the picker returns the file, then
	 * android-crop's screen returns its output, as the host and the library would.
	 */
	void pickPhoto(Activity activity, View browse, int color) throws IOException {
		pickPhoto(activity, browse, jpeg(color, 350, 450));
	}

	/** Picks the photo file, then crops it as a whole. */
	void pickPhoto(Activity activity, View browse, byte[] photo) throws IOException {
		Intent crop = pickForCrop(activity, browse, photo);
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), photo);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		flush();
	}

	/** Picks the photo file; returns the crop request the app then starts. */
	Intent pickForCrop(Activity activity, View browse, byte[] photo) throws IOException {
		browse.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), photo);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** A signed-in owner with one dog, Dang (DG0000001); returns the user id. */
	String signedInOwnerWithDog() throws IOException {
		String userId = newUser("fb1", "Owner");
		ownedPet(userId, "DG", "Dang", "Red", 0xFFAA3300);
		signIn(userId);
		return userId;
	}

	PetDetailNoFragmentActivityOnline openDogDetail() {
		return start(PetDetailNoFragmentActivityOnline.class, new Intent().putExtra("id",
				"0000001").putExtra("pettype", "DG"));
	}

	void signIn(String userId) {
		MyApplication.saveUserId(context(), userId);
	}

	static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Whether two colours differ by at most a JPEG's rounding. */
	static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}
}
