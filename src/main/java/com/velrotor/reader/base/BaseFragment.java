package com.velrotor.reader.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.trello.rxlifecycle4.components.support.RxFragment;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper;

import javax.inject.Inject;

/**
 * Root of the app's fragments: injected when attached, before any of its own callbacks read the
 * fields.
 */
public abstract class BaseFragment extends RxFragment {

    @Inject
    public ViewModelFactory viewModelFactory;
    @Inject
    public AppResources appResources;

    public abstract void injectDaggerComponent();

    @Override
    public void onAttach(Context context) {
        injectDaggerComponent();
        super.onAttach(context);
    }

    public AppResources getAppResources() {
        return appResources;
    }

    /** The view model of the host activity, shared by every fragment of that activity. */
    public <T extends ViewModel> T getSharedViewModel(Class<T> modelClass) {
        FragmentActivity activity = requireActivity();
        T viewModel = new ViewModelProvider(activity, viewModelFactory).get(modelClass);
        if (viewModel instanceof BaseViewModel && activity instanceof DialogHelper) {
            ((BaseViewModel<?>) viewModel).setDialogHelper((DialogHelper) activity);
        }
        return viewModel;
    }
}
