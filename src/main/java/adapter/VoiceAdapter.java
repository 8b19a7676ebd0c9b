package adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.voice.VoiceMessageManager;
import core.AppContextHolder;
import utils.AppUtils;

import com.prisania.walktalkie.R;
import com.prisania.walktalkie.entity.VoiceMessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored voice messages of a channel, oldest first. A tap plays the message; a message not played
 * yet shows its sender in bold. As the playback listener, it redraws a message's row on each event
 * and shows playback errors in a toast.
 */
public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceHolder>
        implements VoiceMessageManager.PlaybackListener {

    /**
     * The caller's list itself, so a message added here also lands in the channel screen's swipe list
     * and both keep the same order.
     */
    private List<VoiceMessageEntity> items = new ArrayList<>();

    public VoiceAdapter() {
    }

    /**
     * Keeps the given list object itself, so later addItem calls also change the caller's list.
     */
    public void setItems(List<VoiceMessageEntity> messages) {
        items = messages;
        notifyDataSetChanged();
    }

    public void addItem(VoiceMessageEntity message) {
        items.add(message);
        // Messages are only appended, so just the last row is inserted and the rows above keep
        // their positions.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onStarted(VoiceMessageEntity message) {
        redraw(message);
    }

    @Override
    public void onPaused(VoiceMessageEntity message) {
        redraw(message);
    }

    @Override
    public void onStopped(VoiceMessageEntity message) {
        redraw(message);
    }

    @Override
    public void onCompleted(VoiceMessageEntity message) {
        redraw(message);
    }

    @Override
    public void onError(VoiceMessageEntity message, String error) {
        redraw(message);
        // The adapter holds no context of its own, so the toast uses the application context.
        AppUtils.showToast(AppContextHolder.getContext(), error);
    }

    @Override
    public void onProgress(VoiceMessageEntity message, int currentPosition, int duration) {
        // A row shows no progress, so there is nothing to redraw.
    }

    private void redraw(VoiceMessageEntity message) {
        // indexOf uses equals and finds only the first match; events for a message of another
        // channel are ignored.
        int position = items.indexOf(message);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice, parent, false));
    }

    @Override
    public void onBindViewHolder(VoiceHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class VoiceHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView duration;
        final TextView time;

        VoiceHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.item_sender);
            duration = itemView.findViewById(R.id.item_duration);
            time = itemView.findViewById(R.id.item_time);
            itemView.setOnClickListener(this::onClick);
        }

        void bind(VoiceMessageEntity message) {
            sender.setText(message.getSenderName());
            // A null typeface keeps the current font family and changes only the weight.
            sender.setTypeface(null, message.isPlayed() ? Typeface.NORMAL : Typeface.BOLD);
            duration.setText(message.getFormattedDuration());
            // An empty string is set rather than skipped, so a recycled row does not keep the
            // previous message's time.
            time.setText(message.getTimestamp() != null ? message.getFormattedTimestamp() : "");
        }

        private void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Reads the position at tap time, because rows inserted by addItem shift it.
            VoiceMessageManager.getInstance().play(items.get(position));
        }
    }
}
