/*
 * Builds the settings screen, loading each control's state from the PreferencesManager singleton
 * and writing every user change straight back to it. onCreateView binds the layout's views into
 * the annotated fields, restores the switch and spinner positions, and only then attaches
 * listeners. The storage-location row appears only when external storage is writeable, and the
 * default-speed row only on API 23 and later. The feedback row opens a separate activity, and the
 * log-out button hands off to the hosting MainActivity.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.providers.MemoryPath;
import com.branera.branera.providers.PreferencesManager;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SettingsFragment class
 */

public class SettingsFragment extends Fragment {

    @BindView(R.id.settings_fragment_swipe_to_change_tabs)
    Switch switchSwipeChangeTabs;

    /**
     * Set on every time the screen is built; its listener refuses to turn it off, and nothing
     * about it is stored.
     */
    @BindView(R.id.settings_fragment_awesome_and_unique)
    Switch switchAwesomeUnique;

    @BindView(R.id.settings_fragment_delete_video_after_finishing)
    Switch switchAutoDeleteVideo;

    @BindView(R.id.settings_fragment_logout)
    Button buttonLogOut;

    @BindView(R.id.settings_fragment_report_bug)
    View viewReportOrLeaveFeedback;

    /**
     * Made visible in onCreateView only on API 23 and later.
     */
    @BindView(R.id.settings_fragment_default_video_speed_layout)
    View viewDefaultVideoSpeedLayout;

    @BindView(R.id.settings_fragment_default_video_speed_separator)
    View viewDefaultVideoSpeedSeparator;

    @BindView(R.id.settings_fragment_default_video_speed)
    Spinner spinnerDefaultVideoSpeed;

    @BindView(R.id.settings_fragment_storage_location_spinner)
    Spinner storageLocationSpinner;

    /**
     * Made visible in onCreateView only when external storage is writeable.
     */
    @BindView(R.id.settings_fragment_storage_location_layout)
    View storageLocationLayout;

    @BindView(R.id.settings_fragment_storage_location_separator)
    View storageLocationSeparator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before any annotated field is touched below, since those fields stay null until
        // binding.
        ButterKnife.bind(this, view);

        // Set Activity Title
        getActivity().setTitle(getString(R.string.settings_fragment_title));

