/*
 * Builds the start screen: five buttons whose click listeners are created with this fragment, plus
 * a badge on the remote button. Each time the fragment resumes, RemoteCountTask counts stored
 * projects off the main thread and rewrites the remote button label with that count. From onStart
 * to onStop the fragment listens on the local broadcast action "refresh_projects" through one
 * receiver instance. The host must implement StartCallbacks, and listener is set only while
 * attached.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;

import java.lang.ref.WeakReference;

public class StartButtonsFragment extends Fragment {

    public interface StartCallbacks {

        void onCreateRequested();

        void onOpenRequested();

        void onImportZemRequested();

        void onRemoteRequested();

        void onLibraryRequested();
    }

    StartCallbacks listener = null;

    protected Button remoteButton = null;

    protected Button importZemButton = null;

    protected Button createButton = null;

    /**
     * A single final instance, so the unregister call in onStop removes exactly the receiver
     * registered in onStart.
     */
    private final BroadcastReceiver refreshReceiver = new StartButtonsReceiver(this);

    @Override public void onAttach(final Context context) {
        // The check runs before super.onAttach, so a host without the interface fails at attach
        // time.
        if (!(context instanceof StartCallbacks)) {
            throw new IllegalStateException("Activity must implement Callbacks");
        }
        listener = (StartCallbacks) context;
        super.onAttach(context);
    }

    @Override public View onCreateView(LayoutInflater inflator,
            ViewGroup parent, Bundle saved) {
        final View view = inflator.inflate(R.layout.fragment_start, parent,
                false);
        final Button open = (Button) view.findViewById(R.id.buttonStartOpen);
        open.setOnClickListener(new StartButtonsPauseClickListener(this));
        final Button create = (Button) view.findViewById(R.id.buttonStartCreate);
        create.setOnClickListener(new StartButtonsQuitClickListener(this));
        importZemButton = (Button) view.findViewById(R.id.buttonStartImportZem);
        importZemButton.setOnClickListener(new StartButtonsFetchClickListener(this));
        remoteButton = (Button) view.findViewById(R.id.buttonStartRemote);
        remoteButton.setOnClickListener(new StartButtonsInitClickListener(this));
        final Button library = (Button) view.findViewById(R.id.buttonStartLibrary);
        // The library title string is parsed as HTML, so markup in the resource is rendered on the
        // button.
        library.setText(Html.fromHtml(getString(R.string.library_title)));
        library.setOnClickListener(new StartButtonsDeleteClickListener(this));
        return view;
    }

    @Override public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so the count refreshes after returning from another screen.
        new RemoteCountTask(this).execute();
    }

    @Override public void onStart() {
        super.onStart();
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Registration is local to the app process, and onStop removes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                refreshReceiver,
                new IntentFilter("refresh_projects"));
    }

    @Override public void onStop() {
        // The context is read before super.onStop and then used to unregister.
        final Context context = getContext();
        super.onStop();
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    static class RemoteCountTask extends AsyncTask<Void, Void, Integer> {

        private final WeakReference<StartButtonsFragment> fragmentRef;

        RemoteCountTask(StartButtonsFragment fragment) {
            fragmentRef = new WeakReference<StartButtonsFragment>(fragment);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            final StartButtonsFragment fragment = fragmentRef.get();
            // A null result tells onPostExecute to leave the label unchanged.
            if (fragment == null) {
                return null;
            }
            final Activity activity = fragment.getActivity();
            if (activity == null) {
                return null;
            }
            // The ORG edition always reports 0, so the plain label is shown; other editions count
            // the entries of a project store created by the factory.
            return PointerApp.Edition.ORG.equals(((PointerApp) activity.getApplication()).getEdition()) ?
                    0 :
                    ProjectFactoryHolder.getFactory().createProjectStore(activity).getCount();
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (count == null) {
                return;
            }
            final StartButtonsFragment fragment = fragmentRef.get();
            // The label is updated only while the fragment is added, not detached or being
            // removed, and still has its button and listener.
            if (fragment == null ||
                    !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving() ||
                    fragment.remoteButton == null || fragment.listener == null) {
                return;
            }
            final Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // Example: a count of 3 shows the remote files text, then on a new line "(3)" in bold
            // with color #00bfff; a count of 0 shows the text alone.
            if (count > 0) {
                fragment.remoteButton.setText(Html.fromHtml(context.getString(R.string.remote_files) +
                        "<br><b><font color='#00bfff'>(" + count + ")</></b>"));
            }
            else {
                fragment.remoteButton.setText(Html.fromHtml(context.getString(R.string.remote_files)));
            }
        }
    }
}
