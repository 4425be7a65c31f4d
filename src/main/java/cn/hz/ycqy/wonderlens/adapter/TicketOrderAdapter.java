/*
 * Backs a list of ticket orders, showing each order's ticket name and opening a detail screen on
 * tap. getView reuses the holder tagged on a recycled view, assigns it the order at that position
 * and refreshes the name. The holder's one click listener, set in its constructor, reads whichever
 * order is currently assigned. It logs an "order_view" analytics event and has the hosting
 * BaseFragmentActivity show TicketDetailFragment with the order number and name.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;
import cn.hz.ycqy.wonderlens.fragment.order.TicketDetailFragment;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

public class TicketOrderAdapter extends BaseAdapter {
    List<TicketOrder> orders;
    Context context;

    public TicketOrderAdapter(Context context, List<TicketOrder> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; rows read orders directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketOrderHolder holder;
        // A new row is inflated only when no view is recycled, and its holder is kept in the
        // view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket_order, null, false);
            holder = new TicketOrderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TicketOrderHolder) convertView.getTag();
        }
        // The order is reassigned on every call, because a recycled view may have shown another
        // position.
        holder.order = orders.get(position);
        holder.showName();
        return convertView;
    }

    class TicketOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TicketOrder order;
        TextView nameView;

        public TicketOrderHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            HashMap<String ,String> map = new HashMap<>(1);
            map.put("name",order.ticketName);
            TCAgent.onEvent(context,"order_view",null,map);
            // The order number and name reach the fragment under the keys "orderNo" and "name".
            Bundle bundle = new Bundle();
            bundle.putString("orderNo", order.orderNo);
            bundle.putString("name", order.ticketName);

            ((BaseFragmentActivity) context).replaceFragment(TicketDetailFragment.class, bundle);
        }

        public void showName() {
            nameView.setText(order.ticketName);
        }
    }
}
