/*
 * Shows a screen that offers to register or log in and forwards the choice to its host. The view
 * gives each button its own click listener, built with this fragment. onAttach requires the host
 * to implement ChoiceListener and keeps it in listener until onDetach clears it.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmelor.pointer.edu.R;

public class AccountChoiceFragment extends Fragment {
	
	public interface ChoiceListener {
		void onAccountChosen(int choice);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_account_choice, container, false);
		Button createButton = (Button) root.findViewById(R.id.buttonAccountChoiceRegister);
		Button loginButton = (Button) root.findViewById(R.id.buttonAccountChoiceLogin);
		createButton.setOnClickListener(new ChoiceZeroClickListener(this));
		loginButton.setOnClickListener(new ChoiceOneClickListener(this));
		return root; 
	}

    ChoiceListener listener;

	@Override
	public void onAttach(Context activity) {
		// The check runs before super.onAttach, so an unsuitable host fails at once with
		// IllegalStateException.
		if (activity instanceof ChoiceListener) {
			listener = (ChoiceListener) activity; 
		} else {
			// The host must implement ChoiceListener
			throw new IllegalStateException();
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
        listener = null;
	}
}
