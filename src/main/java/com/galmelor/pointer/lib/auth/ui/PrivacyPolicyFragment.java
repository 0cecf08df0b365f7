/*
 * Shows the privacy policy text and two buttons whose taps reach the host activity through
 * PrivacyPolicyListener: continue calls onContinue and quit calls onQuit. The listener is taken
 * from the context in onAttach and cleared in onDetach, so both button handlers check it for null.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;

public class PrivacyPolicyFragment extends Fragment {

    public interface PrivacyPolicyListener {
        void onContinue();
        void onQuit();
    }

    /**
     * Package-visible so that PolicyContinueListener and PolicyQuitListener can read it.
     */
    PrivacyPolicyListener listener = null;

    @Override
    public void onAttach(Context context) {
        // A host without the interface makes attach throw IllegalStateException before
        // super.onAttach runs.
        if (context instanceof PrivacyPolicyListener) {
            super.onAttach(context);
            this.listener = (PrivacyPolicyListener) context;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View policyView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        final Button continueButton = (Button) policyView.findViewById(R.id.buttonPrivacyPolicyContinue);
        continueButton.setOnClickListener(new PolicyContinueListener(this));
        final TextView policyTextView = ((TextView) policyView.findViewById(R.id.textViewPrivacyPolicy));
        // The policy string resource is parsed as HTML, so its tags are shown as formatting rather
        // than as literal text.
        policyTextView.setText(Html.fromHtml(getString(R.string.policy)));
        final Button quitButton = (Button) policyView.findViewById(R.id.buttonPrivacyPolicyQuit);
        quitButton.setOnClickListener(new PolicyQuitListener(this));
        return policyView;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

}
