package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisania.walktalkie.R;
import com.prisania.walktalkie.entity.ChannelEntity;

import java.util.List;

/**
 * Channel list rows. The list is the caller's own and the caller notifies changes: a ChannelEntity
 * is a channel row, a String a message row, and a null item the loading row of the next page.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A tap on a channel row. */
    public interface OnItemClickListener {
        void onItemClick(ChannelEntity channel);
    }

    /** The list was scrolled to its last channel row; the caller appends the next page. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_LOADING = 2;

    private final List<?> items;
    private final OnItemClickListener listener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    /**
     * Last item when more was last asked for. Layout passes also report a scroll (with dy 0), e.g.
     * after the loading row is removed at the last page or after a failed page; asking again at the
     * same last item would repeat that forever, so only a real downward scroll asks again then. A
     * new first page (refresh, search) ends in a new item, so its end asks again.
     */
    private Object askedAtLast;

    public ChannelAdapter(List<?> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Watches the list's scrolling: once its last item, a channel row, is visible, loading turns
     * true and the load-more listener is called (posted, since the list must not change inside a
     * scroll callback) until {@link #setLoaded()}.
     */
    public void setRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // One page request at a time: nothing more is asked for until setLoaded() clears
                // this flag, whether the page arrived or failed.
                if (loading || loadMoreListener == null) return;
                // findLastVisibleItemPosition exists only on LinearLayoutManager and its
                // subclasses such as GridLayoutManager, so other layout managers never load more.
                if (!(view.getLayoutManager() instanceof LinearLayoutManager)) return;
                int count = getItemCount();
                // An empty list, a trailing loading row (null) or a trailing message row means
                // there is no channel page to continue from.
                if (count == 0 || !(items.get(count - 1) instanceof ChannelEntity)) return;
                int lastVisible = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // While nothing is laid out this is NO_POSITION (-1), which is below count - 1, so
                // it also returns here.
                if (lastVisible < count - 1) return;
                // Identity comparison on purpose: only the same object at the end counts as
                // "already asked here", even if another item is equal to it.
                if (dy <= 0 && items.get(count - 1) == askedAtLast) return;
                loading = true;
                askedAtLast = items.get(count - 1);
                // askedAtLast is set before the post, so layout passes that run before the
                // listener changes the list do not ask twice.
                view.post(ChannelAdapter.this::askForMore);
            }
        });
    }

    private void askForMore() {
        if (loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /** The requested page arrived or failed; scrolling to the end may ask again. */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Null is the loading row, so the null check has to come before the instanceof tests.
        if (item == null) return TYPE_LOADING;
        if (item instanceof ChannelEntity) return TYPE_CHANNEL;
        return TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CHANNEL) {
            return new ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
        } else if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return new MessageHolder(inflater.inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The holder class decides the binding; a loading row binds nothing.
        if (holder instanceof ChannelHolder) {
            ((ChannelHolder) holder).bind((ChannelEntity) item);
        } else if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).message.setText(String.valueOf(item));
        }
    }

    private class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView usersOnline;

        ChannelHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_channel_name);
            usersOnline = itemView.findViewById(R.id.item_users_online);
            itemView.setOnClickListener(this::onClick);
        }

        void bind(ChannelEntity channel) {
            name.setText(channel.getName());
            usersOnline.setText(itemView.getContext().getString(R.string.users_online_format, channel.getUsersOnline()));
        }

        private void onClick(View view) {
            int position = getAdapterPosition();
            // The position is read at tap time because rows shift as pages are appended;
            // NO_POSITION means the row is being removed or is not laid out yet.
            if (position == RecyclerView.NO_POSITION || listener == null) return;
            Object item = items.get(position);
            // A recycled holder may sit over a non-channel item for a moment; only channel items
            // reach the listener.
            if (item instanceof ChannelEntity) listener.onItemClick((ChannelEntity) item);
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView message;

        MessageHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.item_message_text);
        }
    }

    private static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
