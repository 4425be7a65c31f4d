/*
 * Shows one row per Game in a RecyclerView, reading the list it was given at construction. The
 * ongoing flag, fixed for the adapter's life, decides whether the rate column can appear at all.
 * Each bind loads the icon through Glide with the one shared crop transformation and fills the
 * name and ps texts.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.Game;

import java.util.List;

/**
 * One row per game mode: icon, name and introduction. Finished games also show their star rate;
 * games still being played have none yet.
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    private Context context;
    /**
     * Held by reference and never copied. There is no setter, so a caller that changes the list
     * must refresh the adapter itself.
     */
    private List<Game> games;
    private boolean ongoing;
    private CropCircleTransformation transform;

    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView rate;
        TextView ps;

        GameViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            name = (TextView) itemView.findViewById(R.id.tvTitle);
            rate = (TextView) itemView.findViewById(R.id.tvTag);
            ps = (TextView) itemView.findViewById(R.id.tvDes);
            // The row layout is shared with the lens list; games have no action button.
            itemView.findViewById(R.id.sbAction).setVisibility(View.GONE);
        }
    }

    /**
     * ongoing: the games are still being played (type 1); otherwise they are finished (type 3).
     */
    public GameAdapter(Context context, List<Game> games, boolean ongoing) {
        this.context = context;
        this.games = games;
        this.ongoing = ongoing;
        transform = new CropCircleTransformation(context);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called with it.
        return games == null ? 0 : games.size();
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.lens_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        Game game = games.get(position);
        com.bumptech.glide.Glide.with(context).load(game.icon)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{transform}).into(holder.icon);
        holder.name.setText(game.name);
        holder.ps.setText(game.ps);
        // The rate is hidden when the games are ongoing or the rate is null or empty. The other
        // branch sets VISIBLE again because a recycled row may have been hidden by an earlier
        // bind.
        if (ongoing || TextUtils.isEmpty(game.rate)) {
            holder.rate.setVisibility(View.GONE);
        } else {
            holder.rate.setVisibility(View.VISIBLE);
            holder.rate.setText(game.rate);
        }
    }
}
