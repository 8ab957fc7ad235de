/*
 * Shows one checkbox whose state is read from the boolean shared preference "auto" and written
 * back to it on every toggle.
 */
package cn.teldario.snow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.teldario.snow.R;
import cn.teldario.snow.utils.UtilSharedPreference;

public class SettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        CheckBox auto= view.findViewById(R.id.cb_auto);
        // Restored before the listener is attached, so setting it does not rewrite the preference.
        auto.setChecked(UtilSharedPreference.getBooleanValue(getActivity(),"auto"));
        auto.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UtilSharedPreference.saveBoolean(getActivity(),"auto",b);
            }
        });
        return view;
    }
}
