/*
 * Builds a settings screen where the user picks a distance unit, toggles downloading of
 * attachments, logs in or out, and changes email and password. onActivityCreated opens two
 * preference files and then wires each control. The attachment preferences file is shared between
 * the toggle listener, which records a download request, and onActivityResult, which records
 * completion after UpdateActivityB returns. Two AsyncTasks post JSON to a backend with a Basic
 * Authorization header and the session's first cookie: one prefills the email field and the other
 * submits changed credentials. onPause cancels whichever of them is running, and login results
 * also come back through onActivityResult.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.gson.Gson;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.helper.MainActivityHelper;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import settings.General;

public class SettingsFragment extends Fragment {

    /**
     * DOWNLOAD_ATTACHMENTS marks that a download was requested, ATTACHMENTS_DOWNLOADED marks that
     * one finished, and DOWNLOAD_ATTACHMENTS_PREF names the preferences file holding both.
     */
    public static final String DOWNLOAD_ATTACHMENTS = "download_attachments";
    public static final String ATTACHMENTS_DOWNLOADED = "a_down";
    public static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
    /**
     * Request code for the UpdateActivityB launch; onActivityResult matches it to record
     * completion or show a download error.
     */
    public static final int DOWNLOAD_ATTACHMENTS_CODE = 1234;
    private static final String TAG = "SettingsFragment";
    /**
     * Holds the DOWNLOAD_ATTACHMENTS_PREF file and is opened in onActivityCreated, so it is null
     * before that callback runs.
     */
    private SharedPreferences sharedPreferences;
    /**
     * App-wide preferences file whose name comes from General.getAppSettings(); the toggle
     * listener removes the attachment URL entry from it when attachments are deleted.
     */
    private SharedPreferences appSharedPreferences;
    /**
     * Created in EmailDownloader.onPreExecute and dismissed by that task's onPostExecute or
     * onCancelled, so it is shared across the task's callbacks.
     */
    private ProgressDialog progress;
    /**
     * Kept so onPause can cancel a running fetch and so setEmail can replace it once it is
     * FINISHED.
     */
    private EmailDownloader downloadEmail;
    private UserInfoAsync userInfoAsync;
    /**
     * Disabled by UserInfoAsync while a request is in flight and re-enabled when it ends or is
     * cancelled.
     */
    private Button save;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.
                inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so getView() is non-null in each setter
        // called below. Mode 0 opens the files as private to the app.
        super.onActivityCreated(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(
                DOWNLOAD_ATTACHMENTS_PREF, 0);
        appSharedPreferences = getActivity().getApplicationContext().
                getSharedPreferences(((General) getActivity().getApplication()).getAppSettings(), 0);
        // Each setter reads views from the inflated layout. setEmail starts a network task whose
        // progress dialog needs the activity.
        setRadioButtonDistanceUnit();
        setSaveUserInfoButton();
        setAccountStatus();
        setEmail();
        setDownloadImages();
    }


    /**
     * Starts the email fetch only when saved credentials exist, so a logged-out user sees no
     * progress dialog.
     */
    private void setEmail() {
        WamiSessionManager.WamiCredentials credentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());
        if (credentials.exists()) {
            // An AsyncTask instance can execute only once, so a FINISHED task is replaced by a new
            // instance before it is started.
            if (downloadEmail == null ||
                    downloadEmail.getStatus() == AsyncTask.Status.FINISHED)
                downloadEmail = new EmailDownloader();

            // From Honeycomb on, execute() runs tasks one after another on a single thread; the
            // thread-pool executor lets this task run alongside UserInfoAsync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadEmail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                downloadEmail.execute();
            }
        }
    }

    private void setDownloadImages() {
        // The null check lets a layout without the toggle skip this setup entirely.
        final ToggleButton downloadButton = (ToggleButton) getView().findViewById(R.id.download_button);
        if (downloadButton != null) {

            // The toggle shows the completion flag (ATTACHMENTS_DOWNLOADED), not the request flag.
            // It is set before the listener is attached, so this initial setChecked does not start
            // a download or a delete.
            if (alreadyDownloaded(sharedPreferences))
                downloadButton.setChecked(true);
            else
                downloadButton.setChecked(false);

            downloadButton.setOnCheckedChangeListener(new ToggleButton.
                    OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a network connection the toggle is put back to its previous state
                    // instead of starting a download or deleting files.
                    if (!Utilities.checkNetworkConnection(getActivity())) {
                        if (isChecked) {
                            downloadButton.setChecked(false);
                        } else {
                            downloadButton.setChecked(true);
                        }
                    } else
                        if (isChecked) {

                            // Only the request flag is written here; the completion flag is
                            // written by onActivityResult when the update activity returns
                            // RESULT_OK.
                            SharedPreferences.Editor editor =
                                    sharedPreferences.edit();
                            editor.putBoolean(DOWNLOAD_ATTACHMENTS, true);
                            editor.apply();


                            Intent updateIntent = new Intent(getActivity(),
                                    UpdateActivityB.class);
                            // The launch carries "remote" set to true and the update URL that
                            // MainActivityHelper.setUpdateURL adds, and its result returns under
                            // DOWNLOAD_ATTACHMENTS_CODE.
                            updateIntent.putExtra("remote", true);
                            MainActivityHelper.setUpdateURL(updateIntent,
                                    ((General) getActivity().getApplication()));
                            startActivityForResult(updateIntent, DOWNLOAD_ATTACHMENTS_CODE);
                        } else {

                            SharedPreferences.Editor editor =
                                    sharedPreferences.edit();
                            SharedPreferences.Editor appEditor =
                                    appSharedPreferences.edit();

                            // Unchecking clears the request and completion flags and the
                            // app-preferences entry keyed by the JSON attachment URL, then deletes
                            // the "original" and "icon" folders under the files dir. The flags are
                            // cleared before deletion, so a failed delete is only logged and the
                            // toggle stays off.
                            editor.remove(DOWNLOAD_ATTACHMENTS);
                            editor.remove(ATTACHMENTS_DOWNLOADED);
                            appEditor.remove(((General) getActivity().getApplication()).getJsonAttachmentURL());
                            editor.apply();
                            appEditor.apply();
                            File attachments = new File(getActivity()
                                    .getApplicationContext()
                                    .getFilesDir(), "original");
                            File icons = new File(getActivity().getApplicationContext()
                                    .getFilesDir(), "icon");
                            try {
                                FileUtils.deleteDirectory(attachments);
                                FileUtils.deleteDirectory(icons);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                }
            });

        }
    }

    /**
     * Gives true only when the completion key exists and holds true; a missing key and a stored
     * false both give false.
     */
    private boolean alreadyDownloaded(SharedPreferences sharedPreferences) {
        return sharedPreferences.contains(ATTACHMENTS_DOWNLOADED) &&
                sharedPreferences.getBoolean(ATTACHMENTS_DOWNLOADED,
                        false);
    }


    /**
     * Validates the three fields on the UI thread and sends anything to the backend only when they
     * pass.
     */
    private void setSaveUserInfoButton() {
        save = (Button) getView().findViewById(R.id.save_user_info);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = ((EditText) getView().findViewById(R.id.edit_email)).getText().toString();
                String password = ((EditText) getView().findViewById(R.id.new_password)).getText().toString();
                String password_confirmation = ((EditText) getView().findViewById(R.id.new_password_confirmation)).getText().toString();
                // compareTo gives 0 only for identical strings, so any difference, including
                // letter case, shows an error dialog and sends nothing.
                if (password.compareTo(password_confirmation) != 0) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setTitle(R.string.error)
                            .setMessage(R.string.password_must_match)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alert.show();
                } else if (!password.isEmpty() && password.length() < 8) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setTitle(R.string.error)
                            .setMessage(R.string.password_minimum_length)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alert.show();

                } else if (userInfoAsync == null ||
                        userInfoAsync.getStatus() != AsyncTask.Status.RUNNING) {
                    if (userInfoAsync == null ||
                            userInfoAsync.getStatus() == AsyncTask.Status.FINISHED)
                        userInfoAsync = new UserInfoAsync();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The three strings become doInBackground's strings[0], strings[1] and
                        // strings[2] in this order: email, password, confirmation.
                        userInfoAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email,
                                password, password_confirmation);
                    } else {
                        userInfoAsync.execute(email, password, password_confirmation);
                    }
                }

            }
        });


    }

    /**
     * The label and the edit-account section are set from the credentials at setup time, while the
     * listener checks credentials.exists() again on each click.
     */
    private void setAccountStatus() {
        final TextView status = (TextView) getView().findViewById(R.id.account);
        final WamiSessionManager.WamiCredentials credentials;
        credentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());

        if (credentials.exists()) {
            //Si etichetta di logout
            status.setText(R.string.logout);
        } else {
            //Se etichetta di login
            getView().findViewById(R.id.edit_account).setVisibility(View.GONE);
            status.setText(R.string.signup_login);
        }

        status.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View view) {
                Utilities.performHapticFeedBack(getActivity(), view);
                // Disables the label until the action completes: logoutAction re-enables it at
                // once, while a login re-enables it in onActivityResult whatever the result code.
                view.setClickable(false);

                if (credentials.exists()) {
                    logoutAction(view, credentials);
                } else
                    loginAction(view, credentials);
            }
        });
    }

    /**
     * Opens LoginActivity for a result under LOGIN_REQ; the label stays unclickable until
     * onActivityResult handles that code.
     */
    private void loginAction(View view, WamiSessionManager.WamiCredentials credentials) {
        Log.e("SettingsFragment", "login");
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.putExtra("login_req", true);
        startActivityForResult(loginIntent, LoginActivity.LOGIN_REQ);
        // Called right after starting the activity so the pull_up and fade_out animations apply to
        // this transition.
        getActivity().overridePendingTransition(R.anim.pull_up, R.anim.fade_out);

    }


    /**
     * Clears the saved credentials and the session's cookie store, closes any open Facebook
     * session, then switches the label back to login and hides the edit-account section.
     */
    private void logoutAction(View view,
                              WamiSessionManager.WamiCredentials credentials) {
        Log.e("SettingsFragment", "logout");

        credentials.clearLastSaved();
        WamiSession session = new WamiSession(getActivity());
        Session facebook_session = Session.getActiveSession();
        session.getCookieStore().clear();
        // Only a session that exists and is not closed is closed; closeAndClearTokenInformation
        // also drops its cached token.
        if (facebook_session != null && !facebook_session.isClosed())
            facebook_session.closeAndClearTokenInformation();
        view.setClickable(true);
        getView().findViewById(R.id.edit_account).setVisibility(View.GONE);
        ((TextView) view).setText(R.string.signup_login);

    }


    private void setRadioButtonDistanceUnit() {
        // Shows the stored distance unit and saves each new choice as soon as the user makes it.
        final RadioGroup rg =
                (RadioGroup) getView().findViewById(R.id.
                        radio_group_distance_measure_unit);

        final RadioButton rbKm =
                (RadioButton) getView().findViewById(R.id.
                        radio_btn_settings_kilometres);


        final RadioButton rbMi =
                (RadioButton) getView().findViewById(R.id.
                        radio_btn_settings_miles);

        // Both buttons get the same background color from the notification-group color resource.
        rbKm.setBackgroundColor(getResources().getColor(R.color.bg_notification_group));
        rbMi.setBackgroundColor(getResources().getColor(R.color.bg_notification_group));


        // Any stored unit other than the two listed falls back to showing kilometres as checked.
        switch (DistancePreferencesUtils.getDistanceUnit(getActivity())) {
            case KILOMETRES_UNIT:
                rbKm.setChecked(true);
                break;
            case MILES_UNIT:
                rbMi.setChecked(true);
                break;

            default:
                rbKm.setChecked(true);
                break;
        }


        // The listener is attached after the initial check is set, so showing the stored unit
        // neither saves it again nor triggers haptic feedback.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Utilities.performHapticFeedBack(getActivity(), radioGroup);

                // i is the id of the newly checked button; ids other than the two buttons save
                // nothing.
                if (i == R.id.radio_btn_settings_kilometres) {
                    DistancePreferencesUtils.setDistanceUnit(getActivity(),
                            DistancePreferencesUtils.DistanceUnit.KILOMETRES_UNIT);


                } else if (i == R.id.radio_btn_settings_miles) {
                    DistancePreferencesUtils.setDistanceUnit(getActivity(),
                            DistancePreferencesUtils.DistanceUnit.MILES_UNIT);

                }


            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the results of both activities this fragment starts: the attachment update and
        // the login.
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case DOWNLOAD_ATTACHMENTS_CODE:
                TextView view = (TextView) getView().findViewById(R.id.download_button);

                // Only RESULT_OK sets the completion flag. On any other result the request flag
                // stays set and the toggle is not changed here, so it shows unchecked only when
                // setDownloadImages runs again.
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences.Editor editor =
                            sharedPreferences.edit();
                    editor.putBoolean(ATTACHMENTS_DOWNLOADED, true);
                    editor.apply();
                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.attachments_download_error),
                            Toast.LENGTH_LONG)
                            .show();

                }
                break;
            case LoginActivity.LOGIN_REQ:
                TextView status = (TextView) getView().findViewById(R.id.account);


                // Any code other than LOGIN_OK leaves the login label unchanged; the label is
                // re-enabled in both cases because the click handler disabled it.
                if (resultCode == LoginActivity.LOGIN_OK) {
                    Log.e(TAG, "login ok");
                    getView().findViewById(R.id.edit_account).setVisibility(View.VISIBLE);
                    status.setText(R.string.logout);

                }
                status.setClickable(true);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Running tasks are cancelled with interruption, so their onCancelled re-enables the save
        // button or dismisses the dialog instead of onPostExecute touching the view. A task that
        // is still PENDING is not cancelled.
        if (downloadEmail != null &&
                downloadEmail.getStatus() == AsyncTask.Status.RUNNING)
            downloadEmail.cancel(true);
        if (userInfoAsync != null &&
                userInfoAsync.getStatus() == AsyncTask.Status.RUNNING)
            userInfoAsync.cancel(true);
    }

    /**
     * The parameters are email, password and confirmation, in that order. The result is null when
     * the request fails with an IOException. Save stays unclickable from onPreExecute to
     * onPostExecute or onCancelled.
     */
    private class UserInfoAsync extends AsyncTask<String, Void, HttpResponse> {

        /**
         * Serialises the JsonObj request body in doInBackground.
         */
        private Gson gson = new Gson();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so a second tap cannot reach the button
            // while the request is in flight.
            save.setClickable(false);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {
            String url = "https://api.backend.example/remote-users/update-email-password";
            WamiSession session = new WamiSession(getActivity());
            DefaultHttpClient client = session.getDefaultHttpClient();
            JsonObj obj = new JsonObj(
                    ((General) getActivity().getApplication()).getGCMServerURL(), strings[0], strings[1], strings[2]);
            String json = gson.toJson(obj);
            HttpPost post = new HttpPost(url);
            String credentials = "API_USER:API_PASSWORD";
            // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
            // would break the header.
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
            try {
                // The explicit UTF-8 charset lets non-ASCII characters in the email or password
                // reach the server unchanged.
                post.setEntity(new StringEntity(json, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // Only the first cookie in the session's store is sent, formatted as "name=value;".
            post.setHeader("Cookie", session.getCookieStore().getCookies().get(0).getName() + "=" +
                    session.getCookieStore().getCookies().get(0).getValue() + ";");
            HttpResponse response = null;
            try {
                // An IOException here leaves response null, which onPostExecute reports as a
                // connection error.
                response = client.execute(post, session.getHttpContext());
            } catch (IOException e) {
                e.printStackTrace();

            }
            return response;
        }

        @Override
        protected void onCancelled() {
            // Re-enables save after a cancel from onPause; onPostExecute is not called for a
            // cancelled task.
            save.setClickable(true);
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // Re-enabled first, so every outcome, including an unhandled status code, lets the
            // user try again.
            save.setClickable(true);
            if (httpResponse == null) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.error)
                        .setMessage(R.string.connection_error_explaination)

                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alert.show();
            } else {
                // 200 shows success and 400 shows an invalid-email error. Other status codes show
                // no dialog; only the save button is re-enabled.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setTitle(R.string.success)
                            .setMessage(R.string.user_info_updated)

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alert.show();
                } else if (httpResponse.getStatusLine().getStatusCode() == 400) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setTitle(R.string.error)
                            .setMessage(R.string.invalid_email)

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alert.show();
                }
            }
        }

        /**
         * Gson uses these field names as JSON keys, so renaming a field changes the request body:
         * hostUrl, email, password and password_confirmation.
         */
        private class JsonObj {

            private String hostUrl;
            private String email;
            private String password;
            private String password_confirmation;

            public JsonObj(String hostUrl, String email, String password, String password_confirmation) {
                this.hostUrl = hostUrl;
                this.email = email;
                this.password = password;
                this.password_confirmation = password_confirmation;
            }
        }
    }

    /**
     * This task fetches the profile email to prefill the edit field. A progress dialog is shown
     * from onPreExecute until onPostExecute or onCancelled.
     */
    private class EmailDownloader extends AsyncTask<Void, Void, String> {

        private Gson gson = new Gson();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created on each run and replaces the one held in the shared field.
            progress = new ProgressDialog(getActivity());
            progress.setTitle("Loading");
            progress.setMessage("Wait while loading...");
            progress.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            WamiSession session = new WamiSession(getActivity());
            String url = "https://api.backend.example/remote-users/get-profile";
            // Stays empty when the request fails or the status is not 200, which makes
            // onPostExecute leave the email field as it is.
            String email = "";
            JsonObj obj = new JsonObj(((General) getActivity().
                    getApplication()).getGCMServerURL());
            String json = gson.toJson(obj);
            DefaultHttpClient client = session.getDefaultHttpClient();
            HttpPost post = new HttpPost(url);

            try {
                // Unlike UserInfoAsync, no charset is given here, so the library's default
                // encoding applies to the body.
                post.setEntity(new StringEntity(json));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String credentials = "API_USER:API_PASSWORD";
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            post.setHeader("Cookie", session.getCookieStore().getCookies().get(0).getName() + "=" +
                    session.getCookieStore().getCookies().get(0).getValue() + ";");
            HttpResponse response = null;

            try {
                response = client.execute(post, session.getHttpContext());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    Log.e(TAG, response.toString());

                    response.getEntity().writeTo(out);
                    response.getEntity().consumeContent();
                    Log.e(TAG, out.toString());
                    email = gson.fromJson(out.toString(), EmailObj.class).email;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            return email;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty result leaves whatever the user has already typed; the dialog is dismissed
            // in both cases.
            if (!s.isEmpty())
                ((EditText) getView().findViewById(R.id.edit_email)).setText(s);
            progress.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Dismisses the dialog when onPause cancels the task, because onPostExecute does not
            // run then.
            progress.dismiss();
        }

        /**
         * Serialised by Gson as a single-key object, {"hostUrl": ...}, the only body this request
         * sends.
         */
        private class JsonObj {

            private String hostUrl;

            public JsonObj(String hostUrl) {
                this.hostUrl = hostUrl;
            }


        }

        /**
         * Gson fills the public email field from the response's email key; other keys in the
         * response are ignored.
         */
        private class EmailObj {
            public String email;

            public EmailObj(String email) {
                this.email = email;
            }
        }
    }

}
