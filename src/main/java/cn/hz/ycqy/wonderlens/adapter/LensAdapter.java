/*
 * Lists lenses. Each row shows a thumbnail, a name, an optional tag marker, a description, and an
 * action button whose text and style show whether the lens is equipped. The row view and its
 * button both carry the LensBean as their tag. The two listeners given at construction are
 * attached once when a row is inflated, so they read the bean from the clicked view. Thumbnails
 * are center-cropped and then given 10dp rounded corners. updateLens swaps in a changed bean and
 * redraws the list.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;
import cn.hz.ycqy.wonderlens.widget.CornerTransform.CornerType;

import java.util.List;

public class LensAdapter extends BaseAdapter {

    /**
     * Holds a row's child views; it is kept under R.id.holder so the plain tag can hold the bean.
     */
    public static class LensViewHolder {
        String thumbUrl;
        ImageView icon;
        TextView name;
        TextView tag;
        TextView description;
        TextView actionButton;
    }

    /**
     * Both colors are read once in the constructor and reused by updateButton.
     */
    private int primaryColor;
    private int grayColor;
    private Context context;
    private List<LensBean> lenses;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener actionClickListener;
    private com.bumptech.glide.load.resource.bitmap.CenterCrop imageTransform;
    private CornerTransform cornerTransform;

    public LensAdapter(Context context, View.OnClickListener clickListener,
                       View.OnClickListener actionClickListener) {
        this.context = context;
        this.itemClickListener = clickListener;
        this.actionClickListener = actionClickListener;
        imageTransform = new com.bumptech.glide.load.resource.bitmap.CenterCrop(context);
        // The 10dp radius is converted to pixels for the screen density; at a density of 3.0 it
        // becomes 30px.
        cornerTransform = new CornerTransform(context,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics()),
                0, CornerType.ALL);
        Resources resources = context.getResources();
        primaryColor = resources.getColor(R.color.primary);
        grayColor = resources.getColor(R.color.text_gray);
    }

    /**
     * If the lens is equipped, the button shows cancel in gray with the secondary stroke;
     * otherwise it shows use in the primary color. This runs on every bind, so recycled buttons
     * match their lens.
     */
    public void updateButton(TextView button, boolean equip) {
        if (equip) {
            button.setTextColor(grayColor);
            button.setText(R.string.cancel);
            button.setBackgroundResource(R.drawable.corner_stroke_secondary);
        } else {
            button.setTextColor(primaryColor);
            button.setText(R.string.use);
            button.setBackgroundResource(R.drawable.corner_stroke_primary);
        }
    }

    /**
     * The lens is found by indexOf, which uses LensBean equality, and the entry at that index is
     * replaced by the given object.
     */
    public void updateLens(LensBean lens) {
        lenses.set(lenses.indexOf(lens), lens);
        notifyDataSetChanged();
    }

    public void setLenses(List<LensBean> lenses) {
        this.lenses = lenses;
        notifyDataSetInvalidated();
    }

    /**
     * Null is ignored. The first list is kept by reference and later lists are appended to it.
     */
    public void addLenses(List<LensBean> lenses) {
        if (null == lenses) {
            return;
        }
        if (null == this.lenses) {
            this.lenses = lenses;
        } else {
            this.lenses.addAll(lenses);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lenses == null ? 0 : lenses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LensViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.lens_item_layout, null);
            // Listeners are attached only on inflation; recycled rows keep them.
            convertView.setOnClickListener(itemClickListener);

            holder = new LensViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.description = (TextView) convertView.findViewById(R.id.tvDes);
            holder.actionButton = (TextView) convertView.findViewById(R.id.sbAction);
            holder.actionButton.setOnClickListener(actionClickListener);
            convertView.setTag(R.id.holder, holder);
        } else {
            holder = (LensViewHolder) convertView.getTag(R.id.holder);
        }

        LensBean lens = lenses.get(position);
        // The plain tag holds the current bean, and the holder stays under R.id.holder, so both
        // can be read from one view.
        convertView.setTag(lens);

        holder.thumbUrl = lens.thumbUrl;
        com.bumptech.glide.Glide.with(context).load(lens.thumbUrl)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{imageTransform, cornerTransform})
                .into(holder.icon);
        holder.name.setText(lens.name);

        // Only the tag view's visibility depends on lens.tag; its text is not set here.
        if (TextUtils.isEmpty(lens.tag)) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
        }
        holder.description.setText(lens.description);
        // The button carries the bean so actionClickListener knows which lens to act on.
        holder.actionButton.setTag(lens);
        updateButton(holder.actionButton, lens.equip);
        return convertView;
    }
}
