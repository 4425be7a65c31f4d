/*
 * Abstract base for the app's fragments: onCreate builds an Rx subscription composite, a Retrofit
 * provider and an EventBus handle, and subclasses fill rootView through createView. The root view
 * is cached, so onCreateView inflates only once per instance. Bus registration follows onResume
 * and onPause, and the subscriptions are ended in onDestroy.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.NetworkClient;

import com.trello.rxlifecycle.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends RxFragment {
    public Context context;

    protected retrofit2.Retrofit serviceProvider;
    public EventBus eventBus;
    protected rx.subscriptions.CompositeSubscription disposables;
    protected View rootView;


    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity variant stores the application context, not the activity itself.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new rx.subscriptions.CompositeSubscription();
        serviceProvider = NetworkClient.getRetrofit(getActivity());
        eventBus = EventBus.getDefault();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation, so createView runs only while no view exists yet; a
        // subclass that never assigns rootView makes this return null.
        if(rootView == null) {
            createView(inflater,container);
        }
        return rootView;
    }

    abstract public void createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with register in onResume, so bus events reach the fragment only while it is
        // resumed.
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Subscribe
    public void haha(String message) {
    }
}
