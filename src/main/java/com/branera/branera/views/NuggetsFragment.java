/*
 * Shows a list of nuggets in a RecyclerView and keeps each item's download state current.
 * onCreateView binds the views and asks a NuggetsListPresenter, built with this fragment, for the
 * nuggets. The public methods let callers build the adapter, hide the progress wheel, report
 * download progress or results, and send the user to log in. The presenter is started in onResume,
 * stopped in onPause, and destroyed and dropped in onDestroy. The adapter's Nugget objects are the
 * shared state: methods here change their download flags and then call notifyDataSetChanged.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.NuggetsRVAdapter;
import com.branera.branera.model.Nugget;
import com.branera.branera.presenters.NuggetsListPresenter;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.utils.AlertUtils;
import com.branera.branera.utils.SimpleDividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class NuggetsFragment extends Fragment {

    @BindView(R.id.nuggets_courses_list)
    RecyclerView nuggetsRecyclerview;
    @BindView(R.id.nuggets_progress_bar)
    ProgressWheel progressBar;

    /**
     * Stays null until loadNuggetsRecycler runs, which is why the menu, resume refresh and
     * progress callbacks check it first.
     */
    private NuggetsRVAdapter adapter;
    private NuggetsListPresenter presenter;
    /**
     * Saved so showSnackBar can anchor its message to the fragment's root view.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // So onCreateOptionsMenu() gets called
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nuggets, container, false);
        ButterKnife.bind(this, rootView);
        getActivity().setTitle(getString(R.string.toolbar_title_nuggets));

        if (getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).setSubtitle(getString(R.string.toolbar_subtitle_empty));

        // The presenter outlives view recreation within the same fragment instance, so a new one
        // is created only the first time or after onDestroy; getNuggets still runs on every
        // onCreateView.
        if (presenter == null)
            presenter = new NuggetsListPresenter(this);
        presenter.getNuggets();

        // The list's own size does not depend on its items, so RecyclerView can skip measuring
        // itself again when items change.
        nuggetsRecyclerview.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        nuggetsRecyclerview.setLayoutManager(llm);
        nuggetsRecyclerview.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the saved ids on every resume picks up videos that were saved while this
        // screen was paused.
        presenter.start();
        updateNuggetsListUI();
    }

    @Override
    public void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.destroy();
        presenter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_enable_download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;

        // Returns true for the bulk-download item even when no adapter exists yet, so that click
        // is always consumed; every other item returns false.
        if (id == R.id.action_enable_bulk_download) {
            if (adapter != null)
                adapter.toggleBulkDownload();
            handled = true;
        }

        return handled;
    }

    public void loadNuggetsRecycler(List<Nugget> nuggetsList) {
        adapter = new NuggetsRVAdapter(getActivity(), nuggetsList, this);
        nuggetsRecyclerview.setAdapter(adapter);
    }

    /**
     * Marks each listed nugget whose id is among the saved video ids as downloaded and not in
     * progress, and leaves other nuggets' flags unchanged. Example: saved ids [a, c] with list [a,
     * b, c] updates a and c only.
     */
    private void updateNuggetsListUI() {
        if (adapter != null) {
            List<String> savedVideosIds = DBHelper.getInstance().getSavedVideosIds();
            List<Nugget> nuggetList = adapter.getData();

            for (int i = 0; i < nuggetList.size(); i++) {
                if (savedVideosIds.contains(nuggetList.get(i).getId())) {
                    nuggetList.get(i).setIsDownloaded(true);
                    nuggetList.get(i).setIsBeingDownloaded(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the in-progress flag for that video before showing a short message on the root view.
     */
    public void showSnackBar(String msg, String videoId) {
        adapter.getItem(videoId).setIsBeingDownloaded(false);
        adapter.notifyDataSetChanged();
        Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showAlertDialog(String errorTitle, String errorMsg) {
        AlertUtils.showPositiveAlertDialog(getActivity(), errorTitle, errorMsg);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showContainer() {
        nuggetsRecyclerview.setVisibility(View.VISIBLE);
    }

    /**
     * The two flags clear the back stack so the log-in screen starts a fresh task, and finishing
     * the host activity closes this screen too.
     */
    public void openLogInActivity() {
        Intent intent = new Intent(getActivity(), LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    public void updateProgress(String videoId, float progress) {
        if (adapter != null) {
            Nugget videoToUpdate = adapter.getItem(videoId);

            // Ids that are not in the current list are ignored.
            if (videoToUpdate != null) {
                videoToUpdate.setIsBeingDownloaded(true);
                // Progress is divided by 100 before it is stored, so a value of 45 becomes 0.45.
                videoToUpdate.setDownloadProgress(progress / 100);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onDownloadFinished(String videoId, boolean success) {
        if (adapter != null) {
            Nugget videoToUpdate = adapter.getItem(videoId);

            if (videoToUpdate != null) {
                // A failed download leaves the item neither downloaded nor in progress and shows a
                // long Snackbar whose OK action only dismisses it.
                videoToUpdate.setIsDownloaded(success);
                videoToUpdate.setIsBeingDownloaded(false);
                adapter.notifyDataSetChanged();

                if (!success) {
                    final Snackbar snackbar = Snackbar.make(nuggetsRecyclerview, R.string.toast_message_failed_to_download_video, Snackbar.LENGTH_LONG);
                    snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }
}
