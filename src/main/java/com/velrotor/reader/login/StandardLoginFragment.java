/*
 * Builds the login form and, when the button is pressed, sends both fields to the view model
 * shared through getSharedViewModel. The user name is prefilled with the saved e-mail only on a
 * fresh start, so restored input survives a recreation. userPrefs is set through
 * injectDaggerComponent and has to be in place before onCreateView reads it.
 */
package com.velrotor.reader.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

/** The login page of the login/buy screen: user name (the e-mail, filled in when saved) and password. */
public class StandardLoginFragment extends BaseFragment {

    @Inject
    UserPreferences userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginbuy_login, container, false);
        EditText username = view.findViewById(R.id.loginbuy_username);
        EditText password = view.findViewById(R.id.loginbuy_password);
        if (savedInstanceState == null) {
            username.setText(userPrefs.getEmail());
        }
        // The field texts are read when the button is clicked, not when the view is built.
        view.findViewById(R.id.loginbuy_login_button).setOnClickListener(v -> getSharedViewModel(StandardLoginFragmentViewModel.class)
                .login(username.getText().toString(), password.getText().toString()));
        return view;
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }
}