        // Set subtitle
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSubtitle(getString(R.string.toolbar_subtitle_empty));
        }

        // Setup switch values from past choice
        switchSwipeChangeTabs.setChecked(PreferencesManager.getInstance().getEnableSwipeChangeTabs());
        switchAutoDeleteVideo.setChecked(PreferencesManager.getInstance().getAutoDeleteVideoAfterFinishing());
        // Not read from preferences, unlike the two switches above.
        switchAwesomeUnique.setChecked(true);

        // Set listeners
        switchSwipeChangeTabs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists each toggle immediately; because this listener is attached after the
                // setChecked calls above, restoring the saved value does not trigger a write.
                PreferencesManager.getInstance().setEnableSwipeChangeTabs(isChecked);
            }
        });

        switchAwesomeUnique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked(true) call fires this listener again with isChecked true, which
                // does nothing, so the switch snaps back on after one extra callback.
                if(!isChecked) switchAwesomeUnique.setChecked(true); // Impossible to check false
            }
        });

        switchAutoDeleteVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.getInstance().setAutoDeleteVideoAfterFinishing(isChecked);
            }
        });

        viewReportOrLeaveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReportOrFeedbackActivity();
            }
        });

        buttonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // If there's external storage available, display the option

        if(MemoryPath.isExternalStorageWriteable()) {

            // These rows are made visible here only; otherwise they keep the visibility set in the
            // layout.
            storageLocationSeparator.setVisibility(View.VISIBLE);
            storageLocationLayout.setVisibility(View.VISIBLE);

            // List order matters: position 0 is internal and 1 is external, matching the values
            // the listener below writes.
            List<String> storageList = new ArrayList<>(Arrays.asList(getString(R.string.settings_storage_location_internal),
                    getString(R.string.settings_storage_location_external)));
            ArrayAdapter<String> storageArrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, storageList);
            storageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            storageLocationSpinner.setAdapter(storageArrayAdapter);

            // A one-element array lets the anonymous listener update the last applied position
            // while the variable stays final. Any stored value other than the internal one maps to
            // position 1, the external entry.
            final int[] storagePosition = {
                    PreferencesManager.getInstance().getVideoStorage().equals("LA_PREF_VIDEO_STORAGE_INTERNAL") ? 0 : 1};
            storageLocationSpinner.setSelection(storagePosition[0]);

            storageLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The initial selection made on layout is not a user choice
                    if(i == storagePosition[0]) return;
                    // Example: with internal stored, position 0 is selected, and the first
                    // callback for 0 returns early; a user pick of 1 stores 1 here and saves the
                    // external value. Any real pick, not only a change to external, turns off the
                    // storage prompt.
                    storagePosition[0] = i;

                    // Stop asking the user for the storage location

                    PreferencesManager.getInstance()
                            .setAskStorage(false);

                    // Position 0 is internal; any other position is treated as external.
                    if(i == 0) {
                        PreferencesManager.getInstance()
                                .setVideoStorage("LA_PREF_VIDEO_STORAGE_INTERNAL");
                    } else {
                        PreferencesManager.getInstance()
                                .setVideoStorage("LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    }
                }

                // Only the stored value is reset; the spinner's selection and storagePosition are
                // left as they are.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    // Defaults to internal storage

                    PreferencesManager.getInstance()
                            .setVideoStorage("LA_PREF_VIDEO_STORAGE_INTERNAL");
                }

            });


        }

        // If running API23 or above, display Speed option

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            viewDefaultVideoSpeedSeparator.setVisibility(View.VISIBLE);
            viewDefaultVideoSpeedLayout.setVisibility(View.VISIBLE);


            // These entries double as the stored values, because indexOf looks up the saved speed
            // in this list and the listener writes the same strings.
            List<String> spinnerArray =  new ArrayList<>(Arrays.asList("x0.5","x1.0","x1.5","x2.0"));
            ArrayAdapter<String> adapter = new ArrayAdapter<> (
                    getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDefaultVideoSpeed.setAdapter(adapter);
            // indexOf gives -1 when the saved speed is not one of the four entries.
            final int initialPosition = spinnerArray.indexOf(PreferencesManager.getInstance().getVideoPlaybackSpeed());

            // Out-of-range positions fall back to 1, the x1.0 entry. Example: a stored x1.5 gives
            // index 2 and is selected, while an unknown value gives -1 and selects x1.0.
            spinnerDefaultVideoSpeed.setSelection(initialPosition >= 0 && initialPosition <= 3 ? initialPosition : 1);

            spinnerDefaultVideoSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // Unlike the storage spinner, this listener has no guard for the initial
                    // selection, so if the spinner reports it, that position's value is written
                    // back, which would be x1.0 for an unknown saved speed.
                    switch (position) {
                        case 0:
                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x0.5");
                            break;
                        case 1:
                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x1.0");
                            break;
                        case 2:
                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x1.5");
                            break;
                        case 3:
                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x2.0");
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                    // Restores the fallback position computed at creation and stores nothing.
                    spinnerDefaultVideoSpeed.setSelection(initialPosition >= 0 && initialPosition <= 3 ? initialPosition : 1);

                }

            });
        }

        return view;
    }

    private void startReportOrFeedbackActivity() {
        Intent reportOrFeedback = new Intent(getActivity(), ReportBugLeaveFeedbackActivity.class);
        startActivity(reportOrFeedback);
    }

    /**
     * Resets the Intercom client before asking the host to log out; the cast assumes the host
     * activity is a MainActivity.
     */
    private void logout() {
        Intercom.client().reset();
        ((MainActivity)getActivity()).logOut();
    }

}
