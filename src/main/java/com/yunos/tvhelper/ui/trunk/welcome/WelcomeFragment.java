package com.yunos.tvhelper.ui.trunk.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.trunk.R;

/**
 * The splash of WelcomeActivity, behind the privacy policy and while local devices load: the app's
 * icon and name. A plain fragment, since WelcomeActivity is no BaseActivity and no bundle is loaded
 * before the policy is accepted.
 */
public class WelcomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False, because the fragment manager adds the returned view to the container itself; true
        // would add it twice.
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }
}
