/*
 * Lists channels in a paged RecyclerView, with search, pull-to-refresh and infinite scroll. The
 * adapter shares the raw channels list, which holds one of three things: ChannelEntity rows, a
 * trailing null used as a loading row while the next page is fetched, or a single String message
 * such as the loading or error text. totalCount is zero until the first page arrives, and
 * loadChannels, handleChannelModel and the error handlers use that to choose between replacing the
 * whole list and appending a page. The loading flag allows only one request at a time. Search,
 * refresh and a returned result each reset page and totalCount before loading again.
 */
package com.prisania.walktalkie.ui.activity;

import app.walkie.helper.ChannelManager;
import app.walkie.helper.MainNavigator;
import app.walkie.helper.SessionManager;
import app.walkie.helper.StringResources;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ApiCallback;
import app.api.ApiCalls;

import network.NetworkChecker;
import res.MenuItemIds;
import res.MenuRes;
import res.StringIds;
import constants.ResponseStatus;
import databinding.MainBinding;
import base.BaseActivity;
import adapter.ChannelAdapter;
import utils.AppUtils;
import dialog.ActionDialog;

import com.prisania.walktalkie.entity.ChannelEntity;
import com.prisania.walktalkie.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private boolean firstResume = true, loading = false;
    private ChannelAdapter adapter;
    /**
     * Raw List because it mixes ChannelEntity items, a null loading row and String messages.
     */
    private List channels = new ArrayList<>();
    private String searchQuery = "";
    /**
     * Pages are assumed to hold 10 channels, matching the page * 10 check in loadChannels.
     */
    private int page = 1, totalCount = 0;
    private ActionDialog actionDialog;
    private MainBinding b;

    // Static reference to this activity instance
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the instance reference
        instance = this;
        b = MainBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Clear the instance reference
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile fetch and the first channel load run only on the first resume, not every
        // time the user comes back to the screen.
        if (firstResume) {
            firstResume = false;
            SessionManager.fetchProfile(null);
            if (channels.isEmpty()) loadChannels();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Resetting totalCount to 0 makes the next response replace the list instead of
            // appending to it.
            totalCount = 0;
            page = 1;
            loadChannels();
        }
    }

    private void setupViews() {
        setSupportActionBar(b.toolbarLayout.toolbar);
        setupTitle(StringIds.appName, false);

        b.searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        b.addButton.setOnClickListener(this::onAddClick);
        b.swipeRefresh.setOnRefreshListener(this::onRefresh);
        b.recyclerView.setHasFixedSize(true);
        b.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ChannelAdapter(channels, this::onChannelClick);
        // When the adapter asks for more rows, a null loading row is appended before the request
        // starts.
        adapter.setOnLoadMoreListener(() -> showLoadingItem());
        adapter.setRecyclerView(b.recyclerView);
        b.recyclerView.setAdapter(adapter);

        actionDialog = new ActionDialog(this, StringResources.getString(StringIds.dialogMessage), new ActionDialog.ActionDialogListener() {
            @Override public void onItemClick(int pos) {}
            @Override public void onCancel() {}
            @Override public void onConfirm() { runOnUiThread(() -> actionDialog.dismiss()); }
            @Override public void onDismiss() {}
        });
    }

    private void loadChannels() {
        if (loading) return;
        // On a first load the list is replaced by a loading message, unless the swipe spinner is
        // already showing progress.
        if (totalCount == 0) {
            if (!b.swipeRefresh.isRefreshing()) showMessage(StringResources.getString(StringIds.loading));
        } else if (page * 10 > totalCount) {
            channels.remove(channels.size() - 1);
            adapter.notifyItemRemoved(channels.size());
            adapter.setLoaded();
            return;
        } else {
            // The page number is incremented before the request; removeLoadingItem rolls it back if
            // the request fails.
            page++;
        }
        loading = true;
        // loading is cleared on the callback thread and UI changes are posted with runOnUiThread,
        // so these callbacks may arrive on any thread.
        ApiCalls.searchChannels(searchQuery, page, new ApiCallback() {
            @Override public void onError(int status, String message) {
                loading = false;
                runOnUiThread(() -> handleError(message));
            }
            @Override public void onFailure(String message) {
                loading = false;
                runOnUiThread(() -> handleFailure());
            }
            @Override public void onSuccess(Object data) {
                loading = false;
                runOnUiThread(() -> handleSuccess(data));
            }
            private void handleError(String error) {
                b.swipeRefresh.setRefreshing(false);
                // A failed first load shows the error text as the only row; a failed later page
                // only drops its loading row.
                if (totalCount == 0) showMessage(error);
                else removeLoadingItem();
            }
            private void handleFailure() {
                b.swipeRefresh.setRefreshing(false);
                if (totalCount == 0) showMessage(StringResources.getString(StringIds.noConnection));
                else removeLoadingItem();
            }
            private void handleSuccess(Object data) {
                b.swipeRefresh.setRefreshing(false);
                handleChannelModel((ChannelModel) data);
            }
        });
    }

    private void showLoadingItem() {
        channels.add(null);
        adapter.notifyItemInserted(channels.size() - 1);
        loadChannels();
    }

    private void removeLoadingItem() {
        // Only a failed later page gets here, so the next scroll to the end asks for it again.
        page--;
        // After the last element is removed, channels.size() is that element's old index, for
        // example a size of 11 removes index 10 and notifies 10.
        channels.remove(channels.size() - 1);
        adapter.notifyItemRemoved(channels.size());
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    private void showMessage(String message) {
        // The whole list becomes one String entry, which also removes any loading row.
        channels.clear();
        channels.add(message);
        adapter.notifyDataSetChanged();
    }

    private void handleChannelModel(ChannelModel model) {
        if (model.getStatus() == ResponseStatus.Succeeded.getCode()) {
            // The first page replaces any message row and records the total used by the paging
            // check.
            if (totalCount == 0) {
                channels.clear();
                totalCount = model.getTotal();
                channels.addAll(model.getResult());
                adapter.notifyDataSetChanged();
            } else {
                // A later page first drops the trailing null loading row, then appends its
                // results.
                channels.remove(channels.size() - 1);
                adapter.notifyItemRemoved(channels.size());
                channels.addAll(model.getResult());
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }
        } else if (model.getStatus() == ResponseStatus.Failed.getCode()) {
            // Statuses other than Succeeded and Failed leave the list unchanged.
            if (totalCount == 0) showMessage(model.getMessage());
            else removeLoadingItem();
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = b.searchInput.getText().toString();
            // An invalid query is ignored, and the previous search and list stay as they are.
            if (!AppUtils.isValid(query)) return false;
            searchQuery = query;
            totalCount = 0;
            page = 1;
            loadChannels();
            // A search returns false and every other editor action returns true, which marks it as
            // handled.
            return false;
        } else return true;
    }

    private void onAddClick(View view) { ChannelManager.openAddChannel(this); }

    private void onRefresh() {
        // A refresh during an ongoing request is ignored.
        if (!loading) {
            totalCount = 0;
            page = 1;
            if (NetworkChecker.isConnected(this)) loadChannels();
            else { b.swipeRefresh.setRefreshing(false); showMessage(StringResources.getString(StringIds.noConnection)); }
        }
    }

    private void onChannelClick(ChannelEntity channel) { ChannelManager.openChannel(this, channel, false, false); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(MenuRes.main, menu); return true; }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MenuItemIds.actionSettings) {
            MainNavigator.openSettings(this);
            return false;
        } else return super.onOptionsItemSelected(item);
    }
}
