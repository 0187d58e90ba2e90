/*
 * Shows a chat in a RecyclerView with two row layouts: one for the user's own messages and one for
 * received messages with a sender name. getItemViewType picks the layout from ItemMessage.isMyMsg,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the item at
 * the holder's adapter position.
 */
package br.com.rd.whats_bot.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.itens.ItemMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterChat extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder.
     */
    private final int MESSAGE_SEND = 0;
    private final int MESSAGE_RECEIVED = 1;

    private List<ItemMessage> list;
    private String id;

    public AdapterChat(List<ItemMessage> list, String id) {
        this.list = list;
        this.id = id;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Own messages get the send layout and return early; every other view type falls through
        // to the received layout.
        if (viewType == MESSAGE_SEND) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_send, parent, false);
            return new HolderMessageSend(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received_header, parent, false);
        }
        return new HolderMessageReceived(v);
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position).isMyMsg()) {
            return MESSAGE_SEND;
        } else {
            return MESSAGE_RECEIVED;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HolderMessageReceived) {
            HolderMessageReceived h = (HolderMessageReceived) holder;
            ItemMessage item = list.get(h.getAdapterPosition());
            h.message.setText(item.getMessage());
            h.name.setText(item.getForName());
            // The time is the second "-"-separated piece of getDateHour, so "a-b-c" gives "b"; a
            // value without "-" throws ArrayIndexOutOfBoundsException.
            h.hora.setText(item.getDateHour().split("-")[1]);
        } else if (holder instanceof HolderMessageSend) {
            HolderMessageSend h = (HolderMessageSend) holder;
            ItemMessage item = list.get(h.getAdapterPosition());
            h.message.setText(item.getMessage());
            // Sent rows split the same string on "T" instead, again taking the second piece; a
            // value with no "T" throws.
            h.hour.setText(item.getDateHour().split("T")[1]);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for the received-message header layout, with avatar, sender name, body and time
     * views.
     */
    private class HolderMessageReceived extends RecyclerView.ViewHolder {

        private final CircleImageView perfil;
        private final TextView name;
        private final TextView message;
        private final TextView hora;

        private HolderMessageReceived(View itemView) {
            super(itemView);
            perfil = itemView.findViewById(R.id.image_message_profile);
            name = itemView.findViewById(R.id.text_message_name);
            message = itemView.findViewById(R.id.text_message_body);
            hora = itemView.findViewById(R.id.text_message_time);
        }
    }

    private class HolderMessageSend extends RecyclerView.ViewHolder {

        private final TextView message;
        private final TextView hour;

        private HolderMessageSend(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.text_message_body);
            hour = itemView.findViewById(R.id.text_message_time);
        }
    }
}
