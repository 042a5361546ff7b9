/*
 * Takes a subscription number and passes it to the shared login view model. The field is prefilled
 * from UserPreferences. The button passes the field's text to useSubscriptionNumber, whose outcome
 * reaches the screen through that view model.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;

import javax.inject.Inject;

/** The subscription number page of the login/buy screen. */
public class SubscriptionFragment extends BaseFragment {

    @Inject
    AuthenticateManager authenticateManager;
    @Inject
    UserPreferences userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginbuy_code, container, false);
        EditText number = view.findViewById(R.id.loginbuy_code);
        number.setHint(R.string.loginbuy_subscription_hint);
        // Prefilled only on first creation, so text restored after a configuration change is not
        // overwritten.
        if (savedInstanceState == null) {
            number.setText(userPrefs.getSubscriptionNumber());
        }
        // The view model is fetched at tap time and gets the text as typed, even when it is empty.
        view.findViewById(R.id.loginbuy_code_button).setOnClickListener(v -> getSharedViewModel(StandardLoginFragmentViewModel.class)
                .useSubscriptionNumber(number.getText().toString()));
        return view;
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }
}
