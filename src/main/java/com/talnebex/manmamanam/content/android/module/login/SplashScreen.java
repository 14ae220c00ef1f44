/*
 * Fragment that displays startup progress text. It registers with CallbackCenter for
 * applicationPreparative while its view exists and unregisters in onDestroyView. Each such
 * callback carries a String state as its first parameter, which is shown in stateTxt through
 * ApplicationContext.applicationHandler. newInstance records a fragment class in the arguments.
 */
package com.talnebex.manmamanam.content.android.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;

/**
 * Shows the application's preparation state while it starts up.
 */
public class SplashScreen extends Fragment implements CallbackObserver
{
    private static final String AFTER_FRAGMENT = "after_fragment_key";

    private TextView stateTxt;

    /**
     * The class is stored as a Serializable under AFTER_FRAGMENT in the arguments bundle, which
     * the framework keeps when it re-creates the fragment.
     */
    public static SplashScreen newInstance(Class<? extends Fragment> afterFragment)
    {
        SplashScreen fragment = new SplashScreen();
        Bundle args = new Bundle();
        args.putSerializable(AFTER_FRAGMENT, afterFragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks for other keys are ignored. The first parameter is cast to String without a check,
     * and the text change is posted to applicationHandler instead of touching the view inside the
     * callback.
     */
    @Override
    public void callback(int key, Object... params)
    {
        if(key == CallbackCenter.applicationPreparative)
        {
            final String state = (String) params[0];
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The view may be gone by the time the posted runnable runs, so a null
                    // stateTxt is skipped.
                    if(stateTxt != null)
                    {
                        stateTxt.setText(state);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        // Registration is tied to the view's lifetime; onDestroyView undoes it with unregisterAll,
        // so no updates arrive after the view is destroyed.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.applicationPreparative, this);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        CallbackCenter.getInstance().unregisterAll(this);
    }
}
