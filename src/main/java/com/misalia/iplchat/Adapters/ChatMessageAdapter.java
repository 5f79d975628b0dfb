/*
 * Feeds a RecyclerView of chat rows from a list of ChatMessage, with one layout for the user's own
 * messages and another for everyone else's. getItemViewType maps isMine to view type 0 or 1, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder then fills in the sender
 * name, team badge, background color and text color. The adapter keeps the caller's list and add
 * appends to it, so the list must be non-null and every change to it must be followed by a notify
 * call, as add does.
 */
package com.misalia.iplchat.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.iplchat.Models.ChatMessage;
import com.misalia.iplchat.R;
import com.misalia.iplchat.Utils.HelperMethods;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {
    private Context context;
    /**
     * This is the same list object the caller passed in. getItemCount accepts null, but
     * getItemViewType, add and onBindViewHolder all need a real list.
     */
    private List<ChatMessage> messages;
    private final String logTag = ChatMessageAdapter.class.getSimpleName();
    public ChatMessageAdapter(Context context, List<ChatMessage> data) {
        this.context = context;
        messages = data;
    }

    @Override
    public int getItemCount() {
        return (messages == null) ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the user's own message and 1 otherwise; onCreateViewHolder checks for
        // exactly these values.
        return messages.get(position).isMine() ? 0 : 1;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == 0)
                ? new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_message,
                parent, false)) : new MessageHolder(LayoutInflater.from(context).inflate(
                        R.layout.item_other_message, parent, false));
    }

    public void add(ChatMessage message) {
        messages.add(message);
        // Reports only the new last position, so RecyclerView inserts one row instead of rebinding
        // every row.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final ChatMessage message = messages.get(position);
        // An image message has no text to show, but its row still takes its sender and colors.
        holder.messageText.setText(message.isImage() ? "" : message.getContent());
        holder.senderNameText.setText(message.getSenderName());
        holder.senderTeamImage.setImageResource(HelperMethods.getTeamImage(message.getTeamName()));
        // getTeamColor holds a color resource id, which is resolved to an actual color here.
        holder.messageContainer.setBackgroundColor(context.getResources().getColor(message.getTeamColor()));
        // These two team colors get black text and every other color gets white; for example, a
        // message with csk_color_primary shows black text on that background.
        if (message.getTeamColor() == R.color.csk_color_primary || message.getTeamColor() == R.color.kxp_color_primary) {
            holder.messageText.setTextColor(context.getResources().getColor(R.color.text_black));
        } else {
            holder.messageText.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Looks up the four views once per inflated row so that binding does not search the layout
     * again. Both row layouts must contain all four ids.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        TextView messageText,senderNameText;
        ImageView senderTeamImage;
        LinearLayout messageContainer;
        MessageHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tv_message);
            messageContainer = itemView.findViewById(R.id.message_view);
            senderNameText = itemView.findViewById(R.id.senderName_tv);
            senderTeamImage = itemView.findViewById(R.id.sender_team_iv);
        }
    }
}
