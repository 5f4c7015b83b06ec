/*
 * Holds a connectivity check and an asynchronous JSON fetch. asyncHttpGetJson hands a Runnable to
 * TaskHelper.execute; the Runnable sends a GET, reads the whole body, parses it as a JSONObject,
 * and posts either the result or an error code to the listener through a Handler on the main
 * Looper. A failed attempt is repeated once if it failed within one second of sending. Otherwise
 * the loop ends on the first success or failure, and a finally block releases any reader or
 * connection still held.
 */
package com.lorvavex.codescanner.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkHelper {
  public static boolean isNetworkAvailable(@NonNull Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Stays null when the connectivity service is unavailable, and the method then returns false.
    NetworkInfo activeNetworkInfo = null;
    if (connectivityManager != null)
      activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

    return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
  }

  /**
   * Codes passed to OnJsonReadyListener.onError; the catch block and the non-OK branch below
   * choose among them.
   */
  public static final int CONNECTION_ERROR = 1;
  public static final int SERVER_ERROR = 2;
  public static final int PARSE_JSON_ERROR = 3;
  public static final int UNEXPECTED_ERROR = 4;
  public static void asyncHttpGetJson(@NonNull Context context, String link, Map<String, String> headers, OnJsonReadyListener listener) {
    TaskHelper.execute(new Runnable() {
      // Bound to the main Looper, so both listener callbacks run on the main thread, whatever
      // thread runs this Runnable.
      private Handler handler = new Handler(Looper.getMainLooper());
      @Override
      public void run() {
        HttpURLConnection conn = null;
        BufferedReader in = null;
        int retries = 0;
        // Stays 0 if an exception is thrown before the request is sent, for example on a malformed
        // URL. The current time minus 0 is then far above 1000 ms, so no retry is made.
        long timeStart = 0;
        long timeNow;

        try {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            Logger.debug("#: pre froyo detected: disable keep alive");
            // This system property affects the whole process, not just this connection.
            System.setProperty("http.keepAlive", "false");
          }

          while (true) {
            try {
              URL url = new URL(link);
              conn = (HttpURLConnection) url.openConnection();

              conn.setRequestMethod("GET");
              if (headers != null) {
                for (String key : headers.keySet()) {
                  conn.setRequestProperty(key, headers.get(key));
                }
              }
              // Set after the caller's headers, so it replaces any Accept value they supplied.
              conn.setRequestProperty("Accept", "application/json");

              conn.setDoInput(true);
              conn.setDoOutput(false);

              Logger.debug("#: sending http request: %s", link);
              timeStart = System.currentTimeMillis();
              conn.connect();

              Logger.debug("#: start receiving http response..");
              if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                  sb.append(line).append("\n");
                }

                Logger.debug("#: finishing reading response, disconnecting..");
                // Both are set to null after closing so the finally block does not close them
                // again.
                in.close();
                in = null;
                conn.disconnect();
                conn = null;

                // parse errors fall through to the error handling below
                Logger.debug("#: parsing response to json object..");
                // A JSONException here goes to the catch below, which may retry the whole request
                // and otherwise reports PARSE_JSON_ERROR.
                final JSONObject json = new JSONObject(sb.toString());

                Logger.debug("#: sending json object..");
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      // Exceptions from the listener are logged instead of reaching the main
                      // Looper.
                      listener.onJsonReady(json);
                    } catch (Exception ex) {
                      Logger.error(ex);
                    }
                  }
                });
              } else {
                Logger.error("#: http error: code: %d", conn.getResponseCode());
                timeNow = System.currentTimeMillis();
                // Example: a 500 response 300 ms after sending, with retries at 0, closes the
                // connection and loops once more. A second failure, or one that arrives after 1000
                // ms, reports SERVER_ERROR, so there are at most two attempts.
                if ((timeNow - timeStart) < 1000) {
                  if (retries < 1) {
                    Logger.debug("#: retrying..");
                    if (in != null) {
                      try {
                        in.close();
                      } catch (Exception ex) {
                        Logger.error(ex);
                      }
                      in = null;
                    }

                    try {
                      conn.disconnect();
                    } catch (Exception ex) {
                      Logger.error(ex);
                    }
                    conn = null;

                    ++retries;
                    continue;
                  }
                }

                handler.post(new Runnable() {
                  @Override public void run() {
                    try {
                      listener.onError(SERVER_ERROR);
                    } catch (Exception ex) {
                      Logger.error(ex);
                    }
                  }
                });
              }

              // Reached after a success or a reported server error, and ends the loop.
              break;
            } catch (final Exception ioEx) {
              Logger.error("#: io error: %s", ioEx.getMessage());
              timeNow = System.currentTimeMillis();
              // Same one-retry rule as for HTTP errors, sharing the same retries counter, so an
              // HTTP-error retry leaves none for an exception.
              if ((timeNow - timeStart) < 1000) {
                if (retries < 1) {
                  Logger.debug("#: retrying..");
                  if (in != null) {
                    try {
                      in.close();
                    } catch (Exception ex) {
                      Logger.error(ex);
                    }
                    in = null;
                  }
                  if (conn != null) {
                    try {
                      conn.disconnect();
                    } catch (Exception ex) {
                      Logger.error(ex);
                    }
                    conn = null;
                  }
                  ++retries;
                  continue;
                }
              }

              handler.post(new Runnable() {
                @Override
                public void run() {
                  try {
                    // MalformedURLException and other IOException subclasses map to
                    // CONNECTION_ERROR. Anything other than IOException or JSONException gives
                    // UNEXPECTED_ERROR.
                    if (ioEx instanceof IOException)
                      listener.onError(CONNECTION_ERROR);
                    else if (ioEx instanceof JSONException)
                      listener.onError(PARSE_JSON_ERROR);
                    else
                      listener.onError(UNEXPECTED_ERROR);
                  } catch (Exception ex) {
                    Logger.error(ex);
                  }
                }
              });

              break;
            }
          }
        }
        finally {
          // Releases whatever the loop left open; anything already closed was set to null.
          if (in != null) {
            try {
              in.close();
            }
            catch (Exception ex){
              Logger.error(ex);
            }
          }
          if (conn != null){
            try {
              conn.disconnect();
            }
            catch (Exception ex){
              Logger.error(ex);
            }
          }
        }
      }
    });
  }

  /**
   * Both callbacks run on the main thread, and each request ends with one of them being posted.
   */
  public interface OnJsonReadyListener {
    void onJsonReady(JSONObject json);
    void onError(int errCode);
  }
}
