/*
 * A RecyclerView adapter for buyable tickets. Each item shows a name and a price, and its buy
 * button opens an order confirmation fragment with the ticket and logs an analytics event through
 * TCAgent. onBindViewHolder stores the ticket in the holder, and the click handler reads it from
 * there, so a recycled holder acts on the ticket it currently shows. The Context must be a
 * BaseFragmentActivity, because the click handler casts it to open the fragment.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.bean.Ticket;
import cn.hz.ycqy.wonderlens.fragment.order.OrderConfirmFragment;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter {

    Context context;
    List<Ticket> tickets;

    public TicketAdapter(Context context, List<Ticket> tickets) {
        this.tickets = tickets;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one kind of item, so viewType is passed on but not used.
        return createTicketHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTicket((TicketViewHolder) holder, position);
    }

    public void bindTicket(TicketViewHolder holder, int index) {
        holder.ticket = tickets.get(index);
        holder.bind();
    }

    public TicketViewHolder createTicketHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the layout parameters on its root are not
        // applied.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_goods, null, false);
        return new TicketViewHolder(v);
    }

    class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Ticket ticket;

        TextView nameView;
        TextView priceView;
        TextView buyView;


        public TicketViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.nameView);
            priceView = (TextView) itemView.findViewById(R.id.priceView);
            buyView = (TextView) itemView.findViewById(R.id.buyView);

            // The holder is its own listener, registered once when created.
            buyView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The ticket is passed as a Serializable under the key "ticket", so Ticket must be
            // Serializable.
            Bundle args = new Bundle();
            args.putSerializable("ticket", ticket);
            ((BaseFragmentActivity) context).replaceFragment(OrderConfirmFragment.class, args);

            // The event "order_buy" is logged with the ticket name as its only parameter.
            HashMap params = new HashMap<>(1);
            params.put("name", ticket.name);
            TCAgent.onEvent(context, "order_buy", null, params);
        }

        public void bind() {
            nameView.setText(ticket.name);
            // The price is converted to text by string concatenation, with no formatting.
            priceView.setText(ticket.price + "");
        }
    }
}
