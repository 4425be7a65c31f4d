/*
 * Displays a list of messages in a RecyclerView, with a fixed header row ahead of them. Each row
 * gets a holder class chosen by message type, and each row's click opens a screen or link, or
 * requests a reward. getItemViewType maps each row to a view type, splitting system node messages
 * into single or multi by event count. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the message to that holder's bind. Read/unread dots compare each
 * message's ts with lastReadTime, which is loaded from the "lastTs" preference, while binding row
 * 1 writes that row's ts back into the same preference. claimedMessages is shared by every
 * ItemHolder, so a claimed reward stays shown as claimed after its row is recycled.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.UrlRouter;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.Message;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Message> messages;
    Context context;
    /**
     * Zero means not loaded yet: onBindViewHolder fills it lazily and refresh() reloads it. Any
     * message whose ts is greater than this value is drawn as unread.
     */
    long lastReadTime;
    /**
     * Messages whose reward check succeeded. This set lives on the adapter rather than on a
     * holder, because holders are reused for other messages and would lose the state.
     */
    private final Set<Message> claimedMessages = new HashSet<>();

    public MessageAdapter(Context context, List<Message> messages) {
        this.messages = messages;
        this.context = context;
    }

    // position 0 is the header, messages start at position 1
    @Override
    public int getItemCount() {
        return 1 + ( messages == null ? 0 : messages.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The header position returns 0 without touching the list, so the header still works when
        // messages is null.
        if (position == 0) {
            return 0;
        }
        Message message = messages.get(position - 1);
        if (message.type == Message.TYPE_SYS_NODE) {
            // System node messages are split by event count: exactly one event gives the single
            // layout, and any other count gives the multi layout. For example, 3 events gives
            // TYPE_SYS_NODE_MULTI.
            List<Message.Event> events = message.getEvent(new TypeToken<List<Message.Event>>(){});
            if (events.size() == 1) {
                return Message.TYPE_SYS_NODE_SINGLE;
            } else {
                return Message.TYPE_SYS_NODE_MULTI;
            }
        } else {
            return message.type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // CommentHolder and TextHolder share item_msg_text. Any view type not matched here falls
        // through to TextHolder at the end.
        if (viewType == Message.TYPE_SYS_BADGE) {
            holder = new BadgeHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_badge, null, false));
        } else if (viewType == Message.TYPE_SYS_NODE_MULTI) {
            holder = new NodeMultiHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_node_multi, null, false));
        } else if (viewType == Message.TYPE_SYS_NODE_SINGLE) {
            holder = new NodeSingleHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_node_single, null, false));
        } else if (viewType == Message.TYPE_SYS_ITEM) {
            holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_item, null, false));
        } else if (viewType == Message.TYPE_COMMENT) {
            holder = new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_text, null, false));
        } else if (viewType == 0) {
            LogUtil.logError("get view type 0");
            holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_header, null, false));
        } else {
            holder = new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_text, null, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogUtil.logError("bind holder:" + position + ",holder:" + viewHolder + "");
        // The header has no message to bind, and it is a HeaderHolder rather than a BaseHolder, so
        // the cast below would fail on it.
        if (position == 0) {
            return;
        }
        BaseHolder holder = (BaseHolder) viewHolder;
        // The value must be loaded before holder.bind, because bind reads it to pick the read dot.
        if (lastReadTime == 0) {
            lastReadTime = PrefsStore.getInstance(context).getLongOrNegative("lastTs");
        }
        Message message = this.messages.get(position - 1);
        holder.bind(message, position);
        // Binding the first message row stores its ts as the new last-read time. The in-memory
        // lastReadTime is not updated here, so the current dots stay as they are until refresh()
        // reloads it.
        if (position == 1) {
            PrefsStore.getInstance(context).putLong("lastTs", message.ts);
        }
    }

    /**
     * The whole list is replaced and every row is redrawn. lastReadTime is kept as is.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * The reload picks up whatever the last bind of row 1 stored. For example, if "lastTs" was 100
     * and row 1 with ts 150 was bound, it now holds 150. After refresh, that message shows the
     * read dot, since 150 > 150 is false.
     */
    public void refresh() {
        lastReadTime = PrefsStore.getInstance(context).getLongOrNegative("lastTs");
        notifyDataSetChanged();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views common to all message rows. Subclasses call super.bind first and then fill
     * in their own extra views.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView time;
        public ImageView readIcon;
        public View divider;
        /**
         * The message most recently bound to this holder. reportClick and the reward callback read
         * it.
         */
        public Message message;

        public BaseHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.msg_icon);
            title = (TextView) itemView.findViewById(R.id.msg_title);
            content = (TextView) itemView.findViewById(R.id.msg_content);
            time = (TextView) itemView.findViewById(R.id.msg_time);
            readIcon = (ImageView) itemView.findViewById(R.id.readICon);
            divider = itemView.findViewById(R.id.sbLine);
        }

        public void bind(Message message, int pos) {
            this.message = message;
            // The divider is shown only on the first message row and hidden on the rest.
            divider.setVisibility((pos == 1) ? View.VISIBLE : View.GONE);
            com.bumptech.glide.Glide.with(context).load(message.icon).into(icon);
            title.setText(message.title);
            content.setText(message.content);
            time.setText(AppUtils.formatTimeAgo(message.ts));
            // The comparison is strictly greater, so a message whose ts equals lastReadTime counts
            // as read.
            if (message.ts > lastReadTime) {
                readIcon.setImageResource(R.drawable.round_solid_primary);
            } else {
                readIcon.setImageResource(R.drawable.round_solid_secondary);
            }
        }

        protected void reportClick() {
            // Sends an empty string when nothing has been bound yet, then records the "my_message"
            // event with the message content.
            String msg = message == null ? "" : message.content;
            Map<String, String> arg = new HashMap<>();
            arg.put("message", msg);
            TCAgent.onEvent(context, "my_message", null, arg);
        }
    }

    class TextHolder extends BaseHolder {

        public TextHolder(View itemView) {
            super(itemView);
        }

        private void openLink(Message message, View v) {
            // The context is cast to Activity, so the adapter must be created with an Activity
            // context or this click throws.
            UrlRouter.route((Activity) context, message.link, 7);
            reportClick();
        }

        @Override
        public void bind(final Message message, int pos) {
            super.bind(message, pos);
            // The listener is cleared when there is no link, so a recycled holder never keeps the
            // previous message's click.
            if (message.link != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(message, v);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    class BadgeHolder extends BaseHolder {
        public ImageView icon2;
        public TextView name;
        public TextView level;

        public BadgeHolder(View itemView) {
            super(itemView);
            icon2 = (ImageView) itemView.findViewById(R.id.badgeIcon);
            name = (TextView) itemView.findViewById(R.id.badgeName);
            level = (TextView) itemView.findViewById(R.id.badgeLev);
        }

        private void openSecondary(Message.Event event, View v) {
            reportClick();
            // The context must be a BaseFragmentActivity for this cast to succeed.
            SecondaryActivity.openBadge((BaseFragmentActivity) context, event.id);
        }

        @Override
        public void bind(Message message, int pos) {
            super.bind(message, pos);
            // Badge messages carry a single Event object rather than a list.
            final Message.Event event = message.getEvent(new TypeToken<Message.Event>() {
            });
            com.bumptech.glide.Glide.with(context).load(event.icon).into(icon2);
            name.setText(event.name);
            // The level is prefixed for display; for example, a lev of 3 shows "Lv.3".
            level.setText("Lv." + event.lev);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSecondary(event, v);
                }
            });
        }
    }

    class NodeSingleHolder extends BaseHolder {
        public ImageView icon4;
        public TextView name;
        public TextView description;

        public NodeSingleHolder(View itemView) {
            super(itemView);
            icon4 = (ImageView) itemView.findViewById(R.id.nodeIcon);
            name = (TextView) itemView.findViewById(R.id.nodeName);
            description = (TextView) itemView.findViewById(R.id.nodeDes);
        }

        private void openPage(Message.Event event, View v) {
            // When pageUrl is null or empty, nothing is opened and no click is reported.
            if (!TextUtils.isEmpty(event.pageUrl)) {
                reportClick();
                PageActivity.start((BaseFragmentActivity) context, event.pageUrl, 0);
            }
        }

        @Override
        public void bind(Message message, int pos) {
            super.bind(message, pos);
            List<Message.Event> events = message.getEvent(new TypeToken<List<Message.Event>>() {
            });
            // Only the first event is used. getItemViewType routes a message here only when it has
            // exactly one event.
            final Message.Event event = events.get(0);
            name.setText(event.name);
            description.setText(event.description);
            // "rect" icons load unchanged; any other style is cropped to a circle.
            if (event.iconstyle.equals("rect")) {
                com.bumptech.glide.Glide.with(context).load(event.icon).into(icon4);
            } else {
                com.bumptech.glide.Glide.with(context).load(event.icon).asBitmap()
                        .transform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)}).into(icon4);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(event, v);
                }
            });
        }
    }

    class NodeMultiHolder extends BaseHolder {
        LinearLayout iconContainer;

        public NodeMultiHolder(View itemView) {
            super(itemView);
            iconContainer = (LinearLayout) itemView.findViewById(R.id.iconContainer);
            // The row itself stays unclickable, and each icon gets its own listener in bind.
            itemView.setOnClickListener(null);
        }

        private void openPage(Message.Event event, View v) {
            if (!TextUtils.isEmpty(event.pageUrl)) {
                reportClick();
                PageActivity.start((BaseFragmentActivity) context, event.pageUrl, 0);
            }
        }

        @Override
        public void bind(Message message, int pos) {
            super.bind(message, pos);
            List<Message.Event> events = message.getEvent(new TypeToken<List<Message.Event>>() {
            });
            // Icons from the previous bind are removed first, or a recycled row would keep adding
            // icons.
            iconContainer.removeAllViews();
            for (final Message.Event event : events) {
                ImageView icon = new ImageView(context);
                // Each icon is a 40dp square with a 20dp right margin, converted to pixels for the
                // screen density.
                int widthHeight = ViewUtils.dp2px(context, 40);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthHeight, widthHeight);
                lp.setMargins(0, 0, ViewUtils.dp2px(context, 20), 0);
                iconContainer.addView(icon, lp);
                if (event.iconstyle.equals("rect")) {
                    com.bumptech.glide.Glide.with(context).load(event.icon).into(icon);
                } else {
                    com.bumptech.glide.Glide.with(context).load(event.icon).asBitmap()
                            .transform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)}).into(icon);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(event, v);
                    }
                });
            }
        }
    }

    class CommentHolder extends BaseHolder {
        public CommentHolder(View itemView) {
            super(itemView);
        }

        private void openComment(Message msg, View v) {
            reportClick();
            // The Event is parsed only at click time and supplies the doc id and comment id for
            // the detail screen.
            Message.Event event = msg.getEvent(new TypeToken<Message.Event>() {
            });
            CommentDetailActivity.start(context, event.docId, event.commentId);
        }

        @Override
        public void bind(final Message message, int pos) {
            super.bind(message, pos);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment(message, v);
                }
            });
        }
    }

    class ItemHolder extends BaseHolder {
        public ImageView icon3;
        public TextView name;
        public ButtonLayout button;

        public ItemHolder(View itemView) {
            super(itemView);
            icon3 = (ImageView) itemView.findViewById(R.id.itemIcon);
            name = (TextView) itemView.findViewById(R.id.itemName);
            button = (ButtonLayout) itemView.findViewById(R.id.itemGet);
        }

        private void checkReward(Message.Event event, View v) {
            // Captures the message at click time, because the response may arrive after this
            // holder has been rebound to another message.
            final Message claimed = message;
            ((BaseFragmentActivity) context).retrofit.create(Api.class).check(event.checkEndPoint)
                    .compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber() {
                @Override
                public void _onNext(Object o) {
                    onCheckResult((MessageResult) o);
                }

                public void onCheckResult(MessageResult data) {
                    // The claim is recorded even if the holder has moved on, so a later bind of
                    // this message shows it as claimed.
                    claimedMessages.add(claimed);
                    // If the holder now shows a different message, its button is left alone.
                    if (ItemHolder.this.message != claimed) {
                        return;
                    }
                    button.setContentText("已领取");
                    button.setStyle(0);
                }
            });
        }

        @Override
        public void bind(Message message, int pos) {
            super.bind(message, pos);
            final Message.Event event = message.getEvent(new TypeToken<Message.Event>() {
            });
            com.bumptech.glide.Glide.with(context).load(event.icon).into(icon3);
            name.setText(event.name);
            // Every bind first resets the button to the unclaimed label, style 1 and a checkReward
            // click, because a recycled holder may still show a claimed state. The check below
            // then overrides this for messages already claimed.
            button.setContentText("领取").setClickAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkReward(event, v);
                }
            }).setStyle(1);
            if (claimedMessages.contains(message)) {
                button.setContentText("已领取");
                button.setStyle(0);
            }
        }

    }
}
