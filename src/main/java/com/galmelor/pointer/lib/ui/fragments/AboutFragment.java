/*
 * A title-less dialog showing an animation, the app version, an HTML text with clickable links,
 * and which account the app is registered to. The animation is loaded in onStart and the account
 * is looked up in onResume. Both run in background tasks that hold the fragment only weakly. Each
 * task checks that the fragment is still added, not removing and not detached before it touches
 * the views, so a dialog closed mid-task is left alone.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.AuthClient;

import java.lang.ref.WeakReference;

/**
 * About dialog.
 * 
 */
public class AboutFragment extends DialogFragment {
    /**
     * Image view showing the about animation.
     */
    private ImageView frameImage;
    /**
     * Text view containing the version of this application.
     */
    private TextView versionView;

    /**
     * Text view showing to which account this application is registered.
     */
    private TextView registeredToView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the chosen no-title style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_about, container);
        frameImage = (ImageView) view.findViewById(R.id.imageViewAboutFrame);
        registeredToView = (TextView) view
                .findViewById(R.id.textViewAboutRegisteredTo);
        versionView = (TextView) view.findViewById(R.id.textViewAboutVersion);
        TextView aboutMore = (TextView) view
                .findViewById(R.id.textViewAboutMore);
        aboutMore.setText(Html.fromHtml(getString(R.string.about_more)));
        // Without LinkMovementMethod the links in the HTML text would render but not respond to
        // taps.
        aboutMore.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the registered-to line is recomputed each time the dialog comes
        // back to the foreground.
        new AccountLookupTask(getContext(), this).execute();
        FragmentActivity activity = getActivity();
        if (null != activity) {
            versionView.setText(AuthClient.getAppVersion(activity));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animation is loaded only when the image has no drawable yet, so a stop/start cycle
        // keeps the running animation instead of loading it again.
        if (null == frameImage.getDrawable()) {
            AnimationLoadTask task = new AnimationLoadTask(this);
            task.execute();
        }
    }

    /**
     * Async. task loading the about animation.
     */
    private static class AnimationLoadTask extends
            AsyncTask<Void, Void, Drawable> {
        /**
         * A weak reference lets the dismissed dialog be collected while the task is still pending.
         */
        private final WeakReference<AboutFragment> fragmentRef;

        AnimationLoadTask(AboutFragment f) {
            fragmentRef = new WeakReference<AboutFragment>(f);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            AboutFragment fragment = fragmentRef.get();
            // A null result here, when the fragment or its context is gone, makes onPostExecute
            // skip the view update.
            if (null == fragment) {
                return null;
            }

            Context context = fragment.getContext();
            if (null == context) {
                return null;
            }
            return ContextCompat.getDrawable(context, R.drawable.animation_about);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            AboutFragment fragment = fragmentRef.get();
            if (null != fragment && null != result
                    && null != fragment.frameImage && fragment.isAdded()
                    && !fragment.isRemoving() && !fragment.isDetached()) {
                // The animation_about resource is expected to be an AnimationDrawable. start() is
                // called after it is attached to the view.
                fragment.frameImage.setImageDrawable(result);
                ((AnimationDrawable) result).start();
            }
        }

    }

    /**
     * Async. task querying the account used by this application.
     * 
     */
    private static class AccountLookupTask extends
            AsyncTask<Void, Void, String> {
        /**
         * Weak reference to context;
         */
        private final WeakReference<Context> contextRef;
        /**
         * Weak reference to about dialog.
         */
        private final WeakReference<AboutFragment> fragmentRef;

        AccountLookupTask(Context c, AboutFragment f) {
            contextRef = new WeakReference<Context>(c);
            fragmentRef = new WeakReference<AboutFragment>(f);
        }

        @Override
        protected String doInBackground(Void... params) {
            Context context = contextRef.get();
            // A null result means no context, and onPostExecute then leaves the text unchanged.
            if (null == context) {
                return null;
            }

            // If the app name string ends with "Educational", the fixed ltu string is returned and
            // no account is queried.
            boolean isEdu = context.getString(R.string.app_name).endsWith(
                    "Educational");
            if (isEdu) {
                return context.getString(R.string.ltu);
            }

            String accountName = "";
            AccountManager accountManager = AccountManager.get(context);
            Account account = null;
            Account[] accounts = accountManager
                    .getAccountsByType("com.galmelor.pointer");
            // Only the first account of this type is used. With none, the empty string is returned
            // and later shown as unlicensed.
            if (accounts.length < 1) {
                return accountName;
            }
            account = accounts[0];

            if (null == account) {
                return accountName;
            }

            try {
                // blockingGetAuthToken blocks, which is why this runs in doInBackground. With
                // false, no failure notification is posted.
                String token = accountManager.blockingGetAuthToken(account,
                        "com.galmelor.pointer", false);
                // Check if the token seems to be well formed.
                boolean tokenSeemsGood = (null != token && 46 == token
                        .length());
                // Only a token of exactly 46 characters yields the account name. A null token, any
                // other length, or any exception gives the empty string.
                if (tokenSeemsGood) {
                    accountName = account.name;
                } else {
                    return accountName;
                }
            } catch (Exception e) {
                return accountName;
            }
            return accountName;
        }

        @Override
        protected void onPostExecute(String result) {
            Context context = contextRef.get();
            AboutFragment fragment = fragmentRef.get();
            if (null != result && null != context && null != fragment
                    && fragment.isAdded() && !fragment.isRemoving()
                    && !fragment.isDetached()) {
                // The empty string becomes the unlicensed text. Any other result, the account name
                // or the ltu string, is formatted into about_registered_to and rendered as HTML.
                if ("".equals(result)) {
                    result = context.getString(R.string.unlicensed);
                }
                fragment.registeredToView.setText(Html
                        .fromHtml(context.getString(
                                R.string.about_registered_to, result)));
            }
        }

    }
}
