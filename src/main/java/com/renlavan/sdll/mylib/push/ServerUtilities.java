/*
 * Subscribes the device for push messages by building a request from the package name, the given
 * channel and user ids and the Android id, then posting it as JSON through a shared Volley queue.
 * register retries the send up to five times, sleeping longer after each failure. requestPost
 * builds the POST, and its response body is decrypted with the shared AESUtil before being parsed
 * as JSON. The response and error listeners only log, so nothing flows back to register once the
 * request is queued.
 */
package com.renlavan.sdll.mylib.push;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities implements CallbackListener {

	/**
	 * Satisfies CallbackListener by returning false for every call without acting on its
	 * arguments.
	 */
	@Override
	public boolean callback(Object obj, String type, int postion) {
		return false;
	}
	/**
	 * Shared by every request built in requestPost to decrypt response bodies.
	 */
	private static AESUtil aesUtil = AESUtil.getInstance("YOUR_AES_KEY");
	private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    private static final String TAG = ServerUtilities.class.getSimpleName();
	/**
	 * Register this account/device pair within the server.
	 *
	 */
	public static boolean register(final Context context, String userid, String channelid) {
		boolean flag = false;
	    // Starts between 2000 and 2999 ms and doubles after each failed attempt, so a start of
	    // 2500 gives sleeps of 2500, 5000, 10000 and 20000 ms across the four gaps between five
	    // attempts.
	    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
	    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.e(TAG, "Attempt #" + i + " to register");
            try {
				PushObj p = new PushObj();
				p.setAppId(context.getPackageName());
				p.setBaiduChannelId(channelid);
				p.setBaiduUserId(userid);
				p.setPlatform("ANDROID");
				p.setToken("");
				p.setUuid(Utils.getAndroidId(context));

				RqstMsg rqstMsg = new RqstMsg();
				rqstMsg.setSerMethod("push.subscribe");
				rqstMsg.setPf("ANDROID");
				rqstMsg.getParameters().add(p);
				JSONObject requestContent;
				// A JSON conversion failure is caught here rather than retried, so an empty JSON
				// object is posted instead.
				try {
					requestContent = JSONUtil.wrapObject(rqstMsg);
				}catch (Exception e) {
					e.printStackTrace();
					requestContent = new JSONObject();
				}
				// requestPost only queues the request, so true means queuing did not throw, not
				// that the server accepted it.
				requestPost(context, "Push", requestContent);
                flag = true;
                break;
            } catch (Exception e) {
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // No sleep follows the last attempt; the loop ends and register returns false.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag for the caller and gives up on the remaining
                    // attempts.
                    Thread.currentThread().interrupt();
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
	    }
	    return flag;
	}

	public static void requestPost(final Context context, String tag, final JSONObject requestContent) {
		String url = "https://push.example/ac/ps";
		Log.e("requestPost", "============" + url + "===========");

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url,  requestContent,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("requestPost", "===========onResponse============" + response);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("APPKEY", "YOUR_APP_KEY");
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					Log.e("parseNetworkResponse", "=============");
					InputStream is = new ByteArrayInputStream(response.data);
					String aesStr = aesUtil.decryptBase64(is);
					JSONObject resultJson = new JSONObject(aesStr);
					return Response
							.success(resultJson,
									HttpHeaderParser
											.parseCacheHeaders(response));
				} catch (Exception e) {
					// Decryption or JSON errors become a VolleyError, which reaches
					// onErrorResponse and is printed.
					VolleyError ex = new VolleyError(e);
					return Response.error(ex);
				}
			}
		};

		// Ten second timeout with one Volley retry; with multiplier 1 the retry's timeout grows to
		// twenty seconds.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));// 超时之后,重试
		// The tag lets callers cancel these requests through the queue by name, such as "Push"
		// from register.
		jsonObjRequest.setTag(tag);
		RequestManager.getRequestQueue(context).add(jsonObjRequest);
	}
}
