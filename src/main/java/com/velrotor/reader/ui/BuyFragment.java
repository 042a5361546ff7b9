/*
 * Loads the purchase options from the server when its view is created, and buys an option when it
 * is tapped. Both requests run on an IO thread through answer, which executes an OkHttp call and
 * parses the body as JSON, then return to the main thread. Results leave this class only through
 * the view model's busy, error and signedIn values. LoginBuyActivity observes these to show the
 * spinner or a message, or to finish. A purchase also sends the provisional issue set on that view
 * model.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.ui.buy.adapter.BuyAdapter;
import com.velrotor.reader.ui.buy.data.BuyItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The purchase page of the login/buy screen: the options the server offers; a tap asks the server
 * to buy the option (for the issue being opened, when there is one). Only a paid purchase signs in.
 */
public class BuyFragment extends BaseFragment {

    @Inject
    KioskRepository kioskRepository;

    private StandardLoginFragmentViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is the list itself, and it is returned as the fragment's view.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.loginbuy_buy, container, false);
        mViewModel = getSharedViewModel(StandardLoginFragmentViewModel.class);
        BuyAdapter adapter = new BuyAdapter(getAppResources(), this::buy);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Any failure, from the network or from the JSON, shows the no_network message and leaves
        // the list empty.
        Single.fromCallable(this::loadItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(adapter::submitList, error -> mViewModel.getError().setValue(getAppResources().getString(R.string.no_network)));
        return list;
    }

    private void buy(BuyItem item) {
        // Busy is cleared again on both outcomes.
        mViewModel.getBusy().setValue(true);
        Single.fromCallable(() -> purchase(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(paid -> {
                    mViewModel.getBusy().setValue(false);
                    // Only an answer with paid set to true signs in. A false or missing flag shows
                    // the unpaid message.
                    if (paid) {
                        mViewModel.getSignedIn().setValue(true);
                    } else {
                        mViewModel.getError().setValue(getAppResources().getString(R.string.loginbuy_unpaid));
                    }
                }, error -> {
                    mViewModel.getBusy().setValue(false);
                    mViewModel.getError().setValue(getAppResources().getString(R.string.no_network));
                });
    }

    private List<BuyItem> loadItems() throws Exception {
        // A missing id in any item throws and fails the whole load. A missing description, price
        // or currency becomes an empty string.
        JSONArray items = answer(new Request.Builder().url(url(R.string.url_buy_items)).build()).getJSONArray("items");
        List<BuyItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            list.add(new BuyItem(item.getString("id"), item.optString("description"), item.optString("price"), item.optString("currency")));
        }
        return list;
    }

    private boolean purchase(BuyItem item) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("id", item.getId());
        ProvisionalKt.ProvisionalItem provisional = mViewModel.getProvisional();
        // Without a provisional issue, the purchase is sent with the option id alone.
        if (provisional != null) {
            form.add("customer", provisional.getCustomer()).add("catalog", String.valueOf(provisional.getCatalog()));
        }
        // optBoolean yields false when the answer has no paid field.
        return answer(new Request.Builder().url(url(R.string.url_buy_purchase)).post(form.build()).build()).optBoolean("paid");
    }

    private static JSONObject answer(Request request) throws Exception {
        // Runs synchronously, so it must be called off the main thread. try-with-resources closes
        // the response on every path.
        try (Response response = OkHttpFactory.INSTANCE.getClient().newCall(request).execute()) {
            // Any non-2xx status becomes an IOException, which both callers' error handlers report
            // as no network.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return new JSONObject(response.body().string());
        }
    }

    private String url(int template) {
        // Turns a string resource template into a request URL, first through Replace.in and then
        // through URLHelper.enrichUrl.
        return URLHelper.enrichUrl(Replace.in(getAppResources().getString(template))).format().toString();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }
}
